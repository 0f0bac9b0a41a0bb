/*
 * An AlertDialog tied to an Activity that closes itself when Back is released and reports every
 * key release as handled.
 */
package com.fennelin.reader.comomui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;

public class BDAlertDialog extends AlertDialog{
	private Activity mactivity;

	protected BDAlertDialog(Activity context) {
		super(context);
		this.mactivity = context;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only a first, non-repeated Back release dismisses; returning true for every key keeps
		// each release from the default dialog handling.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getRepeatCount() == 0) {
		this.dismiss();
		}
		return true;
	}
}
