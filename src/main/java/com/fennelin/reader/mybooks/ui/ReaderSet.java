/*
 * Holds the reader's font size, page-turn mode, day or night mode and background theme in one
 * process-wide instance. init loads them from the SETTING_INFOS preferences and must run before
 * the font size is stepped or saved. commitReaderSet and commintReaderPageFip write the settings
 * back. Theme lookup folds the night flag and the chosen style index into a single ReaderTheme.
 */
package com.fennelin.reader.mybooks.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.fennelin.reader.R;
import com.fennelin.reader.util.ConstantUtil;

/**
 * 阅读设置: 字号, 翻页方式, 白天/夜间, 背景主题, 保存在 READER_SETTINGS 中
 */
public class ReaderSet
{
	private static final String KEY_FONT_SIZE = "reader_font_size";
	private static final String KEY_THEME = "reader_theme";
	private static final String KEY_DAY_OR_NIGHT = "reader_day_or_night";

	// 翻页方式序号(ConstantUtil.FLIP_*)对应的PageWidget翻页模式
	private static final int[] FLIP_WAYS = { ReadBookActivity.FW_SIMULAT, ReadBookActivity.FW_SLIDE_RL,
			ReadBookActivity.FW_DRAG_RL };

	// 主题: 0 夜间, -1 白天, 1..8 style01..style08
	private static final ReaderTheme NIGHT_THEME = new ReaderTheme("night", 0xFF1C1F22, 0xFF5E6C77);
	private static final ReaderTheme DAY_THEME = new ReaderTheme("day", 0xFFF5F1E6, 0xFF333333);
	/**
	 * Style number n maps to STYLE_THEMES[n - 1], so styles 1..8 line up with this array.
	 */
	private static final ReaderTheme[] STYLE_THEMES = {
			new ReaderTheme("style01", 0xFFE6D8B8, 0xFF3E2F1C),
			new ReaderTheme("style02", 0xFFCCE8CF, 0xFF22331F),
			new ReaderTheme("style03", 0xFFDCE6F0, 0xFF1F2D3D),
			new ReaderTheme("style04", 0xFFF3D9DC, 0xFF4A2A2E),
			new ReaderTheme("style05", 0xFFE0E0E0, 0xFF2B2B2B),
			new ReaderTheme("style06", 0xFFFFF6D5, 0xFF4A3F1E),
			new ReaderTheme("style07", 0xFF3A2E25, 0xFFD9C8A9),
			new ReaderTheme("style08", 0xFF2B3A2E, 0xFFC8D9C3) };

	/**
	 * 一项设置, mValue 为设置值, mValue2 为附加值
	 */
	public static class SetItem
	{
		public Object mValue;
		public Object mValue2;
	}

	private static ReaderSet mInstance = null;

	private SetItem mFontSize = new SetItem(); // 字号(px)
	private SetItem mFlipWay = new SetItem(); // 翻页方式序号, mValue2 为PageWidget翻页模式
	private int mMinFontSize;
	private int mMaxFontSize;
	private int mDeltaFontSize;
	private int mDayOrNight = -1; // -1 白天, 0 夜间
	private int mTheme = -1;

	private ReaderSet()
	{
		// The flip index defaults to FLIP_NONE_ANIMATION, which must be a valid FLIP_WAYS index;
		// init later uses it as the fallback when nothing is saved.
		setFlipWay(ConstantUtil.FLIP_NONE_ANIMATION);
	}

	public static ReaderSet getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ReaderSet();
		}
		return mInstance;
	}

	private SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(ConstantUtil.SETTING_INFOS, Context.MODE_PRIVATE);
	}

	/**
	 * 读取保存的阅读设置
	 */
	public void init(Context context)
	{
		Resources res = context.getResources();
		mMinFontSize = res.getDimensionPixelSize(R.dimen.reader_min_font_size);
		mMaxFontSize = res.getDimensionPixelSize(R.dimen.reader_max_font_size);
		mDeltaFontSize = res.getDimensionPixelSize(R.dimen.reader_font_delta_size);
		SharedPreferences sp = getPreferences(context);
		// Sizes are pixels from dimension resources; with no saved size the default dimension is
		// used.
		mFontSize.mValue = sp.getInt(KEY_FONT_SIZE, res.getDimensionPixelSize(R.dimen.reader_default_font_size));
		setFlipWay(sp.getInt(ConstantUtil.KEY_FLIP_ANIMATION_EFFECT, (Integer) mFlipWay.mValue));
		mTheme = sp.getInt(KEY_THEME, -1);
		mDayOrNight = sp.getInt(KEY_DAY_OR_NIGHT, -1);
	}

	public SetItem getFontSize()
	{
		return mFontSize;
	}

	public boolean addFontSize()
	{
		// A step that would pass the maximum is refused and the size stays as it is: 40 plus 4
		// with a maximum of 42 gives 44, so false. Before init, mValue is null and this unboxing
		// throws NullPointerException.
		int size = (Integer) mFontSize.mValue + mDeltaFontSize;
		if (size > mMaxFontSize)
		{
			return false;
		}
		mFontSize.mValue = size;
		return true;
	}

	public boolean minusFontSize()
	{
		// The same bound on the low side: a result below the minimum returns false and changes
		// nothing.
		int size = (Integer) mFontSize.mValue - mDeltaFontSize;
		if (size < mMinFontSize)
		{
			return false;
		}
		mFontSize.mValue = size;
		return true;
	}

	public SetItem getFlipWay()
	{
		return mFlipWay;
	}

	/**
	 * @param idx 0 仿真, 1 滑动, 2 无 (ConstantUtil.FLIP_*)
	 */
	public void setFlipWay(int idx)
	{
		mFlipWay.mValue = idx;
		// idx indexes FLIP_WAYS directly, so only 0, 1 and 2 are accepted; anything else throws
		// ArrayIndexOutOfBoundsException.
		mFlipWay.mValue2 = FLIP_WAYS[idx];
	}

	/**
	 * 保存翻页方式
	 */
	public void commintReaderPageFip(Context context, int idx)
	{
		// Writes only the saved preference; the in-memory mFlipWay changes only through
		// setFlipWay.
		getPreferences(context).edit().putInt(ConstantUtil.KEY_FLIP_ANIMATION_EFFECT, idx).commit();
	}

	/**
	 * 保存的翻页方式
	 */
	public int getReadType(Context context)
	{
		return getPreferences(context).getInt(ConstantUtil.KEY_FLIP_ANIMATION_EFFECT, ConstantUtil.FLIP_NONE_ANIMATION);
	}

	public int getDayOrNight()
	{
		return mDayOrNight;
	}

	public void setDayOrNight(int dayOrNight)
	{
		mDayOrNight = dayOrNight;
	}

	/**
	 * 选择背景主题(白天模式)
	 * 
	 * @param idx -1 默认, 1..8 style01..style08
	 */
	public void setTheme(int idx)
	{
		mTheme = idx;
		// Picking a style always switches back to day mode.
		mDayOrNight = -1;
	}

	/**
	 * 当前显示的主题
	 */
	public ReaderTheme getTheme()
	{
		// Night mode overrides the chosen style; otherwise the stored theme index decides.
		return getTheme(mDayOrNight == 0 ? 0 : mTheme);
	}

	public ReaderTheme getTheme(int idx)
	{
		if (idx == 0)
		{
			return NIGHT_THEME;
		}
		if (idx >= 1 && idx <= STYLE_THEMES.length)
		{
			return STYLE_THEMES[idx - 1];
		}
		// -1 and any index outside 0..8 fall back to the default day theme.
		return DAY_THEME;
	}

	/**
	 * 选择的白天主题
	 */
	public ReaderTheme getDefaltTheme()
	{
		return getTheme(mTheme);
	}

	/**
	 * 保存字号, 主题, 白天/夜间
	 */
	public void commitReaderSet(Context context)
	{
		// commit writes synchronously; the flip mode is not part of this save.
		getPreferences(context).edit().putInt(KEY_FONT_SIZE, (Integer) mFontSize.mValue).putInt(KEY_THEME, mTheme)
				.putInt(KEY_DAY_OR_NIGHT, mDayOrNight).commit();
	}
}
