/*
 * Hosts the catalog and bookmark screens as two tabs and opens on the catalog. It forwards the
 * from-bookshelf flag it was started with to the catalog tab. CatalogActivity returns a chosen
 * chapter by setting this activity's result.
 */
package com.fennelin.reader.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.fennelin.reader.R;
import com.fennelin.reader.util.ConstantUtil;

/**
 * 目录和书签标签页
 * 
 */
public class CatalogBookMarkTab extends TabActivity {
	private TabHost mTabHost = null;
	private TabHost.TabSpec mTabSpec = null;
	private Intent mIntent;
	private LayoutInflater mInflater;

	private boolean mIsFromBookShelf ;
 
	
	/**
	 * The flag is copied into the catalog intent so CatalogActivity can pass it on when a chapter
	 * is not stored yet.
	 */
	private void addCatalogTab() {
		mIntent = new Intent(this, CatalogActivity.class);
		mIntent.putExtra(ConstantUtil.IS_FROM_BOOKSHELF, mIsFromBookShelf);
		View view_catalog = mInflater.inflate(R.layout.tab_catalog, null);
		mTabSpec = mTabHost.newTabSpec("tab1");
		mTabSpec.setIndicator(view_catalog);
		mTabSpec.setContent(mIntent);
		mTabHost.addTab(mTabSpec);
	}

	private void addBookMarkTab() {
		mIntent = new Intent(this, BookMarkActivity.class);
		View view_bookmark = mInflater.inflate(R.layout.tab_bookmark, null);
		mTabSpec = mTabHost.newTabSpec("tab2");
		mTabSpec.setIndicator(view_bookmark);
		mTabSpec.setContent(mIntent);
		mTabHost.addTab(mTabSpec);
	}

	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_foot);
	    
		initIntent();
		initTabs();
 
	}
	
	private void initIntent(){
		//是否是从书架进来的
		mIsFromBookShelf = this.getIntent().getBooleanExtra(ConstantUtil.IS_FROM_BOOKSHELF, false);
	}

	/**
	 * Tab order fixes the indices: the catalog is added first, so index 0 selects it.
	 */
	public void initTabs() {
		mTabHost = getTabHost();
		mInflater = LayoutInflater.from(this);
		addCatalogTab();
		addBookMarkTab();
		 

		mTabHost.setCurrentTab(0);
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
 
	@Override
	protected void onResume() {
		// Orientation follows the stored landscape preference, portrait when the key is absent. It
		// is applied before super.onResume on every resume, so a changed setting takes effect on
		// return.
		SharedPreferences spf = getSharedPreferences(ConstantUtil.SETTING_INFOS, Context.MODE_PRIVATE);
		boolean screen_orientation_is_landscape = spf.getBoolean("screen_is_landscape", false);

		if (screen_orientation_is_landscape) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

 


}
