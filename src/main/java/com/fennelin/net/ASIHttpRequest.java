/*
 * Runs one HTTP GET on a worker thread and reports the outcome to a caller-supplied Handler as a
 * NetMessage in Message.obj. Callers set the URL, optional query pairs, request tag and handler
 * before the task runs. call() builds the query string, executes through the shared
 * HttpClientHelper client, buffers the body in memory and hands it to JsonHelper, which picks a
 * parser by the request tag. Each outcome (success, failure or cancel) is sent as one message
 * carrying this object's hashCode as request id. cancelRequest sets a volatile flag that the
 * worker checks before executing and after each buffer read.
 */
package com.fennelin.net;

import android.os.Handler;
import android.os.Message;

import com.fennelin.json.JsonHelper;
import com.fennelin.reader.util.DcError;
import com.fennelin.tools.MyLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ASIHttpRequest implements Callable<String>{	
	
	/**
	 * Query parameters appended to mUrl by handleNetRequest; null leaves the URL unchanged.
	 */
	public List<NameValuePair> getValuePair() {
		return valuePair;
	}

	public void setValuePair(List<NameValuePair> valuePair) {
		this.valuePair = valuePair;
	}

	private boolean mIsDownLoad = false;
	private String mRequestData;
	private String mDownloadDstFilePath;
	private String mAccpetEcoding;
	private String mContentType;
	private String mUrl;
	private Handler mCbkHandler;
	private int mTimeOutMillis;
	private FutureTask<String> mTask;
	/**
	 * Read chunk size; the stop flag is checked once per chunk, so a cancel is seen after at most
	 * one further read.
	 */
	private static final int BUFFER_SIZE = 10240;
	private int mRequestTag;
	private String mRequestMethod;
	private MyLogger log=MyLogger.getLogger(ASIHttpRequest.class.getSimpleName());
	/**
	 * Allows exactly one retry; it is never reset, so a request object retries at most once in its
	 * lifetime.
	 */
	private int mRepeatCount = 0;
	private List<NameValuePair> valuePair;
	
	
	/**
	 * 是否取消
	 */
	private volatile boolean mStop = false;

	public boolean getStop() {
		return mStop;
	}
	
	public ASIHttpRequest() {
		super();
		// The FutureTask wraps this object, so running the task invokes call().
		mTask = new FutureTask<String>(this);
		// Default timeout of 60,000 ms until setTimeOutMillis replaces it.
		mTimeOutMillis = 60*1000 ;
	}
	
	/**
	 * cancelInfo is not copied into the message; the receiver sees only the NetCancel type and the
	 * request id.
	 */
	private void handleCancelEvent(String cancelInfo){
		NetMessage netMessage = new NetMessage();
		netMessage.setMessageType(NetMessage.NetMessageType.NetCancel);
		// Using hashCode as the id lets the handler match a message to the request object that
		// produced it.
		netMessage.setRequestId(hashCode());
		//交给handler线程处理
		Message msg = new  Message(); 
		msg.obj = netMessage;
		sendCbkMessage(msg);
	}
	
	private void handleErrorEvent(String errorMsg,int errorCode){
		NetMessage netMessage = new NetMessage();
		netMessage.setMessageType(NetMessage.NetMessageType.NetFailure);
		netMessage.setErrorCode(errorCode);
		netMessage.setErrorString(errorMsg);
		netMessage.setRequestId(hashCode());
		//交给handler线程处理
		Message msg = new  Message(); 
		msg.obj = netMessage;
		sendCbkMessage(msg);
	}

	private void handleNetRequest() {
		InputStream input = null;
		ByteArrayOutputStream baos = null;
		HttpClient httpclient = HttpClientHelper.getHttpClient();
		HttpResponse response=null;
		
		StringBuffer urlSb = new StringBuffer(mUrl);
		
		try{
			if(null != valuePair){
				// Without a '?', the query starts with '?' and pairs are joined by '&'; with one,
				// every pair gets a leading '&'. Example: "a/b" with x=1,y=2 gives "a/b?x=1&y=2",
				// and "a/b?k=v" gives "a/b?k=v&x=1&y=2". An empty list on a URL without '?' leaves
				// a trailing "?".
				if(-1 == mUrl.indexOf("?")){
					urlSb.append("?");
					for (int i = 0; i<valuePair.size(); i++) {
						if(i==0){urlSb.append(pair(valuePair.get(i)));}
						else{
							urlSb.append("&");
							urlSb.append(pair(valuePair.get(i)));
						}
					}
				}else{
					for (int i = 0; i<valuePair.size(); i++) {      			
	        			urlSb.append("&");
	        			urlSb.append(pair(valuePair.get(i)));
					}
				}
			}
			log.d("get url: "+urlSb.toString());
			HttpGet httpget = HttpClientHelper.getHttpGetRequest(urlSb.toString());
			
			// Checking before execute skips the network call entirely when the request was
			// cancelled while queued.
			if (mStop == false) {
				response = httpclient.execute(httpget);
			} else {
				mTask.cancel(true);
				handleCancelEvent("cancel before write data to pipe");
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			handleErrorEvent("content len is error", DcError.DC_NET_GENER_ERROR);
			return;
		}
		
		try {

			baos = new ByteArrayOutputStream();
			int code = response.getStatusLine().getStatusCode();				
            // Both 200 and 206 count as success, and the whole body is accumulated in memory
            // before parsing.
            if (code == 200 || code == 206) {
				byte data[] = new byte[BUFFER_SIZE];
				input = response.getEntity().getContent();
	
				int len = -1;
				while ((len = input.read(data)) != -1)
				{
					// Breaking out leaves a partial body in baos; the check below discards it and
					// sends a cancel instead.
					if (mStop == false) {
						baos.write(data, 0, len);
					} else {
						break;
					}				
				}
				if (mStop == false) {
					byte[] contentData = baos.toByteArray();
					handleSuccessEvent(contentData);
				} else {
					mTask.cancel(true);
					handleCancelEvent("cancel after read data from pipe");
				}

				
			}else if(code == 504){
				handleErrorEvent("connect time out 1234", DcError.DC_NET_TIME_OUT);				
			} else {
				
				//只重试一次
				if ((code == -1) && (mRepeatCount  == 0 ) ) {
					mRepeatCount ++;
					handleNetRequest();
				}			
				else {				
					String errorInfo=String.format("Net Error Code: %d", code);
					String errorMsg=String.format("Net Error Msg: %s", response.getStatusLine().getReasonPhrase());
					MyLogger.getLogger(getClass().getName()).e(errorInfo+" "+errorMsg);				
					MyLogger.getLogger(getClass().getName()).e("error url:"+urlSb);
					handleErrorEvent("net error 123456", DcError.DC_NET_GENER_ERROR);					
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			handleErrorEvent("exception happen", DcError.DC_NET_GENER_ERROR);
	} finally {
		  if (input != null){
			    try {
					input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		  }

		  if (baos != null) {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		  }
		}			
	}
	
	/** 参数值按UTF-8编码(空格为%20), 值里的 & = + 等不会破坏查询串 */
	private static String pair(NameValuePair p) throws UnsupportedEncodingException {
		// The name is not encoded and a null value becomes the text "null". Example: value "a b&c"
		// gives "a%20b%26c".
		return p.getName() + "=" + URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8").replace("+", "%20");
	}

	private void handleSuccessEvent(byte[] contentData){
		NetMessage netMessage = new NetMessage();
		netMessage.setMessageType(NetMessage.NetMessageType.NetSuccess);
		
		BaseResult result = null;		
		// Decodes the body with the platform default charset.
		String jsonString = new String(contentData);
		try {
			// Any parse exception turns the message into a NetFailure with DC_NET_DATA_ERROR, so
			// exactly one message is still sent.
			result = JsonHelper.getInstance().parserWithTag(
					mRequestTag, jsonString);
			netMessage.setResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
			netMessage.setMessageType(NetMessage.NetMessageType.NetFailure);
			netMessage.setErrorCode(DcError.DC_NET_DATA_ERROR);
			netMessage.setErrorString("receive data error");
		}
					
		netMessage.setRequestId(hashCode());
		//交给handler线程处理
		Message msg = new  Message(); 
		msg.obj = netMessage;
		sendCbkMessage(msg);
	}
	
	/**
	 * Always returns null; the result travels only through the handler message.
	 */
	public String call() throws Exception {
		handleNetRequest();
		return null;		
	}
	
	/**
	 * Only raises the flag; a blocking execute or read is not interrupted, and the cancel takes
	 * effect at the next check.
	 */
	public void cancelRequest(){
		mStop = true;
	}

	public String getAccpetEcoding() {
		return mAccpetEcoding;
	}

	public Handler getCbkHandler() {
		return mCbkHandler;
	}

	public String getContentType() {
		return mContentType;
	}

	public String getDownloadDstFilePath() {
		return mDownloadDstFilePath;
	}

	public String getRequestData() {
		return mRequestData;
	}

	public String getRequestMethod() {
		return mRequestMethod;
	}

	public int getRequestTag() {
		return mRequestTag;
	}

	public int getTimeOutMillis() {
		return mTimeOutMillis;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean isIsDownLoad() {
		return mIsDownLoad;
	}

	/**
	 * With no handler set, messages are dropped; a null msg is replaced by an empty message with
	 * what = 9.
	 */
	public void sendCbkMessage(Message msg){
		if(mCbkHandler != null){
			if(msg != null){
				mCbkHandler.sendMessage(msg);
			}else{
				Message emptyMsg = new Message();
				emptyMsg.what = 9;
				mCbkHandler.sendMessage(emptyMsg);
			}
		}
	}

	public void setAccpetEcoding(String pAccpetEcoding) {
		mAccpetEcoding = pAccpetEcoding;
	}
	
	public void setCbkHandler(Handler pCbkHandler) {
		mCbkHandler = pCbkHandler;
	}

	public void setContentType(String pContentType) {
		mContentType = pContentType;
	}

	public void setDownloadDstFilePath(String pDownloadDstFilePath) {
		mDownloadDstFilePath = pDownloadDstFilePath;
		// Setting a destination path also marks the request as a download.
		mIsDownLoad = true;
	}

	public void setIsDownLoad(boolean isDownLoad) {
		this.mIsDownLoad = isDownLoad;
	}	
	
	public void setRequestData(String pRequestData) {
		mRequestData = pRequestData;
	}

	public void setRequestMethod(String pRequestMethod) {
		mRequestMethod = pRequestMethod;
	}
	
	public void setRequestTag(int pRequestTag) {
		mRequestTag = pRequestTag;
	}
	
	public void setTimeOutMillis(int pTimeOutMillis) {
		mTimeOutMillis = pTimeOutMillis;
	}

	public void setUrl(String pUrl) {
		mUrl = pUrl;
	}

}
