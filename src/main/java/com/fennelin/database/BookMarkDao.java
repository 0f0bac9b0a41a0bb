/*
 * Keeps reading bookmarks for books in a local SQLite table and reads them back as BookMark
 * objects. Every public method is synchronized and follows the same cycle: create a helper, get a
 * database, run one query or write, then close the cursor and database and drop the helper so the
 * next call starts fresh. Rows carry a type. Manual bookmarks are listed newest first, and an auto
 * bookmark is fetched singly per book. Exceptions are caught and printed, so callers get an empty
 * list, null or 0 instead of an exception.
 */
package com.fennelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fennelin.model.BookMark;
import com.fennelin.tools.MyLogger;

import java.util.ArrayList;

public class BookMarkDao implements IBookMarkDao {
	MyLogger logger = MyLogger.getLogger(BookMarkDao.class.getName());
	
	private static final String TABLE_NAME = "bookmark";
	private Context mAppContext = null;
	private BookMarkSqliteHelper mSqliteHelper = null;
	private static final String DATABASE_NAME = "bookmark.db";
	private static final int DATABASE_VERSION = 4;
	/**
	 * The indexes into this array are used throughout the class: 0 is _id, 1 is position, 4 is
	 * bookid, 5 is chapterorder, 6 is type and 7 is createdate. The schema's d1 to d4 columns are
	 * not listed, so they are never read back.
	 */
	private static final String[] TABLE_COLUMNS = new String[]{"_id",
		                                                   "position",
		                                                   "content",
		                                                   "percentage",
		                                                   "bookid",
		                                                    "chapterorder",
		                                                   "type",
		                                                   "createdate"};
	
	/**
	 * _id is left out so that AUTOINCREMENT assigns it, and the value comes back from
	 * executeInsert.
	 */
	private static final String ADD_ONE_BOOKMARK = "INSERT INTO " + TABLE_NAME + " (position, content, percentage, bookid, chapterorder, type, createdate)" 
												   + " VALUES (?, ?, ?, ?, ?, ?, ?)";
	
	private static final String SELECT_BY_BID_SQL = "select * from "+ TABLE_NAME +" where bookid=? and type != ?";
	private static final String DEL_ALL_BOOKMARK = "delete from "+ TABLE_NAME +" where bookid=?";
	private static final String DEL_ONE_BOOKMARK = "delete from "+ TABLE_NAME +" where bookmarkid=?";
	/**
	 * Because of "if not exists", running this again from onUpgrade does not fail, and an existing
	 * table keeps its rows and columns unchanged.
	 */
	private static final String CREATE_SQL = 
		    "create table if not exists " + TABLE_NAME + " (" 
		    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		    + " position TEXT not null,"
		    + " content TEXT,"
		    + "percentage TEXT not null,"
		    + "bookid TEXT not null,"
		    + "chapterorder INTEGER not null,"
		    + "type INTEGER not null,"
		    + "createdate LONG not null,"
		    + "d1 TEXT,"
		    + "d2 TEXT,"
		    + "d3 TEXT,"
		    + "d4 TEXT)" ;
	
	 /**
	  * Opens bookmark.db at version 4. When upgrading from an older version it only creates the
	  * table if it is missing.
	  */
	 public class BookMarkSqliteHelper extends SQLiteOpenHelper{

		public BookMarkSqliteHelper(Context context) {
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
	    
	 /**
	  * The helper is built only when the field is null. Every public method ends with
	  * closeConnection, so in practice each call builds a new helper.
	  */
	 private void openConnection() {
			if (mSqliteHelper == null) {
				mSqliteHelper = new BookMarkSqliteHelper(mAppContext);
			}
	    }
	 
	 /**
	  * Only drops the reference. The database itself has already been closed by the caller's
	  * db.close() in its finally block.
	  */
	 private void closeConnection() {
			mSqliteHelper = null;  
	    }
	 BookMarkDao(Context mAppContext){
		 this.mAppContext = mAppContext;
	 }
	 
	 
	 /**
	  * Expects the cursor to be on a row. Columns are looked up by name, so projection order does
	  * not matter, but all eight names must be present. The integer chapterorder is read as a
	  * String.
	  */
	 private BookMark extractAnBookMark(Cursor cursor){
		 BookMark bookMark = new BookMark();
		 bookMark.setBookMarkId(cursor.getLong(cursor.getColumnIndex(TABLE_COLUMNS[0])));
		 bookMark.setPosition(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[1])));
		 bookMark.setContent(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])));
		 bookMark.setPercentage(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[3])));
		 bookMark.setBookId(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4])));
		 bookMark.setChapterOrder(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[5])));
		 bookMark.setBookMarkType(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[6])));
		 bookMark.setCreateDate(cursor.getLong(cursor.getColumnIndex(TABLE_COLUMNS[7])));
		 return bookMark;
	 }
	 
	 @Override
	 public synchronized ArrayList<BookMark> getBookMarkList(String bid){
		 BookMark bookMark = null;
		 ArrayList<BookMark> bookMarks = new ArrayList<BookMark>();
		 Cursor cursor = null;
		 SQLiteDatabase db = null;
		try {
			openConnection();
			db = mSqliteHelper.getReadableDatabase();
			cursor = db.query(TABLE_NAME, TABLE_COLUMNS,TABLE_COLUMNS[4]+"=? and "+TABLE_COLUMNS[6]+"="+BookMark.TYPE_MANUAL, new String[]{bid}, null, null, TABLE_COLUMNS[7]+" DESC");
			if (cursor != null) {
				while(cursor.moveToNext()){
					bookMark = extractAnBookMark(cursor);
					bookMarks.add(bookMark);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			closeConnection();
		}
		return bookMarks;
	 }
	
	@Override
	public synchronized long addOneBookMark(BookMark bookMark) {
		SQLiteDatabase db = null;
		long bookMarkId = 0;
		try {
			openConnection();
			db = mSqliteHelper.getWritableDatabase();
			db.beginTransaction();
			
			SQLiteStatement stat = db.compileStatement(ADD_ONE_BOOKMARK);
			DBTools.bindString(stat, 1, bookMark.getPosition());
			DBTools.bindString(stat, 2, bookMark.getContent());
			DBTools.bindString(stat, 3, bookMark.getPercentage());
			DBTools.bindString(stat, 4, bookMark.getBookId());
			DBTools.bindString(stat, 5, bookMark.getChapterOrder());
			DBTools.bindLong(stat, 6, bookMark.getBookMarkType());
			DBTools.bindLong(stat, 7, System.currentTimeMillis());
			
			bookMarkId = stat.executeInsert();
			db.setTransactionSuccessful();
			Log.i("sunly", "新增书签："+bookMarkId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// endTransaction commits only if setTransactionSuccessful was reached and
				// otherwise rolls back, so it must run before close.
				db.endTransaction();
				db.close();
			}
			closeConnection();
		}
		return bookMarkId;
	}

	@Override
	public synchronized void deleteAllBookMark() {
		SQLiteDatabase db = null;
		try {
			openConnection();
			db = mSqliteHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from "+ TABLE_NAME);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeConnection();
		}
	}

	@Override
	public synchronized void deleteAllBookMarkOneBook(String bookid) {
		SQLiteDatabase db = null;
		try {
			openConnection();
			db = mSqliteHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from "+ TABLE_NAME +" where bookid=?", new Object[]{bookid});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeConnection();
		}
		
	}

	@Override
	public synchronized void deleteOneBookMark(long bookMarkId) {
		logger.i("deleteOneBookMark _id = "+bookMarkId);
		SQLiteDatabase db = null;
		try {
			openConnection();
			db = mSqliteHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from "+ TABLE_NAME +" where _id="+bookMarkId);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logger.i("deleteOneBookMark exception="+e);
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeConnection();
		}
	}

	@Override
	public synchronized BookMark getAutoBookMark(String bookid) {
		BookMark bookMark = null;
		 Cursor cursor = null;
		 SQLiteDatabase db = null;
		try {
			openConnection();
			db = mSqliteHelper.getReadableDatabase();
			cursor = db.query(TABLE_NAME, TABLE_COLUMNS,
			TABLE_COLUMNS[4]+"=? and "+TABLE_COLUMNS[6]+"="+BookMark.TYPE_AUTO, new String[]{bookid}, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				bookMark = extractAnBookMark(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
			closeConnection();
		}
		return bookMark;
	}

	@Override
	public synchronized void updateOneBookMark(BookMark bookMark) {
		SQLiteDatabase db = null;
		try {
			openConnection();
			db = mSqliteHelper.getWritableDatabase();
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put(TABLE_COLUMNS[1], bookMark.getPosition());
			values.put(TABLE_COLUMNS[2], bookMark.getContent());
			values.put(TABLE_COLUMNS[3], bookMark.getPercentage());
			values.put(TABLE_COLUMNS[4], bookMark.getBookId());
			values.put(TABLE_COLUMNS[5], bookMark.getChapterOrder());
			values.put(TABLE_COLUMNS[6], bookMark.getBookMarkType());
			values.put(TABLE_COLUMNS[7], System.currentTimeMillis());
			
			db.update(TABLE_NAME, values, TABLE_COLUMNS[0]+"="+bookMark.getBookMarkId() , null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeConnection();
		}
	}
	@Override
	public synchronized BookMark findBookmark(String bookId, String chapterOrder, String position) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		BookMark bookMark = null;
		try {
			openConnection();
			db = mSqliteHelper.getReadableDatabase();
			cursor = db.query(TABLE_NAME, TABLE_COLUMNS, TABLE_COLUMNS[1]+"=? and "+TABLE_COLUMNS[4]+"=? and "+TABLE_COLUMNS[5]+"=?", new String[]{position, bookId, chapterOrder}, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				bookMark = extractAnBookMark(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
			closeConnection();
		}
		return bookMark;
	}
}
