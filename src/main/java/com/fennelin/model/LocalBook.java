/*
 * Holds one shelf book's data as a mutable, Serializable bean. Fields not declared here, such as
 * mId, mName and mFormat, are inherited from Book and only read or written through plain
 * accessors. This class adds the file, path, open position, bookmarks, selection flag and reading
 * info. Identity rests on mId alone: two LocalBooks are equal when their ids match, whatever their
 * names or paths, and the hash comes from the same id. Format checks compare mFormat ignoring
 * case, so a format must be set before isTxt or isHtml is called.
 */
package com.fennelin.model;

import android.content.Context;

import com.fennelin.reader.mybooks.ReaderingInfo;
import com.fennelin.tools.MyLogger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//本地书籍的基本信息
public class LocalBook extends Book implements Serializable {

	/**
	 * One logger shared by every instance, named after this class.
	 */
	private static MyLogger logger = MyLogger.getLogger(LocalBook.class
			.getName());

	/**
	 * Private, unlike its neighbours, so it is reached only through getLocalchapters and
	 * setLocalchapters. toString also prints it.
	 */
	private int localchapters;
	public BookMark openPosition; // 用于本地书籍
	/**
	 * Starts as the literal text "none" rather than null, so it can be printed or compared without
	 * a null check.
	 */
	public String mIconUrl = "none";
	public int mBookFormat; // 书籍格式
	/**
	 * Starts empty rather than null, so string operations on a fresh book do not throw.
	 */
	public String mPath = ""; // 本地书的位置（路径）
	public boolean isselect = false; // 是否选中
	/**
	 * Each book gets its own ReaderingInfo at construction, so changes to one book's reading info
	 * never reach another book.
	 */
	public ReaderingInfo mReaderingInfo = new ReaderingInfo();

	/**
	 * Starts as an empty list per instance, so callers can add bookmarks without creating the list
	 * first.
	 */
	public List<BookMark> bookMarks = new ArrayList<BookMark>();
	public File mFile;

	public LocalBook() {
		
	}
	/**
	 * Stores the numeric id as its decimal text, for example 42 becomes "42". equals and hashCode
	 * then work on that string.
	 */
	public LocalBook(long id, String name, String encoding, String format) {
		this.mId = String.valueOf(id);
		this.mName = name;
		this.mEncoding = encoding;
		this.mFormat = format;
	}

	public int getLocalchapters() {
		return localchapters;
	}

	public void setLocalchapters(int localchapters) {
		this.localchapters = localchapters;
	}

	public boolean isIsselect() {
		return isselect;
	}

	public void setIsselect(boolean isselect) {
		this.isselect = isselect;
	}

	public static Book generateBook(String pathName, Context context) {
		return null;
	}

	
	
	/**
	 * Any non-LocalBook, including null, is unequal. Two null ids count as equal. Otherwise the id
	 * strings are compared by content, so "42" equals a separately built "42".
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LocalBook))
			return false;
		String otherId = ((LocalBook) o).mId;
		return mId == null ? otherId == null : mId.equals(otherId);
	}

	
	public String getAuthor() {
		return mAuthor;
	}

	public String getBookSummary() {
		return mSummary;
	}

	public int getDownloadtype() {
		return downloadtype;
	}

	public String getEncoding() {
		return mEncoding;
	}

	public File getFile() {
		return mFile;
	}

	public int getFirstChapter() {
		return mFirstChapter;
	}

	public String getFormat() {
		return mFormat;
	}

	public String getIconPath() {
		return mIconPath;
	}

	public String getId() {
		return mId;
	}

	/**
	 * Returns the fixed tag "zh_CN" whatever the book's content or fields.
	 */
	public String getLanguage() {
		return "zh_CN";
	}

	public int getLoadStatus() {
		return mLoadStatus;
	}

	public String getName() {
		return mName;
	}

	public int getOnline() {
		return online;
	}

	public BookMark getOpenPosition() {
		return this.openPosition;
	}

	public int getSize() {
		return mSize;
	}

	public int getType() {
		return mType;
	}

	public long getUpdateTime() {
		return mUpdateTime;
	}

	public int getUpdatechapters() {
		return mUpdatechapters;
	}

	/**
	 * Uses the same id as equals, so equal books hash alike. mId must be non-null here, because a
	 * null id throws NullPointerException.
	 */
	@Override
	public int hashCode() {
		return mId.hashCode();
	}

	/**
	 * Matches three spellings ignoring case, for example "HTML", "Xhtml" or "htm". mFormat must be
	 * non-null or the first call throws.
	 */
	public boolean isHtml() {
		return mFormat.equalsIgnoreCase("html")
				|| mFormat.equalsIgnoreCase("xhtml")
				|| mFormat.equalsIgnoreCase("htm");
	}

	public boolean isRead() {
		return isRead;
	}

	/**
	 * Always true for local books, whatever their state.
	 */
	@Override
	public boolean isSearchable() {
		return true;
	}

	/**
	 * Matches "txt" in any letter case. A null format throws, as in isHtml.
	 */
	public boolean isTxt() {
		return mFormat.equalsIgnoreCase("txt");
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}

	public void setBookSummary(String summary) {
		mSummary = summary;
	}

	public void setDownloadtype(int downloadtype) {
		this.downloadtype = downloadtype;
	}

	public void setEncoding(String encoding) {
			mEncoding = encoding;
	}

	public void setFile(File file) {
		mFile = file;
	}

	public void setFirstChapter(int firstChapter) {
		mFirstChapter = firstChapter;
	}

	public void setFormat(String format) {
		mFormat = format;
	}

	public void setIconPath(String filePath) {
		mIconPath = filePath;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setLoadStatus(int loadStatus) {
		mLoadStatus = loadStatus;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setOpenPosition(BookMark bookMark) {
		openPosition = bookMark;
	}

	public void setRead(boolean isread) {
		    isRead=isread;
	}

	public void setChargMode(String chargeMode) {
		charage_mode = chargeMode;
	}

	public String getChargMode() {
		return charage_mode;
	}
	
	public void setSize(int size) {
		mSize = size;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setUpdateTime(long time) {
		mUpdateTime = time;
	}

	public void setUpdatechapters(int updatechapters) {
		mUpdatechapters = updatechapters;
	}


	public void setFee(int fee) {
		this.fee=fee;
	}
	public int getFee() {
		return fee;
	}

	/**
	 * Prints every field of this class and the inherited ones it touches. The nested openPosition,
	 * mReaderingInfo and bookMarks are shown through their own toString.
	 */
	@Override
	public String toString() {
		return "LocalBook [mFile=" + mFile + ", mIconUrl=" + mIconUrl
				+ ", mPath=" + mPath + ", openPosition=" + openPosition
				+ ", mBookFormat=" + mBookFormat + ", localchapters="
				+ localchapters + ", isselect=" + isselect
				+ ", mReaderingInfo=" + mReaderingInfo + ", bookMarks="
				+ bookMarks + ", downloadtype=" + downloadtype + ", isRead="
				+ isRead + ", mAuthor=" + mAuthor + ", mEncoding=" + mEncoding
				+ ", mFirstChapter=" + mFirstChapter + ", countChapter="
				+ countChapter + ", mFormat=" + mFormat + ", mIconPath="
				+ mIconPath + ", mId=" + mId + ", mLoadStatus=" + mLoadStatus
				+ ", mName=" + mName + ", mSize=" + mSize + ", mSummary="
				+ mSummary + ", mType=" + mType + ", mUpdateTime="
				+ mUpdateTime + ", mUpdatechapters=" + mUpdatechapters
				+ ", online=" + online + ", charage_mode=" + charage_mode
				+ ", fee=" + fee + "]";
	}

	
}
