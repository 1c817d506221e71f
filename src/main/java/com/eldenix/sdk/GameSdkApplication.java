package com.eldenix.sdk;

import android.app.Application;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.third.OAIDManager;

/**
 * Application base for games using the SDK: registers the URL and resource-name classes and starts
 * the MSA device-id library.
 */
public class GameSdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Both classes are registered here so names are resolved through them later.
        SdkAppManager.getInstance().init(this, UrlConfig.class, ResConfig.class);
        OAIDManager.getInstance(this).init(this);
    }
}
