/*
 * Drives ReadBookActivity through Robolectric the way a user does, against TestSupport's server.
 * Books are opened from the BookStandActivity shelf or from BookDetailActivity. Pages are turned
 * with synthetic touches on the PageWidget, and the tests work the popup menu and its grid, the
 * settings popup, the catalog and bookmark tabs, and dialogs. The text and chapter helpers read
 * the ABookFactory singleton, so they describe whichever reader laid out a page last. Tab children
 * are built by hand under a CatalogBookMarkTab, and their result is handed back with
 * receiveResult. Private fields of the activity and views are read through ReflectionHelpers.
 */
package com.fennelin.reader.mybooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennelin.ReaderApplication;
import com.fennelin.TestSupport;
import com.fennelin.database.DataManager;
import com.fennelin.model.BookMark;
import com.fennelin.model.Chapter;
import com.fennelin.model.LocalBook;
import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.mybooks.ABookFactory;
import com.fennelin.reader.ui.BookDetailActivity;
import com.fennelin.reader.ui.BookMarkActivity;
import com.fennelin.reader.ui.BookStandActivity;
import com.fennelin.reader.ui.BookStandAdapterItem;
import com.fennelin.reader.ui.CatalogActivity;
import com.fennelin.reader.ui.CatalogBookMarkTab;
import com.fennelin.reader.ui.ChapterBuyListCheckActivity;
import com.fennelin.reader.ui.user.UserLoginActivity;
import com.fennelin.service.BookDownloadService;
import com.fennelin.user.UserManager;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode gives Paint real text measurement, which the page layout and the page
 * turning in these tests depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookActivityTest {

	/** A device without a camera: Camera.open() fails as it does there. */
	@Implements(Camera.class)
	public static class NoCamera {
		/**
		 * Only the test annotated with this shadow gets it. Every open call throws, so the
		 * flashlight path meets a failure.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Before
	public void freshStart() {
		TestSupport.freshData(); // each test its own databases
		// The system brightness of 120 is what the settings test expects the window to take
		// (120/255) once automatic brightness is ticked.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
	}

	/**
	 * Depth-first search for a visible shelf item whose cover name equals the given name. It
	 * returns null when there is none, so callers can poll it while the shelf fills.
	 */
	private static BookStandAdapterItem cover(View view, String name) {
		if (view instanceof BookStandAdapterItem && view.isShown()
				&& name.equals(((BookStandAdapterItem) view).cover_name.getText().toString())) {
			return (BookStandAdapterItem) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BookStandAdapterItem found = cover(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * One DOWN at x0, a MOVE halfway when x0 differs from x1, and an UP at x1, all at mid-height
	 * and 30 ms apart. Equal x values make a tap. TestSupport.run(50) then lets the posted page
	 * work finish.
	 */
	private static void touch(View view, float x0, float x1) throws Exception {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		if (x0 != x1) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
		TestSupport.run(50);
	}

	private static PageWidget page(Activity reader) {
		return (PageWidget) reader.findViewById(R.id.page);
	}

	/**
	 * A tap 10 px inside the right edge turns forward. A tap 10 px inside the left edge turns
	 * back.
	 */
	private static void next(Activity reader) throws Exception {
		touch(page(reader), page(reader).getWidth() - 10, page(reader).getWidth() - 10);
	}

	private static void previous(Activity reader) throws Exception {
		touch(page(reader), 10, 10);
	}

	/**
	 * The lines of the page currently laid out by the shared factory, joined with no separator.
	 */
	private static String text() {
		StringBuilder sb = new StringBuilder();
		for (String line : ABookFactory.getInstance().getTexts()) {
			sb.append(line);
		}
		return sb.toString();
	}

	private static String chapter() {
		return ABookFactory.getInstance().getCurrentChapter().getChapterOrder();
	}

	/**
	 * setup creates, starts and resumes the reader with the intent the previous screen started.
	 * The following 100 ms let it load its chapter.
	 */
	private static ReadBookActivity reader(Intent intent) throws Exception {
		assertEquals(ReadBookActivity.class.getName(), intent.getComponent().getClassName());
		ReadBookActivity reader = Robolectric.buildActivity(ReadBookActivity.class, intent).setup().get();
		TestSupport.run(100);
		return reader;
	}

	/** Opens a book from the shelf as a tap on its cover does. */
	private static ReadBookActivity openFromShelf(String name) throws Exception {
		TestSupport.server();
		BookStandActivity shelf = Robolectric.buildActivity(BookStandActivity.class).setup().get();
		// The shelf fills after setup, so the cover is polled for before its frame is clicked. The
		// activity that click starts becomes the reader.
		assertTrue(TestSupport.until(() -> cover(shelf.getWindow().getDecorView(), name) != null));
		cover(shelf.getWindow().getDecorView(), name).photo_frame.performClick();
		return reader(shadowOf(shelf).getNextStartedActivity());
	}

	/** Reads a book online from its detail page. */
	private static ReadBookActivity openOnline(String oid) throws Exception {
		TestSupport.server();
		DataManager.getImageCacheDbHandler().cleanCache(); // decoding a cached cover needs --add-opens java.base/java.io
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
		intent.putExtra("oid", oid);
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		View read = detail.findViewById(R.id.free_or_online_btn);
		// The read button is clicked only once the detail page's bookInfo field has been filled
		// in. The reader's intent is then polled for, since it is started later.
		assertTrue(TestSupport.until(() -> ReflectionHelpers.getField(detail, "bookInfo") != null));
		read.performClick();
		ShadowActivity shadow = shadowOf(detail);
		assertTrue(TestSupport.until(() -> shadow.peekNextStartedActivity() != null));
		return reader(shadow.getNextStartedActivity());
	}

	/** The menu, opened by a tap in the middle of the page unless it is already up. */
	private static View menu(Activity reader) throws Exception {
		// When the menu already shows, no tap is sent, so calling this again just returns the open
		// menu's content view.
		PopupWindow popup = ReflectionHelpers.getField(reader, "menuPopWindow");
		if (!popup.isShowing()) {
			touch(page(reader), page(reader).getWidth() / 2, page(reader).getWidth() / 2);
		}
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private static void grid(Activity reader, int position) throws Exception {
		GridView grid = (GridView) menu(reader).findViewById(R.id.gridview);
		// The item view comes straight from the adapter, and the position doubles as the id. In
		// these tests position 0 is catalog and bookmarks, 1 is offline reading and 2 is settings.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		TestSupport.run(50);
	}

	/** Starts a tab of CatalogBookMarkTab with the intent the tab gives it, under the tab, as the TabHost would. */
	private static <T extends Activity> T tab(Activity reader, Class<T> type) throws Exception {
		// The tab intent is the one the catalog grid item started for a result. Only create is run
		// on the tab. CatalogActivity gets the isFromShelf flag copied from the tab intent.
		// setParent makes the child's result land on the tab, where back reads it.
		Intent tabIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(CatalogBookMarkTab.class.getName(), tabIntent.getComponent().getClassName());
		CatalogBookMarkTab tab = Robolectric.buildActivity(CatalogBookMarkTab.class, tabIntent).create().get();
		Intent intent = new Intent(tab, type);
		if (type == CatalogActivity.class) {
			intent.putExtra("isFromShelf", tabIntent.getBooleanExtra("isFromShelf", false));
		}
		T child = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(child).setParent(tab);
		return child;
	}

	/** Hands the tab's result back to the reader, as closing the tab does. */
	private static void back(ReadBookActivity reader, Activity child) throws Exception {
		// The child must have finished after its pick. The tab's result code and intent then reach
		// the reader as the answer to its CatalogBookMarkTab request.
		Activity tab = child.getParent();
		assertTrue(child.isFinishing());
		shadowOf(reader).receiveResult(new Intent(reader, CatalogBookMarkTab.class), shadowOf(tab).getResultCode(),
				shadowOf(tab).getResultIntent());
		TestSupport.run(100);
	}

	/**
	 * Puts a logged-in user straight into the user database, with no network request. Offline
	 * reading then goes past the login screen.
	 */
	private static void login() {
		User.UserInfo user = new User.UserInfo();
		user.setUserId("10001");
		user.setUserName("reader01");
		user.setUserState(2);
		DataManager.getUserDbHandler().addUserInfo(user);
	}

	/**
	 * A 240 by 320 dp mdpi screen keeps the page small, so the first chapter spans more than one
	 * page.
	 */
	@Test
	@Config(qualifiers = "w240dp-h320dp-mdpi")
	public void opensTheChapterInPagesTurnedByTapOrDrag() throws Exception {
		ReadBookActivity reader = openFromShelf("小园四季");
		assertEquals("100301", chapter());
		String first = text();
		assertTrue(first, first.startsWith("　　春天的雨总是悄悄来"));
		next(reader); // tap on the right third
		assertEquals("100301", chapter());
		assertFalse(text().equals(first));
		assertTrue(ABookFactory.getInstance().percentage() > 0);
		touch(page(reader), 20, page(reader).getWidth() - 20); // drag to the right: back
		assertEquals(first, text());
		touch(page(reader), page(reader).getWidth() - 20, 20); // drag to the left: forward
		assertFalse(text().equals(first));
	}

	@Test
	public void chaptersFollowLocallyOrFromTheServerAndTheEdgesSaySo() throws Exception {
		ReadBookActivity reader = openOnline("1002");
		assertEquals("100201", chapter());
		// A back tap on the first page of the first chapter stays put and shows the first-page
		// toast.
		previous(reader);
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		next(reader); // 100202 is not here yet: fetched, Des3 text
		assertTrue(TestSupport.until(() -> "100202".equals(chapter())));
		assertTrue(text(), text().startsWith("　　出港第三天"));
		previous(reader); // 100201 is local now: its last page
		assertEquals("100201", chapter());
		assertTrue(ABookFactory.getInstance().percentage() < 1);
		assertTrue(text().length() > 0);

		// A second reader, on shelf book 1003. Two forward taps reach 100303, and one more goes
		// past the book's end, which shows the toast and finishes the reader.
		ReadBookActivity shelfBook = openFromShelf("小园四季");
		next(shelfBook);
		next(shelfBook);
		assertEquals("100303", chapter());
		next(shelfBook);
		assertEquals("已经读完该书籍", ShadowToast.getTextOfLatestToast());
		assertTrue(shelfBook.isFinishing());
	}

	@Test
	public void theMenuOffersItsCommandsAndItsGrid() throws Exception {
		ReadBookActivity reader = openFromShelf("小园四季");
		View menu = menu(reader);
		assertEquals("小园四季", ((TextView) menu.findViewById(R.id.book_title_tv)).getText().toString());
		// The menu's chapter buttons move whole chapters, 100301 to 100302 and back.
		menu.findViewById(R.id.next_chapter_layout).performClick();
		assertEquals("100302", chapter());
		menu(reader).findViewById(R.id.prev_chapter_layout).performClick();
		assertEquals("100301", chapter());

		grid(reader, 0); // catalog · bookmarks
		Intent tab = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(CatalogBookMarkTab.class.getName(), tab.getComponent().getClassName());
		// The book was opened from the shelf, so the tab intent carries isFromShelf as true.
		assertTrue(tab.getBooleanExtra("isFromShelf", false));
		grid(reader, 2); // settings
		PopupWindow settings = ((PopupWindow) ReflectionHelpers.getField(reader, "settingPopupWindow"));
		assertTrue(settings.isShowing());
		assertNotNull(settings.getContentView().findViewById(R.id.font_inc_btn));
		// Back closes the settings popup and leaves the reader open.
		reader.onBackPressed();

		// With nobody logged in, offline reading leads to UserLoginActivity. After login, a
		// chargeMode 0 book opens the chapter packages for book 1003.
		DataManager.getUserDbHandler().updateUserLogoutState();
		grid(reader, 1); // offline reading, nobody logged in
		assertEquals(UserLoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		login();
		grid(reader, 1); // chargeMode 0: the chapter packages
		Intent packages = shadowOf(reader).getNextStartedActivity();
		assertEquals(ChapterBuyListCheckActivity.class.getName(), packages.getComponent().getClassName());
		assertEquals("1003", ((LocalBook) packages.getSerializableExtra("localBook")).getId());

		menu(reader).findViewById(R.id.btn_return).performClick();
		assertTrue(reader.isFinishing());

		// A fresh account is credited with 20, which the balance text must show after a refresh.
		String userid = TestSupport.loginNewUser("wholebook1", "secret1");
		TestSupport.http("http://books.example/test/credit?userid=" + userid + "&amount=20"); // just the price
		ReadBookActivity wholeBook = openOnline("1001"); // chargeMode 1: the whole-book dialog
		grid(wholeBook, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(((LocalBook) ReaderApplication.instance().getCurrentBook()).getName(),
				((TextView) dialog.findViewById(R.id.bookname_tv)).getText().toString());
		dialog.findViewById(R.id.refresh_balance_btn).performClick();
		TextView balance = (TextView) dialog.findViewById(R.id.balance_tv);
		assertTrue(TestSupport.until(() -> "余额：20个宜搜币".equals(balance.getText().toString())));
		dialog.findViewById(R.id.dialog_common_left_ll).performClick(); // 订购 with the refreshed balance
		Intent[] service = new Intent[1];
		// The order is confirmed once BookDownloadService is started, which happens later, so the
		// started services are polled.
		assertTrue(TestSupport.until(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
		assertEquals(BookDownloadService.class.getName(), service[0].getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp-mdpi")
	public void theCurlSnapsBackTheMenuGridKeepsItsRowsAndALongPressOnlyDeletes() throws Exception {
		ReadBookActivity reader = openFromShelf("小园四季");
		GridView grid = (GridView) menu(reader).findViewById(R.id.gridview);
		// Position 2 is drawn into the view made for position 0, and it must relabel itself as 设置.
		View reused = grid.getAdapter().getView(2, grid.getAdapter().getView(0, null, grid), grid); // a recycled row
		assertEquals("设置", ((TextView) reused.findViewById(R.id.item_name)).getText().toString());
		reader.onBackPressed();

		// Curl page turning is picked in settings. Two back presses then close the settings popup
		// and the menu.
		grid(reader, 2);
		((PopupWindow) ReflectionHelpers.getField(reader, "settingPopupWindow")).getContentView().findViewById(R.id.animation_curl).performClick();
		reader.onBackPressed();
		reader.onBackPressed();
		String first = text();
		PageWidget page = page(reader);
		long t = SystemClock.uptimeMillis();
		float y = page.getHeight() / 2, x = page.getWidth() - 10;
		// A 20 px drag from the right edge, held still for about a second and released, should not
		// turn the page. The page must animate back instead.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)); // a small drag from the edge, let go
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x - 20, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 990, MotionEvent.ACTION_MOVE, x - 20, y, 0)); // held still
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x - 20, y, 0));
		assertTrue((Boolean) ReflectionHelpers.getField(page, "mAutoScrolling")); // the page springs back
		t = SystemClock.uptimeMillis();
		// A new DOWN during that animation, then CANCEL, must stop the auto scrolling and leave
		// the same page showing.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() / 2, y, 0)); // touched again meanwhile
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, page.getWidth() / 2, y, 0));
		assertFalse((Boolean) ReflectionHelpers.getField(page, "mAutoScrolling"));
		assertEquals(first, text());

		// A manual bookmark is added, then the bookmarks tab opens on it.
		menu(reader).findViewById(R.id.btn_bookmark).performClick();
		grid(reader, 0);
		BookMarkActivity marks = tab(reader, BookMarkActivity.class);
		ListView list = (ListView) marks.findViewById(R.id.list_bookmark);
		View row = list.getChildAt(0);
		float rx = row.getWidth() / 2, ry = row.getTop() + row.getHeight() / 2;
		t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rx, ry, 0));
		// The clock is advanced past the long-press timeout between DOWN and UP, so the list sees
		// a long press rather than a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
		t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, rx, ry, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the delete question
		assertFalse(marks.isFinishing()); // and no jump to the bookmark
	}

	@Test
	public void settingsAreKeptForTheNextOpening() throws Exception {
		ReadBookActivity reader = openFromShelf("小园四季");
		grid(reader, 2);
		View settings = ((PopupWindow) ReflectionHelpers.getField(reader, "settingPopupWindow")).getContentView();
		float max = reader.getResources().getDimensionPixelSize(R.dimen.reader_max_font_size);
		float min = reader.getResources().getDimensionPixelSize(R.dimen.reader_min_font_size);
		// Twenty steps each way go past the range. The text size must stop at the max and min
		// dimensions.
		for (int i = 0; i < 20; i++) {
			settings.findViewById(R.id.font_inc_btn).performClick();
		}
		assertEquals(max, ABookFactory.getInstance().getReadFormate().mPaint.getTextSize(), 0.1);
		for (int i = 0; i < 20; i++) {
			settings.findViewById(R.id.font_dec_btn).performClick();
		}
		assertEquals(min, ABookFactory.getInstance().getReadFormate().mPaint.getTextSize(), 0.1);
		// One step up from the minimum, plus the curl, theme 3 and brightness 200 choices, must
		// all come back when the book is reopened.
		settings.findViewById(R.id.font_inc_btn).performClick();
		settings.findViewById(R.id.animation_curl).performClick();
		settings.findViewById(R.id.style_03_layout).performClick();
		SeekBar light = (SeekBar) settings.findViewById(R.id.light_seekbar);
		// setProgress alone is not followed here by the stop-tracking callback, so the test calls
		// the reader's listener by hand.
		light.setProgress(200);
		((SeekBar.OnSeekBarChangeListener) ReflectionHelpers.getField(light, "mOnSeekBarChangeListener")).onStopTrackingTouch(light);
		// Two back presses close the settings popup and then leave the reader, so the next opening
		// is a new activity.
		reader.onBackPressed();
		reader.onBackPressed();

		ReadBookActivity again = openFromShelf("小园四季");
		int delta = reader.getResources().getDimensionPixelSize(R.dimen.reader_font_delta_size);
		assertEquals(min + delta, ABookFactory.getInstance().getReadFormate().mPaint.getTextSize(), 0.1);
		// Reopened, the page must use the curl mode, theme 3's background, and 200/255 for the
		// window brightness.
		assertEquals(ReadBookActivity.FW_SIMULAT, (int) (Integer) ReflectionHelpers.getField(page(again), "mFlipWay"));
		assertEquals(ReaderSet.getInstance().getTheme(3).getBgColor(), (int) (Integer) ReflectionHelpers.getField(page(again), "mBgColor"));
		assertEquals(200 / 255.0f, again.getWindow().getAttributes().screenBrightness, 0.001);

		grid(again, 2);
		settings = ((PopupWindow) ReflectionHelpers.getField(again, "settingPopupWindow")).getContentView();
		((CheckBox) settings.findViewById(R.id.light_auto)).performClick(); // auto brightness: the system's
		assertEquals(120 / 255.0f, again.getWindow().getAttributes().screenBrightness, 0.001);
		again.onBackPressed();
		again.onBackPressed();
		// Automatic brightness must still be on at the next opening, with the window at the
		// system's 120.
		ReadBookActivity third = openFromShelf("小园四季");
		assertEquals(120 / 255.0f, third.getWindow().getAttributes().screenBrightness, 0.001);
		grid(third, 2);
		settings = ((PopupWindow) ReflectionHelpers.getField(third, "settingPopupWindow")).getContentView();
		assertTrue(((CheckBox) settings.findViewById(R.id.light_auto)).isChecked());
	}

	@Test
	public void dayNightAndTheFlashlight() throws Exception {
		ReadBookActivity reader = openFromShelf("小园四季");
		// The first toggle sets day-or-night to 0 with theme 0's background. The second sets it
		// back to -1 with the default theme.
		menu(reader).findViewById(R.id.dayornight_layout).performClick();
		assertEquals(0, ReaderSet.getInstance().getDayOrNight());
		assertEquals(ReaderSet.getInstance().getTheme(0).getBgColor(), (int) (Integer) ReflectionHelpers.getField(page(reader), "mBgColor"));
		menu(reader).findViewById(R.id.dayornight_layout).performClick();
		assertEquals(-1, ReaderSet.getInstance().getDayOrNight());
		assertEquals(ReaderSet.getInstance().getDefaltTheme().getBgColor(), (int) (Integer) ReflectionHelpers.getField(page(reader), "mBgColor"));

		// The first press opens the camera in torch mode and sets isFlashLightopent. The second
		// turns it off with no unsupported toast.
		menu(reader).findViewById(R.id.flash_light_layout).performClick();
		TestSupport.run(50);
		assertTrue((Boolean) ReflectionHelpers.getField(reader, "isFlashLightopent"));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH,
				((Camera) ReflectionHelpers.getField(reader, "camera")).getParameters().getFlashMode());
		menu(reader).findViewById(R.id.flash_light_layout).performClick();
		TestSupport.run(50);
		assertFalse((Boolean) ReflectionHelpers.getField(reader, "isFlashLightopent"));
		assertFalse("不支持手电筒功能".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@Config(shadows = NoCamera.class)
	public void aPhoneWithoutAFlashlightSaysSo() throws Exception {
		ReadBookActivity reader = openFromShelf("小园四季");
		// With the NoCamera shadow, the flashlight press must end in the unsupported toast, with
		// the flag left false.
		menu(reader).findViewById(R.id.flash_light_layout).performClick();
		TestSupport.run(50);
		assertEquals("不支持手电筒功能", ShadowToast.getTextOfLatestToast());
		assertFalse((Boolean) ReflectionHelpers.getField(reader, "isFlashLightopent"));
	}

	@Test
	public void aChapterWithoutOrderIsRefusedAndAddingOnExitCloses() throws Exception {
		ReadBookActivity reader = openOnline("1002"); // not on the shelf
		Chapter noOrder = new Chapter();
		noOrder.setBookId("1002");
		noOrder.setChapterOrder("");
		grid(reader, 0); // catalog · bookmarks
		// A catalog result naming a chapter with an empty order, sent as the tab would send it.
		// The reader must refuse it with the missing-resource toast and stay on 100201.
		Intent picked = new Intent().putExtra("key_is_catalog", true).putExtra("key_click_chapter", noOrder);
		shadowOf(reader).receiveResult(new Intent(reader, CatalogBookMarkTab.class), Activity.RESULT_OK, picked);
		assertEquals("该书籍资源不存在！", ShadowToast.getTextOfLatestToast());
		assertEquals("100201", chapter());

		((Handler) ReflectionHelpers.getField(reader, "handler")).sendEmptyMessage(301); // add to the shelf and close
		TestSupport.run(50);
		assertTrue(reader.isFinishing());
		// Type 0 is what these tests read as a book being on the shelf.
		assertEquals(0, DataManager.getBookDbHandler().getBookById("1002").getType());

		// The bookmarks of the shelf book opened next must all belong to 1003, none to 1002.
		openFromShelf("小园四季");
		for (BookMark mark : ABookFactory.getInstance().getAllBookMark()) {
			assertEquals("1003", mark.getBookId()); // not the first book's
		}

		ShadowToast.reset();
		// With the empty-order chapter as the application's current chapter, a reader started with
		// a bare intent must show the same toast.
		ReaderApplication.instance().setCurrentChapter(noOrder);
		reader(new Intent(RuntimeEnvironment.getApplication(), ReadBookActivity.class));
		assertEquals("该书籍资源不存在！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookmarksAddListOpenDeleteAndTheAutomaticOne() throws Exception {
		ReadBookActivity reader = openOnline("1002"); // not on the shelf
		// Adding a bookmark to a book that is not on the shelf also puts it on the shelf.
		assertTrue(DataManager.getBookDbHandler().getBookById("1002").getType() != 0);
		menu(reader).findViewById(R.id.btn_bookmark).performClick();
		assertEquals(0, DataManager.getBookDbHandler().getBookById("1002").getType());
		List<BookMark> marks = DataManager.getBookMarkDbHandler().getBookMarkList("1002");
		assertEquals(1, marks.size());
		assertEquals(BookMark.TYPE_MANUAL, marks.get(0).getBookMarkType());
		next(reader);
		assertTrue(TestSupport.until(() -> "100202".equals(chapter())));

		grid(reader, 0);
		BookMarkActivity list = tab(reader, BookMarkActivity.class);
		ListView view = (ListView) list.findViewById(R.id.list_bookmark);
		assertEquals(1, view.getAdapter().getCount());
		// Picking the bookmark in the list finishes the tab, and once its result is handed back
		// the reader is on 100201 again.
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		back(reader, list);
		assertEquals("100201", chapter());

		grid(reader, 0);
		list = tab(reader, BookMarkActivity.class);
		view = (ListView) list.findViewById(R.id.list_bookmark);
		// The long-click listener is called directly, and the delete is confirmed with the
		// dialog's positive button. This empties both the list and the database.
		view.getOnItemLongClickListener().onItemLongClick(view, view.getAdapter().getView(0, null, view), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.run(50);
		assertEquals(0, view.getAdapter().getCount());
		assertEquals(0, DataManager.getBookMarkDbHandler().getBookMarkList("1002").size());

		ReadBookActivity shelfBook = openFromShelf("小园四季");
		next(shelfBook);
		assertEquals("100302", chapter());
		// Leaving the reader saves an automatic bookmark at 100302. Reopening the book starts
		// there.
		shelfBook.onBackPressed();
		assertTrue(shelfBook.isFinishing());
		assertEquals("100302", DataManager.getBookMarkDbHandler().getAutoBookMark("1003").getChapterOrder());
		ReadBookActivity reopened = openFromShelf("小园四季");
		assertEquals("100302", chapter());
		// Two bookmark presses at the automatic bookmark's position leave one bookmark in the
		// list. The second press shows the already-added toast.
		menu(reopened).findViewById(R.id.btn_bookmark).performClick(); // where the automatic bookmark is
		menu(reopened).findViewById(R.id.btn_bookmark).performClick();
		assertEquals(1, DataManager.getBookMarkDbHandler().getBookMarkList("1003").size());
		assertEquals("该位置已经添加过书签", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCatalogListsTheChaptersAndOpensOne() throws Exception {
		ReadBookActivity reader = openOnline("1002");
		grid(reader, 0);
		CatalogActivity catalog = tab(reader, CatalogActivity.class);
		ListView list = (ListView) catalog.findViewById(R.id.list_catalog);
		// The catalog comes from the server with 8 chapters. The extra 100 ms let it settle before
		// a row is clicked.
		assertTrue(TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8));
		TestSupport.run(100);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2); // 100203, not here yet
		assertTrue(TestSupport.until(() -> catalog.isFinishing()));
		back(reader, catalog);
		assertEquals("100203", chapter());
		assertTrue(text(), text().length() > 0);

		// With no active network, the catalog lists exactly the chapters stored for 1002, and
		// picking 100201 opens it.
		ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		grid(reader, 0);
		CatalogActivity offline = tab(reader, CatalogActivity.class);
		ListView local = (ListView) offline.findViewById(R.id.list_catalog);
		assertTrue(TestSupport.until(() -> local.getAdapter() != null));
		assertEquals(DataManager.getChapterDbHandler().getChapterListByBooid("1002").size(), local.getAdapter().getCount());
		local.performItemClick(local.getAdapter().getView(0, null, local), 0, 0); // 100201, here
		back(reader, offline);
		assertEquals("100201", chapter());

		// A current book with no chapters, 9999, makes the catalog show its no_catalog text.
		LocalBook none = new LocalBook();
		none.setId("9999");
		none.setName("无章节");
		ReaderApplication.instance().setCurrentBook(none);
		CatalogActivity empty = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		TextView emptyText = (TextView) empty.findViewById(R.id.empty_data_tt);
		assertTrue(TestSupport.until(() -> emptyText.isShown()));
		assertEquals(empty.getString(R.string.no_catalog), emptyText.getText().toString());
	}

	@Test
	public void leavingAnOnlineBookAsksAboutTheShelf() throws Exception {
		ReadBookActivity reader = openOnline("1002");
		reader.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(reader.getString(R.string.open_add_bookshelf_msg),
				((TextView) ask.findViewById(R.id.dialog_common_content)).getText().toString());
		TestSupport.run(50);
		// The left button adds the book to the shelf before the reader finishes.
		ask.findViewById(R.id.dialog_common_left_ll).performClick();
		assertTrue(TestSupport.until(() -> reader.isFinishing()));
		assertEquals(0, DataManager.getBookDbHandler().getBookById("1002").getType());

		ReadBookActivity other = openOnline("1001");
		other.onBackPressed();
		// The right button leaves without adding, so 1001 is either not stored or has a type other
		// than 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_right_ll).performClick();
		assertTrue(TestSupport.until(() -> other.isFinishing()));
		LocalBook book = DataManager.getBookDbHandler().getBookById("1001");
		assertTrue(book == null || book.getType() != 0);
	}
}
