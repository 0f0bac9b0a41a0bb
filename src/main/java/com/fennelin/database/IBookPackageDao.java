/*
 * Declares storage for BookPackage records belonging to a book, read back by package id, by an int
 * type, or as a full list.
 */
package com.fennelin.database;

import com.fennelin.model.BookPackage;

import java.util.List;

public interface IBookPackageDao {
	public void addBookPackage(BookPackage bookPackage);
	public BookPackage getBookPackageById(int packageId,String bookId);
	public BookPackage getBookPackage(String bookId,int type);
	public List<BookPackage> getBookPackage(String bookId);
	public List<String> getBookPackageByBookid(String bookId);
}
