/*
 * Downloads an update package from the URL in the start intent's "remoteUrl" extra on a background
 * thread. It writes the package as update.apk in the upgrade directory, or in the cache directory
 * when there is none, and shows progress through a notification built by
 * BookDownloadService.createNotification. On success the notification is cancelled and the package
 * installer opens the file; on any exception the same notification id shows a failure notice. Each
 * start runs its own thread, which stops the service with its own startId when it ends.
 */
package com.fennelin.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.fennelin.reader.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到升级目录并安装
 */
public class UpdateAppService extends Service {
	/**
	 * Progress, cancel and failure all use this one id, so each notification replaces the one
	 * before it.
	 */
	private static final int	NOTIFY_ID	= 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String remoteUrl = intent.getStringExtra("remoteUrl");
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection httpConnection = null;
				FileOutputStream fos = null;
				try {
					// 没有SD卡时放在缓存目录
					File dir = FileUtils.getUpgradeDirectory();
					File apk = new File(dir != null ? dir : getCacheDir(), "update.apk");
					httpConnection = (HttpURLConnection) new URL(remoteUrl).openConnection();
					httpConnection.setConnectTimeout(10000);
					httpConnection.setReadTimeout(20000);
					if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("download fail: " + remoteUrl);
					}
					InputStream is = httpConnection.getInputStream();
					fos = new FileOutputStream(apk, false);
					byte buffer[] = new byte[4096];
					// last starts at -1 so that the first chunk, even at 0%, posts a notification.
					int readsize = 0, last = -1;
					long total = httpConnection.getContentLength(), downloaded = 0;
					while ((readsize = is.read(buffer)) > 0) {
						fos.write(buffer, 0, readsize);
						downloaded += readsize;
						// Integer percent of the content length: with total 200000 and downloaded
						// 8192, 819200/200000 gives 4. When the length is unknown (-1) it stays 0,
						// so only one progress notification is posted.
						int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
						if (percent != last) {
							last = percent;
							nm.notify(NOTIFY_ID, BookDownloadService.createNotification(UpdateAppService.this, "正在下载新版本",
									percent, true));
						}
					}
					fos.close();
					is.close();
					// Readable by all, so the package installer, running as another app, can read
					// the file.
					apk.setReadable(true, false);
					nm.cancel(NOTIFY_ID);
					// 安装下载的程序
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					nm.notify(NOTIFY_ID, BookDownloadService.createNotification(UpdateAppService.this,
							"新版本下载失败，请稍后再试.", 0, false));
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}
				// stopSelf(startId) stops the service only if no later start has arrived, so
				// another request's running thread keeps it alive.
				stopSelf(startId);
			}
		}.start();
		// If the service is killed it is not restarted, and the intent carrying the URL is not
		// delivered again.
		return START_NOT_STICKY;
	}
}
