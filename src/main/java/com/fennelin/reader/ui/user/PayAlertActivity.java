/*
 * Static screen titled "电信用户充值" that only shows the telecommunications_pay layout.
 */
package com.fennelin.reader.ui.user;

import android.os.Bundle;

import com.fennelin.reader.R;
import com.fennelin.reader.ui.BaseActivity;

public class PayAlertActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telecommunications_pay);
		
		initUserHead("电信用户充值");
	}

}
