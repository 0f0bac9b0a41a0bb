/*
 * Holds two string constants: a payment plugin file name and a server address.
 */
package com.fennelin.recharge.hua;

public class Constant {
	public static final String PAY_PLUGIN_NAME = "huafubaops1.3.1.apk";
	public static final String server_url = "http://payment.dallanex.com/hfwebbusi/pay/wxVersionUpdate.do";
}
