/*
 * Supplies the three items of the reader menu. Each item is an icon and a label taken from two
 * parallel arrays by position, with views recycled through a ViewHolder.
 */
package com.fennelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.reader.R;

/**
 * 阅读界面Menu中对应的Adapter(目录.设置等)
 * 
 */
public class ReaderMenuAdapter extends BaseAdapter {

	/**
	 * Must match menu_name_array in length and order; getCount uses this array's length.
	 */
	private static final int[] menu_icon_array = { R.drawable.reader_menu_icon_catalog, R.drawable.reader_menu_icon_download,
			R.drawable.reader_menu_icon_setting};
	private static final String[] menu_name_array = { "目录·书签", "离线阅读", "设置" };

	private Context mContext;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文对象
	 */
	public ReaderMenuAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return menu_icon_array.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the icon's drawable resource id, boxed, rather than a menu object.
		return menu_icon_array[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reader_menu_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both arrays are indexed by position on every bind, because a recycled view may show any
		// item.
		holder.icon.setImageDrawable(mContext.getResources().getDrawable(menu_icon_array[position]));
		holder.name.setText(menu_name_array[position]);

		return convertView;
	}

	/**
	 * menu中的图标和文字
	 * 
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
