/*
 * Drives the account screens under Robolectric against the test server: switching accounts,
 * forgotten password, password change, rebinding the phone, binding an account to a phone,
 * settings, feedback and about. serverAccount creates accounts straight through the server's HTTP
 * API, optionally binding a phone with a code read back from the test code endpoint, and
 * TestSupport.login makes one current. Each step types into fields, clicks, and reads the toast or
 * the next started screen; current() reads the logged-in user from the local database, so asserts
 * on it show what the app stored, not only what the server holds.
 */
package com.fennelin.reader.ui.user;

import static com.fennelin.TestSupport.follow;
import static com.fennelin.TestSupport.http;
import static com.fennelin.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennelin.TestSupport;
import com.fennelin.database.DataManager;
import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.AboutActivity;
import com.fennelin.reader.ui.FeedBackActivity;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.SharedPrefUtil;
import com.fennelin.reader.util.UserUtils;
import com.fennelin.reader.util.Utils;
import com.fennelin.service.UpdateAppService;
import com.fennelin.tools.FileHelper;

import java.time.Duration;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 账号、设置、反馈、关于：每个任务按用户的操作走一遍，对着替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	private static final Random RANDOM = new Random();

	// ------------------------------------------------------------------ helpers

	/** 服务器最近发到这个手机的验证码 */
	private static String code(String phone) throws Exception {
		// The test endpoint returns the code as the whole response body, so it can be typed
		// straight into a code field.
		return http("http://books.example/test/code?phone=" + phone);
	}

	private static String newPhone() {
		// Eleven digits: 139 plus the random number zero-padded to eight, so 42 gives 13900000042.
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** 在服务器上开一个账号（有手机号时先绑定），返回账号名 */
	private static String serverAccount(String pwd, String phone) throws Exception {
		TestSupport.server();
		// A random name keeps accounts apart from ones made earlier on the same server.
		String account = "u" + Math.abs(RANDOM.nextInt());
		JSONObject reg = new JSONObject(http("http://books.example/wapbook?rpt=register&account=" + account + "&pwd=" + pwd));
		if (phone != null) {
			// Binding takes three calls: register gives the id, appreset sends a code to the
			// phone, and resetaccount presents that code with the password.
			String id = reg.getJSONObject("data").getString("id");
			http("http://books.example/wapbook?rpt=appreset&userid=" + id + "&mobile=" + phone);
			http("http://books.example/wapbook?rpt=resetaccount&userid=" + id + "&mobile=" + phone + "&pwd=" + pwd
					+ "&vericode=" + code(phone));
		}
		// Returns the account name, not the id, and logs nobody in.
		return account;
	}

	private static User.UserInfo current() {
		return DataManager.getUserDbHandler().getLoginUser();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 点一下，等到出现新的提示，返回提示文字 */
	private static String clickForToast(Activity a, int id) throws Exception {
		// Resetting first makes the wait below end only on a toast raised by this click, not one
		// left from an earlier step.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		assertTrue(TestSupport.until(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	/** 1. 切换账号：输入检查、服务器拒绝、登录成功后成为当前账号，resiger.pt 跟着变，等登录结果的界面拿到结果 */
	@Test
	public void loginSwitchesAccount() throws Exception {
		String a = serverAccount("aaaaaa", null);
		String b = serverAccount("bbbbbb", null);
		login(a, "aaaaaa");
		User.UserInfo first = current();
		assertEquals(a, first.getUserName());

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Both fields empty: the name check fires first.
		assertEquals(login.getString(R.string.user_login_name_null), clickForToast(login, R.id.loginbtn));
		type(login, R.id.accountnumtext, b);
		type(login, R.id.pwdtext, "bbb");
		// A three-letter password gets the app's own message, while the well-formed wrong one
		// below gets the server's reply.
		assertEquals(login.getString(R.string.user_pwd_error), clickForToast(login, R.id.loginbtn));
		type(login, R.id.pwdtext, "wrong-pwd");
		assertEquals("账号或密码错误", clickForToast(login, R.id.loginbtn));
		assertFalse(login.isFinishing());
		// A refused login leaves the screen open and the previous user current.
		assertEquals(first.getUserId(), current().getUserId());

		type(login, R.id.pwdtext, "bbbbbb");
		assertEquals("账号切换成功", clickForToast(login, R.id.loginbtn));
		assertTrue(login.isFinishing());
		// Finishing with RESULT_CODE_LOGIN tells a screen that started login for a result that the
		// account switched.
		assertEquals(ConstantUtil.RESULT_CODE_LOGIN, shadowOf(login).getResultCode());
		User.UserInfo now = current();
		assertEquals(b, now.getUserName());
		// The earlier account keeps its row in the local database after the switch; getUserById
		// must still find it.
		assertNotEquals(2, DataManager.getUserDbHandler().getUserById(first.getUserId()).getUserState());
		// resiger.pt is a JSON file under the save path's fennelinReader folder; its userid must
		// follow the login.
		String saved = FileHelper.getJsonStringFromJsonFile(Utils.getSavePath(login, 0) + "/fennelinReader/resiger.pt");
		assertEquals(now.getUserId(), new JSONObject(saved).getString("userid"));
	}

	/** 2. 忘记密码：手机号取验证码，验证码加新密码重设；重发按钮的倒计时 */
	@Test
	public void forgotPasswordResetsIt() throws Exception {
		String phone = "182" + newPhone().substring(3); // a 182 number passes the check
		String account = serverAccount("oldpwd1", phone);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.forgettv).performClick();
		Activity forget = follow(UserforgetActivity.class);
		type(forget, R.id.user_mobile_edit, "12345");
		assertEquals(forget.getString(R.string.user_phone_error), clickForToast(forget, R.id.user_forget_btn));
		type(forget, R.id.user_mobile_edit, phone);
		// A valid number makes the server send a code, opens the reset screen and closes this one.
		forget.findViewById(R.id.user_forget_btn).performClick();
		Activity reset = follow(UserResetPwdActivity.class);
		assertTrue(forget.isFinishing());
		String first = code(phone);

		Button resend = (Button) reset.findViewById(R.id.getvercode_btn);
		assertTrue(resend.getText().toString().startsWith("重新获取("));
		assertFalse(resend.isClickable());
		// Advancing the main looper's clock by 121 seconds runs the countdown out, so it lasts no
		// longer than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("重新获取", resend.getText().toString());
		assertTrue(resend.isClickable());
		assertEquals("验证码已发送到" + phone, clickForToast(reset, R.id.getvercode_btn));
		assertFalse(resend.isClickable());
		String second = code(phone);

		type(reset, R.id.pwd_edit, "newpwd1");
		// The server may issue the same code again; only when it differs can the first one be
		// checked as rejected.
		if (!first.equals(second)) {
			type(reset, R.id.vercode_edit, first);
			assertEquals("验证码错误", clickForToast(reset, R.id.forgetpwd_btn));
		}
		type(reset, R.id.vercode_edit, second);
		assertEquals("密码设置成功", clickForToast(reset, R.id.forgetpwd_btn));
		assertTrue(reset.isFinishing());
		// Logging in with the new password shows the server stored it.
		login(account, "newpwd1");
		assertEquals(account, current().getUserName());
	}

	/** 3. 我的账号 → 修改密码（新密码 6–16 位），本地保存的密码跟着变 */
	@Test
	public void changePassword() throws Exception {
		String account = serverAccount("first1", null);
		login(account, "first1");
		Activity my = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		my.findViewById(R.id.update_pwd_ll).performClick();
		Activity modify = follow(UserModifypwdActivity.class);
		type(modify, R.id.oldpwd_edit, "first1");
		assertEquals(modify.getString(R.string.user_modifypwd_pwd_null), clickForToast(modify, R.id.user_modifypwd_btn));
		// 17 characters, one past the 16 allowed.
		type(modify, R.id.newpwd_edit, "12345678901234567");
		assertEquals(modify.getString(R.string.user_modifypwd_newpwd_error), clickForToast(modify, R.id.user_modifypwd_btn));
		type(modify, R.id.oldpwd_edit, "wrong1");
		type(modify, R.id.newpwd_edit, "second2");
		// With both fields well-formed, the wrong old password is refused by the server and the
		// locally stored password must stay first1.
		assertEquals("原密码错误", clickForToast(modify, R.id.user_modifypwd_btn));
		assertEquals("first1", current().getPassword());
		type(modify, R.id.oldpwd_edit, "first1");
		assertEquals(modify.getString(R.string.user_modifypwd_success), clickForToast(modify, R.id.user_modifypwd_btn));
		assertTrue(modify.isFinishing());
		assertEquals("second2", current().getPassword());
	}

	/** 电信号段的手机号认作电信 */
	@Test
	public void aTelecomNumberIsTelecom() {
		// 189 is a telecom prefix, for which getMobileType answers 3.
		assertEquals(3, UserUtils.getMobileType("18912345678"));
	}

	/** 4. 更换绑定手机：验证码发到原手机，再填新手机号和验证码 */
	@Test
	public void changeBoundPhone() throws Exception {
		String oldPhone = newPhone();
		String account = serverAccount("phone1", oldPhone);
		login(account, "phone1");
		assertEquals(oldPhone, current().getPhoneNumber());
		Activity my = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		my.findViewById(R.id.update_account_ll).performClick();
		Activity modify = follow(UserModityAccountActivity.class);
		// The code goes to the bound old phone without any number being typed.
		assertEquals("验证码已发送到" + oldPhone, clickForToast(modify, R.id.getvercode_btn));
		String newPhone = newPhone();
		type(modify, R.id.mobile_edit, newPhone);
		// New number but empty code field: the code format check rejects it.
		assertEquals("验证码格式错误!", clickForToast(modify, R.id.motify_account_btn));
		type(modify, R.id.vercode_edit, code(oldPhone));
		modify.findViewById(R.id.motify_account_btn).performClick();
		// The change completes asynchronously, so the wait is on the screen finishing.
		assertTrue(TestSupport.until(modify::isFinishing));
		assertEquals(newPhone, current().getPhoneNumber());
		// Logging in with the new number as account name shows the server rebound it.
		login(newPhone, "phone1");
	}

	/** 5. 重设账号：验证码发到手机，验证码加密码，账号绑定这个手机和密码 */
	@Test
	public void resetAccountBindsPhoneAndPassword() throws Exception {
		String account = serverAccount("reset1", null);
		login(account, "reset1");
		Activity start = Robolectric.buildActivity(UserResetActivity.class).setup().get();
		type(start, R.id.user_mobile_edit, "1234");
		assertEquals(start.getString(R.string.user_phone_error), clickForToast(start, R.id.user_resetpwd_btn));
		String phone = newPhone();
		type(start, R.id.user_mobile_edit, phone);
		assertEquals("验证码已发送到" + phone, clickForToast(start, R.id.user_resetpwd_btn));
		Activity end = follow(UserResetAccountActivity.class);
		type(end, R.id.pwd_edit, "bound12");
		type(end, R.id.vercode_edit, "12");
		assertEquals("验证码格式错误!", clickForToast(end, R.id.user_account_btn));
		type(end, R.id.vercode_edit, code(phone));
		// Only a toast's arrival is awaited; the binding is checked through the finished screen
		// and the local user.
		clickForToast(end, R.id.user_account_btn);
		assertTrue(end.isFinishing());
		assertEquals(phone, current().getPhoneNumber());
		assertEquals("bound12", current().getPassword());
		login(phone, "bound12");
	}

	/** 6. 设置：推送开关（读写同一个默认值）、检查更新（对话框 → UpdateAppService）、切换账号、反馈、关于 */
	@Test
	public void settings() throws Exception {
		TestSupport.server();
		UserSettingActivity setting = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		TextView toggle = (TextView) setting.findViewById(R.id.push_toggle_text);
		// 没设过：推送是开的（AlarmReceiver 也按 true 读），开关显示同一状态
		assertEquals(R.drawable.setting_btn_off, shadowOf(toggle.getBackground()).getCreatedFromResId());
		// The colour before the click is kept so the test can check the toggle's look really
		// changes, not only its resource id.
		int off = ((GradientDrawable) toggle.getBackground()).getColor().getDefaultColor();
		toggle.performClick();
		// Read with default true, the default an untouched setting has, so false here means the
		// click wrote it.
		assertFalse(SharedPrefUtil.getBoolean(SharedPrefUtil.ALLOW_PUSH_BOOLEAN, true, setting));
		assertEquals(R.drawable.setting_btn_on, shadowOf(toggle.getBackground()).getCreatedFromResId());
		assertNotEquals(off, ((GradientDrawable) toggle.getBackground()).getColor().getDefaultColor());
		setting.findViewById(R.id.setting_update_rl).performClick();
		// The update check is asynchronous: wait until the dialog exists and has its left button.
		assertTrue(TestSupport.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_left_ll) != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.softupdate_title),
				((TextView) dialog.findViewById(R.id.dialog_common_title)).getText().toString());
		// The left button starts UpdateAppService with the apk URL from the server's answer as
		// remoteUrl.
		dialog.findViewById(R.id.dialog_common_left_ll).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateAppService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://books.example/apk/fennelin-reader-1.1.apk", service.getStringExtra("remoteUrl"));

		setting.findViewById(R.id.setting_changerlongin_rl).performClick();
		follow(UserLoginActivity.class);
		setting.findViewById(R.id.setting_feedback_rl).performClick();
		follow(FeedBackActivity.class);
		setting.findViewById(R.id.setting_about_rl).performClick();
		follow(AboutActivity.class);
	}

	/** 7. 反馈：问题（1–255 字）和联系方式送到服务器；空问题被拒 */
	@Test
	public void feedbackReachesServer() throws Exception {
		TestSupport.server();
		Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertEquals(feedback.getString(R.string.user_feedback_null_hint), clickForToast(feedback, R.id.feedback_confirm));
		// The random suffix makes this run's entry identifiable among feedback already on the
		// server.
		String question = "翻页太慢, 字体小 " + RANDOM.nextInt(100000);
		type(feedback, R.id.feedback_edittext, question);
		assertEquals("请输入联系方式", clickForToast(feedback, R.id.feedback_confirm));
		type(feedback, R.id.feedback_phone, "qq 12345");
		assertEquals(feedback.getString(R.string.user_feedback_success_hint), clickForToast(feedback, R.id.feedback_confirm));
		assertTrue(feedback.isFinishing());
		// The last entry of the server's list is the one just sent, holding contact= and ending in
		// ': ' plus the question.
		String last = TestSupport.server().feedback.get(TestSupport.server().feedback.size() - 1);
		assertTrue(last, last.endsWith(": " + question) && last.contains("contact=qq 12345"));
	}

	/** 8. 关于：显示关于页 */
	@Test
	public void aboutShowsThePage() throws Exception {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.user_tilte_tv)).getText().toString());
		// The back arrow finishes the page.
		about.findViewById(R.id.userback_iv).performClick();
		assertTrue(about.isFinishing());
	}
}
