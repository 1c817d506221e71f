/*
 * Builds the ordered parameter map for a request, mostly from the UserInformation singleton. The
 * Bundle constructors chain into the three-argument one, which adds the packed device string
 * first, then pid, puid, gameid and sign, then the caller's Bundle entries. A later put of an
 * existing key replaces its value but keeps the key's first position. The JSON-string constructor
 * copies the top-level fields only and adds nothing else.
 */
package com.eldenix.sdk.model;

import android.os.Bundle;

import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.utils.util.Md5Util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestEntity extends LinkedHashMap<String, Object> implements Serializable {
    public HttpRequestEntity() {
        this(null, true);
    }

    public HttpRequestEntity(Bundle params) {
        this(params, true);
    }

    public HttpRequestEntity(Bundle params, boolean useDefaultParams) {
        this(params, useDefaultParams, false);
    }

    public HttpRequestEntity(Bundle params, boolean useDefaultParams, boolean useDeviceParams) {
        // This must come first because putDeviceParams clears the whole map, which would also drop
        // any default or Bundle entries already added.
        if (useDeviceParams) {
            putDeviceParams();
        }

        if (useDefaultParams) {
            String agent_id = UserInformation.getInstance().getData_agent_id();
            put("pid", agent_id);

            String puid = UserInformation.getInstance().getData_agent_pid();
            put("puid", puid);
            String data_game_id = UserInformation.getInstance().getData_game_id();
            put("gameid", data_game_id);
            // The sign is Md5Util.md5 of the agent id, the game id and the "SGIN_KEY" value,
            // joined with no separator. With agent id "12" and game id "34", the input starts
            // "1234". A null id joins as the text "null".
            String signKey = agent_id + data_game_id +
                    UrlManager.getInstance().getUrlByName("SGIN_KEY");
            String sign = Md5Util.md5(signKey);
            put("sign", sign);
        }

        if (params != null) {
            Set<String> keyList = params.keySet();
            for (String key : keyList) {
                Object value = params.get(key);
                // Null values and values whose text is empty become "". Anything else keeps its
                // type, so an Integer 0 stays Integer 0.
                if (value != null && !String.valueOf(value).isEmpty()) {
                    put(key, value);
                } else {
                    put(key, "");
                }
            }
        }
    }

    /**
     * Collects the device fields, joins their values with "|" and stores them as a single "deviceinfo" entry.
     */
    private void putDeviceParams() {
        put("IMEI", UserInformation.getInstance().getData_imei());
        put("ANDROIDID", UserInformation.getInstance().getData_android_id());
        put("LANGUAGE", UserInformation.getInstance().getData_language());
        put("MAC", UserInformation.getInstance().getData_mac());
        put("NET_TYPE", UserInformation.getInstance().getData_net_type());
        put("PACKAGE_NAME", UserInformation.getInstance().getData_package_name());
        put("OS_VERSION", UserInformation.getInstance().getData_os_version());
        put("OAID", UserInformation.getInstance().getData_oaid());
        put("PACKAGE_VERSION", UserInformation.getInstance().getData_package_version());
        put("PHONEBRAND", UserInformation.getInstance().getData_phone_brand());
        put("PHONEMF", UserInformation.getInstance().getData_phone_manufacturer());
        put("PHONE_MODEL", UserInformation.getInstance().getData_phone_model());
        put("SDK_VERSION", UserInformation.getInstance().getData_sdk_version());
        put("ACTIVATION_CODE", UserInformation.getInstance().getData_activation_code());
        put("DEVICE_CODE", UserInformation.getInstance().getData_device_code());
        put("RESOLUTION", UserInformation.getInstance().getData_screen_resolution());
        StringBuilder sBuilder = new StringBuilder();
        Set<String> keys = this.keySet();
        // Values join in the order of the puts above, since the map keeps insertion order. A null
        // field appends as "null".
        for (String key : keys) {
            sBuilder.append(get(key)).append("|");
        }
        // The map holds only the device keys here, so clearing it leaves "deviceinfo", put below,
        // as the single device entry.
        this.clear();
        // This drops the trailing separator, so "a|b|" becomes "a|b". The map always holds the
        // sixteen device keys at this point, so the builder is never empty.
        String deviceInfo = sBuilder.substring(0, sBuilder.length() - 1);
        put("deviceinfo", deviceInfo);
    }

    public HttpRequestEntity(String jsonString) {

        try {
            // If jsonString is malformed, this constructor throws before any put, so the map is
            // left empty and only a stack trace is printed.
            JSONObject json = new JSONObject(jsonString);
            JSONArray keyArray = json.names();
            for (int i = 0; keyArray != null && i < keyArray.length(); i++) {
                String key = keyArray.get(i).toString();
                Object value = json.opt(key);
                put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
