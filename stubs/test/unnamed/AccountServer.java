// Stand-in for the account server, for tests and the start run: see the class comment.
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the account server (test scope): a plain HTTP server on the loopback address that
 * answers the GET requests ApiClient builds. Accounts live in memory, passwords are kept as MD5
 * hex (what a login with isMd5 sends), and a parameter left out of an update keeps the stored
 * value. There is no mail server: a verification code is kept and read with codeFor(email).
 */
public class AccountServer {

    private static final String[] PROFILE_KEYS = {"nickName", "contryCode", "email1", "email2", "sex", "address",
            "linkPhone1", "linkPhone2", "userdata1", "userdata3", "userdata4"};

    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 1;

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL that ApiClient.serverUrl takes. */
    public String url() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getHostString() + ":" + a.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String codeFor(String email) {
        return codes.get(email);
    }

    public synchronized String pushToken(long userId, int type) {
        return pushTokens.get(userId + ":" + type);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        String text;
        try {
            JSONObject reply = new JSONObject();
            String err = answer(ex.getRequestURI().getPath().substring(1), p, reply);
            text = reply.put("retCode", err == null ? 0 : 1).put("msg", err == null ? "OK" : err).toString();
        } catch (Exception e) {
            text = "{\"retCode\":2,\"msg\":\"Bad request\"}";
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Does the request; returns null on success or the message of the refusal. */
    private String answer(String path, Map<String, String> p, JSONObject reply) throws Exception {
        switch (path) {
            case "regist": {
                String account = p.get("account");
                if (users.containsKey(account)) return "This account already exists";
                JSONObject u = new JSONObject().put("userId", nextId++).put("account", account)
                        .put("userName", account).put("userPwd", md5(p.get("pwd")))
                        .put("contryCode", p.containsKey("areaCode") ? p.get("areaCode") : "")
                        .put("lang", p.get("lang")).put("pgLang", p.get("pgLang")).put("sex", 0);
                users.put(account, u);
                return null;
            }
            case "login": {
                JSONObject u = users.get(p.get("account"));
                String pwd = "1".equals(p.get("isMd5")) ? p.get("pwd") : md5(p.get("pwd"));
                if (u == null || !u.getString("userPwd").equals(pwd)) return "Wrong account or password";
                reply.put("data", u);
                return null;
            }
            case "sendCode": {
                if (!users.containsKey(p.get("email"))) return "No account has this e-mail";
                codes.put(p.get("email"), String.format("%06d", random.nextInt(1000000)));
                return null;
            }
            case "updatePwdByCode": {
                String code = codes.get(p.get("email"));
                if (code == null || !code.equals(p.get("code"))) return "Wrong verification code";
                codes.remove(p.get("email"));
                users.get(p.get("email")).put("userPwd", md5(p.get("pwd")));
                return null;
            }
            case "updatePwdByOld": {
                JSONObject u = byId(p.get("userId"));
                if (u == null || !u.getString("userPwd").equals(md5(p.get("oldPwd")))) return "Wrong password";
                u.put("userPwd", md5(p.get("pwd")));
                return null;
            }
            case "updateUser": {
                JSONObject u = byId(p.get("userId"));
                if (u == null) return "No such user";
                for (String k : PROFILE_KEYS) if (p.containsKey(k)) u.put(k, p.get(k));
                return null;
            }
            case "logout": {
                JSONObject u = byId(p.get("userId"));
                if (u == null || !u.getString("userPwd").equals(md5(p.get("pwd")))) return "Wrong password";
                users.remove(u.getString("account"));
                return null;
            }
            case "pushToken":
                pushTokens.put(p.get("userId") + ":" + p.get("type"), p.get("token"));
                return null;
            default:
                return "Unknown request " + path;
        }
    }

    private JSONObject byId(String id) {
        for (JSONObject u : users.values()) if (String.valueOf(u.optLong("userId")).equals(id)) return u;
        return null;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
