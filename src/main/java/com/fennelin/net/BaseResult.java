/*
 * Carries the error code and text shared by parsed results; the code is -1 until a parser or
 * caller sets it.
 */
package com.fennelin.net;

public class BaseResult {
	protected int mErrorCode = -1;
	protected String mErrorString;
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}
	
	public String getErrorString() {
		return mErrorString;
	}
	
	public void setErrorString(String errorString) {
		mErrorString = errorString;
	}
	
}
