/*
 * Runs the full-screen reading screen. It finds the book and starting chapter from the
 * application's current book, the launch extras or saved state. It writes the position into the
 * book's reading info and asks the ABookFactory singleton to open that chapter. PageWidget then
 * draws the pages and reports taps and page-boundary events back through onCmdHandle. Chapters
 * that are not available locally are requested through MyBuyBookUtils, which is given this
 * activity's handler and listener; chapters sent back to the handler are opened the same way.
 * Popups change font, flip animation, theme, day/night, brightness and the torch, and the reading
 * position is saved as the book's automatic bookmark when the screen is left.
 */
package com.fennelin.reader.mybooks.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelin.ReaderApplication;
import com.fennelin.database.DataManager;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.Book;
import com.fennelin.model.BookMark;
import com.fennelin.model.BookPackage;
import com.fennelin.model.Chapter;
import com.fennelin.model.LocalBook;
import com.fennelin.model.User;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.adapter.ReaderMenuAdapter;
import com.fennelin.reader.mybooks.ABookFactory;
import com.fennelin.reader.mybooks.AReadFormat;
import com.fennelin.reader.mybooks.BatteryBroadcast;
import com.fennelin.reader.mybooks.MyBuyBookUtils;
import com.fennelin.reader.mybooks.NetBookListener;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.ui.CatalogBookMarkTab;
import com.fennelin.reader.ui.ChapterBuyListCheckActivity;
import com.fennelin.reader.ui.user.UserLoginActivity;
import com.fennelin.reader.ui.user.UserRechargeCenterActivity;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.SharedPrefUtil;
import com.fennelin.reader.util.UserUtils;
import com.fennelin.reader.util.Utils;
import com.fennelin.service.BookDownloadService;
import com.fennelin.tools.MyLogger;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;


public class ReadBookActivity extends BaseActivity implements
		View.OnClickListener, OnCmdListener, NetBookListener {
	/**
	 * Created in initPage; most other members draw, refresh or query the page through this view,
	 * so it must exist before any menu or command handler runs.
	 */
	protected PageWidget mPageWidget;
	private GridView menuGrid;
	private ReaderMenuAdapter menuAdapter;
	private PopupWindow menuPopWindow;
	private View menuView;
	private ImageButton btn_return;
	private ImageButton btn_bookmark;
	private PopupWindow settingPopupWindow;
	private ImageButton dayornight_btn, flash_lignt_btn;
	private LocalBook localBook;
	private Dialog mChapterBuyDialog;
	ProgressDialog progressDialog;
	private MyLogger logger = MyLogger.getLogger(ReadBookActivity.class.getSimpleName());
	/**
	 * Handler shared with MyBuyBookUtils. It shows or hides a progress dialog, opens chapters
	 * carried in msg.obj, and runs the exit, shelf-full and bookmark requests in the cases below.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mProgress == null)
					mProgress = new ProgressDialog(ReadBookActivity.this);
				if (!mProgress.isShowing())
					mProgress.show();
				break;
			case 1:
				if (mProgress != null && mProgress.isShowing())
					mProgress.dismiss();
				break;
			// previous chapter delivered: open it at its last page
			case ConstantUtil.READER_FLIP_PRE:
				// msg.obj must be a Chapter whose order text is numeric, because Integer.valueOf
				// throws on anything else before the reading info is touched.
				Chapter tempChapter=(Chapter)msg.obj;
				localBook.mReaderingInfo.chapterId = Integer.valueOf(tempChapter.getChapterOrder());
				localBook.mReaderingInfo.chapter = tempChapter;
				localBook.mReaderingInfo.markPos = 0;
				// The chapter is opened first and then moved to its last page, so paging backwards
				// across a chapter boundary lands on the end of the earlier chapter, not its
				// start.
				ABookFactory.getInstance().openChapter();
				ABookFactory.getInstance().previousChapterLastPage();
				// FISRTRESH redraws from the new position and also starts preloading the chapter
				// after this one.
				onNetCmdHandle(NetBookListener.FISRTRESH);
				break;
			// next chapter delivered: open it from the start
			case ConstantUtil.READER_FLIP_NEXT: {
				Chapter currentChapter = (Chapter)msg.obj;
				localBook.mReaderingInfo.chapterId = Integer.valueOf(currentChapter.getChapterOrder());
				localBook.mReaderingInfo.chapter = currentChapter;
				localBook.mReaderingInfo.markPos = 0;
				ABookFactory.getInstance().openChapter();
				onNetCmdHandle(NetBookListener.FISRTRESH);
			}
			break;
			case ConstantUtil.EXIT_READER:
				// The position is saved before finish so that reopening the book resumes here.
				updateAutoBookMark();
				finish();
				break;
			case 211:
				// Tells the user the bookshelf is full and leaves the reader without saving a
				// bookmark.
				Toast.makeText(ReadBookActivity.this, "书架已经满了，请清理书架!", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 300:
				// 300 only adds a bookmark; 301 also saves the automatic bookmark and closes the
				// reader, through addLocalBookMark's isCloseBook flag.
				addLocalBookMark(false);
				break;
			case 301:
				addLocalBookMark(true);
				break;
			}
		}
	};

	/**
	 * Returns true when an existing automatic bookmark was overwritten, and false when a new one
	 * was inserted or PageWidget produced none. Copying the stored row's id onto the fresh
	 * bookmark makes the update hit that same row, so repeated exits keep one automatic bookmark
	 * per book instead of adding more.
	 */
	public boolean updateAutoBookMark() {
		boolean flag = false;
		BookMark autoBookMark = mPageWidget.createAutoBookMark();
		if (autoBookMark != null) {
			BookMark bookmark = DataManager.getBookMarkDbHandler().getAutoBookMark(autoBookMark.getBookId());
			if (bookmark != null) {
				autoBookMark.setBookMarkId(bookmark.getBookMarkId());
				DataManager.getBookMarkDbHandler().updateOneBookMark(autoBookMark);
				flag = true;
			}  else {
				DataManager.getBookMarkDbHandler().addOneBookMark(autoBookMark);
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * The page widget gets the first chance at each key, so page-turn keys it consumes never reach
	 * the default activity handling such as Back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		this.logger.i("onKeyDown");
		boolean handled = false;
		if ((this.mPageWidget != null) && (this.mPageWidget.onKeyDown(keyCode, event)))
			handled = true;
		else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * Progress dialog for handler messages 0 and 1; it is created lazily on the first show request
	 * and reused afterwards.
	 */
	private ProgressDialog mProgress;

	/**
	 * Bookmarks can only exist for shelf books, so a book not on the shelf is first inserted with
	 * the shelf type, or has its stored type changed to the shelf type. Only when that database
	 * write succeeds is the bookmark added. With isCloseBook true the reader saves its position
	 * and finishes even if no bookmark was added.
	 */
	private void addLocalBookMark(boolean isCloseBook) {
		if (isInBookShelf(localBook.getId())) {
			mPageWidget.bookmarkAdd();
		} else {
			LocalBook book = DataManager.getBookDbHandler().getBookById(localBook.getId());
			if (Utils.isEmpty(book)) {
				// not stored yet: put the book on the shelf first
				localBook.setType(Book.TYPE_BOOKSHELF);
				if (DataManager.getBookDbHandler().addOneBook(localBook)) {
					mPageWidget.bookmarkAdd();
				}
			} else if (book.getType() != Book.TYPE_BOOKSHELF) {
				book.setType(Book.TYPE_BOOKSHELF);
				if (DataManager.getBookDbHandler().updateOneBook(book)) {
					mPageWidget.bookmarkAdd();
					showMarkerToast("新增到书架中并且添加书签!", Toast.LENGTH_LONG);
				}
			}
		}
		if (isCloseBook) {
			updateAutoBookMark();
			finish();
		}
	}
	
	
	/**
	 * True only when the database holds a row for this id and its type is the bookshelf type; a
	 * missing row or any other type gives false.
	 */
	public boolean isInBookShelf(String bookid) {
		boolean isInBookShelf = false;
		LocalBook book = DataManager.getBookDbHandler().getBookById(bookid);
		if (!Utils.isEmpty(book) && book.getType() == Book.TYPE_BOOKSHELF) {
			isInBookShelf = true;
		}
		return isInBookShelf;
	}

	private void showMarkerToast(String msg, int duration) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Keys for the Bundle written in onSaveInstanceState and read back in onCreate.
	 */
	private final String CURRENT_BOOK = "CURRENT_BOOK";
	private final String CURRENT_CHPTER = "CURRENT_CHPTER";
	private final String CURRENT_STATE = "CURRENT_STATE";

	@Override
	protected void onSaveInstanceState(Bundle saveBundle) {
		// The position is stored and pending network requests are dropped before the process may
		// be killed. The book object and the from-shelf flag are kept so onCreate can rebuild the
		// same session.
		updateAutoBookMark();
		NetManager.getHttpConnect().cancelAllRequest();
		saveBundle.putSerializable(CURRENT_BOOK, ReaderApplication.instance().getCurrentBook());
		saveBundle.putBoolean(CURRENT_STATE, mIsFromBookShelf);
		super.onSaveInstanceState(saveBundle);
	}

	/**
	 * Set when onCreate restores from a Bundle, so openBook resumes from the saved bookmark
	 * position even when the book was not opened from the shelf.
	 */
	private boolean mRestoredFromState;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.bookview_t);
		// Registers this activity's handler and NetBookListener with the MyBuyBookUtils instance
		// before any chapter request can be made, since replies come back through both.
		MyBuyBookUtils.getInstance(this, handler).setOnNetBookListener(this);
		Intent intent = getIntent();
		mIsFromBookShelf = intent.getBooleanExtra( ConstantUtil.IS_FROM_BOOKSHELF, false);
		defaultFirstChapter = (Chapter)intent.getSerializableExtra(ConstantUtil.DEFAULT_FIRST_CHAPTER);
		// Restoring must happen before initPage and openBook, because openBook reads the book from
		// ReaderApplication and the restored book replaces whatever is there.
		if (savedInstanceState != null) {
			LocalBook liveBook = (LocalBook) savedInstanceState.getSerializable(CURRENT_BOOK);
			BookUtils.getInstance().initOneBook(liveBook);
			mIsFromBookShelf = savedInstanceState.getBoolean(CURRENT_STATE);
			ReaderApplication.instance().setCurrentBook(liveBook);
			mRestoredFromState = true;
		}	

		// initPage builds the menu popup and its buttons, and setListener attaches handlers to
		// them, so these two calls cannot be swapped.
		initPage();
		setListener();

        // The battery receiver and its filter are only built here; registration is tied to
        // onResume and onPause, so it is active only while the screen is in the foreground.
        mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mBatteryBroadcast = new BatteryBroadcast();

		// A null chapter asks openBook to choose the start chapter itself, from the launch extras
		// or the current chapter.
		openBook(null, 0);
		initReaderGuide();

	}
	
	private RelativeLayout mReaderGuideLayout;
	/**
	 * Shows the reading guide overlay only on the first launch. The flag in the "config"
	 * preferences is cleared at once, so the guide does not come back even if the user never
	 * touches it. The touch listener returns true, so the touch that hides the overlay does not
	 * also turn a page.
	 */
	private void initReaderGuide(){
		SharedPreferences sharedPreferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		boolean isFirst = sharedPreferences.getBoolean("PAGE_FIRST", true);
		if(isFirst){
			this.mReaderGuideLayout = (RelativeLayout)findViewById(R.id.reader_guide_img);
			this.mReaderGuideLayout.setVisibility(View.VISIBLE);
	       	sharedPreferences.edit().putBoolean("PAGE_FIRST", false).commit();
	       	this.mReaderGuideLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mReaderGuideLayout.setVisibility(View.GONE);
					return true;
				}
			});
		}
	}
	
	/**
	 * Chapter passed in the launch intent. It is used only when the book was not opened from the
	 * bookshelf.
	 */
	private Chapter defaultFirstChapter;
	/**
	 * True when the reader was started from the bookshelf. It decides whether the saved bookmark
	 * position is used and how the reader is closed.
	 */
	private boolean mIsFromBookShelf;

	
	private BatteryBroadcast mBatteryBroadcast;
    private IntentFilter mFilter;
	/**
	 * Opens the application's current book at a chapter. With a chapter given, markPos is used as
	 * the offset. With null, the start chapter is defaultFirstChapter when not from the shelf,
	 * otherwise the application's current chapter. The offset then comes from the book's open
	 * position when from the shelf or restored, and is 0 otherwise. If no usable chapter is found,
	 * a resource-missing toast is shown and nothing is opened.
	 */
	private void openBook(Chapter chapter, int markPos) {
		localBook = (LocalBook) ReaderApplication.instance().getCurrentBook();
		if (localBook != null) {
			ABookFactory.getInstance().setBook(localBook);
			if (chapter != null) {
				// An empty chapter or chapter order is rejected here, because Integer.valueOf
				// below needs numeric text.
				if(Utils.isEmpty(chapter)||Utils.isEmpty(chapter.getChapterOrder())){
					Toast.makeText(this, "该书籍资源不存在！", Toast.LENGTH_SHORT).show();	
				} else {
				localBook.mReaderingInfo.chapterId = Integer.valueOf(chapter.getChapterOrder());
				localBook.mReaderingInfo.chapter = chapter;
				localBook.mReaderingInfo.markPos = markPos;
				ABookFactory.getInstance().openChapter();
				onNetCmdHandle(NetBookListener.FISRTRESH);
				}
			} else {
				
				Chapter firstChapter=null;
				if(!this.mIsFromBookShelf&&this.defaultFirstChapter!=null){
					firstChapter=this.defaultFirstChapter;
				} else {
					firstChapter=ReaderApplication.instance().getCurrentChapter();
				}
				if(firstChapter==null||Utils.isEmpty(firstChapter.getChapterOrder())){
					Toast.makeText(this, "该书籍资源不存在！", Toast.LENGTH_SHORT).show();
					return;
				} 
				localBook.mReaderingInfo.chapterId =Integer.valueOf(firstChapter.getChapterOrder());
				localBook.mReaderingInfo.chapter =  firstChapter;
				if (mIsFromBookShelf || mRestoredFromState) {
					BookMark bookmark = localBook.getOpenPosition();
					// The bookmark position is stored as text and parsed here; the offset only
					// applies when resuming, since a fresh open from a detail page starts at 0.
					localBook.mReaderingInfo.markPos = Integer.valueOf(bookmark.getPosition());
				} else {
					localBook.mReaderingInfo.markPos = 0;
				}
				if(Utils.isEmpty(firstChapter)||Utils.isEmpty(firstChapter.getChapterOrder())){
					Toast.makeText(this, "该书籍资源不存在！", Toast.LENGTH_SHORT).show();	
				} else {
					ABookFactory.getInstance().openChapter();
					onNetCmdHandle(NetBookListener.FISRTRESH);
				}
			}
		}
	}

	private Button fontIncView, fontDecView, animationCurl, animationNone;

	/**
	 * Builds the bottom menu popup once: a grid of actions, previous and next chapter, torch,
	 * day/night, return and bookmark buttons, and the book title. Touching the popup content
	 * dismisses it. When called from initPage, openBook has not run yet, so localBook is still
	 * null and the title is taken from the application's current book.
	 */
	private void initMenuPopuWindow() {
		this.menuView = View.inflate(this, R.layout.reader_menu, null);
		this.menuGrid = ((GridView) this.menuView.findViewById(R.id.gridview));
		this.menuAdapter = new ReaderMenuAdapter(this);
		this.menuGrid.setAdapter(this.menuAdapter);
		
		 this.prevChapterLayout=(LinearLayout)this.menuView.findViewById(R.id.prev_chapter_layout);
		 this.prevChapterLayout.setOnClickListener(this);
		 this.flashLightLayout = (LinearLayout)this.menuView.findViewById(R.id.flash_light_layout);
		 this.flashLightLayout.setOnClickListener(this);
		 this.flash_lignt_btn = (ImageButton)this.menuView.findViewById(R.id.flash_lignt_btn);
		dayornightLayout = (LinearLayout)this.menuView.findViewById(R.id.dayornight_layout);
		dayornightLayout.setOnClickListener(this);
		dayornight_btn = (ImageButton)this.menuView.findViewById(R.id.dayornight_btn);
		nextChapterLayout = (LinearLayout)this.menuView.findViewById(R.id.next_chapter_layout);
		nextChapterLayout.setOnClickListener(this);
		
		
		this.menuPopWindow= new PopupWindow(this.menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.menuPopWindow.setBackgroundDrawable(null);
		this.menuPopWindow.update();
		this.menuGrid.setLongClickable(true);
		this.menuPopWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v,
					MotionEvent event) {
				menuPopWindow.setFocusable(false);
				menuPopWindow.dismiss();
				return false;
			}
		});
		btn_bookmark = ((ImageButton) this.menuView.findViewById(R.id.btn_bookmark));
		book_title_tv= ((TextView) this.menuView.findViewById(R.id.book_title_tv));
		btn_return = ((ImageButton) this.menuView.findViewById(R.id.btn_return));
		if (this.localBook != null)
			book_title_tv.setText(this.localBook.getName());
		else{
			localBook = (LocalBook)ReaderApplication.instance().getCurrentBook();
			if(localBook!=null){
				book_title_tv.setText(this.localBook.getName());
			}
		}
	}

    /**
     * Instead of the system options menu, shows the custom popup at the bottom of the page. Full
     * screen is left first so the status bar appears with it; the popup's dismiss listener
     * restores full screen.
     */
    public boolean onMenuOpened(int featureId, Menu menu) {
		if (this.menuPopWindow != null) {
			exitFullScreen();
			this.menuGrid.setAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_in));
			this.menuPopWindow.setFocusable(true);
			this.menuPopWindow.showAtLocation(this.mPageWidget, Gravity.BOTTOM, 0, 0);
		} else {
			if (this.menuPopWindow != null) {
				hiddenAllView();
				this.menuPopWindow.dismiss();
			}
		}
		this.mPageWidget.invalidate();
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Adds an item each time the menu is prepared, so the options menu is never empty and the
		// menu key reaches onMenuOpened.
		menu.add("menu");
		return super.onPrepareOptionsMenu(menu);
	}

	public void hiddenAllView() {
	}

	private void setListener() {

		// Return dismisses the menu and closes the reader through closeBookView, following the
		// same path as the Back key.
		this.btn_return.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ReadBookActivity.this.menuPopWindow.dismiss();
						ReadBookActivity.this.menuPopWindow
								.setFocusable(false);
						ReadBookActivity.this.hiddenAllView();
						ReadBookActivity.this.closeBookView(true);
					}
				});
		this.btn_bookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPopWindow.dismiss();
				menuPopWindow.setFocusable(false);
				hiddenAllView();
				ReadBookActivity.this.addLocalBookMark(false);
			}
		});

		// Every way of closing the menu goes back to full screen through this listener.
		this.menuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				enterFullScreen();
			}
		});
		this.menuView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReadBookActivity.this.menuPopWindow.dismiss();
				ReadBookActivity.this.menuPopWindow.setFocusable(false);
			}
		});
		this.menuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v,
					MotionEvent event) {
				ReadBookActivity.this.menuPopWindow.dismiss();
				ReadBookActivity.this.menuPopWindow.setFocusable(false);
				return false;
			}
		});
		this.menuView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& (ReadBookActivity.this.menuPopWindow != null )&&(ReadBookActivity.this.menuPopWindow.isShowing())) {
					ReadBookActivity.this.menuPopWindow.dismiss();
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (ReadBookActivity.this.menuPopWindow != null && ReadBookActivity.this.menuPopWindow.isShowing())
						ReadBookActivity.this.menuPopWindow.dismiss();
				} 
				return false;
			}
		});
		// Returns true only when the menu key closed a showing menu; every other key returns false
		// so the activity still handles it. Volume-down also switches the activity's volume stream
		// to voice-call.
		this.menuGrid.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode,
					KeyEvent event) {
				boolean flag = true;
				if (keyCode == KeyEvent.KEYCODE_MENU&& ReadBookActivity.this.menuPopWindow.isShowing()) {
					ReadBookActivity.this.menuPopWindow.dismiss();
					ReadBookActivity.this.menuPopWindow.setFocusable(false);
				} else {
					if (keyCode == KeyEvent.KEYCODE_BACK&& ReadBookActivity.this.menuPopWindow.isShowing()) {
						ReadBookActivity.this.menuPopWindow.dismiss();
						ReadBookActivity.this.menuPopWindow.setFocusable(false);
					} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						ReadBookActivity.this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
						if (ReadBookActivity.this.menuPopWindow != null && ReadBookActivity.this.menuPopWindow.isShowing()) {
							ReadBookActivity.this.menuPopWindow.dismiss();
							ReadBookActivity.this.menuPopWindow.setFocusable(false);
						}
					} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						if (ReadBookActivity.this.menuPopWindow != null && ReadBookActivity.this.menuPopWindow.isShowing()) {
							ReadBookActivity.this.menuPopWindow.dismiss();
							ReadBookActivity.this.menuPopWindow.setFocusable(false);
						}
					}
					flag = false;
				}
				return flag;
			}
		});
		// Grid positions: 0 opens the catalog and bookmarks, 1 starts a purchase, 2 opens the
		// settings popup. A purchase needs a logged-in user. Charge mode "1" buys the whole book
		// through a dialog; any other mode lists chapters to buy.
		this.menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adatper, View v,
					int position, long id) {
				ReadBookActivity.this.menuPopWindow.dismiss();
				ReadBookActivity.this.menuPopWindow.setFocusable(false);
				enterFullScreen();
				switch (position) {
				case 0:
					bookMart();
					break;
				case 1:
					User.UserInfo userInfo=UserManager.getUserHandler().getCurrentUserInfo();
					if(userInfo!=null&&ConstantUtil.USER_STATE_LOGIN==userInfo.getUserState()){
						if ("1".equals(localBook.getChargMode())) {
							createChapterBuyDialog();
						}else{
							logger.i(localBook.getId());
							logger.i(localBook.toString());
							Intent intent = new Intent(ReadBookActivity.this, ChapterBuyListCheckActivity.class);
							intent.putExtra("localBook", localBook);
							startActivity(intent);
						}
					}else{
						Intent intent=new Intent(ReadBookActivity.this, UserLoginActivity.class);
						intent.putExtra(ConstantUtil.LOGIN_FROM_ACTION, "book_download");
						// A negative request code means onActivityResult is not called for the
						// login screen.
						startActivityForResult(intent, -1);
					}
					break;
				case 2:
					showSettings();
					break;
				}
			}
		});
	}

	/**
	 * The book is published to ReaderApplication so the catalog screen can read it. The result, a
	 * chapter or a bookmark, is handled in onActivityResult.
	 */
	private void bookMart() {
		ReaderApplication.instance().setCurrentBook(this.localBook);
		hiddenAllView();
		Intent intent = new Intent(this, CatalogBookMarkTab.class);
		intent.putExtra(ConstantUtil.IS_FROM_BOOKSHELF, this.mIsFromBookShelf);
		startActivityForResult(intent, 0);
	}

	/**
	 * Full screen is set 30 ms later, giving a popup that is closing time to finish before the
	 * window layout changes.
	 */
	private void enterFullScreen() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ReadBookActivity.this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}, 30);
		
	}

	private void exitFullScreen() {
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Toggles the bottom menu: shows it focused when it is hidden, otherwise dismisses it and
	 * removes focus.
	 */
	private void showOrHiddenPopupMenu() {
		if ((this.menuPopWindow != null)
				&& (!this.menuPopWindow.isShowing())) {
			this.menuPopWindow.setFocusable(true);
			 this.menuPopWindow.showAtLocation(this.mPageWidget, Gravity.BOTTOM, 0, 0);
		} else {
			menuPopWindow.dismiss();
			menuPopWindow.setFocusable(false);
		}
	}

	/**
	 * Values passed to PageWidget.setFlipWay: FW_DRAG_RL for no animation and FW_SIMULAT for page
	 * curl in onClick.
	 */
	public final static int FW_DRAG_RL = 1;
	public final static int FW_SIMULAT = 5;
	public final static int FW_SLIDE_RL = 3;
	private LinearLayout mLayoutStyle01, mLayoutStyle02, mLayoutStyle03,mLayoutStyle04
	                     ,mLayoutStyle05,mLayoutStyle06,mLayoutStyle07,mLayoutStyle08,style_day_layout;
	private ImageView mThemeStyle01, mThemeStyle02, mThemeStyle03, bg_style_day
	                  ,mThemeStyle04,mThemeStyle05,mThemeStyle06,mThemeStyle07,mThemeStyle08;
	private Camera camera;
	/**
	 * Tracks whether this activity has the torch on; the torch button toggles on this value, not
	 * on the saved preference.
	 */
	private boolean isFlashLightopent=false;
	private SeekBar mLightSeekBar;
	private CheckBox lightAuto;
	private TextView book_title_tv,balance_tv;
	private LinearLayout prevChapterLayout;
	private LinearLayout flashLightLayout;
	private LinearLayout dayornightLayout;
	private LinearLayout nextChapterLayout;

	/**
	 * Sets up the page view and reading format before anything is opened. The page area is the
	 * screen minus 40 dp across and 60 dp down; on a 720x1280 screen with density 2 that gives
	 * 640x1160 pixels. The starting brightness comes from preferences, and the day/night setting
	 * chooses the background and the toggle icon.
	 */
	private void initPage() {
		DisplayMetrics mPageDm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mPageDm);
		this.mPageWidget = (PageWidget) findViewById(R.id.page);
		mPageWidget.setOnCmdListener(this);
		this.mPageWidget
				.init(mPageDm.widthPixels, mPageDm.heightPixels, mPageDm.density);

		ReaderSet.getInstance().setFlipWay(ConstantUtil.FLIP_NONE_ANIMATION);
		boolean light_auto= getSharedPreferences(ConstantUtil.SETTING_INFOS, Context.MODE_PRIVATE).getBoolean("light_auto", false);
			int light=getSharedPreferences(ConstantUtil.SETTING_INFOS, Context.MODE_PRIVATE).getInt("pageturn_brightness", getScreenBrightness());
			logger.i("light=" + light);
			// A missing preference falls back to the system brightness. A value of 0 or less,
			// which getScreenBrightness also returns on error, becomes 30 so the window is never
			// set fully dark.
			if (light <= 0) {
				light=30;
			}
			if (!light_auto) {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// Window brightness is a fraction from 0 to 1, while the stored value uses the
					// 0–255 system scale; 128 gives about 0.50.
					lp.screenBrightness = light / 255.0f;
					getWindow().setAttributes(lp);
					logger.i("设置亮度：" + light);
			} else {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness = getScreenBrightness() / 255.0f;
				getWindow().setAttributes(lp);
				logger.i("手机的亮度：" + lp.screenBrightness);
			}
			
		AReadFormat readFormat=new AReadFormat();
		readFormat.mPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
		readFormat.mPaint.setTextAlign(Paint.Align.LEFT);
		readFormat.mSpace =0.0f;
		readFormat.mPageW = mPageDm.widthPixels - (int)(40 * mPageDm.density);
		readFormat.mPageH =mPageDm.heightPixels - (int)(60*mPageDm.density);
		readFormat.setUp();
		ABookFactory.getInstance().setReadFormate(readFormat);
		ReaderSet.getInstance().init(ReaderApplication.instance().getApplicationContext());
		mPageWidget.setReaderTextSize(this, ((Integer) ReaderSet.getInstance().getFontSize().mValue).intValue());
		mPageWidget.setFlipWay((Integer) ReaderSet.getInstance().getFlipWay().mValue2);
		mPageWidget.setOnCmdListener(this);
		
		
		initMenuPopuWindow();

		int currentDayOrNight=ReaderSet.getInstance().getDayOrNight();
		logger.d("dayOrNight="+currentDayOrNight);
		// -1 means day mode, using the default theme; any other value uses theme 0 with the night
		// icon, matching the two states toggled in onClick.
		if(currentDayOrNight==-1){
			ReaderTheme currentTheme = ReaderSet.getInstance().getDefaltTheme();
			mPageWidget.setReaderBg(currentTheme);
			dayornight_btn.setImageResource(R.drawable.ic_wid_brightness_normal);
			
		} else {
			ReaderTheme currentTheme = ReaderSet.getInstance().getTheme(0);
			mPageWidget.setReaderBg(currentTheme);
			dayornight_btn.setImageResource(R.drawable.ic_wid_night_normal);
		}
		
	}

	/**
	 * Handles results from the catalog and bookmark screen. A catalog pick opens the chapter at
	 * offset 0. A bookmark is resolved to its chapter through the database and opened at its
	 * stored position. If that chapter is gone, or the position text cannot be parsed, the reader
	 * finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Chapter chapter;
		if ((resultCode == Activity.RESULT_OK) && (data != null)) {
			if (data.getBooleanExtra("key_is_catalog", false)) {
				chapter = (Chapter) data.getSerializableExtra("key_click_chapter");
				openBook(chapter, 0);
			} else {
				BookMark bookMark = (BookMark) data.getSerializableExtra("key_click_bookmark");
				if (bookMark != null) {
					chapter = DataManager.getChapterDbHandler().getOneChapterById(bookMark.getBookId(), bookMark.getChapterOrder());
					if (chapter != null)
						try {
							openBook(chapter, Integer.valueOf(bookMark.getPosition()));
						} catch (Exception e) {
							finish();
						}
					else {
						finish();
						showMarkerToast("该书签对应的章节已经不存在了", Toast.LENGTH_LONG);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles clicks on views from the menu and settings popups. Each handler changes a setting in
	 * ReaderSet, applies it to PageWidget, and then redraws or refreshes the page.
	 */
	@Override
	public void onClick(View v) {
		ReaderTheme mode;
		int id=v.getId();
		switch (id) {
		case R.id.font_dec_btn:
			// minusFontSize returns false when the size cannot shrink any further, and then the
			// page is left as it is.
			if(ReaderSet.getInstance().minusFontSize()){
				mPageWidget.setReaderTextSize(this,((Integer) ReaderSet.getInstance().getFontSize().mValue).intValue());
				ReaderSet.getInstance().commitReaderSet(this);
				mPageWidget.reFreshPage();
			}
			break;
		case R.id.font_inc_btn:
				if(ReaderSet.getInstance().addFontSize()){
					mPageWidget.setReaderTextSize(this,((Integer) ReaderSet.getInstance().getFontSize().mValue).intValue());
					mPageWidget.reFreshPage();
				}	
			break;

		case R.id.animation_none:
			// Each flip choice sets the widget mode, saves the preference and marks the selected
			// button; none maps to FW_DRAG_RL and curl to FW_SIMULAT.
			mPageWidget.setFlipWay(FW_DRAG_RL);
			ReaderSet.getInstance().commintReaderPageFip(ReaderApplication.instance().getApplicationContext(), ConstantUtil.FLIP_NONE_ANIMATION);
			ReaderSet.getInstance().setFlipWay(ConstantUtil.FLIP_NONE_ANIMATION);
			hiddenAllView();
			setAnimationIcon(ConstantUtil.FLIP_NONE_ANIMATION);
			break;
		case R.id.animation_curl:
			mPageWidget.setFlipWay(FW_SIMULAT);
			ReaderSet.getInstance().setFlipWay(ConstantUtil.FLIP_CURL_ANIMATION);
			ReaderSet.getInstance().commintReaderPageFip(ReaderApplication.instance().getApplicationContext(), ConstantUtil.FLIP_CURL_ANIMATION);
			setAnimationIcon(ConstantUtil.FLIP_CURL_ANIMATION);
			hiddenAllView();
			break;
		case R.id.style_day_layout:
			// Each theme case follows the same order: select the theme number (-1 for day, 1–8 for
			// the styles), read it back, repaint, highlight its icon and persist.
			ReaderSet.getInstance().setTheme(-1);
			mode=ReaderSet.getInstance().getTheme();
			mPageWidget.setReaderBg(mode);
			mPageWidget.redrawPage();
			setThemeIcon("day");
			ReaderSet.getInstance().commitReaderSet(this);
			break;
		case R.id.style_01_layout:

			ReaderSet.getInstance().setTheme(1);
			mode=ReaderSet.getInstance().getTheme();
			mPageWidget.setReaderBg(mode);
			mPageWidget.redrawPage();
			setThemeIcon("style01");
			ReaderSet.getInstance().commitReaderSet(this);
			
			break;
		case R.id.style_02_layout:
		
			ReaderSet.getInstance().setTheme(2);
			mode=ReaderSet.getInstance().getTheme();
			mPageWidget.setReaderBg(mode);
			mPageWidget.redrawPage();
			setThemeIcon("style02");
			ReaderSet.getInstance().commitReaderSet(this);
			
			break;
		case R.id.style_03_layout:
		
			ReaderSet.getInstance().setTheme(3);
			mode=ReaderSet.getInstance().getTheme();
			mPageWidget.setReaderBg(mode);
			mPageWidget.redrawPage();
			setThemeIcon("style03");
			ReaderSet.getInstance().commitReaderSet(this);
			
			break;
		case R.id.style_04_layout:
		
			ReaderSet.getInstance().setTheme(4);
			mode=ReaderSet.getInstance().getTheme();
			mPageWidget.setReaderBg(mode);
			mPageWidget.redrawPage();
			ReaderSet.getInstance().commitReaderSet(this);
			setThemeIcon("style04");
			break;
		case R.id.style_05_layout:
	
			ReaderSet.getInstance().setTheme(5);
			mode=ReaderSet.getInstance().getTheme();
			mPageWidget.setReaderBg(mode);
			mPageWidget.redrawPage();
			ReaderSet.getInstance().commitReaderSet(this);
			setThemeIcon("style05");
			break;
		case R.id.style_06_layout:
		
			ReaderSet.getInstance().setTheme(6);
			mode=ReaderSet.getInstance().getTheme();
			mPageWidget.setReaderBg(mode);
			mPageWidget.redrawPage();
			setThemeIcon("style06");
			ReaderSet.getInstance().commitReaderSet(this);
			
			break;
		case R.id.style_07_layout:
		
			ReaderSet.getInstance().setTheme(7);
			mode=ReaderSet.getInstance().getTheme();
			mPageWidget.setReaderBg(mode);
			mPageWidget.redrawPage();
			setThemeIcon("style07");
			ReaderSet.getInstance().commitReaderSet(this);
			
			break;
		case R.id.style_08_layout:
		
			ReaderSet.getInstance().setTheme(8);
			mode=ReaderSet.getInstance().getTheme();
			mPageWidget.setReaderBg(mode);
			mPageWidget.redrawPage();
			setThemeIcon("style08");
			ReaderSet.getInstance().commitReaderSet(this);
			break;
		case R.id.prev_chapter_layout:
			// Command 3 is the same path as paging back past a chapter start. relocation(null, 0)
			// and the refresh then move the view to the start of the resulting chapter.
			onCmdHandle(3);
			ABookFactory.getInstance().relocation(null, 0);
			mPageWidget.reFreshPage();
			break;
		case R.id.flash_light_layout:
			// Posted to the view's queue, so the camera work runs after the click has been
			// dispatched, not inside it.
			flashLightLayout.post(new Runnable() {
				@Override
				public void run() {
					if(!isFlashLightopent){
						flashLightOpen(true);
						SharedPrefUtil.putBoolean(SharedPrefUtil.IS_FLASHLIGHT_OPEN, true, ReadBookActivity.this);
						flash_lignt_btn.setImageResource(R.drawable.ic_wid_flashlight_on_normal);
					} else {
						flashLightOpen(false);
						SharedPrefUtil.putBoolean(SharedPrefUtil.IS_FLASHLIGHT_OPEN, false, ReadBookActivity.this);
						flash_lignt_btn.setImageResource(R.drawable.ic_wid_flashlight_off_normal);
					}
				}
			});
			
			break;
		case R.id.dayornight_layout:
			
			// Toggles between 0, night with theme 0, and -1, day with the selected theme, saving
			// the choice and swapping the toggle icon.
			int dayOrNight=ReaderSet.getInstance().getDayOrNight();
			mode=ReaderSet.getInstance().getTheme();
			logger.i("白天黑夜模式："+mode.getBgMode());
			if(dayOrNight==0){
				ReaderSet.getInstance().setDayOrNight(-1);
				mode=ReaderSet.getInstance().getTheme();
				mPageWidget.setReaderBg(mode);
				mPageWidget.redrawPage();
				ReaderSet.getInstance().commitReaderSet(this);
				dayornight_btn.setImageResource(R.drawable.ic_wid_brightness_normal);
			} else {
				ReaderSet.getInstance().setDayOrNight(0);
				mode=ReaderSet.getInstance().getTheme(0);
				mPageWidget.setReaderBg(mode);
				mPageWidget.redrawPage();
				ReaderSet.getInstance().commitReaderSet(this);
				dayornight_btn.setImageResource(R.drawable.ic_wid_night_normal);
			}
			
			break;
		case R.id.next_chapter_layout:
			onCmdHandle(2);
			ABookFactory.getInstance().relocation(null, 0);
			mPageWidget.reFreshPage();
			break;
		default:
			break;
		}
	}

	/**
	 * Back closes the open popup first, the menu before the settings panel, and only closes the
	 * reader when neither is showing.
	 */
	public void onBackPressed() {
		if (menuPopWindow != null && menuPopWindow.isShowing()) {
			menuPopWindow.dismiss();
			menuPopWindow.setFocusable(false);
		} else if (settingPopupWindow != null
				&& settingPopupWindow.isShowing()) {
			settingPopupWindow.dismiss();
		} else {
			closeBookView(true);
		}
	}

	private AlertDialog mDialog;

	/**
	 * Books opened from the shelf save their position, drop pending requests and finish here.
	 * Other books are handed to MyBuyBookUtils.exitReader along with the handler, so the handler's
	 * exit and bookmark messages can take over.
	 */
	private void closeBookView(boolean closeBook) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if(!mIsFromBookShelf) {
			MyBuyBookUtils.getInstance(this, handler).exitReader(localBook);
		} else {
			this.updateAutoBookMark();
			NetManager.getHttpConnect().cancelAllRequest();
			finish();
		}
	}

	@Override
	public void onNetCmdHandle(int cmd) {
		switch (cmd) {
		case NetBookListener.FRESHPAGE:
			mPageWidget.reFreshPage();
			break;
		case NetBookListener.FISRTRESH:
			mPageWidget.onFirst();
			cacheNextChatper();
			break;
		case NetBookListener.ERROR:
			mPageWidget.error();
			break;
		}
	}
	
	// preloads the following chapter of a paid book if it is not downloaded yet
	private void cacheNextChatper(){
		// getNextorder returns -1 when there is no next chapter. Only chapters whose free flag is
		// not 1 are fetched ahead. For example, a next order of 12 looks up chapter "12" of this
		// book and requests it only when no downloaded copy exists.
		Chapter currentChapter = ABookFactory.getInstance().getCurrentChapter();
		int nextId = currentChapter.getNextorder();
		String bookid  = currentChapter.getBookId();
		if (nextId != -1 && currentChapter.getIsFree() != 1) {
			Chapter chapter = ABookFactory.getInstance().getDownloadedChapter(bookid, nextId+"");
			if (chapter == null) {
				MyBuyBookUtils.getInstance(this, handler).cacheChapter(nextId+"", bookid);
			}
		}
	}
	
	

	/**
	 * Settings are saved on every pause; the receiver registered in onResume is released here,
	 * keeping the two calls paired.
	 */
	public void onPause() {
		super.onPause();
		ReaderSet.getInstance().commitReaderSet(this);
		unregisterReceiver(mBatteryBroadcast);
	}

	public void onResume() {
		super.onResume();
		registerReceiver(mBatteryBroadcast, mFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The torch camera is released when the activity is destroyed; any exception during
		// release still clears the reference.
		if(camera!=null) {
			try {
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (Exception e) {
				e.printStackTrace();
				camera=null;
			}
		}
		mPageWidget.release();
	}

	@Override
	public void onCmdHandle(int cmd) {
		switch (cmd) {
		case 0:
			this.hiddenAllView();
			showOrHiddenPopupMenu();
			break;
		case 2:
			// true means the next chapter could be opened locally, so it is opened and the one
			// after it is preloaded. false sends the request to MyBuyBookUtils unless this is the
			// last chapter.
			boolean nextFlag = ABookFactory.getInstance().openNextChapter();
			if (nextFlag) {
				ABookFactory.getInstance().openChapter();
				cacheNextChatper();
			} else {
				Chapter currentChapter = localBook.mReaderingInfo.chapter;
				if (currentChapter.getNextorder() == -1) {
					Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
					return;
				}
				MyBuyBookUtils.getInstance(this, handler).flipPreOrNextPageFromReader(mIsFromBookShelf, this.localBook.getId(), currentChapter, ConstantUtil.FLIP_NEXT_CHAPTER);
			}
			break;
		case 3:
			// The first-chapter check comes before openPreviousChapter, so nothing changes when
			// there is no earlier chapter.
			if (ABookFactory.getInstance().getCurrentChapter()
					.getPreorder() == -1) {
				Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show();
				return;
			}
			boolean preFlag = ABookFactory.getInstance().openPreviousChapter();
			if (preFlag) {
				ABookFactory.getInstance().openChapter();
				// Opening the earlier chapter at its last page keeps backward reading continuous.
				ABookFactory.getInstance().previousChapterLastPage();
			} else {
				Chapter currentChapter = localBook.mReaderingInfo.chapter;
				MyBuyBookUtils.getInstance(this, this.handler).flipPreOrNextPageFromReader(mIsFromBookShelf,  this.localBook.getId(), currentChapter, ConstantUtil.FLIP_PRE_CHAPTER);
			}
			break;
		case 4:
			Toast.makeText(this, "已经读完该书籍", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 5:
			Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Turns a fraction of the chapter into a text offset: value times chapterLength. An offset at
	 * or past the chapter file's byte length is moved back by 2 and kept at 0 or more. For
	 * example, value 1.0 with length 5000 and a 5000-byte file gives 4998.
	 */
	public void jumpSeekChapter(double value) {
		int chapterId = ABookFactory.getInstance().getBook().mReaderingInfo.chapterId;
		int size = ABookFactory.getInstance().getBook().mReaderingInfo.chapter.chapterLength;
		Chapter chapter=ABookFactory.getInstance().getBook().mReaderingInfo.chapter;
		File file = new File(chapter.getChapterpath());
		double mysize =file.length()*1.0;
		int mTxtPos = (int) (value * size);
		if (mTxtPos >= mysize) {
			mTxtPos -= 2;
			if (mTxtPos < 0)
				mTxtPos = 0;
		}
		jumpSeekBarChapter(chapterId, chapter, mTxtPos);
		
	}
	
	/**
	 * Sets the current chapter and offset in the reading info, opens the chapter and runs the
	 * first refresh and preload, like the other open paths.
	 */
	public void jumpSeekBarChapter(int chapterId, Chapter chapter, int markPos) {
			localBook.mReaderingInfo.chapterId = chapterId;
			localBook.mReaderingInfo.chapter = chapter;
			localBook.mReaderingInfo.markPos = markPos;
			ABookFactory.getInstance().openChapter();
			onNetCmdHandle(NetBookListener.FISRTRESH);
	}
	
	private LinearLayout bookViewSettinglaylout;

	/**
	 * Builds a style name from a number: 3 becomes "style03". Only 1 to 8 match a name in the
	 * string overload; any other number just clears all highlights.
	 */
	private void setThemeIcon(int styleId) {
		String name="style0"+styleId;
		setThemeIcon(name);
	}
	
	/**
	 * All nine markers are cleared first, so at most one theme shows as selected; a name that
	 * matches none leaves every marker empty.
	 */
	private void setThemeIcon(String styleName) {
		bg_style_day.setImageDrawable(null);
		mThemeStyle01.setImageDrawable(null);
		mThemeStyle02.setImageDrawable(null);
		mThemeStyle03.setImageDrawable(null);
		mThemeStyle04.setImageDrawable(null);
		mThemeStyle05.setImageDrawable(null);
		mThemeStyle06.setImageDrawable(null);
		mThemeStyle07.setImageDrawable(null);
		mThemeStyle08.setImageDrawable(null);
		
		if("day".equals(styleName)){
			bg_style_day.setImageResource(R.drawable.ic_reader_bg_selected);
		} else if ("style01".equals(styleName)) {
			mThemeStyle01.setImageResource(R.drawable.ic_reader_bg_selected);
		} else if ("style02".equals(styleName)) {
			mThemeStyle02.setImageResource(R.drawable.ic_reader_bg_selected);
		} else if ("style03".equals(styleName)) {
			mThemeStyle03.setImageResource(R.drawable.ic_reader_bg_selected);
		} else if ("style04".equals(styleName)) {
			mThemeStyle04.setImageResource(R.drawable.ic_reader_bg_selected);
		} else if ("style05".equals(styleName)) {
			mThemeStyle05.setImageResource(R.drawable.ic_reader_bg_selected);
		} else if ("style06".equals(styleName)) {
			mThemeStyle06.setImageResource(R.drawable.ic_reader_bg_selected);
		} else if ("style07".equals(styleName)) {
			mThemeStyle07.setImageResource(R.drawable.ic_reader_bg_selected);
		} else if ("style08".equals(styleName)) {
			mThemeStyle08.setImageResource(R.drawable.ic_reader_bg_selected);
		}
	}
	
	/**
	 * Highlights the button for the active flip type; every type other than curl counts as no
	 * animation.
	 */
	private void setAnimationIcon(int animationType) {
		if (animationType == ConstantUtil.FLIP_CURL_ANIMATION) {
			animationCurl.setBackgroundResource(R.drawable.btn_green_account_focused);
			animationNone.setBackgroundResource(R.drawable.btn_green_account_normal);
		} else {
			animationNone.setBackgroundResource(R.drawable.btn_green_account_focused);
			animationCurl.setBackgroundResource(R.drawable.btn_green_account_normal);
		}
	}

	/**
	 * A new dialog is built only when none is showing, so repeated taps do not stack dialogs. It
	 * needs a logged-in user, which the menu handler checked, and a numeric balance string,
	 * because Integer.valueOf parses it.
	 */
	private void createChapterBuyDialog() {
		if (mChapterBuyDialog == null || !mChapterBuyDialog.isShowing()) {
			mChapterBuyDialog = new Dialog(this);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_chapter_book, null);
			mChapterBuyDialog.setContentView(view);
			mChapterBuyDialog.show();
			mChapterBuyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			TextView username_tv = (TextView) view.findViewById(R.id.username_tv);
			balance_tv = (TextView) view.findViewById(R.id.balance_tv);
			Button refresh_balance_btn = (Button) view.findViewById(R.id.refresh_balance_btn);
			TextView bookname_tv = (TextView) view.findViewById(R.id.bookname_tv);
			TextView bookauther_tv = (TextView) view.findViewById(R.id.bookauther_tv);
			TextView booksize_tv = (TextView) view.findViewById(R.id.booksize_tv);
			TextView bookyibi_tv = (TextView) view.findViewById(R.id.bookyibi_tv);
			View cancelBtn=view.findViewById(R.id.dialog_common_right_ll);
			View orderBtn=view.findViewById(R.id.dialog_common_left_ll);
			final User.UserInfo userInfo=UserManager.getUserHandler().getCurrentUserInfo();
			final int balance = Integer
					.valueOf(UserUtils.getUserBalance(userInfo.getUserId()));
			balance_tv.setText("余额：" + balance + "个宜搜币");
			username_tv.setText("欢迎您," + userInfo.getUserName());
			bookname_tv.setText(localBook.getName());
			bookauther_tv.setText(localBook.getAuthor());
			booksize_tv.setText( localBook.getSize()+"字");
			bookyibi_tv.setText(localBook.getFee()+"个宜搜币");
			refresh_balance_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getBanlance();
				}
			});
			orderBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The balance is read again when Order is pressed, so a refresh made in the
					// dialog counts. With a balance of 100, a fee of 80 leaves 20 and the order
					// goes ahead, while a fee of 120 gives -20 and opens the recharge screen.
					int	ebi = Integer.valueOf(UserUtils.getUserBalance(userInfo.getUserId())) - localBook.getFee();
					if(ebi >= 0){
						order();
					}else{
						mChapterBuyDialog.dismiss();
						Intent intent=new Intent(ReadBookActivity.this, UserRechargeCenterActivity.class);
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

	/**
	 * Sends the book purchase request with the book id and fee. A successful response is filled in
	 * as a book package with this book's name, id and creation time, and handed to
	 * BookDownloadService together with the book.
	 */
	private void order(){
		List<NameValuePair> nvps = NameValuePairBuilder.getInstance()
				.buildDownloadBuyBookPair(this.localBook.getId(), this.localBook.getFee()+"");
		 NetManager.getHttpConnect().sendRequest(HttpUrls.HOST,
				27, nvps, new INetListener() {
					@Override
					public void onDownLoadProgressCurSize(long curSize, long totalSize, int tag) {
						
					}

					@Override
					public void onDownLoadStatus(DownLoadStatus downLoadStatus, int tag) {

					}

					@Override
					public void onNetResponse(int requestTag, BaseResult result, int code) {

						mChapterBuyDialog.dismiss();

						BookPackage bookPackage = (BookPackage) result;
						bookPackage.setPackageType(1);
						bookPackage.setCreatetime(System.currentTimeMillis()+"");
						bookPackage.setBookname(localBook.getName());
						// setOid parses the book id as an integer, so this path expects a numeric
						// id.
						bookPackage.setOid(Integer.valueOf(localBook.getId()));
						bookPackage.setBookid(localBook.getId());
						Intent intent = new Intent(ReadBookActivity.this, BookDownloadService.class);
						intent.putExtra("bookpackage", bookPackage);
						intent.putExtra("bookinfo", localBook);
						startService(intent);
					}

					@Override
					public void onNetResponseErr(int requestTag, int errorCode,
							int code, String errorInfo) {
						mChapterBuyDialog.dismiss();
						Toast.makeText(ReadBookActivity.this, "订购失败", 0).show();
					}
				});

	}

	/**
	 * Shows a progress dialog while the balance is requested again. Both the success and error
	 * callbacks dismiss it, and on success the dialog's balance text is updated if the purchase
	 * dialog has been built.
	 */
	private void getBanlance(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("余额刷新... ");
        progressDialog.show();
        UserManager.getUserHandler().requestUserBalance(new IUserListener() {
            @Override
            public void endProgressDialog(int tag) {
            }

            @Override
            public void onRequestError(int requestTag, int errorCode, String errorInfo) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onRequestSuccess(int responseCode, Object dataObject) {
                if (progressDialog != null&&progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                User.UserBalanceResponse balanceResponse = (User.UserBalanceResponse) dataObject;
                final int balance = Integer.valueOf(balanceResponse.getBalance());
                if(balance_tv!=null){
					balance_tv.setText("余额：" + balance + "个宜搜币");
                }
            }

            @Override
            public void startProgressDialog(int tag) {

            }
        },"");
	}
	
	/**
	 * Turns the torch on by opening the camera, setting torch flash mode and starting a preview;
	 * turning it off stops the preview and releases the camera. Any failure, such as a device
	 * without a flash, ends with a "not supported" toast, and the on/off flag is left unchanged.
	 */
	public void flashLightOpen(boolean open) {
		try {
			if(open) {
				camera = camera.open();
				Camera.Parameters parameter = camera.getParameters();
				parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameter);
				camera.startPreview();
				isFlashLightopent = true;
				SharedPrefUtil.putBoolean(SharedPrefUtil.IS_FLASHLIGHT_OPEN, true, this);
			} else {
				if(camera !=null) {
					camera.stopPreview();
					camera.release();
					isFlashLightopent = false;
					SharedPrefUtil.putBoolean(SharedPrefUtil.IS_FLASHLIGHT_OPEN, false, this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "不支持手电筒功能", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * The settings popup is inflated and wired only on the first call; later calls just show it
	 * again with the state it already holds.
	 */
	private void showSettings() {
		if (settingPopupWindow == null) {
			bookViewSettinglaylout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.bookview_settings, null);
			settingPopupWindow = new PopupWindow(bookViewSettinglaylout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			settingPopupWindow.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.transparent));
			settingPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

			fontIncView =(Button) bookViewSettinglaylout.findViewById(R.id.font_inc_btn);
			fontIncView.setOnClickListener(this);
			fontDecView = (Button)bookViewSettinglaylout.findViewById(R.id.font_dec_btn);
			fontDecView.setOnClickListener(this);
			animationCurl = (Button)bookViewSettinglaylout.findViewById(R.id.animation_curl);
			animationCurl.setOnClickListener(this);
			animationNone= (Button)bookViewSettinglaylout.findViewById(R.id.animation_none);
			animationNone.setOnClickListener(this);
			// The flip buttons and the theme markers start out matching the settings that are
			// already saved.
			setAnimationIcon(ReaderSet.getInstance().getReadType(this));
			
			style_day_layout=(LinearLayout) bookViewSettinglaylout.findViewById(R.id.style_day_layout);
			bg_style_day=(ImageView) bookViewSettinglaylout.findViewById(R.id.bg_style_day);
			mLayoutStyle01 = (LinearLayout) bookViewSettinglaylout.findViewById(R.id.style_01_layout);
			mThemeStyle01 = (ImageView) bookViewSettinglaylout.findViewById(R.id.bg_style_01);
			mLayoutStyle02 = (LinearLayout) bookViewSettinglaylout.findViewById(R.id.style_02_layout);
			mThemeStyle02 = (ImageView) bookViewSettinglaylout.findViewById(R.id.bg_style_02);
			mLayoutStyle03 = (LinearLayout) bookViewSettinglaylout.findViewById(R.id.style_03_layout);
			mThemeStyle03 = (ImageView) bookViewSettinglaylout.findViewById(R.id.bg_style_03);
			mLayoutStyle04 = (LinearLayout) bookViewSettinglaylout.findViewById(R.id.style_04_layout);
			mThemeStyle04 = (ImageView) bookViewSettinglaylout.findViewById(R.id.bg_style_04);
			mLayoutStyle05 = (LinearLayout) bookViewSettinglaylout.findViewById(R.id.style_05_layout);
			mThemeStyle05 = (ImageView) bookViewSettinglaylout.findViewById(R.id.bg_style_05);
			mLayoutStyle06 = (LinearLayout) bookViewSettinglaylout.findViewById(R.id.style_06_layout);
			mThemeStyle06 = (ImageView) bookViewSettinglaylout.findViewById(R.id.bg_style_06);
			mLayoutStyle07 = (LinearLayout) bookViewSettinglaylout.findViewById(R.id.style_07_layout);
			mThemeStyle07 = (ImageView) bookViewSettinglaylout.findViewById(R.id.bg_style_07);
			mLayoutStyle08 = (LinearLayout) bookViewSettinglaylout.findViewById(R.id.style_08_layout);
			mThemeStyle08 = (ImageView) bookViewSettinglaylout.findViewById(R.id.bg_style_08);
			style_day_layout.setOnClickListener(this);
			mLayoutStyle01.setOnClickListener(this);
			mLayoutStyle02.setOnClickListener(this);
			mLayoutStyle03.setOnClickListener(this);
			mLayoutStyle04.setOnClickListener(this);
			mLayoutStyle05.setOnClickListener(this);
			mLayoutStyle06.setOnClickListener(this);
			mLayoutStyle07.setOnClickListener(this);
			mLayoutStyle08.setOnClickListener(this);
			ReaderTheme currentTheme = ReaderSet.getInstance().getDefaltTheme();
			setThemeIcon(currentTheme.getBgMode());
			
			mLightSeekBar = (SeekBar) bookViewSettinglaylout.findViewById(R.id.light_seekbar);
			lightAuto =(CheckBox) bookViewSettinglaylout.findViewById(R.id.light_auto);
			boolean light_auto = getSharedPreferences(ConstantUtil.SETTING_INFOS,
					Context.MODE_PRIVATE).getBoolean("light_auto", false);
			if (light_auto) {
				lightAuto.setChecked(true);
			} else {
				lightAuto.setChecked(false);
			}
			lightAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					getSharedPreferences(ConstantUtil.SETTING_INFOS,
							Context.MODE_PRIVATE).edit().putBoolean("light_auto", isChecked).commit();
					// Turning auto on copies the system brightness into the window, the seek bar
					// and the stored brightness. Turning it off only saves the flag, so the
					// current window brightness stays until the bar moves.
					if(isChecked) {
					int screenBrightness=getScreenBrightness();
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.screenBrightness = screenBrightness / 255.0f;
					getWindow().setAttributes(lp);
					mLightSeekBar.setProgress(screenBrightness);
					lightAuto.setChecked(true);
					getSharedPreferences(ConstantUtil.SETTING_INFOS,
							Context.MODE_PRIVATE).edit().putInt("pageturn_brightness", screenBrightness).commit();
					}
				}
			});
			int light=getSharedPreferences(ConstantUtil.SETTING_INFOS, Context.MODE_PRIVATE).getInt("pageturn_brightness", getScreenBrightness());
			if (light <= 0) {
				light=30;
			}
			if (!light_auto) {
				mLightSeekBar.setProgress(light);
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.screenBrightness = light / 255.0f;
					getWindow().setAttributes(lp);
			} else {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				mLightSeekBar.setProgress((int) (lp.screenBrightness * 255));
				logger.i("手机的亮度：" + lp.screenBrightness);
			}
			mLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Changes made in code, such as setProgress above, are ignored; only the
					// user's own drags change the brightness.
					if (!fromUser) {
						return;
					}
					if (lightAuto.isChecked()) {
						lightAuto.setChecked(false);
						getSharedPreferences(ConstantUtil.SETTING_INFOS,
								Context.MODE_PRIVATE).edit()
								.putBoolean("light_auto", false).commit();
					}
					// Values up to 30 are held at 0.1 so the screen never goes too dark to read;
					// above that the value is scaled by 255, so 100 gives about 0.39.
					if (progress >= 0 && progress <= 30) {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.screenBrightness = 0.1f;
						getWindow().setAttributes(lp);
					} else if (progress >= 30) {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.screenBrightness = progress / 255.0f;
						getWindow().setAttributes(lp);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The stored value gets the same floor: anything at or below 30 is saved as
					// 30.
					if (seekBar.getProgress() <= 30) {
						getSharedPreferences(ConstantUtil.SETTING_INFOS,
								Context.MODE_PRIVATE)
								.edit()
								.putInt("pageturn_brightness", 30)
								.commit();
					} else {
						getSharedPreferences(ConstantUtil.SETTING_INFOS,
								Context.MODE_PRIVATE)
								.edit()
								.putInt("pageturn_brightness",
										seekBar.getProgress()).commit();
					}
				}
			});
		}
		settingPopupWindow.showAtLocation(mPageWidget, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
    }
    
	/**
	 * Reads the system brightness setting, normally from 0 to 255. It returns 0 if the read fails,
	 * and callers in initPage and showSettings turn that into 30.
	 */
	private int getScreenBrightness() {
		int nowBrightnessValue = 0;
		ContentResolver resolver = getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}
}
