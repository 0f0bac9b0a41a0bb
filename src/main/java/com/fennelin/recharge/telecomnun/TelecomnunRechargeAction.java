/*
 * Builds the telecom SMS recharge screen. A user who is not logged in is sent to the login screen
 * and this activity closes. Otherwise, each amount row is bound to its own listener holding a
 * prepared PayAlert. Each listener builds its SMS command once, when it is created, from a fixed
 * prefix plus the logged-in user id. A tap hands that alert to AlertPayHistory in an intent, with
 * a slide-in transition.
 */
package com.fennelin.recharge.telecomnun;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fennelin.database.DataManager;
import com.fennelin.reader.R;
import com.fennelin.reader.domain.PayAlert;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.ui.user.AlertPayHistory;
import com.fennelin.reader.ui.user.UserLoginActivity;

/**
 * 电信Action。
 * 
 */
public class TelecomnunRechargeAction extends BaseActivity {

	private String phone = "0000-00000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This check must come before any listener is built, because PayOnClickListener reads the
		// login user's id without testing for null.
		if (DataManager.getUserDbHandler().getLoginUser() == null) {
			// 未登录时先去登录
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
			// Returning here skips inflating the layout for an activity that is already finishing.
			return;
		}
		this.setContentView(R.layout.telecommunications_pay);
		initUserHead("电信用户充值");
		
		// Arguments are the amount shown in yuan, the command prefix, the code stored in the alert
		// and the number the SMS goes to. All of them are used verbatim.
		PayOnClickListener onechargerListener = new PayOnClickListener("1", "158#HJ357#",
				"YSSC01Y", "1066916531");
		findViewById(R.id.one_charge_ll).setOnClickListener(onechargerListener);

		PayOnClickListener twochargerListener = new PayOnClickListener("2", "1024#HJ358#",
				"YSSC02Y", "1066916503");
		findViewById(R.id.two_charge_ll).setOnClickListener(twochargerListener);

		PayOnClickListener tenchargerListener = new PayOnClickListener("10", "1059#HJ359#",
				"YSSC010Y", "1066916504");
		findViewById(R.id.ten_charge_ll).setOnClickListener(tenchargerListener);

		PayOnClickListener fifteenchargerListener = new PayOnClickListener("15", "173#HJ360#",
				"YSSC015Y", "1066916505");
		findViewById(R.id.fifteen_charge_ll).setOnClickListener(fifteenchargerListener);

		PayOnClickListener twentychargerListener = new PayOnClickListener("20", "1011#HJ361#",
				"YSSC020Y", "1066916506");
		findViewById(R.id.twenty_charge_ll).setOnClickListener(twentychargerListener);

		PayOnClickListener twentyfivechargerListener = new PayOnClickListener("25", "176#HJ362#",
				"YSSC025Y", "1066916507");
		findViewById(R.id.twentyfive_charge_ll).setOnClickListener(twentyfivechargerListener);

		PayOnClickListener thirtychargerListener = new PayOnClickListener("30", "1071#HJ363#",
				"YSSC030Y", "1066916508");
		findViewById(R.id.thirty_charge_ll).setOnClickListener(thirtychargerListener);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity explicitly and still passes the key to the default
			// handling.
			this.finish();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Captures the user id at construction, so the alert text reflects the user who was logged in
	 * when onCreate ran, not the user at tap time.
	 */
	private class PayOnClickListener implements View.OnClickListener {

		private PayAlert payAlert;

		public PayOnClickListener(String money, String commend, String code, String address) {
			String userId = DataManager.getUserDbHandler().getLoginUser().getUserId();
			// For prefix "158#HJ357#" and user id 42, the command becomes "158#HJ357#2_42".
			commend = commend + "2_" + userId;
			String msg1 = "1.本次充值" + money + "元";
			// The second instruction line repeats the full command and the destination, so the
			// user sees exactly what to send and where.
			String msg2 = "2.确认提交后，即编辑短信" + commend + "并发送至" + address + "后完成充值;";
			String msg3 = "3.您也可以让朋友发送此短信帮你充值.";

			payAlert = new PayAlert(commend, code, address, "电信用户充值", null, msg1, msg2, msg3);
			payAlert.setTitle("电信用户充值");
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TelecomnunRechargeAction.this, AlertPayHistory.class);
			// putExtra only accepts a PayAlert here if it is Serializable or Parcelable, and the
			// receiving screen reads it back under the key "alert".
			intent.putExtra("alert", payAlert);
			TelecomnunRechargeAction.this.startActivity(intent);
			TelecomnunRechargeAction.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}
}
