/*
 * Holds one process-wide HTTP helper that sends GET requests to a fixed API base URL, either
 * directly or through a proxied client, depending on the active mobile network. init must run
 * first: it builds the singleton, installs a shared retry handler and reads the current network
 * state, and get returns null until then. updateNetworkInfo sets the APN flags and
 * mShouldUseProxy, and makeHttpGet reads that flag on every call to choose getHttpClientGeneral or
 * getHttpClientProxy. Each client is built lazily on its first request and then kept, with the
 * same retry handler. The feedback call builds a query URL and parses a JSON ret code from the
 * fetched text.
 */
package com.fennelin.reader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class NetService {

	private static final String TAG = "NetService";

	/**
	 * Single instance set by init; the instance methods read their clients and flags through it.
	 */
	private static NetService mInstance;

	private int pkg_id;

	public static final String CMWAP = "cmwap";
	public static final String CTWAP = "ctwap";
	public static final String CTWAP_USERNAME = "ctwap@mycdma.cn";
	public static final String CTWAP_PASSWORD = "vnet.mobi";
	public static final String UNIWAP = "uniwap";
	public static final String API = "http://books-api.example/api.aspx";
	public static final String Url = "http://books-api.example/";

	/**
	 * Set only by updateNetworkInfo from the active network's extra info. Each flag compares
	 * against a different string, so at most one of the three is true at once.
	 */
	private boolean mIsUseCmwap;
	private boolean mIsUseCtwap;
	private boolean mIsUseUniwap;
	/**
	 * mNetworkAvailable is true when the active network is connected or roaming; mShouldUseProxy
	 * is true exactly when one of the three APN flags is.
	 */
	private boolean mNetworkAvailable;
	private boolean mShouldUseProxy;

	/**
	 * Each client below is built by its getter on first use and then reused for the life of the
	 * singleton.
	 */
	private DefaultHttpClient httpClient; // 不使用代理
	private DefaultHttpClient httpClientPort80; // 使用80端口连接
	private DefaultHttpClient httpClientProxy; // 使用代理
	private HttpRequestRetryHandler retryHandler;

	/**
	 * When positive, this replaces the default limit of 5 in the shared retry handler, so it
	 * affects all three clients at once.
	 */
	private int tmpRetryCount = 0;

	public static NetService get() {
		return mInstance;
	}

	/**
	 * Only the first call has effect; later calls, even with another context or pkg_id, are
	 * ignored and do not refresh the network state.
	 */
	public static void init(int pkg_id, Context context) {
		if (mInstance == null) {
			mInstance = new NetService(pkg_id);
			mInstance.retryHandler = new HttpRequestRetryHandler() {

				@Override
				public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
					// executionCount is the number of attempts already made. With the default of
					// 5, a failure on attempts 1 to 5 is retried, and a failure on attempt 6 gives
					// 6 > 5, so it stops.
					int retryCount = 5;
					if (mInstance.tmpRetryCount > 0) {
						retryCount = mInstance.tmpRetryCount;
					}
					if (executionCount > retryCount) {
						return false;
					}
					// Only timeouts, missing responses and socket errors are retried; any other
					// IOException, such as an unknown host, fails at once.
					if (exception instanceof SocketTimeoutException || exception instanceof ConnectTimeoutException
							|| exception instanceof NoHttpResponseException || exception instanceof SocketException) {
						return true;
					} else {
						return false;
					}
				}
			};
			// Reads the network state now, so the first makeHttpGet already knows whether to use
			// the proxy.
			mInstance.updateNetworkInfo(context);
		}
	}

	/**
	 * Reads and discards any remaining body so the pooled connection can be reused; an IOException
	 * is only printed, not thrown.
	 */
	private void closeEntity(HttpEntity entity) {
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Direct client. Its http scheme is registered with default port 8998, so a URL with no
	 * explicit port, such as API, is sent to port 8998.
	 */
	public HttpClient getHttpClientGeneral() {
		if (mInstance.httpClient == null)
		{
			HttpParams connParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(connParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(connParams, 30 * 1000);
			HttpConnectionParams.setSocketBufferSize(connParams, 8192);
			HttpConnectionParams.setTcpNoDelay(connParams, true);
			// params, which holds HTTP/1.1, GBK and expect-continue, goes only to the connection
			// manager, while connParams with the timeouts goes to the client.
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "GBK");
			HttpProtocolParams.setUseExpectContinue(params, true);
			SchemeRegistry schReg = new SchemeRegistry();
			PlainSocketFactory sf = PlainSocketFactory.getSocketFactory();
			schReg.register(new Scheme("http", sf, 8998));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

			mInstance.httpClient = new DefaultHttpClient(conMgr, connParams);

			mInstance.httpClient.setHttpRequestRetryHandler(mInstance.retryHandler);
		}

		return mInstance.httpClient;
	}

	/**
	 * Same setup as the direct client, but with a 1 KB socket buffer and port 80 as the default
	 * for http URLs.
	 */
	public HttpClient getHttpClientPort80() {
		if (mInstance.httpClientPort80 == null) {
			// 最大超时30秒,Socket缓存1K,关闭TCP延迟
			HttpParams connParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(connParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(connParams, 30 * 1000);
			HttpConnectionParams.setSocketBufferSize(connParams, 1024);
			HttpConnectionParams.setTcpNoDelay(connParams, true);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "GBK");
			HttpProtocolParams.setUseExpectContinue(params, true);
			SchemeRegistry schReg = new SchemeRegistry();
			final int port = 80;
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			mInstance.httpClientPort80 = new DefaultHttpClient(conMgr, connParams);

			mInstance.httpClientPort80.setHttpRequestRetryHandler(mInstance.retryHandler);
		}
		return mInstance.httpClientPort80;
	}

	public HttpClient getHttpClientProxy() {
		if (mInstance.httpClientProxy == null) {

			// The host comes from the system proxy setting. When that setting is null or empty, a
			// fixed address is used that depends only on whether ctwap is the current APN.
			String host = Proxy.getDefaultHost();
			String defaultProxyHost;
			if (host == null || "".equals(host)) {
				if (!mIsUseCtwap) {
					defaultProxyHost = "10.0.0.172";
				} else {
					defaultProxyHost = "10.0.0.200";
				}
			} else {
				defaultProxyHost = host;
			}
			// A system port of 0 or less falls back to 80.
			int port = Proxy.getDefaultPort();
			if (port <= 0) {
				port = 80;
			}
			HttpParams httpParams = new BasicHttpParams();
			// 设置代理服务器
			HttpHost proxy = new HttpHost(defaultProxyHost, port);
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			// 最大超时30秒,Socket缓存8K,关闭TCP延迟
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "GBK");
			HttpProtocolParams.setUseExpectContinue(params, true);
			SchemeRegistry schReg = new SchemeRegistry();
			final int schemePort = 80;
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), schemePort));
			// Unlike the other two clients, the connection manager and the client here share
			// httpParams, which carries the proxy route and the timeouts.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);
			mInstance.httpClientProxy = new DefaultHttpClient(conMgr, httpParams);

			mInstance.httpClientProxy.setHttpRequestRetryHandler(retryHandler);

			// The ctwap flag is read only when this client is first built. Credentials set here
			// stay even if a later updateNetworkInfo switches APN, and none are added if ctwap
			// becomes active only later.
			if (mIsUseCtwap) {
				// 设置ctwap用户密码
				UsernamePasswordCredentials usernamePasswordCredentials = new UsernamePasswordCredentials(
						CTWAP_USERNAME, CTWAP_PASSWORD);
				mInstance.httpClientProxy.getCredentialsProvider().setCredentials(AuthScope.ANY,
						usernamePasswordCredentials);
			}
		}
		return mInstance.httpClientProxy;
	}

	public boolean isNetworkAvailable() {
		return mNetworkAvailable;
	}

	public boolean isUseCmwap() {
		return mIsUseCmwap;
	}

	public boolean isUseCtwap() {
		return mIsUseCtwap;
	}

	public boolean isUseUniwap() {
		return mIsUseUniwap;
	}

	/**
	 * 经过处理，已拼好URL
	 */
	public HttpResponse makeHttpGet(String urlSuffix) throws Exception {
		// urlSuffix is appended to API with no separator or encoding added, so the caller supplies
		// both.
		HttpGet method = new HttpGet(API + urlSuffix);
		HttpResponse response = null;
		// mShouldUseProxy is read on every call, so a later updateNetworkInfo changes which client
		// the next request uses.
		if (!mShouldUseProxy) {
			response = getHttpClientGeneral().execute(method);
		} else {
			response = getHttpClientProxy().execute(method);
		}
		// The caller owns the response and must consume its entity, or the pooled connection stays
		// taken.
		return response;
	}

	/**
	 * 经过处理，已拼好URL
	 */
	public HttpResponse makeHttpGet(HttpGet method, String urlSuffix) throws Exception {
		// Reuses the caller's request, keeping its headers, but replaces its URI. URI.create
		// throws IllegalArgumentException if API plus urlSuffix is not a valid URI.
		method.setURI(URI.create(API + urlSuffix));
		HttpResponse response = null;
		if (!mShouldUseProxy) {
			response = getHttpClientGeneral().execute(method);
		} else {
			response = getHttpClientProxy().execute(method);
		}
		return response;
	}

	/**
	 * Only builds the request; the caller chooses a client and executes it.
	 */
	public HttpPost makeHttpPost(String urlSuffix) {
		return new HttpPost(API + urlSuffix);
	}

	public boolean shouldUseProxy() {
		return mShouldUseProxy;
	}

	/**
	 * Returns the flag cached by the last updateNetworkInfo; context is not read.
	 */
	public boolean testNetworkIsAvailable(Context context) {
		return mNetworkAvailable;
	}

	public void updateNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means no connection. A roaming network counts as available even
		// when isConnected is false.
		if (null != activeNetInfo && (activeNetInfo.isConnected() || activeNetInfo.isRoaming())) {
			// Any non-mobile network, such as Wi-Fi, clears all APN flags, so requests go direct.
			if (activeNetInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
				mIsUseCmwap = false;
				mIsUseCtwap = false;
				mIsUseUniwap = false;
				mShouldUseProxy = false;
			} else {
				// For mobile networks getExtraInfo carries the APN name. The comparison is exact
				// and case-sensitive, so an upper-case name would not match and requests would go
				// direct.
				mIsUseCmwap = CMWAP.equals(activeNetInfo.getExtraInfo());
				mIsUseCtwap = CTWAP.equals(activeNetInfo.getExtraInfo());
				mIsUseUniwap = UNIWAP.equals(activeNetInfo.getExtraInfo());
				mShouldUseProxy = mIsUseCmwap || mIsUseCtwap || mIsUseUniwap;
			}
			mNetworkAvailable = true;
		} else {
			mNetworkAvailable = false;
		}
	}

	private NetService(int pkg_id) {
		this.pkg_id = pkg_id;
	}

	public int ret;

	/**
	 * Returns the integer in the JSON field ret, or -1 if fetching or parsing throws for any
	 * reason, such as a null or non-JSON result or a ret that is not a number. The parameters are
	 * joined into the query string as given.
	 */
	public int addNewFeedback(String imei, String content, String qq) {
		String result = getHtmlCode(Url + "api.aspx?action=feedback" + "&qq=" + qq + "&content=" + content + "&IMEI="
				+ imei);
		int value = -1;
		try {
			final JSONObject json = new JSONObject(result);
			// The public field ret is only updated on success; after a failure it keeps its
			// previous value while the method returns -1.
			ret = Integer.parseInt(json.getString("ret"));
			value = ret;
		} catch (Exception e) {

		}
		return value;
	}

	public String getHtmlCode(String strUrl) {
		if (!strUrl.toLowerCase().startsWith("http://")) {
			strUrl = "http://" + strUrl;
		}
		// Any exception yields an empty string; otherwise the result of getHtmlContent with UTF-8
		// is passed through unchanged.
		String htmlCode = "";
		try {
			URL url = new URL(strUrl);
			htmlCode = getHtmlContent(url, "utf-8");
		} catch (Exception e) {
		}
		return htmlCode;
	}

	public String getHtmlContent(URL url, String encoding) {
		return null;
	}

	public boolean downloadFileByUrl(HttpGet method, String path, File tmpFile,
			OnProgressUpdateListener progressUpdateListener) {
		return false;
	}

	/**
	 * 更新进度的接口方法
	 * */
	public interface OnProgressUpdateListener {
		void onProgressUpdate(float rate);
	}
}
