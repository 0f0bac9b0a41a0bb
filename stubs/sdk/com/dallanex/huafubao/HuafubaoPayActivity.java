/*
 * Stand-in for the Huafubao (话付宝) pay plugin's pay screen, which the SDK starts for a result (request code 5554)
 * with the order; the vendor's plugin is not available. It never pays: it answers at once with extra "succ" false.
 */
package com.dallanex.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HuafubaoPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra(Huafubao.SUCC, false);
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
