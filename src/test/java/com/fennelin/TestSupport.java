package com.fennelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fennelin.database.DataManager;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.user.UserLoginActivity;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.stubserver.BookServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the stub book server once per JVM with the proxy setting pointed at it, runs the main looper, and holds the steps the tests share. */
public final class TestSupport {
	/**
	 * Shared by every test in the JVM and guarded by server()'s lock.
	 */
	private static BookServer server;

	private TestSupport() {
	}

	public static synchronized BookServer server() throws Exception {
		if (server == null) {
			server = new BookServer();
			// Port 0 lets the system pick a free port.
			int port = server.start(0);
			// Every plain http request of the app, to any host such as books.example, goes through
			// this proxy and so reaches the stub server.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
		return server;
	}

	/** Drops the singletons an earlier test's app left behind: DataManager (its context and databases) and BookUtils (its paths). */
	public static void freshData() {
		// These must be cleared before the test's first DataManager or BookUtils call. One made
		// earlier still holds the former test's context.
		ReflectionHelpers.setStaticField(DataManager.class, "mInstance", null);
		BookUtils.mInstance = null;
	}

	/** Lets the main looper and the app's worker threads run until the condition holds (10 s at most). */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		// 500 rounds with a 20 ms sleep come to about 10 s, plus the time the looper and condition
		// take. The check comes after each idle, so a condition that is already true returns
		// without sleeping.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets the main looper and worker threads run for the given time. */
	public static void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// With do-while, even 0 ms runs the looper once. The final idle runs whatever threads
		// posted during the last sleep.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next activity the app starts and returns its intent. */
	public static Intent nextStarted() throws Exception {
		return nextStarted("nothing started");
	}

	/** Waits for the next activity the app starts, checks it is the expected one and starts it. */
	public static <T extends Activity> T follow(Class<T> expected) throws Exception {
		Intent next = nextStarted("nothing started " + expected.getSimpleName());
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static Intent nextStarted(String message) throws Exception {
		// A one-element array lets the lambda store the intent it takes off the queue.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertNotNull(message, next[0]);
		return next[0];
	}

	/** A plain GET through the proxy (the stub server's test calls); returns the body, of an error answer too. */
	public static String http(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// For codes of 400 and over the body is only in the error stream, and getInputStream would
		// throw.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			c.disconnect();
		}
	}

	/** Logs in on the login screen, which closes. */
	public static UserLoginActivity login(String account, String pwd) throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.accountnumtext)).setText(account);
		((EditText) login.findViewById(R.id.pwdtext)).setText(pwd);
		login.findViewById(R.id.loginbtn).performClick();
		assertTrue(until(login::isFinishing));
		return login;
	}

	/** Opens the account on the stub server and logs it in on the login screen; returns its user id. */
	public static String loginNewUser(String account, String pwd) throws Exception {
		server();
		// The register answer is not read. If the account already exists, the login below decides.
		http("http://books.example/wapbook?rpt=register&account=" + account + "&pwd=" + pwd);
		login(account, pwd);
		return DataManager.getUserDbHandler().getLoginUser().getUserId();
	}
}
