/*
 * Loads one book's chapter catalog from the server a page at a time and shows it in a list, with a
 * spinner for jumping between pages of BOOK_DETAIL_CATALOG_PAGE_SIZE chapters. onCreate reads the
 * BookInfo from the intent and then requests page 1 with isFirst set, so that the first response
 * also builds the spinner before the list is filled. Later spinner picks, a message 300 on
 * mHandler, and a login result each reload a page through requestServer. mChapterCatalogRequestId
 * tracks the one pending request so it can be cancelled. Tapping a chapter saves the book to the
 * database and hands that catalog entry, together with mHandler, to FipPageManager.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelin.database.DataManager;
import com.fennelin.database.IBookDao;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.BookInfo;
import com.fennelin.model.Chapter;
import com.fennelin.model.ChapterCatalog;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.adapter.BookDetailCatalogAdapter;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.DcError;
import com.fennelin.reader.util.FipPageManager;
import com.fennelin.reader.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/***
 * 书籍详情->目录
 */
public class BookDetailCatalogActivity extends BaseActivity {
	private ListView mListView;
	private View mProgress;
	private BookDetailCatalogAdapter mBookCatalogAdapter;
	
	private TextView mChapterNum;
	private Spinner mJumpSpinner;
	private BookInfo mBookInfo;
	public String[] mChapterNumStr;
	
	private TextView book_title_tv;
	/**
	 * Id of the pending catalog request, or -1 when none; every callback of the request resets it.
	 */
	private int mChapterCatalogRequestId = -1;
	
	/**
	 * Swallows the first onItemSelected call, which a Spinner delivers for its initial selection
	 * once an adapter is set, so the page already on screen is not requested again.
	 */
	private boolean mIsFirst=true;
	/**
	 * Number of list header views, subtracted from click positions to get the adapter index.
	 */
	private int mHeaderCnt;
	
	private ChapterCatalog mChapterCatalog;
	private View mTopView;
	private View mContentView;
	private boolean mIsFromBookShelfCatalog;
	/**
	 * 1-based page last requested; reloads after message 300 or a login reuse it so the user stays
	 * on the same page.
	 */
	private int mPageIndex=1;
	
	private boolean mIsCanBaoyue;
	

	/**
	 * Handler given to FipPageManager on chapter clicks: 300 hides the list and re-requests the
	 * current page, and 101 only shows the already-downloaded toast.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//下载更新目录
			case 300:
				mContentView.setVisibility(View.GONE);
				mProgress.setVisibility(View.VISIBLE);
				requestServer(mPageIndex, ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE, false);
				break;
			case 101:
				Toast.makeText(BookDetailCatalogActivity.this, R.string.book_have_download, Toast.LENGTH_SHORT).show();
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
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bookdetail_catalog);
		// initIntent must run first, since findViews reads mBookInfo for the header and the first
		// request.
		initIntent();
		findViews();
		setListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Drops any pending catalog request before the default back handling closes the
			// activity.
			cancleAllRequest();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read here rather than in onCreate, after the list and its headers are set up.
		mHeaderCnt=mListView.getHeaderViewsCount();
	}

	private void cancleAllRequest() {
		NetManager.getHttpConnect().cancelRequestById(mChapterCatalogRequestId);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//登录过来到目录
		if(resultCode == ConstantUtil.RESULT_CODE_LOGIN){
			// A login result reloads the current page, for example after a login started from the
			// reader.
			mContentView.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			requestServer(mPageIndex, ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE, false);
		}
	}
	
	private void initIntent(){
		Intent preIntent = getIntent();
		// findViews dereferences this right away, so callers must put a BookInfo under "bookinfo".
		mBookInfo = (BookInfo) preIntent.getSerializableExtra("bookinfo");
		mIsFromBookShelfCatalog = preIntent.getBooleanExtra("isfrombookshelfcatalog", false);
	}

	private void findViews() {
		mProgress = findViewById(R.id.catalog_progress_bar);
		// Progress stays visible and the top bar stays hidden until the first response arrives, in
		// either callback.
		mProgress.setVisibility(View.VISIBLE);
		mTopView = findViewById(R.id.top_layout);
		mContentView = findViewById(R.id.bookdetail_list_catalog);
		mChapterNum = (TextView) findViewById(R.id.bookdetail_catalog_chapter_num);
		mJumpSpinner = (Spinner) findViewById(R.id.bookdetail_catalog_chapter_spinner);
		mListView = (ListView) findViewById(R.id.bookdetail_list_catalog);
		mTopView.setVisibility(View.GONE);

		initUserHead(mBookInfo.getBookName());
		// Always page 1 with isFirst true; only this call builds the spinner.
		requestServer(1, ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE, true);
	}

	/**
	 * Copies each Chapter into a ChapterCatalog entry, using the chapter order as cid; an empty
	 * list gives an empty result.
	 */
	public List<ChapterCatalog> tranChapterCatalogList(List<Chapter> chapterList) {
		List<ChapterCatalog> tempList = new ArrayList<ChapterCatalog>();
		for(int i = 0;i<chapterList.size();i++){
			Chapter chapter = chapterList.get(i);
			ChapterCatalog tempChapterCatalog = new ChapterCatalog();
			tempChapterCatalog.setCname(chapter.getChapterName());
			tempChapterCatalog.setCid(chapter.getChapterOrder());
			tempChapterCatalog.setIsfree(chapter.getIsFree());
			tempChapterCatalog.setIsCiphertext(chapter.getIsCiphertext());
			tempChapterCatalog.setPreorder(chapter.getPreorder());
			tempChapterCatalog.setNextorder(chapter.getNextorder());
			tempChapterCatalog.setPrice(chapter.getPrice());
			tempChapterCatalog.setSecureKey(chapter.getSecureKey());
			tempChapterCatalog.setSize(chapter.getSize());
			tempList.add(tempChapterCatalog);
		}
		return tempList;
	}
	
	/***
	 * 判断当前网络是否可用
	 * 
	 * @return
	 */
	@Override
	public boolean isAvailableNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network gives null, which is treated as unavailable.
		return info != null ? info.isAvailable() : false;
	}
	
	private void initSpinner(ChapterCatalog result) {
		// The book's last chapter becomes the server's chapter count as text; this value is saved
		// when a chapter is clicked.
		mBookInfo.setLastChapter(result.getChapterCount()+"");//更新最新章节数
		mChapterNum.setText("总共"+result.getChapterCount()+"章");
		int totalCnt = result.getChapterCount();
		// Replaces the label just set with the wording from string resources.
		mChapterNum.setText(getString(R.string.total) + totalCnt
				+ " " + getString(R.string.chapter));

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
		//判断机型
		if(Utils.isXiaomiPhone()){
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		}else{
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		
		// Ceiling division: with a page size of 100 and 250 chapters, this is 2 + 1 = 3 pages;
		// zero chapters give no entries.
		int count = totalCnt/ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE + (totalCnt%ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE==0 ?0:1);
		for (int i = 0; i < count; i++) {
			// The last range ends at the real total, so the example above gives 1-100, 101-200 and
			// 201-250.
			if(i==count-1){
                spinnerArrayAdapter.add(i*ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE+1+"-"+totalCnt+ getString(R.string.chapter));
			}else{
                spinnerArrayAdapter
					.add(i*ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE+1 + "-" + (i+1)*ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE+ getString(R.string.chapter));
			}
		}
		mJumpSpinner.setAdapter(spinnerArrayAdapter);
		// Replaces the listener from setListener with one that behaves the same; mIsFirst is a
		// field, so the first selection is skipped only once in all.
		mJumpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mIsFirst) {
					mIsFirst = false;
				} else {
					mContentView.setVisibility(View.GONE);
					mProgress.setVisibility(View.VISIBLE);
					// Spinner positions are 0-based while pages are 1-based.
					requestServer(position + 1, ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE, false);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

	}
	
	/**
	 * Sends one catalog page request. On success it shows the views and rebuilds the list from the
	 * result; on error it shows a toast chosen by error code and closes the activity.
	 */
	private void requestServer(int pageIndex, int pagesize, final boolean isFirst) {
		// Cancels the previous request so that a slow older page cannot replace the newer one.
		if(mChapterCatalogRequestId>0) {
			NetManager.getHttpConnect().cancelRequestById(mChapterCatalogRequestId);
		}
		// Stored before the request, so a reload repeats the last page asked for even if it
		// failed.
		mPageIndex = pageIndex;
		List<NameValuePair> pairs = NameValuePairBuilder.getInstance().buildBookCatalogListPair(mPageIndex, pagesize, mBookInfo.getBookId());
		mChapterCatalogRequestId = NetManager.getHttpConnect().sendRequest(HttpUrls.HOST,
				RequestType.BOOK_CATALOG, pairs, new INetListener() {
					
					@Override
					public void onNetResponse(int requestTag, BaseResult result, int requestId) {
						mChapterCatalogRequestId = -1;
						if(mProgress!=null){
							mProgress.setVisibility(View.GONE);
						}
						mTopView.setVisibility(View.VISIBLE);
						mContentView.setVisibility(View.VISIBLE);
						// The BOOK_CATALOG response is cast to ChapterCatalog; both callbacks also
						// reset the request id.
						mChapterCatalog = (ChapterCatalog) result;
						if(isFirst){
							initSpinner(mChapterCatalog);
						}
						updateList(mChapterCatalog);
					}
					
					@Override
					public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorMsg) {
						mChapterCatalogRequestId = -1;
						if(mProgress!=null){
							mProgress.setVisibility(View.GONE);
						}
						mTopView.setVisibility(View.VISIBLE);
						mContentView.setVisibility(View.VISIBLE);
						//超时
						if (errorCode==DcError.DC_NET_TIME_OUT) {
							Toast.makeText(BookDetailCatalogActivity.this, R.string.user_requesterror_net_timeout, Toast.LENGTH_SHORT).show();
						//服务器挂了 
						}else if(errorCode==DcError.DC_NET_DATA_ERROR){
							Toast.makeText(BookDetailCatalogActivity.this, R.string.user_requesterror_server_dead, Toast.LENGTH_SHORT).show();
						//网络有问题 
						}else if(errorCode==DcError.DC_NET_GENER_ERROR){
							Toast.makeText(BookDetailCatalogActivity.this, R.string.user_requesterror_net_dead, Toast.LENGTH_SHORT).show();
						//未知问题
						}else {
							Toast.makeText(BookDetailCatalogActivity.this, R.string.request_server_fail,
									Toast.LENGTH_LONG).show();
						}
						// Any failure closes the catalog, including a failure on a later page.
						finish();
					}

					@Override
					public void onDownLoadProgressCurSize(long lCurSize, long lTotalSize, int msgid) {
						mChapterCatalogRequestId = -1;
					}

					@Override
					public void onDownLoadStatus(INetListener.DownLoadStatus Status, int msgid) {
						mChapterCatalogRequestId = -1;
					}

				});

	}


	/**
	 * Sets the spinner's page-jump listener, which initSpinner later replaces, and the chapter
	 * click handler.
	 */
	private void setListener() {
		
		
		mJumpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mIsFirst) {
					mIsFirst = false;
				} else {
					mContentView.setVisibility(View.GONE);
					mProgress.setVisibility(View.VISIBLE);
					requestServer(position+1,ConstantUtil.BOOK_DETAIL_CATALOG_PAGE_SIZE,false);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saves the book, including the chapter count set in initSpinner, before the
				// reader opens.
				IBookDao iBookDao = DataManager.getBookDbHandler();
				BookUtils.getInstance();
				iBookDao.updateOneBook(BookUtils.transBookInfoToBook(mBookInfo));
				// Subtracts the header count so that the click position matches the adapter index.
				ChapterCatalog catalog = (ChapterCatalog) mBookCatalogAdapter.getItem(position-mHeaderCnt);
				FipPageManager.getInstance().bookCatalogReader(BookDetailCatalogActivity.this, mHandler, mBookInfo, catalog);
			}
		});
	}
	
	/**
	 * True when the chapter table has a row for this book and chapter id.
	 */
	private boolean isDownload(String bookId,String chapterId){
		Chapter chapter = DataManager.getChapterDbHandler().getOneChapterById(bookId, chapterId);
		return chapter != null; 
	}

	private void updateList(ChapterCatalog catalog) {
		// Builds a new adapter for each page; the empty view shows when that page has no chapters.
		mBookCatalogAdapter = new BookDetailCatalogAdapter(this,mBookInfo.getBookId(), catalog.getChapterList());
		TextView emptyView = (TextView) findViewById(R.id.empty_data_catalog);
		mListView.setEmptyView(emptyView);
		mListView.setAdapter(mBookCatalogAdapter); // 适配器绑定
		mBookCatalogAdapter.notifyDataSetChanged();
	}
}
