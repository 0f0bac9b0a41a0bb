/*
 * Gathers int codes for background book tasks and their outcomes, together with a mutable holder
 * for one task's inputs. The twenty-one constants are all different from each other, so one int
 * can name a task kind or a result without clashing.
 */
package com.fennelin.model;

import java.util.ArrayList;

public class TaskInfo {

	/**
	 * The numbers are not in sequence. Success and fail codes sit apart from the task codes, for
	 * example delete files is 1 while its outcomes are 13 and 14.
	 */
	public final static int TYPE_READ_METADATE = 3;
	public final static int TYPE_INSERT_BOOKS = 2;
	public final static int TYPE_DELETE_FILES = 1;
	public final static int TYPE_DELETE_HISTORY = 4;
	public final static int TYPE_DELETE_NOEXIST_BOOK = 25;
	public final static int DELETE_FILES_TASK_SUCCESS = 13;
	public final static int DELETE_FILES_TASK_FAIL = 14;
	public final static int READ_METADATE_TASK_SUCCESS = 17;
	public final static int INSERT_BOOKS_TASK_SUCCESS = 15;
	public final static int INSERT_BOOKS_TASK_FAIL = 16;
	public final static int READ_METADATE_TASK_FAIL = 18;
	public final static int DELETE_HISTORY_TASK_SUCCESS = 19;
	public final static int DELETE_HISTORY_TASK_FAIL = 20;
	public final static int LOAD_HISTORY_TASK = 21;
	public final static int TYPE_READ_METADATES = 22;
	public final static int LOAD_BOOKS_ICON = 23;
	public final static int LOAD_BOOK_ICON_SUCESS = 123;
	public final static int LOAD_BOOK_ICON_FAIL = 124;
	public final static int INSERT_READING_PROGRESS = 24;
	/**
	 * Icon-record outcomes use 130 and 131, above the 123 and 124 used for icon loading.
	 */
	public final static int DELETE_BOOK_INFO_FAIL = 131;// 删除书架上的书（book）的图标信息记录失败
	public final static int DELETE_BOOK_INFO_SUCCESS = 130;// 删除书架上的书（book）的图标信息记录成功

	/**
	 * Starts at 0, which matches none of the constants above. Each other field stays null until it
	 * is assigned.
	 */
	public int mType;
	public ArrayList<String> mFileArray;
	public LocalBook mBook;
	public String mName;
	public ProgressInfo mPrgressInfo;
}
