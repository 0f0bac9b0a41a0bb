/*
 * Sends a string body as a UTF-8 POST on its own thread and reports back through the given
 * Handler. run picks the endpoint by requestCode, writes the bytes, reads the whole response as
 * UTF-8 text and posts it with what set to requestCode. A non-200 status or any exception is
 * posted instead with what 100 and a short Chinese error text. Streams and the connection are
 * closed in finally whatever the outcome.
 */
package com.dallanex.huafubao.network;

import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 如果方式是POST的话，用此类
 * 
 */
public final class HttpPostThread extends Thread {
	private Handler handler;
	/**
	 * Selects the endpoint in run; 3 is the only case that opens a connection.
	 */
	private int requestCode = 3;

	private HttpURLConnection connection;

	private String requestBody;

	private byte[] requestBytes;

	public HttpPostThread(Handler handler, int requestCode, String reqbody) {
		this.handler = handler;
		this.requestBody = reqbody;
	}

	private void postResult(int msgWhat, String msgContent) {
		Message msg = handler.obtainMessage();
		msg.what = msgWhat;
		msg.obj = msgContent;
		handler.sendMessage(msg);
	}

	@Override
	public final void run() {
		connection = null;
		ByteArrayOutputStream baos;
		OutputStream os = null;
		InputStream is = null;

		try {
			switch (requestCode) {
			case 3:
				// Proxy.getDefaultHost reflects the system network settings; when it is set, the
				// connection is routed through that HTTP proxy.
				if (Proxy.getDefaultHost() != null) {
					// 有默认代理时通过代理连接
					java.net.Proxy netProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
							new InetSocketAddress(Proxy
									.getDefaultHost(), Proxy
									.getDefaultPort()));
					connection = (HttpURLConnection) new URL("http://pay.example/app/pay/versionUpdate.do")
							.openConnection(netProxy);
				} else {
					connection = (HttpURLConnection) new URL("http://pay.example/app/pay/versionUpdate.do")
							.openConnection();
				}

				break;
			default:
				break;
			}

			Log.i("My", "req：" + requestBody);
			requestBytes = requestBody.getBytes("UTF-8"); // 填写编码为UTF-8
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/octet-stream");
			// Content-Length is the byte count of the UTF-8 encoding, not the character count, so
			// a Chinese body gives a larger number than requestBody.length().
			connection.setRequestProperty("Content-Length",
					Integer.toString(requestBytes.length));
			connection.setConnectTimeout(10000);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.connect();
			// 打开输出流，发送请求
			os = connection.getOutputStream();
			os.write(requestBytes);
			os.flush();
			// The output is closed before the status is read, so the request body is complete when
			// the response is requested.
			os.close();

			// 检查HTTP状态码：200表示成功
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 得到输入流

				// 打开输入流，接收返回数据
				is = connection.getInputStream();
				baos = new ByteArrayOutputStream();
				int len = -1;
				byte[] buf = new byte[1024];
				while ((len = is.read(buf)) > 0) {
					baos.write(buf, 0, len);
				}
				String respBody = new String(baos.toByteArray(), "UTF-8"); // 设置接受数据的保存形式，以防中文乱码
				Log.i("My", "rev：" + respBody);
				// An empty response body is replaced by "9", so receivers always get a non-empty
				// string.
				if ("".equals(respBody)) {
					respBody = "9";
				}

				postResult(requestCode, respBody);
			} else {
				postResult(100, "服务器响应错误");
			}
		} catch (SecurityException se) {
			postResult(100, "没有联网权限");
			se.printStackTrace();
		} catch (SocketTimeoutException e) {
			postResult(100, "连接超时");
			e.printStackTrace();
		} catch (ConnectException e) {
			postResult(100, "服务器不存在");
			e.printStackTrace();

		} catch (IOException ioexceptioin) {
			postResult(100, "读写数据出错");
			ioexceptioin.printStackTrace();
		} catch (Exception ex) {
			postResult(100, "未知错误，请重试！");
			ex.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	}
}
