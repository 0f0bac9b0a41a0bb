/*
 * Loads one chapter file at a time into a string and splits it into screen pages. openChapter
 * decodes the file with Des3 when the chapter is marked "2", or as GBK otherwise, and stores the
 * character count on the chapter. Paging then works on two offsets into that string: mBufBegin,
 * where the shown page starts, and mBufEnd, just past its last character. getNextPageTexts fills a
 * page forward from mBufEnd, wrapping each paragraph with the layout's Paint at mPageW and
 * stopping at mLineCount lines.
 */
package com.fennelin.reader.mybooks;

import com.fennelin.database.DataManager;
import com.fennelin.model.Chapter;
import com.fennelin.model.LocalBook;
import com.fennelin.reader.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.util.EncodingUtils;

public class SBNPlugin extends ReaderPlugin
{
	private static Object[] mArgs               = null;
	private static String   mClassName          = null;
	private static String   mMethodName         = null;
	private String          mContent;
	private int             mContentLength      = 0;                        // 每一章内容的长度
	private int             mBufBegin;
	private int             mBufEnd;
	private int mRefreshBegin;

	public static void setSBNdecoding(String className, String methodName, Object[] args)
	{
		mClassName = className;
		mMethodName = methodName;
		mArgs = args;
	}

	@Override
	public boolean generatedCatalog(String keywords)
	{
		return false;
	}

	@Override
	public Vector<String> getTexts()
	{
		// Saving the page start as markPos means a stored position reopens at the first line of
		// this page.
		this.mBook.mReaderingInfo.markPos = mBufBegin;
		return mLines;
	}

	@Override
	public boolean isBookEnd() {
		return mBook == null 
				|| mBook.mReaderingInfo == null 
				|| mBook.mReaderingInfo.chapter == null 
				|| ((mBook.mReaderingInfo.chapter.getNextorder() == -1) && mBufEnd + 1 >= mContentLength);
	}

	@Override
	public boolean isBookStart() {
		return mBook == null 
				|| mBook.mReaderingInfo == null 
				|| mBook.mReaderingInfo.chapter == null 
				|| ((mBook.mReaderingInfo.chapter.getPreorder() == -1) && mBufBegin <= 0);
	}

	@Override
	public boolean isFirstPage() {
		return mBufBegin <= 0;
	}

	@Override
	public boolean isLastPage() {
		// The +1 counts one remaining character as the end: with 100 characters, an end offset of
		// 99 already reports the last page.
		return (mBufEnd+1) >= mContentLength;
	}

	@Override
	public boolean nextPage()
	{
		// The end test uses chapterLength, which openChapter sets to the decoded character count,
		// so openChapter must have run for this chapter.
		boolean moved = false;
		// 最后一页
		if (mBufEnd >= mBook.mReaderingInfo.chapter.chapterLength - 1)
		{
			moved = false;
		}
		else
		{
			// This clears the vector handed out by the previous getTexts before a new one replaces
			// it; the new page starts where the old one ended.
			mLines.clear();
			mBufBegin = mBufEnd;
			mLines = getNextPageTexts();
			moved = true;
		}
		return moved;
	}

	@Override
	public boolean openChapter()
	{
		mBufEnd = mBook.mReaderingInfo.markPos;
		Chapter chapter = mBook.mReaderingInfo.chapter;
		File mChapterFile = new File(chapter.getChapterpath());
		long lLen = mChapterFile.length();
		mContentLength = (int) lLen;
		FileInputStream fis;
		byte[] bytes = new byte[(int)mChapterFile.length()];
		try {
			fis = new FileInputStream(mChapterFile);
			fis.read(bytes);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Chapters marked "2" are passed as text to Des3.decode and the rest are read as GBK
			// bytes; any exception leaves the chapter empty.
			if("2".equals(chapter.getIsCiphertext())){
				String encryptText = new String(bytes);
				mContent =  StrUtil.noNull(Des3.decode(encryptText));
			} else {
				mContent = StrUtil.noNull(EncodingUtils.getString(bytes, "gbk"));
			}
		} catch (Exception e) {
			mContent = "";
			e.printStackTrace();
		}
		if (mContent != null) {
			// The count is in characters, not bytes: a 3000-byte GBK file holding only two-byte
			// characters gives 1500.
			mContentLength = mContent.length();
		}
		
		chapter.setChapterLength(mContentLength);
		return false;
	}
	
	private byte[] decrypt(byte[] content, String password) {
	    try {  
            //1.构造密钥生成器，指定为AES算法,不区分大小写    
            KeyGenerator kgen = KeyGenerator.getInstance("AES");    
            //2.根据密码初始化密钥生成器    
            //生成一个128位的随机源,根据传入的字节数组    
            kgen.init(128, new SecureRandom(password.getBytes()));    
            //3.产生原始对称密钥    
            SecretKey secretKey = kgen.generateKey();    
            //4.获得原始对称密钥的字节数组    
            byte[] enCodeFormat = secretKey.getEncoded();    
            //5.根据字节数组生成AES密钥    
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");   
            //6.根据指定算法AES自成密码器    
            Cipher cipher = Cipher.getInstance("AES");  
            //7.初始化密码器，第一个参数为加密(Encrypt_mode)或者解密解密(Decrypt_mode)操作，第二个参数为使用的KEY 
            cipher.init(Cipher.DECRYPT_MODE, key);  
            //加密或解密    
            return cipher.doFinal(content);    
	      } catch (NoSuchAlgorithmException e) {  
	           e.printStackTrace();    
	      } catch (NoSuchPaddingException e) {    
	            e.printStackTrace();    
	      } catch (InvalidKeyException e) {  
	            e.printStackTrace();    
	      } catch (IllegalBlockSizeException e) {  
	            e.printStackTrace();    
	      } catch (BadPaddingException e) {  
	            e.printStackTrace();    
	      }  
	      return null;    
	  
	   }

	@Override
	public boolean openNextChapter()
	{
		boolean opened = false;
		// Only chapters found in the database can be opened; when none matches the next order,
		// nothing changes and false is returned.
		int nextId = mBook.mReaderingInfo.chapter.getNextorder();
		Chapter chapter = getDownloadedChapter(mBook.getId(),nextId + "");
		if(chapter != null){
			mBook.mReaderingInfo.chapter = chapter;
			mBook.mReaderingInfo.chapterId = nextId;
			// Only the position is reset to the start of the chapter, so openChapter must follow
			// to load its text.
			mBook.mReaderingInfo.markPos = 0;
			opened = true;
		}
		return opened;
	}

	@Override
	public boolean openPreviousChapter()
	{	
		boolean opened = false;
		// This mirrors openNextChapter for the preceding order and also starts at offset 0;
		// previousChapterLastPage is what moves to that chapter's end.
		int preId = mBook.mReaderingInfo.chapter.getPreorder();
		
		Chapter chapter = getDownloadedChapter(mBook.getId(),preId + "");
		if(chapter != null){
			mBook.mReaderingInfo.chapter = chapter;
			mBook.mReaderingInfo.chapterId = preId;
			mBook.mReaderingInfo.markPos = 0;
			opened = true;
		}
		return opened;
	}

	@Override
	public boolean previousChapterLastPage()
	{
		// Lays out pages forward from mBufEnd until one comes back empty, with mLines and
		// mBufBegin one page behind. With 250 characters, 100 per page and a start at 0, pages
		// begin at 0, 100 and 200 and the fourth is empty, leaving the page at 200 with mBufBegin
		// 200 and mBufEnd 250.
		Vector<String> texts = new Vector<String>();
		int pageBegin = mBufEnd; // 最后一页的起点
		do
		{
			mLines = texts;
			mBufBegin = pageBegin;
			pageBegin = mBufEnd;
			texts = getNextPageTexts();
		}
		while (texts.size() > 0);

		return true;
	}

	@Override
	public boolean previousPage()
	{
		boolean moved = false;
		if (mBufBegin <= 0)
		{
			moved = false;
		}
		else
		{
			mLines.clear();
			// This moves mBufBegin back one page and sets mBufEnd to it; those lines are discarded
			// and the page is laid out forward again, so it wraps the same way forward paging
			// does.
			getPreviousPageTexts();	// move begin and end
			mLines = getNextPageTexts();
			moved = true;
		}
		return moved;
	}

	@Override
	public boolean refreshTexts()
	{
		// Lays the page out again from its current start, for example after a font size change;
		// getNextPageTexts moves only mBufEnd, so the loop body runs once.
		mRefreshBegin = mBufBegin;
		mBufEnd = mRefreshBegin;
		Vector<String> texts = new Vector<String>();
		do
		{
			texts = getNextPageTexts();
		}
		while (mRefreshBegin > mBufBegin);
		mLines = texts;
		return false;
	}

	@Override
	public boolean setBook(LocalBook book)
	{
		mBook = book;
		
		return false;
	}

	@Override
	public boolean openBook(Chapter chapter)
	{
		mBook.mReaderingInfo.chapter = chapter;
		mBufEnd = mBook.mReaderingInfo.markPos;
		return false;
	}

	@Override
	public boolean relocation(Chapter chapter, int pos)
	{
		if(chapter != null) {
			mBook.mReaderingInfo.chapter = chapter;
			// chapterOrder must be numeric text, or Integer.valueOf throws NumberFormatException.
			mBook.mReaderingInfo.chapterId = Integer.valueOf(chapter.getChapterOrder());
		}
		mBook.mReaderingInfo.markPos = pos;
		// Both offsets start at pos, so the next getNextPageTexts or refreshTexts lays out from
		// there.
		mBufEnd = pos;
		mBufBegin = pos;
		return false;
	}

	private Vector<String> getNextPageTexts()
	{
		Vector<String> lines = new Vector<String>();
		// Layout values are read from ABookFactory's AReadFormat on each pass, and the loop stops
		// when the page is full or mBufEnd reaches the end of the text.
		while (lines.size() < ABookFactory.getInstance().getReadFormate().mLineCount && mBufEnd < mContentLength)
		{
			StringBuffer sbuf = new StringBuffer();
			char[] paraBuf = readParagraphNext(mBufEnd);
			// mBufEnd first moves past the whole paragraph, line break included, and is pulled
			// back below if the page fills before the paragraph is used up.
			mBufEnd += paraBuf.length;
			String strReturn = "";
			sbuf.append(paraBuf);
			String strParagraph = sbuf.toString();
			if (strParagraph.indexOf("\r\n") != -1)
			{
				strReturn = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			}
			else if (strParagraph.indexOf("\n") != -1)
			{
				strReturn = System.getProperty("line.separator");
				strParagraph = strParagraph.replaceAll("\n", "");
			}

			if (strParagraph.length() == 0)
			{
				lines.add(strParagraph);
			}
			while (strParagraph.length() > 0)
			{
				int nSize = ABookFactory.getInstance().getReadFormate().mPaint.breakText(strParagraph, true, ABookFactory.getInstance().getReadFormate().mPageW, null);
				lines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
				if (lines.size() >= ABookFactory.getInstance().getReadFormate().mLineCount)
				{
					break;
				}
			}
			if (strParagraph.length() != 0)
			{
				// This rewinds to the first character not shown: "abcdefgh\r\n" read at 0 moves
				// mBufEnd to 10, and if only "abcde" fits, 3 leftover characters plus 2 for the
				// break bring it back to 5.
				mBufEnd -= (strParagraph.length() + strReturn.length());
			}
		}
		return lines;
	}

	private Vector<String> getPreviousPageTexts()
	{
		if (mBufBegin < 0) 
		{ 
			mBufBegin = 0; 
		}
		Vector<String> lines = new Vector<String>();
		// Walks back one paragraph at a time and puts each paragraph's wrapped lines in front,
		// until a page's worth is gathered. At offset 0 the paragraph read is empty, so blank
		// lines are added until the count is met.
		while (lines.size() < ABookFactory.getInstance().getReadFormate().mLineCount && mBufBegin >= 0)
		{
			Vector<String> paraLines = new Vector<String>();
			char[] paraBuf = readParagraphPrevious(mBufBegin);
			mBufBegin -= paraBuf.length;
			StringBuffer sbuf = new StringBuffer();
			sbuf.append(paraBuf);
			String strParagraph = sbuf.toString();
			strParagraph = strParagraph.replaceAll("\r\n", "");
			strParagraph = strParagraph.replaceAll("\n", "");
			
			if (strParagraph.length() == 0)
			{
				paraLines.add(strParagraph);
			}
			while (strParagraph.length() > 0)
			{
				int nSize = ABookFactory.getInstance().getReadFormate().mPaint.breakText(strParagraph, true, ABookFactory.getInstance().getReadFormate().mPageW, null);
				paraLines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
			}
			lines.addAll(0, paraLines);
		}
		// Drops surplus lines from the top, moving mBufBegin forward by the length of each dropped
		// line.
		while (lines.size() > ABookFactory.getInstance().getReadFormate().mLineCount)
		{
			mBufBegin += lines.get(0).length();
			lines.remove(0);
		}
		mBufEnd = mBufBegin;
		return lines;
	}

	private char[] readParagraphNext(int nFromPos)
	{
		int nStart = nFromPos;
		int i = nStart;
		// Stops just after the first '\n', which is kept in the result; the result is empty when
		// nFromPos is at or past the end.
		while (i < mContentLength)
		{
			char a = mContent.charAt(i++);
			if (a == '\n')
			{
				break;
			}
		}
		int nParaSize = i - nStart;
		char[] buf = new char[nParaSize];
		for (i = 0; i < nParaSize; i++)
		{
			buf[i] = mContent.charAt(nFromPos + i);
		}
		return buf;
	}

	private char[] readParagraphPrevious(int nFromPos)
	{
		int nEnd = nFromPos;
		int i;
		// Skips a '\n' directly before nFromPos, because it ends the paragraph being read. Index 0
		// is never tested, so with no earlier break the paragraph starts at 0; for "ab\ncd\n" read
		// from 6 this returns "cd\n".
		for (i = nEnd - 1; i > 0; i--)
		{
			char a = mContent.charAt(i);
			
			if (a == '\n' && i != nEnd - 1)
			{
				i++;
				break;
			}
		}
		// This is true only when nFromPos is 0 or less, which gives an empty result.
		if (i < 0) 
			i = 0;
		int nParaSize = nEnd - i;
		int nStart = i;
		char[] buf = new char[nParaSize];
		for (i = 0; i < nParaSize; i++)
		{
			buf[i] = mContent.charAt(nStart + i);
		}

		return buf;
	}

	@Override
	public float percentage()
	{
		// The page start divided by the chapter length: 500 of 2000 gives 0.25. It is 1 when no
		// chapter is set, and the chapter's size is used when no length has been stored.
		float p = 1;
		if(this.mBook.mReaderingInfo.chapter !=null){
			if(this.mBook.mReaderingInfo.chapter.getChapterLength() != 0){
				p = mBufBegin/ (float)this.mBook.mReaderingInfo.chapter.getChapterLength();
			}else{
				p = mBufBegin/ (float)this.mBook.mReaderingInfo.chapter.getSize();
			}
		}
		return p;
	}

	@Override
	public Chapter getDownloadedChapter(String bookid, String chapterOrder) {
		return DataManager.getChapterDbHandler().getOneChapterById(bookid,chapterOrder);
	}

	@Override
	public Chapter getCurrentChapter() {
		return this.mBook.mReaderingInfo.chapter;
	}

}
