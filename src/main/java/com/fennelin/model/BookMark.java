/*
 * Serializable bookmark for a position in a book, with its chapter order, type, creation time,
 * percentage and text; mPosition, mChapterOrder and mCreateDate are public and can be set directly
 * as well as through setters.
 */
package com.fennelin.model;

import java.io.Serializable;

public class BookMark implements Serializable {

    /**
     * Kept fixed so that earlier serialized bookmarks still deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Values for mBookMarkType.
     */
    public static final int TYPE_AUTO = 0;
    public static final int TYPE_MANUAL = 1;

    public String mPosition;
    public String mChapterOrder; // 章节顺序
    private String mBookId; //书籍id
    private long mId;
    private int mBookMarkType; // 书签的来源类别 0 ：自动track 生成的书签 1：：用户手工创建的书签
    public long mCreateDate;

    private String mPercentage; //百分比
    private String mContent; //书签内容

    public boolean equals(BookMark bookmark) {
        // Returns false when either side has no position, so two bookmarks both lacking a position
        // never match.
        if (bookmark == null || bookmark.mPosition == null || mPosition == null) {
            return false;
        } else {
            // Matches position and book id ignoring case, with null ids matching each other, and
            // chapter order exactly; mId, type, date, content and percentage are ignored. So
            // positions "12" and "12", ids "AB" and "ab" and chapter "3" on both sides give true.
            return bookmark.mPosition.equalsIgnoreCase(mPosition)
                    && (bookmark.mBookId == null ? mBookId == null : bookmark.mBookId.equalsIgnoreCase(mBookId))
                    && (bookmark.mChapterOrder == null ? mChapterOrder == null
                            : bookmark.mChapterOrder.equals(mChapterOrder));
        }
    }

    public String getBookId() {
        return mBookId;
    }

    public long getBookMarkId() {
        return mId;
    }

    public int getBookMarkType() {
        return mBookMarkType;
    }

    public String getChapterOrder() {
        return mChapterOrder;
    }

    public String getContent() {
        return mContent;
    }

    public long getCreateDate() {
        return mCreateDate;
    }

    public String getPercentage() {
        return mPercentage;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setBookId(String bookId) {
        this.mBookId = bookId;
    }

    public void setBookMarkId(long id) {
        this.mId = id;
    }

    public void setBookMarkType(int bookMarkType) {
        this.mBookMarkType = bookMarkType;
    }

    public void setChapterOrder(String chapterOrder) {
        this.mChapterOrder = chapterOrder;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setCreateDate(long createDate) {
        this.mCreateDate = createDate;
    }

    public void setPercentage(String percentage) {
        this.mPercentage = percentage;
    }

    public void setPosition(String position) {
        this.mPosition = position;
    }

    @Override
    public String toString() {
        // Prints all eight fields, content included, in a fixed order.
        return "BookMark [mBookId=" + mBookId + ", mBookMarkType=" + mBookMarkType
                + ", mChapterOrder=" + mChapterOrder + ", mContent=" + mContent + ", mCreateDate="
                + mCreateDate + ", mId=" + mId + ", mPercentage=" + mPercentage + ", mPosition="
                + mPosition + "]";
    }
}
