/*
 * Sends the launcher's install-shortcut broadcast, giving the app name, a launcher intent for
 * SplashActivity and the app icon.
 */
package com.fennelin.reader.util;

import android.app.Activity;
import android.content.Intent;

import com.fennelin.reader.R;
import com.fennelin.reader.ui.SplashActivity;

/**
 * 桌面快捷方式
 */
public class ShortcutUtil {

	/**
	 * 在桌面添加本应用的快捷方式(不重复添加)
	 */
	public static void addShortcut(Activity activity) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(activity.getApplicationContext(), SplashActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.appicon));
		// A broadcast gets no reply, so the caller cannot tell whether any launcher created the
		// shortcut.
		activity.sendBroadcast(shortcut);
	}
}
