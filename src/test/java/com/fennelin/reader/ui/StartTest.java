/*
 * Robolectric tests for app start and crash logging. The first test runs the splash, guide and
 * shelf on a fresh install and checks that a user was registered and saved to a file and that one
 * bundled book, 1003, is shelved. It then marks the user logged out and starts the splash again,
 * expecting the same user id to be logged in and the shelf to open. The second test feeds an
 * exception straight to the default uncaught handler and expects exactly one log file.
 */
package com.fennelin.reader.ui;

import static com.fennelin.TestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.fennelin.TestSupport;
import com.fennelin.database.DataManager;
import com.fennelin.model.LocalBook;
import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.Utils;
import com.fennelin.tools.FileHelper;
import com.fennelin.user.UserManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunRegistersAndShowsTheBundledBook_nextStartLogsIn() throws Exception {
		// The server must run before the splash, because registration on first start goes through
		// it.
		TestSupport.server();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity help = follow(HelpWhatsActivity.class);
		help.findViewById(R.id.startBtn).performClick();
		Activity shelf = follow(BookStandActivity.class);

		// Registration finishes in the background, so the test waits for a current user before
		// reading the state; 2 is the state expected here and after the automatic re-login.
		assertTrue(TestSupport.until(() -> UserManager.getUserHandler().getCurrentUserInfo() != null));
		User.UserInfo user = UserManager.getUserHandler().getCurrentUserInfo();
		assertEquals(2, user.getUserState());
		// The saved file must carry the same user id as the logged-in user, which is what the
		// second start relies on.
		String saved = FileHelper.getJsonStringFromJsonFile(
				Utils.getSavePath(shelf, 0) + "/fennelinReader/resiger.pt");
		assertEquals(user.getUserId(), new JSONObject(saved).getString("userid"));

		ListView shelves = (ListView) shelf.findViewById(R.id.grid_shelves);
		// Requires exactly one book in the database and a non-empty shelf adapter before checking
		// that the book is 1003.
		assertTrue(TestSupport.until(() -> {
			List<LocalBook> books = DataManager.getBookDbHandler().getBookList();
			return books != null && books.size() == 1 && shelves.getAdapter() != null && shelves.getAdapter().getCount() > 0;
		}));
		assertEquals("1003", DataManager.getBookDbHandler().getBookList().get(0).getId());

		// next start: the account in resiger.pt is logged in again, and the guide isn't shown twice
		UserManager.getUserHandler().updateUserLogoutState();
		// Only the logout state was changed, so a restored login can come only from the saved
		// file, and its user id must match the first run's.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(TestSupport.until(() -> UserManager.getUserHandler().getCurrentUserInfo() != null
				&& UserManager.getUserHandler().getCurrentUserInfo().getUserState() == 2));
		assertEquals(user.getUserId(), UserManager.getUserHandler().getCurrentUserInfo().getUserId());
		follow(BookStandActivity.class);
	}

	@Test
	public void aCrashIsLoggedOnceWithoutAnEarlierHandler() throws Exception {
		// The handler is called directly, so no thread actually dies; a second write for the same
		// crash would make the count larger than one.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		File logs = new File(Utils.getSavePath(RuntimeEnvironment.getApplication(), 0) + ConstantUtil.COOL_READER_LOG);
		// listFiles returns null if the log folder was never created, which fails this test with
		// an exception.
		assertEquals(1, logs.listFiles().length);
	}
}
