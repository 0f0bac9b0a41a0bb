/*
 * Changes the account phone number in two network steps. The get-code button looks up the stored
 * login user's current phone and sends APPLY_MOTIFY_ACCOUNT; when a response arrives it shows the
 * server text and starts a TimeCount on that button. The confirm button requires a non-empty code
 * and a phone number accepted by checkUserPhone, then sends MOTIFY_ACCOUNT with the old number,
 * new number and code. A response to that request rewrites the local user record with the new
 * number and closes the screen. The two requests share mRequestId, so starting either cancels one
 * still pending.
 */
package com.fennelin.reader.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.fennelin.database.DataManager;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.User;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.util.DcError;
import com.fennelin.reader.util.TimeCount;
import com.fennelin.user.UserManager;

import java.util.List;

import org.apache.http.NameValuePair;

public class UserModityAccountActivity extends BaseActivity implements
		OnClickListener {

	private Context mContext;

	private EditText vercode_edit;     // 验证码

	private EditText mobile_edit;     	// 要修改的帐号

	private Button motify_account_btn;  // 修改账号按钮

	private Button getvercode_btn;   //  获取验证码按钮

	/**
	 * Created on the first successful code request, reused afterwards, and cancelled and set to
	 * null in onStop.
	 */
	private TimeCount timeCount;

	/**
	 * Holds the id returned by sendRequest. It starts at 0 and is set to -1 by download callbacks;
	 * only a positive value is cancelled before a new send.
	 */
	private int mRequestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_motify_account);
		mContext = this;

		initUserHead("修改账号");
		vercode_edit = (EditText) findViewById(R.id.vercode_edit);
		mobile_edit = (EditText) findViewById(R.id.mobile_edit);
		motify_account_btn = (Button) findViewById(R.id.motify_account_btn);
		getvercode_btn = (Button) findViewById(R.id.getvercode_btn);

		motify_account_btn.setOnClickListener(this);
		getvercode_btn.setOnClickListener(this);
		mContext = this;
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.motify_account_btn:

			String vericode = vercode_edit.getText().toString();
			String mobile = mobile_edit.getText().toString();
			// 对数进行行校验

			if (vericode != null && "".equals(vericode)) {
				// An empty code stops here; any non-empty code is sent without further format
				// checks.
				showMsg("验证码格式错误!");
				return;
			}

			if (checkUserPhone(mobile)) {
				
				// The new number goes to motifyAccount only if the inherited phone check accepts
				// it.
				motifyAccount(mobile, vericode);
			}
			break;
		case R.id.getvercode_btn:
			
			sendMotifyAccountVerCode();
			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

		// Back is consumed: pending user requests are cancelled, the screen finishes and true is
		// returned without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			UserManager.getUserHandler().cancelAllOldRequest();
			finish();

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;

	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (timeCount != null) {
			// Cancelling stops the timer from changing the button after the screen is hidden;
			// clearing the field makes the next successful request build a new timer.
			timeCount.cancel();
			timeCount = null;
		}
	}

	/**
	 * 修改账号
	 * */
	private void motifyAccount(final String mobile, String vericode) {

		// 弹出登陆提示框
		showProgressDialog("修改账号...");

		// Cancels the previous request, whether it was the code request or an earlier change
		// request, so only one is pending at a time.
		if (mRequestId > 0) {
			// 如果已经发送申请修改账号请求，先取消掉该请求
			NetManager.getHttpConnect().cancelRequestById(mRequestId);
		}
		// 获取用户的手机号码
		User.UserInfo userinfo = DataManager.getUserDbHandler().getLoginUser();
		// The old number comes from the locally stored login user, not from the screen.
		String oidMobile = userinfo.getPhoneNumber();

		// 构建请求参数
		List<NameValuePair> requestData = NameValuePairBuilder.getInstance()
				.buildeMotifyAccount(oidMobile, mobile, vericode);

		// 发送网络请求
		mRequestId = NetManager.getHttpConnect().sendRequest(
				HttpUrls.HOST, RequestType.MOTIFY_ACCOUNT, requestData, new INetListener() {

					// Any progress or status report marks the id as used, so a later send skips
					// the cancel.
					public void onDownLoadProgressCurSize(long curSize, long totalSize,
							int requestId) {
						// 将申请请求的序列号置为无效状态
						mRequestId = -1;
					}

					@Override
					public void onDownLoadStatus(DownLoadStatus status, int requestId) {
						// 将申请请求的序列号置为无效状态
						mRequestId = -1;
					}

					@Override
					public void onNetResponse(int requestTag, BaseResult baseResult,
							int requestId) {
						// 取消对话框
						dismissProgressDialog();

						// The login user is read again when the response arrives; both name and
						// phone are set to the typed number, for example 13800000000 for both
						// fields. The user is then saved back before the screen closes.
						User.UserInfo userinfo = DataManager.getUserDbHandler()
								.getLoginUser();
						userinfo.setUserName(mobile);
						userinfo.setPhoneNumber(mobile);
						DataManager.getUserDbHandler().updateUserInfo(userinfo);
						finish();

					}

					@Override
					public void onNetResponseErr(int requestTag, int requestId,
							int errorCode, String errorInfo) {
						dismissProgressDialog();

						// Only three network codes are replaced with local strings; other codes
						// keep the errorInfo passed in.
						if (errorCode == DcError.DC_NET_TIME_OUT) {
							// 网络请求超时错误
							errorInfo = getResources()
									.getString(
											R.string.user_requesterror_net_timeout);
						} else if (errorCode == DcError.DC_NET_DATA_ERROR) {
							// 服务器连接不畅
							errorInfo = getResources()
									.getString(
											R.string.user_requesterror_server_dead);
						} else if (errorCode == DcError.DC_NET_GENER_ERROR) {
							// 网络连接不通
							errorInfo = getResources().getString(
									R.string.user_requesterror_net_dead);
						}

						// Adding "" shows a null errorInfo as "null".
						showMsg("" + errorInfo);

					}
				});

	}

	/**
	 * 发送验证码
	 * */
	private void sendMotifyAccountVerCode() {
		User.UserInfo userinfo = DataManager.getUserDbHandler().getLoginUser();
		// The code request is sent for the number currently stored for the login user, not the
		// number typed in mobile_edit.
		String mobile = userinfo.getPhoneNumber();

		if (mRequestId > 0) {
			// 如果已经发送申请修改账号请求，先取消掉该请求
			NetManager.getHttpConnect().cancelRequestById(mRequestId);
		}
		// 弹出登陆提示框
		showProgressDialog("请稍后...");

		List<NameValuePair> requestData = NameValuePairBuilder.getInstance()
				.buildeApplyMotifyAccount(mobile);

		mRequestId = NetManager.getHttpConnect().sendRequest(
				HttpUrls.HOST, RequestType.APPLY_MOTIFY_ACCOUNT, requestData, new INetListener() {

					public void onDownLoadProgressCurSize(long curSize, long totalSize,
							int requestId) {
						// 将申请请求的序列号置为无效状态
						mRequestId = -1;
					}

					@Override
					public void onDownLoadStatus(DownLoadStatus status, int requestId) {
						// 将申请请求的序列号置为无效状态
						mRequestId = -1;
					}

					@Override
					public void onNetResponse(int requestTag, BaseResult baseResult,
							int requestId) {
						// 取消对话框
						dismissProgressDialog();
						
						// The server text is shown for every response here, and the countdown then
						// starts.
						showMsg(""+baseResult.getErrorString());
						
						//启动获取验证码定时器
						if(timeCount==null){
							// Built lazily with the code button, so the timer can act on that
							// button while it counts.
							timeCount = new TimeCount(getvercode_btn);
						}
						timeCount.start();
					}

					@Override
					public void onNetResponseErr(int requestTag, int requestId,
							int errorCode, String errorInfo) {
						dismissProgressDialog();

						// Same mapping as for the change request: three network codes become local
						// strings.
						if (errorCode == DcError.DC_NET_TIME_OUT) {
							// 网络请求超时错误
							errorInfo = getResources()
									.getString(
											R.string.user_requesterror_net_timeout);
						} else if (errorCode == DcError.DC_NET_DATA_ERROR) {
							// 服务器连接不畅
							errorInfo = getResources()
									.getString(
											R.string.user_requesterror_server_dead);
						} else if (errorCode == DcError.DC_NET_GENER_ERROR) {
							// 网络连接不通
							errorInfo = getResources().getString(
									R.string.user_requesterror_net_dead);
						}

						showMsg("" + errorInfo);

					}
				});
	}

}
