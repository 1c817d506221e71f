/*
 * Splash screen in the QuickSDK launch flow that shows a white background and, when the splash
 * stops, opens UnityPlayerActivity.
 */
package com.pellalix.channelsdk;

import android.content.Intent;
import android.graphics.Color;

import com.pellalix.unity.UnityPlayerActivity;
import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {
    // 背景色修改
    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public void onSplashStop() {
        Intent i = new Intent(SplashActivity.this, UnityPlayerActivity.class);
        startActivity(i);
        // Finishing removes the splash from the back stack, so Back from the game does not return
        // to it.
        finish();
    }
}
