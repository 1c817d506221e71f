/*
 * Lifecycle bridge between the QuickSDK framework and the SQGamesSdk channel SDK.
 * onApplicationInit must run first, because it stores the application context that getResId uses
 * and builds the log tag that the other adapters copy. Each activity callback logs and then
 * forwards to the matching SQGamesSdk method, except onPause and onActivityResult, which only log.
 * One shared instance is served through a lazily loaded holder class.
 */
package com.quicksdk.apiadapter.jiongyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eldenix.sdk.SQGamesSdk;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;

public class ActivityAdapter implements IActivityAdapter {
    /**
     * Built as "channel." plus the configured quicksdk_channel_name. The other adapters copy it
     * when they are created, so their copy is the empty string if they exist before
     * onApplicationInit.
     */
    public static String tag = "";
    private static Context mContext;

    @Override
    public void onApplicationInit(Context applicationContext) {
        mContext = applicationContext;
        tag = "channel." + AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
        Log.i(tag, "onApplicationInit");
    }

    @Override
    public void onCreate(Activity activity) {
        Log.i(tag, "onCreate");
        SQGamesSdk.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Log.i(tag, "onStart");
        SQGamesSdk.getInstance().onStart(activity);
    }

    @Override
    public void onResume(final Activity activity) {
        Log.i(tag, "onResume");
        SQGamesSdk.getInstance().onResume(activity);

    }

    @Override
    public void onPause(Activity activity) {
        Log.i(tag, "onPause");
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(tag, "onStop");
        SQGamesSdk.getInstance().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(tag, "onRestart");
        SQGamesSdk.getInstance().onRestart(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(tag, "onDestroy");
        // After any activity is destroyed, getResId has no context until onApplicationInit runs
        // again.
        mContext = null;
        SQGamesSdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(tag, "onNewIntent");
        SQGamesSdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(tag, "onActivityResult");
    }

    /**
     * Looks up a resource id by name and type, such as "layout", in the app's own package. It
     * returns 0 when no such resource exists and needs mContext to be set.
     */
    public static int getResId(String variableName, String resType) {
        return mContext.getResources().getIdentifier(variableName,
                resType, mContext.getPackageName());
    }

    public static ActivityAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    /**
     * The JVM loads this class, and so creates the single instance, on the first getInstance call.
     */
    private static class AdapterHolder {
        private static ActivityAdapter adapter = new ActivityAdapter();
    }
}
