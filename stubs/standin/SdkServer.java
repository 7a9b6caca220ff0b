/*
 * Stand-in for the SDK account server, the billing server, the trace endpoint and WeChat's
 * token endpoint. The app's https URLs are routed to this in-memory HTTP server on 127.0.0.1
 * by a URLStreamHandlerFactory installed in start(); only the path and query of a URL matter.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public final class SdkServer {
    /* JVM-wide keys: the URL factory is global, while this class may be loaded once per
       Robolectric sandbox; the factory always routes to the port of the latest start(). */
    private static final String PORT_KEY = "standin.SdkServer.port";
    private static final String FACTORY_KEY = "standin.SdkServer.factory";
    private static final int CODE_OK = 0, CODE_FAIL = 1, CODE_BAD_TOKEN = 110;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter BIRTH =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private static HttpServer server;

    private static final class Account {
        String accountName, password, openId, phone, idCard, name;
        int age;
    }

    private static final class Order {
        final String orderNo;
        boolean paid;
        Order(String orderNo) { this.orderNo = orderNo; }
    }

    private static final Map<String, Account> byName = new HashMap<>();
    private static final Map<String, Account> byPhone = new HashMap<>();
    private static final Map<String, Account> byThird = new HashMap<>();
    private static final Map<String, Account> tokens = new HashMap<>();
    private static final Map<String, Account> refreshTokens = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String> weixinCodes = new HashMap<>();
    private static final Map<String, Order> orders = new HashMap<>();
    private static final List<String> traces = new ArrayList<>();
    private static String lastOrderNo;
    private static long orderSeq;
    private static int realNameMode;
    private static boolean minorPlayAllowed;
    private static String paySwitchs;

    static { reset(); }

    private SdkServer() {}

    // ---- Java API ----

    public static synchronized int start() {
        if (server == null) {
            /* The HTTP dispatcher thread inherits daemon status from the thread that starts it. */
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "SdkServer");
                    t.setDaemon(true);
                    return t;
                }));
                s.createContext("/", SdkServer::handle);
                Thread starter = new Thread(s::start, "SdkServer-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("SdkServer could not start", e);
            }
        }
        int port = server.getAddress().getPort();
        System.setProperty(PORT_KEY, Integer.toString(port));
        if (System.getProperty(FACTORY_KEY) == null) {
            URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new LocalHandler() : null);
            System.setProperty(FACTORY_KEY, "installed");
        }
        return port;
    }

    public static synchronized void reset() {
        byName.clear(); byPhone.clear(); byThird.clear();
        tokens.clear(); refreshTokens.clear();
        smsCodes.clear(); weixinCodes.clear();
        orders.clear(); traces.clear();
        lastOrderNo = null;
        realNameMode = -1;
        minorPlayAllowed = true;
        paySwitchs = "wxpay,alipay";
    }

    public static synchronized String smsCode(String phone) { return smsCodes.get(phone); }
    public static synchronized void setRealNameMode(int mode) { realNameMode = mode; }
    public static synchronized void setMinorPlayAllowed(boolean allowed) { minorPlayAllowed = allowed; }
    public static synchronized void setPaySwitchs(String switchs) { paySwitchs = switchs; }
    public static synchronized void expireTokens() { tokens.clear(); }
    public static synchronized List<String> traces() { return new ArrayList<>(traces); }
    public static synchronized String lastOrderNo() { return lastOrderNo; }

    public static synchronized void markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) throw new IllegalArgumentException("unknown order " + orderNo);
        o.paid = true;
    }

    /**
     * Codes are minted by this call and stay valid until used, whereas codes from WeChat's login
     * expire after a few minutes.
     */
    public static synchronized String weixinCode(String openId) {
        String code = "wx" + UUID.randomUUID().toString().replace("-", "");
        weixinCodes.put(code, openId);
        return code;
    }

    // ---- routing ----

    private static final class LocalHandler extends URLStreamHandler {
        @Override protected URLConnection openConnection(URL u) throws IOException {
            // https URLs open a plain HttpURLConnection to the local server rather than an
            // HttpsURLConnection, so no TLS takes place and code that casts the connection to
            // HttpsURLConnection would fail.
            return new URL("http://127.0.0.1:" + System.getProperty(PORT_KEY) + u.getFile()).openConnection();
        }
        @Override protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            return openConnection(u);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String out;
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = ex.getRequestBody()) { body = readAll(in); }
            String token = ex.getRequestHeaders().getFirst("token");
            Object answer = dispatch(ex.getRequestMethod(), path, query, body, token);
            if (answer == null) {
                status = 404;
                answer = result(CODE_FAIL, "接口不存在", null);
            }
            out = answer.toString();
        } catch (Throwable t) {
            status = 500;
            out = result(CODE_FAIL, "服务器错误: " + t, null).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static synchronized Object dispatch(String method, String path, String query, String body,
                                                String headerToken) throws Exception {
        JSONObject req = parseBody(body);
        String token = headerToken != null ? headerToken : req.optString("token", null);
        switch (path) {
            case "/login/touristCreate": {
                Account a = newAccount(uniqueName(() -> "yk" + digits(8)));
                a.password = randomPassword();
                return ok("", loginData(a, true));
            }
            case "/login/playerAccount": {
                Account a = byName.get(req.optString("account"));
                if (a == null) return fail("账号不存在");
                if (!a.password.equals(req.optString("password"))) return fail("密码错误");
                return ok("登录成功", loginData(a, false));
            }
            case "/login/register": {
                String name = req.optString("account"), password = req.optString("password");
                if (name.isEmpty() || password.isEmpty()) return fail("账号或密码不能为空");
                if (byName.containsKey(name)) return fail("账号已存在");
                Account a = newAccount(name);
                a.password = password;
                return ok("注册成功", loginData(a, false));
            }
            case "/captcha/sendCodePhoneLogin":
                return sendCode(req.optString("phone"));
            case "/login/phoneLogin": {
                String phone = req.optString("phone");
                if (!checkCode(phone, req.optString("smsCode"))) return fail("验证码错误");
                Account a = byPhone.get(phone);
                if (a == null) {
                    a = newAccount(uniqueName(phone));
                    a.password = randomPassword();
                    bindPhone(a, phone);
                }
                return ok("登录成功", loginData(a, false));
            }
            case "/login/thirdLogin": {
                String openId = req.optString("openId"), type = req.optString("type");
                if (openId.isEmpty()) return fail("登录失败");
                Account a = byThird.get(type + ":" + openId);
                if (a == null) {
                    a = newAccount(uniqueName(type + "_" + openId.substring(0, Math.min(8, openId.length()))));
                    a.password = randomPassword();
                    byThird.put(type + ":" + openId, a);
                }
                return ok("登录成功", loginData(a, false));
            }
            case "/token/refreshToken": {
                Account a = refreshTokens.remove(req.optString("refreshToken"));
                if (a == null) return fail("登录已失效");
                JSONObject d = new JSONObject();
                issueTokens(a, d);
                return ok("", d);
            }
            case "/switchs/realNameSwitchs": {
                Account a = tokens.get(token);
                if (a == null) return badToken();
                return ok("", new JSONObject().put("age", a.age).put("bindType", realNameMode)
                        .put("needsVerify", needsVerify(a)));
            }
            case "/account/realNameAuth": {
                Account a = tokens.get(token);
                if (a == null) return badToken();
                String name = req.optString("name").trim(), idCard = req.optString("idCard").trim();
                LocalDate birth = birthDate(idCard);
                if (name.isEmpty() || birth == null) return fail("身份证号码格式错误");
                a.name = name;
                a.idCard = idCard;
                a.age = Period.between(birth, LocalDate.now()).getYears();
                return ok("认证成功", new JSONObject().put("age", a.age).put("bindType", realNameMode).put("needsVerify", needsVerify(a)));
            }
            case "/captcha/sendCodePhoneBindPhone":
                if (!tokens.containsKey(token)) return badToken();
                return sendCode(req.optString("phone"));
            case "/account/bindPhone": {
                Account a = tokens.get(token);
                if (a == null) return badToken();
                String phone = req.optString("phone");
                if (!checkCode(phone, req.optString("smsCode"))) return fail("验证码错误");
                bindPhone(a, phone);
                return ok("绑定成功", null);
            }
            case "/pay/paySwitchs":
                return ok("", new JSONObject().put("paySwitchs", paySwitchs));
            case "/pay/createOrder": {
                if (!tokens.containsKey(token)) return badToken();
                String channel = req.optString("channel");
                if (req.optDouble("amount", 0) <= 0 || !(channel.equals("wxpay") || channel.equals("alipay")))
                    return fail("下单失败");
                String no = "SO" + System.currentTimeMillis() + String.format("%04d", ++orderSeq);
                Order order = new Order(no);
                orders.put(no, order);
                orders.put("game:" + req.optString("gameOrderNo"), order);
                lastOrderNo = no;
                return ok("下单成功", new JSONObject().put("orderNo", no)
                        .put("mweb_url", "https://pay.example/pay?orderNo=" + no + "&channel=" + channel)
                        .put("body", req.optString("productName")));
            }
            case "/order/gameOrderState": {
                if (!tokens.containsKey(token)) return badToken();
                Order o = orders.get(req.has("orderNo") ? req.optString("orderNo") : "game:" + req.optString("gameOrderNo"));
                return ok("", o != null && o.paid ? 1 : 0);
            }
            case "/trace/ocean":
                traces.add(method + " " + path + (query != null ? "?" + query : "")
                        + (body.isEmpty() ? "" : " " + body));
                return ok("", null);
            case "/sns/oauth2/access_token": {
                Map<String, String> q = parseForm(query);
                String openId = weixinCodes.get(q.get("code"));
                // Any non-empty appid and secret pass and grant_type is not read, while WeChat
                // checks them against the registered app.
                if (openId == null || isEmpty(q.get("appid")) || isEmpty(q.get("secret")))
                    return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
                weixinCodes.remove(q.get("code"));
                // The answer has no refresh_token or scope, which WeChat's endpoint returns
                // alongside these fields, and the access token is not stored, so no request here
                // accepts it later.
                return new JSONObject().put("access_token", UUID.randomUUID().toString())
                        .put("openid", openId).put("expires_in", 7200);
            }
            default:
                return null;
        }
    }

    // ---- helpers (called with the class lock held) ----

    private static Account newAccount(String accountName) {
        Account a = new Account();
        a.accountName = accountName;
        do { a.openId = UUID.randomUUID().toString().replace("-", ""); }
        while (openIdTaken(a.openId));
        byName.put(accountName, a);
        return a;
    }

    private static boolean openIdTaken(String openId) {
        for (Account a : byName.values()) if (a.openId.equals(openId)) return true;
        return false;
    }

    private static String uniqueName(String base) {
        String name = base;
        for (int i = 2; byName.containsKey(name); i++) name = base + "_" + i;
        return name;
    }

    private static String uniqueName(java.util.function.Supplier<String> gen) {
        String name;
        do { name = gen.get(); } while (byName.containsKey(name));
        return name;
    }

    private static void bindPhone(Account a, String phone) {
        Account old = byPhone.put(phone, a);
        if (old != null && old != a) old.phone = null;
        if (a.phone != null && !a.phone.equals(phone)) byPhone.remove(a.phone);
        a.phone = phone;
    }

    private static JSONObject sendCode(String phone) {
        if (phone.isEmpty()) return fail("手机号不能为空");
        smsCodes.put(phone, digits(6));
        return ok("验证码已发送", null);
    }

    private static boolean checkCode(String phone, String code) {
        String expected = smsCodes.get(phone);
        if (expected == null || !expected.equals(code)) return false;
        smsCodes.remove(phone);
        return true;
    }

    private static void issueTokens(Account a, JSONObject d) throws Exception {
        String token = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(token, a);
        refreshTokens.put(refresh, a);
        d.put("token", token).put("refreshToken", refresh);
    }

    private static JSONObject loginData(Account a, boolean withPassword) throws Exception {
        long timestamp = System.currentTimeMillis() / 1000;
        JSONObject d = new JSONObject().put("openId", a.openId).put("accountName", a.accountName);
        if (withPassword) d.put("password", a.password);
        issueTokens(a, d);
        return d.put("timestamp", (int) timestamp).put("sign", md5(a.openId + timestamp + "sdk"))
                .put("age", a.age).put("bindType", realNameMode).put("needsVerify", needsVerify(a));
    }

    private static int needsVerify(Account a) {
        return a.age >= 18 || a.age == 0 || minorPlayAllowed ? 1 : 0;
    }

    private static LocalDate birthDate(String idCard) {
        if (!idCard.matches("\\d{17}[\\dXx]")) return null;
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), BIRTH);
            return birth.isBefore(LocalDate.now()) ? birth : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject result(int code, String message, Object data) {
        try {
            return new JSONObject().put("code", code).put("message", message)
                    .put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(String message, Object data) { return result(CODE_OK, message, data); }
    private static JSONObject fail(String message) { return result(CODE_FAIL, message, null); }
    private static JSONObject badToken() { return result(CODE_BAD_TOKEN, "登录已失效", null); }

    private static JSONObject parseBody(String body) throws Exception {
        String b = body.trim();
        if (b.startsWith("{")) {
            try { return new JSONObject(b); } catch (Exception ignored) { }
        }
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : parseForm(b).entrySet()) o.put(e.getKey(), e.getValue());
        return o;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty() || s.startsWith("{")) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append((char) ('0' + RANDOM.nextInt(10)));
        return sb.toString();
    }

    private static String randomPassword() {
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, h));
    }
}
