/*
 * Robolectric tests of what the login screen does once an account is already saved on the device.
 * Each test starts the game through TestHost, signs in once, then calls login again. It then steps
 * through the screens TestHost.startNext hands back, in the order they were started. The three
 * cases are: reuse of the saved token, falling back to the form when the server refuses that
 * token, and the saved-accounts drop-down. The helpers at the end read the two places accounts are
 * stored: a JSON file on external storage and a SharedPreferences entry. Both must agree after a
 * deletion.
 */
package com.eldenix.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldenix.sdk.TestHost;
import com.eldenix.sdk.UrlConfig;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.util.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.eldenix.sdk.TestHost.app;
import static com.eldenix.sdk.TestHost.click;
import static com.eldenix.sdk.TestHost.events;
import static com.eldenix.sdk.TestHost.idle;
import static com.eldenix.sdk.TestHost.server;
import static com.eldenix.sdk.TestHost.toast;
import static com.eldenix.sdk.TestHost.trumpet;
import static com.eldenix.sdk.TestHost.view;
import static com.eldenix.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    /** The test user signs in with the password on another device, which replaces its token. */
    private static void passwordLoginElsewhere() throws Exception {
        // Builds the same form the SDK posts to LOGIN_URL, signed with an MD5 of agent id, game id
        // and the shared sign key. A successful sign-in here makes the server issue a new token,
        // so the one saved on this device is refused afterwards.
        UserInformation info = UserInformation.getInstance();
        String pid = info.getData_agent_id(), gameId = info.getData_game_id();
        String body = "pid=" + pid + "&puid=0&gameid=" + gameId + "&sign=" + Md5Util.md5(pid + gameId + UrlConfig.SGIN_KEY)
                + "&userid=" + TestHost.USER + "&pwd=" + TestHost.PASSWORD;
        HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.LOGIN_URL).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response is what sends the request; the test stops here unless the server
        // answered with status 1.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":1"));
    }

    @Test
    public void secondLoginUsesTheSavedTokenWithoutTheForm() throws Exception {
        Activity game = TestHost.initGame();
        TestHost.login(game);
        // Clearing the recorded callbacks means the wait at the end can only be satisfied by the
        // second, token-based login.
        events.clear();

        TestHost.factory.adtUser().login(game);
        // The launch intent carries hasLogin set to true, so the login screen checks the saved
        // token instead of building the form.
        assertTrue(shadowOf(app()).peekNextStartedActivity().getBooleanExtra("hasLogin", false));
        Activity login = TestHost.startNext();
        waitFor(login::isFinishing);
        // The username field was never inflated, which shows the form was skipped entirely.
        assertNull(view(login, "et_username"));
        // With the token accepted, the next screen lists trumpet entries; picking the first row
        // completes the login and is reported as a login event carrying trumpet.
        Activity trumpets = TestHost.startNext();
        ListView list = view(trumpets, "lv_trumpet");
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        TestHost.closeFinished();
        waitFor(() -> events.contains("login:" + trumpet));
    }

    @Test
    public void refusedTokenFallsBackToTheForm() throws Exception {
        Activity game = TestHost.initGame();
        TestHost.login(game);
        // Invalidates the token saved by TestHost.login, so the next automatic attempt is refused.
        passwordLoginElsewhere();

        TestHost.factory.adtUser().login(game);
        Activity login = TestHost.startNext();
        waitFor(() -> view(login, "et_username") != null);
        assertEquals("登录已失效，请重新登录", toast());
        assertFalse(login.isFinishing());
        // The form is prefilled with the saved account name even though its token was rejected.
        assertEquals(TestHost.USER, ((EditText) view(login, "et_username")).getText().toString());
    }

    @Test
    public void savedAccountsDropDownChoosesAndDeletes() throws Exception {
        // A second user on the test server, so two different accounts end up saved on the device.
        TestHost.startServer().addUser("player02", "secret456", true, 30, null);
        Activity game = TestHost.initGame();
        TestHost.login(game);
        TestHost.factory.adtUser().logout(game);
        TestHost.factory.adtUser().login(game);
        Activity first = TestHost.startNext();
        idle(100);
        // With only one saved account the drop-down arrow stays hidden; it shows at two accounts
        // and hides again when a deletion leaves one.
        assertEquals(View.GONE, view(first, "iv_account_list").getVisibility());
        ((EditText) view(first, "et_username")).setText("player02");
        ((EditText) view(first, "et_pwd")).setText("secret456");
        click(first, "btn_login");
        waitFor(first::isFinishing);
        // the login goes on (notice request) to start the sub-account screen; let it, so that start
        // cannot come after the next login screen's
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(SdkFragmentActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        TestHost.closeFinished();
        // Captured now so the test can later check that choosing this account fills in its token,
        // not its password.
        String token1 = savedTokenOf(TestHost.USER);

        TestHost.factory.adtUser().logout(game);
        TestHost.factory.adtUser().login(game);
        Activity login = TestHost.startNext();
        idle(100);
        EditText name = view(login, "et_username");
        EditText pwd = view(login, "et_pwd");
        // The account used most recently is the one prefilled.
        assertEquals("player02", name.getText().toString());
        assertEquals(View.VISIBLE, view(login, "iv_account_list").getVisibility());

        ListView list = openDropDown(login);
        // Rows are ordered newest first, so the second user comes before the earlier account.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("player02", rowName(list, 0));
        assertEquals(TestHost.USER, rowName(list, 1));
        shadowOf(list).performItemClick(1);
        assertEquals(TestHost.USER, name.getText().toString());
        // Choosing a saved account puts its stored token into the password field.
        assertEquals(token1, pwd.getText().toString());

        list = openDropDown(login);
        // Row 0 is the second user; its delete control is found on a freshly built row view.
        list.getAdapter().getView(0, null, list).findViewById(TestHost.id("ll_delete")).performClick();
        idle(50);
        // The deletion has to reach both storage places, and the remaining account must survive in
        // each.
        for (String saved : new String[]{savedFile(), savedPrefs()}) {
            assertTrue(saved, saved.contains(TestHost.USER));
            assertFalse(saved, saved.contains("player02"));
        }
        assertEquals(View.GONE, view(login, "iv_account_list").getVisibility());
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        assertEquals(TestHost.USER, name.getText().toString());
    }

    /**
     * Clicks the arrow, waits for the popup, and returns the list inside the most recently shown
     * popup window.
     */
    private static ListView openDropDown(Activity login) {
        click(login, "iv_account_list");
        idle(150);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(TestHost.id("lv_account_list"));
    }

    /**
     * Builds the row through the adapter with no recycled view, so the name comes from the
     * adapter's current data rather than from on-screen rows.
     */
    private static String rowName(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(TestHost.id("tv_username"))).getText().toString();
    }

    private static String savedFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "eldenix/eldenix_sdk.info");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String savedPrefs() {
        return app().getSharedPreferences("eldenix_sdk.info", Context.MODE_PRIVATE).getString("sq_sp_accounts", "");
    }

    /**
     * Returns null when no saved entry has that name.
     */
    private static String savedTokenOf(String user) throws Exception {
        JSONArray accounts = new JSONObject(savedFile()).getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (user.equals(accounts.getJSONObject(i).getString("name"))) {
                return accounts.getJSONObject(i).getString("token");
            }
        }
        return null;
    }
}
