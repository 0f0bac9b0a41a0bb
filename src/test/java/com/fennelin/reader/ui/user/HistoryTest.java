/*
 * Walks the recharge-history and purchase-history screens the way a user would, under Robolectric,
 * against the test server reached through TestSupport.http. Each test seeds its data through the
 * server's test endpoints, builds the activity, then polls with TestSupport.until because lists
 * and balance arrive asynchronously. loginNewUser registers and logs in a fresh random account and
 * drops the activity starts the login caused, so later start checks see only the screen under
 * test; RechargeTest reuses it.
 */
package com.fennelin.reader.ui.user;

import static com.fennelin.TestSupport.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennelin.RealTabHost;
import com.fennelin.TestSupport;
import com.fennelin.reader.R;

import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 充值记录和消费历史：按用户的操作走一遍，对着替身服务器 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

	private static final Random RANDOM = new Random();

	/** DataManager keeps the application context of the JVM's first test: give each test its own databases. */
	@Before
	public void freshDatabases() throws Exception {
		// Without this, a user logged in by an earlier test would still be current, and the
		// not-logged-in checks would fail.
		TestSupport.freshData();
	}

	/** 在服务器上开一个账号并在登录界面登录，返回用户ID */
	static String loginNewUser() throws Exception {
		String uid = TestSupport.loginNewUser("r" + Math.abs(RANDOM.nextInt()), "pwd123");
		// Discards the activities the login flow started, so the next nextStarted or
		// getNextStartedActivity returns one launched by the screen under test.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return uid;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 6. 充值记录：未登录(1004)去登录；无记录；本周分页、滚到底取下一页；更早 */
	@Test
	public void rechargeHistory() throws Exception {
		TestSupport.server();
		UserPayHistoryActivity nobody = Robolectric.buildActivity(UserPayHistoryActivity.class).setup().get();
		Intent login = TestSupport.nextStarted();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(nobody.isFinishing());
		assertEquals(nobody.getString(R.string.user_needlogin), ShadowToast.getTextOfLatestToast());

		String uid = loginNewUser();
		UserPayHistoryActivity empty = Robolectric.buildActivity(UserPayHistoryActivity.class).setup().get();
		// A fresh account has no recharges, so the list gives way to the error view carrying the
		// no-history text.
		assertTrue(TestSupport.until(() -> empty.findViewById(R.id.consume_error_view).getVisibility() == View.VISIBLE));
		assertEquals(empty.getString(R.string.recharge_text_nohis), text(empty, R.id.consume_error_textview));

		// 25 this-week credits of 1 to 25 units with way=1, plus one of 99 units with way=4 dated
		// 40 days back; a page holds 20 rows, so this week spans two pages, 20 then 5.
		for (int i = 0; i < 25; i++) {
			http("http://books.example/test/credit?userid=" + uid + "&amount=" + (i + 1) + "&way=1");
		}
		http("http://books.example/test/credit?userid=" + uid + "&amount=99&way=4&daysago=40");
		UserPayHistoryActivity h = Robolectric.buildActivity(UserPayHistoryActivity.class).setup().get();
		ListView list = (ListView) h.findViewById(R.id.user_consume_recharge_listview);
		assertTrue(TestSupport.until(() -> list.getAdapter().getCount() == 20));
		View first = list.getAdapter().getView(0, null, list);
		assertTrue(text(first, R.id.recharge_money).matches("\\d+个"));
		assertEquals("移动用户充值", text(first, R.id.recharge_type));
		assertEquals("成功", text(first, R.id.recharge_state));

		ShadowToast.reset();
		// Selecting row 19, the last of the first page, counts as reaching the bottom and fetches
		// page two: 20 + 5 = 25 rows, and the toast says everything is loaded.
		list.setSelection(19);
		assertTrue(TestSupport.until(() -> list.getAdapter().getCount() == 25));
		assertEquals(h.getString(R.string.user_consumehistory_getall), ShadowToast.getTextOfLatestToast());

		TabHost tabs = (TabHost) h.findViewById(R.id.consume_tab_host);
		tabs.getTabWidget().getChildAt(1).performClick();
		// Only a lower bound is checked, with the tab index, since the wait just needs tab 1
		// current and at least a page listed.
		assertTrue(TestSupport.until(() -> list.getAdapter().getCount() >= 20 && tabs.getCurrentTab() == 1));
		tabs.getTabWidget().getChildAt(2).performClick();
		// Only the 40-day-old credit falls in the third tab, so it is the single row, shown with
		// its way=4 label.
		assertTrue(TestSupport.until(() -> list.getAdapter().getCount() == 1));
		View before = list.getAdapter().getView(0, null, list);
		assertEquals("99个", text(before, R.id.recharge_money));
		assertEquals("支付宝充值", text(before, R.id.recharge_type));
	}

	/** 7. 消费历史：余额（点一下刷新）和服务器上的购买记录，按本和按章 */
	@Test
	public void consumptionHistory() throws Exception {
		String uid = loginNewUser();
		http("http://books.example/test/credit?userid=" + uid + "&amount=100");
		assertEquals("0", new JSONObject(http("http://books.example/wapbook?rpt=buybook&userid=" + uid + "&oid=1001"))
				.getString("resultCode"));
		assertEquals("0", new JSONObject(http("http://books.example/achapter!chapterBuy.e?userid=" + uid
				+ "&oid=1002&buychapters=100204,100205,100206")).getString("resultCode"));

		UserBuyHistoryActivity h = Robolectric.buildActivity(UserBuyHistoryActivity.class).setup().get();
		ListView list = (ListView) h.findViewById(R.id.user_consumption_lv);
		assertTrue(TestSupport.until(() -> list.getAdapter().getCount() == 2));
		// The refresh click must show 100 credited minus the 20 and 8 the two rows charge: 100 -
		// 20 - 8 = 72.
		h.findViewById(R.id.user_balance_ll).performClick();
		assertTrue(TestSupport.until(() -> text(h, R.id.user_balance_textview).equals("当前余额:72 e币")));
		// Rows are joined as name|what|price; and matched with contains, so the check does not
		// depend on the order the server lists the purchases in.
		String rows = "";
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows += text(row, R.id.consum_bookname) + "|" + text(row, R.id.consum_buywhat) + "|"
					+ text(row, R.id.buy_consum_money) + ";";
		}
		assertTrue(rows, rows.contains("|按本订购|20;"));
		assertTrue(rows, rows.contains("|按章订购(订购3章)|8;"));
		UserBuyHistoryActivity again = Robolectric.buildActivity(UserBuyHistoryActivity.class).setup().get();
		// Checked without waiting: a new screen must show at creation the balance the first one
		// fetched.
		assertEquals("当前余额:72 e币", text(again, R.id.user_balance_textview));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
