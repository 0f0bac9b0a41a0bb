/*
 * Runs account requests against the server and keeps the local user table in step with the
 * replies. These cover login, registration, password change and reset, balance, phone code and
 * binding, recharge and consume history, and feedback. Each request method sends a numbered signal
 * through NetManager's HTTP connection with this object as net listener. It then stores the
 * returned request id with the caller's IUserListener in mObservers. Replies arrive through
 * onNetResponse or onNetResponseErr, which branch on the signal id, update mCurrentUser and the
 * database where needed, then notify and drop the stored listener.
 */
package com.fennelin.user;

import com.fennelin.database.DataManager;
import com.fennelin.json.NameValuePairBuilder;
import com.fennelin.model.User;
import com.fennelin.net.BaseResult;
import com.fennelin.net.HttpUrls;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.tools.MyLogger;

import java.util.HashMap;
import java.util.Set;

public class UserImpl implements IUserInterface, INetListener {

    /**
     * Endpoint for every request except feedback.
     */
    private static final String url = HttpUrls.HOST;
    private String mPhoneNumber;
    private String mPwd;
    private String mUserName;
    private IUserListener mCurrentObserver;
    /**
     * Holds only the most recent request id. Each request method overwrites it, and
     * cancelAllOldRequest sets it to -1.
     */
    private int mCurrentRequestId = 0;
    private static int mLogintype = 1;
    private User.UserInfo mCurrentUser = null;
    MyLogger mLogger = MyLogger.getLogger(UserImpl.class.getName());
    /**
     * Maps NetManager request ids to the listener waiting on them. An entry is removed once its
     * response or error is handled.
     */
    private HashMap<Integer, IUserListener> mObservers = new HashMap<Integer, IUserListener>();
    private int mRegisterFlag = -1;

    public UserImpl() {
    }

    /**
     * Reloads from the database on every call, preferring the logged-in user over the default
     * registered user. The result also replaces mCurrentUser and is null when neither exists.
     */
    public User.UserInfo getCurrentUserInfo() {
        mCurrentUser = DataManager.getUserDbHandler().getLoginUser();
        if (mCurrentUser == null) {
            mCurrentUser = DataManager.getUserDbHandler().getDefaultRegistUser();
        }
        return mCurrentUser;
    }

    public User.UserInfo getLogoutUserInfo() {
        return null;
    }


    public void onLogin(String userName, String pwd) {

    }

    private void addObserver(IUserListener listener, int requestId) {
        mObservers.put(requestId, listener);
    }


    /**
     * Notifies the listener stored for requestId, passing the id given here (a UserManager
     * constant on success) instead of the request id, then forgets the request. A response with no
     * stored listener is dropped.
     */
    private void handleSuccessResult(int requestId, int signalId, Object resultInfo) {
        IUserListener obs = mObservers.get(requestId);
        if (obs != null) {
            obs.onRequestSuccess(signalId, resultInfo);
        }
        removeObserver(requestId);
    }

    /**
     * Callers pass the raw signal id here, so error callbacks carry values such as 14, not
     * UserManager constants.
     */
    private void handleFailedResult(int requestId, int signalId, int errCode,
                                    String msg) {
        IUserListener obs = mObservers.get(requestId);
        if (obs != null) {
            obs.onRequestError(signalId, errCode, msg);
        }
        removeObserver(requestId);
    }


    private void removeObserver(int requestId) {
        mObservers.remove(requestId);
    }

    /**
     * Cancels every request still mapped to a listener and clears the map, then cancels the latest
     * request id too. Setting that id to -1 keeps a later call from cancelling it again.
     */
    @Override
    public void cancelAllOldRequest() {

        if (mObservers != null && mObservers.size() != 0) {
            Set<Integer> requestIdSet = mObservers.keySet();
            if (requestIdSet != null && requestIdSet.size() != 0) {
                for (int requestId : requestIdSet) {
                    NetManager.getHttpConnect().cancelRequestById(requestId);
                }
                mObservers.clear();
            }
        }
        if (mCurrentRequestId > 0) {
            NetManager.getHttpConnect().cancelRequestById(mCurrentRequestId);
            mCurrentRequestId = -1;
            try {
                removeObserver(mCurrentRequestId);
            } catch (Exception e) {

            }

        }


    }


    @Override
    public void onDownLoadProgressCurSize(long pos, long lenth, int requestId) {


    }

    @Override
    public void onDownLoadStatus(DownLoadStatus status, int requestId) {


    }

    /**
     * The signal id is the one the request method sent. Register, login, password change and
     * balance also update mCurrentUser and the local user table before notifying. The other
     * signals only forward resultInfo.
     */
    @Override
    public void onNetResponse(int signalId, BaseResult resultInfo, int requestId) {

        if (signalId == 11) {//注册
            // Goes through the shared UserManager handler, which calls the database handler's
            // no-argument updateUserLogoutState, before the new user is saved as logged in.
            UserManager.getUserHandler().updateUserLogoutState();
            // Builds a fresh record with first-login flag 1 and balance 0. The name comes from the
            // account, or the phone number is used when the account is empty.
            mCurrentUser = new User.UserInfo();
            User.RegistInfoResponse response = (User.RegistInfoResponse) resultInfo;
            mCurrentUser.setRegistType(response.getRegtype());
            mCurrentUser.setUserState(ConstantUtil.USER_STATE_LOGIN);
            mCurrentUser.setIsFirstLogin(1);
            mCurrentUser.seteBi(0);
            mCurrentUser.setPassword(response.getPwd());
            if (response.getAccount() != null && !"".equals(response.getAccount())) {
                mCurrentUser.setUserName(response.getAccount());
            } else if (response.getPhoneNumber() != null && !"".equals(response.getPhoneNumber())) {
                mCurrentUser.setPhoneNumber(response.getPhoneNumber());
            }
            // Turns the numeric id into the string form the record stores.
            mCurrentUser.setUserId(response.getId() + "");
            DataManager.getUserDbHandler().addUserInfo(mCurrentUser);
            handleSuccessResult(requestId, UserManager.REQUEST_REGIST_WITH_NAMEPWD, mCurrentUser);
        } else if (signalId == 14) {//登陆
            UserManager.getUserHandler().updateUserLogoutState();
            User.LoginResponse response = (User.LoginResponse) resultInfo;
            boolean isUserExist = true;
            // An existing local row for this user id is updated; otherwise isUserExist turns false
            // and a new row is inserted.
            mCurrentUser = DataManager.getUserDbHandler().getUserById(response.getUserId());
            if (mCurrentUser == null) {
                mCurrentUser = new User.UserInfo();
                isUserExist = false;
            }
            mCurrentUser.setPassword(response.getPassword());
            // An empty or null user name falls back to the mobile number.
            if (response.getUserName() != null && !"".equals(response.getUserName())) {
                mCurrentUser.setUserName(response.getUserName());
            } else {
                mCurrentUser.setUserName(response.getMobile());
            }
            mCurrentUser.setUserId(response.getUserId());
            mCurrentUser.setIsFirstLogin(response.getIsFirstLogin());
            mCurrentUser.setRegistType(response.getRegistType());
            mCurrentUser.seteBi(response.getEbi());
            mCurrentUser.setUserState(ConstantUtil.USER_STATE_LOGIN);
            mCurrentUser.setPhoneNumber(response.getMobile());
            if (isUserExist) {
                DataManager.getUserDbHandler().updateUserInfo(mCurrentUser);
            } else {
                DataManager.getUserDbHandler().addUserInfo(mCurrentUser);
            }
            handleSuccessResult(requestId, UserManager.REQUEST_USER_LOGIN, response);
        } else if (signalId == 15) {//修改密码
            User.LoginResponse response = (User.LoginResponse) resultInfo;
            // Requires the response's user id to exist in the local database; only the password is
            // changed there.
            mCurrentUser = DataManager.getUserDbHandler().getUserById(response.getUserId());
            mCurrentUser.setPassword(response.getPassword());
            DataManager.getUserDbHandler().updateUserInfo(mCurrentUser);
            handleSuccessResult(requestId, UserManager.REQUEST_USER_LOGIN, response);
        } else if (signalId == 16) {//余额
            User.UserBalanceResponse response = (User.UserBalanceResponse) resultInfo;
            mCurrentUser = getCurrentUserInfo();
            // The balance is stored only when a current user exists with state 2. Otherwise the
            // listener gets error 1111 with a re-login message.
            if (mCurrentUser != null && mCurrentUser.getUserState() == 2) {
                // A non-numeric balance string throws NumberFormatException here.
                mCurrentUser.seteBi(Integer.valueOf(response.getBalance()));
                DataManager.getUserDbHandler().updateUserInfo(mCurrentUser);
                handleSuccessResult(requestId, 777, response);
            } else {
                handleFailedResult(requestId, signalId, 1111, "请重新登录!");
            }
        } else if (signalId == 17) {//验证码
            handleSuccessResult(requestId, UserManager.REQUEST_GETVERIFYCODE, resultInfo);
        } else if (signalId == 18) {//绑定电话号码
            handleSuccessResult(requestId, UserManager.REQUEST_BIND_PHONE, resultInfo);

        } else if (signalId == 19) {//充值历史记录
            handleSuccessResult(requestId, UserManager.REQUEST_USER_RECHARGE_HISTORY, resultInfo);

        } else if (signalId == 20) {//消费历史记录
            handleSuccessResult(requestId, UserManager.REQUEST_USER_RECHARGE_HISTORY, resultInfo);
        } else if (signalId == 21) {//重置密码获取验证码
            handleSuccessResult(requestId, UserManager.REQUEST_USER_RECHARGE_HISTORY, resultInfo);
        } else if (signalId == 22) {//重置密码
            handleSuccessResult(requestId, UserManager.REQUEST_DOWNLOAD_URL, resultInfo);
        } else if (signalId == 24) {//反馈
            handleSuccessResult(requestId, UserManager.REQUEST_FEEDBACK, resultInfo);
        }
    }

    /**
     * Every known signal is forwarded the same way. An unknown signal is ignored, and its listener
     * stays in mObservers.
     */
    @Override
    public void onNetResponseErr(int signalId, int requestId, int errCode,
                                 String msg) {
        if (signalId == 11) {//用户名密码注册
            handleFailedResult(requestId, signalId, errCode, msg);
        } else if (signalId == 14) {//用户登录
            handleFailedResult(requestId, signalId, errCode, msg);
        } else if (signalId == 15) {//修改用户密码
            handleFailedResult(requestId, signalId, errCode, msg);
        } else if (signalId == 16) {//用户余额
            handleFailedResult(requestId, signalId, errCode, msg);
        } else if (signalId == 17) {//获取验证码
            handleFailedResult(requestId, signalId, errCode, msg);
        } else if (signalId == 18) {//绑定电话号码
            handleFailedResult(requestId, signalId, errCode, msg);
        } else if (signalId == 19) {//充值历史记录
            handleFailedResult(requestId, signalId, errCode, msg);
        } else if (signalId == 20) {//消费历史记录
            handleFailedResult(requestId, signalId, errCode, msg);
        } else if (signalId == 21) {//重置密码获取验证码
            handleFailedResult(requestId, signalId, errCode, msg);
        } else if (signalId == 22) {//重置密码
            handleFailedResult(requestId, signalId, errCode, msg);
        } else if (signalId == 24) {//反馈
            handleFailedResult(requestId, signalId, errCode, msg);
        }
    }

    //用户登录
    @Override
    public void requestLogin(IUserListener observer, String userName,
                             String pwd) {
        // Credentials are kept in fields and read back when the login pair is built.
        this.mUserName = userName;
        this.mPwd = pwd;
        // sendRequest returns the id that later responses carry, with this instance as their net
        // listener.
        mCurrentRequestId = NetManager.getHttpConnect().sendRequest(url,
                14, NameValuePairBuilder
                        .getInstance().buildLoginPair(this.mUserName,
                        this.mPwd, null), this);
        addObserver(observer, mCurrentRequestId);
    }

    //用户名密码注册
    @Override
    public void requestRegistWithUserNameAndPwd(IUserListener observer,
                                                String name, String pwd, int registtype) {
        mRegisterFlag = 0;
        mUserName = name;
        mPwd = pwd;
        mCurrentObserver = observer;
        mCurrentRequestId = NetManager.getHttpConnect().sendRequest(url,
                11, NameValuePairBuilder
                        .getInstance().buildRegisterPair(mUserName, mPwd,
                        registtype), this);
        addObserver(observer, mCurrentRequestId);
    }

    @Override
    public int updateUserLogoutState(String universalID) {
        // Delegates straight to the database handler with the given id.
        return DataManager.getUserDbHandler().updateUserLogoutState(universalID);
    }

    @Override
    public int updateUserLogoutState() {
        return DataManager.getUserDbHandler().updateUserLogoutState();
    }

    @Override
    public void requestModifyPwd(IUserListener observer, String oldpwd,
                                 String newpwd) {
        // Requires a logged-in user, whose id goes into the request.
        mCurrentUser = DataManager.getUserDbHandler().getLoginUser();
        mCurrentRequestId = NetManager.getHttpConnect().sendRequest(url,
                15, NameValuePairBuilder
                        .getInstance().buildModifyPwdPair(oldpwd, newpwd,
                        mCurrentUser.getUserId()), this);
        addObserver(observer, mCurrentRequestId);

    }

    @Override
    public void requestUserBalance(IUserListener observer, String regId) {
        // regId is ignored; the id sent is the logged-in user's.
        mCurrentUser = DataManager.getUserDbHandler().getLoginUser();
        mCurrentRequestId = NetManager.getHttpConnect().sendRequest(url,
                16, NameValuePairBuilder
                        .getInstance().buildBalancePair(
                        mCurrentUser.getUserId()), this);
        addObserver(observer, mCurrentRequestId);

    }

    @Override
    public void requestVerifyCode(IUserListener listener, String number) {
        mCurrentUser = DataManager.getUserDbHandler().getLoginUser();
        // Only the phone number is sent; the user loaded just before is not part of the request.
        mCurrentRequestId = NetManager.getHttpConnect().sendRequest(url, 17, NameValuePairBuilder
                .getInstance().buildBinddPhoneVerifyCode(number), this);
        addObserver(listener, mCurrentRequestId);
    }

    @Override
    public void requestBindMobile(IUserListener listener, String number, String verifyCode) {
        mCurrentUser = DataManager.getUserDbHandler().getLoginUser();
        mCurrentRequestId = NetManager.getHttpConnect().sendRequest(url, 18,
                NameValuePairBuilder.getInstance().buildBindPhone(number, verifyCode), this);
        addObserver(listener, mCurrentRequestId);
    }

    @Override
    public void requestUserRechargeHistory(IUserListener listener, int pageNumber, int pagesize, int chargetype) {
        mCurrentUser = DataManager.getUserDbHandler().getLoginUser();
        mCurrentRequestId = NetManager.getHttpConnect().sendRequest(url, 19,
                NameValuePairBuilder.getInstance().buildRechargeHistory(pageNumber, pagesize, chargetype), this);
        addObserver(listener, mCurrentRequestId);
    }

    @Override
    public void requestUserConsumeHistory(IUserListener listener, int pageNumber, int pagesize, int chargetype) {
        mCurrentRequestId = NetManager.getHttpConnect().sendRequest(url, 20,
                NameValuePairBuilder.getInstance().buildConsumeHistory(pageNumber, pagesize, chargetype), this);
        addObserver(listener, mCurrentRequestId);
    }

    @Override
    public void requestResetPwdCode(IUserListener listener, String phoneNumber) {
        // Sends only the phone number; requestResetPwd sends a phone number together with the new
        // password and a code.
        mCurrentRequestId = NetManager.getHttpConnect().sendRequest(url,
                21, NameValuePairBuilder
                        .getInstance().buildResetPwdCode(phoneNumber), this);
        addObserver(listener, mCurrentRequestId);
    }

    @Override
    public void requestResetPwd(IUserListener listener, String phoneNumber, String pwd, String code) {
        mCurrentRequestId = NetManager.getHttpConnect().sendRequest(url,
                22, NameValuePairBuilder
                        .getInstance().buildResetPwd(phoneNumber, pwd, code), this);
        addObserver(listener, mCurrentRequestId);
    }

    @Override
    public void requestFeedBack(IUserListener listener, String question, String contact) {
        // Feedback goes to its own endpoint instead of HOST, and the builder takes contact before
        // question.
        mCurrentRequestId = NetManager.getHttpConnect().sendRequest("http://feedback.example/feedback/create",
                24, NameValuePairBuilder
                        .getInstance().buildFeedbackPair(contact, question), this);
        addObserver(listener, mCurrentRequestId);
    }


}
