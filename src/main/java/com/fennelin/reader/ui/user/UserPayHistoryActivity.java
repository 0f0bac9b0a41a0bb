/*
 * Shows the user's recharge history in three tabs (this week, this month, earlier) that share one
 * list, fetching it page by page from the server. Each tab's date type (1, 2 or 3) keys a cached
 * PayHistroy that gathers its pages, paging state and a status flag. A request's callback updates
 * the cache entry for the type it asked for, then messages the handler, which redraws from the
 * cache entry of the tab now shown. Switching tabs redraws from the cache, or starts a first-page
 * request if that tab has no entry yet; scrolling to the bottom fetches the next page.
 */
package com.fennelin.reader.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.domain.PayHistroy;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.util.DcError;
import com.fennelin.tools.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 充值记录面板类
 * 
 */
public class UserPayHistoryActivity extends BaseActivity implements AbsListView.OnScrollListener, android.view.View.OnClickListener {
    /**
     * Status flags stored on a cached PayHistroy: records loaded, request failed with nothing
     * cached, or the server reported no records at all.
     */
    public static final String FLAG_GETHISTORY_SUCCESS = "success";
    public static final String FLAG_GETHISTORY_FAIL = "fail";
    public static final String FLAG_GETHISTORY_NOHIS = "no";
    /**
     * Message `what` codes the network callbacks send to the handler.
     */
    public static final int FLAG_SUCCESS = 90003;
    public static final int FLAG_FAIL = 90004;
    /**
     * 每页显示几笔
     */
    private static final int PAGE_NUMBER = 20;
    private LayoutInflater layoutInflater;
    private ListView mListView;
    private LinearLayout mLoading;
    private UserRechargeItemAdapter mListViewAdapter;
    /**
     * Rows the current tab shows; it is cleared and refilled from a cache entry each time, and the
     * adapter copies it.
     */
    private ArrayList<PayHistroy> payHistoryList;
    /**
     * Cache keyed by date type (1 week, 2 month, 3 earlier); each value holds every page fetched
     * so far for that tab plus its flag, paging counters and last error text.
     */
    private HashMap<Integer, PayHistroy> payHistoryByDateType;
    /**
     * 请求页号
     */
    public int mPageIndex = 1;
    /**
     * 是否可刷新
     */
    private boolean refreshable;

    private TabHost tab_host;
    private TabWidget tabWidget;
    private final String TAB_WEEK = "tab_week";
    private final String TAB_MONTH = "tab_month";
    private final String TAB_BEFORE = "tab_before";
    private View mProgressBar;
    private View mRootView;
    private View mHistoryErrorView;
    private View mContentView;
    private Button mHistoryErrorRetryBtn;
    private TextView mHistoryErrorTextView;
    private int mRequestId;
    /**
     * Date type of the selected tab; the handler, scroll paging and retry all read it.
     */
    private int dateType = 1;
    private Handler handler;
    MyLogger mLogger = MyLogger.getLogger(UserPayHistoryActivity.class.getName());

    /**
     * Runs on the main thread, so all view changes after a network answer happen here; it always
     * renders the entry of the tab now selected, whatever tab the answer was for.
     */
    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Read before the switch because both branches need the entry's flag or data.
                PayHistroy payHistroy = payHistoryByDateType.get(dateType);
                boolean allLoaded = payHistroy.isGetall();
                String flag = payHistroy.getFlag();
                switch (msg.what) {
                case FLAG_SUCCESS:
                    // A first page with no pages in total shows the "no records" panel and no
                    // list.
                    if (FLAG_GETHISTORY_NOHIS.equals(flag)) {
                        showListViewNullLayout();
                    } else if (FLAG_GETHISTORY_SUCCESS.equals(flag)) {
                        showListViewLayout();
                        // The cache entry holds every page so far, so the list is rebuilt from it
                        // whole rather than just having the new page appended.
                        payHistoryList.clear();
                        payHistoryList.addAll(payHistroy.getDatas());
                        mListViewAdapter.notifyChange(payHistoryList);

                        // Set when the last page came back short, so a toast says everything has
                        // loaded.
                        if (allLoaded) {
                            showMsg(R.string.user_consumehistory_getall);
                        }
                    }
                    break;
                case FLAG_FAIL:
                    // arg1 holds the error code and obj the message built in onNetResponseErr.
                    int code = msg.arg1;
                    // 1004: 需要重新登录
                    if (code == DcError.DC_NEEDLOGIN) {
                        // The login screen takes over and this screen closes, so no error layout
                        // is shown.
                        showMsg(msg.obj.toString());
                        Intent intent = new Intent(UserPayHistoryActivity.this, UserLoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // If earlier pages are already on screen they stay, and only a toast plus
                        // hiding the loading footer signal the failure; with nothing loaded the
                        // full error panel with retry appears.
                        if (payHistroy.getDatas() != null && payHistroy.getDatas().size() > 0) {
                            showMsg(msg.obj.toString());
                            mLoading.setVisibility(View.GONE);
                        } else {
                            showErrorLayout(msg.obj + "");
                        }
                    }
                    break;
                default:
                    break;
                }
            };
        };
    }

    /**
     * Asks for one page of PAGE_NUMBER rows of the given date type; both callbacks capture
     * `datatype`, so the answer is filed under the tab that asked even if the user has switched
     * tabs since.
     */
    private void getUserNextRechargeHistoryInfo(final int page, final int datatype) {
        // Cancels the request stored in mRequestId before sending another when that id is
        // positive.
        if (mRequestId > 0) {
            NetManager.getHttpConnect().cancelRequestById(mRequestId);
        }

        List<NameValuePair> param = NameValuePairBuilder.getInstance().buildRechargeHistory(page, PAGE_NUMBER, datatype);
        NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.USER_RECHARGEHISTORY, param, new INetListener() {
            @Override
            public void onNetResponse(int requestTag, BaseResult res, int requestId) {
                // The network layer hands back the parsed page as a BaseResult; this request type
                // is cast to PayHistroy.
                PayHistroy pageResult = (PayHistroy) res;

                // Creates the entry if missing so an answer always has somewhere to be stored.
                PayHistroy payHistroy = payHistoryByDateType.get(datatype);
                if (null == payHistroy) {
                    payHistroy = new PayHistroy();
                    payHistoryByDateType.put(datatype, payHistroy);
                }

                // Both flags are cleared first and exactly one may be set below, so a stale "more
                // to load" never survives a new answer.
                payHistroy.setRefreshable(false);
                payHistroy.setGetall(false);

                payHistroy.setPageindex(pageResult.getPageindex());
                payHistroy.setPagesize(pageResult.getPagesize());
                payHistroy.setCountPage(pageResult.getCountPage());

                // Only page 1 with a page count of zero or less means no history; later empty
                // pages still count as success.
                if (pageResult.getPageindex() == 1 && pageResult.getCountPage() <= 0) {
                    payHistroy.setFlag(FLAG_GETHISTORY_NOHIS);
                } else {
                    payHistroy.setFlag(FLAG_GETHISTORY_SUCCESS);
                    // A page shorter than 20 rows is the last one; a full page enables scroll
                    // paging. Example: pagesize 20 with countPage 3 sets refreshable, so reaching
                    // the bottom asks for page 2.
                    if (pageResult.getPagesize() < PAGE_NUMBER) {
                        payHistroy.setGetall(true);
                    } else {
                        payHistroy.setRefreshable(true);
                    }

                    // Pages are appended in arrival order, so the cache grows as 20, 40, 60 rows
                    // and so on.
                    if (payHistroy.getDatas() != null) {
                        payHistroy.getDatas().addAll(pageResult.getDatas());
                    } else {
                        payHistroy.setDatas(pageResult.getDatas());
                    }

                }
                // No payload is needed; the handler reads everything back from the cache.
                Message msg = new Message();
                msg.what = FLAG_SUCCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errMsg) {
                String msg = "网络连接异常!";

                // Timeout, bad data and general network errors keep the default network message; a
                // login error gets its own text and every other code a generic failure text.
                if (errorCode == DcError.DC_NET_TIME_OUT || errorCode == DcError.DC_NET_DATA_ERROR || errorCode == DcError.DC_NET_GENER_ERROR) {
                    // 网络错误保留默认提示
                } else if (errorCode == DcError.DC_NEEDLOGIN) {
                    msg = getResources().getString(R.string.user_needlogin);
                } else {
                    msg = getResources().getString(R.string.user_request_fail);
                }

                PayHistroy payHistroy = payHistoryByDateType.get(datatype);
                if (payHistroy == null) {
                    payHistroy = new PayHistroy();
                    payHistoryByDateType.put(datatype, payHistroy);
                }

                // The fail flag is set only when nothing is cached, so a tab that already shows
                // pages keeps its success flag and its list on a later page failure.
                if (payHistroy.getDatas() == null || payHistroy.getDatas().size() == 0) {
                    payHistroy.setFlag(FLAG_GETHISTORY_FAIL);
                }
                payHistroy.setErrorString(msg);

                Message smsg = new Message();
                smsg.what = FLAG_FAIL;
                smsg.arg1 = errorCode;
                smsg.obj = msg;
                // Sent through the handler so the UI updates on the main thread.
                getHandler().sendMessage(smsg);
            }

            @Override
            public void onDownLoadProgressCurSize(long curSize, long totalSize, int requestId) {

            }

            @Override
            public void onDownLoadStatus(DownLoadStatus downLoadStatus, int requestId) {

            }
        });

    }

    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    /**
     * Every touch in the window passes the gesture detector first; when it reports it handled the
     * event, the action is turned into a cancel before normal dispatch, so child views drop that
     * gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Turns horizontal flings anywhere on the screen into tab switches.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any exception thrown while reading the events is swallowed, and the fling is
            // ignored.
            try {
                // A fling that drifts more than 250 px vertically is treated as a scroll, not a
                // tab swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                // right to left swipe 向左滑动
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.i("test", "right");
                    // A leftward fling moves to the next tab and wraps from the last back to the
                    // first. Example: x going from 400 to 250 (150 > 120) at 600 px/s moves tab 0
                    // to tab 1.
                    if (currentTab == maxTabIndex) {
                        currentTab = 0;
                    } else {
                        currentTab = currentTab + 1;
                    }
                    tab_host.setCurrentTab(currentTab);
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // A rightward fling moves to the previous tab and wraps from the first to the
                    // last (index 2).
                    if (currentTab == 0) {
                        currentTab = maxTabIndex;
                    } else {
                        currentTab = currentTab - 1;
                    }
                    tab_host.setCurrentTab(currentTab);
                }
            } catch (Exception e) {
            }
            // Always false, so the detector never reports a fling as handled.
            return false;
        }

    }

    /**
     * Swipe limits in pixels and pixels per second, used by onFling.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Index of the last of the three tabs, used for wrap-around.
     */
    private static int maxTabIndex = 2;
    int currentTab = 0;

    /**
     * Builds the screen; the list, cache, adapter and handler are created before the tabs and the
     * first load, because startLoadData and the network callbacks use them.
     */
    private void init() {
        setContentView(R.layout.user_payhistroy_layout);

        mRootView = findViewById(R.id.content_rootview);
        mContentView = findViewById(R.id.contentview);
        mListView = (ListView) findViewById(R.id.user_consume_recharge_listview);
        mLoading = (LinearLayout) findViewById(R.id.user_consume_recharge_listview_loading);
        mHistoryErrorView = findViewById(R.id.consume_error_view);
        mHistoryErrorTextView = (TextView) findViewById(R.id.consume_error_textview);
        mHistoryErrorRetryBtn = (Button) findViewById(R.id.consume_error_retrybtn);
        mProgressBar = findViewById(R.id.consume_recharge_progressbar);

        initUserHead("充值记录");

        layoutInflater = LayoutInflater.from(this);
        // Must exist before the first startLoadData, which clears it and reads the map.
        payHistoryList = new ArrayList<PayHistroy>();
        payHistoryByDateType = new HashMap<Integer, PayHistroy>();
        mListViewAdapter = new UserRechargeItemAdapter();
        handler = createHandler();

        mListView.setAdapter(mListViewAdapter);
        mListView.setOnScrollListener(this);
        mHistoryErrorRetryBtn.setOnClickListener(this);

        tab_host = (TabHost) findViewById(R.id.consume_tab_host);
        tab_host.setup();

        TabHost.TabSpec weekTab = tab_host.newTabSpec(TAB_WEEK);
        weekTab.setIndicator(composeLayout("本周"));
        // All three tabs show the same content view; switching tabs only changes dateType and what
        // the shared list holds.
        weekTab.setContent(R.id.contentview);
        tab_host.addTab(weekTab);

        TabHost.TabSpec monthTab = tab_host.newTabSpec(TAB_MONTH);
        monthTab.setIndicator(composeLayout("本月"));
        monthTab.setContent(R.id.contentview);
        tab_host.addTab(monthTab);

        TabHost.TabSpec beforeTab = tab_host.newTabSpec(TAB_BEFORE);
        beforeTab.setIndicator(composeLayout("更早"));
        beforeTab.setContent(R.id.contentview);
        tab_host.addTab(beforeTab);
        tabWidget = tab_host.getTabWidget();

        // Redraws every indicator (white text and visible marker for the selected one, grey and
        // hidden for the rest), then maps the tab id to its date type and loads it.
        tab_host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    View tabView = tabWidget.getChildAt(i);
                    TextView tabText = (TextView) tabView.findViewById(R.id.consume_tab_text);
                    ImageView tabImage = (ImageView) tabView.findViewById(R.id.consume_tab_image);
                    if (tab_host.getCurrentTab() == i) {
                        tabText.setTextColor(Color.parseColor("#ffffff"));
                        tabImage.setVisibility(View.VISIBLE);
                    } else {
                        tabImage.setVisibility(View.INVISIBLE);
                        tabText.setTextColor(Color.parseColor("#333333"));
                    }
                }
                if (TAB_WEEK.equals(tabId)) {
                    dateType = 1;
                    startLoadData(dateType);
                } else if (TAB_MONTH.equals(tabId)) {
                    dateType = 2;
                    startLoadData(dateType);
                } else if (TAB_BEFORE.equals(tabId)) {
                    dateType = 3;
                    startLoadData(dateType);
                }

            }
        });
        // The first tab added is already current, so this does not fire onTabChanged; that is why
        // tab 0 is styled and its data loaded by hand below.
        tab_host.setCurrentTab(0);
        View tabView = tabWidget.getChildAt(0);
        TextView tabText = (TextView) tabView.findViewById(R.id.consume_tab_text);
        ImageView tabImage = (ImageView) tabView.findViewById(R.id.consume_tab_image);
        tabText.setTextColor(Color.parseColor("#ffffff"));
        tabImage.setVisibility(View.VISIBLE);

        dateType = 1;
        startLoadData(dateType);
        gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
    }

    /**
     * Full-screen error panel with the given text and a visible retry button; the list is hidden.
     */
    private void showErrorLayout(String str) {
        mProgressBar.setVisibility(View.GONE);
        mRootView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mHistoryErrorView.setVisibility(View.VISIBLE);
        mHistoryErrorRetryBtn.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mHistoryErrorTextView.setText(str);
    }

    /**
     * 显示ListView布局
     */
    private void showListViewLayout() {
        mProgressBar.setVisibility(View.GONE);
        mRootView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mHistoryErrorView.setVisibility(View.INVISIBLE);
        mLoading.setVisibility(View.GONE);

    }

    /**
     * 显示无记录
     */
    private void showListViewNullLayout() {
        mProgressBar.setVisibility(View.GONE);
        mRootView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mHistoryErrorView.setVisibility(View.VISIBLE);
        mHistoryErrorTextView.setText(R.string.recharge_text_nohis);
        mHistoryErrorRetryBtn.setVisibility(View.INVISIBLE);
        mLoading.setVisibility(View.GONE);
    }

    /**
     * 显示加载中
     */
    private void showProgressDialog() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRootView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mHistoryErrorView.setVisibility(View.INVISIBLE);
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Called on every tab switch; it clears the shared list, then either starts a first-page
     * request or redraws from the cache without a network call.
     */
    private void startLoadData(int datetype) {
        payHistoryList.clear();
        PayHistroy payHistroy = payHistoryByDateType.get(datetype);
        // First visit to this tab: an empty entry is stored right away and the page counter goes
        // back to 1 before the request.
        if (payHistroy == null) {
            mRootView.setVisibility(View.INVISIBLE);
            showProgressDialog();
            payHistroy = new PayHistroy();
            payHistoryByDateType.put(datetype, payHistroy);
            mPageIndex = 1;
            updatePayHistoryList(datetype);
        } else {
            String flag = payHistroy.getFlag();
            if (FLAG_GETHISTORY_NOHIS.equals(flag)) {
                showListViewNullLayout();
            } else if (FLAG_GETHISTORY_SUCCESS.equals(flag)) {
                showListViewLayout();
                payHistoryList.addAll(payHistroy.getDatas());
                mListViewAdapter.notifyChange(payHistoryList);
            } else {
                // Any other flag, such as fail, shows the error panel with the message saved by
                // onNetResponseErr.
                String errorString = payHistroy.getErrorString();
                showErrorLayout(errorString);
            }
        }
    }

    /**
     * Always requests the page in mPageIndex, so callers set that field first.
     */
    private void updatePayHistoryList(int datatype) {
        getUserNextRechargeHistoryInfo(mPageIndex, datatype);
    }

    /**
     * Inflates one tab indicator with the given label; layoutInflater must already be set.
     */
    public View composeLayout(String s) {
        View indicatorView = layoutInflater.inflate(R.layout.consume_tab_wigte_line, null);
        TextView tabText = (TextView) indicatorView.findViewById(R.id.consume_tab_text);
        tabText.setText(s);
        return indicatorView;
    }

    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.userback_iv:
            finish();
            NetManager.getHttpConnect().cancelAllRequest();
            break;
        // Retry shows the loader and asks for the page after the last one recorded for the current
        // tab, but only if that tab has a cache entry.
        case R.id.consume_error_retrybtn:
            mRootView.setVisibility(View.INVISIBLE);
            showProgressDialog();
            PayHistroy payHistory = payHistoryByDateType.get(dateType);
            if (payHistory != null) {
                mPageIndex = payHistory.getPageindex() + 1;
                mLoading.setVisibility(View.VISIBLE);
                updatePayHistoryList(dateType);
            }
            break;
        default:
            break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and cancels every pending request, then still passes the key to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            NetManager.getHttpConnect().cancelAllRequest();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The first request for each tab always starts at page 1.
        mPageIndex = 1;
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True only once the last row is visible and the list is not empty. Example: first 12,
        // visible 8, total 20 gives 20 == 20, so the next page is considered.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0) {
            PayHistroy payHistroy = payHistoryByDateType.get(dateType);
            if (payHistroy != null) {
                refreshable = payHistroy.isRefreshable();
                // A next page is requested only while the counter is below the page count and the
                // last answer was a full page.
                if (payHistroy.getPageindex() < payHistroy.getCountPage()) {
                    mPageIndex = payHistroy.getPageindex() + 1;
                    if (refreshable) {
                        // Cleared before sending so repeated scroll callbacks at the bottom send
                        // just one request; the next answer sets it again.
                        payHistroy.setRefreshable(false);
                        mLoading.setVisibility(View.VISIBLE);
                        updatePayHistoryList(dateType);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 充值记录列表
     */
    public class UserRechargeItemAdapter extends BaseAdapter {
        /**
         * The adapter's own copy of the rows; notifyChange replaces its contents.
         */
        private ArrayList<PayHistroy> itemInfoList;
        private LayoutInflater layoutInflater;

        public UserRechargeItemAdapter() {
            itemInfoList = new ArrayList<PayHistroy>();
            layoutInflater = LayoutInflater.from(UserPayHistoryActivity.this);
        }

        private class ViewHolder {
            TextView recharge_datetime;
            TextView recharge_type;
            TextView recharge_money;
            TextView recharge_state;
        }

        @Override
        public int getCount() {
            return itemInfoList != null ? itemInfoList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return itemInfoList != null ? itemInfoList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reuses a recycled row and its cached TextViews when possible, inflating only when no
            // view is passed in.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.user_recharge_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.recharge_datetime = (TextView) convertView.findViewById(R.id.recharge_datetime);
                viewHolder.recharge_type = (TextView) convertView.findViewById(R.id.recharge_type);
                viewHolder.recharge_money = (TextView) convertView.findViewById(R.id.recharge_money);
                viewHolder.recharge_state = (TextView) convertView.findViewById(R.id.recharge_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PayHistroy payHistroy = itemInfoList.get(position);

            viewHolder.recharge_datetime.setText(payHistroy.getTime());
            viewHolder.recharge_type.setText(payHistroy.getPayWayStr());
            // The amount is shown with the unit "个" after it.
            viewHolder.recharge_money.setText(payHistroy.getMoney() + "个");
            // A result of 1 shows success; any other value shows failure.
            if (payHistroy.getResult().intValue() == 1) {
                viewHolder.recharge_state.setText("成功");
            } else {
                viewHolder.recharge_state.setText("失败");
            }
            return convertView;
        }

        /**
         * Copies the given list rather than keeping it, so the activity can clear its own list
         * without emptying what is on screen until the next call.
         */
        public void notifyChange(ArrayList<PayHistroy> info) {
            itemInfoList.clear();
            itemInfoList.addAll(info);
            notifyDataSetChanged();
        }
    }

}
