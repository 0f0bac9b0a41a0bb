/*
 * Follows the same flow as the telecom recharge screen but offers a single two-yuan option. A user
 * who is not logged in is sent to the login screen and this activity closes. Otherwise, the
 * option's listener prebuilds a PayAlert from a command prefix plus the user id and, on tap, hands
 * it to AlertPayHistory.
 */
package com.fennelin.recharge.uniom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.fennelin.database.DataManager;
import com.fennelin.reader.R;
import com.fennelin.reader.domain.PayAlert;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.ui.user.AlertPayHistory;
import com.fennelin.reader.ui.user.UserLoginActivity;

/**
 * 联通充值界面
 **/
public class UniomRechargeActivity extends BaseActivity {

	private String phone = "0000-00000000";
	private View unicom_charge_ll;
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UniomRechargeActivity.this.startActivity(new Intent(UniomRechargeActivity.this, UserLoginActivity.class));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This check must run before PayOnClickListener is built, because the listener reads the
		// login user's id without testing for null.
		if (DataManager.getUserDbHandler().getLoginUser() == null) {
			// 未登录时先去登录
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
			return;
		}
		this.setContentView(R.layout.unicom_pay);

		// Here the third argument, which goes into the code slot of PayAlert, is a product label
		// rather than a short code as in the telecom screen.
		PayOnClickListener twochargerListener = new PayOnClickListener("2", "4#HJ133#", "悦读2元",
		"10655556122");
		findViewById(R.id.unicom_two_charge_ll).setOnClickListener(twochargerListener);
		initUserHead("联通用户充值");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PayOnClickListener implements View.OnClickListener {

		private PayAlert payAlert;

		public PayOnClickListener(String money, String commend, String code, String address) {
			// Relies on the early return in onCreate to guarantee a non-null login user.
			String userId = DataManager.getUserDbHandler().getLoginUser().getUserId();
			// For prefix "4#HJ133#" and user id 42, the command becomes "4#HJ133#2_42", and that
			// exact text appears in msg2.
			commend = commend + "2_" + userId;
			String msg1 = "1.本次充值" + money + "元";
			String msg2 = "2.确认提交后，即编辑短信" + commend + "并发送至" + address + "后完成充值;";
			String msg3 = "3.您也可以让朋友发送此短信帮你充值.";

			payAlert = new PayAlert(commend, code, address, "联通用户充值", null, msg1, msg2, msg3);
			payAlert.setTitle("联通用户充值");
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UniomRechargeActivity.this, AlertPayHistory.class);
			// Both recharge screens pass the prepared alert under the same "alert" key to
			// AlertPayHistory.
			intent.putExtra("alert", payAlert);
			UniomRechargeActivity.this.startActivity(intent);
			UniomRechargeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}

}
