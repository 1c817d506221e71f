/*
 * Fetches the SDK's init configuration from INIT_URL and keeps the floating-ball settings for
 * later reads. init sends a single request, and on a RETSUCC reply passes its floatView object to
 * initFloatView, which overwrites the stored box package name, box download URL and the award and
 * share flags. The getters return whatever was last stored. Until a successful reply arrives, they
 * return the empty strings and false.
 */
package com.eldenix.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.eldenix.sdk.callback.StatusCode;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.Logger;

import org.json.JSONObject;

/**
 * 初始化配置管理类，获取游戏盒子，福利，分享悬浮球配置
 */
public class InitConfigManager {
    public static final String TAG = InitConfigManager.class.getSimpleName();
    /**
     * Lazy singleton: getInstance creates it on the first call and returns the same object after
     * that.
     */
    private static InitConfigManager instance;
    private String boxPackageName = "";// 盒子包名
    private String boxPackageDownUrl = "";// 盒子下载地址
    /**
     * Boxed Booleans, but they are only assigned false or the result of a comparison, so they
     * never hold null and unboxing in the getters cannot fail.
     */
    private Boolean isShowFloatAward = false;
    private Boolean isShowFloatShare = false;

    public static InitConfigManager getInstance() {
        if (instance == null) {
            instance = new InitConfigManager();
        }
        return instance;
    }

    public void init(final Context context) {
        Logger.printLog(TAG, "package manager request start init");
        DataCallback<ResultCode> callback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("SDK get Init Config failed! error:" + error);
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                // Only RETSUCC replies change the stored settings. Other codes and transport
                // errors just log, so the earlier values stay in place.
                if (result.code == StatusCode.RETSUCC) {
                    Logger.printLog(TAG, "init success:" + result.toString());
                    initFloatView(result.data.optJSONObject("floatView"));
                } else {
                    Logger.printLog(TAG, "init fail");
                }
            }
        };
        HttpRequestEntity entity = new HttpRequestEntity();
        DoRequestUtils.doRequest(context, callback, new RequestModel(UrlManager.getInstance().getUrlByName("INIT_URL"), context, entity, "sdk_init_config_loading"));
    }

    /**
     * Each of gameBox, actv and mp is read only when present, so a partial response leaves the
     * missing parts at their last values; so does a response without floatView.
     */
    private void initFloatView(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject gameBox = data.optJSONObject("gameBox");
        if (gameBox != null) {
            boxPackageName = gameBox.optString("appname");
            boxPackageDownUrl = gameBox.optString("appurl");
        }

        JSONObject award = data.optJSONObject("actv");
        if (award != null) {
            // open must be exactly 1 to show the ball. A missing open key reads as 0 through
            // optInt, which hides it.
            isShowFloatAward = award.optInt("open") == 1;
        }
        JSONObject share = data.optJSONObject("mp");
        if (share != null) {
            isShowFloatShare = share.optInt("open") == 1;
        }
    }

    public String getBoxPackageName() {
        return boxPackageName;
    }

    public String getBoxPackageDownUrl() {
        return boxPackageDownUrl;
    }

    /**
     * The box ball needs both a package name and a download URL. For example, an appname with an
     * empty or missing appurl (optString gives "") makes this false.
     */
    public boolean isShowFloatGameBox() {
        return !TextUtils.isEmpty(boxPackageName) && !TextUtils.isEmpty(boxPackageDownUrl);
    }

    /**
     * 初始化，是否显示福利悬浮球
     *
     * @return true:显示；false:不显示
     */
    public boolean isShowFloatAward() {
        return isShowFloatAward;
    }

    /**
     * 初始化，是否显示分享悬浮球
     *
     * @return true:显示；false:不显示
     */
    public boolean isShowFloatShare() {
        return isShowFloatShare;
    }
}
