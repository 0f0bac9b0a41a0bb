/*
 * Holds one shared UserImpl behind a lazily created singleton and hands it out as IUserInterface
 * through getUserHandler. The integer constants are the result ids UserImpl gives listeners on
 * success, in place of network request ids.
 */
package com.fennelin.user;

public final class UserManager {

    public static final int REQUEST_CURRENT_USER = 701;
    public static final int REQUEST_DEFAULT_REGIST = 702;
    public static final int REQUEST_REGIST_WITH_NAMEPWD = 703;
    public static final int REQUEST_USER_LOGIN = 704;
    public static final int REQUEST_MODIFY_PWD = 705;
    public static final int REQUEST_BIND_PHONE = 706;
    public static final int REQUEST_GETVERIFYCODE = 707;
    public static final int REQUEST_MODIFY_PHONE_STEP2 = 708;
    public static final int REQUEST_NEWEST_USERINFO = 709;
    public static final int REQUEST_REGIST_WITH_PHONE = 710;
    public static final int REQUEST_USER_LOGOUT = 711;
    public static final int REQUEST_USER_CONSUME_HISTORY = 712;
    public static final int REQUEST_USER_RECHARGE_HISTORY = 713;
    public static final int REQUEST_DOWNLOAD_URL = 714;//获取下载url
    public static final int REQUEST_GETUSERPWD_STEP1 = 715;//重置密码1
    public static final int REQUEST_GETUSERPWD_STEP2 = 716;//重置密码2
    public static final int REQUEST_GETVERIFYCODEFORVERIFYPHONE = 717;
    public static final int REQUEST_OPENBAOYUE = 718;
    public static final int REQUEST_FEEDBACK = 719;
    public static final int REQUEST_BOOKSUPDATE = 720;
    public static final int REQUEST_SOFTUPDATE = 721;
    public static final int REQUEST_FOLLOWBOOKUPDATE = 722;
    public static final int REQUEST_DOWNLOAD_ONEBOOK_ORDERID = 723;
    private UserImpl mUserImpl = null;
    private static UserManager mInstance;

    private static final Object mInstanceSync = new Object();

    private UserManager() {
        mUserImpl = new UserImpl();
    }

    /**
     * Creation runs under mInstanceSync, so concurrent first calls build only one UserManager and
     * therefore one UserImpl.
     */
    private static UserManager getInstance() {

        synchronized (mInstanceSync) {
            if (mInstance == null) {
                mInstance = new UserManager();
            }
            return mInstance;
        }
    }

    private IUserInterface getUserImpl() {
        return mUserImpl;
    }

    /**
     * This is the only public way in. Every caller shares the same UserImpl, with its observer
     * map, current request id and current user.
     */
    public static IUserInterface getUserHandler() {
        return getInstance().getUserImpl();
    }

}
