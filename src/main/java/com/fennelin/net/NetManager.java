/*
 * Runs HTTP requests and file downloads on five daemon threads and reports results to INetListener
 * callbacks on the main thread. Each call gets a positive id and a RequestEntry in mRequests, and
 * an entry's presence in that map is what keeps it live. Cancelling removes the entry, so later
 * results, progress and completion callbacks for that id find nothing and are dropped. Plain
 * requests run through ASIHttpRequest and return NetMessage objects; downloads stream through
 * HttpClientHelper's shared client into a file.
 */
package com.fennelin.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennelin.reader.util.DcError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求管理: 请求在线程池中执行, 结果在主线程回调INetListener
 */
public class NetManager implements IHttpInterface {

	private static final int THREAD_COUNT = 5;
	private static final int BUFFER_SIZE = 10240;

	private static NetManager mInstance;

	private final ExecutorService mExecutor;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** 进行中的请求, 以sendRequest/sendDownLoadRequest返回的id为键 */
	private final Map<Integer, RequestEntry> mRequests = new ConcurrentHashMap<Integer, RequestEntry>();
	/**
	 * Shared counter behind nextId, only touched under the instance lock.
	 */
	private int mLastId = 0;

	private static class RequestEntry {
		ASIHttpRequest request;
		Future<?> future;
		INetListener listener;
		int tag;
	}

	private NetManager() {
		mExecutor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "NetManager");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static synchronized IHttpInterface getHttpConnect() {
		if (mInstance == null) {
			mInstance = new NetManager();
		}
		return mInstance;
	}

	/** 新请求id, 始终为正数 */
	private synchronized int nextId() {
		mLastId++;
		// After Integer.MAX_VALUE the increment wraps to a negative value, so the counter restarts
		// at 1; ids are never 0 or negative, which cancelRequestById relies on.
		if (mLastId <= 0) {
			mLastId = 1;
		}
		return mLastId;
	}

	/**
	 * nRequestTag 即请求标识(JsonHelper.parserWithTag的tag), 回调时作为第一个参数返回
	 */
	public int sendRequest(String szUrl, int nRequestTag, List<NameValuePair> lParam, INetListener iNetRspListener) {
		final int id = nextId();
		RequestEntry entry = new RequestEntry();
		entry.listener = iNetRspListener;
		entry.tag = nRequestTag;
		entry.request = new ASIHttpRequest();
		entry.request.setUrl(szUrl);
		entry.request.setRequestTag(nRequestTag);
		entry.request.setValuePair(lParam);
		// 每个请求一个主线程handler, 由它认出是哪个请求的结果
		entry.request.setCbkHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleNetMessage(id, (NetMessage) msg.obj);
			}
		});
		// The entry is put in the map and its future stored under the entry's lock. A cancel that
		// finds the entry therefore waits until future is set, so it can stop a still-queued task.
		synchronized (entry) {
			mRequests.put(id, entry);
			entry.future = mExecutor.submit(entry.request);
		}
		return id;
	}

	private void handleNetMessage(int id, NetMessage message) {
		// A cancel message causes no callback; the entry is just forgotten.
		if (message == null || message.getMessageType() == NetMessage.NetMessageType.NetCancel) {
			mRequests.remove(id);
			return;
		}
		RequestEntry entry = mRequests.remove(id);
		if (entry == null || entry.listener == null) {
			// 已取消
			return;
		}
		// Results are checked in order: a failure message passes on its own code, a missing result
		// becomes DC_NET_DATA_ERROR, a non-zero code inside the result is an error, and only a
		// result with code 0 reaches onNetResponse.
		if (message.getMessageType() == NetMessage.NetMessageType.NetFailure) {
			entry.listener.onNetResponseErr(entry.tag, id, message.getErrorCode(), message.getErrorString());
			return;
		}
		BaseResult result = message.getResponseData();
		if (result == null) {
			entry.listener.onNetResponseErr(entry.tag, id, DcError.DC_NET_DATA_ERROR, message.getErrorString());
		} else if (result.getErrorCode() != 0) {
			entry.listener.onNetResponseErr(entry.tag, id, result.getErrorCode(), result.getErrorString());
		} else {
			entry.listener.onNetResponse(entry.tag, result, id);
		}
	}

	public int sendDownLoadRequest(final String szUrl, final String szFileName, final INetListener iListener) {
		final int id = nextId();
		final RequestEntry entry = new RequestEntry();
		entry.listener = iListener;
		synchronized (entry) {
			mRequests.put(id, entry);
			entry.future = mExecutor.submit(new Runnable() {
				public void run() {
					downLoad(id, entry, szUrl, szFileName);
				}
			});
		}
		return id;
	}

	private void downLoad(final int id, final RequestEntry entry, String url, String path) {
		File file = new File(path);
		boolean success = false;
		InputStream input = null;
		FileOutputStream output = null;
		HttpEntity httpEntity = null;
		try {
			HttpResponse response = HttpClientHelper.getHttpClient().execute(HttpClientHelper.getHttpGetRequest(url));
			httpEntity = response.getEntity();
			int code = response.getStatusLine().getStatusCode();
			// Only status 200 writes a file; any other status leaves success false, so the target
			// is deleted and an error status is posted. total is the Content-Length and can be
			// negative when the server sends none.
			if (code == 200 && httpEntity != null) {
				final long total = httpEntity.getContentLength();
				if (file.getParentFile() != null && !file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				input = httpEntity.getContent();
				output = new FileOutputStream(file);
				byte[] data = new byte[BUFFER_SIZE];
				long cur = 0;
				int len;
				// The identity check stops the copy as soon as the request is cancelled; len then
				// holds the last chunk size instead of -1, so the download counts as failed and
				// the partial file is deleted.
				while ((len = input.read(data)) != -1 && mRequests.get(id) == entry) {
					output.write(data, 0, len);
					cur += len;
					final long curLen = cur;
					// Each chunk posts the running byte count; the posted task re-checks the map
					// on the main thread so no progress arrives after a cancel.
					mMainHandler.post(new Runnable() {
						public void run() {
							if (mRequests.get(id) == entry && entry.listener != null) {
								entry.listener.onDownLoadProgressCurSize(curLen, total, id);
							}
						}
					});
				}
				success = len == -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				} else if (httpEntity != null) {
					EntityUtils.consume(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!success) {
			// 不留下不完整的文件
			file.delete();
		}
		final INetListener.DownLoadStatus status = success ? INetListener.DownLoadStatus.EDlsDownLoadComplete
				: INetListener.DownLoadStatus.EDlsDownLoadErr;
		mMainHandler.post(new Runnable() {
			public void run() {
				// remove both ends the request and confirms it was not cancelled meanwhile, so the
				// listener hears the final status at most once.
				if (mRequests.remove(id) == entry && entry.listener != null) {
					entry.listener.onDownLoadStatus(status, id);
				}
			}
		});
	}

	public void cancelRequestById(int nRequestId) {
		if (nRequestId <= 0) {
			return;
		}
		RequestEntry entry = mRequests.remove(nRequestId);
		if (entry != null) {
			cancel(entry);
		}
	}

	public void cancelAllRequest() {
		// Works on a snapshot of the ids taken before any entry is removed.
		List<Integer> ids = new ArrayList<Integer>(mRequests.keySet());
		for (Integer id : ids) {
			cancelRequestById(id);
		}
	}

	private void cancel(RequestEntry entry) {
		synchronized (entry) {
			if (entry.request != null) {
				entry.request.cancelRequest();
			}
			if (entry.future != null) {
				// 还在排队的不再执行; 正在执行的由cancelRequest()/下载循环自行停止
				entry.future.cancel(false);
			}
		}
	}
}
