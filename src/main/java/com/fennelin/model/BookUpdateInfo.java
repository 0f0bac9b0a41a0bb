/*
 * Holds one book's update details: its id, a chapter order, a count of added chapters and a string
 * named mSpurchasecid. mBookArray nests further BookUpdateInfo objects, so one instance can carry
 * the entries for several books.
 */
package com.fennelin.model;

import com.fennelin.net.BaseResult;

import java.util.List;

public class BookUpdateInfo extends BaseResult {
    private String mBookId;
    /**
     * Kept as a String, not a number.
     */
    private String mChapterOrder;
    private String mSpurchasecid;
    private int mAddChapterNum;
    /**
     * The setter stores the given list itself; null until set.
     */
    private List<BookUpdateInfo> mBookArray;

    public int getAddChapterNum() {
        return mAddChapterNum;
    }

    public List<BookUpdateInfo> getBookArray() {
        return mBookArray;
    }

    public String getBookId() {
        return mBookId;
    }

    public String getChapterOrder() {
        return mChapterOrder;
    }

    public String getSpurchasecid() {
        return mSpurchasecid;
    }

    public void setAddChapterNum(int addChapterNum) {
        this.mAddChapterNum = addChapterNum;
    }

    public void setBookArray(List<BookUpdateInfo> bookArray) {
        this.mBookArray = bookArray;
    }

    public void setBookId(String bookId) {
        this.mBookId = bookId;
    }

    public void setChapterOrder(String chapterOrder) {
        this.mChapterOrder = chapterOrder;
    }

    public void setSpurchasecid(String spurchasecid) {
        this.mSpurchasecid = spurchasecid;
    }

}
