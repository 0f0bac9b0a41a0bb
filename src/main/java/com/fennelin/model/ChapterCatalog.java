/*
 * Serializable catalogue entry for one chapter, with id, name, date, neighbouring orders, price,
 * size and a download flag, that also serves as a container: mChapterList nests further
 * ChapterCatalog entries and mChapterIdList holds chapter ids as strings. Fields are declared in
 * scattered places, including mChapterCount after its getter, which Java allows.
 */
package com.fennelin.model;

import com.fennelin.net.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChapterCatalog extends BaseResult implements Serializable {
	/**
	 * Kept at 1L; changing it stops earlier serialized catalogues from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	
	private String secureKey;
	/**
	 * Starts as "1" unless setIsCiphertext replaces it.
	 */
	private String isCiphertext="1";
	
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
	
	
	
	private String mCdate;
	private String mCid;
	private String mCname;
	private int countPage;

	/**
	 * Kept as a String here, unlike the int balance in Chapter.
	 */
	private String balance;
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	private List<ChapterCatalog> mChapterList;
	/**
	 * Typed as ArrayList rather than List, so the setter accepts only an ArrayList.
	 */
	private ArrayList<String> mChapterIdList;
	private int mIsfree;
	private int mNextorder;
	private int mPreorder;
	private String mPrice;
	private int mSize;
	
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	private int seq;
	
	public int getCountPage() {
		return countPage;
	}
	public void setCountPage(int countPage) {
		this.countPage = countPage;
	}
	//是否已经下载
	private boolean mIsDownload;
	public String getCdate() {
		return mCdate;
	}
	/**
	 * mChapterCount is separate from the size of mChapterList; nothing here keeps the two in step.
	 */
	public int getChapterCount() {
		return mChapterCount;
	}
	public ArrayList<String> getChapterIdList() {
		return mChapterIdList;
	}
	public List<ChapterCatalog> getChapterList() {
		return mChapterList;
	}
	public String getCid() {
		return mCid;
	}
	public String getCname() {
		return mCname;
	}
	public int getIsfree() {
		return mIsfree;
	}
	public int getNextorder() {
		return mNextorder;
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
	private int mChapterCount;
	/**
	 * Reads mIsDownload, which is false until setDownload(true) is called.
	 */
	public boolean isDownload() {
		return mIsDownload;
	}
	public void setCdate(String cdate) {
		this.mCdate = cdate;
	}
	public void setChapterCount(int chapterCount) {
		this.mChapterCount = chapterCount;
	}
	public void setChapterIdList(ArrayList<String> chapterIdList) {
		this.mChapterIdList = chapterIdList;
	}
	/**
	 * Stores the given list itself, so changes made to it later show through getChapterList.
	 */
	public void setChapterList(List<ChapterCatalog> chapterList) {
		this.mChapterList = chapterList;
	}
	public void setCid(String cid) {
		this.mCid = cid;
	}
	public void setCname(String cname) {
		this.mCname = cname;
	}
	public void setDownload(boolean download) {
		this.mIsDownload = download;
	}
	public void setIsfree(int isfree) {
		this.mIsfree = isfree;
	}
	public void setNextorder(int nextorder) {
		this.mNextorder = nextorder;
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
}
