/*
 * A dialog showing a spinning image above a message; createDialog builds its view, show starts the
 * spin and dismiss stops it.
 */
package com.fennelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.reader.R;

/**
 * 加载中提示框: 转动的图标 + 提示文字
 */
public class LoadingDialog extends Dialog {

	private ImageView mLoadingImg;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Use this rather than the constructor alone, which leaves mLoadingImg null so show and
	 * dismiss would throw.
	 */
	public static LoadingDialog createDialog(Context context, String msg) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.loadthemedialog);
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		dialog.mLoadingImg = (ImageView) view.findViewById(R.id.loadingimg);
		TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);
		dialog.setContentView(view);
		return dialog;
	}

	@Override
	public void show() {
		super.show();
		// The animation is loaded fresh on each show, so a reopened dialog spins from the start.
		mLoadingImg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading));
	}

	@Override
	public void dismiss() {
		mLoadingImg.clearAnimation();
		super.dismiss();
	}
}
