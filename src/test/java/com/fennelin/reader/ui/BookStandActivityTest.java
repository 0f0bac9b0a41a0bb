/*
 * Exercises the bookshelf screen and its sliding user centre against the stub server, each test
 * starting from freshly cleared app data. The shelf helper starts the activity, waits for the
 * bundled book's cover and keeps the activity controller in a field, so later steps can pause,
 * resume, deliver a new intent or change configuration. Covers are found by walking the view tree
 * for a visible item with a given name. Tests cover opening a book at its bookmark, the long-press
 * menu with deletion, the notice banner, the app update offer, the hourly chapter-update alarm
 * with its time and push rules, the user centre rows, and the double BACK that ends the process.
 */
package com.fennelin.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.ReaderApplication;
import com.fennelin.TestSupport;
import com.fennelin.database.DataManager;
import com.fennelin.model.BookMark;
import com.fennelin.model.LocalBook;
import com.fennelin.model.User;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.reader.R;
import com.fennelin.reader.mybooks.ui.ReadBookActivity;
import com.fennelin.reader.receiver.AlarmReceiver;
import com.fennelin.reader.ui.user.MyAccountActivity;
import com.fennelin.reader.ui.user.UserBuyHistoryActivity;
import com.fennelin.reader.ui.user.UserPayHistoryActivity;
import com.fennelin.reader.ui.user.UserRechargeCenterActivity;
import com.fennelin.reader.ui.user.UserResetActivity;
import com.fennelin.reader.ui.user.UserSettingActivity;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.SharedPrefUtil;
import com.fennelin.service.UpdateAppService;
import com.fennelin.user.UserManager;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The bookshelf and its user centre, job by job, as the app joins them (the stub book server answers). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookStandActivityTest {

	/**
	 * Set by shelf(); tests use it to drive the same activity through lifecycle changes instead of
	 * building a new one.
	 */
	private ActivityController<BookStandActivity> controller;

	/** Each test is a fresh install: drops the singletons an earlier test's app left behind (its context and paths). */
	@Before
	public void freshProcess() throws Exception {
		TestSupport.freshData();
	}

	/** Starts the shelf as the launcher path does on first run: the bundled book is stored and shown. */
	private BookStandActivity shelf() throws Exception {
		TestSupport.server();
		// Reports 50000 free blocks out of 100000 for the cache directory, so the shelf can store
		// the bundled book.
		ShadowStatFs.registerStats(app().getCacheDir(), 100000, 50000, 50000); // the device's free space
		controller = Robolectric.buildActivity(BookStandActivity.class).setup();
		BookStandActivity shelf = controller.get();
		// The shelf is ready once the bundled book's cover is visible; TestSupport.run(500) is
		// then called before the activity is handed back.
		assertTrue(TestSupport.until(() -> cover(shelf, "小园四季") != null));
		TestSupport.run(500);
		return shelf;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static BookStandAdapterItem cover(BookStandActivity shelf, String name) {
		return find(shelf.getWindow().getDecorView(), name);
	}

	/**
	 * Depth-first search in child order, returning the first match; only VISIBLE items count, so
	 * hidden items with the same name never match. Returns null when none is found.
	 */
	private static BookStandAdapterItem find(View view, String name) {
		if (view instanceof BookStandAdapterItem && view.getVisibility() == View.VISIBLE
				&& name.equals(((BookStandAdapterItem) view).cover_name.getText().toString())) {
			return (BookStandAdapterItem) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BookStandAdapterItem found = find(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Intent started(Class<?> expected) throws Exception {
		Intent[] next = new Intent[1];
		// Each poll consumes one started intent, so intents for other activities started first are
		// skipped and dropped; intents with no component are treated as no match.
		TestSupport.until(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
				&& expected.getName().equals(next[0].getComponent() == null ? null : next[0].getComponent().getClassName()));
		// The result of until is not asserted here; these asserts report which activity never
		// started.
		assertNotNull("nothing started " + expected.getSimpleName(), next[0]);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static Dialog dialogWith(int id) throws Exception {
		assertTrue(TestSupport.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void tapOpensTheBookWhereItsReadingStopped() throws Exception {
		BookStandActivity shelf = shelf();
		BookStandAdapterItem item = cover(shelf, "小园四季");
		assertNotNull(item.cover.getBackground());

		BookMark mark = new BookMark();
		mark.setBookId("1003");
		mark.setChapterOrder("100302");
		// An automatic bookmark at chapter 100302, position 120, is where opening from the shelf
		// must resume.
		mark.setBookMarkType(BookMark.TYPE_AUTO);
		mark.setPosition("120");
		mark.setPercentage("30%");
		DataManager.getBookMarkDbHandler().addOneBookMark(mark);
		item.photo_frame.performClick();
		Intent reader = started(ReadBookActivity.class);
		// The reader gets only the shelf flag in the intent; the book, chapter and position are
		// read from the application's current book and chapter, set just before.
		assertTrue(reader.getBooleanExtra(ConstantUtil.IS_FROM_BOOKSHELF, false));
		assertEquals("1003", ((LocalBook) ReaderApplication.instance().getCurrentBook()).getId());
		assertEquals("100302", ReaderApplication.instance().getCurrentChapter().getChapterOrder());
		assertEquals("120", ((LocalBook) ReaderApplication.instance().getCurrentBook()).getOpenPosition().getPosition());
		// Opening a book records a non-zero update time on its row.
		assertTrue(DataManager.getBookDbHandler().getBookById("1003").getUpdateTime() > 0);

		// its chapters are gone: the shelf says so instead of opening the reader
		DataManager.getChapterDbHandler().deleteAllChapterOneBook("1003");
		item.photo_frame.performClick();
		assertEquals(shelf.getString(R.string.bookstand_nobook_hint), ShadowToast.getTextOfLatestToast());
		// With the chapters gone, the toast replaces the reader and nothing is started.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void longPressShowsDetailsAndDeletesTheBook() throws Exception {
		BookStandActivity shelf = shelf();
		// BOOKSTORE_PATH is joined to the id with no separator added, so it must already end with
		// one.
		File bookDir = new File(BookUtils.getInstance().BOOKSTORE_PATH + "1003");
		assertTrue(bookDir.isDirectory());
		BookMark mark = new BookMark();
		mark.setBookId("1003");
		mark.setChapterOrder("100301");
		mark.setPosition("0");
		mark.setPercentage("0%");
		DataManager.getBookMarkDbHandler().addOneBookMark(mark);

		assertTrue(cover(shelf, "小园四季").photo_frame.performLongClick());
		Dialog menu = dialogWith(R.id.book_contextmenu_catalog);
		assertEquals("小园四季", ((TextView) menu.findViewById(R.id.book_contextmenu_bookname)).getText().toString());
		assertTrue(((TextView) menu.findViewById(R.id.book_contextmenu_booksummary)).getText().toString().startsWith("简介: "));
		menu.findViewById(R.id.book_contextmenu_catalog).performClick();
		Intent detail = started(BookDetailActivity.class);
		assertEquals("1003", detail.getStringExtra("oid"));
		// The menu's catalog item opens the detail screen with book id 1003 and category 23.
		assertEquals("23", detail.getStringExtra("tagid"));

		cover(shelf, "小园四季").photo_frame.performLongClick();
		dialogWith(R.id.book_contextmenu_delete).findViewById(R.id.book_contextmenu_delete).performClick();
		Dialog confirm = dialogWith(R.id.dialog_common_left_ll);
		assertEquals(shelf.getString(R.string.confirm_deletebook_hint),
				((TextView) confirm.findViewById(R.id.dialog_common_content)).getText().toString());
		confirm.findViewById(R.id.dialog_common_left_ll).performClick();
		// Deletion removes the directory asynchronously, then the book row, its chapters, its
		// bookmarks and its cover are checked as gone.
		assertTrue(TestSupport.until(() -> !bookDir.exists()));
		assertNull(DataManager.getBookDbHandler().getBookById("1003"));
		assertTrue(DataManager.getChapterDbHandler().getChapterList("1003").isEmpty());
		assertTrue(DataManager.getBookMarkDbHandler().getBookMarkList("1003").isEmpty());
		assertNull(cover(shelf, "小园四季"));
	}

	@Test
	public void noticeBannerOpensTheNoticePageAndCloses() throws Exception {
		BookStandActivity shelf = shelf();
		View banner = shelf.findViewById(R.id.notice_title);
		assertTrue(TestSupport.until(() -> banner.isShown()));
		String title = ((TextView) banner).getText().toString();
		// The banner shows one of the two notices the stub server serves.
		assertTrue(title, Arrays.asList("新书上架：《星河旅人》连载中", "《青石镇旧事》全本上线").contains(title));

		banner.performClick();
		Intent intent = started(NoticeAcitivity.class);
		String url = intent.getStringExtra("url");
		// The URL carries a single-digit notice id, userid -10000 and the qd parameter.
		assertTrue(url, url.matches("http://books\\.example/notice\\.e\\?id=\\d&userid=-10000&qd=fennelin"));
		NoticeAcitivity notice = Robolectric.buildActivity(NoticeAcitivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) notice.findViewById(R.id.notice_webview)).getLastLoadedUrl());
		// The page the server returns contains the first four characters of the banner title,
		// tying the banner to its page.
		assertTrue(TestSupport.http(url).contains(title.substring(0, 4)));

		shelf.findViewById(R.id.notice_close).performClick();
		assertFalse(banner.isShown());
	}

	@Test
	public void newerVersionOffersTheUpdateAndInstallsIt() throws Exception {
		BookStandActivity shelf = shelf();
		// The update dialog appears on start without any click, once the version check answers.
		Dialog dialog = dialogWith(R.id.dialog_common_left_ll);
		assertEquals(shelf.getString(R.string.softupdate_title),
				((TextView) dialog.findViewById(R.id.dialog_common_title)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_common_content)).getText().toString().startsWith("1.1 版更新"));
		dialog.findViewById(R.id.dialog_common_left_ll).performClick();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateAppService.class.getName(), service.getComponent().getClassName());
		// The download address comes from the server's answer and is passed to the service as
		// "remoteUrl".
		assertEquals("http://books.example/apk/fennelin-reader-1.1.apk", service.getStringExtra("remoteUrl"));

		// Services are run by hand: created, then one start command with flags 0 and start id 1.
		Robolectric.buildService(UpdateAppService.class, service).create().startCommand(0, 1);
		Intent install = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The install intent points at the downloaded file, which must equal the server's file
		// byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/data/fennelin-reader-1.1.apk").toPath()),
				Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void sameVersionSaysNothing() throws Exception {
		// Sets the installed versionCode to 2 before the shelf starts, so the version check finds
		// nothing to offer.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		int toasts = ShadowToast.shownToastCount(); // the app's start may have said its storage is short
		shelf();
		TestSupport.run(1500);
		assertNull(ShadowDialog.getLatestDialog());
		// The latest toast text is the failure message, to show what was said if a toast did
		// appear.
		assertEquals(ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());
	}

	/** Sets the default time zone so that the local time is now the given hour of the day. */
	private static void localHour(int hour) {
		// The local time is UTC plus the offset. If the UTC time of day is 10:00 (36000000 ms),
		// hour 3 gives 10800000 + 60000 − 36000000 = −25140000 ms, so local time is 03:01; the
		// extra minute places it just inside the hour.
		int offset = (int) (hour * 3600000L + 60000L - System.currentTimeMillis() % 86400000L);
		TimeZone.setDefault(new SimpleTimeZone(offset, "local"));
	}

	private static LocalBook readWithFewerChaptersThanTheServer() {
		LocalBook book = DataManager.getBookDbHandler().getBookById("1003");
		// One local chapter against three on the server, with no pending update count, makes the
		// next check find two new chapters.
		book.setLocalchapters(1);
		book.setUpdatechapters(0);
		// The update time is set to now.
		book.setUpdateTime(System.currentTimeMillis());
		DataManager.getBookDbHandler().updateOneBook(book);
		return book;
	}

	@Test
	public void chapterUpdateAlarmUpdatesTheBooksAndNotifies() throws Exception {
		BookStandActivity shelf = shelf();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		// The shelf schedules an hourly repeating alarm aimed at AlarmReceiver; the test fires its
		// PendingIntent itself.
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		readWithFewerChaptersThanTheServer();
		TimeZone zone = TimeZone.getDefault();
		try {
			localHour(3); // outside 7:30-22:30
			// At 03:01 local time the check does nothing; the book is asserted unchanged below.
			alarm.operation.send();
			TestSupport.run(700);
			localHour(12);
			// Inside the allowed hours but with push turned off, the check still stores nothing
			// and posts no notification.
			SharedPrefUtil.putBoolean(SharedPrefUtil.ALLOW_PUSH_BOOLEAN, false, app());
			alarm.operation.send();
			TestSupport.run(700);
			assertEquals(1, DataManager.getBookDbHandler().getBookById("1003").getLocalchapters());
			assertEquals(0, shadowOf(nm).size());

			SharedPrefUtil.putBoolean(SharedPrefUtil.ALLOW_PUSH_BOOLEAN, true, app());
			alarm.operation.send();
			assertTrue(TestSupport.until(() -> shadowOf(nm).size() == 1));
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("1本书更新", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("小园四季已更新，请点击查看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			LocalBook book = DataManager.getBookDbHandler().getBookById("1003");
			// The check stored the book's new chapter counts: 3 local chapters, with 2 = 3 − 1
			// marked as updates.
			assertEquals(3, book.getLocalchapters());
			assertEquals(2, book.getUpdatechapters());

			// the notification opens the shelf, which shows the book's new-chapters badge
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(BookStandActivity.class.getName(), open.getComponent().getClassName());
			// The notification's intent reaches the running shelf through onNewIntent, which must
			// show the update badge on the cover.
			controller.pause().newIntent(open).resume();
			TestSupport.run(300);
			assertEquals(View.VISIBLE, cover(shelf, "小园四季").new_update.getVisibility());

			// once a day at most
			nm.cancelAll();
			// The same state a second time gets no notification, since one was already posted that
			// day.
			readWithFewerChaptersThanTheServer();
			alarm.operation.send();
			TestSupport.run(700);
			assertEquals(0, shadowOf(nm).size());
		} finally {
			// The default time zone is global to the JVM, so it is restored even when an assert
			// fails.
			TimeZone.setDefault(zone);
		}
	}

	private static void click(BookStandActivity shelf, int id) {
		// performClick also works on hidden views, so visibility is checked first to prove the row
		// is really offered.
		assertEquals(View.VISIBLE, shelf.findViewById(id).getVisibility());
		shelf.findViewById(id).performClick();
	}

	@Test
	public void userCentre() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the user centre shows the error view instead of user info.
		shadowOf(cm).setActiveNetworkInfo(null);
		BookStandActivity shelf = shelf();
		// A touch at (10, 10) on the guide image comes before the user icon click.
		shelf.findViewById(R.id.bookstand_guide_img).dispatchTouchEvent(
				android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		shelf.findViewById(R.id.usericon).performClick();
		assertTrue(shelf.getSlidingMenu().isMenuShowing());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.ll_netrror_view).getVisibility());
		assertEquals(View.GONE, shelf.findViewById(R.id.userinfo_linear).getVisibility());

		// the network is back: retry registers a new account
		shadowOf(cm).setActiveNetworkInfo(network);
		shelf.findViewById(R.id.network_frsh).performClick();
		assertTrue(TestSupport.until(() -> shelf.findViewById(R.id.userinfo_linear).getVisibility() == View.VISIBLE));
		User.UserInfo user = UserManager.getUserHandler().getCurrentUserInfo();
		assertEquals(View.GONE, shelf.findViewById(R.id.ll_netrror_view).getVisibility());
		assertEquals("欢迎您:" + user.getUserId(), ((TextView) shelf.findViewById(R.id.user_name_tv)).getText().toString());
		assertEquals("0 e币", ((TextView) shelf.findViewById(R.id.user_balance_tv)).getText().toString());
		// Runs the main looper for 400 ms of simulated time before the balance steps.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);

		// the balance row refreshes the balance
		TestSupport.http("http://books.example/test/credit?userid=" + user.getUserId() + "&amount=30");
		shelf.findViewById(R.id.user_balance_ll).performClick();
		// Tapping the balance row shows the progress bar while the balance is fetched, and hides
		// it again once 30 arrives.
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.usercenter_refresh_progressbar).getVisibility());
		assertTrue(TestSupport.until(() -> "30 e币".equals(((TextView) shelf.findViewById(R.id.user_balance_tv)).getText().toString())));
		assertEquals(View.GONE, shelf.findViewById(R.id.usercenter_refresh_progressbar).getVisibility());

		// MENU closes it; the icon slides it out again and refreshes the balance
		shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(shelf.getSlidingMenu().isMenuShowing());
		TestSupport.http("http://books.example/test/credit?userid=" + user.getUserId() + "&amount=20");
		shelf.findViewById(R.id.usericon).performClick();
		assertTrue(shelf.getSlidingMenu().isMenuShowing());
		// Reopening the menu refreshes the balance: 30 + 20 credited gives 50.
		assertTrue(TestSupport.until(() -> "50 e币".equals(((TextView) shelf.findViewById(R.id.user_balance_tv)).getText().toString())));

		// the rows: no phone bound yet, so reset account rather than my account
		assertEquals(View.GONE, shelf.findViewById(R.id.update_myinfo_rl).getVisibility());
		click(shelf, R.id.resetuser_rl);
		started(UserResetActivity.class);
		click(shelf, R.id.recharge_rl);
		started(UserRechargeCenterActivity.class);
		click(shelf, R.id.user_recharge_ll);
		started(UserPayHistoryActivity.class);
		click(shelf, R.id.user_consumption_ll);
		started(UserBuyHistoryActivity.class);
		click(shelf, R.id.setting_rl);
		started(UserSettingActivity.class);
		user.setPhoneNumber("13800138000");
		DataManager.getUserDbHandler().updateUserInfo(user);
		// Pausing and resuming makes the menu reread the stored user, so a bound phone swaps the
		// reset row for the my-account row.
		controller.pause().resume();
		assertEquals(View.GONE, shelf.findViewById(R.id.resetuser_rl).getVisibility());
		click(shelf, R.id.update_myinfo_rl);
		started(MyAccountActivity.class);
	}

	/**
	 * Thrown from checkExit so that System.exit unwinds into the test instead of ending the JVM.
	 */
	private static class Exit extends SecurityException {
	}

	private static void key(BookStandActivity shelf, int code) {
		// Sends both down and up, as a real key press would.
		shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void backTwiceExits() throws Exception {
		BookStandActivity shelf = shelf();
		RuntimeEnvironment.setQualifiers("+land");
		// configurationChange keeps the same instance only when the activity handles the change
		// itself; otherwise Robolectric recreates it, and assertSame would fail.
		controller.configurationChange(); // turning the phone keeps the shelf: its onDestroy ends the process
		assertSame(shelf, controller.get());
		// A second activity is opened so the exit can be shown to finish every open activity, not
		// only the shelf.
		NoticeAcitivity notice = Robolectric.buildActivity(NoticeAcitivity.class,
				new Intent().putExtra("url", "http://books.example/notice.e?id=1")).setup().get();
		// BACK first hides the guide, then closes the user centre
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.bookstand_guide_img).getVisibility());
		key(shelf, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, shelf.findViewById(R.id.bookstand_guide_img).getVisibility());
		assertFalse("guide", shelf.isFinishing());
		shelf.findViewById(R.id.usericon).performClick();
		key(shelf, KeyEvent.KEYCODE_BACK);
		assertFalse(shelf.getSlidingMenu().isMenuShowing());
		assertFalse(shelf.isFinishing());

		boolean[] answered = new boolean[1];
		// Sends a version check request whose answer must never reach the listener after the exit.
		NetManager.getHttpConnect().sendRequest(HttpUrls.CLIENT_VESION, 23,
				NameValuePairBuilder.getInstance().buildCheckSystemVesionPair(), new INetListener() {
					public void onNetResponse(int protocol, BaseResult result, int id) {
						answered[0] = true;
					}

					public void onNetResponseErr(int protocol, int id, int errCode, String msg) {
						answered[0] = true;
					}

					public void onDownLoadStatus(DownLoadStatus status, int id) {
					}

					public void onDownLoadProgressCurSize(long cur, long total, int id) {
					}
				});
		key(shelf, KeyEvent.KEYCODE_BACK);
		// The first BACK with nothing left to close only shows this toast; the shelf stays open.
		assertEquals("再按一次退出系统", ShadowToast.getTextOfLatestToast());
		assertFalse(shelf.isFinishing());
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit();
			}
		});
		boolean exited = false;
		try {
			key(shelf, KeyEvent.KEYCODE_BACK);
		} catch (Exit e) {
			exited = true;
		} finally {
			// Removed in finally so a failed exit cannot leave System.exit blocked for later
			// tests.
			System.setSecurityManager(null);
		}
		assertTrue(exited);
		assertTrue(shelf.isFinishing());
		assertTrue(notice.isFinishing());
		TestSupport.run(1000);
		// After 1000 ms more, the pending request still has not called back, so the exit stopped
		// pending network answers.
		assertFalse(answered[0]);
	}
}
