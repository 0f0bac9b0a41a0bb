/*
 * Carries client upgrade data: a display version string, a numeric versionCode, a description and
 * the apk download address, each with a plain getter and setter.
 */
package com.fennelin.reader.domain;

import com.fennelin.net.BaseResult;

/** 客户端升级信息 */
public class UpdataInfo extends BaseResult{
	private String version;
	private int versionCode;
	private String description;
	private String apkurl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}
