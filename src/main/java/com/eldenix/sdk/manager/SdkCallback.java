/*
 * Reports a request's result: the data string, or plain failure.
 */
package com.eldenix.sdk.manager;

public interface SdkCallback {
    void onFinished(String data);

    void onFailure();
}
