/*
 * Hosts a WebView that loads the payment page whose address arrives in the "rdo_url" intent extra,
 * and shows a loading dialog while pages load. The WebViewClient opens the dialog whenever a page
 * starts. Both the chrome client, at progress 100, and onPageFinished close it, so showLoading and
 * stopLoading pair up across every navigation inside the page. The back key walks the WebView
 * history before closing the screen, and any load error shows a toast and closes the activity.
 */
package com.fennelin.recharge.rdo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fennelin.reader.R;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.widget.LoadingDialog;

/**
 * 下一步实现
 */
public class RdoNextActivity extends BaseActivity {

    private WebView mWebView;
    private String url;

    /**
     * Built lazily by showLoading and set back to null by stopLoading, so a page that starts after
     * a stop gets a fresh dialog.
     */
    private LoadingDialog loadDialog;// 启动时提示框

    /**
     *  显示进度动画
     */
     public void showLoading() {
         // A second page start before the first one finished reuses the open dialog, so only one
         // dialog shows at a time.
         if (loadDialog == null) {
             loadDialog = LoadingDialog.createDialog(this, "加载中...");
             loadDialog.setCanceledOnTouchOutside(false);
         }
         loadDialog.show();
     }

     /**
      * 停止进度提示
      */
     private void stopLoading() {
         if (loadDialog != null) {
             loadDialog.dismiss();
             // Clearing the field lets the next showLoading build a new dialog. Both progress 100
             // and onPageFinished call this method, and the null check makes the second call do
             // nothing.
             loadDialog = null;
         }
     }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no WebView history left closes the screen. Otherwise it steps one page back
        // inside the WebView and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mWebView.canGoBack()) {
            finish();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onDestroy() {
        if (mWebView != null) mWebView.clearView();
        if (mWebView != null) mWebView.clearHistory();
        mWebView = null;
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdo_pay_next);
        initUserHead("移动用户充值");
        mWebView = (WebView) findViewById(R.id.paywebview);
        url=getIntent().getStringExtra("rdo_url");
        mWebView.loadUrl(url);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100, and only the completed value closes the dialog.
                if (newProgress == 100) {
                    stopLoading();
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error ends the screen. The dialog is dismissed before finish, so it is
                // not left showing over a closing activity.
                Toast.makeText(RdoNextActivity.this, "访问出现异常", Toast.LENGTH_SHORT).show();
                mWebView.clearHistory();
                stopLoading();
                finish();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                stopLoading();

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    // Runs for every page the WebView starts, including links followed inside the
                    // payment page, so the dialog reappears on each navigation.
                    showLoading();


                super.onPageStarted(view, url, favicon);
            }
        });

    }
}
