/*
 * Adapts a list of ChapterCatalog entries to list rows that show each chapter's name, reusing
 * recycled rows through a ViewHolder kept in the row's tag. A null list gives a count of zero, and
 * getList returns the same list object the adapter reads.
 */
package com.fennelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennelin.model.ChapterCatalog;
import com.fennelin.reader.R;

import java.util.List;

/**
 * 书籍详情页: 最新章节
 */
public class LastChapterAdpter extends BaseAdapter {
	private Context mContext;
	private List<ChapterCatalog> mList;

	public LastChapterAdpter(Context mContext, List<ChapterCatalog> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	public List<ChapterCatalog> getList() {
		return mList;
	}

	public int getCount() {
		return (mList != null) ? mList.size() : 0;
	}

	public Object getItem(int position) {
		// Unlike getCount, this does not check for a null list, so only positions below getCount
		// are valid here.
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated without a parent, so layout params declared on the XML root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bookdetail_lastchapter_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.chaptername = (TextView) convertView.findViewById(R.id.bookdetail_catalog_chaptername);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Records the row's current position, since a recycled row may have shown another item
		// before.
		viewHolder.position = position;
		viewHolder.chaptername.setText(mList.get(position).getCname());
		return convertView;
	}

	public static class ViewHolder {
		TextView chaptername;
		private int position;

		public int getPosition() {
			return position;
		}
	}
}
