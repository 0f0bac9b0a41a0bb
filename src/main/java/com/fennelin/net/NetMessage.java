/*
 * Carries the outcome of one network request from the request thread to NetManager's handler on
 * the main thread: its type, error code, error text and parsed result.
 */
package com.fennelin.net;

import com.fennelin.reader.util.DcError;

/**
 * 一次网络请求的结果, 由ASIHttpRequest的工作线程通过Message.obj交给NetManager的handler
 */
public class NetMessage {

	/**
	 * NetManager drops a NetCancel message without any callback and passes a NetFailure's error
	 * code and text to onNetResponseErr.
	 */
	public enum NetMessageType {
		NetSuccess,
		NetFailure,
		NetCancel
	};

	private NetMessageType mMessageType;
	private int mRequestId;
	//解析结果为空时ASIHttpRequest不设错误码, 默认按数据错误(DcError.DC_NET_DATA_ERROR)处理
	private int mErrorCode = DcError.DC_NET_DATA_ERROR;
	private String mErrorString;
	private BaseResult mResponseData;

	public NetMessage() {
		super();
	}

	public NetMessageType getMessageType() {
		return mMessageType;
	}

	public void setMessageType(NetMessageType messageType) {
		mMessageType = messageType;
	}

	public void setRequestId(int requestId) {
		mRequestId = requestId;
	}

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

	public BaseResult getResponseData() {
		return mResponseData;
	}

	public void setResponseData(BaseResult responseData) {
		mResponseData = responseData;
	}

}
