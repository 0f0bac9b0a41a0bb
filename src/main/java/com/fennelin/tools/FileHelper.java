/*
 * Small file utilities: an existence check that treats a null path as absent, a whole-file read
 * decoded as UTF-8, and a recursive delete.
 */
package com.fennelin.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** 文件操作工具类 */
public class FileHelper {

	/** 判断文件是否存在 */
	public static boolean fileIfExists(String path) {
		if (path == null) {
			return false;
		}
		return new File(path).exists();
	}

	/** 读取json文件(UTF-8)的全部内容,读取失败返回null */
	public static String getJsonStringFromJsonFile(String path) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// Decoding only after all chunks are buffered keeps multibyte characters that span
			// 4096-byte reads intact.
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 删除文件,若为目录则递归删除 */
	public static boolean removeFile(String path) {
		return removeFile(new File(path));
	}

	private static boolean removeFile(File file) {
		// Children go first because File.delete fails on a non-empty directory; their results are
		// ignored, so the return value reports only this file.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					removeFile(child);
				}
			}
		}
		return file.delete();
	}
}
