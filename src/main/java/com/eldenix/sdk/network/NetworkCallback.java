/*
 * Low-level transport callback: a failure carries nothing, and a success carries a body of type T.
 */
package com.eldenix.sdk.network;

public interface NetworkCallback<T> {

    void onFailure();

    void onSuccess(T response);

}
