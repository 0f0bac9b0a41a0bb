/*
 * Wraps android.util.Log with a fixed tag; each getLogger call makes a new instance.
 */
package com.fennelin.tools;

import android.util.Log;

/** 日志工具类,对android.util.Log的简单封装,以logger名作为tag */
public class MyLogger {

	private String mTag;

	private MyLogger(String tag) {
		mTag = tag;
	}

	public static MyLogger getLogger(String tag) {
		return new MyLogger(tag);
	}

	public void d(String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.d(mTag, String.valueOf(msg));
	}

	public void i(String msg) {
		Log.i(mTag, String.valueOf(msg));
	}

	public void i(String msg, Throwable tr) {
		Log.i(mTag, String.valueOf(msg), tr);
	}

	public void e(String msg) {
		Log.e(mTag, String.valueOf(msg));
	}
}
