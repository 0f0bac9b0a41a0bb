/*
 * Saves books to the local bookshelf database and turns a chapter JSON array into Chapter objects,
 * one per element in array order; a BookInfo is first converted to a LocalBook.
 */
package com.fennelin.tools;

import com.fennelin.database.DataManager;
import com.fennelin.model.BookInfo;
import com.fennelin.model.Chapter;
import com.fennelin.model.LocalBook;
import com.fennelin.reader.util.BookUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** 离线包导入:把书加入本地书架,把chapterinfo.txt解析成章节列表 */
public class BookUtil {

	/** 将BookInfo添加到本地库(书架) */
	public static void addBookStore(BookInfo bookInfo) {
		addBookStore(BookUtils.transBookInfoToBook(bookInfo));
	}

	/** 将LocalBook添加到本地库(书架),已存在则更新 */
	public static void addBookStore(LocalBook book) {
		// Type is forced to 0 and the time stamped before the id lookup, so both insert and update
		// store them.
		book.setType(0);
		book.setUpdateTime(System.currentTimeMillis());
		if (DataManager.getBookDbHandler().getBookById(book.getId()) == null) {
			DataManager.getBookDbHandler().addOneBook(book);
		} else {
			DataManager.getBookDbHandler().updateOneBook(book);
		}
	}

	/**
	 * 将chapterinfo.txt的json数组封装成章节列表,解析失败返回null
	 * 
	 * @param suffix 章节文件后缀(未使用,同BookUtils.createPreChapterWithJSON)
	 */
	public static List<Chapter> createChapterListWithJSON(String suffix, String bookId, String jsonArrayStr) {
		BookUtils.getInstance(); // 初始化BOOKSTORE_PATH
		try {
			JSONArray jsonArray = new JSONArray(jsonArrayStr);
			List<Chapter> chapters = new ArrayList<Chapter>();
			for (int i = 0; i < jsonArray.length(); i++) {
				chapters.add(BookUtils.createPreChapterWithJSON(bookId, jsonArray.getJSONObject(i), suffix));
			}
			return chapters;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
