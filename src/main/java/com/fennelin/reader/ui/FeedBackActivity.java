/*
 * Collects a feedback message and a contact detail, checks them, and sends them through the user
 * handler while a progress dialog is shown. The listener closes the dialog on either outcome and
 * maps error codes to messages. It finishes the screen only after a successful feedback request.
 * Back, or a click on any other view routed to onClick, cancels outstanding user requests and
 * closes the screen.
 */
package com.fennelin.reader.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fennelin.reader.R;
import com.fennelin.reader.util.DcError;
import com.fennelin.reader.util.Utils;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;

/**
 * 用户反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText mMsg ;
 	private Button mConfirm ;
 	private ProgressDialog mpDialog;
 	private EditText mPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		initUserHead("用户反馈");
		
		mMsg = (EditText) this.findViewById(R.id.feedback_edittext); // 反馈信息
		mPhone = (EditText) this.findViewById(R.id.feedback_phone); // 联系方式
 
		mConfirm = (Button) this.findViewById(R.id.feedback_confirm); // ”提交"按钮
 		mConfirm.setOnClickListener(this);
 		
	}
 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity window it belongs to.
		if (mpDialog != null) {
			mpDialog.dismiss();
		}

	}

	/**
	 * 按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, // 按键值
			KeyEvent event) // 事件信息
	{
		// Returning true consumes back after cancelling pending user requests, so the default
		// handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UserManager.getUserHandler().cancelAllOldRequest();
			finish();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_confirm:
			
			if (mMsg.getText() != null && mPhone.getText() != null) {
				//如果内容小于1
				if(mMsg.getText().toString().length() < 1){
					this.showMsg(R.string.user_feedback_null_hint);
				}
				//如果大于255个字符
				else if(mMsg.getText().toString().length() > 255){
					this.showMsg("您最多只可以输入255个字符");
				}
				else{
					// The contact field must hold something other than whitespace; when it does
					// not, no dialog is created.
					if(mPhone.getText().toString() == null  || "".equals(mPhone.getText().toString().trim())){
						this.showMsg("请输入联系方式");
						return;
					}
					mpDialog = new ProgressDialog(this);
					// On devices flagged by the Utils check, the dialog keeps its default
					// position. Otherwise it is pinned to the bottom with a 50-pixel vertical
					// offset.
					if(!Utils.isXiaomiPhone()){
				 
					Window window = mpDialog.getWindow();

					WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
					wl.gravity = Gravity.BOTTOM;
					wl.y = 50;

					window.setAttributes(wl);
					}
					mpDialog.show();
					// The dialog's own content is replaced with a custom layout once it is
					// showing.
					mpDialog.getWindow().setContentView(
							R.layout.user_register_progress);
					UserManager.getUserHandler().requestFeedBack(
							new IUserListener() {

								@Override
								public void onRequestError(int requestType,
										int code, String error) {
									if (mpDialog != null && mpDialog.isShowing()) {
										mpDialog.dismiss();
									}
									// The three known network codes get specific messages; any
									// other code falls back to a generic feedback failure.
									if (code == DcError.DC_NET_TIME_OUT) { // 延时
										showMsg(getResources().getString(
												R.string.user_requesterror_net_timeout));

									} else if (code == DcError.DC_NET_DATA_ERROR) { // 服务器出错
										showMsg(getResources().getString(
												R.string.user_requesterror_server_dead));

									} else if (code == DcError.DC_NET_GENER_ERROR) { // 网络异常
										showMsg(getResources().getString(
												R.string.user_requesterror_net_dead));

									} else {
										showMsg(getResources().getString(
												R.string.user_feedback_fail_hint2));

									}
								}

								@Override
								public void onRequestSuccess(int requestType,
										Object obj) {
									if (mpDialog != null && mpDialog.isShowing()) {
										mpDialog.dismiss();
									}
									// Only a response tagged as a feedback request shows the
									// success message and closes the screen.
									if (requestType == UserManager.REQUEST_FEEDBACK) {
 										showMsg(R.string.user_feedback_success_hint);
										finish();
									}

								}

								@Override
								public void startProgressDialog(int type) {
								}

								@Override
								public void endProgressDialog(int type) {
								}
							}, mMsg.getText().toString().trim(),mPhone.getText().toString().trim());
				}
			} else {
				Toast.makeText(this, R.string.user_feedback_null_hint,
						Toast.LENGTH_SHORT).show();
			}
			break;
 
		default:
			UserManager.getUserHandler().cancelAllOldRequest();
			finish();
			break;
		}
	}



}
