/*
 * Tests logout, exit, role reporting and extend function 105 for a logged-in game. loggedInGame
 * logs in through TestHost and resumes the game so the float ball shows. Reflection then reads
 * FloatViewManager's private floatView and FloatView's floatDialog to inspect the ball and its
 * menu. assertLoggedOut checks the state both logout paths must leave, including that the next
 * login no longer auto-logs in.
 */
package com.quicksdk.apiadapter.jiongyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.eldenix.sdk.TestHost;
import com.eldenix.sdk.floatview.FloatMenuItem;
import com.eldenix.sdk.floatview.FloatView;
import com.eldenix.sdk.floatview.FloatViewManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.quicksdk.Extend;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.eldenix.sdk.TestHost.app;
import static com.eldenix.sdk.TestHost.events;
import static com.eldenix.sdk.TestHost.factory;
import static com.eldenix.sdk.TestHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoutExitTest {

    /** Logs in and lets the host resume the game, which shows the float ball. */
    private Activity loggedInGame() throws Exception {
        Activity game = TestHost.initGame();
        TestHost.login(game);
        // The resume through the activity adapter is what brings up the float ball.
        factory.adtActivity().onResume(game);
        TestHost.waitFor(() -> floatBall() != null && floatBall().isShowing());
        return game;
    }

    private static FloatView floatBall() throws Exception {
        return (FloatView) field(FloatViewManager.getInstance(), "floatView");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, so a field declared in a
        // superclass would not be found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void assertLoggedOut(Activity game, FloatView ball) throws Exception {
        // The manager drops its float view only after logout, so the ball under test is passed in
        // from before.
        TestHost.waitFor(() -> events.contains("logout"));
        TestHost.waitFor(() -> floatBall() == null);
        assertFalse(ball.isShowing());
        assertNull(UserInformation.getInstance().getmUser());
        assertFalse(UserInformation.getInstance().isLogin());
        assertNull(factory.adtUser().getUserInfo(game));
        // AUTO_LOGIN is gone: the next login opens the login screen without auto-login
        factory.adtUser().login(game);
        // The default of true makes the check fail if the hasLogin extra is missing as well as if
        // it is true.
        assertFalse(shadowOf(app()).getNextStartedActivity().getBooleanExtra("hasLogin", true));
    }

    /** Taps the float ball (down and up in place) and returns the menu it opens. */
    private static PopupWindow openFloatMenu() throws Exception {
        FloatView ball = floatBall();
        View logo = ball.getContentView().findViewById(TestHost.id("iv_small_logo"));
        long t = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        TestHost.waitFor(() -> field(ball, "floatDialog") != null && ((PopupWindow) field(ball, "floatDialog")).isShowing());
        return (PopupWindow) field(ball, "floatDialog");
    }

    private static AlertDialog logoutFromFloatMenu() throws Exception {
        PopupWindow menu = openFloatMenu();
        // The menu closes before the confirmation dialog opens.
        menu.getContentView().findViewById(TestHost.id("tv_float_logout")).performClick();
        TestHost.idle(100);
        assertFalse(menu.isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void logoutClearsTheUserAndTheFloatBall() throws Exception {
        Activity game = loggedInGame();
        assertTrue(ApplicationPrefUtils.getBoolean(app(), "AUTO_LOGIN", false));
        assertNotNull(factory.adtUser().getUserInfo(game));

        // The ball is taken before logout because floatBall() returns null afterwards.
        FloatView ball = floatBall();
        factory.adtUser().logout(game);
        assertLoggedOut(game, ball);
        assertEquals(Arrays.asList("init", "login:" + TestHost.trumpet, "logout"), events);
    }

    @Test
    public void floatMenuLogoutAsksFirst() throws Exception {
        Activity game = loggedInGame();

        // cancel keeps the user and brings the float ball back
        AlertDialog dialog = logoutFromFloatMenu();
        // In this dialog the negative button cancels: the user, AUTO_LOGIN and user info stay, and
        // the float ball shows again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle(200);
        assertFalse(dialog.isShowing());
        assertFalse(events.contains("logout"));
        assertTrue(UserInformation.getInstance().isLogin());
        assertTrue(ApplicationPrefUtils.getBoolean(app(), "AUTO_LOGIN", false));
        assertNotNull(factory.adtUser().getUserInfo(game));
        TestHost.waitFor(() -> floatBall() != null && floatBall().isShowing());

        // confirm logs out as UserAdapter.logout does
        dialog = logoutFromFloatMenu();
        assertEquals("确 定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        FloatView ball = floatBall();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoggedOut(game, ball);
        TestHost.idle(300);
        // After confirmation the game receives logout exactly once, even after extra idling.
        assertEquals(1, Collections.frequency(events, "logout"));
        assertNull(floatBall());
    }

    @Test
    public void exitDialogAnswersTheExitNotifier() throws Exception {
        Activity game = loggedInGame();

        // The exit dialog hides the float ball, and its buttons are swapped relative to logout:
        // positive cancels and negative confirms.
        factory.adtSdk().exit(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TestHost.waitFor(() -> !floatBall().isShowing());
        Button cancel = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        // Cancelling reports an exit failure with code -1 and brings the ball back without sending
        // exit.
        TestHost.waitFor(() -> events.contains("exit failed:code=-1;msg=取消退出"));
        TestHost.waitFor(() -> floatBall().isShowing());
        assertFalse(events.contains("exit"));

        factory.adtSdk().exit(game);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("确 定", ok.getText().toString());
        ok.performClick();
        TestHost.idle(200);
        assertFalse(dialog.isShowing());
        // events from index 2 skip init and login; confirming sends exit, and the user stays
        // logged in.
        assertEquals(Arrays.asList("exit failed:code=-1;msg=取消退出", "exit"), events.subList(2, events.size()));
        assertTrue(UserInformation.getInstance().isLogin());
    }

    @Test
    public void roleReportReachesTheServerAndSetsTheFloatSid() throws Exception {
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("r42");
        role.setGameRoleName("勇者");
        role.setGameRoleLevel("37");
        role.setGameBalance("1200");
        role.setGameRolePower("98000");
        role.setServerID("s7");
        role.setServerName("七区");

        // before login the server id is kept but nothing is sent
        Activity game = TestHost.initGame();
        factory.adtUser().setGameRoleInfo(game, role, true);
        TestHost.idle(300);
        assertNull(server.getRole(TestHost.USER));
        assertEquals("s7", UserInformation.getInstance().getData_server_id());

        TestHost.login(game);
        role.setServerID("s8");
        factory.adtUser().setGameRoleInfo(game, role, true);
        TestHost.waitFor(() -> server.getRole(TestHost.USER) != null);
        Map<String, String> sent = server.getRole(TestHost.USER);
        assertEquals("r42", sent.get("roleid"));
        assertEquals("勇者", sent.get("rolename"));
        assertEquals("37", sent.get("level"));
        assertEquals("1200", sent.get("balance"));
        assertEquals("98000", sent.get("fightvalue"));
        assertEquals("s8", sent.get("serverid"));
        assertEquals("七区", sent.get("servername"));
        assertTrue(UrlManager.getInstance().getFloatViewURL(FloatMenuItem.FLOAT_MENU_INDEX_GIFT).contains("sid=s8"));
    }

    @Test
    public void extend105GivesTheVerifiedInfo() throws Exception {
        Activity game = loggedInGame();
        assertTrue(factory.adtExtend().isFunctionSupported(105));
        assertFalse(factory.adtExtend().isFunctionSupported(104));
        assertFalse(factory.adtExtend().isFunctionSupported(106));

        // other numbers do nothing
        List<Object> results = new ArrayList<>();
        assertEquals("", factory.adtExtend().callFunction(game, 104));
        factory.adtExtend().callFunctionWithParamsCallBack(game, 104, results::add);
        assertTrue(results.isEmpty());
        assertEquals(0, Extend.getInstance().getLastPluginType());

        UserInfo user = factory.adtUser().getUserInfo(game);
        assertNull(user.getRealName());
        assertEquals("", factory.adtExtend().callFunction(game, 105));
        assertEquals(10086, Extend.getInstance().getLastPluginType());
        assertSame(user, Extend.getInstance().getLastPluginParams()[0]);
        assertEquals("1", user.getRealName());
        assertEquals("18", user.getAge());

        factory.adtExtend().callFunctionWithParamsCallBack(game, 105, results::add);
        assertEquals(1, results.size());
        JSONObject info = (JSONObject) results.get(0);
        assertEquals(TestHost.trumpet, info.getString("uid"));
        assertEquals(18, info.getInt("age"));
        assertTrue(info.getBoolean("realName"));
        assertTrue(info.getBoolean("resumeGame"));
        assertEquals("", info.getString("other"));
        assertEquals(5, info.length());
        assertSame(user, Extend.getInstance().getLastPluginParams()[0]);
    }
}
