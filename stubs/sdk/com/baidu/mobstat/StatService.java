/*
 * Stand-in for the Baidu Mobile Statistics (MTJ) SDK class com.baidu.mobstat.StatService, whose vendor jar is not
 * available. Only the two onEvent overloads the app calls; it logs the event locally and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	public static void onEvent(Context context, String eventId, String label) {
		onEvent(context, eventId, label, 1);
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		Log.d(TAG, "onEvent id=" + eventId + " label=" + label + " acc=" + acc);
	}
}
