/*
 * Gives the app static access to the DAOs through one lazily created DataManager, which owns a
 * DaoFactory and the application Context. Each public getter first gets that instance through
 * _getInstance and then asks the factory, which creates the DAO on first use and caches it. Every
 * caller therefore receives the same DAO objects. The instance is built on the first getter call,
 * so ReaderApplication.instance() must already return the running application by then.
 */
package com.fennelin.database;

import android.content.Context;

import com.fennelin.ReaderApplication;

public final class DataManager {
	
    private Context mAppContext = null;
    private DaoFactory mDaoFactory = null;
    private static DataManager mInstance = null;
    private static final Object mInstanceSync = new Object();
    
    private DataManager() {
        mDaoFactory = new DaoFactory();
        
        ReaderApplication myApp = ReaderApplication.instance();
        // The DAOs are given the application Context, not a caller's Activity, so the context they
        // are built with lasts as long as the process.
        mAppContext = myApp.getApplicationContext();
    }
    
    private IBookPackageDao _getBookPackageDaoHandler()
    {
    	return mDaoFactory.getBookPackageDao(mAppContext);
    }
    private IBookDao _getBookDbHandler() {
		return mDaoFactory.getBookDao(mAppContext);
	}
    
    private IBookMarkDao _getBookMarkDbHandler() {
		return mDaoFactory.getBookMarkDao(mAppContext);
	}
    
    private IChapterDao _getChapterDbHandler() {
    	return mDaoFactory.getChapterDao(mAppContext);
    }
    
    private IImageCacheDao _getImageCacheDbHandler() {
    	return mDaoFactory.getImageCacheDao(mAppContext);
    }
    private IUserDao _getUserDbHandler() {
    	return mDaoFactory.getUserDao(mAppContext);
    }
  
    private static DataManager _getInstance() {
        // Holding the lock across both the null check and the construction means two threads
        // racing on the first call still create only one DataManager.
        synchronized (mInstanceSync) {
            if (null == mInstance) {
                mInstance = new DataManager();
            }

            return mInstance;
        }
    }
    
    public static IBookPackageDao getBookPackageHandler() {
    	return _getInstance()._getBookPackageDaoHandler();
    }

    public static IBookDao getBookDbHandler() {
		return _getInstance()._getBookDbHandler();
	}
    
    public static IBookMarkDao getBookMarkDbHandler() {
		return _getInstance()._getBookMarkDbHandler();
	}
    
    public static IChapterDao getChapterDbHandler() {
    	return _getInstance()._getChapterDbHandler();
    }
    
    public static IImageCacheDao getImageCacheDbHandler() {
    	return _getInstance()._getImageCacheDbHandler();
    }
    
    public static IUserDao getUserDbHandler() {
    	return _getInstance()._getUserDbHandler();
    }
    
}
