/*
 * Gathers small helpers for the SDK: showing a toast from any thread, and reading device and app
 * facts. These facts are IMEI, Android ID, language, channel ids from manifest meta-data, version,
 * screen resolution and app label. Most lookups turn a missing value or a failure into an empty
 * string or "0" rather than null. getUnionDeviceId joins getAndroidID with a locally stored UUID
 * and hashes the pair through Md5Util.
 */
package com.eldenix.sdk.utils.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.eldenix.sdk.view.ToastView;

import java.util.Locale;

/**
 * 通用工具：toast 及设备信息
 */
public class CommonUtils {

    /**
     * Meta-data keys that getChannel reads from the manifest's application element.
     */
    private static final String KEY_AGENT_ID = "ELDENIX.SDK.AGENTID";
    private static final String KEY_AGENT_PID = "ELDENIX.SDK.AGENTPID";

    /**
     * 在主线程通过 ToastView 显示提示
     */
    public static void showToast(final Context context, final String msg) {
        // On the main thread the toast shows immediately; from any other thread it is posted to
        // the main looper and appears after this method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastView.show(context, msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastView.show(context, msg);
                }
            });
        }
    }

    /**
     * IMEI；没有 READ_PHONE_STATE 权限或取不到时为 ""
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getDeviceId(Context context) {
        try {
            // The permission is checked for this process's pid and uid before the telephony
            // service is touched; without it the result is "".
            if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm == null ? null : tm.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (Exception e) {
            // Android 10 起普通应用读取 IMEI 会抛 SecurityException
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 渠道信息：{AGENTID, AGENTPID}，取自 AndroidManifest 的 application meta-data，缺省为 "0"
     */
    public static String[] getChannel(Context context) {
        // Both entries default to "0", and each is replaced only when its own key is present, so
        // one can be set while the other stays "0".
        String[] channel = new String[]{"0", "0"};
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                if (bundle.containsKey(KEY_AGENT_ID)) {
                    // String.valueOf also covers non-string values, since the manifest parser
                    // stores numeric meta-data as numbers; for example, a value 1001 arrives as an
                    // Integer and becomes "1001".
                    channel[0] = String.valueOf(bundle.get(KEY_AGENT_ID));
                }
                if (bundle.containsKey(KEY_AGENT_PID)) {
                    channel[1] = String.valueOf(bundle.get(KEY_AGENT_PID));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks only for basic package info; a package without a versionName yields "".
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 设备唯一码：Android ID 与本地保存的 UUID 合并后取 MD5
     */
    public static String getUnionDeviceId(Context context) {
        // The result is 32 lowercase hex characters; when the Android ID is empty, the hash
        // depends only on the UUID.
        return Md5Util.md5(getAndroidID(context) + DeviceUUIDFactory.getInstance(context).getDeviceUUID());
    }

    /**
     * 分辨率，如 "1080x1920"
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        // String.valueOf turns the CharSequence label, which may carry styling, into a plain
        // String.
        return String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
    }
}
