/*
 * Runs the SDK end to end inside Robolectric, with a local SdkServer acting as the platform host.
 * The splash activity is launched, and the intent it starts becomes the game activity. The channel
 * adapters then get the calls a host makes, in lifecycle order, ending with login. Robolectric
 * only records started intents, so each next screen is built by hand from the intent the previous
 * one started. idle lets replies from background HTTP threads reach the main looper before each
 * next step.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenix.sdk.UrlConfig;
import com.eldenix.sdk.activity.SdkLoginActivity;
import com.pellalix.channelsdk.SplashActivity;
import com.pellalix.unity.UnityPlayerActivity;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.apiadapter.jiongyou.AdapterFactory;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as a game host would: Android launches the channel splash, then the host
 * hands its calls to the channel adapters on the game activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void start() throws Exception {
        // The server gets the same sign key constant the SDK uses for its requests.
        SdkServer server = new SdkServer(UrlConfig.SGIN_KEY);
        // start() returns the server's base address; UrlConfig reads HOST from this property once,
        // when that class initializes, so the property must be set before then.
        System.setProperty("eldenix.sdk.host", server.start());
        server.setNotice("欢迎来到游戏");
        System.out.println("[host] platform server at " + System.getProperty("eldenix.sdk.host"));

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("[host] splash shown: " + splash.getClass().getSimpleName());
        // Three seconds of looper time let the splash start its successor; if nothing was started
        // yet, getNextStartedActivity returns null.
        idle(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        System.out.println("[host] game activity: " + game.getClass().getSimpleName() + ", splash finished: " + splash.isFinishing());

        // Each notifier only prints its result with a [game] prefix; all are set before the
        // adapter calls below.
        QuickSDK.getInstance()
                .setInitNotifier(new InitNotifier() {
                    public void onSuccess() { System.out.println("[game] init success"); }
                    public void onFailed(String msg, String trace) { System.out.println("[game] init failed: " + msg); }
                })
                .setLoginNotifier(new LoginNotifier() {
                    public void onSuccess(UserInfo user) { System.out.println("[game] login success: " + user.getUID()); }
                    public void onFailed(String msg, String trace) { System.out.println("[game] login failed: " + msg); }
                    public void onCancel() { System.out.println("[game] login cancelled"); }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    public void onSuccess() { System.out.println("[game] logout success"); }
                    public void onFailed(String msg, String trace) { System.out.println("[game] logout failed: " + msg); }
                })
                .setPayNotifier(new PayNotifier() {
                    public void onSuccess(String sdkOrder, String cpOrder, String extras) { System.out.println("[game] pay success: " + cpOrder); }
                    public void onFailed(String cpOrder, String msg, String trace) { System.out.println("[game] pay failed: " + msg); }
                    public void onCancel(String cpOrder) { System.out.println("[game] pay cancelled: " + cpOrder); }
                })
                .setExitNotifier(new ExitNotifier() {
                    public void onSuccess() { System.out.println("[game] exit"); }
                    public void onFailed(String msg, String trace) { System.out.println("[game] exit failed: " + msg); }
                });

        // Calls follow the order Android would give them: application init, then create and resume
        // of the game activity, and only then SDK init.
        AdapterFactory factory = new AdapterFactory();
        IActivityAdapter activityAdapter = factory.adtActivity();
        activityAdapter.onApplicationInit(game.getApplicationContext());
        activityAdapter.onCreate(game);
        activityAdapter.onResume(game);
        factory.adtSdk().init(game);
        idle(Duration.ofSeconds(1));

        factory.adtUser().login(game);
        // login() starts SdkLoginActivity from the game activity, and the recorded intent is used
        // to build that screen.
        Activity login = Robolectric.buildActivity(SdkLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle(Duration.ofSeconds(1));
        // getLatestDialog can be null when no dialog was shown, and the agreement is clicked only
        // while it is showing.
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            System.out.println("[sdk] user agreement shown, agreeing");
            agreement.findViewById(login.getResources().getIdentifier("btn_ok", "id", login.getPackageName())).performClick();
            idle(Duration.ofSeconds(1));
        }
        System.out.println("[sdk] login screen:");
        print(login.findViewById(android.R.id.content), "  ");
        server.stop();
    }

    /** Runs the main looper, letting the network threads answer, for the given time. */
    private static void idle(Duration time) throws InterruptedException {
        // Each pass sleeps 20 ms of real time and advances the looper 50 ms, so three seconds
        // means 60 passes and about 1.2 s of real sleep; durations under 50 ms run no passes.
        for (long i = 0; i < time.toMillis() / 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Prints a view tree depth first, one line per visible widget; a view that isn't VISIBLE is
     * skipped with its whole subtree, and the indent is passed down unchanged, so the output is
     * flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checks go from most to least specific: EditText, CompoundButton and Button are all
        // TextViews and CompoundButton is a Button, so a reordered chain would print them as the
        // wrong kind.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println(indent + "field: " + edit.getHint() + " = \"" + edit.getText() + "\"");
        } else if (view instanceof CompoundButton) {
            CompoundButton box = (CompoundButton) view;
            System.out.println(indent + "checkbox: " + box.getText() + (box.isChecked() ? " [x]" : " [ ]"));
        } else if (view instanceof Button) {
            System.out.println(indent + "button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        }
        // Containers are walked after their own line, so every visible ViewGroup reaches its
        // children whether or not it printed anything.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
