/*
 * Shows a web page inside the app, with a JavaScript bridge attached, under the title "活 动".
 * launch appends the logged-in user id (or -10000 when nobody is logged in) and the qd string to
 * the URL, then starts this screen with a slide animation. onCreate configures the WebView, loads
 * that URL and shows a progress dialog. Network images stay blocked until loading first reaches
 * 100%. Links on the HttpUrls.BASE host load in the same WebView, and links to any other host go
 * to an external viewer. The back key walks the WebView history before it closes the screen.
 */
package com.fennelin.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennelin.ReaderApplication;
import com.fennelin.database.DataManager;
import com.fennelin.js.JsBridgeInterface;
import com.fennelin.model.User;
import com.fennelin.net.HttpUrls;
import com.fennelin.reader.R;

/**
 * 活动页面
 */
public class NoticeAcitivity extends BaseActivity {
	private final String tag = "NoticeAcitivity";
	private WebView notice_webview;
	private JsBridgeInterface mJsCallback;
	private boolean blockLoadingNetworkImage = true;

	/**
	 * @Description: 启动方法
	 */
	public static void launch(Activity activity, String url) {
		Intent intent = new Intent(activity, NoticeAcitivity.class);
		// 处理跳转
		String userId = null;
        User.UserInfo userInfo = DataManager.getUserDbHandler().getLoginUser();
        if (DataManager.getUserDbHandler().getLoginUser() != null) {
            userId = userInfo.getUserId();
        } else {
            userId = "-10000";
        }

        String qd = ReaderApplication//
                .instance().getResources()//
                .getString(R.string.qd_chanal);
        // Picks the separator from whether the URL already has a query. For example, "page"
        // becomes "page?userid=42&qd=" plus the qd string, and "page?a=1" becomes
        // "page?a=1&userid=42&qd=" plus the qd string.
        intent.putExtra("url", url.contains("?") ? (url + "&userid=" + userId + "&qd=" + qd) : (url + "?userid=" + userId + "&qd=" + qd));
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookstand_notice);
		notice_webview = (WebView) findViewById(R.id.notice_webview);
		notice_webview.getSettings().setDefaultTextEncodingName("UTF-8");
		notice_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		notice_webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 页面加载完成前不加载网络图片
		notice_webview.getSettings().setBlockNetworkImage(true);
		// Mirrors the blocked-image setting, so the progress callback turns images back on only
		// the first time progress reaches 100.
		blockLoadingNetworkImage = true;
		// 支持JS脚本
		notice_webview.getSettings().setJavaScriptEnabled(true);
		notice_webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 接口监听
		mJsCallback = new JsBridgeInterface(NoticeAcitivity.this, mpDialog);
		// Exposes mJsCallback to page scripts under the ReaderApplication.JS_INTERFACE name. The
		// callback object shares this activity's mpDialog.
		notice_webview.addJavascriptInterface(mJsCallback, ReaderApplication.JS_INTERFACE);
		// 设置不用系统浏览器打开,直接显示在当前Webview
		notice_webview.setWebViewClient(new NoticeWebViewClient());
		initUserHead("活 动");
		final String url = getIntent().getStringExtra("url");
		notice_webview.loadUrl(url);
		// The dialog is shown after loadUrl. It is hidden at 100% progress, in onPageFinished, or
		// in onStop, whichever comes first.
		showProgressDialog("加载中...");
		notice_webview.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						if (newProgress == 100) {
							dismissProgressDialog();
							if (blockLoadingNetworkImage) {
								notice_webview.getSettings().setBlockNetworkImage(false);
								blockLoadingNetworkImage = false;
							}
						}
						super.onProgressChanged(view, newProgress);
					}
				});
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissProgressDialog();
	}

	private class NoticeWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
        	dismissProgressDialog(); 
            super.onPageFinished(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	// Runs on every page start, including pages loaded by shouldOverrideUrlLoading below,
        	// so each navigation shows the dialog again.
        	showProgressDialog("加载中...");
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Compares only hosts. A URL whose host differs from HttpUrls.BASE, or that has no
			// host at all, is handed to ACTION_VIEW, so the page never reaches the WebView that
			// holds the JS interface.
			if (!Uri.parse(HttpUrls.BASE).getHost().equals(Uri.parse(url).getHost())) { // 站外页面不进带JS接口的WebView, 交给浏览器
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url);
			// Returns true after calling loadUrl itself, so the WebView does not load the same URL
			// a second time.
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the previous WebView page while one exists and closes the screen only
			// at the first page. The key is consumed in both cases.
			if (notice_webview.canGoBack()) {
				notice_webview.goBack(); // goBack()表示返回webView的上一页面
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
