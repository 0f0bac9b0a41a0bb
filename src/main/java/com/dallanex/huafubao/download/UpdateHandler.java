/*
 * Handles download results on the looper of the thread that created the ApkUpdater. Message -1
 * closes the progress dialog and shows a failure toast. Message 0 shows a success toast and opens
 * the system package installer on owner.destFile. Any other code is ignored.
 */
package com.dallanex.huafubao.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 下载完成处理.
 * */
final class UpdateHandler extends Handler {
	private ApkUpdater owner;

	UpdateHandler(ApkUpdater caller) {
		this.owner = caller;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			owner.progressDialog.cancel();
			Toast.makeText(owner.context, "新版本下载失败，请稍后再试.", Toast.LENGTH_LONG) .show();
			break;
		// 下载成功处理
		case 0:
			Toast.makeText(owner.context, "新版本下载成功,开始安装.", Toast.LENGTH_LONG) .show();
			// 下载成功
			Uri uri = Uri.fromFile(owner.destFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// 安装下载的程序
			owner.context.startActivity(intent);
			break;
		default:
			break;
		}

	}
}
