/*
 * Settings screen that flips a push-allowed flag stored through SharedPrefUtil, opens the login,
 * feedback and about screens, and checks for an app update. The update check compares the
 * installed versionCode with the server's. A newer remote version is passed to mHander as message
 * 1234, which shows a dialog whose confirm button starts UpdateAppService with the APK URL.
 */
package com.fennelin.reader.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.domain.UpdataInfo;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.ui.AboutActivity;
import com.fennelin.reader.ui.BaseActivity;
import com.fennelin.reader.ui.FeedBackActivity;
import com.fennelin.reader.util.SharedPrefUtil;
import com.fennelin.service.UpdateAppService;

import java.util.List;

import org.apache.http.NameValuePair;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

	private View setting_sysupdate_ll;
	private View setting_changerlongin_ll;
	private View setting_about_ll;
	private View setting_feedback_ll;
	private Context ctx;
	private TextView push_toggle_text;
	/**
	 * Id of the pending version request; above 0 means it may still be pending and is cancelled
	 * before a new check, and every callback sets it to -1.
	 */
	private int sysVesionRequestId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		setting_sysupdate_ll = findViewById(R.id.setting_update_rl);
		setting_changerlongin_ll = findViewById(R.id.setting_changerlongin_rl);
		setting_about_ll = findViewById(R.id.setting_about_rl);
		setting_feedback_ll = findViewById(R.id.setting_feedback_rl);
		setting_feedback_ll.setOnClickListener(this);
		setting_changerlongin_ll.setOnClickListener(this);
		setting_about_ll.setOnClickListener(this);
		setting_sysupdate_ll.setOnClickListener(this);
		ctx = this;
		
		initUserHead("设置");
		push_toggle_text = (TextView)findViewById(R.id.push_toggle_text);
		push_toggle_text.setOnClickListener(this);
		
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	// The flag defaults to true when unset; true shows the setting_btn_off drawable and false
    	// shows setting_btn_on, the same mapping onClick uses, so the screen matches the stored
    	// value each time it resumes.
    	boolean flag=SharedPrefUtil.getBoolean(SharedPrefUtil.ALLOW_PUSH_BOOLEAN, true, ctx);
		if(flag)
			push_toggle_text.setBackgroundResource(R.drawable.setting_btn_off);
		else
			push_toggle_text.setBackgroundResource(R.drawable.setting_btn_on);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.push_toggle_text:
			// Writes the opposite of the stored value and switches the drawable to match, keeping
			// the pairing used in onResume.
			boolean flag=SharedPrefUtil.getBoolean(SharedPrefUtil.ALLOW_PUSH_BOOLEAN, true, ctx);
		    if(flag){
		    	SharedPrefUtil.putBoolean(SharedPrefUtil.ALLOW_PUSH_BOOLEAN,false, ctx);
		    	push_toggle_text.setBackgroundResource(R.drawable.setting_btn_on);
		    }else{
		    	SharedPrefUtil.putBoolean(SharedPrefUtil.ALLOW_PUSH_BOOLEAN,true, ctx);
		    	push_toggle_text.setBackgroundResource(R.drawable.setting_btn_off);
		    }
			break;
		case R.id.setting_update_rl:
			requestServerSystemVesion();
			break;
		case R.id.setting_changerlongin_rl:
			// The Intent variable declared here is reused by the feedback and about cases below.
			Intent it = new Intent(ctx,UserLoginActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.setting_feedback_rl:
			it = new Intent(ctx,FeedBackActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.setting_about_rl:
			it = new Intent(ctx,AboutActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		}
	}
	
	/**
	 * Returns 0 if the package lookup throws, so any remote version code of 1 or more then counts
	 * as newer; for example 0 against 5 leads to the update dialog.
	 */
	private int getVersionCode(){
		int versionCode = 0;
		try {
			PackageManager packageManager = getPackageManager();  
			PackageInfo packinfo = packageManager.getPackageInfo(getPackageName(),  0);
			versionCode = packinfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	private void requestServerSystemVesion() {
		showProgressDialog("检查最新版本...");
		List<NameValuePair> requestData = NameValuePairBuilder.getInstance().buildCheckSystemVesionPair();
		// Cancels a version check still pending so only the latest reply is handled.
		if (sysVesionRequestId > 0) {
			NetManager.getHttpConnect().cancelRequestById(sysVesionRequestId);
		}
		sysVesionRequestId = NetManager.getHttpConnect().sendRequest(HttpUrls.CLIENT_VESION, RequestType.CHECK_SYS_VESION, requestData, new INetListener() {

			@Override
			public void onNetResponse(int requestTag, BaseResult baseResult, int requestId) {
				sysVesionRequestId = -1;
				dismissProgressDialog();
				// Relies on the network layer giving an UpdataInfo for CHECK_SYS_VESION; any other
				// result type makes this cast throw ClassCastException.
				UpdataInfo info = (UpdataInfo)baseResult;
				int nowCode = getVersionCode();
				int remoteCode = info.getVersionCode();
				// Equal codes count as current; for example installed 12 against remote 12 shows
				// the message, while remote 13 goes on to the dialog.
				if (nowCode >= remoteCode) {//当前版本已经是最新的
					showMsg("当前为最新版本");
				}else{
					// The update info is posted to mHander, so the dialog is built from that
					// handler's message processing.
					Message message  = new Message();
					message.obj = info;
					message.what = 1234;
					mHander.sendMessage(message);
				}
			}

			@Override
			public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorInfo) {
				sysVesionRequestId = -1;
				dismissProgressDialog();
				// Every error code gives the same network message here; errorInfo is not used.
				showMsg(getResources().getString(R.string.user_requesterror_net_dead));
			}

			@Override
			public void onDownLoadStatus(DownLoadStatus status, int requestId) {
				sysVesionRequestId = -1;
			}

			@Override
			public void onDownLoadProgressCurSize(long curentSize, long totalSize, int requestId) {
				sysVesionRequestId = -1;
			}
		});
	}

	public Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1234://升级通知
				UpdataInfo info = (UpdataInfo)msg.obj;
				String softDesc = info.getDescription();
				final String updateUrl=info.getApkurl();
				// The dialog appears only for a non-empty APK URL; otherwise nothing is shown, and
				// the progress dialog has already been closed.
				if(null!=updateUrl&&!"".equals(updateUrl))
					createSoftUpadteDialog(softDesc,updateUrl);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Builds a two-button dialog from common_dialog: the left button closes it and starts
	 * UpdateAppService with the URL under the key "remoteUrl", and the right button only closes
	 * it.
	 */
	private void createSoftUpadteDialog(String message,final String url) {
		final Dialog dialog = new Dialog(ctx);
		View view  = LayoutInflater.from(ctx).inflate(R.layout.common_dialog, null);
		((TextView)view.findViewById(R.id.dialog_common_title)).setText(R.string.softupdate_title);
		TextView updateMsg = ((TextView)view.findViewById(R.id.dialog_common_content));
		updateMsg.setText(message);
		View leftView = view.findViewById(R.id.dialog_common_left_ll);
		View rightView = view.findViewById(R.id.dialog_common_right_ll);
		
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//下载最新版本……
				Intent intent = new Intent(ctx,UpdateAppService.class);
				intent.putExtra("remoteUrl", url);
				startService(intent);
			}
		});
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// The window background is made transparent so only the inflated layout's own drawing is
		// visible around the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(view);
	}
}
