/*
 * Reacts to an alarm broadcast by asking the server for new chapters of shelved books and posting
 * at most one update notification per day. onReceive gates the work on the 7:30 to 22:30 window,
 * the push setting and the last push time, then on a background thread runs checkPush followed by
 * updateLocalChapters. checkPush stores newer chapter counts and collects book names into the
 * static pushBook list, then signals the handler, which turns them into a notification and records
 * the push time. updateLocalChapters gives books with no stored chapter count a baseline without
 * notifying.
 */
package com.fennelin.reader.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fennelin.ReaderApplication;
import com.fennelin.database.DataManager;
import com.fennelin.model.LocalBook;
import com.fennelin.model.MaxChapter;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.BookStandActivity;
import com.fennelin.reader.util.SharedPrefUtil;
import com.fennelin.tools.MyLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 闹钟通知
 *
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static MyLogger log = MyLogger.getLogger(AlarmReceiver.class
			.getName());

	/**
	 * Kept from the latest onReceive so the handler can post the notification after the network
	 * reply arrives.
	 */
	private Context context;
	/**
	 * Static so the static checkPush callback can fill it; the handler reads and clears it, and
	 * onReceive clears it before each new check.
	 */
	private static List<String> pushBook = new ArrayList<String>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		log.i("接受通知广播");
		pushBook.clear();
		// Defaults to 0 when nothing was ever pushed, which always passes the once-a-day check
		// below.
		long last_push_time = SharedPrefUtil.getLong(SharedPrefUtil.LAST_PUSH_TIME, 0,context);
		// Threshold is today at 00:01 with the current seconds kept; a push at 09:00 today blocks
		// further pushes until tomorrow, while one yesterday at 20:00 lets this run through.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 1);
		log.d("last_push_time="+last_push_time+" this time"+calendar.getTimeInMillis()+" 差"+(last_push_time-calendar.getTimeInMillis()));
		
		boolean allow_push = SharedPrefUtil.getBoolean(SharedPrefUtil.ALLOW_PUSH_BOOLEAN,true, ReaderApplication.instance());
		log.i("是否允许推送：" + allow_push);
		
		if (isPushTime() && last_push_time<calendar.getTimeInMillis() && allow_push) {
			// Database reads and the request run off the broadcast thread; results come back
			// through the handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					checkPush(handler);

					//----更新本地未更新的书籍章节信息
					updateLocalChapters();
				}

			}).start();
		}

	}

	/**
	 * Created without a looper argument, so it handles messages on the thread that built this
	 * receiver; message 1 is sent by checkPush only when some book qualifies.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				int updateCount = 0;
				StringBuffer bookTips = new StringBuffer();
				// Names are joined with commas and the last comma dropped, e.g. pushBook [A, B]
				// gives "A,B" plus the update suffix, with a count of 2.
				for (String book : pushBook) {
					bookTips.append(book+",");
					updateCount ++;
				}
				if (bookTips.length()>0) {
					bookTips = bookTips.deleteCharAt(bookTips.length()-1);
					bookTips.append("已更新，请点击查看");
					AddNotification(updateCount,bookTips.toString(),context);
					// Saved only when a notification was posted, so an empty list leaves a later
					// alarm the same day free to try again.
					SharedPrefUtil.putLong(SharedPrefUtil.LAST_PUSH_TIME,System.currentTimeMillis(), context);
				}
				pushBook.clear();
				break;
			}
		}
	};

	
	public void AddNotification(int updateCount,String books,Context context) {
		log.i("添加通知");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Only this object's defaults, the sound flag, carry into the Builder below, which
		// produces the notification actually posted.
		Notification notification = new Notification();
		int icon = R.drawable.appicon;
		CharSequence tickerText = "更新提示";
		long when = System.currentTimeMillis();

		notification.defaults = Notification.DEFAULT_SOUND;
		notification.icon = icon;
		notification.tickerText = tickerText;
		notification.when = when;
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(context, BookStandActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
		// updated in place.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setDefaults(notification.defaults).setAutoCancel(true).setContentTitle(updateCount+"本书更新").setContentText(books).setContentIntent(pendingIntent).build();
		// The fixed id 1 makes a newer update notification replace one still showing.
		nm.notify(1, notification);
	}

	/**
	 * 是否在允许推送的时间段内
	 * 
	 * @return
	 */
	public static boolean isPushTime() {
		// Start and end are today's date with the current seconds kept; both bounds are inclusive,
		// so 07:30 through 22:30 counts as push time.
		Calendar calendar = Calendar.getInstance();

		Calendar calendar_start = Calendar.getInstance();
		calendar_start.set(Calendar.HOUR_OF_DAY, 7);
		calendar_start.set(Calendar.MINUTE, 30);

		Calendar calendar_end = Calendar.getInstance();
		calendar_end.set(Calendar.HOUR_OF_DAY, 22);
		calendar_end.set(Calendar.MINUTE, 30);

		boolean have_push = false;
		if (calendar.compareTo(calendar_start) >= 0
				&& calendar.compareTo(calendar_end) <= 0) {
			have_push = true;
			log.d("推送时间");
		}
		
		return have_push;

	}

	
	/**
	 * 检测是否有更新的章节
	 */
	public static void checkPush(final Handler handler) {
		// Only books that already have a chapter count are queried; books at zero or below are
		// left to updateLocalChapters.
		final List<LocalBook> bookList = DataManager.getBookDbHandler().getBookList();
		StringBuffer bookIds = new StringBuffer();
		for (LocalBook book : bookList) {
			if (book.getLocalchapters()>0) {
				bookIds.append(book.getId()).append(",");
			}
			
		}
		// Trims the trailing comma, e.g. "a,b," becomes "a,b"; with no qualifying books no request
		// is sent.
		if (bookIds.length()>0) {
			bookIds = bookIds.deleteCharAt(bookIds.length()-1);
		}
		if (bookIds.length()>0) {
			NetManager.getHttpConnect().sendRequest(
					HttpUrls.MAX_CHAPTER_SEQ + "&oid=" + bookIds, 30,
					null, new INetListener() {

						@Override
						public void onNetResponseErr(int requestTag,
								int requestId, int errType, String errorString) {
							log.e(errType+" errStr="+errorString);

						}

						@Override
						public void onNetResponse(int requestTag,
								BaseResult baseResult, int requestId) {
							log.d("返回最大章节数据");
							MaxChapter maxchapter = (MaxChapter) baseResult;
							Map<String, Integer> maxseq_map = maxchapter
									.getMaxChapterSeqMap();
							boolean have_push = false;
							// The response maps book id to the server's highest chapter number;
							// books missing from the map are skipped.
							if (maxseq_map != null && maxseq_map.size() > 0) {
								for (LocalBook book : bookList) {
									String bookId = book.getId();
									int serverChapterSeq=0;
									if (maxseq_map.get(bookId)!=null) {
										serverChapterSeq = maxseq_map.get(bookId);
									} else {
										continue;
									}
									
									if (serverChapterSeq > 0) {
										log.d(bookId + "的最大章节："
												+ serverChapterSeq + " 本地章节数："+book.getLocalchapters());

										// New chapters are the server number minus the stored
										// count, e.g. 105 - 100 = 5; a zero or negative gap
										// changes nothing.
										int updateChapters = serverChapterSeq
												- book.getLocalchapters();
										if (updateChapters > 0) {
											log.i("有更新的章节数： "
													+ updateChapters+" updatechapter="+book.getUpdatechapters());

											// A book is notified only while it has no stored gap
											// and a positive update time; the gap is stored either
											// way, so a nonzero gap suppresses later notices for
											// that book.
											if (book.getUpdatechapters()==0 && book.getUpdateTime()>0) {
												pushBook.add(book.getName());
												have_push = true;
											}
											
											// The stored count moves up to the server number and
											// the gap goes into updatechapters, then both are
											// persisted.
											book.setLocalchapters(serverChapterSeq);
											book.setUpdatechapters(updateChapters);
											DataManager.getBookDbHandler().updateOneBook(book);
											
											
										}
									}

								}
								
								if (have_push) {
									handler.sendEmptyMessage(1);
								}

								
							}
						}

						@Override
						public void onDownLoadStatus(DownLoadStatus downLoadStatus,
								int requestId) {

						}

						@Override
						public void onDownLoadProgressCurSize(long curentSize,
								long totalSize, int requestId) {

						}
					});
		}

	}

	public static void updateLocalChapters() {
		final List<LocalBook> bookList = DataManager.getBookDbHandler().getBookList();
		StringBuffer bookIds = new StringBuffer();
		for (LocalBook book : bookList) {
			String bookId = book.getId();
			if (book.getLocalchapters() <= 0) {
				bookIds.append(bookId).append(",");
			}

		}
		if (bookIds.length() > 0) {
			bookIds = bookIds.deleteCharAt(bookIds.length() - 1);
			updateBookChapterMaxSeq(bookIds.toString());
		}

	}

	/**
	 * Sets each returned book's stored chapter count to the server's highest positive number;
	 * updatechapters is left untouched, so no notification follows, and request errors are
	 * ignored.
	 */
	public static void updateBookChapterMaxSeq(String bookIds) {
		NetManager.getHttpConnect().sendRequest(
				HttpUrls.MAX_CHAPTER_SEQ + "&oid=" + bookIds, 30,
				null, new INetListener() {

					@Override
					public void onNetResponseErr(int requestTag,
							int requestId, int errType, String errorString) {

						
					}

					@Override
					public void onNetResponse(int requestTag,
							BaseResult baseResult, int requestId) {
						MaxChapter maxchapter = (MaxChapter) baseResult;
						Map<String, Integer> maxseq_map = maxchapter
								.getMaxChapterSeqMap();
						if (maxseq_map != null && maxseq_map.size() > 0) {
					         Iterator<Map.Entry<String, Integer>> iter = maxseq_map.entrySet().iterator();
					         while(iter.hasNext()){
					            Map.Entry<String, Integer> entry = iter.next();
					            String bookId = entry.getKey();
					            int maxChapterSeq = entry.getValue();
					            log.d("maxChapterSeq="+maxChapterSeq);
								if (maxChapterSeq > 0) {
									LocalBook book = DataManager.getBookDbHandler().getBookById(bookId);
									book.setLocalchapters(maxChapterSeq);
									DataManager.getBookDbHandler().updateOneBook(book);
								}

					         } 
						}
					}

					@Override
					public void onDownLoadStatus(DownLoadStatus downLoadStatus,
							int requestId) {

					}

					@Override
					public void onDownLoadProgressCurSize(long curentSize,
							long totalSize, int requestId) {

					}
				});
	}

}
