/*
 * Drives the book detail screen end to end against the stub book server, as a logged-out user
 * unless a test logs in. Each test opens the detail through the detail helper, which waits until
 * both the book data and its latest chapters are on screen. It then clicks real views: related
 * books, the intro toggle, online reading, the catalog, adding to the shelf and buying the whole
 * book. The results are checked in the started intents, the local databases, the downloaded
 * chapter files and the server's account balance.
 */
package com.fennelin.reader.ui;

import static com.fennelin.TestSupport.follow;
import static com.fennelin.TestSupport.http;
import static com.fennelin.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennelin.TestSupport;
import com.fennelin.database.DataManager;
import com.fennelin.model.BookInfo;
import com.fennelin.model.Chapter;
import com.fennelin.model.LocalBook;
import com.fennelin.reader.R;
import com.fennelin.reader.mybooks.ui.ReadBookActivity;
import com.fennelin.reader.ui.user.UserLoginActivity;
import com.fennelin.reader.ui.user.UserRechargeCenterActivity;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.Utils;
import com.fennelin.service.BookDownloadService;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** 书籍详情：书的信息、在线阅读、目录、加入书架、整本购买和下载 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	// ------------------------------------------------------------------ helpers

	static int serverBalance(String userid) throws Exception {
		// Asks the stub server for the account's balance as JSON, so the tests can compare what
		// the server charged with what the dialog shows; a reply without an integer "balance"
		// field throws JSONException.
		return new JSONObject(http("http://books.example/wapbook?rpt=balance&userid=" + userid)).getInt("balance");
	}

	/** 在服务器上开一个账号，在登录页登录，返回 userid */
	static String login() throws Exception {
		// The user name is "d" plus up to eight digits of nanoTime, so tests get distinct
		// accounts; the buy test later matches only the "d" prefix of the welcome text.
		return TestSupport.loginNewUser("d" + System.nanoTime() % 100000000, "secret1");
	}

	/** 书城页面里点一本书（window.fennelinWebView.callBookDetail），等详情和最新章节到了 */
	static BookDetailActivity detail(String oid, String tagid) throws Exception {
		// The detail screen reads the book id from "oid" and the category from "tagid"; setup()
		// then runs the activity up to resumed.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
		i.putExtra("oid", oid);
		i.putExtra("tagid", tagid);
		BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, i).setup().get();
		// Both conditions are needed: the scroll view appears with the book data, but the
		// latest-chapter rows come from a separate answer, and tests click those rows.
		assertTrue(TestSupport.until(() -> d.findViewById(R.id.scroll_view).isShown()
				&& ((ViewGroup) d.findViewById(R.id.bookdetail_last_chapters_list)).getChildCount() > 0));
		return d;
	}

	/**
	 * The cast fails with ClassCastException if the id is not a TextView; the View overload below
	 * does the same for list rows and dialogs.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 阅读器收到的章节：它的 GBK 文件、章节行 */
	static Chapter chapterForReader(Intent reader, String order) throws Exception {
		// Every path that opens a chapter must target ReadBookActivity and carry the chapter as
		// the serializable "default_first_chapter" extra.
		assertEquals(ReadBookActivity.class.getName(), reader.getComponent().getClassName());
		Chapter c = (Chapter) reader.getSerializableExtra("default_first_chapter");
		assertEquals(order, c.getChapterOrder());
		// Files.readString decodes the server's file as UTF-8, while the stored chapter is decoded
		// as GBK, so equality proves the app re-encoded the text without losing characters.
		String server = Files.readString(new File("stubs/server/data/books/" + c.getBookId() + "/" + order + ".txt").toPath());
		assertEquals(server, new String(Files.readAllBytes(new File(c.getChapterpath()).toPath()), "GBK"));
		// Besides the file, a chapter row must exist, so the reader can find the chapter again by
		// book id and order.
		assertNotNull(DataManager.getChapterDbHandler().getOneChapterById(c.getBookId(), order));
		return c;
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		// Gives the cache directory 100000 blocks with 50000 free and available, so free-space
		// checks before saving chapters pass.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100000, 50000, 50000);
		// Clears any login saved by an earlier test, so the buy test first meets the login screen.
		DataManager.getUserDbHandler().updateUserLogoutState(); // 未登录开始
	}

	/** 3. 详情：书名、作者、分类、字数、状态、简介、封面；点相关书籍换成那本书；点最新章节读那一章 */
	@Test
	public void detailShowsTheBook() throws Exception {
		BookDetailActivity d = detail("1001", "23");
		assertEquals("青石镇旧事", text(d, R.id.bookdetail_book_name));
		assertEquals("林晚舟", text(d, R.id.auto_value));
		assertEquals("乡土", text(d, R.id.class_value));
		assertEquals("7百字", text(d, R.id.size_value));
		assertEquals("全本", text(d, R.id.status_value));
		assertTrue(text(d, R.id.bookdetail_book_intro).startsWith("雨夜，一个外乡人走进青石镇"));
		// The cover loads after the text, so the test waits until the image view holds a
		// BitmapDrawable.
		assertTrue(TestSupport.until(() -> ((ImageView) d.findViewById(R.id.bookdetail_book_icon)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable));

		ViewGroup related = (ViewGroup) d.findViewById(R.id.bookdetail_book_list);
		assertEquals(2, related.getChildCount());
		// Index 1 is the second of the two related books; clicking it reloads the same activity
		// with that book rather than starting a new one.
		View third = related.getChildAt(1);
		assertEquals("小园四季", text(third, R.id.book_name_relate));
		third.performClick();
		assertTrue(TestSupport.until(() -> "小园四季".equals(text(d, R.id.bookdetail_book_name))));
		assertEquals("完本", text(d, R.id.status_value));
		ViewGroup latest = (ViewGroup) d.findViewById(R.id.bookdetail_last_chapters_list);
		// Latest chapters are listed newest first: row 0 is the third chapter, and row 2 is the
		// first.
		assertTrue(TestSupport.until(() -> latest.getChildCount() == 3
				&& "第三篇 秋冬".equals(text(latest.getChildAt(0), R.id.bookdetail_catalog_chaptername))));
		assertEquals("第一篇 春雨", text(latest.getChildAt(2), R.id.bookdetail_catalog_chaptername));
		latest.getChildAt(0).performClick();
		// Order 100303 follows the pattern book id 1003 plus a two-digit chapter number 03.
		chapterForReader(nextStarted(), "100303");
	}

	/** 3. 简介的展开和收起（窄屏上简介超过三行；量行数要真的字形：NATIVE） */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w240dp")
	public void introMoreAndLess() throws Exception {
		// With the image cache emptied, the cover is downloaded, not read from a cached file.
		DataManager.getImageCacheDbHandler().cleanCache(); // 封面走下载，不读缓存文件
		BookDetailActivity d = detail("1001", "23");
		TextView intro = (TextView) d.findViewById(R.id.bookdetail_book_intro);
		Button more = (Button) d.findViewById(R.id.bookdetail_more);
		// At 240dp wide the intro of book 1001 wraps past three lines; native graphics measure
		// real glyphs, so the line count is true.
		assertTrue(intro.getLineCount() > 3);
		assertEquals("展开", more.getText().toString());
		more.performClick();
		assertEquals("收起", more.getText().toString());
		// Expanding raises maxLines to the full line count; collapsing sets it back to 3.
		assertEquals(intro.getLineCount(), intro.getMaxLines());
		more.performClick();
		assertEquals("展开", more.getText().toString());
		assertEquals(3, intro.getMaxLines());

		DataManager.getImageCacheDbHandler().cleanCache();
		BookDetailActivity shortIntro = detail("1003", "25");
		shortIntro.findViewById(R.id.bookdetail_more).performClick();
		// Book 1003's intro fits in three lines, so the toggle stays GONE even after a click.
		assertEquals(View.GONE, shortIntro.findViewById(R.id.bookdetail_more).getVisibility());
	}

	/** 4. 在线阅读：第一章取下来存好（GBK 文件、章节行、不在书架上的书行），在阅读器里打开 */
	@Test
	public void readOnline() throws Exception {
		BookDetailActivity d = detail("1002", "24");
		d.findViewById(R.id.free_or_online_btn).performClick();
		Intent reader = nextStarted();
		Chapter first = chapterForReader(reader, "100201");
		assertEquals("第一章 启航", first.getChapterName());
		LocalBook book = DataManager.getBookDbHandler().getBookById("1002");
		// Type 1 marks a book stored for online reading but not on the shelf; adding to the shelf
		// stores type 0 instead.
		assertEquals(1, book.getType());
		// Building the reader from the same intent shows the stored chapter is enough for it to
		// open without finishing.
		ReadBookActivity opened = Robolectric.buildActivity(ReadBookActivity.class, reader).setup().get();
		assertFalse(opened.isFinishing());
	}

	/** 书转成书信息时带上它的类型；封面地址最后一段没有点时也有本地路径 */
	@Test
	public void bookInfoKeepsTheTypeAndACoverUrlWithoutExtensionHasAPath() {
		LocalBook stored = new LocalBook();
		stored.setId("1002");
		stored.setType(1);
		// The conversion to BookInfo must carry the type over, or a shelf book would lose its
		// shelf state.
		assertEquals(1, BookUtils.transLocalBookToBookInfo(stored).getType());
		BookInfo info = new BookInfo();
		info.setBookId("1002");
		info.setBookicon("http://img.books.example/cover/1002");
		Utils.setBookIconLocalPath(RuntimeEnvironment.getApplication(), info);
		// The URL's last segment has no dot, yet a local path is still made, ending in
		// 10021002.jpg with a .jpg extension.
		assertTrue(info.getIconLocalPath(), info.getIconLocalPath().endsWith("/10021002.jpg"));
	}

	/** 5. 目录：总章数、每 100 章一段的下拉、收费章节的标记；点一章读那一章 */
	@Test
	public void catalog() throws Exception {
		BookDetailActivity d = detail("1002", "24");
		d.findViewById(R.id.catalog_btn).performClick();
		BookDetailCatalogActivity catalog = follow(BookDetailCatalogActivity.class);
		ListView list = (ListView) catalog.findViewById(R.id.bookdetail_list_catalog);
		// The chapter list arrives asynchronously; book 1002 has 8 chapters.
		assertTrue(TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8));
		assertEquals("总共8 章", text(catalog, R.id.bookdetail_catalog_chapter_num));
		Spinner ranges = (Spinner) catalog.findViewById(R.id.bookdetail_catalog_chapter_spinner);
		assertEquals(1, ranges.getAdapter().getCount());
		// All 8 chapters fit in the first range of up to 100, so the spinner holds the single
		// entry "1-8章".
		assertEquals("1-8章", ranges.getAdapter().getItem(0));
		for (int i = 0; i < 8; i++) {
			// Positions 0 to 2 are free and 3 to 7 show the charge mark; getView with a null
			// convertView builds each row fresh.
			assertEquals("row " + i, i >= 3, list.getAdapter().getView(i, null, list).findViewById(R.id.bookdetail_catalog_is_charge).getVisibility() == View.VISIBLE);
		}
		assertEquals("第三章 冰环", text(list.getAdapter().getView(2, null, list), R.id.bookdetail_catalog_chaptername));
		// Item positions are zero-based, so position 2 is the third chapter, order 100203.
		shadowOf(list).performItemClick(2);
		chapterForReader(nextStarted(), "100203");
	}

	/** 6. 加入书架：确认后书在书架上，按钮变成“已在书架” */
	@Test
	public void addToShelf() throws Exception {
		BookDetailActivity d = detail("1003", "25");
		Button add = (Button) d.findViewById(R.id.add_bookshelf_btn);
		assertEquals("加入书架", add.getText().toString());
		add.performClick();
		// The common dialog's left button is the confirm action here.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_left_ll).performClick();
		assertTrue(TestSupport.until(() -> "已在书架".equals(add.getText().toString())));
		// After adding, the button is disabled, so the same book cannot be added twice from this
		// screen.
		assertFalse(add.isEnabled());
		assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DataManager.getBookDbHandler().getBookById("1003").getType());
		// Adding stores at least the first chapter, 100301, so the shelf can open the book.
		assertNotNull(DataManager.getChapterDbHandler().getOneChapterById("1003", "100301"));
	}

	/** 7. 整本购买：未登录先登录；对话框里账号、余额、价格；余额不够去充值；够了就买下，服务下载整本并导入，详情显示已下载 */
	@Test
	public void buyWholeBook() throws Exception {
		BookDetailActivity d = detail("1001", "23");
		Button download = (Button) d.findViewById(R.id.free_download_book);
		assertEquals("离线阅读", download.getText().toString());
		download.performClick();
		// Not logged in, the download button opens the login screen instead of the buy dialog.
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		String userid = login();
		download.performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		assertTrue(text(buy.findViewById(android.R.id.content), R.id.username_tv).startsWith("欢迎您,d"));
		// The balance text format here ("0个e币") differs from the format after a refresh ("20 e币");
		// both are asserted as shown.
		assertEquals("余额：0个e币", text(buy.findViewById(android.R.id.content), R.id.balance_tv));
		assertEquals("20个e币", text(buy.findViewById(android.R.id.content), R.id.bookyibi_tv));
		// With 0 balance against a price of 20, the left button leads to recharge and charges
		// nothing, as the server balance confirms.
		buy.findViewById(R.id.dialog_common_left_ll).performClick();
		assertEquals(UserRechargeCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, serverBalance(userid));

		// Credits exactly the price of 20 through the stub server's test endpoint, so the purchase
		// leaves 20 − 20 = 0.
		http("http://books.example/test/credit?userid=" + userid + "&amount=20"); // 正好够
		download.performClick();
		buy = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.refresh_balance_btn).performClick();
		TextView balance = (TextView) buy.findViewById(R.id.balance_tv);
		// The dialog shows the balance read when it opened; only the refresh button fetches the
		// new 20.
		assertTrue(TestSupport.until(() -> "余额：20 e币".equals(balance.getText().toString())));
		buy.findViewById(R.id.dialog_common_left_ll).performClick();
		Intent[] service = new Intent[1];
		// The array lets the lambda store the intent it polls for; the purchase ends by starting
		// the download service, and the server has already charged.
		assertTrue(TestSupport.until(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
		assertEquals(0, serverBalance(userid));

		BookUtils.mInstance = null; // 新进程里书架之后直接来这里时 BookUtils 还没建
		// Robolectric only records service starts, so the test runs the service by hand: flags 0,
		// start id 1.
		Robolectric.buildService(BookDownloadService.class, service[0]).create().startCommand(0, 1);
		assertTrue(TestSupport.until(() -> "已下载".equals(download.getText().toString())));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> ConstantUtil.ACTION_BOOKSTANDUPDATE.equals(i.getAction()))); // the shelf on screen refreshes
		// All 6 chapters of book 1001 are stored, including the paid last one, 100106, whose file
		// is checked below.
		assertEquals(6, DataManager.getChapterDbHandler().getChapterList("1001").size());
		assertEquals(0, DataManager.getBookDbHandler().getBookById("1001").getType());
		assertNotNull(DataManager.getBookPackageHandler().getBookPackage("1001", 1));
		Chapter paid = DataManager.getChapterDbHandler().getOneChapterById("1001", "100106");
		assertTrue(new File(paid.getChapterpath()).exists());

		BookDetailActivity again = detail("1001", "23");
		assertEquals("已下载", text(again, R.id.free_download_book));
		((ViewGroup) again.findViewById(R.id.bookdetail_book_list)).getChildAt(1).performClick(); // 相关的、没下载的书
		assertTrue(TestSupport.until(() -> "小园四季".equals(text(again, R.id.bookdetail_book_name))));
		assertEquals("离线阅读", text(again, R.id.free_download_book));
		assertTrue(again.findViewById(R.id.free_download_book).isClickable());
	}
}
