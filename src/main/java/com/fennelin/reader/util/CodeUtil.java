/*
 * Small static string helpers. decode substitutes each character through a fixed alphabet pair and
 * then reverses each half with switchPos. isMobileNum and isEmail test input against precompiled
 * patterns. getYunying maps a three-digit phone prefix to a code through a map it fills on first
 * use, and relies on isEmpty and noNull for blank input. That map is the only shared state.
 */
package com.fennelin.reader.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class CodeUtil {

	/**
	 * Shared by every caller, and stays empty until getYunying is first called with a non-blank
	 * prefix.
	 */
	private final static ConcurrentHashMap<String, String> entryTypeMap = new ConcurrentHashMap<String, String>();

	public static String decode(String val) {
		if (val == null || "".equals(val)) return "";
		StringBuilder ret = new StringBuilder();
		int length = val.length();
		for (int i = 0; i < length; i++) {
			// The character's position in the first alphabet picks the output character at the
			// same position in the second; a character missing from the first alphabet gives -1,
			// and the next line then throws StringIndexOutOfBoundsException.
			int index = "O3GQ2VEZ_ehzfInBH4jaDvcU9Y1lpX-mKqR6ACWL5xgT0iMrds8SNt7PkbyuowJF".indexOf(val.charAt(i));
			ret.append("0123456789-_ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(index));
		}
		return switchPos(ret.toString());
	}

	public static String switchPos(String val) {
		StringBuffer first = new StringBuffer();
		StringBuffer last = new StringBuffer();
		// For odd lengths the middle character goes to the second half: "abcde" splits into "ab"
		// and "cde" and comes back as "baedc".
		int index = val.length() / 2;
		first.append(val.substring(0, index));
		last.append(val.substring(index));
		return first.reverse().append(last.reverse()).toString();
	}

	private static final Pattern chkMobIsValid = Pattern
		.compile("^((13[0-9])|(15[^4,\\D])|(14[^4,\\D])|(18[0,2,3,5-9]))\\d{8}$");

	private static final Pattern chkEmailValid = Pattern
		.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");

	public static boolean isMobileNum(String mobile) {
		return chkMobIsValid.matcher(mobile).matches();
	}
	
	public static boolean isEmail(String mail){
         return chkEmailValid.matcher(mail).matches();
	}
	
	/**
	 * Unlike noNull, this also treats the literal text "null" (after trimming) as empty.
	 */
	public static boolean isEmpty(String str){
		return str == null || "".equals(str.trim())|| "null".equals(str.trim());
	}
	
	/**
	 * 运营商类型。
	 * 
	 * @param prefix
	 *            手机号前3位
	 * @return 0 其他运营商; 1 移动；2 联通；3 电信
	 */
	public static synchronized String getYunying(String prefix) {
		// 其他运营商
		if (isEmpty(prefix))
			return "0";
		else {
			// The map is filled only while it is empty, and the synchronized method keeps two
			// callers from filling it at once. An unknown prefix such as "199" finds no entry, and
			// noNull turns the null into "0".
			if (entryTypeMap.size() <= 0) {
				// 移动
				entryTypeMap.put("134", "1");
				entryTypeMap.put("135", "1");
				entryTypeMap.put("136", "1");
				entryTypeMap.put("137", "1");
				entryTypeMap.put("138", "1");
				entryTypeMap.put("139", "1");
				entryTypeMap.put("150", "1");
				entryTypeMap.put("151", "1");
				entryTypeMap.put("152", "1");
				entryTypeMap.put("157", "1");
				entryTypeMap.put("158", "1");
				entryTypeMap.put("159", "1");
				entryTypeMap.put("187", "1");
				entryTypeMap.put("188", "1");
				entryTypeMap.put("147", "1"); // 3g 上网卡
				entryTypeMap.put("152", "1");// 3g手机
				entryTypeMap.put("182", "1");
				entryTypeMap.put("183", "1");
				// 联通
				entryTypeMap.put("130", "2");
				entryTypeMap.put("131", "2");
				entryTypeMap.put("132", "2");
				entryTypeMap.put("155", "2");
				entryTypeMap.put("156", "2");
				entryTypeMap.put("185", "2");
				entryTypeMap.put("186", "2");
				entryTypeMap.put("145", "2");// 上网卡
				// 电信
				entryTypeMap.put("133", "3");
				entryTypeMap.put("153", "3");
				entryTypeMap.put("189", "3");
				entryTypeMap.put("180", "3");
			}
			return noNull(entryTypeMap.get(prefix), "0");
		}
	}

	public final static String noNull(String str, String defaultStr) {
		return (str == null || "".equals(str.trim())) ? defaultStr : str;
	}

	/**
	 * 根据用户id来 创建订单号.
	 * 
	 * @return 订单号
	 */
	public static String createOrderId(String userId) {
		// Example: userId "42" gives "2_42", and a null userId gives "2_null" by string
		// concatenation.
		String orderId = "2_" + userId;
		return orderId;
	}
}
