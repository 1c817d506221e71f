/*
 * Application subclass that runs the channel SDK's application setup and then starts device-id
 * collection. The ids arrive through a callback, which logs them and stores the first one in
 * AppConfig under "channel_oaid" for other code to read.
 */
package com.quicksdk.apiadapter.jiongyou;

import android.app.Application;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.eldenix.sdk.GameSdkApplication;
import com.quicksdk.utility.AppConfig;

public class ChannelApplication extends GameSdkApplication  {
    /**
     * Kept in a static field so the helper stays referenced after initMsa returns.
     */
    static MiitHelper miit;

    @Override
    public void onCreate() {
        super.onCreate();
        initMsa(this);
    }


    public static void initMsa(Application application) {
        try {
            //MSA初始化
            JLibrary.InitEntry(application);

            //获取设备标识，OAID保存到配置中
            miit = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String oaid, String vaid, String aaid) {
                    Log.d("channel.", "oaid: "+oaid+"   vaid: "+vaid+ "   aaid:"+aaid);

                    AppConfig.getInstance().addConfigValue("channel_oaid", oaid);

                }
            });
            miit.getDeviceIds(application);
        } catch (Exception e) {
            // Any exception during setup is only logged, so application startup goes on without
            // the stored id.
            Log.e("channel.", "init MSA  Erro: "+e.toString());
            e.printStackTrace();
        }
    }
}
