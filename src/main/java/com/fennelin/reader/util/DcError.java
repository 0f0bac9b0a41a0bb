/*
 * Integer result codes: 0 for success, -1 for a general error, 504 for a network timeout, and
 * codes from 1000 upward for data and user-operation errors.
 */
package com.fennelin.reader.util;

public final class DcError {
	public final static int DC_OK = 0;// 成功
	public final static int DC_Error = -1;

	/* 网络操作常量 */
	public final static int DC_NET_TIME_OUT = 504;

	/**
	 * Network data and general errors sit at 1000 and 1001, just below the user-operation codes
	 * that start at 1002.
	 */
	public static final int DC_NET_DATA_ERROR = 1000;
	public static final int DC_NET_GENER_ERROR = 1001;

	/* 用户操作常量 */
	public final static int DC_NOMONEY = 1002;
	public final static int DC_BADPWD = 1003;
	public final static int DC_NEEDLOGIN = 1004;
	public final static int DC_BADPARAM = 1005;
	public final static int DC_TOKEN_OUTDATE = 1006;
	public final static int DC_HAVEPAY = 1007;
	public final static int DC_REACHEND = 1009;
	public final static int DC_EXIST_USER = 1010;
	public final static int DC_USER_NOT_EXIST = 1011;
	public final static int DC_HAVE_BIND = 1012;
	public final static int DC_VERIFYCODE_ERROR = 1013;
	public final static int DC_BOOK_NOT_EXIST = 1014;
	public final static int DC_NO_FREE_CHAPTER = 1015;
}
