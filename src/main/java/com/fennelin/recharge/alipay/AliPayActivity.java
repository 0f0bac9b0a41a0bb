/*
 * Lets a logged-in user pick one of six fixed amounts, builds an Alipay order string for it and
 * hands that string to MobileSecurePayer along with a Handler. The payer replies by posting a
 * message whose what is RQF_PAY and whose obj is a result string. The handler parses the status
 * and memo out of that string and shows them in a dialog. A user who is not logged in is sent to
 * the login screen instead.
 */
package com.fennelin.recharge.alipay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alipay.android.app.MobileSecurePayer;
import com.fennelin.database.DataManager;
import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.ui.user.UserLoginActivity;

import java.util.UUID;

/**
 * 支付宝充值
 */
public class AliPayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code shared by pay and the handler, so the reply can be recognized.
	 */
	private static final int	RQF_PAY	= 1;

	private Handler				handler	= new Handler() {
											@Override
											public void handleMessage(Message msg) {
												switch (msg.what) {
												case RQF_PAY:
													String result = (String) msg.obj;
													// Only the status 9000 inside the result text counts
													// as success; any other text shows the failure
													// title.
													String title = result.contains("resultStatus={9000}") ? "支付成功" : "支付失败";
													// Takes the text between "memo={" and the next "}".
													// For example, "memo={done};" gives "done".
													String memo = result.substring(result.indexOf("memo={") + 6);
													memo = memo.substring(0, memo.indexOf("}"));
													new AlertDialog.Builder(AliPayActivity.this).setTitle(title).setMessage(memo)
															.setPositiveButton(R.string.Ensure, null).show();
													break;
												}
											}
										};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ali_pay);
		initUserHead("支付宝充值");
		findViewById(R.id.two_charge_ll).setOnClickListener(this);
		findViewById(R.id.five_charge_ll).setOnClickListener(this);
		findViewById(R.id.ten_charge_ll).setOnClickListener(this);
		findViewById(R.id.twenty_charge_ll).setOnClickListener(this);
		findViewById(R.id.thirty_charge_ll).setOnClickListener(this);
		findViewById(R.id.fifty_charge_ll).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.two_charge_ll:
			pay(2);
			break;
		case R.id.five_charge_ll:
			pay(5);
			break;
		case R.id.ten_charge_ll:
			pay(10);
			break;
		case R.id.twenty_charge_ll:
			pay(20);
			break;
		case R.id.thirty_charge_ll:
			pay(30);
			break;
		case R.id.fifty_charge_ll:
			pay(50);
			break;
		}
	}

	/**
	 * 生成订单并交给安全支付服务
	 * 
	 * @param money 金额(元)
	 */
	private void pay(int money) {
		User.UserInfo userInfo = DataManager.getUserDbHandler().getLoginUser();
		// A null user or user id means nobody is logged in, so no payment is started.
		if (userInfo == null || userInfo.getUserId() == null) {
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		}
		String qd = getResources().getString(R.string.qd_chanal);
		// 商户私有信息: 用户ID@@渠道
		String merPriv = userInfo.getUserId() + "@@" + qd;
		// out_trade_no is a fresh random UUID with its dashes removed, 32 hex characters, so each
		// click makes a new order. total_fee uses the same whole amount as the subject.
		String orderInfo = "out_trade_no=\"" + UUID.randomUUID().toString().replace("-", "") + "\"" + "&subject=\"宜搜书城充值"
				+ money + "元\"" + "&body=\"" + merPriv + "\"" + "&total_fee=\"" + money + "\"";
		new MobileSecurePayer().pay(orderInfo, handler, RQF_PAY);
	}
}
