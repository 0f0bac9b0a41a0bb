/*
 * Serializable chapter record holding its book id, order, name, path, price, size, text and
 * neighbouring orders, plus a secure key, pack id and ciphertext flag. Most fields go through
 * accessors, but chapterLength, fileLength and seq are public, and fileLength and seq have no
 * accessors at all.
 */
package com.fennelin.model;

import com.fennelin.net.BaseResult;

import java.io.Serializable;

public class Chapter extends BaseResult implements Serializable {
	/**
	 * Kept at 1L; changing it stops earlier serialized chapters from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	private String mBookId;
	/**
	 * The chapter's own order is a String while mNextorder and mPreorder are ints, so comparing
	 * them needs a parse.
	 */
	private String mChapterOrder;
	private String mChapterName;
	private String mChapterpath;
	private int mIsFree;
	private int mSize;
	private int mNextorder;
	private int mPreorder;
	private String mPrice;
	private String mPosition;
	private int mFileIdx;
	private String mContent;
	/**
	 * Public and also wrapped by getChapterLength and setChapterLength, so both routes touch the
	 * same value.
	 */
	public int chapterLength;
	/**
	 * An int here, whereas ChapterCatalog keeps its balance as a String.
	 */
	private int balance;
	public int fileLength;
	public int seq;
	
	private String secureKey;
	private String packId;
	/**
	 * Starts as "1" and keeps that value unless setIsCiphertext replaces it.
	 */
	private String isCiphertext="1";
	
	public String getPackId() {
		return packId;
	}
	public void setPackId(String packId) {
		this.packId = packId;
	}
	public String getSecureKey() {
		return secureKey;
	}
	public void setSecureKey(String secureKey) {
		this.secureKey = secureKey;
	}
	public String getIsCiphertext() {
		return isCiphertext;
	}
	public void setIsCiphertext(String isCiphertext) {
		this.isCiphertext = isCiphertext;
	}
	public int getBalance() {
		return balance;
	}
	public void setBalance(int balance) {
		this.balance = balance;
	}
	public int getChapterLength() {
		return chapterLength;
	}
	public void setChapterLength(int chapterLength) {
		this.chapterLength = chapterLength;
	}
	public String getBookId() {
		return mBookId;
	}
	
	public String getChapterName() {
		return mChapterName;
	}
	public String getChapterOrder() {
		return mChapterOrder;
	}
	public String getChapterpath() {
		return mChapterpath;
	}
	public String getContent() {
		return mContent;
	}
	public int getFileIdx() {
		return mFileIdx;
	}
	public int getIsFree() {
		return mIsFree;
	}
	public int getNextorder() {
		return mNextorder;
	}
	public String getPosition() {
		return mPosition;
	}
	public int getPreorder() {
		return mPreorder;
	}
	public String getPrice() {
		return mPrice;
	}
	public int getSize() {
		return mSize;
	}
	public void setBookId(String bookId) {
		this.mBookId = bookId;
	}
	public void setChapterName(String chapterName) {
		this.mChapterName = chapterName;
	}
	public void setChapterOrder(String chapterOrder) {
		this.mChapterOrder = chapterOrder;
	}
	public void setChapterpath(String chapterpath) {
		this.mChapterpath = chapterpath;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	public void setFileIdx(int fileIdx) {
		this.mFileIdx = fileIdx;
	}
	public void setIsFree(int isFree) {
		this.mIsFree = isFree;
	}
	public void setNextorder(int nextorder) {
		this.mNextorder = nextorder;
	}
	public void setPosition(String position) {
		this.mPosition = position;
	}
	public void setPreorder(int preorder) {
		this.mPreorder = preorder;
	}
	public void setPrice(String price) {
		this.mPrice = price;
	}
	public void setSize(int size) {
		this.mSize = size;
	}

	@Override
	public String toString() {
		// Leaves out content, secure key, pack id, balance, the ciphertext flag and the public
		// length and seq fields, so printing a chapter never shows its text or key.
		return "Chapter [mBookId=" + mBookId + ", mChapterName="
				+ mChapterName + ", mChapterOrder=" + mChapterOrder
				+ ", mChapterpath=" + mChapterpath + ",mFileIdx=" + mFileIdx 
				+ ", mIsFree=" + mIsFree + ", mNextorder="
				+ mNextorder + ", mPosition=" + mPosition + ", mPreorder="
				+ mPreorder + ", mPrice=" + mPrice + ", mSize=" + mSize + "]";
	}
}
