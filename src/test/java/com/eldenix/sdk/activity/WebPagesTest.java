/*
 * Robolectric tests of the SDK's in-app web pages and agreement dialog. Pages are opened through
 * UrlManager.startWebView, and each test drives the page's WebViewClient directly. The tests also
 * call the JsApi bridge registered on the web view and check the results through Robolectric
 * shadows. The helpers fake what a real web view would report: a page starting to load, and failed
 * requests with a main-frame flag. onPageStarted decides whether the bridge treats the current
 * page as the SDK's own site, so the bridge test switches it back and forth. Each test calls
 * TestHost.initGame first.
 */
package com.eldenix.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldenix.sdk.TestHost;
import com.eldenix.sdk.UrlConfig;
import com.eldenix.sdk.manager.AgreementManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.view.AccountImageDialog;
import com.eldenix.sdk.view.AgreementDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

import static com.eldenix.sdk.TestHost.app;
import static com.eldenix.sdk.TestHost.click;
import static com.eldenix.sdk.TestHost.idle;
import static com.eldenix.sdk.TestHost.view;
import static com.eldenix.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Extras may be null; the pay test passes a bundle carrying isForPay and referer.
     */
    private static WebViewActivity open(Activity game, String url, String title, Bundle extras) throws Exception {
        UrlManager.getInstance().startWebView(game, url, title, extras);
        return (WebViewActivity) TestHost.startNext();
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) view(page, "webView_dialog"));
    }

    /** What the web view tells its client as a page starts loading. */
    private static void started(Activity page, String url) {
        // Calling the client directly stands in for a real navigation; the page's current URL, as
        // the client sees it, decides which bridge calls are allowed.
        web(page).getWebViewClient().onPageStarted(view(page, "webView_dialog"), url, null);
    }

    /**
     * Only the URL and the main-frame flag vary between tests; the other methods return fixed
     * values.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /**
     * One shared error, used for both a failed picture and a failed main page.
     */
    private static final WebResourceError NOT_FOUND = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
        public CharSequence getDescription() { return "not found"; }
    };

    @Test
    public void pageShowsTitleLoadsUrlAndGoesBack() throws Exception {
        Activity game = TestHost.initGame();
        String url = UrlConfig.FIND_PWD_URL;
        WebViewActivity page = open(game, url, "找回密码", null);
        assertEquals("找回密码", ((TextView) view(page, "tv_title")).getText().toString());
        assertEquals(url, web(page).getLastLoadedUrl());
        // An ordinary page is loaded without extra HTTP headers; the shadow may report either null
        // or an empty map.
        assertTrue(web(page).getLastAdditionalHttpHeaders() == null || web(page).getLastAdditionalHttpHeaders().isEmpty());

        // Back steps through the web view's history while it can go back, and only finishes the
        // page once it cannot.
        web(page).setCanGoBack(true);
        click(page, "tv_back");
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());
        web(page).setCanGoBack(false);
        click(page, "tv_back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void linksPickOrientationRefererOrAnotherApp() throws Exception {
        Activity game = TestHost.initGame();
        WebViewActivity page = open(game, UrlConfig.HOST + "/float/news", "公告", null);
        WebView webView = view(page, "webView_dialog");
        android.webkit.WebViewClient client = web(page).getWebViewClient();

        // The pagestyle query picks the orientation: 1 gives sensor landscape and 2 sensor
        // portrait. The link is then loaded in the same web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, UrlConfig.HOST + "/game?pagestyle=1"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(UrlConfig.HOST + "/game?pagestyle=1", web(page).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, UrlConfig.HOST + "/game?pagestyle=2"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, page.getRequestedOrientation());
        assertFalse("unknown schemes stay with the page", client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertFalse(page.isFinishing());
        // a picture that fails leaves the page open; the page itself failing closes it
        client.onReceivedError(webView, request(UrlConfig.HOST + "/logo.png", false), NOT_FOUND);
        assertFalse(page.isFinishing());
        client.onReceivedError(webView, request(UrlConfig.HOST + "/game", true), NOT_FOUND);
        assertTrue(page.isFinishing());

        // Each of these links goes to another app through an ACTION_VIEW intent and closes the
        // page, so a fresh page is opened for every link.
        for (String link : new String[]{"alipays://platformapi/startapp?x=1", "weixin://wap/pay?p=2", "tel://10086",
                "mqqwpa://im/chat?uin=1", "mailto://help@sdkhost.example"}) {
            page = open(game, UrlConfig.HOST + "/float/customer", "客服中心", null);
            assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view(page, "webView_dialog"), link));
            Intent opened = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link, opened.getDataString());
            assertTrue(link, page.isFinishing());
        }

        // a pay page sends its referer, on the first load and on links, and keeps the orientation
        Bundle pay = new Bundle();
        pay.putBoolean("isForPay", true);
        pay.putString("referer", "http://pay.sdkhost.example");
        page = open(game, UrlConfig.HOST + "/pay_page?order=1", "支付", pay);
        assertEquals("http://pay.sdkhost.example", web(page).getLastAdditionalHttpHeaders().get("Referer"));
        // Recorded so the test can show that a pay page ignores pagestyle.
        int orientation = page.getRequestedOrientation();
        web(page).getWebViewClient().shouldOverrideUrlLoading(view(page, "webView_dialog"), UrlConfig.HOST + "/pay_page?pagestyle=1");
        assertEquals(UrlConfig.HOST + "/pay_page?pagestyle=1", web(page).getLastLoadedUrl());
        assertEquals("http://pay.sdkhost.example", web(page).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(orientation, page.getRequestedOrientation());
        pay.remove("referer");
        page = open(game, UrlConfig.HOST + "/pay_page?order=2", "支付", pay);
        // Without a referer extra, the pay page falls back to the default referer constant.
        assertEquals(IWebUrl.NAME_DEFAULT_REFERER_DEMAIN, web(page).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void jsApiServesThePage() throws Exception {
        Activity game = TestHost.initGame();
        WebViewActivity page = open(game, UrlConfig.HOST + "/float/news", "公告", null);
        // Marks the SDK's own page as loaded, which the app-opening and account calls below
        // require.
        started(page, UrlConfig.HOST + "/float/news");
        // The bridge is registered under the name jsApi, the name a page's scripts call it by.
        JsApi js = (JsApi) web(page).getJavascriptInterface("jsApi");

        js.sdkCopy("GIFT-2024");
        idle(50);
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", TestHost.toast());
        js.sdkToast("领取成功");
        idle(50);
        assertEquals("领取成功", TestHost.toast());
        // An unknown method name does not throw; it returns JSON with code -1 and a message naming
        // the method.
        JSONObject none = new JSONObject(js.sdkCall("sdkNope", new JSONObject()));
        assertEquals("-1 no such method! , methodName:sdkNope", none.getInt("code") + " " + none.getString("msg"));

        js.sdkReload();
        js.sdkClearWeb(new JSONObject());
        idle(50);
        assertEquals(1, web(page).getReloadInvocations());
        // One reload and a cleared cache, after the looper has run the queued work.
        assertTrue(web(page).wasClearCacheCalled());

        // Emptying the queue lets the null check prove that the missing package started nothing.
        shadowOf(app()).clearNextStartedActivities();
        js.sdkOpenApp("com.eldenix.missing");
        assertNull(shadowOf(app()).getNextStartedActivity());
        TestHost.installApp("com.eldenix.other");
        js.sdkOpenApp("com.eldenix.other");
        // For an installed package the bridge starts that package's activity.
        assertEquals("com.eldenix.other", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());

        // a page of another site, reached by a link, may neither open apps nor store accounts
        started(page, "http://other.example/offer");
        js.sdkOpenApp("com.eldenix.other");
        assertNull(shadowOf(app()).getNextStartedActivity());
        js.sdkSyncAccount(new JSONObject().put("account", "intruder").put("token", "tok-x"));
        // The account sent from the other site was not stored under SHOW_ACCOUNT.
        assertNull(ApplicationPrefUtils.getString(app(), "SHOW_ACCOUNT", null));
        // Back on the SDK's own page so the remaining calls are allowed again.
        started(page, UrlConfig.HOST + "/float/news");

        // The dialog saves its picture on a background thread and then writes the path into the
        // media store, which the fake media provider refuses; inserts there are only recorded.
        // The page's call comes on the bridge's own thread.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        JSONObject screen = new JSONObject().put("account", "player77").put("pwd", "pw77");
        // Joining the thread before idling means the bridge call has finished before the main
        // looper runs what it posted.
        Thread bridge = new Thread(() -> js.sdkGetScreen(screen));
        bridge.start();
        bridge.join();
        idle(50);
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image instanceof AccountImageDialog && image.isShowing());
        assertEquals("player77", ((TextView) view(image, "tv_save_account")).getText().toString());
        assertEquals("pw77", ((TextView) view(image, "tv_save_pwd")).getText().toString());
        // Polls until the background save has recorded an insert into the media store.
        waitFor(() -> !shadowOf(app().getContentResolver()).getInsertStatements().isEmpty());

        js.sdkCloseBox();
        assertTrue(page.isFinishing());
    }

    @Test
    public void agreementTabsAgreeAndClose() throws Exception {
        Activity game = TestHost.initGame();
        // Signing in before the agreement is accepted shows the agreement dialog over the login
        // screen, opening on tab 1.
        TestHost.factory.adtUser().login(game);
        Activity login = TestHost.startNext();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        ShadowWebView pageView = shadowOf((WebView) view(dialog, "webView_dialog"));
        assertEquals(UrlConfig.USER_AGREEMENT + "/1", pageView.getLastLoadedUrl());
        // This nav item switches the same web view to tab 2.
        click(dialog, "ll_agreement_switch_nav_index_zcxy");
        assertEquals(UrlConfig.USER_AGREEMENT + "/2", pageView.getLastLoadedUrl());

        // a link to another site opens in the browser; the SDK's own pages stay in the dialog
        WebView web = view(dialog, "webView_dialog");
        // Both links are handled by the client: another site goes to an outside activity and
        // leaves the loaded page unchanged, while an agreement URL loads in place.
        assertTrue(pageView.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/terms"));
        assertEquals(UrlConfig.USER_AGREEMENT + "/2", pageView.getLastLoadedUrl());
        assertEquals("http://other.example/terms", shadowOf(app()).getNextStartedActivity().getDataString());
        assertTrue(pageView.getWebViewClient().shouldOverrideUrlLoading(web, UrlConfig.USER_AGREEMENT + "/3"));
        assertEquals(UrlConfig.USER_AGREEMENT + "/3", pageView.getLastLoadedUrl());

        // Closing without agreeing leaves the checkbox unchecked and the stored flag false.
        click(dialog, "iv_close");
        idle(100);
        assertFalse(dialog.isShowing());
        CheckBox agreed = view(login, "cb_user_agreement");
        assertFalse(agreed.isChecked());
        assertFalse(AgreementManager.getInstance().isAgreementChecked());

        // reopened after closing on the registration tab: the privacy tab again, and both tabs switch
        click(login, "tv_register_service");
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(UrlConfig.USER_AGREEMENT + "/1", pageView.getLastLoadedUrl());
        click(dialog, "ll_agreement_switch_nav_index_zcxy");
        assertEquals(UrlConfig.USER_AGREEMENT + "/2", pageView.getLastLoadedUrl());
        click(dialog, "ll_agreement_switch_nav_index_yszc");
        assertEquals(UrlConfig.USER_AGREEMENT + "/1", pageView.getLastLoadedUrl());
        // Agreeing checks the login screen's box and stores the agreement flag in preferences.
        click(dialog, "btn_ok");
        assertFalse(dialog.isShowing());
        assertTrue(agreed.isChecked());
        assertTrue(ApplicationPrefUtils.getBoolean(app(), AgreementManager.KEY_AGREEMENT_CHECKED, false));

        // forced before it is first shown: no close button
        AgreementDialog forced = new AgreementDialog(login);
        // setForce is called before show, so the dialog is first drawn with its close button
        // hidden.
        forced.setForce(true);
        forced.show();
        assertEquals(View.GONE, view(forced, "iv_close").getVisibility());
    }
}
