/*
 * Payment prompt screen built from a PayAlert passed as the "alert" serializable extra. The alert
 * supplies the title and three text lines. Its pay button opens the SMS composer addressed to the
 * alert's destination with its command prefilled as the message body.
 */
package com.fennelin.reader.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.domain.PayAlert;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.user.UserManager;

public class AlertPayHistory extends BaseActivity {

	private PayAlert payAlert;
	private TextView pay_msg_money;
	private TextView pay_msg_tv;
	private TextView pay_msg_alert_tv;
	private User.UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate. The extra must be present, because getTitle and the message
		// getters below call it without a check.
		payAlert = (PayAlert) getIntent().getSerializableExtra("alert");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telecomnun_union_alert);
		initUserHead(payAlert.getTitle());
		pay_msg_money = (TextView) findViewById(R.id.pay_msg_money);
		pay_msg_tv = (TextView) findViewById(R.id.pay_msg_tv);
		pay_msg_alert_tv = (TextView) findViewById(R.id.pay_msg_alert_tv);
		// 设置文字
		pay_msg_money.setText(payAlert.getMsg1());
		pay_msg_tv.setText(payAlert.getMsg2());
		pay_msg_alert_tv.setText(payAlert.getMsg3());
		userInfo = UserManager.getUserHandler().getCurrentUserInfo();
		// 点击充值
		findViewById(R.id.pay_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with an smsto: URI plus the sms_body extra only opens a composer
				// with the text filled in; the user still has to send the message.
				Uri smsToUri = Uri.parse("smsto:" + payAlert.getDestinationAddress());
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", payAlert.getCommend());
				startActivity(intent);
				AlertPayHistory.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen but still passes the event to super, so the default back
		// handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
