/*
 * Binds a list of BookInfo to rows that show a cover, name, ID, author, summary, category and a
 * status label. getView inflates a row only the first time and caches its child views in a
 * ViewHolder stored as the row's tag, so recycled rows skip the findViewById lookups. Every call
 * then rebinds all the fields from the book at that position. The status label is chosen by charge
 * mode first and by completion second.
 */
package com.fennelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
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

import java.util.List;

public class BookDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<BookInfo> mList;
	private MyLogger mLogger = MyLogger.getLogger(BookDetailAdapter.class.getName());

	public BookDetailAdapter(Context mContext, List<BookInfo> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows and never calls getView.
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
		// convertView is null only for a new row. The inflate, find and setTag steps must stay
		// together, because the else branch expects the tag to already hold this ViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bookdetail_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item_book_icon = (ImageView) convertView.findViewById(R.id.item_book_icon);  
			viewHolder.item_book_name = (TextView) convertView.findViewById(R.id.item_book_name);   
			viewHolder.item_book_id = (TextView) convertView.findViewById(R.id.item_book_id); 
			viewHolder.item_book_auther = (TextView) convertView.findViewById(R.id.item_book_auther);  
			viewHolder.item_book_catalog = (TextView) convertView.findViewById(R.id.item_book_catalog);  
			viewHolder.item_book_iscompleate = (TextView) convertView.findViewById(R.id.item_book_iscompleate);  
			viewHolder.item_book_summy = (TextView) convertView.findViewById(R.id.item_book_summy);  
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BookInfo book = mList.get(position);
		String id = book.getBookId();

		//加载图片
		viewHolder.item_book_icon.setBackgroundResource(R.drawable.bg_common_book);
		// Utils.setBookIconLocalPath runs on the book before loadImage reads getBookicon() and
		// receives the book ID.
		Utils.setBookIconLocalPath(mContext, book);
		Utils.loadImage(id, book.getBookicon(), viewHolder.item_book_icon, mContext);
		viewHolder.item_book_name.setText(book.getBookName());
		viewHolder.item_book_id.setText(id);
		// String concatenation wraps the author in parentheses, so a null author shows as (null).
		viewHolder.item_book_auther.setText("("+book.getAuthor()+")");
		
		// A null summary uses INVISIBLE, which keeps the view's space so row heights match. Both
		// branches set visibility so that a recycled row cannot keep the previous row's state.
		if(book.getSummary()!=null){
			viewHolder.item_book_summy.setVisibility(View.VISIBLE);
			viewHolder.item_book_summy.setText(""+book.getSummary());
		}else{
			viewHolder.item_book_summy.setVisibility(View.INVISIBLE);
		}
		// Charge mode 1 always shows 全本, whatever the completion value. Otherwise getIscomplete()
		// 1 gives 完本 and any other value gives 连载. For example, chargeMode 0 with iscomplete 1
		// gives 完本. Every branch sets the category, so a recycled row never shows an old one.
		if(book.getChargeMode() == 1){
			viewHolder.item_book_iscompleate.setText("全本");
			viewHolder.item_book_catalog.setText(book.getCategory());
		} else {
			if(book.getIscomplete() == 1){
				viewHolder.item_book_iscompleate.setText("完本");
				viewHolder.item_book_catalog.setText(book.getCategory());
			}else{
				viewHolder.item_book_iscompleate.setText("连载");
				viewHolder.item_book_catalog.setText(book.getCategory());
				if(book.getLastChapterName() != null){
				}
			}
		}
		// The same ARGB colour, with alpha ff, is applied to all three status texts on every bind.
		viewHolder.item_book_iscompleate.setTextColor(Color.parseColor("#ffd94040"));
		return convertView;
	}

	/**
	 * The getters read the text currently displayed, so they reflect the row's last bind. For
	 * example, getBookAuthor returns the author with its parentheses.
	 */
	public static class ViewHolder {
		ImageView item_book_icon;// 图标
		TextView item_book_name; // 书名
		TextView item_book_id;     // id
		TextView item_book_auther; // 作者
		TextView item_book_summy; // 简介
		TextView item_book_catalog; //类别
		TextView item_book_iscompleate;// 连载、完本
		
		public String getBookName() {
			return item_book_name.getText().toString();
		}

		public String getBookId() {
			return item_book_id.getText().toString();
		}

		public String getBookAuthor() {
			return item_book_auther.getText().toString();
		}
		public String getBookClass() {
			return item_book_catalog.getText().toString();
		}
	}
}
