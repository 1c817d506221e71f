/*
 * Robolectric tests that drive the jiongyou adapter's pay call against a test server started
 * before each test, then check the pay screen, the events the game receives and the orders the
 * server records. Most tests log in, open the pay screen through pay(), pick a pay type and press
 * btn_pay. What follows depends on the pay type: a trade password dialog for diamond, the PayTask
 * stub for the alipay app, or a WebViewActivity for h5. The server and the PayTask status are
 * static and shared by all tests, so tearDown sets the sale, the pay types and the PayTask answer
 * back after each one.
 */
package com.quicksdk.apiadapter.jiongyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldenix.sdk.TestHost;
import com.eldenix.sdk.activity.SdkFragmentActivity;
import com.eldenix.sdk.activity.WebViewActivity;
import com.eldenix.sdk.callback.StatusCode;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.utility.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.eldenix.sdk.TestHost.USER;
import static com.eldenix.sdk.TestHost.app;
import static com.eldenix.sdk.TestHost.click;
import static com.eldenix.sdk.TestHost.events;
import static com.eldenix.sdk.TestHost.server;
import static com.eldenix.sdk.TestHost.view;
import static com.eldenix.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Event the game receives after a successful pay of order QK001 built by order("cp-001", ...),
     * whose extras are "ext=1".
     */
    private static final String PAID = "pay:QK001,cp-001,ext=1";
    /**
     * Event expected each time the pay screen is left without paying, whether by tv_back or the
     * back key.
     */
    private static final String CANCELLED = "pay failed:code=" + StatusCode.PAY_FAIL + ";msg=支付取消";

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
    }

    @After
    public void tearDown() {
        // Null puts the PayTask stub back to its "6001" answer, so the "9000" set in
        // alipayAppAnswersThroughPayTask cannot reach later tests.
        PayTask.setResultStatus(null);
        if (server != null) {
            // Brings back sale rate 1.0 and the three pay types that
            // payScreenShowsTheOrderAndDiamondPays expects, in its order: alipay (app), wechat
            // (h5), diamond (app).
            server.setSale(USER, 1.0);
            server.clearPayTypes();
            server.addPayType("alipay", "支付宝", "app", "");
            server.addPayType("wechat", "微信支付", "h5", null);
            server.addPayType("diamond", "钻石", "app", "");
        }
    }

    private static OrderInfo order(String cpOrderId, int count) {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID(cpOrderId);
        order.setGoodsName("Gem");
        order.setGoodsDesc("Gems");
        order.setCount(count);
        // The amount stays 60 whatever the count, so order("cp-001", 5) still shows a price of
        // 60.0元.
        order.setAmount(60);
        order.setExtrasParams("ext=1");
        return order;
    }

    private static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("r1");
        role.setGameRoleName("Hero");
        role.setServerID("s1");
        return role;
    }

    /** The host's pay call; returns the pay screen once the server's pay types are listed. */
    private static Activity pay(Activity game) throws Exception {
        TestHost.factory.adtPay().pay(game, "QK001", "", order("cp-001", 5), role());
        Activity screen = TestHost.startNext();
        assertTrue(screen instanceof SdkFragmentActivity);
        // Waits until the pay list has its adapter. Tests then read rows with getChildAt, and the
        // short idle afterwards gives the rows time to be built.
        waitFor(() -> view(screen, "lv_pay") != null && ((ListView) view(screen, "lv_pay")).getAdapter() != null);
        TestHost.idle(100);
        return screen;
    }

    private static Activity loggedIn() throws Exception {
        Activity game = TestHost.initGame();
        TestHost.login(game);
        return game;
    }

    private static AlertDialog enterTradePassword(Activity screen, String pwd) {
        click(screen, "btn_pay");
        // Pressing btn_pay with diamond selected must raise this dialog, or the assertion fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's custom view is cast directly to EditText, so the password field must be the
        // dialog's whole view.
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText(pwd);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle(50);
        return dialog;
    }

    /** Creates the WebViewActivity once the SDK has started it. */
    private static Activity openedPage() throws Exception {
        waitFor(() -> {
            // Peeking does not take the intent off the queue, so startNext below can still create
            // the activity it names.
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName());
        });
        return TestHost.startNext();
    }

    private static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    @Test
    public void payScreenShowsTheOrderAndDiamondPays() throws Exception {
        Activity screen = pay(loggedIn());
        // The name is built as goods name, "*", count: "Gem" and 5 give "Gem*5".
        assertEquals("Gem*5", text(screen, "tv_item_name"));
        assertEquals("60.0元", text(screen, "tv_price"));
        // With sale 1.0 and no coupons, neither the discounted price nor the voucher row is shown.
        assertEquals(View.GONE, view(screen, "tv_discount_price").getVisibility());
        assertEquals(View.GONE, view(screen, "rl_voucher").getVisibility());
        ListView types = view(screen, "lv_pay");
        assertEquals(3, types.getAdapter().getCount());
        View first = types.getChildAt(0);
        assertEquals("支付宝", ((TextView) first.findViewById(TestHost.id("tv_pay_method"))).getText().toString());
        // Before any tap, the first pay type is both the selected one and the recommended one.
        assertEquals(View.VISIBLE, first.findViewById(TestHost.id("iv_select")).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(TestHost.id("iv_recommend")).getVisibility());
        View diamond = types.getChildAt(2);
        assertEquals("钻石", ((TextView) diamond.findViewById(TestHost.id("tv_pay_method"))).getText().toString());

        // Tapping row 2 moves the selection mark from alipay to diamond, which the next two
        // asserts check.
        shadowOf(types).performItemClick(2);
        assertEquals(View.GONE, first.findViewById(TestHost.id("iv_select")).getVisibility());
        assertEquals(View.VISIBLE, diamond.findViewById(TestHost.id("iv_select")).getVisibility());
        enterTradePassword(screen, TestHost.TRADE_PASSWORD);
        waitFor(() -> events.contains(PAID));
        assertTrue(screen.isFinishing());
        // The order the server recorded last is the one just paid; its amount is written with two
        // decimals.
        Map<String, String> order = server.getOrders().get(server.getOrders().size() - 1);
        assertEquals("diamond", order.get("paytype"));
        assertEquals("paid", order.get("status"));
        assertEquals("60.00", order.get("amount"));
        assertEquals(Arrays.asList("r1", "Hero", "s1", "Gem", "ext=1"), Arrays.asList(order.get("roleid"),
                order.get("rolename"), order.get("serverid"), order.get("goods"), order.get("ext")));
    }

    @Test
    public void tradePasswordRules() throws Exception {
        server.clearPayTypes();
        server.addPayType("diamond", "钻石", "app", "");
        Activity screen = pay(loggedIn());
        int orders = server.getOrders().size();

        // The empty and the 33-character passwords are answered with a toast right away, with no
        // waiting, while "0000" needs the server's reply.
        enterTradePassword(screen, "");
        assertEquals("安全码不能为空", TestHost.toast());
        enterTradePassword(screen, String.join("", Collections.nCopies(33, "1")));
        assertEquals("安全码不能超过32位", TestHost.toast());
        enterTradePassword(screen, "0000");
        waitFor(() -> "安全码错误".equals(TestHost.toast()));
        // None of the three attempts creates an order, and the screen stays open.
        assertEquals(orders, server.getOrders().size());
        assertFalse(screen.isFinishing());
        assertFalse(events.contains(PAID));
    }

    @Test
    public void saleAndVouchers() throws Exception {
        // 0.82 × 60 = 49.2, shown as the discounted price, while the original price is struck
        // through.
        server.setSale(USER, 0.82);
        Activity game = loggedIn();
        Activity screen = pay(game);
        assertEquals("49.2元", text(screen, "tv_discount_price"));
        assertEquals(View.VISIBLE, view(screen, "tv_discount_price").getVisibility());
        TextView price = view(screen, "tv_price");
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.GONE, view(screen, "rl_voucher").getVisibility());
        click(screen, "tv_back");
        TestHost.closeFinished();

        // Turns the sale off so that the only price change comes from the coupon, 60 − 10 = 50.0.
        server.setSale(USER, 1.0);
        server.addCoupon(USER, "c1", "十元券", 10, true);
        // The false flag marks this coupon as unusable: it is still listed, but choosing it gives
        // a toast and leaves the list open.
        server.addCoupon(USER, "c2", "过期券", 20, false);
        screen = pay(game);
        assertEquals(View.GONE, view(screen, "tv_discount_price").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "rl_voucher").getVisibility());
        click(screen, "tv_vouchers");
        TestHost.idle(100);
        ListView vouchers = view(screen, "lv_voucher");
        assertEquals(2, vouchers.getAdapter().getCount());
        assertEquals("十元券", ((TextView) vouchers.getChildAt(0).findViewById(TestHost.id("tv_voucher_name"))).getText().toString());
        View unusable = vouchers.getChildAt(1);
        assertEquals("过期券", ((TextView) unusable.findViewById(TestHost.id("tv_voucher_name"))).getText().toString());
        TextView use = unusable.findViewById(TestHost.id("go_pay"));
        assertEquals("去使用", use.getText().toString());
        use.performClick();
        TestHost.idle(100);
        assertEquals("优惠券无法使用", TestHost.toast());
        assertTrue(view(screen, "lv_voucher") != null);

        // Choosing the usable coupon closes the list, names the coupon in tv_vouchers and shows
        // the reduced price.
        vouchers.getChildAt(0).findViewById(TestHost.id("go_pay")).performClick();
        TestHost.idle(100);
        assertTrue(view(screen, "lv_voucher") == null);
        assertEquals("十元券", text(screen, "tv_vouchers"));
        assertEquals("50.0元", text(screen, "tv_discount_price"));
        assertEquals(View.VISIBLE, view(screen, "tv_discount_price").getVisibility());
        int orders = server.getOrders().size();
        click(screen, "btn_pay");
        waitFor(() -> server.getOrders().size() > orders);
        Map<String, String> order = server.getOrders().get(orders);
        // The server order carries the coupon id and the reduced amount 50.00.
        assertEquals(Arrays.asList("c1", "50.00"), Arrays.asList(order.get("couponid"), order.get("amount")));
        // the order's answer goes on to the alipay app (unpaid); wait for it, so it cannot reach the next test
        waitFor(() -> events.contains("pay failed:code=" + StatusCode.PAY_FAIL + ";msg=error:6001"));
    }

    @Test
    public void alipayAppAnswersThroughPayTask() throws Exception {
        server.clearPayTypes();
        server.addPayType("alipay", "支付宝", "app", "");
        Activity game = loggedIn();
        Activity screen = pay(game);
        click(screen, "btn_pay");
        // The PayTask stub answers "6001", which reaches the game as a failed pay, and the screen
        // still finishes.
        waitFor(() -> events.contains("pay failed:code=" + StatusCode.PAY_FAIL + ";msg=error:6001"));
        assertTrue(screen.isFinishing());
        assertEquals("alipay", server.getOrders().get(server.getOrders().size() - 1).get("paytype"));
        TestHost.closeFinished();

        // With "9000" the same alipay path ends in the PAID event.
        PayTask.setResultStatus("9000");
        click(pay(game), "btn_pay");
        waitFor(() -> events.contains(PAID));
    }

    @Test
    public void h5PaysOpenTheServersPage() throws Exception {
        server.clearPayTypes();
        // The alipay entry has no URL, so the page opened is the server's own pay_page, titled
        // 支付宝支付.
        server.addPayType("alipay", "支付宝", "h5", "");
        server.addPayType("wechat", "微信支付", "h5", "http://shop.example");
        Activity game = loggedIn();
        click(pay(game), "btn_pay");
        Activity page = openedPage();
        assertEquals("支付宝支付", page.getIntent().getStringExtra("title"));
        String alipayPage = page.getIntent().getStringExtra("url");
        // Pay pages are built on the host named by the system property eldenix.sdk.host.
        assertTrue(alipayPage.startsWith(System.getProperty("eldenix.sdk.host") + "/pay_page?order="));
        WebView web = view(page, "webView_dialog");
        assertEquals(alipayPage, shadowOf(web).getLastLoadedUrl());
        TestHost.closeFinished();

        Activity screen = pay(game);
        // Row 1 is wechat, whose URL is sent as the page's Referer header rather than used as the
        // page itself.
        shadowOf((ListView) view(screen, "lv_pay")).performItemClick(1);
        click(screen, "btn_pay");
        page = openedPage();
        assertTrue(page.getIntent().getBooleanExtra("isForPay", false));
        web = view(page, "webView_dialog");
        String wechatPage = shadowOf(web).getLastLoadedUrl();
        assertTrue(wechatPage.startsWith(System.getProperty("eldenix.sdk.host") + "/pay_page?order="));
        // Each pay creates its own order, so the two page URLs differ.
        assertNotEquals(alipayPage, wechatPage);
        assertEquals("http://shop.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        List<Map<String, String>> orders = server.getOrders();
        assertEquals("wechat", orders.get(orders.size() - 1).get("paytype"));
    }

    @Test
    public void cancelAndRefusedPays() throws Exception {
        Activity game = TestHost.initGame();
        // A null order is refused before the login check, which is why the game has not logged in
        // yet at this point.
        TestHost.factory.adtPay().pay(game, "QK001", "", null, role());
        assertTrue(events.contains("pay failed:没有订单信息"));
        TestHost.factory.adtPay().pay(game, "QK001", "", order("cp-001", 5), role());
        assertTrue(events.contains("pay failed:code=" + StatusCode.NOT_LOGIN + ";msg=未登录"));
        // Neither refusal starts any activity.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        TestHost.login(game);
        events.clear();
        click(pay(game), "tv_back");
        assertEquals(Collections.singletonList(CANCELLED), events);
        TestHost.closeFinished();
        Activity screen = pay(game);
        // The back key cancels the pay just as tv_back does, and each exit adds exactly one
        // CANCELLED event.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(CANCELLED, CANCELLED), events);

        // no pay type for this order: the pay button says so and the screen stays
        TestHost.closeFinished();
        server.clearPayTypes();
        screen = pay(game);
        int orders = server.getOrders().size();
        click(screen, "btn_pay");
        // With no pay types, btn_pay only shows a toast: no order is created and the screen stays
        // open.
        assertEquals("暂无可用的充值方式", TestHost.toast());
        assertFalse(screen.isFinishing());
        assertEquals(orders, server.getOrders().size());
    }

    @Test
    public void payAdapterHelpers() throws Exception {
        Activity game = TestHost.initGame();
        PayAdapter adapter = (PayAdapter) TestHost.factory.adtPay();
        // An empty SDK order id falls back to the CP order id, and with count 1 the goods text is
        // just the name.
        adapter.pay(game, "", "", order("cp-7", 1), role());
        assertEquals("Gem", adapter.getGoodsDes());
        assertEquals("cp-7", adapter.getOrderId());
        adapter.pay(game, "QK009", "", order("cp-8", 5), role());
        // With a count above 1, the count is put in front of the name: 5 and "Gem" give "5Gem".
        assertEquals("5Gem", adapter.getGoodsDes());
        assertEquals("QK009", adapter.getOrderId());

        AppConfig.getInstance().addConfigValue("channel_type", "12");
        AppConfig.getInstance().addConfigValue("product_code", "abc");
        // The callback URL ends with channel_type and then product_code, so "12" and "abc" give
        // .../callback/12/abc.
        assertEquals("http://callback.sdk.quicksdk.net/callback/12/abc", adapter.getCallbackURL());
    }
}
