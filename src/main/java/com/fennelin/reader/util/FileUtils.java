/*
 * Resolves locations on external storage, and saves and finds cached JPEG images there. When
 * storage is not mounted, getSdCardPath returns an empty string and cardDirectory returns null,
 * and each caller checks for its own form of that. saveMyBitmap and getImageFile build the same
 * <root>/esReader/icons/<oid>.jpg path, so an image saved by one is found by the other.
 */
package com.fennelin.reader.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	// 定义文件路径
	private static String basePath = "esReader";// 文件地址
	private static String imagePath = "icons";// 图片目录

	/**
	 * Computed once at class load. If storage is not mounted then, cardDirectory gives null and
	 * this becomes "nullbook/" through string concatenation.
	 */
	public static String FENNELIN_READER_BOOK_PATH = cardDirectory() + "book/";

	/**
	 * 判断SDCard是否可用
	 */
	public static boolean isInstanllSdCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取 SD 卡的路径，不可用时返回空串
	 */
	public static String getSdCardPath() {
		File sdcardDir = null;
		String sdcardStr = "";
		boolean sdcardExist = isInstanllSdCard();
		// 判断SDCard是否存在
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
			sdcardStr = sdcardDir + "";
		}
		return sdcardStr;
	}

	public static String cardDirectory() {
		if (isInstanllSdCard()) {
			return Environment.getExternalStorageDirectory().getPath() + "/fennelinReader/";
		}
		return null;
	}

	public static File getUpgradeDirectory() {
		String cardDirectory = cardDirectory();
		File directory = null;
		if (cardDirectory != null) {
			directory = new File(cardDirectory + "upgrade");
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}
		return directory;
	}

	public static File getImageFile(String oid) {
		String path = getSdCardPath();
		File f = null;
		if (!"".equals(path)) {
			String saveImagePath = path + File.separator + basePath + File.separator + imagePath + File.separator + oid + ".jpg";
			f = new File(saveImagePath);
			// Returns null both when storage is missing and when no image exists for that oid.
			if (!f.exists()) {
				f = null;
			}
		}
		return f;
	}

	/**
	 * 保存bitmap到sdCard上
	 * 
	 * @param oid
	 * @param mBitmap
	 */
	public static void saveMyBitmap(String oid, Bitmap mBitmap) {
		String path = getSdCardPath();
		if (!"".equals(path)) {
			String saveImagePath = path + File.separator + basePath + File.separator + imagePath;
			File file = new File(saveImagePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(saveImagePath + File.separator + oid + ".jpg");
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (fOut == null) {
				return;
			}
			// Writes JPEG at quality 100, then flushes and closes the stream, each step catching
			// its own IOException.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
