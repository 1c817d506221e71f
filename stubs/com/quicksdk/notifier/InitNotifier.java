/*
 * Stand-in for the QuickSDK host's init notifier (set by the game).
 */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
