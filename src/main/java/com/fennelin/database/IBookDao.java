/*
 * Declares the storage operations for locally saved LocalBook records. Single books are addressed
 * by a string book id, and whole lists of books or of their ids can be read.
 */
package com.fennelin.database;

import com.fennelin.model.LocalBook;

import java.util.ArrayList;

public interface IBookDao {
	
	
	public boolean addOneBook(LocalBook oneBook);
	public boolean updateOneBook(LocalBook oneBook);
	public boolean updateOneBookHasNewState(LocalBook oneBook);
	public ArrayList<LocalBook> getAllBookList();
	public void deleteOneBook(String bookid);
	public void deleteAllBook();
	public LocalBook getBookById(String id);
	public ArrayList<LocalBook> getBookList();
	public ArrayList<String> getBookIdList();
}
