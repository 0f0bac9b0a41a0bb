package com.fennelin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennelin.stubserver.BookServer;

import java.util.concurrent.Callable;

/** Starts the stub book server once per JVM with the proxy setting pointed at it, and runs the main looper. */
public final class TestSupport {
	private static BookServer server;

	private TestSupport() {
	}

	public static synchronized BookServer server() throws Exception {
		if (server == null) {
			server = new BookServer();
			int port = server.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
		return server;
	}

	/** Lets the main looper and the app's worker threads run until the condition holds (10 s at most). */
	public static boolean until(Callable<Boolean> condition) throws Exception {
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
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
