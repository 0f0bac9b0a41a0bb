/*
 * Builds the app's folder layout on external storage, with every folder under the one base
 * directory returned by cardDirectory. Each File getter creates its folder with mkdirs when it is
 * missing and then returns it. Each matching Path getter calls that getter and adds a trailing
 * separator, so a file name can be appended directly. The cache folder also holds one subfolder
 * per package id.
 */
package com.fennelin.reader.util;

import android.os.Environment;

import java.io.File;

public class Paths {
	public static String cardDirectory() {
		// The result ends with a slash, so callers append folder names without one. The external
		// storage root is read again on every call.
		return Environment.getExternalStorageDirectory().getPath() + "/easouclient/";
	}

	public static File getCacheDirectory() {
		File dir = new File(Paths.cardDirectory() + ".cache");
		// The result of mkdirs is not checked, so if storage is unavailable the returned File may
		// not exist; the other getters behave the same way.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getCacheDirectoryPath() {
		// Returns <root>/easouclient/.cache/ with the trailing separator, and creates the folder
		// as a side effect.
		return getCacheDirectory().getPath() + File.separatorChar;
	}

	public static File getCacheDirectorySubFolder(int pkgId) {
		// For pkgId 12 the folder is <root>/easouclient/.cache/12, and the .cache folder is
		// created first if needed through getCacheDirectoryPath.
		File dir = new File(getCacheDirectoryPath() + pkgId);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getCacheDirectorySubFolderPath(int pkgId) {
		return getCacheDirectorySubFolder(pkgId).getPath() + File.separatorChar;
	}

	public static File getCoversDirectory() {
		File dir = new File(Paths.cardDirectory() + "covers");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getCoversDirectoryPath() {
		return getCoversDirectory().getPath() + File.separatorChar;
	}

	public static File getDataDirectory() {
		File dir = new File(Paths.cardDirectory() + "data");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getDataDirectoryPath() {
		return getDataDirectory().getPath() + File.separatorChar;
	}

	public static File getDownloadingDirectory() {
		File dir = new File(Paths.cardDirectory() + "downloading");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getDownloadingDirectoryPath() {
		return getDownloadingDirectory().getPath() + File.separatorChar;
	}

	public static File getFontsDirectory() {
		File dir = new File(Paths.cardDirectory() + "fonts");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getFontsDirectoryPath() {
		return getFontsDirectory().getPath() + File.separatorChar;
	}

	public static File getFrCoversDirectory() {
		File dir = new File(Paths.cardDirectory() + "fr_covers");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getFrCoversDirectoryPath() {
		return getFrCoversDirectory().getPath() + File.separatorChar;
	}

	public static File getHeadCoverDirectory() {
		File dir = new File(Paths.cardDirectory() + "headCover");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getHeadCoverDirectoryPath() {
		return getHeadCoverDirectory().getPath() + File.separatorChar;
	}

	/**
	 * No Path companion exists for this folder, so callers add the separator themselves.
	 */
	public static File getHeadPortraitDirectory() {
		File dir = new File(Paths.cardDirectory() + "headPortrait");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getMBKCacheDirectory() {
		// As with .cache, the leading dot hides the folder from default listings on Unix-like file
		// systems.
		File dir = new File(Paths.cardDirectory() + ".mbk_cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getMBKCacheDirectoryPath() {
		return getMBKCacheDirectory().getPath() + File.separatorChar;
	}

	public static File getUpgradeDirectory() {
		File dir = new File(Paths.cardDirectory() + "upgrade");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getUpgradeDirectoryPath() {
		return getUpgradeDirectory().getPath() + File.separatorChar;
	}

	public static File getVoiceCommentDirectory() {
		File dir = new File(Paths.cardDirectory() + "voice");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getVoiceCommentDirectoryPath() {
		return getVoiceCommentDirectory().getPath() + File.separatorChar;
	}

	public static File getWifiBookDirectory() {
		File dir = new File(Paths.cardDirectory() + "WiFiBook");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getWifiBookDirectoryPath() {
		return getWifiBookDirectory().getPath() + File.separatorChar;
	}
}
