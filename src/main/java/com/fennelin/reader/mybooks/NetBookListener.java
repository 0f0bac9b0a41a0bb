/*
 * A callback that receives one of the listed command codes through onNetCmdHandle.
 */
package com.fennelin.reader.mybooks;

public interface NetBookListener {
	public int FISRTRESH=11;
	public int FRESHLIST=9;
	public int FRESHPAGE=10;
	public int ERROR = 111;
	public void onNetCmdHandle(int cmd);
}
