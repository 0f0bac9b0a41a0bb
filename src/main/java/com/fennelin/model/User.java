/*
 * Groups the user-account data shapes as static nested classes, with no logic beyond getters,
 * setters and one toString. Most of them extend BaseResult, so they carry whatever BaseResult
 * holds alongside their own fields. ModifyUserInfoResponse, GetUserInfoResponse and the two item
 * types do not extend it. The paged history responses hold lists of the Serializable item classes.
 * Every field stays at its Java default, null, 0 or false, until its setter runs.
 */
package com.fennelin.model;

import com.fennelin.net.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class User {

	/**
	 * Holds a single token. It stays null until setToken is called.
	 */
	public static class ModifyPwdInfoResponse extends BaseResult {

		private String mToken;

		public String getToken() {
			return mToken;
		}

		public void setToken(String token) {
			mToken = token;
		}
	}

	/**
	 * 挡在验证的时候获取Code
	 */
	public static class GetVerifyCodeForVerifyPhoneInfoResponse extends BaseResult {

		/**
		 * The code is kept as text exactly as set, so leading zeros survive.
		 */
		private String mCode;

		public String getCode() {
			return mCode;
		}

		public void setCode(String code) {
			mCode = code;
		}
	}

	/**
	 * 修改手机
	 */
	public static class ModifyPhoneNumInfoResponse extends BaseResult {

		/**
		 * Has the same shape as ModifyPwdInfoResponse but is a separate type, so the two results
		 * cannot be mixed up.
		 */
		private String mToken;

		public String getToken() {
			return mToken;
		}

		public void setToken(String token) {
			mToken = token;
		}
	}
	
	/**
	 * 获取手机验证码（找回密码1功能）
	 */
	public static class GetUserPwdStep1InfoResponse extends BaseResult {

		/** 返回标志 */
		private String mFlag;
		/** 此次验证所用的手机号 */
		private String mPhonenum;

		/**
		 * The flag and the phone number are set independently, and nothing here checks one against
		 * the other.
		 */
		public String getFlag() {
			return mFlag;
		}

		public String getPhonenum() {
			return mPhonenum;
		}

		public void setFlag(String flag) {
			mFlag = flag;
		}

		public void setPhonenum(String phonenum) {
			mPhonenum = phonenum;
		}
	}
	
	/**
	 * 修改用户基本信息接口
	 */
	public static class ModifyUserInfoResponse {

		/**
		 * This class does not extend BaseResult, unlike its siblings, so the token is its only
		 * content.
		 */
		private String mToken;

		public String getToken() {
			return mToken;
		}

		public void setToken(String token) {
			mToken = token;
		}
	}
	
	/**
	 * 检查手机号签约请求（huafubao接口）
	 */
	public static class CheckPhoneNumHuafubaoInfoResponse extends BaseResult {

		/**
		 * The flag is stored as a string, so callers compare text rather than a number or boolean.
		 */
		private String mFlag;

		public String getFlag() {
			return mFlag;
		}

		public void setFlag(String flag) {
			mFlag = flag;
		}
	}
	
	/**
	 * 绑定手机号
	 */
	public static class BindPhoneNumInfoResponse extends BaseResult {

		/**
		 * Token holder of the same shape as the other token responses.
		 */
		private String mToken;

		public String getToken() {
			return mToken;
		}

		public void setToken(String token) {
			mToken = token;
		}
	}

	/**
	 * 登录信息
	 */
	public static class LoginResponse extends BaseResult {

		//手机号
		private String mobile;
		
		//可币
		private int ebi;
		//用户id
		private String userId;
		//密码
		private String password;
		//用户名
		private String userName;
		/**
		 * These three ints default to 0 until set, and nothing in this class gives meaning to
		 * their values.
		 */
		private int isFirstLogin;
		private int registType;
		private int userState;

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		/**
		 * Here the coin count is an int, while GetUserInfoResponse keeps its coin count as a
		 * String.
		 */
		public int getEbi() {
			return ebi;
		}

		public void setEbi(int ebi) {
			this.ebi = ebi;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public int getIsFirstLogin() {
			return isFirstLogin;
		}

		public void setIsFirstLogin(int isFirstLogin) {
			this.isFirstLogin = isFirstLogin;
		}

		public int getRegistType() {
			return registType;
		}

		public void setRegistType(int registType) {
			this.registType = registType;
		}

		public int getUserState() {
			return userState;
		}

		public void setUserState(int userState) {
			this.userState = userState;
		}
		
	}
	
	/**
	 * 用户基本信息反馈结果
	 */
	public static class UserInfo extends BaseResult implements Serializable {

	    /**
	     * Serializable counterpart of the login data. It names the phone field phoneNumber and the
	     * coin field eBi, and adds logoutTime as a long.
	     */
	    private int isFirstLogin;
	    private long logoutTime;
	    private String password;
	    private String phoneNumber;
	    private int registType;
	    private int eBi;
	    private String userId;
	    private String userName;
	    private int userState;
		public int getIsFirstLogin() {
			return isFirstLogin;
		}
		/**
		 * Prints all nine fields in declaration order, each with its name.
		 */
		@Override
		public String toString() {
			return "UserInfo [isFirstLogin=" + isFirstLogin + ", logoutTime="
					+ logoutTime + ", password=" + password + ", phoneNumber="
					+ phoneNumber + ", registType=" + registType + ", eBi="
					+ eBi + ", userId=" + userId + ", userName=" + userName
					+ ", userState=" + userState + "]";
		}
		public void setIsFirstLogin(int isFirstLogin) {
			this.isFirstLogin = isFirstLogin;
		}
		public long getLogoutTime() {
			return logoutTime;
		}
		public void setLogoutTime(long logoutTime) {
			this.logoutTime = logoutTime;
		}
		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public String getPhoneNumber() {
			return phoneNumber;
		}
		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
		public int getRegistType() {
			return registType;
		}
		public void setRegistType(int registType) {
			this.registType = registType;
		}
		/**
		 * The accessor names follow the field name eBi, so they read geteBi and seteBi rather than
		 * getEbi.
		 */
		public int geteBi() {
			return eBi;
		}
		public void seteBi(int eBi) {
			this.eBi = eBi;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public int getUserState() {
			return userState;
		}
		public void setUserState(int userState) {
			this.userState = userState;
		}
	    
	}

	
	/**
	 * 获取账户余额
	 */
	public static class UserBalanceResponse extends BaseResult {

		/**
		 * The balance stays text as received. No numeric parsing happens here.
		 */
		private String balance;

		public String getBalance() {
			return balance;
		}
		public void setBalance(String balance) {
			this.balance = balance;
		}
	}
	
	/**
	 * 默认注册
	 */
	public static class DefaultRegistResponse extends BaseResult {

		/* 用户注册号 */
		private String mUserId;

		/**
		 * The id is held as a String, unlike RegistInfoResponse, which uses an int id.
		 */
		public String getUserId() {
			return mUserId;
		}

		public void setUserId(String userId) {
			mUserId = userId;
		}
	}
	
	/**
	 * 获取用户信息
	 */
	public static class GetUserInfoResponse {

		/* 用戶id */
		private String mUserId;
		/* 用戶名称 */
		private String mUserName;
		/* 手机号 */
		private String mPhoneNumber;
		/* 可币数 */
		private String mKubi;

		/**
		 * The coin count is a String in this class, so it is not interchangeable with
		 * LoginResponse's int ebi without parsing.
		 */
		public String getKubi() {
			return mKubi;
		}

		public String getPhoneNumber() {
			return mPhoneNumber;
		}

		public String getUserId() {
			return mUserId;
		}

		public String getUserName() {
			return mUserName;
		}

		public void setKubi(String kubi) {
			mKubi = kubi;
		}

		public void setPhoneNumber(String phoneNumber) {
			mPhoneNumber = phoneNumber;
		}

		public void setUserId(String userId) {
			mUserId = userId;
		}

		public void setUserName(String userName) {
			mUserName = userName;
		}
	
	}
	
	/**
	 * 开通包月信息
	 */
	public static class UserOpenBaoyueInfoResponse extends BaseResult {

		/* 剩余可币 */
		private String mRemainKuBi;
		/* 剩余天数 */
		private String mRemainDays;

		/**
		 * The remaining days and coins are both strings, stored and returned unchanged.
		 */
		public String getRemainDays() {
			return mRemainDays;
		}

		public String getRemainKuBi() {
			return mRemainKuBi;
		}

		public void setRemainDays(String remainDays) {
			mRemainDays = remainDays;
		}

		public void setRemainKuBi(String remainKuBi) {
			mRemainKuBi = remainKuBi;
		}
		
	}

	/**
	 * 软件升级
	 */
	public static class SoftUpdateInfoResponse extends BaseResult {

		/**
		 * All three update fields are strings. Even the update flag is text, so callers test its
		 * content, not a boolean.
		 */
		private String 	mHaveupdate;
        private String 	mUpdatedes;
        private String 	mUpdateurl;
        
		public String getHaveupdate() {
			return mHaveupdate;
		}
		public String getUpdatedes() {
			return mUpdatedes;
		}
		public String getUpdateurl() {
			return mUpdateurl;
		}
		public void setHaveupdate(String haveupdate) {
			this.mHaveupdate = haveupdate;
		}
		public void setUpdatedes(String updatedes) {
			this.mUpdatedes = updatedes;
		}
		public void setUpdateurl(String updateurl) {
			this.mUpdateurl = updateurl;
		}
        
	}


	
	
	 /**
	  * 充值信息
	  *
	  */
	public static class UserRechargeItemInfo implements Serializable{
		
		/**
		 * The fixed serialVersionUID lets serialized items be read back as long as the field set
		 * stays compatible.
		 */
		private static final long serialVersionUID = 1L;
		
		//时间
		private String mDate;
		//充值类型
		private int mRechchannelType;
		//充值金额
		private int mMoney;
		//充值渠道名称
		private String mChannelName;
		//订单类型名称
		private String mStatedes;
		//充值卡号
		private String mCardNumber;
		
		//订单号
		private String mOrderId; 
		//状态码
		private int  mStatesCode;
		//充值手机号
		private String mPhoneNum;

		public String getDate() {
			return mDate;
		}

		public int getRechchannelType() {
			return mRechchannelType;
		}

		/**
		 * Recharge money is an int, while UserConsumeItemInfo holds its money as a String.
		 */
		public int getMoney() {
			return mMoney;
		}

		public String getChannelName() {
			return mChannelName;
		}

		public String getStatedes() {
			return mStatedes;
		}

		public String getCardNumber() {
			return mCardNumber;
		}

		public String getOrderId() {
			return mOrderId;
		}

		public int getStatesCode() {
			return mStatesCode;
		}

		public String getPhoneNum() {
			return mPhoneNum;
		}

		public void setDate(String date) {
			mDate = date;
		}

		public void setRechchannelType(int rechchannelType) {
			mRechchannelType = rechchannelType;
		}

		public void setMoney(int money) {
			mMoney = money;
		}

		public void setChannelName(String channelName) {
			mChannelName = channelName;
		}

		public void setStatedes(String statedes) {
			mStatedes = statedes;
		}

		public void setCardNumber(String cardNumber) {
			mCardNumber = cardNumber;
		}

		public void setOrderId(String orderId) {
			mOrderId = orderId;
		}

		public void setStatesCode(int statesCode) {
			mStatesCode = statesCode;
		}

		public void setPhoneNum(String phonenum) {
			mPhoneNum = phonenum;
		}
	}
	
	/**
	 * 用户充值记录
	 */
	public static class UserRechargeInfoResponse extends BaseResult {
		
		/* 是否完成刷新（false） */
		private boolean mIsGetall  =  false;
		/* 当前是第几页 */
		private int mPageIndex;
		/* 总页数 */
		private int mPageSum;
		/* 是否可刷新（false） */
		private boolean mRefreshable = false;
		/* 本次获取数据，去掉以往的 */
		private int mDateChip;    
	    /* 返回的充值记录列表 */
		private ArrayList<UserRechargeItemInfo> mItemList;
		/**
		 * mPageNumber and mPageIndex are stored separately, and no rule here ties one to the other
		 * or to mPageSum.
		 */
		private String mFlag;
		private int mPageNumber;
		
		/**
		 * Holds the count of new records for this fetch, kept apart from earlier ones, as given by
		 * its setter.
		 */
		public int getDateChip() {
			return mDateChip;
		}

		public String getFlag() {
			return mFlag;
		}

		/**
		 * Returns the stored list itself, so changes to it show up in this response. It is null
		 * until setItemList runs.
		 */
		public ArrayList<UserRechargeItemInfo> getItemList() {
			return mItemList;
		}

		public int getPageIndex() {
			return mPageIndex;
		}

		public int getPageNumber() {
			return mPageNumber;
		}

		public int getPageSum() {
			return mPageSum;
		}

		/**
		 * Starts false and changes only through setIsGetall. Nothing here derives it from the page
		 * fields.
		 */
		public boolean isIsGetall() {
			return mIsGetall;
		}

		public boolean isRefreshable() {
			return mRefreshable;
		}

		public void setDateChip(int dateChip) {
			mDateChip = dateChip;
		}

		public void setFlag(String flag) {
			mFlag = flag;
		}

		public void setIsGetall(boolean isGetall) {
			mIsGetall = isGetall;
		}

		public void setItemList(ArrayList<UserRechargeItemInfo> itemList) {
			mItemList = itemList;
		}

		public void setPageIndex(int pageIndex) {
			mPageIndex = pageIndex;
		}

		public void setPageNumber(int pageNumber) {
			mPageNumber = pageNumber;
		}
		
		public void setPageSum(int pageSum) {
			mPageSum = pageSum;
		}

		public void setRefreshable(boolean refreshable) {
			mRefreshable = refreshable;
		}	
	}
	
	 /**
	  * 消费信息
	  *
	  */
	public static class UserConsumeItemInfo implements Serializable{
		
		/**
		 * The fixed serialVersionUID serves the same purpose as in UserRechargeItemInfo.
		 */
		private static final long serialVersionUID = 1L;
				
		//时间
		private String mDate;
		//消费金额
		private String mMoney;
		//产品包名称
		private String mProductName;
		//产品包ID
		private String mPackageId;
		/**
		 * Status text and status code are set separately, and nothing keeps them in step.
		 */
		private String mStatedes;
		private int mStatesCode;
		/**
		 * Each consume item also carries its own page index, separate from the response's
		 * mPageIndex.
		 */
		private int mPageIndex;
		private int mConsumeType;
		
		public int getConsumeType() {
			return mConsumeType;
		}

		public String getDate() {
			return mDate;
		}

		public String getMoney() {
			return mMoney;
		}

		public String getPackageId() {
			return mPackageId;
		}

		public int getPageIndex() {
			return mPageIndex;
		}

		public String getProductName() {
			return mProductName;
		}

		public String getStatedes() {
			return mStatedes;
		}

		public int getStatesCode() {
			return mStatesCode;
		}

		public void setConsumeType(int consumeType) {
			mConsumeType = consumeType;
		}

		public void setDate(String date) {
			mDate = date;
		}

		public void setMoney(String money) {
			mMoney = money;
		}

		public void setPackageId(String packageId) {
			mPackageId = packageId;
		}

		public void setPageIndex(int pageIndex) {
			mPageIndex = pageIndex;
		}

		public void setProductName(String productName) {
			mProductName = productName;
		}

		public void setStatedes(String statedes) {
			mStatedes = statedes;
		}

		public void setStatesCode(int statesCode) {
			mStatesCode = statesCode;
		}
		
	}
	
	/**
	 * 用户消费信息
	 */
	public static class UserConsumeInfoResponse extends BaseResult {
		
		/* 是否完成刷新（false） */
		private boolean mIsGetall  =  false;
		/* 当前是第几页 */
		private int mPageIndex;
		/* 总页数 */
		private int mPageSum;
		/* 是否可刷新（false） */
		private boolean mRefreshable = false;
	    /* 返回的消费记录列表 */
		private ArrayList<UserConsumeItemInfo> mItemList;
		/**
		 * Paging fields mirror UserRechargeInfoResponse, minus mDateChip and plus an int type.
		 */
		private String mFlag;
		private int mPageNumber;
		private int mType;
		
		public String getFlag() {
			return mFlag;
		}
		/**
		 * Returns the stored list reference, null until set, just as the recharge response does.
		 */
		public ArrayList<UserConsumeItemInfo> getItemList() {
			return mItemList;
		}
		public int getPageIndex() {
			return mPageIndex;
		}
		public int getPageNumber() {
			return mPageNumber;
		}
		public int getPageSum() {
			return mPageSum;
		}
		public int getType() {
			return mType;
		}
	
		public boolean isIsGetall() {
			return mIsGetall;
		}
		public boolean isRefreshable() {
			return mRefreshable;
		}
		public void setFlag(String flag) {
			mFlag = flag;
		}
		public void setIsGetall(boolean isGetall) {
			mIsGetall = isGetall;
		}
		public void setItemList(ArrayList<UserConsumeItemInfo> itemList) {
			mItemList = itemList;
		}
		public void setPageIndex(int pageIndex) {
			mPageIndex = pageIndex;
		}
		public void setPageNumber(int pageNumber) {
			mPageNumber = pageNumber;
		}
		public void setPageSum(int pageSum) {
			mPageSum = pageSum;
		}
		public void setRefreshable(boolean refreshable) {
			mRefreshable = refreshable;
		}
		public void setType(int type) {
			mType = type;
		}
		
	}
	
	/**
	 * 获取快速充值订单ID
	 */
	public static class FastChargeOrderIDInfoResponse extends BaseResult {

		/**
		 * The order id is kept as an opaque string, exactly as set.
		 */
		private String mOrderId;

		public String getOrderId() {
			return mOrderId;
		}

		public void setOrderId(String orderId) {
			mOrderId = orderId;
		}
		
	}

	/**
	 * 注册请求信息
	 */
	public static class RegistInfoResponse extends BaseResult {

		//账号
		private String account;
		
		//电话
		private String phoneNumber;
		
		//易币
		private int ebi;
		
		//id
		private int id;
		
		//密码
		private String pwd;
		
		//注册类型
		private int regtype;

		public int getRegtype() {
			return regtype;
		}

		public void setRegtype(int regtype) {
			this.regtype = regtype;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public int getEbi() {
			return ebi;
		}

		public void setEbi(int ebi) {
			this.ebi = ebi;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}

		/**
		 * The id here is an int, while the other responses keep user ids as strings, and no
		 * conversion is done between them.
		 */
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
		
	}
	
	
	
	
}
