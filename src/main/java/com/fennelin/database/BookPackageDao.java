/*
 * Stores a book's packages in their own SQLite database: name, packId, path, price, type,
 * sequence, length and directory, keyed by packId and bookid. Like the bookmark store, each
 * synchronized method creates a helper, opens the database, works inside a transaction (reads
 * included), then closes everything and drops the helper. Rows are turned into BookPackage objects
 * by one shared extractor. Lists are ordered by packId. Failures are only printed, leaving null or
 * partial results.
 */
package com.fennelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fennelin.model.BookPackage;
import com.fennelin.tools.MyLogger;

import java.util.ArrayList;
import java.util.List;

/** BookPackage表的操作类*/
public class BookPackageDao implements IBookPackageDao {
	MyLogger logger = MyLogger.getLogger(ChapterDao.class.getName());
	private Context mAppContext = null;
	private BookPackageSqliteHelper mSqliteHelper = null;
	private static final String DATABASE_NAME = "bookpackage.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "bookpackage";
	/**
	 * Index 1 (packId) is used for ordering and 9 (_id) is last. The extractor relies on these
	 * positions.
	 */
	private static final String[] TABLE_COLUMNS = new String[]{"packagename","packId","packagepath","bookid","price","pack_type","pack_seq","length","directory","_id"};
	private static final String DEL_ALL_PACKAGES_ONE_BOOK = "delete from "+ TABLE_NAME +" where bookid=?";
	/**
	 * _id is omitted so SQLite assigns it. The nine placeholders match the bind indexes in
	 * addBookPackage.
	 */
	private static final String ADD_BOOK_PACKAGE = "INSERT INTO "+TABLE_NAME+" (packagename, packId, packagepath, bookid, price, pack_type, pack_seq, length,directory) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String SELECT_BY_BID_SQL = "select * from "+ TABLE_NAME +" where bookid=?";
	private static final String GET_PACKAGE = "select * from "+ TABLE_NAME +" where packId =? AND bookid=?";
	/**
	 * price and length are TEXT columns. addBookPackage stores the numbers as strings, and the
	 * extractor parses price back.
	 */
	private static final String CREATE_SQL = "create table " + TABLE_NAME + " (" 
		    + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
		    + " packagename TEXT not null,"
		    + " packId INTEGER not null," 
		    + " packagepath TEXT not null,"
		    + " bookid TEXT not null,"
		    + " price TEXT," 
		    + " pack_type INTEGER," 
		    + " pack_seq INTEGER," 
		    + " length TEXT," 
		    + " directory TEXT,"
		    + " d1 TEXT," 
		    + " d2 TEXT," 
		    + " d3 TEXT," 
		    + " d4 TEXT)" ;
	public BookPackageDao(Context appContext){
		this.mAppContext = appContext;
	}
	/**
	 * The price text is parsed with Integer.valueOf, so "30" becomes 30. A null or non-numeric
	 * price throws NumberFormatException into the caller's catch, so single lookups return null
	 * and list readers keep only the rows read so far.
	 */
	private BookPackage extractAnBookPackage(Cursor cursor){
		BookPackage bookPackage = new BookPackage();
		bookPackage.setName(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[0])));
		bookPackage.setId(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[1])));
		bookPackage.setPackagepath(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])));
		bookPackage.setBookid(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[3])));
		bookPackage.setPrice(Integer.valueOf(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4]))));
		bookPackage.setPackageType(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[5])));
		bookPackage.setPackageSeq(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[6])));
		bookPackage.setLength(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[7])));
		bookPackage.setDirectory(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[8])));
		bookPackage.set_id(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[9])));
		return bookPackage;
	}
	 /**
	  * Opens bookpackage.db at version 1 and creates the table on first open.
	  */
	 public class BookPackageSqliteHelper extends SQLiteOpenHelper{

			public BookPackageSqliteHelper(Context context) {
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
		  * Builds the helper only when the field is null. Since closeConnection runs at the end of
		  * every call, each call gets a new helper.
		  */
		 private void openConnection() {
				if (mSqliteHelper == null) {
					mSqliteHelper = new BookPackageSqliteHelper(mAppContext);
				}
		    }
		 
		 /**
		  * Drops only the reference. The database was closed just before in the caller's finally
		  * block.
		  */
		 private void closeConnection() {
				mSqliteHelper = null;  
		    }
		
	@Override
	public synchronized BookPackage getBookPackage(String bid, int type) {
		 BookPackage	bookpackage = null;
		 SQLiteDatabase db = null;
		 Cursor cursor = null;
		try {
			openConnection();
			db = mSqliteHelper.getReadableDatabase();
			// The transaction is ended in finally whether or not the read succeeded. Since nothing
			// is written, committing or rolling back changes nothing.
			db.beginTransaction();
			cursor = db.rawQuery("select * from "+ TABLE_NAME +" where pack_type=1 and bookid=?", new String[]{bid});
			//有数据，游标一般在列的-1，或者游标的指针指向第一条数据
			if (cursor != null && cursor.getCount() != 0) {
				Log.i("sunly", "++++++++"+cursor.getCount()+"");
				 cursor.moveToFirst(); 
				 bookpackage = extractAnBookPackage(cursor);
			}
			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeConnection();
		}
		return bookpackage;
	}
	
	@Override
	public synchronized BookPackage getBookPackageById(int id,String bid) {
		 BookPackage	bookpackage = null;
		 SQLiteDatabase db = null;
		 Cursor cursor = null;
		try {
			openConnection();
			db = mSqliteHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query(TABLE_NAME, TABLE_COLUMNS, "packId="+id+" and bookid=?", new String[]{bid}, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst(); 
				bookpackage = extractAnBookPackage(cursor);
			}
			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeConnection();
		}
		return bookpackage;
	}
	@Override
	public synchronized void addBookPackage(BookPackage bookPackage) {
		SQLiteDatabase db = null;
		try {
			openConnection();
			db = mSqliteHelper.getWritableDatabase();
			db.beginTransaction();
			SQLiteStatement stat = db.compileStatement(ADD_BOOK_PACKAGE);
			DBTools.bindString(stat, 1, bookPackage.getName());
			DBTools.bindLong(stat, 2, bookPackage.getId());
			if(bookPackage.getPackagepath()!=null&&!"".equals(bookPackage.getPackagepath())){
				DBTools.bindString(stat, 3, bookPackage.getPackagepath());
			}else{
				DBTools.bindString(stat, 3, "path");
			}
			DBTools.bindString(stat, 4, bookPackage.getOid()+"");
			DBTools.bindString(stat, 5, bookPackage.getPrice()+"");
			DBTools.bindLong(stat, 6, bookPackage.getPackageType());
			DBTools.bindLong(stat, 7, bookPackage.getPackageSeq());
			DBTools.bindString(stat, 8, bookPackage.getLength()+"");
			DBTools.bindString(stat, 9, bookPackage.getDirectory());
			long id = stat.executeInsert();
			Log.i("sunly", "++++++++"+id);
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
	public synchronized List<String> getBookPackageByBookid(String bookid) {
		BookPackage bookpackage = null;
		ArrayList<String> list = null;
		 SQLiteDatabase db = null;
		 Cursor cursor = null;
		try {
			list = new ArrayList<String>();
			openConnection();
			db = mSqliteHelper.getReadableDatabase();
			db.beginTransaction();
		cursor = db.query(TABLE_NAME, TABLE_COLUMNS, "bookid=?", new String[]{bookid}, null, null, TABLE_COLUMNS[1]);
			if(cursor != null){
				while(cursor.moveToNext()){
					bookpackage = extractAnBookPackage(cursor);
					list.add(bookpackage.getId()+"");
				}
			}
			db.setTransactionSuccessful();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
		if(cursor!=null){
				cursor.close();
			}
		if (db != null) {
			db.endTransaction();
			db.close();
		}
		closeConnection();
	}
		return list;
	}
	
	@Override
	public synchronized List<BookPackage> getBookPackage(String bookid) {
		BookPackage bookpackage = null;
		ArrayList<BookPackage> list = null;
		 SQLiteDatabase db = null;
		 Cursor cursor = null;
		try {
			list = new ArrayList<BookPackage>();
			openConnection();
			db = mSqliteHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query(TABLE_NAME, TABLE_COLUMNS, "bookid=?", new String[]{bookid}, null, null, TABLE_COLUMNS[1]);
			if(cursor != null){
				while(cursor.moveToNext()){
					bookpackage = extractAnBookPackage(cursor);
					list.add(bookpackage);
				}
			}
			db.setTransactionSuccessful();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
		if(cursor!=null){
				cursor.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeConnection();
		}
	
		return list;
	}

}
