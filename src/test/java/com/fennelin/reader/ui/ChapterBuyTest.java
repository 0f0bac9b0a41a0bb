/*
 * Robolectric tests for buying chapter packages of book 1002 and a single paid chapter of book
 * 1001, run against the local test server that setUp starts. The helpers open the package screen,
 * read a row as name plus price, tap a row, read the bottom-bar total and press buy until a toast
 * appears. Each test chains these steps, and every step relies on the chapters, packages and
 * balance left by the one before. Balance is raised through the server's credit call, and the
 * assertions check the server balance and the cached balance that UserUtils reports.
 */
package com.fennelin.reader.ui;

import static com.fennelin.TestSupport.follow;
import static com.fennelin.TestSupport.http;
import static com.fennelin.TestSupport.nextStarted;
import static com.fennelin.reader.ui.BookDetailActivityTest.chapterForReader;
import static com.fennelin.reader.ui.BookDetailActivityTest.detail;
import static com.fennelin.reader.ui.BookDetailActivityTest.login;
import static com.fennelin.reader.ui.BookDetailActivityTest.serverBalance;
import static com.fennelin.reader.ui.BookDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.TestSupport;
import com.fennelin.database.DataManager;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.user.UserLoginActivity;
import com.fennelin.reader.ui.user.UserRechargeCenterActivity;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.reader.util.UserUtils;
import com.fennelin.reader.util.Utils;
import com.fennelin.tools.ZipHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** 按章节包购买下载（书 1002），阅读或目录里遇到收费章节（MyBuyBookUtils） */
@RunWith(RobolectricTestRunner.class)
public class ChapterBuyTest {

	/**
	 * Every test starts with fresh data, a running server and a logged-out user, so a test never
	 * sees chapters or purchases from another test.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.freshData(); // 每个测试自己的数据库
		TestSupport.server();
		// Registers storage figures for the cache directory, so free-space queries on that path
		// report 50000 available blocks.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100000, 50000, 50000);
		DataManager.getUserDbHandler().updateUserLogoutState(); // 未登录开始
	}

	/**
	 * Builds and sets up the package screen from the given intent, then waits for exactly three
	 * rows, the number of packages book 1002 has in these tests; the assertion fails if they never
	 * appear.
	 */
	private static ChapterBuyListCheckActivity packages(Intent intent) throws Exception {
		ChapterBuyListCheckActivity buy = Robolectric.buildActivity(ChapterBuyListCheckActivity.class, intent).setup().get();
		ListView list = (ListView) buy.findViewById(R.id.dialog_chapter_buy_content_list);
		assertTrue(TestSupport.until(() -> list.getChildCount() == 3));
		return buy;
	}

	/**
	 * Joins the name and price labels of the visible row at index i with a space, e.g. "从1到3章 免费";
	 * getChildAt counts only rows on screen.
	 */
	private static String row(ChapterBuyListCheckActivity buy, int i) {
		View row = ((ListView) buy.findViewById(R.id.dialog_chapter_buy_content_list)).getChildAt(i);
		return text(row, R.id.chapter_buy_item_chapter_name) + " " + text(row, R.id.chapter_buy_item_kubi);
	}

	/**
	 * Idles the main looper first so the rows reflect the last change before the click lands.
	 */
	private static void tap(ChapterBuyListCheckActivity buy, int i) {
		shadowOf(android.os.Looper.getMainLooper()).idle(); // 列表先按上次的改动重画
		shadowOf((ListView) buy.findViewById(R.id.dialog_chapter_buy_content_list)).performItemClick(i);
	}

	/** 选中的包的合计（底栏），不显示时为 null */
	private static String bar(ChapterBuyListCheckActivity buy) {
		// isShown is false if the bar or any parent is hidden, and the bar stays hidden while no
		// package is selected.
		return buy.findViewById(R.id.store__fiction_chapter_view__bottom).isShown()
				? text(buy, R.id.store__fiction_chapter_view__buy) : null;
	}

	/**
	 * Resets the toast record so the wait sees only the toast caused by this click, then requires
	 * the success text.
	 */
	private static void downloaded(ChapterBuyListCheckActivity buy) throws Exception {
		ShadowToast.reset();
		buy.findViewById(R.id.store__fiction_chapter_view__buy).performClick();
		assertTrue(TestSupport.until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		TestSupport.run(100);
	}

	/** 8. 章节包：列表里的价格/免费/已下载；免费包直接下载导入；全选合计；余额不够去充值；从阅读器进来买下付费包再下载 */
	@Test
	public void chapterPackages() throws Exception {
		// The newly logged-in user starts with a zero balance, which the later "not enough
		// balance" step depends on.
		String userid = login();
		BookDetailActivity d = detail("1002", "24");
		BookUtils.mInstance = null; // 新进程里书架之后直接来这里时 BookUtils 还没建
		d.findViewById(R.id.free_download_book).performClick();
		Intent fromDetail = nextStarted();
		ChapterBuyListCheckActivity buy = packages(fromDetail);
		// The three packages are free, 8 and 5, so the paid total used below is 8 + 5 = 13.
		assertEquals("从1到3章 免费", row(buy, 0));
		assertEquals("从4到6章 8宜搜币", row(buy, 1));
		assertEquals("从7到8章 5宜搜币", row(buy, 2));
		assertNull(bar(buy));

		// Selecting the free package makes the bar offer a free download; afterwards chapter
		// 100203, the last chapter of package 1 to 3, is in the database.
		tap(buy, 0);
		assertEquals("免费下载", bar(buy));
		downloaded(buy);
		assertEquals("从1到3章 已下载", row(buy, 0));
		assertNotNull(DataManager.getChapterDbHandler().getOneChapterById("1002", "100203"));
		tap(buy, 0); // 已下载的包不能再选
		assertNull(bar(buy));

		// Select-all picks only the two paid packages, giving 13; tapping row 1 drops its 8 and
		// leaves 5, and tapping it again restores 13.
		buy.findViewById(R.id.dialog_chapter_buy_all_checkbox).performClick();
		assertEquals("购买|13宜搜币", bar(buy));
		tap(buy, 1);
		assertEquals("购买|5宜搜币", bar(buy));
		tap(buy, 1);
		assertEquals("购买|13宜搜币", bar(buy));
		// With a zero balance, buying shows the recharge toast and opens the recharge center, and
		// chapter 100204 is still not imported.
		buy.findViewById(R.id.store__fiction_chapter_view__buy).performClick();
		assertEquals("余额不足,去充值", ShadowToast.getTextOfLatestToast());
		assertEquals(UserRechargeCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(DataManager.getChapterDbHandler().getOneChapterById("1002", "100204"));

		// Credits exactly 13, then reopens the screen as the reader does, passing the stored book
		// instead of going through the detail page.
		http("http://books.example/test/credit?userid=" + userid + "&amount=13");
		Intent fromReader = new Intent(RuntimeEnvironment.getApplication(), ChapterBuyListCheckActivity.class);
		fromReader.putExtra("localBook", DataManager.getBookDbHandler().getBookById("1002"));
		buy = packages(fromReader);
		// Waits until the cached balance matches the server, so the purchase does not run on the
		// old zero.
		assertTrue(TestSupport.until(() -> "13".equals(UserUtils.getUserBalance())));
		assertEquals("从1到3章 已下载", row(buy, 0));
		buy.findViewById(R.id.dialog_chapter_buy_all_checkbox).performClick();
		assertEquals("购买|13宜搜币", bar(buy));
		// Buying both paid packages spends the full 13, leaving 0 on the server and in the cache,
		// imports all 8 chapters and hides the bar because nothing is left to select.
		downloaded(buy);
		assertEquals(0, serverBalance(userid));
		assertEquals("0", UserUtils.getUserBalance());
		assertEquals("从4到6章 已下载", row(buy, 1));
		assertEquals("从7到8章 已下载", row(buy, 2));
		assertEquals(8, DataManager.getChapterDbHandler().getChapterList("1002").size());
		assertFalse(buy.findViewById(R.id.store__fiction_chapter_view__bottom).isShown());
	}

	/** 章节包 zip 里带目录条目（常见的打包方式）：目录建成目录，其下的章节照常解出，全部解压和按名称解压都一样 */
	@Test
	public void packageZipWithFolder() throws Exception {
		// Builds a zip with a directory entry before the chapter file; the text is GBK-encoded and
		// read back as GBK.
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File zip = new File(dir, "1002.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("1002/"));
			out.putNextEntry(new ZipEntry("1002/100204.txt"));
			out.write("第四章".getBytes("GBK"));
		}
		ZipHelper.upZipFile(zip, new File(dir, "all").getPath());
		assertEquals("第四章", new String(Files.readAllBytes(new File(dir, "all/1002/100204.txt").toPath()), "GBK"));
		// Extracting by the name "1002" returns only the chapter file, so the directory entry is
		// created on disk but not listed.
		List<File> picked = ZipHelper.upZipSelectedFile(zip, new File(dir, "picked").getPath(), "1002");
		assertEquals(Arrays.asList(new File(dir, "picked/1002/100204.txt")), picked);
		assertEquals("第四章", new String(Files.readAllBytes(picked.get(0).toPath()), "GBK"));
	}

	/** 8. 买下的包存不下来（存包的位置被一个目录占着）：提示下载失败而不是成功；其余的包照样导入 */
	@Test
	public void boughtPackageNotSaved() throws Exception {
		// Credits 13, the exact price of both paid packages, before the purchase screen opens.
		String userid = login();
		http("http://books.example/test/credit?userid=" + userid + "&amount=13");
		BookDetailActivity d = detail("1002", "24");
		BookUtils.mInstance = null;
		d.findViewById(R.id.free_download_book).performClick();
		ChapterBuyListCheckActivity buy = packages(nextStarted());
		assertTrue(TestSupport.until(() -> "13".equals(UserUtils.getUserBalance())));
		// Creates a directory at the path where the 7 to 8 package zip would be saved, so writing
		// that file fails.
		assertTrue(new File(Utils.getSavePath(buy, 0) + "/fennelinReader/book/1002/bg/7_8.zip").mkdirs());
		buy.findViewById(R.id.dialog_chapter_buy_all_checkbox).performClick();
		ShadowToast.reset();
		buy.findViewById(R.id.store__fiction_chapter_view__buy).performClick();
		assertTrue(TestSupport.until(() -> ShadowToast.getTextOfLatestToast() != null));
		// The failure toast appears, yet chapter 100204 from the 4 to 6 package is imported while
		// 100207 from the failed package is not.
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertNotNull(DataManager.getChapterDbHandler().getOneChapterById("1002", "100204"));
		assertNull(DataManager.getChapterDbHandler().getOneChapterById("1002", "100207"));
	}

	/** 9. 目录里点收费章节：未登录（1235）去登录；余额不足（1236）提示充值；未购买（1234）确认后 oneBuyBook 买下并阅读 */
	@Test
	public void paidChapter() throws Exception {
		// The catalog of book 1001 shows six chapters, and row 2 is a paid chapter costing 5.
		BookDetailActivity d = detail("1001", "23");
		d.findViewById(R.id.catalog_btn).performClick();
		BookDetailCatalogActivity catalog = follow(BookDetailCatalogActivity.class);
		ListView list = (ListView) catalog.findViewById(R.id.bookdetail_list_catalog);
		assertTrue(TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));
		shadowOf(list).performItemClick(2); // 第三章 旧信，5 个宜搜币
		Intent[] login = new Intent[1];
		// Polls until a start-for-result appears, then consumes it into login[0] for the check
		// below.
		assertTrue(TestSupport.until(() -> (login[0] = shadowOf(catalog).peekNextStartedActivityForResult() == null ? null
				: shadowOf(catalog).getNextStartedActivityForResult().intent) != null));
		assertEquals(UserLoginActivity.class.getName(), login[0].getComponent().getClassName());

		// After login the balance is 0, below the price of 5, so the same tap opens the recharge
		// dialog.
		String userid = login();
		shadowOf(list).performItemClick(2);
		assertTrue(TestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_content) != null));
		Dialog recharge = ShadowDialog.getLatestDialog();
		assertEquals("您当前的宜搜币少于5个，请充值", text(recharge.findViewById(android.R.id.content), R.id.dialog_common_content));
		recharge.findViewById(R.id.dialog_common_left_ll).performClick();
		assertEquals(UserRechargeCenterActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Credits exactly 5; the next dialog must differ from the recharge one, which guards
		// against reading the old dialog.
		http("http://books.example/test/credit?userid=" + userid + "&amount=5");
		shadowOf(list).performItemClick(2);
		assertTrue(TestSupport.until(() -> ShadowDialog.getLatestDialog() != recharge && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_content) != null));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("《第三章 旧信》需要5个宜搜币，您的余额为5个，确认订购吗？",
				text(confirm.findViewById(android.R.id.content), R.id.dialog_common_content));
		// Nothing is charged until confirmation; confirming opens the reader at chapter 100103 and
		// spends the full 5.
		assertEquals(5, serverBalance(userid));
		confirm.findViewById(R.id.dialog_common_left_ll).performClick();
		chapterForReader(nextStarted(), "100103");
		assertEquals(0, serverBalance(userid));
	}
}
