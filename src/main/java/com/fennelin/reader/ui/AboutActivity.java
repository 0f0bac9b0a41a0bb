/*
 * Shows the about screen under a header titled 关于我们, and closes the activity on the back key
 * itself instead of passing that key to the base class.
 */
package com.fennelin.reader.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.fennelin.reader.R;

public class AboutActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initUserHead("关于我们");
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
