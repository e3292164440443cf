// Stand-in for the SDK's web API server (the game's server, not rebuilt): a small HTTP server on
// 127.0.0.1 that answers every WebApi.ACTION_* with the JSON that JSONParse reads, keeping
// accounts, SMS codes, sessions and orders in memory. Settings: see stubs/server.properties.
// Run: java -cp target/classes stubserver.ApiServer stubs/server.properties 8080
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

public class ApiServer {
    private final Properties settings;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> thirdParty = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int nextId = 10000;
    private HttpServer server;

    static class Account {
        String uid, uname, pwd;
        boolean guest, certified;
        long money;
        final Map<String, String> roles = new HashMap<>();
    }

    static class Order {
        String billno, uid, amount, paychar;
        boolean paid;
    }

    public ApiServer(Properties settings) {
        this.settings = settings;
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            settings.load(in);
        }
        ApiServer server = new ApiServer(settings);
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("SDK API stand-in at " + server.url() + " (start games with -Ddzw.host=" + server.url() + ")");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Properties settings() {
        return settings;
    }

    /** The last SMS code sent to that phone, as the player reads it there. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private String setting(String name) {
        return settings.getProperty(name, "");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = form(query == null ? body : query + "&" + body);
        String text;
        String type = "text/html; charset=utf-8";
        int status = 200;
        synchronized (this) {
            if (path.startsWith("/Api/")) {
                text = json(api(path.substring(5), params));
                type = "application/json; charset=utf-8";
            } else {
                text = page(path, params);
            }
        }
        if (text == null) {
            status = 404;
            text = "not found";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The pages the SDK opens in a WebView: the web payment page, the user centre, forgot password. */
    private String page(String path, Map<String, String> params) {
        String[] parts = path.split("/");
        if (parts.length >= 3 && parts[1].equals("pay") && orders.containsKey(parts[2])) {
            Order order = orders.get(parts[2]);
            if (parts.length == 4 && parts[3].equals("confirm")) {
                order.paid = true;
            }
            return "<html><body><p>Order " + order.billno + ": " + order.amount + ", "
                    + (order.paid ? "paid" : "<a href=\"/pay/" + order.billno + "/confirm\">pay</a>") + "</p></body></html>";
        } else if (path.equals("/user") && byUid(params.get("uid")) != null) {
            Account account = byUid(params.get("uid"));
            return "<html><body><p>" + account.uname + " (" + account.uid + "): " + account.money + " coins</p><p>Roles: "
                    + account.roles + "</p></body></html>";
        } else if (path.equals("/fpwd")) {
            return "<html><body><p>Ask for a code by SMS, then reset the password with it.</p></body></html>";
        }
        return null;
    }

    private Map<String, Object> api(String action, Map<String, String> p) {
        if (!setting("appid").equals(p.get("appid")) || !signed(p)) {
            return fail("sign error");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        switch (action) {
            case "Common/SdkInit":
                String sessid = UUID.randomUUID().toString();
                sessions.put(sessid, "");
                data.put("token", UUID.randomUUID().toString());
                data.put("sessid", sessid);
                data.put("qq", setting("qq"));
                data.put("phone", setting("phone"));
                data.put("fpwd", url() + "/fpwd");
                data.put("fbshow", Boolean.parseBoolean(setting("fbshow")));
                data.put("lang", setting("lang"));
                return ok("init ok", data);
            case "Common/SdkUpdate":
                data.put("announcemenstatus", false);
                data.put("announcementurl", "");
                data.put("updatecontent", setting("updatecontent"));
                data.put("newversion", compareVersions(setting("latest"), p.get("pkversion")) > 0);
                data.put("versionurl", setting("versionurl"));
                data.put("updatetype", setting("updatetype"));
                return ok("", data);
            case "Common/RequestSMS":
                if (empty(p.get("mobile"))) {
                    return fail("phone number is required");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(p.get("mobile"), code);
                System.out.println("SMS code for " + p.get("mobile") + ": " + code);
                return ok("code sent", null);
            case "Common/Register":
                return register(p);
            case "Common/Login":
                Account account = accounts.get(p.get("uname"));
                if (account == null || !account.pwd.equals(p.get("password"))) {
                    return fail("wrong account or password");
                }
                return login(account, p);
            case "Common/ResetPwd":
                if (!codeMatches(p.get("mobile"), p.get("verifycode"))) {
                    return fail("wrong verification code");
                }
                smsCodes.remove(p.get("mobile"));
                return ok("verified, set a new password", null);
            case "Rolemember/Roleinfo":
                Account player = byUid(p.get("uid"));
                if (player == null) {
                    return fail("unknown account");
                }
                player.roles.put(p.get("serverid"), p.get("roleid") + ":" + p.get("rolename") + ":" + p.get("rolelevel"));
                return ok("role saved", data);
            case "Member/GetPay":
                Account payer = byUid(sessions.get(p.get("sessid")));
                if (payer == null) {
                    return fail("please log in first");
                }
                List<Object> paylist = new ArrayList<>();
                for (String method : setting("paylist").split(",")) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("paychar", method.split(":")[0]);
                    item.put("payname", method.split(":")[1]);
                    item.put("overdrawn", 0);
                    paylist.add(item);
                }
                data.put("glod", payer.money);
                data.put("changepay", Integer.parseInt(setting("changepay")));
                data.put("money", payer.money);
                data.put("rate", Long.parseLong(setting("rate")));
                data.put("paylist", paylist);
                return ok("", data);
            case "Member/CenterToPay":
                return centerToPay(p, data);
            case "Member/Loginout":
                sessions.put(p.get("sessid"), "");
                return ok("logged out", null);
            case "Member/truename_register":
                Account certifying = byUid(p.get("uid"));
                if (certifying == null || empty(p.get("name"))) {
                    return fail("name and account are required");
                }
                if (p.get("id_card") == null || !p.get("id_card").matches("\\d{17}[\\dXx]")) {
                    return fail("invalid id number");
                }
                certifying.certified = true;
                return ok("real name certified", null);
            case "Member/check_order":
                Order order = orders.get(p.get("order_id"));
                if (order == null) {
                    return fail("unknown order");
                }
                data.put("status", order.paid ? "0" : "1");
                data.put("money", order.amount);
                return ok(order.paid ? "payment succeeded" : "order not paid yet", data);
            case "PayBack/Google":
                return googlePayBack(p, data);
            default:
                return fail("unknown action " + action);
        }
    }

    private Map<String, Object> register(Map<String, String> p) {
        String rltype = p.get("rltype");
        if ("facebook".equals(rltype) || "google".equals(rltype)) {
            String id = p.get("facebook".equals(rltype) ? "fbid" : "ggid");
            if (empty(id)) {
                return fail("no " + rltype + " id");
            }
            Account account = thirdParty.get(rltype + ":" + id);
            if (account == null) {
                account = create(rltype + "_" + id, randomPassword());
                thirdParty.put(rltype + ":" + id, account);
            }
            return login(account, p);
        }
        if ("1".equals(p.get("visitor"))) {
            Account guest = create("guest" + (nextId + 1), randomPassword());
            guest.guest = true;
            return login(guest, p);
        }
        String uname = p.get("uname");
        if (empty(uname) || empty(p.get("password"))) {
            return fail("account and password are required");
        }
        boolean byPhone = !empty(p.get("verifycode"));
        if (byPhone && !codeMatches(uname, p.get("verifycode"))) {
            return fail("wrong verification code");
        }
        if (accounts.containsKey(uname)) {
            return fail("account already exists");
        }
        if (byPhone) {
            smsCodes.remove(uname);
        }
        return login(create(uname, p.get("password")), p);
    }

    private Map<String, Object> login(Account account, Map<String, String> p) {
        sessions.put(p.get("sessid"), account.uid);
        boolean certify = "1".equals(setting("certify")) && !account.certified;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gametoken", UUID.randomUUID().toString());
        data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("uid", account.uid);
        data.put("userurl", url() + "/user?uid=" + account.uid);
        data.put("orderurl", url() + "/orders?uid=" + account.uid);
        data.put("uname", account.uname);
        data.put("pwd", account.pwd);
        data.put("libaourl", "");
        // a guest account is asked to complete its details in the user centre
        data.put("valid", account.guest ? "1" : "0");
        data.put("name_certify", certify ? 1 : 0);
        data.put("name_certify_msg", certify ? "please certify your real name" : "");
        data.put("name_certify_url", "");
        return ok("login ok", data);
    }

    private Map<String, Object> centerToPay(Map<String, String> p, Map<String, Object> data) {
        Account account = byUid(p.get("uid"));
        if (account == null || !p.get("amount").matches("\\d+")) {
            return fail("unknown account or bad amount");
        }
        Order order = new Order();
        order.billno = "D" + System.currentTimeMillis() + (nextId++);
        order.uid = account.uid;
        order.amount = p.get("amount");
        order.paychar = p.get("paychar");
        String msg = "order created";
        if ("2".equals(p.get("paytarget"))) {
            long cost = Long.parseLong(order.amount) * Long.parseLong(setting("rate"));
            if (account.money < cost) {
                return fail("not enough platform coins: " + account.money + " of " + cost);
            }
            account.money -= cost;
            order.paid = true;
            msg = "paid " + cost + " platform coins";
        }
        orders.put(order.billno, order);
        data.put("PayUrl", "5".equals(p.get("paytarget")) ? url() + "/pay/" + order.billno : "");
        data.put("Billno", order.billno);
        return ok(msg, data);
    }

    private Map<String, Object> googlePayBack(Map<String, String> p, Map<String, Object> data) {
        Order order = orders.get(p.get("orderid"));
        if (order == null || !"google".equals(order.paychar)) {
            return fail("unknown order");
        }
        String json = p.getOrDefault("mOriginalJson", "");
        String digest = Base64.getEncoder().encodeToString(digest("SHA-256", json));
        if (!digest.equals(p.get("mSignature"))) {
            return fail("bad purchase signature");
        }
        if (!setting("currency").equals(p.get("currency"))) {
            return fail("currency " + p.get("currency") + " is not accepted");
        }
        if (order.paid) {
            return fail("order already credited");
        }
        order.paid = true;
        data.put("submit", 1);
        data.put("amount", order.amount);
        data.put("otheramount", order.amount);
        return ok("credited", data);
    }

    private Account create(String uname, String pwd) {
        Account account = new Account();
        account.uid = String.valueOf(++nextId);
        account.uname = uname;
        account.pwd = pwd;
        account.money = Long.parseLong(setting("balance"));
        accounts.put(uname, account);
        return account;
    }

    private Account byUid(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private boolean codeMatches(String mobile, String code) {
        return mobile != null && code != null && code.equals(smsCodes.get(mobile));
    }

    private String randomPassword() {
        return Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
    }

    /** The SDK's sign: MD5 of the sorted "name=value&" pairs, without "sign", then the game key. */
    private boolean signed(Map<String, String> p) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(p).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append(setting("key"));
        String sign = String.format("%032x", new BigInteger(1, digest("MD5", text.toString())));
        return sign.equals(p.get("sign"));
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return Integer.compare(u, v);
            }
        }
        return 0;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static Map<String, Object> ok(String msg, Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", true);
        reply.put("msg", msg);
        reply.put("data", data == null ? new LinkedHashMap<>() : data);
        return reply;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", false);
        reply.put("msg", msg);
        return reply;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        } else if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        } else if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return String.valueOf(value);
    }
}
