package com.fennelin.reader.comomui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;

public class RechargeAlertDialog extends AlertDialog{
	private Activity mactivity;

	public RechargeAlertDialog(Activity context) {
		super(context);
		this.mactivity = context;
	}

	@Override
	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {
		if (KeyEvent.KEYCODE_BACK == paramInt
				&& paramKeyEvent.getRepeatCount() == 0) {
		}
		return true;
	}
}
