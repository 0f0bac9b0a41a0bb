/*
 * Carries one book's details, paging counters and a nested list of recommended BookInfo entries,
 * all set and read through plain accessors. Identity rests on mBookId alone: equals and hashCode
 * ignore every other field, so two entries with the same id count as one in sets and maps.
 * getImageUrl derives a larger cover path from mBookicon by inserting a "big" path segment.
 */
package com.fennelin.model;

import com.fennelin.net.BaseResult;

import java.io.Serializable;
import java.util.List;

public class BookInfo extends BaseResult implements Serializable{
	/**
	 * Kept at 1L; changing it stops earlier serialized BookInfo objects from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	private String url;
	private int cpbid;
	private String mBookId;
	private String mBookName;
	private String mFirstChapter;
	private String mLastChapter;
	private String mCategory;
	private int mSize;
	private String mSummary;
	private String mBookicon;
	private int mType;
	private int mFree;
	private String mAuthor;
	private int mBookstatus;
	private String mBookversion;
	private int mDownloadType;
	private String mIconLocalPath;
	
	private int iscomplete;
	
	private String lastChapterName;
	public String getLastChapterName() {
		return lastChapterName;
	}
	public void setLastChapterName(String lastChapterName) {
		this.lastChapterName = lastChapterName;
	}
	/**
	 * chargeMode and resType are plain ints with no checks; any value passed to the setters is
	 * kept as is.
	 */
	private int chargeMode;
	private int resType;
	
	public int getChargeMode() {
		return chargeMode;
	}
	public void setChargeMode(int chargeMode) {
		this.chargeMode = chargeMode;
	}
	
	public int getResType() {
		return resType;
	}
	public void setResType(int resType) {
		this.resType = resType;
	}
	public int getIscomplete() {
		return iscomplete;
	}
	public void setIscomplete(int iscomplete) {
		this.iscomplete = iscomplete;
	}
	

	private int mSalesmode;
	/**
	 * Holds further BookInfo objects of this same type, so one result can nest recommendation
	 * entries; the setter stores the list as given.
	 */
	private List<BookInfo> mRecombooks;
	private int pagesize;
	private int pageindex;
	private String tagid;
	
	/**
	 * Plain counters with no defaults; each reads 0 until its setter runs.
	 */
	private int countPage;
	private int countRow;
	private int countChapter;
	
	private boolean refreshable;
	private String flag;
	
	
	private int isContinue;
	
	public int getIsContinue() {
		return isContinue;
	}
	public void setIsContinue(int isContinue) {
		this.isContinue = isContinue;
	}
	public boolean isRefreshable() {
		return refreshable;
	}
	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Read through isGetall and written through setGetall; false until set.
	 */
	private boolean isGetall;
	public boolean isGetall() {
		return isGetall;
	}
	public void setGetall(boolean isGetall) {
		this.isGetall = isGetall;
	}
	public int getCpbid() {
		return cpbid;
	}
	public void setCpbid(int cpbid) {
		this.cpbid = cpbid;
	}
	public int getCountPage() {
		return countPage;
	}
	public void setCountPage(int countPage) {
		this.countPage = countPage;
	}
	public int getCountRow() {
		return countRow;
	}
	public void setCountRow(int countRow) {
		this.countRow = countRow;
	}
	public int getCountChapter() {
		return countChapter;
	}
	public void setCountChapter(int countChapter) {
		this.countChapter = countChapter;
	}
	public int getPagesize() {
		return pagesize;
	}
	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
	public int getPageindex() {
		return pageindex;
	}
	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}
	public String getTagid() {
		return tagid;
	}
	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
	
	/**
	 * getAuthor and the accessors below use the m-prefixed fields but drop the prefix in their
	 * names.
	 */
	public String getAuthor() {
		return mAuthor;
	}
	public String getBookId() {
		return mBookId;
	}
	
	public String getBookName() {
		return mBookName;
	}
	public String getBookicon() {
		return mBookicon;
	}
	public int getBookstatus() {
		return mBookstatus;
	}
	public String getBookversion() {
		return mBookversion;
	}
	public String getCategory() {
		return mCategory;
	}
	public int getDownloadType() {
		return mDownloadType;
	}
	public String getFirstChapter() {
		return mFirstChapter;
	}
	public int getFree() {
		return mFree;
	}
	public String getIconLocalPath() {
		return mIconLocalPath;
	}
	public String getLastChapter() {
		return mLastChapter;
	}
	public List<BookInfo> getRecombooks() {
		return mRecombooks;
	}
	public int getSalesmode() {
		return mSalesmode;
	}
	public int getSize() {
		return mSize;
	}
	public String getSummary() {
		return mSummary;
	}
	public int getType() {
		return mType;
	}
	public void setAuthor(String author) {
		this.mAuthor = author;
	}
	public void setBookId(String bookId) {
		this.mBookId = bookId;
	}
	public void setBookName(String bookName) {
		this.mBookName = bookName;
	}
	public void setBookicon(String bookicon) {
		this.mBookicon = bookicon;
	}
	public void setBookstatus(int bookstatus) {
		this.mBookstatus = bookstatus;
	}
	public void setBookversion(String bookversion) {
		this.mBookversion = bookversion;
	}
	public void setCategory(String category) {
		this.mCategory = category;
	}
	public void setDownloadType(int downloadType) {
		this.mDownloadType = downloadType;
	}
	public void setFirstChapter(String firstChapter) {
		this.mFirstChapter = firstChapter;
	}
	public void setFree(int free) {
		this.mFree = free;
	}
	public void setIconLocalPath(String iconLocalPath) {
		this.mIconLocalPath = iconLocalPath;
	}
	public void setLastChapter(String lastChapter) {
		this.mLastChapter = lastChapter;
	}
	public void setRecombooks(List<BookInfo> recombooks) {
		this.mRecombooks = recombooks;
	}
	public void setSalesmode(int salesmode) {
		this.mSalesmode = salesmode;
	}
	public void setSize(int size) {
		this.mSize = size;
	}
	public void setSummary(String summary) {
		this.mSummary = summary;
	}
	public void setType(int type) {
		this.mType = type;
	}
	@Override
	public int hashCode() {
		// Only mBookId feeds the hash: a null id gives 31*1+0 = 31, otherwise 31 plus the id's own
		// hash code, which keeps it consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mBookId == null) ? 0 : mBookId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Equal only for the exact same class, so a subclass never matches, and the same mBookId,
		// where two null ids also match; names, sizes and every other field are ignored, so
		// entries with id "7" but different titles are equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BookInfo other = (BookInfo) obj;
		if (mBookId == null) {
			if (other.mBookId != null)
				return false;
		} else if (!mBookId.equals(other.mBookId))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Lists most catalogue fields but leaves out url, cpbid, the paging counters and the other
		// extra fields; mRecombooks prints through each nested entry's own toString.
		return "BookInfo [mAuthor=" + mAuthor + ", mBookId=" + mBookId
				+ ", mBookName=" + mBookName
				+ ", mBookicon=" + mBookicon + ", mBookstatus=" + mBookstatus
				+ ", mBookversion=" + mBookversion + ", mCategory=" + mCategory
				+ ", mDownloadType=" + mDownloadType + ", mFirstChapter="
				+ mFirstChapter + ", mFree=" + mFree + ", mIconLocalPath="
				+ mIconLocalPath + ", mLastChapter=" + mLastChapter
				+ ", mRecombooks=" + mRecombooks + ", mSalesmode=" + mSalesmode
				+ ", mSize=" + mSize + ", mSummary=" + mSummary + ", mType="
				+ mType + "]";
	}
	/**
	 * Returns the icon path with a "big" segment before the file name, or mBookicon unchanged if
	 * that fails.
	 */
	public String getImageUrl() {
		try {
			// For "img/cover/a.jpg" the last slash is at index 9, so imageName is "/a.jpg",
			// baseUrl is "img/cover" and the result is "img/cover/big/a.jpg".
			int slashIndex = mBookicon.lastIndexOf("/");
			String imageName = mBookicon.substring(slashIndex);
			String baseUrl = mBookicon.substring(0, slashIndex);
			return baseUrl + "/big" + imageName;
		} catch (Exception e) {
			return mBookicon;
		}
	}
}
