/*
 * Lists the bookmarks of the book that ReaderApplication holds as current, read from the bookmark
 * table. A tap passes the chosen bookmark, with key_is_catalog set to false, as the result of the
 * parent CatalogBookMarkTab and closes this screen. A long press asks for confirmation and then
 * deletes the bookmark from the database and from the list on screen.
 */
package com.fennelin.reader.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.ReaderApplication;
import com.fennelin.database.DataManager;
import com.fennelin.model.BookMark;
import com.fennelin.model.LocalBook;
import com.fennelin.reader.R;
import com.fennelin.reader.adapter.BookMarksAdapter;

import java.util.List;

/***
 * 书籍详情->书签
 */
public class BookMarkActivity extends BaseActivity{

    private ListView mListView;
    private List<BookMark> mBookMarks;
    private BookMarksAdapter mBookMarksAdapter;
    /**
     * Header view count, read in onResume and subtracted from click positions.
     */
    private int mHeaderCnt;

    public static final int MENU_BOOKMARK = 10100;


    private void findViews() {
        mListView = (ListView) findViewById(R.id.list_bookmark);
        // The current book must be a LocalBook for this cast; its id selects the bookmarks.
        LocalBook localBook = (LocalBook) ReaderApplication.instance().getCurrentBook();
        initUserHead(localBook.getName());
        mBookMarks = DataManager.getBookMarkDbHandler().getBookMarkList(localBook.getId());
        mBookMarksAdapter = new BookMarksAdapter(this,mBookMarks);
        TextView emptyView = (TextView) findViewById(R.id.empty_data_bookmark);
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mBookMarksAdapter);
        mBookMarksAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_bookmark);
        findViews();
        setListener();
    }

    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the adapter's items, such as footers, are ignored.
                if(position-mHeaderCnt<mBookMarksAdapter.getCount()){
                    final BookMark bookMark = (BookMark) mBookMarksAdapter.getItem(position-mHeaderCnt);
                    Intent intent = new Intent();
                    intent.putExtra("key_is_catalog", false);
                    intent.putExtra("key_click_bookmark", bookMark);
                    ((CatalogBookMarkTab)getParent()).setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 删除
                final BookMark bookMark = mBookMarks.get(position);
                new AlertDialog.Builder(BookMarkActivity.this)
                        .setTitle(R.string.delete_alert_bookmark)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the row first and then removes the same object from the
                                // in-memory list, so the list on screen matches the database.
                                DataManager.getBookMarkDbHandler().deleteOneBookMark(bookMark.getBookMarkId());
                                mBookMarks.remove(bookMark);
                                mBookMarksAdapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so the tap handler uses the current header count.
        mHeaderCnt = mListView.getHeaderViewsCount();
    }

}
