package com.fennelin.database;

public interface IImageCacheDao {
	public void addCacheFile(String filePath, String url);

	public String getCacheFile(String url);

	public void cleanCache();
}
