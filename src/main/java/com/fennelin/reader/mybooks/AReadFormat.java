/*
 * Page layout values used when text is split into lines; setUp works out how many lines of
 * mPaint's font fit in mPageH.
 */
package com.fennelin.reader.mybooks;

import android.graphics.Paint;

public class AReadFormat
{
    public Paint mPaint;
    public int   mPageW;
    public int   mPageH;
    public float mSpace;

    public int mLineCount;

    public void setUp()
    {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float fontHeight = (float)(Math.ceil(fm.descent - fm.ascent));
        // A line is 1.3 times the font height: ascent -28 and descent 7 give 35 and 45.5, so an
        // 800-pixel page holds 17 lines.
        float lineHeight = fontHeight * 13 / 10;
        mLineCount = (int)(mPageH / lineHeight);
    }
}
