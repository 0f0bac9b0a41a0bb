package com.fennelin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.fennelin.TestSupport;
import com.fennelin.model.BookMark;
import com.fennelin.model.BookPackage;
import com.fennelin.model.Chapter;
import com.fennelin.model.LocalBook;
import com.fennelin.model.User;
import com.fennelin.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DAO rules, through DataManager as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	/** DataManager keeps the application context of the JVM's first test: give each test its own databases. */
	@Before
	public void freshDatabases() throws Exception {
		TestSupport.freshData();
	}

	/**
	 * The file is created empty so it exists when the row is added. Deleting it later makes the
	 * row's file gone.
	 */
	private File file(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		f.createNewFile();
		return f;
	}

	/**
	 * Every chapter belongs to book 1001, and the order doubles as the file name, e.g. "100101"
	 * for 100101.txt.
	 */
	private Chapter chapter(String order, String path) {
		Chapter c = new Chapter();
		c.setChapterName("第" + order + "章");
		c.setChapterOrder(order);
		c.setChapterpath(path);
		c.setBookId("1001");
		c.setPrice("0");
		return c;
	}

	/** A chapter row whose file is gone is not read and is deleted (the reader then fetches it again). */
	@Test
	public void chapterWhoseFileIsGone() throws Exception {
		IChapterDao dao = DataManager.getChapterDbHandler();
		File kept = file("100101.txt");
		File gone = file("100102.txt");
		File alsoGone = file("100103.txt");
		dao.addMultiChapter(Arrays.asList(chapter("100101", kept.getPath()), chapter("100102", gone.getPath()),
				chapter("100103", alsoGone.getPath())));
		// The files are deleted only after the rows were added, so the rows are still stored until
		// the next read.
		gone.delete();
		alsoGone.delete();

		assertNull(dao.getOneChapterById("1001", "100102"));
		// getChapterList also drops 100103, which was never read by id.
		List<Chapter> list = dao.getChapterList("1001");
		assertEquals(1, list.size());
		assertEquals("100101", list.get(0).getChapterOrder());
		assertEquals(kept.getPath(), list.get(0).getChapterpath());
		assertEquals(1, dao.getChapterListByBooid("1001").size()); // both missing rows deleted
	}

	/** One user is logged in (state 2); logging out all or one sets state 3 and the current user falls away. */
	@Test
	public void userLoginLogoutStates() {
		IUserDao dao = DataManager.getUserDbHandler();
		for (String id : new String[] { "10001", "10002" }) {
			User.UserInfo u = new User.UserInfo();
			u.setUserId(id);
			u.setUserState(2);
			u.seteBi(5);
			dao.addUserInfo(u);
		}
		// Both users were stored as logged in, and logging out all sets both to state 3.
		dao.updateUserLogoutState();
		assertNull(dao.getLoginUser());
		assertNull(UserManager.getUserHandler().getCurrentUserInfo());
		assertEquals(3, dao.getUserById("10001").getUserState());

		// Storing state 2 again logs the user in. UserManager's current user follows the database
		// without a call of its own.
		User.UserInfo u = dao.getUserById("10002");
		u.setUserState(2);
		u.seteBi(20);
		dao.updateUserInfo(u);
		assertEquals("10002", UserManager.getUserHandler().getCurrentUserInfo().getUserId());
		assertEquals(20, dao.getLoginUser().geteBi());

		dao.updateUserLogoutState("10001"); // another user: the logged-in one stays
		assertEquals("10002", dao.getLoginUser().getUserId());
		dao.updateUserLogoutState("10002");
		assertNull(dao.getLoginUser());
		// An unknown id gives null, not an empty user.
		assertNull(dao.getUserById("99999"));
	}

	private User.UserInfo user(String id, int state, int registType, long logoutTime) {
		User.UserInfo u = new User.UserInfo();
		u.setUserId(id);
		u.setUserState(state);
		u.setRegistType(registType);
		u.setLogoutTime(logoutTime);
		return u;
	}

	/** The most recently logged-out user of registration type 2 is found; the logged-in one and other types are not. */
	@Test
	public void recentLogoutUserOfARegistType() {
		IUserDao dao = DataManager.getUserDbHandler();
		// Only users in state 3 of type 2 count, and the latest logout time wins: 10002 (3000)
		// beats 10001 (1000). 10003 is type 1 and 10004 is logged in, though both have later
		// times.
		dao.addUserInfo(user("10001", 3, 2, 1000L));
		dao.addUserInfo(user("10002", 3, 2, 3000L));
		dao.addUserInfo(user("10003", 3, 1, 5000L));
		dao.addUserInfo(user("10004", 2, 2, 9000L));
		assertEquals("10002", ((UserDao) dao).getRecentBaiduLogoutUser().getUserId());
	}

	/** The app's worker threads and its main thread read the user at the same time. */
	@Test
	public void userReadFromTwoThreadsAtOnce() throws Exception {
		IUserDao dao = DataManager.getUserDbHandler();
		dao.addUserInfo(user("10001", 2, 1, 0L));
		// Failures are collected because an assertion thrown on the other thread would not fail
		// the test by itself.
		List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());
		Runnable reads = () -> {
			for (int i = 0; i < 300; i++) {
				try {
					assertEquals("10001", dao.getLoginUser().getUserId());
				} catch (Throwable t) {
					failures.add(t);
				}
			}
		};
		Thread other = new Thread(reads);
		other.start();
		// The same 300 reads run on this thread and on the other one at the same time.
		reads.run();
		other.join();
		assertEquals(Collections.emptyList(), failures);
	}

	/**
	 * oid is the book id, and the directory is set to it as in the server's package answers.
	 */
	private BookPackage pack(int id, int oid, int type) {
		BookPackage p = new BookPackage();
		p.setId(id);
		p.setOid(oid);
		p.setName(id + ".zip");
		p.setPrice(5);
		p.setPackageType(type);
		p.setDirectory(String.valueOf(oid));
		return p;
	}

	/** Downloaded packages are found per book (a package id of another book doesn't count); type 1 is a whole book. */
	@Test
	public void bookPackagesByBook() {
		IBookPackageDao dao = DataManager.getBookPackageHandler();
		dao.addBookPackage(pack(10023, 1002, 0));
		dao.addBookPackage(pack(10021, 1002, 0));
		dao.addBookPackage(pack(1001, 1001, 1));

		// Package ids come back as strings in ascending order, not in the order they were added.
		assertEquals(Arrays.asList("10021", "10023"), dao.getBookPackageByBookid("1002"));
		assertEquals("1002", dao.getBookPackageById(10023, "1002").getBookid());
		// Package 10023 belongs to book 1002, so asking for it under book 1001 gives null.
		assertNull(dao.getBookPackageById(10023, "1001"));
		assertEquals(2, dao.getBookPackage("1002").size());
		// Book 1002 holds only type 0 packages, so asking for type 1 gives null.
		assertNull(dao.getBookPackage("1002", 1));
		assertEquals(1001, dao.getBookPackage("1001", 1).getId());
	}

	/** A book keeps its download type; one stored without a charge mode takes its new chapters' count. */
	@Test
	public void bookRowAndItsNewChapters() {
		IBookDao dao = DataManager.getBookDbHandler();
		LocalBook book = new LocalBook();
		book.setId("1001");
		book.setName("小园四季");
		book.setFormat("txt");
		book.setEncoding("UTF-8");
		book.setDownloadtype(0);
		assertTrue(dao.addOneBook(book));
		LocalBook stored = dao.getBookById("1001");
		assertEquals(0, stored.getDownloadtype());

		stored.setUpdatechapters(3);
		// The book has no charge mode set, yet its count of new chapters is still stored.
		assertTrue(dao.updateOneBookHasNewState(stored));
		assertEquals(3, dao.getBookById("1001").getUpdatechapters());
	}

	/** Bookmarks stored under an older database version are still there after the upgrade, and new ones are added. */
	@Test
	public void bookmarksKeptOverTheUpgrade() {
		File path = RuntimeEnvironment.getApplication().getDatabasePath("bookmark.db");
		path.getParentFile().mkdirs();
		// The database is built by hand with the older schema and version 3, so DataManager has to
		// upgrade it rather than create it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("create table bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, position TEXT not null, content TEXT,percentage TEXT not null,bookid TEXT not null,chapterorder INTEGER not null,type INTEGER not null,createdate LONG not null,d1 TEXT,d2 TEXT,d3 TEXT,d4 TEXT)");
		old.execSQL("insert into bookmark (position, content, percentage, bookid, chapterorder, type, createdate) values ('120', '春', '10%', '1001', 100101, 1, 1000)");
		old.setVersion(3);
		old.close();

		IBookMarkDao dao = DataManager.getBookMarkDbHandler();
		BookMark mark = new BookMark();
		mark.setPosition("480");
		mark.setPercentage("40%");
		mark.setBookId("1001");
		mark.setChapterOrder("100102");
		mark.setBookMarkType(BookMark.TYPE_MANUAL);
		assertTrue(dao.addOneBookMark(mark) > 0);
		List<BookMark> marks = dao.getBookMarkList("1001");
		assertEquals(2, marks.size());
		// The old mark, dated 1000, is listed second, after the one just added.
		assertEquals("120", marks.get(1).getPosition());
	}

	/** A cover url maps to its cached file; a newer path replaces it; a file that is gone gives null. */
	@Test
	public void imageCache() throws Exception {
		IImageCacheDao dao = DataManager.getImageCacheDbHandler();
		String url = "http://books.example/covers/1001.jpg";
		File old = file("a.jpg");
		File cover = file("b.jpg");
		// A second add for the same url replaces the first path. The old file still exists, so
		// only the row decides what is returned.
		dao.addCacheFile(url, old.getPath());
		dao.addCacheFile(url, cover.getPath());
		assertEquals(cover.getPath(), dao.getCacheFile(url));
		assertNull(dao.getCacheFile("http://books.example/covers/1002.jpg"));
		cover.delete();
		// Once the file is gone the row yields null, not the stale path.
		assertNull(dao.getCacheFile(url));
	}
}
