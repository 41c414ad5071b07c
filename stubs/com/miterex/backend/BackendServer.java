// Stands in for the SDK's backend, a game's sign-in and billing server: an HTTPS server on 127.0.0.1 that
// answers every "do" action the model.request classes send, with users, sessions, secret questions, messages
// and promotions held in memory and seeded from backend-data.json. Billing answers unpaid: no card, phone bill
// or wallet charge succeeds, and wallets start at 0; nothing here turns billing paid or gives coins: only the
// tests (TestEnv.setBillingPaid / setWalletCoin) set that state, from src/test alone.
package com.miterex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Decodes each request from its form body, or from the query when the body lacks "do", logs it and
 * answers it in answer, which holds the server's lock and resets the per-request message and
 * current user before calling dispatch. dispatch refuses unknown actions and a wrong appId, then
 * for each action in AUTH compares authCode with the md5 of the action with dots turned to
 * underscores, the secret, the appId and the listed parameters, all joined by underscores; log.*
 * actions skip only that check. A thrown Fail becomes returnCode and returnMessage, success gives
 * returnCode 1, and /img/ paths get a generated PNG instead.
 */
public class BackendServer {
    private static final int MAX_FAILURES = 5;
    private static final int LOCK_SECONDS = 60;
    /** Per action, the parameters appended to type_method_SECRET_APPID in authCode; log.* send none. */
    private static final Map<String, String[]> AUTH = new HashMap<>();

    static {
        String[][] table = {
                {"app.getInfo"}, {"login.check", "token"}, {"login.guest", "deviceId"},
                {"login.miterex", "userName", "password"}, {"login.mychat", "userName", "password"},
                {"login.social", "deviceId", "type"}, {"login.logout", "token"}, {"register.submit", "userName", "password"},
                {"account.activate", "deviceId", "password"}, {"account.changePassword", "password", "newPassword"},
                {"account.forgotPassword", "userName", "firstQuestionId", "firstAnswer", "secondQuestionId", "secondAnswer"},
                {"account.changeSecretQA", "firstQuestionId", "firstAnswer", "secondQuestionId", "secondAnswer"},
                {"account.getListSecretQuestion"}, {"account.resetPassword", "forgotPasswordToken", "password"},
                {"account.updateInfo"}, {"payment.packageInfo", "packageId"}, {"payment.walletRemainCoin"},
                {"payment.chargeWallet", "type"}, {"payment.card", "cardPin", "type"}, {"payment.phoneBill", "type"},
                {"payment.history", "type", "page", "limit"}, {"phoneBill.register", "phone", "type"},
                {"phoneBill.verify", "phoneBillToken", "otp"}, {"message.category"}, {"message.getList", "categoryId"},
                {"message.detail", "categoryId", "messageId"}, {"message.read", "message"},
                {"promotion.getList", "token"}, {"promotion.detail", "promotionId", "token"},
                {"promotion.condition", "promotionId", "conditionId", "token"}, {"promotion.claim", "promotionId", "token"},
                {"promotion.history"}, {"promotion.historyTag"}, {"promotion.referenceCode", "token"}};
        for (String[] row : table) {
            String[] extra = new String[row.length - 1];
            System.arraycopy(row, 1, extra, 0, extra.length);
            AUTH.put(row[0], extra);
        }
    }

    /** An application error: answered as returnCode/returnMessage with an optional result. */
    private static class Fail extends RuntimeException {
        final int code;
        final JSONObject result;

        Fail(int code, String message, JSONObject result) {
            super(message);
            this.code = code;
            this.result = result;
        }

        Fail(int code, String message) {
            this(code, message, null);
        }
    }

    private static class User {
        String userName, password, type, email = "", phone = "", zip = "", name = "", birthday = "", address = "",
                channel = "", guestToken, deviceId, referenceCode;
        int gender, active = 1, wallet;
        String[] secretQA;
        final JSONObject phoneBill = new JSONObject();
        final Set<String> read = new HashSet<>(), claimed = new HashSet<>();
        final Map<String, Integer> rounds = new HashMap<>();
        final List<JSONObject> walletLog = new ArrayList<>(), transactionLog = new ArrayList<>(), promotionLog = new ArrayList<>();
    }

    private final HttpsServer server;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>(), guests = new HashMap<>(), socials = new HashMap<>(),
            forgotTokens = new HashMap<>();
    private final Map<String, String[]> phoneRegistrations = new HashMap<>();
    private final Map<String, long[]> failures = new HashMap<>();
    private final Map<String, JSONObject[]> entries = new HashMap<>();
    private final List<Map<String, String>> requestLog = new ArrayList<>();
    private boolean billingPaid, promotionsOff;
    private String lastOtp;
    private int nextId = 1;
    private String message;
    private User current;

    private BackendServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/tls/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        // each connection on its own thread: a client that opens one and stalls must not hold up the others
        server.setExecutor(Executors.newCachedThreadPool());
        // the data file's images (https://localhost/img/...) are served by this server
        try (InputStream in = BackendServer.class.getResourceAsStream("/com/miterex/backend/backend-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("https://localhost/img/", "https://localhost:" + server.getAddress().getPort() + "/img/"));
        }
        JSONArray seed = data.getJSONArray("users");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject s = seed.getJSONObject(i);
            User u = newUser(s.getString("userName"), s.getString("password"), "miterex");
            u.email = s.optString("email");
            u.phone = s.optString("phone");
            u.zip = s.optString("ZIPCode");
            u.name = s.optString("name");
            JSONArray qa = s.optJSONArray("secretQA");
            if (qa != null) u.secretQA = new String[]{qa.getString(0), qa.getString(1), qa.getString(2), qa.getString(3)};
        }
        JSONArray promotions = data.getJSONArray("promotions");
        for (int i = 0; i < promotions.length(); i++) {
            JSONArray list = promotions.getJSONObject(i).getJSONArray("entries");
            for (int j = 0; j < list.length(); j++)
                entries.put(list.getJSONObject(j).getString("id"), new JSONObject[]{promotions.getJSONObject(i), list.getJSONObject(j)});
        }
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port (default 18443)] [keystore path]. */
    public static void main(String[] args) {
        if (args.length > 1) System.setProperty("backend.keystore", args[1]);
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 18443);
        System.out.println("backend stand-in listening on https://127.0.0.1:" + backend.getPort() + "/");
    }

    // ---- hooks for tests only: nothing in main code calls these ----

    /** With true, promotion.getList lists no promotions (no event is running). */
    public synchronized void setPromotionsOff(boolean off) {
        promotionsOff = off;
    }

    /** A message turns the app config's maintenance on (status 1); null turns it off. */
    public synchronized void setMaintenance(String message) throws JSONException {
        data.getJSONObject("appConfig").put("maintenance",
                new JSONObject().put("status", message == null ? 0 : 1).put("message", message == null ? "" : message));
    }

    /** The OTP of the latest phoneBill.register. */
    public synchronized String lastOtp() {
        return lastOtp;
    }

    /** Every request received, oldest first: its form parameters, "do" included. */
    public synchronized List<Map<String, String>> requestLog() {
        return new ArrayList<>(requestLog);
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/img/")) {
            image(exchange);
            return;
        }
        Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getRawQuery();
        if (!params.containsKey("do") && query != null) params.putAll(parse(query));
        byte[] out = answer("POST".equals(exchange.getRequestMethod()), params).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The data file's images: one solid placeholder PNG, its colour taken from the image's name. */
    private static void image(HttpExchange exchange) throws IOException {
        BufferedImage png = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = png.createGraphics();
        g.setColor(new Color(exchange.getRequestURI().getPath().hashCode() | 0x404040));
        g.fillRect(0, 0, 320, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(png, "png", out);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, out.size());
        exchange.getResponseBody().write(out.toByteArray());
        exchange.close();
    }

    /** Form decoding; tolerates empty fragments, keys without a value and unencoded values. */
    private static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private synchronized JSONObject answer(boolean post, Map<String, String> p) {
        requestLog.add(p);
        String action = p.get("do");
        JSONObject envelope = new JSONObject();
        message = "ok";
        current = null;
        try {
            try {
                if (!post) throw new Fail(-1000, "only POST is answered");
                Object result = dispatch(action == null ? "" : action, p);
                if (result instanceof JSONObject && current != null && current.secretQA != null)
                    ((JSONObject) result).put("isUpdateSecretQA", 1);
                envelope.put("returnCode", 1).put("returnMessage", message).put("result", result);
            } catch (Fail f) {
                JSONObject result = f.result != null ? f.result : new JSONObject();
                if ("login.check".equals(action)) result.put("appInfo", data.getJSONObject("appConfig"));
                envelope.put("returnCode", f.code).put("returnMessage", f.getMessage()).put("result", result);
            } catch (Exception e) {
                envelope.put("returnCode", -1).put("returnMessage", "bad request: " + e.getMessage()).put("result", new JSONObject());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return envelope;
    }

    private Object dispatch(String action, Map<String, String> p) throws Exception {
        String[] extra = AUTH.get(action);
        if (extra == null && !action.startsWith("log.")) throw new Fail(-1003, "unknown action " + action);
        if (!data.getString("appId").equals(p.get("appId"))) throw new Fail(-1002, "unknown appId");
        if (extra != null) {
            StringBuilder s = new StringBuilder(action.replace('.', '_')).append('_').append(data.getString("secret"))
                    .append('_').append(data.getString("appId"));
            for (String key : extra) s.append('_').append(p.get(key));
            if (!md5(s.toString()).equals(p.get("authCode"))) throw new Fail(-1001, "invalid authCode");
        }
        switch (action) {
            case "app.getInfo":
                return data.getJSONObject("appConfig");
            case "login.check": {
                User u = user(p);
                return new JSONObject().put("userName", u.userName).put("appInfo", data.getJSONObject("appConfig"))
                        .put("phoneBill", u.phoneBill.toString()).put("promotion", loginPromotions(u))
                        .put("needUpdateInfo", needUpdateInfo(u));
            }
            case "login.guest": {
                String guestToken = p.get("guestToken");
                User u;
                if (empty(guestToken)) {
                    while (users.containsKey("guest" + (100000 + nextId))) nextId++;
                    u = newUser("guest" + (100000 + nextId), null, "guest");
                    u.active = 0;
                    u.guestToken = token();
                    guests.put(u.guestToken, u);
                } else if ((u = guests.get(guestToken)) == null) {
                    throw new Fail(-1506, "guest account not found", new JSONObject().put("waitTime", 0));
                }
                u.deviceId = p.get("deviceId");
                return session(u).put("guestToken", u.guestToken);
            }
            case "login.miterex":
                return passwordLogin("miterex:" + lower(p.get("userName")), users.get(lower(p.get("userName"))), p.get("password"));
            case "login.mychat": {
                boolean byEmail = "email".equals(p.get("type"));
                User found = null;
                for (User u : users.values())
                    if (byEmail ? !empty(u.email) && u.email.equalsIgnoreCase(p.get("userName"))
                            : !empty(u.phone) && u.phone.equals(p.get("userName")) && u.zip.equals(p.get("ZIPCode"))) found = u;
                return passwordLogin("mychat:" + p.get("ZIPCode") + ":" + lower(p.get("userName")), found, p.get("password"));
            }
            case "login.social": {
                String accessToken = p.get("accessToken");
                if (empty(accessToken)) throw new Fail(-1507, "social login needs an access token");
                User u = socials.get(accessToken);
                if (u == null) {
                    u = newUser("fb" + md5(accessToken).substring(0, 10), null, p.get("type"));
                    socials.put(accessToken, u);
                }
                return session(u);
            }
            case "login.logout":
                sessions.remove(p.get("token"));
                message = "logged out";
                return new JSONObject();
            case "register.submit": {
                String userName = p.get("userName");
                if (userName == null || !userName.matches("[A-Za-z0-9]{6,64}"))
                    throw new Fail(-1511, "user name must be 6 to 64 letters or digits", new JSONObject().put("waitTime", 0));
                if (users.containsKey(userName.toLowerCase()))
                    throw new Fail(-1510, "user name already taken", new JSONObject().put("waitTime", 0));
                requirePassword(p.get("password"));
                message = "account created";
                return session(newUser(userName, p.get("password"), "miterex"));
            }
            case "account.activate": {
                User u = user(p);
                if (u.active == 1) throw new Fail(-1530, "account is already active");
                requirePassword(p.get("password"));
                u.password = p.get("password");
                u.active = 1;
                message = "account activated";
                return new JSONObject();
            }
            case "account.changePassword": {
                User u = user(p);
                if (u.password == null || !u.password.equals(p.get("password")))
                    throw new Fail(-1531, "current password is wrong");
                requirePassword(p.get("newPassword"));
                u.password = p.get("newPassword");
                message = "password changed";
                return new JSONObject();
            }
            case "account.getListSecretQuestion":
                return data.getJSONObject("secretQuestions");
            case "account.changeSecretQA": {
                User u = user(p);
                String[] qa = {p.get("firstQuestionId"), p.get("firstAnswer"), p.get("secondQuestionId"), p.get("secondAnswer")};
                JSONObject questions = data.getJSONObject("secretQuestions");
                if (!questions.has(qa[0]) || !questions.has(qa[2]) || qa[0].equals(qa[2]))
                    throw new Fail(-1540, "choose two different secret questions");
                if (empty(qa[1]) || empty(qa[3])) throw new Fail(-1541, "secret answers must not be empty");
                u.secretQA = qa;
                message = "secret questions saved";
                return new JSONObject();
            }
            case "account.forgotPassword": {
                User u = users.get(lower(p.get("userName")));
                if (u == null || u.secretQA == null) throw new Fail(-1542, "this account has no secret questions");
                String[] qa = u.secretQA;
                if (!qa[0].equals(p.get("firstQuestionId")) || !qa[1].equalsIgnoreCase(p.get("firstAnswer"))
                        || !qa[2].equals(p.get("secondQuestionId")) || !qa[3].equalsIgnoreCase(p.get("secondAnswer")))
                    throw new Fail(-1543, "secret answers do not match");
                String forgotToken = token();
                forgotTokens.put(forgotToken, u);
                return new JSONObject().put("forgotPasswordToken", forgotToken).put("expireTime", 600);
            }
            case "account.resetPassword": {
                User u = forgotTokens.get(p.get("forgotPasswordToken"));
                if (u == null) throw new Fail(-1544, "password reset has expired, start again");
                requirePassword(p.get("password"));
                forgotTokens.remove(p.get("forgotPasswordToken"));
                u.password = p.get("password");
                message = "password changed";
                return new JSONObject();
            }
            case "account.updateInfo": {
                User u = user(p);
                if (p.containsKey("name")) u.name = p.get("name");
                if (p.containsKey("birthday")) u.birthday = p.get("birthday");
                if (p.containsKey("email")) u.email = p.get("email");
                if (p.containsKey("address")) u.address = p.get("address");
                if (p.containsKey("phone")) u.phone = p.get("phone");
                if (p.containsKey("channel")) u.channel = p.get("channel");
                message = "information updated";
                return new JSONObject();
            }
            case "payment.packageInfo":
                return packageInfo(p.get("packageId"));
            case "payment.walletRemainCoin":
                return new JSONObject().put("walletCoin", user(p).wallet);
            case "payment.chargeWallet":
                return chargeWallet(user(p), p);
            case "payment.card":
                return card(user(p), p);
            case "payment.phoneBill":
                return phoneBillCharge(user(p), p);
            case "payment.history": {
                User u = user(p);
                return page("wallet".equals(p.get("type")) ? u.walletLog : u.transactionLog, p);
            }
            case "phoneBill.register": {
                User u = user(p);
                operator(p.get("type"));
                if (empty(p.get("phone"))) throw new Fail(-2020, "enter a phone number");
                String billToken = token();
                lastOtp = String.format("%06d", random.nextInt(1000000));
                phoneRegistrations.put(billToken, new String[]{u.userName.toLowerCase(), p.get("phone"), p.get("type"), lastOtp});
                message = "an OTP was sent to " + p.get("phone");
                return new JSONObject().put("phoneBillToken", billToken).put("expireTime", 300).put("phone", p.get("phone"));
            }
            case "phoneBill.verify": {
                String[] reg = phoneRegistrations.get(p.get("phoneBillToken"));
                if (reg == null) throw new Fail(-2021, "phone registration has expired, start again");
                if (!reg[3].equals(p.get("otp"))) throw new Fail(-2022, "wrong OTP");
                phoneRegistrations.remove(p.get("phoneBillToken"));
                users.get(reg[0]).phoneBill.put(reg[2], reg[1]);
                message = "phone verified";
                return new JSONObject().put("phone", reg[1]).put("type", reg[2]);
            }
            case "message.category": {
                User u = user(p);
                JSONArray categories = data.getJSONArray("messageCategories"), out = new JSONArray();
                JSONArray firstPage = new JSONArray();
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.getJSONObject(i);
                    out.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                            .put("active", c.getString("active")).put("new", unread(u, c)));
                    if ("1".equals(c.getString("active"))) firstPage = messages(u, c, "", 40);
                }
                return new JSONObject().put("category", out).put("messagePage", new JSONObject().put("messages", firstPage))
                        .put("new", unread(u, null));
            }
            case "message.getList":
                return new JSONObject().put("messages", messages(user(p), category(p.get("categoryId")), p.get("order"),
                        Integer.parseInt(p.get("limit"))));
            case "message.detail": {
                user(p);
                JSONArray list = category(p.get("categoryId")).getJSONArray("messages");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject m = list.getJSONObject(i);
                    if (m.getString("id").equals(p.get("messageId")))
                        return new JSONObject().put("id", m.getString("id")).put("title", m.getString("title"))
                                .put("date", m.getString("date")).put("content", m.getString("content"));
                }
                throw new Fail(-3002, "message not found");
            }
            case "message.read": {
                User u = user(p);
                JSONObject body = new JSONObject(p.get("message"));
                for (Iterator<String> it = body.keys(); it.hasNext(); ) {
                    String categoryId = it.next();
                    JSONArray ids = body.getJSONArray(categoryId);
                    for (int i = 0; i < ids.length(); i++) u.read.add(categoryId + "/" + ids.getString(i));
                }
                return new JSONObject().put("new", unread(u, null));
            }
            case "promotion.getList": {
                user(p);
                JSONArray promotions = data.getJSONArray("promotions"), out = new JSONArray();
                for (int i = 0; i < (promotionsOff ? 0 : promotions.length()); i++) {
                    JSONObject o = new JSONObject(promotions.getJSONObject(i).toString());
                    o.remove("entries");
                    out.put(o);
                }
                return out;
            }
            case "promotion.detail": {
                User u = user(p);
                JSONObject promotion = null;
                JSONArray promotions = data.getJSONArray("promotions"), out = new JSONArray();
                for (int i = 0; i < promotions.length(); i++)
                    if (promotions.getJSONObject(i).getString("id").equals(p.get("promotionId"))) promotion = promotions.getJSONObject(i);
                if (promotion == null) throw new Fail(-4001, "promotion not found");
                JSONArray list = promotion.getJSONArray("entries");
                for (int i = 0; i < list.length(); i++) out.put(entryView(u, list.getJSONObject(i)));
                return out;
            }
            case "promotion.condition":
                return condition(user(p), p);
            case "promotion.claim": {
                User u = user(p);
                JSONObject[] found = entries.get(p.get("promotionId"));
                if (found == null || !"cross_game".equals(handler(found[1]))) throw new Fail(-4001, "promotion not found");
                if (u.claimed.contains(p.get("promotionId"))) throw new Fail(-4002, "gift already received");
                return grant(u, found, found[1].getJSONObject("reward").getString("description"));
            }
            case "promotion.historyTag": {
                user(p);
                JSONArray promotions = data.getJSONArray("promotions"), out = new JSONArray();
                for (int i = 0; i < promotions.length(); i++)
                    out.put(new JSONObject().put("id", promotions.getJSONObject(i).getString("id"))
                            .put("name", promotions.getJSONObject(i).getString("name")));
                return out;
            }
            case "promotion.history": {
                User u = user(p);
                List<JSONObject> records = new ArrayList<>();
                for (JSONObject r : u.promotionLog) if (r.getString("promotionId").equals(p.get("promotionId"))) records.add(r);
                return page(records, p);
            }
            case "promotion.referenceCode": {
                User u = user(p);
                JSONObject texts = data.getJSONObject("referenceCode");
                return new JSONObject().put("code", referenceCode(u)).put("title", texts.getString("title"))
                        .put("content", texts.getString("content"))
                        .put("message", String.format(texts.getString("message"), referenceCode(u)));
            }
            case "log.track":
                return new JSONObject().put("utm_source", empty(p.get("utm_source")) ? data.getString("utmSource") : p.get("utm_source"));
            case "log.record": {
                String utm = data.getJSONObject("utmActions").optString(String.valueOf(p.get("action")), "");
                if (utm.isEmpty()) throw new Fail(-5001, "no utm source recorded for this action");
                return new JSONObject().put("utmSource", utm);
            }
            default:
                return new JSONObject();
        }
    }

    // ---- users and sessions ----

    private User newUser(String userName, String password, String type) {
        User u = new User();
        u.userName = userName;
        u.password = password;
        u.type = type;
        users.put(userName.toLowerCase(), u);
        nextId++;
        return u;
    }

    /** The user of the request's token (a login token, or a guest token as some callers send). */
    private User user(Map<String, String> p) {
        User u = sessions.get(p.get("token"));
        if (u == null) u = guests.get(p.get("token"));
        if (u == null) throw new Fail(-1504, "session expired, please log in again");
        return current = u;
    }

    private JSONObject session(User u) throws JSONException {
        String token = token();
        sessions.put(token, u);
        current = u;
        return new JSONObject().put("token", token).put("userInfo", new JSONObject().put("userName", u.userName)
                .put("email", u.email).put("birthday", u.birthday).put("name", u.name).put("gender", u.gender)
                .put("active", u.active).put("type", u.type).put("phone", u.phone).put("address", u.address)
                .put("phoneBill", u.phoneBill.toString()));
    }

    private JSONObject passwordLogin(String key, User u, String password) throws JSONException {
        long now = System.currentTimeMillis();
        long[] f = failures.get(key);
        if (f != null && f[1] > now)
            throw new Fail(-1505, "too many failed logins, try again later", new JSONObject().put("waitTime", (f[1] - now + 999) / 1000));
        if (u == null || u.password == null || !u.password.equals(password)) {
            if (f == null) failures.put(key, f = new long[2]);
            if (++f[0] >= MAX_FAILURES) {
                f[0] = 0;
                f[1] = now + LOCK_SECONDS * 1000L;
                throw new Fail(-1505, "too many failed logins, try again later", new JSONObject().put("waitTime", LOCK_SECONDS));
            }
            throw new Fail(-1502, "wrong user name or password", new JSONObject().put("waitTime", 0));
        }
        failures.remove(key);
        return session(u);
    }

    private void requirePassword(String password) {
        if (empty(password)) throw new Fail(-1512, "password must not be empty");
    }

    private JSONObject needUpdateInfo(User u) throws JSONException {
        JSONObject spec = data.getJSONObject("updateInfo");
        boolean missing = false;
        for (String field : spec.getString("fields").split(","))
            missing |= empty("phone".equals(field) ? u.phone : "email".equals(field) ? u.email : "x");
        return new JSONObject().put("status", u.active == 1 && "miterex".equals(u.type) && missing ? 1 : 0)
                .put("hint", spec.getJSONObject("hint")).put("fields", spec.getString("fields"));
    }

    // ---- billing ----

    private JSONObject packageInfo(String packageId) throws JSONException {
        JSONArray packages = data.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++)
            if (packages.getJSONObject(i).getString("id").equals(packageId)) return new JSONObject(packages.getJSONObject(i).toString());
        throw new Fail(-2030, "package not found");
    }

    private JSONObject operator(String name) throws JSONException {
        JSONArray children = data.getJSONObject("appConfig").getJSONObject("paymentGate").getJSONObject("phoneBill").getJSONArray("child");
        for (int i = 0; i < children.length(); i++)
            if (children.getJSONObject(i).getString("name").equals(name)) return children.getJSONObject(i);
        throw new Fail(-2031, "unknown phone operator");
    }

    private JSONObject chargeWallet(User u, Map<String, String> p) throws JSONException {
        int coins;
        double money;
        if ("game_package".equals(p.get("type"))) {
            JSONObject pkg = packageInfo(p.get("packageId"));
            coins = pkg.getInt("requireWalletCoin");
            money = pkg.getInt("price");
        } else if ("game_coin".equals(p.get("type"))) {
            coins = Integer.parseInt(p.get("walletCoin"));
            if (coins <= 0) throw new Fail(-2032, "enter a number of coins");
            money = coins * data.getInt("coinPrice");
        } else {
            throw new Fail(-2033, "unknown charge type");
        }
        JSONObject result = new JSONObject().put("walletCoin", u.wallet);
        if (u.wallet < coins) throw new Fail(-2002, "not enough coins", result);
        if (!billingPaid) throw new Fail(-2003, "wallet charge declined", result);
        u.wallet -= coins;
        record(u.walletLog, u, "wallet", "Wallet", "decrease", coins, u.wallet, p.get("type"), String.valueOf(coins));
        record(u.transactionLog, u, "wallet", "Wallet", "increase", coins, u.wallet, p.get("type"), String.valueOf(coins));
        message = "charged " + coins + " coins";
        return result.put("walletCoin", u.wallet).put("packageCoin", coins).put("money", money);
    }

    private JSONObject card(User u, Map<String, String> p) throws JSONException {
        JSONArray children = data.getJSONObject("appConfig").getJSONObject("paymentGate").getJSONObject("card").getJSONArray("child");
        boolean known = false;
        for (int i = 0; i < children.length(); i++) known |= children.getJSONObject(i).getString("name").equals(p.get("apiType"));
        if (!known) throw new Fail(-2034, "unknown card type");
        if (empty(p.get("cardPin"))) throw new Fail(-2035, "enter the card PIN");
        String type = p.get("type");
        if ("game_package".equals(type)) packageInfo(p.get("packageId"));
        if (!billingPaid) throw new Fail(-2001, "card rejected");
        int money = data.getInt("cardValue"), coins = money / data.getInt("coinPrice");
        JSONObject result = new JSONObject().put("money", money);
        if ("wallet".equals(type)) {
            u.wallet += coins;
            result.put("walletCoin", coins);
            record(u.walletLog, u, "card", "Top-up card", "increase", coins, u.wallet, type, p.get("cardPin"));
        } else {
            result.put("gameCoin", "game_coin".equals(type) ? coins : 0);
            record(u.transactionLog, u, "card", "Top-up card", "increase", coins, u.wallet, type, p.get("cardPin"));
        }
        message = "card accepted";
        return result.put("totalWalletCoin", u.wallet);
    }

    private JSONObject phoneBillCharge(User u, Map<String, String> p) throws JSONException {
        JSONObject operator = operator(p.get("apiType"));
        if (!u.phoneBill.has(p.get("apiType"))) throw new Fail(-2036, "register a phone for this operator first");
        String type = p.get("type");
        int amount = "game_package".equals(type) ? packageInfo(p.get("packageId")).getInt("price") : Integer.parseInt(p.get("amount"));
        if (amount < 100) throw new Fail(-2037, "the amount must be at least 100");
        if (!billingPaid) throw new Fail(-2011, "phone bill charge declined");
        JSONObject result = new JSONObject().put("amount", amount);
        String source = u.phoneBill.getString(p.get("apiType"));
        if ("wallet".equals(type)) {
            int coins = (int) Math.floor(amount * operator.getDouble("walletExchangeRate"));
            u.wallet += coins;
            result.put("walletCoin", coins);
            record(u.walletLog, u, "phoneBill", operator.getString("displayName"), "increase", coins, u.wallet, type, source);
        } else {
            int coins = "game_coin".equals(type) ? (int) Math.floor(amount * operator.getDouble("gameExchangeRate")) : 0;
            result.put("gameCoin", coins);
            if ("game_package".equals(type)) result.put("packagePrice", amount);
            record(u.transactionLog, u, "phoneBill", operator.getString("displayName"), "increase", coins, u.wallet, type, source);
        }
        message = "phone bill charged " + amount;
        return result;
    }

    private void record(List<JSONObject> log, User u, String source, String sourceName, String type, int coins, int total,
                        String paymentType, String sourceValue) throws JSONException {
        log.add(new JSONObject().put("result", "success").put("sourceValue", sourceValue).put("transactionId", token())
                .put("source", source).put("sourceName", sourceName).put("totalCoin", total).put("coin", coins)
                .put("userName", u.userName).put("type", type).put("date", now()).put("paymentType", paymentType));
    }

    /** result {nextPage (0 at the end), data} for pages counted from 1. */
    private JSONObject page(List<JSONObject> records, Map<String, String> p) throws JSONException {
        int page = Math.max(1, Integer.parseInt(p.get("page"))), limit = Math.max(1, Integer.parseInt(p.get("limit")));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(records.size(), page * limit); i++) out.put(records.get(records.size() - 1 - i));
        return new JSONObject().put("nextPage", page * limit < records.size() ? page + 1 : 0).put("data", out);
    }

    // ---- messages ----

    private JSONObject category(String id) throws JSONException {
        JSONArray categories = data.getJSONArray("messageCategories");
        for (int i = 0; i < categories.length(); i++)
            if (categories.getJSONObject(i).getString("id").equals(id)) return categories.getJSONObject(i);
        throw new Fail(-3001, "message category not found");
    }

    /** Messages by falling order; a non-empty cursor gives those below it. */
    private JSONArray messages(User u, JSONObject category, String order, int limit) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = category.getJSONArray("messages");
        for (int i = 0; i < all.length(); i++)
            if (empty(order) || all.getJSONObject(i).getInt("order") < Integer.parseInt(order)) list.add(all.getJSONObject(i));
        list.sort((a, b) -> b.optInt("order") - a.optInt("order"));
        JSONArray out = new JSONArray();
        for (JSONObject m : list.subList(0, Math.min(limit, list.size())))
            out.put(new JSONObject(m.toString()).put("read", u.read.contains(category.getString("id") + "/" + m.getString("id")) ? 1 : 0));
        return out;
    }

    /** Unread messages of one category, or of all when category is null. */
    private int unread(User u, JSONObject category) throws JSONException {
        JSONArray categories = data.getJSONArray("messageCategories");
        int count = 0;
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            if (category != null && c != category) continue;
            JSONArray list = c.getJSONArray("messages");
            for (int j = 0; j < list.length(); j++)
                if (!u.read.contains(c.getString("id") + "/" + list.getJSONObject(j).getString("id"))) count++;
        }
        return count;
    }

    // ---- promotions ----

    private static String handler(JSONObject entry) throws JSONException {
        return entry.getJSONArray("condition").getJSONObject(0).getString("handler");
    }

    private int roundsLeft(User u, JSONObject entry) throws JSONException {
        Integer left = u.rounds.get(entry.getString("id"));
        return left != null ? left : entry.getJSONArray("condition").getJSONObject(0).getJSONObject("params").getInt("luckyRoundCount");
    }

    /** A detail entry as the user sees it: status 2 once claimed (-1 for a wheel with no rounds left). */
    private JSONObject entryView(User u, JSONObject entry) throws JSONException {
        JSONObject view = new JSONObject(entry.toString());
        view.remove("reward");
        view.remove("onLogin");
        JSONObject condition = view.getJSONArray("condition").getJSONObject(0);
        if ("lucky_round".equals(handler(entry))) {
            int left = roundsLeft(u, entry);
            condition.getJSONObject("params").put("luckyRoundCount", left);
            condition.put("status", left > 0 ? 0 : -1);
        } else {
            condition.put("status", u.claimed.contains(entry.getString("id")) ? 2 : 0);
        }
        return view;
    }

    private JSONArray loginPromotions(User u) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject[] found : entries.values())
            if (found[1].optBoolean("onLogin") && !u.claimed.contains(found[1].getString("id")))
                out.put(new JSONObject().put("id", found[1].getString("id")).put("condition", new JSONArray()
                        .put(new JSONObject().put("id", found[1].getJSONArray("condition").getJSONObject(0).getString("id")))));
        return out;
    }

    private JSONObject condition(User u, Map<String, String> p) throws JSONException {
        JSONObject[] found = entries.get(p.get("promotionId"));
        if (found == null || !found[1].getJSONArray("condition").getJSONObject(0).getString("id").equals(p.get("conditionId")))
            throw new Fail(-4001, "promotion not found");
        JSONObject entry = found[1];
        if ("lucky_round".equals(handler(entry))) {
            int left = roundsLeft(u, entry);
            if (left <= 0) throw new Fail(-4003, "no lucky rounds left");
            JSONObject params = entry.getJSONArray("condition").getJSONObject(0).getJSONObject("params");
            JSONArray gifts = params.getJSONArray("listGift");
            JSONObject gift = gifts.getJSONObject((params.getInt("luckyRoundCount") - left) % gifts.length());
            u.rounds.put(entry.getString("id"), left - 1);
            logPromotion(u, found, entry.getString("name") + ": " + gift.getString("name"));
            return new JSONObject().put("userStatus", 0).put("promotionStatus", 1).put("giftType", "item")
                    .put("giftId", gift.getString("id")).put("luckyRoundCount", left - 1).put("description", "You won " + gift.getString("name"));
        }
        if (u.claimed.contains(entry.getString("id"))) throw new Fail(-4002, "gift already received");
        if ("user_reference_code".equals(handler(entry))) {
            String code = "";
            try {
                code = new JSONObject(p.get("extra")).optString("referenceCode");
            } catch (Exception e) {
                // not JSON: no code
            }
            if (code.equalsIgnoreCase(referenceCode(u))) throw new Fail(-4004, "you cannot use your own invite code");
            boolean known = false;
            for (User other : users.values()) known |= code.equalsIgnoreCase(referenceCode(other));
            if (!known) throw new Fail(-4005, "invalid invite code");
        }
        JSONObject reward = entry.getJSONObject("reward");
        JSONObject result = grant(u, found, reward.getString("description"));
        if (reward.has("giftcode"))
            result.put("giftType", "giftcode").put("giftcode", reward.getString("giftcode") + "-"
                    + md5(u.userName + "/" + entry.getString("id")).substring(0, 8).toUpperCase());
        return result;
    }

    private JSONObject grant(User u, JSONObject[] found, String description) throws JSONException {
        u.claimed.add(found[1].getString("id"));
        logPromotion(u, found, found[1].getString("name"));
        message = description;
        return new JSONObject().put("userStatus", 2).put("promotionStatus", 1).put("description", description);
    }

    private void logPromotion(User u, JSONObject[] found, String name) throws JSONException {
        u.promotionLog.add(new JSONObject().put("promotionId", found[0].getString("id")).put("promotionName", name).put("date", now()));
    }

    private static String referenceCode(User u) {
        return md5("ref/" + u.userName.toLowerCase()).substring(0, 8).toUpperCase();
    }

    // ---- helpers ----

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Lowercase hex md5 over the platform's default bytes, as ApiRequest computes it. */
    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
