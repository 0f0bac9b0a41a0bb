package com.fennelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.fennelin.model.LocalBook;
import com.fennelin.tools.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class BookDao implements IBookDao
{
  MyLogger logger = MyLogger.getLogger(BookDao.class.getName());

  private static final String[] TABLE_COLUMNS = { "bookid", "name", "iconpath", "author", "summary", "format", "size", "encoding", "updatechapters", "updatetime", "type", "charage_mode", "online", "firstchapter", "downloadtype", "fee", "localchapters" };
  private static final String TABLE_NAME = "book";

  private static int oldVersion = 1;
  private static int newVersion = 2;
  private Context mAppContext = null;
  private BookSqliteHelper mSqliteHelper = null;

  BookDao(Context paramContext)
  {
    this.mAppContext = paramContext;
  }

  private void closeConnection()
  {
    if (this.mSqliteHelper != null) {
      this.mSqliteHelper.close();
      this.mSqliteHelper = null;
    }
  }

  private LocalBook extractAnBook(Cursor paramCursor)
  {
    LocalBook localBook = new LocalBook();
    localBook.setId(paramCursor.getString(paramCursor.getColumnIndex("bookid")));
    localBook.setName(paramCursor.getString(paramCursor.getColumnIndex("name")));
    localBook.setIconPath(paramCursor.getString(paramCursor.getColumnIndex("iconpath")));
    localBook.setAuthor(paramCursor.getString(paramCursor.getColumnIndex("author")));
    localBook.setBookSummary(paramCursor.getString(paramCursor.getColumnIndex("summary")));
    localBook.setFormat(paramCursor.getString(paramCursor.getColumnIndex("format")));

    localBook.setEncoding(paramCursor.getString(paramCursor.getColumnIndex("encoding")));
    localBook.setSize(paramCursor.getInt(paramCursor.getColumnIndex("size")));
    localBook.setUpdatechapters(paramCursor.getInt(paramCursor.getColumnIndex("updatechapters")));

    localBook.setUpdateTime(paramCursor.getLong(paramCursor.getColumnIndex("updatetime")));
    localBook.setType(paramCursor.getInt(paramCursor.getColumnIndex("type")));
    localBook.setChargMode(paramCursor.getString(paramCursor.getColumnIndex("charage_mode")));
    localBook.setOnline(paramCursor.getInt(paramCursor.getColumnIndex("online")));
    localBook.setFirstChapter(paramCursor.getInt(paramCursor.getColumnIndex("firstchapter")));
    localBook.setDownloadtype(paramCursor.getInt(paramCursor.getColumnIndex("downloadtype")));
    localBook.setLocalchapters(paramCursor.getInt(paramCursor.getColumnIndex("localchapters")));
    localBook.setFee(paramCursor.getInt(paramCursor.getColumnIndex("fee")));

    return localBook;
  }

  private void openConnection()
  {
    if (this.mSqliteHelper == null)
      this.mSqliteHelper = new BookSqliteHelper(this.mAppContext);
  }

  public synchronized boolean addOneBook(LocalBook paramLocalBook)
  {
    SQLiteDatabase localSQLiteDatabase = null;
    boolean bool = false;
    try
    {
      openConnection();
      localSQLiteDatabase = this.mSqliteHelper.getWritableDatabase();
      localSQLiteDatabase.beginTransaction();
      SQLiteStatement localSQLiteStatement = localSQLiteDatabase.compileStatement("INSERT INTO book (bookid, name, iconpath, author, summary, format, size, encoding, updatechapters, updatetime, type, charage_mode, online, firstchapter, downloadtype,fee,localchapters) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)");
      DBTools.bindString(localSQLiteStatement, 1, paramLocalBook.getId());
      DBTools.bindString(localSQLiteStatement, 2, paramLocalBook.getName());
      DBTools.bindString(localSQLiteStatement, 3, paramLocalBook.getIconPath());
      DBTools.bindString(localSQLiteStatement, 4, paramLocalBook.getAuthor());
      DBTools.bindString(localSQLiteStatement, 5, paramLocalBook.getBookSummary());
      DBTools.bindString(localSQLiteStatement, 6, paramLocalBook.getFormat());
      DBTools.bindLong(localSQLiteStatement, 7, paramLocalBook.getSize());
      DBTools.bindString(localSQLiteStatement, 8, paramLocalBook.getEncoding());
      DBTools.bindLong(localSQLiteStatement, 9, paramLocalBook.getUpdatechapters());
      if (paramLocalBook.getUpdateTime() != 0L)
        DBTools.bindLong(localSQLiteStatement, 10, paramLocalBook.getUpdateTime());
      else
        DBTools.bindLong(localSQLiteStatement, 10, System.currentTimeMillis());
      if (paramLocalBook.getType() == 1)
        DBTools.bindLong(localSQLiteStatement, 11, paramLocalBook.getType());
      else
        DBTools.bindLong(localSQLiteStatement, 11, 0L);
      DBTools.bindString(localSQLiteStatement, 12, paramLocalBook.getChargMode());
      DBTools.bindLong(localSQLiteStatement, 13, paramLocalBook.getOnline());
      DBTools.bindLong(localSQLiteStatement, 14, paramLocalBook.getFirstChapter());
      DBTools.bindLong(localSQLiteStatement, 15, paramLocalBook.getDownloadtype());
      DBTools.bindLong(localSQLiteStatement, 16, paramLocalBook.getFee());
      DBTools.bindLong(localSQLiteStatement, 17, paramLocalBook.getLocalchapters());
      long l = localSQLiteStatement.executeInsert();
      bool = false;
      if (l >= 0L)
        bool = true;
      localSQLiteDatabase.setTransactionSuccessful();
      return bool;
    }
    catch (Exception localException)
    {
      return false;
    }
    finally
    {
      if (localSQLiteDatabase != null)
      {
        localSQLiteDatabase.endTransaction();
        localSQLiteDatabase.close();
      }
      closeConnection();
    }
  }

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
    catch (Exception localException)
    {
      localException.printStackTrace();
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
      for (String bookId : bookIds)
      {
        database.execSQL("delete from book where bookid=?", new Object[] { bookId });
        logger.i("deleteMultiBook ok");
      }
      database.setTransactionSuccessful();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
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

  public synchronized void deleteOneBook(String paramString)
  {
    SQLiteDatabase db = null;
    try
    {
      openConnection();
      db = this.mSqliteHelper.getWritableDatabase();
      db.beginTransaction();
      db.execSQL("delete from book where bookid=?", new Object[] { paramString });
      db.setTransactionSuccessful();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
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

  public synchronized ArrayList<LocalBook> getAllBookList()
  {
    ArrayList<LocalBook> localArrayList = new ArrayList<LocalBook>();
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
      while (!cursor.isAfterLast())
      {
        if (cursor != null && cursor.getCount() != 0) {
          localArrayList.add(extractAnBook(cursor));
          cursor.moveToNext();
        }
      }
    }
    catch (Exception localException)
    {
      throw new SQLiteException(localException.toString());
    }
    finally
    {
      if (database != null)
        database.close();
      if (cursor != null)
        cursor.close();
      closeConnection();
    }

    return localArrayList;
  }

  public synchronized LocalBook getBookById(String paramString)
  {
    LocalBook localLocalBook = null;
    openConnection();
    SQLiteDatabase localSQLiteDatabase = this.mSqliteHelper.getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.query("book", TABLE_COLUMNS, TABLE_COLUMNS[0] + " = ?", new String[] { String.valueOf(paramString) }, null, null, null);
    if ((localCursor != null) && (localCursor.getCount() != 0))
    {
      localCursor.moveToFirst();
      localLocalBook = extractAnBook(localCursor);
    }
    if (localSQLiteDatabase != null)
      localSQLiteDatabase.close();
    if (localCursor != null)
      localCursor.close();
    closeConnection();
    return localLocalBook;
  }

  public synchronized ArrayList<String> getBookIdList()
  {
    ArrayList<String> localArrayList = new ArrayList<String>();
    SQLiteDatabase database = null;
    Cursor cursor = null;
    try
    {
      openConnection();
      database = this.mSqliteHelper.getReadableDatabase();
      String[] arrayOfString = new String[1];
      arrayOfString[0] = TABLE_COLUMNS[0];
      cursor = database.query("book", arrayOfString, TABLE_COLUMNS[10] + "=0", null, null, null, TABLE_COLUMNS[9] + " desc");
      if (cursor != null) {
        cursor.moveToFirst();
      }
      while (cursor != null && cursor.getCount() >= 0 && !cursor.isAfterLast())
      {
        localArrayList.add(cursor.getString(cursor.getColumnIndex("bookid")));
        cursor.moveToNext();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (database != null)
        database.close();
      if (cursor != null)
        cursor.close();
      closeConnection();
    }
    return localArrayList;
  }

  public synchronized ArrayList<LocalBook> getBookList()
  {
    ArrayList<LocalBook> localArrayList = new ArrayList<LocalBook>();
    SQLiteDatabase database = null;
    Cursor cursor = null;
    try
    {
      openConnection();
      database = this.mSqliteHelper.getReadableDatabase();
      cursor = database.query("book", TABLE_COLUMNS, TABLE_COLUMNS[10] + "=0", null, null, null, TABLE_COLUMNS[9] + " desc");
      if (cursor != null)
      {
        cursor.moveToFirst();
        while (true)
        {

          if (cursor.getCount() < 0)
            break;
          if (cursor.isAfterLast())
            break;
          localArrayList.add(extractAnBook(cursor));
          cursor.moveToNext();
        }
      }
    }
    catch (Exception localException)
    {
      throw new SQLiteException(localException.toString());
    }
    finally
    {
      if (database != null)
        database.close();
      if (cursor != null)
        cursor.close();
      closeConnection();
    }
    return localArrayList;
  }

  public synchronized boolean updateOneBook(LocalBook paramLocalBook)
  {
    SQLiteDatabase sqliteDatabase = null;
    boolean bool = false;
    try
    {
      openConnection();
      sqliteDatabase = this.mSqliteHelper.getWritableDatabase();
      sqliteDatabase.beginTransaction();
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("name", paramLocalBook.getName());
      localContentValues.put("iconpath", paramLocalBook.getIconPath());
      localContentValues.put("author", paramLocalBook.getAuthor());
      localContentValues.put("summary", paramLocalBook.getBookSummary());
      localContentValues.put("format", paramLocalBook.getFormat());
      localContentValues.put("size", Integer.valueOf(paramLocalBook.getSize()));
      localContentValues.put("encoding", paramLocalBook.getEncoding());

      localContentValues.put("updatechapters", Integer.valueOf(paramLocalBook.getUpdatechapters()));
      
      if (paramLocalBook.getUpdateTime() > 0L)
      {
        localContentValues.put("updatetime", Long.valueOf(paramLocalBook.getUpdateTime()));
      }
      if (paramLocalBook.getUpdatechapters() > 0 && paramLocalBook.getUpdateTime() != 0L) {
        localContentValues.put("updatetime", Long.valueOf(paramLocalBook.getUpdateTime()));

      }
      String chargeMode = paramLocalBook.getChargMode();
      if((chargeMode==null)||("".equals(chargeMode))){
        logger.e("chargeMode is null set default 2");
        paramLocalBook.setChargMode("2");
      }
      localContentValues.put("charage_mode", Integer.valueOf(paramLocalBook.getChargMode()));
      localContentValues.put("online", Integer.valueOf(paramLocalBook.getOnline()));
      localContentValues.put("firstchapter", Integer.valueOf(paramLocalBook.getFirstChapter()));
      localContentValues.put("downloadtype", Integer.valueOf(paramLocalBook.getDownloadtype()));
      if (paramLocalBook.getType() == 1) {
        localContentValues.put("type", Integer.valueOf(paramLocalBook.getType()));
      } else {
        localContentValues.put("type", Integer.valueOf(0));
      }
      localContentValues.put("fee", Integer.valueOf(paramLocalBook.getFee()));
      localContentValues.put("localchapters", Integer.valueOf(paramLocalBook.getLocalchapters()));
      int rowId = sqliteDatabase.update("book", localContentValues, TABLE_COLUMNS[0] + "=?", new String[] { String.valueOf(paramLocalBook.getId()) });
      bool = false;
      if (rowId > 0) {
        bool = true;
      }
      sqliteDatabase.setTransactionSuccessful();
      logger.i("BookDao updateOneBook rowId = " + rowId);
      return bool;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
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
  public synchronized boolean updateOneBookHasNewState(LocalBook paramLocalBook)
  {
    boolean bool = false;
    SQLiteDatabase localSQLiteDatabase = null;
    try
    {
      openConnection();
      localSQLiteDatabase = this.mSqliteHelper.getWritableDatabase();
      localSQLiteDatabase.beginTransaction();
      ContentValues localContentValues = new ContentValues();
      localContentValues.put(TABLE_COLUMNS[1], paramLocalBook.getName());
      localContentValues.put(TABLE_COLUMNS[2], paramLocalBook.getIconPath());
      localContentValues.put(TABLE_COLUMNS[3], paramLocalBook.getAuthor());
      localContentValues.put(TABLE_COLUMNS[4], paramLocalBook.getBookSummary());
      localContentValues.put(TABLE_COLUMNS[5], paramLocalBook.getFormat());
      localContentValues.put(TABLE_COLUMNS[6], Integer.valueOf(paramLocalBook.getSize()));
      localContentValues.put(TABLE_COLUMNS[7], paramLocalBook.getEncoding());

      localContentValues.put(TABLE_COLUMNS[8], Integer.valueOf(paramLocalBook.getUpdatechapters()));
      String chargeMode = paramLocalBook.getChargMode();
      if((chargeMode==null)||("".equals(chargeMode))){
        logger.e("chargeMode is null set default 2");
        paramLocalBook.setChargMode("2");
      }
      localContentValues.put(TABLE_COLUMNS[11], Integer.valueOf(paramLocalBook.getChargMode()));
      localContentValues.put(TABLE_COLUMNS[12], Integer.valueOf(paramLocalBook.getOnline()));
      localContentValues.put(TABLE_COLUMNS[13], Integer.valueOf(paramLocalBook.getFirstChapter()));
      localContentValues.put(TABLE_COLUMNS[14], Integer.valueOf(paramLocalBook.getDownloadtype()));
      if (paramLocalBook.getType() != 1) {
        localContentValues.put(TABLE_COLUMNS[10], Integer.valueOf(0));
      } else {
        localContentValues.put(TABLE_COLUMNS[10], Integer.valueOf(paramLocalBook.getType()));
      }
      localContentValues.put("localchapters", Integer.valueOf(paramLocalBook.getLocalchapters()));
      localContentValues.put("fee", Integer.valueOf(paramLocalBook.getFee()));
      int rowId = localSQLiteDatabase.update("book", localContentValues, TABLE_COLUMNS[0] + "=?", new String[] { String.valueOf(paramLocalBook.getId()) });
      bool = false;
      if (rowId > 0) {
        bool = true;
      }
      localSQLiteDatabase.setTransactionSuccessful();
      return bool;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return false;
    }
    finally
    {
      if (localSQLiteDatabase != null)
      {
        localSQLiteDatabase.endTransaction();
        localSQLiteDatabase.close();
      }
      closeConnection();
    }
  }
  public class BookSqliteHelper extends SQLiteOpenHelper {
    public BookSqliteHelper(Context paramContext) {
      super(paramContext, "book.db", null, 2);
    }

    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
      StringBuilder localStringBuilder = new StringBuilder("create table book (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
      localStringBuilder.append(TABLE_COLUMNS[0]).append(" TEXT not null, ");
      localStringBuilder.append(TABLE_COLUMNS[1]).append(" TEXT not null, ");
      localStringBuilder.append(TABLE_COLUMNS[2]).append(" TEXT,");
      localStringBuilder.append(TABLE_COLUMNS[3]).append(" TEXT,");
      localStringBuilder.append(TABLE_COLUMNS[4]).append(" TEXT,");
      localStringBuilder.append(TABLE_COLUMNS[5]).append(" TEXT not null,");
      localStringBuilder.append(TABLE_COLUMNS[6]).append(" INTEGER,");
      localStringBuilder.append(TABLE_COLUMNS[7]).append(" TEXT not null,");

      localStringBuilder.append(TABLE_COLUMNS[8]).append(" INTEGER,");
      localStringBuilder.append(TABLE_COLUMNS[9]).append(" LONG not null,");
      localStringBuilder.append(TABLE_COLUMNS[10]).append(" INTEGER not null,");
      localStringBuilder.append(TABLE_COLUMNS[11]).append(" TEXT ,");
      localStringBuilder.append(TABLE_COLUMNS[12]).append(" INTEGER not null,");
      localStringBuilder.append(TABLE_COLUMNS[13]).append(" INTEGER not null,");
      localStringBuilder.append(TABLE_COLUMNS[14]).append(" INTEGER,");
      localStringBuilder.append("localchapters").append(" INTEGER  DEFAULT 0,");
      localStringBuilder.append("fee").append(" INTEGER,");
      localStringBuilder.append("d1").append(" TEXT,");
      localStringBuilder.append("d2").append(" TEXT,");
      localStringBuilder.append("d3").append(" TEXT)");
      paramSQLiteDatabase.execSQL(localStringBuilder.toString());
    }

    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
      if (paramInt1 == paramInt2) {
          return;
      }
      if (paramInt1 == 1) {
          paramSQLiteDatabase.execSQL("ALTER TABLE book add localchapters INTEGER ");

      }
    }
  }
}
