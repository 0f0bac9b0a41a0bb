/*
 * Lists purchase records, one row per BuyHistroy, with row views recycled through a ViewHolder.
 * The amount and label depend on the buy type. Type 1 shows the fee with a whole-book label. Type
 * 2 shows the total fee with a per-chapter label that includes the chapter count. Any other type
 * blanks both fields. addBuyHistroys appends and notifyChange replaces the contents; both work on
 * the list given to the constructor and then refresh the view.
 */
package com.fennelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennelin.reader.R;
import com.fennelin.reader.domain.BuyHistroy;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费列表的适配器
 */
public class BuyHistoryAdapter extends BaseAdapter {
	private List<BuyHistroy> itemInfoList = new ArrayList<BuyHistroy>();
	private LayoutInflater layoutInflater;

	/**
	 * 
	 * @param adapterList
	 *            数据列表
	 * @param context
	 *            上下文
	 */
	public BuyHistoryAdapter(List<BuyHistroy> adapterList, Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		// The caller's list is kept as is, not copied, so later appends and clears change that
		// list too.
		this.itemInfoList = adapterList;
	}

	public void addBuyHistroys(List<BuyHistroy> list) {
		for (int i = 0; i < list.size(); i++) {
			itemInfoList.add(list.get(i));
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 获取列表条目个数
	 */
	public int getCount() {
		return itemInfoList.size();
	}

	/**
	 * 获取某一位置的数据
	 */
	public Object getItem(int position) {
		return itemInfoList.get(position);
	}

	/**
	 * 获取唯一标识
	 */
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView buy_consum_money, consum_bookname, consum_buywhat;
	}

	/**
	 * 创建视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.user_consume_list_item, null);
			holder = new ViewHolder();
			holder.buy_consum_money = (TextView) convertView.findViewById(R.id.buy_consum_money);
			holder.consum_bookname = (TextView) convertView.findViewById(R.id.consum_bookname);
			holder.consum_buywhat = (TextView) convertView.findViewById(R.id.consum_buywhat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BuyHistroy payHistory = itemInfoList.get(position);
		if (payHistory.getBuytype() == 1) {
			holder.buy_consum_money.setText("" + payHistory.getFee());
			holder.consum_buywhat.setText("按本订购");
		} else if (payHistory.getBuytype() == 2) {
			holder.buy_consum_money.setText("" + payHistory.getSumfee());
			holder.consum_buywhat.setText("按章订购(订购" + payHistory.getCpcount() + "章)");
		} else {
			// Both fields are cleared because a recycled row may still hold text from an earlier
			// record.
			holder.buy_consum_money.setText("");
			holder.consum_buywhat.setText("");
		}
		holder.consum_bookname.setText(payHistory.getBookname());

		return convertView;
	}

	public void notifyChange(ArrayList<BuyHistroy> lists) {
		// Replaces every entry; an empty list leaves the view with no rows.
		itemInfoList.clear();
		itemInfoList.addAll(lists);
		this.notifyDataSetChanged();
	}

}
