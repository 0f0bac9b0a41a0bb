/*
 * Shows bookmarks as rows with a chapter label, a percentage, a creation time and the content
 * text. For each bind, getView looks up the chapter name through DataManager's chapter handler
 * using the bookmark's book ID and chapter order. It then formats the creation timestamp as
 * month-day hour:minute.
 */
package com.fennelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennelin.database.DataManager;
import com.fennelin.model.BookMark;
import com.fennelin.model.Chapter;
import com.fennelin.reader.R;
import com.fennelin.reader.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookMarksAdapter extends BaseAdapter {
	private Context mContext;
	private List<BookMark> mList;

	public BookMarksAdapter(Context mContext, List<BookMark> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	/**
	 * When Utils.isEmpty reports the looked-up chapter as empty, the result is "", and the row
	 * label is just the string resource prefix.
	 */
	private String getChaptername(String bookId, String chapterOrder) {
		Chapter chapter = DataManager.getChapterDbHandler().getOneChapterById(bookId, chapterOrder);
		String s = "";
		if(!Utils.isEmpty(chapter)) {
			s = chapter.getChapterName();
		}
		return s;
	}
	public int getCount() {
		return (mList != null) ? mList.size() : 0;
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bookmark_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.chaptername = (TextView) convertView.findViewById(R.id.chaptername);
			viewHolder.percent = (TextView) convertView.findViewById(R.id.percent);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The chapter lookup goes through the handler on every bind, including binds of recycled
		// rows during scrolling.
		viewHolder.chaptername.setText(mContext.getString(R.string.bookmark_item_chapter) + getChaptername(mList.get(position).getBookId(), mList.get(position).getChapterOrder()));
		viewHolder.percent.setText(mList.get(position).getPercentage());
		// Date reads getCreateDate as epoch milliseconds. The pattern drops the year and uses the
		// device's default time zone, so a bookmark made at 14:05 on 3 March shows as 03-03 14:05.
		// A new formatter is built for each row.
		Date date = new Date(mList.get(position).getCreateDate());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String time = dateFormat.format(date);
		viewHolder.time.setText(time);
		viewHolder.content.setText(mList.get(position).getContent());

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView chaptername;
		TextView content;
		TextView percent;
		TextView time;
	}
}
