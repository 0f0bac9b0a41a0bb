/*
 * Robolectric tests for the web store, search, list and notice screens. The shadow WebView runs no
 * scripts, so the tests call the WebViewClient callbacks and the registered bridge object
 * directly, then check loaded URLs, started intents and dialogs. Helpers fetch a view's shadow,
 * find the most recently shown loading dialog and send a full back-key press. The tests cover
 * entry from the shelf, back through page history, the offline error view and retry, link routing
 * and each bridge call.
 */
package com.fennelin.reader.ui;

import static com.fennelin.TestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.TestSupport;
import com.fennelin.js.JsBridgeInterface;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.user.UserRechargeCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** 书城、搜索页和网页里的 window.fennelinWebView（Robolectric 的 WebView 不跑脚本：按页面的调用方式直接调桥） */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private static ShadowWebView web(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id));
	}

	/**
	 * Scans all shown dialogs and keeps the last LoadingDialog, or null if none is shown, so
	 * callers should reset ShadowDialog first.
	 */
	private static Dialog loading() {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			found = d instanceof com.fennelin.widget.LoadingDialog ? d : found;
		}
		return found;
	}

	/**
	 * Sends both down and up, a full key press, so a screen reacting to either event sees the back
	 * key.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** 1. 书架的书城图标 → 书城(app.e)；搜索图标 → 搜索页(search.e)；返回键先走网页历史；断网时显示网络错误和重试 */
	@Test
	public void storeFromShelf() throws Exception {
		TestSupport.server();
		BookStandActivity shelf = Robolectric.buildActivity(BookStandActivity.class).setup().get();
		ListView shelves = (ListView) shelf.findViewById(R.id.grid_shelves);
		// Waiting for more than one shelf entry makes sure the shelf has finished loading before
		// the store icon is clicked.
		assertTrue(TestSupport.until(() -> shelves.getAdapter() != null && shelves.getAdapter().getCount() > 1));
		// Clears earlier dialogs so loading() finds the store's own loading dialog.
		ShadowDialog.reset();
		shelf.findViewById(R.id.bookstoreicon).performClick();
		BookStoreActivity store = follow(BookStoreActivity.class);
		ShadowWebView page = web(store, R.id.bookstore_webview);
		assertTrue(page.getLastLoadedUrl().startsWith("http://books.example/app.e?qd=fennelin&userId="));
		Dialog loading = loading();
		assertTrue(loading.isShowing()); // 加载中，页面加载完关闭
		// The page never really loads, so the finish callback is invoked by hand to check that it
		// closes the loading dialog.
		page.getWebViewClient().onPageFinished((WebView) store.findViewById(R.id.bookstore_webview), page.getLastLoadedUrl());
		assertFalse(loading.isShowing());

		store.findViewById(R.id.usersearch_iv).performClick();
		BookListActivity search = follow(BookListActivity.class);
		assertEquals("搜索", ((TextView) search.findViewById(R.id.bookstore_title_tv)).getText().toString());
		assertTrue(web(search, R.id.bookstore_webview).getLastLoadedUrl()
				.startsWith("http://books.example/search.e?qd=fennelin&userid="));

		// Two history entries make going back possible; the first back steps the WebView back once
		// and keeps the screen open, and with one entry left the second back finishes it.
		page.pushEntryToHistory(page.getLastLoadedUrl()); // 在页面里点了一个链接
		page.pushEntryToHistory("http://books.example/search.e?keyword=x");
		back(store);
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(store.isFinishing());
		back(store);
		assertTrue(store.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) store.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network so it can be restored after the offline part.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the store shows the error view instead of the WebView, and
		// retrying while still offline only shows a toast.
		BookStoreActivity offline = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		View error = offline.findViewById(R.id.ll_netrror_view);
		assertTrue(error.isShown());
		assertFalse(offline.findViewById(R.id.bookstore_webview).isShown());
		offline.findViewById(R.id.network_frsh).performClick();
		assertEquals("网络异常,请检查网络!", ShadowToast.getTextOfLatestToast());
		assertTrue(error.isShown());
		// After the network is restored, one retry hides the error, shows the WebView and reloads
		// it exactly once.
		shadowOf(cm).setActiveNetworkInfo(network);
		offline.findViewById(R.id.network_frsh).performClick();
		assertFalse(error.isShown());
		assertTrue(offline.findViewById(R.id.bookstore_webview).isShown());
		assertEquals(1, web(offline, R.id.bookstore_webview).getReloadInvocations());
	}

	/** 1. 书城、列表页、活动页里点链接：站内链接在页内打开（书城补上 qd 和 userId）；站外链接交给浏览器，不进带桥的 WebView */
	@Test
	public void linksInThePages() throws Exception {
		TestSupport.server();
		BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		Intent listIntent = new Intent(store, BookListActivity.class).putExtra("title", "排行").putExtra("url", "http://books.example/app.e?type=top");
		BookListActivity list = Robolectric.buildActivity(BookListActivity.class, listIntent).setup().get();
		NoticeAcitivity.launch(store, "http://books.example/notice.e?id=1");
		NoticeAcitivity notice = follow(NoticeAcitivity.class);
		// For each of the three screens, an outside link is reported as handled, is not loaded in
		// the WebView and is passed to a VIEW intent with the same link.
		for (Activity a : new Activity[] { store, list, notice }) {
			WebView view = (WebView) a.findViewById(a == notice ? R.id.notice_webview : R.id.bookstore_webview);
			String before = shadowOf(view).getLastLoadedUrl();
			assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/win.html"));
			assertEquals(before, shadowOf(view).getLastLoadedUrl());
			Intent browser = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("http://elsewhere.example/win.html", browser.getDataString());
		}
		WebView page = (WebView) store.findViewById(R.id.bookstore_webview);
		// A store link inside the site loads in place with qd and userId appended after its own
		// query with an ampersand, while the notice screen loads such a link unchanged.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://books.example/app.e?type=new"));
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://books.example/app.e?type=new&qd=fennelin&userId="));
		page = (WebView) notice.findViewById(R.id.notice_webview);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://books.example/notice.e?id=2"));
		assertEquals("http://books.example/notice.e?id=2", shadowOf(page).getLastLoadedUrl());
	}

	/** 2. 三个 WebView 里的桥：书籍详情、列表页（补 qd 和 userid）、充值中心、加载框 */
	@Test
	public void pagesCallTheApp() throws Exception {
		TestSupport.server();
		// Logs in a new user named from nanoTime modulo 100000000, which avoids clashing with
		// names from earlier runs.
		String userid = TestSupport.loginNewUser("s" + System.nanoTime() % 100000000, "secret1");
		BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		// Takes the object the store registered under the JavaScript name that pages call, and
		// invokes its methods as a page script would.
		JsBridgeInterface bridge = (JsBridgeInterface) web(store, R.id.bookstore_webview).getJavascriptInterface("fennelinWebView");
		bridge.callBookDetail("1002", "24");
		Intent detail = shadowOf(store).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("oid"));
		assertEquals("24", detail.getStringExtra("tagid"));

		// The list screen gets the given title, and its URL gains qd and a lowercase userid
		// carrying the new user's id.
		bridge.callWebView("排行", "http://books.example/app.e?type=top");
		BookListActivity list = follow(BookListActivity.class);
		assertEquals("排行", ((TextView) list.findViewById(R.id.bookstore_title_tv)).getText().toString());
		assertEquals("http://books.example/app.e?type=top&qd=fennelin&userid=" + userid,
				web(list, R.id.bookstore_webview).getLastLoadedUrl());

		// The list screen registers its own bridge, which opens the recharge center and shows and
		// hides the loading dialog.
		bridge = (JsBridgeInterface) web(list, R.id.bookstore_webview).getJavascriptInterface("fennelinWebView");
		bridge.callRechargeView();
		follow(UserRechargeCenterActivity.class);
		bridge.showLoading();
		Dialog loading = loading();
		assertTrue(loading.isShowing());
		bridge.stopLoading();
		assertFalse(loading.isShowing());

		NoticeAcitivity.launch(store, "http://books.example/notice.e?id=1");
		NoticeAcitivity notice = follow(NoticeAcitivity.class);
		// The notice screen's bridge opens book details the same way, passing the book id as the
		// oid extra.
		bridge = (JsBridgeInterface) web(notice, R.id.notice_webview).getJavascriptInterface("fennelinWebView");
		bridge.callBookDetail("1001", "23");
		assertEquals("1001", shadowOf(notice).getNextStartedActivity().getStringExtra("oid"));
	}
}
