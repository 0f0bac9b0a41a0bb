/*
 * Shows a ViewFlipper of guide pages that the user moves through by fling or tap, and reveals the
 * start button only on the last page. Pressing that button records in the "config" preferences
 * that the guide was seen, opens BookStandActivity with a slide animation and closes this screen.
 * Touches reach the GestureDetector through the activity's onTouchEvent.
 */
package com.fennelin.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.fennelin.reader.R;

/**
 * 首次启动的引导页: 左右滑动翻页, 最后一页点"开始阅读"进入书架
 */
public class HelpWhatsActivity extends BaseActivity {

	private ViewFlipper mPages;
	private Button mStartBtn;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		mPages = (ViewFlipper) findViewById(R.id.ScrollLayout);
		mStartBtn = (Button) findViewById(R.id.startBtn);
		mStartBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startReader();
			}
		});
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A negative X velocity is a right-to-left fling, which moves forward; any other
				// fling moves back.
				if (velocityX < 0) {
					showPage(mPages.getDisplayedChild() + 1);
				} else {
					showPage(mPages.getDisplayedChild() - 1);
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap also advances; on the last page showPage ignores the request.
				showPage(mPages.getDisplayedChild() + 1);
				return true;
			}
		});
		// Starting through showPage, not setDisplayedChild, also sets the button's visibility for
		// the first page.
		showPage(0);
	}

	private void showPage(int page) {
		// Out-of-range pages are ignored, so flinging past either end does nothing.
		if (page < 0 || page >= mPages.getChildCount()) {
			return;
		}
		mPages.setDisplayedChild(page);
		mStartBtn.setVisibility(page == mPages.getChildCount() - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity's onTouchEvent only receives touches that no child view consumed.
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/** 记下已看过引导, 进入书架 */
	private void startReader() {
		// commit writes synchronously before the screen switches. Code that reads this flag must
		// use the same key string.
		getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("frist_viewhelp", true).commit();
		startActivity(new Intent(this, BookStandActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		finish();
	}
}
