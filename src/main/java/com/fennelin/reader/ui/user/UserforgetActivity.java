/*
 * First step of a password reset: the user enters a mobile number, and once checkUserPhone accepts
 * it a reset-code request is sent. On success the screen opens UserResetPwdActivity with the
 * number under the extra "mobile" and finishes itself. On failure it shows either the server's
 * message or a local one picked from the error code.
 */
package com.fennelin.reader.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.util.DcError;

import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

/**
 * 忘记密码（手机号）
 */
public class UserforgetActivity extends BaseActivity {

	private Button user_forget_btn;
	private EditText user_mobile_edit;
	private Context mContext;
	/**
	 * Id of the last code request; above 0 means it may still be pending and is cancelled before a
	 * resend, and the progress callbacks reset it to -1.
	 */
	private int forgetPasswordRequestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_forgetpwd);
		
		user_mobile_edit = (EditText)findViewById(R.id.user_mobile_edit);
		user_forget_btn = (Button)findViewById(R.id.user_forget_btn);
		
		this.initUserHead("找回密码");
		user_forget_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = user_mobile_edit.getText().toString();
				// Nothing is sent when checkUserPhone rejects the number.
				if(checkUserPhone(mobile)) 
					sendVerCode(mobile);
			}
		});
		
		mContext = this;
		
	}
	
	
	/**
	 * mobile is final so the listener below can pass it on to the next screen.
	 */
	private void sendVerCode(final String mobile) {
		if (forgetPasswordRequestId > 0) {
			NetManager.getHttpConnect().cancelRequestById(forgetPasswordRequestId);
		}
		showProgressDialog("请稍后...");
		List<NameValuePair> requestData = NameValuePairBuilder.getInstance().buildResetPwdCode(mobile);
		forgetPasswordRequestId = NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.USER_PASSWORD_RESET_CODE, requestData, new INetListener() {

			@Override
			public void onNetResponse(int requestTag, BaseResult baseResult, int requestId) {
				dismissProgressDialog();
				//已发送，下一步
				Intent it = new Intent(UserforgetActivity.this,UserResetPwdActivity.class);
				// The key "mobile" must match what UserResetPwdActivity reads in onCreate.
				it.putExtra("mobile", mobile);
				startActivity(it);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				// Finishing here means Back from the reset screen does not return to this one.
				finish();
			}

			@Override
			public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorInfo) {
				dismissProgressDialog();
				// Only these three codes get local strings; other codes keep the errorInfo given
				// by the network layer.
				if (errorCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
					errorInfo = getResources().getString(R.string.user_requesterror_net_timeout);
				} else if (errorCode == DcError.DC_NET_DATA_ERROR) {
					errorInfo = getResources().getString(R.string.user_requesterror_server_dead);
				} else if (errorCode == DcError.DC_NET_GENER_ERROR) {
					errorInfo = getResources().getString(R.string.user_requesterror_net_dead);
				}
				showMsg(errorInfo);
			}

			@Override
			public void onDownLoadStatus(DownLoadStatus status, int requestId) {
				forgetPasswordRequestId = -1;// 重置ID
			}

			@Override
			public void onDownLoadProgressCurSize(long curentSize, long totalSize, int requestId) {
				forgetPasswordRequestId = -1;// 重置ID
			}
		});
	}


}
