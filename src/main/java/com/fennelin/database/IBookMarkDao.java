/*
 * Declares storage for BookMark records, which are grouped by string book id. A single bookmark is
 * addressed either by its long id or by book, chapter order and position, and bookmarks can be
 * deleted one at a time, per book, or all at once.
 */
package com.fennelin.database;

import com.fennelin.model.BookMark;

import java.util.ArrayList;

public interface IBookMarkDao {
	public long addOneBookMark(BookMark oneBookMark);
	public BookMark findBookmark(String bookid,String chapterorder,String position);
	public void deleteOneBookMark(long id);
	public void deleteAllBookMark();
	public void deleteAllBookMarkOneBook(String bookid);
	public ArrayList<BookMark> getBookMarkList(String bookId);
	public void updateOneBookMark(BookMark oneBookMark);
	public BookMark getAutoBookMark(String bookId);
}
