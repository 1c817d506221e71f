/*
 * Runs the SDK login. On a first run an agreement dialog comes first, and both cancelling and
 * confirming it go on to showFragment. With the "hasLogin" extra set, it tries a quick login with
 * the most recent stored account and finishes on success. Otherwise, or if that login fails, it
 * clears the fragment stack and shows the account screen. Back is ignored throughout.
 */
package com.eldenix.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.eldenix.sdk.fragment.LoginFragment;
import com.eldenix.sdk.fragment.SdkFragmentManager;
import com.eldenix.sdk.manager.AccountManager;
import com.eldenix.sdk.manager.AgreementManager;
import com.eldenix.sdk.manager.LoginManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.view.AgreementDialog;

public class SdkLoginActivity extends FragmentActivity {

    public final String TAG = SdkLoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "init");
        super.onCreate(savedInstanceState);
        // 登陆过程中保持屏幕亮屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceMan.getLayoutId(this, SdkAppManager.getInstance().getResName("SDK_MAIN_ACTIVITY_LAYOUT")));
        // If the agreement check or dialog throws, login still goes on to showFragment.
        try {
            if (AgreementManager.getInstance().isFirst()) {
                AgreementManager.getInstance().showAgreementView(this, new AgreementDialog.DialogDismissCallback() {
                    @Override
                    public void onCancel() {
                        showFragment();
                    }

                    @Override
                    public void onConform() {
                        showFragment();
                    }
                });
            } else {
                showFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFragment();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("SDKLoginActivity onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("SDKLoginActivity onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the agreement dialog held by AgreementManager, so it is not left tied to a
        // finished activity.
        AgreementManager.getInstance().destroyDialog();
    }

    /**
     * Left empty, so back cannot leave login; the screen closes only when login finishes it.
     */
    @Override
    public void onBackPressed() {

    }

    private void autoLogin() {
        // This is null when no account has been stored, and then the user is sent to the account
        // screen.
        Account account = AccountManager.getInstance().getRecentlyLoginAccount(this);
        if (account != null) {
            LoginManager.getInstance().quickLoginRequest(this, account.getName(), account.getToken(), new SdkCallback() {
                @Override
                public void onFailure() {
                    goAccountUI();
                }

                @Override
                public void onFinished(String jsonData) {
                    // Success only finishes the activity; jsonData is not read here.
                    finish();
                }
            });
        } else {
            goAccountUI();
        }
    }

    private void goAccountUI() {
        // Restores the last login type, falling back to LOGIN_TYPE_ACCOUNT, into LoginFragment's
        // static field before the account screen opens.
        LoginFragment.currentLoginType = ApplicationPrefUtils.getInt(this, "KEY_LOGIN_TYPE", LoginFragment.LOGIN_TYPE_ACCOUNT);
        SdkFragmentManager.getInstance().fragmentSdkStackClear();
        SdkFragmentManager.getInstance().goFragmentView(this, SdkFragmentManager.ACCOUNT);
    }

    private void showFragment() {
        boolean isAutoLogin = getIntent().getBooleanExtra("hasLogin", false);
        // 快速登陆
        if (isAutoLogin) {
            autoLogin();
            return;
        }
        goAccountUI();
    }
}
