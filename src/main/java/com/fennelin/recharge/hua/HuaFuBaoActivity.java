/*
 * Offers three fixed recharge amounts and hands the chosen one to the Huafubao payment SDK. A
 * click first checks for a logged-in user, sending anyone else to the login screen. Otherwise it
 * builds a request map with the merchant id, a goods id looked up from the amount, a fresh random
 * order id, today's date and a private field joining the user id and channel. That map goes to the
 * SDK instance created in onCreate. Errors reported to onError show a dialog for some codes, and
 * results arriving on request code 5554 are shown as toasts.
 */
package com.fennelin.recharge.hua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.fennelin.database.DataManager;
import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.ui.user.UserLoginActivity;
import com.dallanex.huafubao.Huafubao;
import com.dallanex.huafubao.HuafubaoListener;
import com.dallanex.huafubao.PayType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class HuaFuBaoActivity extends BaseActivity implements HuafubaoListener, View.OnClickListener {
	
	private View thirty_charge_hua;
	
	private View two_charge_hua;
	
	private View ten_charge_hua;
	public static final String MERID = "3316";
	Huafubao huafubao = null;
	/**
	 * Maps the amount string to the SDK goods id; pay looks it up by exact key, so only "200",
	 * "1000" and "3000" have entries, matching the three buttons.
	 */
	public static final Map<String,String> GOODSID = new HashMap<String,String>();
	static 
	{
		GOODSID.put("200", "020");
		GOODSID.put("1000", "100");
		GOODSID.put("3000", "300");
	}
	static int orderId = 0;
	String curDateStr = "";
	boolean isNetQuery = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hua_pay);
		initUserHead("移动短信充值");
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();
		
		thirty_charge_hua = findViewById(R.id.thirty_charge_hua_ll);
		two_charge_hua = findViewById(R.id.two_charge_hua_ll);
		ten_charge_hua = findViewById(R.id.ten_charge_hua_ll);
		
		thirty_charge_hua.setOnClickListener(this);
		two_charge_hua.setOnClickListener(this);
		ten_charge_hua.setOnClickListener(this);
		// The SDK receives this activity, which implements HuafubaoListener; pay relies on this
		// instance, so it must exist before any click.
		huafubao = new Huafubao(this, this);
		
	}
	
	/**
	 * 获取当前日期（yyyyMMdd）
	 */
	private String getOrderDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
		return sdf.format(new Date());
	}

	@Override
	public boolean onError(int code, String msg) {
		// only some error codes are shown to the user in a dialog
		boolean flag = false;
		// Codes 5 and 7 set flag to true; 1, 2, 4 and 6, and any code not listed, leave it false.
		switch (code) {
		case 1:
			flag = false;
			break;
		case 2:
			flag = false;
			break;
		case 4:
			flag = false;
			break;
		case 5:
			flag = true;
			break;
		case 6:
			flag = false;
			break;
		case 7:
			flag = true;
			break;
		}
		if(flag){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
			.setTitle("商户提示")
			.setMessage(msg)
			.setPositiveButton("确定", null);
			builder.create().show();						
		}
		// Returns true only when a dialog was shown to the user.
		return flag;
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5554:

			// A missing result intent counts as failure; when data is present, the boolean extra
			// succ decides, and getBoolean yields false if it is absent.
			if(data == null){
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}else{
				// extra标识支付是否成功
				boolean succ = data.getExtras().getBoolean("succ");
				if (succ) {
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		// Runs for every request code, including 5554, after any toast.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String createOrderId() {
		// A random UUID with its dashes removed gives a 32-character hex order id, new on each pay
		// call.
		String lovelyId = UUID.randomUUID().toString().replace("-", "");
		return lovelyId;
	}
	
	/**
	 * 支付
	 * @param money 金额
	 * @param userId 用户ID
	 * @param qd 渠道商ID
	 */
	private void pay(String money, String userId, String qd) {
		// Joins user id, channel and a fixed platform tag with "@@"; for example, user 42 on
		// channel 7 gives 42@@7@@android.
		String merpriv = userId + "@@" + qd + "@@android";
		Map<String, String> map = new HashMap<String, String>();
		map.put("merId", MERID);
		map.put("goodsId", GOODSID.get(money));
		map.put("orderId", createOrderId());
		map.put("merDate", getOrderDate());
		map.put("amount", money);
		
		map.put("merPriv", merpriv);
		map.put("expand", "\u5ba2\u6237\u7aef");
		
		// Integer division turns the amount into whole units for goodsInf: 3000 gives 30, and 200
		// gives 2.
		int moneyVal = Integer.valueOf(money);
		map.put("goodsInf", "\u5b9c\u641c\u4e66\u57ce\u5145\u503c"+moneyVal/100+"\u5143");
		
		huafubao.setRequest(map, false, PayType.HFB);
	}
	
	@Override
	public void onClick(View v) {
		User.UserInfo user = DataManager.getUserDbHandler().getLoginUser();
		// A user record without an id is treated the same as no logged-in user.
		if (user == null || user.getUserId() == null) {
			// 未登录时先去登录
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		}
		String userid = user.getUserId();
		// The channel id comes from string resources, so it is fixed per build rather than per
		// user.
		String qd = getResources().getString(R.string.qd_chanal);
		switch (v.getId()) {
		
		case R.id.two_charge_hua_ll:
			pay("200", userid, qd);
			break;
		case R.id.ten_charge_hua_ll:
			pay("1000", userid, qd);
			break;
		case R.id.thirty_charge_hua_ll:
			pay("3000", userid, qd);
			break;
		}
	}
	
	
		/**
		 * On cancel, sends a back key to the stored activity; for HuaFuBaoActivity, onKeyDown then
		 * finishes it.
		 */
		static class HuafubaoOnCancelListener
	    implements android.content.DialogInterface.OnCancelListener
	{
	    Activity mcontext;
	    
	    HuafubaoOnCancelListener(Activity activity)
	    {
	        mcontext = activity;
	    }

	    public void onCancel(DialogInterface dialog)
	    {
	    	mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	    }
		}
}
