/*
 * Second step of a password reset, reached after a reset code has been sent to the mobile number
 * passed in through the launching intent. The user can ask for another code or submit a new
 * password together with the received code. A TimeCount bound to the code button is started on
 * create and after each successful code send, and is cancelled and dropped in onStop. Each network
 * callback closes the progress dialog and shows either the server's text or a local message picked
 * from the error code.
 */
package com.fennelin.reader.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fennelin.json.NameValuePairBuilder;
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

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

public class UserResetPwdActivity extends BaseActivity implements View.OnClickListener{
	private EditText resetPwdEt,resetCodeEt;
	private Button resetBtn,getvercode_btn;
	/**
	 * Id of the last code request; a value above 0 means one may still be pending and is cancelled
	 * before a new one is sent, and the progress callbacks set it to -1.
	 */
	private int forgetPasswordRequestId;
	private Context mContext;
	private String mobile;
	private TimeCount timeCount;
	/**
	 * Message codes 713, 714 and 560 all show msg.obj as text; 714 and 560 also close the progress
	 * dialog, and only 714 finishes the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 713:
				showMsg(msg.obj.toString());
				break;
			case 714:
				dismissProgressDialog();
				showMsg(msg.obj.toString());
				finish();
				break;
			case 560:
				dismissProgressDialog();
				showMsg(msg.obj.toString());
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before anything else uses it; both request builders take this value, and it is null
		// if the extra is absent.
		mobile = getIntent().getStringExtra("mobile");
		setContentView(R.layout.user_login_forgetpwd_step2);
		findViews();
		mContext = this;
		initUserHead("重置密码");
		// The countdown starts at once because the previous screen opens this one only after a
		// code was sent.
		if(null==timeCount){
			timeCount = new TimeCount(getvercode_btn);
			timeCount.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Nulling the timer lets sendVerCode build a fresh one on the next successful send;
		// onCreate does not run again on restart, so returning to the screen alone does not
		// restart the countdown.
		if(timeCount!=null){
			timeCount.cancel();
			timeCount = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag= false;
		// Back cancels every pending user request through UserManager before finishing, and
		// returns true so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UserManager.getUserHandler().cancelAllOldRequest();
			finish();
			flag= true;
		}else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	private void findViews() {
		resetPwdEt = (EditText)findViewById(R.id.pwd_edit);
		resetCodeEt = (EditText)findViewById(R.id.vercode_edit);
		getvercode_btn = (Button)findViewById(R.id.getvercode_btn);
		resetBtn = (Button)findViewById(R.id.forgetpwd_btn);
		getvercode_btn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
	}
	
	/**
	 * 向手机发送验证码
	 * @param mobile
	 */
	private void sendVerCode(String mobile) {
		// Cancels any code request still pending so that only the newest reply reaches the
		// listener.
		if (forgetPasswordRequestId > 0)
			NetManager.getHttpConnect().cancelRequestById(forgetPasswordRequestId);
		showProgressDialog("验证码下发中...");
		List<NameValuePair> requestData = NameValuePairBuilder.getInstance().buildResetPwdCode(mobile);
		forgetPasswordRequestId = NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.USER_PASSWORD_RESET_CODE, requestData, new INetListener() {

			@Override
			public void onNetResponse(int requestTag, BaseResult baseResult, int requestId) {
				dismissProgressDialog();
				//已发送，重新开始倒计时
				Toast.makeText(mContext, baseResult.getErrorString(),Toast.LENGTH_SHORT).show();
				// onStop may have dropped the timer, so it is recreated here before restarting.
				if(null==timeCount)
					timeCount = new TimeCount(getvercode_btn);
				timeCount.start();
			}

			@Override
			public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorInfo) {
				dismissProgressDialog();
				// Only these three codes are replaced with local strings; any other code keeps the
				// errorInfo passed in by the network layer.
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
				// Marks the request as finished so the next send does not try to cancel it.
				forgetPasswordRequestId = -1;// 重置ID
			}

			@Override
			public void onDownLoadProgressCurSize(long curentSize, long totalSize, int requestId) {
				forgetPasswordRequestId = -1;// 重置ID
			}
		});
	}

	/**
	 * 请求服务器，重置密码，发送手机号，新密码，验证码
	 * @param pwd：新设置的密码
	 * @param vericode：验证码
	 */
	private void requestServerMotifyPwd(String pwd,String vericode) {
		// The returned request id is not kept, so sendVerCode's cancellation does not cover this
		// request.
		NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.USER_PASSWORD_RESET, NameValuePairBuilder.getInstance().buildResetPwd(mobile, pwd, vericode), new INetListener() {
			@Override
			public void onNetResponse(int requestTag, BaseResult baseResult, int requestId) {
				// Success shows a fixed message and closes the screen without reading baseResult.
				dismissProgressDialog();
				showMsg("密码设置成功");
				finish();
				
			}

			@Override
			public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorInfo) {
				dismissProgressDialog();
				if (errorCode == HttpStatus.SC_GATEWAY_TIMEOUT) 
					errorInfo = getResources().getString(R.string.user_requesterror_net_timeout);
				else if (errorCode == DcError.DC_NET_DATA_ERROR)
					errorInfo = getResources().getString(R.string.user_requesterror_server_dead);
				else if (errorCode == DcError.DC_NET_GENER_ERROR) 
					errorInfo = getResources().getString(R.string.user_requesterror_net_dead);
				showMsg(errorInfo);
			}

			@Override
			public void onDownLoadStatus(DownLoadStatus status, int requestId) {
				
			}

			@Override
			public void onDownLoadProgressCurSize(long curentSize, long totalSize, int requestId) {
				
			}
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getvercode_btn:
			sendVerCode(mobile);
			break;
		case R.id.forgetpwd_btn:
			String vericode = resetCodeEt.getText().toString();
			String pwd = resetPwdEt.getText().toString();
			// Sends only when checkUserPwd accepts the password and the code is non-empty; an
			// empty code is ignored here with no message.
			if(checkUserPwd(pwd)&&null!=vericode&&!"".equals(vericode))
				requestServerMotifyPwd(pwd, vericode);
			break;

		default:
			break;
		}
		
	}
}
