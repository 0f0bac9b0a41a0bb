/*
 * Builds one child view per adapter item directly into a LinearLayout, so every item is created at
 * once with no recycling.
 */
package com.fennelin.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 不滚动的列表: 把adapter的每一项直接加到LinearLayout中(放在ScrollView里使用)
 */
public class LinearLayoutListView extends LinearLayout {
	private BaseAdapter mAdapter;
	private View.OnClickListener mOnClickListener;

	public LinearLayoutListView(Context context) {
		super(context);
	}

	public LinearLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		// Rows are built only here, so later changes in the adapter's data stay hidden until
		// setAdapter is called again.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View view = mAdapter.getView(i, null, this);
			// Uses the listener held at this moment, so setOnclickLinstener must be called before
			// setAdapter for these rows to get it.
			view.setOnClickListener(mOnClickListener);
			addView(view);
		}
	}

	public void setOnclickLinstener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}
}
