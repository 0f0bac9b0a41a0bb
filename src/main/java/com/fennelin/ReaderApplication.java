/*
 * Application subclass that, on creation, makes a fennelinReader folder under the path from
 * Utils.getSavePath, publishes itself through a static field read by instance(), and then calls
 * into NetManager and CrashHandler. It also holds shared reading state, the current Book and
 * Chapter, through plain accessors, plus a static list of activities that clearActivity finishes
 * together.
 */
package com.fennelin;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.fennelin.model.Book;
import com.fennelin.model.Chapter;
import com.fennelin.net.NetManager;
import com.fennelin.reader.util.Utils;
import com.fennelin.tools.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReaderApplication extends Application {
	public static final String JS_INTERFACE = "fennelinWebView";

	/**
	 * Static, so the entries are shared across the process; addActivity appends without checking
	 * for duplicates.
	 */
	private static List<Activity> activitys = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		activitys.add(activity);
	}

	public void clearActivity() {
		// Calls finish on each activity passed to addActivity, in the order they were added; the
		// list itself is not changed.
		for (Activity activity : activitys) {
			activity.finish();
		}
	}

	/**
	 * 删除目录下最后修改时间早于 olderThanMillis（毫秒时间戳）的文件，并清除 WebView 数据库
	 */
	private int clearCacheFolder(File dir, long olderThanMillis) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// Subdirectories are processed by recursion before the directory itself is tested,
				// because File.delete only removes an empty directory; a null from listFiles
				// throws inside the try and is caught, ending the walk at that level.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, olderThanMillis);
					}
					if (child.lastModified() < olderThanMillis) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Both WebView databases are deleted on every call, including each recursive call and when
		// dir is null or not a directory.
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		// Example: a stale folder holding two stale files counts 2 from its own call, and its
		// parent adds 1 more once the folder itself is deleted.
		return deletedFiles;

	}

	public static final int epay_cpid = 982;
	// 计费点
	public static final int epay_fee_2 = 221;
	public static final int epay_fee_5 = 222;
	public static final int epay_fee_10 = 223;
	public static final int epay_fee_20 = 224;
	public static final int epay_fee_30 = 225;
	public static final int epay_fee_15 = 226;
	private static ReaderApplication mApplication;
	private Book mCurrentBook;
	private Chapter mCurrentChapter;

	public static ReaderApplication instance() {
		return mApplication;
	}

	public Book getCurrentBook() {
		return mCurrentBook;
	}

	public Chapter getCurrentChapter() {
		return mCurrentChapter;
	}

    /**
     * True only when Build.DISPLAY is non-null and contains that literal marker; the null check
     * keeps contains from throwing.
     */
    public boolean isAlwaysShowStatusBar() {
		return Build.DISPLAY != null
				&& Build.DISPLAY.contains("simenxie");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		String path = Utils.getSavePath(getApplicationContext(), 0);
		//创建存储目录
		File file = new File(path+"/fennelinReader");
		if (!file.exists()) {
			file.mkdirs();
		}
		// instance() returns null until onCreate reaches this assignment.
		mApplication = this;
		NetManager.getHttpConnect(); // 初始化网络
		CrashHandler crHandler = CrashHandler.getInstance();
		crHandler.init(getApplicationContext());
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void setCurrentBook(Book book) {
		mCurrentBook = book;
	}

	public void setCurrentChapter(Chapter chapter) {
		mCurrentChapter = chapter;
	}
}
