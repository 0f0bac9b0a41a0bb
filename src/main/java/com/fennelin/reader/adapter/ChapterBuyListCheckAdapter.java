/*
 * Backs the chapter-by-chapter purchase list. Each row shows a chapter title, its price or a free
 * or downloaded label, and a checkbox. mSelectMap holds the checked state by position. getView
 * copies that state into mSelectedSet (chapter ids) and mSelectList (BookPackage items) for each
 * row it binds, so in this class those sets follow the map only for rows that have been drawn.
 * Downloaded state is read in two ways: the constructor checks the cached id list from
 * getChapterIdList, while getView queries the package handler for each row.
 */
package com.fennelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennelin.database.DataManager;
import com.fennelin.model.BookPackage;
import com.fennelin.reader.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 该类是按章订购中的章节列表视图的适配器
 */
public class ChapterBuyListCheckAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * mSelectMap用于存放所有选中项（对应按章订购中的单击checkBox的事件）
	 * mSelectedSet用于存放可点击的选中项（选中项未被下载，对应按章订购中的全选checkBox事件）
	 */
	public Map<Integer, Boolean> mSelectMap;
	/**
	 * Chapter ids of checked rows, kept in step with mSelectMap by getView.
	 */
	public HashSet<Integer> mSelectedSet;

	/**
	 * mSelectList存放所有被选中并且可点击的item对应的值，即封装的BookPackage
	 */
	public HashSet<BookPackage> mSelectList;
	public List<BookPackage> mList;//列表项，传进来的数据，包含章节的价格等信息，是固定的
	private String mBookid;
	private List<String> mLocalChapterIdList;//本地已下载的章节ID列表
	/**
	 * Public total that starts at 0; this class does not change it.
	 */
	public float mTotalPrice = 0f;
	
	public ChapterBuyListCheckAdapter(Context context,String oid, List<BookPackage> list)
	{
		Log.i("sunly", ".....................");
		mContext = context;
		mBookid = oid;
		mList = list;
		mLocalChapterIdList = getChapterIdList(oid);//获取本地已下载的章节ID列表
		mSelectMap = new HashMap<Integer, Boolean>();
		mSelectedSet = new HashSet<Integer>();
		mSelectList = new HashSet<BookPackage>();
		
		// Each position gets a false entry in mSelectMap, so all rows start unchecked. This also
		// gives getView an entry to unbox for every index present in the list at construction.
		for (int i = 0; i < list.size(); i++)
		{
			if(isDownload(""+list.get(i).getId()))
			{
				//若item所对应的章节已下载
				list.get(i).setDownload(false);
				mSelectMap.put(i, false);
			}
			else
			{
				//若item所对应的章节未下载，默认为未选中状态
				list.get(i).setDownload(false);
				mSelectMap.put(i, false);
				if(!mSelectMap.get(i))
				{
					mSelectedSet.remove(list.get(i).getId());
					mSelectList.remove(list.get(i));
				}
				else
				{
					mSelectedSet.add(list.get(i).getId());
					mSelectList.add(mList.get(i));
				}
			}
		}
	}
	
	/**
	 * Reloads the cached id list used by isDownload(String), then redraws the list.
	 */
	public void updateDownload(String oid)
	{
		mLocalChapterIdList = getChapterIdList(oid);
		notifyDataSetChanged();
	}
	
	private List<String> getChapterIdList(String bookid)
	{
		return DataManager.getBookPackageHandler().getBookPackageByBookid(bookid);
	}
	
	/**
	 * 判断该id的章节是否被下载
	 * 
	 * @param bookid
	 * @param packId 章节Id
	 */
	private boolean isDownload(String bookid, int packId) {
		// Looks up the package record by chapter id and book id; finding any record counts as
		// downloaded.
		BookPackage bp = DataManager.getBookPackageHandler()
				.getBookPackageById(packId,bookid);

		return bp != null;
	}

	/**
	 * 判断该id的章节是否被下载
	 * 
	 * @param chapterId 章节Id
	 * @return true 表示已下载，false表示未下载
	 */
	private boolean isDownload(String chapterId) {
		// The id is matched as a string, so callers pass the chapter id converted with ""+id.
		return mLocalChapterIdList.contains(chapterId);
	}
	
	@Override
	public int getCount()
	{
		return mList!=null?mList.size():0;
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * 该类中定义了处理LISTIVEW的数据类
	 */
	public static class ViewHolder
	{
		public TextView nameView;//章节名称
		public TextView priceView;//章节价格
		public CheckBox selectCheckBox;//对该章节选中
	}

	/**
	 * 创建视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewholder;
		if(convertView==null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chapter_buy_list_item, null);
			viewholder = new ViewHolder();
			viewholder.selectCheckBox = (CheckBox)convertView.findViewById(R.id.chapter_buy_item_check);
			viewholder.nameView = (TextView)convertView.findViewById(R.id.chapter_buy_item_chapter_name);
			viewholder.priceView = (TextView)convertView.findViewById(R.id.chapter_buy_item_kubi);
			convertView.setTag(viewholder);
		}
		else
		{
			viewholder = (ViewHolder)convertView.getTag();
		}

		// A downloaded chapter gets a disabled, unchecked box and a grey label. Its map entry
		// still drives the set update below.
		if(isDownload(mBookid,mList.get(position).getId()))
		{
			//该项章节已经下载
			viewholder.selectCheckBox.setEnabled(false);
			viewholder.selectCheckBox.setChecked(false);
			viewholder.priceView.setText("已下载");
			viewholder.priceView.setTextColor(Color.parseColor("#666666"));
		}
		else
		{
			//该项章节未下载
			if (mList.get(position).getPrice() == 0) {
				viewholder.priceView.setText("免费");
				viewholder.priceView.setTextColor(Color.parseColor("#33b5e5"));
			} else {
				viewholder.priceView.setText(mList.get(position).getPrice() + "宜搜币");
				viewholder.priceView.setTextColor(Color.parseColor("#ff8800"));
			}
			viewholder.selectCheckBox.setEnabled(true);
			// Unboxing needs a map entry for this position, and entries exist only for the indices
			// filled in the constructor.
			viewholder.selectCheckBox.setChecked(mSelectMap.get(position));
		}
		
		// Both selection sets are brought in line with the checked state each time a row is bound.
		if(mSelectMap.get(position))
		{
			mSelectedSet.add(mList.get(position).getId());
			mSelectList.add(mList.get(position));
		}
		else
		{
			mSelectedSet.remove(mList.get(position).getId());
			mSelectList.remove(mList.get(position));
		}

		viewholder.nameView.setText(mList.get(position).getTitle());
		
		return convertView;
	}
}
