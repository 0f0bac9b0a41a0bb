/*
 * First reset step: takes a phone number, checks it, and requests a verification code with
 * APPLY_RESET_ACCOUNT. Any server response shows its message and opens UserResetAccountActivity
 * with the number as the "mobile" extra. A network error shows a mapped message and leaves the
 * user here to retry.
 */
package com.fennelin.reader.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.util.DcError;

import java.util.List;

import org.apache.http.NameValuePair;

public class UserResetActivity extends BaseActivity {

  private EditText mobile_edit;

  private Button reset_mobile_btn;

  /**
   * Id of the last code request; 0 initially and -1 after callbacks, so only a positive value is
   * cancelled on resend.
   */
  private int mRequestId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_resetaccount_start);
    reset_mobile_btn = (Button) findViewById(R.id.user_resetpwd_btn);
    mobile_edit = (EditText) findViewById(R.id.user_mobile_edit);
    reset_mobile_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String mobile = mobile_edit.getText().toString();
        // Nothing is sent unless BaseActivity's phone check accepts the number.
        if(checkUserPhone(mobile)){
          sendVerCode(mobile);
        }
      }
    });
    initUserHead("重设账号");
  }

  @SuppressWarnings("deprecation")
  private void sendVerCode(final String mobile) {
    // A repeated tap cancels the earlier tracked request before sending again.
    if (mRequestId > 0) {
      NetManager.getHttpConnect().cancelRequestById(mRequestId);
    }
    showProgressDialog("验证码下发中...");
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
        // The next screen opens on every server response, and this one stays beneath it, since it
        // is not finished.
        Intent intent = new Intent(UserResetActivity.this, UserResetAccountActivity.class);
        intent.putExtra("mobile", mobile);
        startActivity(intent);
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
