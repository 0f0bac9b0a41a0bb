/*
 * Builds each DAO the first time it is asked for and returns that same instance afterwards. There
 * is one cached field per DAO interface. The Context passed on the first call for a given DAO is
 * the one it is built with, and later calls ignore their argument. DataManager holds one factory,
 * so all callers share these instances.
 */
package com.fennelin.database;

import android.content.Context;

public class DaoFactory {

	private IBookMarkDao mBookMarkDbHandler;
	private IBookDao mBookDbHandler;
	private IBookPackageDao bookPackageDBHandler;
	private IChapterDao mChapterDbHandler;
	private IImageCacheDao mImageCacheDbHandler;
	private IUserDao mUserDBHandler;
	

	public IBookDao getBookDao(Context context) {
		// Only the first call's context counts; a later call with another Context still gets the
		// DAO built earlier.
		if (null == mBookDbHandler) {
			mBookDbHandler = new BookDao(context);
		}
		return mBookDbHandler;
	}
	
	public IBookMarkDao getBookMarkDao(Context context) {
		if (null == mBookMarkDbHandler) {
			mBookMarkDbHandler = new BookMarkDao(context);
		}
		return mBookMarkDbHandler;
	}
	public IBookPackageDao getBookPackageDao(Context context) {
		if (null == bookPackageDBHandler) {
			bookPackageDBHandler = new BookPackageDao(context);
		}
		return bookPackageDBHandler;
	}
	public IChapterDao getChapterDao(Context context) {
		if (null == mChapterDbHandler) {
			mChapterDbHandler = new ChapterDao(context);
		}
		return mChapterDbHandler;
	}
	
	public IImageCacheDao getImageCacheDao(Context context) {
		if (null == mImageCacheDbHandler) {
			mImageCacheDbHandler = new ImageCacheDao(context);
		}
		return mImageCacheDbHandler;
	}
	
	public IUserDao getUserDao(Context context) {
		if (null == mUserDBHandler) {
			mUserDBHandler = new UserDao(context);
		}
		return mUserDBHandler;
	}
}
