/*
 * Keeps one process-wide set of app, channel and device identifiers plus login state, reached
 * through getInstance. initCellPhoneInfo fills most fields from the Context, the manifest
 * meta-data, android.os.Build and helper utilities. HttpRequestEntity later reads these fields
 * through the getters to build request parameters and its sign. The OAID arrives afterwards
 * through a callback. The server id, user and login flag change only through their setters, and
 * every setter overwrites its field without checks.
 */
package com.eldenix.sdk.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.callback.CallbackType;
import com.eldenix.sdk.callback.StatusCode;
import com.eldenix.sdk.network.NetworkUtils;
import com.eldenix.sdk.utils.third.OAIDManager;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.DeviceUUIDFactory;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.MacAddressUtil;

/**
 * 用户相关信息
 */
public class UserInformation {

    private static final String TAG = UserInformation.class.getSimpleName();

    private static UserInformation instance;
    /**
     * Monitor for the synchronized block in getInstance. A zero-length array is enough because
     * only its identity matters.
     */
    private static byte[] lock = new byte[0];

    // 游戏包的名称、应用的版本名称、IMEI、设备码、激活码、OAID
    private String data_package_name, data_package_version, data_imei, data_device_code, data_activation_code, data_oaid = "";
    // 游戏gameId、渠道id
    private String data_game_id, data_agent_id;
    // 系统版本号、SDK版本、网络类型
    private String data_os_version, data_sdk_version, data_net_type;
    // 手机厂商、品牌、型号
    private String data_phone_manufacturer, data_phone_brand, data_phone_model;
    // sdk初始化时间（秒级时间戳）、登录时间
    private long tcStartupTime;
    /**
     * Zeroed by each initCellPhoneInfo call; otherwise only setTcLoginTime changes it.
     */
    private long tcLoginTime;
    // 语言、分辨率、Android ID
    private String data_language, data_screen_resolution, data_android_id;

    /**
     * The second entry of CommonUtils.getChannel. HttpRequestEntity sends it as "puid", next to
     * data_agent_id sent as "pid".
     */
    private String data_agent_pid;
    /**
     * initCellPhoneInfo leaves this alone; it changes only through setData_server_id.
     */
    private String data_server_id;

    public static UserInformation getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * The Context supplies the package manager, identifiers, network type and screen resolution.
     * Every field assigned below is overwritten on each call, and the OAID update lands only after
     * this method returns.
     */
    public void initCellPhoneInfo(final Context context) {
        Logger.i(TAG, "phone info start init");

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            String key = "ELDENIX.SDK.GAMEID";
            // String.valueOf covers meta-data parsed as a number, so an integer value 1001 becomes
            // "1001". When the key is absent, data_game_id keeps its previous value (null on a
            // first call), and only a toast reports it.
            if (bundle != null && bundle.containsKey(key)) {
                data_game_id = String.valueOf(bundle.get(key));
            } else {
                String msg = "请在AndroidManifest.xml中的[meta-data]配置" + key;
                CommonUtils.showToast(context, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reading meta-data is reported to the init callback as INIT_FAIL. Setup
            // continues afterwards.
            CallbackManager.getInstance().getCallback(CallbackType.INIT).onFailure(StatusCode.INIT_FAIL, e.getMessage());
        }
        data_imei = CommonUtils.getDeviceId(context);
        data_package_name = context.getPackageName();
        data_android_id = CommonUtils.getAndroidID(context);
        data_language = CommonUtils.getSystemLanguage();

        String[] channel = CommonUtils.getChannel(context);
        // getChannel's result needs at least two entries. Otherwise this indexing throws
        // ArrayIndexOutOfBoundsException, which the try above does not cover.
        data_agent_id = channel[0];
        data_agent_pid = channel[1];

        // The reported SDK version is this fixed literal, not a value read at runtime.
        data_sdk_version = "1.0.1";
        data_mac = MacAddressUtil.getMacAddress(context);
        data_net_type = NetworkUtils.getNetWorkTypeName(context);
        data_os_version = CommonUtils.getOSVersion();
        data_package_version = CommonUtils.getVersionName(context);
        data_phone_brand = Build.BRAND;
        data_phone_manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Spaces are stripped, so "AB 12 C" becomes "AB12C". A null or empty model is stored as ""
        // rather than null.
        if (TextUtils.isEmpty(model)) {
            data_phone_model = "";
        } else {
            data_phone_model = model.replaceAll(" ", "");
        }

        data_activation_code = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
        data_device_code = CommonUtils.getUnionDeviceId(context);

        data_screen_resolution = CommonUtils.getScreenResolution(context);

        // Milliseconds are truncated to whole seconds, so 12,345,678 ms gives 12,345.
        tcStartupTime = System.currentTimeMillis() / 1000;
        tcLoginTime = 0;
        // The OAID comes back asynchronously, so data_oaid keeps its earlier value until
        // onReturnOAID runs. That value starts as "" because, in its declaration, only data_oaid
        // gets a starting value and the other five names start null. On error the field is left
        // unchanged and only a log line is written.
        OAIDManager.getInstance(context).getDeviceIds(new OAIDManager.AppIdsUpdater() {
            @Override
            public void onReturnOAID(String oaid) {
                setData_oaid(oaid);
            }

            @Override
            public void onError(String error) {
                Logger.e("get OAID error:" + error);
            }
        });
    }


    public String getData_activation_code() {
        return data_activation_code;
    }

    public void setData_activation_code(String data_activation_code) {
        this.data_activation_code = data_activation_code;
    }

    public String getData_android_id() {
        return data_android_id;
    }

    public void setData_android_id(String data_android_id) {
        this.data_android_id = data_android_id;
    }

    public String getData_device_code() {
        return data_device_code;
    }

    public void setData_device_code(String data_device_code) {
        this.data_device_code = data_device_code;
    }

    public String getData_game_id() {
        return data_game_id;
    }

    public void setData_game_id(String data_game_id) {
        this.data_game_id = data_game_id;
    }

    public String getData_agent_id() {
        return data_agent_id;
    }

    public void setData_agent_id(String data_agent_id) {
        this.data_agent_id = data_agent_id;
    }

    public String getData_imei() {
        return data_imei;
    }

    public void setData_imei(String data_imei) {
        this.data_imei = data_imei;
    }

    public String getData_language() {
        return data_language;
    }

    public void setData_language(String data_language) {
        this.data_language = data_language;
    }

    public String getData_mac() {
        return data_mac;
    }

    public void setData_mac(String data_mac) {
        this.data_mac = data_mac;
    }

    public String getData_net_type() {
        return data_net_type;
    }

    public void setData_net_type(String data_net_type) {
        this.data_net_type = data_net_type;
    }

    public String getData_oaid() {
        return data_oaid;
    }

    public void setData_oaid(String data_oaid) {
        this.data_oaid = data_oaid;
    }

    public String getData_os_version() {
        return data_os_version;
    }

    public void setData_os_version(String data_os_version) {
        this.data_os_version = data_os_version;
    }

    public String getData_package_name() {
        return data_package_name;
    }

    public void setData_package_name(String data_package_name) {
        this.data_package_name = data_package_name;
    }

    public String getData_package_version() {
        return data_package_version;
    }

    public void setData_package_version(String data_package_version) {
        this.data_package_version = data_package_version;
    }

    public String getData_phone_brand() {
        return data_phone_brand;
    }

    public void setData_phone_brand(String data_phone_brand) {
        this.data_phone_brand = data_phone_brand;
    }

    public String getData_phone_manufacturer() {
        return data_phone_manufacturer;
    }

    public void setData_phone_manufacturer(String data_phone_manufacturer) {
        this.data_phone_manufacturer = data_phone_manufacturer;
    }

    public String getData_phone_model() {
        return data_phone_model;
    }

    public void setData_phone_model(String data_phone_model) {
        this.data_phone_model = data_phone_model;
    }

    public String getData_screen_resolution() {
        return data_screen_resolution;
    }

    public void setData_screen_resolution(String data_screen_resolution) {
        this.data_screen_resolution = data_screen_resolution;
    }

    public String getData_sdk_version() {
        return data_sdk_version;
    }

    public void setData_sdk_version(String data_sdk_version) {
        this.data_sdk_version = data_sdk_version;
    }


    /**
     * Login state. initCellPhoneInfo never touches mUser or isLogin, so they persist across its
     * calls until the setters change them.
     */
    private SQUserInfo mUser;
    private boolean isLogin = false;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public SQUserInfo getmUser() {
        return mUser;
    }

    public void setmUser(SQUserInfo mUser) {
        this.mUser = mUser;
    }


    /**
     * Set in initCellPhoneInfo from MacAddressUtil and sent as "MAC" inside the packed device
     * string.
     */
    private String data_mac;

    public long getTcLoginTime() {
        return tcLoginTime;
    }

    public void setTcLoginTime(long tcLoginTime) {
        this.tcLoginTime = tcLoginTime;
    }

    public long getTcStartupTime() {
        return tcStartupTime;
    }

    public void setTcStartupTime(long tcStartupTime) {
        this.tcStartupTime = tcStartupTime;
    }

    public String getData_agent_pid() {
        return data_agent_pid;
    }

    public void setData_agent_pid(String data_agent_pid) {
        this.data_agent_pid = data_agent_pid;
    }

    public String getData_server_id() {
        return data_server_id;
    }

    public void setData_server_id(String data_server_id) {
        this.data_server_id = data_server_id;
    }
}
