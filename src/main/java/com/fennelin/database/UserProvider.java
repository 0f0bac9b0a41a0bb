/*
 * Declares a content provider whose one working step is building a SQLite helper for
 * coolreader.db, which holds book, chapter, bookmark and user tables. The helper creates all four
 * tables in a single onCreate the first time the database is opened. The query, insert, update,
 * delete and getType methods do not use the helper; they return null or 0. This database and its
 * user table are separate from user.db, which UserDao handles.
 */
package com.fennelin.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class UserProvider extends ContentProvider {
	private static final String DATABASE_NAME = "coolreader.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Each book row carries its own text bookid beside the autoincrement _id; chapter and bookmark
	 * rows point to a book through that text bookid, not through _id.
	 */
	private static final String CREATE_BOOK_SQL = "create table book (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"bookid TEXT not null, " +
			"name TEXT not null, " +
			"iconpath TEXT," +
			"author TEXT," +
			"summary TEXT," +
			"format TEXT not null," +
			"size INTEGER," +
			"encoding TEXT not null," +
			"updatechapters INTEGER," +
			"updatetime LONG not null," +
			"type INTEGER not null," +
			"salesmode INTEGER not null," +
			"online INTEGER not null," +
			"firstchapter INTEGER not null," +
			"downloadtype INTEGER," +
			"d1 TEXT," +
			"d2 TEXT," +
			"d3 TEXT)";

	private static final String CREATE_CHAPTER_SQL = "create table chapter (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"chaptername TEXT not null," +
			" chapterorder INTEGER not null," +
			"chapterpath TEXT not null," +
			"bookid TEXT not null," +
			"isfree INTEGER," +
			"price TEXT," +
			"size INTEGER not null," +
			"preorder INTEGER," +
			"nextorder INTEGER,d1 TEXT,d2 TEXT,d3 TEXT,d4 TEXT)";

	private static final String CREATE_BOOKMARK_SQL = "create table bookmark (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"position TEXT not null," +
			" content TEXT," +
			"percentage TEXT not null," +
			"bookid TEXT not null," +
			"chapterorder INTEGER not null," +
			"type INTEGER not null," +
			"createdate LONG not null," +
			"d1 TEXT,d2 TEXT,d3 TEXT,d4 TEXT)";

	/**
	 * Its columns differ from those of the user table in user.db; token, logintype and
	 * searchhistory, for example, exist only here.
	 */
	private static final String CREATE_USER_SQL = "create table user (" +
			"userid TEXT PRIMARY KEY, " +
			"username TEXT," +
			" token TEXT," +
			" phonenumber TEXT," +
			"kubi TEXT," +
			"registtype INTEGER," +
			"usertype INTEGER," +
			"logouttime DOUBLE," +
			"userstate INTEGER not null," +
			"logintype INTEGER not null," +
			"baoyuedays TEXT," +
			"searchhistory TEXT," +
			"d1 TEXT,d2 TEXT,d3 TEXT)";

	private DatabaseHelper mOpenHelper;

	/**
	 * Static nested, so it holds no reference to the provider and needs only a Context.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_BOOK_SQL);
			db.execSQL(CREATE_CHAPTER_SQL);
			db.execSQL(CREATE_BOOKMARK_SQL);
			db.execSQL(CREATE_USER_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
			// Runs the four create statements again when the version changes.
			onCreate(db);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// Building the helper does not open or create the file; returning true reports the
		// provider as loaded.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
