/*
 * Stores book chapters in a local SQLite table and reads them back as Chapter objects. Every
 * public method is synchronized. Each one calls openConnection to get a ChapterSqliteHelper, opens
 * the database and, in its finally block, closes the database and drops the helper through
 * closeConnection, so no open database is kept between calls. Reads go through extractAnChapter,
 * which maps a cursor row onto a Chapter. Several lookups ask FileHelper whether the chapter's
 * file still exists and delete the row when it does not, so a read can also shrink the table.
 * Individual chapters are addressed by bookid together with chapterorder.
 */
package com.fennelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.fennelin.model.Chapter;
import com.fennelin.tools.FileHelper;
import com.fennelin.tools.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class ChapterDao  implements IChapterDao {
	/**
	 * Used by getChapterOrderList to log a failure and by addOneChapter to log the new row id.
	 */
	MyLogger logger = MyLogger.getLogger(ChapterDao.class.getName());

	
	/**
	 * Passed to SQLiteOpenHelper along with the file name; onCreate runs when chapter.db is first
	 * created.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "chapter.db";
 
	private static final String TABLE_NAME = "chapter";
	/**
	 * The indices are used throughout: 1 is chapterorder, 3 is bookid, 7 and 8 are preorder and
	 * nextorder. The query methods select exactly this list, and extractAnChapter reads each
	 * column by these names.
	 */
	private static final String[] TABLE_COLUMNS = { "chaptername", "chapterorder", "chapterpath", "bookid", "isfree","price","size","preorder","nextorder","secureKey","isCiphertext","packId" };
	/**
	 * The d1 to d4 columns are created but are not in TABLE_COLUMNS, so no method here reads or
	 * writes them. chapterorder has INTEGER affinity, so SQLite stores numeric text bound as a
	 * string as an integer and sorts numerically: "2" comes before "10".
	 */
	private static final String CREATE_SQL = "create table chapter (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	+ TABLE_COLUMNS[0] + " TEXT not null, " 
	+ TABLE_COLUMNS[1] + " INTEGER not null" + ","
	+ TABLE_COLUMNS[2] + " TEXT not null"
	+ ",bookid TEXT not null"
	+ "," + TABLE_COLUMNS[4] + " INTEGER"
	+ "," + TABLE_COLUMNS[5] + " TEXT"
	+ "," + TABLE_COLUMNS[6] + " INTEGER not null"
	+ "," + TABLE_COLUMNS[7] + " INTEGER"
	+ ","+ TABLE_COLUMNS[8] + " INTEGER"
	+ ",d1 TEXT"
	+ ",d2 TEXT"
	+ ",d3 TEXT"
	+ ",d4 TEXT"
	+","+TABLE_COLUMNS[9]+" TEXT"
	+","+TABLE_COLUMNS[10]+" TEXT"
	+","+TABLE_COLUMNS[11]+" TEXT"
	+ ")";

	private static final String SELECT_BY_BID_SQL = "select * from " + TABLE_NAME + " where "+TABLE_COLUMNS[3]+"=?";
	private static final String GET_CHAPTER = "select * from " + TABLE_NAME + " where "+TABLE_COLUMNS[1]+" =? AND "+TABLE_COLUMNS[3]+"=?";
	/**
	 * Other methods append " and chapterorder=?" to this statement to delete a single chapter,
	 * binding bookid first and then the order.
	 */
	private static final String DEL_ALL_CHAPTER_ONE_BOOK = "delete from " + TABLE_NAME + " where "+TABLE_COLUMNS[3]+"=?";
	private static final String ADD_ONE_CHAPTER = "INSERT INTO " + TABLE_NAME + " (" + TABLE_COLUMNS[0] + ", " + TABLE_COLUMNS[1] + ", "+ TABLE_COLUMNS[2] + ", " + TABLE_COLUMNS[3] 
			+ ", " + TABLE_COLUMNS[4] + ", " + TABLE_COLUMNS[5] + ", " + TABLE_COLUMNS[6] + ", " + TABLE_COLUMNS[7] + ", " + TABLE_COLUMNS[8]+","+TABLE_COLUMNS[9]+","+TABLE_COLUMNS[10]  
			+ ")" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)";
	private Context mAppContext = null;
	/**
	 * Set by openConnection and cleared by closeConnection within one synchronized call; the
	 * database getters below are called on it, so openConnection must come first.
	 */
	private ChapterSqliteHelper mSqliteHelper = null;

	/**
	 * Constructor
	 */
	ChapterDao(Context appContext) {
		mAppContext = appContext;
	}

	/**
	 * Open connection to database.
	 */
	private void openConnection() {
		if (mSqliteHelper == null) {
			mSqliteHelper = new ChapterSqliteHelper(mAppContext);
		}
	}
	
	

	/**
	 * onCreate builds the chapter table when the database file is first created, and onUpgrade
	 * runs the same CREATE statement again.
	 */
	public class ChapterSqliteHelper extends SQLiteOpenHelper {

		public ChapterSqliteHelper(Context context) {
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
	 * Close connection to database
	 */
	private void closeConnection() {
		// Only drops the helper reference; every caller closes its SQLiteDatabase itself before
		// this runs.
		mSqliteHelper = null;
	}
	/**
	 * Extract anchapter from the cursor.
	 *
	 * @param cursor
	 * @return  anchapter.
	 */
	private Chapter extractAnChapter(Cursor cursor) {
		// Each column is found by name rather than by position, so any cursor that selects
		// TABLE_COLUMNS works in whatever order. chapterorder, an INTEGER column, is read back as
		// text; isfree, size, preorder and nextorder are read as ints.
		Chapter anChapter = new Chapter();
		int col = cursor.getColumnIndex(TABLE_COLUMNS[0]);
		anChapter.setChapterName(cursor.getString(col));
		col = cursor.getColumnIndex(TABLE_COLUMNS[1]);
		anChapter.setChapterOrder(cursor.getString(col));
		col = cursor.getColumnIndex(TABLE_COLUMNS[2]);
		anChapter.setChapterpath(cursor.getString(col));
		col = cursor.getColumnIndex(TABLE_COLUMNS[3]);
		anChapter.setBookId(cursor.getString(col));	
		col = cursor.getColumnIndex(TABLE_COLUMNS[4]);
		anChapter.setIsFree(cursor.getInt(col));
		col = cursor.getColumnIndex(TABLE_COLUMNS[5]);
		anChapter.setPrice(cursor.getString(col));
		col = cursor.getColumnIndex(TABLE_COLUMNS[6]);
		anChapter.setSize(cursor.getInt(col));
		col = cursor.getColumnIndex(TABLE_COLUMNS[7]);
		anChapter.setPreorder(cursor.getInt(col));
		col = cursor.getColumnIndex(TABLE_COLUMNS[8]);
		anChapter.setNextorder(cursor.getInt(col));
		col = cursor.getColumnIndex(TABLE_COLUMNS[9]);
		anChapter.setSecureKey(cursor.getString(col));
		col = cursor.getColumnIndex(TABLE_COLUMNS[10]);
		anChapter.setIsCiphertext(cursor.getString(col));
		col = cursor.getColumnIndex(TABLE_COLUMNS[11]);
		anChapter.setPackId(cursor.getString(col));
		return anChapter;
	}
	/*
	 * (non-Javadoc)
	 * @see com.fennelin.database.IChapterDao#addMultiChapter(java.util.List)
	 */
	@Override
	public synchronized void addMultiChapter(List<Chapter> anchapters){
		SQLiteDatabase database = null;
		try {
			// Open connection
			openConnection();
			// Open writable database
			database = mSqliteHelper.getWritableDatabase();
			// Begin transaction
			database.beginTransaction();
			// Twelve placeholders bound by position 1 to 12 in the order of the column list. The
			// statement is compiled once and reused for every chapter in the list.
			SQLiteStatement stat = database.compileStatement("INSERT INTO chapter (chaptername, chapterorder, chapterpath, bookid, isfree, price, size, preorder, nextorder,secureKey,isCiphertext,packId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)");
			for(Chapter chapter : anchapters){
				// Clears the previous chapter's values before binding the next one.
				stat.clearBindings();
				DBTools.bindString(stat, 1, chapter.getChapterName());
				DBTools.bindString(stat, 2, chapter.getChapterOrder());
				DBTools.bindString(stat, 3, chapter.getChapterpath());
				DBTools.bindString(stat, 4, chapter.getBookId());
				DBTools.bindLong(stat, 5, chapter.getIsFree());
				DBTools.bindString(stat, 6, chapter.getPrice());
				DBTools.bindLong(stat, 7, chapter.getSize());
				DBTools.bindLong(stat, 8, chapter.getPreorder());
				DBTools.bindLong(stat, 9, chapter.getNextorder());	
				DBTools.bindString(stat, 10, chapter.getSecureKey());	
				DBTools.bindString(stat, 11, chapter.getIsCiphertext());
				DBTools.bindString(stat, 12, chapter.getPackId());
				stat.executeInsert();
			}

			// Set transaction 
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// An exception skips setTransactionSuccessful, so endTransaction rolls back the whole
			// batch and nothing is rethrown. If the third of five chapters fails, none of the five
			// is stored. A null list fails the same way.
			e.printStackTrace();
		} finally {
			// database stays null when opening failed, and in that case no transaction was begun
			// that would need ending.
			if (database != null) {
				// End transaction
				database.endTransaction();
				// Close database
				database.close();
			}
			// Close connection
			closeConnection();
		}
		
	}
	/*
	 * (non-Javadoc)
	 * @see com.fennelin.database.IChapterDao#getChapterListByBooid(java.lang.String)
	 */
	@Override
	public synchronized ArrayList<Chapter> getChapterListByBooid(String bookId){
		// Stays empty when the book has no rows or when the query throws.
		ArrayList<Chapter> anChapterList=new ArrayList<Chapter>();
		
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			// Open connection
			openConnection();
			// Open readable database
			database = mSqliteHelper.getReadableDatabase();
		
			// Returns this book's rows in ascending chapterorder, with no file-existence check,
			// unlike getChapterList.
			cursor=database.query(TABLE_NAME, TABLE_COLUMNS, TABLE_COLUMNS[3]+"=?", new String[] { bookId }, null, null,TABLE_COLUMNS[1]);
			if (cursor != null) {
				while(cursor.moveToNext()){
					Chapter item=extractAnChapter(cursor);
					anChapterList.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// Close cursor
				cursor.close();
			}
			if (database != null) {
				// Close database
				database.close();
			}
			// Close connection
			closeConnection();
		}
	
		return anChapterList;
	}
	/* 
	 * (non-Javadoc)
	 * @see com.fennelin.database.IChapterDao#getChapterList(java.lang.String)
	 */
	@Override
	public synchronized ArrayList<Chapter> getChapterList(String bookId){
		ArrayList<Chapter> anChapterList=new ArrayList<Chapter>();
		// Rows whose file is missing are collected here so they can be deleted after the cursor
		// has been fully read.
		ArrayList<Chapter> missingChapters=new ArrayList<Chapter>();
		
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			// Open connection
			openConnection();
			// Open readable database
			database = mSqliteHelper.getReadableDatabase();
		    // The transaction makes all the deletions below commit together, or roll back together
		    // if an exception occurs.
		    database.beginTransaction();
		
			cursor=database.query(TABLE_NAME, TABLE_COLUMNS, TABLE_COLUMNS[3]+"=?", new String[] { bookId }, null, null,TABLE_COLUMNS[1]);
			// An empty cursor skips the loop, so the method returns an empty list and deletes
			// nothing.
			if (cursor != null&&cursor.getCount()!=0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					Chapter item=extractAnChapter(cursor);
				
					// Example: for orders 1, 2 and 3 where only file 2 is gone, the method returns
					// chapters 1 and 3 and deletes row 2.
					if(!FileHelper.fileIfExists(item.getChapterpath())){
						missingChapters.add(item);
					}else{
						anChapterList.add(item);
					}
					cursor.moveToNext();
				}
				
				
			}
			// Rows whose chapter file is gone are removed once the cursor has been read
			for(Chapter item : missingChapters){
				database.execSQL(DEL_ALL_CHAPTER_ONE_BOOK +" and "+TABLE_COLUMNS[1]+"=?", new Object[] { item.getBookId(), item.getChapterOrder() });
			}
			 // Set transaction 
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// On failure the transaction is not marked successful, so pending deletions roll back.
			// The method still returns the chapters collected so far.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// Close cursor
				cursor.close();
			}
			if (database != null) {
				// End transaction
				database.endTransaction();
				// Close database
				database.close();
			}
			// Close connection
			closeConnection();
		}
	
		return anChapterList;
	} 
	/*
	 * (non-Javadoc)
	 * @see com.fennelin.database.IChapterDao#getChapterOrderList(java.lang.String)
	 */
	@Override
	public synchronized ArrayList<String> getChapterOrderList(String bookId){
		ArrayList<String> chapterOrders=new ArrayList<String>();
		
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			// Open connection
			openConnection();
			// Open readable database
			database = mSqliteHelper.getReadableDatabase();
		
			cursor=database.query(TABLE_NAME, TABLE_COLUMNS, TABLE_COLUMNS[3]+"=?", new String[] { bookId }, null, null, TABLE_COLUMNS[1]);
			if (cursor != null) {
				cursor.moveToFirst();
				// The getCount check makes the loop end at once for an empty cursor.
				while(!cursor.isAfterLast()&&cursor.getCount()!=0){
					Chapter item=extractAnChapter(cursor);
					
					if(!FileHelper.fileIfExists(item.getChapterpath())){
						// Deletes while the cursor is still being walked and outside any
						// transaction, so each deletion commits on its own.
						database.execSQL(DEL_ALL_CHAPTER_ONE_BOOK +" and "+TABLE_COLUMNS[1]+"=?", new Object[] { item.getBookId(), item.getChapterOrder() });
						cursor.moveToNext();
					}else{
						// Only the orders of chapters whose file exists are returned, as strings,
						// in ascending order.
						chapterOrders.add(item.getChapterOrder());
						cursor.moveToNext();
					}
				
				}
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Logged in addition to the stack trace; the orders gathered before the failure are
			// still returned.
			logger.i("getChapterList exception=",e);
		} finally {
			if (cursor != null) {
				// Close cursor
				cursor.close();
			}
			if (database != null) {
				// Close database
				database.close();
			}
			// Close connection
			closeConnection();
		}
	
		return chapterOrders;
	} 
	
	/* (non-Javadoc)
	 * @see com.fennelin.database.IChapterDao#getChapterByOrder(int, java.lang.String)
	 */
	@Override
	public synchronized Chapter getChapterByOrder(int chapterOrder,String bookId){
		Chapter anchapter = null;
		
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			// Open connection
			openConnection();
			// Open readable database
			database = mSqliteHelper.getReadableDatabase();
		  // The transaction groups the lookup with the possible deletion below.
		  database.beginTransaction();
			// The int is converted to text for binding; SQLite applies the column's numeric
			// affinity to the comparison, so "5" matches a stored 5.
			cursor = database.query(TABLE_NAME, TABLE_COLUMNS,TABLE_COLUMNS[3]+"=? and "+TABLE_COLUMNS[1]+"=?", new String[] { bookId, String.valueOf(chapterOrder) }, null, null, null);
			if (cursor != null) {
				if(cursor.getCount()!=0){
					cursor.moveToFirst();
					anchapter = extractAnChapter(cursor);
					// Returns null either when no row matches or when the file is gone; in the
					// second case the row is also deleted within the transaction.
					if(!FileHelper.fileIfExists(anchapter.getChapterpath())){
						database.execSQL(DEL_ALL_CHAPTER_ONE_BOOK +" and "+TABLE_COLUMNS[1]+"=?", new Object[] { anchapter.getBookId(), anchapter.getChapterOrder() });
						anchapter=null;
					}
				}
			}
			// Set transaction 
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// Close cursor
				cursor.close();
			}
			if (database != null) {
				// End transaction
				database.endTransaction();
				// Close database
				database.close();
			}
			// Close connection
			closeConnection();
		}
		return anchapter;
	 }
	/* 
	  * (non-Javadoc)
	  * @see com.fennelin.database.IChapterDao#getLastChapterById(java.lang.String)
	  */
	 @Override
	 public synchronized Chapter getLastChapterById(String bookId){
		Chapter anchapter = null;
		
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			// Open connection
			openConnection();
			// Open readable database
			database = mSqliteHelper.getReadableDatabase();
			// Sorting descending and taking the first row yields the highest chapterorder. No file
			// check is made here.
			cursor = database.query(TABLE_NAME, TABLE_COLUMNS, TABLE_COLUMNS[3]+"=?", new String[] { bookId }, null, null,TABLE_COLUMNS[1]+" desc");
			if (cursor != null) {
				if(cursor.getCount()!=0){
					cursor.moveToFirst();
					anchapter = extractAnChapter(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// Close cursor
				cursor.close();
			}
			if (database != null) {
				// Close database
				database.close();
			}
			// Close connection
			closeConnection();
		}
		return anchapter;
	}
	/*
	 * (non-Javadoc)
	 * @see com.fennelin.database.IChapterDao#getOneChapterById(java.lang.String, java.lang.String)
	 */
	@Override
	public synchronized Chapter getOneChapterById(String bookId,String chapterOrder){
		Chapter anchapter = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			// Open connection
			openConnection();
			// Open readable database
			database = mSqliteHelper.getReadableDatabase();
			database.beginTransaction();
			// Works like getChapterByOrder, but takes the order as a string and binds it directly.
			cursor = database.query(TABLE_NAME, TABLE_COLUMNS, TABLE_COLUMNS[3]+"=? and "+TABLE_COLUMNS[1]+"=?", new String[] { bookId, chapterOrder }, null, null, null);
			if (cursor != null) {
				if(cursor.getCount()!=0){
					cursor.moveToFirst();
					anchapter = extractAnChapter(cursor);
					// A missing file removes the row and makes the method return null.
					if(!FileHelper.fileIfExists(anchapter.getChapterpath())){
						database.execSQL(DEL_ALL_CHAPTER_ONE_BOOK +" and "+TABLE_COLUMNS[1]+"=?", new Object[] { anchapter.getBookId(), anchapter.getChapterOrder() });
						anchapter=null;
					}
				}
			}
			// Set transaction 
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// Close cursor
				cursor.close();
			}
			if (database != null) {
				// End transaction
				database.endTransaction();
				// Close database
				database.close();
			}
			// Close connection
			closeConnection();
		}
		return anchapter;
	}
	/*
	 * (non-Javadoc)
	 * @see com.fennelin.database.IChapterDao#getSmallestChapterById(java.lang.String)
	 */
	@Override
	public synchronized Chapter getSmallestChapterById(String bookId){
		Chapter anchapter = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			// Open connection
			openConnection();
			// Open readable database
			database = mSqliteHelper.getReadableDatabase();
		
			// Sorting ascending and taking the first row yields the lowest chapterorder, with no
			// file check.
			cursor = database.query(TABLE_NAME, TABLE_COLUMNS, TABLE_COLUMNS[3]+"=?", new String[] { bookId }, null, null,TABLE_COLUMNS[1]+" asc");
			if (cursor != null) {
				if(cursor.getCount()!=0){
					cursor.moveToFirst();
					anchapter = extractAnChapter(cursor);
				}
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// Close cursor
				cursor.close();
			}
			if (database != null) {
				// Close database
				database.close();
			}
			// Close connection
			closeConnection();
		}
		return anchapter;
	}
	
	/**
	 * update anchapter.
	 * @param anChapter
	 * @return false if the update failed.
	 */
	@Override
	public synchronized boolean updateOneChapter(Chapter anChapter){
		boolean result=false;
		SQLiteDatabase database = null;
		try {
			// Open connection
			openConnection();
			// Open writable database
			database = mSqliteHelper.getWritableDatabase();
			// Begin transaction
			database.beginTransaction();
			
			ContentValues cv = new ContentValues();
			// Only preorder and nextorder are written. The row is matched by the chapter's bookid
			// and chapterorder, and its other fields are left unchanged.
			cv.put(TABLE_COLUMNS[7], anChapter.getPreorder());
			cv.put(TABLE_COLUMNS[8], anChapter.getNextorder());
			int ret=database.update(TABLE_NAME, cv, TABLE_COLUMNS[3]+"=? and "+TABLE_COLUMNS[1]+"=?", new String[] { anChapter.getBookId(), anChapter.getChapterOrder() });
			
			// update returns the number of matched rows, so zero matches also counts as success
			// and commits. The method returns false only when an exception occurs.
			if(ret>=0){
				result=true;
				// Set transaction 
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				// End transaction
				database.endTransaction();
				// Close database
				database.close();
			}
			// Close connection
			closeConnection();
		}
		
		return result;
	}
	
	/**
	 * Add anchapter.
	 * @param anChapter
	 */
	@Override
	public synchronized void addOneChapter(Chapter anChapter) {
		// Kept only for the log line; it stays -1 if the insert throws.
		long rowId=-1;
		SQLiteDatabase database = null;
		try {
			// Open connection
			openConnection();
			// Open writable database
			database = mSqliteHelper.getWritableDatabase();
			// Begin transaction
			database.beginTransaction();
			
			// Uses the same twelve-column insert as addMultiChapter, here for a single chapter
			// inside its own transaction.
			SQLiteStatement stat = database.compileStatement("INSERT INTO chapter (chaptername, chapterorder, chapterpath, bookid, isfree, price, size, preorder, nextorder,secureKey,isCiphertext,packId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)");
			DBTools.bindString(stat, 1, anChapter.getChapterName());
			DBTools.bindString(stat, 2, anChapter.getChapterOrder());
			DBTools.bindString(stat, 3, anChapter.getChapterpath());
			DBTools.bindString(stat, 4, anChapter.getBookId());
			DBTools.bindLong(stat, 5, anChapter.getIsFree());
			DBTools.bindString(stat, 6, anChapter.getPrice());
			DBTools.bindLong(stat, 7, anChapter.getSize());
			DBTools.bindLong(stat, 8, anChapter.getPreorder());
			DBTools.bindLong(stat, 9, anChapter.getNextorder());	
			DBTools.bindString(stat, 10, anChapter.getSecureKey());	
			DBTools.bindString(stat, 11, anChapter.getIsCiphertext());
			DBTools.bindString(stat, 12, anChapter.getPackId());	
				
			rowId=stat.executeInsert();
			
			// Set transaction 
			database.setTransactionSuccessful();
			logger.i("addOneChapter ok "+" rowid="+rowId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				// End transaction
				database.endTransaction();
				// Close database
				database.close();
			}
			// Close connection
			closeConnection();
		}
	
	}
	/* (non-Javadoc)
	 * @see com.fennelin.database.IChapterDao#deleteAllChapterOneBook(java.lang.String)
	 */
	@Override
	public synchronized void deleteAllChapterOneBook(String bookId) {
		SQLiteDatabase database = null;
		try {
			// Open connection
			openConnection();
			// Open writable database
			database = mSqliteHelper.getWritableDatabase();
			// Begin transaction
			database.beginTransaction();
			// Removes every row for this book in one transaction.
			database.execSQL(DEL_ALL_CHAPTER_ONE_BOOK, new Object[] { bookId });
			// Set transaction 
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Here closeConnection runs only when a database was opened. If opening threw, the
			// helper stays set, and the next openConnection reuses it.
			if (database != null) {
				// End transaction
				database.endTransaction();
				// Close database
				database.close();
				// Close connection
				closeConnection();
			}
		}
	
	}
	/* (non-Javadoc)
	 * @see com.fennelin.database.IChapterDao#deleteAllChapter()
	 */
	@Override
	public synchronized void deleteAllChapter(){
		SQLiteDatabase database = null;
		try {
			// Open connection
			openConnection();
			// Open writable database
			database = mSqliteHelper.getWritableDatabase();
			// Begin transaction
			database.beginTransaction();
			// Removes every row from the table but leaves the table itself in place.
			database.execSQL("delete from "+TABLE_NAME);
			// Set transaction 
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				// End transaction
				database.endTransaction();
				// Close database
				database.close();
				// Close connection
				closeConnection();
			}
		}
	
	}
	/* (non-Javadoc)
	 * @see com.fennelin.database.IChapterDao#deleteChapterByOrder(java.lang.String, java.lang.String)
	 */
	@Override
	public synchronized void deleteChapterByOrder(String order,String bookId){
		SQLiteDatabase database = null;
		try {
			// Open connection
			openConnection();
			// Open writable database
			database = mSqliteHelper.getWritableDatabase();
			// Runs without a transaction. The arguments are given as order then bookId, which
			// matches the placeholder order in this statement.
			database.execSQL("delete from " + TABLE_NAME + " where "+TABLE_COLUMNS[1]+" =? AND "+TABLE_COLUMNS[3]+"=?",new String[] { order,bookId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				// Close database
				database.close();
			}
			// Close connection
			closeConnection();
		}
	
	}
}
