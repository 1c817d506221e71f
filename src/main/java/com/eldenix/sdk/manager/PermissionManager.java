package com.eldenix.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.eldenix.sdk.utils.permissions.IPermission;
import com.eldenix.sdk.utils.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Observable hub for permission state, built around one Activity and requesting the fixed
 * permission sets through it.
 */
public class PermissionManager extends Observable implements IPermission {

    private static PermissionManager instance;
    private Activity activity;

    public static String[] PERMISSIONS = new String[]{Manifest.permission
            .WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    public static String[] PERMISSIONS_CAMERA = new String[]{Manifest.permission
            .WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    // 用户权限 申请 权限回调 常量
    public static final int PERMISSION_REQUEST_CODE = 0x0;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * One instance for the process; each call hands it the caller's Activity, which the requests
     * then go through.
     */
    public static PermissionManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PermissionManager(activity);
        }
        instance.activity = activity;
        return instance;
    }

    private void goSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Log.d("PermissionManager", "getPackageName(): " + context.getPackageName());
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * Tells whether permission is already granted.
     */
    public static boolean selfPermissionGranted(Context context, String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;
        // Below API 23 no runtime check is made and the result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Apps targeting below API 23 get install-time grants, so the compat checker is used
            // there to reflect app-op state.
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                result = context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(context, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }
        Logger.i("permission：" + permission + ", granted: " + result);
        return result;
    }

    /**
     * 当没有获得所有权限时，返回false
     *
     * @param grantResults
     * @return
     */
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array comes from an interrupted request, in which nothing was granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public void initPermissions() {
        Logger.i("initPermissions()");
        requestPermissions();
    }

    /**
     * Tells whether the permission is not granted.
     *
     * @param permission
     * @return
     */
    public boolean lacksPermission(String permission) {
        return !selfPermissionGranted(activity, permission);
    }

    /**
     * @param permissions
     * @return 所有传入的权限都缺少时返回true
     */
    public boolean lacksPermissions(String... permissions) {
        // Starts true and ANDs each result, so this is true only when every permission is missing,
        // and true for an empty argument list.
        boolean lackPermissions = true;
        for (String permission : permissions) {
            lackPermissions = lackPermissions && lacksPermission(permission);
        }
        return lackPermissions;
    }

    /**
     * 权限变化通知,通知所有UI观察者，权限发生了改变
     *
     * @param errorType
     */
    public void noticePermissionChanged(int errorType) {
        // setChanged must come first, or notifyObservers returns without telling anyone.
        setChanged();
        notifyObservers(errorType);
    }

    /**
     * 用户权限处理,
     * 如果全部获取, 则直接过.
     * 如果权限缺失, 则提示Dialog.
     */
    public boolean requestCameraPermissions() {
        // Only the missing permissions are requested, so granted ones are not asked again.
        List<String> needPermissionList = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS_CAMERA.length; i++) {
            if (lacksPermission(PERMISSIONS_CAMERA[i])) {
                needPermissionList.add(PERMISSIONS_CAMERA[i]);
            }
        }
        // Returns true when a request went out, meaning the result will come through the
        // Activity's permission callback with PERMISSION_REQUEST_CODE_CAMERA_UPLOAD.
        if (needPermissionList.size() > 0) {
            requestRealPermissions(activity, needPermissionList.toArray(new String[needPermissionList.size()]),
                    PERMISSION_REQUEST_CODE_CAMERA_UPLOAD);
            return true;
        }
        return false;
    }

    /**
     * 用户权限处理,
     * 如果全部获取, 则直接过.
     * 如果权限缺失, 则提示Dialog.
     */
    public void requestPermissions() {
        // Concatenating an array logs its type and hash, not the permission names.
        Logger.i("requestPermissions:" + PERMISSIONS);
        List<String> needPermissionList = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (lacksPermission(PERMISSIONS[i])) {
                needPermissionList.add(PERMISSIONS[i]);
            }
        }
        // With nothing missing no request is made and no callback will arrive.
        if (needPermissionList.size() > 0) {
            requestRealPermissions(activity, needPermissionList.toArray(new String[needPermissionList.size()]),
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 请求权限
     *
     * @param activity
     * @param permissions 请求的权限
     * @param requestCode 请求权限的请求码
     */
    public void requestRealPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    // 提示用户该请求权限的弹出框

    /**
     * 提示各个权限申请的用途
     *
     * @param dialogMessage 本次弹窗的对话框内容
     */
    public void showPermissionDialog(final Context context, String dialogMessage) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage(dialogMessage + " 我们保证权限获取仅用于必要功能")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The context must be an Activity here or this cast throws when the button
                        // is pressed.
                        Activity activity = (Activity) context;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        // Opens this app's settings page; the result returns to the Activity with
                        // PERMISSION_REQUEST_CODE_SETTING.
                        activity.startActivityForResult(intent, PERMISSION_REQUEST_CODE_SETTING);
                        dialog.dismiss();
                    }
                })
                .create();
        // Not cancelable, so the only way out is the button that leaves for settings.
        dialog.setCancelable(false);
        dialog.show();
    }

}
