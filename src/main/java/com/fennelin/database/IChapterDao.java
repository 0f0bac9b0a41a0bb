/*
 * Declares storage for Chapter records, each tied to a book through its string book id and located
 * within that book by its chapter order.
 */
package com.fennelin.database;

import com.fennelin.model.Chapter;

import java.util.ArrayList;
import java.util.List;

public interface IChapterDao {				
	public boolean updateOneChapter(Chapter oneChapter);
	public void addOneChapter(Chapter oneChapter);
	public void addMultiChapter(List<Chapter> chapterList);
	public ArrayList<Chapter> getChapterListByBooid(String bookid);
	/**
	 * Chapter order is an int here but a String in getOneChapterById and deleteChapterByOrder, so
	 * callers must pass the type each method expects.
	 */
	public Chapter getChapterByOrder(int chapterOrder,String bookid);
	public Chapter getOneChapterById(String bookId,String chapterOrder);
	public Chapter getLastChapterById(String bookid);
	public Chapter getSmallestChapterById(String bookid);
	public void deleteAllChapter();
	public void deleteChapterByOrder(String chapterOrder,String bookId);
	public void deleteAllChapterOneBook(String bookId);
	public ArrayList<Chapter> getChapterList(String bookId);
	public ArrayList<String> getChapterOrderList(String bookId);
}
