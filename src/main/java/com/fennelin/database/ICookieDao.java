/*
 * Declares one operation that stores an Apache HttpClient Cookie.
 */
package com.fennelin.database;

import org.apache.http.cookie.Cookie;

public interface ICookieDao {

	/**
	 * 添加Cookie
	 * 
	 * @param cookie
	 */
	public void addCookie(Cookie cookie);
}
