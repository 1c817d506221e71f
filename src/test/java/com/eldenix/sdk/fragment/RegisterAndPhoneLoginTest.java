/*
 * Robolectric tests of account registration and phone-code login on the SDK's login screen, run
 * against TestHost's fake server. Each test starts the game, calls the user adapter's login to
 * open the login activity and accepts the first-run agreement if it is shown. It then drives the
 * forms by clicking views found by resource name and waiting on conditions. A new user's login
 * goes on through a real-name dialog and a list activity before the login event is recorded.
 * Registration also shows an account image dialog, whose saved picture is seen only as a recorded
 * media store insert.
 */
package com.eldenix.sdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenix.sdk.TestHost;
import com.eldenix.sdk.UrlConfig;
import com.eldenix.sdk.activity.WebViewActivity;
import com.eldenix.sdk.view.AccountImageDialog;
import com.eldenix.sdk.view.CountDownView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.eldenix.sdk.TestHost.app;
import static com.eldenix.sdk.TestHost.click;
import static com.eldenix.sdk.TestHost.events;
import static com.eldenix.sdk.TestHost.id;
import static com.eldenix.sdk.TestHost.idle;
import static com.eldenix.sdk.TestHost.server;
import static com.eldenix.sdk.TestHost.toast;
import static com.eldenix.sdk.TestHost.view;
import static com.eldenix.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndPhoneLoginTest {

    /**
     * Eleven digits; the error test uses a ten-digit number to get the phone error.
     */
    private static final String PHONE = "13800001111";

    @Before
    public void setUp() {
        // A target-28 app may write the image path into the media store (legacy storage); the
        // fake media provider refuses that, so inserts there are only recorded.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    /** UserAdapter.login up to the login form, agreeing to the agreement shown the first time. */
    private Activity openLoginForm(Activity game) throws Exception {
        // login starts the login activity, which startNext creates; the idle lets the agreement
        // dialog show.
        TestHost.factory.adtUser().login(game);
        Activity login = TestHost.startNext();
        idle(100);
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The agreement dialog is told apart from other dialogs by its web view, and it only
        // appears the first time, so it is clicked only when present.
        if (agreement != null && agreement.isShowing() && agreement.findViewById(id("webView_dialog")) != null) {
            click(agreement, "btn_ok");
        }
        return login;
    }

    private Activity openRegisterForm(Activity game) throws Exception {
        Activity login = openLoginForm(game);
        // The register button on the login screen switches to the register form, which is ready
        // once the back view exists and the suggested username has arrived and filled the field.
        click(login, "btn_register");
        waitFor(() -> view(login, "tv_back") != null && ((EditText) view(login, "et_username")).length() > 0);
        return login;
    }

    private static Dialog shown(String viewId) {
        // Gives the first showing dialog that holds the view, or null; callers wait on it because
        // these dialogs appear only after server answers.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id(viewId)) != null) {
                return d;
            }
        }
        return null;
    }

    /** A new (not adult) user: real-name with an adult's ID, then notice and sub-account as the server says. */
    private void finishNewUserLogin() throws Exception {
        // The real-name dialog appears after login, and an adult's ID is entered.
        waitFor(() -> shown("btn_realname") != null);
        Dialog realName = shown("btn_realname");
        ((EditText) view(realName, "et_realname_name")).setText("张三");
        ((EditText) view(realName, "et_realname_idcard")).setText("11010119900101123X");
        click(realName, "btn_realname");
        // Submitting real name is expected to start an activity with a list; its first row is
        // chosen once the list fills, and the flow ends when a login event with that prefix is
        // recorded.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Activity trumpets = TestHost.startNext();
        ListView list = view(trumpets, "lv_trumpet");
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        TestHost.closeFinished();
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("login:xh")));
    }

    @Test
    public void registerWithSuggestedAccountLogsInAndSavesTheAccountImage() throws Exception {
        Activity game = TestHost.initGame();
        Activity login = openRegisterForm(game);
        String name = ((EditText) view(login, "et_username")).getText().toString();
        String pwd = ((EditText) view(login, "et_pwd")).getText().toString();
        // The suggested account is "sq" plus eight digits and the password is eight characters,
        // with the agreement already checked, so one click registers.
        assertTrue(name, name.matches("sq\\d{8}"));
        assertEquals(8, pwd.length());
        assertTrue(((CheckBox) view(login, "cb_user_agreement")).isChecked());

        click(login, "btn_register");
        // Registration closes the login screen first; the image dialog with the same name and
        // password appears after that.
        waitFor(login::isFinishing);
        waitFor(() -> shown("tv_save_account") != null);
        Dialog image = shown("tv_save_account");
        assertEquals(name, ((TextView) view(image, "tv_save_account")).getText().toString());
        assertEquals(pwd, ((TextView) view(image, "tv_save_pwd")).getText().toString());
        ShadowContentResolver media = shadowOf(app().getContentResolver());
        // The saved picture's path is read from the DATA column of the first recorded insert, and
        // the file must exist and have content.
        waitFor(() -> !media.getInsertStatements().isEmpty());
        File saved = new File(media.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertTrue(saved.getName().contains("_帐号截图") && saved.length() > 0);
        TextView title = view(image, "tv_title");
        // On success the title shows the save-ok tip with the ok icon as its left drawable.
        assertEquals(AccountImageDialog.TIPS_ACCOUNTINFO_SAVE_OK, title.getText().toString());
        assertEquals(drawable("sdk_icon_ok"), iconOf(title));

        // The image dialog stays up through the new-user flow, and its ok button dismisses it
        // afterwards.
        finishNewUserLogin();
        click(image, "btn_ok");
        assertFalse(image.isShowing());
    }

    @Test
    public void leavingBeforeTheSuggestedAccountArrives() throws Exception {
        Activity game = TestHost.initGame();
        Activity login = openLoginForm(game);
        // performClick is used without the click helper, so no idle runs and the request for a
        // suggested account is still pending.
        view(login, "btn_register").performClick();
        // the login screen closes right after the register screen asks for an account
        new Handler(Looper.getMainLooper()).post(() -> {
            login.finish();
            new Instrumentation().callActivityOnDestroy(login);
        });
        idle(500);
        assertTrue(login.isDestroyed());
    }

    @Test
    public void findPasswordAndRegisterErrors() throws Exception {
        Activity game = TestHost.initGame();
        Activity login = openLoginForm(game);
        click(login, "tv_go_find_pwd");
        // The find-password link opens WebViewActivity with that title and loads the find-password
        // URL.
        Activity web = TestHost.startNext();
        assertTrue(web instanceof WebViewActivity);
        assertEquals("找回密码", ((TextView) view(web, "tv_title")).getText().toString());
        assertEquals(UrlConfig.FIND_PWD_URL, shadowOf((WebView) view(web, "webView_dialog")).getLastLoadedUrl());

        click(login, "btn_register");
        waitFor(() -> view(login, "tv_back") != null && ((EditText) view(login, "et_username")).length() > 0);
        EditText name = view(login, "et_username");
        String suggested = name.getText().toString();
        CheckBox agreement = view(login, "cb_user_agreement");
        // With the agreement unchecked, registering only shows a toast and keeps the screen open.
        agreement.setChecked(false);
        click(login, "btn_register");
        idle(300);
        assertEquals(text("sdk_not_read_user_agreement"), toast());
        assertFalse(login.isFinishing());

        agreement.setChecked(true);
        // TestHost.USER already exists on the fake server, which answers with account-exists.
        name.setText(TestHost.USER);
        ((EditText) view(login, "et_pwd")).setText("another1");
        click(login, "btn_register");
        waitFor(() -> "账号已存在".equals(toast()));
        assertFalse(login.isFinishing());

        // The unchecked attempt sent nothing: the suggested name is still free. A file where the
        // pictures folder should be makes the account image fail.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // delete only succeeds on an empty directory, so both calls must succeed for a plain file
        // to take the folder's place.
        assertTrue(pictures.delete() && pictures.createNewFile());
        name.setText(suggested);
        click(login, "btn_register");
        waitFor(login::isFinishing);
        waitFor(() -> shown("tv_save_account") != null);
        TextView title = view(shown("tv_save_account"), "tv_title");
        // The error tip can be set after the dialog is shown, so the title is waited on.
        waitFor(() -> AccountImageDialog.TIPS_ACCOUNTINFO_SAVE_ERROR.equals(title.getText().toString()));
        assertEquals(drawable("sdk_icon_error"), iconOf(title));
    }

    /**
     * Looks up a drawable's resource ID by name, to compare with the ID a drawable was created
     * from.
     */
    private static int drawable(String name) {
        return app().getResources().getIdentifier(name, "drawable", app().getPackageName());
    }

    private static int iconOf(TextView title) {
        // Index 0 of the compound drawables is the left one; its shadow records the resource ID it
        // was loaded from.
        return shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static String text(String name) {
        return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
    }

    @Test
    public void phoneLoginWithIssuedCodeKeepsThePhone() throws Exception {
        Activity game = TestHost.initGame();
        Activity login = openLoginForm(game);
        // Switches to the phone-login tab; the idle lets the switch finish before the fields are
        // used.
        click(login, "ll_switch_nav_index_phone");
        idle(250);
        ((EditText) view(login, "et_phone")).setText(PHONE);
        CountDownView countDown = view(login, "count_down_view");
        click(login, "count_down_view");
        // Sending the code disables the countdown button while it runs, and the fake server keeps
        // the issued code per phone number.
        waitFor(() -> !countDown.isEnabled());
        assertNotNull(server.getIssuedCode(PHONE));
        idle(2000);
        String text = ((TextView) countDown.getChildAt(0)).getText().toString();
        // After 2 s of a 60 s countdown the label must read 50 to 59 seconds, for example 58
        // seconds.
        assertTrue(text, text.matches("5\\d秒"));
        assertFalse(countDown.isEnabled());

        ((EditText) view(login, "et_phone_code")).setText(server.getIssuedCode(PHONE));
        click(login, "btn_login");
        waitFor(login::isFinishing);
        finishNewUserLogin();

        // After logout the form opens on the phone panel with an empty field, and the saved phone
        // number is filled in only after a delay.
        TestHost.factory.adtUser().logout(game);
        Activity again = openLoginForm(game);
        EditText phone = view(again, "et_phone");
        assertEquals(View.VISIBLE, view(again, "ll_normal_login_phone").getVisibility());
        assertEquals("", phone.getText().toString());
        idle(250);
        assertEquals(PHONE, phone.getText().toString());
    }

    @Test
    public void phoneLoginErrors() throws Exception {
        Activity game = TestHost.initGame();
        Activity login = openLoginForm(game);
        click(login, "ll_switch_nav_index_phone");
        idle(250);
        EditText phone = view(login, "et_phone");
        String phoneError = text("sdk_phone_error");

        // A ten-digit number gives the phone-error toast and leaves the button enabled; login with
        // a code is also refused on the phone number first.
        phone.setText("1380000111");
        click(login, "count_down_view");
        idle(300);
        assertEquals(phoneError, toast());
        assertTrue(view(login, "count_down_view").isEnabled());
        ((EditText) view(login, "et_phone_code")).setText("123456");
        // Toasts are cleared so the next assertion cannot pass on the earlier toast.
        ShadowToast.reset();
        click(login, "btn_login");
        assertEquals(phoneError, toast());

        phone.setText("13800002222");
        CountDownView countDown = view(login, "count_down_view");
        click(login, "count_down_view");
        waitFor(() -> server.getIssuedCode("13800002222") != null);
        // the code request's answer (and its toast) is handled, before the login's, once the countdown runs
        waitFor(() -> !countDown.isEnabled());
        long countDownStart = SystemClock.uptimeMillis();
        // Picks a six-digit code that differs from the issued one, so the server rejects it.
        String wrong = server.getIssuedCode("13800002222").equals("000000") ? "111111" : "000000";
        ((EditText) view(login, "et_phone_code")).setText(wrong);
        click(login, "btn_login");
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(login.isFinishing());

        CheckBox agreement = view(login, "cb_user_agreement");
        agreement.setChecked(false);
        // The agreement is checked before any request is sent, so the toast is there without
        // waiting.
        click(login, "btn_login");
        assertEquals(text("sdk_not_read_user_agreement"), toast());

        // The countdown ends after 60 s and the button can send again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(countDownStart + 57_000 - SystemClock.uptimeMillis()));
        assertFalse(countDown.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(countDown.isEnabled());
        assertEquals(text("sdk_get_verify_code"), ((TextView) countDown.getChildAt(0)).getText().toString());
    }
}
