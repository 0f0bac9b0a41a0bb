package com.fennelin.database;

import android.content.Context;

public class DaoFactory {

	private IBookMarkDao mBookMarkDbHandler;
	private IBookDao mBookDbHandler;
	private IBookPackageDao bookPackageDBHandler;
	private IChapterDao mChapterDbHandler;
	private IImageCacheDao mImageCacheDbHandler;
	private IUserDao mUserDBHandler;
	

	public IBookDao getBookDao(Context mConext) {
		if (null == mBookDbHandler) {
			mBookDbHandler = new BookDao(mConext);
		}
		return mBookDbHandler;
	}
	
	public IBookMarkDao getBookMarkDao(Context mConext) {
		if (null == mBookMarkDbHandler) {
			mBookMarkDbHandler = new BookMarkDao(mConext);
		}
		return mBookMarkDbHandler;
	}
	public IBookPackageDao getBookPackageDao(Context mConext) {
		if (null == bookPackageDBHandler) {
			bookPackageDBHandler = new BookPackageDao(mConext);
		}
		return bookPackageDBHandler;
	}
	public IChapterDao getChapterDao(Context mConext) {
		if (null == mChapterDbHandler) {
			mChapterDbHandler = new ChapterDao(mConext);
		}
		return mChapterDbHandler;
	}
	
	public IImageCacheDao getImageCacheDao(Context mConext) {
		if (null == mImageCacheDbHandler) {
			mImageCacheDbHandler = new ImageCacheDao(mConext);
		}
		return mImageCacheDbHandler;
	}
	
	public IUserDao getUserDao(Context mConext) {
		if (null == mUserDBHandler) {
			mUserDBHandler = new UserDao(mConext);
		}
		return mUserDBHandler;
	}
}
