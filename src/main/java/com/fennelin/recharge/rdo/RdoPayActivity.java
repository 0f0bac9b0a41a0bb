/*
 * Shows a list of recharge options, each tied to a fixed fee code, and turns a tap into a payment
 * URL that RdoNextActivity opens in a WebView. show reads the logged-in user from the local
 * database on each tap. If there is a user id, it builds the query string from the fee code, the
 * user id, the channel value and an encoded return address. Without one, it opens the login screen
 * instead. The only state kept between taps is the channel value, read once in onCreate.
 */
package com.fennelin.recharge.rdo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.fennelin.database.DataManager;
import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.ui.user.UserLoginActivity;
import com.fennelin.widget.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 移动
 */
public class RdoPayActivity extends BaseActivity {

    private WebView webView;

    private LoadingDialog loadDialog;

    /**
     * Read from string resources in onCreate and appended as the chanal parameter of every payment
     * URL.
     */
    private String qd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdo_pay);
        initUserHead("移动用户充值");
        qd=getResources().getString(R.string.qd_chanal);
        findViewById(R.id.one_charge_hua_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option passes its own fee code to show unchanged; nothing here parses the
                // codes.
                show("1007007");
            }
        });
        findViewById(R.id.two_charge_hua_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show("1007003");
            }
        });
        findViewById(R.id.thirty_charge_hua_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show("1007005");
            }
        });

        findViewById(R.id.ba_charge_hua_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show("1007008");
            }
        });
        findViewById(R.id.ten_charge_hua_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show("1007010");
            }
        });
        findViewById(R.id.ersi_charge_hua_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show("1007020");
            }
        });
    }

    /**
     * The login state is read on every tap, so a user who comes back from the login screen can pay
     * without this screen being recreated.
     */
    private void show(String feecode) {
        User.UserInfo userInfo = DataManager.getUserDbHandler().getLoginUser();
        //1.已登录用户

        if (userInfo != null && userInfo.getUserId() != null) {
            String userId = userInfo.getUserId();
            String return_url = null;
            try {
                // Encoded because the address is embedded as a query parameter value. UTF-8 is a
                // charset every Java platform must support, so the catch branch is not expected to
                // run.
                return_url = URLEncoder.encode("http://books.example/index.e", "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StringBuilder builder = new StringBuilder("http://www.139gz.com/rdo_pay.jsp?");
            // cm is sent empty, wvt is fixed at 3 and cus_order carries the user id. For fee code
            // 1007010 and user id 42, the tail reads
            // feecode=1007010&cm=&wvt=3&cus_order=42&chanal= followed by the channel value.
            builder.append("qd=").append("YOUR_QD_ID").append("&feecode=").append(feecode).append("&cm=")
                    .append("&wvt=3").append("&cus_order=").append(userId).append("&chanal=").append(qd)
                    .append("&return_url=").append(return_url);
            Intent it = new Intent(this, RdoNextActivity.class);
            // This key must match the one RdoNextActivity reads in onCreate.
            it.putExtra("rdo_url", builder.toString());
            startActivity(it);
        } else {
            Intent it = new Intent(this, UserLoginActivity.class);
            startActivity(it);
        }

    }

}
