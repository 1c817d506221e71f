/*
 * Stand-in for the QuickSDK host's logout notifier (set by the game).
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
