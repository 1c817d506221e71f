/*
 * Acts as the game host so tests can drive the SDK end to end under Robolectric. startServer
 * brings up one local SdkServer per JVM with a test user, resetSdk clears the SDK's static state,
 * and initGame launches the game activity. initGame also registers QuickSDK notifiers that record
 * into events and runs the adapter's init calls. login walks the login form, an optional notice
 * dialog and the sub-account list, using startNext to create each activity the SDK asked for. idle
 * and waitFor advance the main looper in small steps while sleeping, so answers from the server
 * thread can arrive.
 */
package com.eldenix.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenix.sdk.floatview.FloatViewManager;
import com.eldenix.sdk.fragment.SdkFragmentManager;
import com.eldenix.sdk.manager.AccountManager;
import com.eldenix.sdk.manager.AgreementManager;
import com.eldenix.sdk.manager.AntiAddictionManager;
import com.eldenix.sdk.manager.InitConfigManager;
import com.eldenix.sdk.manager.NoticeManager;
import com.eldenix.sdk.manager.PermissionManager;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.notch.NotchScreenManager;
import com.eldenix.sdk.view.CountDownView;
import com.eldenix.sdk.view.LoadingDialog;
import com.eldenix.sdk.view.ToastView;
import com.eldenix.sdk.view.WelComeView;
import com.pellalix.unity.UnityPlayerActivity;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.jiongyou.AdapterFactory;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game host in tests: the platform server, the game activity, the QuickSDK notifiers,
 * and the activities Android would start.
 */
public final class TestHost {
    /**
     * Credentials of the user added in startServer; login types USER and PASSWORD into the form.
     */
    public static final String USER = "player01";
    public static final String PASSWORD = "secret123";
    public static final String TRADE_PASSWORD = "8888";

    public static SdkServer server;
    /**
     * Value returned by addUser; login waits until the login notifier records it as the uid.
     */
    public static String trumpet;
    /**
     * One factory for all tests; resetSdk does not replace it.
     */
    public static final AdapterFactory factory = new AdapterFactory();
    /** What the game's notifiers received, e.g. "login:player01". */
    public static final List<String> events = new ArrayList<>();
    /**
     * Every activity created through launch, so closeFinished can destroy the ones that finish;
     * resetSdk clears it without destroying them.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    private TestHost() {
    }

    /** Starts the platform server once per JVM and points the SDK at it; the adult user exists. */
    public static SdkServer startServer() throws Exception {
        // Created only once; later calls reuse the running server, and the user added here is
        // added only once.
        if (server == null) {
            server = new SdkServer(UrlConfig.SGIN_KEY);
            // The address returned by start is passed on through a system property.
            System.setProperty("eldenix.sdk.host", server.start());
            trumpet = server.addUser(USER, PASSWORD, true, 20, TRADE_PASSWORD);
        }
        return server;
    }

    /** Clears the SDK's process-wide state, so each test starts as a new game process does. */
    public static void resetSdk() throws Exception {
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException and the reset fails.
        Class<?>[] singletons = {UserInformation.class, NoticeManager.class, AntiAddictionManager.class,
                AgreementManager.class, PermissionManager.class, NotchScreenManager.class,
                FloatViewManager.class, InitConfigManager.class, AccountManager.class, SdkFragmentManager.class};
        for (Class<?> c : singletons) {
            setStatic(c, "instance", null);
        }
        // Cached toasts and the send-code flag are static as well, so they are reset too, or they
        // would carry over between tests.
        setStatic(ToastView.class, "toast", null);
        setStatic(WelComeView.class, "mToast", null);
        setStatic(CountDownView.class, "isSendCodeValid", true);
        controllers.clear();
        events.clear();
    }

    /**
     * setAccessible allows writes to private static fields; a static final field would still
     * reject the set.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Launches the game activity, sets the notifiers and makes the host's init calls. */
    public static Activity initGame() throws Exception {
        // The server is started and SDK state cleared before the game activity is created, so the
        // activity starts with fresh state.
        startServer();
        resetSdk();
        Activity game = launch(UnityPlayerActivity.class, null);
        // Each notifier appends a short text to events for tests to compare, for example "pay:"
        // followed by order, cpOrder and extras joined by commas.
        QuickSDK.getInstance()
                .setInitNotifier(new InitNotifier() {
                    public void onSuccess() { events.add("init"); }
                    public void onFailed(String msg, String trace) { events.add("init failed:" + msg); }
                })
                .setLoginNotifier(new LoginNotifier() {
                    public void onSuccess(UserInfo user) { events.add("login:" + user.getUID()); }
                    public void onFailed(String msg, String trace) { events.add("login failed:" + msg); }
                    public void onCancel() { events.add("login cancel"); }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    public void onSuccess() { events.add("logout"); }
                    public void onFailed(String msg, String trace) { events.add("logout failed:" + msg); }
                })
                .setPayNotifier(new PayNotifier() {
                    public void onSuccess(String order, String cpOrder, String extras) { events.add("pay:" + order + "," + cpOrder + "," + extras); }
                    public void onFailed(String cpOrder, String msg, String trace) { events.add("pay failed:" + msg); }
                    public void onCancel(String cpOrder) { events.add("pay cancel"); }
                })
                .setExitNotifier(new ExitNotifier() {
                    public void onSuccess() { events.add("exit"); }
                    public void onFailed(String msg, String trace) { events.add("exit failed:" + msg); }
                });
        // Makes the host's calls in order: application init, onCreate, onResume, then SDK init.
        factory.adtActivity().onApplicationInit(game.getApplicationContext());
        factory.adtActivity().onCreate(game);
        factory.adtActivity().onResume(game);
        factory.adtSdk().init(game);
        // 300 ms gives init time to send its config request, so the loading dialog exists for the
        // check below.
        idle(300);
        // Init's config request shows a loading dialog until its answer is handled; wait for that,
        // so the answer cannot arrive in the middle of a later step.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("init request sent", loading instanceof LoadingDialog);
        // The lambda captures the dialog found above, so the wait ends when that dialog closes,
        // whatever dialogs appear later.
        waitFor(() -> !loading.isShowing());
        // Init asks for permissions through an intent; later steps look only at what follows.
        shadowOf(app()).clearNextStartedActivities();
        return game;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the new activity through create, start, resume and making it visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Creates the activity the SDK asked Android to start last, waiting for the SDK to ask. */
    public static Activity startNext() throws Exception {
        // peek leaves the intent queued; getNextStartedActivity then removes it, so each request
        // is launched once.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The intent must name a component, whose class is loaded by name and must be an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(cls, intent);
    }

    /** Destroys the activities that finished, as Android would. */
    public static void closeFinished() {
        for (ActivityController<?> c : new ArrayList<>(controllers)) {
            // Only activities that are finishing and not yet destroyed go through pause, stop and
            // destroy, so repeated calls do not destroy one twice.
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        idle(100);
    }

    /**
     * Logs the test user in through the whole UI, from UserAdapter.login to the chosen sub-account,
     * and returns when the game's login notifier got its answer.
     */
    public static void login(Activity game) throws Exception {
        // The adapter's login makes the SDK request its login activity, which startNext then
        // creates.
        factory.adtUser().login(game);
        Activity login = startNext();
        idle(200);
        Dialog agreement = ShadowDialog.getLatestDialog();
        // A dialog showing once the login screen is up is accepted with btn_ok, so the form below
        // can be filled.
        if (agreement != null && agreement.isShowing()) {
            click(agreement, "btn_ok");
        }
        EditText name = view(login, "et_username");
        EditText pwd = view(login, "et_pwd");
        name.setText(USER);
        pwd.setText(PASSWORD);
        click(login, "btn_login");
        // The login activity finishing marks the submitted login. After that, either the next
        // activity is requested or a notice dialog shows, and both are waited for.
        waitFor(() -> login.isFinishing());
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null || noticeShowing());
        if (noticeShowing()) {
            // The notice is dismissed with btn_ok before the sub-account activity is started.
            click(ShadowDialog.getLatestDialog(), "btn_ok");
        }
        Activity trumpets = startNext();
        ListView list = view(trumpets, "lv_trumpet");
        // The list fills from a server answer, so it is polled until it has rows, and then the
        // first row is chosen.
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        // Screens that finished after the choice are destroyed before waiting for the login event
        // with the trumpet uid.
        closeFinished();
        waitFor(() -> events.contains("login:" + trumpet));
    }

    private static boolean noticeShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Recognises the notice dialog by its views: it has btn_ok and iv_close but neither
        // webView_dialog nor btn_realname, which sets it apart from other dialogs with an ok
        // button.
        return d != null && d.isShowing() && d.findViewById(id("btn_ok")) != null && d.findViewById(id("iv_close")) != null
                && d.findViewById(id("webView_dialog")) == null && d.findViewById(id("btn_realname")) == null;
    }

    /** Installs another app with a launcher activity, as the device would have it. */
    public static void installApp(String pkg) {
        // Registers the package and a MAIN/LAUNCHER activity named pkg + ".MainActivity", so a
        // launcher intent for that package resolves.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".MainActivity";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static int id(String name) {
        // Looks ids up by name in the application's package, the same way ResourceMan does; 0
        // means not found.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String name) {
        // The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
        // assignment, and a missing id yields null.
        return (T) activity.findViewById(id(name));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String name) {
        return (T) dialog.findViewById(id(name));
    }

    public static void click(Activity activity, String name) {
        view(activity, name).performClick();
        // The short idle lets work posted by the click run before the test goes on.
        idle(50);
    }

    public static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        idle(50);
    }

    /** The text of the last toast, read from the SDK's own toast layouts when they are used. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            // The SDK's own toast layouts hold their text in tv_message or tv_username, and the
            // first TextView found wins. If neither is found, the plain toast text is returned.
            for (String name : new String[]{"tv_message", "tv_username"}) {
                View v = toast.getView().findViewById(id(name));
                if (v instanceof TextView) {
                    return ((TextView) v).getText().toString();
                }
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper for about the given time, letting network answers arrive. */
    public static void idle(long millis) {
        // Steps through 20 ms slices and sleeps 5 ms in each, so background threads get time. Both
        // ends are included, so 300 ms runs 16 slices.
        for (long t = 0; t <= millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(5);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds, each idling 20 ms and then sleeping 20 ms, give about ten seconds of
        // real time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            sleep(20);
        }
        // A last check after the final round turns a timeout into a failed assertion.
        assertTrue("condition not reached", condition.call());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so later code on this thread can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }
}
