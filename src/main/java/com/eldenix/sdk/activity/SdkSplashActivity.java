/*
 * Shows the splash layout for a fixed 3000 ms, then calls the subclass's onSplashStop; back is
 * ignored in the meantime.
 */
package com.eldenix.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.eldenix.sdk.utils.util.ResourceMan;

public abstract class SdkSplashActivity extends Activity {

    private long splashTime = 3000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceMan.getLayoutId(this, "sdk_splash_layout"));
        startSplash();
    }

    private void startSplash() {
        // This Handler binds to the main looper because onCreate runs there, so onSplashStop runs
        // on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashStop();
            }
        }, splashTime);
    }

    public abstract void onSplashStop();

    @Override
    public void onBackPressed() {
        return;
    }
}
