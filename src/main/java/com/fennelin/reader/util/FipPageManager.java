/*
 * Starts reading a book from three entry points. getInstance creates the single instance lazily
 * and loads the flip_page string resource on that first call. The detail and catalog entries both
 * delegate to MyBuyBookUtils.clickOnlineReadFromBookDetail and differ only in the chapter id and
 * catalog they pass. The shelf entry stores the book on ReaderApplication before starting
 * ReadBookActivity.
 */
package com.fennelin.reader.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.fennelin.ReaderApplication;
import com.fennelin.model.BookInfo;
import com.fennelin.model.ChapterCatalog;
import com.fennelin.model.LocalBook;
import com.fennelin.reader.R;
import com.fennelin.reader.mybooks.MyBuyBookUtils;
import com.fennelin.reader.mybooks.ui.ReadBookActivity;

/**
 * 封面内容跳转
 */
public class FipPageManager {
	private static FipPageManager instance = null;
	private static String fliPage = null;

	private FipPageManager() {
	}

	public static FipPageManager getInstance() {
		if (instance == null) {
			fliPage = ReaderApplication.instance().getApplicationContext().getString(R.string.flip_page);
			instance = new FipPageManager();
		}
		return instance;
	}

	/**
	 * 详情过来的封面阅读跳转
	 * 
	 * @param activity
	 * @param bookInfo
	 */
	public void bookDetailReader(Activity activity, Handler handler, BookInfo bookInfo) {
		MyBuyBookUtils.getInstance(activity, handler).clickOnlineReadFromBookDetail(bookInfo, bookInfo.getFirstChapter(), null);
	}

	/**
	 * 书架过来的封面阅读跳转
	 * 
	 * @param activity
	 * @param book
	 */
	public void bookStandReader(Activity activity, LocalBook book, boolean isFromShelf) {
		// The book is stored before startActivity runs. FLAG_ACTIVITY_CLEAR_TOP brings an existing
		// ReadBookActivity forward and closes the screens above it.
		ReaderApplication.instance().setCurrentBook(book);
		Intent intent = new Intent(activity, ReadBookActivity.class);
		intent.putExtra(ConstantUtil.IS_FROM_BOOKSHELF,isFromShelf);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
	}

	/**
	 * 点击目录阅读的跳转
	 * 
	 * @param activity
	 * @param bookInfo
	 * @param catalog
	 */
	 public void bookCatalogReader(Activity activity, Handler handler,BookInfo bookInfo, ChapterCatalog catalog){
		 MyBuyBookUtils.getInstance(activity, handler).clickOnlineReadFromBookDetail(bookInfo, catalog.getCid(), catalog);
	 }
}
