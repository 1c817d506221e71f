/*
 * Stand-in for the QuickSDK host's sign-in service: accepts the user as given.
 */
package com.quicksdk.net;

import android.app.Activity;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

public class Connect {

    private static final Connect INSTANCE = new Connect();

    private Connect() {
    }

    public static Connect getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, UserInfo user, LoginNotifier notifier) {
        if (notifier != null) {
            notifier.onSuccess(user);
        }
    }
}
