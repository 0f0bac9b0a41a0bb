/*
 * A BaseResult for paged data in which lists holds instances of this same class, so one type
 * carries both the page-level values (flag, paging counters, countRow, sumfee) and the per-entry
 * values (book, user, chapters, buytype, fee). The members are plain accessors with no checks. The
 * boxed Integer and Long fields can hold null, while the int and boolean fields default to 0 and
 * false.
 */
package com.fennelin.reader.domain;

import com.fennelin.net.BaseResult;

import java.util.List;

public class BuyHistroy extends BaseResult{
	private String flag;

	private boolean getall;
	
	private boolean refreshable;

	private int pageindex;
	
	private int pagesize;
	
	/**
	 * Elements are BuyHistroy objects themselves; getLists hands back this same list object, so
	 * changes made through it show up here.
	 */
	private List<BuyHistroy> lists;
	
	private int countPage;

	private int countRow;
	
	/**
	 * Boxed, unlike countRow, so an absent value stays null, and unboxing it in arithmetic throws
	 * NullPointerException.
	 */
	private Integer sumfee;
	
	private Integer cpcount;
	
	private String chapters;

	private Long userid;
	
	private Long bookid;
	
	private Integer buytype;
	
	private String bookname;
	
	private Integer fee;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public boolean isGetall() {
		return getall;
	}

	public void setGetall(boolean getall) {
		this.getall = getall;
	}

	public boolean isRefreshable() {
		return refreshable;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public List<BuyHistroy> getLists() {
		return lists;
	}

	public void setLists(List<BuyHistroy> lists) {
		this.lists = lists;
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

	public Integer getSumfee() {
		return sumfee;
	}

	public void setSumfee(Integer sumfee) {
		this.sumfee = sumfee;
	}

	public Integer getCpcount() {
		return cpcount;
	}

	public void setCpcount(Integer cpcount) {
		this.cpcount = cpcount;
	}

	public String getChapters() {
		return chapters;
	}

	public void setChapters(String chapters) {
		this.chapters = chapters;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getBookid() {
		return bookid;
	}

	public void setBookid(Long bookid) {
		this.bookid = bookid;
	}

	public Integer getBuytype() {
		return buytype;
	}

	public void setBuytype(Integer buytype) {
		this.buytype = buytype;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public Integer getFee() {
		return fee;
	}

	public void setFee(Integer fee) {
		this.fee = fee;
	}
	
	

}
