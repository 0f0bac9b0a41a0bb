/*
 * Stand-in for the Alipay secure-pay (安全支付, package com.alipay.android.app) service that an app hands its order
 * to; the vendor's plugin is not available. It never pays: every order is answered with resultStatus 6001
 * (the user cancelled), posted to the caller's handler as the real service's answer would be.
 */
package com.alipay.android.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class MobileSecurePayer {

	/**
	 * 提交订单
	 * 
	 * @return 订单已提交
	 */
	public boolean pay(String strOrderInfo, Handler callback, int myWhat) {
		Log.d("MobileSecurePayer", "order " + strOrderInfo);
		Message msg = callback.obtainMessage(myWhat);
		msg.obj = "resultStatus={6001};memo={用户中途取消支付操作};result={" + strOrderInfo + "}";
		callback.sendMessage(msg);
		return true;
	}
}
