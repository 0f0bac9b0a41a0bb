/*
 * Stores user records in a one-table SQLite database, user.db, and maps rows to User.UserInfo
 * objects. The reading and writing methods each call openConnection to build a fresh helper and
 * get a readable or writable database. Each then runs one query or statement, and in a finally
 * block closes the database and cursor and drops the helper through closeConnection. The helper is
 * held in a shared field, so every method that uses it is synchronized on the DAO instance, which
 * keeps one call from nulling it under another. Writes run in a transaction that commits only once
 * setTransactionSuccessful is reached. Read failures are either rethrown as SQLiteException or
 * logged, depending on the method.
 */
package com.fennelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fennelin.model.User;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.tools.MyLogger;

import java.util.List;

/**
 * 
 * 此类用来操作用户信息
 * 
 */
public class UserDao implements IUserDao {

	MyLogger logger = MyLogger.getLogger("UserDao");
	/**
	 * Kept only so that openConnection can build a new UserSqliteHelper on each call.
	 */
	private Context mAppContext = null;
	/**
	 * Non-null only between openConnection and closeConnection inside one synchronized method;
	 * nothing else may rely on it.
	 */
	private UserSqliteHelper mSqliteHelper = null;

	private static final String DATABASE_NAME = "user.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Thirteen columns, with userId as the primary key, so SQLite rejects a second row that has
	 * the same id.
	 */
	private static final String CREATE_SQL = "create table user"
			+ " (userId TEXT PRIMARY KEY, " + "userName TEXT, "
			+ "password TEXT," + "phoneNumber TEXT," + "userState INTEGER,"
			+ "isFirstLogin INTEGER," + "logoutTime INTEGER "
			+ " ,registType INTEGER,eBi INTEGER,d1 TEXT,d2 TEXT,d3 "
			+ " INTEGER ,d4 INTEGER)";
	/**
	 * The code indexes this array by position (4 userState, 5 isFirstLogin, 6 logoutTime, 7
	 * registType, 8 eBi, 11 d3), so inserting a name here shifts every later index.
	 */
	private static final String[] TABLE_COLUMNS = { "userId", "userName",
			"password", "phoneNumber", "userState", "isFirstLogin",
			"logoutTime","registType","eBi","d1","d2","d3","d4" };

	/**
	 * Nine placeholders are bound by position in addUserInfo; d1 to d4 are not listed, so they
	 * stay NULL in new rows.
	 */
	private static final String ADD_ONE_USER = "INSERT INTO user (userId,userName,password,phoneNumber"
			+ ",userState,isFirstLogin,logoutTime,registType,eBi "
			+ ") VALUES (?, ?, ?, ?, ?, ?,?,?,?)";
	
	/**
	 * Package-private, so instances are built inside com.fennelin.database; no database is opened
	 * until a method runs.
	 */
	UserDao(Context context) {
		mAppContext = context;
	}

	/**
	 * Returns the first user whose userState equals the given state; for the
	 * logged-out state (3) the rows are ordered by isFirstLogin descending.
	 */
	private synchronized User.UserInfo getUserByState(int userState) {
		User.UserInfo theUser = null;
		SQLiteDatabase mDatabase = null;
		Cursor mCursor = null;
		try {
			openConnection();
			mDatabase = mSqliteHelper.getReadableDatabase();
			String userStateStr = String.valueOf(userState);
			// The state is an int, so it goes into the selection unquoted; a state of 1, for
			// example, gives userState=1.
			if (userState == ConstantUtil.USER_STATE_LOGOUT) {
				mCursor = mDatabase.query("user", TABLE_COLUMNS,
						TABLE_COLUMNS[4] + "=" + userStateStr, null, null,
						null, TABLE_COLUMNS[5] + " DESC");
			} else {
				mCursor = mDatabase.query("user", TABLE_COLUMNS,
						TABLE_COLUMNS[4] + "=" + userStateStr, null, null,
						null, null);
			}
			// Only the first row is used, so when several rows share the state the sort order
			// decides which one is returned; no matching row leaves the result null.
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				theUser = extractAnUser(mCursor);
			}
		} catch (Exception e) {
			// Any failure reaches callers as an unchecked SQLiteException that carries the
			// original exception's text.
			throw new SQLiteException(e.toString());
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (mCursor != null) {
				mCursor.close();
			}
			closeConnection();
		}
		return theUser;
	}

	/**
	 * SQLiteOpenHelper touches the file only when a database is requested, and it runs onCreate
	 * the first time user.db is opened.
	 */
	private void openConnection() {
		mSqliteHelper = new UserSqliteHelper(mAppContext);
	}

	private void closeConnection() {
		mSqliteHelper = null;
	}

	@Override
	public User.UserInfo getLoginUser() {
		return getUserByState(ConstantUtil.USER_STATE_LOGIN);
	}

	/**
	 * Looks up columns by name, so the cursor's projection must include the first nine columns; d1
	 * to d4 are not copied into the result.
	 */
	private User.UserInfo extractAnUser(Cursor cursor) {
		User.UserInfo theUser = new User.UserInfo();
		theUser.setUserId(cursor.getString(cursor
				.getColumnIndex(TABLE_COLUMNS[0])));
		theUser.setUserName(cursor.getString(cursor
				.getColumnIndex(TABLE_COLUMNS[1])));
		theUser.setPassword(cursor.getString(cursor
				.getColumnIndex(TABLE_COLUMNS[2])));
		theUser.setPhoneNumber(cursor.getString(cursor
				.getColumnIndex(TABLE_COLUMNS[3])));
		theUser.setUserState(cursor.getInt(cursor
				.getColumnIndex(TABLE_COLUMNS[4])));
		theUser.setIsFirstLogin(cursor.getInt(cursor
				.getColumnIndex(TABLE_COLUMNS[5])));
		// Read as a long because the logout updates store System.currentTimeMillis() here as text,
		// which the column's INTEGER affinity turns back into an integer.
		theUser.setLogoutTime(cursor.getLong(cursor
				.getColumnIndex(TABLE_COLUMNS[6])));
		theUser.setRegistType(cursor.getInt(cursor
				.getColumnIndex(TABLE_COLUMNS[7])));
		theUser.seteBi(cursor.getInt(cursor
				.getColumnIndex(TABLE_COLUMNS[8])));
		return theUser;
	}

	@Override
	public User.UserInfo getDefaultRegistUser() {
		return getUserByState(ConstantUtil.USER_STATE_VISITOR);
	}

	@Override
	public synchronized int addUserInfo(User.UserInfo theUser) {
		SQLiteDatabase mDatabase = null;
		int result = 0;
		try {
			openConnection();
			mDatabase = mSqliteHelper.getWritableDatabase();
			// Everything up to setTransactionSuccessful is one transaction; if the insert throws,
			// endTransaction in the finally block rolls it back.
			mDatabase.beginTransaction();
			SQLiteStatement statement = mDatabase.compileStatement(ADD_ONE_USER);
			DBTools.bindString(statement, 1, theUser.getUserId());
			DBTools.bindString(statement, 2, theUser.getUserName());
			DBTools.bindString(statement, 3, theUser.getPassword());
			DBTools.bindString(statement, 4, theUser.getPhoneNumber());
			DBTools.bindLong(statement, 5, theUser.getUserState());
			DBTools.bindLong(statement, 6, theUser.getIsFirstLogin());
			DBTools.bindLong(statement, 7, theUser.getLogoutTime());
			DBTools.bindLong(statement, 8, theUser.getRegistType());
			DBTools.bindLong(statement, 9, theUser.geteBi());
			// executeInsert returns the new rowid, narrowed to int. A constraint failure such as a
			// duplicate userId throws, is caught below, and leaves the result at 0.
			result = (int) statement.executeInsert();
			// 设置事务的标志为true,如果不设置事务回滚
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDatabase != null) {
				mDatabase.endTransaction();
				mDatabase.close();
			}
			closeConnection();
		}
		return result;
	}

	@Override
	public synchronized int updateUserInfo(User.UserInfo theUser) {
		SQLiteDatabase mDatabase = null;
		int result = 0;
		try {
			openConnection();
			mDatabase = mSqliteHelper.getWritableDatabase();
			mDatabase.beginTransaction();
			// Only these five columns change; isFirstLogin, logoutTime, registType and d1 to d4
			// keep their stored values.
			ContentValues cValues = new ContentValues();
			// Null text fields are stored as empty strings, so a later read gets "" rather than
			// null.
			cValues.put(TABLE_COLUMNS[1], emptyIfNull(theUser.getUserName()));
			cValues.put(TABLE_COLUMNS[2], emptyIfNull(theUser.getPassword()));
			cValues.put(TABLE_COLUMNS[3], emptyIfNull(theUser.getPhoneNumber()));
			cValues.put(TABLE_COLUMNS[4], theUser.getUserState());
			cValues.put(TABLE_COLUMNS[8], theUser.geteBi());

			result = mDatabase.update("user", cValues,
					userIdSelection(theUser.getUserId()), null);
			// Commits only when a row matched. With no match the method returns 0 and the empty
			// transaction rolls back; an exception makes it return -1.
			if (result > 0) {
				mDatabase.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.i("sunly", e.toString());
			result = -1;
		} finally {
			if (mDatabase != null) {
				mDatabase.endTransaction();
				mDatabase.close();
			}
			closeConnection();
		}
		return result;
	}

	private String emptyIfNull(String str) {
		return str == null ? "" : str;
	}

	// Selection on userId with the value quoted as an SQL literal; a null id matches no row.
	private String userIdSelection(String userId) {
		if (userId == null) {
			return TABLE_COLUMNS[0] + "=null";
		}
		// sqlEscapeString wraps the value in single quotes and doubles any inner quote, so ab'c
		// becomes userId='ab''c'.
		return TABLE_COLUMNS[0] + "=" + DatabaseUtils.sqlEscapeString(userId);
	}

	@Override
	public synchronized int updateUserLogoutState() {
		SQLiteDatabase mDatabase = null;
		int result = 0;
		try {
			openConnection();
			mDatabase = mSqliteHelper.getWritableDatabase();
			mDatabase.beginTransaction();

			ContentValues cValues = new ContentValues();
			cValues.put(TABLE_COLUMNS[4], ConstantUtil.USER_STATE_LOGOUT);
			cValues.put(TABLE_COLUMNS[6],
					"" + System.currentTimeMillis());
			// There is no where clause, so every row is marked logged out with the same timestamp.
			// The method returns the number of rows changed: 0 for an empty table, -1 on error.
			result = mDatabase.update("user", cValues, null, null);
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			result = -1;
		} finally {
			if (mDatabase != null) {
				mDatabase.endTransaction();
				mDatabase.close();
			}
			closeConnection();
		}
		return result;
	}

	@Override
	public synchronized User.UserInfo getUserById(String userId) {
		SQLiteDatabase mDatabase = null;
		Cursor mCursor = null;
		User.UserInfo mUserInfo = null;
		try {
			openConnection();
			mDatabase = mSqliteHelper.getReadableDatabase();
			// userId is the primary key, so at most one row can match; no match returns null, and
			// errors are rethrown as SQLiteException.
			mCursor = mDatabase.query("user", TABLE_COLUMNS,
					userIdSelection(userId), null, null, null, null);
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				mUserInfo = extractAnUser(mCursor);
			}
		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (mCursor != null) {
				mCursor.close();
			}
			closeConnection();
		}
		return mUserInfo;
	}

	
	/**
	 * An inner class bound to this DAO; a new instance is made for each operation and opens
	 * user.db at version 1.
	 */
	public class UserSqliteHelper extends SQLiteOpenHelper {

		public UserSqliteHelper(Context context) {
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

	@Override
	public List<String> getUserIdList() {
		return null;
	}

	@Override
	public synchronized String getAllSearchHisInfo() {
		SQLiteDatabase mDatabase = null;
		Cursor mCursor = null;
		String allSearchHisInfo = "";
		try {
			openConnection();
			mDatabase = mSqliteHelper.getReadableDatabase();
			// Reads only d3 (TABLE_COLUMNS[11]) from the first row returned, with no filter or
			// ordering; with no rows, or on error, the empty string is kept.
			String columns[] = { TABLE_COLUMNS[11] };
			mCursor = mDatabase.query("user", columns, null,
					null, null, null, null);
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				allSearchHisInfo = mCursor.getString(mCursor
						.getColumnIndex(TABLE_COLUMNS[11]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (mCursor != null) {
				mCursor.close();
			}
			closeConnection();
		}
		return allSearchHisInfo;
	}

	@Override
	public int deleteUserInfo(User.UserInfo theUser) {
		return 0;
	}

	@Override
	public synchronized int updateUserLogoutState(String userId) {
		SQLiteDatabase mDatabase = null;
		int result = 0;
		try {
			openConnection();
			mDatabase = mSqliteHelper.getWritableDatabase();
			mDatabase.beginTransaction();

			ContentValues cValues = new ContentValues();
			cValues.put(TABLE_COLUMNS[4], ConstantUtil.USER_STATE_LOGOUT);
			cValues.put(TABLE_COLUMNS[6],
					"" + System.currentTimeMillis());
			// Works like the parameterless version but only on the row with this id; an unknown or
			// null id changes nothing, still commits, and returns 0.
			result = mDatabase.update("user", cValues,
					userIdSelection(userId), null);
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			result = -1;
		} finally {
			if (mDatabase != null) {
				mDatabase.endTransaction();
				mDatabase.close();
			}
			closeConnection();
		}
		return result;
	}
	public synchronized User.UserInfo getRecentBaiduLogoutUser() {
		User.UserInfo theUser = null;
		SQLiteDatabase mDatabase = null;
		Cursor mCursor = null;
		try {
			openConnection();
			mDatabase = mSqliteHelper.getReadableDatabase();
			// Selects logged-out rows whose registType is 2, newest logoutTime first, so the first
			// row is the most recent such logout; if none is found, or on any error, the result is
			// null.
			mCursor = mDatabase.query("user", TABLE_COLUMNS,
					TABLE_COLUMNS[4] + "=" + ConstantUtil.USER_STATE_LOGOUT + " and " + TABLE_COLUMNS[7] + "=" + 2, null,
					null, null, TABLE_COLUMNS[6] + " DESC");
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				theUser = extractAnUser(mCursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (mCursor != null) {
				mCursor.close();
			}
			closeConnection();
		}
		return theUser;
	}
}
