/*
 * Stand-in for the QuickSDK host's user adapter interface (login, logout, role info).
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public interface IUserAdapter {
    void login(Activity activity);

    void logout(Activity activity);

    void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean enterGame);

    UserInfo getUserInfo(Activity activity);
}
