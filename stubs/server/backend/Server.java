// Stand-in for the app's backend (every host the code names), reached through the JVM's proxy settings; state in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement backend: one plain HTTP server (the JVM's http proxy), one HTTPS server behind a
 * CONNECT relay (the https proxy), both answering every path the app names whatever the host.
 * {@link #start()} also points the JVM's proxy and trust settings at it.
 */
public class Server {
    /**
     * Everything this stub serves besides data.json lives in memory: accounts, codes, orders,
     * feedback and uploaded files start empty on each start() and are gone after stop(), unlike a
     * backend that keeps them.
     */
    static final String[] HOSTS = {"api.dialer.example", "phone1.dialer.example", "api.example",
            "api.service.example", "app.example"};
    private static final String PASS = "backend";
    private static Server running;

    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final JsonObject content;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Feedback> feedback = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> plain = new ArrayList<>();
    private int nextUser = 1, nextFeedback = 1, nextOrder = 1, nextFile = 1;
    private ExecutorService pool;
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket relay;

    static class User {
        int id;
        String nickname;
        String tel;
        String headimg = "";
        int vip;
        transient String pwd;
    }

    static class Feedback {
        int fid;
        String uid, tel, nickname, content, img_url, addtime;
        int is_read = 1;
        Reply reply;
    }

    static class Reply {
        String reply, addtime;
    }

    static class Order {
        int id;
        String uid, vipid, title, amount, channel;
    }

    /** Starts the server once per JVM and sets http(s).proxyHost/Port and javax.net.ssl.trustStore. */
    public static synchronized void start() {
        if (running != null) {
            return;
        }
        try {
            Server s = new Server();
            s.open();
            running = s;
        } catch (Exception e) {
            throw new IllegalStateException("backend did not start", e);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            try {
                running.relay.close();
            } catch (IOException ignored) {
            }
            running.pool.shutdownNow();
            running = null;
            for (String k : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
                System.clearProperty(k);
            }
        }
    }

    /** The last verification code sent to this phone number, or null. */
    public static String lastCode(String tel) {
        Server s = server();
        synchronized (s) {
            return s.sentCodes.get(tel);
        }
    }

    /** The paths asked for over plain http since the last call. */
    public static List<String> takePlain() {
        Server s = server();
        synchronized (s) {
            List<String> paths = new ArrayList<>(s.plain);
            s.plain.clear();
            return paths;
        }
    }

    /** Makes the user with this phone number (or id) a VIP; the only way vip becomes 1. */
    public static void makeVip(String telOrId) {
        Server s = server();
        synchronized (s) {
            User u = s.userByTel(telOrId);
            if (u == null) {
                u = s.users.get(id(telOrId));
            }
            if (u == null) {
                throw new IllegalArgumentException("no user " + telOrId);
            }
            u.vip = 1;
        }
    }

    /** Adds the staff's reply to a feedback entry, which makes it unread for its user. */
    public static void replyFeedback(int fid, String text) {
        Server s = server();
        synchronized (s) {
            Feedback f = s.feedback.get(fid);
            if (f == null) {
                throw new IllegalArgumentException("no feedback " + fid);
            }
            f.reply = new Reply();
            f.reply.reply = text;
            f.reply.addtime = now();
            f.is_read = 0;
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + System.getProperty("http.proxyPort")
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + System.getProperty("https.proxyPort")
                + " -Dhttp.nonProxyHosts= -Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore")
                + " -Djavax.net.ssl.trustStorePassword=" + PASS + " -Djavax.net.ssl.trustStoreType=PKCS12");
    }

    private static synchronized Server server() {
        if (running == null) {
            throw new IllegalStateException("backend not started");
        }
        return running;
    }

    private Server() throws IOException {
        InputStream in = Server.class.getResourceAsStream("data.json");
        if (in == null) {
            in = new FileInputStream("stubs/server/backend/data.json");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            content = gson.fromJson(r, JsonObject.class);
        }
        for (Map.Entry<String, JsonElement> e : content.getAsJsonObject("files").entrySet()) {
            files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        }
    }

    private void open() throws Exception {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();

        File store = keyStore();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();

        relay = new ServerSocket(0, 50, lo);
        pool.execute(() -> {
            while (!relay.isClosed()) {
                try {
                    Socket c = relay.accept();
                    pool.execute(() -> tunnel(c));
                } catch (IOException e) {
                    return;
                }
            }
        });

        System.setProperty("http.proxyHost", lo.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        System.setProperty("https.proxyHost", lo.getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(relay.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** A key for every host, made once per JVM by keytool (the default trust settings are read only once). */
    private static File keyStore() throws Exception {
        String known = System.getProperty("backend.keystore");
        if (known != null && new File(known).isFile()) {
            return new File(known);
        }
        File f = File.createTempFile("backend", ".p12");
        f.delete();
        f.deleteOnExit();
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String h : HOSTS) {
            san.append(",dns:").append(h);
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", f.getPath(), "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        System.setProperty("backend.keystore", f.getPath());
        return f;
    }

    /** The https proxy: answers CONNECT and pipes the bytes to the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket t = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0 && head.length() < 8192) {
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            pool.execute(() -> {
                try {
                    in.transferTo(t.getOutputStream());
                } catch (IOException ignored) {
                }
                try {
                    t.close();
                } catch (IOException ignored) {
                }
            });
            t.getInputStream().transferTo(out);
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] file;
            synchronized (this) {
                file = files.get(path);
                if (!(ex instanceof HttpsExchange)) {
                    plain.add(path);
                }
            }
            if (file != null && "GET".equals(ex.getRequestMethod())) {
                String type = URLConnection.guessContentTypeFromName(path);
                ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                ex.sendResponseHeaders(200, file.length);
                ex.getResponseBody().write(file);
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> uploads = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type, p, uploads);
            } else {
                parse(new String(body, StandardCharsets.UTF_8), p);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = (ex instanceof HttpsExchange ? "https://" : "http://") + (host == null ? HOSTS[2] : host);
            Map<String, Object> answer;
            synchronized (this) {
                answer = answer(path, p, uploads, base);
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> p, Map<String, byte[]> uploads, String base) {
        String tel = p.get("tel");
        User user = users.get(id(p.get("uid")));
        switch (path) {
            case "/api/Login/sendCode": {
                if (blank(tel)) {
                    return no("请填写手机号");
                }
                // No SMS goes out here: the code is printed and kept in sentCodes for lastCode,
                // whereas the real service sends it to the phone.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(tel, code);
                sentCodes.put(tel, code);
                System.out.println("[backend] SMS to " + tel + ": verification code " + code);
                return reply(0, "验证码已发送", "验证码已发送");
            }
            case "/api/login/register": {
                if (blank(tel) || blank(p.get("pwd"))) {
                    return no("请填写手机号和密码");
                }
                if (userByTel(tel) != null) {
                    return no("该手机号已注册");
                }
                if (!useCode(tel, p.get("code"))) {
                    return no("验证码错误");
                }
                User u = new User();
                u.id = nextUser++;
                u.tel = tel;
                u.pwd = p.get("pwd");
                u.nickname = "用户" + u.id;
                users.put(u.id, u);
                return ok("注册成功");
            }
            case "/api/login/findPwd": {
                User u = userByTel(tel);
                if (u == null) {
                    return no("该手机号未注册");
                }
                if (blank(p.get("pwd")) || (p.containsKey("againpwd") && !p.get("pwd").equals(p.get("againpwd")))) {
                    return no("两次密码不一致");
                }
                if (!useCode(tel, p.get("code"))) {
                    return no("验证码错误");
                }
                u.pwd = p.get("pwd");
                return ok("密码已重置");
            }
            case "/api/login/login": {
                User u = userByTel(tel);
                if (u == null || !u.pwd.equals(p.get("pwd"))) {
                    return no("手机号或密码错误");
                }
                return ok(u);
            }
            case "/api/user/getUser":
                return user == null ? no("用户不存在") : ok(user);
            case "/api/user/editUser":
                if (user == null) {
                    return no("用户不存在");
                }
                if (!blank(p.get("nickname"))) {
                    user.nickname = p.get("nickname");
                }
                if (!blank(p.get("headimg"))) {
                    user.headimg = p.get("headimg");
                }
                return ok("修改成功");
            case "/api/user/user_del":
                if (user == null) {
                    return no("用户不存在");
                }
                users.remove(user.id);
                return ok("注销成功");
            case "/api/order/edition": {
                Map<String, Object> edition = new LinkedHashMap<>();
                edition.put("status", 1);
                return ok(edition);
            }
            case "/api/user/getGuide":
                return ok(content.get("guide"));
            case "/api/user/banner":
                return ok(content.get("banner"));
            case "/api/user/getVip":
                return ok(content.get("vip"));
            case "/api/user/getConfig": {
                JsonElement text = p.get("type") == null ? null : content.getAsJsonObject("config").get(p.get("type"));
                return text == null ? no("没有该内容") : ok(text.getAsString());
            }
            case "/api/order/createOrder": {
                if (user == null) {
                    return no("用户不存在");
                }
                JsonObject plan = null;
                for (JsonElement e : content.getAsJsonArray("vip")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(p.get("vipid"))) {
                        plan = e.getAsJsonObject();
                    }
                }
                if (plan == null) {
                    return no("会员套餐不存在");
                }
                Order o = new Order();
                o.id = nextOrder++;
                o.uid = p.get("uid");
                o.vipid = p.get("vipid");
                o.title = plan.get("title").getAsString();
                o.amount = plan.get("price").getAsString();
                o.channel = p.get("channel");
                orders.put(String.valueOf(o.id), o);
                return ok(String.valueOf(o.id));
            }
            case "/pay/Alipay/orderStr": {
                Order o = orders.get(p.get("order_id"));
                if (o == null) {
                    return reply(2, "订单不存在", "订单不存在");
                }
                Map<String, Object> pay = new LinkedHashMap<>();
                // This order string is built from the order alone, with no app id, sign type or
                // signature, unlike the string a payment backend signs with its merchant key for
                // the Alipay SDK.
                pay.put("order_str", "out_trade_no=" + o.id + "&subject=" + o.title + "&total_amount=" + o.amount
                        + "&timestamp=" + now());
                return reply(1, "成功", pay);
            }
            case "/pay/Wxpay/orderStr": {
                Order o = orders.get(p.get("order_id"));
                if (o == null) {
                    return reply(2, "订单不存在", "订单不存在");
                }
                JsonObject wx = content.getAsJsonObject("wxpay");
                Map<String, Object> pay = new LinkedHashMap<>();
                pay.put("appid", wx.get("appid").getAsString());
                pay.put("noncestr", Long.toHexString(random.nextLong()));
                pay.put("package", "Sign=WXPay");
                pay.put("partnerid", wx.get("partnerid").getAsString());
                // The prepay id is made up here from the clock and the order id, where a WeChat
                // Pay backend gets it from WeChat's unified order call.
                pay.put("prepayid", "wx" + System.currentTimeMillis() + o.id);
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder sign = new StringBuilder();
                for (Map.Entry<String, Object> e : pay.entrySet()) {
                    sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
                pay.put("sign", md5(sign + "key=" + wx.get("key").getAsString()));
                return reply(1, "成功", pay);
            }
            case "/api/user/addFeedback": {
                if (blank(p.get("content"))) {
                    return no("请填写反馈内容");
                }
                Feedback f = new Feedback();
                f.fid = nextFeedback++;
                f.uid = p.get("uid");
                f.tel = tel;
                f.nickname = p.get("nickname");
                f.content = p.get("content");
                f.img_url = p.get("img_url");
                f.addtime = now();
                feedback.put(f.fid, f);
                return ok("提交成功");
            }
            case "/api/user/feedback_list": {
                List<Feedback> list = new ArrayList<>();
                for (Feedback f : feedback.values()) {
                    if (f.uid != null && f.uid.equals(p.get("uid"))) {
                        list.add(0, f);
                    }
                }
                return ok(list);
            }
            case "/api/user/feedback_detail": {
                Feedback f = feedback.get(id(p.get("fid")));
                if (f == null) {
                    return no("反馈不存在");
                }
                f.is_read = 1;
                return ok(f);
            }
            case "/api/user/feedbackNoReadCount": {
                int count = 0;
                for (Feedback f : feedback.values()) {
                    if (f.is_read == 0 && f.uid != null && f.uid.equals(p.get("uid"))) {
                        count++;
                    }
                }
                return ok(count);
            }
            case "/api/common/upload": {
                if (uploads.isEmpty()) {
                    return no("没有文件");
                }
                Map.Entry<String, byte[]> up = uploads.entrySet().iterator().next();
                int dot = up.getKey().lastIndexOf('.');
                String stored = "/uploads/" + nextFile++ + (dot < 0 ? "" : up.getKey().substring(dot));
                files.put(stored, up.getValue());
                return ok(base + stored);
            }
            default:
                return null;
        }
    }

    private boolean useCode(String tel, String code) {
        if (code == null || !code.equals(codes.get(tel))) {
            return false;
        }
        codes.remove(tel);
        return true;
    }

    private User userByTel(String tel) {
        for (User u : users.values()) {
            if (u.tel.equals(tel)) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> ok(Object data) {
        return reply(0, "成功", data);
    }

    private static Map<String, Object> no(String text) {
        return reply(1, text, text);
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Form fields go to fields; a part with a file name goes to uploads under that file name. */
    private static void multipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> uploads) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) {
            return;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                uploads.put(file.group(1), bytes);
            } else if (name.find()) {
                fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static int id(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
