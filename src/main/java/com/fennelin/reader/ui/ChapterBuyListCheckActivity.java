/*
 * Shows the chapter packages of one book, lets the user tick packages, and then buys and downloads
 * them, or only downloads them when every ticked package is free. onCreate takes the book id from
 * either a BookInfo or a LocalBook extra. findViews starts the package-list request, and its
 * response builds the adapter through mHander. Item clicks and the select-all button edit the
 * adapter's mSelectMap, mSelectedSet, mSelectList and mTotalPrice, which the buy button reads.
 * Downloads run on background threads that call the static downloadUpdateFile for each package and
 * post 1 (success) or 2 (failure) to handler, which resets the selection and the bottom bar.
 */
package com.fennelin.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelin.database.DataManager;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.BookInfo;
import com.fennelin.model.BookPackage;
import com.fennelin.model.Chapter;
import com.fennelin.model.LocalBook;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.adapter.ChapterBuyListCheckAdapter;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.reader.util.DcError;
import com.fennelin.reader.ui.user.UserRechargeCenterActivity;
import com.fennelin.reader.util.UserUtils;
import com.fennelin.reader.util.Utils;
import com.fennelin.tools.BookUtil;
import com.fennelin.tools.FileHelper;
import com.fennelin.tools.MyLogger;
import com.fennelin.tools.ZipHelper;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;
import com.dallanex.huafubao.download.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

/**
 * 章节信息页面(查看列表)
 * 
 */
public class ChapterBuyListCheckActivity extends BaseActivity {
	private MyLogger							logger						= MyLogger.getLogger(ChapterBuyListCheckActivity.class.getSimpleName());
	private BookInfo							bookinfo;
	private ListView							mChapterCatalogListView;
	/**
	 * Package list from the server response; a ListView position indexes this list, and the same
	 * number is the key in the adapter's mSelectMap.
	 */
	private List<BookPackage>					mChapterCatalogList;
	private ChapterBuyListCheckAdapter			mChapterBuyAdapter;
	/**
	 * Whole result of the package-list request, set in its response; requestServerBuyChapters
	 * reads its VIP chapters, so that response must arrive before a purchase.
	 */
	private BookPackage							bookPackage;
	private int									mTotalPrice;
	private Context								ctx;
	private String								bookId;
	private View								buy_catalog_progress_bar;
	private View								download_buy_chapter_pres;
	private Button								dialog_chapter_buy_all_checkbox;
	private Button								buy_titlebar_btn;
	private TextView							store__fiction_chapter_view__buy;
	private View								store__fiction_chapter_view__bottom;
	private LocalBook							localBook;
	/**
	 * Receives the outcome of the download threads: 1 means every package finished, 2 means one
	 * failed. Both branches refresh the downloaded marks and restore the bottom bar; only the
	 * toast differs. The no-argument Handler binds to the looper of the thread that creates the
	 * activity, so the view changes run there and not on the download thread.
	 */
	private Handler								handler						= new Handler() {
																				@Override
																				public void handleMessage(Message msg) {
																					switch (msg.what) {
																					case 1:
																						mChapterBuyAdapter
																								.updateDownload(bookId);
																						store__fiction_chapter_view__bottom
																								.setVisibility(View.GONE);
																						store__fiction_chapter_view__buy
																								.setVisibility(View.VISIBLE);
																						download_buy_chapter_pres
																								.setVisibility(View.GONE);
																						// Clearing price and selections here lets the next
																						// round of ticking start from zero and not add to
																						// the amount just bought.
																						mChapterBuyAdapter.mTotalPrice = 0;
																						mChapterBuyAdapter.mSelectedSet
																								.clear();
																						mChapterBuyAdapter.mSelectList
																								.clear();
																						Toast.makeText(
																								ctx,
																								"下载成功",
																								Toast.LENGTH_SHORT)
																								.show();
																						break;
																					case 2:
																						mChapterBuyAdapter
																								.updateDownload(bookId);
																						store__fiction_chapter_view__bottom
																								.setVisibility(View.GONE);
																						store__fiction_chapter_view__buy
																								.setVisibility(View.VISIBLE);
																						download_buy_chapter_pres
																								.setVisibility(View.GONE);
																						mChapterBuyAdapter.mTotalPrice = 0;
																						mChapterBuyAdapter.mSelectedSet
																								.clear();
																						mChapterBuyAdapter.mSelectList
																								.clear();

																						Toast.makeText(
																								ctx,
																								"下载失败",
																								Toast.LENGTH_SHORT)
																								.show();
																						break;
																					}
																				}
																			};
	/**
	 * Builds the adapter once message 1234 arrives from the package-list response, then attaches
	 * it to the list view.
	 */
	private Handler								mHander						= new Handler() {
																				@Override
																				public void handleMessage(Message msg) {
																					switch (msg.what) {
																					case 1234:
																						mChapterBuyAdapter = new ChapterBuyListCheckAdapter(
																								ctx, bookId,
																								mChapterCatalogList);
																						mChapterCatalogListView
																								.setAdapter(mChapterBuyAdapter);
																						break;
																					}
																				}
																			};
	/**
	 * Id of the request currently in flight; a value above 0 means a request is pending and gets
	 * cancelled before a new one is sent, and every callback resets it to -1.
	 */
	private int									mBookDetailRequestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_chapter_buy);
		// The extras must hold either "bookinfo" or "localBook"; bookId comes from whichever is
		// present.
		bookinfo = (BookInfo) getIntent().getExtras().getSerializable("bookinfo");
		if (bookinfo == null) {
			localBook = (LocalBook) getIntent().getExtras().getSerializable("localBook");
			logger.i("localBook" + localBook);
			bookId = localBook.getId();
		} else
			bookId = bookinfo.getBookId();
		this.ctx = this;
		BookUtils.getInstance();
		// findViews also sends the package-list request, so the listeners are attached before the
		// adapter exists; they only dereference mChapterBuyAdapter when they are clicked.
		findViews();
		setListeners();
		download_buy_chapter_pres = findViewById(R.id.download_buy_chapter_pres);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks for the user balance each time the screen resumes, for example on return from the
		// recharge screen. The callbacks do nothing, so this screen does not react to the result;
		// the buy button later reads the balance through UserUtils.getUserBalance.
		UserManager.getUserHandler().requestUserBalance(new IUserListener() {
			@Override
			public void onRequestError(int requestTag, int errorCode, String errorInfo) {
			}

			@Override
			public void onRequestSuccess(int requestId, Object result) {
			}

			@Override
			public void endProgressDialog(int requestId) {

			}

			@Override
			public void startProgressDialog(int requestId) {

			}

		}, "");
	}

	/**
	 * 刷新购买按钮状态
	 * 
	 * @param bottomBar
	 */
	private void refreshSelectAllOrBuyBtn(View bottomBar) {
		// Shows the bar as soon as one entry is true; when the map is empty or every entry is
		// false, the bar is hidden.
		boolean hasChecked = false;
		Map<Integer, Boolean> checkList = mChapterBuyAdapter.mSelectMap;
		Set<Map.Entry<Integer, Boolean>> entries = checkList.entrySet();
		for (Map.Entry<Integer, Boolean> entry : entries) {
			boolean result = entry.getValue();
			if (result == true) {
				hasChecked = true;
				bottomBar.setVisibility(View.VISIBLE);
				break;
			}
		}
		if (!hasChecked) {
			bottomBar.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancels pending requests before the screen closes, then still hands the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetManager.getHttpConnect().cancelAllRequest();
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 从服务器下载章节包
	 * 
	 * @param bp
	 * @param saveFile
	 * @param upzipPath
	 * @throws Exception
	 */
	public void downloadUpdateFile(BookPackage bp, File saveFile, String upzipPath) throws Exception {
		// Delegates with this screen's book fields and no progress listener.
		downloadUpdateFile(bp, saveFile, upzipPath, bookinfo, localBook, bookId, null);
	}

	/**
	 * 下载章节包, 解压并导入章节和书(BookDownloadService也用它下载整本书)
	 */
	public static void downloadUpdateFile(BookPackage bp, File saveFile, String upzipPath, BookInfo bookinfo,
			LocalBook localBook, String bookId, DownloadListener listener) throws Exception {
		// currentSize stays 0, so the RANGE header is never set; each download starts at byte zero
		// and overwrites saveFile.
		int currentSize = 0;
		// saveFile must resolve inside upzipPath. For example, with upzipPath /s/book/42, the file
		// /s/book/42/bg/p1 passes, while a package name such as ../../p1 resolves outside the
		// folder and raises IOException before any network access.
		if (!isInsideFolder(saveFile, upzipPath)) {
			throw new IOException("invalid package name: " + saveFile.getName());
		}
		// The path is stored on the package before the download, so the record that is later saved
		// to the database points at saveFile.
		bp.setPackagepath(saveFile.getPath());
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		boolean isSuccess = false;
		try {
			URL url = new URL(bp.getUrl());
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// A 404 fails at once; getInputStream throws IOException for other error statuses.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			// getContentLength returns -1 when the length is unknown, and then no progress is
			// reported. Example: total 8192 with 4096 bytes read reports 50.
			long total = httpConnection.getContentLength(), downloaded = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				downloaded += readsize;
				if (listener != null && total > 0) {
					listener.onProgress((int) (downloaded * 100 / total));
				}
			}
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
			// Runs only when the whole stream was read. Exceptions from unzipping or from the
			// database calls here also propagate to the caller.
			if (isSuccess) {
				// 去zip解压缩并生成chapterinfo.txt
				ZipHelper.upZipFile(saveFile, upzipPath);
				// 将BookInfo添加到本地库
				if (bookinfo != null)
					BookUtil.addBookStore(bookinfo);
				else {
					BookUtil.addBookStore(localBook);
				}
				// 将chapterinfo.txt封装到数据表中
				String chaterPath = upzipPath + File.separator + "chapterinfo.txt";
				String jsonArrayStr = FileHelper.getJsonStringFromJsonFile(chaterPath);
				List<Chapter> chapters = BookUtil.createChapterListWithJSON(null, bookId, jsonArrayStr);
				if (chapters != null) {
					// Rows with the same chapter order are deleted first, so downloading a package
					// again replaces its chapters and does not duplicate them.
					for (Chapter chapter : chapters) {
						com.fennelin.database.DataManager.getChapterDbHandler().deleteChapterByOrder(
								chapter.getChapterOrder(), bookId);
					}
					com.fennelin.database.DataManager.getChapterDbHandler().addMultiChapter(chapters);
					// This saved package record is what getBookPackageById finds later, which is
					// how the list marks a package as downloaded.
					com.fennelin.database.DataManager.getBookPackageHandler().addBookPackage(bp);
					// chapterinfo.txt is removed only when it parsed to a non-null list.
					new File(chaterPath).delete();
				}

			}
		}
	}

	/**
	 * Compares canonical paths with a trailing separator, so folder /a/book1 does not match
	 * /a/book10/x, and a file equal to the folder itself is rejected.
	 */
	private static boolean isInsideFolder(File file, String folder) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	public void setListeners() {
		buy_titlebar_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetManager.getHttpConnect().cancelAllRequest();
				finish();
			}
		});
		store__fiction_chapter_view__buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gathers the ticked packages; keys are list positions and the adapter maps them
				// back to packages, and the set drops repeats.
				final Set<BookPackage> downloadBookPage = new HashSet<BookPackage>();
				Map<Integer, Boolean> checkList = mChapterBuyAdapter.mSelectMap;
				Set<Map.Entry<Integer, Boolean>> entries = checkList.entrySet();
				int key = 0;
				for (Map.Entry<Integer, Boolean> entry : entries) {
					key = entry.getKey();
					boolean result = entry.getValue();
					if (result == true) {
						BookPackage package_book = (BookPackage) mChapterBuyAdapter.getItem(key);
						downloadBookPage.add(package_book);
					}
				}
				if (downloadBookPage.size() > 0) {
					// Zips go to the bg subfolder of the per-book folder, which is created if it
					// is missing, and are unzipped into the book folder itself.
					final String upzipPath = Utils.getSavePath(ctx, 0) + "/fennelinReader/book/" + bookId;
					final File bookpagePath = new File(upzipPath + "/bg");
					if (!bookpagePath.exists()) {
						bookpagePath.mkdirs();
					}
					// A purchase is needed only when the total is positive. Example: balance "120"
					// and price 50 leave 70, so the purchase proceeds; balance "30" leaves -20,
					// which opens recharge. Integer.valueOf throws on a non-numeric balance.
					if (mChapterBuyAdapter.mTotalPrice > 0) {
						// 如果需要购买
						int buyprice = (int) mChapterBuyAdapter.mTotalPrice;
						String balanceStr = UserUtils.getUserBalance();
						int balance = Integer.valueOf(balanceStr) - buyprice;
						if (balance >= 0) {
							store__fiction_chapter_view__bottom.setVisibility(View.VISIBLE);
							store__fiction_chapter_view__buy.setVisibility(View.GONE);
							download_buy_chapter_pres.setVisibility(View.VISIBLE);
							requestServerBuyChapters(downloadBookPage, bookpagePath, upzipPath);
						} else {
							Toast.makeText(ChapterBuyListCheckActivity.this, "余额不足,去充值", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ChapterBuyListCheckActivity.this,
									UserRechargeCenterActivity.class);
							startActivity(intent);
						}
					} else {
						store__fiction_chapter_view__bottom.setVisibility(View.VISIBLE);
						store__fiction_chapter_view__buy.setVisibility(View.GONE);
						download_buy_chapter_pres.setVisibility(View.VISIBLE);
						// Free packages are downloaded one by one; the first failure posts 2 and
						// skips the rest.
						new Thread() {
							@Override
							public void run() {
								for (BookPackage bookPackage : downloadBookPage) {
									try {
										downloadUpdateFile(bookPackage, new File(bookpagePath.getPath(), bookPackage
												.getName()), upzipPath + "");
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(2);
										return;
									}

								}
								handler.sendEmptyMessage(1);
							}
						}.start();
					}

				}

			}
		});
		mChapterCatalogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChapterBuyListCheckAdapter.ViewHolder viewHolder = (ChapterBuyListCheckAdapter.ViewHolder) view
						.getTag();
				// Checks the database for this package and marks every row with the same id as
				// downloaded, so packages saved earlier cannot be ticked.
				String bookid = mChapterCatalogList.get(position).getBookid();
				int packId = mChapterCatalogList.get(position).getId();
				BookPackage storedPackage = com.fennelin.database.DataManager.getBookPackageHandler().getBookPackageById(packId,
						bookid);
				if (storedPackage != null) {
					for (int i = 0; i < mChapterCatalogList.size(); i++) {
						if (packId == mChapterCatalogList.get(i).getId()) {
							mChapterCatalogList.get(i).setDownload(true);
						}
					}
				}
				// 如果是已缓存的话就不加入列表
				if (!mChapterCatalogList.get(position).isDownload()) {
					viewHolder.selectCheckBox.toggle();
					mChapterBuyAdapter.mSelectMap.put(position, viewHolder.selectCheckBox.isChecked());
					// Only a priced package changes the total. Example: ticking a package priced
					// 30 adds 30, and unticking it subtracts 30.
					if (mChapterCatalogList.get(position).getPrice() > 0) {
						// 取消选定时减去相关联的价格
						if (!viewHolder.selectCheckBox.isChecked()) {
							mChapterBuyAdapter.mTotalPrice -= Float.valueOf(mChapterCatalogList.get(position)
									.getPrice());
						} else {
							mChapterBuyAdapter.mTotalPrice += Float.valueOf(mChapterCatalogList.get(position)
									.getPrice());
						}
					}
					// mSelectMap stays non-empty once anything has been toggled, even if every
					// value is now false, so containsValue(true) decides between the free label
					// and hiding the bar.
					if (mChapterBuyAdapter.mSelectMap != null && mChapterBuyAdapter.mSelectMap.size() > 0) {
						store__fiction_chapter_view__bottom.setVisibility(View.VISIBLE);
						if (mChapterBuyAdapter.mTotalPrice > 0) {
							int price = (int) mChapterBuyAdapter.mTotalPrice;
							store__fiction_chapter_view__buy.setText("购买|" + price + "宜搜币");
						} else {
							// 全部是免费的章节
							if (mChapterBuyAdapter.mSelectMap.containsValue(true)) {
								store__fiction_chapter_view__buy.setText("免费下载");
							} else {
								// 无选择
								store__fiction_chapter_view__bottom.setVisibility(View.GONE);
							}
						}
					}
					// Applies the final visibility from the map, which covers the case where the
					// branch above left the bar shown.
					refreshSelectAllOrBuyBtn(store__fiction_chapter_view__bottom);
					mChapterBuyAdapter.notifyDataSetChanged();
				}
			}
		});
		dialog_chapter_buy_all_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button text holds the mode: "全选" selects all rows, any other text clears
				// them.
				if ("全选".equals(dialog_chapter_buy_all_checkbox.getText())) {
					// 全选按钮
					dialog_chapter_buy_all_checkbox.setText("取消");
					for (int j = 0; j < mChapterBuyAdapter.getCount(); j++) {
						// Skips rows that are already selected or downloaded, so prices are not
						// counted twice and stored packages are never re-added.
						if (!mChapterBuyAdapter.mSelectMap.get(j) && !mChapterCatalogList.get(j).isDownload()) {
							mChapterBuyAdapter.mSelectMap.put(j, true);
							mChapterBuyAdapter.mSelectedSet.add(mChapterCatalogList.get(j).getId());
							mChapterBuyAdapter.mSelectList.add(mChapterCatalogList.get(j));
							if (mChapterCatalogList.get(j).getPrice() != 0) {
								mChapterBuyAdapter.mTotalPrice += mChapterCatalogList.get(j).getPrice();
							}
						}
					}
					store__fiction_chapter_view__bottom.setVisibility(View.VISIBLE);
					if (mChapterBuyAdapter.mTotalPrice > 0) {
						int price = (int) mChapterBuyAdapter.mTotalPrice;
						store__fiction_chapter_view__buy.setText("购买|" + price + "宜搜币");
					} else {
						// 全部是免费的章节
						store__fiction_chapter_view__buy.setText("免费订购");
					}
					mChapterBuyAdapter.notifyDataSetChanged();
				} else {
					// 取消
					dialog_chapter_buy_all_checkbox.setText("全选");
					// Clearing sets every map value to false rather than removing it, and then
					// resets the total and the selection collections.
					for (int i = 0; i < mChapterBuyAdapter.getCount(); i++) {
						if (mChapterBuyAdapter.mSelectMap.get(i)) {
							mChapterBuyAdapter.mSelectMap.put(i, false);
						}
					}
					mChapterBuyAdapter.mTotalPrice = 0;
					mChapterBuyAdapter.mSelectedSet.clear();
					mChapterBuyAdapter.mSelectList.clear();
					store__fiction_chapter_view__bottom.setVisibility(View.GONE);
					mChapterBuyAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void findViews() {
		// The spinner stays visible until the package-list response hides it.
		buy_catalog_progress_bar = findViewById(R.id.buy_catalog_progress_bar);
		buy_catalog_progress_bar.setVisibility(View.VISIBLE);
		mChapterCatalogListView = (ListView) findViewById(R.id.dialog_chapter_buy_content_list);
		store__fiction_chapter_view__bottom = findViewById(R.id.store__fiction_chapter_view__bottom);
		dialog_chapter_buy_all_checkbox = (Button) findViewById(R.id.dialog_chapter_buy_all_checkbox);
		buy_titlebar_btn = (Button) findViewById(R.id.buy_titlebar_btn);
		store__fiction_chapter_view__buy = (TextView) findViewById(R.id.store__fiction_chapter_view__buy);
		requestServerBookPackList();
		// 默认购买面板不显示,直到列表中选择后才显示
		store__fiction_chapter_view__bottom.setVisibility(View.GONE);
	}

	/**
	 * 从服务器购买章节
	 */
	private void requestServerBuyChapters(final Set<BookPackage> setvasl, final File bookpagePath,
			final String upzipPath) {
		// The purchase request carries the VIP chapters from the list result, the ticked packages,
		// the total price as text and the book id.
		String localchapter = bookPackage.getVipChapters();
		if (mBookDetailRequestId > 0) {
			NetManager.getHttpConnect().cancelRequestById(mBookDetailRequestId);
		}
		// The price is captured once, so the response deducts exactly the amount that was sent.
		final int price = (int) mChapterBuyAdapter.mTotalPrice;
		List<NameValuePair> requestData = NameValuePairBuilder.getInstance().buildChapterListBuyPair(setvasl,
				localchapter, price + "", bookId);
		mBookDetailRequestId = NetManager.getHttpConnect().sendRequest(HttpUrls.CHAPTERBUY,
				29, requestData, new INetListener() {
					@Override
					public void onDownLoadProgressCurSize(long curSize, long totalSize, int requestType) {
						mBookDetailRequestId = -1;
					}

					@Override
					public void onDownLoadStatus(INetListener.DownLoadStatus status, int requestType) {
						mBookDetailRequestId = -1;
					}

					@Override
					public void onNetResponse(int requestType, BaseResult obj, int responseStatus) {
						// On success the local balance is reduced by the price without a new
						// fetch. Example: "120" minus 50 is stored as "70".
						mBookDetailRequestId = -1;
						// 更新本地余额
						String balanceStr = UserUtils.getUserBalance();
						int balance = Integer.valueOf(balanceStr) - price;
						UserUtils.changerUserBalance(balance + "");
						new Thread() {
							@Override
							public void run() {
								boolean failed = false;
								// Unlike the free path, every package is attempted even after a
								// failure; any failure posts 2.
								for (BookPackage bookPackage : setvasl) {
									try {
										downloadUpdateFile(bookPackage, new File(bookpagePath.getPath(), bookPackage
												.getName()), upzipPath);
									} catch (Exception e) {
										e.printStackTrace();
										failed = true;
									}
								}
								handler.sendEmptyMessage(failed ? 2 : 1);
							}
						}.start();
					}

					@Override
					public void onNetResponseErr(int requestType, int httpCode, int errorCode, String errorInfo) {
						// Restores the buy bar; error code -456 opens the recharge screen, and any
						// other code shows the server's error text after the failure toast.
						mBookDetailRequestId = -1;
						Toast.makeText(ChapterBuyListCheckActivity.this.ctx, "下载失败", Toast.LENGTH_SHORT).show();
						store__fiction_chapter_view__bottom.setVisibility(View.GONE);
						store__fiction_chapter_view__buy.setVisibility(View.VISIBLE);
						download_buy_chapter_pres.setVisibility(View.GONE);
						// 余额不足时跳转到充值页面
						if (errorCode == -456) {
							Intent intent = new Intent(ChapterBuyListCheckActivity.this,
									UserRechargeCenterActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(ChapterBuyListCheckActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 从服务器获取章节包
	 */
	private void requestServerBookPackList() {
		// Drops any earlier request so only the latest list response fills this screen.
		if (mBookDetailRequestId > 0) {
			NetManager.getHttpConnect().cancelRequestById(mBookDetailRequestId);
		}
		List<NameValuePair> requestData = NameValuePairBuilder.getInstance().buildeBookPackageViewPair(bookId);
		mBookDetailRequestId = NetManager.getHttpConnect().sendRequest(HttpUrls.PACKAGELIST,
				RequestType.BOOK_PACKAGE, requestData, new INetListener() {
					@Override
					public void onDownLoadProgressCurSize(long curSize, long totalSize, int requestId) {
						mBookDetailRequestId = -1;
					}

					@Override
					public void onDownLoadStatus(INetListener.DownLoadStatus status, int requestId) {
						mBookDetailRequestId = -1;
					}

					@Override
					public void onNetResponse(int requestType, BaseResult result, int requestId) {
						buy_catalog_progress_bar.setVisibility(View.GONE);
						mBookDetailRequestId = -1;
						bookPackage = (BookPackage) result;
						mChapterCatalogList = bookPackage.getDataLists();
						boolean isAllDowload = true;
						// Stamps the book id on each package and checks the database for each one.
						// If every package is stored, or the list is empty, the select-all button
						// is hidden.
						for (int i = 0; i < mChapterCatalogList.size(); i++) {
							mChapterCatalogList.get(i).setBookid(bookId);
							BookPackage storedPackage = com.fennelin.database.DataManager.getBookPackageHandler().getBookPackageById(
									mChapterCatalogList.get(i).getId(), bookId);
							if (storedPackage == null) {
								isAllDowload = false;
							}
						}
						if (isAllDowload) {
							dialog_chapter_buy_all_checkbox.setVisibility(View.GONE);
						} else {
							dialog_chapter_buy_all_checkbox.setVisibility(View.VISIBLE);
						}
						// Adapter creation is deferred to mHander through message 1234.
						mHander.sendEmptyMessage(1234);
					}

					@Override
					public void onNetResponseErr(int requestType, int requestId, int errorCode, String errorInfo) {
						mBookDetailRequestId = -1;
						// Known error codes map to string resources; any other code shows the
						// server's error text as it is.
						if (errorCode == DcError.DC_BOOK_NOT_EXIST) {
							Toast.makeText(ChapterBuyListCheckActivity.this.ctx, R.string.book_not_exist,
									Toast.LENGTH_SHORT).show();
						} else if (errorCode == DcError.DC_NET_TIME_OUT) {
							Toast.makeText(ChapterBuyListCheckActivity.this.ctx,
									R.string.user_requesterror_net_timeout, Toast.LENGTH_SHORT).show();
						} else if (errorCode == DcError.DC_NET_DATA_ERROR) {
							Toast.makeText(ChapterBuyListCheckActivity.this.ctx,
									R.string.user_requesterror_server_dead, Toast.LENGTH_SHORT).show();
						} else if (errorCode == DcError.DC_NET_GENER_ERROR) {
							Toast.makeText(ChapterBuyListCheckActivity.this.ctx,
									R.string.user_requesterror_net_dead, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ChapterBuyListCheckActivity.this.ctx, errorInfo, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

}
