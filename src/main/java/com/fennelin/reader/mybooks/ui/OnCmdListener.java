package com.fennelin.reader.mybooks.ui;

/**
 * 阅读页面的命令回调
 * 0:点击中间区域(菜单) 2:下一章 3:上一章 4:书籍已读完 5:已经是书籍第一页
 */
public interface OnCmdListener
{
	public void onCmdHandle(int cmd);
}
