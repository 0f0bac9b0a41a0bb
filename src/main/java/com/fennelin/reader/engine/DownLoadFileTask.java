/*
 * A stateless single instance, created lazily by the first getInstance call.
 */
package com.fennelin.reader.engine;

public class DownLoadFileTask {
	private static DownLoadFileTask instance;

	private DownLoadFileTask() {
	}

	public static DownLoadFileTask getInstance() {
		if (instance == null) {
			instance = new DownLoadFileTask();
		}
		return instance;
	}

}
