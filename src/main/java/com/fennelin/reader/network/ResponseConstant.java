/*
 * Server result codes held as numeric strings in steps of 100, so comparing them against a
 * response needs String equality, not ==.
 */
package com.fennelin.reader.network;

public class ResponseConstant {
	//以下为server响应的返回码，不要与客户端的常量混用
	public static final String RPT_NULL = "100";
	public static final String RPT_ILLEGAL = "200";
	public static final String TITLE_NULL = "300";
	public static final String SERVER_ERR = "400";
	public static final String NO_RESULT = "500";
	public static final String TYPEID_NULL = "600";
	public static final String OID_NULL = "700";
	public static final String TAGID_NULL = "800";
	public static final String ID_NULL = "900";
	
}
