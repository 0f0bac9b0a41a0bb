/*
 * Shows a recharge menu and the user's current balance. Each payment row logs an analytics event
 * and then opens its own payment screen with a slide-in transition. The balance is fetched once on
 * create and again on each tap of the refresh button. Its callback swaps the progress bar back for
 * the button and posts the result to handler. The handler then writes the balance text or shows an
 * error message. getMobileType classifies the SIM by the prefix of its subscriber ID.
 */
package com.fennelin.reader.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fennelin.ReaderApplication;
import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.recharge.alipay.AliPayActivity;
import com.fennelin.recharge.alipay.MobileSecurePayHelper;
import com.fennelin.recharge.rdo.RdoPayActivity;
import com.fennelin.recharge.telecomnun.TelecomnunRechargeAction;
import com.fennelin.recharge.uniom.UniomRechargeActivity;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;

public class UserRechargeCenterActivity extends BaseActivity {

  private TextView user_account_tv;
  private View alipay;
  /**
   * Row bound to ydpay_ll; its click opens RdoPayActivity, not a screen named after this field.
   */
  private View gameMM;
  private ImageButton changer_user_info;
  /**
   * Shown in place of changer_user_info while a balance request is running; changerUserBalance and
   * both callbacks keep exactly one of the two visible.
   */
  private ProgressBar usercenter_refresh_progressbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recharge_list);
    user_account_tv = (TextView) findViewById(R.id.user_account_tv);
    alipay = findViewById(R.id.alipay_ll);
    gameMM = findViewById(R.id.ydpay_ll);
    String chanal = getResources().getString(R.string.qd_chanal);
    // When the channel string resource equals "ydmm", the alipay row is disabled, so taps on it do
    // not reach the click listener attached below.
    if ("ydmm".equals(chanal)) {
      alipay.setEnabled(false);
    }
    gameMM.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each row logs an event with an id, a label and a count of 1 before starting its screen.
        StatService.onEvent(ReaderApplication.instance().getApplicationContext(), "iap_btn",
            "用户点击移动充值",
            1);
        startActivity(new Intent(UserRechargeCenterActivity.this, RdoPayActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
      }
    });
    findViewById(R.id.unicom_ll).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatService.onEvent(ReaderApplication.instance().getApplicationContext(), "uniom_btn",
            "用户点击联通用户充值",
            1);
        startActivity(new Intent(UserRechargeCenterActivity.this, UniomRechargeActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
      }
    });
    findViewById(R.id.telecomnun_ll).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatService.onEvent(ReaderApplication.instance().getApplicationContext(), "lt_btn",
            "用户点击电信用户充值", 1);
        startActivity(new Intent(UserRechargeCenterActivity.this, TelecomnunRechargeAction.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
      }
    });
    initUserHead("请选择充值方式");
    alipay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatService.onEvent(ReaderApplication.instance().getApplicationContext(), "alipay_btn",
            "用户点击支付宝充值", 1);
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(UserRechargeCenterActivity.this);
        // AliPayActivity is started only when detectMobile_sp returns true; otherwise this
        // listener does nothing more.
        boolean isMobile_spExist = mspHelper.detectMobile_sp();
        if (isMobile_spExist) {
          Intent intent = new Intent(UserRechargeCenterActivity.this, AliPayActivity.class);
          startActivity(intent);
          overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
      }
    });
    changer_user_info = (ImageButton) findViewById(R.id.changer_user_info);
    usercenter_refresh_progressbar = (ProgressBar) findViewById(R.id.usercenter_refresh_progressbar);
    changer_user_info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        changerUserBalance();
      }
    });
    // Runs once at creation so the balance loads without a tap; it must come after both views are
    // bound above, because it changes their visibility.
    changerUserBalance();
  }

  /**
   * Hides the refresh button and shows progress, then asks UserManager's handler for the balance
   * under tag "1232". Both outcomes restore the button and hand the text to handler through a
   * Message.
   */
  private void changerUserBalance() {
    changer_user_info.setVisibility(View.GONE);
    usercenter_refresh_progressbar.setVisibility(View.VISIBLE);
    UserManager.getUserHandler().requestUserBalance(new IUserListener() {
      @Override
      public void startProgressDialog(int type) {
      }

      @Override
      public void endProgressDialog(int type) {
      }

      @Override
      public void onRequestSuccess(int type, Object arg) {
        // arg is cast to UserBalanceResponse; appending "" turns the balance into a String for the
        // TextView.
        User.UserBalanceResponse response = (User.UserBalanceResponse) arg;
        changer_user_info.setVisibility(View.VISIBLE);
        usercenter_refresh_progressbar.setVisibility(View.GONE);
        Message msg = new Message();
        // Must match the case in handleMessage that writes user_account_tv.
        msg.what = 1234;
        msg.obj = response.getBalance() + "";
        handler.sendMessage(msg);
      }

      @Override
      public void onRequestError(int callId, int errorCode, String errorInfo) {
        changer_user_info.setVisibility(View.VISIBLE);
        usercenter_refresh_progressbar.setVisibility(View.GONE);
        Message msg = new Message();
        msg.what = 1235;
        // This text is not displayed; case 1235 in handleMessage shows its own fixed message.
        msg.obj = "更新用户余额失败！";
        handler.sendMessage(msg);
      }
    }, "1232");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back finishes the activity directly and consumes the key event.
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Created with the no-argument constructor, so it runs on the thread that built the activity.
   * Codes other than 1234 and 1235 are ignored.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1234:
          user_account_tv.setText(msg.obj + "");
          break;
        case 1235:
          showMsg("网络异常,更新余额失败!");
          break;
      }
    }

  };

  /**
   * 获取手机类型
   * 
   * @return 1中国移动 ，2中国联通，3中国电信，4其他
   */
  public int getMobileType() {
    TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // getSubscriberId can return null, for example with no SIM, and that gives 4. Traced: an ID
    // starting "46002" gives 1, "46001" gives 2, and an unmatched prefix gives 4.
    String imsi = telManager.getSubscriberId();
    return imsi == null ? 4 : imsi.startsWith("46000") || imsi.startsWith("46002") ? 1 : imsi.startsWith("46001") ? 2 : imsi.startsWith("46003") ? 3 : 4;
  }
}
