/*
 * Starts the channel SDK and routes its results back to QuickSDK. init must run before login, pay
 * or exit can report results, because it registers one callback each for init, login, logout, pay
 * and exit on SQGamesSdk and then calls sdkInit. Channel failures are turned into
 * "code=...;msg=..." strings. Init and exit results go to QuickSDK's notifiers from here, while
 * login, logout and pay results go through UserAdapter and PayAdapter. Each notifier call is
 * skipped when QuickSDK has no notifier registered.
 */
package com.quicksdk.apiadapter.jiongyou;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.eldenix.sdk.SQGamesSdk;
import com.eldenix.sdk.callback.BaseGameSDKCallback;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {
    /**
     * Static, so it is copied from ActivityAdapter.tag once, when this class is loaded.
     */
    private static String tag = ActivityAdapter.tag;

    /**
     * Returned by isShowExitDialog and never changed in this class.
     */
    private boolean channelHasExitDialog = true;

    @Override
    public void init(final Activity activity) {
        Log.d(tag, "init");
        try {
            // The setters are chained, each returning the SDK object, so all five callbacks are in
            // place before sdkInit runs.
            SQGamesSdk.getInstance().setInitCallback(new BaseGameSDKCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    // For example, code 2 with msg "timeout" is reported as "code=2;msg=timeout".
                    initFailed("code=" + code + ";msg=" + msg);
                }

                @Override
                public void onSuccess(int code, Bundle bundle) {
                    initSuccessed();
                }
            }).setLoginCallback(new BaseGameSDKCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    UserAdapter.getInstance().loginFailed("code=" + code + ";msg=" + msg);
                }

                @Override
                public void onSuccess(int code, Bundle bundle) {
                    // The channel username is passed to UserAdapter as both the user id and the
                    // user name, together with the channel token.
                    String userID = bundle.getString("username");
                    String token = bundle.getString("token");
                    bundle.getBoolean("isAdult");
                    UserAdapter.getInstance().loginSuccessed(activity, userID, userID, token);
                }
            }).setLogoutCallback(new BaseGameSDKCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    UserAdapter.getInstance().logoutFailed("code=" + code + ";msg=" + msg);
                }

                @Override
                public void onSuccess(int code, Bundle bundle) {
                    UserAdapter.getInstance().logoutSuccessed();
                }
            }).setPayCallback(new BaseGameSDKCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    PayAdapter.getInstance().payFailed("code=" + code + ";msg=" + msg);
                }

                @Override
                public void onSuccess(int code, Bundle bundle) {
                    // No order data is read from the bundle; PayAdapter reports the order it
                    // stored during its last pay call.
                    PayAdapter.getInstance().paySuccessed();
                }
            }).setExitCallback(new BaseGameSDKCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    exitFailed("code=" + code + ";msg=" + msg);
                }

                @Override
                public void onSuccess(int code, Bundle bundle) {
                    exitSuccessed();
                }
            });
            SQGamesSdk.getInstance().sdkInit(activity);
        } catch (Exception ex) {
            // An exception thrown while registering the callbacks or starting the SDK is reported
            // to ExCollector under INIT and then sent to the init notifier with the exception's
            // message.
            ExCollector.reportError(ex, ExNode.INIT);
            this.initFailed(ex);
        }
    }

    @Override
    public void exit(Activity activity) {
        Log.d(tag, "exit");
        // Only an exception thrown by sdkExit is reported here; the channel's own result comes
        // back through the exit callback set in init.
        try {
            // 调用渠道SDK的退出接口
            SQGamesSdk.getInstance().sdkExit(activity);
        } catch (Exception ex) {
            ExCollector.reportError(ex, ExNode.EXIT);
            this.exitFailed(ex);
        }
    }

    @Override
    public boolean isShowExitDialog() {
        return this.channelHasExitDialog;
    }

    /**
     * Fixed version strings reported to QuickSDK for this adapter and for the channel SDK.
     */
    @Override
    public String getSdkSubVersion() {
        return "2";
    }

    @Override
    public String getChannelSdkVersion() {
        return "1.5";
    }

    @Override
    public void checkUpdate(Activity context) {
    }

    public void initSuccessed() {
        Log.d(tag, "init successed");
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    public void initFailed(Throwable ex) {
        Log.e(tag, "init failed");
        printThrowableInfo(ex);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            // ex.getMessage() can be null and is passed on as is, whereas initFailed(String) maps
            // a null message to "".
            QuickSDK.getInstance().getInitNotifier().onFailed(ex.getMessage(), "");
        }
    }

    public void initFailed(String errorMsg) {
        Log.e(tag, "init failed:" + errorMsg);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onFailed(errorMsg == null ? "" : errorMsg, "");
        }
    }

    public void exitSuccessed() {
        Log.d(tag, "exit successed");
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onSuccess();
        }
    }

    public void exitFailed(Throwable ex) {
        Log.e(tag, "exit failed");
        printThrowableInfo(ex);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onFailed(ex.getMessage(), "");
        }
    }

    public void exitFailed(String errorMsg) {
        Log.e(tag, "exit failed :" + errorMsg);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onFailed(errorMsg == null ? "" : errorMsg, "");
        }
    }

    /**
     * Writes the full stack trace into a string so it is logged as one Log.e entry between begin
     * and end markers; ex must not be null.
     */
    public static void printThrowableInfo(Throwable ex) {
        Log.e(tag, "====printThrowableInfo begin====");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Log.e(tag, writer.toString());
        Log.e(tag, "====printThrowableInfo end====");
    }

    public static SdkAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static SdkAdapter adapter = new SdkAdapter();
    }
}
