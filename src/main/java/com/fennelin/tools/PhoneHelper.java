/*
 * Reads the line number, device id and subscriber id through the system telephony service. Each
 * getter returns null when the service is absent or when a SecurityException shows the permission
 * is missing. getMobileType builds on getIMSI, classifying the subscriber id by its leading digits
 * into a type code.
 */
package com.fennelin.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.fennelin.ReaderApplication;

/** 手机信息工具类,通过TelephonyManager读取号码、IMEI、IMSI和运营商 */
public class PhoneHelper {

	private static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) ReaderApplication.instance().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 本机号码,无权限或无服务时返回null */
	public static String getPhoneNumber() {
		try {
			TelephonyManager tm = getTelephonyManager();
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** IMEI,无权限或无服务时返回null */
	public static String getIMEI() {
		try {
			TelephonyManager tm = getTelephonyManager();
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** IMSI,无权限或无服务时返回null */
	public static String getIMSI() {
		try {
			TelephonyManager tm = getTelephonyManager();
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 获取手机类型
	 * 
	 * @return 1中国移动 ，2中国联通，3中国电信，4其他
	 */
	public static String getMobileType() {
		String imsi = getIMSI();
		// A null IMSI gives 4; otherwise the first matching prefix pattern decides. An IMSI
		// beginning 46001 gives 2, and one beginning 46012 matches none and gives 4.
		int type = imsi == null ? 4 : imsi.matches("460(00|02|04|07|08).*") ? 1 : imsi.matches("460(01|06|09).*") ? 2 : imsi.matches("460(03|05|11).*") ? 3 : 4;
		return String.valueOf(type);
	}
}
