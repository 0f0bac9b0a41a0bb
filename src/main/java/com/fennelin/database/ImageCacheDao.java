/*
 * Keeps a SQLite table that maps an image URL to the local file it was saved to, along with the
 * time it was saved. Each public method is synchronized. Each one builds a fresh
 * ImageCacheSqliteHelper, opens the database, runs one statement, then closes both, so no
 * connection outlives a call. Failures are printed and swallowed rather than thrown.
 */
package com.fennelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.fennelin.tools.MyLogger;

import java.io.File;

/** 图片缓存表的操作类:网络图片url对应的本地文件路径 */
public class ImageCacheDao implements IImageCacheDao {
	MyLogger logger = MyLogger.getLogger(ImageCacheDao.class.getName());
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "imagecache.db";
	private static final String TABLE_NAME = "imagecache";
	/**
	 * url is the primary key, so a URL has at most one row; createtime holds milliseconds from
	 * System.currentTimeMillis().
	 */
	private static final String CREATE_SQL = "create table " + TABLE_NAME + " ("
			+ " url TEXT PRIMARY KEY,"
			+ " filepath TEXT not null,"
			+ " createtime LONG)";
	/**
	 * INSERT OR REPLACE overwrites the path and time of an existing row for the same url instead
	 * of failing on the key.
	 */
	private static final String ADD_CACHE_FILE = "INSERT OR REPLACE INTO " + TABLE_NAME
			+ " (url, filepath, createtime) VALUES (?, ?, ?)";
	private static final String GET_CACHE_FILE = "select filepath from " + TABLE_NAME + " where url=?";
	private Context mAppContext = null;
	private ImageCacheSqliteHelper mSqliteHelper = null;

	ImageCacheDao(Context appContext) {
		mAppContext = appContext;
	}

	public class ImageCacheSqliteHelper extends SQLiteOpenHelper {

		public ImageCacheSqliteHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	private void openConnection() {
		if (mSqliteHelper == null) {
			mSqliteHelper = new ImageCacheSqliteHelper(mAppContext);
		}
	}

	/**
	 * Only drops the helper reference; the database itself is closed by the caller before this
	 * runs.
	 */
	private void closeConnection() {
		mSqliteHelper = null;
	}

	/** 调用方传入(url, 本地路径) */
	@Override
	public synchronized void addCacheFile(String url, String filePath) {
		SQLiteDatabase db = null;
		try {
			openConnection();
			db = mSqliteHelper.getWritableDatabase();
			db.beginTransaction();
			SQLiteStatement stat = db.compileStatement(ADD_CACHE_FILE);
			DBTools.bindString(stat, 1, url);
			DBTools.bindString(stat, 2, filePath);
			DBTools.bindLong(stat, 3, System.currentTimeMillis());
			stat.executeInsert();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// db stays null if opening failed, so there is no transaction to end; endTransaction
			// commits only when setTransactionSuccessful was reached, otherwise the insert is
			// rolled back.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeConnection();
		}
	}

	/** 返回url对应的本地文件路径,没有记录或文件已不存在时返回null */
	@Override
	public synchronized String getCacheFile(String url) {
		String filePath = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			openConnection();
			db = mSqliteHelper.getReadableDatabase();
			cursor = db.rawQuery(GET_CACHE_FILE, new String[] { url });
			if (cursor != null && cursor.moveToFirst()) {
				filePath = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
			closeConnection();
		}
		// Runs after the database is closed. A path whose file was deleted is reported as a miss,
		// but its row stays in the table until the next addCacheFile for that url replaces it.
		if (filePath != null && !new File(filePath).exists()) {
			logger.i("cache file is gone: " + filePath);
			filePath = null;
		}
		return filePath;
	}

	@Override
	public synchronized void cleanCache() {
		SQLiteDatabase db = null;
		try {
			openConnection();
			db = mSqliteHelper.getWritableDatabase();
			// A null where clause deletes every row; the cached files on disk are left untouched.
			db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
			closeConnection();
		}
	}
}
