/*
 * Binds at most five related books to rows showing a cover, name, author and summary. The
 * constructor trims a longer list into a new ArrayList and otherwise keeps the given list. getView
 * recycles rows through a ViewHolder stored in the view tag. It also records each row's book ID in
 * that holder, so code holding the holder can tell which book the row shows.
 */
package com.fennelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.model.BookInfo;
import com.fennelin.reader.R;
import com.fennelin.reader.util.Utils;
import com.fennelin.tools.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class BookDetailRelatedAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BookInfo> mList;
	private MyLogger mLogger = MyLogger.getLogger(BookDetailAdapter.class.getName());

	public BookDetailRelatedAdapter(Context mContext, List<BookInfo> mList) {
		this.mContext = mContext;
		//只有前5本
		if(mList != null && mList.size() > 5) {
			ArrayList<BookInfo> temp =new ArrayList<BookInfo>();
			for (int i = 0; i < 5; i++) {
				temp.add(mList.get(i));
			}
			this.mList = temp;
		} else {
			// This branch keeps the caller's list object itself, so later changes to it show here.
			// The trimmed branch holds a separate copy.
			this.mList = (ArrayList<BookInfo>) mList;
		}
	}

	public int getCount() {
		return (mList != null) ?  mList.size() : 0;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bookdetail_related_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item_book_icon = (ImageView) convertView.findViewById(R.id.item_book_icon);  
			viewHolder.book_name_relate = (TextView) convertView.findViewById(R.id.book_name_relate);   
			viewHolder.author_relate = (TextView) convertView.findViewById(R.id.author_relate); 
			viewHolder.details_relate = (TextView) convertView.findViewById(R.id.details_relate);  
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BookInfo book = mList.get(position);
		String id = book.getBookId();
		// The ID is kept in the holder rather than in a view because the row displays no ID text.
		// It is overwritten on each bind, so it follows the row as the row is recycled.
		viewHolder.setBookId(id);
		//加载图片
		viewHolder.item_book_icon.setBackgroundResource(R.drawable.bg_common_book);
		Utils.setBookIconLocalPath(mContext, book);
		Utils.loadImage(id, book.getBookicon(), viewHolder.item_book_icon, mContext);
		viewHolder.book_name_relate.setText(book.getBookName());
		viewHolder.author_relate.setText(book.getAuthor());
		
		// The summary is set directly, and a TextView given null text shows it as empty.
		viewHolder.details_relate.setText(book.getSummary());
		
		return convertView;
	}

	public static class ViewHolder {
		ImageView item_book_icon;// 图标
		TextView book_name_relate; // 书名
		TextView author_relate; // 作者
		TextView details_relate; //内容
		private String mBookId;//书籍id
		void setBookId(String mBookId) {
			this.mBookId = mBookId;
		}
		public String getBookId() {
			return mBookId;
		}
	}
}
