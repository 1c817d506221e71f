/*
 * Stand-in for the SDK's platform server, which can't be had here. It serves the UrlConfig
 * endpoints on 127.0.0.1 (port chosen at start) and does the work on in-memory data: sign check,
 * accounts, tokens, SMS codes, real-name check, notice, float config, pay types, coupons, orders,
 * role reports and sub-accounts, plus the simple HTML pages the SDK opens. Tests and the example
 * start it and point the SDK at it with the system property eldenix.sdk.host.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkServer {

    private static class User {
        String name, pwd, token, tradePwd, realName, idCard;
        boolean adult;
        int age;
        Double sale; // null: the server's sale
        Map<String, String> role;
        final List<String[]> trumpets = new ArrayList<>(); // {joy_name, remark}
        final Map<String, Coupon> coupons = new LinkedHashMap<>();
    }

    private static class Coupon {
        String id, name, endTime;
        int money;
        boolean usable;
    }

    /** A refused request: its message goes back with status 0. */
    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private final String signKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> account
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> code
    private final List<String[]> payTypes = new ArrayList<>(); // {type, name, paytrade, referer}
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private double sale = 1.0;
    private String notice;
    private String gameId; // null: any game
    private String boxPkg, boxUrl;
    private boolean awardOpen, shareOpen;
    private int nextJoy = 100001;
    private int nextOrder = 1;

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    public SdkServer(String signKey) {
        this.signKey = signKey;
        addPayType("alipay", "支付宝", "app", "");
        addPayType("wechat", "微信支付", "h5", null);
        addPayType("diamond", "钻石", "app", "");
    }

    /** Starts the server on 127.0.0.1 and returns its base URL, e.g. "http://127.0.0.1:40123". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---- data for tests and the example ----

    /** Adds a user with one default sub-account and returns that sub-account's name. */
    public synchronized String addUser(String name, String pwd, boolean adult, int age, String tradePwd) {
        User u = new User();
        u.name = name;
        u.pwd = pwd;
        u.adult = adult;
        u.age = age;
        u.tradePwd = tradePwd;
        users.put(name, u);
        return addTrumpet(u, "小号1")[0];
    }

    /** The only game the server serves; null serves any game. */
    public synchronized void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /** The notice shown after login; null or empty means none. */
    public synchronized void setNotice(String text) {
        notice = text;
    }

    /** The float-menu config sent by init; the game box is left out while its package is null. */
    public synchronized void setFloatConfig(String boxPkg, String boxUrl, boolean awardOpen, boolean shareOpen) {
        this.boxPkg = boxPkg;
        this.boxUrl = boxUrl;
        this.awardOpen = awardOpen;
        this.shareOpen = shareOpen;
    }

    /** Sale factor (1.0 = full price) for one user, or for everyone when user is null. */
    public synchronized void setSale(String user, double value) {
        if (user == null) {
            sale = value;
        } else {
            users.get(user).sale = value;
        }
    }

    public synchronized void clearPayTypes() {
        payTypes.clear();
    }

    /** Adds a pay type; a null referer means this server's base URL. */
    public synchronized void addPayType(String type, String name, String trade, String referer) {
        payTypes.add(new String[]{type, name, trade, referer});
    }

    /** Gives the user a coupon worth money yuan, valid for 30 days. */
    public synchronized void addCoupon(String user, String id, String name, int money, boolean usable) {
        Coupon c = new Coupon();
        c.id = id;
        c.name = name;
        c.money = money;
        c.usable = usable;
        c.endTime = LocalDate.now().plusDays(30).toString();
        users.get(user).coupons.put(id, c);
    }

    /** The last SMS code issued for the phone, or null. */
    public synchronized String getIssuedCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The last role the user reported, or null. */
    public synchronized Map<String, String> getRole(String user) {
        User u = users.get(user);
        return u == null || u.role == null ? null : new LinkedHashMap<>(u.role);
    }

    /** Copies of the orders made so far, oldest first. */
    public synchronized List<Map<String, String>> getOrders() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> order : orders.values()) {
            list.add(new LinkedHashMap<>(order));
        }
        return list;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parseForm(readBody(ex.getRequestBody())));
            }
            boolean isApi = path.startsWith("/api/");
            String body;
            synchronized (this) {
                JSONObject reply = isApi ? api(path.substring(5), params) : null;
                body = isApi ? (reply == null ? null : reply.toString()) : page(path, params);
            }
            if (body == null) {
                send(ex, 404, "text/plain", "not found");
            } else {
                send(ex, 200, isApi ? "application/json" : "text/html", body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) {
                send(ex, 500, "text/plain", "server error");
            }
        } finally {
            ex.close();
        }
    }

    /** Answers one API call; null for an unknown name. */
    private JSONObject api(String name, Map<String, String> p) throws JSONException {
        try {
            // Same text the client signs: a missing value joins as "null".
            check(md5(p.get("pid") + p.get("gameid") + signKey).equals(p.get("sign")), "签名错误");
            check(gameId == null || gameId.equals(p.get("gameid")), "游戏不存在");
            switch (name) {
                case "init": return init();
                case "login": return login(p.get("userid"), p.get("pwd"));
                case "register": return register(p.get("userid"), p.get("pwd"));
                case "phone_login": return phoneLogin(p.get("phone"), p.get("code"));
                case "quick_login": return quickLogin(p.get("openid"));
                case "auto_account": return autoAccount();
                case "sms_code": return smsCode(p.get("phone"));
                case "notice":
                    check(!isEmpty(notice), "暂无公告");
                    return ok("成功", new JSONObject().put("content", notice));
                case "realname": return realName(user(p), p.get("realname"), p.get("idcard"));
                case "pay_type": return payType(p);
                case "pay": return pay(p);
                case "role_update": return roleUpdate(p);
                case "trumpet_list": return trumpetList(user(p));
                case "trumpet_add": return trumpetAdd(user(p), p.get("remark"));
                default: return null;
            }
        } catch (Refused e) {
            return new JSONObject().put("status", 0).put("message", e.getMessage());
        }
    }

    private JSONObject init() throws JSONException {
        JSONObject floatView = new JSONObject();
        if (boxPkg != null) {
            floatView.put("gameBox", new JSONObject().put("appname", boxPkg).put("appurl", boxUrl));
        }
        floatView.put("actv", new JSONObject().put("open", awardOpen ? 1 : 0));
        floatView.put("mp", new JSONObject().put("open", shareOpen ? 1 : 0));
        // Without a box and with both balls closed, the reply has no float config.
        boolean any = boxPkg != null || awardOpen || shareOpen;
        return ok("成功", new JSONObject().put("floatView", any ? floatView : null));
    }

    private JSONObject login(String name, String pwd) throws JSONException, Refused {
        User u = name == null ? null : users.get(name);
        check(u != null && u.pwd != null && u.pwd.equals(pwd), "账号或密码错误");
        return newSession(u, "登录成功");
    }

    private JSONObject register(String name, String pwd) throws JSONException, Refused {
        check(!isEmpty(name) && !isEmpty(pwd), "账号或密码不能为空");
        check(pwd.length() >= 6, "密码不能少于6位数");
        check(!users.containsKey(name), "账号已存在");
        addUser(name, pwd, false, 0, null);
        return newSession(users.get(name), "注册成功");
    }

    private JSONObject phoneLogin(String phone, String code) throws JSONException, Refused {
        String issued = phone == null ? null : smsCodes.get(phone);
        check(issued != null && issued.equals(code), "验证码错误");
        smsCodes.remove(phone);
        if (!users.containsKey(phone)) {
            // A phone's account has no password of its own; it signs in with codes or its token.
            addUser(phone, null, false, 0, null);
        }
        return newSession(users.get(phone), "登录成功");
    }

    private JSONObject quickLogin(String openid) throws JSONException, Refused {
        String name = openid == null || openid.length() < 32 ? null : tokens.get(openid);
        check(name != null, "登录已失效，请重新登录");
        return loginData(users.get(name), "登录成功");
    }

    /** A password or code login replaces the user's token, so an older saved token stops working. */
    private JSONObject newSession(User u, String message) throws JSONException {
        if (u.token != null) {
            tokens.remove(u.token);
        }
        u.token = randomText("0123456789abcdef", 40);
        tokens.put(u.token, u.name);
        return loginData(u, message);
    }

    private JSONObject loginData(User u, String message) throws JSONException {
        return ok(message, new JSONObject().put("token", u.token).put("adult", u.adult ? 1 : 0).put("age", u.age));
    }

    private JSONObject autoAccount() throws JSONException {
        String name;
        do {
            name = "sq" + randomText("0123456789", 8);
        } while (users.containsKey(name));
        String pwd = randomText("abcdefghjkmnpqrstuvwxyz23456789", 8);
        return ok("成功", new JSONObject().put("userid", name).put("pwd", pwd));
    }

    private JSONObject smsCode(String phone) throws JSONException, Refused {
        check(phone != null && phone.matches("\\d{11}"), "手机号码格式不正确");
        // The code is only kept in memory for phone_login and getIssuedCode to read; unlike a real
        // SMS service, no text message goes out, even though the reply says it was sent.
        smsCodes.put(phone, randomText("0123456789", 6));
        return ok("验证码已发送", new JSONObject());
    }

    private JSONObject realName(User u, String realName, String idCard) throws JSONException, Refused {
        check(!isEmpty(realName), "请填写您的姓名");
        LocalDate birth = idCard == null ? null : birthDate(idCard);
        check(birth != null, "身份证号码不正确");
        u.realName = realName;
        u.idCard = idCard;
        u.age = Period.between(birth, LocalDate.now()).getYears();
        u.adult = u.age >= 18;
        return ok("实名认证成功", new JSONObject().put("age", u.age));
    }

    /** Birth date from an 18-character ID (yyyyMMdd at 6..13) or the old 15-digit form (yyMMdd). */
    private static LocalDate birthDate(String id) {
        String date;
        // Only the format and the birth date are checked here: the last character of an
        // 18-character ID is not tested as the standard check digit, and nothing matches the name
        // to the ID as a real-name service does.
        if (id.matches("\\d{17}[\\dXx]")) {
            date = id.substring(6, 14);
        } else if (id.matches("\\d{15}")) {
            date = "19" + id.substring(6, 12);
        } else {
            return null;
        }
        try {
            LocalDate d = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
            return d.getYear() < 1900 || d.isAfter(LocalDate.now()) ? null : d;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private JSONObject payType(Map<String, String> p) throws JSONException, Refused {
        User u = user(p);
        check(parseMoney(p.get("money")) > 0, "订单金额不正确");
        JSONArray types = new JSONArray();
        for (String[] t : payTypes) {
            types.put(new JSONObject().put("type", t[0]).put("name", t[1]).put("paytrade", t[2])
                    .put("referer", t[3] != null ? t[3] : baseUrl));
        }
        JSONArray coupons = new JSONArray();
        for (Coupon c : u.coupons.values()) {
            coupons.put(new JSONObject().put("id", c.id).put("name", c.name).put("money", c.money)
                    .put("remark", "抵扣" + c.money + "元").put("endtime", c.endTime)
                    .put("gameid", p.get("gameid")).put("status", c.usable ? 1 : 0));
        }
        // An empty list is left out of the reply.
        return ok("成功", new JSONObject().put("sale", saleFor(u)).put("paytype", types.length() > 0 ? types : null)
                .put("coupon", coupons.length() > 0 ? coupons : null));
    }

    private JSONObject pay(Map<String, String> p) throws JSONException, Refused {
        User u = user(p);
        String type = p.get("paytype");
        String trade = p.get("paytrade");
        boolean offered = false;
        for (String[] t : payTypes) {
            offered |= t[0].equals(type) && t[2].equals(trade);
        }
        check(offered, "不支持该支付方式");
        double money = parseMoney(p.get("money"));
        check(money > 0, "订单金额不正确");
        Coupon coupon = null;
        if (!isEmpty(p.get("couponid"))) {
            coupon = u.coupons.get(p.get("couponid"));
            check(coupon != null && coupon.usable, "优惠券无法使用");
        }
        boolean diamond = "diamond".equals(type);
        check(!diamond || (u.tradePwd != null && u.tradePwd.equals(p.get("secondcode"))), "安全码错误");
        // As the pay screen shows it: a coupon comes off the full price, else the sale applies.
        double amount = coupon != null ? Math.max(0, money - coupon.money) : money * saleFor(u);
        if (coupon != null) {
            coupon.usable = false;
        }
        String orderId = String.format(Locale.US, "SQ%s%05d",
                LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), nextOrder++);
        Map<String, String> order = new LinkedHashMap<>();
        order.put("orderid", orderId);
        order.put("userid", u.name);
        for (String key : new String[]{"paytype", "paytrade", "couponid", "roleid", "rolename", "serverid",
                "goods", "goodsDesc", "ext"}) {
            order.put(key, p.get(key));
        }
        order.put("cporderid", p.get("orderid"));
        order.put("money", String.format(Locale.US, "%.2f", money));
        order.put("amount", String.format(Locale.US, "%.2f", amount));
        order.put("status", diamond ? "paid" : "unpaid");
        orders.put(orderId, order);

        if (diamond) {
            return ok("支付成功", new JSONObject().put("orderid", orderId));
        }
        if ("alipay".equals(type) && "app".equals(trade)) {
            String info = "app_id=" + p.get("gameid") + "&out_trade_no=" + orderId
                    + "&total_amount=" + order.get("amount");
            // The sign is an MD5 over the order text and this server's sign key, not the RSA
            // signature that an Alipay app order string carries, so the Alipay client would not
            // accept this string.
            return ok("下单成功", info + "&sign=" + md5(info + signKey));
        }
        // Unlike a payment service's pay page, the linked page only shows the order; nothing in
        // this server ever sets a non-diamond order to paid.
        return ok("下单成功", baseUrl + "/pay_page?order=" + orderId);
    }

    private JSONObject roleUpdate(Map<String, String> p) throws JSONException, Refused {
        User u = user(p);
        Map<String, String> role = new LinkedHashMap<>();
        for (String key : new String[]{"roleid", "rolename", "level", "balance", "fightvalue", "serverid",
                "servername", "ext"}) {
            role.put(key, p.get(key));
        }
        u.role = role;
        return ok("上报成功", new JSONObject());
    }

    private JSONObject trumpetList(User u) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] t : u.trumpets) {
            list.put(trumpetJson(t));
        }
        return ok("成功", list);
    }

    private JSONObject trumpetAdd(User u, String remark) throws JSONException, Refused {
        check(!isEmpty(remark), "昵称不能为空");
        check(remark.length() <= 10, "昵称长度不能超过10位");
        return ok("添加成功", new JSONArray().put(trumpetJson(addTrumpet(u, remark))));
    }

    private String[] addTrumpet(User u, String remark) {
        String[] t = {"xh" + nextJoy++, remark};
        u.trumpets.add(t);
        return t;
    }

    private static JSONObject trumpetJson(String[] t) throws JSONException {
        return new JSONObject().put("joy_name", t[0]).put("remark", t[1]);
    }

    // ---- HTML pages ----

    private String page(String path, Map<String, String> q) {
        if (path.equals("/agreement/1")) {
            return html("隐私政策", "<p>我们仅收集提供账号、支付与防沉迷服务所需的信息，"
                    + "不会向第三方出售您的个人信息。</p>");
        }
        if (path.equals("/agreement/2")) {
            return html("用户注册协议", "<p>注册即表示您同意遵守平台规则，妥善保管账号与密码，"
                    + "并按国家规定完成实名认证。</p>");
        }
        if (path.equals("/find_pwd")) {
            return html("找回密码", "<p>请使用绑定的手机号码通过验证码登录，登录后可在账号中心修改密码。</p>");
        }
        if (path.equals("/pay_page")) {
            Map<String, String> order = orders.get(q.get("order"));
            if (order == null) {
                return html("支付", "<p>订单不存在</p>");
            }
            return html("支付", "<p>订单号：" + esc(order.get("orderid")) + "</p><p>商品：" + esc(order.get("goods"))
                    + "</p><p>应付金额：" + order.get("amount") + "元</p><p>支付方式：" + esc(order.get("paytype"))
                    + "</p><p>状态：" + ("paid".equals(order.get("status")) ? "已支付" : "待支付") + "</p>");
        }
        if (path.equals("/float") || path.startsWith("/float/")) {
            return floatPage(path.substring("/float".length()), q);
        }
        return null;
    }

    private String floatPage(String tail, Map<String, String> q) {
        String sign = md5(q.get("userid") + q.get("pid") + q.get("puid") + q.get("time") + signKey);
        if (!sign.equals(q.get("sign"))) {
            return html("错误", "<p>签名错误</p>");
        }
        User u = users.get(q.get("userid"));
        if (u == null) {
            return html("错误", "<p>用户不存在</p>");
        }
        switch (tail) {
            case "":
                return html("账号", "<p>账号：" + esc(u.name) + "</p><p>实名认证："
                        + (u.realName != null ? "已认证" : "未认证") + "</p><p>小号数量：" + u.trumpets.size()
                        + "</p><p>区服：" + esc(q.get("sid")) + "</p>");
            case "/gift_bag":
                return html("礼包", "<p>游戏 " + esc(q.get("gid")) + " 暂无可领取的礼包</p>");
            case "/news":
                return html("公告", "<p>" + (isEmpty(notice) ? "暂无公告" : esc(notice)) + "</p>");
            case "/customer":
                return html("客服", "<p>如有问题请联系在线客服，账号：" + esc(u.name) + "</p>");
            case "/welfare":
                StringBuilder list = new StringBuilder("<ul>");
                for (Coupon c : u.coupons.values()) {
                    list.append("<li>").append(esc(c.name)).append(" ").append(c.money).append("元 ")
                            .append(c.usable ? "可使用" : "不可用").append(" 有效期至").append(c.endTime).append("</li>");
                }
                return html("优惠券", u.coupons.isEmpty() ? "<p>暂无优惠券</p>" : list.append("</ul>").toString());
            case "/get_mp":
                return html("公众号", "<p>关注官方公众号，获取最新活动信息。</p>");
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    // ---- helpers ----

    /** The user named by "userid"; an unknown one refuses the request. */
    private User user(Map<String, String> p) throws Refused {
        User u = p.get("userid") == null ? null : users.get(p.get("userid"));
        check(u != null, "用户不存在");
        return u;
    }

    private static void check(boolean condition, String message) throws Refused {
        if (!condition) {
            throw new Refused(message);
        }
    }

    private double saleFor(User u) {
        return u.sale != null ? u.sale : sale;
    }

    private static JSONObject ok(String message, Object data) throws JSONException {
        return new JSONObject().put("status", 1).put("message", message).put("data", data);
    }

    private String randomText(String chars, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static double parseMoney(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (isEmpty(text)) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
