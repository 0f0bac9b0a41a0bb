/*
 * Declares the request API: sendRequest and sendDownLoadRequest each return an int ID,
 * cancelRequestById cancels the request with that ID, and cancelAllRequest cancels every request.
 */
package com.fennelin.net;

import java.util.List;

import org.apache.http.NameValuePair;

public interface IHttpInterface {
	/**
	 * 发送请求
	 * 以下接口说明：参数nRequestId均指该接口sendRequest()返回的ID
	 */
	public int sendRequest(String szUrl,  int nRequestTag, List<NameValuePair> lParam, INetListener iNetRspListener);
	
	/**
	 * 发送下载用请求接口
	 */
	public int sendDownLoadRequest(String szUrl, String szFileName, INetListener iListener);
	/**
	 *取消某个请求 
	 */
	public void cancelRequestById(int nRequestId);	
	/**
	 *取消所有请求 
	 */
	public void cancelAllRequest();	
}
