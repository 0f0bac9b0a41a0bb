/*
 * Drives an in-app update download. startDownload stores the URL, deletes any valid APK left from
 * an earlier run, shows a horizontal progress dialog and starts an ApkDownloadThread. That thread
 * calls the static downloadFile, which streams the HTTP body to disk and reports percent and
 * completion to the UpdateListener. On completion with a valid archive, the listener posts message
 * 0 to UpdateHandler, which launches the installer. The package-private fields are state shared
 * with those helper classes.
 */
package com.dallanex.huafubao.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 检查更新 .
 */
public final class ApkUpdater {

	/**
	 * 程序上下文
	 */
	Context context;

	/**
	 * 新版本地址.
	 */
	String apkUrl = null;

	/**
	 * 进度交互画面.
	 */
	ProgressDialog progressDialog;

	/**
	 * 目标文件存放路径.
	 */
	File destDir = null;

	/**
	 * 下载的目标文件.
	 */
	File destFile = null;

	/**
	 * 下载结果处理.
	 */
	Handler handler = new UpdateHandler(this);

	/**
	 * 进度回调处理.
	 */
	DownloadListener listener = new UpdateListener(this);

	/**
	 * 构造函数.
	 */
	public ApkUpdater(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 文件下载.
	 */
	public static long downloadFile(String url, File destFile, boolean append,
			DownloadListener listener) throws Exception {
		InputStream is = null;
		OutputStream os = null;
		HttpGet httpGet;
		// -1 means no 200 response was received; it stays negative only when the status check
		// fails, and that becomes the thrown exception once the connection is released.
		long downloaded = -1L;
		long length = 0L;

		// Any earlier file at the target path is removed before writing.
		if (destFile.exists() && destFile.isFile()) {
			destFile.delete();
		}

		httpGet = new HttpGet(url);
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接的超时时间
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10 * 1000);
		// 设置SOCKET的超时时间
		HttpConnectionParams.setSoTimeout(httpParameters, 40 * 1000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			// 服务器响应
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				is = response.getEntity().getContent();
				length = response.getEntity().getContentLength();
				Header encoding = response
						.getFirstHeader("Content-Encoding");
				if (null != encoding) {
					// A gzip Content-Encoding is unwrapped here, so the bytes written to disk are
					// the decompressed archive.
					if (encoding.getValue().equalsIgnoreCase(
							"gzip")) {
						is = new GZIPInputStream(is);
					}
				}
				os = new FileOutputStream(destFile, false);

				// 写内容
				final int BUFSIZE = 8 * 1024;
				byte buf[] = new byte[BUFSIZE];
				downloaded = 0L;
				for (int readBytes = 0; (readBytes = is.read(buf)) > 0;) {
					os.write(buf, 0, readBytes);
					os.flush();
					downloaded += readBytes;
					if (listener != null) {
						// Percent is bytes so far over Content-Length; for example, 4096 of 8192
						// bytes gives 409600 / 8192 = 50.
						listener.onProgress((int) ((downloaded * 100) / length));
					}
				}
				if (downloaded < 0) {
					downloaded = 0L;
				}
			}
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
			// 释放连接(非200时未读的响应也一并丢弃)
			httpClient.getConnectionManager().shutdown();
		}

		// 执行异常
		if (downloaded < 0) {
			throw new Exception("Download file fail: " + url);
		}
		if (listener != null) {
			listener.onComplete();
		}
		return downloaded;
	}

	/**
	 * 安装程序是否有效.
	 * 
	 */
	boolean isValidApk(String apkFile) {
		try {
			// getPackageArchiveInfo returns null for a file the package manager cannot parse as an
			// APK, so both null and any thrown exception count as invalid.
			if (context.getPackageManager().getPackageArchiveInfo(apkFile,
					PackageManager.GET_ACTIVITIES) != null) {
				// 安装程序有效
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 下载更新文件
	public final void startDownload(String apkUrl) {
		this.apkUrl = apkUrl;
		// A null URL becomes an empty string so the file-name encoding below has a value to work
		// on.
		if (this.apkUrl == null || "".equals(this.apkUrl)) {
			this.apkUrl = "";
		}

		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			destDir = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/example/payapp/download");
			System.out.println("destDir=" + destDir);
			if (destDir.exists()) {
				File oldFile = new File(destDir.getPath() + "/"
						+ URLEncoder.encode(this.apkUrl));
				System.out.println("destFile=" + oldFile.getPath());
				// A valid APK from an earlier download is deleted here, so the thread started
				// below fetches it again instead of installing the old copy.
				if (oldFile.exists() && oldFile.isFile()
						&& isValidApk(oldFile.getPath())) {
					// 删除重新下载
					oldFile.delete();
				}

			}

			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在下载中，请稍等...");
			progressDialog.setProgress(100);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// 执行线程下载文件
			new ApkDownloadThread(this).start();
		}
	}

}
