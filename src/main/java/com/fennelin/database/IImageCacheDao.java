/*
 * Declares a cache that maps an image URL to a local file path, with lookup by URL and a clear of
 * every entry.
 */
package com.fennelin.database;

public interface IImageCacheDao {
	public void addCacheFile(String url, String filePath);

	public String getCacheFile(String url);

	public void cleanCache();
}
