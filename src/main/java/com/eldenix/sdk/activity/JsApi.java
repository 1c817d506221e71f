/*
 * Exposes native actions to pages in the SDK's DWebView. Page script calls the
 * @JavascriptInterface methods directly, or names one through sdkCall, which checks it against
 * supportMethods and dispatches it. The host activity sets mPageUrl from its client's
 * onPageStarted, and isSdkPage tests that url, so opening apps and storing accounts work only
 * while one of the SDK's own pages is shown. Calls arrive off the main thread, so each method that
 * touches views, dialogs or toasts first posts its work to the web view or the main looper.
 */
package com.eldenix.sdk.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.eldenix.sdk.SQGamesSdk;
import com.eldenix.sdk.floatview.FloatViewManager;
import com.eldenix.sdk.manager.AccountManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.model.SdkJSResult;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.view.AccountImageDialog;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class JsApi {

    public static final String TAG = JsApi.class.getSimpleName();

    private final static String METHOD_SDKCLEARWEB = "sdkClearWeb";
    private final static String METHOD_SDKCLOSEBOX = "sdkCloseBox";
    private final static String METHOD_SDKCOPY = "sdkCopy";
    private final static String METHOD_SDKGETSCREEN = "sdkGetScreen";
    private final static String METHOD_SDKOPENAPP = "sdkOpenApp";
    private final static String METHOD_SDKSYNCACCOUNT = "sdkSyncAccount";
    private final static String METHOD_SDKRELOAD = "sdkReload";
    private final static String METHOD_SDKTOAST = "sdkToast";

    /**
     * These are the names sdkCall accepts; sdkLogout is not listed, so it is reached only as a
     * direct script call.
     */
    public String[] supportMethods = {
            METHOD_SDKCLEARWEB,
            METHOD_SDKCLOSEBOX,
            METHOD_SDKCOPY,
            METHOD_SDKGETSCREEN,
            METHOD_SDKOPENAPP,
            METHOD_SDKSYNCACCOUNT,
            METHOD_SDKRELOAD,
            METHOD_SDKTOAST
    };

    private Activity mActivity;
    private DWebView mWebView;
    // The page now shown, set by the web view's client as each page starts.
    private volatile String mPageUrl;

    public JsApi(Activity activity, DWebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    public void setPageUrl(String url) {
        mPageUrl = url;
    }

    /**
     * Whether the url is on the host of the SDK's own pages (float menu, find password, agreement).
     */
    public static boolean isSdkPage(String url) {
        // A null url, or one with no host such as "about:blank", gives false.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            for (String name : new String[]{"SDK_FLOAT_URL", "FIND_PWD_URL", "USER_AGREEMENT"}) {
                if (host.equalsIgnoreCase(Uri.parse(UrlManager.getInstance().getUrlByName(name)).getHost())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The match is exact and case-sensitive against supportMethods, and a null method gives false.
     */
    private boolean supportMethod(String method) {
        boolean support = false;
        for (String m : supportMethods) {
            if (m.equals(method)) {
                support = true;
                break;
            }
        }
        return support;
    }

    /**
     * For any supported method this runs it and returns an empty string. Otherwise it returns the
     * no-such-method result as a string. The methods' own outcomes are never returned.
     */
    public String sdkCall(String method, JSONObject arg) {
        String ret = "";
        if (!supportMethod(method)) {
            ret = new SdkJSResult<>().getNoSuchMethodResult(method).toString();
        } else {
            // The match above was exact, so equalsIgnoreCase here picks the same branch.
            if (method.equalsIgnoreCase(METHOD_SDKCLEARWEB)) {
                sdkClearWeb(arg);
            } else if (method.equalsIgnoreCase(METHOD_SDKCLOSEBOX)) {
                sdkCloseBox();
            } else if (method.equalsIgnoreCase(METHOD_SDKCOPY)) {
                // optString yields "" for a missing key, and sdkCopy and sdkToast treat that as
                // nothing to do.
                sdkCopy(arg.optString("msg"));
            } else if (method.equalsIgnoreCase(METHOD_SDKGETSCREEN)) {
                sdkGetScreen(arg);
            } else if (method.equalsIgnoreCase(METHOD_SDKOPENAPP)) {
                sdkOpenApp(arg.optString("msg"));
            } else if (method.equalsIgnoreCase(METHOD_SDKSYNCACCOUNT)) {
                sdkSyncAccount(arg);
            } else if (method.equalsIgnoreCase(METHOD_SDKRELOAD)) {
                sdkReload();
            } else if (method.equalsIgnoreCase(METHOD_SDKTOAST)) {
                sdkToast(arg.optString("msg"));
            }
        }
        return ret;
    }

    /**
     * Clears the web view's cache, disk files included, only when arg is non-null; the content of
     * arg is only logged.
     */
    @JavascriptInterface
    public void sdkClearWeb(JSONObject arg) {
        try {
            if (arg != null) {
                Logger.i(TAG, "----js call native function:" + METHOD_SDKCLEARWEB + ":" + arg.toString());
                if (mWebView != null) {
                    Logger.i("start clear web cache!");
                    // Bridge calls come on a background thread; the web view takes calls on its own.
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.clearCache(true);
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finishes the host activity directly, without the history walk that its back button does.
     */
    @JavascriptInterface
    public void sdkCloseBox() {
        Logger.i(TAG, "----js call native function:" + METHOD_SDKCLOSEBOX);
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * An empty message is skipped. The clipboard write runs on the calling thread, and only the
     * confirming toast moves to the UI thread.
     */
    @JavascriptInterface
    public void sdkCopy(final String msg) {
        Logger.i("JsApi", "----js call native function:" + METHOD_SDKCOPY);
        if (mActivity != null && !TextUtils.isEmpty(msg)) {
            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
            if (cmb != null) {
                ClipData myClip = ClipData.newPlainText(null, msg);
                cmb.setPrimaryClip(myClip);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast(mActivity, "已复制到剪贴板");
                    }
                };
                mActivity.runOnUiThread(r);
            }
        }
    }

    /**
     * Closes the web activity first, then runs the SDK logout against the context held by
     * SdkAppManager, which must be an Activity or the cast throws.
     */
    @JavascriptInterface
    public void sdkLogout() {
        Logger.i("JsApi", "----js call native function:sdkLogout");
        if (mActivity != null) {
            mActivity.finish();
            SQGamesSdk.getInstance().sdkLogout((Activity) SdkAppManager.getInstance().getContext());
        }
    }

    /**
     * Both account and pwd must be non-empty. The dialog is shown before its fields are set, and
     * is then marked as saved.
     */
    @JavascriptInterface
    public void sdkGetScreen(JSONObject arg) {
        try {
            if (arg != null) {
                Logger.i(TAG, "----js call native function:" + METHOD_SDKGETSCREEN + ":" + arg.toString());
                final String account = arg.optString("account");
                final String pwd = arg.optString("pwd");
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                    // The dialog is built on the main thread, as bridge calls come on a background one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AccountImageDialog dialog = new AccountImageDialog(SdkAppManager.getInstance().getContext());
                            dialog.showDialog();
                            dialog.setAccountInfo(account, pwd);
                            dialog.setTipsState(AccountImageDialog.STATE_SAVE_OK);
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * msg is passed to SDKUtil.openApp unchanged, and only while an SDK page is shown; anything
     * thrown is logged and dropped.
     */
    @JavascriptInterface
    public void sdkOpenApp(final String msg) {
        try{
            Logger.i("sdkOpenApp :" + msg);
            if (isSdkPage(mPageUrl)) {
                SDKUtil.openApp(SdkAppManager.getInstance().getContext(), msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * token may be "" when absent, since optString returns that, but an empty account name stores
     * nothing.
     */
    @JavascriptInterface
    public void sdkSyncAccount(JSONObject arg) {
        // Only the SDK's own pages may store an account.
        if (arg != null && isSdkPage(mPageUrl)) {
            try {
                Logger.i(TAG, "----js call native function:" + METHOD_SDKSYNCACCOUNT + ":" + arg.toString());

                String account = arg.optString("account");
                String token = arg.optString("token");

                if (!TextUtils.isEmpty(account)) {

                    // The name is saved as the account to show, then added with its token to the
                    // stored list, and then the float view is told to refresh.
                    ApplicationPrefUtils.setString(mActivity, "SHOW_ACCOUNT", account);
                    AccountManager.getInstance().addAccount(mActivity, new Account(account, token));
                    FloatViewManager.getInstance().notifyUpdate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops any load in progress before reloading the current page, with both calls run on the web
     * view's thread.
     */
    @JavascriptInterface
    public void sdkReload() {
        try{
            if (mWebView != null) {
                Logger.i("start sdkReload web !");
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.stopLoading();
                        mWebView.reload();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the page's own text as a toast; mActivity is used here without a null check, so it
     * must be set.
     */
    @JavascriptInterface
    public void sdkToast(final String msg) {
        Logger.i(TAG, "----js call native function:" + METHOD_SDKTOAST);
        if (!TextUtils.isEmpty(msg)) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showToast(mActivity, msg);
                }
            };
            mActivity.runOnUiThread(r);
        }
    }


}
