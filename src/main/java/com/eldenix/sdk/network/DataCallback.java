/*
 * Final callback for DoRequestUtils callers: a success value or error text.
 */
package com.eldenix.sdk.network;

public interface DataCallback<T> {
    void callbackSuccess(T data);
    void callbackError(String error);
}
