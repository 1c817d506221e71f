/*
 * Exercises the account login flow end to end under Robolectric. The game activity asks the user
 * adapter to log in, and the tests walk through the agreement dialog, the login form, the notice
 * and real-name dialogs and the sub-account list. They then check the shared events list, the
 * stored account data and the verified info that extend function 105 returns. State lives in
 * TestHost's statics (server, factory, events), so each test begins with TestHost.initGame or
 * resetSdk, and the teardown clears the server notice so it cannot reach later tests.
 */
package com.quicksdk.apiadapter.jiongyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldenix.sdk.TestHost;
import com.eldenix.sdk.activity.SdkFragmentActivity;
import com.eldenix.sdk.floatview.FloatView;
import com.eldenix.sdk.fragment.SdkFragmentManager;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.image.FileUtils;
import com.eldenix.sdk.view.LoadingDialog;
import com.eldenix.sdk.view.WelComeView;
import com.pellalix.unity.UnityPlayerActivity;
import com.quicksdk.entity.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.eldenix.sdk.TestHost.PASSWORD;
import static com.eldenix.sdk.TestHost.USER;
import static com.eldenix.sdk.TestHost.app;
import static com.eldenix.sdk.TestHost.click;
import static com.eldenix.sdk.TestHost.events;
import static com.eldenix.sdk.TestHost.factory;
import static com.eldenix.sdk.TestHost.server;
import static com.eldenix.sdk.TestHost.toast;
import static com.eldenix.sdk.TestHost.view;
import static com.eldenix.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * Text the test server returns as its notice once a test sets it; it is compared verbatim with
     * the notice dialog's tv_msg.
     */
    private static final String NOTICE = "服务器维护公告：今晚十点停服";

    @After
    public void tearDown() {
        // The null check keeps teardown from throwing when TestHost holds no server.
        if (server != null) {
            server.setNotice(null);
        }
    }

    /**
     * Happy path for the default adult user: first-run agreement, login, saved account, notice,
     * sub-account choice and float ball, then a second login after the host recreates the game
     * activity.
     */
    @Test
    public void accountLoginReachesTheGame() throws Exception {
        Activity game = TestHost.initGame();
        // Set before login so that the notice dialog shown after login carries this text.
        server.setNotice(NOTICE);
        factory.adtUser().login(game);
        Activity login = TestHost.startNext();
        TestHost.idle(200);

        // first start: the agreement, privacy tab then registration tab; no form before agreeing
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        WebView web = view(agreement, "webView_dialog");
        String host = System.getProperty("eldenix.sdk.host");
        // The agreement web view first loads page 1 under the host given by the eldenix.sdk.host
        // system property, and the registration tab switches it to page 2.
        assertEquals(host + "/agreement/1", shadowOf(web).getLastLoadedUrl());
        click(agreement, "ll_agreement_switch_nav_index_zcxy");
        assertEquals(host + "/agreement/2", shadowOf(web).getLastLoadedUrl());
        // The username field cannot be found until the agreement is accepted, so the form is not
        // shown before that.
        assertNull(view(login, "et_username"));
        click(agreement, "btn_ok");
        TestHost.idle(100);
        assertFalse(agreement.isShowing());
        // Accepting ticks the agreement box and shows the account-login tab with the phone tab
        // hidden.
        assertTrue(((CheckBox) view(login, "cb_user_agreement")).isChecked());
        assertEquals(View.VISIBLE, view(login, "ll_normal_login_account").getVisibility());
        assertEquals(View.GONE, view(login, "ll_normal_login_phone").getVisibility());

        enter(login, USER, PASSWORD);
        // The login activity finishing is the signal that the server accepted the credentials.
        waitFor(login::isFinishing);

        // the account is saved in the file and the prefs, with the login flags
        JSONObject saved = new JSONObject(FileUtils.readFile(login, "eldenix_sdk.info"));
        JSONObject account = saved.getJSONArray("accounts").getJSONObject(0);
        assertEquals(USER, account.getString("name"));
        String token = account.getString("token");
        assertEquals(40, token.length());
        assertEquals(saved.toString(), app().getSharedPreferences("eldenix_sdk.info", Context.MODE_PRIVATE)
                .getString("sq_sp_accounts", null));
        // A separate preferences file holds the auto-login flag and the account name to show.
        SharedPreferences prefs = prefs();
        assertTrue(prefs.getBoolean("AUTO_LOGIN", false));
        assertEquals(USER, prefs.getString("SHOW_ACCOUNT", null));

        // adult user: the notice with the server's text, then the sub-account screen
        waitFor(() -> showing("tv_msg"));
        Dialog notice = latestDialog();
        assertEquals(NOTICE, ((TextView) view(notice, "tv_msg")).getText().toString());
        // The sub-account screen must not start before the notice is dismissed; only the OK tap
        // starts it.
        assertFalse(subAccountScreenStarted());
        click(notice, "btn_ok");
        assertFalse(notice.isShowing());
        assertTrue(subAccountScreenStarted());
        // The peek leaves the intent in place so that startNext can still launch the sub-account
        // screen; its fragment type must be TRUMPET.
        assertEquals(SdkFragmentManager.TRUMPET, shadowOf(app()).peekNextStartedActivity().getIntExtra(SdkFragmentManager.FRAGMENT_TYPE, 0));
        Activity trumpets = TestHost.startNext();
        assertEquals(USER, ((TextView) view(trumpets, "tv_username")).getText().toString());
        ListView list = view(trumpets, "lv_trumpet");
        // The list fills only once the server answers, so the test waits for exactly one row:
        // nickname and TestHost.trumpet.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("小号1", TestHost.trumpet), row(list, 0));
        // The game hears only init so far, because its login event waits until a sub-account is
        // chosen.
        assertEquals(Arrays.asList("init"), events);

        // choosing it logs the game in
        shadowOf(list).performItemClick(0);
        TestHost.idle(100);
        assertTrue(trumpets.isFinishing());
        assertEquals(Arrays.asList("init", "login:" + TestHost.trumpet), events);
        assertEquals(USER, toast());
        UserInfo user = factory.adtUser().getUserInfo(game);
        assertEquals(TestHost.trumpet, user.getUID());
        assertEquals(TestHost.trumpet, user.getUserName());
        assertEquals(token, user.getToken());
        // Extend 105 reports the sub-account as uid, with realName true and age 18 for this adult
        // user.
        JSONObject verified = verifiedInfo(game);
        assertEquals(TestHost.trumpet, verified.getString("uid"));
        assertTrue(verified.getBoolean("realName"));
        assertEquals(18, verified.getInt("age"));

        // the float ball shows on the game once the sub-account screen is destroyed
        PopupWindow before = shadowOf(app()).getLatestPopupWindow();
        assertTrue(before == null || !before.isShowing());
        TestHost.closeFinished();
        PopupWindow ball = shadowOf(app()).getLatestPopupWindow();
        assertTrue(ball instanceof FloatView);
        assertTrue(ball.isShowing());
        assertSame(game, ball.getContentView().getContext());

        // the host recreates the game activity after a logout: the next notice shows on the new one
        factory.adtUser().logout(game);
        Activity next = recreate(game);
        enter(open(next), USER, PASSWORD);
        waitFor(() -> showing("tv_msg"));
        assertSame(next, ((ContextWrapper) latestDialog().getContext()).getBaseContext());
    }

    /**
     * Imitates a host that launches a replacement game activity, calls the adapter's onCreate on
     * it, and only then finishes and destroys the old one.
     */
    private static Activity recreate(Activity game) {
        Activity next = TestHost.launch(UnityPlayerActivity.class, null);
        factory.adtActivity().onCreate(next);
        game.finish();
        TestHost.closeFinished();
        return next;
    }

    /**
     * The welcome toast is shown for the first time from a worker thread; resetSdk makes it the
     * first show, and after the join and idle the toast must still appear with the name.
     */
    @Test
    public void welcomeToastFirstShownFromAnotherThread() throws Exception {
        TestHost.resetSdk();
        Thread worker = new Thread(() -> WelComeView.show(app(), "player09"));
        worker.start();
        worker.join();
        TestHost.idle(50);
        assertEquals("player09", toast());
    }

    /**
     * Each bad form entry must be refused locally with its own toast and no request. A wrong
     * password must reach the server and leave nothing saved.
     */
    @Test
    public void loginFormRefusesBadInput() throws Exception {
        Activity game = TestHost.initGame();
        Activity login = open(game);
        Dialog before = latestDialog();
        // Cases: empty account, empty password, and a 5-character password, one below the
        // 6-character minimum.
        String[][] cases = {{"", PASSWORD, "账号不能为空"}, {USER, "", "密码不能为空"}, {USER, "12345", "密码不能少于6位数"}};
        for (String[] c : cases) {
            enter(login, c[0], c[1]);
            TestHost.idle(300);
            assertEquals(c[2], toast());
            // An unchanged latest dialog proves that no loading dialog opened, so no request was
            // made.
            assertSame("no request (no loading dialog)", before, latestDialog());
        }

        // This input passes local checks, so a loading dialog appears and the server's error toast
        // follows.
        enter(login, USER, "wrong-password");
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertTrue(latestDialog() instanceof LoadingDialog);
        TestHost.idle(300);
        assertFalse(login.isFinishing());
        assertFalse(subAccountScreenStarted());
        // A failed login leaves auto-login off, the account file empty and the game with only
        // init.
        assertFalse(prefs().getBoolean("AUTO_LOGIN", false));
        assertEquals("", FileUtils.readFile(login, "eldenix_sdk.info"));
        assertEquals(Arrays.asList("init"), events);
    }

    /**
     * A non-adult user must pass real-name verification before the notice and sub-account screen.
     */
    @Test
    public void nonAdultUserPassesTheRealNameCheckFirst() throws Exception {
        Activity game = TestHost.initGame();
        // Adds a second server user, minor01, whose age argument is 15.
        server.addUser("minor01", PASSWORD, false, 15, null);
        server.setNotice(NOTICE);

        // closing the real-name dialog logs out again
        Activity login = open(game);
        enter(login, "minor01", PASSWORD);
        waitFor(login::isFinishing);
        waitFor(() -> showing("btn_realname"));
        Dialog realName = latestDialog();
        assertTrue(realName.isShowing());
        // Closing the real-name dialog logs out: the game gets logout, the AUTO_LOGIN key is
        // removed outright, and no further dialog or sub-account screen follows.
        click(realName, "iv_close");
        assertFalse(realName.isShowing());
        assertEquals(Arrays.asList("init", "logout"), events);
        assertFalse(prefs().contains("AUTO_LOGIN"));
        TestHost.idle(300);
        assertSame(realName, latestDialog());
        assertFalse(subAccountScreenStarted());
        TestHost.closeFinished();
        // The second attempt runs on a recreated game activity, and the real-name dialog must be
        // built on it.
        game = recreate(game);

        // again: a 10-character ID is refused here; an accepted child's ID leaves the user under age
        login = open(game);
        enter(login, "minor01", PASSWORD);
        waitFor(login::isFinishing);
        waitFor(() -> showing("btn_realname"));
        realName = latestDialog();
        assertSame(game, ((ContextWrapper) realName.getContext()).getBaseContext());
        ((EditText) view(realName, "et_realname_name")).setText("张三");
        ((EditText) view(realName, "et_realname_idcard")).setText("1101011990");
        click(realName, "btn_realname");
        // A 10-character ID is refused locally with a length toast, no loading dialog appears, and
        // the dialog stays open.
        TestHost.idle(300);
        assertEquals("请检查身份证号码长度", toast());
        assertSame("no request (no loading dialog)", realName, latestDialog());
        assertTrue(realName.isShowing());

        ((EditText) view(realName, "et_realname_idcard")).setText("110101201501011234");
        click(realName, "btn_realname");
        waitFor(() -> "实名认证成功".equals(toast()));
        assertFalse(realName.isShowing());
        assertFalse(UserInformation.getInstance().getmUser().isAdult());
        waitFor(() -> showing("tv_msg"));
        Dialog notice = latestDialog();
        assertEquals(NOTICE, ((TextView) view(notice, "tv_msg")).getText().toString());
        click(notice, "btn_ok");
        Activity trumpets = TestHost.startNext();
        ListView list = view(trumpets, "lv_trumpet");
        waitFor(() -> list.getAdapter().getCount() == 1);
        String sub = row(list, 0).get(1);
        shadowOf(list).performItemClick(0);
        TestHost.idle(100);
        // The game sees the earlier logout and then the login for the chosen sub-account.
        assertEquals(Arrays.asList("init", "logout", "login:" + sub), events);
        assertEquals(sub, verifiedInfo(game).getString("uid"));
    }

    /**
     * Adding a sub-account: local nickname checks, a server-created row, the explanation dialog,
     * and logging in with the new row.
     */
    @Test
    public void subAccountsCanBeAddedAndExplained() throws Exception {
        Activity game = TestHost.initGame();
        server.addUser("player02", PASSWORD, true, 30, null);
        Activity login = open(game);
        enter(login, "player02", PASSWORD);
        waitFor(AccountLoginTest::subAccountScreenStarted);
        Activity trumpets = TestHost.startNext();
        ListView list = view(trumpets, "lv_trumpet");
        waitFor(() -> list.getAdapter().getCount() > 0);
        int count = list.getAdapter().getCount();

        // empty or 11-character nicknames are refused here, before any request
        String[][] cases = {{"", "昵称不能为空"}, {"abcdefghijk", "昵称长度不能超过10位"}};
        for (String[] c : cases) {
            AlertDialog add = addDialog(trumpets, c[0]);
            TestHost.idle(300);
            assertEquals(c[1], toast());
            assertFalse(add.isShowing());
            assertSame("no request (no loading dialog)", add, latestDialog());
            assertEquals(count, list.getAdapter().getCount());
        }

        // a good one is added from the server's answer
        addDialog(trumpets, "战士号");
        // A valid nickname adds a row at index count, whose account name comes from the server and
        // starts with xh.
        waitFor(() -> list.getAdapter().getCount() == count + 1);
        assertEquals("添加小号成功", toast());
        List<String> added = row(list, count);
        assertEquals("战士号", added.get(0));
        assertTrue(added.get(1).startsWith("xh"));

        // The about dialog's single text view explains sub-accounts, and its positive button
        // closes it.
        click(trumpets, "iv_about");
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) shadowOf(about).getView()).getText().toString().contains("同区服玩多个角色"));
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle(50);
        assertFalse(about.isShowing());

        // Clicking the new row logs the game in as that sub-account.
        shadowOf(list).performItemClick(count);
        TestHost.idle(100);
        assertTrue(events.contains("login:" + added.get(1)));
    }

    /** Opens the login screen from the game and accepts the agreement when it shows. */
    private static Activity open(Activity game) throws Exception {
        // The agreement shows only on the first run, so later calls find no showing dialog and
        // skip the tap.
        factory.adtUser().login(game);
        Activity login = TestHost.startNext();
        TestHost.idle(200);
        Dialog agreement = latestDialog();
        // The latest dialog is null when no dialog has been shown in this test.
        if (agreement != null && agreement.isShowing()) {
            click(agreement, "btn_ok");
            TestHost.idle(100);
        }
        return login;
    }

    /**
     * Validation runs on the login tap, so both fields are set first.
     */
    private static void enter(Activity login, String user, String pwd) {
        ((EditText) view(login, "et_username")).setText(user);
        ((EditText) view(login, "et_pwd")).setText(pwd);
        click(login, "btn_login");
    }

    /**
     * The add dialog's view is the nickname EditText itself. The positive button submits it, and
     * the dialog is returned so callers can check that it closed.
     */
    private static AlertDialog addDialog(Activity trumpets, String nickname) {
        click(trumpets, "btn_add");
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText(nickname);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return add;
    }

    /** {nickname, sub-account name} of a row of the sub-account list. */
    private static List<String> row(ListView list, int position) {
        // getView with a null convert view inflates a fresh row, so rows are read without a layout
        // pass.
        View row = list.getAdapter().getView(position, null, list);
        return Arrays.asList(((TextView) row.findViewById(TestHost.id("tv_trumpet_name"))).getText().toString(),
                ((TextView) row.findViewById(TestHost.id("tv_trumpet_account"))).getText().toString());
    }

    private static JSONObject verifiedInfo(Activity game) {
        List<JSONObject> result = new ArrayList<>();
        // get(0) throws unless the callback has run by the time callFunctionWithParamsCallBack
        // returns.
        factory.adtExtend().callFunctionWithParamsCallBack(game, 105, r -> result.add((JSONObject) r));
        return result.get(0);
    }

    private static boolean subAccountScreenStarted() {
        // Peeks rather than takes the intent, so callers can still launch the activity afterwards.
        Intent next = shadowOf(app()).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(SdkFragmentActivity.class.getName());
    }

    /** Whether the latest dialog is showing and is the SDK dialog holding that view (not a loading one). */
    private static boolean showing(String idName) {
        Dialog d = latestDialog();
        // Loading dialogs are excluded because one can be the latest dialog while a request is
        // running.
        return d != null && d.isShowing() && !(d instanceof LoadingDialog) && d.findViewById(TestHost.id(idName)) != null;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A preferences file distinct from the one that mirrors the account JSON.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("eldenix_sdk_prefs", Context.MODE_PRIVATE);
    }
}
