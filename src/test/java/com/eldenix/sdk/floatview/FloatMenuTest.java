/*
 * Robolectric tests for the floating ball the SDK shows over the game after login. They drive the
 * ball with synthetic touch events and find its views by searching every window the window manager
 * holds. They check the menu's items, the pages and apps those items start, the drag-to-edge
 * placement kept in preferences, and how game lifecycle calls and a logout from a web page remove
 * the ball. TestHost supplies the game setup, the fake server and the idle helpers, and tearDown
 * resets the server's float config.
 */
package com.eldenix.sdk.floatview;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.eldenix.sdk.TestHost;
import com.eldenix.sdk.UrlConfig;
import com.eldenix.sdk.activity.JsApi;
import com.eldenix.sdk.activity.WebViewActivity;
import com.eldenix.sdk.manager.AccountManager;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.pellalix.unity.UnityPlayerActivity;
import com.quicksdk.entity.GameRoleInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.eldenix.sdk.TestHost.USER;
import static com.eldenix.sdk.TestHost.app;
import static com.eldenix.sdk.TestHost.factory;
import static com.eldenix.sdk.TestHost.id;
import static com.eldenix.sdk.TestHost.idle;
import static com.eldenix.sdk.TestHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    @After
    public void tearDown() {
        // The server is shared static state and is null when no test has started it; clearing the
        // float config keeps the extra configured items out of later tests.
        if (server != null) {
            server.setFloatConfig(null, null, false, false);
        }
    }

    @Test
    public void ballAfterLoginOpensMenuAndSignedPage() throws Exception {
        Activity game = TestHost.initGame();
        // Resuming the game before login must add no ball; the ball only appears once login has
        // finished.
        factory.adtActivity().onResume(game);
        idle(100);
        assertNull("no ball before login", windowView("iv_small_logo"));

        TestHost.login(game);
        View logo = windowView("iv_small_logo");
        assertNotNull("ball after login", logo);
        GridView grid = openMenu(logo);
        // With no float config the menu has exactly these four entries, in adapter order; position
        // 1 is the gift-bag entry clicked below.
        assertEquals(Arrays.asList("账号", "礼包", "公告", "客服"), titles(grid));
        assertEquals(USER, ((TextView) windowView("tv_float_username")).getText().toString());

        // The click is expected to close the menu, bring the ball back and start WebViewActivity
        // with the item's title and a signed URL; no role info is set yet, so the sid parameter
        // must be empty.
        clickItem(grid, 1);
        assertNull("menu closes", windowView("gv_menu"));
        assertNotNull("ball back", windowView("iv_small_logo"));
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("礼包", web.getStringExtra("title"));
        assertSignedFloatUrl(web.getStringExtra("url"), "/gift_bag", "");
    }

    @Test
    public void configuredItemsSortByIndexAndOpenTheirPages() throws Exception {
        TestHost.startServer();
        // With a box package and download URL configured (and both flags true), the menu is
        // expected to grow from four items to seven.
        server.setFloatConfig("com.eldenix.box", "http://box.example/box.apk", true, true);
        Activity game = TestHost.initGame();
        TestHost.login(game);
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s7");
        // The role's server ID "s7" is what every signed URL below must carry as sid.
        factory.adtUser().setGameRoleInfo(game, role, true);

        GridView grid = openMenu(windowView("iv_small_logo"));
        assertEquals(Arrays.asList("账号", "礼包", "公告", "客服", "盒子", "优惠券", "公众号"), titles(grid));
        // Each row is menu position, path appended to the float base URL, and expected page title;
        // position 0 has an empty path, so its URL is the base URL itself.
        String[][] pages = {{"0", "", "用户中心"}, {"2", "/news", "公告"}, {"3", "/customer", "客服中心"},
                {"5", "/welfare", "优惠券"}, {"6", "/get_mp", "公众号"}};
        for (String[] p : pages) {
            // Clicking an item closes the menu, so it is reopened on every round.
            grid = openMenu(windowView("iv_small_logo"));
            clickItem(grid, Integer.parseInt(p[0]));
            Intent web = shadowOf(app()).getNextStartedActivity();
            assertEquals(p[2], web.getStringExtra("title"));
            assertSignedFloatUrl(web.getStringExtra("url"), p[1], "s7");
        }

        // 盒子: the download page in a browser while the box app is missing, the app once installed
        clickItem(openMenu(windowView("iv_small_logo")), 4);
        // The box entry at position 4 first gives an ACTION_VIEW intent for the download URL
        // because the package is not installed; after installApp the same click launches that
        // package instead.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://box.example/box.apk", browser.getDataString());
        TestHost.installApp("com.eldenix.box");
        clickItem(openMenu(windowView("iv_small_logo")), 4);
        assertEquals("com.eldenix.box", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndGameLifecycleHidesTheBall() throws Exception {
        Activity game = TestHost.initGame();
        TestHost.login(game);
        int width = app().getResources().getDisplayMetrics().widthPixels;
        // The ball's size is 50 dp in pixels, used for the right-edge x: for example, a 320 px
        // wide screen at density 1 gives a snapped x of 320 - 50 = 270.
        int size = Math.round(50 * app().getResources().getDisplayMetrics().density);

        // left of the middle and above the top: snaps to the left edge, y kept on screen
        View logo = windowView("iv_small_logo");
        drag(logo, 10, 10, width / 2 - 10, 5);
        // Both the window position and the saved side and y are checked, because a later activity
        // places its ball from the saved values.
        assertEquals(0, params("iv_small_logo").x);
        assertEquals(0, params("iv_small_logo").y);
        assertEquals(IFloat.FLOAT_SHOW_SIDE_LEFT, ApplicationPrefUtils.getInt(app(), IFloat.KEY_FLOAT_SIDE, 0));
        assertEquals(0, ApplicationPrefUtils.getInt(app(), IFloat.KEY_FLOAT_Y, -1));
        assertNull("a drag opens no menu", windowView("gv_menu"));

        // Moving from (10,10) to (width-20, 200) ends right of the middle, so x becomes width
        // minus the ball size, and y moves by 200 - 10 = 190, both in the window and in
        // preferences.
        drag(logo, 10, 10, width - 20, 200);
        assertEquals(width - size, params("iv_small_logo").x);
        assertEquals(190, params("iv_small_logo").y);
        assertEquals(IFloat.FLOAT_SHOW_SIDE_RIGHT, ApplicationPrefUtils.getInt(app(), IFloat.KEY_FLOAT_SIDE, 0));
        assertEquals(190, ApplicationPrefUtils.getInt(app(), IFloat.KEY_FLOAT_Y, 0));
        // auto-hide: the ball settles half off its edge and no animation runs on; the looper runs
        // task by task, so an animation that never ends fails here instead of hanging
        long settled = SystemClock.uptimeMillis() + 4500;
        // runOneTask advances the fake clock to each queued task, so the loop ends after 4.5 s of
        // clock time or 5000 tasks, whichever comes first.
        for (int i = 0; i < 5000 && SystemClock.uptimeMillis() < settled; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // A translation of half the logo's measured width leaves half the ball past the right
        // edge.
        assertEquals(logo.getMeasuredWidth() / 2, windowView("rl_layout_small").getTranslationX(), 0f);
        assertEquals(0, AnimationHandler.getAnimationCount());

        // For the same activity, onStop takes the ball window away and onResume adds it again.
        factory.adtActivity().onStop(game);
        idle(100);
        assertNull(windowView("iv_small_logo"));
        factory.adtActivity().onResume(game);
        idle(100);
        assertNotNull(windowView("iv_small_logo"));

        // a new game activity gets a new ball at the stored place
        factory.adtActivity().onStop(game);
        factory.adtActivity().onDestroy(game);
        idle(100);
        // After the old activity is destroyed, the next one's onCreate and onResume build a ball
        // from the saved side and y, so it is back at the right edge at y 190.
        Activity next = TestHost.launch(UnityPlayerActivity.class, null);
        factory.adtActivity().onCreate(next);
        factory.adtActivity().onResume(next);
        idle(100);
        assertEquals(width - size, params("iv_small_logo").x);
        assertEquals(190, params("iv_small_logo").y);
    }

    @Test
    public void pageSyncsTheAccountAndLogsOut() throws Exception {
        Activity game = TestHost.initGame();
        TestHost.login(game);
        clickItem(openMenu(windowView("iv_small_logo")), 0);
        WebViewActivity page = (WebViewActivity) TestHost.startNext();
        WebView web = TestHost.view(page, "webView_dialog");
        // Robolectric's WebView runs no page, so the page-started callback is called by hand with
        // the page's own URL before the JS bridge is used.
        shadowOf(web).getWebViewClient().onPageStarted(web, page.getIntent().getStringExtra("url"), null);
        JsApi js = (JsApi) shadowOf(web).getJavascriptInterface("jsApi");

        // Syncing from the page is expected to change the shown account name in preferences, the
        // token of the most recent account, and the menu header once the menu is reopened.
        js.sdkSyncAccount(new JSONObject().put("account", "newname").put("token", "tok-1"));
        idle(50);
        assertEquals("newname", ApplicationPrefUtils.getString(app(), "SHOW_ACCOUNT", null));
        assertEquals("tok-1", AccountManager.getInstance().getRecentlyLoginAccount(game).getToken());
        page.finish();
        TestHost.closeFinished();
        openMenu(windowView("iv_small_logo"));
        assertEquals("newname", ((TextView) windowView("tv_float_username")).getText().toString());
        // The close button hides the menu, so the next openMenu starts from the ball.
        windowView("iv_close").performClick();
        idle(50);

        clickItem(openMenu(windowView("iv_small_logo")), 0);
        page = (WebViewActivity) TestHost.startNext();
        js = (JsApi) shadowOf((WebView) TestHost.view(page, "webView_dialog")).getJavascriptInterface("jsApi");
        // A logout from the page is expected to finish the page, record a "logout" event and
        // remove the ball.
        js.sdkLogout();
        idle(100);
        assertTrue(page.isFinishing());
        assertTrue(TestHost.events.contains("logout"));
        assertNull("ball gone after logout", windowView("iv_small_logo"));
    }

    /**
     * The part before '?' must be the base URL plus the tail, and time must be Unix seconds within
     * 60 s of now. sign is the lowercase hex MD5 of userid+pid+puid+time+key in UTF-8; %032x keeps
     * leading zeros that BigInteger drops, so a digest starting with byte 0x0a gives "0a…" and not
     * "a…".
     */
    private static void assertSignedFloatUrl(String url, String tail, String sid) throws Exception {
        Uri uri = Uri.parse(url);
        assertEquals(UrlConfig.SDK_FLOAT_URL + tail, url.substring(0, url.indexOf('?')));
        assertEquals(USER, uri.getQueryParameter("userid"));
        assertEquals("1", uri.getQueryParameter("pid"));
        assertEquals("0", uri.getQueryParameter("puid"));
        assertEquals("1001", uri.getQueryParameter("gid"));
        assertEquals(sid, uri.getQueryParameter("sid"));
        String time = uri.getQueryParameter("time");
        assertTrue(Math.abs(Long.parseLong(time) - System.currentTimeMillis() / 1000) < 60);
        String plain = USER + "1" + "0" + time + UrlConfig.SGIN_KEY;
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))));
        assertEquals(md5, uri.getQueryParameter("sign"));
    }

    /** A view shown in any window (the game's, a popup's), or null. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T windowView(String name) {
        // Every root view the window manager holds is searched, so ball and menu popups are found
        // as well as the activity; only an attached match counts, otherwise null is returned.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = root.findViewById(id(name));
            if (v != null && v.isAttachedToWindow()) {
                return (T) v;
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams params(String name) {
        // A window added through WindowManager has WindowManager.LayoutParams on its root view,
        // and their x and y are the window's position.
        return (WindowManager.LayoutParams) windowView(name).getRootView().getLayoutParams();
    }

    private static GridView openMenu(View logo) {
        // Down and up at the same point with no move is a tap, which opens the menu; the idle lets
        // the menu window appear before the lookup.
        touch(logo, MotionEvent.ACTION_DOWN, 20, 20);
        touch(logo, MotionEvent.ACTION_UP, 20, 20);
        idle(100);
        GridView grid = windowView("gv_menu");
        assertNotNull("menu shows", grid);
        return grid;
    }

    private static void drag(View logo, float fromX, float fromY, float toX, float toY) {
        // One move between down and up is enough to count as a drag, which is expected to open no
        // menu.
        touch(logo, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(logo, MotionEvent.ACTION_MOVE, toX, toY);
        touch(logo, MotionEvent.ACTION_UP, toX, toY);
        idle(100);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the event comes from MotionEvent's pool, so it is
        // recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh through the adapter instead of read from the grid, and its
            // first child must be the title TextView.
            ViewGroup cell = (ViewGroup) grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) cell.getChildAt(0)).getText().toString());
        }
        return titles;
    }

    private static void clickItem(GridView grid, int position) {
        // The click passes a freshly built cell and the adapter's item id; the idle lets the
        // resulting window change or activity start happen.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
        idle(100);
    }
}
