/*
 * Account operations offered to callers. Each request method takes the IUserListener that will
 * receive its outcome and returns nothing. The last three methods answer directly from local user
 * data in UserImpl.
 */
package com.fennelin.user;

import com.fennelin.model.User;

public interface IUserInterface {

    public void requestLogin(IUserListener listener, String name, String pwd);

    public void cancelAllOldRequest();
    //根据用户名和密码注册
    public void requestRegistWithUserNameAndPwd(IUserListener listener, String userName, String pwd, int regtype);


    public void requestModifyPwd(IUserListener listener, String oldPwd, String newPwd);


    public void requestUserBalance(IUserListener listener, String regId);
    /**
     * 请求获取验证码
     * @param listener
     * @param phone
     */
    public void requestVerifyCode(IUserListener listener, String phone);
    /**
     * 绑定电话号码
     * @param listener
     * @param number
     * @param verifyCode
     */
    public void requestBindMobile(IUserListener listener, String number, String verifyCode);
    public void requestUserRechargeHistory(IUserListener listener, int page, int pageSize, int type);
    public void requestUserConsumeHistory(IUserListener listener, int page, int pageSize, int type);
    public void requestResetPwdCode(IUserListener listener, String name);
    public void requestResetPwd(IUserListener listener, String name, String pwd, String code);
    public void requestFeedBack(IUserListener listener, String question, String contact);

    /**
     * In UserImpl this returns the logged-in user, falling back to a default registered user, and
     * may return null.
     */
    public User.UserInfo getCurrentUserInfo();


    /**
     * Both variants return the int produced by the database handler's logout-state update.
     */
    public int updateUserLogoutState(final String universalID);


    public int updateUserLogoutState();


}
