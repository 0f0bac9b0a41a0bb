/*
 * Opens ReadBookActivity in two ways. For a local book, the book is set as current on the
 * application instance and the intent carries only the bookshelf flag. For online trial reading,
 * the BookInfo travels in the intent under "BOOK".
 */
package com.fennelin.reader.util;

import android.app.Activity;
import android.content.Intent;

import com.fennelin.ReaderApplication;
import com.fennelin.model.BookInfo;
import com.fennelin.model.LocalBook;
import com.fennelin.reader.mybooks.ui.ReadBookActivity;
import com.fennelin.tools.MyLogger;

public class UIHelper {
	private static MyLogger log = MyLogger.getLogger(UIHelper.class.getName());
	
	/**
	 * 阅读本地书籍
	 * @param act
	 * @param lb
	 */
	public static void readLocalBook(Activity act, LocalBook lb, boolean type){
		ReaderApplication.instance().setCurrentBook(lb);
		Intent intent = new Intent(act, ReadBookActivity.class);
		intent.putExtra(ConstantUtil.IS_FROM_BOOKSHELF, true);
		// CLEAR_TOP finishes any activities above an existing ReadBookActivity in the task instead
		// of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(intent);
	}
	
	//打开在线试读页面
	public static void startOnlineTryRead(final Activity self, BookInfo bookBaseData){
		Intent intent = new Intent();
		intent.setClass(self, ReadBookActivity.class);
		intent.putExtra("BOOK", bookBaseData);
		self.startActivity(intent);
	}
}
