/*
 * Handles each start request on a new thread. It reads the package and the book from the intent
 * and shows a progress notification keyed by the book id. It then lets
 * ChapterBuyListCheckActivity.downloadUpdateFile fetch and import the package, and progress
 * updates the same notification. The outcome goes out as a broadcast carrying bookid and a status
 * of "1" or "0". Each thread stops the service with its own start id, which stops it only if no
 * later start request has arrived.
 */
package com.fennelin.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.dallanex.huafubao.download.DownloadListener;
import com.fennelin.model.BookInfo;
import com.fennelin.model.BookPackage;
import com.fennelin.model.LocalBook;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.ChapterBuyListCheckActivity;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.Utils;

import java.io.File;
import java.io.Serializable;

/**
 * 下载已购买整本书的章节包: 下载、解压、导入章节和书, 完成后广播"com.fennelin.buy.book.download", 成功时再通知书架刷新
 */
public class BookDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final BookPackage bp = (BookPackage) intent.getSerializableExtra("bookpackage");
		// 书详情页传BookInfo, 阅读页传LocalBook
		Serializable book = intent.getSerializableExtra("bookinfo");
		final BookInfo bookinfo = book instanceof BookInfo ? (BookInfo) book : null;
		final LocalBook localBook = book instanceof LocalBook ? (LocalBook) book : null;
		// The extra must be a BookInfo or a LocalBook; with anything else localBook is null and
		// getId throws.
		final String bookId = bookinfo != null ? bookinfo.getBookId() : localBook.getId();
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The id's hashCode gives each book a fixed notification id, so updates replace one
		// notification while different books get separate ones.
		final int notifyId = bookId.hashCode();
		// Example: book id 42 unpacks under the save path plus /fennelinReader/book/42, and the
		// archive is kept in its bg folder.
		final String upzipPath = Utils.getSavePath(this, 0) + "/fennelinReader/book/" + bookId;
		BookUtils.getInstance(); // 在主线程创建(它带Handler), 导入章节时用到BOOKSTORE_PATH
		new Thread() {
			@Override
			public void run() {
				File bookpagePath = new File(upzipPath + "/bg");
				bookpagePath.mkdirs();
				final String downloading = getString(R.string.book_downloading, bp.getBookname());
				nm.notify(notifyId, createNotification(BookDownloadService.this, downloading, 0, true));
				String status = "1";
				try {
					// Blocks this thread until the package is downloaded and imported. The archive
					// is saved under the package's name inside the bg folder.
					ChapterBuyListCheckActivity.downloadUpdateFile(bp, new File(bookpagePath, bp.getName()), upzipPath,
							bookinfo, localBook, bookId, new DownloadListener() {
								int	last	= 0;

								@Override
								public void onProgress(int percent) {
									// Posts a notification only when the percent changes, so
									// repeated identical values cause no updates.
									if (percent != last) {
										last = percent;
										nm.notify(notifyId, createNotification(BookDownloadService.this, downloading, percent, true));
									}
								}

								@Override
								public void onComplete() {
								}
							});
					// Reached only if downloadUpdateFile returned without throwing. The finished
					// notification is not ongoing, so the user can dismiss it.
					nm.notify(notifyId, createNotification(BookDownloadService.this,
							getString(R.string.book_download_finish, bp.getBookname()), 100, false));
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception marks the download as failed. The broadcast below still goes
					// out, so listeners hear both outcomes.
					status = "0";
					nm.notify(notifyId, createNotification(BookDownloadService.this,
							getString(R.string.hint_download_service_failed, bp.getBookname()), 0, false));
				}
				Intent broadcast = new Intent("com.fennelin.buy.book.download");
				broadcast.putExtra("bookid", bookId);
				broadcast.putExtra("status", status);
				sendBroadcast(broadcast);
				// The bookstand refresh is sent only after success.
				if ("1".equals(status)) {
					sendBroadcast(new Intent(ConstantUtil.ACTION_BOOKSTANDUPDATE));
				}
				stopSelf(startId);
			}
		}.start();
		// If the process is killed, this request is not delivered again.
		return START_NOT_STICKY;
	}

	/**
	 * 下载进度通知(布局 notification_view_sample)
	 */
	static Notification createNotification(Context context, String title, int percent, boolean ongoing) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_view_sample);
		views.setTextViewText(R.id.notificationTitle, title);
		views.setTextViewText(R.id.notificationPercent, percent + "%");
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		// Ongoing notifications cannot be swiped away; the final ones cancel themselves when
		// tapped.
		return new Notification.Builder(context).setSmallIcon(R.drawable.appicon).setContent(views).setOngoing(ongoing)
				.setAutoCancel(!ongoing).build();
	}
}
