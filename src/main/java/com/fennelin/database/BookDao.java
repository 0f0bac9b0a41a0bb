/*
 * Stores LocalBook records in the book table of book.db, created and upgraded by the inner
 * SQLiteOpenHelper. Every public method follows the same cycle: openConnection creates the helper,
 * the method opens a database and runs its work (writes inside a transaction), and the finally
 * block closes the database and calls closeConnection to drop the helper. All these methods are
 * synchronized on the DAO, so callers take turns using the single mSqliteHelper field. Writes
 * store any type other than TYPE_UN_BOOKSHELF as TYPE_BOOKSHELF, and list queries sort by
 * updatetime, newest first.
 */
package com.fennelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.fennelin.model.Book;
import com.fennelin.model.LocalBook;
import com.fennelin.tools.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class BookDao implements IBookDao
{
  MyLogger logger = MyLogger.getLogger(BookDao.class.getName());

  /**
   * Code indexes this array by position, so its order must match these uses: [0] bookid for
   * lookups, [9] updatetime for sorting (TABLE_COLUMNS[9] + " desc" gives "updatetime desc"), and
   * [10] type for filtering.
   */
  private static final String[] TABLE_COLUMNS = { "bookid", "name", "iconpath", "author", "summary", "format", "size", "encoding", "updatechapters", "updatetime", "type", "charage_mode", "online", "firstchapter", "downloadtype", "fee", "localchapters" };
  private static final String TABLE_NAME = "book";

  private static int oldVersion = 1;
  private static int newVersion = 2;
  private Context mAppContext = null;
  /**
   * Null between calls: openConnection creates it, and closeConnection closes it and sets it back
   * to null.
   */
  private BookSqliteHelper mSqliteHelper = null;

  BookDao(Context context)
  {
    this.mAppContext = context;
  }

  private void closeConnection()
  {
    if (this.mSqliteHelper != null) {
      this.mSqliteHelper.close();
      this.mSqliteHelper = null;
    }
  }

  /**
   * Copies the row the cursor is positioned on, looking each column up by name, so the query must
   * select every column in TABLE_COLUMNS. charage_mode is declared TEXT, so the integer stored by
   * the update methods comes back as its decimal string.
   */
  private LocalBook extractAnBook(Cursor cursor)
  {
    LocalBook localBook = new LocalBook();
    localBook.setId(cursor.getString(cursor.getColumnIndex("bookid")));
    localBook.setName(cursor.getString(cursor.getColumnIndex("name")));
    localBook.setIconPath(cursor.getString(cursor.getColumnIndex("iconpath")));
    localBook.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
    localBook.setBookSummary(cursor.getString(cursor.getColumnIndex("summary")));
    localBook.setFormat(cursor.getString(cursor.getColumnIndex("format")));

    localBook.setEncoding(cursor.getString(cursor.getColumnIndex("encoding")));
    localBook.setSize(cursor.getInt(cursor.getColumnIndex("size")));
    localBook.setUpdatechapters(cursor.getInt(cursor.getColumnIndex("updatechapters")));

    localBook.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updatetime")));
    localBook.setType(cursor.getInt(cursor.getColumnIndex("type")));
    localBook.setChargMode(cursor.getString(cursor.getColumnIndex("charage_mode")));
    localBook.setOnline(cursor.getInt(cursor.getColumnIndex("online")));
    localBook.setFirstChapter(cursor.getInt(cursor.getColumnIndex("firstchapter")));
    localBook.setDownloadtype(cursor.getInt(cursor.getColumnIndex("downloadtype")));
    localBook.setLocalchapters(cursor.getInt(cursor.getColumnIndex("localchapters")));
    localBook.setFee(cursor.getInt(cursor.getColumnIndex("fee")));

    return localBook;
  }

  private void openConnection()
  {
    if (this.mSqliteHelper == null)
      this.mSqliteHelper = new BookSqliteHelper(this.mAppContext);
  }

  /**
   * Returns true only when executeInsert gives a non-negative row id. Any exception returns false
   * before setTransactionSuccessful runs, so endTransaction in finally rolls back the insert.
   */
  public synchronized boolean addOneBook(LocalBook book)
  {
    SQLiteDatabase db = null;
    boolean added = false;
    try
    {
      openConnection();
      db = this.mSqliteHelper.getWritableDatabase();
      db.beginTransaction();
      // Seventeen placeholders, bound in TABLE_COLUMNS order.
      SQLiteStatement statement = db.compileStatement("INSERT INTO book (bookid, name, iconpath, author, summary, format, size, encoding, updatechapters, updatetime, type, charage_mode, online, firstchapter, downloadtype,fee,localchapters) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)");
      DBTools.bindString(statement, 1, book.getId());
      DBTools.bindString(statement, 2, book.getName());
      DBTools.bindString(statement, 3, book.getIconPath());
      DBTools.bindString(statement, 4, book.getAuthor());
      DBTools.bindString(statement, 5, book.getBookSummary());
      DBTools.bindString(statement, 6, book.getFormat());
      DBTools.bindLong(statement, 7, book.getSize());
      DBTools.bindString(statement, 8, book.getEncoding());
      DBTools.bindLong(statement, 9, book.getUpdatechapters());
      // An updatetime of 0 is replaced with the current time, so a new book sorts first in the
      // updatetime-descending lists.
      if (book.getUpdateTime() != 0L)
        DBTools.bindLong(statement, 10, book.getUpdateTime());
      else
        DBTools.bindLong(statement, 10, System.currentTimeMillis());
      // Example: a type of TYPE_UN_BOOKSHELF is stored unchanged, while any other value, whatever
      // it is, is stored as TYPE_BOOKSHELF.
      if (book.getType() == Book.TYPE_UN_BOOKSHELF)
        DBTools.bindLong(statement, 11, book.getType());
      else
        DBTools.bindLong(statement, 11, Book.TYPE_BOOKSHELF);
      DBTools.bindString(statement, 12, book.getChargMode());
      DBTools.bindLong(statement, 13, book.getOnline());
      DBTools.bindLong(statement, 14, book.getFirstChapter());
      DBTools.bindLong(statement, 15, book.getDownloadtype());
      DBTools.bindLong(statement, 16, book.getFee());
      DBTools.bindLong(statement, 17, book.getLocalchapters());
      long rowId = statement.executeInsert();
      if (rowId >= 0L)
        added = true;
      db.setTransactionSuccessful();
      return added;
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      if (db != null)
      {
        // endTransaction commits only when setTransactionSuccessful was reached and otherwise
        // rolls back; it must run before close.
        db.endTransaction();
        db.close();
      }
      closeConnection();
    }
  }

  /**
   * Removes every row, shelved or not; an exception is printed and not rethrown, and the
   * transaction then rolls back.
   */
  public synchronized void deleteAllBook()
  {
    SQLiteDatabase db = null;
    try
    {
      openConnection();
      db = this.mSqliteHelper.getWritableDatabase();
      db.beginTransaction();
      db.execSQL("delete from book");
      db.setTransactionSuccessful();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
    finally
    {
      if (db != null)
      {
        db.endTransaction();
        db.close();
      }
      closeConnection();
    }
  }

  public synchronized void deleteMultiBook(List<String> bookIds)
  {
    SQLiteDatabase database = null;
    try
    {
      openConnection();
      database = this.mSqliteHelper.getWritableDatabase();
      database.beginTransaction();
      // All deletes share one transaction, so an exception on any id leaves every row in place. An
      // empty list commits an empty transaction. The id is bound as a parameter, not concatenated.
      for (String bookId : bookIds)
      {
        database.execSQL("delete from book where bookid=?", new Object[] { bookId });
        logger.i("deleteMultiBook ok");
      }
      database.setTransactionSuccessful();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (database != null)
      {
        database.endTransaction();
        database.close();
      }
      closeConnection();
    }
  }

  /**
   * An id with no matching row deletes nothing and raises no error.
   */
  public synchronized void deleteOneBook(String bookId)
  {
    SQLiteDatabase db = null;
    try
    {
      openConnection();
      db = this.mSqliteHelper.getWritableDatabase();
      db.beginTransaction();
      db.execSQL("delete from book where bookid=?", new Object[] { bookId });
      db.setTransactionSuccessful();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (db != null)
      {
        db.endTransaction();
        db.close();
      }
      closeConnection();
    }
  }

  /**
   * Returns rows of both types, newest updatetime first. Any exception is rethrown as an
   * SQLiteException carrying its text, and finally still closes the cursor, database and helper.
   */
  public synchronized ArrayList<LocalBook> getAllBookList()
  {
    ArrayList<LocalBook> books = new ArrayList<LocalBook>();
    SQLiteDatabase database = null;
    Cursor cursor = null;
    try
    {
      openConnection();
      database = this.mSqliteHelper.getReadableDatabase();
      cursor = database.query("book", TABLE_COLUMNS, null, null, null, null, TABLE_COLUMNS[9] + " desc");
      if (cursor != null) {
        cursor.moveToFirst();
      }
      // On an empty result isAfterLast is already true after moveToFirst, so the loop body never
      // runs and the list stays empty.
      while (!cursor.isAfterLast())
      {
        if (cursor != null && cursor.getCount() != 0) {
          books.add(extractAnBook(cursor));
          cursor.moveToNext();
        }
      }
    }
    catch (Exception e)
    {
      throw new SQLiteException(e.toString());
    }
    finally
    {
      if (database != null)
        database.close();
      if (cursor != null)
        cursor.close();
      closeConnection();
    }

    return books;
  }

  /**
   * Returns null when no row matches. There is no try block here, so an exception from the query
   * reaches the caller. The parameter is a String typed as such, so String.valueOf turns a null id
   * into the literal text "null".
   */
  public synchronized LocalBook getBookById(String bookId)
  {
    LocalBook book = null;
    openConnection();
    SQLiteDatabase db = this.mSqliteHelper.getReadableDatabase();
    Cursor cursor = db.query("book", TABLE_COLUMNS, TABLE_COLUMNS[0] + " = ?", new String[] { String.valueOf(bookId) }, null, null, null);
    if ((cursor != null) && (cursor.getCount() != 0))
    {
      cursor.moveToFirst();
      // bookid has no UNIQUE constraint, so when ids repeat only the first row returned is used.
      book = extractAnBook(cursor);
    }
    if (db != null)
      db.close();
    if (cursor != null)
      cursor.close();
    closeConnection();
    return book;
  }

  /**
   * Collects only the ids of TYPE_BOOKSHELF rows, newest first. An exception is printed, and the
   * ids gathered so far are returned, possibly none.
   */
  public synchronized ArrayList<String> getBookIdList()
  {
    ArrayList<String> bookIds = new ArrayList<String>();
    SQLiteDatabase database = null;
    Cursor cursor = null;
    try
    {
      openConnection();
      database = this.mSqliteHelper.getReadableDatabase();
      // The filter is plain concatenation, e.g. "type=" followed by the TYPE_BOOKSHELF value; no
      // argument array is needed.
      cursor = database.query("book", new String[] { TABLE_COLUMNS[0] }, TABLE_COLUMNS[10] + "=" + Book.TYPE_BOOKSHELF, null, null, null, TABLE_COLUMNS[9] + " desc");
      if (cursor != null) {
        cursor.moveToFirst();
      }
      while (cursor != null && cursor.getCount() >= 0 && !cursor.isAfterLast())
      {
        bookIds.add(cursor.getString(cursor.getColumnIndex("bookid")));
        cursor.moveToNext();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (database != null)
        database.close();
      if (cursor != null)
        cursor.close();
      closeConnection();
    }
    return bookIds;
  }

  /**
   * Like getAllBookList but limited to TYPE_BOOKSHELF rows; errors are rethrown as
   * SQLiteException.
   */
  public synchronized ArrayList<LocalBook> getBookList()
  {
    ArrayList<LocalBook> books = new ArrayList<LocalBook>();
    SQLiteDatabase database = null;
    Cursor cursor = null;
    try
    {
      openConnection();
      database = this.mSqliteHelper.getReadableDatabase();
      cursor = database.query("book", TABLE_COLUMNS, TABLE_COLUMNS[10] + "=" + Book.TYPE_BOOKSHELF, null, null, null, TABLE_COLUMNS[9] + " desc");
      if (cursor != null)
      {
        cursor.moveToFirst();
        while (true)
        {

          // The loop leaves through isAfterLast once it passes the last row, which on an empty
          // result happens at once.
          if (cursor.getCount() < 0)
            break;
          if (cursor.isAfterLast())
            break;
          books.add(extractAnBook(cursor));
          cursor.moveToNext();
        }
      }
    }
    catch (Exception e)
    {
      throw new SQLiteException(e.toString());
    }
    finally
    {
      if (database != null)
        database.close();
      if (cursor != null)
        cursor.close();
      closeConnection();
    }
    return books;
  }

  /**
   * Matches the row by bookid and rewrites every other column; bookid itself is never changed.
   * Returns true when at least one row changed. A missing id yields false, yet the empty
   * transaction still commits.
   */
  public synchronized boolean updateOneBook(LocalBook book)
  {
    SQLiteDatabase sqliteDatabase = null;
    boolean updated = false;
    try
    {
      openConnection();
      sqliteDatabase = this.mSqliteHelper.getWritableDatabase();
      sqliteDatabase.beginTransaction();
      ContentValues values = new ContentValues();
      values.put("name", book.getName());
      values.put("iconpath", book.getIconPath());
      values.put("author", book.getAuthor());
      values.put("summary", book.getBookSummary());
      values.put("format", book.getFormat());
      values.put("size", book.getSize());
      values.put("encoding", book.getEncoding());

      values.put("updatechapters", book.getUpdatechapters());
      
      // updatetime is written only when the book carries a positive time, so a zero keeps the
      // stored time and the book's position in the sorted lists. A negative time is still written
      // when updatechapters is positive.
      if (book.getUpdateTime() > 0L)
      {
        values.put("updatetime", book.getUpdateTime());
      }
      if (book.getUpdatechapters() > 0 && book.getUpdateTime() != 0L) {
        values.put("updatetime", book.getUpdateTime());

      }
      String chargeMode = book.getChargMode();
      // A null or empty charge mode is set to "2" on the caller's book object as well as in the
      // row. A non-numeric value such as "abc" makes Integer.valueOf throw, so the method returns
      // false and the update rolls back.
      if((chargeMode==null)||("".equals(chargeMode))){
        logger.e("chargeMode is null set default 2");
        book.setChargMode("2");
      }
      values.put("charage_mode", Integer.valueOf(book.getChargMode()));
      values.put("online", book.getOnline());
      values.put("firstchapter", book.getFirstChapter());
      values.put("downloadtype", book.getDownloadtype());
      // Same rule as on insert: only TYPE_UN_BOOKSHELF is kept, and every other type becomes
      // TYPE_BOOKSHELF.
      if (book.getType() == Book.TYPE_UN_BOOKSHELF) {
        values.put("type", book.getType());
      } else {
        values.put("type", Book.TYPE_BOOKSHELF);
      }
      values.put("fee", book.getFee());
      values.put("localchapters", book.getLocalchapters());
      int updatedRows = sqliteDatabase.update("book", values, TABLE_COLUMNS[0] + "=?", new String[] { String.valueOf(book.getId()) });
      if (updatedRows > 0) {
        updated = true;
      }
      sqliteDatabase.setTransactionSuccessful();
      logger.i("BookDao updateOneBook rowId = " + updatedRows);
      return updated;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      if (sqliteDatabase != null)
      {
        sqliteDatabase.endTransaction();
        sqliteDatabase.close();
      }
      closeConnection();
    }
  }

  // 当书籍有更新的时候，调用此方法，不需要传updatetime
  public synchronized boolean updateOneBookHasNewState(LocalBook book)
  {
    boolean updated = false;
    SQLiteDatabase db = null;
    try
    {
      openConnection();
      db = this.mSqliteHelper.getWritableDatabase();
      db.beginTransaction();
      ContentValues values = new ContentValues();
      values.put(TABLE_COLUMNS[1], book.getName());
      values.put(TABLE_COLUMNS[2], book.getIconPath());
      values.put(TABLE_COLUMNS[3], book.getAuthor());
      values.put(TABLE_COLUMNS[4], book.getBookSummary());
      values.put(TABLE_COLUMNS[5], book.getFormat());
      values.put(TABLE_COLUMNS[6], book.getSize());
      values.put(TABLE_COLUMNS[7], book.getEncoding());

      values.put(TABLE_COLUMNS[8], book.getUpdatechapters());
      String chargeMode = book.getChargMode();
      if((chargeMode==null)||("".equals(chargeMode))){
        logger.e("chargeMode is null set default 2");
        book.setChargMode("2");
      }
      values.put(TABLE_COLUMNS[11], Integer.valueOf(book.getChargMode()));
      values.put(TABLE_COLUMNS[12], book.getOnline());
      values.put(TABLE_COLUMNS[13], book.getFirstChapter());
      values.put(TABLE_COLUMNS[14], book.getDownloadtype());
      if (book.getType() != Book.TYPE_UN_BOOKSHELF) {
        values.put(TABLE_COLUMNS[10], Book.TYPE_BOOKSHELF);
      } else {
        values.put(TABLE_COLUMNS[10], book.getType());
      }
      values.put("localchapters", book.getLocalchapters());
      values.put("fee", book.getFee());
      // A missing id updates zero rows and returns false.
      int updatedRows = db.update("book", values, TABLE_COLUMNS[0] + "=?", new String[] { String.valueOf(book.getId()) });
      if (updatedRows > 0) {
        updated = true;
      }
      db.setTransactionSuccessful();
      return updated;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      if (db != null)
      {
        db.endTransaction();
        db.close();
      }
      closeConnection();
    }
  }
  /**
   * Inner class that reads the outer class's TABLE_COLUMNS; opens book.db at schema version 2 and
   * is created anew by each openConnection.
   */
  public class BookSqliteHelper extends SQLiteOpenHelper {
    public BookSqliteHelper(Context context) {
      super(context, "book.db", null, 2);
    }

    /**
     * Runs only when book.db does not exist yet. It creates the current schema directly,
     * localchapters included, with an autoincrement _id as key and no uniqueness rule on bookid.
     */
    public void onCreate(SQLiteDatabase db) {
      StringBuilder sql = new StringBuilder("create table book (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
      sql.append(TABLE_COLUMNS[0]).append(" TEXT not null, ");
      sql.append(TABLE_COLUMNS[1]).append(" TEXT not null, ");
      sql.append(TABLE_COLUMNS[2]).append(" TEXT,");
      sql.append(TABLE_COLUMNS[3]).append(" TEXT,");
      sql.append(TABLE_COLUMNS[4]).append(" TEXT,");
      sql.append(TABLE_COLUMNS[5]).append(" TEXT not null,");
      sql.append(TABLE_COLUMNS[6]).append(" INTEGER,");
      sql.append(TABLE_COLUMNS[7]).append(" TEXT not null,");

      sql.append(TABLE_COLUMNS[8]).append(" INTEGER,");
      sql.append(TABLE_COLUMNS[9]).append(" LONG not null,");
      sql.append(TABLE_COLUMNS[10]).append(" INTEGER not null,");
      sql.append(TABLE_COLUMNS[11]).append(" TEXT ,");
      sql.append(TABLE_COLUMNS[12]).append(" INTEGER not null,");
      sql.append(TABLE_COLUMNS[13]).append(" INTEGER not null,");
      sql.append(TABLE_COLUMNS[14]).append(" INTEGER,");
      sql.append("localchapters").append(" INTEGER  DEFAULT 0,");
      sql.append("fee").append(" INTEGER,");
      sql.append("d1").append(" TEXT,");
      sql.append("d2").append(" TEXT,");
      sql.append("d3").append(" TEXT)");
      db.execSQL(sql.toString());
    }

    /**
     * Only a version-1 database is changed: it gains the localchapters column, and existing rows
     * hold NULL in it until they are rewritten.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      if (oldVersion == newVersion) {
          return;
      }
      if (oldVersion == 1) {
          db.execSQL("ALTER TABLE book add localchapters INTEGER ");

      }
    }
  }
}
