/*
 * Resolves named endpoint addresses by reading static String fields from a class whose name
 * SdkAppManager.init passes in, then builds or opens the pages that use them. getFloatViewURL
 * signs the current user's identifiers with an MD5 digest and adds a path chosen by the float menu
 * index. startGameBox launches the box app or falls back to its download link in a browser, and
 * startWebView opens a URL in WebViewActivity. Until setUrlClazzName runs, every name resolves to
 * the empty string.
 */
package com.eldenix.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldenix.sdk.activity.WebViewActivity;
import com.eldenix.sdk.floatview.FloatMenuItem;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.NetworkUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.Md5Util;
import com.eldenix.sdk.utils.util.SDKUtil;

import java.lang.reflect.Field;

public class UrlManager {
    private static UrlManager instance;
    private String mUrlClazzName;
    /**
     * Static, so the class loaded by the first successful lookup stays for the process, and later
     * lookups ignore the className they are given.
     */
    private static Class<?> mClazz;

    /**
     * Lazily creates the single instance, taking the class lock only while it is still null.
     */
    public static UrlManager getInstance() {
        if (instance == null) {
            synchronized (UrlManager.class) {
                if (instance == null) {
                    instance = new UrlManager();
                }
            }
        }

        return instance;
    }

    public void setUrlClazzName(String urlClazzName) {
        this.mUrlClazzName = urlClazzName;
    }

    /**
     * 获取平台接口地址
     *
     * @param fieldName
     * @return
     */
    public String getUrlByName(String fieldName) {
        return getUrlByName(mUrlClazzName, fieldName);
    }

    /**
     * 获取平台接口地址
     *
     * @param className
     * @param fieldName
     * @return
     */
    private String getUrlByName(String className, String fieldName) {
        String value = "";
        try {
            // An empty class or field name returns "" before any reflection happens.
            if (TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName)) {
                return value;
            }
            if (mClazz == null) {
                mClazz = Class.forName(className);
            }
            Field field = mClazz.getDeclaredField(fieldName.trim());
            // A missing or unreadable field lands in the catch and returns ""; a field holding
            // null gives the text "null".
            value = String.valueOf(field.get(null));
        } catch (Exception e) {
            Logger.e("getUrlValue fail, fieldName:" + fieldName);
        }
        return value;
    }

    /**
     * 返回浮标页面的url
     *
     * @param type
     * @return
     */

    public String getFloatViewURL(int type) {
        Bundle params = new Bundle();

        String baseUrl = getUrlByName("SDK_FLOAT_URL");
        String userid = UserInformation.getInstance().getmUser().getLogin_account();
        String pid = UserInformation.getInstance().getData_agent_id();
        String puid = UserInformation.getInstance().getData_agent_pid();
        String gid = UserInformation.getInstance().getData_game_id();
        String sid = UserInformation.getInstance().getData_server_id();
        // Seconds since the epoch; the same value goes into the time parameter and into the
        // signature.
        long time = System.currentTimeMillis() / 1000;

        params.putString("userid", userid);
        params.putString("pid", pid);
        params.putString("puid", puid);
        params.putString("gid", gid);
        params.putString("sid", sid);
        params.putLong("time", time);
        // MD5 over userid, pid, puid, time and the SGIN_KEY field, joined in that order with no
        // separators; gid and sid are sent but not signed. Example: userid "u1", pid "2", puid "3"
        // and time 1700 give md5("u1231700" + key).
        params.putString("sign", Md5Util.md5(userid + pid + puid + time + getInstance().getUrlByName("SGIN_KEY")));

        String tail = "";

        // The game box and unknown types add no path and give the bare float URL.
        switch (type) {
            case FloatMenuItem.FLOAT_MENU_INDEX_GIFT:
                tail = "/gift_bag";
                break;
            case FloatMenuItem.FLOAT_MENU_INDEX_NOTICE:
                tail = "/news";
                break;
            case FloatMenuItem.FLOAT_MENU_INDEX_SERVICE:
                tail = "/customer";
                break;
            case FloatMenuItem.FLOAT_MENU_INDEX_AWARD:
                tail = "/welfare";
                break;
            case FloatMenuItem.FLOAT_MENU_INDEX_SHARE:
                tail = "/get_mp";
                break;
            default:
                break;
        }
        // For example, the notice index gives the SDK_FLOAT_URL value followed by /news.
        baseUrl += tail;

        HttpRequestEntity httpEntity = new HttpRequestEntity(params, false);

        // The signed parameters are joined onto baseUrl by NetworkUtils to form the final address.
        return NetworkUtils.parseMap2URLParams(baseUrl, httpEntity);
    }

    /**
     * If the box app cannot be opened, its configured download URL goes to a browser; both steps
     * use the Context stored via SdkAppManager.setContext.
     */
    public void startGameBox() {
        boolean openApp = SDKUtil.openApp(SdkAppManager.getInstance().getContext(),
                InitConfigManager.getInstance().getBoxPackageName());
        if (!openApp) {
            downloadByBrowser(SdkAppManager.getInstance().getContext(),
                    InitConfigManager.getInstance().getBoxPackageDownUrl());
        }
    }

    /**
     * 通过系统浏览器打开下载地址
     *
     * @param context
     * @param downLoadUrl
     */
    public void downloadByBrowser(Context context, String downLoadUrl) {
        //系统浏览器
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // CATEGORY_BROWSABLE limits the match to activities that may be opened from web links.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri content_url = Uri.parse(downLoadUrl);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    public void startWebView(Context context, String url, String title, Bundle bundle) {
        // A null context or empty URL returns without opening anything.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Logger.i("new startWebView url=" + url);

        Intent webIntent = new Intent(context, WebViewActivity.class);
        webIntent.putExtra("url", url);
        webIntent.putExtra("title", title);
        // Extras from bundle are added after url and title, so keys with those names in it replace
        // them.
        if (bundle != null) {
            webIntent.putExtras(bundle);
        }

        context.startActivity(webIntent);
    }
}
