/*
 * Routes every setContentView call into a SlidingMenu. The given view becomes the sliding content,
 * and setBehindContentView supplies the menu. The SlidingMenu itself becomes the window content on
 * the first of these calls. Subclasses must call super.onCreate before either method, since the
 * SlidingMenu is created there.
 */
package com.fennelin.slidingmenu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.fennelin.reader.ui.BaseActivity;

/**
 * 带侧滑菜单的界面: setContentView 的内容盖在 setBehindContentView 的菜单上面.
 */
public class BaseSlidingFragmentActivity extends BaseActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	/** 把侧滑菜单放进窗口(只放一次) */
	private void attachSlidingMenu() {
		// The guard sets the window content only once, whether content or menu comes first.
		if (!mAttached) {
			mAttached = true;
			// Calls the superclass method because this class's own setContentView would hand the
			// menu back to itself.
			super.setContentView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, so layout params declared on the XML root are dropped.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		// The params argument is ignored; the content always fills the sliding layer.
		mSlidingMenu.setContent(view);
		attachSlidingMenu();
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
		attachSlidingMenu();
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}
}
