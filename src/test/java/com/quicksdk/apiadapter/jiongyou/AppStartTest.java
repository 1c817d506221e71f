package com.quicksdk.apiadapter.jiongyou;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.eldenix.sdk.TestHost;
import com.eldenix.sdk.activity.SdkSplashActivity;
import com.eldenix.sdk.manager.InitConfigManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.UserInformation;
import com.pellalix.channelsdk.SplashActivity;
import com.pellalix.unity.NirvanaPlayerActivity;
import com.quicksdk.utility.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.eldenix.sdk.TestHost.app;
import static com.eldenix.sdk.TestHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    public static class GameSplash extends SdkSplashActivity {
        boolean stopped;

        @Override
        public void onSplashStop() {
            stopped = true;
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.setGameId(null);
        }
    }

    @Test
    public void splashStartsTheGameAndInitReachesIt() throws Exception {
        TestHost.startServer();
        server.setFloatConfig("com.eldenix.box", "http://box.example/box.apk", true, false);

        Activity splash = TestHost.launch(SplashActivity.class, null);
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        TestHost.idle(2100);
        assertEquals(NirvanaPlayerActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity game = TestHost.initGame();
        assertEquals(Arrays.asList("init"), TestHost.events);
        assertTrue(UrlManager.getInstance().getUrlByName("INIT_URL").startsWith(System.getProperty("eldenix.sdk.host")));
        assertSame(game, SdkAppManager.getInstance().getContext());
        UserInformation info = UserInformation.getInstance();
        assertEquals("1001", info.getData_game_id());
        assertEquals("1", info.getData_agent_id());
        assertEquals("0", info.getData_agent_pid());
        assertEquals(app().getPackageName(), info.getData_package_name());
        assertTrue(info.getData_screen_resolution().matches("\\d+x\\d+"));
        TestHost.waitFor(() -> InitConfigManager.getInstance().isShowFloatAward());
        assertEquals("com.eldenix.box", InitConfigManager.getInstance().getBoxPackageName());
        assertTrue(InitConfigManager.getInstance().isShowFloatGameBox());
        assertFalse(InitConfigManager.getInstance().isShowFloatShare());
        assertTrue(Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void refusedInitKeepsTheDefaults() throws Exception {
        TestHost.startServer();
        server.setFloatConfig("com.eldenix.box", "http://box.example/box.apk", true, true);
        server.setGameId("2002");
        TestHost.initGame();
        TestHost.idle(500);
        assertEquals(Arrays.asList("init"), TestHost.events);
        assertFalse(InitConfigManager.getInstance().isShowFloatAward());
        assertFalse(InitConfigManager.getInstance().isShowFloatGameBox());
    }

    @Test
    public void msaIdsGoToTheChannelConfig() {
        MdidSdkHelper.setIds(null, null, null);
        ChannelApplication.initMsa(app());
        assertNull(AppConfig.getInstance().getConfigValue("channel_oaid"));

        MdidSdkHelper.setIds("oaid-42", "vaid-1", "aaid-1");
        ChannelApplication.initMsa(app());
        assertEquals("oaid-42", AppConfig.getInstance().getConfigValue("channel_oaid"));
        MdidSdkHelper.setIds(null, null, null);
    }

    @Test
    public void sdkSplashStopsAfterThreeSeconds() {
        GameSplash splash = TestHost.launch(GameSplash.class, null);
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount() > 0);
        TestHost.idle(2900);
        assertFalse(splash.stopped);
        TestHost.idle(200);
        assertTrue(splash.stopped);
    }
}
