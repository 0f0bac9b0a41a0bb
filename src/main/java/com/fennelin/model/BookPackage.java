/*
 * Holds one chapter package record as plain fields with getters and setters and has no logic of
 * its own. As a BaseResult subclass it can carry a server result, and its dataLists field lets one
 * instance carry a list of further packages of the same type. Because it is Serializable,
 * BookDownloadService can read it back from the "bookpackage" Intent extra. That service uses its
 * bookname in notification text and its name as the archive file name.
 */
package com.fennelin.model;

import com.fennelin.net.BaseResult;

import java.io.Serializable;
import java.util.List;

/** 章节包(离线下载包/整本书包),packageType为1表示整本书 */
public class BookPackage extends BaseResult implements Serializable {
	/**
	 * Fixed serial version id: passing an instance through an Intent extra serializes it, so field
	 * changes must stay compatible with this id.
	 */
	private static final long serialVersionUID = 1L;

	private int _id;
	private int id;
	private String name;
	private String title;
	private String url;
	private String directory;
	private String packagepath;
	private String bookid;
	private int oid;
	private String bookname;
	private int price;
	private int packageType;
	private int packageSeq;
	/**
	 * Kept as text, not a number, so any caller that needs a size must parse it.
	 */
	private String length;
	private int isComplete;
	private String chapterDes;
	private String vipChapters;
	/**
	 * Entries are the same class, each describing one package. The getter returns this list
	 * itself, which is null until setDataLists is called.
	 */
	private List<BookPackage> dataLists;
	/**
	 * Plain flag with no default but false; nothing in this class sets it on its own.
	 */
	private boolean download;
	private String createtime;

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getPackagepath() {
		return packagepath;
	}

	public void setPackagepath(String packagepath) {
		this.packagepath = packagepath;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPackageType() {
		return packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public int getPackageSeq() {
		return packageSeq;
	}

	public void setPackageSeq(int packageSeq) {
		this.packageSeq = packageSeq;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setIsComplete(int isComplete) {
		this.isComplete = isComplete;
	}

	public String getChapterDes() {
		return chapterDes;
	}

	public void setChapterDes(String chapterDes) {
		this.chapterDes = chapterDes;
	}

	public String getVipChapters() {
		return vipChapters;
	}

	public void setVipChapters(String vipChapters) {
		this.vipChapters = vipChapters;
	}

	public List<BookPackage> getDataLists() {
		return dataLists;
	}

	public void setDataLists(List<BookPackage> dataLists) {
		this.dataLists = dataLists;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
