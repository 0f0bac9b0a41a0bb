/*
 * Serves both as a paged query result and as one top-up record. The outer object carries the
 * paging fields and the records in datas, while each element uses money, time and way.
 * getPayWayStr turns the numeric way into a display label. countRow, dataType and userid only have
 * setters here, so this class writes them but never reads them.
 */
package com.fennelin.reader.domain;

import com.fennelin.net.BaseResult;

import java.util.List;

/** 充值记录 */
public class PayHistroy extends BaseResult{
	private String flag;
	private boolean getall;
	private boolean refreshable;
	private int pageindex;
	private int pagesize;
	/**
	 * Elements are the same class, each one a single record; the list is null until it is set.
	 */
	private List<PayHistroy> datas;
	private int countPage;
	private int countRow;
	private int dataType;
	private int money;
	private String time;
	private int way;
	private int userid;
	/**
	 * Boxed Integer, so it can be null when no result was set; unboxing it into an int would
	 * throw.
	 */
	private Integer result;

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

	public List<PayHistroy> getDatas() {
		return datas;
	}

	public void setDatas(List<PayHistroy> datas) {
		this.datas = datas;
	}

	public int getCountPage() {
		return countPage;
	}

	public void setCountPage(int countPage) {
		this.countPage = countPage;
	}

	public void setCountRow(int countRow) {
		this.countRow = countRow;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setWay(int way) {
		this.way = way;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	/**
	 * 充值方式
	 * 
	 * @return 1移动用户充值, 2联通用户充值, 3电信用户充值, 4支付宝充值, 5移动短信充值(话付宝), 其他
	 */
	public String getPayWayStr() {
		// Example: way 4 gives the Alipay label, while 0, 6 or an unset field fall to default and
		// return the "other" label.
		switch (way) {
		case 1:
			return "移动用户充值";
		case 2:
			return "联通用户充值";
		case 3:
			return "电信用户充值";
		case 4:
			return "支付宝充值";
		case 5:
			return "移动短信充值";
		default:
			return "其他";
		}
	}
}
