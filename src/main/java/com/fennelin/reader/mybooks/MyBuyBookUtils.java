/*
 * Fetches book chapters from the server, saves each one as a text file and a database row, and
 * hands it to the reader, either through the caller's handler or by starting the reader activity.
 * It also handles buying paid chapters and adding a book to the shelf. One shared instance comes
 * from getInstance, which replaces the static context and handler on every call, so results go to
 * whichever screen called it last. The entry points set mBookid and then pass to
 * requestChapterContent or confimOrderBook. Their callbacks store the chapter, or turn server
 * error codes into a login screen, a purchase confirmation dialog or a recharge dialog. Only one
 * request id is tracked at a time.
 */
package com.fennelin.reader.mybooks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fennelin.ReaderApplication;
import com.fennelin.database.DataManager;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.Book;
import com.fennelin.model.BookInfo;
import com.fennelin.model.Chapter;
import com.fennelin.model.ChapterCatalog;
import com.fennelin.model.LocalBook;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.mybooks.ui.ReadBookActivity;
import com.fennelin.reader.receiver.AlarmReceiver;
import com.fennelin.reader.ui.user.UserLoginActivity;
import com.fennelin.reader.ui.user.UserRechargeCenterActivity;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.DcError;
import com.fennelin.reader.util.Utils;
import com.fennelin.widget.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// 章节下载、订购以及加入书架的工具类
public class MyBuyBookUtils {

    /**
     * Lazily created on the first getInstance call and never cleared, so every caller shares the
     * same fields.
     */
    private static MyBuyBookUtils mInstance;

    /**
     * Replaced on every getInstance call; showDialog, dismissDialog and startLoginActivity cast it
     * to Activity, so callers must pass an Activity.
     */
    private static Context mContext;
    /**
     * Set by the entry points and later read by preOrNextChapterNeedLogin when a flip request
     * comes back needing login.
     */
    private boolean mIsFromBookShelf;
    /**
     * The caller's handler, which receives the READER_* and EXIT_READER messages; it is replaced
     * on every getInstance call.
     */
    private static Handler mHandler;
    private NetBookListener mNetBookListener;

    /**
     * Book id of the current operation; callbacks read the field when the response arrives, so
     * they use whatever value the last entry point stored.
     */
    private String mBookid;

    /**
     * Source for gotoReader and for the first database record of a book; only
     * clickOnlineReadFromBookDetail and addBookToBookShelf assign it.
     */
    private BookInfo mBookInfo;

    /**
     * Positive while a chapter or order request is pending and -1 once any callback fires; each
     * new request cancels the pending one first, so only the latest is tracked.
     */
    private int mChapterContentRequestId;

    /**
     * Kept so that a second call while the dialog is showing does nothing instead of stacking a
     * new dialog.
     */
    private Dialog mRechargeDialog;

    private Dialog mOpenAddBookShelfDialog;

    private Dialog mAlertPayDialog;

    // 加載中
    private LoadingDialog mLoadingDialog;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that first builds the instance; network callbacks post here to show the loading dialog (what
     * 0) or the recharge dialog (what 10001).
     */
    private Handler mPrivateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showDialog();
                    break;

                // Hides the loading dialog, then shows the recharge prompt; the price comes from
                // the ChapterCatalog carried in obj, and an empty obj or a null price gives 0.
                case 10001:
                    dismissDialog();
                    if (Utils.isEmpty(msg.obj)) {
                        createRechargeDialog(false, 0);
                    } else {
                        ChapterCatalog tempC = (ChapterCatalog) msg.obj;
                        String price = tempC.getPrice();
                        if (price != null) {
                            // Integer.valueOf needs the price text to be digits; for example "30"
                            // yields a prompt reading 少于30个.
                            createRechargeDialog(false, Integer.valueOf(price));
                        } else {
                            createRechargeDialog(false, 0);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reuses the shared common_dialog layout: the left button closes the dialog and opens the
     * recharge center, and the right button only closes it.
     */
    private void createRechargeDialog(boolean isFromOrder, int price) {
        if (mRechargeDialog == null || !mRechargeDialog.isShowing()) {
            mRechargeDialog = new Dialog(mContext);
            View v = LayoutInflater.from(mContext).inflate(R.layout.common_dialog, null);
            mRechargeDialog.setContentView(v);
            // A zero colour is fully transparent, so only the inflated layout is drawn.
            mRechargeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mRechargeDialog.show();
            TextView content = (TextView) v.findViewById(R.id.dialog_common_content);
            content.setText("您当前的宜搜币少于" + price + "个，请充值");
            LinearLayout confirmLayout =
                    (LinearLayout) v.findViewById(R.id.dialog_common_left_ll);
            TextView confirmTV = (TextView) v.findViewById(R.id.dialog_common_left_text);
            confirmTV.setText(R.string.recharge_now);
            LinearLayout cancelLayout =
                    (LinearLayout) v.findViewById(R.id.dialog_common_right_ll);
            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mRechargeDialog.dismiss();
                    Intent intent = new Intent(mContext, UserRechargeCenterActivity.class);
                    mContext.startActivity(intent);
                }
            });
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mRechargeDialog.dismiss();
                }
            });
        }
    }

    public void setOnNetBookListener(NetBookListener listener) {
        mNetBookListener = listener;
    }

    /**
     * The context and handler are overwritten even when the instance already exists, so a screen
     * must call this before each use to get results delivered to itself.
     */
    public static MyBuyBookUtils getInstance(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        if (null == mInstance) {
            mInstance = new MyBuyBookUtils();
        }
        return mInstance;
    }

    public void clickOnlineReadFromBookDetail(final BookInfo bookInfo, final String clickCid,
            final ChapterCatalog catalog) {
        // Stores the book id and info for the callbacks and gotoReader, and marks the request as
        // not coming from the shelf.
        mBookid = bookInfo.getBookId();
        this.mBookInfo = bookInfo;
        // 章节已下载则直接跳转阅读器，否则先请求该章节
        mIsFromBookShelf = false;
        boolean isDownload = isDownload(mBookid, clickCid);
        // A stored chapter row opens the reader at once; otherwise the chapter is requested as
        // type 3 with isFreeRead false, so on success the callback also ends in gotoReader.
        if (isDownload) {
            Chapter one =
                    DataManager.getChapterDbHandler().getOneChapterById(mBookid, clickCid);
            gotoReader(one, false);
        } else {
            requestChapterContent(false, false, 3, clickCid, catalog, null);
        }
    }

    public void clickFreeReadFromReader(String bookId, boolean isFromBookShelf,
            ChapterCatalog catalog) {
        // Reader-side request for a given chapter: a stored row is posted straight back as
        // READER_FREE_CHAPTER, and otherwise a type 3 request with isFreeRead true posts the same
        // message when it succeeds.
        this.mBookid = bookId;
        this.mIsFromBookShelf = isFromBookShelf;
        // 判断该章节是否已下载
        boolean isDownload = isDownload(mBookid, catalog.getCid());
        if (isDownload) {
            Chapter one
                    = DataManager.getChapterDbHandler().getOneChapterById(mBookid, catalog.getCid());
            Message msg = new Message();
            msg.what = ConstantUtil.READER_FREE_CHAPTER;
            msg.obj = one;
            mHandler.sendMessage(msg);
        } else {
            requestChapterContent(mIsFromBookShelf, true, 3, catalog.getCid(), catalog,
                    null);
        }
    }

    /**
     * @param nextorcurrent 1为下一页，2为上一页，3为指定章节
     */
    public void flipPreOrNextPageFromReader(boolean isFromBookShelf, String bookId,
            Chapter chapter, int nextorcurrent) {
        // Converts the current chapter into a catalog entry so that the flip logic can read its
        // previous and next order numbers.
        this.mBookid = bookId;
        this.mIsFromBookShelf = isFromBookShelf;
        downloadFromFlipPreOrNextPageInReader(isFromBookShelf,
                transChapterToChapterCatalog(chapter), nextorcurrent);
    }

    // 阅读器下点击翻页，目录等等，nextorcurrent 1为下一页，2为上一页，3为指定章节
    private void downloadFromFlipPreOrNextPageInReader(boolean isFromBookShelf,
            ChapterCatalog catalog, int nextorcurrent) {
        // Picks the chapter to request. A chapter with preorder 11 and nextorder 13 requests "11"
        // for a previous flip, "13" for a next flip, and its own cid for any other value. The
        // direction is also sent to the server and tells the callback what to do.
        String desCid = null;
        if (nextorcurrent == ConstantUtil.FLIP_PRE_CHAPTER) {
            // 点击上一页
            desCid = String.valueOf(catalog.getPreorder());
        } else if (nextorcurrent == ConstantUtil.FLIP_NEXT_CHAPTER) {
            // 点击下一页
            desCid = String.valueOf(catalog.getNextorder());
        } else {
            desCid = catalog.getCid();
        }
        requestChapterContent(isFromBookShelf, true, nextorcurrent, desCid, catalog, null);
    }

    private ChapterCatalog transChapterToChapterCatalog(Chapter chapter) {
        // Copies only the fields that the flip and login paths read; the chapter order becomes the
        // cid.
        ChapterCatalog cc = new ChapterCatalog();
        cc.setCid(chapter.getChapterOrder());
        cc.setCname(chapter.getChapterName());
        cc.setPrice(chapter.getPrice());
        cc.setIsfree(chapter.getIsFree());
        cc.setPreorder(chapter.getPreorder());
        cc.setNextorder(chapter.getNextorder());
        return cc;
    }

    /**
     * isFromBookShelf: boolean,是在书架上点击，还是在书籍详情页面上点击 isFreeRead: boolean,是否是免费阅读，就是上一章，下一章
     * clickCid：String，向网络请求的章节id nextorcurrent：int,1为下一章，2为上一章,3为指定章节
     * saveToShelf:LocalBook,如果需要存为静默书架，则为非空
     */
    private void requestChapterContent(final boolean isFromBookShelf, final boolean isFreeRead,
            final int nextorcurrent, final String clickCid,
            final ChapterCatalog catalog, final LocalBook saveToShelf) {
        // Only one request id is kept, so a pending chapter or order request is cancelled before
        // this one starts.
        if (mChapterContentRequestId > 0) {
            cancleChapterContentRequest();
        }
        // Message 0 makes the private handler show the loading dialog.
        mPrivateHandler.sendEmptyMessage(0);
        // Sent with request tag 4; the parameters are the chapter id, the current mBookid and the
        // direction value.
        mChapterContentRequestId =
                NetManager.getHttpConnect().sendRequest(
                        HttpUrls.BOOK_CHAPTER,
                        4,
                        NameValuePairBuilder.getInstance().buildChapterPair(clickCid, mBookid,
                                nextorcurrent), new INetListener() {
                            @Override
                            public void onNetResponse(int requestTag, BaseResult result, int requestId) {
                                // Cleared first so that a later request does not try to cancel one
                                // that has already finished.
                                mChapterContentRequestId = -1;
                                Chapter one = (Chapter) result;
                                // A null result or empty content counts as failure: the loading
                                // dialog is closed and a generic failure toast is shown.
                                if (Utils.isEmpty(one) || Utils.isEmpty(one.getContent())) {
                                    dismissDialog();
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.request_server_fail),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // The file is named after the chapter order, so order "12" of
                                    // book B is written to BOOKSTORE_PATH/B/12.txt and that path
                                    // is stored on the chapter.
                                    String fullPath =
                                            writeStringToFile(one.getChapterOrder() + ".txt",
                                                    one.getContent());
                                    // 刷新数据库
                                    one.setBookId(mBookid);
                                    one.setChapterpath(fullPath);
                                    // A flip saves only the chapter row, not the book record, then
                                    // posts READER_FLIP_NEXT or READER_FLIP_PRE with the chapter
                                    // before the loading dialog closes.
                                    if (nextorcurrent == ConstantUtil.FLIP_NEXT_CHAPTER || nextorcurrent == ConstantUtil.FLIP_PRE_CHAPTER) {
                                        // 如果请求为上一章和下一章
                                        saveChapterToDb(one);
                                        Message msg = new Message();
                                        if (nextorcurrent == ConstantUtil.FLIP_NEXT_CHAPTER) {
                                            msg.what = ConstantUtil.READER_FLIP_NEXT;
                                        } else if (nextorcurrent == ConstantUtil.FLIP_PRE_CHAPTER) {
                                            msg.what = ConstantUtil.READER_FLIP_PRE;
                                        }
                                        msg.obj = one;
                                        mHandler.sendMessage(msg);
                                        dismissDialog();
                                    } else if (nextorcurrent == 3) {
                                        // 如果是指定章节，那么，就需要保存书籍下
                                        try {
                                            // A chosen chapter first makes sure the book record
                                            // exists and links the previous chapter; any exception
                                            // is printed and the flow continues, so the reader
                                            // still gets the chapter.
                                            saveBookNotToBookShelfAndSaveChapter(one);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dismissDialog();
                                        // Free reads go back to the reader through the caller's
                                        // handler; other reads start the reader activity.
                                        if (isFreeRead) {
                                            // 如果是免费阅读，则，发送给阅读器
                                            Message msg = new Message();
                                            msg.what = ConstantUtil.READER_FREE_CHAPTER;
                                            msg.obj = one;
                                            mHandler.sendMessage(msg);
                                        } else {
                                            gotoReader(one, isFromBookShelf);
                                        }
                                        // saveToShelf is non-null only when the request comes from
                                        // addBookToBookShelf, so the book is put on the shelf
                                        // after its first chapter has been stored.
                                        try {
                                            if (saveToShelf != null) {
                                                saveBookToBookShelf(saveToShelf);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onNetResponseErr(int requestTag, int requestId, int errorCode,
                                    String err) {
                                // Records a statistics event carrying the error code before
                                // branching on that code.
                                StatService.onEvent(ReaderApplication.instance()
                                        .getApplicationContext(),
                                        "sequestrated_chapter",
                                        "划扣章节信息失败" + ",errorCode:" + errorCode);
                                mChapterContentRequestId = -1;
                                dismissDialog();
                                // Code 1235 opens the login screen; flips go through
                                // preOrNextChapterNeedLogin, which passes the catalog and the
                                // direction.
                                if (errorCode == 1235) {
                                    if (nextorcurrent == ConstantUtil.FLIP_NEXT_CHAPTER || nextorcurrent == ConstantUtil.FLIP_PRE_CHAPTER) {
                                        preOrNextChapterNeedLogin(catalog, nextorcurrent);
                                    } else {
                                        startLoginActivity(true, false, 3, false, false, false,
                                                null);
                                    }
                                } else if (errorCode == 1234) {
                                    // Code 1234 shows the server text in a confirmation dialog;
                                    // confirming places an order for the same chapter, book and
                                    // direction.
                                    createAlertPayDialog(err, clickCid, mBookid, nextorcurrent,
                                            isFreeRead, isFromBookShelf);
                                } else if (errorCode == 1236) {
                                    // Code 1236 shows the recharge prompt with the error text used
                                    // as the price; for flips (1 or 2) this happens only when that
                                    // text is not null.
                                    if (nextorcurrent == 1 || nextorcurrent == 2) {
                                        if (err != null) {
                                            ChapterCatalog cTemp = new ChapterCatalog();
                                            cTemp.setPrice(err);
                                            Message msg =
                                                    new Message();
                                            msg.what = 10001;
                                            msg.obj = cTemp;
                                            mPrivateHandler.sendMessage(msg);
                                        }
                                    } else {
                                        ChapterCatalog cTemp = new ChapterCatalog();
                                        cTemp.setPrice(err);
                                        Message msg =
                                                new Message();
                                        msg.what = 10001;
                                        msg.obj = cTemp;
                                        mPrivateHandler.sendMessage(msg);
                                    }
                                } else if (errorCode == DcError.DC_NET_TIME_OUT) {
                                    Toast.makeText(mContext, R.string.user_requesterror_net_timeout,
                                            Toast.LENGTH_SHORT).show();
                                } else if (errorCode == DcError.DC_NET_DATA_ERROR) {
                                    Toast.makeText(mContext,
                                            R.string.user_requesterror_server_dead,
                                            Toast.LENGTH_SHORT).show();
                                } else if (errorCode == DcError.DC_NET_GENER_ERROR) {
                                    Toast.makeText(mContext, R.string.user_requesterror_net_dead,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onDownLoadProgressCurSize(long downSize, long totleSize,
                                    int requestId) {
                                // Progress and status callbacks also clear the id, so a request
                                // counts as finished once any callback arrives.
                                mChapterContentRequestId = -1;
                            }

                            @Override
                            public void onDownLoadStatus(DownLoadStatus status, int requestId) {
                                mChapterContentRequestId = -1;
                            }
                        });
    }

    protected void createAlertPayDialog(String title,
            final String clickCid, final String mBookid, final int nextorcurrent,
            final boolean isFreeRead, final boolean isFromBookShelf) {
        // The title is the server's message from the 1234 branch; the mBookid parameter hides the
        // field, so the order uses the book id captured when the error arrived.
        if (mAlertPayDialog == null || !mAlertPayDialog.isShowing()) {
            mAlertPayDialog = new Dialog(mContext);
            View v = LayoutInflater.from(mContext).inflate(R.layout.common_dialog, null);
            mAlertPayDialog.setContentView(v);
            mAlertPayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mAlertPayDialog.show();
            TextView content = (TextView) v.findViewById(R.id.dialog_common_content);
            content.setText(title);
            LinearLayout confirmLinearLayout =
                    (LinearLayout) v.findViewById(R.id.dialog_common_left_ll);
            LinearLayout cancelLinearLayout =
                    (LinearLayout)
                    v.findViewById(R.id.dialog_common_right_ll);
            confirmLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mAlertPayDialog.dismiss();
                    confimOrderBook(clickCid, mBookid, nextorcurrent, isFreeRead, isFromBookShelf);
                }
            });
            cancelLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mAlertPayDialog.dismiss();
                }
            });
        }
    }

    private boolean isDownload(String bookid, String clickCid) {
        // Only the database row is checked; whether the chapter file exists on disk is not.
        Chapter one = DataManager.getChapterDbHandler().getOneChapterById(bookid, clickCid);
        if (one != null) {
            return true;
        }
        return false;
    }

    public void cancleChapterContentRequest() {
        // Cancels by the stored id; every caller here first checks that the id is above zero.
        NetManager.getHttpConnect().cancelRequestById(mChapterContentRequestId);
    }

    /**
     * response：要阅读的章节 isFromBookShelf: 是否是从书架进入
     */
    private void gotoReader(Chapter response, boolean isFromBookShelf) {
        // Builds the book from mBookInfo, so the entry point must have set it; a book opened from
        // outside the shelf is marked online with 1.
        LocalBook localBook = BookUtils.transBookInfoToBook(mBookInfo);
        if (!isFromBookShelf) {
            localBook.setOnline(1);
        }
        // Prepares the book for this chapter and makes it the application's current book before
        // the reader starts.
        BookUtils.getInstance().initOneBookFromFreeOrOnlineRead(localBook, response);
        ReaderApplication.instance().setCurrentBook(localBook);
        // 阅读当前章
        Intent mIntent = new Intent(mContext, ReadBookActivity.class);
        mIntent.putExtra(ConstantUtil.DEFAULT_FIRST_CHAPTER, response);
        mIntent.putExtra(ConstantUtil.IS_FROM_BOOKSHELF, isFromBookShelf);
        // CLEAR_TOP brings back a reader already in the task and removes any activities above it,
        // instead of stacking a second reader.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(mIntent);
    }

    // 显示loaddings
    public void showDialog() {
        // Does nothing while the activity is finishing; one dialog object is reused until
        // dismissDialog clears it.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog.createDialog(mContext, "加载中...");
                mLoadingDialog.setCanceledOnTouchOutside(false);
            }
            mLoadingDialog.show();
        }
    }

    // 取消dialog
    public void dismissDialog() {
        // Acts only while the loading dialog is showing and the activity is still alive.
        if (mLoadingDialog != null && mLoadingDialog.isShowing() && mContext != null
                && !((Activity) mContext).isFinishing()) {
            // Closing the dialog also cancels every pending request on the shared connection; each
            // callback here calls it only after its own response has arrived. The field is cleared
            // so that showDialog builds a new dialog.
            NetManager.getHttpConnect().cancelAllRequest();
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    // 将章节内容写入到对应位置
    private String
            writeStringToFile(String fileName, String response) {
        // 这里创建保存文件夹成功与失败，我们暂时都不管，还是继续下一步
        String filedir = BookUtils.getInstance().BOOKSTORE_PATH + "/" + mBookid;
        // The path is BOOKSTORE_PATH/<mBookid>/<fileName>, and it is returned even when the write
        // fails.
        String fullpath = filedir + "/" + fileName;
        try {
            FileOutputStream fos = null;
            File dirFile = new File(filedir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File f = new File(dirFile, fileName);
            fos = new FileOutputStream(f);
            // Content is stored GBK-encoded, so anything reading these files must decode them with
            // the same charset.
            fos.write(response.getBytes("gbk"));
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fullpath;
    }

    private void saveChapterToDb(Chapter chapter) {
        // The chapter size is taken from available() on the newly written file.
        File f = new File(chapter.getChapterpath());
        // 将大小设置数据库
        int size = 0;
        try {
            FileInputStream fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
            chapter.setSize(size);
            Chapter chapterInDb =
                    DataManager.getChapterDbHandler().getOneChapterById(mBookid,
                            chapter.getChapterOrder());
            // With no stored row the chapter is inserted.
            if (Utils.isEmpty(chapterInDb)) {
                DataManager.getChapterDbHandler().addOneChapter(chapter);
            } else {

                // An existing row is overwritten only when its preorder equals its nextorder, for
                // example -1 and -1. A row with preorder 11 and nextorder 13 is kept as it is.
                if (chapterInDb.getPreorder() == chapterInDb.getNextorder()) {
                    // 更新chapter数据库
                    DataManager.getChapterDbHandler().updateOneChapter(chapter);
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void preOrNextChapterNeedLogin(ChapterCatalog entry, int nextorcurrent) {
        // Sends the user to login marked as a free read, using the stored shelf flag.
        startLoginActivity(true, true, nextorcurrent, mIsFromBookShelf, false, false, entry);
    }

    // 跳转到登录界面
    private void startLoginActivity(boolean isNeed, boolean isfreeRead, int operateType,
            boolean isOnLine, boolean needChapter, boolean needPushMessage,
            ChapterCatalog entry) {
        dismissDialog();
        Intent intent = new Intent();
        intent.setClass(mContext, UserLoginActivity.class);
        // SINGLE_TOP reuses the login screen if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) mContext).startActivityForResult(intent, ConstantUtil.REQUEST_CODE_LOGIN);
    }

    // 保存书籍和章节到数据库，若有上一章，则更新上一章的nextorder
    private void saveBookNotToBookShelfAndSaveChapter(Chapter one) {
        // A book not yet stored is saved as TYPE_UN_BOOKSHELF, so its chapters have a parent
        // record without the book appearing on the shelf.
        LocalBook bookInDb = DataManager.getBookDbHandler().getBookById(mBookid);
        if (Utils.isEmpty(bookInDb)) {
            mBookInfo.setType(Book.TYPE_UN_BOOKSHELF);
            LocalBook localBook = BookUtils.transBookInfoToBook(mBookInfo);
            DataManager.getBookDbHandler().addOneBook(localBook);
        }
        // 判断是否有之前的章节，这里，先将上一章的nextorder设置好
        Chapter  prevChapter = DataManager.getChapterDbHandler().getChapterByOrder(one.getPreorder(), mBookid);
        // Links the previous chapter only if its nextorder is still -1. For example, saving order
        // "12" with preorder 11 sets row 11's nextorder to 12; Integer.valueOf needs the order to
        // be numeric text.
        if (!Utils.isEmpty(prevChapter)) {
            if (prevChapter.getNextorder() == -1) {
                // 设置新的上一章的nextorder
                prevChapter.setBookId(mBookid);
                prevChapter.setNextorder(Integer.valueOf(one.getChapterOrder()).intValue());
                DataManager.getChapterDbHandler().updateOneChapter(prevChapter);
            }
        }
        // The previous chapter is linked before this chapter is saved.
        saveChapterToDb(one);
    }

    /**
     * 判断书籍是否在书架上
     */
    public boolean isInBookShelf(String bookId) {
        // 如果存在这本书
        boolean isExistInShelf = false;
        // Returns true only when a record exists with type TYPE_BOOKSHELF; a silently stored
        // TYPE_UN_BOOKSHELF book counts as not on the shelf.
        LocalBook localBook = DataManager.getBookDbHandler().getBookById(bookId);
        if (!Utils.isEmpty(localBook)) {
            if (localBook.getType() == Book.TYPE_BOOKSHELF) {
                // 认为这本书在书架上
                isExistInShelf = true;
            }
        }
        return isExistInShelf;
    }


    /**
     * 阅读器下退出阅读提醒加入书架
     */
    public void createAddBookShelfDialog(final LocalBook localBook, final BookInfo bookInfo) {
        // Confirming adds the book to the shelf; cancelling sends EXIT_READER straight to the
        // caller's handler.
        if (mOpenAddBookShelfDialog == null || !mOpenAddBookShelfDialog.isShowing()) {
            mOpenAddBookShelfDialog = new Dialog(mContext);
            View v = LayoutInflater.from(mContext).inflate(R.layout.common_dialog, null);
            mOpenAddBookShelfDialog.setContentView(v);
            mOpenAddBookShelfDialog.show();
            // Transparent background so that only the inflated layout is visible.
            mOpenAddBookShelfDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView content = (TextView) v.findViewById(R.id.dialog_common_content);
            content.setText(R.string.open_add_bookshelf_msg);
            LinearLayout confirmLinearLayout =
                    (LinearLayout)
                    v.findViewById(R.id.dialog_common_left_ll);
            LinearLayout cancelLinearLayout =
                    (LinearLayout)
                    v.findViewById(R.id.dialog_common_right_ll);
            confirmLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mOpenAddBookShelfDialog.dismiss();
                    addBookToBookShelf(localBook, bookInfo);
                }
            });
            cancelLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mOpenAddBookShelfDialog.dismiss();
                    mHandler.sendEmptyMessage(ConstantUtil.EXIT_READER);
                }
            });
        }
    }

    // 加入书架，第一章未下载时先下载第一章
    private void addBookToBookShelf(final LocalBook localBook,
            final BookInfo bookInfo) {
        // Points the shared fields at this book before a first-chapter request is made.
        mBookid = localBook.getId();
        this.mBookInfo = bookInfo;
        // 这里先下载第一章
        String firstChapter = "" + localBook.getFirstChapter();
        // A missing first chapter is requested as type 3 with isFreeRead true and the book as
        // saveToShelf, so the reader gets READER_FREE_CHAPTER before the shelf is updated;
        // otherwise the shelf is updated at once.
        boolean isDownload = isDownload(mBookid, firstChapter);
        if (!isDownload) {
            requestChapterContent(false, true, 3, firstChapter, null, localBook);
        } else {
            saveBookToBookShelf(localBook);
        }
    }

    private void saveBookToBookShelf(LocalBook localBook) {
        // Three cases: no record inserts the book as a shelf book, a record of another type is
        // switched to shelf, and a record already on the shelf is left untouched. Each successful
        // write shows a toast and refreshes the stored chapter sequence.
        LocalBook localBookInDb = DataManager.getBookDbHandler().getBookById(localBook.getId());
        if (Utils.isEmpty(localBookInDb)) {
            localBook.setType(Book.TYPE_BOOKSHELF);
            localBook.setUpdateTime(System.currentTimeMillis());
            boolean addOneBook = DataManager.getBookDbHandler().addOneBook(localBook);
            if (addOneBook) {

                Toast.makeText(mContext, R.string.add_bookshelf_success,
                        Toast.LENGTH_SHORT).show();
                AlarmReceiver.updateBookChapterMaxSeq(localBook.getId());
            } else {
                Toast.makeText(mContext, R.string.add_bookshelf_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (localBookInDb.getType() != Book.TYPE_BOOKSHELF) {
                localBookInDb.setType(Book.TYPE_BOOKSHELF);
                localBookInDb.setUpdateTime(System.currentTimeMillis());
                boolean updateOneBook =
                        DataManager.getBookDbHandler().updateOneBook(localBookInDb);
                if (updateOneBook) {
                    Toast.makeText(mContext, R.string.add_bookshelf_success,
                            Toast.LENGTH_SHORT).show();
                    AlarmReceiver.updateBookChapterMaxSeq(localBookInDb.getId());
                } else {
                    Toast.makeText(mContext, R.string.add_bookshelf_fail, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
        // EXIT_READER is sent in every case, after any database change; exceptions thrown here are
        // swallowed.
        try {
            mHandler.sendEmptyMessage(ConstantUtil.EXIT_READER);
        } catch (Exception e) {
        }
    }


    /**
     * 退出阅读器,
     */
    public void exitReader(LocalBook currentReadBook) {
        // A book not on the shelf prompts to add it, with no BookInfo; otherwise the reader is
        // told to exit at once.
        boolean inShelf = isInBookShelf(currentReadBook.getId());
        if (!inShelf) {
            // 弹出是否加入书架
            createAddBookShelfDialog(currentReadBook, null);
        } else {
            mHandler.sendEmptyMessage(ConstantUtil.EXIT_READER);
        }
    }

    private void confimOrderBook(final String chaterId,
            final String bookid, final int nextorcurrent, final boolean isFreeRead,
            final boolean isFromBookShelf) {
        // Uses the same single-request tracking as requestChapterContent, so an order cancels any
        // pending chapter request.
        if (mChapterContentRequestId > 0) {
            cancleChapterContentRequest();
        }
        mPrivateHandler.sendEmptyMessage(0);
        // Sent with request tag 6 to the order URL, with the chapter id and book id.
        mChapterContentRequestId = NetManager.getHttpConnect().sendRequest(HttpUrls.BOOK_ORDER,
                6,
                NameValuePairBuilder.getInstance().buildConfimOrder(chaterId, bookid),
                new INetListener() {
                    @Override
                    public void onNetResponse(int id, BaseResult result, int part) {
                        // As with the chapter request, a null chapter or empty content closes the
                        // loading dialog and shows a failure toast.
                        mChapterContentRequestId = -1;
                        // 请求成功处理方式
                        Chapter resultChapter = (Chapter) result;
                        if (Utils.isEmpty(resultChapter)
                                || Utils.isEmpty(resultChapter.getContent())) {
                            dismissDialog();
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.request_server_fail),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // A successful order is recorded as a statistics event carrying
                            // mBookid and the chapter order.
                            StatService.onEvent(ReaderApplication.instance()
                                    .getApplicationContext(),
                                    "order_comfirm",
                                    "确认订购成功!"
                                            + ",mBookid:" + mBookid
                                            + " chapterId:" + resultChapter.getChapterOrder(), 1);
                            String fullPath =
                                    writeStringToFile(
                                            resultChapter.getChapterOrder() + ".txt",
                                            resultChapter.getContent());
                            resultChapter.setBookId(mBookid);
                            resultChapter.setChapterpath(fullPath);
                            // Here the directions are literals: 1 posts what 103 and 2 posts what
                            // 102, after the chapter row is saved.
                            if (nextorcurrent == 1 || nextorcurrent == 2) {
                                // 如果请求为上一章和下一章
                                saveChapterToDb(resultChapter);
                                Message msg = new Message();
                                if (nextorcurrent == 1) {
                                    msg.what = 103;
                                } else if (nextorcurrent == 2) {
                                    msg.what = 102;
                                }
                                msg.obj = resultChapter;
                                mHandler.sendMessage(msg);
                                dismissDialog();
                            } else if (nextorcurrent == 3) {
                                // 如果是指定章节，那么，就需要保存书籍下
                                try {
                                    // Type 3 saves the book and chapter as in
                                    // requestChapterContent, but no saveToShelf step follows an
                                    // order.
                                    saveBookNotToBookShelfAndSaveChapter(resultChapter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dismissDialog();
                                // Free reads post what 210 to the caller's handler; other reads
                                // open the reader activity.
                                if (isFreeRead) {
                                    // 如果是免费阅读，则，发送给阅读器
                                    Message msg = new Message();
                                    msg.what =
                                            210;
                                    msg.obj = resultChapter;
                                    mHandler.sendMessage(msg);
                                } else {
                                    gotoReader(resultChapter, isFromBookShelf);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNetResponseErr(int id, int netErrType, int errorCode,
                            String err) {
                        // Records a statistics event carrying the error code before choosing the
                        // message.
                        StatService.onEvent(ReaderApplication.instance()
                                .getApplicationContext(),
                                "order_comfirm",
                                "确认订购失败!" + "errorCode:" + errorCode, 1);
                        mChapterContentRequestId = -1;
                        dismissDialog();
                        // Codes 504, 1000 and 1001 give their own toasts, 1236 shows the recharge
                        // prompt with the error text as the price, and any other code gives a
                        // generic failure toast.
                        if (errorCode == 504) {
                            Toast.makeText(mContext, R.string.user_requesterror_net_timeout,
                                    Toast.LENGTH_SHORT).show();
                        } else if (errorCode == 1000) {
                            Toast.makeText(mContext, R.string.user_requesterror_server_dead,
                                    Toast.LENGTH_SHORT).show();
                        } else if (errorCode == 1001) {
                            Toast.makeText(mContext, R.string.user_requesterror_net_dead,
                                    Toast.LENGTH_SHORT).show();
                        } else if (errorCode == 1236) {
                            ChapterCatalog tempC = new ChapterCatalog();
                            tempC.setPrice(err);
                            Message msg =
                                    new Message();
                            msg.what = 10001;
                            msg.obj = tempC;
                            mPrivateHandler.sendMessage(msg);
                        } else {
                            Toast.makeText(mContext, R.string.request_server_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDownLoadProgressCurSize(long downSize, long totleSize, int part) {
                        mChapterContentRequestId = -1;
                    }

                    @Override
                    public void onDownLoadStatus(DownLoadStatus status, int part) {
                        mChapterContentRequestId = -1;
                    }
                });
    }

    public void cacheChapter(String chapterid, final String bookId) {
        // Background caching sets mBookid, which later entry points also use, and shows no loading
        // dialog.
        mBookid = bookId;
        // Shares the single request id, so caching cancels a pending reading request, and a later
        // reading request cancels this cache.
        if (mChapterContentRequestId > 0) {
            cancleChapterContentRequest();
        }
        // Requests the chapter with direction value 1, using the given chapter id as-is.
        mChapterContentRequestId =
                NetManager.getHttpConnect().sendRequest(
                        HttpUrls.BOOK_CHAPTER,
                        4,
                        NameValuePairBuilder.getInstance().buildChapterPair(chapterid, bookId, 1),
                        new INetListener() {
                            @Override
                            public void onNetResponse(int requestTag, BaseResult result, int requestId) {
                                mChapterContentRequestId = -1;
                                Chapter one = (Chapter) result;
                                // Only a non-empty chapter is written and saved; an empty result
                                // is dropped without any message.
                                if (!Utils.isEmpty(one) && !Utils.isEmpty(one.getContent())) {
                                    String fullPath =
                                            writeStringToFile(one.getChapterOrder() + ".txt",
                                                    one.getContent());
                                    // 刷新数据库
                                    one.setBookId(bookId);
                                    one.setChapterpath(fullPath);
                                    // Goes through the same insert-or-update rule as reader
                                    // requests, so an existing linked row is not overwritten.
                                    saveChapterToDb(one);
                                }
                            }

                            @Override
                            public void onNetResponseErr(int requestTag, int requestId, int errorCode,
                                    String err) {
                                // Errors only clear the request id; nothing is shown to the user.
                                mChapterContentRequestId = -1;
                                // 这里目前忽略这些错误
                            }

                            @Override
                            public void onDownLoadProgressCurSize(long downSize, long totleSize,
                                    int requestId) {
                                mChapterContentRequestId = -1;
                            }

                            @Override
                            public void onDownLoadStatus(DownLoadStatus status, int requestId) {
                                mChapterContentRequestId = -1;
                            }
                        });
    }
}
