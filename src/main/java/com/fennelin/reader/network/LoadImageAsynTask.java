/*
 * Downloads one image from the first URL argument on a background thread and decodes it to a
 * Bitmap. The callback's beforeLoadImage runs on the UI thread first, and afterLoadImage runs with
 * the result when the task is done. The callback passed to the constructor must not be null, since
 * both hooks call it unconditionally.
 */
package com.fennelin.reader.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 异步下载图片,下载前后通过回调通知调用方 */
public class LoadImageAsynTask extends AsyncTask<String, Void, Bitmap> {

	private LoadImageAsynTaskCallback mCallback;

	public LoadImageAsynTask(LoadImageAsynTaskCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		mCallback.beforeLoadImage();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			is = conn.getInputStream();
			// decodeStream returns null if the data is not a decodable image.
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is logged and reported as a null bitmap, so afterLoadImage must handle
			// null.
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		mCallback.afterLoadImage(result);
	}

	public interface LoadImageAsynTaskCallback {
		void beforeLoadImage();

		void afterLoadImage(Bitmap bitmap);
	}
}
