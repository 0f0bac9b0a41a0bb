/*
 * Static helpers for strings that may be null, for trimming, joining, appending URL queries and
 * parsing integers. There are also phone-number helpers that cut a prefix from a number and map
 * its first three digits to an operator code, using a table filled on the first lookup. The
 * operator checks all chain getMoblePre, a cut to three characters and getYunying, so any input
 * that yields no prefix maps to "0" and answers false. Parse and substring failures are caught and
 * printed, and "" or 0 is returned instead.
 */
package com.fennelin.reader.util;

import com.fennelin.tools.MyLogger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @Description 字符串处理工具类
 *
 */
public class StrUtil {
	
	private static MyLogger log = MyLogger.getLogger(StrUtil.class.getSimpleName());

	/**
	 * Maps a prefix to an operator code. It stays empty until the first getYunying call with a
	 * non-empty prefix fills it, and no shown code removes entries.
	 */
	private final static ConcurrentHashMap<String, String> entryTypeMap = new ConcurrentHashMap<String, String>();
	/**
	 * 逆向排序
	 * @param str
	 * @return
	 */
	public static String reverseSort(String str){
		StringBuilder sb = new StringBuilder();
		// Walks from the last index down to 0, so "abc" gives "cba" and "" gives "". Null input
		// throws.
		for(int i = str.length()-1;i>-1;i--){
			sb.append(String.valueOf(str.charAt(i)));
		}
		return sb.toString();
	}
	
	public static String appendStr(String url, String query) {
		if (query != null && !"".equals(query)) {
			// The separator depends on whether url already has a '?': "a?x=1" plus "y=2" gives
			// "a?x=1&y=2", while "a" plus "y=2" gives "a?y=2". A null or empty query returns url
			// unchanged.
			if (url.indexOf("?") == -1) {
				url += "?" + query;
			} else {
				url += "&" + query;
			}
		}
		return url;
	}

	
	/**
	 * 判断字符串是否为空
	 * @param f
	 * @return
	 */
	public static boolean isEmpty(String f) {
		// Null, whitespace-only text and the literal text "null" (after trimming) all count as
		// empty.
		return f == null || "".equals(f.trim()) || "null".equals(f.trim());
	}
	
	public static final String noNull(String f){
		return noNull(f,"");
	}
	
	public static final String noNull(String f,String defaultVal){
		// Uses the same emptiness rule as isEmpty. A non-empty value is returned untrimmed, so " a
		// " stays " a ".
		if(f==null || "".equals(f.trim()) || "null".equals(f.trim()))
			return defaultVal;
		else
			return f;
	}
	
	/**
	 * 数组转换为字符串
	 * @param s
	 * @return
	 */
	public static String StringArrayToString(String[] s){
		StringBuffer sb=new StringBuffer();
		// A comma goes only between elements, so {"a","b"} gives "a,b" and an empty array gives
		// "". A null element is appended as "null".
		for(int i=0;i<s.length;i++){
			sb.append(s[i]);
			if(i<s.length-1){
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 转换为小写
	 * @param s
	 * @return
	 */
	public static String lowerStr(String s) {
		// Null becomes "", and any other input is lower-cased and then trimmed.
		if (s == null)
			return "";
		s = s.toLowerCase().trim();
		return s;
	}
	
	/**
	 * 字符串转换为整数，失败时返回0
	 * @param num
	 * @return
	 */
	public static int getIntProperty(String num) {
		int value = 0;
		try {
			// Null, empty or non-numeric text such as "12a" ends in the catch. The method then
			// returns 0, which cannot be told apart from a parsed "0".
			value = Integer.parseInt(num);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}
	
	/**
	 * 获取手机号码前面的前缀
	 * @param mo
	 * @return
	 */
	public static String getMoblePre(String mo){
		String prefix = "";
		if(mo!=null && !"".equals(mo.trim())){
			try {
				String temp = "";
				// With a leading "86" the seven characters after it are taken, otherwise the first
				// seven: "8613800000000" gives "1380000". A number that is too short makes
				// substring throw and leaves prefix as "".
				if(mo.startsWith("86")){
					temp = mo.substring(2,9);
				}else{
					temp = mo.substring(0,7);
				}
				prefix = temp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return prefix;
	}

	/**
	 * 获取去掉86前缀的手机号码
	 * @param mo
	 * @return
	 */
	public static String getMoble(String mo){
		if(mo!=null && !"".equals(mo.trim())){
			try {
				// Only a leading "86" is removed. Blank or null input becomes "", and any other
				// number is returned as given.
				if(mo.startsWith("86")){
					mo = mo.substring(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			mo = "";
		}
		return mo;
	}
	
	public static boolean isEmptyList(List ls){
		if(ls==null || ls.size()<=0){
			return true;
		}else{
			return false;
		}
	}

	public static String strLen(String str, int maxLen) {
		String st = noNull(str);
		// Null becomes "" first. Text longer than maxLen is cut to its first maxLen characters, so
		// "abcdef" with 3 gives "abc".
		if (st.length() > maxLen) {
			st = st.substring(0, maxLen);
		}
		return st;
	}
	
	/**
	 * 判断是否是联通或电信
	 * @param mo
	 * @return
	 */
	public static boolean isLiantongOrDianxin(String mo){
		boolean flag = false;
		String prefix = getMoblePre(mo);
		// Keeps the first three digits of the seven-character prefix. An empty prefix passes
		// through unchanged, getYunying maps it to "0", and the result is false.
		if(!isEmpty(prefix) && prefix.length()>=3){
			prefix = prefix.substring(0,3);
		}
		String op = getYunying(prefix);
		if("2".equals(op) || "3".equals(op)){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 判断是否是电信
	 * @param mo
	 * @return
	 */
	public static boolean isDianxin(String mo){
		boolean flag = false;
		String prefix = getMoblePre(mo);
		if(!isEmpty(prefix) && prefix.length()>=3){
			prefix = prefix.substring(0,3);
		}
		String op = getYunying(prefix);
		// Only operator code "3" counts here.
		if("3".equals(op)){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 判断是否是移动
	 * @param mo
	 * @return
	 */
	public static boolean isYidong(String mo){
		boolean flag = false;
		String prefix = getMoblePre(mo);
		if(!isEmpty(prefix) && prefix.length()>=3){
			prefix = prefix.substring(0,3);
		}
		String op = getYunying(prefix);
		// Only operator code "1" counts here.
		if("1".equals(op)){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 获取mobile的运营商类型
	 * @param mobile
	 * @return
	 */
	public static String getOpType(final String mobile){
		// Unlike the checks above, this takes the first three characters as given, with no "86"
		// removal. Input shorter than three characters throws.
		String moblePre = mobile.substring(0, 3);
		String opType = getYunying(moblePre);
		return opType;
	}
	
	// 根据号段获取运营商：1移动，2联通，3电信，0未知
	public static synchronized String getYunying(final String prefix){
		// The method is synchronized, so only one thread fills the table on first use; after that,
		// calls only read it.
		if(isEmpty(prefix))
			return "0";
		
		// The table is filled only while it is empty, so this block runs on the first call with a
		// non-empty prefix.
		if(entryTypeMap.size()<=0){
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
			entryTypeMap.put("147", "1");
			entryTypeMap.put("152", "1");
			entryTypeMap.put("182", "1");
			entryTypeMap.put("183", "1");
			
			entryTypeMap.put("130", "2");
			entryTypeMap.put("131", "2");
			entryTypeMap.put("132", "2");
			entryTypeMap.put("155", "2");
			entryTypeMap.put("156", "2");
			entryTypeMap.put("185", "2");
			entryTypeMap.put("186", "2");
			entryTypeMap.put("145", "2");
			
			entryTypeMap.put("133", "3");
			entryTypeMap.put("153", "3");
			entryTypeMap.put("189", "3");
			entryTypeMap.put("180", "3");
		}
		// A prefix not in the table, such as "999", maps to "0".
		return noNull(entryTypeMap.get(prefix), "0");
	}
	
	/**
	 * 根据正则表达式获取匹配器
	 * @param html
	 * @param regular
	 * @return
	 */
	public static Matcher getMatcher(String html,String regular){
		// The pattern is compiled on every call. DOTALL lets '.' match across line breaks, and
		// matching ignores case. The caller must run find or matches on the returned matcher.
		Pattern p = Pattern.compile(regular,
										Pattern.DOTALL |
										Pattern.CASE_INSENSITIVE);
		
		return p.matcher(html);
	}
	
	/**
	 * 获取0~n之间的随机数
	 * @param n
	 * @return
	 */
	public static int random(int n){
		double num = Math.random();
		// Math.random returns a value in [0,1), so for a positive n the result runs from 0 to n-1:
		// n=10 with 0.97 gives 9. An n of 0 gives 0.
		return (int)(n*num);
	}
	
	public static void main(String[] args) {
		

	}

}
