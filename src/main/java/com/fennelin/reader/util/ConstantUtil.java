/*
 * Holds the app's shared constants: intent and setting keys, page-flip modes, request tags,
 * handler message codes, user type and state codes, download status codes, storage paths and the
 * column names for a resource content URI. Most fields are final. Several are plain static fields
 * whose values any code can change at runtime for the whole process.
 */
package com.fennelin.reader.util;

import android.net.Uri;

public class ConstantUtil {

    public static final String DEFAULT_FIRST_CHAPTER = "default_first_chapter";

    public static final String IS_FROM_BOOKSHELF = "isFromShelf";

    /**
     * Shares the value 300 with READER_ADD_ONLINE_BOOKMARK_SUCCESS.
     */
    public final static int REFRESH_CATALOG = 300;

    /**
     * These are key strings, so values already stored under a key are found again only while the
     * string stays the same.
     */
    public static final String KEY_PAGETURN_KEEP_LINE = "pageturn_keepline";
    public static final String KEY_SMART_LAYOUT = "smart_layout";
    public static final String KEY_FLIP_ANIMATION_EFFECT = "flip_animation";

    /**
     * The flip animation modes are 0, 1 and 2. The chapter direction codes two lines down reuse 1
     * and 2 with a separate meaning.
     */
    public static final int FLIP_CURL_ANIMATION = 0;
    public static final int FLIP_SLIDE_ANIMATION = 1;
    public static final int FLIP_NONE_ANIMATION = 2;
    public static final int FLIP_NEXT_CHAPTER = 1;
    public static final int FLIP_PRE_CHAPTER = 2;

    /**
     * 服务器地址
     */
    public static final String SERVER_URL = "http://api.reader.example/coolbook/";

    /**
     * 季度套餐 包 1月，3月，6月 这几个包得有个字段
     */

    public static final float KUBI_PER_MONTH = 5f;
    public static final int BOOK_SHELF_TOTAL_BOOK_COUNT = 30;

    /**
     * 默认注册登录失败
     */
    public static final int Net_Tag_DefaultRegist = 1;
    /**
     * 注册默认帐号
     */
    public static final int Net_Tag_RegistWithName = 2;
    /**
     * 注册手机号码
     */
    public static final int Net_Tag_RegistWithPhone = 3;
    /**
     * 用户登录
     */
    public final static int Net_Tag_UserLogin = 4;
    /**
     * 修改密码
     */
    public final static int Net_Tag_ModifyPwd = 5;
    /**
     * 获取验证碼
     */
    public final static int Net_Tag_VerifyCode_BindPhone = 6;
    /**
     * 修改手机号
     */
    public final static int Net_Tag_ModifyPhone = 7;
    /**
     * 获取验证碼
     */
    public final static int Net_Tag_VerifyCode = 8;
    /**
     * 获得用户信息
     */
    public final static int Net_Tag_Get_UserInfo = 9;
    /**
     * 充值历史
     */
    public final static int Net_Tag_GetRechargeHistory = 10;
    /**
     * 消费历史
     */
    public final static int Net_Tag_GetPurchaseHistory = 11;
    /**
     * 单章订单
     */
    public final static int Net_Tag_GetOrder_ByChapter = 12;

    /**
     * 全本订单
     */
    public final static int Net_Tag_GetOrder_ByBook = 13;

    /**
     * 开通包月
     */
    public final static int Net_Tag_Open_Subs = 14;

    /**
     * 获取下载地址
     */
    public final static int Net_Tag_Get_DownLoad_Url = 15;
    /**
     * 获得书籍信息
     */
    public final static int Net_Tag_Get_Book_Info = 16;

    /**
     * 获得章节信息
     */
    public final static int Net_Tag_Get_ChapterInfo = 17;

    /**
     * 获得免费章节
     */
    public final static int Net_Tag_Get_FreeChapters = 18;

    /**
     * 获得章节列表
     */
    public final static int Net_Tag_Get_ChapterList = 19;

    /**
     * 书架更新
     */
    public final static int Net_Tag_Get_FavoriteBookUpdate = 20;

    /**
     * 批量更新书籍
     */
    public final static int Net_Tag_Get_SpecifyBookUpdate = 21;

    /**
     * 意见反馈
     */
    public final static int Net_Tag_User_FeedBack = 22;

    /**
     * 检测软件更新
     */
    public final static int Net_Tag_App_Update = 23;

    /**
     * 获取优惠券订单id
     */
    public final static int Net_Tag_GetFreeUpdateChapter_Order = 24;
    /**
     * 获取全章优惠券订单id
     */
    public final static int Net_Tag_GetAllUpdateChapter_Order = 25;

    /**
     * 退出登录
     */
    public final static int Net_User_logOut = 26;
    /**
     * 找回密码
     */
    public final static int Net_User_FindPWD = 27;
    /**
     * 查询话费宝是否支持包月
     */
    public final static int Net_Qurey_IfSupport_Huafubao = 28;
    /**
     * 绑定手机号码
     */
    public final static int Net_Tag_Bind_Phone_Number = 29;
    /**
     * 话费宝获取订单地址
     */
    public final static int Net_GetOrderId_Huafubao = 30;

    /**
     * 网络请求无效标志
     */
    public final static int Net_Invalid_Tag = -1;

    public static final String USER_REGISTER_SMS_ALLONE = "1069000000001";

    public static final String USER_SMS_PHONENUM_1 = "106500000001";
    public static final String USER_SMS_PHONENUM_2 = "1065000000000002";
    public static final String USER_SMS_PHONENUM_3 = "1065000000000003";

    public static final int OPENMONTH_SUCESS = 100002;

    /**
     * These reader message codes fall between 102 and 210. EXIT_READER is 200, the same value as
     * RESULT_CODE_LOGIN.
     */
    public static final int READER_FLIP_PRE = 102;
    public static final int READER_FLIP_NEXT = 103;
    public static final int READER_CLICK_BUY = 209;
    public static final int READER_FREE_CHAPTER = 210;
    public static final int EXIT_READER = 200;

    public static final int READER_ADD_ONLINE_BOOKMARK_SUCCESS = 300;
    public static final int READER_ADD_ONLINE_BOOKMARK_FAILE = 301;
    
    /**
     * Not final: this is a mutable flag shared across the process and is false until some code
     * sets it. REQUEST_CODE_LOGIN and RESULT_CODE_LOGIN below are likewise reassignable.
     */
    public static boolean IS_REFRESH_USER_INFO = false;

    /**
     * POST登录请求的requestCode
     */
    public static int REQUEST_CODE_LOGIN = 100;
    /**
     * POST登录返回的resultCode
     */
    public static int RESULT_CODE_LOGIN = 200;
    /**
     * Senders and receivers must both use these constants rather than retyped literals for the
     * strings to match.
     */
    public static final String REGISTER_FROM_ACTION = "rigister_from_action";
    public static final String LOGIN_FROM_ACTION = "login_from_action";
    public static final String BAIDULOGIN_FROM_ACTION = "baidulogin_from_action";
    public static final String ACTION_BOOKSTANDUPDATE = "action_bookstandupdate";
    public static final String FROM_LOGIN = "from_login";
    public static final String FROM_USER_CENTER = "user_center";

    public final static int LOGIN_TO_REGISTER = 1;// 跳转到注册
    /**
     * Derived as LOGIN_TO_REGISTER + 1, so it is 2 and shifts if that base changes.
     */
    public final static int LOGIN_TO_BAIDULOGIN = LOGIN_TO_REGISTER + 1;// 跳转到百度登录

    /** 用户角色的状态说明 */
    public final static int USER_TYPE_COMMON = 1; // 普通用户
    public final static int USER_TYPE_BAOYUE = 2; // 包月用户
    public final static int USER_TYPE_CONSUMER = 3; // 消费用户

    /**
     * Each state is the previous one plus one: visitor 1, login 2, logout 3. Changing
     * USER_STATE_VISITOR shifts all three.
     */
    public final static int USER_STATE_VISITOR = 1; // 游客登录
    public final static int USER_STATE_LOGIN = USER_STATE_VISITOR + 1; // 用户登录
    public final static int USER_STATE_LOGOUT = USER_STATE_LOGIN + 1; // 退出登录

    /**
     * With 100 entries per page, a 250-chapter catalog takes three pages of 100, 100 and 50.
     */
    public final static int BOOK_DETAIL_CATALOG_PAGE_SIZE = 100; // 章节目录一页加载的大小

    /**
     * The download codes run 98 start, 99 error, 100 success and 101 finished, which is not the
     * order the fields are declared in.
     */
    public final static int DOWNLOAD_START = 98;
    public final static int DOWNLOAD_SUCCESS = 100;

    public final static int DOWNLOAD_ERROR = 99;

    public final static int DOWNLOAD_FINISHED = 101;

    /**
     * This is ten times BOOK_DETAIL_CATALOG_PAGE_SIZE, so one bulk load covers what ten ordinary
     * catalog pages would.
     */
    public final static int DOWNLOAD_ALL_CATALOG_PER_SIZE = 1000;// 批量下载调用加载更多目录时，一次加载1000章

    public final static String PREFS_USER_PRES = "user";
    
    public static final String SETTING_INFOS = "READER_SETTINGS";

    public static final String XIAOMI_BRAND = "xiaomi";

    /**
     * 渠道号
     */
    public final static String CHANNEL = "506";

    // Tab1：
    public static final String bookstore_url_tab1 = "http://api.reader.example/wap/?pageid=Ys5ibum1&by=1";// 包月
    // Tab2:
    public static final String bookstore_url_tab2 = "http://api.reader.example/wap/?pageid=X49sztat";// 排行
    // Tab3:
    public static final String bookstore_url_tab3 = "http://api.reader.example/wap/?pageid=Oaute7k3";// 分类
    // Tab4:
    public static final String bookstore_url_tab4 = "http://api.reader.example/wap/?pageid=Rzeulrlf";// 排行

    /**
     * Not final, and the two fixed paths use different prefixes (/mnt/sdcard versus /sdcard). Any
     * code may reassign either one.
     */
    public static String DEFAULT_FOLDER = "/mnt/sdcard/books";
    public static String DEFAULT_PIC_FOLDER = "/sdcard/books/.pic";

    /**
     * 内存文件存储使用的URI和常量.
     */
    public static class ResFileStore {
        public static final String FILE_NAME = "file_name";

        public static final String MIME_TYPE = "mime_type";

        public static final String EXTENSION = "extension";

        /**
         * Extensions are stored without the leading dot, so comparisons must use "txt" and not
         * ".txt".
         */
        public static final String EPUB_EXTENSION = "epub";
        public static final String UMD_EXTENSION = "umd";
        public static final String TXT_EXTENTSION = "txt";
        public static final String HTML_EXTENSION = "html";
        public static final String HTM_EXTENSION = "htm";

        /**
         * Parsed once, when ResFileStore is first loaded.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://resmanager");

        /**
         * A cursor built with this projection has FILE_NAME at index 0, MIME_TYPE at 1 and
         * EXTENSION at 2, so reordering the array shifts every index.
         */
        public static final String[] PROJECTION = new String[] { FILE_NAME, MIME_TYPE, EXTENSION };
    }

    public static final int USER_LOGINTYPE_DUOKU = 1;
    public static final int USER_LOGINTYPE_BAIDU = 2;

    /**
     * These paths have both leading and trailing slashes, so appending one to a root without a
     * trailing slash, such as "/sdcard", gives "/sdcard/coolreader/book/".
     */
    public static final String COOL_READER_BOOK = "/coolreader/book/";
    public static final String COOL_READER_ICON = "/coolreader/icon/";
    public static final String COOL_READER_LOG = "/coolreader/crashlog/";

    /**
     * These action strings are not final and can be reassigned at runtime, so senders and
     * receivers match only while they read the same field.
     */
    public static String DOWNLOAD_SUCCESS_ACTION = "com.duoku.coolreader.download_success";
    public static String DOWNLOAD_FAIL_ACTION = "com.duoku.coolreader.download_fail";
}
