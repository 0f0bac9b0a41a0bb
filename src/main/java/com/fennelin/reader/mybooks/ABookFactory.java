/*
 * A singleton front for the reader that holds the page layout (AReadFormat) and a bookmark cache.
 * It forwards book, chapter and page operations to one shared ReaderPlugin, an SBNPlugin created
 * the first time the factory is constructed. The plugin reads its layout back through
 * getInstance().getReadFormate(), so setReadFormate must run before any page is laid out. A
 * typical sequence is setBook, then openBook or relocation to set a position, then openChapter to
 * load the text, then nextPage or previousPage with getTexts to fetch the current lines.
 */
package com.fennelin.reader.mybooks;

import com.fennelin.database.DataManager;
import com.fennelin.model.BookMark;
import com.fennelin.model.Chapter;
import com.fennelin.model.LocalBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ABookFactory
{
	private static ABookFactory mInstance = null;

	/**
	 * Static, so the plugin and the book it holds are shared by every use of the factory; the
	 * constructor creates it only when it is still null.
	 */
	private static ReaderPlugin mReaderPlugin = null;

	private AReadFormat mReadFormat;
	/**
	 * Bookmarks of the current book; an empty list is read as "not loaded yet" by getAllBookMark.
	 */
	private List<BookMark> bookMarkList = new ArrayList<BookMark>();

	private ABookFactory()
	{
		if (mReaderPlugin == null)
		{
			mReaderPlugin = new SBNPlugin();
		}
	}

	public static ABookFactory getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ABookFactory();
		}
		return mInstance;
	}

	public boolean setReadFormate(AReadFormat readFormate)
	{
		mReadFormat = readFormate;
		return true;
	}

	public AReadFormat getReadFormate()
	{
		return mReadFormat;
	}
	
	/**
	 * 查询阅读器中的book对象
	 * 
	 * @return
	 */
	public LocalBook getBook()
	{
		return mReaderPlugin.mBook;
	}

	public List<BookMark> getAllBookMark()
	{
		// The database is queried only while the cache is empty and a book is set; a book with no
		// stored bookmarks stays empty, so each call queries again.
		if (bookMarkList.size() == 0
				&& ABookFactory.getInstance().getBook() != null)
		{
			bookMarkList = DataManager.getBookMarkDbHandler().getBookMarkList(
					ABookFactory.getInstance().getBook().getId());
		}
		return bookMarkList;
	}

	/**
	 * 缓存书签
	 * 
	 * @param bookmark
	 */
	public void addCacheBookMark(BookMark bookmark)
	{
		bookMarkList.add(bookmark);
	}

	public void removeBookMark(BookMark bookmark)
	{
		if (bookMarkList != null)
		{
			bookMarkList.remove(bookmark);
		}
	}

	/**
	 * 设置阅读器中的书籍
	 * 
	 * @param book
	 * @return
	 */
	public boolean setBook(LocalBook book)
	{
		// Every book passed in gets format 1, and a null book throws here before anything else
		// changes.
		book.mBookFormat = 1;
		bookMarkList.clear(); // the cached bookmarks were the previous book's

		if (mReaderPlugin == null)
		{
			mReaderPlugin = new SBNPlugin();
		}

		return mReaderPlugin.setBook(book);
	}

	/**
	 * 关闭书籍
	 * 
	 * @return
	 */
	public boolean closeBook()
	{
		return true;
	}

	/**
	 * 打开某本书
	 * 
	 * @param chapter
	 * @return
	 */
	public boolean openBook(Chapter chapter)
	{
		mReaderPlugin.openBook(chapter);
		return true;
	}

	/**
	 * 章节内重定位
	 * 
	 * @param pos
	 * @return boolean
	 */
	public boolean relocation(Chapter chapter, int pos)
	{
		mReaderPlugin.relocation(chapter, pos);
		// Returns false whatever the plugin reports.
		return false;
	}

	/**
	 * 生成目录
	 * 
	 * @return
	 */
	public boolean generatedCatalog(String keywords)
	{
		return false;
	}

	/**
	 * 打开某一章节
	 * 
	 * @return
	 */
	public boolean openChapter()
	{
		return mReaderPlugin.openChapter();
	}

	/**
	 * 打开上一章节
	 * 
	 * @return
	 */
	public boolean openPreviousChapter()
	{
		return mReaderPlugin.openPreviousChapter();
	}

	/**
	 * 打开下一章节
	 * 
	 * @return
	 */
	public boolean openNextChapter()
	{
		return mReaderPlugin.openNextChapter();
	}

	/**
	 * 读取上一页
	 * 
	 * @return
	 */
	public boolean previousPage()
	{
		return mReaderPlugin.previousPage();
	}

	/**
	 * 读取下一页
	 * 
	 * @return
	 */
	public boolean nextPage()
	{
		return mReaderPlugin.nextPage();
	}

	/**
	 * 上一章最后一页
	 * 
	 * @return
	 */
	public boolean previousChapterLastPage()
	{
		return mReaderPlugin.previousChapterLastPage();
	}

	/**
	 * 刷新当前页
	 * 
	 * @return
	 */
	public boolean refreshTexts()
	{
		return mReaderPlugin.refreshTexts();
	}

	/**
	 * 是否是书籍的结尾页
	 * 
	 * @return
	 */
	public boolean isBookEnd()
	{
		return mReaderPlugin.isBookEnd();
	}

	/**
	 * 是否是书籍的开始页
	 * 
	 * @return
	 */
	public boolean isBookStart()
	{
		return mReaderPlugin.isBookStart();
	}

	/**
	 * 是否是章节的开始页
	 * 
	 * @return
	 */
	public boolean isFirstPage()
	{
		return mReaderPlugin.isFirstPage();
	}

	/**
	 * 是否是章节的结尾页
	 * 
	 * @return
	 */
	public boolean isLastPage()
	{
		return mReaderPlugin.isLastPage();
	}

	/**
	 * 取得本页内容
	 * 
	 * @return
	 */
	public Vector<String> getTexts()
	{
		return mReaderPlugin.getTexts();
	}

	/**
	 * 取的阅读百分比
	 * 
	 * @return
	 */
	public float percentage()
	{
		return mReaderPlugin.percentage();
	}

	/**
	 * 更改字号
	 * 
	 * @param fontSize
	 */
	public void setFontSize(float fontSize)
	{
		// Needs setReadFormate first; setUp then recomputes mLineCount for the new size, and
		// refreshTexts can lay the page out again from its current start.
		mReadFormat.mPaint.setTextSize(fontSize);
		mReadFormat.setUp();
	}
	
	public Chapter getCurrentChapter(){
		return mReaderPlugin.getCurrentChapter();
	}

	public Chapter getDownloadedChapter(String bookid,String chapterOrder){
		return mReaderPlugin.getDownloadedChapter(bookid,chapterOrder);
	}
}
