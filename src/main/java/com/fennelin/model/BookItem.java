/*
 * List item wrapping one LocalBook; the constructor tags mType as BOOK_INSTANCE.
 */
package com.fennelin.model;

public class BookItem extends ItemBase{
	public LocalBook mBook;	
	public long mLastTime;
	public BookItem() {
		mType = BOOK_INSTANCE;
	}
}
