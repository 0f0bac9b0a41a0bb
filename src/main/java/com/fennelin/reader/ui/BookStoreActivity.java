/*
 * Shows the online book store in a WebView that has a JavaScript bridge, a loading dialog and an
 * offline error panel. onCreate reads the logged-in user id and the channel string, then loads the
 * store home page with both as query parameters. Links on the same host as HttpUrls.BASE get the
 * same parameters appended. Links on other hosts are sent to an external ACTION_VIEW handler
 * instead. The loading dialog is shared by the page callbacks, the back button and the back key:
 * each one dismisses it and nulls the field, so the next showLoading builds a new dialog. Network
 * images stay blocked until the first page reaches full progress.
 */
package com.fennelin.reader.ui;

import android.content.Context;
import android.content.Intent;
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
import com.fennelin.database.DataManager;
import com.fennelin.js.JsBridgeInterface;
import com.fennelin.model.User;
import com.fennelin.net.HttpUrls;
import com.fennelin.reader.R;
import com.fennelin.widget.LoadingDialog;

public class BookStoreActivity extends BaseActivity {

    private WebView mWebView;
    private Button network_frsh;
    private ImageView usersearch_iv,userback_iv;
    private String qd;
    private String userId;
    private Context mContext;
    private boolean blockLoadingNetworkImage = true;
    private LoadingDialog loadDialog;
    private Toast toast;
    private View ll_netrror_view;

    private JsBridgeInterface mJsCallback;
    private TextView bookstore_title_tv;

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * The dialog is reused only while the field still holds it. After stopLoading clears the
     * field, this call creates a fresh dialog.
     */
    public void showLoading() {
        if (loadDialog == null) {
            loadDialog = LoadingDialog.createDialog(this, "加载中...");
            loadDialog.setCanceledOnTouchOutside(false);
        }
        loadDialog.show();
    }

    /**
     * Nulling the field makes repeat calls do nothing. This matters because progress 100,
     * onPageFinished and errors can each call it for the same page.
     */
    private void stopLoading() {
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookstore);
        mWebView = (WebView) findViewById(R.id.bookstore_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        showLoading();
        mContext = this;
        // The bridge is built after showLoading, so it receives the dialog instance just created
        // rather than null.
        mJsCallback = new JsBridgeInterface(this, loadDialog);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存模式
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        mWebView.getSettings().setBlockNetworkImage(true);// 把图片加载放在最后来加载渲染
        // This flag records that images are blocked, so the progress callback unblocks them only
        // once.
        blockLoadingNetworkImage = true;
        mWebView.addJavascriptInterface(mJsCallback, ReaderApplication.JS_INTERFACE);
        ll_netrror_view = this.findViewById(R.id.ll_netrror_view);
        network_frsh = (Button) findViewById(R.id.network_frsh);
        mWebView.setVisibility(View.VISIBLE);
        ll_netrror_view.setVisibility(View.GONE);
        // When offline at startup, the dialog closes and the error panel shows. The home page load
        // further down is still issued.
        if (!isAvailableNetwork()) {
            // 无网络,电子书城不显示
            stopLoading();
            mWebView.setVisibility(View.GONE);
            ll_netrror_view.setVisibility(View.VISIBLE);

        }
        // Retry re-requests the current page only when a network is available. Otherwise the panel
        // stays up and a toast explains why.
        network_frsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        bookstore_title_tv=(TextView)findViewById(R.id.bookstore_title_tv);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress counts. Images are unblocked on the first page to finish, and
                // later pages skip that step because the flag is already false.
                if (newProgress == 100) {
                    stopLoading();
                    if (blockLoadingNetworkImage == true) {
                        // 把图片加载放在最后来加载渲染
                        mWebView.getSettings().setBlockNetworkImage(false);
                        blockLoadingNetworkImage = false;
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
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                 // Any load error hides the page. After that, only the retry button makes the
                 // WebView visible again.
                 stopLoading();
                 mWebView.setVisibility(View.GONE);
                 ll_netrror_view.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link whose host differs from the BASE host is opened by an external
                // ACTION_VIEW handler, and true stops the WebView loading it. This includes links
                // with no host, since equals(null) is false.
                if (!Uri.parse(HttpUrls.BASE).getHost().equals(Uri.parse(url).getHost())) { // 站外页面不进带JS接口的WebView, 交给浏览器
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Example with qd "abc" and userId "42": "/list.e?id=7" becomes
                // "/list.e?id=7&qd=abc&userId=42", and "/list.e" becomes
                // "/list.e?qd=abc&userId=42". The checks are plain substring tests, so a parameter
                // already present anywhere in the URL is not added again.
                if (url.contains("?")) { // 有问号
                    if (!url.contains("qd=")) {
                        url = url + "&qd=" + qd;
                    }
                    if (!url.contains("userId=")) {
                        url = url + "&userId=" + userId;
                    }
                } else {
                    if (!url.contains("qd=")) {
                        url = url + "?qd=" + qd;
                    }
                    if (!url.contains("userId=")) {
                        url = url + "&userId=" + userId;
                    }
                }

                // Loading the rewritten URL here and returning true stops the WebView from also
                // loading the original one.
                view.loadUrl(url); // 加载补上参数的地址
                return true;
            }
        });

        // These values must be set before the first loadUrl, because both the home URL and the
        // link handler read qd and userId. With no logged-in user, userId stays null, and string
        // concatenation then inserts the text "null".
        User.UserInfo userinfo = DataManager.getUserDbHandler().getLoginUser();
        if (userinfo != null) {
            userId = userinfo.getUserId();
        }
        qd = getResources().getString(R.string.qd_chanal);
        mWebView.loadUrl(HttpUrls.BASE + "app.e?qd=" + qd + "&userId=" + userId);
        userback_iv = (ImageView) findViewById(R.id.userback_iv);
        // A press first closes a visible loading dialog. Otherwise it steps back in WebView
        // history, and with no history left it finishes the activity.
        userback_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadDialog!=null&&loadDialog.isShowing()){
                    stopLoading();
                }else{
                if (mWebView.canGoBack()){
                    mWebView.goBack();
                }else{
                    finish();
                }
                }
            }
        });
        usersearch_iv = (ImageView) findViewById(R.id.usersearch_iv);
        usersearch_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BookListActivity.class);
                intent.putExtra("title", "搜索");
                intent.putExtra("url", HttpUrls.BASE + "search.e?qd=" + qd + "&userid=" + userId);
                // SINGLE_TOP reuses BookListActivity if it is already at the top of the stack,
                // instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the launching one.
        setIntent(intent);
    }


    @Override
    public void showMsg(String msg) {
        // One Toast is reused, so a new message replaces the text on screen instead of queuing
        // behind the previous toast.
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public boolean isAvailableNetwork() {
        // Returns false when there is no active network. Otherwise it reports isAvailable, which
        // says a connection is possible, not that the server is reachable.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo != null) {
            return networkinfo.isAvailable();
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key follows the same three-step rule as the back button. Every branch
        // returns true so the key is consumed, and other keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(loadDialog!=null&&loadDialog.isShowing()){
                stopLoading();
            }else{
            if (mWebView.canGoBack()){
                mWebView.goBack();
            }else{
                finish();
            }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
