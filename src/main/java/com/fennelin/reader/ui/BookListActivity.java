/*
 * Shows a web page named by the intent's "url" extra, with its "title" extra as the header, in a
 * WebView that runs JavaScript and exposes a JsBridgeInterface under
 * ReaderApplication.JS_INTERFACE. A loading dialog is shown up front and closed when progress
 * reaches 100 or the page finishes. Network images stay blocked until the first full load. When
 * there is no network or a load fails, an error view with a refresh button takes the WebView's
 * place. Links to hosts other than HttpUrls.BASE open in an outside app instead of this WebView.
 */
package com.fennelin.reader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelin.ReaderApplication;
import com.fennelin.js.JsBridgeInterface;
import com.fennelin.net.HttpUrls;
import com.fennelin.reader.R;
import com.fennelin.widget.LoadingDialog;

@SuppressLint("SetJavaScriptEnabled")
public class BookListActivity extends BaseActivity {

	private TextView bookstore_title_tv;
	private WebView mWebView;
	private String url;
	private JsBridgeInterface mJsCallback;
	/**
	 * One Toast is kept so a new message replaces the shown text instead of queueing another
	 * toast.
	 */
	private Toast toast;
	private View ll_netrror_view;
	private Button network_frsh;
	private ImageView userback_iv;
	/**
	 * True while network images are still blocked, so they are unblocked only once.
	 */
	private boolean blockLoadingNetworkImage=true;
	private LoadingDialog loadDialog;

	/**
	 * Builds the dialog lazily; since stopLoading clears the field, each call after a stop creates
	 * a new dialog.
	 */
	public void showLoading() {
		if (loadDialog == null) {
			loadDialog = LoadingDialog.createDialog(this, "加载中...");
			loadDialog.setCanceledOnTouchOutside(false);
		}
		loadDialog.show();
	}

	private void stopLoading() {
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	@Override
	public void showMsg(String message) {
		if (toast == null) {
			toast = Toast.makeText(BookListActivity.this, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	/***
	 * 判断当前网络是否可用
	 * 
	 * @return
	 */
	@Override
	public boolean isAvailableNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null ? info.isAvailable() : false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booklist);
		ll_netrror_view = findViewById(R.id.ll_netrror_view);
		network_frsh = (Button) findViewById(R.id.network_frsh);
		mWebView = (WebView) findViewById(R.id.bookstore_webview);
		mWebView.setVisibility(View.VISIBLE);
		ll_netrror_view.setVisibility(View.GONE);

		// The dialog is shown before the network check, so it is also up over the offline error
		// view.
		showLoading();
		if (!isAvailableNetwork()) {
			mWebView.setVisibility(View.GONE);
			ll_netrror_view.setVisibility(View.VISIBLE);
		}
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 本地缓冲
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Images are held back until progress first reaches 100, where the block is lifted.
		mWebView.getSettings().setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;
		bookstore_title_tv = (TextView) findViewById(R.id.bookstore_title_tv);
		// 设置WebView属性，能够执行Javascript脚本
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Receives the dialog instance that showLoading created just above.
		mJsCallback = new JsBridgeInterface(this, loadDialog);
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			// 覆盖WebView的长按
			@Override
			public boolean onLongClick(View v) {
				// Consuming the long press stops the WebView's default long-press handling.
				return true;
			}
		});

		network_frsh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry shows the WebView again and reloads only when a network is available;
				// otherwise it keeps the error view and shows a toast.
				if (isAvailableNetwork()) {
					mWebView.setVisibility(View.VISIBLE);
					ll_netrror_view.setVisibility(View.GONE);
					mWebView.reload();
				} else {
					mWebView.setVisibility(View.GONE);
					ll_netrror_view.setVisibility(View.VISIBLE);
					showMsg("网络异常,请检查网络!");
				}
			}
		});
		// 将javaScriptHelper添加到WebView中
		mWebView.addJavascriptInterface(mJsCallback, ReaderApplication.JS_INTERFACE);

		mWebView.setWebChromeClient(new WebChromeClient() {

			// 加载完成后关闭加载框并恢复图片加载
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress callbacks can repeat at 100; the flag keeps the settings change to a
				// single time.
				if (newProgress == 100) {
					stopLoading();
					if(blockLoadingNetworkImage){
						mWebView.getSettings().setBlockNetworkImage(false);
						blockLoadingNetworkImage=false;
					}	
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				stopLoading();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error swaps in the error view; the refresh button can bring the WebView
				// back.
				mWebView.setVisibility(View.GONE);
				ll_netrror_view.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A URL with no host, such as a mailto link, also compares unequal and goes to an
				// outside app.
				if (!Uri.parse(HttpUrls.BASE).getHost().equals(Uri.parse(url).getHost())) { // 站外页面不进带JS接口的WebView, 交给浏览器
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		bookstore_title_tv.setText(getIntent().getStringExtra("title"));
		url = getIntent().getStringExtra("url");
		userback_iv = (ImageView) findViewById(R.id.userback_iv);
		userback_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断程序返回还是关闭
				if (loadDialog != null && loadDialog.isShowing()) {
					stopLoading();
				} else {
					finish();
				}
			}
		});
		// Loads the URL read from the extra above, after every client and the bridge are in place.
		mWebView.loadUrl(url);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only updates what getIntent returns; the page already shown is not reloaded.
		setIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first dismisses a showing loading dialog; otherwise it finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadDialog != null && loadDialog.isShowing()) {
				stopLoading();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
