/*
 * Shows the locally stored books as a shelf. contentChange reads the book list from the database
 * handler and packs it into rows of `columns` books, and each ListView item is one such row of
 * book views bound by ViewHolder. The column count is worked out once in the constructor from the
 * screen width and the measured width of one book item, so it is settled before any row is
 * inflated. Tapping a cover opens the book and clears its update badge. A long press opens a
 * dialog offering details or deletion, and deletion removes the book's records and files and then
 * rebuilds the shelf through contentChange.
 */
package com.fennelin.reader.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelin.database.DataManager;
import com.fennelin.model.BookInfo;
import com.fennelin.model.LocalBook;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.BookDetailActivity;
import com.fennelin.reader.ui.BookStandActivity;
import com.fennelin.reader.ui.BookStandAdapterItem;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.reader.util.FileUtils;
import com.fennelin.reader.util.FipPageManager;
import com.fennelin.tools.FileHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 书架管理object类
 */
public class BookStandAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

	private String TAG = "BookStandAdapter";

	private Context context;// 上下文对象

	private Drawable item_bg;// 默认bookItem背景.

	private DisplayMetrics displayMetrics;
	private LayoutInflater mInflater;

	/**
	 * Grid of rows by columns. Cells after the last book stay null and show as empty slots, and
	 * the whole array is null when the shelf is empty.
	 */
	private LocalBook books[][];// 显示的book数据

	private ListView linerListView;// 书架图标listView

	/**
	 * Starting and smallest column count; countColumns can only raise it.
	 */
	private int columns = 3;// 列数

	public BookStandAdapter(Context context, DisplayMetrics displayMetrics, ListView linerListView) {
		this.context = context;
		this.displayMetrics = displayMetrics;
		this.linerListView = linerListView;
		mInflater = LayoutInflater.from(this.context);
		
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
	    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		linerListView.measure(w, h);

		// Runs before contentChange and before any ViewHolder exists, because holders size their
		// item arrays from columns.
		doTypography();

		item_bg = context.getResources().getDrawable(R.drawable.bg_book);

		contentChange();//初始化书架
	}

	/**
	 * 每次书架内容变化的时候通知适配器改变内容，重新显示内容.
	 */
	public void contentChange() {
		// The row count is size divided by columns, rounded up. Example: 7 books in 3 columns
		// gives 7/3 = 2 plus 1 for the remainder, so 3 rows; the last row holds the seventh book
		// in column 0 and two null cells.
		ArrayList<LocalBook> bookArrayList = DataManager.getBookDbHandler().getBookList();
		int size = bookArrayList.size();
		Log.v(TAG, " 多少本书  " + size);
		// Nulling the array makes getCount return 0, so the list shows no rows.
		if (size == 0) {// 如果书等于0本，不显示
			books = null;
			notifyDataSetChanged();
			return;
		}
		int hangshu = size / columns;
		int temp_add = size % columns;
		if (temp_add > 0) {// 书架有多出几本的情况
			hangshu += 1;
		}
		books = new LocalBook[hangshu][columns];
		for (int i = 0; i < hangshu; i++) {
			for (int j = 0; j < columns; j++) {
				// Books are placed row by row: row i, column j maps to list position columns*i +
				// j.
				int cursor = columns * i + j;
				if (cursor < size) {
					books[i][j] = bookArrayList.get(cursor);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 显示行数
	 */
	public int getCount() {
		// One list item per shelf row, not per book.
		return books == null ? 0 : books.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * putBook显示book
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.book_liner_item_bg, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
			convertView.setClickable(false);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Only the final row shows its background image. setDatas hides it on every other row,
		// which matters because rows are recycled.
		boolean last_one = false;
		if (position == (getCount() - 1)) {
			last_one = true;
		}
		// books[position] is a whole row array whose length equals columns.
		vh.setDatas(books[position], last_one);

		return convertView;
	}

	/**
	 * Measures a row layout with unspecified width and zero exact height, then calls countColumns
	 * to set the column count.
	 */
	public void doTypography() {
		View view = mInflater.inflate(R.layout.book_liner_item_bg, null);
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
		view.measure(w, h);

		countColumns();

	}

	/**
	 * Adds columns while the gap on each side of every item stays above one sixth of an item
	 * width. A candidate count n leaves (width - itemWidth*n)/(2n) per gap. Example: width 1440,
	 * item 200, threshold 33: n=4 gives 80, n=5 gives 44, n=6 gives 20, so columns stops at 5. If
	 * even 4 does not fit, the starting 3 is kept.
	 */
	private void countColumns() {
		WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wManager.getDefaultDisplay();
		int width = display.getWidth();

		BookStandAdapterItem bookItem = (BookStandAdapterItem) mInflater.inflate(R.layout.bookstanditem, null);
		int wbookItem = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int hbookItem = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		bookItem.measure(wbookItem, hbookItem);
		int widthbookItem = bookItem.getMeasuredWidth();

		int space = widthbookItem / 6;

		boolean keepAdding = true;
		while (keepAdding) {
			
			int columns_temp = columns + 1;
			
			int space_number=2 * columns_temp;//空白间隙的数目
			int space_temp=(width - widthbookItem * (columns_temp)) /space_number ;//列与列间的空白间隙
			if (space_temp > space) {
				columns = columns_temp;
			} else {
				keepAdding = false;
			}
		}

	}

	/**
	 * 书架一行中各个bookItem的视图持有类
	 */
	private class ViewHolder {
		LocalBook[] books;
		/**
		 * Sized from columns at the moment the holder is built.
		 */
		BookStandAdapterItem[] bookItem = new BookStandAdapterItem[columns];
		LinearLayout itemsLayout;
		ImageView bg;

		ViewHolder(View rowView) {
			bg = (ImageView) rowView.findViewById(R.id.bg);
			this.itemsLayout = (LinearLayout) rowView.findViewById(R.id.items_datas);
			this.itemsLayout.setEnabled(false);
			// The weight sum equals the column count and each item gets weight 1, so the items
			// share the row width evenly.
			this.itemsLayout.setWeightSum(columns);
			for (int i = 0; i < columns; i++) {
				bookItem[i] = (BookStandAdapterItem) mInflater.inflate(R.layout.bookstanditem, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				bookItem[i].setLayoutParams(layoutParams);
				bookItem[i].init();
				bookItem[i].photo_frame.setOnClickListener(BookStandAdapter.this);
				bookItem[i].photo_frame.setOnLongClickListener(BookStandAdapter.this);
				this.itemsLayout.addView(bookItem[i]);
				// Items start invisible rather than gone, so empty cells still take their share of
				// the row. setDatas shows the cells that have a book.
				bookItem[i].setVisibility(View.INVISIBLE);
			}
		}


		void setDatas(LocalBook[] localbooks, boolean lastOne) {

			if (lastOne) {
				bg.setVisibility(View.VISIBLE);
			} else {
				bg.setVisibility(View.GONE);
			}
			this.books = localbooks;
			for (int i = 0; i < columns; i++) {

				LocalBook book = books[i];
				// A null cell is hidden and its tag is cleared, so onClick and onLongClick ignore
				// it.
				if (book != null) {
					if (bookItem[i].getVisibility() == View.INVISIBLE) {
						bookItem[i].setVisibility(View.VISIBLE);
					}
					//设置未读提示
					int updateChapterNum = book.getUpdatechapters();
					// The new-update badge needs both a positive update chapter count and a
					// positive update time; onClick sets the count to zero.
					if (updateChapterNum > 0 && book.getUpdateTime() > 0) {
						bookItem[i].new_update.setVisibility(View.VISIBLE);
					} else {
						bookItem[i].new_update.setVisibility(View.INVISIBLE);
					}
					String iconPath = book.getIconPath();
					// The cover is decoded synchronously on the UI thread. When there is no path,
					// the shared default drawable is used.
					if (iconPath != null) {
						Drawable drawable = BitmapDrawable.createFromPath(iconPath);
						bookItem[i].cover.setBackgroundDrawable(drawable);
					}else{
					    bookItem[i].cover.setBackgroundDrawable(item_bg);
                    }

					// The frame's tag carries the book so the click handlers can reach it.
					bookItem[i].photo_frame.setTag(book);
					bookItem[i].bookId = book.getId();
					bookItem[i].cover_name.setText(book.getName());
				} else {
					if (bookItem[i].getVisibility() == View.VISIBLE) {
						bookItem[i].setVisibility(View.INVISIBLE);
					}
					bookItem[i].photo_frame.setTag(null);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Reads the book that setDatas stored on the frame; empty cells carry null and are
		// ignored.
		LocalBook book = (LocalBook) v.getTag();
		if (book != null) {
			// Only when initOneBook succeeds is the reader opened. The stored record is then
			// reloaded by id, its update count is set to zero and its update time to now, which
			// hides the badge on the next bind. Otherwise a short hint is shown.
			if (BookUtils.getInstance().initOneBook(book)) {
				FipPageManager.getInstance().bookStandReader((BookStandActivity) context, book, true);
				LocalBook localbook = DataManager.getBookDbHandler().getBookById(book.getId());
				localbook.setUpdatechapters(0);
				localbook.setUpdateTime(System.currentTimeMillis());
				DataManager.getBookDbHandler().updateOneBook(localbook);
			} else {
				Toast.makeText(context, R.string.bookstand_nobook_hint, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * bookItem--> long click
	 */
	@Override
	public boolean onLongClick(View v) {
		// Returns false for an empty cell, so the long click is not consumed.
		boolean result=true;
		final LocalBook book = (LocalBook) v.getTag();
		if (book != null) {// 选中书
			final Dialog mContextDialog = new Dialog((BookStandActivity)context);
			View contextMenuDialog = mInflater.inflate(R.layout.book_contextmenu_dialog,null);
			
			TextView booksummaryTv=(TextView) contextMenuDialog.findViewById(R.id.book_contextmenu_booksummary);
			TextView booknameTv=(TextView) contextMenuDialog.findViewById(R.id.book_contextmenu_bookname);
			
			booknameTv.setText(book.getName());

			mContextDialog.setCanceledOnTouchOutside(true);
			
			// Newlines are removed from the summary. If it is longer than 60 characters it is cut
			// to 60 and four dots are appended.
			String b_summary = book.getBookSummary().trim().replaceAll("\n", "");
			if(b_summary.length() > 60){
				booksummaryTv.setText("简介: "+b_summary.substring(0, 60)+"....");
			}else{
				booksummaryTv.setText("简介: "+b_summary);
			}

			View detailsLayout = contextMenuDialog.findViewById(R.id.book_contextmenu_catalog);// 详情
			detailsLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mContextDialog.dismiss();
					BookInfo bookinfo = BookUtils.transLocalBookToBookInfo(book);
					Intent intent = new Intent(context, BookDetailActivity.class);
					// The book id is passed as a string extra, along with a fixed tag id.
					intent.putExtra("oid", "" + bookinfo.getBookId());
					intent.putExtra("tagid", "23");
					context.startActivity(intent);
				}
			});

			View deleteLayout = contextMenuDialog.findViewById(R.id.book_contextmenu_delete);// 删除
			deleteLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mContextDialog.dismiss();
					final Dialog mAlertDialog = new Dialog((BookStandActivity) context);
					View common_dialog = mInflater.inflate(R.layout.common_dialog, null);
					TextView dialog_message = (TextView) common_dialog.findViewById(R.id.dialog_common_content);
					dialog_message.setText(R.string.confirm_deletebook_hint);
					View ok_btn = common_dialog.findViewById(R.id.dialog_common_left_ll);// 确认
					View cancel_btn = common_dialog.findViewById(R.id.dialog_common_right_ll);// 关闭

					ok_btn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							mAlertDialog.dismiss();

							final String id = book.getId();

							
							// Removes the book row, then its chapters and bookmarks, all by the
							// same id.
							DataManager.getBookDbHandler().deleteOneBook(id);//删除一本书
							DataManager.getChapterDbHandler().deleteAllChapterOneBook(id);// 删除该书所有章节
							DataManager.getBookMarkDbHandler().deleteAllBookMarkOneBook(id);// 删除该书所有书签
							
								// Removes the book's entry under the reader book path, then
								// deletes the path itself if it still exists.
								FileHelper.removeFile(FileUtils.FENNELIN_READER_BOOK_PATH + "/" + id);// 删除该书.
								File file = new File(FileUtils.FENNELIN_READER_BOOK_PATH + "/" + id);
								if (file.exists()) {
									file.delete();
								}
							// Bookstore-side files are removed on a separate thread; contentChange
							// below does not wait for it.
							new Thread() {
								public void run() {
									FileHelper.removeFile(BookUtils.getInstance().BOOKSTORE_PATH + id);
								};
							}.start();
							// Rereads the list from the database so the deleted book leaves the
							// grid.
							contentChange();
						}
					});
					cancel_btn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							mAlertDialog.dismiss();
						}
					});
					// The dialog is shown first, then given a transparent window background and
					// its content view.
					mAlertDialog.show();
					mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					mAlertDialog.setContentView(common_dialog);
				}
			});

			mContextDialog.show();
			mContextDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mContextDialog.setContentView(contextMenuDialog);
		} else {
			result=false;
		}
		return result;
	}

	/**
	 * 滚动监听
	 * 
	 */
	class ScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Both scroll callbacks are empty.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

	/**
	 * 加载book png
	 */
	class LoadCoverTask extends AsyncTask{
		Drawable drawable;
		ImageView iv;
		/**
		 * params[0] must be a cover path and params[1] the ImageView to fill. Decoding runs off
		 * the UI thread, and any exception leaves the drawable null.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			
			try{
				drawable = BitmapDrawable.createFromPath((String) params[0]);
			}catch(Exception e){
				drawable=null;
			}
			iv=(ImageView)params[1];
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// This runs on the UI thread; a failed decode falls back to the default book
			// background.
			if(drawable==null){
				iv.setBackgroundDrawable(item_bg);
			}else{
				iv.setBackgroundDrawable(drawable);
			}
		}
	}

}
