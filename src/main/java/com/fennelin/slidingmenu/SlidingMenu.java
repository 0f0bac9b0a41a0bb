/*
 * Stacks a menu layer under a content layer in a FrameLayout and slides the content right using
 * translationX. mAboveX is the single position that drawing, touch handling and animation all
 * read. It runs from 0 when closed to the menu width, which is the view width minus behindOffset.
 * Drags move the content directly, while releases, toggles and show calls animate through a
 * Scroller that computeScroll advances. The menu layer follows at a parallax factor and is hidden
 * whenever the content is fully closed.
 */
package com.fennelin.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 侧滑菜单: 菜单(behind)在左边, 内容(above)盖在上面, 打开时内容右移, 只留 behindOffset 宽.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * Touch modes for starting a drag while closed: near the left edge only, anywhere, or never.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int DURATION = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final Scroller mScroller;
	private final int mTouchSlop;

	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	/**
	 * How far the menu lags behind the content's travel. At 0.33, a fully closed menu sits a third
	 * of its width off to the left.
	 */
	private float mBehindScrollScale = 0.33f;
	private int mTouchMode = TOUCHMODE_MARGIN;
	/**
	 * Target state, set when an animation starts rather than when it ends.
	 */
	private boolean mMenuShowing;

	/** 内容层当前的左边位置 */
	private int mAboveX;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	/**
	 * mTracking means this gesture began where dragging is allowed. mDragging means it has moved
	 * past the touch slop and now moves the content.
	 */
	private boolean mTracking;

	public SlidingMenu(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Hidden while closed so the menu can be neither seen nor touched behind the content.
		mBehind.setVisibility(View.INVISIBLE);
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		smoothTo(getMenuWidth());
	}

	public void showContent() {
		smoothTo(0);
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int getMenuWidth() {
		// Example: a view 480 px wide with behindOffset 80 gives 400. The result is never
		// negative, even if the offset is wider than the view.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		// Both layers get exact sizes whatever the incoming spec mode. The menu layer is narrower
		// than the content by behindOffset, matching the open position.
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		mAbove.layout(0, 0, r - l, b - t);
		if (changed) {
			// 尺寸变了, 保持当前的打开/关闭状态
			mScroller.forceFinished(true);
			// Jumps without animation to the open or closed end for the new width, since the old
			// mAboveX may no longer fit.
			moveAboveTo(mMenuShowing ? Math.max(0, (r - l) - mBehindOffset) : 0);
		}
	}

	private void moveAboveTo(int x) {
		mAboveX = x;
		mAbove.setTranslationX(x);
		// Example: with menu width 400, x 100 and scale 0.33 this gives -99, so the menu moves a
		// third as fast as the content; at x 400 it reaches 0.
		mBehind.setTranslationX(-(getMenuWidth() - x) * mBehindScrollScale);
		mBehind.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	private void smoothTo(int x) {
		// The state flips at once, so toggle and the touch checks see the target during the
		// animation.
		mMenuShowing = x > 0;
		mScroller.forceFinished(true);
		// Before the first layout there is no width to animate over, so it jumps. onLayout later
		// recomputes the open position from mMenuShowing.
		if (getWidth() == 0) {
			moveAboveTo(x);
			return;
		}
		// Animates from the current position to x over 250 ms, and computeScroll then moves the
		// layers frame by frame.
		mScroller.startScroll(mAboveX, 0, x - mAboveX, 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			moveAboveTo(mScroller.getCurrX());
			// Keeps frames coming until the Scroller reports that it has finished.
			postInvalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 内容层左边的阴影
		if (mShadowDrawable != null && mShadowWidth > 0 && mAboveX > 0) {
			// Draws the shadow in the strip just left of the content's edge. For example, a 60 px
			// shadow with the content at 400 covers 340 to 400.
			mShadowDrawable.setBounds(mAboveX - mShadowWidth, 0, mAboveX, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/** 这个触点是否可以开始拖动内容层 */
	private boolean canTrack(float x) {
		if (mMenuShowing) {
			// While open, only touches on the exposed part of the content can start a drag.
			return x >= mAboveX;
		}
		if (mTouchMode == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchMode == TOUCHMODE_MARGIN) {
			// Margin mode accepts touches within half of behindOffset from the left edge; an
			// offset of 80 allows x up to 40.
			return x <= mBehindOffset / 2;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// Decided once per gesture, on the down event, and read by both the interception check
			// and onTouchEvent.
			mTracking = canTrack(mDownX);
			// 菜单打开时, 点击露出的内容就关闭菜单
			return mTracking && mMenuShowing;
		case MotionEvent.ACTION_MOVE:
			if (mTracking) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				// Takes over only for a mostly horizontal move past the touch slop in the opening
				// direction: rightward when closed, leftward when open.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
						&& (mMenuShowing ? dx < 0 : dx > 0)) {
					mDragging = true;
					mLastX = ev.getX();
					mScroller.forceFinished(true);
					ViewGroup parent = (ViewGroup) getParent();
					if (parent != null) {
						// Stops ancestors such as scroll views from taking the gesture away in the
						// middle of a drag.
						parent.requestDisallowInterceptTouchEvent(true);
					}
					return true;
				}
			}
			break;
		default:
			// Up, cancel and other actions end tracking for gestures that the children kept.
			mTracking = false;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returns false so touches that did not start in a trackable spot are not handled here.
		if (!mTracking) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			// Covers gestures that reach here without interception, such as touches no child
			// consumed. Once past the slop it drags in either direction.
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			if (mDragging) {
				// Moves by the change since the last event, then clamps to the range 0 to the menu
				// width.
				int x = (int) (mAboveX + ev.getX() - mLastX);
				mLastX = ev.getX();
				moveAboveTo(Math.max(0, Math.min(getMenuWidth(), x)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// 松手时过半就打开, 否则关闭
				smoothTo(mAboveX > getMenuWidth() / 2 ? getMenuWidth() : 0);
			} else if (mMenuShowing) {
				// A tap on the exposed content while the menu is open closes it.
				showContent();
			}
			mDragging = false;
			mTracking = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel returns to the end that matches the current state, undoing any partial drag.
			smoothTo(mMenuShowing ? getMenuWidth() : 0);
			mDragging = false;
			mTracking = false;
			break;
		}
		return true;
	}
}
