/*
 * Builds one shared Apache HttpClient on first use and hands the same instance to every caller,
 * plus a helper that turns a raw URL string into an HttpGet after percent-encoding characters not
 * allowed in a URI. The client pools connections and applies one 60-second limit to connecting,
 * reading and waiting for a pooled connection. It turns off gzip, picks the system proxy per
 * request, and drains the body of any response that is not 200 or 206.
 */
package com.fennelin.net;

import android.net.Proxy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClientHelper {

	// 与ASIHttpRequest的mTimeOutMillis一致(毫秒)
	private static final int TIME_OUT = 60 * 1000;

	/**
	 * Created lazily under the class lock in getHttpClient and never replaced afterwards.
	 */
	private static HttpClient mHttpClient;

	/**
	 * 全局共用的线程安全HttpClient, 不使用gzip;
	 * 系统设置了代理(Proxy.getDefaultHost())时经代理访问, 每次请求时判断
	 */
	public static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", new PlainConnectionSocketFactory() {
								@Override
								public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
										InetSocketAddress remoteAddress, InetSocketAddress localAddress,
										HttpContext context) throws IOException {
									try {
										return super.connectSocket(connectTimeout, socket, host, remoteAddress,
												localAddress, context);
									} catch (SocketTimeoutException e) {
										// 系统自带的旧版ConnectTimeoutException没有httpclient 4.5所用的构造方法,
										// 连接超时按连接失败抛出, 仍是一般网络错误
										throw new ConnectException("connect timed out: " + host);
									}
								}
							}).build());
			// At most 20 open connections in all and 10 to any one route; a request waiting longer
			// than TIME_OUT for a free connection fails.
			connMgr.setMaxTotal(20);
			connMgr.setDefaultMaxPerRoute(10);
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(TIME_OUT)
					.setSocketTimeout(TIME_OUT)
					.setConnectionRequestTimeout(TIME_OUT)
					.build();
			mHttpClient = HttpClientBuilder.create()
					.setConnectionManager(connMgr)
					.setDefaultRequestConfig(config)
					.disableContentCompression()
					.setRoutePlanner(new DefaultRoutePlanner(null) {
						@Override
						protected HttpHost determineProxy(HttpHost target, HttpRequest request, HttpContext context)
								throws HttpException {
							// Read on every request, so a proxy set or cleared after the client
							// was built takes effect at once; a null or empty host means a direct
							// connection.
							String host = Proxy.getDefaultHost();
							if (host == null || "".equals(host)) {
								return null;
							}
							int port = Proxy.getDefaultPort();
							// A port of zero or below falls back to 80.
							if (port <= 0) {
								port = 80;
							}
							return new HttpHost(host, port);
						}
					})
					// ASIHttpRequest只读取200/206的内容, 其余状态先读完, 把连接还给连接池
					.addInterceptorLast(new HttpResponseInterceptor() {
						public void process(HttpResponse response, HttpContext context)
								throws HttpException, IOException {
							int code = response.getStatusLine().getStatusCode();
							if (code != 200 && code != 206) {
								EntityUtils.consume(response.getEntity());
							}
						}
					})
					.build();
		}
		return mHttpClient;
	}

	/**
	 * url中未经编码的字符(服务器给的下载地址里的中文、空格等), 这里把URI中不合法的字符按UTF-8转成%XX,
	 * 已有的%XX和 & = ? / : 等结构保持不变
	 */
	public static HttpGet getHttpGetRequest(String url) {
		return new HttpGet(encodeUrl(url));
	}

	private static final String LEGAL_CHARS = "-_.!~*'();/?:@&=+$,";
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Walks the string by code point so a surrogate pair is encoded as one character. Letters,
	 * digits, the marks in LEGAL_CHARS and an existing %XX are copied unchanged. Anything else is
	 * written as its UTF-8 bytes, each as % and two uppercase hex digits; for example "a b?x=1"
	 * becomes "a%20b?x=1".
	 */
	private static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < url.length()) {
			int c = url.codePointAt(i);
			int len = Character.charCount(c);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| (c < 128 && LEGAL_CHARS.indexOf(c) >= 0)
					|| (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2)))) {
				sb.appendCodePoint(c);
			} else {
				try {
					for (byte b : url.substring(i, i + len).getBytes("UTF-8")) {
						// b is a signed byte; shifting and then masking with 0x0F keeps only the
						// intended four bits even when b is negative, as every byte of a
						// multi-byte character is.
						sb.append('%').append(HEX.charAt((b >> 4) & 0x0F)).append(HEX.charAt(b & 0x0F));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			i += len;
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
