/*
 * Builds the name/value parameter lists sent with the reader's server requests, one builder method
 * per operation. Most builders start from getBaseNamePair. That method takes getNetPair's device,
 * network, channel and version fields and adds "userid" only when the current user is logged in.
 * Each builder then appends an "rpt" value naming the operation, plus its own fields. Every call
 * returns a new ArrayList that the caller may extend. buildFeedbackPair is the exception: it
 * builds its list from scratch with a separate field set.
 */
package com.fennelin.json;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.fennelin.ReaderApplication;
import com.fennelin.model.BookPackage;
import com.fennelin.model.User;
import com.fennelin.reader.R;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.StrUtil;
import com.fennelin.tools.ConnectManagerHelper;
import com.fennelin.tools.PhoneHelper;
import com.fennelin.user.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NameValuePairBuilder {

	private static NameValuePairBuilder instance = null;

	private NameValuePairBuilder() {
	}

	/**
	 * The single instance is created on the first call and reused afterwards; there is no locking
	 * around the check.
	 */
	public static NameValuePairBuilder getInstance() {
		if (instance == null) {
			instance = new NameValuePairBuilder();
		}
		return instance;
	}

	public List<NameValuePair> buildGamePayPair(String money) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("money", money));
		return params;
	}

	/**
	 * Paging is fixed to the first page of 8 rows; callers cannot change it.
	 */
	public List<NameValuePair> buildBookDeatilPair(String tagid, String oid) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "book"));
		params.add(new BasicNameValuePair("tagid", tagid));
		params.add(new BasicNameValuePair("oid", oid));
		params.add(new BasicNameValuePair("page", "1"));
		params.add(new BasicNameValuePair("rows", "8"));
		return params;
	}

	public List<NameValuePair> buildYdMMPair(Bundle bundle) {

		return null;
	}

	/**
	 * Merges chapter ids from the comma-separated allchaters string and from each package's
	 * getChapterDes into one HashSet. Blank entries and duplicates are dropped. Entries are not
	 * trimmed before adding, so " 5" and "5" stay distinct. Example: allchaters "3,5" with one
	 * package "5,7" gives buychapters ",3,5,7,", in HashSet order rather than input order. No
	 * chapters at all gives ",".
	 */
	public List<NameValuePair> buildChapterListBuyPair(Set<BookPackage> listData, String allchaters,
			String totalPrice, String bookid) {
		List<NameValuePair> params = getBaseNamePair();
		Set<String> chaterSets = new HashSet<String>();
		if (allchaters != null && !"".equals(allchaters.trim())) {
			String[] datas = allchaters.split(",");
			for (int i = 0; datas != null && i < datas.length; i++) {
				if (!"".equals(datas[i].trim())) {
					chaterSets.add(datas[i]);
				}
			}
		}
		if (listData != null) {
			for (BookPackage bookPackage : listData) {
				String chapters = bookPackage.getChapterDes();
				if (chapters != null) {
					String[] datas = chapters.split(",");
					for (int i = 0; datas != null && i < datas.length; i++) {
						if (!"".equals(datas[i].trim())) {
							chaterSets.add(datas[i]);
						}
					}
				}
			}
		}

		// Starting the builder with "," and appending "," after each id wraps every id in commas
		// on both sides.
		StringBuilder builder = new StringBuilder(",");
		for (String chapterId : chaterSets) {
			builder.append(chapterId + ",");
		}
		params.add(new BasicNameValuePair("rpt", "buychapter"));
		params.add(new BasicNameValuePair("oid", bookid));
		// String concatenation turns a null totalPrice into the text "null".
		params.add(new BasicNameValuePair("totalPrice", "" + totalPrice));
		params.add(new BasicNameValuePair("buychapters", builder.toString()));
		return params;
	}

	/**
	 * Requests book details with rows set to "0".
	 */
	public List<NameValuePair> buildCatalogBookDeatilPair(String oid) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "bookDetail"));
		params.add(new BasicNameValuePair("oid", oid));
		params.add(new BasicNameValuePair("rows", "0"));
		return params;
	}

	public List<NameValuePair> buildDownloadBuyBookPair(String oid, String price) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "buybook"));
		params.add(new BasicNameValuePair("oid", oid));
		params.add(new BasicNameValuePair("price", price));
		return params;
	}

	/**
	 * 注册
	 * 
	 * @param account
	 *            注册的帐号
	 * @param pwd
	 *            密码
	 * @param regType
	 */
	public List<NameValuePair> buildRegisterPair(String account, String pwd, int regType) {
		// regType is sent as its decimal string.
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "register"));
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("regtype", "" + regType));
		return params;
	}

	/**
	 * 登录
	 * 
	 * @param account
	 *            注册的帐号
	 * @param pwd
	 *            密码
	 * @param userId
	 *            可以为空
	 */
	public List<NameValuePair> buildLoginPair(String account, String pwd, String userId) {
		// Starts from the list without user, so the only userid is the argument. Any null account,
		// pwd or userId is left out entirely rather than sent empty.
		List<NameValuePair> params = getBaseNamePairWithoutUser();
		params.add(new BasicNameValuePair("rpt", "login"));
		if (account != null) {
			params.add(new BasicNameValuePair("account", account));
		}
		if (pwd != null) {
			params.add(new BasicNameValuePair("pwd", pwd));
		}
		if (userId != null) {
			params.add(new BasicNameValuePair("userid", userId));
		}
		return params;
	}

	/**
	 * 获取余额
	 * 
	 * @param userid
	 *            用户id
	 */
	public List<NameValuePair> buildBalancePair(String userid) {
		// When a user is logged in, the base list already carries a userid, so a non-null argument
		// adds a second userid pair.
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "balance"));
		if (userid != null) {
			params.add(new BasicNameValuePair("userid", userid));
		}
		return params;
	}

	public List<NameValuePair> buildBookListPair(String typeid, int page, int pagesize) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "classlist"));
		params.add(new BasicNameValuePair("typeid", typeid));
		params.add(new BasicNameValuePair("page", "" + page));
		params.add(new BasicNameValuePair("pagesize", "" + pagesize));
		return params;
	}

	/**
	 * The rpt value comes from the caller, so this one builder serves several list endpoints.
	 * typeid and title are added only when non-null; page and pagesize are always sent.
	 */
	public List<NameValuePair> buildListViewPair(String typeid, String page, String pagesize, String rpt, String title) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", rpt));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("pagesize", pagesize));
		if (typeid != null) {
			params.add(new BasicNameValuePair("typeid", typeid));
		}
		if (title != null) {
			params.add(new BasicNameValuePair("title", title));
		}
		return params;
	}

	/**
	 * 查询
	 * 
	 * @param tagid
	 * @param title
	 * @param page
	 * @param pagesize
	 */
	public List<NameValuePair> buildSearchPair(String tagid, String title, int page, int pagesize) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "query"));
		params.add(new BasicNameValuePair("typeid", tagid));
		params.add(new BasicNameValuePair("title", title)); // ASIHttpRequest按UTF-8编码
		params.add(new BasicNameValuePair("page", "" + page));
		params.add(new BasicNameValuePair("pagesize", "" + pagesize));
		return params;
	}

	/**
	 * Holds the fields shared by every request except feedback. The channel comes from the same
	 * qd_chanal string resource that the JS bridge uses. The version name goes under the key
	 * "verion", and "os" is always "android".
	 */
	private List<NameValuePair> getNetPair() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		PhoneHelper.getPhoneNumber();
		String connecttype = ConnectManagerHelper.getCurrentConnectString();
		String imei = PhoneHelper.getIMEI();
		String imsi = PhoneHelper.getIMSI();
		String mobileType = PhoneHelper.getMobileType();
		params.add(new BasicNameValuePair("connecttype", connecttype));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));
		params.add(new BasicNameValuePair("operator", mobileType));
		params.add(new BasicNameValuePair("qd", ReaderApplication.instance().getApplicationContext()
				.getString(R.string.qd_chanal)));
		params.add(new BasicNameValuePair("os", "android"));
		params.add(new BasicNameValuePair("verion", getVersion()));
		return params;
	}

	/**
	 * userid is added only when user info exists and its state equals
	 * ConstantUtil.USER_STATE_LOGIN. A stored but logged-out user sends no userid pair.
	 */
	public List<NameValuePair> getBaseNamePair() {
		List<NameValuePair> params = getNetPair();
		User.UserInfo userInfo = UserManager.getUserHandler().getCurrentUserInfo();
		if (userInfo != null && ConstantUtil.USER_STATE_LOGIN == userInfo.getUserState()) {
			params.add(new BasicNameValuePair("userid", userInfo.getUserId()));
		}
		return params;
	}

	/**
	 * 推送用户登陆信息的参数集合
	 */
	public List<NameValuePair> getBaseNamePairWithoutUser() {
		return getNetPair();
	}

	/**
	 * Reads versionName for the app's own package. Any exception is printed and replaced by a
	 * fixed fallback text, so building a request does not fail here.
	 */
	private String getVersion() {
		String version = "";
		try {
			PackageManager pm = ReaderApplication.instance().getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(ReaderApplication.instance().getPackageName(), 0);
			version = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "版本号未知";
		}
		return version;
	}

	/**
	 * Defaults the sort order to "asc".
	 */
	public List<NameValuePair> buildBookCatalogListPair(int pageIndex, int pagesize, String bookId) {

		return buildBookCatalogListPair(pageIndex, pagesize, bookId, "asc");
	}

	public List<NameValuePair> buildBookCatalogListPair(int pageIndex, int pagesize, String bookId, String order) {
		order = StrUtil.noNull(order, "asc");
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "mart"));
		params.add(new BasicNameValuePair("page", pageIndex + ""));
		params.add(new BasicNameValuePair("pagesize", pagesize + ""));
		params.add(new BasicNameValuePair("oid", bookId));
		params.add(new BasicNameValuePair("order", order));
		return params;
	}

	/**
	 * nextorcurrent is sent as its decimal string alongside the chapter and book ids.
	 */
	public List<NameValuePair> buildChapterPair(String chapterId, String bookId, int nextorcurrent) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "chapter"));
		params.add(new BasicNameValuePair("id", chapterId));
		params.add(new BasicNameValuePair("oid", bookId));
		params.add(new BasicNameValuePair("nextorcurrent", nextorcurrent + ""));
		return params;
	}

	/**
	 * The passed userId is added on top of any userid from the base list. The old password travels
	 * under "pwd" and the new one under "newpwd".
	 */
	public List<NameValuePair> buildModifyPwdPair(String odlPwd, String newPwd, String userId) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "modifypwd"));
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("pwd", odlPwd));
		params.add(new BasicNameValuePair("newpwd", newPwd));
		return params;
	}

	public List<NameValuePair> buildBinddPhoneVerifyCode(String phone) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "applybindmobile"));
		params.add(new BasicNameValuePair("mobile", phone));
		return params;
	}

	public List<NameValuePair> buildBindPhone(String phone, String code) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "bindmobile"));
		params.add(new BasicNameValuePair("mobile", phone));
		params.add(new BasicNameValuePair("vericode", code));
		return params;
	}

	/**
	 * page, pagesize and datatype are sent as decimal strings.
	 */
	public List<NameValuePair> buildRechargeHistory(int page, int pagesize, int datatype) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "pay"));
		params.add(new BasicNameValuePair("pagesize", pagesize + ""));
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("datatype", datatype + ""));
		return params;
	}

	public List<NameValuePair> buildConsumeHistory(int page, int pagesize, int buyType) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("buyType", buyType + ""));
		params.add(new BasicNameValuePair("rpt", "buy"));
		params.add(new BasicNameValuePair("pagesize", pagesize + ""));
		params.add(new BasicNameValuePair("page", page + ""));
		return params;
	}

	/**
	 * Uses the same "chapter" rpt as buildChapterPair but omits nextorcurrent.
	 */
	public List<NameValuePair> buildConfimOrder(String chaterId, String bookid) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "chapter"));
		params.add(new BasicNameValuePair("id", chaterId));
		params.add(new BasicNameValuePair("oid", bookid));
		return params;
	}

	public List<NameValuePair> buildResetPwdCode(String mobile) {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "applyresetpwd"));
		params.add(new BasicNameValuePair("mobile", mobile));
		return params;
	}

	public List<NameValuePair> buildResetPwd(String mobile, String pwd, String vericode) {
		List<NameValuePair> params = getBaseNamePair();
		// The rpt value is sent in upper case here, exactly as written.
		params.add(new BasicNameValuePair("rpt", "RESETPWD"));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("vericode", vericode));
		return params;
	}

	public List<NameValuePair> buildKeyWordList() {
		List<NameValuePair> params = getBaseNamePair();
		params.add(new BasicNameValuePair("rpt", "keylist"));
		return params;
	}

	/**
	 * 检查系统版本
	 */
	public List<NameValuePair> buildCheckSystemVesionPair() {
		// Sends only the base fields with no rpt, so the request is identified by the URL it is
		// posted to.
		return getBaseNamePair();
	}

	/**
	 * 获取反馈信息参数
	 * 
	 * @param contact
	 * @param question
	 */
	public List<NameValuePair> buildFeedbackPair(String contact, String question) {
		// usid and wver are fixed values. uid is the current user's id whenever user info exists,
		// whether or not that user is logged in. Otherwise the IMSI is sent as uid.
		String esidString = PhoneHelper.getIMEI();
		String usidString = "3004";
		String verString = "t";
		String imsierString = PhoneHelper.getIMSI();
		User.UserInfo userInfo = UserManager.getUserHandler().getCurrentUserInfo();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("esid", esidString));
		params.add(new BasicNameValuePair("usid", usidString));
		params.add(new BasicNameValuePair("wver", verString));
		if (userInfo != null) {
			params.add(new BasicNameValuePair("uid", userInfo.getUserId()));
		} else {
			params.add(new BasicNameValuePair("uid", imsierString));
		}
		String phoneModel = Build.MODEL;
		String versionString = Build.VERSION.RELEASE;
		params.add(new BasicNameValuePair("question", question));
		params.add(new BasicNameValuePair("contact", contact));
		params.add(new BasicNameValuePair("phoneModel", phoneModel + ""));
		params.add(new BasicNameValuePair("browser", "自带浏览器(客户端)"));
		// os is "android(" plus the platform release string plus ")", e.g. "android(X)" for
		// release X.
		params.add(new BasicNameValuePair("os", "android(" + versionString + ")"));

		return params;
	}

	/**
	 * 添加评论
	 * 
	 * @param content
	 *            评论内容
	 * @param oid
	 * @param userId
	 * @param nickname
	 */
	public List<NameValuePair> buildeAddCommentPair(String content, String oid, String userId, String nickname) {

		// Calling getInstance() here yields this same singleton, so the result matches calling
		// getBaseNamePair directly. A logged-in user may therefore appear twice as userid: once
		// from the base list and once from the argument.
		List<NameValuePair> pairs = NameValuePairBuilder.getInstance().getBaseNamePair();
		pairs.add(new BasicNameValuePair("rpt", "addComment"));
		pairs.add(new BasicNameValuePair("oid", oid));
		pairs.add(new BasicNameValuePair("content", content));
		pairs.add(new BasicNameValuePair("username", nickname));
		pairs.add(new BasicNameValuePair("userid", userId));
		return pairs;
	}

	/**
	 * 评论分页
	 * 
	 * @param oid
	 * @param page
	 * @param pagesize
	 */
	public List<NameValuePair> buildeCommentListPair(String oid, int page, int pagesize) {
		// page and pagesize are sent as decimal strings.
		List<NameValuePair> pairs = NameValuePairBuilder.getInstance().getBaseNamePair();
		pairs.add(new BasicNameValuePair("rpt", "commentList"));
		pairs.add(new BasicNameValuePair("oid", oid));
		pairs.add(new BasicNameValuePair("page", "" + page));
		pairs.add(new BasicNameValuePair("pagesize", "" + pagesize));
		return pairs;
	}

	/**
	 * 获取首页集合
	 * 
	 * @param tagid1
	 * @param tagid2
	 * @param tagid3
	 * @param tagid4
	 */
	public List<NameValuePair> buildeIndexListPair(String tagid1, String tagid2, String tagid3, String tagid4) {
		// All four tag ids are added even when null.
		List<NameValuePair> pairs = NameValuePairBuilder.getInstance().getBaseNamePair();
		pairs.add(new BasicNameValuePair("rpt", "index"));
		pairs.add(new BasicNameValuePair("tagid1", tagid1));
		pairs.add(new BasicNameValuePair("tagid2", tagid2));
		pairs.add(new BasicNameValuePair("tagid3", tagid3));
		pairs.add(new BasicNameValuePair("tagid4", tagid4));
		return pairs;
	}

	/**
	 * No rpt is added, so only the base fields, oid and packageIds are sent; packageIds is passed
	 * through as given.
	 */
	public List<NameValuePair> buildeChapterDownloadPair(String oid, String packageIds) {
		List<NameValuePair> pairs = NameValuePairBuilder.getInstance().getBaseNamePair();
		pairs.add(new BasicNameValuePair("oid", oid));
		pairs.add(new BasicNameValuePair("packageIds", packageIds));
		return pairs;
	}

	public List<NameValuePair> buildeBookPackageViewPair(String oid) {
		List<NameValuePair> pairs = NameValuePairBuilder.getInstance().getBaseNamePair();
		pairs.add(new BasicNameValuePair("oid", oid));
		pairs.add(new BasicNameValuePair("rpt", "package"));
		return pairs;
	}

	/**
	 * 获取书最大的章节
	 * 
	 * @param oid
	 */
	public List<NameValuePair> buildeMaxChapterSeq(String oid) {
		// Like the chapter download builder, this adds no rpt; the request carries only the base
		// fields and oid.
		List<NameValuePair> params = NameValuePairBuilder.getInstance().getBaseNamePair();
		params.add(new BasicNameValuePair("oid", oid));
		return params;
	}

	public List<NameValuePair> buildeApplyResetAccount(String mobile) {
		// The mobile number is added before rpt.
		List<NameValuePair> params = NameValuePairBuilder.getInstance().getBaseNamePair();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("rpt", "appreset"));
		return params;
	}

	public List<NameValuePair> buildeResetAccount(String mobile, String vericode, String pwd) {
		// Sends the mobile number, new password and verification code together under the
		// "resetaccount" rpt.
		List<NameValuePair> params = NameValuePairBuilder.getInstance().getBaseNamePair();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("rpt", "resetaccount"));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("vericode", vericode));
		return params;
	}

	public List<NameValuePair> buildeApplyMotifyAccount(String mobile) {
		List<NameValuePair> params = NameValuePairBuilder.getInstance().getBaseNamePair();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("rpt", "applyupdateaccount"));
		return params;
	}

	public List<NameValuePair> buildeMotifyAccount(String oidMobile, String mobile, String vericode) {
		// oidMobile and mobile are both sent, along with the verification code, under the
		// "updateaccount" rpt.
		List<NameValuePair> params = NameValuePairBuilder.getInstance().getBaseNamePair();
		params.add(new BasicNameValuePair("oidMobile", oidMobile));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("rpt", "updateaccount"));
		params.add(new BasicNameValuePair("vericode", vericode));
		return params;
	}
}
