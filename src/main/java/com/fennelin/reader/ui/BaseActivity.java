/*
 * Shared base for the app's screens. It registers each one with ReaderApplication when created and
 * offers toasts, one reusable loading dialog and a network check. Its input checks show their own
 * message and return false on bad input. It also runs the guest account flow: autoRegister gets a
 * new account, saves its id as JSON in resiger.pt and hands the reply to the user handler, while
 * autoLogin sends a saved id and lets that handler take the result.
 */
package com.fennelin.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelin.ReaderApplication;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.User;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.util.CodeUtil;
import com.fennelin.reader.util.Utils;
import com.fennelin.tools.FileHelper;
import com.fennelin.user.UserManager;
import com.fennelin.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 所有界面的基类: 标题栏、提示、加载框、网络判断、账号校验和自动注册/登录
 */
public class BaseActivity extends Activity {

	/** 加载提示框 */
	protected LoadingDialog mpDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReaderApplication.instance().addActivity(this);
	}

	/**
	 * 设置标题栏(user_title_head)的标题,返回键关闭界面
	 */
	public void initUserHead(String title) {
		// Both views are looked up by id and skipped when the layout lacks them.
		TextView titleTv = (TextView) findViewById(R.id.user_tilte_tv);
		if (titleTv != null) {
			titleTv.setText(title);
		}
		View back = findViewById(R.id.userback_iv);
		if (back != null) {
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					defaultFinish();
				}
			});
		}
	}

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showMsg(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog(String msg) {
		// The dialog is created once and reused; later calls only change its text.
		if (mpDialog == null) {
			mpDialog = LoadingDialog.createDialog(this, msg);
			mpDialog.setCanceledOnTouchOutside(false);
		}
		((TextView) mpDialog.findViewById(R.id.tipTextView)).setText(msg);
		// Nothing is shown while the activity is finishing, and a dialog already on screen is not
		// shown again.
		if (!mpDialog.isShowing() && !isFinishing()) {
			mpDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
	}

	public boolean isAvailableNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// No active network counts as unavailable.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/** 账号不能为空 */
	public boolean checkUserName(String name) {
		// Whitespace-only names count as empty.
		if (name == null || "".equals(name.trim())) {
			showMsg(R.string.user_login_name_null);
			return false;
		}
		return true;
	}

	/** 密码不能为空, 长度6-16位 */
	public boolean checkUserPwd(String pwd) {
		if (pwd == null || "".equals(pwd)) {
			showMsg(R.string.user_pwd_null);
			return false;
		}
		// The untrimmed length must be 6 to 16 characters: "12345" fails, "123456" passes.
		if (pwd.length() < 6 || pwd.length() > 16) {
			showMsg(R.string.user_pwd_error);
			return false;
		}
		return true;
	}

	/** 手机号码 */
	public boolean checkUserPhone(String phone) {
		if (phone == null || "".equals(phone.trim())) {
			showMsg(R.string.user_phone_null);
			return false;
		}
		// The trimmed number is what CodeUtil.isMobileNum checks.
		if (!CodeUtil.isMobileNum(phone.trim())) {
			showMsg(R.string.user_phone_error);
			return false;
		}
		return true;
	}

	/** resiger.pt 的路径 */
	private String getUserFilePath() {
		return Utils.getSavePath(getApplicationContext(), 0) + "/fennelinReader/resiger.pt";
	}

	/**
	 * 保存用户id: {"userid": userId}
	 */
	public void writerUserToJson(String userId, FileOutputStream out) {
		try {
			JSONObject json = new JSONObject();
			json.put("userid", userId);
			out.write(json.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed whether or not the write worked, so the caller hands it
				// over and must not use it afterwards.
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取保存的用户信息(json)
	 */
	public String readerUserToJson() {
		return FileHelper.getJsonStringFromJsonFile(getUserFilePath());
	}

	/**
	 * 用保存的用户id自动登录; 登录结果由 UserImpl 存为当前用户
	 */
	public void autoLogin(String userId) {
		// The login result goes to the user handler, not to this activity.
		NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.USER_LOGING,
				NameValuePairBuilder.getInstance().buildLoginPair(null, null, userId),
				(INetListener) UserManager.getUserHandler());
	}

	/**
	 * 自动注册一个游客账号, 保存到 resiger.pt 和数据库
	 */
	public void autoRegister() {
		NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.USER_REG,
				NameValuePairBuilder.getInstance().buildRegisterPair("", "", 1), new INetListener() {
			@Override
			public void onDownLoadProgressCurSize(long curSize, long totalSize, int httpRequestId) {
			}

			@Override
			public void onDownLoadStatus(DownLoadStatus status, int httpRequestId) {
			}

			@Override
			public void onNetResponse(int protocol, BaseResult netResuslt, int httpRequestId) {
				try {
					User.RegistInfoResponse resiterResp = (User.RegistInfoResponse) netResuslt;
					// If the cast or opening the file throws, addResigerUserInfo is skipped and
					// the user handler is never told. A failed write inside writerUserToJson is
					// swallowed, and the user handler is still called.
					writerUserToJson("" + resiterResp.getId(), new FileOutputStream(new File(getUserFilePath())));
					addResigerUserInfo(resiterResp);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onNetResponseErr(int protocol, int httpRequestId, int errCode, String msg) {
			}
		});
	}

	/**
	 * 注册成功的账号设为当前登录用户 (UserImpl 处理注册结果的同一段逻辑)
	 */
	public void addResigerUserInfo(User.RegistInfoResponse response) {
		((INetListener) UserManager.getUserHandler()).onNetResponse(11, response, 0);
	}

	public void defaultFinish() {
		// The exit animation is set right after finish so it applies to this close.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
