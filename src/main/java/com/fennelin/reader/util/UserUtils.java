/*
 * A singleton that forwards login requests to UserManager and turns its callbacks into Messages
 * for the Handler given to requestLogin. The static flag mCurrentRequestIsOn allows one login at a
 * time: requestLogin sets it, and onRequestSuccess, onRequestError or onCancel clears it. The
 * callbacks use mHandler, so requestLogin must run before any callback arrives. Toasts and dialogs
 * use the context from the latest getInstance call. Balance helpers store each user's balance as a
 * string in the "config" preferences under "user_balance_" plus the user id, defaulting to "0".
 */
package com.fennelin.reader.util;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelin.ReaderApplication;
import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.tools.MyLogger;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：提供用户管理协议内容有关接口和方法
 */
public class UserUtils implements IUserListener, DialogInterface.OnCancelListener{
	MyLogger mLogger = MyLogger.getLogger(BookUtils.class.getName());
	/**
	 * Static, so it is shared by every caller. While it is true, requestLogin sends no new
	 * request.
	 */
	public static boolean mCurrentRequestIsOn = false;
	private static UserUtils mInstance;
	/**
	 * Static and replaced on every getInstance call, so UI output goes to the most recently passed
	 * context.
	 */
	private static Context mContext;
	private static final Pattern isdgtPattern = Pattern.compile("[0-9]*");
	/**
	 * Accepts lowercase letters, digits, '_' and '-', 2 to 18 characters long.
	 */
	private static final Pattern chkUserNameValid = Pattern.compile("^[a-z0-9_-]{2,18}$");
	private ProgressDialog mpDialog;
	private Handler mHandler;
	private String mUserName;
	private String mBDVerifyUrl;
	private int logintype = 0;

	/**
	 * 获取单例对象
	 */
	public static UserUtils getInstance(Context context) {
		// The first call creates the instance and later calls return the same one; every call
		// still overwrites mContext.
		if (mInstance == null) {
			mInstance = new UserUtils();
		}
		mContext = context;
		return mInstance;
	}
	
	/**
	 * 根据手机号判断、获取移动号码类型
	 */
	public static int getMobileType(String phoneNumber) {
		// Cuts everything up to and including the first '0': "013800000000" becomes "13800000000"
		// and "+86013800000000" becomes "13800000000".
		if (phoneNumber.startsWith("0") || phoneNumber.startsWith("+860")) {
			phoneNumber = phoneNumber.substring(
					phoneNumber.indexOf("0") + 1, phoneNumber.length());
		}

		final String[] unicomArray = new String[] { "130", "131", "132", "155",
				"156", "185", "186" };
		final List<String> unicomList = Arrays.asList(unicomArray);
		final String[] mobileArray = new String[] { "134", "135", "136", "137",
				"138", "139", "147", "150", "151", "152", "157", "158", "159",
				"182", "187", "188", "183" };

		final List<String> mobileList = Arrays.asList(mobileArray);

		final String[] telecomArray = new String[] { "133", "153", "180", "189" };
		final List<String> telecomList = Arrays.asList(telecomArray);

		// The lists are checked in the order unicom, mobile, telecom, and the first match sets the
		// code. A number shorter than three characters after stripping throws.
		final boolean isUnicom = unicomList
				.contains(phoneNumber.substring(0, 3));
		final boolean isMobile = mobileList.contains(phoneNumber.substring(0, 3));
		final boolean isTelecom = telecomList.contains(phoneNumber.substring(0,
				3));

		// Stays -1 when no list contains the prefix; the byte is widened to int on return.
		byte mobile_type = -1;
		if (isUnicom) {
			mobile_type = 2;
		} else if (isMobile) {
			mobile_type = 1;
		} else if (isTelecom) {
			mobile_type = 3;
		}
		return mobile_type;
	}
	
	/**
	 * 判断是否为百度用户名
	 */
	public boolean checkBaiduUserName(String userName) {
		boolean valid = false;
		Pattern namePattern = null, emailPattern = null;
		Matcher nameMatcher = null, emailMatcher = null;
		if (userName == null || "".equals(userName)) {
			Toast.makeText(mContext, R.string.user_name_null, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			namePattern = Pattern.compile("([a-z]|[A-Z]|[0-9])+");
			emailPattern = Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
			nameMatcher = namePattern.matcher(userName);
			emailMatcher = emailPattern.matcher(userName);
			if (((nameMatcher.matches() && userName.length() >= 4 && userName.length() <= 14))
					|| emailMatcher.matches()) {
				valid = true;
			} else {
				Toast.makeText(mContext, R.string.user_name_error, Toast.LENGTH_SHORT).show();
			}
		}
		return valid;
	}
	
	/**
	 * 判断字符是否为数字0~9
	 * @param str
	 * @return
	 */
	public static boolean isInteger(String str) {
		str = str.trim();
		// The '*' also matches zero digits, so "" and all-space input count as true. "12 3" is
		// false, and null throws at trim.
		return isdgtPattern.matcher(str).matches();
	}

	@Override
	public void onRequestError(int errorCode, int statusCode, String errorMessage) {
		// The flag is cleared before forwarding, so the handler can start a new login at once.
		mCurrentRequestIsOn = false;
		if (mpDialog != null) {
			mpDialog.dismiss();
		}

		// 用户登陆
		Message message = new Message();
		message.what = USER_LOGIN_FAIL;
		message.arg1 = errorCode; // 上报错误码
		message.arg2 = statusCode; // 上报状态码
		message.obj = errorMessage;
		mHandler.sendMessage(message);
	}

	/**
	 * 请求成功
	 */
	@Override
	public void onRequestSuccess(int requestId, Object data) {
		mCurrentRequestIsOn = false;
		
		// 用户登录
		if (requestId == UserManager.REQUEST_USER_LOGIN) {
			// The cast runs before the branch, so data must be a LoginResponse for both outcomes.
			final User.LoginResponse loginResponse = (User.LoginResponse) data;
			// With no verify URL, login counts as finished and the raw data goes out as
			// USER_LOGIN_SUCCESS. Otherwise the response is sent as USER_LOGIN_NEED_VERIFYCODE.
			if (mBDVerifyUrl == null || "".equals(mBDVerifyUrl)) {
				Message msg = new Message();
				msg.what = USER_LOGIN_SUCCESS;
				msg.obj = data;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = USER_LOGIN_NEED_VERIFYCODE;
				msg.obj = loginResponse;
				mHandler.sendMessage(msg);
			}

		} else if (requestId == UserManager.REQUEST_GETUSERPWD_STEP1) {
			if (mpDialog != null) {
				mpDialog.dismiss();
			}
			Message message = new Message();
			// The message's what is the request id itself, not one of the USER_LOGIN_* codes.
			message.what = UserManager.REQUEST_GETUSERPWD_STEP1;
			message.obj = data;
			mHandler.sendMessage(message);

		} else if (requestId == 718) {
			// Request 718 is answered with an empty message whose what is 100002.
			mHandler.sendEmptyMessage(100002);
		}
	}
	
	@Override
	public void startProgressDialog(int requestId) {
	}
	
	@Override
	public void endProgressDialog(int requestId) {
		
	}
	
	/**
	 * ProgressDialog cancel event
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels every pending request on the user handler and clears the flag, so requestLogin
		// can send again.
		UserManager.getUserHandler().cancelAllOldRequest();
		mCurrentRequestIsOn = false;
	}

	/**
	 * 用户登录
	 */
	public void requestLogin(String userName, String passWord, Handler handler) {
		// The handler is replaced even when the call is ignored, so the result of a pending login
		// goes to the newest handler.
		mHandler = handler;
		if (!mCurrentRequestIsOn) {
			UserManager.getUserHandler().requestLogin(this, userName, passWord);
			mCurrentRequestIsOn = true;
		}
	}

	/**
	 * 用户发送SMS
	 */
	public void sendSMS(String destinationAddress, String text) {
		try {
			Intent intent = new Intent();
			// The empty intent is only a carrier for the sent callback. The null service-center
			// argument uses the default, and the null delivery intent requests no delivery report.
			PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, 0);
			SmsManager sm = SmsManager.getDefault();
			sm.sendTextMessage(destinationAddress, null, text, pi, null);
			if (mpDialog != null) {
				mpDialog.dismiss();
			}
			final Dialog mHintDialog = new Dialog(mContext);
			View mDialogView = LayoutInflater.from(mContext)
					.inflate(R.layout.common_dialog, null);
			TextView mDialogTextView = (TextView) mDialogView
					.findViewById(R.id.dialog_common_content);
			mDialogTextView.setText(R.string.user_forgetpwd_getsucess);

			View mLeftButton = mDialogView
					.findViewById(R.id.dialog_common_left_ll);
			View mRightButton = mDialogView
					.findViewById(R.id.dialog_common_right_ll);

			// The success dialog means only that sendTextMessage returned without throwing, not
			// that the message was delivered.
			mHintDialog.show();
			// A ColorDrawable of 0 is fully transparent, so only the inflated layout's own
			// background shows.
			mHintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mHintDialog.setContentView(mDialogView);
			// Both buttons only dismiss the hint dialog.
			mLeftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHintDialog.dismiss();
				}
			});

			mRightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHintDialog.dismiss();
				}
			});
			// Returning here skips the failure toast, which runs only after an exception in the
			// block above.
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		Toast.makeText(mContext, R.string.user_forgetpwd_getfail,
				Toast.LENGTH_SHORT).show();
	}
	
	/** 用户登录成功 */
	public static final int USER_LOGIN_SUCCESS = 50000;
	
	/** 用户登录失败 */
	public static final int USER_LOGIN_FAIL = 50001;
	
	/** 用户登陆需要验证码 */
	public static final int USER_LOGIN_NEED_VERIFYCODE = 50002;
	
	/** 用户登陆需要写验证码图片 */
	public static final int USER_LOGIN_SET_VERIFYCODE_IMG = 50003;
	
	/** 判断用户是否登录 */
	public boolean isLogin(){
		// True only when a current user exists and its state equals ConstantUtil.USER_STATE_LOGIN.
		// A null user info gives false.
		User.UserInfo uInfo = UserManager.getUserHandler().getCurrentUserInfo();
		if(uInfo!=null && uInfo.getUserState()==ConstantUtil.USER_STATE_LOGIN){
			return true;
		}
		return false;
	}
 
	/**
	 * 获取指定用户余额
	 * @param userId
	 * @return
	 */
	public static String getUserBalance(final String userId){
		// Works for any user id without checking login state. A null id gives the key
		// "user_balance_null", and a missing key returns "0".
		String key = "user_balance_"+userId;
		SharedPreferences sp = ReaderApplication.instance().getSharedPreferences("config", Context.MODE_PRIVATE);
		String balace = sp.getString(key, "0");
		return balace;
	}
	
	/**
	 * 获取当前用户余额
	 * @return
	 */
	public static String getUserBalance(){
		User.UserInfo uInfo = UserManager.getUserHandler().getCurrentUserInfo();
		// Reads the stored balance only when the current user's state is 2; in any other case it
		// returns "0" without reading preferences.
		if(uInfo!=null && 2 == uInfo.getUserState()){
			String key = "user_balance_"+uInfo.getUserId();
			SharedPreferences sp = ReaderApplication.instance().getSharedPreferences("config", Context.MODE_PRIVATE);
			String balace = sp.getString(key, "0");
			return balace;
		}else{
			return "0";
		}
	}
	
	/**
	 * 改变用户余额
	 * @param balance
	 */
	public static void changerUserBalance(final String  balance){
		User.UserInfo uInfo = UserManager.getUserHandler().getCurrentUserInfo();
		// Writes only when the current user's state is 2; otherwise the call does nothing.
		if(uInfo!=null && 2 == uInfo.getUserState()){
			String key = "user_balance_"+uInfo.getUserId();
			SharedPreferences sp = ReaderApplication.instance().getSharedPreferences("config", Context.MODE_PRIVATE);
			// commit() writes synchronously, and its boolean result is ignored.
			sp.edit().putString(key, balance).commit();
		}
	}
	
	/**
	 * 改变用户余额
	 * @param userId
	 * @param balance
	 */
	public static void setchangerUserBalance(final String userId,final String  balance){
			// Writes regardless of login state under the same key the readers use, so
			// setchangerUserBalance("7", "5") followed by getUserBalance("7") returns "5".
			String key = "user_balance_"+userId;
			SharedPreferences sp = ReaderApplication.instance().getSharedPreferences("config", Context.MODE_PRIVATE);
			sp.edit().putString(key, balance).commit();
	}
}
