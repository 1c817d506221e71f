/*
 * Holds process-wide SDK setup. init records the Application, hands the URL constants class name
 * to UrlManager and keeps the resource constants class name, which getResName then uses to read
 * static fields by reflection. getContext returns whatever setContext last stored, and init does
 * not set it.
 */
package com.eldenix.sdk.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.eldenix.sdk.utils.util.Logger;

import java.lang.reflect.Field;

public class SdkAppManager {

    private static SdkAppManager instance;
    private Application application;
    private Context context;

    private String mResClazzName;

    private Class<?> mClazz;

    /**
     * Lazily creates the single instance, taking the class lock only while it is still null.
     */
    public static SdkAppManager getInstance() {
        if (instance == null) {
            synchronized (SdkAppManager.class) {
                if (instance == null) {
                    instance = new SdkAppManager();
                }
            }
        }

        return instance;
    }

    /**
     * Must run before getResName or any UrlManager lookup, since both read the class names stored
     * here; a null urlClazz or resClazz throws on getName.
     */
    public void init(Application application,Class urlClazz,Class resClazz) {
        this.application = application;
        //需要将类名传入
        UrlManager.getInstance().setUrlClazzName(urlClazz.getName());
        setResClazzName(resClazz.getName());
    }

    /**
     * 通过反射读取资源类中同名静态字段的值
     * @param fieldName
     * @return
     */
    private String getResName(String className, String fieldName) {
        // Empty names, a missing class or field, or a field that cannot be read all end here, with
        // the empty string returned.
        String value = "";
        try {
            if (TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName)) {
                return value;
            }
            // The class loaded by the first successful lookup is kept, so later calls reuse it
            // whatever className they pass.
            if (mClazz == null) {
                mClazz = Class.forName(className);
            }
            Field field = mClazz.getDeclaredField(fieldName.trim());
            // get(null) reads a static field, and String.valueOf turns a null value into the text
            // "null".
            value = String.valueOf(field.get(null));
        } catch (Exception e) {
            Logger.e("getResValue fail, fieldName:" + fieldName);
        }
        return value;
    }

    public Context getContext() {
        return context;
    }

    public String getResName(String fieldName) {
        return getResName(mResClazzName, fieldName);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setResClazzName(String resClazzName) {
        this.mResClazzName = resClazzName;
    }

}
