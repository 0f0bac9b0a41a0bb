/*
 * Shows a book's table of contents page by page and hands the chosen chapter back to the hosting
 * tab activity. On create it takes the current book from the application. With a network it
 * requests page 1 from the server; otherwise a background thread loads the chapters stored for the
 * book and posts them to mHandler. Server pages fill the list, and a first load also builds a
 * spinner of page ranges whose selections request further pages. Tapping a stored chapter returns
 * it as the tab host's result; other chapters are passed to MyBuyBookUtils.
 */
package com.fennelin.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelin.ReaderApplication;
import com.fennelin.database.DataManager;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.BookInfo;
import com.fennelin.model.Chapter;
import com.fennelin.model.ChapterCatalog;
import com.fennelin.model.LocalBook;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.adapter.BookDetailCatalogAdapter;
import com.fennelin.reader.mybooks.MyBuyBookUtils;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.DcError;
import com.fennelin.reader.util.Utils;
import com.fennelin.tools.MyLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CatalogActivity extends BaseActivity {

	private TextView mChapterNum; // 显示有多少章节的TextView
	private Spinner mJumpSpinner; // 章节跳转的Sinner
	private BookInfo mBookInfo; // 该书的书籍信息
	/**
	 * Skips the spinner's first selection callback, which fires once an adapter is set, so
	 * building the spinner does not start a second request for page 1. The retry button sets it
	 * back to true before rebuilding.
	 */
	private boolean mIsFirst = true;

	private boolean mIsLocal = false;

	private ListView mListView; // 目录列表
	private BookDetailCatalogAdapter mServerCatalogAdapter; // 目录列表Adapter
	private View mProgressView; // 进度条
	private View mContentView; // 显示目录部分的View
	private View mTopView; // 显示页码的等栏

	private LinearLayout mEmptyDataLayout;
	private TextView mEmptyDataTextView;
	private Button mEmptyDataBtn;

	private ChapterCatalog mChapterCatalog;

	public String[] mChapterNumStr; // 章节数显示的数据
	private MyLogger mLogger = MyLogger.getLogger(CatalogActivity.class
			.getName());

	private boolean mIsCanBaoyue; // 是否可包月

	private boolean mIsFree; // TRUE代表免费阅读 FALSE不免费 看广告

	/**
	 * Id of the catalog request in flight, or -1 when there is none; every listener callback
	 * resets it, so only a pending request gets cancelled.
	 */
	private int mChapterCatalogRequestId = -1;
	private int mBookDetailRequestId; // 书籍详情请求Id
	/**
	 * One-based page last requested; reused to reload the same page after login or on handler
	 * message 300.
	 */
	private int mPageIndex = 1;
	private int mHeaderCnt;

	private Toast mToast;

	private LocalBook mLocalBook;

	private boolean mIsFromBookShelf;

	/**
	 * Cancels only the catalog request; called when back is pressed.
	 */
	private void cancleAllRequest() {
		NetManager.getHttpConnect()
				.cancelRequestById(mChapterCatalogRequestId);
	}

	private void findViews() {
		mProgressView = this.findViewById(R.id.catalog_progress_bar);
		mProgressView.setVisibility(View.VISIBLE);
		mTopView = this.findViewById(R.id.top_layout);
		mContentView = this.findViewById(R.id.list_catalog);

		// 标题栏
		initUserHead(mLocalBook.getName());

		mChapterNum = (TextView) this.findViewById(R.id.chapter_num);
		mJumpSpinner = (Spinner) this.findViewById(R.id.chapter_spinner);
		mListView = (ListView) this.findViewById(R.id.list_catalog);


		mTopView.setVisibility(View.GONE);

		mEmptyDataLayout = (LinearLayout) findViewById(R.id.empty_data_catalog);
		mEmptyDataTextView = (TextView) findViewById(R.id.empty_data_tt);
		mEmptyDataBtn = (Button) findViewById(R.id.empty_data_btn);
		// The choice between server and local data is made once, here. The offline branch builds
		// no spinner and leaves the top bar hidden.
		boolean isconnect = isAvailableNetwork();
		if (isconnect) { // 有网络
			requestServerChapterList(1, ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE, true);
		} else { // 无网络，读取本地章节
			// The database read runs off the main thread, and its result is posted to mHandler,
			// which updates the views.
			new Thread() {
				@Override
				public void run() {

					ArrayList<Chapter> list = DataManager.getChapterDbHandler()
							.getChapterListByBooid(mLocalBook.getId());
					Message message = new Message();
					// A null or empty list is sent as 4443, which shows the empty-data layout
					// instead of the list.
					if (list != null && list.size() > 0) {
						message.obj = list;
						message.what = 4444;
						mHandler.sendMessage(message);
					} else {
						message.obj = list;
						message.what = 4443;
						mHandler.sendMessage(message);
					}
				}
			}.start();
		}

	}
	/**
	 * Converts stored chapters into catalog entries for the list adapter, copying the chapter
	 * order into cid so a tap can find the chapter again with getOneChapterById. It is called from
	 * the 4444 path, which only posts non-empty lists.
	 */
	public List<ChapterCatalog> tranChapterCatalogList(List<Chapter> list){
		List<ChapterCatalog> clist = new ArrayList<ChapterCatalog>();
		for(int i = 0 ; i < list.size(); i++ ){
			Chapter chapter = list.get(i);
			ChapterCatalog catalog = new  ChapterCatalog();
			catalog.setCname(chapter.getChapterName());
			catalog.setCid(chapter.getChapterOrder());
			catalog.setIsfree(chapter.getIsFree());
			catalog.setIsCiphertext(chapter.getIsCiphertext());
			catalog.setPreorder(chapter.getPreorder());
			catalog.setNextorder(chapter.getNextorder());
			catalog.setPrice(chapter.getPrice());
			catalog.setSecureKey(chapter.getSecureKey());
			catalog.setSize(chapter.getSize());
			clist.add(catalog);
		}
		return clist;
		
	}

	/**
	 * *判断网络是否连接
	 */
	@Override
	public boolean isAvailableNetwork() {
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network reports as unavailable.
		if (info != null) {
			return info.isAvailable();
		} else {
			return false;
		}
	}

	/**
	 * Sets the result on the parent CatalogBookMarkTab rather than on this activity, so this
	 * activity must be hosted inside that tab activity or the cast fails. key_is_catalog marks the
	 * result as coming from the catalog.
	 */
	private void gotoRead(Chapter chapter) {
		Intent intent = new Intent();
		intent.putExtra("key_is_catalog", true);
		intent.putExtra("key_click_chapter", chapter);
		CatalogBookMarkTab ctab = (CatalogBookMarkTab) this.getParent();
		ctab.setResult(RESULT_OK, intent);
		this.finish();
	}

	private void initIntent() {
		//是否是从书架进来的
		mIsFromBookShelf = this.getIntent().getBooleanExtra(ConstantUtil.IS_FROM_BOOKSHELF, false);
 

	}

	/**
	 * Shows the total chapter count and fills the spinner with one range label per page; isSendMsg
	 * is not read.
	 */
	private void initSpinner(boolean isSendMsg, ChapterCatalog chapterCatalog) {

		
		mChapterNum.setText(getString(R.string.total)
				+ chapterCatalog.getChapterCount() + " "
				+ getString(R.string.chapter));

		// 初始化Spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item);
		if(Utils.isXiaomiPhone()){
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		}
		else{
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		

		// Page count is a ceiling division. If the page size were 100, 250 chapters give zhang 2
		// and yuzhang 50, so length is 3, with labels 1-100, 101-200 and 201-250. 200 chapters
		// give length 2, and 0 chapters leave the spinner empty.
		int zhang = chapterCatalog.getChapterCount() / ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE;
		int yuzhang = chapterCatalog.getChapterCount() % ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE;
		int length = zhang;
		if (yuzhang != 0) {
			length++;
		}

		// 每100章一组
		for (int i = 0; i < length; i++) {
			// The last label ends at the real chapter count rather than at a full page, so a
			// partial final page shows its true end.
			if (i == length - 1) {
				adapter.add(i * ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE + 1 + "-"
						+ (chapterCatalog.getChapterCount())
						+ getString(R.string.chapter));
			} else {
				adapter.add(i * ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE + 1 + "-" + (i + 1) * ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE
						+ getString(R.string.chapter));
			}

		}
		mJumpSpinner.setAdapter(adapter);

	}

	/**
	 * 判断当前书城书籍是否下载，是否可以阅读
	 *
	 * @param bookId
	 *            书籍Id
	 * @param chapterOrder
	 *            章节id
	 */
	private boolean isDownload(String bookId, String chapterOrder) {
		Chapter chapter = DataManager.getChapterDbHandler()
				.getOneChapterById(bookId, chapterOrder);
		return chapter != null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// After a login result, the page last requested is fetched again; isFirstLoad is false, so
		// the spinner and its selection stay as they are.
		if (resultCode == ConstantUtil.RESULT_CODE_LOGIN) {
			mLogger.d("onActivityResult refresh ");
			mContentView.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			requestServerChapterList(mPageIndex, ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE, false);
		}
	}

	/**
	 * 加载章节列表
	 * 
	 * @param page
	 */
	private void requestServerChapterList(final int page, int count,
			final boolean isFirstLoad) {
		mPageIndex = page;

		// A newer page request replaces any pending one, so a slow older response cannot overwrite
		// the page just picked.
		if (mChapterCatalogRequestId > 0) {
			NetManager.getHttpConnect().cancelRequestById(
					mChapterCatalogRequestId);
		}

		mPageIndex = page;
		List<NameValuePair> nvps = NameValuePairBuilder.getInstance().buildBookCatalogListPair(
				page, count, mLocalBook.getId());

		// The response is cast to ChapterCatalog for the BOOK_CATALOG request type.
		mChapterCatalogRequestId = NetManager.getHttpConnect().sendRequest(
				HttpUrls.HOST, RequestType.BOOK_CATALOG, nvps,
				new INetListener() {

					@Override
					public void onNetResponse(int tag, BaseResult result,
							int requestId) {
						mChapterCatalogRequestId = -1;
						if (mProgressView != null) {
							mProgressView.setVisibility(View.GONE);
						}
						mTopView.setVisibility(View.VISIBLE);
						mContentView.setVisibility(View.VISIBLE);
						mChapterCatalog = (ChapterCatalog) result;
						// Only the first load builds the spinner; page jumps keep the existing
						// adapter, whose selection would otherwise reset to the first range.
						if (isFirstLoad) {
							initSpinner(false, mChapterCatalog);
						}
						updateServerChapterList(mChapterCatalog);
					}

					@Override
					public void onNetResponseErr(int tag, int requestId, int errorCode,
							String errorMsg) {
						mChapterCatalogRequestId = -1;
						if (mProgressView != null) {
							mProgressView.setVisibility(View.GONE);
						}
						mTopView.setVisibility(View.GONE);
						mContentView.setVisibility(View.GONE);

						// Each known error code puts the same message in a toast and in the
						// empty-data text, so the reason stays on screen after the toast fades.
						if (errorCode == DcError.DC_NET_TIME_OUT) {
							CatalogActivity
									.this
									.showToast(R.string.user_requesterror_net_timeout);
							mEmptyDataTextView
									.setText(R.string.user_requesterror_net_timeout);
						} else if (errorCode == DcError.DC_NET_DATA_ERROR) {
							CatalogActivity
									.this
									.showToast(R.string.user_requesterror_server_dead);
							mEmptyDataTextView
									.setText(R.string.user_requesterror_server_dead);
						} else if (errorCode == DcError.DC_NET_GENER_ERROR) {
							CatalogActivity
									.this
									.showToast(R.string.user_requesterror_net_dead);
							mEmptyDataTextView
									.setText(R.string.user_requesterror_net_dead);
						} else {

							CatalogActivity
									.this
									.showToast(R.string.online_catalog_request_fail);
							mEmptyDataTextView
									.setText(R.string.online_catalog_request_fail);
						}
						mEmptyDataTextView.setVisibility(View.VISIBLE);
						mEmptyDataLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onDownLoadStatus(INetListener.DownLoadStatus status, int requestId) {
						// Download callbacks also clear the id, so a later request does not try to
						// cancel this one.
						mChapterCatalogRequestId = -1;

					}

					@Override
					public void onDownLoadProgressCurSize(long curSize,
							long totalSize, int requestId) {
						mChapterCatalogRequestId = -1;
					}

				});
	}

	private void setListener() {
		mJumpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner position p requests page p + 1 because pages are one-based; the first
				// callback is consumed instead.
				if(mIsFirst){
					mIsFirst = false;
				}
				else{
					mContentView.setVisibility(View.GONE);
					mProgressView.setVisibility(View.VISIBLE);
					requestServerChapterList(position + 1, ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE, false);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ChapterCatalog chapterCatalog = (ChapterCatalog) (mListView
						.getItemAtPosition(position));
				// A chapter already in the database opens at once. Otherwise the catalog entry is
				// handed to MyBuyBookUtils, along with mHandler and the bookshelf flag.
				if (isDownload(mLocalBook.getId(),
						chapterCatalog.getCid())) {
					Chapter mClickChapter = DataManager
							.getChapterDbHandler().getOneChapterById(
									mLocalBook.getId(),
									chapterCatalog.getCid());
					gotoRead(mClickChapter);
				} else {
					MyBuyBookUtils.getInstance(CatalogActivity.this,
							mHandler).clickFreeReadFromReader(
							mLocalBook.getId(), mIsFromBookShelf,
							chapterCatalog);
				}

			}
		});
		
		mEmptyDataBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContentView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				// Retry resets mIsFirst and requests page 1 as a first load, so the spinner is
				// rebuilt and its initial callback is skipped again.
				mIsFirst=true;
				requestServerChapterList(1, ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE, true);
				
			}
		});

	}

	/**
	 * A single Toast is reused, so repeated errors replace the visible text rather than queue up.
	 */
	private void showToast(int rid) {
		if (mToast == null) {

			mToast = Toast.makeText(this, rid, Toast.LENGTH_SHORT);
		} else {

			mToast.setText(rid);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();

	}

	/**
	 * A new adapter is built for every page. The empty-data text becomes the list's empty view,
	 * and the error layout is hidden.
	 */
	private void updateServerChapterList(ChapterCatalog catalog) {
		mServerCatalogAdapter = new BookDetailCatalogAdapter(this,
				mLocalBook.getId(), catalog.getChapterList());
		this.mListView.setEmptyView(mEmptyDataTextView);
		mEmptyDataLayout.setVisibility(View.GONE);
		this.mListView.setAdapter(mServerCatalogAdapter);
		mServerCatalogAdapter.notifyDataSetChanged();
	}

	/**
	 * Created with the default constructor while the activity is built, so it handles messages on
	 * the main looper and may touch views. The local-load thread posts here, and the same handler
	 * is given to MyBuyBookUtils.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				Toast.makeText(CatalogActivity.this,
						R.string.book_have_download, Toast.LENGTH_SHORT).show();
				break;
			case 209:
				ChapterCatalog catalog = (ChapterCatalog) msg.obj;
				break;
			// A Chapter delivered with READER_FREE_CHAPTER opens the same way as a tapped stored
			// chapter.
			case ConstantUtil.READER_FREE_CHAPTER:
				Chapter chapter = (Chapter) msg.obj;
				gotoRead(chapter);
				break;
			// Hides both the content and the progress view, then reloads the page last requested
			// without rebuilding the spinner.
			case 300:
				mContentView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.GONE);
				requestServerChapterList(mPageIndex, ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE, false);
				break;
			// Local chapters fill the list without a spinner; the top bar stays hidden because
			// page ranges apply only to server data.
			case 4444:
				mProgressView.setVisibility(View.GONE);
				mTopView.setVisibility(View.GONE);
				List<Chapter> list = (List<Chapter>) msg.obj;
				List<ChapterCatalog> clist = tranChapterCatalogList(list);
				mServerCatalogAdapter = new BookDetailCatalogAdapter(
						CatalogActivity.this, mLocalBook.getId(), clist);

				mListView
						.setAdapter(mServerCatalogAdapter);
				break;
			case 4443: // 本地没有章节
				mProgressView.setVisibility(View.GONE);
				mEmptyDataTextView.setText(R.string.no_catalog);
				mEmptyDataLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_catalog);
		this.mLocalBook = (LocalBook) ReaderApplication.instance()
				.getCurrentBook();
		// Without a current book the activity finishes before any view lookup, since findViews and
		// the requests all read mLocalBook.
		if (mLocalBook == null) {
			finish();
		} else {
			initIntent();
			findViews();
			setListener();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the pending catalog request, then falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancleAllRequest();
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mHeaderCnt = mListView.getHeaderViewsCount();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
 
		super.onSaveInstanceState(outState);
	}

}
