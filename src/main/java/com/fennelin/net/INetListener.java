/*
 * Callback contract for network results: the success and error callbacks carry the caller's tag
 * and the request ID, and downloads report current and total length plus a completion or error
 * status.
 */
package com.fennelin.net;

public interface INetListener {
	//请求成功响应
	public void onNetResponse(int nRequestTag,  BaseResult result, int nRequestId);
	//请求失败响应
	public void onNetResponseErr(int nRequestTag, int nRequestId, int nErrorCode, String errorString);
	//下载状态响应
	public void onDownLoadStatus(DownLoadStatus eStatus, int nRequestId);
	//当前下载大小
	public void onDownLoadProgressCurSize(long lCurLen, long lTotalLen, int nRequestId);
	
	
	public enum DownLoadStatus
	{
		EDlsDownLoadComplete,
		EDlsDownLoadErr
	};

}
