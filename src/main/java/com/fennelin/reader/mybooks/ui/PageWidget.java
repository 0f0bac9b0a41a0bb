/*
 * Shows the current page of the book held by ABookFactory, with the chapter title on top and
 * progress, clock and battery at the bottom. In simulated mode touches go to PageTurner, which
 * calls onWillTurn before animating and onTurned or onNotTurned at the end. In the other modes
 * onTouchEvent turns the page without animation after a swipe or a tap on an outer third. Both
 * paths move the factory first and then copy the page into a PageView with setPage; at chapter or
 * book limits a command goes to OnCmdListener instead.
 */
package com.fennelin.reader.mybooks.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.fennelin.database.DataManager;
import com.fennelin.model.BookMark;
import com.fennelin.model.LocalBook;
import com.fennelin.reader.R;
import com.fennelin.reader.mybooks.ABookFactory;
import com.fennelin.reader.mybooks.AReadFormat;
import com.fennelin.reader.mybooks.BatteryBroadcast;
import com.fennelin.reader.ui.PageTurner;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 阅读页面: 显示ABookFactory当前页的内容, 页眉(章节名)和页脚(进度, 时间, 电量)。
 * 点击左/右三分之一或左右拖动翻页, 点击中间呼出菜单; 仿真翻页由PageTurner完成。
 */
public class PageWidget extends PageTurner implements PageTurner.TurnListener
{
	private OnCmdListener mCmdListener;
	private int mFlipWay = ReadBookActivity.FW_DRAG_RL;

	private int mWidth;

	private int mBgColor;
	private int mTextColor;
	private Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mHeaderHeight;
	private boolean mError = false;

	private boolean mTurning = false; // 仿真翻页进行中
	private boolean mHandled = false; // 本次触摸已处理(章节切换或菜单)
	private int mSavedPos; // 仿真翻页前的位置, 翻页取消时恢复
	private float mDownX;
	private int mTouchSlop;

	public PageWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Twice the platform touch slop is the horizontal distance that counts as a swipe rather
		// than a tap.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.reader_header_height);
		mInfoPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.reader_foot_font_size));
		mBgColor = getResources().getColor(R.color.read_bg_color);
		mTextColor = getResources().getColor(R.color.read_top_txt_color);
		setTurnListener(this);
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A touch that onWillTurn already handled at a chapter or book limit does not also
				// open the menu.
				if (!mHandled)
				{
					cmd(0);
				}
			}
		});
	}

	public void setOnCmdListener(OnCmdListener listener)
	{
		mCmdListener = listener;
	}

	public void init(int width, int height, float density)
	{
		mWidth = width;
	}

	public void setReaderTextSize(Context context, int size)
	{
		ABookFactory.getInstance().setFontSize(size);
	}

	public void setFlipWay(int flipWay)
	{
		if (mTurning)
		{
			// A running animation is stopped before the mode changes so it cannot finish under the
			// new mode.
			forceStop();
		}
		mFlipWay = flipWay;
	}

	public void setReaderBg(ReaderTheme theme)
	{
		mBgColor = theme.getBgColor();
		mTextColor = theme.getTextColor();
		setBgColor(mBgColor);
	}

	/**
	 * 重新排版当前页(字号变化或重定位后)
	 */
	public void reFreshPage()
	{
		mError = false;
		ABookFactory.getInstance().refreshTexts();
		showCurrent();
	}

	public void redrawPage()
	{
		getCurrentPage().invalidate();
		invalidate();
	}

	/**
	 * 章节打开后显示第一页
	 */
	public void onFirst()
	{
		mError = false;
		ABookFactory.getInstance().nextPage();
		showCurrent();
	}

	public void error()
	{
		mError = true;
		showCurrent();
	}

	public void release()
	{
		mCmdListener = null;
		((PageView) getCurrentPage()).mLines = new Vector<String>();
		((PageView) getNextPage()).mLines = new Vector<String>();
	}

	/**
	 * 生成当前阅读位置的自动书签
	 */
	public BookMark createAutoBookMark()
	{
		LocalBook book = ABookFactory.getInstance().getBook();
		if (book == null || book.mReaderingInfo.chapter == null)
		{
			return null;
		}
		BookMark bookMark = new BookMark();
		bookMark.setBookId(book.getId());
		bookMark.setChapterOrder(book.mReaderingInfo.chapter.getChapterOrder());
		bookMark.setPosition(String.valueOf(book.mReaderingInfo.markPos));
		bookMark.setPercentage(getPercentText());
		bookMark.setContent(getPageSummary());
		bookMark.setBookMarkType(BookMark.TYPE_AUTO);
		bookMark.setCreateDate(System.currentTimeMillis());
		return bookMark;
	}

	/**
	 * 在当前位置添加书签
	 */
	public void bookmarkAdd()
	{
		BookMark bookMark = createAutoBookMark();
		if (bookMark == null)
		{
			return;
		}
		// If a bookmark already exists at the same chapter order and position, the add stops with
		// a message and nothing is written.
		for (BookMark old : DataManager.getBookMarkDbHandler().getBookMarkList(bookMark.getBookId()))
		{
			if (old.getChapterOrder().equals(bookMark.getChapterOrder()) && old.getPosition().equals(bookMark.getPosition()))
			{
				Toast.makeText(getContext(), "该位置已经添加过书签", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// createAutoBookMark builds the mark as automatic, so its type is switched to manual
		// before saving; the id returned by addOneBookMark is kept so the cached copy carries it.
		bookMark.setBookMarkType(BookMark.TYPE_MANUAL);
		bookMark.setBookMarkId(DataManager.getBookMarkDbHandler().addOneBookMark(bookMark));
		ABookFactory.getInstance().addCacheBookMark(bookMark);
		Toast.makeText(getContext(), "添加书签成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// Returning true consumes the volume keys so they turn pages; other keys return false.
			turnPage(true);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			turnPage(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mHandled = false;
			mDownX = event.getX();
		}
		if (mFlipWay == ReadBookActivity.FW_SIMULAT)
		{
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			float x = event.getX();
			float dx = x - mDownX;
			// A horizontal move wider than mTouchSlop is a swipe, and moving left turns forward.
			// Otherwise the tap position decides: on a 1080-pixel view, x below 360 goes back,
			// above 720 goes forward, and the middle opens the menu.
			if (Math.abs(dx) > mTouchSlop)
			{
				turnPage(dx < 0);
			}
			else if (x < getWidth() / 3)
			{
				turnPage(false);
			}
			else if (x > getWidth() * 2 / 3)
			{
				turnPage(true);
			}
			else
			{
				cmd(0);
			}
		}
		return true;
	}

	private void cmd(int cmd)
	{
		if (mCmdListener != null)
		{
			mCmdListener.onCmdHandle(cmd);
		}
	}

	/**
	 * 无动画翻页; 到章节边界时通知换章
	 */
	private void turnPage(boolean next)
	{
		if (mTurning)
		{
			forceStop();
		}
		ABookFactory factory = ABookFactory.getInstance();
		if (next)
		{
			// At the end of the book only command 4 is sent. On a chapter's last page command 2 is
			// sent and nextPage still runs.
			if (factory.isBookEnd())
			{
				cmd(4);
				return;
			}
			if (factory.isLastPage())
			{
				cmd(2);
			}
			factory.nextPage();
		}
		else
		{
			if (factory.isBookStart())
			{
				cmd(5);
				return;
			}
			// On a chapter's first page command 3 is sent and the position does not move;
			// otherwise the factory steps back.
			if (factory.isFirstPage())
			{
				cmd(3);
			}
			else
			{
				factory.previousPage();
			}
		}
		showCurrent();
	}

	private void showCurrent()
	{
		((PageView) getCurrentPage()).setPage();
		invalidate();
	}

	private String getPercentText()
	{
		return new DecimalFormat("#0.0").format(ABookFactory.getInstance().percentage() * 100) + "%";
	}

	private String getPageSummary()
	{
		StringBuffer sb = new StringBuffer();
		for (String line : ((PageView) getCurrentPage()).mLines)
		{
			sb.append(line.trim());
			// Trimmed lines are joined until there are at least 50 characters, then cut to exactly
			// 50; lines of 30 and 30 characters give the first 50 of the 60.
			if (sb.length() >= 50)
			{
				break;
			}
		}
		return sb.length() > 50 ? sb.substring(0, 50) : sb.toString();
	}

	// PageTurner.TurnListener: 仿真翻页

	@Override
	public View getTurnView()
	{
		return new PageView(getContext());
	}

	@Override
	public void onInit(View current)
	{
	}

	@Override
	public boolean onWillTurn(View turned, View inturned, boolean turnNext)
	{
		if (mHandled)
		{
			return false;
		}
		ABookFactory factory = ABookFactory.getInstance();
		// At a chapter or book limit no animation runs; the non-animated turnPage sends the
		// matching command, and mHandled keeps the rest of this touch from acting again.
		if (turnNext ? (factory.isBookEnd() || factory.isLastPage()) : (factory.isBookStart() || factory.isFirstPage()))
		{
			mHandled = true;
			turnPage(turnNext);
			return false;
		}
		// The position before moving is saved so onNotTurned can relocate to it if the drag is
		// abandoned.
		mSavedPos = factory.getBook().mReaderingInfo.markPos;
		if (!(turnNext ? factory.nextPage() : factory.previousPage()))
		{
			mHandled = true;
			return false;
		}
		((PageView) inturned).setPage();
		mTurning = true;
		return true;
	}

	@Override
	public void onTurned(View turned, boolean turnNext)
	{
		mTurning = false;
	}

	@Override
	public void onNotTurned(View turned, boolean turnNext)
	{
		if (mTurning)
		{
			// 翻页取消, 回到原来的页
			mTurning = false;
			ABookFactory.getInstance().relocation(null, mSavedPos);
			reFreshPage();
		}
	}

	/**
	 * 一页的内容
	 */
	private class PageView extends View
	{
		Vector<String> mLines = new Vector<String>();
		String mTitle = "";
		String mPercent = "";

		PageView(Context context)
		{
			super(context);
		}

		void setPage()
		{
			ABookFactory factory = ABookFactory.getInstance();
			// Copies the factory's lines, title and progress at this moment, so this page keeps
			// showing them while the factory moves on.
			mLines = new Vector<String>(factory.getTexts());
			LocalBook book = factory.getBook();
			mTitle = "";
			if (book != null)
			{
				mTitle = book.mReaderingInfo.chapter != null ? book.mReaderingInfo.chapter.getChapterName() : book.getName();
			}
			mPercent = getPercentText();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			int w = getWidth();
			int h = getHeight();
			canvas.drawColor(mBgColor);
			AReadFormat format = ABookFactory.getInstance().getReadFormate();
			if (format == null)
			{
				return;
			}
			// Centres the text width mPageW inside the width from init; 1080 and 1000 give a left
			// margin of 40, shared by header, footer and body.
			int left = (mWidth - format.mPageW) / 2;
			mInfoPaint.setColor(mTextColor);
			mInfoPaint.setAlpha(160);
			Paint.FontMetrics infoFm = mInfoPaint.getFontMetrics();
			// 页眉
			float headerY = (mHeaderHeight - infoFm.ascent - infoFm.descent) / 2;
			canvas.drawText(mTitle == null ? "" : mTitle, left, headerY, mInfoPaint);
			// 页脚
			float footY = h - (mHeaderHeight + infoFm.ascent + infoFm.descent) / 2;
			canvas.drawText(mPercent, left, footY, mInfoPaint);
			String time = new SimpleDateFormat("HH:mm").format(new Date());
			canvas.drawText(time, (w - mInfoPaint.measureText(time)) / 2, footY, mInfoPaint);
			String battery = "电量" + BatteryBroadcast.getBatteryPercent() + "%";
			canvas.drawText(battery, w - left - mInfoPaint.measureText(battery), footY, mInfoPaint);
			// 正文
			Paint paint = format.mPaint;
			paint.setColor(mTextColor);
			if (mError)
			{
				String msg = "章节内容加载失败";
				canvas.drawText(msg, (w - paint.measureText(msg)) / 2, h / 2, paint);
				return;
			}
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Line spacing is 1.3 times the rounded-up font height: a height of 40.5 gives 41 *
			// 1.3 = 53.3.
			float lineHeight = (float) Math.ceil(fm.descent - fm.ascent) * 13 / 10;
			float y = mHeaderHeight - fm.ascent;
			for (String line : mLines)
			{
				canvas.drawText(line, left, y, paint);
				y += lineHeight;
			}
		}
	}
}
