/*
 * Keeps one callback per callback type, as in CallbackType, in a static map so that SDK flows can
 * report results to the game. The map is created inside getInstance together with the singleton,
 * and both accessors lock on that instance.
 */
package com.eldenix.sdk.callback;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    private static volatile CallbackManager instance = null;
    private static Map<Integer,BaseGameSDKCallback> mCallbackMap = null;

    public static CallbackManager getInstance(){
        if ( instance == null){
            synchronized (CallbackManager.class){
                if ( instance == null){
                    mCallbackMap = new HashMap<>();
                    instance = new CallbackManager();
                }
            }
        }
        return instance;
    }


    /**
     * Never returns null: a type with no registered callback gets a fresh callback whose methods
     * do nothing, so results for that type are silently dropped.
     */
    public BaseGameSDKCallback getCallback(Integer type) {
        synchronized(this){
            return ((mCallbackMap.containsKey(type)) && (mCallbackMap.get(type) != null) )
                    ? mCallbackMap.get(type)
                    : new BaseGameSDKCallback() {
                @Override
                public void onFailure(int code, String msg) {

                }

                @Override
                public void onSuccess(int code, Bundle data) {

                }



            };

        }
    }



    /**
     * The first callback registered for a type wins and later calls for that type are ignored; a
     * null callback throws before the map is touched.
     */
    public void setCallback(int type, BaseGameSDKCallback callback) {
        synchronized(this){
            if (callback == null) {
                throw new RuntimeException("callback is null!");
            }
            if (!mCallbackMap.containsKey(type)) {
                mCallbackMap.put(type, callback);
            }
        }
    }
}
