/*
 * Reuses the install check and prompt with the Huafubao plugin package and the plugin file name
 * from Constant.
 */
package com.fennelin.recharge.hua;

import android.content.Context;

import com.dallanex.huafubao.Huafubao;

/**
 * 检测话付宝支付插件是否已安装, 未安装时提示安装
 */
public class MobileSecurePayHelper extends com.fennelin.recharge.alipay.MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
		super(context, Huafubao.PLUGIN_PACKAGE, Constant.PAY_PLUGIN_NAME);
	}
}
