/*
 * Reports a game role's current state to the DATA_REPORT_ROLE_UPDATE endpoint. Sent fields are the
 * logged-in account, the role id, name, level, balance and power, the server id and name, and
 * extra parameters. The call returns nothing to its caller, and success or failure is only logged.
 */
package com.eldenix.sdk.manager;

import android.app.Activity;
import android.os.Bundle;

import com.eldenix.sdk.model.GameRoleInfo;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.Logger;

public class DataReportManager {
    private static DataReportManager instance;

    public static DataReportManager getInstance() {
        if (instance == null) {
            // Locks on CodeManager.class, so creating this singleton shares a lock with
            // CodeManager's getInstance.
            synchronized (CodeManager.class) {
                if (instance == null) {
                    instance = new DataReportManager();
                }
            }
        }
        return instance;
    }

    public void reportRoleUpdateData(Activity activity, GameRoleInfo gameRoleInfo) {
        Logger.i("reportEnterGameServerData():" + gameRoleInfo.toString());

        Bundle bundle = new Bundle();
        // Needs a logged-in user; the role fields are sent exactly as the GameRoleInfo getters
        // return them, with no checks.
        bundle.putString("userid", UserInformation.getInstance().getmUser().getLogin_account());
        bundle.putString("roleid", gameRoleInfo.getRoleId());
        bundle.putString("rolename", gameRoleInfo.getRoleName());
        bundle.putString("level", gameRoleInfo.getRoleLevel());
        bundle.putString("balance", gameRoleInfo.getRoleBalance());
        bundle.putString("fightvalue", gameRoleInfo.getRolePower());
        bundle.putString("serverid", gameRoleInfo.getServerId());
        bundle.putString("servername", gameRoleInfo.getServerName());
        bundle.putString("ext", gameRoleInfo.getExtParams());

        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(bundle);
        //处理数据返回
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("reportRoleUpdateData error:" + error);
            }

            @Override
            public void callbackSuccess(ResultCode data) {
                Logger.i("reportRoleUpdateData success:" + data.toString());
            }
        };
        // Unlike the other requests here, this RequestModel gets false as its last argument rather
        // than a string.
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("DATA_REPORT_ROLE_UPDATE"), activity, httpRequestEntity, false));
    }

}
