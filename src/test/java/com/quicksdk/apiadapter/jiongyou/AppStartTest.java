/*
 * Checks app start-up: the channel splash starting the game activity, SDK init filling
 * UserInformation and InitConfigManager from the test server, init with another server game id,
 * overlapping requests each with its own loading dialog, MSA ids reaching AppConfig, and the SDK
 * splash timer. The tests use TestHost's server, except one that runs its own slow local
 * HttpServer, and the teardown resets the server's game id.
 */
package com.quicksdk.apiadapter.jiongyou;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.eldenix.sdk.TestHost;
import com.eldenix.sdk.activity.SdkSplashActivity;
import com.eldenix.sdk.manager.InitConfigManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.pellalix.channelsdk.SplashActivity;
import com.pellalix.unity.UnityPlayerActivity;
import com.quicksdk.utility.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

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

    /**
     * Records onSplashStop so the test can see when the splash timer fires.
     */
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
            // Undoes the game id that refusedInitKeepsTheDefaults sets, so later tests use the
            // server's own id.
            server.setGameId(null);
        }
    }

    @Test
    public void splashStartsTheGameAndInitReachesIt() throws Exception {
        TestHost.startServer();
        server.setFloatConfig("com.eldenix.box", "http://box.example/box.apk", true, false);

        Activity splash = TestHost.launch(SplashActivity.class, null);
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The splash's content holds a view with a white background.
        assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // By 2100 ms the splash has started the game activity and is finishing.
        TestHost.idle(2100);
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity game = TestHost.initGame();
        assertEquals(Arrays.asList("init"), TestHost.events);
        // The init URL is built from the host in the eldenix.sdk.host system property.
        assertTrue(UrlManager.getInstance().getUrlByName("INIT_URL").startsWith(System.getProperty("eldenix.sdk.host")));
        assertSame(game, SdkAppManager.getInstance().getContext());
        UserInformation info = UserInformation.getInstance();
        assertEquals("1001", info.getData_game_id());
        assertEquals("1", info.getData_agent_id());
        assertEquals("0", info.getData_agent_pid());
        assertEquals(app().getPackageName(), info.getData_package_name());
        // The resolution must be digits, an x, then digits.
        assertTrue(info.getData_screen_resolution().matches("\\d+x\\d+"));
        // Float flags arrive after init's request answers, so the test waits on one of them before
        // reading the rest.
        TestHost.waitFor(() -> InitConfigManager.getInstance().isShowFloatAward());
        assertEquals("com.eldenix.box", InitConfigManager.getInstance().getBoxPackageName());
        assertTrue(InitConfigManager.getInstance().isShowFloatGameBox());
        assertFalse(InitConfigManager.getInstance().isShowFloatShare());
        // Init on the game activity requests READ_PHONE_STATE.
        assertTrue(Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    /**
     * With the server's game id set to 2002, the game still gets init, but both float flags stay
     * false even though the server's float config enables them.
     */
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
    public void overlappingRequestsEachCloseTheirOwnLoadingDialog() throws Exception {
        Activity game = TestHost.initGame();
        // a server that answers only when the test lets it
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A status of 1 leads to callbackSuccess, whose msg is the message field, so answers
            // should end as ok.
            byte[] body = "{\"status\":1,\"message\":\"ok\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        try {
            List<String> answers = new ArrayList<>();
            DoRequestUtils.doRequest(game, new DataCallback<ResultCode>() {
                public void callbackSuccess(ResultCode data) { answers.add(data.msg); }
                public void callbackError(String error) { answers.add(error); }
            }, new RequestModel("http://127.0.0.1:" + slow.getAddress().getPort() + "/", game,
                    new HttpRequestEntity(), "sdk_init_config_loading"));
            TestHost.idle(50);
            Dialog slowLoading = ShadowDialog.getLatestDialog();
            assertTrue(slowLoading.isShowing());

            // init's own request is answered while the slow one waits
            InitConfigManager.getInstance().init(game);
            TestHost.idle(50);
            Dialog initLoading = ShadowDialog.getLatestDialog();
            TestHost.waitFor(() -> !initLoading.isShowing());
            assertTrue(slowLoading.isShowing());
            answer.countDown();
            TestHost.waitFor(() -> !slowLoading.isShowing());
            assertEquals(Arrays.asList("ok"), answers);
        } finally {
            answer.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void msaIdsGoToTheChannelConfig() {
        // With no ids the channel oaid stays unset; with ids the oaid is copied. The ids are
        // cleared at the end so that other tests do not see them.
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
