/*
 * Lets the user switch to another account by typing an account and password. The login button
 * validates both fields with inherited checks, then calls manualLogin, which shows a progress
 * dialog and asks the UserManager handler to log in. On success it writes the new user id to a
 * file under the app save path, returns RESULT_CODE_LOGIN to the caller and closes. On failure it
 * maps known network error codes to string resources before showing the message. A forgot-password
 * link opens UserforgetActivity, and the back key cancels pending user requests before closing.
 */
package com.fennelin.reader.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.DcError;
import com.fennelin.reader.util.Utils;
import com.fennelin.tools.MyLogger;
import com.fennelin.user.IUserListener;
import com.fennelin.user.UserManager;

import java.io.File;
import java.io.FileOutputStream;

public class UserLoginActivity extends BaseActivity {

    MyLogger mLogger = MyLogger.getLogger(UserLoginActivity.class.getName());

    private EditText accountNumText;     // 账户编号
    private EditText pwdText;            // 账户密码
    private TextView forgetbtn;
    private Button login;
    private Activity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_login);
        mContext = this;
        // Runs after setContentView because findViewById only finds views once the layout is
        // inflated.
        initViews();
    }

    /**
     * @函数名:initViews
     * @功能描述: 初始化组件
     * 参数:
     * 返回值类型:void
     **/
    private void initViews() {

        accountNumText = (EditText) findViewById(R.id.accountnumtext);
        pwdText = (EditText) findViewById(R.id.pwdtext);
        login = (Button) findViewById(R.id.loginbtn);
        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are read at click time, so the values are whatever is typed when the
                // button is pressed.
                String account = accountNumText.getText().toString();
                String pwd = pwdText.getText().toString();

                // 检测用户账号,密码信息
                if (checkUserName(account) && checkUserPwd(pwd)) {
                    // Reached only when both inherited checks return true; with && the password
                    // check is skipped when the account check fails.
                    manualLogin(account, pwd);
                }
            }
        });

        forgetbtn = (TextView) findViewById(R.id.forgettv);
        initUserHead("切换账号登陆");
        forgetbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so this screen stays underneath and gets no
                // result back.
                startActivity(new Intent(UserLoginActivity.this, UserforgetActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

    }

    public void endProgressDialog(int requestId) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result for request code 1 closes this screen whatever its result code. For code 2,
        // RESULT_CODE_LOGIN is passed on only when the child returned RESULT_OK; either way this
        // screen finishes.
        switch (requestCode) {
            case 1:
                finish();
                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    setResult(ConstantUtil.RESULT_CODE_LOGIN);
                }
                finish();
                break;
            default:
                break;
        }

    }

    /*************************************************************************************************
     * 用户登陆相关
     **************************************************************************************************/

    /**
     * @函数名:manualLogin
     * @功能描述: 用户手动登陆（输入用户名、密码后点击确认执行登陆）
     * 参数:@param username 用户名（电话号码）
     * 参数:@param password 密码
     * 返回值类型:void
     **/
    private void manualLogin(String username, String password) {
        // 弹出登陆提示框
        showProgressDialog("登录中...");

        // This anonymous listener receives the login outcome; the username and password are the
        // last two arguments of the call.
        UserManager.getUserHandler().requestLogin(new IUserListener() {
            @Override
            public void onRequestError(int requestTag, int errorCode,
                                       String errorInfo) {

                dismissProgressDialog();

                // Only three network codes are replaced with local strings; any other code keeps
                // the errorInfo text passed in.
                if (errorCode == DcError.DC_NET_TIME_OUT) {
                    // 网络请求超时错误
                    errorInfo = getResources().getString(
                            R.string.user_requesterror_net_timeout);
                } else if (errorCode == DcError.DC_NET_DATA_ERROR) {
                    // 服务器连接不畅
                    errorInfo = getResources().getString(
                            R.string.user_requesterror_server_dead);
                } else if (errorCode == DcError.DC_NET_GENER_ERROR) {
                    // 网络连接不通
                    errorInfo = getResources().getString(
                            R.string.user_requesterror_net_dead);
                }

                // Concatenating with "" turns a null errorInfo into the text "null" rather than
                // failing.
                showMsg("" + errorInfo);

            }

            @Override
            public void onRequestSuccess(int requestTag, Object dataObject) {

                // 704: 登录请求成功
                if (requestTag == UserManager.REQUEST_USER_LOGIN) {
                    try {
                        dismissProgressDialog();
                        // The cast assumes the handler delivers a LoginResponse for this tag; a
                        // ClassCastException falls into the catch below.
                        User.LoginResponse loginResponse = (User.LoginResponse) dataObject;
                        String basePath = Utils.getSavePath(getApplicationContext(), 0);
                        // The file path is the save directory plus a fixed relative name; opening
                        // the stream throws if the folder is missing, which is also handled by the
                        // catch.
                        String userPath = basePath + "/fennelinReader/resiger.pt";
                        FileOutputStream writer = new FileOutputStream(new File(userPath));
                        // The id is turned into a string before writing, so an id of 42 is written
                        // as "42".
                        writerUserToJson(loginResponse.getUserId() + "", writer);
                        showMsg("账号切换成功");
                        setResult(ConstantUtil.RESULT_CODE_LOGIN);
                        finish();
                    } catch (Exception e) {
                        // Every exception in the try block ends the same way as success, so the
                        // caller always receives RESULT_CODE_LOGIN once the login tag arrives.
                        e.printStackTrace();
                        // 登录已成功(UserImpl已存为当前用户), 只是保存文件失败
                        showMsg("账号切换成功");
                        setResult(ConstantUtil.RESULT_CODE_LOGIN);
                        finish();
                    }
                }

            }

            // Both progress hooks are left empty; the dialog is driven directly by
            // showProgressDialog and dismissProgressDialog.
            @Override
            public void startProgressDialog(int requestId) {

            }

            @Override
            public void endProgressDialog(int requestId) {

            }

        }, username, password);

    }


    /**************************************************************************************************
     * 界面回调相关
     ****************************************************************************************************/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here closes a dialog that manualLogin may still be showing when the screen is
        // destroyed mid-request.
        dismissProgressDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 limits this to the first press, so holding the key does not cancel
        // and finish repeatedly; the event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 取消所有请求
            UserManager.getUserHandler().cancelAllOldRequest();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
