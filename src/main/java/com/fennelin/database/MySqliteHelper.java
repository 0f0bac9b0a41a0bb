/*
 * Opens the app's SQLite database file and creates its book, chapter, bookmark and user tables.
 * SQLiteOpenHelper calls onCreate when the file does not exist yet and onUpgrade when the stored
 * version is lower than DATABASE_VERSION. Time columns are declared LONG or DOUBLE, and the d1 to
 * d4 text columns are present in every table.
 */
package com.fennelin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "coolreader.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created at an older
	 * version.
	 */
	private static final int DATABASE_VERSION = 1;

	public MySqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table book (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid TEXT not null, name TEXT not null, iconpath TEXT,author TEXT,summary TEXT,format TEXT not null,size INTEGER,encoding TEXT not null,updatechapters INTEGER,updatetime LONG not null,type INTEGER not null,salesmode INTEGER not null,online INTEGER not null,firstchapter INTEGER not null,downloadtype INTEGER,d1 TEXT,d2 TEXT,d3 TEXT)");
		database.execSQL("create table chapter (_id INTEGER PRIMARY KEY AUTOINCREMENT, chaptername TEXT not null, chapterorder INTEGER not null,chapterpath TEXT not null,bookid TEXT not null,isfree INTEGER,price TEXT,size INTEGER not null,preorder INTEGER,nextorder INTEGER,d1 TEXT,d2 TEXT,d3 TEXT,d4 TEXT)");
		// The book, chapter and bookmark tables are linked only through the bookid text column,
		// with no foreign keys, so deleting a book removes none of its chapters or bookmarks.
		database.execSQL("create table bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, position TEXT not null, content TEXT,percentage TEXT not null,bookid TEXT not null,chapterorder INTEGER not null,type INTEGER not null,createdate LONG not null,d1 TEXT,d2 TEXT,d3 TEXT,d4 TEXT)");
		// Unlike the other tables, user is keyed by the userid text itself, so inserting a second
		// row with the same userid breaks the primary key.
		database.execSQL("create table user (userid TEXT PRIMARY KEY, username TEXT, token TEXT, phonenumber TEXT,kubi TEXT,registtype INTEGER,usertype INTEGER,logouttime DOUBLE,userstate INTEGER not null,logintype INTEGER not null,baoyuedays TEXT,searchhistory TEXT,d1 TEXT,d2 TEXT,d3 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
