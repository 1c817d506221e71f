package com.eldenix.sdk;

/**
 * Platform addresses and the request sign key, read by name through UrlManager. The host comes
 * from the system property eldenix.sdk.host, so a run can point the SDK at another server.
 */
public class UrlConfig {
    public static final String HOST = System.getProperty("eldenix.sdk.host", "http://www.sdkhost.example");

    /**
     * A compile-time constant, so reading it neither loads this class nor fixes HOST.
     */
    public static final String SGIN_KEY = "eldenix_sdk_sign_key";

    public static final String INIT_URL = HOST + "/api/init";
    public static final String LOGIN_URL = HOST + "/api/login";
    public static final String REGISTER_URL = HOST + "/api/register";
    public static final String PHONE_LOGIN_URL = HOST + "/api/phone_login";
    public static final String QUICK_LOGIN_URL = HOST + "/api/quick_login";
    public static final String GET_AUTO_ACCOUNT = HOST + "/api/auto_account";
    public static final String GET_SMS_CODE_URL = HOST + "/api/sms_code";
    public static final String NOTICE_URL = HOST + "/api/notice";
    public static final String REALNAME_AUTH_URL = HOST + "/api/realname";
    public static final String PAY_TYPE_URL = HOST + "/api/pay_type";
    public static final String PAY_URL = HOST + "/api/pay";
    public static final String DATA_REPORT_ROLE_UPDATE = HOST + "/api/role_update";
    public static final String GET_XIAO_HAO_URL = HOST + "/api/trumpet_list";
    public static final String SET_XIAO_HAO_URL = HOST + "/api/trumpet_add";

    public static final String USER_AGREEMENT = HOST + "/agreement";
    public static final String FIND_PWD_URL = HOST + "/find_pwd";
    public static final String SDK_FLOAT_URL = HOST + "/float";
}
