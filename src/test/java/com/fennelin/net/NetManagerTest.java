package com.fennelin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennelin.TestSupport;
import com.fennelin.database.DataManager;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.Chapter;
import com.fennelin.model.User;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network path against the stand-in server: UserImpl and the app's own requests through NetManager,
 * ASIHttpRequest and JsonHelper, with the answers and error codes the screens act on.
 */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {

	/** DataManager keeps the application context of the JVM's first test: give each test its own databases. */
	@Before
	public void freshDatabases() throws Exception {
		// Runs before every test, so no test sees accounts, books or bookmarks left by another.
		TestSupport.freshData();
	}

	/** What came back to an INetListener or an IUserListener. */
	private static class Reply implements INetListener, IUserListener {
		/**
		 * done is set by every callback. tag is filled only by the NetManager callbacks, and code
		 * and err only by the error ones, so a success leaves code at 0 and err null.
		 */
		boolean done;
		int tag, code;
		String err;
		Object result;

		public void onNetResponse(int tag, BaseResult result, int requestId) {
			this.tag = tag;
			this.result = result;
			done = true;
		}

		public void onNetResponseErr(int tag, int requestId, int errCode, String msg) {
			this.tag = tag;
			code = errCode;
			err = msg;
			done = true;
		}

		public void onRequestSuccess(int requestId, Object respInfo) {
			result = respInfo;
			done = true;
		}

		public void onRequestError(int requestId, int statusCode, String errorString) {
			code = statusCode;
			err = errorString;
			done = true;
		}

		public void onDownLoadProgressCurSize(long pos, long length, int requestId) {
		}

		public void onDownLoadStatus(DownLoadStatus status, int requestId) {
		}

		public void startProgressDialog(int requestId) {
		}

		public void endProgressDialog(int requestId) {
		}
	}

	/**
	 * Fails with "no answer" if TestSupport.until gives up before any callback has set done.
	 */
	private static Reply await(Reply r) throws Exception {
		assertTrue("no answer", TestSupport.until(() -> r.done));
		return r;
	}

	/**
	 * The request id that sendRequest returns is dropped; only the answer matters here.
	 */
	private static Reply send(String url, int tag, List<NameValuePair> params) throws Exception {
		Reply r = new Reply();
		NetManager.getHttpConnect().sendRequest(url, tag, params, r);
		return await(r);
	}

	/**
	 * Credits add up on the server: 30 and then 12 give a balance of 42.
	 */
	private static void credit(String userId, int amount) throws Exception {
		TestSupport.http("http://books.example/test/credit?userid=" + userId + "&amount=" + amount);
	}

	/** A device account as the app registers it (empty account and password); it becomes the logged-in user. */
	private static User.UserInfo register() throws Exception {
		Reply r = new Reply();
		UserManager.getUserHandler().requestRegistWithUserNameAndPwd(r, "", "", 1);
		return (User.UserInfo) await(r).result;
	}

	@Test
	public void registerLoginBalance() throws Exception {
		TestSupport.server();
		User.UserInfo user = register();
		assertEquals(user.getUserId(), DataManager.getUserDbHandler().getLoginUser().getUserId());

		Reply wrong = new Reply();
		UserManager.getUserHandler().requestLogin(wrong, user.getUserId(), "wrong");
		// A wrong password comes back as code -1, with the server's message in err.
		assertEquals(-1, await(wrong).code);
		assertEquals("账号或密码错误", wrong.err);

		// The credit comes before the login, so the login answer carries 30 and that is what lands
		// in the user database.
		credit(user.getUserId(), 30);
		Reply login = new Reply();
		UserManager.getUserHandler().requestLogin(login, user.getUserId(), user.getPassword());
		assertEquals(user.getUserId(), ((User.LoginResponse) await(login).result).getUserId());
		assertEquals(30, DataManager.getUserDbHandler().getLoginUser().geteBi());

		credit(user.getUserId(), 12);
		Reply balance = new Reply();
		UserManager.getUserHandler().requestUserBalance(balance, null);
		// The answer holds the balance as the string "42", while the stored eBi is the int 42.
		assertEquals("42", ((User.UserBalanceResponse) await(balance).result).getBalance());
		assertEquals(42, DataManager.getUserDbHandler().getLoginUser().geteBi());
	}

	/** The chapter request MyBuyBookUtils makes: a free chapter comes with its text, a paid one is refused. */
	@Test
	public void freeAndPaidChapter() throws Exception {
		TestSupport.server();
		User.UserInfo user = register();
		NameValuePairBuilder pairs = NameValuePairBuilder.getInstance();

		// Chapter 100101 is free: its answer has the text and nextorder 100102.
		Reply free = send(HttpUrls.BOOK_CHAPTER, 4, pairs.buildChapterPair("100101", "1001", 3));
		Chapter chapter = (Chapter) free.result;
		assertEquals("100102", String.valueOf(chapter.getNextorder()));
		assertTrue(chapter.getContent().length() > 100);

		// The account has no money yet, so the paid chapter gives 1236 and err holds only the
		// price.
		Reply shortOfMoney = send(HttpUrls.BOOK_CHAPTER, 4, pairs.buildChapterPair("100103", "1001", 3));
		assertEquals(1236, shortOfMoney.code);
		assertEquals("5", shortOfMoney.err); // the price, shown in the recharge dialog

		credit(user.getUserId(), 5);
		Reply confirm = send(HttpUrls.BOOK_CHAPTER, 4, pairs.buildChapterPair("100103", "1001", 3));
		// With 5 credited, the same request gives 1234, a confirmation whose message names the
		// price.
		assertEquals(1234, confirm.code);
		assertTrue(confirm.err, confirm.err.contains("5"));

		// Once the user is logged out, the same chapter gives 1235.
		UserManager.getUserHandler().updateUserLogoutState();
		assertEquals(1235, send(HttpUrls.BOOK_CHAPTER, 4, pairs.buildChapterPair("100103", "1001", 3)).code);
	}

	/** Network down gives 1001, an answer that isn't what the parser reads gives 1000, a cancelled request nothing. */
	@Test
	public void networkDownAndBadAnswer() throws Exception {
		TestSupport.server();
		String port = System.getProperty("http.proxyPort");
		int closed;
		// Port 0 picks a free port, and closing the socket leaves nothing listening there, so
		// connecting through it is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		// Every request goes through http.proxyPort. The finally restores the server's port so the
		// later sends in this test reach it again.
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			Reply down = send(HttpUrls.HOST, 16, NameValuePairBuilder.getInstance().buildBalancePair(null));
			// The tag comes back unchanged on a failure too.
			assertEquals(16, down.tag);
			assertEquals(1001, down.code);
		} finally {
			System.setProperty("http.proxyPort", port);
		}

		// the store page is HTML, as a portal page would be where the book detail's JSON is expected
		Reply bad = send(HttpUrls.BASE + "app.e", 1, NameValuePairBuilder.getInstance().getBaseNamePair());
		assertEquals(1000, bad.code);
		assertEquals("receive data error", bad.err);
		assertNull(bad.result);

		Reply cancelled = new Reply();
		int id = NetManager.getHttpConnect().sendRequest(HttpUrls.BOOK_CHAPTER, 4,
				NameValuePairBuilder.getInstance().buildChapterPair("100101", "1001", 3), cancelled);
		// The request is cancelled before its answer can arrive; run(500) then gives any late
		// callback time to show up.
		NetManager.getHttpConnect().cancelRequestById(id);
		TestSupport.run(500);
		assertFalse(cancelled.done);
		assertNotNull(send(HttpUrls.BOOK_CHAPTER, 4, NameValuePairBuilder.getInstance().buildChapterPair("100101",
				"1001", 3)).result); // the client still works after the failures
	}

	/** Values with spaces, '&' and '+' reach the server whole: a feedback question as the user typed it. */
	@Test
	public void valuesReachServerWhole() throws Exception {
		// If the values were badly encoded, '&' would split the parameters and '+' would turn into
		// a space.
		String question = "字太小 & 翻页慢, 1+1=2?";
		Reply r = new Reply();
		UserManager.getUserHandler().requestFeedBack(r, question, "qq 10001");
		await(r);
		// TestSupport.server() records each feedback it receives, in order; the last entry is this
		// one.
		List<String> feedback = TestSupport.server().feedback;
		String last = feedback.get(feedback.size() - 1);
		// Each recorded line has the form "... contact=<contact> model=...: <question>".
		assertTrue(last, last.contains(" contact=qq 10001 model=") && last.endsWith(": " + question));
	}

	/**
	 * A body that stops half way: the screen gets a network error (1001). A request cancelled while its body
	 * arrives sends one cancel message and nothing else.
	 */
	@Test
	public void bodyCutOffOrCancelled() throws Exception {
		TestSupport.server();
		String port = System.getProperty("http.proxyPort");
		// asked counts down once per request whose headers the proxy has read. cancelled holds
		// back the second answer until the cancel has been made.
		CountDownLatch asked = new CountDownLatch(2), cancelled = new CountDownLatch(1);
		// A backlog of 2 holds both connections if the second arrives before the first is
		// accepted.
		try (ServerSocket s = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			Thread proxy = new Thread(() -> {
				try {
					for (int i = 0; i < 2; i++) {
						try (Socket c = s.accept()) {
							BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
							// Reads the request headers up to the blank line that ends them.
							while (!in.readLine().isEmpty()) {
							}
							asked.countDown();
							// The second request waits here, so the cancel always lands before any
							// of its body is sent.
							if (i == 1) {
								cancelled.await();
							}
							OutputStream out = c.getOutputStream();
							// Both answers promise 30000 bytes. The first sends only 10000 and
							// then closes, which is the cut-off body.
							out.write("HTTP/1.1 200 OK\r\nContent-Length: 30000\r\n\r\n".getBytes("US-ASCII"));
							out.write(new byte[i == 0 ? 10000 : 30000]);
							out.flush();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			// A daemon thread, so a proxy stuck in accept cannot keep the JVM alive.
			proxy.setDaemon(true);
			proxy.start();
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));

			Reply cut = send(HttpUrls.HOST, 16, NameValuePairBuilder.getInstance().buildBalancePair(null));
			assertEquals(1001, cut.code);

			List<NetMessage.NetMessageType> messages = new ArrayList<NetMessage.NetMessageType>();
			ASIHttpRequest request = new ASIHttpRequest();
			request.setUrl(HttpUrls.HOST);
			request.setRequestTag(16);
			// Collects the types of the messages the request posts. run(100) below delivers them
			// on the main looper.
			request.setCbkHandler(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					messages.add(((NetMessage) msg.obj).getMessageType());
				}
			});
			// The request runs on its own thread rather than through NetManager, so its raw
			// messages can be seen.
			Thread worker = new Thread(new FutureTask<String>(request));
			worker.start();
			// Returns once the second request's headers are in, that is, while its body is still
			// pending.
			asked.await();
			request.cancelRequest();
			cancelled.countDown();
			worker.join(10000);
			proxy.join(10000);
			TestSupport.run(100);
			// Exactly one NetCancel, with no error and no result after it.
			assertEquals(Arrays.asList(NetMessage.NetMessageType.NetCancel), messages);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
