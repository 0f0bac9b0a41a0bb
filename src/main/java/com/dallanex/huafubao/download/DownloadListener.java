package com.dallanex.huafubao.download;

/**
 * 下载监听.
 * 
 */
public interface DownloadListener {
	/**
	 * 下载进度.
	 * 
	 * @param percent
	 *            当前百分比
	 */
	void onProgress(int percent);

	/**
	 * 下载完毕.
	 * 
	 */
	void onComplete();
}
