/*
 * Runs the main bookshelf screen: a list of local books with a random server notice as its header,
 * and a sliding user-center menu that shows the logged-in account's name and e-coin balance.
 * onCreate fills the display metrics and builds the views (initLayoutView, then initSlidingMenu,
 * then initUserCenterView). It then registers the shelf-refresh receiver, may preload books on a
 * worker thread, checks the app version, fetches a notice and schedules an hourly alarm. Worker
 * threads and some network callbacks post results to `handler`, which does the UI work.
 * mLoginUserInfo is reloaded from the user database before each user-center refresh, and
 * isLoadBalance, isSingleBook and mAutoUpdateSoft are flags that `handler` and the request
 * callbacks read.
 */
package com.fennelin.reader.ui;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelin.ReaderApplication;
import com.fennelin.database.DataManager;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.BookUpdateInfo;
import com.fennelin.model.LocalBook;
import com.fennelin.model.User;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.adapter.BookStandAdapter;
import com.fennelin.reader.domain.UpdataInfo;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.receiver.AlarmReceiver;
import com.fennelin.reader.ui.user.MyAccountActivity;
import com.fennelin.reader.ui.user.UserBuyHistoryActivity;
import com.fennelin.reader.ui.user.UserLoginActivity;
import com.fennelin.reader.ui.user.UserPayHistoryActivity;
import com.fennelin.reader.ui.user.UserRechargeCenterActivity;
import com.fennelin.reader.ui.user.UserResetActivity;
import com.fennelin.reader.ui.user.UserSettingActivity;
import com.fennelin.reader.util.BookUtils;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.DcError;
import com.fennelin.reader.util.StrUtil;
import com.fennelin.reader.util.UserUtils;
import com.fennelin.reader.util.Utils;
import com.fennelin.service.UpdateAppService;
import com.fennelin.slidingmenu.BaseSlidingFragmentActivity;
import com.fennelin.slidingmenu.SlidingMenu;
import com.fennelin.tools.MyLogger;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;
import com.fennelin.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class BookStandActivity extends BaseSlidingFragmentActivity implements IUserListener,
		OnClickListener {

	/**
	 * Handler message code for a short toast whose text is the string resource id carried in arg1.
	 */
	protected static final int SHOW_TOAST = 100009;

	private static MyLogger log = MyLogger.getLogger(BookStandActivity.class
			.getName());

	/**
	 * Gates the exit-success toast in handler case 100001 and suppresses the update-info toast in
	 * case 100004 while it is true; it is cleared again after either toast or a request error.
	 */
	private boolean clickExitBtn = false;

	/** bookstand*/
	private BroadcastReceiver mBroadcast;
	private SlidingMenu sm;
	private ImageButton bookstorebtn;
	private LoadingDialog loadDialog;
	private DisplayMetrics dm;
	private View bookstandview;
	private Context mContext;
	/**
	 * Time of the last back press that showed the exit hint; a second press within 2000 ms of it
	 * exits the app.
	 */
	private long exitTime = 0;
	private ImageView userbutton;
	private LinearLayout loadingBookView;
	private BookUtils bookUtils;

	private BookStandAdapter adatper;
	private ListView booklistview;
	private LinearLayout notice;
	private TextView notice_title;
	private TextView notice_url;
	private Button notice_close;
	
	/**
	 * Backed by bookstand.ini; its FIRST flag is cleared by handler case 100003 so the built-in
	 * book preload in onCreate runs only until it has completed once.
	 */
	private SharedPreferences mSharedPreFirstPrebook;
	
	/**新功能引导*/
	private View mBookStandGuideView;

	/**
	 * Cached login user, reloaded from the user database by refurbishUserCenterView and
	 * updateUserCenter; null means no balance request is sent.
	 */
	private User.UserInfo mLoginUserInfo;

	/**
	 * Created on the thread that builds the activity, so messages posted here from getNotice, the
	 * preload thread or network callbacks run their UI work on that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Notice fields come from getNotice: index 1 is shown as the title and index 2 as
				// the url, so fewer than three fields hides the header and detaches it from the
				// list.
				String[] noticeFields = (String[]) msg.obj;
				if (noticeFields != null && noticeFields.length >= 3) {
					notice_title.setText(noticeFields[1]);
					notice_url.setText(noticeFields[2]);
					notice.setVisibility(View.VISIBLE);
				} else {
					notice.setVisibility(View.GONE);
					booklistview.removeHeaderView(notice);
				}
				break;
			case 100001: // 退出成功
				if (clickExitBtn) {
					Toast.makeText(mContext, R.string.user_exit_success,
							Toast.LENGTH_SHORT).show();
					clickExitBtn = false;
				}
				break;
			case 100002:
				Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
				break;
			// Posted once the built-in books are stored; refreshes the shelf and writes
			// FIRST=false so later launches skip the preload.
			case 100003: // 初始化内置书籍
				updateBookStand();
				mSharedPreFirstPrebook.edit().putBoolean("FIRST", false).commit();
				break;
			// Only toasts when onNewIntent set IS_REFRESH_USER_INFO after a login or register, and
			// the flag is cleared so the toast appears once.
			case 100004: // 更新用户信息成功
				if (ConstantUtil.IS_REFRESH_USER_INFO && !clickExitBtn) {
					Toast.makeText(mContext, R.string.user_updateinfo_success,
							Toast.LENGTH_SHORT).show();
					ConstantUtil.IS_REFRESH_USER_INFO = false;
				}
				break;
			// arg1 must be a string resource id, because it goes to the makeText overload that
			// takes a resource.
			case SHOW_TOAST:
				Toast.makeText(mContext, msg.arg1, Toast.LENGTH_SHORT).show();
				break;
			// Result of a book-update check; the list holds one entry per checked book with how
			// many chapters were added.
			case UserManager.REQUEST_BOOKSUPDATE: // 检查更新
				List<BookUpdateInfo> updates = ((BookUpdateInfo) msg.obj)
						.getBookArray();
				mLogger.d("bookupdate--list=" + updates);
				if (updates == null || updates.size() == 0) {
					Toast.makeText(mContext,
							R.string.user_updatebook_no, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Starts from the list size and subtracts each entry with zero new chapters:
					// three entries with chapter counts 4, 0 and 2 give updateCount 2, which is
					// formatted into user_updatebook_ok_3.
					int updateCount = updates.size();
					for (BookUpdateInfo info : updates) {
						if (info.getAddChapterNum() == 0) {
							updateCount -= 1;
						}
						// For a single-book check an entry with no new chapters only toasts and is
						// skipped; in a full check such entries still reach handleUpdateInfo and
						// store 0 new chapters.
						if (isSingleBook && info.getAddChapterNum() == 0) {
							Toast.makeText(mContext,
									R.string.user_updatebook_no,
									Toast.LENGTH_SHORT).show();
							continue;
						}
						handleUpdateInfo(info.getBookId(),
								info.getAddChapterNum(),
								info.getSpurchasecid());
					}

					// A full check gives one summary toast here instead of per-book toasts.
					if (!isSingleBook) {
						if (updateCount < 1) {
							Toast.makeText(mContext,
									R.string.user_updatebook_no,
									Toast.LENGTH_SHORT).show();
						} else {
							String s = getResources().getString(
									R.string.user_updatebook_ok_3);
							s = String.format(s, updateCount);
							Toast.makeText(mContext, s, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				// Reset after every result so the next check counts as a full shelf check unless
				// the flag is set again.
				isSingleBook = false;
				break;
			case UserManager.REQUEST_FOLLOWBOOKUPDATE: // 更新软件
				List<BookUpdateInfo> followUpdates = ((BookUpdateInfo) msg.obj)
						.getBookArray();
				// Only entries with new chapters are written to the book database; the auto-update
				// toast is shown whenever the list is non-empty, even if every entry had zero
				// chapters.
				for (BookUpdateInfo info : followUpdates) {
					if (info.getAddChapterNum() != 0) {
						handleUpdateInfo(info.getBookId(),
								info.getAddChapterNum(),
								info.getSpurchasecid());
					}
				}
				if (followUpdates.size() >= 1) {
					Toast.makeText(mContext, R.string.user_updatebook_ok_auto,
							Toast.LENGTH_SHORT).show();
				}
				// The same result object is then handed to the software-update handling.
				handleSoftUpdate(msg.obj);
				break;
			// Posted by requestServerSystemVesion only when the server version code is higher than
			// the installed one.
			case 22222:
				UpdataInfo updateInfo = (UpdataInfo) msg.obj;
				createSoftUpadteDialog(updateInfo.getDescription(), updateInfo.getApkurl());
				break;
			default:
				break;
			}
		}
	};

	private View update_myinfo_view;
	private View update_reset_view;
	private RelativeLayout resetuser_rl;
	private RelativeLayout update_myinfo_rl;
	private TextView user_name_tv;
	private TextView user_balance_tv;
	private LinearLayout buyhistory_ll;
	private LinearLayout payhistroy_ll;
	private RelativeLayout recharge_rl;
	private LinearLayout user_balanceseting_ll;
	private LinearLayout userinfo_linear;
	private LinearLayout user_motifyaccount_ll;

	private RelativeLayout setting_rl;

	private LinearLayout ll_netrror_view;

	private Button network_frsh;

	private ImageView usercenter_refresh_iv;

	private ProgressBar usercenter_refresh_progressbar;

	/**
	 * When true, the next book-update result is treated as a check of one book and handler toasts
	 * per book instead of giving a summary count.
	 */
	private boolean isSingleBook = false;

	/**
	 * When true, handleSoftUpdate skips the "no update" toast; it is reset to false at the end of
	 * every handleSoftUpdate call.
	 */
	private boolean mAutoUpdateSoft = false;

	/**
	 * True while a balance request started from the balance row is in flight; blocks repeat taps
	 * until onRequestSuccess or onRequestError clears it.
	 */
	private boolean isLoadBalance = false;
	/**
	 * Single reused toast for showTextToast, so a new message replaces the text of the one on
	 * screen rather than queuing behind it.
	 */
	private Toast toast;


	/**************************************************************************************
	 * 其它方法
	 **************************************************************************************/
	MyLogger mLogger = MyLogger.getLogger(BookStandActivity.class.getName());

	/**
	 * A null or blank phone number (trimmed, so "  " counts as blank) shows the reset-account
	 * entry and hides the my-account entry; any other value does the reverse.
	 */
	private void toggleUserCenterAccountMrg(String phoneNumber) {
		if (phoneNumber == null || "".equals(phoneNumber.trim())) {
			update_myinfo_rl.setVisibility(View.GONE);
			update_myinfo_view.setVisibility(View.GONE);
			resetuser_rl.setVisibility(View.VISIBLE);
			update_reset_view.setVisibility(View.VISIBLE);
		} else {
			update_myinfo_rl.setVisibility(View.VISIBLE);
			update_myinfo_view.setVisibility(View.VISIBLE);
			resetuser_rl.setVisibility(View.GONE);
			update_reset_view.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog is created lazily and reused while shown; because stopLoading nulls it, the next
	 * showLoading after a stop builds a new one.
	 */
	public void showLoading() {
		if (loadDialog == null) {
			loadDialog = LoadingDialog.createDialog(this, "加载中...");
			loadDialog.setCanceledOnTouchOutside(false);
		}
		loadDialog.show();
	}

	/**
	 * Safe to call with no dialog showing; callers on every request outcome rely on that.
	 */
	private void stopLoading() {
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	/**
	 * Sets the behind layout before initUserCenterView looks up the menu's views, then applies the
	 * account toggle only when a login user was already known in onCreate.
	 */
	private void initSlidingMenu() {
		setBehindContentView(R.layout.behind_slidingmenu);
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowDrawable(R.drawable.slidingmenu_shadow);
		sm.setShadowWidth(5);
		sm.setBehindScrollScale(0);
		initUserCenterView();
		if (mLoginUserInfo != null) {
			toggleUserCenterAccountMrg(mLoginUserInfo.getPhoneNumber());
		}
	}

	/**
	 * The network-error panel is shown only when there is no active network and no login user in
	 * the database; a stored user keeps the account panels visible even while offline.
	 */
	private void refurbishUserCenterView() {
		mLoginUserInfo = DataManager.getUserDbHandler().getLoginUser();
		if (!isAvailableNetwork() && mLoginUserInfo == null) {
			ll_netrror_view.setVisibility(View.VISIBLE);
			userinfo_linear.setVisibility(View.GONE);
			user_balanceseting_ll.setVisibility(View.GONE);
			user_motifyaccount_ll.setVisibility(View.GONE);
		} else {
			ll_netrror_view.setVisibility(View.GONE);
			userinfo_linear.setVisibility(View.VISIBLE);
			user_balanceseting_ll.setVisibility(View.VISIBLE);
			user_motifyaccount_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Logs in with only a user id, used by the retry button when an earlier registration id was
	 * saved on the device.
	 */
	public void autoLogin(String userId) {
		List<NameValuePair> request = NameValuePairBuilder.getInstance()
				.buildLoginPair(null, null, userId);
		NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.USER_LOGING, request, new INetListener() {
			@Override
			public void onDownLoadProgressCurSize(long curSize,
					long totalSize, int httpRequestId) {

			}

			@Override
			public void onDownLoadStatus(DownLoadStatus status,
					int httpRequestId) {

			}

			@Override
			public void onNetResponse(int protocol,
					BaseResult netResuslt, int httpRequestId) {
				stopLoading();
				User.LoginResponse loginResponse = (User.LoginResponse) netResuslt;
				User.UserInfo userInfo = DataManager.getUserDbHandler()
						.getUserById(loginResponse.getUserId());
				// Decides below between updating an existing database row and inserting a new one,
				// so a user seen before keeps one record.
				boolean isUserInfoExists = true;
				if (userInfo == null) {
					isUserInfoExists = false;
					userInfo = new User.UserInfo();
				}
				userInfo.setPassword(loginResponse.getPassword());
				userInfo.setUserName(loginResponse.getUserName());
				userInfo.setUserId(loginResponse.getUserId());
				userInfo.setIsFirstLogin(loginResponse.getIsFirstLogin());
				userInfo.setRegistType(loginResponse.getRegistType());
				userInfo.seteBi(loginResponse.getEbi());
				userInfo.setUserState(loginResponse.getUserState());
				userInfo.setPhoneNumber(loginResponse.getMobile());

				if (isUserInfoExists) {
					DataManager.getUserDbHandler().updateUserInfo(userInfo);
				} else {
					DataManager.getUserDbHandler().addUserInfo(userInfo);
				}

				// Reloads the login user from the database just written, then refreshes
				// visibility, the account entries and the name and balance text in that order.
				refurbishUserCenterView();
				toggleUserCenterAccountMrg(loginResponse.getMobile());
				updateUserCenter();
			}

			@Override
			public void onNetResponseErr(int protocol,
					int httpRequestId, int errCode, String msg) {
				stopLoading();

			}
		});
	}

	/**
	 * Registers a new account when no saved registration id exists; its id is written to
	 * resiger.pt, which the retry button checks to log in next time instead of registering again.
	 */
	public void autoRegister() {
		List<NameValuePair> request = NameValuePairBuilder.getInstance()
				.buildRegisterPair("", "", 1);
		NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.USER_REG, request, new INetListener() {

			@Override
			public void onDownLoadProgressCurSize(long curSize,
					long totalSize, int httpRequestId) {

			}

			@Override
			public void onDownLoadStatus(DownLoadStatus status,
					int httpRequestId) {

			}

			@Override
			public void onNetResponse(int protocol,
					BaseResult netResuslt, int httpRequestId) {

				try {
					stopLoading();
					// Any failure here (file creation, cast of the result) is printed and the
					// user-center refresh below is skipped, but the loading dialog is already
					// dismissed.
					String path = Utils.getSavePath(getApplicationContext(), 0);
					path = path + "/fennelinReader/resiger.pt";
					FileOutputStream fos = new FileOutputStream(
							new File(path));
					User.RegistInfoResponse resiterResp = (User.RegistInfoResponse) netResuslt;
					writerUserToJson("" + resiterResp.getId(), fos);
					addResigerUserInfo(resiterResp);

					refurbishUserCenterView();
					// A freshly registered account has no phone number, so null selects the
					// reset-account entry.
					toggleUserCenterAccountMrg(null);
					updateUserCenter();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onNetResponseErr(int protocol,
					int httpRequestId, int errCode, String msg) {
				stopLoading();
			}
		});
	}

	/**
	 * Called from initSlidingMenu after setBehindContentView; wires every user-center entry and
	 * starts one balance request to fill the panel.
	 */
	private void initUserCenterView() {
		/** 账户和余额设置部分 */
		user_balanceseting_ll = (LinearLayout) findViewById(R.id.user_balanceseting_ll);
		userinfo_linear = (LinearLayout) findViewById(R.id.userinfo_linear);
		ll_netrror_view = (LinearLayout) findViewById(R.id.ll_netrror_view);

		user_motifyaccount_ll = (LinearLayout) findViewById(R.id.user_motifyaccount_ll);

		network_frsh = (Button) findViewById(R.id.network_frsh);
		// Retry button: does nothing offline; online it only acts when there is no current user or
		// the user is not in the login state, and then logs in from the saved id or registers.
		network_frsh.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAvailableNetwork()) {
					showLoading();
					User.UserInfo userinfo = UserManager.getUserHandler()
							.getCurrentUserInfo();
					// The saved file holds JSON with a "userid" field; a read or parse failure
					// dismisses the loading dialog shown above.
					if (userinfo == null
							|| userinfo.getUserState() != ConstantUtil.USER_STATE_LOGIN) {
						String path = Utils.getSavePath(
								getApplicationContext(), 0);
						path = path + "/fennelinReader/resiger.pt";
						File f = new File(path);
						if (f.exists()) {
							try {
								String str = readerUserToJson();
								JSONObject json = new JSONObject(str);
								String userId = json.getString("userid");
								autoLogin(userId);
							} catch (Exception e) {
								e.printStackTrace();
								stopLoading();
							}

						} else {
							autoRegister();

						}
					}
				}
			}
		});
		// Must follow the four lookups above, because those are the only views this refresh
		// touches.
		refurbishUserCenterView();

		recharge_rl = (RelativeLayout) findViewById(R.id.recharge_rl);
		resetuser_rl = (RelativeLayout) findViewById(R.id.resetuser_rl);
		setting_rl = (RelativeLayout) findViewById(R.id.setting_rl);
		update_myinfo_rl = (RelativeLayout) findViewById(R.id.update_myinfo_rl);
		update_reset_view = findViewById(R.id.update_reset_view);
		update_myinfo_view = findViewById(R.id.update_myinfo_view);

		user_name_tv = (TextView) findViewById(R.id.user_name_tv);
		user_balance_tv = (TextView) findViewById(R.id.user_balance_tv);
		update_myinfo_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookStandActivity.this,
						MyAccountActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		resetuser_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookStandActivity.this,
						UserResetActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		// Balance row: re-requests the balance for the cached login user, swapping the refresh
		// icon for the progress bar until a request callback swaps them back.
		findViewById(R.id.user_balance_ll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Skipped while a balance request is already running or when no login user
						// is cached; offline it toasts and restores the icon instead.
						if (!isLoadBalance && mLoginUserInfo != null) {
							if(isAvailableNetwork()){							
								isLoadBalance=true;
								usercenter_refresh_progressbar
										.setVisibility(View.VISIBLE);
								usercenter_refresh_iv.setVisibility(View.GONE);
								if (mLoginUserInfo != null) {
									UserManager.getUserHandler().requestUserBalance(BookStandActivity.this, 
											""+ mLoginUserInfo.getUserId());
								}
							}else
							{
								showTextToast("网络异常,更新余额失败!");
								isLoadBalance=false;
								usercenter_refresh_progressbar.setVisibility(View.GONE);
								usercenter_refresh_iv.setVisibility(View.VISIBLE);
							}
						}
						
					}
				});
		recharge_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookStandActivity.this,
						UserRechargeCenterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		payhistroy_ll = (LinearLayout) findViewById(R.id.user_recharge_ll);
		usercenter_refresh_progressbar = (ProgressBar) findViewById(R.id.usercenter_refresh_progressbar);
		usercenter_refresh_iv = (ImageView) findViewById(R.id.usercenter_refresh_iv);
		payhistroy_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookStandActivity.this,
						UserPayHistoryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		buyhistory_ll = (LinearLayout) findViewById(R.id.user_consumption_ll);
		buyhistory_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookStandActivity.this,
						UserBuyHistoryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		setting_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookStandActivity.this,
						UserSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		
		// Runs at every menu setup; either outcome dismisses the loading dialog and refreshes
		// panel visibility, and success also refreshes the name and balance, which needs the
		// progress bar and icon looked up above.
		NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.USER_BALANCE, 
				NameValuePairBuilder.getInstance().buildBalancePair(null), new INetListener() {
			
			@Override
			public void onDownLoadStatus(DownLoadStatus status, int httpRequestId) {
				
			}
			
			@Override
			public void onDownLoadProgressCurSize(long curSize, long totalSize, int httpRequestId) {
				
			}
			
			@Override
			public void onNetResponseErr(int protocol, int httpRequestId, int errCode, String msg) {
				stopLoading();
				refurbishUserCenterView();
			}
			
			@Override
			public void onNetResponse(int protocol, BaseResult netResult,
					int httpRequestId) {
				stopLoading();
				refurbishUserCenterView();
				updateUserCenter();
			}
		});
	}

	/**
	 * Confirm starts UpdateAppService with the apk url as the "remoteUrl" extra; cancel only
	 * closes the dialog.
	 */
	private void createSoftUpadteDialog(String tip1, final String updateUrl) {
		final Dialog dialog = new Dialog((BookStandActivity) mContext);
		View inflate = LayoutInflater.from(mContext).inflate(
				R.layout.common_dialog, null);
		TextView title = (TextView) inflate
				.findViewById(R.id.dialog_common_title);
		title.setText(R.string.softupdate_title);
		TextView description = (TextView) inflate
				.findViewById(R.id.dialog_common_content);
		description.setText(tip1);

		View confirmBtn = inflate.findViewById(R.id.dialog_common_left_ll);
		View cancelBtn = inflate.findViewById(R.id.dialog_common_right_ll);

		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View perform) {
				dialog.dismiss();
				Intent intent = new Intent(BookStandActivity.this,
						UpdateAppService.class);
				intent.putExtra("remoteUrl", updateUrl);
				startService(intent);
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View dialogview) {
				dialog.dismiss();
			}

		});
		// The window background is cleared and the content view set after show, so the custom
		// layout draws without the default dialog frame.
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(inflate);
	}

	/**
	 * Reads the update flag, description and url from a software-update response and picks between
	 * a toast, a dialog or nothing.
	 */
	private void handleSoftUpdate(final Object result) {
		User.SoftUpdateInfoResponse netRes = ((User.SoftUpdateInfoResponse) result);
		final String haveUpdate = netRes.getHaveupdate();
		final String tip = netRes.getUpdatedes();
		final String updateUrl = netRes.getUpdateurl();

		// A flag of "1" or an empty url counts as no update; the toast is suppressed when
		// mAutoUpdateSoft is set.
		if ("1".equals(haveUpdate) || "".equals(updateUrl)) {
			if (!mAutoUpdateSoft) {
				Toast.makeText(mContext, R.string.softupdate_no,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Flags "2" and "3" show the same dialog, whose confirm button opens the update url
			// with ACTION_VIEW; flag "4" and any other value show nothing.
			if ("2".equals(haveUpdate) || "3".equals(haveUpdate)) {
				final Dialog dialog = new Dialog((BookStandActivity) mContext);
				View inflate = LayoutInflater.from(mContext).inflate(
						R.layout.common_dialog, null);
				TextView title = (TextView) inflate
						.findViewById(R.id.dialog_common_title);
				title.setText(R.string.softupdate_title);
				TextView description = (TextView) inflate
						.findViewById(R.id.dialog_common_content);
				description.setText(tip);

				View confirmBtn = inflate
						.findViewById(R.id.dialog_common_left_ll);
				TextView confirmText = (TextView) inflate
						.findViewById(R.id.dialog_common_left_text);
				TextView cancelText = (TextView) inflate
						.findViewById(R.id.dialog_common_right_text);
				confirmText.setText(R.string.softupdate_confirmbtn);
				cancelText.setText(R.string.softupdate_cancelbtn);

				View cancelBtn = inflate
						.findViewById(R.id.dialog_common_right_ll);

				confirmBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View perform) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(updateUrl));
						startActivity(intent);
					}
				});

				cancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View dialogview) {
						dialog.dismiss();
					}
				});
				dialog.show();
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(inflate);
			} else if ("4".equals(haveUpdate)) {
			}
		}

		mAutoUpdateSoft = false;
	}

	/**
	 * Marks a book as having new chapters in the database and refreshes the shelf adapter.
	 */
	private void handleUpdateInfo(String bookId, int chapters,
			String spurchaseid) {
		// A book missing from the database gets an empty LocalBook, which is still passed to
		// updateOneBookHasNewState.
		LocalBook book = DataManager.getBookDbHandler().getBookById(bookId);
		if (book == null) {
			book = new LocalBook();
		}
		book.setUpdatechapters(chapters);
		DataManager.getBookDbHandler().updateOneBookHasNewState(book);

		/* 更新用户书架 */

		updateBookStand();
		if (isSingleBook) {
			String text1 = getResources().getString(R.string.user_updatebook_ok_1);
			String.format(text1, book.getName());
			String text2 = getResources().getString(R.string.user_updatebook_ok_2);
			String.format(text2, chapters);
		}

	}

	/**
	 * Any broadcast with ACTION_BOOKSTANDUPDATE refreshes the shelf adapter; adapter errors are
	 * printed and swallowed; the receiver is unregistered in onDestroy.
	 */
	private void initBroadcast() {
		mBroadcast = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					adatper.contentChange();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantUtil.ACTION_BOOKSTANDUPDATE);
		registerReceiver(mBroadcast, filter);
	}

	/**
	 * Builds the shelf: the notice header, list, toolbar buttons, first-run guide and then the
	 * sliding menu; dm must already hold the display metrics because the adapter receives it here.
	 */
	private void initLayoutView() {
		bookstandview = findViewById(R.id.bookstand);
		notice = (LinearLayout) getLayoutInflater().inflate(
				R.layout.bookstand_notice_layout, null);
		notice_title = (TextView) notice.findViewById(R.id.notice_title);
		notice_title.setOnClickListener(this);
		notice_url = (TextView) notice.findViewById(R.id.notice_url);
		notice_close = (Button) notice.findViewById(R.id.notice_close);
		notice_close.setOnClickListener(this);
		booklistview = (ListView) bookstandview.findViewById(R.id.grid_shelves);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		userbutton = (ImageView) bookstandview.findViewById(R.id.usericon);
		userbutton.setOnClickListener(this);
		bookstorebtn = (ImageButton) bookstandview
				.findViewById(R.id.bookstoreicon);
		loadingBookView = (LinearLayout) findViewById(R.id.loadingbooklayout);

		mBookStandGuideView=findViewById(R.id.bookstand_guide_img);
		mBookStandGuideView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mBookStandGuideView.setVisibility(View.GONE);
				return true;
			}
		});
		
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		booklistview.addHeaderView(notice);
		adatper = new BookStandAdapter(this, dm, booklistview);
		booklistview.setAdapter(adatper);
		setListener();

		// 初始化新功能引导
		SharedPreferences config = getSharedPreferences(
				"config", MODE_PRIVATE);
		// The guide shows only on the first launch: a missing flag shows it and stores true, so
		// every later launch hides it.
		boolean guide = config.getBoolean("frist_bookstance", false);
		if (guide) {
			mBookStandGuideView.setVisibility(View.GONE);
		} else {
			SharedPreferences pre = getSharedPreferences(
					"config", MODE_PRIVATE);
			SharedPreferences.Editor edit = pre.edit();
			edit.putBoolean("frist_bookstance", true);
			edit.commit();
			mBookStandGuideView.setVisibility(View.VISIBLE);
		}

		initSlidingMenu();
	}

	private void setListener() {
		userbutton.setOnClickListener(this);
		bookstorebtn.setOnClickListener(this);
	}

	/**
	 * Preloads built-in books off the main thread; handler is passed in so the loader can post
	 * back, and case 100003 there finishes the first-run step.
	 */
	private void startLoadBooksAys() {
		new Thread() {
			@Override
			public void run() {
				try {
					bookUtils.preStoreBooks(handler);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Does nothing before the adapter exists; adapter exceptions are printed rather than thrown so
	 * callers from handler and onResume continue.
	 */
	private void updateBookStand() {
		try {
			if (adatper != null) {
				adatper.contentChange();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 软件升级请求id */
	private int sysVesionRequestId = 0;

	/**
	 * isHome true (as from onCreate) suppresses the "already latest" toast, so only a version
	 * check the user asked for reports that nothing is newer.
	 */
	private void requestServerSystemVesion(final boolean isHome) {
		List<NameValuePair> pairsList = NameValuePairBuilder.getInstance()
				.buildCheckSystemVesionPair();
		// A positive id means an earlier check is still pending, so it is cancelled before the new
		// one starts; every callback sets the id to -1 so a finished request is never cancelled.
		if (sysVesionRequestId > 0) {
			NetManager.getHttpConnect().cancelRequestById(sysVesionRequestId);
		}
		sysVesionRequestId = NetManager.getHttpConnect().sendRequest(
				HttpUrls.CLIENT_VESION, RequestType.CHECK_SYS_VESION, pairsList,
				new INetListener() {

					@Override
					public void onDownLoadStatus(
							com.fennelin.net.INetListener.DownLoadStatus status,
							int httpRequestId) {
						sysVesionRequestId = -1;

					}

					@Override
					public void onDownLoadProgressCurSize(long curSize,
							long totalSize, int httpRequestId) {
						sysVesionRequestId = -1;
					}

					@Override
					public void onNetResponse(int protocol,
							BaseResult netResuslt, int httpRequestId) {
						sysVesionRequestId = -1;
						UpdataInfo result = (UpdataInfo) netResuslt;
						int clientVersion = getVersionCode();
						int serverVersion = result.getVersionCode();
						// Posts code 22222 so the update dialog is built by handler; the installed
						// code is 0 if package lookup failed, so any positive server code would
						// offer an update.
						if (clientVersion < serverVersion) {
							Message msg = new Message();
							msg.obj = result;
							msg.what = 22222;
							BookStandActivity.this.handler.sendMessage(msg);
						} else if (!isHome) {
							Toast.makeText(BookStandActivity.this, "当前为最新版本",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onNetResponseErr(int protocol,
							int httpRequestId, int errCode, String msg) {
						sysVesionRequestId = -1;

					}

				});
	}

	/**
	 * Returns the installed versionCode, or 0 when the package lookup throws.
	 */
	private int getVersionCode() {
		PackageManager manager;
		PackageInfo info = null;
		int resultCode = 0;
		try {
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(), 0);
			resultCode = info.versionCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * Refreshes the menu's name, balance and account entries, but only when the stored login user
	 * is in the login state; otherwise the views keep their previous text.
	 */
	private void updateUserCenter() {
		mLoginUserInfo = DataManager.getUserDbHandler().getLoginUser();
		if (mLoginUserInfo != null
				&& ConstantUtil.USER_STATE_LOGIN == mLoginUserInfo
						.getUserState()) {
			// The greeting uses the user name, else the phone number, else the numeric user id.
			if (mLoginUserInfo.getUserName() != null
					&& !"".equals(mLoginUserInfo.getUserName())) {
				user_name_tv.setText("欢迎您:" + mLoginUserInfo.getUserName());
			} else if (mLoginUserInfo.getPhoneNumber() != null
					&& !"".equals(mLoginUserInfo.getPhoneNumber())) {
				user_name_tv
						.setText("欢迎您:" + mLoginUserInfo.getPhoneNumber());
			} else {
				user_name_tv.setText("欢迎您:" + mLoginUserInfo.getUserId());
			}

			// A cached balance of "0" is replaced by the stored eBi when that is non-zero: cached
			// "0" with eBi 25 shows "25 e币".
			String ebiStr = UserUtils.getUserBalance(mLoginUserInfo
					.getUserId());
			if ("0".equals(ebiStr)) {
				if (mLoginUserInfo.geteBi() != 0) {
					ebiStr = mLoginUserInfo.geteBi() + "";
				}
			}
			user_balance_tv.setText(ebiStr + " e币");
			
			toggleUserCenterAccountMrg(mLoginUserInfo.getPhoneNumber());
			if(!isLoadBalance){
				isLoadBalance=false;
				usercenter_refresh_progressbar.setVisibility(View.GONE);
				usercenter_refresh_iv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**************************************************************************************
	 * 生命周期方法
	 **************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: content view, context and display metrics are set before initLayoutView,
		// which hands dm to the adapter, and the receiver is registered after the adapter exists.
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.bookstand_main);
		mContext = this;
		dm = new DisplayMetrics();
		mLoginUserInfo = UserManager.getUserHandler().getCurrentUserInfo();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initLayoutView();

		initBroadcast();
		
		mSharedPreFirstPrebook = getSharedPreferences("bookstand.ini", Context.MODE_PRIVATE);
		
		// Books are preloaded only while both coolreader.ini and bookstand.ini still hold
		// FIRST=true (true when absent); bookUtils is created only in that case.
		SharedPreferences pre = getSharedPreferences("coolreader.ini",Context.MODE_PRIVATE);
		Boolean isFist = pre.getBoolean("FIRST", true);
		
		Boolean bookFist = mSharedPreFirstPrebook.getBoolean("FIRST", true);
		
		if(isFist && bookFist) {
			bookUtils = BookUtils.getInstance();
			startLoadBooksAys();
		}
		
		requestServerSystemVesion(true);
		
		getNotice();

		
		AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each launch, so
        // setRepeating replaces the previous schedule instead of adding another.
        alarmMgr= (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
		
        // First run at 7:30, or at the next half hour if that has already passed
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 30);
        
        // Worked times: at 06:10 the alarm starts 07:30 today; at 09:10 it starts 09:30; at 09:45
        // it starts 10:30. Seconds and milliseconds of the current time are kept.
        if(calendar.getTimeInMillis()<System.currentTimeMillis()){
        	if(Calendar.getInstance().get(Calendar.MINUTE)<=30){
        		calendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        		calendar.set(Calendar.MINUTE, 30);
        	}else{
        		// At 23:45 the hour becomes 24, which the lenient Calendar rolls over to 00:30 the
        		// next day.
        		calendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+1);
        		calendar.set(Calendar.MINUTE, 30);
        	}

        }
        
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
		        AlarmManager.INTERVAL_HOUR, alarmIntent);
        
        // Runs one local chapter update right away on a worker thread instead of waiting for the
        // first alarm.
        new Thread(new Runnable() {
			@Override
			public void run() {
				AlarmReceiver.updateLocalChapters();
			}
		}).start();
	}

	/**
	 * Re-reads the current user when the activity is brought back with a new intent; only a
	 * logged-in user refreshes the menu.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			mLoginUserInfo = UserManager.getUserHandler().getCurrentUserInfo();
			if (mLoginUserInfo != null
					&& ConstantUtil.USER_STATE_LOGIN == mLoginUserInfo
							.getUserState()) {
				String action = intent.getStringExtra("action");
				updateUserCenter();
				
				if (action != null
						&& (action.equals("register") || action.equals("login"))) {
					// Makes handler case 100004 show the update-success toast once the newest user
					// info arrives.
					ConstantUtil.IS_REFRESH_USER_INFO = true;
				} else if (action != null && action.equals("guide")) {
				}
			}
		}
	}

	/**
	 * Unregisters the receiver and cancels pending user requests before ending the whole process
	 * with System.exit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcast);
		UserManager.getUserHandler().cancelAllOldRequest();
		
		stopLoading();
		System.exit(0);
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * The menu key only closes an open menu and is never consumed; other keys first dismiss the
	 * guide, then close an open menu, and only then reach the back-to-exit logic.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (sm.isMenuShowing()) {
				toggle();
			}
			return false;
		} else {
			if (mBookStandGuideView != null && mBookStandGuideView.isShown()) {
				mBookStandGuideView.setVisibility(View.GONE);
				return true;
			} else {
				if (sm.isMenuShowing()) {
					toggle();
					return false;
				}
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					// First back press toasts and records the time; a second press within 2000 ms
					// cancels all requests, clears the activity stack and exits. Presses at 0 ms
					// and 1500 ms exit; 0 ms and 2500 ms only toast twice.
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						showMsg("再按一次退出系统");
						exitTime = System.currentTimeMillis();
					} else {
						NetManager.getHttpConnect().cancelAllRequest();
						ReaderApplication.instance().clearActivity();
						defaultFinish();
						System.exit(0);
					}
					return true;
				}
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Fetches the notice text on a worker thread and posts one randomly chosen notice to handler
	 * as message 1; fetch or parse errors are printed and no notice is shown.
	 */
	private void getNotice() {
		new Thread() {
			public void run() {
				try {
					String value = com.fennelin.reader.network.HttpUtils
							.doActionGet(HttpUrls.NOTICES);
					if (value != null && !"".equals(value.trim())) {
						// Each notice is one line separated by CRLF, with fields separated by
						// "@@".
						String[] lines = value.split("\r\n");
						List<String> adList = new ArrayList<String>();
						for (String line : lines) {
							// Lines with fewer than five fields are dropped, so a malformed line
							// never reaches the header.
							String[] fields = line.split("@@");
							if (fields.length >= 5) {
								adList.add(line);
							}
						}
						if (adList != null && adList.size() >= 1) {
							// One qualifying line is picked with StrUtil.random over the list size
							// and re-split into its fields.
							String[] notice = adList.get(
									StrUtil.random(adList.size())).split("@@");
							if (notice != null && notice.length >= 3) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = notice;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Handles the shelf toolbar and notice header taps; the notice title opens NoticeAcitivity
	 * with the url text held in notice_url.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usericon:
			if (sm.isMenuShowing()) {
				toggle();
			} else {
				// Opening the menu with a cached user also requests the balance; the reply comes
				// back through onRequestSuccess.
				if (mLoginUserInfo != null) {
					showMenu();
					UserManager.getUserHandler().requestUserBalance(this, ""+mLoginUserInfo.getUserId());
				} else {
					showMenu();
				}
			}
			break;
		case R.id.bookstoreicon:
			// CLEAR_TOP reuses an existing store screen in the task instead of stacking a new one.
			Intent intent = new Intent(this, BookStoreActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.user_center_exit:
			Intent intent1 = new Intent(this, UserLoginActivity.class);
			intent1.putExtra(ConstantUtil.LOGIN_FROM_ACTION, ConstantUtil.FROM_USER_CENTER);
			startActivity(intent1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.notice_title:
			NoticeAcitivity.launch(this, notice_url.getText().toString());
			break;
		case R.id.notice_close:
			notice.setVisibility(View.GONE);
			booklistview.removeHeaderView(notice);
			break;
		}
	}

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Swaps the dates so the earlier one comes first, then divides the gap by 86,400,000 ms with
	 * truncation: dates 36 hours apart give 1, and the order of the arguments does not change the
	 * result.
	 */
	public int getIntervalDays(Date fDate, Date oDate) {
		if (fDate.after(oDate)) {
			Date tmpDate = fDate;
			fDate = oDate;
			oDate = tmpDate;
		}
		long time = fDate.getTime();
		return (int) ((oDate.getTime() - time) / (1000 * 3600 * 24));
	}

	/**
	 * No active network returns false; otherwise the result is whatever the active network reports
	 * as available.
	 */
	public boolean isAvailableNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Marks the current user as logged out only when it is in the login state.
	 */
	public void handleUserExit() {
		User.UserInfo user = UserManager.getUserHandler().getCurrentUserInfo();

		if (user != null
				&& ConstantUtil.USER_STATE_LOGIN == user.getUserState()) {
			UserManager.getUserHandler()
					.updateUserLogoutState(user.getUserId());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Refreshes the shelf and the user center each time the screen returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateBookStand();
		updateUserCenter();
	}

	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Every error resets the loading dialog, the exit flag and the balance spinner first; error
	 * codes are then tested before request ids, so a timeout on a book update shows the timeout
	 * message, not the book-update error.
	 */
	@Override
	public void onRequestError(int requestId, int errorCode, String errorDesc) {
		stopLoading();
		if (clickExitBtn) {
			clickExitBtn = false;
		}
		isLoadBalance=false;
		usercenter_refresh_progressbar.setVisibility(View.GONE);
		usercenter_refresh_iv.setVisibility(View.VISIBLE);
		if (errorCode == DcError.DC_NET_TIME_OUT) {
			showTextToast(mContext
					.getString(R.string.user_requesterror_net_timeout));
		} else if (errorCode == DcError.DC_NET_DATA_ERROR) {
			showTextToast(mContext
					.getString(R.string.user_requesterror_server_dead));
		} else if (errorCode == 1111) {
			// Error code 1111 logs the current user out and opens the login screen from the user
			// center.
			handleUserExit();
			Intent intent = new Intent();
			intent.putExtra(ConstantUtil.LOGIN_FROM_ACTION, ConstantUtil.FROM_USER_CENTER);
			intent.setClass(BookStandActivity.this, UserLoginActivity.class);
			startActivity(intent);
		} else if (errorCode == DcError.DC_NET_GENER_ERROR) {
			showTextToast(mContext
					.getString(R.string.user_requesterror_net_dead));
		} else if (requestId == UserManager.REQUEST_BOOKSUPDATE) {
			showTextToast(mContext
					.getString(R.string.user_updatebook_error));
		} else if (requestId == UserManager.REQUEST_NEWEST_USERINFO) {
			// Newest-info errors are reported only after a login or register set
			// IS_REFRESH_USER_INFO, and DC_NEEDLOGIN additionally logs out and opens the login
			// screen.
			if (ConstantUtil.IS_REFRESH_USER_INFO) {
				String tip = null;
				if (errorCode == DcError.DC_NEEDLOGIN) {
					tip = getResources().getString(R.string.user_needlogin);
				} else {
					tip = getResources().getString(R.string.user_request_fail);
				}
				showTextToast(tip);
				ConstantUtil.IS_REFRESH_USER_INFO = false;

				if (errorCode == DcError.DC_NEEDLOGIN) {
					handleUserExit();
					Intent intent = new Intent();
					intent.putExtra(ConstantUtil.LOGIN_FROM_ACTION, ConstantUtil.FROM_USER_CENTER);
					intent.setClass(BookStandActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Every success resets the loading dialog and balance spinner, then hands book-update and
	 * software-update results to handler as messages with the same code.
	 */
	@Override
	public void onRequestSuccess(int requestId, Object result) {
		stopLoading();
		isLoadBalance=false;
		usercenter_refresh_progressbar.setVisibility(View.GONE);
		usercenter_refresh_iv.setVisibility(View.VISIBLE);
		switch (requestId) {
		case UserManager.REQUEST_USER_LOGOUT:
			handler.sendEmptyMessage(100001);
			break;
		case UserManager.REQUEST_NEWEST_USERINFO:
			updateUserCenter();
			handler.sendEmptyMessage(100004);
			break;
		case UserManager.REQUEST_BOOKSUPDATE:
			Message msg = new Message();
			msg.obj = result;
			msg.what = UserManager.REQUEST_BOOKSUPDATE;
			handler.sendMessage(msg);
			break;
		case UserManager.REQUEST_SOFTUPDATE:
			Message msgbuy = new Message();
			msgbuy.obj = result;
			msgbuy.what = UserManager.REQUEST_SOFTUPDATE;
			handler.sendMessage(msgbuy);
			break;
		// Result code 777 carries a balance response that is written straight into the menu's
		// balance text.
		case 777:
			User.UserBalanceResponse balance = (User.UserBalanceResponse) result;
			user_balance_tv.setText("" + balance.getBalance() + " e币");
			break;
		default:
			break;

		}
	}

	@Override
	public void startProgressDialog(int requestId) {
	}

	@Override
	public void endProgressDialog(int requestId) {
	}

	/**
	 * Uses the application context and a long duration; the first call creates the toast and later
	 * calls only change its text.
	 */
	private void showTextToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), text,
					Toast.LENGTH_LONG);
		} else {
			toast.setText(text);
		}
		toast.show();
	} 
}
