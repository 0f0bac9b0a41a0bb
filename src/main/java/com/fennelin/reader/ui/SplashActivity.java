/*
 * Splash screen that fades in full-screen for about 1.5 seconds and then moves on to the main UI.
 * On the first launch it initialises the page-flip setting. A background thread adds a home-screen
 * shortcut once, sleeps, and then posts message 123, which the main-thread handler turns into
 * loadMainUI. Meanwhile, if no user is logged in and a network is available, it auto-logs in with
 * the user id stored in a local file, or auto-registers when that file is absent. The one-time
 * flags live in the "config" SharedPreferences.
 */
package com.fennelin.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.fennelin.ReaderApplication;
import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.mybooks.ui.ReaderSet;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.ShortcutUtil;
import com.fennelin.reader.util.Utils;
import com.fennelin.user.UserManager;

import java.io.File;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	private static final String TAG = "SplashActivity";
	private RelativeLayout ll_splash_main;
	private SharedPreferences sp;

	@Override
	public boolean isAvailableNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Returns false when there is no active network, since getActiveNetworkInfo then returns
		// null.
		return info != null ? info.isAvailable() : false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// 首次启动时初始化pageFip文件
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The "initPageFile" flag makes commintReaderPageFip with argument 2 run only until the
		// flag has been committed once.
		boolean pageFileInited = sp.getBoolean("initPageFile", false);
		if (!pageFileInited) {
			ReaderSet.getInstance().commintReaderPageFip(ReaderApplication.instance().getApplicationContext(), 2);
			sp.edit().putBoolean("initPageFile", true).commit();
		}

		ll_splash_main = (RelativeLayout) findViewById(R.id.ll_splash_main);

		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// The "hasShortcut" flag stops ShortcutUtil.addShortcut from running again on
					// later launches.
					boolean isshortcut = sp.getBoolean("hasShortcut", false);
					if (!isshortcut) {
						ShortcutUtil.addShortcut(SplashActivity.this);
						// 设置配置文件中已经添加快捷方式
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("hasShortcut", true);
						editor.commit();
					}
					// 休眠1.5秒
					sleep(1500);
					// 进入主ui
					handler.sendEmptyMessage(123);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		// 渐渐显示闪场
		AlphaAnimation fadeIn = new AlphaAnimation(0, 1.0f);
		fadeIn.setDuration(1000);
		ll_splash_main.startAnimation(fadeIn);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 自动注册、登录
		User.UserInfo userinfo = UserManager.getUserHandler().getCurrentUserInfo();
		// Auto login or registration runs only when there is no current user or that user's state
		// is not USER_STATE_LOGIN, and only while the network is up.
		if (userinfo == null || userinfo.getUserState() != ConstantUtil.USER_STATE_LOGIN) {
			if (isAvailableNetwork()) {
				String path = Utils.getSavePath(getApplicationContext(), 0);
				// Whether this file exists decides between logging in and registering. The user id
				// is the "userid" field of the JSON that readerUserToJson returns. Any read or
				// parse failure is only printed, so no login is attempted.
				String userPath = path + "/fennelinReader/resiger.pt";
				File f = new File(userPath);
				if (f.exists()) {
					try {
						String json_string = readerUserToJson();
						String userid = new JSONObject(json_string).getString("userid");
						autoLogin(userid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					autoRegister();
				}
			}
		}
	}

	private String getVersion() {
		String version = "";
		try {
			PackageManager pManager = getPackageManager();
			PackageInfo packageInfo = pManager.getPackageInfo(this.getPackageName(), 0);
			// Returns the manifest versionName, or the text "版本号未知" if the package lookup fails.
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "版本号未知";
		}
		return version;
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage, and with it
	 * loadMainUI, run on the UI thread even though message 123 comes from the worker thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 123:
				loadMainUI();
				break;
			default:
				break;
			}
		}
	};

	private void loadMainUI() {
		// The help screen opens while "frist_viewhelp" is false, and BookStandActivity opens
		// otherwise. Both branches finish the splash so back does not return to it.
		boolean helpViewed = this.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("frist_viewhelp", false);
		if (!helpViewed) {
			Intent intent = new Intent(SplashActivity.this, HelpWhatsActivity.class);
			startActivity(intent);
			defaultFinish();
		} else {
			Intent intent = new Intent(SplashActivity.this, BookStandActivity.class);
			startActivity(intent);
			defaultFinish();
		}
	}

}
