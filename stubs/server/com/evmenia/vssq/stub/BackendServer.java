/*
 * Stand-in for the product's backend at AppConfig.HOST_URL (https://api.example), which cannot be
 * had here: the API under /vssq/api/v1.0/, the pay queries under /vssq/wxpay/, the sign-in token
 * request, the version request and the file host for APKs and ad images. It is a small HTTP server
 * on 127.0.0.1 (JDK com.sun.net.httpserver + Gson) that answers from the state it keeps (users,
 * wares, orders, groups, notices, versions, ads icons, uploaded statistics and mobile info, stored
 * files) and from the request bodies. head.statuscode "000000" means success.
 *
 * Rules it keeps: the licence server always refuses (JudgeAddKey "000040", CheckKey "000036");
 * Buykey and BuyVipWare create orders that stay unpaid, and OrderQuery / GetVipOrdersStatus report
 * them unpaid; GetUserVipStatus answers "000029" unless a test's own call (makeVip) made the user
 * VIP. Calls with a user token answer HTTP 401 when the token is unknown or expired.
 *
 * Use from a test:
 *   System.setProperty("vssq.host", BackendServer.start(0));   // base URL http://127.0.0.1:<port>
 *   BackendServer.reset();                                      // fresh state for this test
 *   ... BackendServer.getUploadedStatistics(), BackendServer.makeVip("13800000000", 30) ...
 *   BackendServer.stop();                                       // when done with the server
 */
package com.evmenia.vssq.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public final class BackendServer {

    static final String API = "/vssq/api/v1.0/";
    static final String WXPAY = "/vssq/wxpay/";
    static final String FILES = "/files/";

    static final String OK = "000000";
    static final String NO_UPDATE = "000007";
    static final String BAD_REQUEST = "000013";
    static final String NO_VIP = "000029";
    static final String ORDER_EXPIRED = "000032";
    static final String ORDER_UNPAID = "000033";
    static final String WRONG_KEY = "000036";
    static final String NO_KEY = "000040";

    /** The app's own version code (AndroidManifest versionCode); nothing newer is published at first. */
    static final int APP_VERSION_CODE = 107;
    static final String APP_VERSION_NAME = "1.0.7";
    /** Version code of the private-space APKs this server hands out. */
    static final int FRAME_VERSION_CODE = 100;

    private static final Gson gson = new Gson();
    private static final Object lock = new Object();

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;

    // ---- state ----
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final List<Ware> wares = new ArrayList<>();
    private static final List<JsonObject> groups = new ArrayList<>();
    private static final List<JsonObject> notices = new ArrayList<>();
    private static final List<JsonObject> adsIcons = new ArrayList<>();
    private static String adsStrategy;
    private static final Map<String, Integer> frameVersions = new LinkedHashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static int appVersionCode;
    private static String appVersionName;
    private static String appUpdateMsg;
    private static String appFile;
    private static final List<JsonObject> statistics = new ArrayList<>();
    private static final List<JsonObject> mobileInfos = new ArrayList<>();
    private static final List<JsonObject> activityEvents = new ArrayList<>();
    private static final Map<String, Integer> requestCounts = new HashMap<>();
    private static int serial;

    private BackendServer() {
    }

    static class User {
        String number;
        String password;
        String godinId;
        String token;
        long tokenExpiration;
        int remainDays = -1;
        String validTime;
        boolean activatePending;
    }

    static class Ware {
        int wareId;
        String name;
        int category;
        int price;
        int discountPrice;
        int days;
    }

    static class Order {
        String orderNumber;
        String kind;
        String imei;
        String godinId;
        Ware ware;
        long createTime;
        boolean paid;
    }

    // ------------------------------------------------------------------ lifecycle

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free port) with a fresh state and returns its
     * base URL, http://127.0.0.1:port, the value for the system property vssq.host. If it is
     * already running, it returns the running server's base URL and keeps its state.
     */
    public static String start(int port) throws IOException {
        synchronized (lock) {
            if (server != null) {
                return baseUrl;
            }
            resetState();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", new Router());
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.setExecutor(executor);
            s.start();
            server = s;
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
            return baseUrl;
        }
    }

    public static void stop() {
        synchronized (lock) {
            if (server != null) {
                server.stop(0);
                executor.shutdownNow();
                server = null;
                executor = null;
                baseUrl = null;
            }
        }
    }

    /** Base URL of the running server, or null. */
    public static String getBaseUrl() {
        synchronized (lock) {
            return baseUrl;
        }
    }

    /** Puts the state back to what a fresh start holds. */
    public static void reset() {
        synchronized (lock) {
            resetState();
        }
    }

    // ------------------------------------------------------------------ test hooks

    /**
     * Makes the signed-in user with this phone number (or godin_id) a VIP for remainDays days; the
     * next GetUserVipStatus reports activate 1 once. Only a test's own call does this.
     */
    public static void makeVip(String numberOrGodinId, int remainDays) {
        synchronized (lock) {
            User user = findUser(numberOrGodinId);
            if (user == null) {
                throw new IllegalArgumentException("no such user: " + numberOrGodinId);
            }
            user.remainDays = remainDays;
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DATE, remainDays);
            user.validTime = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
            user.activatePending = true;
        }
    }

    /** Makes every token handed out so far expire, so the next call with one answers 401. */
    public static void expireTokens() {
        synchronized (lock) {
            for (User user : users.values()) {
                user.tokenExpiration = 0;
            }
        }
    }

    /** The SMS code (the sign-in password) that GetAuthSms issued for this number, or null. */
    public static String getSmsCode(String number) {
        synchronized (lock) {
            User user = users.get(number);
            return user == null ? null : user.password;
        }
    }

    /** The godin_id of the user with this number, or null. */
    public static String getGodinId(String number) {
        synchronized (lock) {
            User user = users.get(number);
            return user == null ? null : user.godinId;
        }
    }

    /** Bodies of the UploadStatistics requests received, oldest first. */
    public static List<JsonObject> getUploadedStatistics() {
        synchronized (lock) {
            return new ArrayList<>(statistics);
        }
    }

    /** Bodies of the UploadMobileInfo requests received, oldest first. */
    public static List<JsonObject> getUploadedMobileInfo() {
        synchronized (lock) {
            return new ArrayList<>(mobileInfos);
        }
    }

    /** Bodies of the ac_func requests received, oldest first. */
    public static List<JsonObject> getActivityEvents() {
        synchronized (lock) {
            return new ArrayList<>(activityEvents);
        }
    }

    /** Order numbers created so far (Buykey and BuyVipWare), oldest first. */
    public static List<String> getOrderNumbers() {
        synchronized (lock) {
            return new ArrayList<>(orders.keySet());
        }
    }

    /** How many requests reached an endpoint, named by its last path part, e.g. "GetAdsIcon". */
    public static int getRequestCount(String endpoint) {
        synchronized (lock) {
            Integer n = requestCounts.get(endpoint);
            return n == null ? 0 : n;
        }
    }

    /** Adds a notice; days are "yyyy-MM-dd". */
    public static void addNotice(int flagId, String title, String content, String startDay, String endDay) {
        synchronized (lock) {
            JsonObject notice = new JsonObject();
            notice.addProperty("flag_id", flagId);
            notice.addProperty("title", title);
            notice.addProperty("content", content);
            notice.addProperty("start_time", startDay);
            notice.addProperty("end_time", endDay);
            notices.add(notice);
        }
    }

    /** Replaces the ads strategy that GetAdsIcon serves (JSON text, null for none). */
    public static void setAdsStrategy(String strategy) {
        synchronized (lock) {
            adsStrategy = strategy;
        }
    }

    /** Removes every ads icon, so GetAdsIcon answers an empty list. */
    public static void clearAdsIcons() {
        synchronized (lock) {
            adsIcons.clear();
        }
    }

    /** Stores a file served by GET at the returned URL. */
    public static String putFile(String name, byte[] data) {
        synchronized (lock) {
            files.put(FILES + name, data);
            return fileUrl(name);
        }
    }

    /** Publishes a newer app version whose APK this server holds; ChannelAppUpdate offers it. */
    public static String publishAppVersion(int versionCode, String versionName, String updateMsg) {
        synchronized (lock) {
            appVersionCode = versionCode;
            appVersionName = versionName;
            appUpdateMsg = updateMsg;
            appFile = "app/vssq_" + versionCode + ".apk";
            files.put(FILES + appFile, placeholderApk("com.evmenia.vssq", versionCode));
            return fileUrl(appFile);
        }
    }

    // ------------------------------------------------------------------ state

    private static void resetState() {
        users.clear();
        orders.clear();
        wares.clear();
        groups.clear();
        notices.clear();
        adsIcons.clear();
        frameVersions.clear();
        files.clear();
        statistics.clear();
        mobileInfos.clear();
        activityEvents.clear();
        requestCounts.clear();
        serial = 0;

        addWare(1, "月度会员", 0, 1500, 1200, 30);
        addWare(2, "季度会员", 1, 4000, 3000, 90);
        addWare(3, "半年会员", 2, 7000, 5000, 180);
        addWare(4, "年度会员", 3, 12000, 8800, 365);

        JsonObject group = new JsonObject();
        group.addProperty("group_key", "vssqGroupKey01");
        group.addProperty("group_number", "123456789");
        group.addProperty("type", 1);
        groups.add(group);

        // The screen ads per ad type (position): -2 the app's start, -1 a space's start. refresh_count
        // is how many launches one show covers (the app's ad-limit setting).
        adsStrategy = "[{\"position\":-2,\"ad_id\":1,\"name\":\"TencentAdSplashActivity\",\"refresh_time\":5000,\"refresh_count\":4},"
                + "{\"position\":-1,\"ad_id\":2,\"name\":\"TencentAdNativeActivity\",\"refresh_time\":5000,\"refresh_count\":4}]";
        // Banner pictures: position 1 is the desk banner, position 2 the third-party banner.
        int[] positions = {1, 1, 2};
        Color[] colors = {new Color(0x3F51B5), new Color(0xFF9800), new Color(0x009688)};
        for (int i = 0; i < positions.length; i++) {
            String image = "ads/icon" + i + ".png";
            files.put(FILES + image, placeholderPng(colors[i]));
            files.put(FILES + "ads/page" + i + ".html",
                    ("<html><body>ad " + i + "</body></html>").getBytes(StandardCharsets.UTF_8));
            JsonObject icon = new JsonObject();
            icon.addProperty("icon_link", "%BASE%" + FILES + image);
            icon.addProperty("jump_link", "%BASE%" + FILES + "ads/page" + i + ".html");
            icon.addProperty("position", positions[i]);
            adsIcons.add(icon);
        }

        for (int number = 51; number <= 60; number++) {
            frameVersions.put("" + number, FRAME_VERSION_CODE);
            files.put(FILES + spaceFile("" + number), placeholderApk("space" + number, FRAME_VERSION_CODE));
        }

        appVersionCode = APP_VERSION_CODE;
        appVersionName = APP_VERSION_NAME;
        appUpdateMsg = null;
        appFile = null;
    }

    private static void addWare(int id, String name, int category, int price, int discountPrice, int days) {
        Ware ware = new Ware();
        ware.wareId = id;
        ware.name = name;
        ware.category = category;
        ware.price = price;
        ware.discountPrice = discountPrice;
        ware.days = days;
        wares.add(ware);
    }

    private static String spaceFile(String number) {
        return "avatar/space" + number + ".apk";
    }

    private static String fileUrl(String name) {
        return (baseUrl == null ? "%BASE%" : baseUrl) + FILES + name;
    }

    private static User findUser(String numberOrGodinId) {
        for (User user : users.values()) {
            if (user.number.equals(numberOrGodinId) || user.godinId.equals(numberOrGodinId)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose live token is in "Authorization: Basic base64(token:)", or null. */
    private static User userByAuthorization(String authorization) {
        String[] credentials = basicCredentials(authorization);
        if (credentials == null) {
            return null;
        }
        for (User user : users.values()) {
            if (user.token != null && user.token.equals(credentials[0])
                    && user.tokenExpiration > System.currentTimeMillis()) {
                return user;
            }
        }
        return null;
    }

    private static String[] basicCredentials(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        return new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    private static String newOrderNumber() {
        serial++;
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", serial);
    }

    private static byte[] placeholderApk(String name, int versionCode) {
        // Not an installable package: the stored bytes the download paths fetch and hand on.
        return ("stand-in apk " + name + " " + versionCode).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] placeholderPng(Color color) {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Puts the running server's base URL into the links stored with the %BASE% placeholder. */
    private static JsonElement withBase(JsonElement element) {
        String json = gson.toJson(element).replace("%BASE%", baseUrl == null ? "" : baseUrl);
        return new JsonParser().parse(json);
    }

    // ------------------------------------------------------------------ HTTP

    static final class Reply {
        int code = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
    }

    static final class Request {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        String authorization;
        JsonObject json;
    }

    static final class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Reply reply;
            try {
                Request request = readRequest(exchange);
                synchronized (lock) {
                    reply = route(request);
                }
            } catch (RuntimeException e) {
                reply = new Reply();
                reply.code = 500;
                reply.contentType = "text/plain; charset=utf-8";
                reply.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            byte[] body = reply.body == null ? new byte[0] : reply.body;
            exchange.sendResponseHeaders(reply.code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            exchange.close();
        }
    }

    private static Request readRequest(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            request.json = new JsonParser().parse(text).getAsJsonObject();
        } else {
            request.json = new JsonObject();
        }
        return request;
    }

    private static Reply route(Request request) {
        String path = request.path;
        if (path.startsWith(FILES) && "GET".equals(request.method)) {
            return file(path);
        }
        String name;
        if (path.startsWith(API)) {
            name = path.substring(API.length());
        } else if (path.startsWith(WXPAY)) {
            name = path.substring(WXPAY.length());
        } else {
            return notFound();
        }
        Integer count = requestCounts.get(name);
        requestCounts.put(name, count == null ? 1 : count + 1);

        switch (name) {
            case "JudgeAddKey":
                return judgeAddKey(request);
            case "CheckKey":
                return checkKey(request);
            case "GetCh":
                return getCh(request);
            case "Buykey":
                return buyKey(request);
            case "OrderQuery":
                return orderQuery(request);
            case "GetAuthSms":
                return getAuthSms(request);
            case "GetAuthToken":
                return getAuthToken(request);
            case "GetUserVipStatus":
                return getUserVipStatus(request);
            case "GetChannelVipWare":
                return getChannelVipWare(request);
            case "BuyVipWare":
                return buyVipWare(request);
            case "GetVipOrdersStatus":
                return getVipOrdersStatus(request);
            case "GetUserVipOrder":
                return getUserVipOrder(request);
            case "ChannelAppUpdate":
                return channelAppUpdate(request);
            case "ChannelFrameUpdate":
                return channelFrameUpdate(request);
            case "AvatarChannelAppUrl":
                return avatarChannelAppUrl(request);
            case "GetAdsIcon":
                return getAdsIcon(request);
            case "GetCommGroup":
                return getCommGroup(request);
            case "notice":
                return notice(request);
            case "UploadStatistics":
                return keep(statistics, request);
            case "UploadMobileInfo":
                return keep(mobileInfos, request);
            case "ac_func":
                return acFunc(request);
            default:
                return notFound();
        }
    }

    // ------------------------------------------------------------------ replies

    private static Reply notFound() {
        Reply reply = new Reply();
        reply.code = 404;
        reply.contentType = "text/plain; charset=utf-8";
        reply.body = "not found".getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private static Reply unauthorized() {
        Reply reply = new Reply();
        reply.code = 401;
        reply.contentType = "text/plain; charset=utf-8";
        reply.body = "unauthorized".getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private static Reply json(String statuscode, String statusmsg, JsonElement body) {
        JsonObject head = new JsonObject();
        head.addProperty("statuscode", statuscode);
        head.addProperty("statusmsg", statusmsg);
        JsonObject root = new JsonObject();
        root.add("head", head);
        if (body != null) {
            root.add("body", body);
        }
        Reply reply = new Reply();
        reply.body = gson.toJson(root).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private static Reply file(String path) {
        byte[] data = files.get(path);
        if (data == null) {
            return notFound();
        }
        Reply reply = new Reply();
        reply.contentType = path.endsWith(".png") ? "image/png"
                : path.endsWith(".html") ? "text/html; charset=utf-8"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        reply.body = data;
        return reply;
    }

    private static String str(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int integer(JsonObject json, String name, int fallback) {
        JsonElement e = json.get(name);
        if (e == null || e.isJsonNull()) {
            return fallback;
        }
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    private static int versionCode(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // licence server: always refuses

    private static Reply judgeAddKey(Request request) {
        return json(NO_KEY, "没有可用的授权码", null);
    }

    private static Reply checkKey(Request request) {
        return json(WRONG_KEY, "授权码错误或已失效", null);
    }

    private static Reply getCh(Request request) {
        JsonObject body = new JsonObject();
        body.addProperty("msg", "购买授权码：30元/个，微信支付后授权码自动填入");
        return json(OK, "成功", body);
    }

    // purchases: orders stay unpaid

    private static JsonObject payBody(Order order) {
        JsonObject body = new JsonObject();
        body.addProperty("order_number", order.orderNumber);
        // appid, partnerid and sign are fixed text, and prepayid is built from the order number; a
        // real WeChat Pay order gets its prepayid from WeChat Pay and a sign computed over these
        // fields.
        body.addProperty("appid", "stand-in");
        body.addProperty("partnerid", "stand-in");
        body.addProperty("prepayid", "prepay" + order.orderNumber);
        body.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        body.addProperty("timestamp", "" + order.createTime / 1000);
        body.addProperty("sign", "stand-in");
        return body;
    }

    private static Reply buyKey(Request request) {
        Order order = new Order();
        order.orderNumber = newOrderNumber();
        order.kind = "key";
        order.imei = str(request.json, "imei");
        order.createTime = System.currentTimeMillis();
        orders.put(order.orderNumber, order);
        return json(OK, "成功", payBody(order));
    }

    private static Reply orderQuery(Request request) {
        Order order = orders.get(str(request.json, "order_number"));
        if (order == null) {
            return json(ORDER_EXPIRED, "订单不存在或已过期", null);
        }
        return json(ORDER_UNPAID, "订单未支付", null);
    }

    private static Reply buyVipWare(Request request) {
        User user = userByAuthorization(request.authorization);
        if (user == null) {
            return unauthorized();
        }
        int wareId = integer(request.json, "ware_id", -1);
        Ware ware = null;
        for (Ware w : wares) {
            if (w.wareId == wareId) {
                ware = w;
            }
        }
        if (ware == null) {
            return json(BAD_REQUEST, "商品不存在", null);
        }
        Order order = new Order();
        order.orderNumber = newOrderNumber();
        order.kind = "vip";
        order.imei = str(request.json, "imei");
        order.godinId = user.godinId;
        order.ware = ware;
        order.createTime = System.currentTimeMillis();
        orders.put(order.orderNumber, order);
        return json(OK, "成功", payBody(order));
    }

    private static Reply getVipOrdersStatus(Request request) {
        User user = userByAuthorization(request.authorization);
        if (user == null) {
            return unauthorized();
        }
        JsonArray list = new JsonArray();
        JsonElement asked = request.json.get("order_num_list");
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement e : asked.getAsJsonArray()) {
                Order order = orders.get(e.getAsString());
                if (order != null && user.godinId.equals(order.godinId)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("order_num", order.orderNumber);
                    item.addProperty("status", order.paid ? 1 : 0);
                    list.add(item);
                }
            }
        }
        return json(OK, "成功", list);
    }

    private static Reply getUserVipOrder(Request request) {
        User user = userByAuthorization(request.authorization);
        if (user == null) {
            return unauthorized();
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonArray list = new JsonArray();
        for (Order order : orders.values()) {
            if (!"vip".equals(order.kind) || !user.godinId.equals(order.godinId)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("order_number", order.orderNumber);
            item.addProperty("category", order.ware.category);
            item.addProperty("discount_price", order.ware.discountPrice);
            item.addProperty("pay_time", order.paid ? day.format(new Date(order.createTime)) : null);
            item.addProperty("start_time", order.createTime);
            item.addProperty("end_time", order.createTime + order.ware.days * 24L * 3600 * 1000);
            // 2: not in use (an unpaid order never starts)
            item.addProperty("ware_status", 2);
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("ware_order", list);
        return json(OK, "成功", body);
    }

    private static Reply getChannelVipWare(Request request) {
        JsonArray list = new JsonArray();
        for (Ware ware : wares) {
            JsonObject item = new JsonObject();
            item.addProperty("ware_id", "" + ware.wareId);
            item.addProperty("category", ware.category);
            item.addProperty("price", ware.price);
            item.addProperty("discount_price", ware.discountPrice);
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("ware_list", list);
        return json(OK, "成功", body);
    }

    // sign-in stand-in

    private static Reply getAuthSms(Request request) {
        String number = str(request.json, "phone_num");
        if (number == null || number.trim().isEmpty()) {
            return json(BAD_REQUEST, "手机号码错误", null);
        }
        User user = users.get(number);
        if (user == null) {
            user = new User();
            user.number = number;
            user.godinId = "G" + (10000 + users.size() + 1);
            users.put(number, user);
        }
        // No SMS can be sent here: the code is kept as the user's password (getSmsCode reads it).
        user.password = String.format("%06d", (int) (Math.random() * 1000000));
        return json(OK, "成功", null);
    }

    private static Reply getAuthToken(Request request) {
        String[] credentials = basicCredentials(request.authorization);
        User user = credentials == null ? null : users.get(credentials[0]);
        if (user == null || user.password == null || !user.password.equals(credentials[1])) {
            return unauthorized();
        }
        long now = System.currentTimeMillis();
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.tokenExpiration = now + 2 * 3600 * 1000L;
        JsonObject body = new JsonObject();
        body.addProperty("token", user.token);
        body.addProperty("expiration", user.tokenExpiration);
        body.addProperty("current_time", now);
        return json(OK, "成功", body);
    }

    private static Reply getUserVipStatus(Request request) {
        User user = userByAuthorization(request.authorization);
        if (user == null) {
            return unauthorized();
        }
        JsonObject body = new JsonObject();
        body.addProperty("activate", user.activatePending ? 1 : 0);
        if (user.remainDays < 0) {
            return json(NO_VIP, "不是会员", body);
        }
        user.activatePending = false;
        body.addProperty("remain_days", user.remainDays);
        body.addProperty("valid_time", user.validTime);
        return json(OK, "成功", body);
    }

    // versions and files

    private static Reply channelAppUpdate(Request request) {
        int asked = versionCode(str(request.json, "version_code"));
        if (appFile == null || appVersionCode <= asked) {
            return json(NO_UPDATE, "已是最新版本", null);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", 1);
        body.addProperty("url", fileUrl(appFile));
        body.addProperty("version_name", appVersionName);
        body.addProperty("update_msg", appUpdateMsg);
        return json(OK, "成功", body);
    }

    private static Reply channelFrameUpdate(Request request) {
        JsonArray list = new JsonArray();
        JsonElement frames = request.json.get("frameinfo");
        if (frames != null && frames.isJsonArray()) {
            for (JsonElement e : frames.getAsJsonArray()) {
                JsonObject frame = e.getAsJsonObject();
                String number = str(frame, "number");
                Integer latest = frameVersions.get(number);
                if (latest != null && versionCode(String.valueOf(str(frame, "version_code"))) < latest) {
                    JsonObject item = new JsonObject();
                    item.addProperty("number", number);
                    list.add(item);
                }
            }
        }
        if (list.size() == 0) {
            return json(NO_UPDATE, "已是最新版本", null);
        }
        return json(OK, "成功", list);
    }

    private static Reply avatarChannelAppUrl(Request request) {
        String number = str(request.json, "number");
        if (number == null || !frameVersions.containsKey(number)) {
            return json(BAD_REQUEST, "没有该分身", null);
        }
        JsonObject body = new JsonObject();
        body.addProperty("down_addr", fileUrl(spaceFile(number)));
        return json(OK, "成功", body);
    }

    // ads, groups, notices, uploads

    private static Reply getAdsIcon(Request request) {
        JsonArray icons = new JsonArray();
        for (JsonObject icon : adsIcons) {
            icons.add(withBase(icon));
        }
        JsonObject body = new JsonObject();
        body.addProperty("ads_strategy", adsStrategy);
        body.add("ads_icon", icons);
        return json(OK, "成功", body);
    }

    private static Reply getCommGroup(Request request) {
        String type = request.query.get("type");
        JsonArray list = new JsonArray();
        for (JsonObject group : groups) {
            if (type == null || type.equals(str(group, "type"))) {
                list.add(group);
            }
        }
        JsonObject body = new JsonObject();
        body.add("group_info", list);
        return json(OK, "成功", body);
    }

    /** Answers the notices newer than the flag_id the app already holds. */
    private static Reply notice(Request request) {
        int known = versionCode(String.valueOf(request.query.get("flag_id")));
        JsonArray list = new JsonArray();
        for (JsonObject notice : notices) {
            if (integer(notice, "flag_id", 0) > known) {
                list.add(notice);
            }
        }
        return json(OK, "成功", list);
    }

    private static Reply keep(List<JsonObject> store, Request request) {
        store.add(request.json);
        return json(OK, "成功", null);
    }

    private static Reply acFunc(Request request) {
        activityEvents.add(request.json);
        JsonObject body = new JsonObject();
        body.addProperty("activity_id", integer(request.json, "activity_id", 0));
        body.addProperty("event", str(request.json, "event"));
        return json(OK, "成功", body);
    }
}
