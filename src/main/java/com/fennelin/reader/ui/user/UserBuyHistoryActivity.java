/*
 * Shows the user's consumption history and balance. onCreate requests the first page of 20 records
 * with tag 0 through NetManager. An empty result shows "没有充值记录!" in the error view. A non-empty
 * result is posted to the handler as message 1234, which hands the records to the adapter. A
 * network error shows the error view, whose retry button repeats the first-page request. onResume
 * shows the balance cached in UserUtils, and tapping the balance row fetches a fresh one from the
 * server.
 */
package com.fennelin.reader.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.User;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.adapter.BuyHistoryAdapter;
import com.fennelin.reader.domain.BuyHistroy;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.util.DcError;
import com.fennelin.reader.util.UserUtils;
import com.fennelin.tools.MyLogger;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户消费历史
 */
public class UserBuyHistoryActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener {
	private MyLogger mLogger = MyLogger.getLogger(UserBuyHistoryActivity.class.getName());

	private ListView consumptionListview;
	private BuyHistoryAdapter buyHistoryAdapter;
	/**
	 * Starts empty and is handed to the adapter in onCreate. The handler later points this field
	 * at each response's list.
	 */
	private List<BuyHistroy> itemInfoList = new ArrayList<BuyHistroy>();
	private TextView user_balance_textview;
	private View userconsumption_progress_bar;
	private View user_balance_ll;
	/** 访问失败视图 */
	private View consume_error_view;
	/** 访问错误信息 */
	private TextView consume_error_textview;
	/** 重试按钮 */
	private Button consume_error_retrybtn;

	/** 消息处理句柄 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only requestServer sends message 1234, with the BuyHistroy response in obj, after it
			// has already made the list visible.
			case 1234:
				BuyHistroy data = (BuyHistroy) msg.obj;
				itemInfoList = data.getLists();
				buyHistoryAdapter.addBuyHistroys(itemInfoList);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		String balance = UserUtils.getUserBalance();
		// Refreshes on every resume from the locally cached balance, without a network call.
		user_balance_textview.setText("当前余额:" + balance + " e币");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_consumption_layout);

		// 获取用户列表的对象
		consumptionListview = (ListView) findViewById(R.id.user_consumption_lv);
		buyHistoryAdapter = new BuyHistoryAdapter(itemInfoList, this);
		consumptionListview.setAdapter(buyHistoryAdapter);

		/** 得到访问失败视图 */
		consume_error_view = findViewById(R.id.consume_error_view);
		consume_error_textview = (TextView) findViewById(R.id.consume_error_textview);
		consume_error_retrybtn = (Button) findViewById(R.id.consume_error_retrybtn);
		consume_error_retrybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userconsumption_progress_bar.setVisibility(View.VISIBLE);
				// Shows the progress bar again and repeats the same first-page request.
				requestServer(1, 0);
			}
		});

		// Starts the first-page fetch. The response handlers use views looked up in this method,
		// including the progress bar assigned on the next line.
		requestServer(1, 0);
		userconsumption_progress_bar = findViewById(R.id.userconsumption_progress_bar);
		initUserHead("消费历史");
		user_balance_ll = findViewById(R.id.user_balance_ll);
		user_balance_textview = (TextView) findViewById(R.id.user_balance_textview);
		user_balance_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog("获取用户余额...");
				// The start and end progress callbacks are empty, so the dialog shown just above
				// is hidden only in onRequestSuccess or onRequestError.
				UserManager.getUserHandler().requestUserBalance(new IUserListener() {
					@Override
					public void startProgressDialog(int requestTag) {
					}

					@Override
					public void endProgressDialog(int requestTag) {
					}

					@Override
					public void onRequestSuccess(int requestTag, Object obj) {
						dismissProgressDialog();
						User.UserBalanceResponse responseObj = (User.UserBalanceResponse) obj;
						user_balance_textview.setText("当前余额:" + responseObj.getBalance() + " e币");
					}

					@Override
					public void onRequestError(int requestTag, int errorCode, String errorMsg) {
						dismissProgressDialog();
						// On failure it falls back to the cached balance and picks the toast by
						// error code. DC_NET_DATA_ERROR shows the server message,
						// DC_NET_GENER_ERROR shows the network message, and any other code shows
						// "获取余额失败".
						user_balance_textview.setText("当前余额:" + UserUtils.getUserBalance() + " e币");
						if (errorCode == DcError.DC_NET_DATA_ERROR) {
							showMsg(R.string.user_requesterror_server_dead);
						} else if (errorCode == DcError.DC_NET_GENER_ERROR) {
							showMsg(R.string.user_requesterror_net_dead);
						} else {
							showMsg("获取余额失败");
						}
					}
				}, null);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// The event is not consumed, so super also handles the back key after the screen
			// finishes and every pending HTTP request is cancelled.
			NetManager.getHttpConnect().cancelAllRequest();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void requestServer(int page, int tagid) {
		// Sends the consume-history query for the given page, with a page size of 20 and tagid, to
		// HttpUrls.HOST under RequestType.USER_CONSUMEHISTORY.
		NetManager.getHttpConnect().sendRequest(//
				HttpUrls.HOST, //
				RequestType.USER_CONSUMEHISTORY, //
				NameValuePairBuilder.getInstance().buildConsumeHistory(page, 20, tagid), //
				new INetListener() {
					@Override
					public void onNetResponse(int requestTag, BaseResult result, int requestId) {
						BuyHistroy data = (BuyHistroy) result;
						userconsumption_progress_bar.setVisibility(View.GONE);
						// A count of 0 is shown as an empty state in the error view with the text
						// "没有充值记录!". Any other count hides the error view and shows the list.
						if (data.getCountRow() == 0) {
							consume_error_view.setVisibility(View.VISIBLE);
							consumptionListview.setVisibility(View.GONE);
							consume_error_textview.setText("没有充值记录!");
						} else {
							consume_error_view.setVisibility(View.GONE);
							consumptionListview.setVisibility(View.VISIBLE);
							// Records reach the adapter through the handler as message 1234 rather
							// than being added directly here.
							Message message = new Message();
							message.what = 1234;
							message.obj = data;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onDownLoadProgressCurSize(long curByteSize, long totalByteSize, int requestId) {
					}

					@Override
					public void onDownLoadStatus(INetListener.DownLoadStatus status, int requestId) {
					}

					@Override
					public void onNetResponseErr(int requestTag, int requestId, int errCode, String errMsg) {
						// Does not set consume_error_textview, so the error view keeps whatever
						// text it had last, such as the layout's default or the empty-result text.
						userconsumption_progress_bar.setVisibility(View.GONE);
						consume_error_view.setVisibility(View.VISIBLE);
						consumptionListview.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {

	}
}
