/*
 * Holds a background mode name plus background and text colours. All three are set once in the
 * constructor and only read afterwards.
 */
package com.fennelin.reader.mybooks.ui;

/**
 * 阅读背景主题
 */
public class ReaderTheme
{
	private String mBgMode; // "day", "night", "style01".."style08"
	private int mBgColor; // 背景颜色
	private int mTextColor; // 正文文字颜色

	public ReaderTheme(String bgMode, int bgColor, int textColor)
	{
		mBgMode = bgMode;
		mBgColor = bgColor;
		mTextColor = textColor;
	}

	public String getBgMode()
	{
		return mBgMode;
	}

	public int getBgColor()
	{
		return mBgColor;
	}

	public int getTextColor()
	{
		return mTextColor;
	}
}
