/*
 * Groups four lists of BookInfo as data1 to data4, each null until its setter stores a list; no
 * method combines or checks them.
 */
package com.fennelin.model;

import com.fennelin.net.BaseResult;

import java.util.List;

public class BookInfoList extends BaseResult {

	/**
	 * The setters keep the given list objects, so later changes to those lists show through the
	 * getters.
	 */
	private List<BookInfo> data1;
	private List<BookInfo> data2;
	private List<BookInfo> data3;
	private List<BookInfo> data4;
	
	public List<BookInfo> getData1() {
		return data1;
	}
	
	public void setData1(List<BookInfo> data1) {
		this.data1 = data1;
	}
	
	public List<BookInfo> getData2() {
		return data2;
	}
	
	public void setData2(List<BookInfo> data2) {
		this.data2 = data2;
	}
	
	public List<BookInfo> getData4() {
		return data4;
	}
	
	public void setData4(List<BookInfo> data4) {
		this.data4 = data4;
	}
	
	public List<BookInfo> getData3() {
		return data3;
	}
	
	public void setData3(List<BookInfo> data3) {
		this.data3 = data3;
	}
	
}
