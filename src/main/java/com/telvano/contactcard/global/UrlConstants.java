/*
 * Holds the app's fixed strings for reaching its backend and loading local content: prefixes for
 * image sources, the server host, messaging addresses, a device description, and one full URL per
 * server endpoint. Almost every endpoint is made by appending a path to HTTP_BASE. That base is
 * built from HOST, so changing HOST moves them all, except URL_EXMPLE, URL_MEETING_NEWS and
 * URL_QUERY_MEETING, which write their host out themselves. The class has no methods; its static
 * fields are set when the class is first loaded.
 */
package com.telvano.contactcard.global;

import android.os.Build;

public class UrlConstants {
    /**
     * Changing this value alone leaves HTTP_IP and the endpoints as they are, because HTTP_IP
     * writes the scheme out itself.
     */
    public final static String HTTP = "https://";
    public static final String FILE_PATH = "file://";
    public static final String DRAWABLE_PATH = "drawable://";
    public static final String ASSETS_PATH = "assets://bgs/";
    public static final String ASSETS_IMAGE_PATH = "assets://image/";

    /**
     * Host name with no scheme; it feeds HTTP_IP and, through it, HTTP_BASE and every endpoint
     * built from them.
     */
    public static final String HOST = "app-host.example";
    /**
     * Domain part of the messaging addresses below; it is separate from HOST.
     */
    public static final String HOST_NAME = "ubuntu";
    public static final String HTTP_IP = "https://" + HOST;

    public static final String HTTP_BASE = HTTP_IP + "/mobile/";
    /**
     * These addresses lack final, so other code can reassign them at runtime, and every use reads
     * the field instead of a value copied in at compile time.
     */
    public static String JID_MYPLUGIN_EXCHANGE = "exchange@myplugin." + HOST_NAME;
    public static String JID_REMOTECARD_EXCHANGE = "exchange@remotecard." + HOST_NAME;
    public static String JID_FEEDBACK_EXCHANGE = "qa@remotecard." + HOST_NAME;
    public static String JID_REMOTECARD_HYTMSG = "hytmsg@remotecard." + HOST_NAME;

    /**
     * Device model and OS release joined by a comma, so a model "M1" on release "13" gives
     * "M1,13". It reads Build at class load, so unlike the literal-only fields it is not a
     * compile-time constant.
     */
    public final static String DEVICEVERSION = Build.MODEL + "," + Build.VERSION.RELEASE;

    public final static String LOGIN = HTTP_BASE + "user/login";

    /**
     * Resolves to the same address as URL_REGIST_TEMP.
     */
    public final static String URL_USER_REGISTER = HTTP_BASE + "user/registTempAccount";

    public final static String SMS_REGISTER = HTTP_BASE + "user/registSmsCode";

    public final static String REGIST_USER = HTTP_BASE + "user/registUser";

    public final static String USERINFO_REFRESH = HTTP_BASE + "user/userinfoRefresh";

    public final static String RESET_MOBILE = HTTP_BASE + "user/resetMobile";

    /**
     * Resolves to the same address as URL_RESET_MOBILE_SMSCODE.
     */
    public final static String RESET_MOBILE_SMSCODE = HTTP_BASE + "user/resetMobileSmsCode";

    public final static String UP_USER_HEAD = HTTP_BASE + "user/upUserHead";

    /**
     * Resolves to the same address as URL_QUERY_APP_VERSION.
     */
    public final static String UPDATE_VERSION = HTTP_BASE + "card/queryAppVersion";

    public final static String UPLOAD_BACKUP = HTTP_BASE + "card/uploadBackup";

    public final static String CHANGE_PASSWORD = HTTP_BASE + "user/setPassword";

    public final static String FORGET_USER = HTTP_BASE + "user/forgetUser";

    public final static String FORGET_SMS_CODE = HTTP_BASE + "user/forgetSmsCode";

    public final static String DEL_USER_BACKUP = HTTP_BASE + "card/delUserBackup";

    public final static String QUERY_BACKUP_LIST = HTTP_BASE + "card/queryBackupList";

    public final static String QUERY_BACKUP_CONTENT = HTTP_BASE + "card/queryBackupContent";

    public final static String QUERY_CARD_BACKGROUND = HTTP_BASE + "card/queryCardBackground";

    public final static String QUERY_HOTCARD_BACKGROUND = HTTP_BASE + "card/queryHotCardBackground";

    // 错误日志上报
    public final static String UPLOAD_ERROR_LOG = HTTP_BASE + "card/upErrorLog";

    // 查询云纸箱
    public final static String QUERY_YZX = HTTP_BASE + "card/queryYzx";

    // 查询云纸箱同步时间
    public final static String QUERY_YZXUPDATETIME = HTTP_BASE + "card/queryYzxUpdateTime";

    //名片改错
    public final static String UPDATE_CARD = HTTP_BASE + "card/updateCard";

    //名片删除
    public final static String DELETE_CARD = HTTP_BASE + "card/deleteCard";

    //名片新增
    public final static String CREATE_CARD = HTTP_BASE + "card/createCard";

    //查询名片箱内名片
    public final static String QUERY_CARD_INFO = HTTP_BASE + "card/queryInfo";

    /**
     * 新版本地址
     **/
    public final static String URL_CARD_UPOCR = HTTP_BASE + "card/cardOcr";
    public final static String URL_CARD_UPHEAD = HTTP_BASE + "card/upCardHead";
    /**
     * Fixed client version label, written as a literal and not read from the app package.
     */
    public final static String CLIENTVERSION = "1.0";
    public final static String URL_LOGIN_PWD = HTTP_BASE + "user/loginPwd";
    public final static String URL_LOGIN_SMS = HTTP_BASE + "user/loginSms";
    public final static String URL_REFRESH_LOGIN = HTTP_BASE + "user/refreshLogin";
    /**
     * These two are addresses of HTML pages under HTTP_BASE, not request handler paths.
     */
    public final static String URL_USER_AGREEMENT = HTTP_BASE + "static/client-help/license.html";
    public final static String URL_PRIVACY = HTTP_BASE + "static/client-help/privacy.html";
    public final static String URL_REGIST_TEMP = HTTP_BASE + "user/registTempAccount";
    public final static String URL_GET_LOGIN_SMS = HTTP_BASE + "user/getLoginSms";
    /**
     * Each v2 endpoint appends "v2" to an older path: "card/queryBackupList" becomes
     * "card/queryBackupListv2". The older constants stay defined as separate addresses.
     */
    public final static String URL_QUERY_BACKUP_LIST_V2 = HTTP_BASE + "card/queryBackupListv2";
    public final static String URL_QUERY_BACKUP_CONTENT_V2 = HTTP_BASE + "card/queryBackupContentv2";
    public final static String URL_DEL_USER_BACKUP_V2 = HTTP_BASE + "card/delUserBackupv2";
    public final static String URL_UPLOAD_BACKUP_V2 = HTTP_BASE + "card/uploadBackupv2";


    /**
     * 二维码扫描
     */
    public final static String URL_SCAN_IMG = HTTP_IP + "/mobile/qrjump?img=";
    /**
     * 新的个人中心
     */

    public final static String URL_RESET_MOBILE_V2 = HTTP_BASE + "user/resetMobilev2";

    /**
     * Pairs with URL_CARD_UPOCR; only the trailing v2 in the path differs.
     */
    public final static String URL_CARD_OCR_V2 = HTTP_BASE + "card/cardOcrv2";

    public final static String URL_UP_CARD_HEAD_V2 = HTTP_BASE + "card/upCardHeadv2";

    public final static String URL_ACTIVE_LOGIN_V2 = HTTP_BASE + "user/activeLoginv2";

    public final static String URL_REGIST_TEMPACCOUNT_V2 = HTTP_BASE + "user/registTempAccountv2";

    public final static String URL_PREACTIVE_LOGIN_V2 = HTTP_BASE + "user/preActiveLoginv2";

    public final static String URL_RESET_MOBILE_SMSCODE = HTTP_BASE + "user/resetMobileSmsCode";

    public final static String URL_USERINFO_REFRESH_V2 = HTTP_BASE + "user/userinfoRefreshv2";

    public final static String URL_UP_USER_HEAD_V2 = HTTP_BASE + "user/upUserHeadv2";

    public final static String URL_QUERY_CARD_BACKGROUND_V2 = HTTP_BASE + "card/queryCardBackgroundv2";

    public final static String URL_QUERY_HOT_CARD_BACKGROUND_V2 = HTTP_BASE + "card/queryHotCardBackgroundv2";

    public final static String URL_QUERY_YZX_V2 = HTTP_BASE + "card/queryYzxv2";

    public final static String URL_QUERY_YZX_UPDATE_TIME_V2 = HTTP_BASE + "card/queryYzxUpdateTimev2";

    public final static String URL_COPY_YZX = HTTP_BASE + "card/copyYzx";

    public final static String URL_DELETE_YZX = HTTP_BASE + "card/deleteYzx";

    public final static String URL_QUERY_INFO_V2 = HTTP_BASE + "card/queryInfov2";

    public final static String URL_CREATE_CARD_V2 = HTTP_BASE + "card/createCardv2";

    public final static String URL_DELETE_CARD_V2 = HTTP_BASE + "card/deleteCardv2";

    public final static String URL_UPDATE_CARD_V2 = HTTP_BASE + "card/updateCardv2";

    /**
     * This path sits directly under HTTP_BASE, with no user/ or card/ segment.
     */
    public final static String URL_MAKE_IN = HTTP_BASE + "designApply";

    public final static String URL_UP_ERRORLOG_V2 = HTTP_BASE + "card/upErrorLogv2";

    public final static String URL_UNBIND_WX = HTTP_BASE + "user/unBindWx";

    public final static String URL_QUERY_XCXCARD = HTTP_BASE + "card/queryXcxCard";

    public final static String URL_APP_BIND_WX = HTTP_BASE + "user/appBindWx";

    public final static String URL_LOGIN_WX_APP = HTTP_BASE + "user/loginWxApp";

    /**
     * Full preview address on a www subdomain, written as one literal, so changing HOST leaves it
     * as it is.
     */
    public final static String URL_EXMPLE = "https://www.app-host.example/show/preview?id=9YhrWebIQ5a251R2TPnTNA";

    public final static String URL_EXPORT_CARD = HTTP_BASE + "card/exportCard";

    public final static String URL_SET_WXCARDSHARE = HTTP_BASE + "card/setWxCardShare";

    /**
     * Resolves to the same address as URL_SET_WXCARDSHARE.
     */
    public final static String URL_SET_WXCARDSHARE_TEST = HTTP_BASE + "card/setWxCardShare";

    public final static String URL_GET_WXCARDSHARE = HTTP_BASE + "card/getWxCardShare";

    public final static String URL_SET_WX_CARD_SHARE_V2 = HTTP_BASE + "card/setWxCardSharev2";

    public final static String URL_GET_WX_CARD_SHARE_V2 = HTTP_BASE + "card/getWxCardSharev2";

    //获取同步时间
    public final static String URL_GET_SYNCLOG = HTTP_BASE + "card/getSyncLogEx";
    //更新同步时间
    public final static String URL_SET_SYNCLOG = HTTP_BASE + "card/setSyncLogEx";
    //获取同步文件
    public final static String URL_GET_SYNCDATA = HTTP_BASE + "card/getSyncDataEx";

    /**
     * Second forms of the sync endpoints above; the older ones end in Ex, and these end in Exv2.
     */
    public final static String URL_SET_SYNCLOG_EX_V2 = HTTP_BASE + "card/setSyncLogExv2";

    public final static String URL_GET_SYNCLOG_EX_V2 = HTTP_BASE + "card/getSyncLogExv2";

    public final static String URL_GET_SYNCDATA_EX_V2 = HTTP_BASE + "card/getSyncDataExv2";

    public final static String URL_QUERY_STARTPAGE = HTTP_BASE + "card/queryStartpage";

    /**
     * Same address as UPDATE_VERSION.
     */
    public final static String URL_QUERY_APP_VERSION = HTTP_BASE + "card/queryAppVersion";

    public final static String URL_MEETING_NEWS = "https://" + "hyt.app-host.example" + "/news/news-list/";

    public final static String URL_QUERY_MEETING = "https://" + "hyt" + "." + "app-host.example/mobile/queryMeeting";


    //modelFile
    public static final String URL_LOCAL_TAMPLATE_IMG = HTTP_IP + "/mobile/static/image5/";
    public static String URL_ASSETS_CARD_TEMPLATE1 = "file:///android_asset/card_template_1.html";
    public static String URL_ASSETS_CARD_TEMPLATE2 = "file:///android_asset/card_template_2.html";
    public static String URL_ASSETS_CARD_TEMPLATE3 = "file:///android_asset/card_template_3.html";
    public static String URL_ASSETS_CARD_TEMPLATE4 = "file:///android_asset/card_template_4.html";
    public static String URL_ASSETS_MEETING = "file:///android_asset/meeting.html";
    public static String URL_ASSETS_YZX = "file:///android_asset/yzx.html";

    /**
     * Built from HTTP_IP with "/mobile/" spelled out, which gives the same prefix as HTTP_BASE.
     */
    public static String URL_HELP_CENTER = HTTP_IP + "/mobile/static/client-help/help.html";
}
