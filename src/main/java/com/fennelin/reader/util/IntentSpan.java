package com.fennelin.reader.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span that forwards clicks to the given listener.
 */
public class IntentSpan extends ClickableSpan {

	private final View.OnClickListener listener;

	public IntentSpan(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		// listener must not be null. The constructor does not check it, and a click would then
		// throw NullPointerException.
		listener.onClick(view);
	}

}
