/*
 * Abstract serializable base for books, holding shared protected fields that subclasses fill and
 * the constants that classify them; each subclass must say whether it is searchable.
 */
package com.fennelin.model;

import java.io.Serializable;

public abstract class Book implements Serializable { 
	
	
	/**
	 * Kept fixed so serialized Book subclasses stay readable; changing it stops earlier serialized
	 * instances from deserializing.
	 */
	private static final long serialVersionUID = -2385054113259866315L;
	// 本地书籍 1 在线书籍 0
	public static final int LOCAL = 1, ONLINE = 0;
	protected boolean isRead = false;

	protected String mAuthor = "";// 书籍作者
	protected String mName;// 书籍名
	protected String mId;// ID
	protected String mIconPath;// 文件路径
	public static final int TYPE_BOOKSHELF = 0;//书架列表
	public static final int TYPE_UN_BOOKSHELF = 1;//非书架列表
	protected long mUpdateTime;//更新时间
	protected String mEncoding = "UTF-8";// 本地书籍编码
	protected int mType;// 本地书籍类型 - 在线书籍编码
	protected int mSize;// 文件大小
	protected int mFirstChapter = 0;// 首章位置
	/**
	 * Holds one of the STATUS_ constants below, starting at STATUS_NORMAL.
	 */
	public int mLoadStatus = STATUS_NORMAL;//书籍下载的状态
	
	public static final int DOWNLOAD_TYPE_ALL=0,DOWNLOAD_TYPE_CHAPTERS=1;
	protected int downloadtype;
	protected String mSummary = "";// 书籍概要简介。
	public static final int STATUS_NORMAL=0,STATUS_LOADING=1,STATUS_LOADED=2;
    protected int fee;// 1为付费，0为免费
    protected String charage_mode;// “flow”为流量包，“price”为单件按次为的时间包。
    protected int mUpdatechapters;
    protected int online;// 是否联网下载书籍
    protected String mFormat;// 书籍格式txt，jar，html等。
    public int countChapter;
	public abstract boolean isSearchable();
	

	@Override
	public String toString() {
		// Prints name, author and id joined by " : "; a null field prints as "null".
		return mName + " : " + mAuthor + " : " + mId;
	}
}
