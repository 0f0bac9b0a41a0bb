/*
 * History entry with public fields; the constructor sets author, percent and title to "" and type
 * to Book.ONLINE, leaving the rest null or 0.
 */
package com.fennelin.model;

import android.graphics.Bitmap;

public class HistoryModel {

	public HistoryModel(){
		mAuthor = "";
		mBookType = Book.ONLINE;
		mPercent = "" ;
		mTitle = "" ;
	}

	public Bitmap mIcon;
	public String mAuthor;	
	public int mBookType; //本地书籍内容  0为在线书籍 1为本地书籍
	public String mPercent;
	public String mPath;	
	public String mTitle;
	public long mDate;
	public String mWenkuId;//文库id	
	public int mId;
	public ProgressInfo pinfo;
}
