/*
 * Exercises the recharge center and each pay screen under Robolectric: mobile web pay, unicom and
 * telecom SMS, the secure-pay order and the Huafubao plugin flow. Accounts come from
 * HistoryTest.loginNewUser, and screens that need a user are first built with nobody logged in to
 * check they send the user to login. Statistics events and secure-pay orders are read back from
 * ShadowLog, where StatService and MobileSecurePayer write them, and packages are marked installed
 * through the shadow package manager so install checks pass. No payment succeeds, so each flow
 * ends at its not-paid answer.
 */
package com.fennelin.reader.ui.user;

import static com.fennelin.TestSupport.http;
import static com.fennelin.reader.ui.user.HistoryTest.loginNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallanex.huafubao.HuafubaoPayActivity;
import com.fennelin.TestSupport;
import com.fennelin.reader.R;
import com.fennelin.recharge.alipay.AliPayActivity;
import com.fennelin.recharge.hua.HuaFuBaoActivity;
import com.fennelin.recharge.rdo.RdoNextActivity;
import com.fennelin.recharge.rdo.RdoPayActivity;
import com.fennelin.recharge.telecomnun.TelecomnunRechargeAction;
import com.fennelin.recharge.uniom.UniomRechargeActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 充值：充值中心、移动、联通/电信短信、支付宝、话付宝。支付服务的替身只会回答"未支付" */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargeTest {

	@Before
	public void freshDatabases() throws Exception {
		TestSupport.freshData();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 最近一条该标签的日志 */
	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Returns null when nothing was logged under the tag; clickRow uses the result directly,
		// so it needs an event to have been logged.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	/** 点一行，返回它记下的统计事件和它打开的界面 */
	private static String clickRow(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		String event = lastLog("StatService");
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// StatService logs onEvent id=<id> label=...; the id starts at index 11, so searching for
		// a space from 14 skips the one after onEvent and stops where the id ends, for ids of
		// three or more characters: onEvent id=iap_btn label=... becomes onEvent id=iap_btn. A
		// click that starts nothing reports null.
		return event.substring(0, event.indexOf(' ', 14)) + " -> "
				+ (next == null ? null : next.getComponent().getShortClassName());
	}

	private static void installPackage(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		// Afterwards getPackageInfo for this name succeeds, which is the test
		// Huafubao.isPluginInstalled makes.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** 1. 充值中心：余额显示并可刷新；四种充值方式各记一个统计事件并打开各自的界面 */
	@Test
	public void rechargeCenter() throws Exception {
		String uid = loginNewUser();
		http("http://books.example/test/credit?userid=" + uid + "&amount=30");
		UserRechargeCenterActivity c = Robolectric.buildActivity(UserRechargeCenterActivity.class).setup().get();
		assertTrue(TestSupport.until(() -> text(c, R.id.user_account_tv).equals("30")));
		http("http://books.example/test/credit?userid=" + uid + "&amount=5");
		// The refresh click must pick up the extra 5 credited on the server: 30 + 5 = 35.
		c.findViewById(R.id.changer_user_info).performClick();
		assertTrue(TestSupport.until(() -> text(c, R.id.user_account_tv).equals("35")));

		assertEquals("onEvent id=iap_btn -> com.fennelin.recharge.rdo.RdoPayActivity", clickRow(c, R.id.ydpay_ll));
		assertEquals("onEvent id=uniom_btn -> com.fennelin.recharge.uniom.UniomRechargeActivity", clickRow(c, R.id.unicom_ll));
		assertEquals("onEvent id=lt_btn -> com.fennelin.recharge.telecomnun.TelecomnunRechargeAction",
				clickRow(c, R.id.telecomnun_ll));
		// The secure-pay row opens its screen only once this package is installed; without it the
		// alipay test gets a confirm dialog instead.
		installPackage("com.alipay.android.app");
		assertEquals("onEvent id=alipay_btn -> com.fennelin.recharge.alipay.AliPayActivity", clickRow(c, R.id.alipay_ll));
	}

	/** 2. 移动：没人登录时去登录；登录后选金额打开当前用户的支付页 */
	@Test
	public void chinaMobile() throws Exception {
		TestSupport.server();
		RdoPayActivity nobody = Robolectric.buildActivity(RdoPayActivity.class).setup().get();
		// With nobody logged in, the amount click leads to the login screen rather than the pay
		// page.
		nobody.findViewById(R.id.ten_charge_hua_ll).performClick();
		TestSupport.follow(UserLoginActivity.class);

		String uid = loginNewUser();
		RdoPayActivity pay = Robolectric.buildActivity(RdoPayActivity.class).setup().get();
		pay.findViewById(R.id.ten_charge_hua_ll).performClick();
		RdoNextActivity next = TestSupport.follow(RdoNextActivity.class);
		// The pay page is loaded into the WebView; its URL must carry the user id as cus_order
		// along with the asserted channel and fee code.
		String url = shadowOf((WebView) next.findViewById(R.id.paywebview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://www.139gz.com/rdo_pay.jsp?qd=YOUR_QD_ID&feecode=1007010&"));
		assertTrue(url, url.contains("&cus_order=" + uid + "&chanal=fennelin&"));
	}

	/** 3. 联通、电信：没人登录时去登录；选金额打开三行说明，点充值打开短信，发给该号码、内容是当前用户的指令 */
	@Test
	public void unicomAndTelecomSms() throws Exception {
		TestSupport.server();
		// Unlike the mobile screen, these two finish during setup and open login when nobody is
		// logged in, without waiting for a click.
		assertTrue(Robolectric.buildActivity(UniomRechargeActivity.class).setup().get().isFinishing());
		TestSupport.follow(UserLoginActivity.class);
		assertTrue(Robolectric.buildActivity(TelecomnunRechargeAction.class).setup().get().isFinishing());
		TestSupport.follow(UserLoginActivity.class);

		String uid = loginNewUser();
		UniomRechargeActivity unicom = Robolectric.buildActivity(UniomRechargeActivity.class).setup().get();
		// The two-unit option opens AlertPayHistory, whose three lines give the amount, the SMS
		// instruction ending in the user id with the number to send it to, and that a friend may
		// send it.
		unicom.findViewById(R.id.unicom_two_charge_ll).performClick();
		AlertPayHistory alert = TestSupport.follow(AlertPayHistory.class);
		assertEquals("联通用户充值", text(alert, R.id.user_tilte_tv));
		assertEquals("1.本次充值2元", text(alert, R.id.pay_msg_money));
		assertEquals("2.确认提交后，即编辑短信4#HJ133#2_" + uid + "并发送至10655556122后完成充值;", text(alert, R.id.pay_msg_tv));
		assertEquals("3.您也可以让朋友发送此短信帮你充值.", text(alert, R.id.pay_msg_alert_tv));
		// The pay button opens the SMS composer with ACTION_SENDTO: recipient in the smsto: URI,
		// instruction in the sms_body extra.
		alert.findViewById(R.id.pay_bt).performClick();
		Intent sms = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10655556122", sms.getDataString());
		assertEquals("4#HJ133#2_" + uid, sms.getStringExtra("sms_body"));

		TelecomnunRechargeAction telecom = Robolectric.buildActivity(TelecomnunRechargeAction.class).setup().get();
		telecom.findViewById(R.id.ten_charge_ll).performClick();
		alert = TestSupport.follow(AlertPayHistory.class);
		assertEquals("电信用户充值", text(alert, R.id.user_tilte_tv));
		assertEquals("1.本次充值10元", text(alert, R.id.pay_msg_money));
		alert.findViewById(R.id.pay_bt).performClick();
		sms = TestSupport.nextStarted();
		assertEquals("smsto:1066916504", sms.getDataString());
		assertEquals("1059#HJ359#2_" + uid, sms.getStringExtra("sms_body"));
	}

	/** 4. 支付宝：没有安全支付服务时请用户安装；有时选金额下单，显示未支付的回答 */
	@Test
	public void alipay() throws Exception {
		String uid = loginNewUser();
		UserRechargeCenterActivity c = Robolectric.buildActivity(UserRechargeCenterActivity.class).setup().get();
		c.findViewById(R.id.alipay_ll).performClick();
		// Without the secure-pay package the row asks to install it instead of starting a screen,
		// as the null next activity confirms.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.getString(R.string.confirm_install), shadowOf(ask).getMessage().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// After confirming, and once TestSupport.run(100) has passed, the toast reports that the
		// install package was not found.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.run(100);
		assertEquals("未找到安全支付服务安装包", ShadowToast.getTextOfLatestToast());

		installPackage("com.alipay.android.app");
		c.findViewById(R.id.alipay_ll).performClick();
		AliPayActivity pay = TestSupport.follow(AliPayActivity.class);
		pay.findViewById(R.id.ten_charge_ll).performClick();
		TestSupport.run(100);
		// MobileSecurePayer logs each order under its tag before answering, so the last entry is
		// the order this click built, with user id@@fennelin as body and a ten-unit total_fee.
		String order = lastLog("MobileSecurePayer");
		assertTrue(order, order.contains("&body=\"" + uid + "@@fennelin\"&total_fee=\"10\""));
		// MobileSecurePayer answers resultStatus 6001 with its cancel memo, which the app shows as
		// a 支付失败 dialog.
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付失败", shadowOf(answer).getTitle().toString());
		assertEquals("用户中途取消支付操作", shadowOf(answer).getMessage().toString());
	}

	/** 5. 话付宝：没人登录时去登录；下单(merPriv 带用户ID和渠道)，替身回答未支付；缺插件、没网络的提示；PayAlertActivity 能打开 */
	@Test
	public void huafubao() throws Exception {
		TestSupport.server();
		HuaFuBaoActivity nobody = Robolectric.buildActivity(HuaFuBaoActivity.class).setup().get();
		nobody.findViewById(R.id.two_charge_hua_ll).performClick();
		TestSupport.follow(UserLoginActivity.class);

		String uid = loginNewUser();
		HuaFuBaoActivity hua = Robolectric.buildActivity(HuaFuBaoActivity.class).setup().get();
		// On creation, with the plugin package not yet installed, the screen shows the
		// confirm-install dialog.
		assertEquals(hua.getString(R.string.confirm_install),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Huafubao.setRequest passes the field and network checks and fails the plugin check with
		// code 6; its message ends up as a toast.
		hua.findViewById(R.id.two_charge_hua_ll).performClick();
		assertEquals("请先安装话付宝支付插件", ShadowToast.getTextOfLatestToast());

		installPackage("com.dallanex.huafubao.plugin");
		hua.findViewById(R.id.ten_charge_hua_ll).performClick();
		// With the plugin installed, the order goes to HuafubaoPayActivity through
		// startActivityForResult with HUAFUBAOREQCODE 5554; the order extra is a HashMap copy of
		// the request params, whose merPriv joins user id, channel and platform with @@.
		ShadowActivity.IntentForResult req = shadowOf(hua).getNextStartedActivityForResult();
		assertEquals(5554, req.requestCode);
		Map<?, ?> order = (Map<?, ?>) req.intent.getSerializableExtra("order");
		assertEquals("3316|100|1000|" + uid + "@@fennelin@@android|宜搜书城充值10元", order.get("merId") + "|"
				+ order.get("goodsId") + "|" + order.get("amount") + "|" + order.get("merPriv") + "|" + order.get("goodsInf"));
		// Robolectric only records started activities, so the test builds the plugin screen with
		// that intent and feeds its result back through receiveResult; the not-paid answer becomes
		// a 支付失败 toast.
		Activity plugin = Robolectric.buildActivity(HuafubaoPayActivity.class, req.intent).setup().get();
		shadowOf(hua).receiveResult(req.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) hua.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isNetworkAvailable false; setRequest checks it before the
		// plugin, so error 7 is reported, and the app shows it as a 商户提示 dialog rather than a
		// toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		hua.findViewById(R.id.thirty_charge_hua_ll).performClick();
		TestSupport.run(50);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("商户提示", shadowOf(error).getTitle().toString());
		assertEquals("网络不可用，请检查网络设置", shadowOf(error).getMessage().toString());

		// Built without extras, the screen still shows the telecom title and stays open.
		Activity alert = Robolectric.buildActivity(PayAlertActivity.class).setup().get();
		assertEquals("电信用户充值", text(alert, R.id.user_tilte_tv));
		assertFalse(alert.isFinishing());
	}
}
