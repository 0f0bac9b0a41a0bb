/*
 * Changes the signed-in user's password. The activity is its own click listener and its own
 * IUserListener: onClick checks the old and new passwords, shows a progress dialog and passes this
 * to requestModifyPwd. The two result callbacks do no UI work themselves; they post a Message to
 * mHandler, where what 1 means success and what 2 means failure with the error code in arg2 and
 * the text in obj. mHandler then dismisses the dialog, shows the message and, on success, closes
 * the screen.
 */
package com.fennelin.reader.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.fennelin.reader.R;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.util.DcError;
import com.fennelin.tools.MyLogger;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;

public class UserModifypwdActivity extends BaseActivity implements OnClickListener,IUserListener{
	
	MyLogger mLogger = MyLogger.getLogger(UserModifypwdActivity.class.getName());
	
	private Context mContext;
	
	private EditText mOldPwdText;                                //原始密码
	
	private EditText mNewPwdText;                               //新密码
	
	private Button modifyPwd;
	/**
	 * Both progress hooks stay empty because the dialog is shown in onClick and dismissed in
	 * mHandler.
	 */
	@Override
	public void startProgressDialog(int requestId) {
		
	}

	@Override
	public void endProgressDialog(int requestId) {
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		 case R.id.user_modifypwd_btn:                 // 确认修改密码
			 
			 String oldpwd = mOldPwdText.getText().toString();
			 String newpwd = mNewPwdText.getText().toString();
			 
			 // An empty old or new password shows the empty message before any length check runs.
			 if(oldpwd == null || "".equals(oldpwd) || newpwd == null || "".equals(newpwd)){          // 提醒用户不能为空
				 
				 showMsg(R.string.user_modifypwd_pwd_null);
			 }
			 else if(newpwd.length() < 6 || newpwd.length() > 16){                                   // 提醒用户密码长度不符合规范
				 
				 // The new password must be 6 to 16 characters inclusive: 5 is rejected, 16 is
				 // accepted. The old password has no length rule.
				 showMsg(R.string.user_modifypwd_newpwd_error);
			 }
			 else{
				 
				 // 发送修改密码请求
					// 弹出登陆提示框
					showProgressDialog("密码修改...");

					// Passing this means the outcome comes back through onRequestError and
					// onRequestSuccess below.
					UserManager.getUserHandler().requestModifyPwd(this, oldpwd, newpwd);
			 }
			 		 
			 break;
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_modifypwd);
		mContext = this;
		
		mOldPwdText = (EditText) findViewById(R.id.oldpwd_edit);
		mNewPwdText = (EditText) findViewById(R.id.newpwd_edit);
		modifyPwd = (Button) findViewById(R.id.user_modifypwd_btn);
		modifyPwd.setOnClickListener(this);
		
		initUserHead("修改密码");
		
		findViewById(R.id.forgettv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserModifypwdActivity.this, UserforgetActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();				
		dismissProgressDialog();
	}
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity.
	 * Messages from the request callbacks are therefore handled on that thread, whichever thread
	 * sent them.
	 */
	public Handler mHandler = new Handler()
	{
		
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
			{
		    	// 取消对话框
				dismissProgressDialog();
		    	showMsg(R.string.user_modifypwd_success);
		    	finish();
				break;
			}
			case 2:
			{
				dismissProgressDialog();
	            // Only arg2, the error code, is read here; arg1 holds the request tag and is not
	            // used.
	            int errorcode = msg.arg2;
	            String errorInfo;
	            if(errorcode == DcError.DC_NET_TIME_OUT){
					// 网络请求超时错误
	            	errorInfo = getResources().getString(R.string.user_requesterror_net_timeout);
				}else if(errorcode == DcError.DC_NET_DATA_ERROR){
					// 服务器连接不畅
					errorInfo = getResources().getString(R.string.user_requesterror_server_dead);
				}else if(errorcode == DcError.DC_NET_GENER_ERROR){
					// 网络连接不通
					errorInfo = getResources().getString(R.string.user_requesterror_net_dead);
				}else{
					// Codes other than the three known ones show the text from the request; a null
					// obj becomes "null".
					errorInfo = msg.obj + "";
				}
				
	            showMsg(errorInfo);
	            break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onRequestError(int requestTag, int errorCode, String errorMsg) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = requestTag;
		msg.arg2 = errorCode;
		msg.obj = errorMsg;
		// Errors are forwarded to mHandler instead of touching views in this callback.
		mHandler.sendMessage(msg);
	}

	@Override
	public void onRequestSuccess(int requestTag, Object dataObject) {
		Message msg = new Message();
		// Success sends no data; the handler needs only what 1 to show the success text and close.
		msg.what = 1;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 返回键时取消所有请求
	 */
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		  // Unlike the login screen, this does not check the repeat count, so every back event
		  // cancels and finishes.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  //取消所有请求
			  UserManager.getUserHandler().cancelAllOldRequest();
	          finish();
	      }
	      return super.onKeyDown(keyCode, event);
	}
}
