/*
 * The base for the reader engines that ABookFactory forwards to. A subclass keeps the open book in
 * mBook and the lines of the page being shown in mLines, and implements chapter loading, paging
 * and position queries over them.
 */
package com.fennelin.reader.mybooks;

import com.fennelin.model.Chapter;
import com.fennelin.model.LocalBook;

import java.util.Vector;

public abstract class ReaderPlugin
{
    public LocalBook    mBook;
    /**
     * In SBNPlugin each paging call replaces this vector, and getTexts returns it as it is.
     */
    protected Vector<String> mLines = new Vector<String>();

    abstract public boolean setBook(LocalBook book);
    abstract public boolean openBook(Chapter chapter);
    abstract public boolean relocation(Chapter chapter, int pos);
    abstract public boolean generatedCatalog(String keywords);
    abstract public boolean openChapter();
    abstract public boolean openPreviousChapter();
    abstract public boolean openNextChapter();
    abstract public boolean previousPage();
    abstract public boolean nextPage();
    abstract public boolean previousChapterLastPage();
    abstract public boolean refreshTexts();
    abstract public Vector<String> getTexts();
	public abstract boolean isBookEnd();
	public abstract boolean isBookStart();
	public abstract boolean isFirstPage();
	public abstract boolean isLastPage();
	abstract public Chapter getDownloadedChapter(String bookid, String chapterOrder);
	public abstract Chapter getCurrentChapter();
	public abstract float percentage();
}
