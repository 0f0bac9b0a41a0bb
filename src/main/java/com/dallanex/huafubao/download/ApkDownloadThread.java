/*
 * Runs on a worker thread for an ApkUpdater and works only when external storage is mounted. It
 * makes sure the download directory exists and names the target file after the URL-encoded apkUrl.
 * If a valid APK is already there, it opens the system installer on it; otherwise it downloads the
 * file through ApkUpdater.downloadFile. A failed download sends message -1 to the owner's handler.
 */
package com.dallanex.huafubao.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.net.URLEncoder;

/**
 * 下载更新文件.
 * 
 */
final class ApkDownloadThread extends Thread {

	private ApkUpdater owner;

	ApkDownloadThread(ApkUpdater caller) {
		this.owner = caller;
	}

	@Override
	public final void run() {
		// 初始化目录
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// startDownload normally sets destDir already; this fallback builds the same path when
			// it has not.
			if (owner.destDir == null) {
				owner.destDir = new File(Environment.getExternalStorageDirectory().getPath() + "/example/payapp/download");
			}
			if (owner.destDir.exists() || owner.destDir.mkdirs()) {
				owner.destFile = new File(owner.destDir.getPath()
						+ "/"
						+ URLEncoder.encode(owner.apkUrl));
				if (owner.destFile.exists() && owner.destFile.isFile()
						&& owner.isValidApk(owner.destFile.getPath())) {
					Uri uri = Uri.fromFile(owner.destFile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					// 安装已下载的程序
					owner.context.startActivity(intent);
				} else {
					try {
						// 开始下载
						ApkUpdater.downloadFile(owner.apkUrl, owner.destFile, false,
								owner.listener);
					} catch (Exception e) {
						Message msg = owner.handler.obtainMessage();
						msg.what = -1;
						owner.handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}
		}
	}
}
