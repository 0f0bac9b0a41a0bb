/*
 * Bridges download callbacks to the updater's UI: progress values above 1 move the dialog, and
 * completion closes it, then posts message 0 to the handler only when the downloaded file is a
 * valid APK.
 */
package com.dallanex.huafubao.download;

import android.os.Message;

/**
 * 下载完成监听 时间 网络等回调 .
 * 
 */
final class UpdateListener implements DownloadListener {
	/**
	 * 当前进度.
	 */
	private int progress = 0;

	private ApkUpdater owner;

	UpdateListener(ApkUpdater caller) {
		this.owner = caller;
	}

	@Override
	public final void onComplete() {
		owner.progressDialog.cancel();
		if (owner.destFile.exists() && owner.destFile.isFile()
				&& owner.isValidApk(owner.destFile.getPath())) {
			Message msg = owner.handler.obtainMessage();
			msg.what = 0;
			owner.handler.sendMessage(msg);
		}
	}

	@Override
	public final void onProgress(int progress) {
		if (progress > 1) {
			owner.progressDialog.setProgress(progress);
		}
	}

}
