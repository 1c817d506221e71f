/*
 * Carries out the SDK's operations for SQGamesSdk: screens open by starting SdkLoginActivity or
 * SdkFragmentActivity, results go back through the callbacks in CallbackManager, and login state
 * is read from the UserInformation singleton. The lifecycle hooks only set the app context and
 * show, hide or destroy the floating view.
 */
package com.eldenix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldenix.sdk.activity.SdkFragmentActivity;
import com.eldenix.sdk.activity.SdkLoginActivity;
import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.callback.CallbackType;
import com.eldenix.sdk.callback.StatusCode;
import com.eldenix.sdk.floatview.FloatViewManager;
import com.eldenix.sdk.fragment.SdkFragmentManager;
import com.eldenix.sdk.manager.DataReportManager;
import com.eldenix.sdk.manager.InitConfigManager;
import com.eldenix.sdk.manager.LoginManager;
import com.eldenix.sdk.manager.PermissionManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.GameRoleInfo;
import com.eldenix.sdk.model.PayInfo;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.notch.NotchScreenManager;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.view.ExitDialog;
import com.eldenix.sdk.view.LogoutDialog;

/**
 * The SDK's operations. It keeps no state of its own, so any instance does the same work.
 */
public class SQGamesSdkImpl {

    /**
     * Order matters: the context is set first so the managers below can use it, and phone info
     * must be read before the game id check.
     */
    public void sdkInit(Activity activity) {
        SdkAppManager.getInstance().setContext(activity);
        UserInformation.getInstance().initCellPhoneInfo(activity);
        // Without a game id initCellPhoneInfo has already reported the failure or asked for the
        // meta-data, so init does not report success.
        if (TextUtils.isEmpty(UserInformation.getInstance().getData_game_id())) {
            return;
        }
        // After the game id check passes, the notch, permission and remote init steps run, then
        // INIT success is reported at once without waiting for anything InitConfigManager.init may
        // start.
        NotchScreenManager.getInstance(activity).initCheckNotchScreen(activity);
        PermissionManager.getInstance(activity).initPermissions();
        InitConfigManager.getInstance().init(activity);
        CallbackManager.getInstance().getCallback(CallbackType.INIT).onSuccess(StatusCode.SUCCESS, new Bundle());
    }

    /**
     * Opens the login screen; after an earlier login it logs in again with the saved token.
     */
    public void sdkLogin(Activity activity) {
        Intent intent = new Intent(activity, SdkLoginActivity.class);
        // The AUTO_LOGIN preference, default false, goes to the login screen as the hasLogin
        // extra.
        intent.putExtra("hasLogin", ApplicationPrefUtils.getBoolean(activity, "AUTO_LOGIN", false));
        activity.startActivity(intent);
    }

    public void sdkLogout(Activity activity) {
        // The one-argument form logs out without asking.
        sdkLogout(activity, false);
    }

    /**
     * @param confirm true asks the user with LogoutDialog first
     */
    public void sdkLogout(final Activity activity, boolean confirm) {
        if (!confirm) {
            logout(activity);
            return;
        }
        // Cancel does nothing and calls no callback, so the game hears nothing back.
        new LogoutDialog(activity, new LogoutDialog.Callback() {
            @Override
            public void onConfirm() {
                logout(activity);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Sends the logout request, then removes the floating view right after that call returns.
     */
    private void logout(Activity activity) {
        LoginManager.getInstance().logoutRequest(activity);
        FloatViewManager.getInstance().destroyFloatView();
    }

    public void sdkGamePay(Activity activity, PayInfo payInfo) {
        // Paying needs a login; otherwise PAY fails with NOT_LOGIN and no screen opens.
        if (!UserInformation.getInstance().isLogin()) {
            CallbackManager.getInstance().getCallback(CallbackType.PAY).onFailure(StatusCode.NOT_LOGIN, "未登录");
            return;
        }
        Intent intent = new Intent(activity, SdkFragmentActivity.class);
        intent.putExtra(SdkFragmentManager.FRAGMENT_TYPE, SdkFragmentManager.PAY);
        // PayInfo is Serializable, which is what lets it ride in the intent as the payInfo extra.
        intent.putExtra("payInfo", payInfo);
        activity.startActivity(intent);
    }

    public void sdkReportRoleInfo(Activity activity, GameRoleInfo roleInfo) {
        // The server id is stored whether or not the user is logged in; the role itself is
        // reported only while logged in.
        UserInformation.getInstance().setData_server_id(roleInfo.getServerId());
        if (UserInformation.getInstance().isLogin()) {
            DataReportManager.getInstance().reportRoleUpdateData(activity, roleInfo);
        }
    }

    public void sdkExit(Activity activity) {
        // Confirm reports EXIT success and cancel reports EXIT failure with code -1, so the game
        // gets an answer either way.
        new ExitDialog(activity, new ExitDialog.Callback() {
            @Override
            public void onConfirm() {
                CallbackManager.getInstance().getCallback(CallbackType.EXIT).onSuccess(StatusCode.SUCCESS, new Bundle());
            }

            @Override
            public void onCancel() {
                CallbackManager.getInstance().getCallback(CallbackType.EXIT).onFailure(-1, "取消退出");
            }
        }).show();
    }

    public void onCreate(Activity activity) {
        // Points the SDK context at this activity, as sdkInit does.
        SdkAppManager.getInstance().setContext(activity);
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        // The floating view is shown on every resume and hidden on stop; only onDestroy or logout
        // destroys it.
        FloatViewManager.getInstance().showFloatView(activity);
    }

    public void onStop(Activity activity) {
        FloatViewManager.getInstance().hideFloatView();
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        FloatViewManager.getInstance().destroyFloatView();
    }

    public void onNewIntent(Intent intent) {
    }
}
