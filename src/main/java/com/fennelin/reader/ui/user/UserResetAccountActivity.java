/*
 * Completes an account reset for the phone number passed in the "mobile" extra. The user enters a
 * new password and a 4-character verification code, and these are sent as a RESET_ACCOUNT request.
 * On any server response, the password and number are written to the locally stored login user and
 * the screen closes. A TimeCount on the resend button starts at creation and restarts after each
 * resend. Resending issues APPLY_RESET_ACCOUNT. The timer is cancelled on stop and when the reset
 * response arrives. mRequestId tracks the last request so a new send cancels the old one.
 */
package com.fennelin.reader.ui.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennelin.database.DataManager;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.User;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.util.DcError;
import com.fennelin.reader.util.TimeCount;
import com.fennelin.user.UserManager;

import java.util.List;

import org.apache.http.NameValuePair;

public class UserResetAccountActivity extends BaseActivity {

  private EditText vercode_edit, pwd_edit;
  private Button user_account_btn, getvercode_btn;
  private String mobile;
  /**
   * Countdown bound to getvercode_btn; set back to null whenever cancelled, so later code knows to
   * create a new one.
   */
  private TimeCount timeCount;
  /**
   * Starts at 0 and is set to -1 by callbacks; only a positive id is treated as a request to
   * cancel.
   */
  private int mRequestId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Used both for resending the code and for the final reset.
    mobile = getIntent().getStringExtra("mobile");
    setContentView(R.layout.user_resetaccount_end);
    user_account_btn = (Button) findViewById(R.id.user_account_btn);
    getvercode_btn = (Button) findViewById(R.id.getvercode_btn);
    pwd_edit = (EditText) findViewById(R.id.pwd_edit);
    vercode_edit = (EditText) findViewById(R.id.vercode_edit);
    user_account_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String pwd = pwd_edit.getText().toString();
        // The password is checked first. The code must then be exactly 4 characters, so "12345"
        // shows the format message and sends nothing.
        if ( checkUserPwd(pwd)) {
          String vericode = vercode_edit.getText().toString();
          if ( vericode == null || vericode.length() != 4) {
            showMsg("验证码格式错误!");
          } else {
            resetAccount(mobile,pwd,vericode);
          }
        }
      }
    });
    
    getvercode_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The number is re-validated before every resend.
        if(checkUserPhone(mobile)){
          sendVerCode(mobile);
        }
      }
    });
    
    initUserHead("设置密码");
    // UserResetActivity opens this screen from its code-request response, so the resend countdown
    // starts at once.
    if (timeCount == null) {
      timeCount = new TimeCount(getvercode_btn);
      timeCount.start();
    }
  }

  private void resetAccount(final String mobile, final String pwd,String vericode) {
    // Cancels a still-tracked earlier request so only one set of callbacks stays live.
    if (mRequestId > 0) {
      NetManager.getHttpConnect().cancelRequestById(mRequestId);
    }
    showProgressDialog("账号重置中...");
    // The builder takes the code before the password, unlike this method's parameter order.
    List<NameValuePair> requestData = NameValuePairBuilder.getInstance().buildeResetAccount(mobile,vericode, pwd);
    mRequestId = NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.RESET_ACCOUNT, requestData, new INetListener() {
      @Override
      public void onDownLoadStatus(DownLoadStatus downLoadStatus, int requestId) {
        mRequestId = -1;
      }

      @Override
      public void onDownLoadProgressCurSize(long curentSize, long totalSize, int requestId) {
        mRequestId = -1;
      }

      @Override
      public void onNetResponse(int requestTag, BaseResult baseResult, int requestId) {
        mRequestId = -1;
        // Whatever baseResult holds, its error string is shown, the local login user gets the new
        // password and number, and the screen closes.
        if (timeCount != null) {
          timeCount.cancel();
          timeCount = null;
        }
        dismissProgressDialog();
        showMsg(baseResult.getErrorString());
        User.UserInfo info = DataManager.getUserDbHandler().getLoginUser();
        info.setPassword(pwd);
        info.setPhoneNumber(mobile);
        DataManager.getUserDbHandler().updateUserInfo(info);
        finish();
      }

      @Override
      public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorInfo) {
        mRequestId = -1;
        dismissProgressDialog();
        // map known network error codes to readable messages
        if (errorCode == DcError.DC_NET_TIME_OUT) {
          errorInfo = getResources().getString(R.string.user_requesterror_net_timeout);
        } else if (errorCode == DcError.DC_NET_DATA_ERROR) {
          errorInfo = getResources().getString(R.string.user_requesterror_server_dead);
        } else if (errorCode == DcError.DC_NET_GENER_ERROR) {
          errorInfo = getResources().getString(R.string.user_requesterror_net_dead);
        }
        showMsg(errorInfo);
      }
    });
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Nulled after cancelling, so a later resend response builds a fresh countdown.
    if (timeCount != null) {
      timeCount.cancel();
      timeCount = null;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean flag;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Cancels UserManager's pending requests before closing; the event is consumed.
      UserManager.getUserHandler().cancelAllOldRequest();
      finish();
      flag = true;
    } else {
      flag = super.onKeyDown(keyCode, event);
    }
    return flag;
  }

  @SuppressWarnings("deprecation")
  private void sendVerCode(final String mobile) {
    if (mRequestId > 0) {
      NetManager.getHttpConnect().cancelRequestById(mRequestId);
    }
    showProgressDialog("请稍后...");
    List<NameValuePair> requestData = NameValuePairBuilder.getInstance().buildeApplyResetAccount(mobile);
    mRequestId = NetManager.getHttpConnect().sendRequest(HttpUrls.HOST, RequestType.APPLY_RESET_ACCOUNT, requestData, new INetListener() {
      @Override
      public void onDownLoadStatus(DownLoadStatus downLoadStatus, int requestId) {
        mRequestId = -1;
      }

      @Override
      public void onDownLoadProgressCurSize(long curentSize, long totalSize, int requestId) {
        mRequestId = -1;
      }

      @Override
      public void onNetResponse(int requestTag, BaseResult baseResult, int requestId) {
        dismissProgressDialog();
        showMsg("" + baseResult.getErrorString());
        // Recreated if onStop cleared it, then restarted so the button counts down again after
        // each resend.
        if(timeCount == null){
          timeCount = new TimeCount(getvercode_btn);
        }
        timeCount.start();
      }

      @Override
      public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorInfo) {
        dismissProgressDialog();
        // map known network error codes to readable messages
        if (errorCode == DcError.DC_NET_TIME_OUT) {
          errorInfo = getResources().getString(R.string.user_requesterror_net_timeout);
        } else if (errorCode == DcError.DC_NET_DATA_ERROR) {
          errorInfo = getResources().getString(R.string.user_requesterror_server_dead);
        } else if (errorCode == DcError.DC_NET_GENER_ERROR) {
          errorInfo = getResources().getString(R.string.user_requesterror_net_dead);
        }
        showMsg(errorInfo);
      }
    });
  }
}
