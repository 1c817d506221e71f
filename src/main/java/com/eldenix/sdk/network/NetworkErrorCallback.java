/*
 * Two error paths: a server error carries result text, a network error carries none.
 */
package com.eldenix.sdk.network;

/**
 * 网络错误回调
 */
public interface NetworkErrorCallback {

    void onServerError(String result);

    void onNetworkError();

}
