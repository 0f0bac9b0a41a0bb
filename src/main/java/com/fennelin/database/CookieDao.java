/*
 * Holds constants for the chapter.db database and the chapter table that match ChapterDao's, plus
 * cookie column names and a webview.db file name. Its one method, addCookie, implements ICookieDao
 * and returns without reading or storing the cookie, and the class opens no database.
 */
package com.fennelin.database;

import org.apache.http.cookie.Cookie;

public class CookieDao  implements ICookieDao{
 
	
	private static final int DATABASE_VERSION = 1;
	/**
	 * Uses the same file name as ChapterDao's database; DATABASE_FILE below is a separate name.
	 */
	private static final String DATABASE_NAME = "chapter.db";
	private static final String DATABASE_FILE= "webview.db";
	private static final String TABLE_NAME = "chapter";
	private static final String[] TABLE_COLUMNS = { "chaptername", "chapterorder", "chapterpath", "bookid", "isfree","price","size","preorder","nextorder","secureKey","isCiphertext","packId" };
	/**
	 * Matches ChapterDao's chapter table definition, including the d1 to d4 text columns.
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
	private static final String DEL_ALL_CHAPTER_ONE_BOOK = "delete from " + TABLE_NAME + " where "+TABLE_COLUMNS[3]+"=?";
	private static final String ADD_ONE_CHAPTER = "INSERT INTO " + TABLE_NAME + " (" + TABLE_COLUMNS[0] + ", " + TABLE_COLUMNS[1] + ", "+ TABLE_COLUMNS[2] + ", " + TABLE_COLUMNS[3] 
			+ ", " + TABLE_COLUMNS[4] + ", " + TABLE_COLUMNS[5] + ", " + TABLE_COLUMNS[6] + ", " + TABLE_COLUMNS[7] + ", " + TABLE_COLUMNS[8]+","+TABLE_COLUMNS[9]+","+TABLE_COLUMNS[10]  
			+ ")" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)";

	/**
	 * Column names for cookie fields that correspond to the name, value, domain, path, expiry and
	 * secure attributes of an org.apache.http.cookie.Cookie.
	 */
	private static final String COOKIES_NAME_COL = "name";
	private static final String COOKIES_VALUE_COL = "value";
	private static final String COOKIES_DOMAIN_COL = "domain";
	private static final String COOKIES_PATH_COL = "path";
	private static final String COOKIES_EXPIRES_COL = "expires";
	private static final String COOKIES_SECURE_COL = "secure";
    
	/* 
	 * (non-Javadoc)
	 * @see com.fennelin.database.ICookieDao#addCookie(org.apache.http.cookie.Cookie)
	 */
	@Override
	public void addCookie(Cookie cookie){
		
	}
	
}
