/*
 * Bare record of one reading position. mPercentage starts as "0".
 */
package com.fennelin.model;

public class ProgressInfo {

	public long mDate;
	public int mId;
	public String mPath;
	public String mPosition;
	public String mPercentage = "0";
	public String mWKId;
	public int mType = 0;
}
