/*
 * Stand-in for the QuickSDK host's extension-call result callback.
 */
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object result);
}
