/*
 * Keeps the local bookshelf in step with book and chapter metadata: it builds database records,
 * copies and unpacks the books bundled in assets, and runs one whole-book download. A download
 * starts with requestDownLoadChapters or requestDownloadAll, which store the book, handler and
 * catalog in instance fields. An order-id response (protocol 13) goes through mDownloadHandler
 * back into requestDownLoadChapters. A download-url response (15) starts a zip download whose
 * request id is recorded in downLoadBookids. On completion a worker thread unzips the archive and
 * writes the rows, then posts DOWNLOAD_SUCCESS; every callback reads the single mBookInfo, so a
 * later request replaces the book being reported on.
 */
package com.fennelin.reader.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fennelin.ReaderApplication;
import com.fennelin.database.DataManager;
import com.fennelin.model.BookInfo;
import com.fennelin.model.BookMark;
import com.fennelin.model.Chapter;
import com.fennelin.model.ChapterCatalog;
import com.fennelin.model.DownloadInfo;
import com.fennelin.model.LocalBook;
import com.fennelin.net.BaseResult;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.tools.FileHelper;
import com.fennelin.tools.MyLogger;
import com.fennelin.tools.ZipHelper;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookUtils implements IUserListener, INetListener {

	/**
	 * Lazily created by getInstance; mContext is set together with it, only on that first
	 * creation.
	 */
	public static BookUtils mInstance = null;
	public static Context mContext = null;

	/**
	 * Recomputed on every getInstance call from the current save path; the static helpers that
	 * build chapter paths read it, so getInstance must have run before they are used.
	 */
	public static String BOOKSTORE_PATH;
	private static String FILE_PATH_DOWNLOAD;

	private List<ChapterCatalog> mChapterInfoList;
	private Handler mHandler;
	public final static int DOWNLOAD_ING = 1;// 正在下载
	protected static final int DOWNLOAD_SUCCESS = 7200001;
	/**
	 * Set by storeBookInfo: true when the book row already existed before this download, which
	 * makes the success toast use the "in" variant of the message.
	 */
	private boolean bookInStand; // 下载时该书是否已经加入书架
	private NotificationManager mNotificationManager;
	private RemoteViews contentView = null;

	/**
	 * Maps the request id returned by sendDownLoadRequest to the book id; an entry is removed when
	 * its download status arrives, so only downloads still in progress stay here.
	 */
	private HashMap<Integer, String> downLoadBookids = new HashMap<Integer, String>(); // 当前正在下载的书

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the singleton, so
	 * toasts and broadcasts posted from the unzip thread run on that looper instead.
	 */
	public Handler mDownloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				try {
					String message;
					if (bookInStand) {
						message = String.format(mContext.getResources()
								.getString(R.string.book_chapters_download_finish_in),
								mBookInfo.getBookName());
					} else {
						message = String.format(mContext.getResources()
								.getString(R.string.book_chapters_download_finish),
								mBookInfo.getBookName());
					}
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ConstantUtil.DOWNLOAD_SUCCESS_ACTION);
					intent.putExtra("bookid", mBookInfo.getBookId());
					mContext.sendBroadcast(intent);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				break;
			// The order id arrives from onRequestSuccess; this re-enters requestDownLoadChapters
			// with the book, catalog and handler already held in the fields.
			case UserManager.REQUEST_DOWNLOAD_ONEBOOK_ORDERID:
				// 得到订单号后请求下载
				String orderId = (String) msg.obj;
				requestDownLoadChapters(orderId, mBookInfo, mChapterInfoList, mHandler);
				break;
			default:
				break;
			}
		};
	};
	private BookInfo mBookInfo = null;

	MyLogger mLogger = MyLogger.getLogger(BookUtils.class.getName());

	/**
	 * Builds a shelf record from server book info and, as a side effect, starts a download of the
	 * cover when its local file is missing; that request id is never added to downLoadBookids, so
	 * onDownLoadStatus ignores it.
	 */
	private LocalBook createBookWithBookInfo(BookInfo bookInfo) {

		LocalBook book = new LocalBook();

		book.setId(bookInfo.getBookId());
		book.setAuthor(bookInfo.getAuthor());
		book.setName(bookInfo.getBookName());
		book.setIconPath(bookInfo.getIconLocalPath());
		book.setBookSummary(bookInfo.getSummary());
		book.setEncoding("UTF-8");
		book.setFormat("txt");
		book.setType(0);

		String firstChapterId = bookInfo.getFirstChapter();
		// A blank first chapter leaves firstChapter at 0 and never sets the online flag; a
		// non-numeric id makes Integer.parseInt throw.
		if (firstChapterId != null && !"".equals(firstChapterId)) {
			book.setFirstChapter(Integer.parseInt(firstChapterId));

			// 判断该书是否下载完全 且状态为完结
			int bookStatus = bookInfo.getBookstatus();
			// Online is 1 only when status is 1 and the stored chapters reach the book's last
			// chapter, e.g. status 1 with last stored chapter equal to getLastChapter gives 1, any
			// other status gives 0.
			if (bookStatus == 1 && this.isHasDownLoadFinish(bookInfo)) {
				book.setOnline(1);
			} else {
				book.setOnline(0);
			}

		} else {
			book.setFirstChapter(0);
		}

		String localpath = bookInfo.getIconLocalPath();
		File imgFile = new File(localpath);
		if (!imgFile.exists()) {
			String bookIconUrl = bookInfo.getBookicon();
			NetManager.getHttpConnect().sendDownLoadRequest(bookIconUrl, localpath, this);
		}

		book.setDownloadtype(bookInfo.getDownloadType());

		return book;
	}

	/**
	 * Uses mBookInfo rather than a parameter for the book id, so it must run while the current
	 * download's book is set; catalog entries whose cid is already stored are skipped to avoid
	 * duplicate rows.
	 */
	private List<Chapter> createChapterInfoWithCatalog(List<ChapterCatalog> chapterCatalogs) {
		ArrayList<Chapter> chapterList = new ArrayList<Chapter>();
		ArrayList<String> chaporder = DataManager.getChapterDbHandler().getChapterOrderList(mBookInfo.getBookId());
		for (int i = 0; i < chapterCatalogs.size(); i++) {
			ChapterCatalog t = chapterCatalogs.get(i);

			// A null order list means nothing is stored yet, so every catalog entry becomes a
			// chapter.
			if (chaporder == null || !chaporder.contains(t.getCid())) {
				Chapter c = new Chapter();
				c.setBookId(mBookInfo.getBookId());
				c.setChapterName(t.getCname());
				c.setChapterOrder(t.getCid());
				c.setChapterpath(BOOKSTORE_PATH + mBookInfo.getBookId() + "/" + t.getCid() + ".txt");
				c.setSize(t.getSize());
				c.setIsFree(t.getIsfree());
				c.setPrice(t.getPrice());
				c.setPreorder(t.getPreorder());
				c.setNextorder(t.getNextorder());
				chapterList.add(c);
			}
		}
		return chapterList;
	}

	/**
	 * Reads a bundled bookinfo JSON; a missing key throws JSONException after the fields before it
	 * were set, and that partial book is still returned.
	 */
	private LocalBook createPreBookWithJSON(JSONObject bookJson) {

		LocalBook book = new LocalBook();
		try {
			book.setId(bookJson.getString("bookid"));
			book.setAuthor(bookJson.getString("bookauthor"));
			book.setName(bookJson.getString("bookname"));
			book.setIconPath(BOOKSTORE_PATH + bookJson.getString("bookid") + "/"
					+ bookJson.getString("bookid") + ".jpg");
			book.setBookSummary(bookJson.getString("summary"));
			book.setEncoding("UTF-8");
			book.setFormat("txt");
			book.setSize(bookJson.getInt("size"));
			book.setFirstChapter(bookJson.getInt("firstchapter"));
			book.setType(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return book;
	}

	/**
	 * Accepts two key sets for the same chapter: "id", "upId", "nextId", "fee" and "wordCount", or
	 * their fallbacks "cid", "preorder", "nextorder", "isfree" and "size". On a JSONException the
	 * chapter keeps whatever was set before the failing key.
	 */
	public static Chapter createPreChapterWithJSON(String bookid, JSONObject chapterJson, String suffix) {
		Chapter chapter = new Chapter();
		chapter.setBookId(bookid);
		try {
			chapter.setChapterName(chapterJson.getString("cname"));
			if (!chapterJson.isNull("isCiphertext"))
				chapter.setIsCiphertext(chapterJson.getString("isCiphertext"));
			if (!chapterJson.isNull("secureKey"))
				chapter.setSecureKey(chapterJson.getString("secureKey"));
			String cid = "";
			if (!chapterJson.isNull("id")) {
				cid = chapterJson.getInt("id") + "";
			} else {
				cid = chapterJson.getString("cid");
			}
			chapter.setChapterOrder(cid);
			chapter.setChapterpath(BOOKSTORE_PATH + bookid + "/" + cid + ".txt");

			// A neighbour id of 0 is stored as -1, e.g. upId 0 gives preorder -1 while upId 57
			// stays 57; the fallback keys are copied without this mapping.
			if (!chapterJson.isNull("upId")) {
				int preOrder = chapterJson.getInt("upId");
				if (preOrder == 0) {
					chapter.setPreorder(-1);
				} else {
					chapter.setPreorder(preOrder);
				}
			} else {
				chapter.setPreorder(chapterJson.getInt("preorder"));
			}

			if (!chapterJson.isNull("nextId")) {
				int nextOrder = chapterJson.getInt("nextId");
				if (nextOrder == 0) {
					chapter.setNextorder(-1);
				} else {
					chapter.setNextorder(nextOrder);
				}
			} else {
				chapter.setNextorder(chapterJson.getInt("nextorder"));
			}
			// A missing price is stored as the string "0"; an integer price is turned into its
			// decimal string.
			if (!chapterJson.isNull("price")) {
				chapter.setPrice(chapterJson.getInt("price") + "");
			} else {
				chapter.setPrice("0");
			}

			if (!chapterJson.isNull("fee")) {
				chapter.setIsFree(chapterJson.getInt("fee"));
			} else {
				chapter.setIsFree(chapterJson.getInt("isfree"));
			}

			if (!chapterJson.isNull("wordCount")) {
				chapter.setSize(chapterJson.getInt("wordCount"));
			} else {
				chapter.setSize(chapterJson.getInt("size"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chapter;
	}

	public static BookUtils getInstance() {
		if (mInstance == null) {
			mInstance = new BookUtils();
			mContext = ReaderApplication.instance().getApplicationContext();
		}
		// Both paths are rebuilt on each call, so a change in Utils.getSavePath takes effect the
		// next time getInstance is called.
		BOOKSTORE_PATH = Utils.getSavePath(mContext, 0) + "/fennelinReader/book/";
		FILE_PATH_DOWNLOAD = BOOKSTORE_PATH + "download/";
		return mInstance;
	}

	private static long FOLLOWBOOKINTERVALTIME = 7200000L;
	private Notification mNotification = null;
	private int oldProgress = -1;

	/**
	 * The archive is unpacked and written to the database on a new thread; the result goes back
	 * through mDownloadHandler, with arg1 carrying the request id.
	 */
	private void handlerDownloadEvent(final int requestId) {
		Thread t = new Thread() {

			@Override
			public void run() {
				String zipBookPath = FILE_PATH_DOWNLOAD + mBookInfo.getBookId() + ".zip";
				String zipBookExactPath = BOOKSTORE_PATH + mBookInfo.getBookId();
				// On a failed unzip nothing is written to the database, and the failure is posted
				// to the handler thread because handleDownloadFail shows a toast.
				if (!upZipBookFile(new File(zipBookPath), zipBookExactPath)) {
					mDownloadHandler.post(new Runnable() {
						public void run() {
							handleDownloadFail();
						}
					});
					return;
				}
				storeBookToDB();
				Message msg = new Message();
				msg.what = DOWNLOAD_SUCCESS;
				msg.arg1 = requestId;
				mDownloadHandler.sendMessage(msg);
				super.run();
			}

		};

		t.start();
	}

	// 判断下载书籍是否完成
	private boolean isHasDownLoadFinish(BookInfo bookInfo) {
		Chapter chapter = DataManager.getChapterDbHandler().getLastChapterById(bookInfo.getBookId());
		if (chapter != null) {
			String chaporder = chapter.getChapterOrder();
			if (chaporder != null && !"".equals(chaporder)) {
				if (!chaporder.equals(bookInfo.getLastChapter())) {
					return false;
				}
			}
		}
		return true;
	}

	private void requestDownloadBook(String bookId) {
	}

	private void requestDownloadUrl(String orderId) {
	}
	
	/**
	 * The record is rebuilt from mBookInfo either way; whether a row existed decides add versus
	 * update and sets bookInStand.
	 */
	private void storeBookInfo() {
		LocalBook storedBook = DataManager.getBookDbHandler().getBookById(mBookInfo.getBookId());
		LocalBook newBook = createBookWithBookInfo(mBookInfo);
		if (storedBook == null) {
			DataManager.getBookDbHandler().addOneBook(newBook);
			bookInStand = false;
		} else {
			DataManager.getBookDbHandler().updateOneBook(newBook);
			bookInStand = true;
		}
	}

	/**
	 * The book row is written before the chapter rows.
	 */
	private void storeBookToDB() {
		storeBookInfo();
		storeChapterInfo();
	}

	/**
	 * Copies each file under the assets "book" folder into BOOKSTORE_PATH and returns their names;
	 * if listing the assets throws IOException, it returns null.
	 */
	private String[] storeBookZipToSDCard() {
		String[] stores = null;
		try {
			String[] fileNames = mContext.getAssets().list("book");
			stores = new String[fileNames.length];
			for (int i = 0; i < fileNames.length; i++) {
				String fileName = fileNames[i];
				makeDir(BOOKSTORE_PATH);
				stores[i] = fileName;
				inputFile(BOOKSTORE_PATH + fileName, "book/" + fileName);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return stores;
	}

	private void storeChapterInfo() {
		List<Chapter> chapters = createChapterInfoWithCatalog(mChapterInfoList);
		DataManager.getChapterDbHandler().addMultiChapter(chapters);
	}

	private void storePreBookInfo(String path) {
		try {
			String jsonChapter = FileHelper.getJsonStringFromJsonFile(path);
			JSONObject jsonObj = new JSONObject(jsonChapter);
			LocalBook book = createPreBookWithJSON(jsonObj);
			// Bundled books are stored with update time -1.
			book.setUpdateTime(-1);
			DataManager.getBookDbHandler().addOneBook(book);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only bookinfo.txt and chapterinfo.txt in the book's folder are read; other files are
	 * ignored, and a missing or empty folder stores nothing.
	 */
	private void storePreBookInfoToDB(String book) {
		File bookDir = new File(BOOKSTORE_PATH + book);
		String[] fileNames = bookDir.list();
		if (!(fileNames == null || fileNames.length == 0)) {
			for (int j = 0; j < fileNames.length; j++) {

				String fileName = fileNames[j];
				if (fileName.equals("bookinfo.txt")) {
					storePreBookInfo(BOOKSTORE_PATH + book + "/" + fileName);
				} else if (fileName.equals("chapterinfo.txt")) {
					storePreChaptersInfo(BOOKSTORE_PATH + book + "/" + fileName, book, "txt");
				}
			}
		}
	}

	private void storePreBookInfoToDB(String[] books) {

		for (String book : books) {
			// Removes the extension to get the unpacked folder, e.g. "123.zip" gives "123"; each
			// name must contain a dot or substring throws.
			String dirName = book.substring(0, book.lastIndexOf("."));
			storePreBookInfoToDB(dirName);
		}
	}

	/**
	 * All chapters parsed from the array are added in one batch; a malformed array is printed and
	 * nothing is stored.
	 */
	private void storePreChaptersInfo(String path, String bookid, String suffix) {
		String jsonChapters = FileHelper.getJsonStringFromJsonFile(path);
		try {
			JSONArray jsonArray = new JSONArray(jsonChapters);
			ArrayList<Chapter> carr = new ArrayList<Chapter>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobj = jsonArray.getJSONObject(i);
				Chapter ci = createPreChapterWithJSON(bookid, jobj, suffix);
				carr.add(ci);
			}
			DataManager.getChapterDbHandler().addMultiChapter(carr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts from the stored record when one exists so that fields not set here are kept; type is
	 * copied only for a new record.
	 */
	public static LocalBook transBookInfoToBook(BookInfo bookinfo) {
		LocalBook localbook = DataManager.getBookDbHandler().getBookById(bookinfo.getBookId());
		if (localbook == null) {
			localbook = new LocalBook();
			localbook.setType(bookinfo.getType());
		}

		localbook.setId(bookinfo.getBookId());
		localbook.setAuthor(bookinfo.getAuthor());
		localbook.setName(bookinfo.getBookName());
		localbook.setSize(bookinfo.getSize());
		localbook.setFee(bookinfo.getFree());

		// The charge mode is kept as a string; transLocalBookToBookInfo turns it back with
		// Integer.valueOf.
		localbook.setChargMode(bookinfo.getChargeMode() + "");

		localbook.setIconPath(bookinfo.getIconLocalPath());
		localbook.setBookSummary(bookinfo.getSummary());
		localbook.setEncoding("UTF-8");
		localbook.setFormat("txt");
		String firstChapterId = bookinfo.getFirstChapter();
		if (firstChapterId != null && !"".equals(firstChapterId))
			localbook.setFirstChapter(Integer.parseInt(firstChapterId));
		else
			localbook.setFirstChapter(0);
		return localbook;
	}
	
	public static BookInfo transLocalBookToBookInfo(LocalBook localbook){
		BookInfo bookinfo = new BookInfo();
		bookinfo.setBookId(localbook.getId());
		bookinfo.setAuthor(localbook.getAuthor());
		bookinfo.setBookName(localbook.getName());
		bookinfo.setIconLocalPath(localbook.getIconPath());
		bookinfo.setSummary(localbook.getBookSummary());
		bookinfo.setType(localbook.getType());
		bookinfo.setFirstChapter(String.valueOf(localbook.getFirstChapter()));
		bookinfo.setSize(localbook.getSize());
		bookinfo.setFree(localbook.getFee());
		bookinfo.setTagid("42");
		// A null charge mode leaves the BookInfo default; a non-numeric string makes
		// Integer.valueOf throw NumberFormatException.
		if(localbook.getChargMode()!=null)
			bookinfo.setChargeMode(Integer.valueOf(localbook.getChargMode()));
		return bookinfo;
	} 

	/**
	 * A missing archive counts as success; the zip is deleted only after ZipHelper returns without
	 * throwing, so a failed extraction leaves it on disk.
	 */
	private boolean upZipBookFile(File file, String filePath) {
		try {
			// 若文件存在则解压，解压后删除
			if (file.exists()) {
				ZipHelper.upZipFile(file, filePath);
				file.delete();
			}
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Unpacks each copied asset next to itself, into a folder named after the file without its
	 * extension; the boolean result of each unzip is not checked.
	 */
	private void upZipPreBookFileArray(String[] books) {
		for (String book : books) {
			String url = BOOKSTORE_PATH + book;
			String bookPath = url.substring(0, url.lastIndexOf("."));
			upZipBookFile(new File(url), bookPath);
		}
	}

	public void autoUpdateBooks(Handler updateHandler, ArrayList<String> bookIds) {
		mHandler = updateHandler;
		if (bookIds != null && bookIds.size() != 0) {
		}
	}

	/**
	 * Bookmarks and chapters are deleted before books.
	 */
	public void emptyAllData() {
		DataManager.getBookMarkDbHandler().deleteAllBookMark();
		DataManager.getChapterDbHandler().deleteAllChapter();
		DataManager.getBookDbHandler().deleteAllBook();
	}

	/*
	 * 查看某一本书籍是否正在下载中
	 */
	public int getCurrentDownloadBookState(String bookid) {
		// Searches the values because the map is keyed by request id; returns DOWNLOAD_ING or 0.
		if (downLoadBookids.containsValue(bookid)) {
			return DOWNLOAD_ING;
		} else {
			return 0;
		}
	}

	/**
	 * 得到某一本书的阅读进度
	 * 
	 * @param book
	 */
	public BookMark getReadProgress(final LocalBook book) {
		BookMark bookmark = null;
		if (book != null) {
			// 获取该书的阅读进度
			bookmark = DataManager.getBookMarkDbHandler().getAutoBookMark(book.getId());
			// Without an automatic bookmark, a default one is built at the smallest stored
			// chapter, position "0"; this needs at least one chapter stored for the book.
			if (bookmark == null) {
				Chapter ci = DataManager.getChapterDbHandler().getSmallestChapterById(book.getId());
				bookmark = new BookMark();
				bookmark.setBookId(book.getId());
				bookmark.setChapterOrder(ci.getChapterOrder());
				bookmark.setBookMarkId(1);
				bookmark.setBookMarkType(0);
				bookmark.setPosition("0");

			}
		}
		return bookmark;
	}

	public void handleDownloadFail() {
		Intent intent = new Intent(ConstantUtil.DOWNLOAD_FAIL_ACTION);
		intent.putExtra("bookid", mBookInfo.getBookId());
		mContext.sendBroadcast(intent);
		String errorMessage = mContext.getString(R.string.user_download_fail);
		errorMessage = String.format(errorMessage, mBookInfo.getBookName());
		Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
	}

	/******************* 初始化阅读界面 ****************************/

	public boolean initOneBook(LocalBook book) {
		Chapter currentChapter = null;
		boolean result = false;

		// 获取该书最小序章节
		Chapter ci = DataManager.getChapterDbHandler().getSmallestChapterById(book.getId());
		// 获取该书的阅读进度
		BookMark markInfo = DataManager.getBookMarkDbHandler().getAutoBookMark(book.getId());

		if (ci != null) {
			if (markInfo != null) {
				currentChapter = DataManager.getChapterDbHandler()
						.getOneChapterById(markInfo.getBookId(), markInfo.getChapterOrder());
				// A bookmark whose chapter is no longer stored falls back to the smallest chapter.
				if (Utils.isEmpty(currentChapter)) {
					makeFile(ci.getChapterpath(), book);
					currentChapter = ci;
				} else {
					makeFile(currentChapter.getChapterpath(), book);
				}
			} else {
				if (makeFile(ci.getChapterpath(), book)) {
					currentChapter = ci;
				}
			}

			BookMark readProgress = getReadProgress(book);
			book.setOpenPosition(readProgress);
			ReaderApplication.instance().setCurrentChapter(currentChapter);
			result = true;
		}

		return result;
	}

	/**
	 * Attaches the given chapter's file when it exists, but always opens the book at the smallest
	 * stored chapter, position "0", whatever chapter c is.
	 */
	public void initOneBookFromFreeOrOnlineRead(LocalBook book, Chapter c) {

		if (c != null)
			makeFile(c.getChapterpath(), book);

		Chapter ci = DataManager.getChapterDbHandler().getSmallestChapterById(book.getId());
		BookMark markInfo = new BookMark();
		markInfo.setBookId(book.getId());
		markInfo.setChapterOrder(ci.getChapterOrder());
		markInfo.setBookMarkId(1);
		markInfo.setBookMarkType(0);
		markInfo.setPosition("0");
		book.setOpenPosition(markInfo);

	}

	public File makeDir(String filePath) {
		File folderFile = new File(filePath);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
		return folderFile;
	}

	/**
	 * Copies an asset to destpath in 1024-byte chunks, overwriting any existing content; errors
	 * are printed, not thrown, so a failed copy can leave a partial file.
	 */
	public void inputFile(String destpath, String filePath) {
		InputStream is = null;
		BufferedInputStream bufferedInputStream = null;
		FileOutputStream fos = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			File file = new File(destpath);
			if (!file.exists()) {
				file.createNewFile();
			}
			byte[] buffer = new byte[1024];
			fos = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(fos);
			is = mContext.getAssets().open(filePath);
			bufferedInputStream = new BufferedInputStream(is);
			int c = 0;
			while ((c = bufferedInputStream.read(buffer)) != -1) {
				bufferedOutputStream.write(buffer, 0, c);
			}
			bufferedOutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered wrappers also closes the asset stream and file stream beneath
			// them.
			try {
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
				if (bufferedOutputStream != null) {
					bufferedOutputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Attaches the file to the book only when it exists on disk; the return value reports whether
	 * it did.
	 */
	public boolean makeFile(String filePath, LocalBook book) {
		File file = new File(filePath);

		if (!file.exists()) {
			return false;
		}
		book.setFile(file);
		return true;
	}

	@Override
	public void onDownLoadStatus(DownLoadStatus status, int requestId) {
		if (downLoadBookids.remove(requestId) == null) {
			return; // not a book download (the cover image)
		}
		// Message 300 goes to the caller's handler before unzipping starts on its own thread.
		if (status == INetListener.DownLoadStatus.EDlsDownLoadComplete) {
			mHandler.sendEmptyMessage(300);
			handlerDownloadEvent(requestId);
		} else if (status == INetListener.DownLoadStatus.EDlsDownLoadErr) {
			Intent intent = new Intent(ConstantUtil.DOWNLOAD_FAIL_ACTION);
			intent.putExtra("bookid", mBookInfo.getBookId());
			mContext.sendBroadcast(intent);
			String errorMessage = mContext.getString(R.string.user_download_fail);
			errorMessage = String.format(errorMessage, mBookInfo.getBookName());
			Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onDownLoadProgressCurSize(long current, long total, int requestId) {
	}

	@Override
	public void startProgressDialog(int code) {
	}

	@Override
	public void endProgressDialog(int code) {
	}

	@Override
	public void onRequestError(int requestId, int statusCode, String errorString) {
		// Network error codes are checked first, so a timeout on a download request shows only the
		// network toast and sends no DOWNLOAD_FAIL broadcast.
		if (statusCode == DcError.DC_NET_TIME_OUT) {
			String str = mContext.getResources().getString(R.string.user_requesterror_net_timeout);
			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
		} else if (statusCode == DcError.DC_NET_DATA_ERROR) {
			String str = mContext.getResources().getString(R.string.user_requesterror_server_dead);
			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();

		} else if (statusCode == DcError.DC_NET_GENER_ERROR) {
			String str = mContext.getResources().getString(R.string.user_requesterror_net_dead);
			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();

		} else if (requestId == UserManager.REQUEST_DOWNLOAD_URL) {
			Intent intent = new Intent(ConstantUtil.DOWNLOAD_FAIL_ACTION);
			intent.putExtra("bookid", mBookInfo.getBookId());
			mContext.sendBroadcast(intent);
			String errorMessage = mContext.getString(R.string.user_download_fail);
			errorMessage = String.format(errorMessage, mBookInfo.getBookName());
			Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
		} else if (requestId == UserManager.REQUEST_DOWNLOAD_ONEBOOK_ORDERID) {

			Intent intent = new Intent(ConstantUtil.DOWNLOAD_FAIL_ACTION);
			intent.putExtra("bookid", mBookInfo.getBookId());
			mContext.sendBroadcast(intent);
			String errorMessage = mContext.getString(R.string.user_download_fail);
			errorMessage = String.format(errorMessage, mBookInfo.getBookName());
			Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	private static long startUpdateTimeNew = 0;
	private static long startUpdateTimeOld = 0;

	public static String[] preBookIds = { "201201200501869", "201112280003592", "201112290500890" };

	@Override
	public void onRequestSuccess(int requestId, Object data) {

		if (requestId == UserManager.REQUEST_DOWNLOAD_URL) {
			final String downloadUrl = (String) data;
			if (downloadUrl != null && !"".equals(downloadUrl)) {

				int result = NetManager.getHttpConnect().sendDownLoadRequest(downloadUrl,
						FILE_PATH_DOWNLOAD + mBookInfo.getBookId() + ".zip", this);
				// Clears any entry keyed by the absolute hash of the book id, then maps the id
				// returned for this zip download to the book, so both getCurrentDownloadBookState
				// and onDownLoadStatus can find it.
				downLoadBookids.remove((Integer) Math.abs((mBookInfo.getBookId()).hashCode()));
				downLoadBookids.put(result, mBookInfo.getBookId());

			} else {
				handleDownloadFail();
			}
		} else if (requestId == UserManager.REQUEST_DOWNLOAD_ONEBOOK_ORDERID) {
			// Handed to mDownloadHandler so requestDownLoadChapters runs on the handler's looper
			// rather than on the network callback's thread.
			Message msg = new Message();
			msg.obj = data;
			msg.what = UserManager.REQUEST_DOWNLOAD_ONEBOOK_ORDERID;
			mDownloadHandler.sendMessage(msg);
		} else if (requestId == UserManager.REQUEST_FOLLOWBOOKUPDATE) {
			Message msg = new Message();
			msg.obj = data;
			msg.what = UserManager.REQUEST_FOLLOWBOOKUPDATE;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 请求获取下载图书的下载地址
	 * 
	 * @param data
	 *            从orderid获取成功返回的orderid数据
	 * @param mBookInfo
	 *            需要下载的图书信息
	 * @param mHandler
	 *            回调的处理，下载完成后
	 * @param mChapterInfoList
	 *            章节列表数据
	 */
	public void requestDownLoadChapters(String data, BookInfo mBookInfo, List<ChapterCatalog> mChapterInfoList,
			Handler mHandler) {
		// Overwrites the shared download fields, so callbacks from an earlier download now report
		// on this book.
		Toast.makeText(mContext, R.string.user_download_start, Toast.LENGTH_SHORT).show();
		// A blank icon path is filled in first, so createBookWithBookInfo later has a local path
		// to check for the cover.
		if (Utils.isEmpty(mBookInfo.getIconLocalPath())) {
			Utils.setBookIconLocalPath(mContext, mBookInfo);
		}
		this.mBookInfo = mBookInfo;
		this.mHandler = mHandler;
		this.mChapterInfoList = mChapterInfoList;
		requestDownloadUrl(data);
	}

	/**
	 * 下载全本
	 * 
	 * @param mBookInfo
	 * @param mChapterInfoList
	 * @param mHandler
	 */
	public void requestDownloadAll(BookInfo mBookInfo, List<ChapterCatalog> mChapterInfoList, Handler mHandler) {
		if (Utils.isEmpty(mBookInfo.getIconLocalPath())) {
			Utils.setBookIconLocalPath(mContext, mBookInfo);
		}
		this.mBookInfo = mBookInfo;
		this.mHandler = mHandler;
		this.mChapterInfoList = mChapterInfoList;
		requestDownloadBook(mBookInfo.getBookId());
	}

	// 加载BUNDLED的书籍到书架上，并解压到指定目录
	public void preStoreBooks(final Handler mHandler) {
		String[] zipNames = storeBookZipToSDCard();
		upZipPreBookFileArray(zipNames);
		storePreBookInfoToDB(zipNames);
		mHandler.sendEmptyMessage(100003);
	}

	@Override
	public void onNetResponse(int protoCode, BaseResult data, int requestId) {

		// Each protocol code is cast to its response type and passed on as the matching request
		// id, so success handling stays in onRequestSuccess.
		if (protoCode == 13) {
			DownloadInfo.GetOrderIdResponse res = (DownloadInfo.GetOrderIdResponse) data;
			onRequestSuccess(UserManager.REQUEST_DOWNLOAD_ONEBOOK_ORDERID, res.getOrderId());
		}

		if (protoCode == 15) {
			DownloadInfo.GetDownloadUrlResponse res = (DownloadInfo.GetDownloadUrlResponse) data;
			onRequestSuccess(UserManager.REQUEST_DOWNLOAD_URL, res.getUrl());
		}
	}

	@Override
	public void onNetResponseErr(int protoCode, int requestId, int errCode, String errMsg) {

		if (protoCode == 13) {
			onRequestError(UserManager.REQUEST_DOWNLOAD_ONEBOOK_ORDERID, errCode, errMsg);
		} else if (protoCode == 15) {
			onRequestError(UserManager.REQUEST_DOWNLOAD_URL, errCode, errMsg);
		} else {
			// Any other protocol code is passed on as the request id, so it gets only the
			// network-error toasts.
			onRequestError(protoCode, errCode, errMsg);
		}

	}
}
