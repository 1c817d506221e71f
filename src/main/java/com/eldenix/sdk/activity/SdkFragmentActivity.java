/*
 * Hosts one SDK fragment, either pay or the one named TRUMPET, chosen by the intent's
 * FRAGMENT_TYPE extra after SdkFragmentManager's stack is cleared. For pay, the float view is
 * hidden while the screen is up and brought back in onDestroy. Backing out of pay reports a
 * failure to the PAY callback.
 */
package com.eldenix.sdk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.callback.CallbackType;
import com.eldenix.sdk.callback.StatusCode;
import com.eldenix.sdk.floatview.FloatViewManager;
import com.eldenix.sdk.fragment.SdkFragmentManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;

public class SdkFragmentActivity extends FragmentActivity {
    public final String TAG = SdkFragmentActivity.class.getSimpleName();

    /**
     * Read from the intent in showFragment; it is 0 when the extra is absent, and then neither
     * fragment is shown.
     */
    private int fragmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.i(TAG, "FragmentInit");
        super.onCreate(savedInstanceState);

        setContentView(ResourceMan.getLayoutId(this, SdkAppManager.getInstance().getResName("SDK_MAIN_ACTIVITY_FRAGMENT_LAYOUT")));
        showFragment();
    }

    @Override
    protected void onDestroy() {

        // This runs for every type, not only pay, so the float view is shown on each exit.
        FloatViewManager.getInstance().showFloatView(SdkAppManager.getInstance().getContext());
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back is swallowed on the TRUMPET screen, so that screen cannot be left this way.
        if (fragmentType == SdkFragmentManager.TRUMPET) {
            return;
        } else if (fragmentType == SdkFragmentManager.PAY) {
            // 点击返回键调用支付失败回调
            CallbackManager.getInstance().getCallback(CallbackType.PAY).onFailure(StatusCode.PAY_FAIL, "支付取消");
        }
        // This runs after the failure callback, so the game hears of the cancel before the screen
        // closes.
        super.onBackPressed();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void showFragment() {

        SdkFragmentManager.getInstance().fragmentSdkStackClear();
        fragmentType = getIntent().getIntExtra(SdkFragmentManager.FRAGMENT_TYPE, 0);
        if (fragmentType == SdkFragmentManager.PAY) {
            FloatViewManager.getInstance().hideFloatView();
            SdkFragmentManager.getInstance().goFragmentView(SdkFragmentActivity.this, SdkFragmentManager.PAY);
            return;
        } else if (fragmentType == SdkFragmentManager.TRUMPET) {
            SdkFragmentManager.getInstance().goFragmentView(SdkFragmentActivity.this, SdkFragmentManager.TRUMPET);
            return;
        }
    }
}
