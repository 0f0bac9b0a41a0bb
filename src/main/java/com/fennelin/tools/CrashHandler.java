/*
 * Records crashes to disk. Once init registers this object as the default uncaught-exception
 * handler, each uncaught exception writes the app version, device build fields and the stack trace
 * to a timestamped log file. The exception is then passed on to the handler that was installed
 * before. init must run before a crash, since the report reads the package info through the stored
 * Context.
 */
package com.fennelin.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 全局异常处理:程序崩溃时把设备信息和异常堆栈写入日志文件,再交给系统默认的处理器(没有时只打印堆栈) */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;
	private MyLogger mLogger = MyLogger.getLogger(CrashHandler.class.getName());

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		mContext = context;
		// Skipping re-registration keeps mDefaultHandler from pointing at this object, which would
		// make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Throwable is caught so a failed write, such as a null Context before init, still reaches
		// the previous handler.
		try {
			saveCrashInfoToFile(ex);
		} catch (Throwable e) {
			mLogger.e("write crash log failed: " + e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	/**
	 * Throws when the package info or the file cannot be got; the caller logs this and carries on.
	 */
	private void saveCrashInfoToFile(Throwable ex) throws Exception {
		StringBuilder sb = new StringBuilder();
		PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		sb.append("versionName=").append(pi.versionName).append("\n");
		sb.append("versionCode=").append(pi.versionCode).append("\n");
		sb.append("MODEL=").append(Build.MODEL).append("\n");
		sb.append("MANUFACTURER=").append(Build.MANUFACTURER).append("\n");
		sb.append("BRAND=").append(Build.BRAND).append("\n");
		sb.append("DEVICE=").append(Build.DEVICE).append("\n");
		sb.append("DISPLAY=").append(Build.DISPLAY).append("\n");
		sb.append("FINGERPRINT=").append(Build.FINGERPRINT).append("\n");
		sb.append("SDK_INT=").append(Build.VERSION.SDK_INT).append("\n");
		sb.append("RELEASE=").append(Build.VERSION.RELEASE).append("\n\n");
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());

		File dir = new File(Utils.getSavePath(mContext, 0) + ConstantUtil.COOL_READER_LOG);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Names have second resolution, so a second crash within the same second opens the same
		// name and its write replaces the first.
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
		try {
			fos.write(sb.toString().getBytes("UTF-8"));
		} finally {
			fos.close();
		}
		mLogger.e("crash log saved in " + dir.getPath());
	}
}
