/*
 * Stand-in for the Huafubao (话付宝) payment SDK (vendor jar not available). It checks the order the way the SDK's
 * model/OrderInfo reads it, the network and the pay plugin, and reports problems to the listener; then it hands the
 * order to the plugin's pay screen (stand-in HuafubaoPayActivity) for a result. It never pays: the answer
 * (onActivityResult 5554, extra "succ") is always "not paid".
 */
package com.dallanex.huafubao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dallanex.huafubao.model.OrderInfo;

import java.util.HashMap;
import java.util.Map;

public final class Huafubao {
	/** 话付宝支付插件的包名 */
	public static final String PLUGIN_PACKAGE = "com.dallanex.huafubao.plugin";
	static final int HUAFUBAOREQCODE = 5554;
	static final String SUCC = "succ";

	private Activity activity;
	private HuafubaoListener listener;

	public Huafubao(Activity activity, HuafubaoListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void setRequest(Map<String, String> params, boolean flag, PayType type) {
		OrderInfo order = new OrderInfo();
		order.loadFrom(params);
		if ("".equals(order.getMerId())) {
			error(1, "商户号不能为空");
		} else if ("".equals(order.getGoodsId())) {
			error(2, "商品号不能为空");
		} else if ("".equals(order.getMerDate())) {
			error(4, "订单日期不能为空");
		} else if ("".equals(order.getAmount())) {
			error(5, "金额不能为空");
		} else if (!isNetworkAvailable()) {
			error(7, "网络不可用，请检查网络设置");
		} else if (!isPluginInstalled()) {
			error(6, "请先安装话付宝支付插件");
		} else {
			// 把订单交给支付插件的界面; 这里的替身不会真正支付, 回答总是"未支付"
			Intent intent = new Intent(activity, HuafubaoPayActivity.class);
			intent.putExtra("order", new HashMap<String, String>(params));
			activity.startActivityForResult(intent, HUAFUBAOREQCODE);
		}
	}

	private void error(int code, String msg) {
		if (!listener.onError(code, msg)) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	private boolean isPluginInstalled() {
		try {
			activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
