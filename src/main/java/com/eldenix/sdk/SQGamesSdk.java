/*
 * Gives the game one process-wide object. The set*Callback methods file each callback in
 * CallbackManager under its CallbackType and return this for chaining. Every operation and
 * lifecycle call goes straight to one SQGamesSdkImpl. Callbacks belong before sdkInit, since the
 * impl fetches the INIT callback and calls it as soon as init succeeds.
 */
package com.eldenix.sdk;

import android.app.Activity;
import android.content.Intent;

import com.eldenix.sdk.callback.BaseGameSDKCallback;
import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.callback.CallbackType;
import com.eldenix.sdk.model.GameRoleInfo;
import com.eldenix.sdk.model.PayInfo;

/**
 * SDK entry point for the game: stores the result callbacks and hands every call on to
 * SQGamesSdkImpl.
 */
public class SQGamesSdk {
    /**
     * Created lazily by getInstance; the null check is repeated inside the lock so two first
     * callers still create only one object.
     */
    private static SQGamesSdk instance;
    private final SQGamesSdkImpl impl = new SQGamesSdkImpl();

    public static SQGamesSdk getInstance() {
        if (instance == null) {
            synchronized (SQGamesSdk.class) {
                if (instance == null) {
                    instance = new SQGamesSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Callbacks are stored in CallbackManager, not in this object, so every caller of getInstance
     * shares them.
     */
    public SQGamesSdk setInitCallback(BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(CallbackType.INIT, callback);
        return this;
    }

    public SQGamesSdk setLoginCallback(BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(CallbackType.LOGIN, callback);
        return this;
    }

    public SQGamesSdk setLogoutCallback(BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(CallbackType.LOGOUT, callback);
        return this;
    }

    public SQGamesSdk setPayCallback(BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(CallbackType.PAY, callback);
        return this;
    }

    public SQGamesSdk setExitCallback(BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(CallbackType.EXIT, callback);
        return this;
    }

    /**
     * The activity passed here becomes the SDK's context and is used to read the game id.
     */
    public void sdkInit(Activity activity) {
        impl.sdkInit(activity);
    }

    public void sdkLogin(Activity activity) {
        impl.sdkLogin(activity);
    }

    public void sdkLogout(Activity activity) {
        impl.sdkLogout(activity);
    }

    public void sdkGamePay(Activity activity, PayInfo payInfo) {
        impl.sdkGamePay(activity, payInfo);
    }

    public void sdkReportRoleInfo(Activity activity, GameRoleInfo roleInfo) {
        impl.sdkReportRoleInfo(activity, roleInfo);
    }

    public void sdkExit(Activity activity) {
        impl.sdkExit(activity);
    }

    /**
     * The game calls each hook from the matching method of its own activity; onResume and onStop
     * show and hide the floating view.
     */
    public void onCreate(Activity activity) {
        impl.onCreate(activity);
    }

    public void onStart(Activity activity) {
        impl.onStart(activity);
    }

    public void onResume(Activity activity) {
        impl.onResume(activity);
    }

    public void onStop(Activity activity) {
        impl.onStop(activity);
    }

    public void onRestart(Activity activity) {
        impl.onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        impl.onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        impl.onNewIntent(intent);
    }
}
