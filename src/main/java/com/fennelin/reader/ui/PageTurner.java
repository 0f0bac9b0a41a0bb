/*
 * Draws a corner page-curl between two stacked page frames. A drag, fling or tap near an edge
 * picks a corner, and the touch point is mapped into a frame where the grabbed corner lies on the
 * right edge. From that point the fold geometry (a fold axis plus parallel offset lines that give
 * curve control points) is recomputed into clip paths, matrices and shadow placements, and
 * dispatchDraw paints the next page, the current page and its mirrored back from them.
 * GestureDetector callbacks start and move the fold; release, fling or tap hands off to a Scroller
 * that dispatchDraw advances each frame. mStartCornor is the shared state: INVALID_VALUE means
 * idle, and turnOver resets it after swapping the frames or snapping back, reporting through
 * TurnListener, without which initToTurn never starts a turn.
 */
package com.fennelin.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class PageTurner extends ViewGroup {
	/**
	 * Value of mStartCornor while no turn is active; isTurning compares against it.
	 */
	public static final int INVALID_VALUE = -1;

	/**
	 * Corner codes kept in mStartCornor; LEFT_TOP and RIGHT_BOTTOM share one fold geometry (peak
	 * on the frame's y = 0 edge) and the other two share the mirrored one (peak on y = mHeight).
	 */
	private static final int START_CORNOR_LEFT_TOP = 1;
	private static final int START_CORNOR_LEFT_BOTTOM = 2;
	private static final int START_CORNOR_RIGHT_TOP = 3;
	private static final int START_CORNOR_RIGHT_BOTTOM = 4;
	/**
	 * Dark stop of every gradient built in initShadow; the other stops are fully transparent.
	 */
	private static final int SHADOW_DARK_COLOR = 0x7A000000;

	// 最小滑动速度
	private static final int SNAP_VELOCITY = 500;
	/**
	 * Duration in milliseconds for an auto-scroll whose horizontal distance is twice the view
	 * width; getScrollDistance scales it linearly by the real distance.
	 */
	private static final int SNAP_DURATION = 500;
	/**
	 * MOVE is set once a drag has started a turn, so later scroll events move the fold instead of
	 * trying to start one.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_MOVE = 1;

	/**
	 * Line helpers in slope-intercept form y = kx + b; a vertical line has an infinite slope (and
	 * calculateLineB gives it an infinite intercept), which the intersection and distance helpers
	 * special-case.
	 */
	private static class Calculator {
		/**
		 * Writes the crossing of lines A and B into outResult; equal slopes or two vertical lines
		 * leave it untouched. A vertical line is located by the x of its point argument and y
		 * comes from the other line, truncated to an int; otherwise x = (bB - bA) / (kA - kB),
		 * e.g. y = x and y = -x + 4 meet at (2, 2).
		 */
		public static void calculateIntersection(PointF lineAParam1, float lineASlope, float lineAB, 
				PointF lineBParam1, float lineBslope,float lineBB, PointF outResult) {
			boolean isAInfSlope = Float.isInfinite(lineASlope);
			boolean isBInfSlope = Float.isInfinite(lineBslope);
			if (lineASlope != lineBslope && !(isAInfSlope && isBInfSlope)) {
				if (isAInfSlope && !isBInfSlope && lineAParam1 != null) {
					outResult.x = lineAParam1.x;
					Calculator.calculateYFromX(lineBslope, lineBB, outResult);
				} else if (!isAInfSlope && isBInfSlope) {
					if (lineBParam1 != null) {
						outResult.x = lineBParam1.x;
						Calculator.calculateYFromX(lineASlope, lineAB, outResult);
					}
				} else {
					float intersectionX = (lineBB - lineAB) / (lineASlope - lineBslope);
					outResult.x = intersectionX;
					float intersectionY = intersectionX * lineASlope + lineAB;
					outResult.y = intersectionY;
				}
			} else {
				return;
			}
		}

		/**
		 * Intercept b = y - kx of the line with the given slope through the point.
		 */
		public static float calculateLineB(PointF diagonal, float diagonalSlope) {
			if (Float.isInfinite(diagonalSlope)) {
				return Float.POSITIVE_INFINITY;
			}

			return diagonal.y - diagonalSlope * diagonal.x;
		}

		/**
		 * Gap between two parallel lines of slope k from their intercepts, |bB - bA| / sqrt(1 +
		 * k²); the point arguments are read only for vertical lines, where the gap is their x
		 * difference.
		 */
		public static float calculateLineDistance(float k, PointF lineA, float lineAB, PointF lineB, float lineBB) {
			if (Float.isInfinite(k)) {
				return Math.abs(lineA.x - lineB.x);
			}

			return (float) (Math.abs(lineBB - lineAB) / Math.sqrt(1 + k * k));
		}

		/**
		 * Δy / Δx in float; equal x values give an infinite slope, and coinciding points give NaN.
		 */
		public static float calculateLineSlope(PointF diagonalStart, PointF diagonalEnd) {
			return (diagonalStart.y - diagonalEnd.y) / (diagonalStart.x - diagonalEnd.x);
		}

		public static void calculateMidPoint(PointF diagonalStart, PointF diagonalEnd, PointF out) {
			out.x = (diagonalStart.x + diagonalEnd.x) / 2;
			out.y = (diagonalStart.y + diagonalEnd.y) / 2;
		}

		/**
		 * Reflects srcPoint across y = kx + b rewritten as x + a·y + c = 0 with a = -1/k and c =
		 * b/k; e.g. k = 1, b = 0 maps (2, 0) to (0, 2).
		 */
		public static void calculateSymmetryPoint(float k, float b, PointF srcPoint, PointF symmetryPoint) {
			// y = kx + b　或　ax + by + c = 0;

			float a = -1 / k;
			float c = b / k;

			symmetryPoint.x = ((a * a - 1) * srcPoint.x - 2 * a * srcPoint.y - 2 * c) / (a * a + 1);
			symmetryPoint.y = ((1 - a * a) * srcPoint.y - 2 * a * srcPoint.x - 2 * a * c) / (a * a + 1);

		}

		/**
		 * Reflects srcPoint across the line through the two given points, built from their slope
		 * and midpoint.
		 */
		public static void calculateSymmetryPoint(PointF diagonalStart, PointF diagonalEnd, PointF srcPoint, PointF symmetryPoint) {
			float k = Calculator.calculateLineSlope(diagonalStart, diagonalEnd);

			PointF mid = new PointF();
			Calculator.calculateMidPoint(diagonalStart, diagonalEnd, mid);
			float b = Calculator.calculateLineB(mid, k);

			Calculator.calculateSymmetryPoint(k, b, srcPoint, symmetryPoint);
		}

		/**
		 * Euclidean distance truncated to an int (3.9 becomes 3); the distance checks in
		 * calculatePoints and turn compare this truncated value.
		 */
		public static int calculateTwoPointDistance(PointF A, PointF B) {
			float deltaX = A.x - B.x;
			float deltaY = A.y - B.y;
			return (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		}

		/**
		 * Perpendicular slope; a horizontal line (k = 0) gives an infinite slope, i.e. a vertical
		 * perpendicular.
		 */
		public static float calculateVerticalLineSlope(float k) {
			return -(1 / k);
		}

		/**
		 * Solves for x at out.y; this and calculateYFromX truncate the result to a whole number
		 * although out holds floats.
		 */
		public static void calculateXFromY(float k, float b, PointF out) {
			out.x = (int) ((out.y - b) / k);
		};

		public static void calculateYFromX(float k, float b, PointF out) {
			out.y = (int) (out.x * k + b);
		};
		
	}

	/**
	 * Measured size, refreshed in onMeasure; the fold geometry works in a frame of exactly this
	 * size.
	 */
	private int mWidth = 0;
	private int mHeight = 0;

	// 原点, 起点，固定
	private PointF mOriginPoint = new PointF();

	// 底边中点, 动点
	private PointF mBottomPoint = new PointF();

	// 触点， 动点
	private PointF mDragPoint = new PointF();

	// 右边中点, 动点
	private PointF mRightPoint = new PointF();

	// T，动点
	private PointF mBottomPoint1 = new PointF();

	// S，动点
	private PointF mBottomPoint2 = new PointF();

	// R, 动点
	private PointF mBottomPoint3 = new PointF();

	// Q, 动点
	private PointF mBottomPoint4 = new PointF();

	// M, 动点
	private PointF mMidB1B2 = new PointF(); // T,S

	// N, 动点
	private PointF mMidB3B4 = new PointF(); // R,Q

	// E, 动点
	private PointF mRightPoint1 = new PointF();

	// F, 动点
	private PointF mRightPoint2 = new PointF();

	// G, 动点
	private PointF mRightPoint3 = new PointF();

	// H, 动点
	private PointF mRightPoint4 = new PointF();

	// connect(K,L), 动点
	private PointF mMidD1D2 = new PointF();

	// I,J, 动点
	private PointF mMidD3D4 = new PointF();

	// 顶点，翻页时固定
	private PointF mPeakPoint = new PointF();

	// FA ,起始点，固定
	private PointF mFlipStartPoint = new PointF();

	// 翻页静止状态时起点
	private int mStartCornor = INVALID_VALUE;

	/**
	 * True while the Scroller drives the drag point; turn then skips mapping and clamping because
	 * scroller values already start from mDragPoint in the fold frame, and calculatePoints skips
	 * its edge adjustment.
	 */
	private boolean mAutoScrolling;

	// plusR
	private float mRotateRadian = 0;

	// r
	private float mShadowRatateRadian = 0;

	/**
	 * Spacing of the offset lines f1 and f3 from the fold axis, as a fraction of the intercept gap
	 * between the axis and its parallel through the drag point.
	 */
	private float mShortRatio = 0.2f;

	// 内容的整体矩阵
	private Matrix mCanvasMatrix = new Matrix();
	/**
	 * Carries page content from its flat position to where it lies folded over; built in
	 * calculateBgArea.
	 */
	private Matrix mBgAreaMatrix = new Matrix();

	// 需要覆盖的区域
	private Path mNextAreaPath = new Path();

	// 背面区域
	private Path mBgAreaPath = new Path();

	// 阴影长度
	private int mShadowHeight;

	// 下翻页阴影
	private GradientDrawable mBottomShadowDrawable;
	private Matrix mBottomShadowMatrix = new Matrix();

	// 上下边缘阴影
	private GradientDrawable mUpEgdeShadowDrawable;
	private GradientDrawable mBelowEgdeShadowDrawable;
	/**
	 * Thickness in pixels of the gradient strips drawn along the two folded edges.
	 */
	private int mEgdeShadowWidth = 40;

	private Matrix mUpEgdeShadowMatrix = new Matrix();
	private Matrix mBelowEgdeShadowMatrix = new Matrix();
	private Path mUpEgdeShadowPath = new Path();
	private Path mBelowEgdeShadowPath = new Path();

	/**
	 * Uses the linear interpolator set in init, so the fold moves at constant speed.
	 */
	private Scroller mScroller;

	private TurnListener mListener;
	private GestureDetector mDetector;
	private OnClickListener mClickListener;
	private int mTouchState = TOUCH_STATE_REST;

	/**
	 * Solid fill painted under the translucent mirrored page back.
	 */
	private int mBgColor;

	/**
	 * Refilled from getDrawingRect each frame; the back-page layer and the mirror matrix are sized
	 * by it.
	 */
	private Rect mDrawingRect = new Rect();

	public PageTurner(Context context) {
		super(context);
		init(context);
	}

	public PageTurner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageTurner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Field initializers run before the constructor body, so this is already set when init hands
	 * it to the GestureDetector.
	 */
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		public boolean onDown(MotionEvent e) {
			return PageTurner.this.onDown(e);
		};

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return PageTurner.this.onFling(e1, e2, velocityX, velocityY);
		};

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return PageTurner.this.onScroll(e1, e2, distanceX, distanceY);
		};

		public boolean onSingleTapUp(MotionEvent e) {
			return PageTurner.this.onSingleTapUp(e);
		};

	};

	/**
	 * Index 0 is always the current page and index 1 the next; turnOver reorders these two frames
	 * instead of creating new ones, and setWillNotDraw(true) skips the frames' own onDraw so only
	 * their content paints.
	 */
	private void addPage() {
		Context context = getContext();
		for (int i = 0; i < 2; i++) {
			FrameLayout page = new FrameLayout(context);
			page.setDrawingCacheEnabled(true);
			page.setWillNotDraw(true);
			addView(page, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Scrolls from the current drag point toward the target from getScrollDistance and invalidates
	 * so dispatchDraw advances the Scroller; with nothing to scroll the turn ends at once as not
	 * turned.
	 */
	private void beginToAutoTurn(int currentX, int currentY, int velocityX) {
		int[] scrollDistance = getScrollDistance(currentX, currentY, velocityX);
		if (scrollDistance != null && scrollDistance.length == 3) {
			mAutoScrolling = true;
			mScroller.startScroll((int) mDragPoint.x, (int) mDragPoint.y, scrollDistance[0], scrollDistance[1], scrollDistance[2]);
			invalidate();
		} else {
			mAutoScrolling = false;
			turnOver(false);
		}

	}

	/**
	 * Refuses while a turn is in progress; otherwise sets up the corner through initToTurn and, if
	 * accepted, lays out the first fold at the touch point.
	 */
	private boolean beginToTurn(int currentX, int currentY) {
		boolean isTurning = false;

		if (isTurning()) {
			return false;
		}

		isTurning = initToTurn(currentX, currentY);
		if (isTurning) {
			turn(currentX, currentY);
			return true;
		}

		return false;
	}

	/**
	 * Outline of the folded-over flap through M, S, Q, C, H, F and K, each y flipped with mHeight
	 * - y into drawing coordinates.
	 */
	private void calculateBgArea() {
		mBgAreaPath.reset();
		mBgAreaMatrix.reset();

		mBgAreaPath.moveTo(mMidB1B2.x, mHeight - mMidB1B2.y);

		mBgAreaPath.quadTo(mBottomPoint2.x, mHeight - mBottomPoint2.y, mBottomPoint4.x, mHeight - mBottomPoint4.y);
		mBgAreaPath.lineTo(mDragPoint.x, mHeight - mDragPoint.y);
		mBgAreaPath.lineTo(mRightPoint4.x, mHeight - mRightPoint4.y);

		mBgAreaPath.quadTo(mRightPoint2.x, mHeight - mRightPoint2.y, mMidD1D2.x, mHeight - mMidD1D2.y);
		mBgAreaPath.lineTo(mMidB1B2.x, mHeight - mMidB1B2.y);

		mBgAreaMatrix.postConcat(mCanvasMatrix);

		// After the corner rotation, the page turns by twice the fold angle about the fixed start
		// corner, then is shifted so that corner's drawing position lands on the drag point's.
		mBgAreaMatrix.postRotate((float) Math.toDegrees(mRotateRadian), mFlipStartPoint.x, mHeight - mFlipStartPoint.y);

		mBgAreaMatrix.postTranslate(mDragPoint.x - mFlipStartPoint.x, mFlipStartPoint.y - mDragPoint.y);
	}

	/**
	 * Region between the fold curves and the grabbed corner where the next page is revealed; T and
	 * E act as curve control points so the edges bend into M and G.
	 */
	private void calculateNextArea() {
		mNextAreaPath.reset();

		// R, T, M, K, E, G, Op ,R

		mNextAreaPath.moveTo(mBottomPoint3.x, mHeight - mBottomPoint3.y);

		mNextAreaPath.quadTo(mBottomPoint1.x, mHeight - mBottomPoint1.y, mMidB1B2.x, mHeight - mMidB1B2.y);
		mNextAreaPath.lineTo(mMidD1D2.x, mHeight - mMidD1D2.y);
		mNextAreaPath.quadTo(mRightPoint1.x, mHeight - mRightPoint1.y, mRightPoint3.x, mHeight - mRightPoint3.y);

		mNextAreaPath.lineTo(mPeakPoint.x, mHeight - mPeakPoint.y);
		mNextAreaPath.lineTo(mBottomPoint3.x, mHeight - mBottomPoint3.y);
	}

	/**
	 * Recomputes every fold point from C (mDragPoint) and the peak A, then rebuilds shadows, next
	 * area and back area, all of which read those points. The fold axis is the perpendicular
	 * bisector of CA. Returns false, leaving the old paths, when C is closer to A than
	 * mMinCornerHeight; turn then ends the turn as not turned, which is also how a snap-back to
	 * the peak finishes.
	 */
	private boolean calculatePoints() {

		// C到顶点距离不能太近
		int distanceCA = Calculator.calculateTwoPointDistance(mDragPoint, mPeakPoint);
		if (distanceCA < mMinCornerHeight) {
			return false;
		}
		// 触点到顶点连线的斜率
		float k = Calculator.calculateLineSlope(mDragPoint, mPeakPoint);

		// 旋转轴的斜率
		float k1 = Calculator.calculateVerticalLineSlope(k);

		PointF topMidOfDiagonal = new PointF();
		Calculator.calculateMidPoint(mDragPoint, mPeakPoint, topMidOfDiagonal);
		// ak_b is the fold axis intercept, ca_b the line CA through the peak, and ac_b the
		// parallel to the axis through C.
		float ak_b = Calculator.calculateLineB(topMidOfDiagonal, k1);
		float ca_b = Calculator.calculateLineB(mPeakPoint, k);
		float ac_b = Calculator.calculateLineB(mDragPoint, k1);

		// E.g. ak_b = 600 and ac_b = 400 give 200 × 0.2 = 40, so f1 sits 40 and f3 80 from the
		// axis in intercept.
		float bkTof1f2IndexMulRatio = ak_b - ac_b;
		bkTof1f2IndexMulRatio = Math.abs(bkTof1f2IndexMulRatio) * mShortRatio;

		int shadowHeight = 0;

		// Peak at (mWidth, mHeight): the offset lines take smaller intercepts, and B lies on y =
		// mHeight while D lies on x = mWidth.
		if (mStartCornor != START_CORNOR_RIGHT_BOTTOM && mStartCornor != START_CORNOR_LEFT_TOP) {

			float f1_b = ak_b - bkTof1f2IndexMulRatio;
			// While dragging, if f3's intercept (f1_b minus the offset) drops below mHeight, C is
			// moved along line CA to where the parallel with intercept midPointB crosses it, and
			// the axis and offset are recomputed; e.g. mHeight = 800 and ak_b = 780 give midPointB
			// = 800 - 10 × 3 = 770.
			if (!mAutoScrolling && f1_b - bkTof1f2IndexMulRatio < mHeight) {
				float midPointB = mHeight - Math.abs((ak_b - mHeight) / 2) * 3;
				Calculator.calculateIntersection(null, k1, midPointB, null, k, ca_b, mDragPoint);

				Calculator.calculateMidPoint(mDragPoint, mPeakPoint, topMidOfDiagonal);
				ak_b = Calculator.calculateLineB(topMidOfDiagonal, k1);

				bkTof1f2IndexMulRatio = ak_b - midPointB;
				bkTof1f2IndexMulRatio = Math.abs(bkTof1f2IndexMulRatio) * mShortRatio;
				f1_b = ak_b - bkTof1f2IndexMulRatio;
			}

			// Fold angle from the axis slope; the page back turns by twice it, which mirrors it
			// across the axis.
			mShadowRatateRadian = -(float) (Math.PI / 2 + Math.atan(k1));
			mRotateRadian = 2 * mShadowRatateRadian;

			// B
			mBottomPoint.y = mHeight;
			Calculator.calculateXFromY(k1, ak_b, mBottomPoint);

			// D
			mRightPoint.x = mWidth;
			Calculator.calculateYFromX(k1, ak_b, mRightPoint);

			// Lines from C through B and through D; the offset lines are intersected with them to
			// get S, Q, F and H.
			float k_cb = Calculator.calculateLineSlope(mDragPoint, mBottomPoint);
			float b_cb = Calculator.calculateLineB(mBottomPoint, k_cb);

			float k_cd = Calculator.calculateLineSlope(mDragPoint, mRightPoint);
			float b_cd = Calculator.calculateLineB(mRightPoint, k_cd);

			// T,S
			mBottomPoint1.y = mHeight;
			// Each pair is an offset line's crossing with the page edge plus its crossing with the
			// matching line from C; the midpoints join the two curves in the area paths.
			Calculator.calculateXFromY(k1, f1_b, mBottomPoint1);
			Calculator.calculateIntersection(mBottomPoint1, k1, f1_b, mDragPoint, k_cb, b_cb, mBottomPoint2);
			Calculator.calculateMidPoint(mBottomPoint1, mBottomPoint2, mMidB1B2);

			// R,Q
			float f3_b = f1_b - bkTof1f2IndexMulRatio;
			mBottomPoint3.y = mHeight;
			Calculator.calculateXFromY(k1, f3_b, mBottomPoint3);
			Calculator.calculateIntersection(mBottomPoint3, k1, f3_b, mDragPoint, k_cb, b_cb, mBottomPoint4);
			Calculator.calculateMidPoint(mBottomPoint3, mBottomPoint4, mMidB3B4);

			// E,F
			mRightPoint1.x = mWidth;
			Calculator.calculateYFromX(k1, f1_b, mRightPoint1);
			Calculator.calculateIntersection(mRightPoint1, k1, f1_b, mDragPoint, k_cd, b_cd, mRightPoint2);
			Calculator.calculateMidPoint(mRightPoint1, mRightPoint2, mMidD1D2);

			// G,H
			mRightPoint3.x = mWidth;
			Calculator.calculateYFromX(k1, f3_b, mRightPoint3);
			Calculator.calculateIntersection(mRightPoint3, k1, f3_b, mDragPoint, k_cd, b_cd, mRightPoint4);
			Calculator.calculateMidPoint(mRightPoint3, mRightPoint4, mMidD3D4);

			// Bottom shadow width: 1.5 times the perpendicular gap between the axis and f3.
			shadowHeight = (int) (Calculator.calculateLineDistance(k1, mRightPoint, ak_b, mRightPoint3, f3_b) * 1.5f);
		} else {
			// Mirrored case with the peak at (mWidth, 0): intercepts grow, D lies on y = 0 and B
			// on x = mWidth.
			float f1_b = ak_b + bkTof1f2IndexMulRatio;

			// Same adjustment mirrored, triggered when f3's intercept would exceed 0; e.g. ak_b =
			// 20 gives midPointB = 30.
			if (!mAutoScrolling && f1_b > -bkTof1f2IndexMulRatio) {
				float midPointB = Math.abs(ak_b / 2) * 3;
				Calculator.calculateIntersection(null, k1, midPointB, null, k, ca_b, mDragPoint);

				Calculator.calculateMidPoint(mDragPoint, mPeakPoint, topMidOfDiagonal);
				ak_b = Calculator.calculateLineB(topMidOfDiagonal, k1);

				bkTof1f2IndexMulRatio = ak_b - midPointB;
				bkTof1f2IndexMulRatio = Math.abs(bkTof1f2IndexMulRatio) * mShortRatio;
				f1_b = ak_b + bkTof1f2IndexMulRatio;
			}

			mShadowRatateRadian = (float) (Math.PI / 2 - Math.atan(k1));
			mRotateRadian = 2 * mShadowRatateRadian;

			// D
			mRightPoint.y = 0;
			Calculator.calculateXFromY(k1, ak_b, mRightPoint);

			// B
			mBottomPoint.x = mWidth;
			Calculator.calculateYFromX(k1, ak_b, mBottomPoint);

			float k_cd = Calculator.calculateLineSlope(mDragPoint, mRightPoint);
			float b_cd = Calculator.calculateLineB(mRightPoint, k_cd);

			float k_cb = Calculator.calculateLineSlope(mDragPoint, mBottomPoint);
			float b_cb = Calculator.calculateLineB(mBottomPoint, k_cb);

			// E,F
			mRightPoint1.y = 0;
			Calculator.calculateXFromY(k1, f1_b, mRightPoint1);
			Calculator.calculateIntersection(mRightPoint1, k1, f1_b, mDragPoint, k_cd, b_cd, mRightPoint2);
			Calculator.calculateMidPoint(mRightPoint1, mRightPoint2, mMidD1D2);

			// G,H
			float f3_b = f1_b + bkTof1f2IndexMulRatio;
			mRightPoint3.y = 0;
			Calculator.calculateXFromY(k1, f3_b, mRightPoint3);
			Calculator.calculateIntersection(mRightPoint3, k1, f3_b, mDragPoint, k_cd, b_cd, mRightPoint4);
			Calculator.calculateMidPoint(mRightPoint3, mRightPoint4, mMidD3D4);

			// T,S
			mBottomPoint1.x = mWidth;
			Calculator.calculateYFromX(k1, f1_b, mBottomPoint1);
			Calculator.calculateIntersection(mBottomPoint1, k1, f1_b, mDragPoint, k_cb, b_cb, mBottomPoint2);
			Calculator.calculateMidPoint(mBottomPoint1, mBottomPoint2, mMidB1B2);

			// R,Q
			mBottomPoint3.x = mWidth;
			Calculator.calculateYFromX(k1, f3_b, mBottomPoint3);
			Calculator.calculateIntersection(mBottomPoint3, k1, f3_b, mDragPoint, k_cb, b_cb, mBottomPoint4);
			Calculator.calculateMidPoint(mBottomPoint3, mBottomPoint4, mMidB3B4);

			shadowHeight = (int) (Calculator.calculateLineDistance(k1, mRightPoint, ak_b, mRightPoint3, f3_b) * 1.5f);

		}

		calculateShadow(shadowHeight);

		calculateNextArea();

		calculateBgArea();

		return true;
	}

	/**
	 * The bottom shadow is a band shadowHeight wide and at least mShadowHeight (the view diagonal)
	 * long, rotated by the fold angle about a pivot that lands on T in the first case or E in the
	 * second. Each edge strip is rotated by the page angle about a pivot that is then moved onto
	 * C, and its path cuts one end at 45 degrees so the two strips join at the corner.
	 */
	private void calculateShadow(int shadowHeight) {
		mBottomShadowMatrix.reset();
		mUpEgdeShadowMatrix.reset();
		mUpEgdeShadowPath.reset();

		mBelowEgdeShadowMatrix.reset();
		mBelowEgdeShadowPath.reset();

		if (mStartCornor != START_CORNOR_RIGHT_BOTTOM && mStartCornor != START_CORNOR_LEFT_TOP) {
			mBottomShadowDrawable.setBounds(0, -shadowHeight, shadowHeight, mShadowHeight);
			mBottomShadowMatrix.postRotate((float) Math.toDegrees(mShadowRatateRadian), shadowHeight / 2, 0);
			mBottomShadowMatrix.postTranslate(mBottomPoint1.x - shadowHeight / 2, 0);

			mUpEgdeShadowDrawable.setBounds(-mEgdeShadowWidth, mHeight - (int) (mDragPoint.y + mEgdeShadowWidth), mShadowHeight, (int)(mHeight - mDragPoint.y));
			Rect bound = mUpEgdeShadowDrawable.getBounds();
			float pivotX = bound.left + mEgdeShadowWidth / 2;
			float pivotY = bound.centerY();
			mUpEgdeShadowMatrix.postRotate((float) Math.toDegrees(mRotateRadian), pivotX, pivotY);
			mUpEgdeShadowMatrix.postTranslate(mDragPoint.x - pivotX, mHeight - mDragPoint.y - pivotY);
			mUpEgdeShadowPath.moveTo(bound.left, bound.top);
			mUpEgdeShadowPath.lineTo(bound.right, bound.top);
			mUpEgdeShadowPath.lineTo(bound.right, bound.bottom);
			mUpEgdeShadowPath.lineTo(bound.left + mEgdeShadowWidth, bound.bottom);
			mUpEgdeShadowPath.close();

			mBelowEgdeShadowDrawable.setBounds(0, (int) (mHeight - (mDragPoint.y + mEgdeShadowWidth)), mEgdeShadowWidth, mHeight - (int) (mDragPoint.y - mShadowHeight));
			bound = mBelowEgdeShadowDrawable.getBounds();
			pivotX = bound.centerX();
			pivotY = bound.top + mEgdeShadowWidth / 2;
			mBelowEgdeShadowMatrix.postRotate((float) Math.toDegrees(mRotateRadian), pivotX, pivotY);
			mBelowEgdeShadowMatrix.postTranslate(mDragPoint.x - pivotX, mHeight - mDragPoint.y - pivotY);
			mBelowEgdeShadowPath.moveTo(bound.left, bound.top);
			mBelowEgdeShadowPath.lineTo(bound.right, bound.top + mEgdeShadowWidth);
			mBelowEgdeShadowPath.lineTo(bound.right, bound.bottom);
			mBelowEgdeShadowPath.lineTo(bound.left, bound.bottom);
			mBelowEgdeShadowPath.close();
		} else {
			mBottomShadowDrawable.setBounds(0, mHeight - mShadowHeight, shadowHeight, mHeight + shadowHeight);
			mBottomShadowMatrix.postRotate((float) Math.toDegrees(mShadowRatateRadian), shadowHeight / 2, mHeight);
			mBottomShadowMatrix.postTranslate(mRightPoint1.x - shadowHeight / 2, 0);

			// 上
			mUpEgdeShadowDrawable.setBounds(0, mHeight - mShadowHeight, mEgdeShadowWidth, mHeight - ((int) mDragPoint.y - mEgdeShadowWidth));
			Rect bound = mUpEgdeShadowDrawable.getBounds();
			float pivotX = bound.centerX();
			float pivotY = bound.bottom - mEgdeShadowWidth / 2;
			mUpEgdeShadowMatrix.postRotate((float) Math.toDegrees(mRotateRadian), pivotX, pivotY);
			mUpEgdeShadowMatrix.postTranslate(mDragPoint.x - pivotX, mHeight - mDragPoint.y - pivotY);
			mUpEgdeShadowPath.moveTo(bound.left, bound.top);
			mUpEgdeShadowPath.lineTo(bound.right, bound.top);
			mUpEgdeShadowPath.lineTo(bound.right, bound.bottom - mEgdeShadowWidth);
			mUpEgdeShadowPath.lineTo(bound.left, bound.bottom);
			mUpEgdeShadowPath.close();

			// 下
			mBelowEgdeShadowDrawable.setBounds(mEgdeShadowWidth, mHeight - (int) mDragPoint.y, mShadowHeight, mHeight - (int) (mDragPoint.y - mEgdeShadowWidth));
			bound = mBelowEgdeShadowDrawable.getBounds();
			pivotX = bound.left + mEgdeShadowWidth / 2;
			pivotY = bound.centerY();
			mBelowEgdeShadowMatrix.postRotate((float) Math.toDegrees(mRotateRadian), pivotX, pivotY);
			mBelowEgdeShadowMatrix.postTranslate(mDragPoint.x - pivotX, mHeight - mDragPoint.y - pivotY);
			mBelowEgdeShadowPath.moveTo(bound.left + mEgdeShadowWidth, bound.top);
			mBelowEgdeShadowPath.lineTo(bound.right, bound.top);
			mBelowEgdeShadowPath.lineTo(bound.right, bound.bottom);
			mBelowEgdeShadowPath.lineTo(bound.left, bound.bottom);
			mBelowEgdeShadowPath.close();
		}
	}

	/**
	 * Draws the next page (child 1) inside the revealed region, then the current page (child 0)
	 * and both edge strips outside it, so the strips show only over the current page.
	 * Concatenating mCanvasMatrix again cancels the 180-degree turn applied in dispatchDraw for
	 * left corners, keeping page content upright while the clip paths stay in the turned frame.
	 */
	private void drawCurrent(Canvas canvas) {
		canvas.save();
		canvas.clipPath(mNextAreaPath);
		canvas.concat(mCanvasMatrix);
		drawChild(canvas, getChildAt(1), getDrawingTime());
		canvas.restore();

		canvas.save();
		canvas.clipPath(mNextAreaPath, Region.Op.DIFFERENCE);
		canvas.save();
		canvas.concat(mCanvasMatrix);
		drawChild(canvas, getChildAt(0), getDrawingTime());
		canvas.restore();

		// 画上边缘
		canvas.save();
		// 放回_A点
		canvas.concat(mUpEgdeShadowMatrix);
		canvas.clipPath(mUpEgdeShadowPath);
		mUpEgdeShadowDrawable.draw(canvas);
		canvas.restore();

		// 画下边缘
		canvas.save();
		// 放回_A点
		canvas.concat(mBelowEgdeShadowMatrix);
		canvas.clipPath(mBelowEgdeShadowPath);
		mBelowEgdeShadowDrawable.draw(canvas);
		canvas.restore();

		canvas.restore();
	}

	/**
	 * Inside the flap outline fills mBgColor, then draws the view background and current page
	 * mirrored and moved into place on a layer at alpha 102 of 255, so the fill shows through; the
	 * bottom shadow is drawn last without the flap clip.
	 */
	private void drawCurrentBack(Canvas canvas) {
		canvas.save();
		// 切割BgAreaPath
		canvas.clipPath(mBgAreaPath);

		canvas.drawColor(mBgColor);

		Rect rect = mDrawingRect;
		canvas.saveLayerAlpha(rect.left, rect.top, rect.right, rect.bottom, 102, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

		// 放回_A点
		canvas.concat(mBgAreaMatrix);
		// 翻面
		canvas.concat(getBackMatrix());

		Drawable bg = getBackground();
		if (bg != null) {
			bg.draw(canvas);
		}
		drawChild(canvas, getChildAt(0), getDrawingTime());
		canvas.restore();
		canvas.restore();

		canvas.save();
		// 放回_A点
		canvas.concat(mBottomShadowMatrix);
		mBottomShadowDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Maps each corner of mDrawingRect to its left-right counterpart, i.e. a horizontal flip
	 * inside the rect; src.length >> 1 is the four point pairs.
	 */
	private Matrix getBackMatrix() {
		Rect rect = mDrawingRect;
		float[] src = { rect.left, rect.top, rect.right, rect.top, rect.left, rect.bottom, rect.right, rect.bottom };
		float[] dest = { rect.right, rect.top, rect.left, rect.top, rect.right, rect.bottom, rect.left, rect.bottom };
		Matrix matrix = new Matrix();
		matrix.setPolyToPoly(src, 0, dest, 0, src.length >> 1);
		return matrix;
	}

	/**
	 * Chooses between finishing the turn and snapping back and returns {dx, dy, duration} for the
	 * Scroller, or null when already at the target. Left corners turn over on a rightward fling
	 * faster than SNAP_VELOCITY, or on a release right of centre without a fast leftward fling;
	 * right corners mirror this.
	 */
	private int[] getScrollDistance(int currentX, int currentY, int velocityX) {
		boolean needTurnOver = false;
		int startX = (int) mDragPoint.x;
		int startY = (int) mDragPoint.y;
		int endX = 0;
		int endY = 0;

		switch (mStartCornor) {
		case START_CORNOR_LEFT_TOP:
		case START_CORNOR_LEFT_BOTTOM:
			if (velocityX > SNAP_VELOCITY) {
				needTurnOver = true;
			} else if (velocityX >= -SNAP_VELOCITY && currentX > mWidth / 2) {
				needTurnOver = true;
			}
			break;
		case START_CORNOR_RIGHT_TOP:
		case START_CORNOR_RIGHT_BOTTOM:
			if (velocityX < -SNAP_VELOCITY) {
				needTurnOver = true;
			} else if (velocityX <= SNAP_VELOCITY && currentX < mWidth / 2) {
				needTurnOver = true;
			}
			break;
		}
		// Turning over sends C's x to -mWidth at its current height; snapping back sends C to the
		// peak.
		if (needTurnOver) {
			// 100% turnOver
			endX = -startX - mWidth;
			endY = 0;
		} else {
			// full back
			endX = (int) mPeakPoint.x - startX;
			endY = (int) mPeakPoint.y - startY;
		}
		if (endX == 0 && endY == 0) {
			return null;
		}
		int duration = 0;
		// E.g. width 1000: turning from C.x = 400 gives dx = -1400 and |500 × (-1400 / 2000)| =
		// 350 ms; snapping back from 600 gives dx = 400 and 100 ms.
		duration = (int) (SNAP_DURATION * (((float) endX) / (2 * mWidth)));
		duration = Math.abs(duration);
		return new int[] { endX, endY, duration };
	}

	private void init(Context context) {
		mScroller = new Scroller(context, new Interpolator() {
			public float getInterpolation(float input) {
				return input;
			}
		});
		mDetector = new GestureDetector(mGestureListener);

		addPage();
	}

	/**
	 * For left corners turns the whole drawing 180 degrees about the centre; with
	 * toNewCoordinate's x flip, the fold math can always place the grabbed corner at x = mWidth.
	 */
	private void initCanvas() {
		mCanvasMatrix.reset();

		switch (mStartCornor) {
		case START_CORNOR_LEFT_BOTTOM:
		case START_CORNOR_LEFT_TOP:
			mCanvasMatrix.postRotate(-180, mWidth / 2, mHeight / 2);
			break;
		}
	}

	/**
	 * Reads mStartCornor, so initToTurn calls it after choosing the corner; the edge gradients
	 * point differently for the two corner pairs because their strips are rotated differently.
	 */
	private void initShadow() {
		mBottomShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x00000000, SHADOW_DARK_COLOR, 0x00000000 });
		mBottomShadowDrawable.setShape(GradientDrawable.RECTANGLE);
		mBottomShadowDrawable.setGradientRadius((float) (60 * Math.sqrt(2)));

		switch (mStartCornor) {
		case START_CORNOR_LEFT_TOP:
		case START_CORNOR_RIGHT_BOTTOM:
			mUpEgdeShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { SHADOW_DARK_COLOR, 0x00000000 });
			mBelowEgdeShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { SHADOW_DARK_COLOR, 0x00000000 });
			break;
		case START_CORNOR_LEFT_BOTTOM:
		case START_CORNOR_RIGHT_TOP:
			mUpEgdeShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { SHADOW_DARK_COLOR, 0x00000000 });
			mBelowEgdeShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { SHADOW_DARK_COLOR, 0x00000000 });
			break;
		default:
			break;
		}

		mUpEgdeShadowDrawable.setShape(GradientDrawable.RECTANGLE);
		mUpEgdeShadowDrawable.setGradientRadius((float) (60 * Math.sqrt(2)));

		mBelowEgdeShadowDrawable.setShape(GradientDrawable.RECTANGLE);
		mBelowEgdeShadowDrawable.setGradientRadius((float) (60 * Math.sqrt(2)));
	}

	/**
	 * Starts only when (x, y) is outside the centre rectangle inset by a quarter of each
	 * dimension; e.g. 1000 × 1600 needs x ≤ 250 or ≥ 750, or y ≤ 400 or ≥ 1200. The corner is
	 * picked by halves, the listener may veto, then the fixed corner, peak, canvas matrix and
	 * shadows are set.
	 */
	private boolean initToTurn(int x, int y) {
		int width = mWidth;
		int height = mHeight;

		if (!(x > mEffectiveDistanceX && x < width - mEffectiveDistanceX && y > mEffectiveDistanceY && y < height - mEffectiveDistanceY)) {
			int halfWidth = width / 2;
			boolean isTop = y < height / 2;
			boolean isLeft = x < halfWidth;
			if (isTop && isLeft) {
				mStartCornor = START_CORNOR_LEFT_TOP;
			} else if (isTop && !isLeft) {
				mStartCornor = START_CORNOR_RIGHT_TOP;
			} else if (!isTop && isLeft) {
				mStartCornor = START_CORNOR_LEFT_BOTTOM;
			} else {
				mStartCornor = START_CORNOR_RIGHT_BOTTOM;
			}

			// Runs after mStartCornor is set because isTurnNext reads it; a missing listener or a
			// false answer returns to idle.
			if (mListener == null || !mListener.onWillTurn(getCurrentPage(), getNextPage(), isTurnNext())) {
				mStartCornor = INVALID_VALUE;
				return false;
			}

			// In the fold frame the peak is always the grabbed corner on x = mWidth, and
			// mFlipStartPoint is the x = 0 corner of the same horizontal edge.
			switch (mStartCornor) {
			case START_CORNOR_LEFT_TOP:
			case START_CORNOR_RIGHT_BOTTOM:
				mFlipStartPoint.x = 0;
				mFlipStartPoint.y = 0;
				mPeakPoint.x = mWidth;
				mPeakPoint.y = 0;
				break;
			case START_CORNOR_LEFT_BOTTOM:
			case START_CORNOR_RIGHT_TOP:
				mFlipStartPoint.x = 0;
				mFlipStartPoint.y = mHeight;
				mPeakPoint.x = mWidth;
				mPeakPoint.y = mHeight;
				break;
			}

			initCanvas();

			initShadow();

			return true;
		}
		mStartCornor = INVALID_VALUE;
		return false;
	}

	/**
	 * Right-side corners turn forward; left-side corners turn back.
	 */
	private boolean isTurnNext() {
		return mStartCornor == START_CORNOR_RIGHT_BOTTOM || mStartCornor == START_CORNOR_RIGHT_TOP;
	}

	private boolean isTurning() {
		return mStartCornor != INVALID_VALUE;
	}

	/**
	 * Returning true on down lets GestureDetector go on to report scroll, fling and tap.
	 */
	private boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * A fling can start a turn if scrolling had not; the auto-turn then uses the fling's
	 * horizontal velocity.
	 */
	private boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int x = (int) e2.getX();
		int y = (int) e2.getY();

		if (mTouchState != TOUCH_STATE_MOVE) {
			if (beginToTurn(x, y)) {
				mTouchState = TOUCH_STATE_MOVE;
			}
		}
		if (mTouchState == TOUCH_STATE_MOVE) {
			beginToAutoTurn(x, y, (int) velocityX);
		}
		return true;
	}

	/**
	 * Dumps the fold points, corner and angles to standard output.
	 */
	private void printPoint() {
		System.out.println("##############start###############");
		System.out.println("A:" + mOriginPoint.x + ", " + mOriginPoint.y);
		System.out.println("B:" + mBottomPoint.x + ", " + mBottomPoint.y);
		System.out.println("C:" + mDragPoint.x + ", " + mDragPoint.y);
		System.out.println("D:" + mRightPoint.x + ", " + mRightPoint.y);

		System.out.println("cornor:" + mStartCornor);

		System.out.println("mShadowRatateRadian:" + mShadowRatateRadian);
		System.out.println("mRotateRadian:" + mRotateRadian);

		System.out.println("D1:" + mRightPoint1.x + ", " + mRightPoint1.y);
		System.out.println("D2:" + mRightPoint2.x + ", " + mRightPoint2.y);
		System.out.println("D3:" + mRightPoint3.x + ", " + mRightPoint3.y);
		System.out.println("D4:" + mRightPoint4.x + ", " + mRightPoint4.y);
		System.out.println("mMidD1D2:" + mMidD1D2.x + ", " + mMidD1D2.y);
		System.out.println("mMidD3D4:" + mMidD3D4.x + ", " + mMidD3D4.y);
		System.out.println("B1:" + mBottomPoint1.x + ", " + mBottomPoint1.y);
		System.out.println("B2:" + mBottomPoint2.x + ", " + mBottomPoint2.y);
		System.out.println("B3:" + mBottomPoint3.x + ", " + mBottomPoint3.y);
		System.out.println("B4:" + mBottomPoint4.x + ", " + mBottomPoint4.y);
		System.out.println("mMidB1B2:" + mMidB1B2.x + ", " + mMidB1B2.y);
		System.out.println("mMidB3B4:" + mMidB3B4.x + ", " + mMidB3B4.y);

		System.out.println("*************end***************");

	}

	/**
	 * Screen to fold frame: left corners mirror x, right corners mirror y; paths return through
	 * mHeight - y and, for left corners, the 180-degree canvas turn.
	 */
	private void toNewCoordinate(PointF pointF) {
		switch (mStartCornor) {
		case START_CORNOR_LEFT_BOTTOM:
		case START_CORNOR_LEFT_TOP:
			pointF.x = mWidth - pointF.x;
			break;
		case START_CORNOR_RIGHT_BOTTOM:
		case START_CORNOR_RIGHT_TOP:
			pointF.y = mHeight - pointF.y;
			break;
		}
	}

	private void toStaticCoordinate(PointF pointF) {
	}

	/**
	 * Moves C and redraws. Manual drags are first mapped, clamped into the view, held between
	 * mMinCornerHeight and mMaxCornerHeight vertically from the peak, and pulled onto a circle of
	 * radius mWidth around mFlipStartPoint so the fold reaches no further than the page width.
	 */
	private void turn(float x, float y) {
		if (mStartCornor == INVALID_VALUE) {
			return;
		}

		mDragPoint.x = x;
		mDragPoint.y = y;

		if (!mAutoScrolling) {
			toNewCoordinate(mDragPoint);
			if (mDragPoint.x < 0) {
				mDragPoint.x = 0;
			} else if (mDragPoint.x > mWidth) {
				mDragPoint.x = mWidth;
			}

			if (mDragPoint.y < 0) {
				mDragPoint.y = 0;
			} else if (mDragPoint.y > mHeight) {
				mDragPoint.y = mHeight;
			}

			// E.g. peak y = 800 and mMinCornerHeight = 80: a drag at y = 760 (40 away) moves to
			// |80 - 800| = 720; with peak y = 0 it becomes 80.
			float deltaY = Math.abs(mDragPoint.y - mPeakPoint.y);
			if (deltaY > this.mMaxCornerHeight) {
				deltaY = mMaxCornerHeight - mPeakPoint.y;
				deltaY = Math.abs(deltaY);
				mDragPoint.y = deltaY;
			} else if (deltaY < this.mMinCornerHeight) {
				deltaY = mMinCornerHeight - mPeakPoint.y;
				deltaY = Math.abs(deltaY);
				mDragPoint.y = deltaY;
			}

			// Keeps the angle from the start corner but sets the length to mWidth; y goes up or
			// down by which edge the start corner sits on.
			if (Calculator.calculateTwoPointDistance(mDragPoint, mFlipStartPoint) > mWidth) {
				double cornerRadian;
				cornerRadian = Math.atan2(Math.abs(mDragPoint.y - mFlipStartPoint.y), Math.abs(mDragPoint.x - mFlipStartPoint.x));
				mDragPoint.x = (float) (mFlipStartPoint.x + mWidth * Math.cos(cornerRadian));
				if (mStartCornor == START_CORNOR_RIGHT_BOTTOM || mStartCornor == START_CORNOR_LEFT_TOP) {
					mDragPoint.y = (float) (mFlipStartPoint.y + mWidth * Math.sin(cornerRadian));
				} else {
					mDragPoint.y = (float) (mFlipStartPoint.y - mWidth * Math.sin(cornerRadian));
				}
			}
		}

		if (calculatePoints()) {
			invalidate();
		} else {
			turnOver(false);
		}
	}

	/**
	 * Stops any scroll and ends the turn. When turned, child 0 moves to the end so the former next
	 * frame becomes current and onTurned gets it; otherwise onNotTurned fires only if a turn was
	 * active. isTurnNext is read before mStartCornor is reset, so the direction reported is the
	 * finished turn's.
	 */
	private void turnOver(boolean toRight) {
		mAutoScrolling = false;
		if (!mScroller.isFinished()) {
			mScroller.forceFinished(true);
		}

		if (toRight) {
			View view = getChildAt(0);
			detachViewFromParent(0);
			attachViewToParent(view, -1, view.getLayoutParams());
			mListener.onTurned(getCurrentPage(), isTurnNext());
		} else if (mStartCornor != INVALID_VALUE) {
			mListener.onNotTurned(getCurrentPage(), isTurnNext());
		}
		mStartCornor = INVALID_VALUE;
		invalidate();
	}

	/**
	 * While turning, draws the fold and then steps the Scroller; turn invalidates, so frames
	 * repeat until the scroll completes. When idle only the current frame is drawn.
	 */
	public void dispatchDraw(Canvas canvas) {
		canvas.save();

		getDrawingRect(mDrawingRect);
		canvas.clipRect(mDrawingRect);
		if (isTurning()) {
			canvas.concat(mCanvasMatrix);
			drawCurrent(canvas);
			drawCurrentBack(canvas);

			if (mAutoScrolling) {
				if (mScroller.computeScrollOffset()) { // 如果滚动没有结束
					turn(mScroller.getCurrX(), mScroller.getCurrY());
				} else {
					turnOver(mScroller.getFinalX() < 0); // 终点在页外才是翻过去, 否则是弹回原位
				}
			}
		} else {
			drawChild(canvas, getChildAt(0), getDrawingTime());
		}

		canvas.restore();
	}

	/**
	 * Ends any turn immediately as not turned.
	 */
	public void forceStop() {
		turnOver(false);
	}

	/**
	 * The listener-supplied view inside the current frame, or null if setTurnListener has not
	 * filled it, since getChildAt returns null past the end.
	 */
	public View getCurrentPage() {
		return ((FrameLayout) getChildAt(0)).getChildAt(0);
	}

	public View getNextPage() {
		return ((FrameLayout) getChildAt(1)).getChildAt(0);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Places each child at the padding origin at its measured size.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int left = getPaddingLeft();
		final int top = getPaddingTop();
		for (int i = 0, size = getChildCount(); i < size; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(left, top, left + w, top + h);
		}
	}

	/**
	 * Recomputes derived sizes only when the measured size changes; e.g. 1000 × 1600 gives edge
	 * zones 250 and 400, shadow length 1886 and a corner range of 160 to 1600.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0, size = getChildCount(); i < size; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
		}

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		if (this.mWidth != width || this.mHeight != height) {
			this.mWidth = width;
			this.mHeight = height;

			mEffectiveDistanceX = mWidth / 4;
			mEffectiveDistanceY = mHeight / 4;

			mShadowHeight = (int) Math.sqrt(this.mWidth * this.mWidth + this.mHeight * this.mHeight);
			mMaxCornerHeight = this.mHeight - 0;
			mMinCornerHeight = 0 + mMaxCornerHeight / 10;
		}
	}

	private int mEffectiveDistanceX;
	private int mEffectiveDistanceY;
	/**
	 * Bounds on C's vertical distance from the peak; calculatePoints also rejects C closer than
	 * mMinCornerHeight.
	 */
	private int mMinCornerHeight;
	private int mMaxCornerHeight;

	/**
	 * Each scroll moves an active fold; otherwise it retries beginToTurn, so a drag starting in
	 * the centre starts turning once it reaches an edge zone.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		int x = (int) e2.getX();
		int y = (int) e2.getY();

		if (mTouchState == TOUCH_STATE_MOVE) {
			turn(x, y);
		} else {
			if (beginToTurn(x, y)) {
				mTouchState = TOUCH_STATE_MOVE;
			}
		}
		return true;
	}

	/**
	 * A tap in an edge zone turns with twice SNAP_VELOCITY in the turn direction, always enough
	 * for getScrollDistance to turn over. A centre tap while idle goes to the click listener, or
	 * is reported unhandled without one.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		if (beginToTurn(x, y)) {
			switch (mStartCornor) {
			case START_CORNOR_LEFT_TOP:
			case START_CORNOR_LEFT_BOTTOM:
				beginToAutoTurn(x, y, SNAP_VELOCITY * 2);
				break;
			case START_CORNOR_RIGHT_TOP:
			case START_CORNOR_RIGHT_BOTTOM:
				beginToAutoTurn(x, y, -SNAP_VELOCITY * 2);
				break;
			}
		} else if (!isTurning()) {
			if (mClickListener != null) {
				mClickListener.onClick(this);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * A new touch during auto-scroll finishes that turn at once with its chosen result. An up or
	 * cancel the detector did not handle (no fling or tap) settles an active drag with zero
	 * velocity, so position alone decides.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (mAutoScrolling) {
			turnOver(mScroller.getFinalX() < 0);
		}

		boolean consumed = mDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!consumed && mTouchState == TOUCH_STATE_MOVE) {
				beginToAutoTurn((int) event.getX(), (int) event.getY(), 0);
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return consumed;
	}

	public void setBgColor(int color) {
		this.mBgColor = color;
	}

	/**
	 * Kept here rather than passed to View, and invoked only from onSingleTapUp.
	 */
	public void setOnClickListener(OnClickListener l) {
		this.mClickListener = l;
	}

	/**
	 * Fills each frame with its own view from a separate getTurnView call and reports the current
	 * one through onInit; passing null clears both frames and stops new turns.
	 */
	public void setTurnListener(TurnListener listener) {
		mListener = listener;

		FrameLayout currentFrame = (FrameLayout) getChildAt(0);
		FrameLayout nextFrame = (FrameLayout) getChildAt(1);
		currentFrame.removeAllViews();
		nextFrame.removeAllViews();
		if (listener != null) {
			currentFrame.addView(listener.getTurnView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			nextFrame.addView(listener.getTurnView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			listener.onInit(getCurrentPage());
		}
	}

	/**
	 * getTurnView supplies page views, onWillTurn can veto a turn before it starts, and onTurned
	 * or onNotTurned reports how a started turn ended.
	 */
	public static interface TurnListener {
		public View getTurnView();

		public void onInit(View current);

		public void onNotTurned(View turned, boolean turnNext);

		public void onTurned(View turned, boolean turnNext);

		public boolean onWillTurn(View current, View next, boolean turnNext);
	}

}
