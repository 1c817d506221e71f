/*
 * General Android helpers used across the SDK: serialising a Bundle to JSON, dismissing dialogs
 * only while their host Activity is alive, and reading SIM and subscriber state. They also check
 * foreground processes and Activity liveness, throttle repeated clicks, launch other apps and show
 * toasts. Most methods are stateless; the click throttle keeps one static timestamp shared by
 * every caller. Several checks branch on API 17 because Activity.isDestroyed exists only from that
 * level, so older devices test isFinishing alone.
 */
package com.eldenix.sdk.utils.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {

    public static final String TAG = SDKUtil.class.getSimpleName();

    //读取bundle的所有key-value 到json字符串中
    public static String bundle2Json(Bundle bundle) {
        // The bundle must be non-null. A key whose value JSONObject rejects is logged and left
        // out, and the remaining keys are still written.
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // From API 19, JSONObject.wrap turns arrays, collections and maps into JSON arrays
                // and objects; older devices store the raw value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } else {
                    json.put(key, bundle.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * 解决关闭对话框异常问题
     *
     * @param dialog
     */
    public static void dismissWithCheck(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {

            // Assumes the dialog's context is a ContextWrapper. Unwrapping it finds the Activity
            // that owns the dialog window, since dismissing a dialog after its Activity is
            // finishing or destroyed can throw.
            Context baseContext = ((ContextWrapper) dialog.getContext()).getBaseContext();

            if (baseContext instanceof Activity) {
                Activity realActivity = (Activity) baseContext;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!realActivity.isFinishing() && !realActivity.isDestroyed()) {
                        dismissWithTryCatch(dialog);
                    }
                } else {
                    if (!realActivity.isFinishing()) {
                        dismissWithTryCatch(dialog);
                    }
                }
            } else {
                // Any other base context is dismissed directly, still guarded by the try/catch.
                dismissWithTryCatch(dialog);
            }
        }
    }

    /**
     * Swallows every exception from dismiss, so a failed dismissal is silent.
     */
    private static void dismissWithTryCatch(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (final IllegalArgumentException e) {
            // Do nothing.
        } catch (final Exception e) {
            // Do nothing.
        }
    }

    /***
     * 根据IMSI获取运营商
     */
    public static String getOperator(Context context) {

        // getTelImsi returns "" without READ_PHONE_STATE or for a short IMSI, which falls through
        // to the unknown result.
        String imsi = getTelImsi(context);
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                // 中国移动
                return "中国移动";
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                // 中国联通
                return "中国联通";
            } else if (imsi.startsWith("46003") || imsi.startsWith("46011") || imsi.startsWith("46005")) {
                // 中国电信
                return "中国电信";
            }
        }

        return "未知";
    }

    /**
     * Returns true only when a process with exactly this name is listed at foreground importance.
     * A background process or a null list gives false.
     */
    public static boolean getRunningAppProcesses(Context context, String processName) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.equals(processName)) {
                    isAppRunning = true;
                    break;
                }
            }
        }
        return isAppRunning;
    }

    public static boolean getSIMState(Activity activity) {

        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        /**
         * TelephonyManager.SIM_STATE_ABSENT 没有 SIM 卡
         * TelephonyManager.SIM_STATE_UNKNOWN 未知状态
         * TelephonyManager.SIM_STATE_NETWORK_LOCKED 锁定状态
         * TelephonyManager.SIM_STATE_PIN_REQUIRED PIN 状态，SIM 卡的 PIN 码未解锁
         * TelephonyManager.SIM_STATE_PUK_REQUIRED PUK 状态，只能使用 PUK 码解锁
         * TelephonyManager.SIM_STATE_READY 就绪状态
         */
        int simState = telephonyManager.getSimState();

        // Any state other than READY, including absent, PIN-locked or unknown, returns false.
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Every path returns either "" or a 15-character string; without READ_PHONE_STATE the initial
     * "" is returned.
     */
    public static String getTelImsi(Context context) {
        String imsi = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
            // An IMSI of 15 characters or more gives its first 15; a shorter or empty one
            // returns "".
            if (!TextUtils.isEmpty(imsi) && imsi.length() >= 15) {

                // 提取IMSI前15位
                return imsi.substring(0, 15);
            } else {
                return "";
            }
        }

        return imsi;
    }

    public static boolean isActivityRunning(Context context) {
        boolean isRunning = false;

        // A non-Activity context always gives false. Below API 17 any Activity counts as running,
        // even one that is finishing, unlike isValidActivity, which checks isFinishing there.
        if (context instanceof Activity) {
            isRunning = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                    isRunning = false;
                }
            }
        }

        return isRunning;
    }

    //判断当前Activity是否可用
    public static boolean isValidActivity(Activity activity) {
        // Null, finishing or (from API 17) destroyed Activities are invalid, and each rejection is
        // logged with the flags that caused it.
        boolean isValid = true;
        if (activity == null) {
            Logger.e(TAG, "isValidActivity Activity is null!");
            isValid = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Marked invalid when the Activity is finishing or destroyed.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    isValid = false;
                    Logger.e(TAG, "isValidActivity Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing() + " isDestroyed-->" + activity.isDestroyed());
                }
            } else {
                if (activity.isFinishing()) {
                    Logger.e(TAG, "isValidActivity Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing());
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    /**
     * Timestamp of the previous isFastClick call, shared by all callers, so taps on different
     * views throttle one another.
     */
    private static long lastClickTime = 0;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // The timestamp is updated on both branches. With taps at 10000, 10500 and 11000 ms, the
        // first returns false and the next two true, since each 500 ms gap is measured from the
        // previous tap rather than from the last accepted one.
        if (time - lastClickTime < 600) {
            lastClickTime = time;
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 判断字符串是否是电话号
     */
    public static boolean isPhoneNum(String num) {
        // Only the trimmed length of 11 and the leading "1" are tested, so " 12345678901 " passes.
        if (TextUtils.isEmpty(num) || num.trim().length() != 11 || !num.trim().startsWith("1")) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean openApp(Context context, String pkgName) {

        boolean result = false;

        PackageInfo packageInfo = null;
        try {
            // getPackageInfo serves as the installed check; a missing package only logs a warning
            // and returns false.
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("应用包名[" + pkgName + "]未找到，启动失败");
        }

        if (packageInfo != null) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            // An installed package without a launchable activity yields a null intent, which is
            // reported to the user as a toast.
            if (launchIntent == null) {
                CommonUtils.showToast(context, "启动应用失败[" + pkgName + "]");
            } else {
                context.startActivity(launchIntent);
                result = true;
            }
        }

        return result;
    }

    public static boolean openApp(Context context, String pkgName, String className) {
        // An empty class name falls back to the package's default launch intent.
        if (TextUtils.isEmpty(className)) {
            return openApp(context, pkgName);
        } else {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkgName, className));
                // The application context can start an activity only in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Returns true without checking the component exists.
                context.getApplicationContext().startActivity(intent);
                return true;
        }
    }

    public static void showToastByData(Context context, String message) {
        // A null context or an empty message is ignored without any toast.
        if (context != null && !TextUtils.isEmpty(message)) {
            CommonUtils.showToast(context, message);
        }
    }

    public static void showToastById(Context context, int resId) {
        if (context != null) {
            try {
                CommonUtils.showToast(context, context.getResources().getText(resId).toString());
            } catch (Exception e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    public static void showToastByName(Context context, String resName) {
        if (context != null && !TextUtils.isEmpty(resName)) {
            // The name is resolved to a string resource id through ResourceMan before delegating.
            showToastById(context, ResourceMan.getStringId(context, resName));
        }
    }
}
