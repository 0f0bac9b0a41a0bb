/*
 * Keeps the latest battery percentage in a static field that any caller reads through
 * getBatteryPercent. onReceive updates it only for ACTION_BATTERY_CHANGED intents; before the
 * first such intent it reads 100.
 */
package com.fennelin.reader.mybooks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电量广播, 保存当前电量百分比供阅读页面页脚显示
 */
public class BatteryBroadcast extends BroadcastReceiver
{
	private static int mBatteryPercent = 100;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
		{
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (scale > 0)
			{
				// Example: level 45 on scale 50 gives 90. Integer division truncates, and a scale
				// of zero or less leaves the old value.
				mBatteryPercent = level * 100 / scale;
			}
		}
	}

	public static int getBatteryPercent()
	{
		return mBatteryPercent;
	}
}
