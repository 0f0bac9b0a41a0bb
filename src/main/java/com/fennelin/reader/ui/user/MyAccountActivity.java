/*
 * Account settings menu titled "修改资料" with two entries. One opens UserModifypwdActivity to change
 * the password, and the other opens UserModityAccountActivity to change the account. Each opens
 * with the right-to-left slide. The back key cancels outstanding user-handler requests before it
 * closes the screen.
 */
package com.fennelin.reader.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.tools.MyLogger;
import com.fennelin.user.UserManager;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private Button mModifyPwd;
	private ImageView mBack;
	private TextView mAccountTitle;
	private TextView mAccountNum;
	private TextView mPhoneNum;
	private Button mBindPhoneBtn;
	private View mHaveBindView;
	private User.UserInfo mLoginUserInfo;
	private Context ctx;
	private int registerType;
	/**
	 *修改密码入口
	 */
	private View update_pwd_ll;
	
	private View update_account_ll;
	
	MyLogger mLogger = MyLogger.getLogger(MyAccountActivity.class.getName());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_account);
		// Used by the anonymous click listeners below as the Context for their Intents.
		mContext = this;
		update_pwd_ll = findViewById(R.id.update_pwd_ll);
		update_account_ll = findViewById(R.id.update_account_ll);
		update_pwd_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, UserModifypwdActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		update_account_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, UserModityAccountActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		initUserHead("修改资料");
	}

	/**
	 * Clicks are handled by the anonymous listeners set in onCreate, so this interface method does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Drops outstanding requests from the user handler before closing, then returns true
			// so super never sees the back key.
			UserManager.getUserHandler().cancelAllOldRequest();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
