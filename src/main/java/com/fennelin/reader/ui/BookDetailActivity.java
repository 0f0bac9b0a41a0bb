/*
 * Shows one book's details, loaded by id from the launching intent, and offers actions on it:
 * online reading, catalog browsing, adding to the shelf, buying the book for offline reading and
 * switching to a related book. Two requests start when views are bound: one fetches the book
 * detail and fills the screen, the other fetches the latest chapters for the small chapter list.
 * Each request id field holds the pending request and is reset to -1 by its callbacks, so a new
 * request can cancel only a stale one. Purchases go through a balance dialog and an order request
 * whose package is handed to BookDownloadService. A broadcast receiver, live between onStart and
 * onStop, then marks the download button as done.
 */
package com.fennelin.reader.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fennelin.ReaderApplication;
import com.fennelin.database.DataManager;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.Book;
import com.fennelin.model.BookInfo;
import com.fennelin.model.BookPackage;
import com.fennelin.model.ChapterCatalog;
import com.fennelin.model.LocalBook;
import com.fennelin.model.User;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.adapter.BookDetailRelatedAdapter;
import com.fennelin.reader.adapter.LastChapterAdpter;
import com.fennelin.reader.mybooks.MyBuyBookUtils;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.ui.user.UserLoginActivity;
import com.fennelin.reader.ui.user.UserRechargeCenterActivity;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.DcError;
import com.fennelin.reader.util.FipPageManager;
import com.fennelin.reader.util.UserUtils;
import com.fennelin.reader.util.Utils;
import com.fennelin.service.BookDownloadService;
import com.fennelin.tools.MyLogger;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;

import java.util.List;

import org.apache.http.NameValuePair;

public class BookDetailActivity extends BaseActivity implements View.OnClickListener {
    /** logger */
    private MyLogger logger = MyLogger.getLogger(BookDetailActivity.class.getSimpleName());

    private View mProgress;
    private ScrollView mScrollView;

    private ImageView mBookIcon;
    private TextView mBookName;
    private TextView mBookAuthor;
    private TextView mBookClass;
    private TextView mBookSize;
    private TextView mBookStatus;
    private Button mFreeOrOnlineBtn;
    private Button mCatalogBtn;
    private TextView mBookIntro;
    private Button mBookIntroMoreBtn;
    private LinearLayoutListView mBookList;
    /**
     * Id of the pending detail request; a positive value means a request may still be in flight,
     * and every callback sets it to -1.
     */
    private int mBookDetailRequestId;
    private BookDetailRelatedAdapter mBookDetailListAdapter;
    private Button free_download_book;
    /**
     * Set from each detail response (true when getFree() is 1).
     */
    private boolean mIsFree;
    private Button addBookselfBtn;

    private Button addComment;
    private EditText bookcommnet;
    private LinearLayoutListView last_chapters_list = null;
    /**
     * Latest detail response; stays null until the first response arrives, and several click
     * handlers read it.
     */
    private BookInfo bookInfo;
    /**
     * Book id for both requests; it starts from the intent extra and is replaced when a related
     * book is clicked.
     */
    private String oid;
    /**
     * Tag id from the intent; unlike oid it never changes, so related books are requested with the
     * original tag.
     */
    private String tagid;
    private RefreshButtonReceiver mReceiver;
    /**
     * Pending id of the latest-chapters request, with the same -1 convention as
     * mBookDetailRequestId.
     */
    int lastChapterRequestId;
    /**
     * Null until a chapter response with a non-null catalog arrives; the chapter-list click
     * handler indexes into its list.
     */
    private LastChapterAdpter lastChapterAdapter=null;
    private Context ctx;
    /**
     * Message 200 re-reads the shelf state into the add-to-shelf button; this handler is also
     * passed to FipPageManager and MyBuyBookUtils.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // refresh the "add to shelf" button state
                case 200:
                    try {
                        resetButtonShelf();
                    } catch (Exception e) {

                    }
                default:
                    break;
            }
        }
    };

    /**
     * Cancels both outstanding requests; used on back press and when the detail request fails.
     */
    private void cancleAllRequest(){
        NetManager.getHttpConnect().cancelRequestById(mBookDetailRequestId);
        NetManager.getHttpConnect().cancelRequestById(lastChapterRequestId);
    }

    @Override
    protected void onStart() {
        // A new receiver is created on each start and paired with the unregister in onStop, so it
        // only updates the button while the activity is visible.
        IntentFilter filter = new IntentFilter("com.fennelin.buy.book.download");
        mReceiver = new RefreshButtonReceiver();
        registerReceiver(mReceiver, filter);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted instead of called directly so the shelf button is refreshed from the database
        // each time the screen returns to the front, e.g. after the user adds the book elsewhere.
        handler.sendEmptyMessage(200);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mReceiver);
        super.onStop();
    }

    /**
     * Binds views and then fires both requests; the detail request needs mProgress and mScrollView
     * at once, so they are found first. onCreate calls initIntent before this, so oid and tagid
     * are already set.
     */
    private void findViews() {
        mProgress = findViewById(R.id.bookdetail_progress_bar);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        mBookIcon = (ImageView) findViewById(R.id.bookdetail_book_icon);
        mBookName = (TextView) findViewById(R.id.bookdetail_book_name);
        mBookAuthor = (TextView) findViewById(R.id.auto_value);
        mBookClass = (TextView) findViewById(R.id.class_value);
        mBookSize = (TextView) findViewById(R.id.size_value);
        mBookStatus = (TextView) findViewById(R.id.status_value);
        mFreeOrOnlineBtn = (Button) findViewById(R.id.free_or_online_btn);
        mCatalogBtn = (Button) findViewById(R.id.catalog_btn);
        mBookIntro = (TextView) findViewById(R.id.bookdetail_book_intro);
        mBookIntroMoreBtn = (Button) findViewById(R.id.bookdetail_more);
        mBookList = (LinearLayoutListView) findViewById(R.id.bookdetail_book_list);
        addBookselfBtn =(Button)findViewById(R.id.add_bookshelf_btn);
        addBookselfBtn.setOnClickListener(this);
        last_chapters_list=(LinearLayoutListView) findViewById(R.id.bookdetail_last_chapters_list);
        requestLastChapterList();
        requestBookDeatailServer(true, false);
        addComment=(Button)findViewById(R.id.add_bookcomment_btn);
        bookcommnet=(EditText)findViewById(R.id.bookcommnet_et);
        free_download_book = (Button) findViewById(R.id.free_download_book);
        initUserHead("书籍详情");
    }

    /**
     * Starts from the enabled "add" state and only disables it when the local database holds this
     * oid with type TYPE_BOOKSHELF, so a book stored under any other type can still be added.
     */
    private void resetButtonShelf() {
        addBookselfBtn.setEnabled(true);
        addBookselfBtn.setText(R.string.add_to_shelf);

        LocalBook temp = DataManager.getBookDbHandler().getBookById(oid);
        if (!Utils.isEmpty(temp)) {
            int type = temp.getType();
            if (type == Book.TYPE_BOOKSHELF) {
                addBookselfBtn.setEnabled(false);
                addBookselfBtn.setText(R.string.hased_add_to_shelf);
            }
        }
    }

    /**
     * oid is read as a string extra while tagid is read from the extras bundle; both feed the
     * request builders.
     */
    private void initIntent() {
        Intent intent = getIntent();
        oid = intent.getStringExtra("oid");
        Bundle map =intent.getExtras();
        tagid =map.getString("tagid");
    }

    /**
     * Toggles between collapsed (3 lines) and full text, using the button's current text to decide
     * the direction; an intro of 3 lines or fewer hides the button instead.
     */
    private void openOrCloseMoreBtn() {
        int lineCount = mBookIntro.getLineCount();
        if (lineCount > 3) {
            if (getString(R.string.more_open).equals(mBookIntroMoreBtn.getText())) {
                mBookIntro.setMaxLines(lineCount);
                mBookIntroMoreBtn.setText(R.string.more_close);
                mBookIntroMoreBtn.setBackgroundResource(R.drawable.ic_more_close);
            } else {
                mBookIntro.setMaxLines(3);
                mBookIntroMoreBtn.setText(R.string.more_open);
                mBookIntroMoreBtn.setBackgroundResource(R.drawable.ic_more_open);
            }
        } else {
            mBookIntroMoreBtn.setVisibility(View.GONE);
        }
    }

    /**
     * isFromBookStore is true only for the first load from findViews, so a failure there closes
     * the screen. A related-book click passes false, so a failure keeps the previous book shown,
     * and true for isItemClick scrolls the new book back to the top.
     */
    private void requestBookDeatailServer(final boolean isFromBookStore, final boolean isItemClick) {
        mProgress.setVisibility(View.VISIBLE);
        // The content stays hidden behind the progress bar until either callback makes it visible
        // again.
        mScrollView.setVisibility(View.GONE);
        // Cancels a stale detail request so a fast second click cannot let an older response
        // overwrite the newer book.
        if (mBookDetailRequestId > 0) {
            NetManager.getHttpConnect().cancelRequestById(mBookDetailRequestId);
        }
        List<NameValuePair> requestData = NameValuePairBuilder.getInstance().buildBookDeatilPair(tagid, oid);
        mBookDetailRequestId = NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.BOOK_DETAIL, requestData, new INetListener() {
            @Override
            public void onNetResponse(final int requestTag, final BaseResult result, int requestId) {
                // Cleared first so a later request will not try to cancel this finished one.
                mBookDetailRequestId = -1;
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                }
                mScrollView.setVisibility(View.VISIBLE);
                bookInfo = (BookInfo) result;
                if(bookInfo.getFree()==1){
                    mIsFree = true;
                }else{
                    mIsFree = false;
                }
                updateData(bookInfo);
                if (isItemClick) {
                    mScrollView.scrollTo(0, 0);
                }
            }

            @Override
            public void onNetResponseErr(int requestTag, int requestId, final int errorCode, String errorInfo) {
                // Also cancels the chapter request, because a screen without book details should
                // not keep loading its chapters.
                cancleAllRequest();
                mBookDetailRequestId = -1;
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                }
                mScrollView.setVisibility(View.VISIBLE);
                // Each known DcError code gets its own message; any other code falls back to the
                // generic server-failure text.
                if (errorCode == DcError.DC_BOOK_NOT_EXIST) {
                    Toast.makeText(BookDetailActivity.this, R.string.book_not_exist, Toast.LENGTH_SHORT).show();
                } else if (errorCode == DcError.DC_NET_TIME_OUT) {
                    Toast.makeText(BookDetailActivity.this, R.string.user_requesterror_net_timeout, Toast.LENGTH_SHORT).show();
                } else if (errorCode == DcError.DC_NET_DATA_ERROR) {
                    Toast.makeText(BookDetailActivity.this, R.string.user_requesterror_server_dead, Toast.LENGTH_SHORT).show();
                } else if (errorCode == DcError.DC_NET_GENER_ERROR) {
                    Toast.makeText(BookDetailActivity.this, R.string.user_requesterror_net_dead, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BookDetailActivity.this, R.string.request_server_fail, Toast.LENGTH_SHORT).show();
                }
                if (isFromBookStore) {
                    finish();
                }
            }

            @Override
            public void onDownLoadProgressCurSize(long curSize, long totalSize, int requestId) {
                mBookDetailRequestId = -1;
            }

            @Override
            public void onDownLoadStatus(DownLoadStatus status, int id) {
                mBookDetailRequestId = -1;
            }
        });
    }


    private void setListener() {
        mFreeOrOnlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bookInfo != null) {
                    StatService.onEvent(ReaderApplication.instance().getApplicationContext(),"online_btn","用户点击在线阅读",1);
                    FipPageManager.getInstance().bookDetailReader(BookDetailActivity.this, handler, bookInfo);
                }
            }
        });
        mCatalogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, BookDetailCatalogActivity.class);
                intent.putExtra("bookinfo", bookInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Logged-out users go to login. For a logged-in user, charge mode 1 opens the whole-book
        // purchase dialog, and any other mode opens the chapter selection screen.
        free_download_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // 判断购买还是跳转登陆
                User.UserInfo userInfo = UserManager.getUserHandler().getCurrentUserInfo();
                // Any user state other than 2, or no current user, counts as not logged in for
                // purchasing.
                if (userInfo == null || 2 != userInfo.getUserState()) {
                    Intent intent = new Intent(ctx, UserLoginActivity.class);
                    intent.putExtra(ConstantUtil.LOGIN_FROM_ACTION, "book_download");
                    // A negative request code means Android delivers no result, so this behaves
                    // like a plain startActivity.
                    startActivityForResult(intent, -1);
                } else if (bookInfo.getChargeMode() == 1) {
                    createChapterBuyDialog();
                } else {
                    Intent intent = new Intent(ctx, ChapterBuyListCheckActivity.class);
                    intent.putExtra("bookinfo", bookInfo);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }

			}
		});

        mBookList.setOnclickLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked row's view holder carries the related book's id; replacing oid makes
                // both requests below load that book.
                oid = ((BookDetailRelatedAdapter.ViewHolder)view.getTag()).getBookId();
                requestBookDeatailServer(false, true);
                requestLastChapterList();
                // Collapses the intro and shows the toggle again so the new book's summary starts
                // collapsed; openOrCloseMoreBtn hides it later if the text is short.
                mBookIntro.setMaxLines(3);
                mBookIntroMoreBtn.setVisibility(View.VISIBLE);
                mBookIntroMoreBtn.setText(R.string.more_open);
                mBookIntroMoreBtn.setBackgroundResource(R.drawable.ic_more_open);
            }
        });

        mBookIntroMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOrCloseMoreBtn();
            }
        });

        last_chapters_list.setOnclickLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookUtils.getInstance();
                // The book is written to the local database before opening the reader at the
                // chosen chapter.
                DataManager.getBookDbHandler().updateOneBook(BookUtils.transBookInfoToBook(bookInfo));
                // The row's holder position indexes the current adapter's list, so it must match
                // the list set by the latest chapter response.
                int position =((LastChapterAdpter.ViewHolder) v.getTag()).getPosition();
                ChapterCatalog catalog=(ChapterCatalog) lastChapterAdapter.getList().get(position);
                logger.d("bookInfo="+bookInfo+" catalog="+catalog);
                FipPageManager.getInstance().bookCatalogReader(BookDetailActivity.this, handler, bookInfo, catalog);
            }
        });

    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Fills every detail field from the response, rebuilds the related-books list and then
     * re-checks the shelf button, since oid may now point to a different book.
     */
    private void updateData(BookInfo bookinfo) {
        Utils.setBookIconLocalPath(this, bookinfo);
        Utils.loadImage(bookinfo.getBookId(), bookinfo.getBookicon(), mBookIcon, this);
        mBookName.setText(bookinfo.getBookName());
        mBookAuthor.setText(bookinfo.getAuthor());
        mBookClass.setText(bookinfo.getCategory());
        String wordCount=getBookWordCount(bookinfo.getSize());
        mBookSize.setText(wordCount);

        // Charge mode 1 always shows "全本"; other modes show "连载" or "完本" depending on
        // getIsContinue().
        if(bookinfo.getChargeMode()==1){
            mBookStatus.setText("全本");
        }else{
            if (bookinfo.getIsContinue() == 1) {
                mBookStatus.setText("连载");
            } else {
                mBookStatus.setText("完本");
            }
        }

        // Made clickable again first because a previous book may have left it disabled as already
        // downloaded.
        free_download_book.setClickable(true);
        if (bookinfo.getChargeMode() == 2) {
            free_download_book.setText("离线阅读");
        }else{
            // Only modes other than 2 look for a stored package of type 1, the same type order()
            // assigns to a bought package; a hit marks the book as downloaded and blocks further
            // clicks.
            BookPackage book_package=DataManager.getBookPackageHandler().getBookPackage(bookinfo.getBookId(), 1);
            if(book_package!=null){
                free_download_book.setText("已下载");
                free_download_book.setClickable(false);
            }else{
                free_download_book.setText("离线阅读");
            }
        }

        if (bookinfo.getSummary() != null) {
            // Removes literal "</br>" tags from the summary; a null summary leaves the previous
            // text in place.
            mBookIntro.setText(bookinfo.getSummary().replaceAll("</br>", ""));
        }

        // Old rows are removed before the new adapter is set, so related books from a previous
        // detail do not pile up.
        mBookList.removeAllViews();
        mBookDetailListAdapter = new BookDetailRelatedAdapter(this, bookinfo.getRecombooks());
        mBookList.setAdapter(mBookDetailListAdapter);
        resetButtonShelf();
    }
    /**
     * Integer division picks the largest unit whose quotient exceeds 1: 25000 gives 2 > 1 and so
     * "2万字". 15000 gives 1, not above 1, so it falls to 15000/1000 = 15 and "15千字". 150 gives 1 at
     * the hundreds step, so the result is "150个字".
     */
    private String getBookWordCount(int wordCount){
        String result="";
        if(wordCount/10000 >1){
            result=wordCount/10000+"万字";
        }else if(wordCount/1000 >1){
            result=wordCount/1000+"千字";
        }else if(wordCount/100>1){
            result=wordCount/100+"百字";
        }else{
            result=wordCount+"个字";
        }

        return result;
    }

	private void createChapterBuyDialog() {
        dismissProgressDialog();
        // A new dialog is only built when none is showing, so repeated taps cannot stack purchase
        // dialogs.
        if (mChapterBuyDialog == null || !mChapterBuyDialog.isShowing()) {
            mChapterBuyDialog = new Dialog(BookDetailActivity.this);
            View view = LayoutInflater.from(BookDetailActivity.this).inflate(R.layout.dialog_chapter_book, null);
            mChapterBuyDialog.setContentView(view);
            mChapterBuyDialog.show();
            // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
            // shows.
            mChapterBuyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            TextView username_tv = (TextView) view.findViewById(R.id.username_tv);
            // Kept in a field so getBanlance can update the label after the dialog is built.
            balance_tv = (TextView) view.findViewById(R.id.balance_tv);
            Button refresh_balance_btn = (Button) view.findViewById(R.id.refresh_balance_btn);
            TextView bookname_tv = (TextView) view.findViewById(R.id.bookname_tv);
            TextView bookauther_tv = (TextView) view.findViewById(R.id.bookauther_tv);
            TextView booksize_tv = (TextView) view.findViewById(R.id.booksize_tv);
            TextView bookyibi_tv = (TextView) view.findViewById(R.id.bookyibi_tv);
            View cancelBtn = view.findViewById(R.id.dialog_common_right_ll);
            View orderBtn = view.findViewById(R.id.dialog_common_left_ll);
            final User.UserInfo userInfo = UserManager.getUserHandler().getCurrentUserInfo();

            // The balance string is parsed with Integer.valueOf, which throws
            // NumberFormatException if it is not a plain integer.
            final int balance = Integer.valueOf(UserUtils.getUserBalance(userInfo.getUserId()));

            balance_tv.setText("余额：" + balance + "个e币");

            username_tv.setText("欢迎您," + userInfo.getUserName());
            bookname_tv.setText(bookInfo.getBookName());
            bookauther_tv.setText(bookInfo.getAuthor());
            booksize_tv.setText(bookInfo.getSize() + "字");
            // getFree() is shown here as the book's e-coin price and is also the amount order()
            // sends.
            bookyibi_tv.setText(bookInfo.getFree() + "个e币");


            refresh_balance_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBanlance();
                }
            });

            orderBtn.setOnClickListener(new View.OnClickListener() {
                long ebi;

                @Override
                public void onClick(View v) {
                    // The balance is read again at click time, not taken from the label. With
                    // balance 50 and price 30, ebi is 20 and the order goes through. With balance
                    // 20, ebi is -10, so the dialog closes and the recharge screen opens.
                    ebi = Integer.valueOf(UserUtils.getUserBalance(userInfo.getUserId())) - bookInfo.getFree();
                    if (ebi >= 0) {
                        order();
                    } else {
                        mChapterBuyDialog.dismiss();
                        Intent intent = new Intent(ctx, UserRechargeCenterActivity.class);
                        startActivityForResult(intent, -1);
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChapterBuyDialog.dismiss();
                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels both requests before finishing; the event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK){
          cancleAllRequest();
          finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns -1 once the latest detail request has reached any callback.
     */
    public int getBookDetailRequestId() {
        return mBookDetailRequestId;
    }

    private TextView balance_tv;

    private Dialog mChapterBuyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bookdetail);
        ctx = this;
        initIntent();
        findViews();
        setListener();
    }

    /**
     * Shows a progress dialog, asks the server for the balance and writes it into the purchase
     * dialog's label if one was built. On error it only hides the progress dialog.
     */
    private void getBanlance() {
        showProgressDialog("刷新余额...");
        UserManager.getUserHandler().requestUserBalance(new IUserListener() {
            @Override
            public void onRequestSuccess(int requestTag, Object result) {
                dismissProgressDialog();
                User.UserBalanceResponse balanceResponse = (User.UserBalanceResponse) result;
                // Integer.valueOf throws NumberFormatException if the returned balance is not
                // numeric.
                int balances = Integer.valueOf(balanceResponse.getBalance());

                if (balance_tv != null)
                    balance_tv.setText("余额：" + balances + " e币");
            }

            @Override
            public void onRequestError(int requestTag, int errorCode, String errorInfo) {
                dismissProgressDialog();
            }

            @Override
            public void startProgressDialog(int requestTag) {

            }

            @Override
            public void endProgressDialog(int requestTag) {

            }
        }, "");
    }

    /**
     * Sends the purchase with the book id and price; on success the returned package is completed
     * and passed to BookDownloadService together with the book info.
     */
    private void order() {
        List<NameValuePair> pairList = NameValuePairBuilder.getInstance().buildDownloadBuyBookPair(bookInfo.getBookId(), bookInfo.getFree() + "");
        NetManager.getHttpConnect().sendRequest(HttpUrls.PACKAGEBUYDOWNLOAD, 27, pairList, new INetListener() {

            @Override
            public void onNetResponse(int requestTag, BaseResult result, int responseCode) {
                mChapterBuyDialog.dismiss();
                dismissProgressDialog();
                BookPackage bpackage = (BookPackage) result;
                // Type 1 is the package type updateData looks up to show the book as already
                // downloaded.
                bpackage.setPackageType(1);
                bpackage.setCreatetime(System.currentTimeMillis() + "");

                bpackage.setBookname(bookInfo.getBookName());
                // The book id is parsed as an int for oid; a non-numeric id would throw
                // NumberFormatException here.
                bpackage.setOid(Integer.valueOf(bookInfo.getBookId()));
                bpackage.setBookid(bookInfo.getBookId());

                Intent intent = new Intent(ctx, BookDownloadService.class);
                intent.putExtra("bookpackage", bpackage);
                intent.putExtra("bookinfo", bookInfo);
                startService(intent);
            }

            @Override
            public void onNetResponseErr(int requestTag, int responseCode, int errorCode, String errorInfo) {
                mChapterBuyDialog.dismiss();
                dismissProgressDialog();
                // Any order error only shows a generic failure toast; the user can reopen the
                // dialog to retry.
                Toast.makeText(ctx, "订购失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDownLoadProgressCurSize(long curSize, long totalSize, int progress) {

            }

            @Override
            public void onDownLoadStatus(INetListener.DownLoadStatus status, int id) {

            }
        });

    }



    /**
     * Cancels a pending chapter request, then asks for the chapter catalog of the current oid; the
     * builder receives 1, 3 and "desc" unchanged.
     */
    private void requestLastChapterList(){

        if(lastChapterRequestId >0){
            NetManager.getHttpConnect().cancelRequestById(lastChapterRequestId);
        }

        List<NameValuePair> requestData = NameValuePairBuilder.getInstance().buildBookCatalogListPair(1, 3, oid, "desc");
        lastChapterRequestId = NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.BOOK_CATALOG, requestData, new INetListener() {

            @Override
            public void onNetResponse(int requestTag, BaseResult result,
                                      int requestId) {
                lastChapterRequestId = -1;
                ChapterCatalog chapterCatalog = (ChapterCatalog) result;
                // A null result leaves the previous adapter and its rows in place.
                if (chapterCatalog != null) {
                    lastChapterAdapter=new LastChapterAdpter(BookDetailActivity.this,chapterCatalog.getChapterList());
                    last_chapters_list.setAdapter(lastChapterAdapter);
                }

            }

            @Override
            public void onDownLoadStatus(DownLoadStatus status, int id) {
                lastChapterRequestId = -1;
            }

            @Override
            public void onNetResponseErr(int requestTag, int requestId,
                                         int errorCode, String errorInfo) {
                lastChapterRequestId = -1;

            }

            @Override
            public void onDownLoadProgressCurSize(long curSize, long totalSize,
                                                  int requestId) {
                lastChapterRequestId = -1;

            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bookshelf_btn:
                // The current bookInfo is converted to a local book and handed, with the handler,
                // to the shelf dialog.
                LocalBook localbook= BookUtils.transBookInfoToBook(bookInfo);
                MyBuyBookUtils.getInstance(this, handler).createAddBookShelfDialog(localbook, bookInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to the "com.fennelin.buy.book.download" broadcast; only a matching bookid with status
     * "1" changes the button, and other books or statuses are ignored.
     */
    public class RefreshButtonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bookid = intent.getStringExtra("bookid");
            String status = intent.getStringExtra("status");
            // The bookInfo null check covers broadcasts that arrive before the first detail
            // response.
            if (bookInfo !=null && bookInfo.getBookId().equals(bookid)) {
                if ("1".equals(status)) {
                    free_download_book.setText("已下载");
                    free_download_book.setClickable(false);
                }
            }
        }
    }
}
