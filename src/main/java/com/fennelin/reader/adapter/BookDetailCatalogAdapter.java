/*
 * Lists a book's chapter catalog, giving each row the chapter name and a charge icon. The
 * constructor fetches, once, the list that DataManager's chapter handler returns for the book ID.
 * getView shows the icon only when a chapter's ID is absent from that list and its isfree value is
 * not 0. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.fennelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.database.DataManager;
import com.fennelin.model.ChapterCatalog;
import com.fennelin.reader.R;

import java.util.List;

public class BookDetailCatalogAdapter extends BaseAdapter {
	private Context mContext;
	private List<ChapterCatalog> mList;
	private List<String> mLocalChapterIdList;
	private String mBookid;

	public BookDetailCatalogAdapter(Context mContext, String bookId, List<ChapterCatalog> mList) {
		this.mContext = mContext;
		this.mBookid = bookId;
		this.mList = mList;
		// Because the list is read only here, chapters stored after construction still show as
		// absent until a new adapter is built.
		mLocalChapterIdList = getChapterIdList(bookId); 
	}

	private List<String> getChapterIdList(String bookId) {
		return DataManager.getChapterDbHandler().getChapterOrderList(bookId);
	}

	private boolean isDownload(String chapterId) {
		// contains scans the list linearly, so 500 stored IDs cost up to 500 string comparisons
		// for each bound row.
		return mLocalChapterIdList.contains(chapterId);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bookdetail_catalog_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.chaptername = (TextView) convertView.findViewById(R.id.bookdetail_catalog_chaptername);
			viewHolder.isCharge = (ImageView) convertView.findViewById(R.id.bookdetail_catalog_is_charge);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String chapterId = mList.get(position).getCid();
		String chaptername = mList.get(position).getCname();
		int isfree = mList.get(position).getIsfree();
		
		viewHolder.chaptername.setText(chaptername);
		// A chapter found in the list always hides the icon. Otherwise isfree 0 hides it and any
		// other value shows it, so an absent chapter with isfree 1 is VISIBLE. Each path sets
		// visibility, which resets recycled rows.
		if(!isDownload(chapterId)) {
			if(isfree == 0) {
				viewHolder.isCharge.setVisibility(View.GONE);
			} else {
				viewHolder.isCharge.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.isCharge.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView chaptername;
		ImageView isCharge;
	}
}
