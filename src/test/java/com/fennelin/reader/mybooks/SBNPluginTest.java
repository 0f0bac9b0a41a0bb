/*
 * Tests ABookFactory's paging and ReaderSet's font limits. The chapter helper writes a chapter's
 * text as a GBK file and links the chapter to its neighbour orders. The open helper resets the
 * databases, builds a 160 by 120 page format with 16 px text and gives the factory a LocalBook
 * positioned at that chapter's offset 0. It then opens the chapter and lays out the first page.
 * The tests walk pages forward and back, jump to the previous chapter's last page, and step the
 * font to both ends.
 */
package com.fennelin.reader.mybooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.fennelin.TestSupport;
import com.fennelin.database.DataManager;
import com.fennelin.model.Chapter;
import com.fennelin.model.LocalBook;
import com.fennelin.reader.R;
import com.fennelin.reader.mybooks.ui.ReaderSet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the reader rests on: pages of a chapter, a chapter that isn't here, the font limits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SBNPluginTest {

	/**
	 * The file is named only by the order, so two chapters with the same order share one file.
	 * Previous and next orders are the order minus and plus one. For example, 200201 names 200202
	 * as its next chapter, which the second test stores only after its first attempt.
	 */
	private static Chapter chapter(String bookId, int order, String text) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), order + ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("gbk"));
		out.close();
		Chapter chapter = new Chapter();
		chapter.setBookId(bookId);
		chapter.setChapterOrder(String.valueOf(order));
		chapter.setChapterName("第" + order + "章");
		chapter.setChapterpath(file.getPath());
		chapter.setPreorder(order - 1);
		chapter.setNextorder(order + 1);
		return chapter;
	}

	/**
	 * freshData runs on every open, so each test reads from empty databases. The tests take the
	 * text after openChapter and this first nextPage as page one.
	 */
	private static ABookFactory open(Chapter chapter) {
		TestSupport.freshData();
		AReadFormat format = new AReadFormat();
		format.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		format.mPaint.setTextSize(16);
		format.mPageW = 160;
		format.mPageH = 120;
		format.setUp();
		ABookFactory factory = ABookFactory.getInstance();
		factory.setReadFormate(format);
		LocalBook book = new LocalBook();
		book.setId(chapter.getBookId());
		factory.setBook(book);
		book.mReaderingInfo.chapter = chapter;
		book.mReaderingInfo.markPos = 0;
		factory.openChapter();
		factory.nextPage();
		return factory;
	}

	/**
	 * Lines are joined with no separator, so comparing against chapter text means removing the
	 * '\n' of each paragraph first.
	 */
	private static String join(Vector<String> lines) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line);
		}
		return sb.toString();
	}

	@Test
	public void pagesMeetAtTheirEndsAndTheLastPageIsWhereThePreviousChapterOpens() throws Exception {
		// Twelve paragraphs at 16 px on a 160 by 120 page are expected to fill more than two
		// pages, which is asserted below.
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			text.append("　　第").append(i).append("段，园子里的花开了又谢，雨下了又停。\n");
		}
		ABookFactory factory = open(chapter("2001", 200101, text.toString()));
		List<String> pages = new ArrayList<String>();
		pages.add(join(factory.getTexts()));
		while (!factory.isLastPage()) {
			assertTrue(factory.nextPage());
			pages.add(join(factory.getTexts()));
		}
		assertTrue(pages.size() > 2);
		StringBuilder all = new StringBuilder();
		for (String page : pages) {
			all.append(page);
		}
		assertEquals(text.toString().replace("\n", ""), all.toString()); // nothing lost or doubled at a page's end
		// On the last page nextPage returns false, and previousPage shows exactly the page
		// collected just before it.
		assertFalse(factory.nextPage());
		assertTrue(factory.previousPage());
		assertEquals(pages.get(pages.size() - 2), join(factory.getTexts()));

		// the previous chapter opens at its last page, which reads like the last page and can go back from there
		factory.relocation(null, 0);
		// Relocating to offset 0 and reopening starts from the chapter's beginning.
		// previousChapterLastPage must then lay out the same last page, with markPos inside the
		// text and percentage below 1.
		factory.openChapter();
		factory.previousChapterLastPage();
		assertEquals(pages.get(pages.size() - 1), join(factory.getTexts()));
		assertTrue(factory.percentage() < 1);
		assertTrue(factory.getBook().mReaderingInfo.markPos < text.length());
		assertTrue(factory.previousPage());
		assertEquals(pages.get(pages.size() - 2), join(factory.getTexts()));
	}

	@Test
	public void aChapterMissingHereIsNotOpenedLocally() throws Exception {
		ABookFactory factory = open(chapter("2002", 200201, "　　第一章。\n"));
		assertFalse(factory.openNextChapter()); // 200202 is not here: the reader fetches it
		assertEquals("200201", factory.getCurrentChapter().getChapterOrder());
		// Once 200202 is in the chapter database, openNextChapter succeeds. As in open,
		// openChapter and nextPage are still needed before getTexts shows the new chapter.
		DataManager.getChapterDbHandler().addOneChapter(chapter("2002", 200202, "　　第二章。\n"));
		assertTrue(factory.openNextChapter());
		factory.openChapter();
		factory.nextPage();
		assertEquals("200202", factory.getCurrentChapter().getChapterOrder());
		assertEquals("　　第二章。", join(factory.getTexts()));
	}

	@Test
	public void theFontStaysWithinItsLimits() {
		ReaderSet set = ReaderSet.getInstance();
		set.init(RuntimeEnvironment.getApplication());
		int max = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.reader_max_font_size);
		int min = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.reader_min_font_size);
		// Each loop runs until the step method returns false. The size must then equal the
		// reader_max or reader_min dimension in pixels, never beyond it.
		while (set.addFontSize()) {
		}
		assertEquals(max, ((Integer) set.getFontSize().mValue).intValue());
		while (set.minusFontSize()) {
		}
		assertEquals(min, ((Integer) set.getFontSize().mValue).intValue());
	}
}
