package com.fennelin.net;

/**
 * Holds the request URLs as public static, non-final strings. The derived URLs are concatenated
 * once, when the class initializes, so assigning BASE or HOST later does not change them.
 */
public class HttpUrls {
	
	public static String BASE = "http://books.example/";
	
	public static String HOST = HttpUrls.BASE+"wapbook?key=YOUR_KEY";
	
	public static String CLIENT_VESION = HttpUrls.BASE+"update/clientVersion.jsp";
	
	public static String BOOK_ORDER = HttpUrls.BASE + "achapter!oneBuyBook.e";
	
	public static String BOOK_CHAPTER = HttpUrls.BASE + "achapter!chapter.e";
	
	public static String CATALOG_BOOK_DETAIL = HttpUrls.BASE + "achapter!bookDetail.e";
	
	public static String STORE_INDEX = HttpUrls.BASE + "achapter!index.e";
	
	//包月购买书籍列表
	public static String PACKAGELIST=HttpUrls.BASE + "achapter!queryBookPackageBook.e";
	//包月购买当前书籍
	public static String PACKAGEBUYDOWNLOAD=HttpUrls.BASE + "achapter!buyBook.e";
	//购买章节
	public static String CHAPTERBUY=HttpUrls.BASE + "achapter!chapterBuy.e";
	
	/**
	 * HOST already contains a query string, so this extra parameter is joined with '&'.
	 */
	public static String MAX_CHAPTER_SEQ = HttpUrls.HOST + "&rpt=maxchapterseq";
	
	public static String NOTICES = "http://ads.example/ads_init.jsp?siteId=YOUR_SITE_ID&ver=2.3";

}
