/*
 * Caches the child views of one bookshelf entry so an adapter can set its cover, title and update
 * badge without repeated lookups. Call init() once the children exist. It does not assign bookId
 * or checkBox.
 */
package com.fennelin.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennelin.reader.R;

public class BookStandAdapterItem extends LinearLayout {
    public ImageView cover;
    public RelativeLayout cover_layout;
    public TextView cover_name;
    public ImageView new_update;
    public RelativeLayout photo_frame;
    public String bookId;
    public CheckBox checkBox;
    public BookStandAdapterItem(Context context) {
        super(context);
    }

    public BookStandAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any id missing from the inflated layout leaves its field null.
     */
    public void init(){
        cover_layout = (RelativeLayout) findViewById(R.id.cover_layout);
        cover = (ImageView) findViewById(R.id.cover);
        cover_name = (TextView) findViewById(R.id.cover_name);
        photo_frame = (RelativeLayout) findViewById(R.id.photo_frame);
        new_update = (ImageView) findViewById(R.id.new_update);
    }
}
