/*
 * An AlertDialog tied to an Activity whose key-up handler returns true for every key, so each key
 * release, Back included, stops here and is not passed to the default dialog handling.
 */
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getRepeatCount() == 0) {
		}
		return true;
	}
}
