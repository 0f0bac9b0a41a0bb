/*
 * Abstract list item; mType tells subclasses apart as BOOK_INSTANCE or BOOK_SHELF.
 */
package com.fennelin.model;

public abstract class ItemBase {
	public static final int BOOK_INSTANCE = 0, BOOK_SHELF = 1;
	public int mType;
	public String mTitle;
	public String mPath;
}
