/*
 * Checks through the PackageManager whether a payment plugin package is installed. If it is not,
 * it offers a dialog whose confirm button copies the bundled apk from assets into the cache
 * directory and opens the system installer on that copy. The package name and asset file default
 * to the Alipay plugin, and the protected constructor lets a subclass supply others.
 */
package com.fennelin.recharge.alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.fennelin.reader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 检测安全支付服务是否已安装, 未安装时提示从assets里的安装包安装
 */
public class MobileSecurePayHelper {
	private Context	mContext;
	/** 支付插件的包名 */
	private String	pluginPackage;
	/** assets里支付插件安装包的文件名 */
	private String	pluginApk;

	public MobileSecurePayHelper(Context context) {
		this(context, "com.alipay.android.app", "alipay_plugin.apk");
	}

	protected MobileSecurePayHelper(Context context, String pluginPackage, String pluginApk) {
		this.mContext = context;
		this.pluginPackage = pluginPackage;
		this.pluginApk = pluginApk;
	}

	/**
	 * 检测安全支付服务是否安装
	 * 
	 * @return 已安装返回true, 否则提示安装并返回false
	 */
	public boolean detectMobile_sp() {
		try {
			// Throws NameNotFoundException when the package is missing, which is how its absence
			// is detected.
			mContext.getPackageManager().getPackageInfo(pluginPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			new AlertDialog.Builder(mContext).setTitle(R.string.confirm_install_hint)
					.setMessage(R.string.confirm_install)
					.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							install();
						}
					}).setNegativeButton(R.string.Cancel, null).show();
			// Returns false at once because the install runs later from the dialog button, so the
			// caller must check again before paying.
			return false;
		}
	}

	/**
	 * 把assets里的安装包拷到缓存目录并安装
	 */
	private void install() {
		// The file name is fixed, so each install overwrites the previous copy.
		File apk = new File(mContext.getCacheDir(), "temp.apk");
		try {
			InputStream is = mContext.getAssets().open(pluginApk);
			FileOutputStream fos = new FileOutputStream(apk);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			// Makes the copy world-readable, since the installer runs in another process and reads
			// it through a file URI.
			apk.setReadable(true, false);
		} catch (Exception e) {
			// Any failure to open or copy the asset ends here with a toast, and no installer is
			// opened.
			Toast.makeText(mContext, "未找到安全支付服务安装包", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
