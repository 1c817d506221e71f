/*
 * Holds the url scheme prefixes WebViewActivity checks to hand links to outside apps, plus the
 * default Referer it sends with pay page loads.
 */
package com.eldenix.sdk.activity;

/**
 * WebView url常量接口
 */
public interface IWebUrl {

    String SCHEME_HTTP = "http:";
    String SCHEME_HTTPS = "https:";

    String SCHEME_ALIPAY = "alipay://";
    String SCHEME_ALIPAYS = "alipays://";
    String SCHEME_WEIXIN = "weixin://";

    String SCHEME_TEL = "tel://";

    String SCHEME_QQ_GROUP = "mqqapi://";   // QQ群 || QQ
    String SCHEME_QQ_GROUP_API = "mqqopensdkapi://";
    String SCHEME_QQ = "mqq://";
    String SCHEME_QQ_API = "mqqwpa://";

    String SCHEME_MAILTO = "mailto://";

    String NAME_DEFAULT_REFERER_DEMAIN = "http://www.sdkhost.example";

}
