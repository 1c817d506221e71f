/*
 * Transport contract with one method per HTTP verb, each taking a url, request headers, parameters
 * and a raw NetworkCallback for the response.
 */
package com.eldenix.sdk.network;

import java.util.Map;

public interface Network {

    void get(String url, Map<String, String> headers, Map<String, Object> params, NetworkCallback listener);

    void post(String url, Map<String, String> headers, Map<String, Object> params, NetworkCallback listener);

    void put(String url, Map<String, String> headers, Map<String, Object> params, NetworkCallback listener);

    void delete(String url, Map<String, String> headers, Map<String, Object> params, NetworkCallback listener);

}
