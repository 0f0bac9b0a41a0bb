/*
 * Runs a 120-second countdown with one-second ticks on a verification-code button. Each tick
 * disables the button and shows the seconds left, and finishing restores its label and
 * clickability. The caller starts it with start().
 */
package com.fennelin.reader.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码倒计时
 */
public class TimeCount extends CountDownTimer {
	
	private Button verfCodeButton;
	
	public TimeCount(Button getvercode_btn) {
		this(120000, 1000);
		this.verfCodeButton = getvercode_btn;
	} 
	
	private TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		verfCodeButton.setText("重新获取");
		verfCodeButton.setClickable(true);
		cancel();
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		verfCodeButton.setClickable(false);
		// Integer division drops the fraction, so 119500 ms left shows as 119.
		verfCodeButton.setText("重新获取("  + millisUntilFinished / 1000 + "秒)");
	}
}
