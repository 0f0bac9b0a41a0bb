/*
 * Lets web page code running in an Activity open the recharge, book detail and list screens, and
 * show or hide a loading dialog. The constructor reads the logged-in user id, or a fixed fallback
 * when no user is logged in, and the channel string once. callWebView later appends both to page
 * URLs. Each navigation method starts its screen and then applies the same slide-in-from-right
 * transition.
 */
package com.fennelin.js;

import android.app.Activity;
import android.content.Intent;

import com.fennelin.database.DataManager;
import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.BookDetailActivity;
import com.fennelin.reader.ui.BookListActivity;
import com.fennelin.reader.ui.user.UserRechargeCenterActivity;
import com.fennelin.widget.LoadingDialog;

public class JsBridgeInterface {

	private Activity mContext;

	private LoadingDialog mLoadDialog;

	private String userId;

	private String qd;

	/**
	 * A dialog is built here when none is passed, so mLoadDialog is set after construction. User
	 * id and channel are captured only now, so a login that happens later does not reach URLs
	 * built by this instance.
	 */
	public JsBridgeInterface(Activity context, LoadingDialog loadDialog) {
		mContext = context;
		if (loadDialog == null) {
			loadDialog = LoadingDialog.createDialog(mContext, "加载中...");
			loadDialog.setCanceledOnTouchOutside(false);
		}
		mLoadDialog = loadDialog;
		User.UserInfo userInfo = DataManager.getUserDbHandler().getLoginUser();
		if (DataManager.getUserDbHandler().getLoginUser() != null) {
			userId = userInfo.getUserId();
		} else {
			userId = "-10000";
		}
		qd = mContext.getResources().getString(R.string.qd_chanal);
	}

	/**
	 * The dialog is recreated after stopLoading has cleared it, so show and stop can alternate any
	 * number of times.
	 */
	public void showLoading() {
		if (mLoadDialog == null) {
			mLoadDialog = LoadingDialog.createDialog(mContext, "加载中...");
			mLoadDialog.setCanceledOnTouchOutside(false);
		}
		mLoadDialog.show();
	}

	/**
	 * Clearing the reference makes a second call do nothing and makes the next showLoading build a
	 * fresh dialog.
	 */
	public void stopLoading() {
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
			mLoadDialog = null;
		}
	}

	public void callRechargeView() {
		Intent intent = new Intent(mContext, UserRechargeCenterActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void callBookDetail(String oid, String tagid) {
		Intent intent = new Intent(mContext, BookDetailActivity.class);
		intent.putExtra("oid", oid);
		intent.putExtra("tagid", tagid);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 打开网页, url 中缺少的 qd 和 userid 参数会被补上
	 * 
	 * @param title
	 * @param url
	 */
	public void callWebView(String title, String url) {
		// Example: "page.html" becomes "page.html?qd=Q&userid=U" and "page.html?x=1" becomes
		// "page.html?x=1&qd=Q&userid=U". The checks are plain substring tests, so "qd=" anywhere
		// in the url counts as present. A null url is passed on as null.
		Intent intent = new Intent(mContext, BookListActivity.class);
		intent.putExtra("title", title);
		if (url != null) {
			if (url.contains("?")) {
				if (!url.contains("qd=")) {
					url = url + "&qd=" + qd;
				}
				if (!url.contains("userid=")) {
					url = url + "&userid=" + userId;
				}
			} else {
				if (!url.contains("qd=")) {
					url = url + "?qd=" + qd;
				}
				if (!url.contains("userid=")) {
					url = url + "&userid=" + userId;
				}
			}
		}
		intent.putExtra("url", url);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

}
