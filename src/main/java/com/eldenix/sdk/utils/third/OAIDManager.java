/*
 * Gets the device's OAID through the MSA SDK and keeps the last known value in private
 * SharedPreferences. init loads the SDK library. getDeviceIds stores the caller's listener,
 * returns any cached OAID at once, and starts the SDK, which reports back through OnSupport.
 * OnSupport turns empty or "null" values into an empty string; when the value differs from the
 * cache, it saves the value and passes it to the listener. init and getDeviceIds return at once
 * below Android 9.
 */
package com.eldenix.sdk.utils.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * 聚合获取OAID方法，返回结果不区分品牌。
 */
public class OAIDManager implements IIdentifierListener {
    /**
     * Can be called twice for one request: once with the cached value and once more if the SDK
     * reports a different one.
     */
    public interface AppIdsUpdater {
        void onReturnOAID(String oaid);
        void onError(String errorMsg);
    }

    private static OAIDManager instance = null;

    private static final String TAG = OAIDManager.class.getSimpleName();

    //OAID 文件名称
    private static final String NAME_FILE_OAID   = "FILE_PHONE_DEVICE_INFO";

    //OAID 数据存储信息
    private static final String NAME_SP_OAID   = "SP_PHONE_DEVICE_INFO";
    /**
     * The single preference key under which the OAID is cached.
     */
    private static final String KEY_SP_OAID    = "KEY_DEVICE_OAID";

    private Context mContext;
    /**
     * Holds the cached value after getDeviceIds, then the SDK's cleaned-up value after OnSupport.
     */
    private String mCachedOAID = "";
    private AppIdsUpdater listener;

    private OAIDManager(Context context) {
        this.mContext = context;
    }
    /**
     * Double-checked locking creates one instance; the first caller's context is kept and later
     * ones are ignored.
     */
    public static OAIDManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OAIDManager.class) {
                if (instance == null) {
                    instance = new OAIDManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 尝试从本地读取OAID，如果本地存在直接返回OAID结果；然后尝试从系统提供接口重新获取OAID
     */
    public void getDeviceIds(AppIdsUpdater listener) {
        // Replaces any earlier listener, even below Android 9; OnSupport reports to whichever
        // listener was stored last.
        this.listener = listener;

        //判断Android版本，小于9.0不支持
        if (!isAndroidVersionSupport()) {
            return;
        }

        //常规方法1: 尝试【优先】从本地缓存中获取 oaid 字段，如果有则直接返回结果
        mCachedOAID = getCachedOAID();
        // A cached value is delivered at once, but the SDK is still queried so that a changed OAID
        // can be reported later.
        if (!TextUtils.isEmpty(mCachedOAID)) {
            if (listener != null) {
                listener.onReturnOAID(mCachedOAID);
            }
        }

        //常规方法2: 尝试从系统获取 oaid 字段，对比并更新oaid或返回结果
        if (mContext == null){
            if (listener != null){
                listener.onError("context is NULL!");
            }
            return;
        }

        // The returned code picks an error message below. For example, 1008612 gives the
        // unsupported-device message, and any unlisted code gives the unknown-code text with its
        // number.
        int result = initMsaSdk(mContext);
        String strError = "";
        switch (result) {
            case 1008611:
                strError = "不支持的设备厂商";
                break;
            case 1008612:
                strError = "不支持的设备";
                break;
            case 1008613:
                strError = "加载配置文件出错";
                break;
            case 1008614:
                strError = "异步处理中，等待结果返回";
                break;
            case 1008615:
                strError = "反射调用出错";
                break;
            default: {
                strError = "未知错误码:" + result;
                break;
            }
        }
        Log.e(TAG, "[MSA] getDeviceIds result code" + result + ",msg: " + strError);
        // The mapped message goes to onError whatever code came back; the OAID itself arrives
        // separately through OnSupport.
        if (listener != null) {
            listener.onError(strError);
        }
    }

    /**
     * 初始化MSA SDK
     */
    public void init(Context context) {
        //判断Android版本，小于9.0不支持
        if (!isAndroidVersionSupport()) {
            return;
        }

        try {
            JLibrary.InitEntry(context);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @return 调用MSA SDK执行OAID获取流程，返回结果码。
     */
    private int initMsaSdk(Context context) {
        // Passes this object as the SDK listener, so the result arrives in OnSupport.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    /**
     * 判断Android版本是否大于等于9.0，OAID要求Android 9.0起步
     */
    private boolean isAndroidVersionSupport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.w(TAG, "当前机型 < 9.0 ，暂不获取OAID");
            return false;
        }
        return true;
    }

    /**
     * @return 获取缓存的OAID，保存于SharedPreferences中。
     */
    private String getCachedOAID() {
        String cached = getString(mContext, KEY_SP_OAID, "");
        // A stored literal "null", in any letter case, counts as no value.
        if (cached.toLowerCase().equals("null")) {
            cached = "";
        }
        return cached;
    }

    /**
     * @return 用于读写OAID的SharedPreferences对象。
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME_SP_OAID, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def){
        return getSharedPreferences(context).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // a read straight after sees the new value.
        editor.apply();
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier){
        // A null supplier leaves both the cache and the listener untouched.
        if (supplier == null){
            return;
        }

        mCachedOAID = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();

        StringBuilder builder = new StringBuilder();
        builder.append("support: ");
        if(isSupport) {
            builder.append("true");
        } else {
            builder.append("false");
        }
        builder.append("\n");
        builder.append("OAID:").append(mCachedOAID).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");

        String ids = builder.toString();
        Log.d(TAG, getClass().getSimpleName() + ",ids:" + ids);

        // For example, an SDK value of "NULL" becomes "". From here on, an empty string means
        // unknown.
        if (TextUtils.isEmpty(mCachedOAID) || "null".equals(mCachedOAID.toLowerCase())) {
            mCachedOAID = "";
        }

        // With no listener set, the new value is neither saved nor reported.
        if (listener != null) {
            // 检测结果是否与缓存的一致
            if (!getCachedOAID().equals(mCachedOAID)) {
                Log.w(TAG, "发现OAID有更新，缓存的OAID：" + getCachedOAID() + ",新的OAID：" + mCachedOAID);
                // 存在更新，则需要替换缓存中的OAID
                setString(mContext, KEY_SP_OAID, mCachedOAID);
                // 更新OAID
                listener.onReturnOAID(mCachedOAID);
            }
        }

    }
}
