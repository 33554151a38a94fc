/*
 * Stand-in for the app's backend (a game's server, which is not rebuilt here). An HTTP server on a
 * free loopback port, run in-process by the tests and the start command, with the system property
 * kubertime.server pointed at it. It refuses a request without the right x-api-key header, keeps
 * real state per user in memory, and reads its catalogue from stubs/backend/data.json. Each area's
 * endpoints are in their own class (Account, Home, Game, Wallet, Withdraw, Content), found by the
 * last part of the request path.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class Backend {

    /** One endpoint: answers a JSON object, or a bare text such as a session code. */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** A request as the endpoints see it: its form params and the signed-in user, if any. */
    public static class Call {
        public final String endpoint;
        public final Map<String, String> params;
        public final JSONObject user;

        Call(String endpoint, Map<String, String> params, JSONObject user) {
            this.endpoint = endpoint;
            this.params = params;
            this.user = user;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public final JSONObject data;
    /** Users by id. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** The last OTP "sent" to each mobile number. */
    public final Map<String, String> otps = new HashMap<>();
    /** Every call answered, in order, for tests to look at. */
    public final List<Call> calls = new ArrayList<>();
    final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Endpoints that a signed-out caller may use. */
    final List<String> open = new ArrayList<>();
    final Random random = new Random();
    private HttpServer server;
    private int nextId = 1001;
    /** Requests being answered now, and when the last answer went out (for tests to wait on). */
    public volatile int inFlight;
    public volatile long lastAnswerAt;

    public Backend(String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        Account.register(this);
        Home.register(this);
        Game.register(this);
        Wallet.register(this);
        Withdraw.register(this);
        Content.register(this);
    }

    public void on(String endpoint, Endpoint answer) {
        endpoints.put(endpoint, answer);
    }

    void onOpen(String endpoint, Endpoint answer) {
        on(endpoint, answer);
        open.add(endpoint);
    }

    /** Starts serving on a free loopback port and returns the base URL, e.g. http://127.0.0.1:40123/ */
    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        inFlight++;
        try {
            String reply;
            int code = 200;
            String key = exchange.getRequestHeaders().getFirst("x-api-key");
            if (key == null || !key.equals(data.getString("api_key"))) {
                code = 403;
                reply = "";
            } else {
                reply = answer(exchange);
                if (reply == null) {
                    code = 404;
                    reply = "";
                }
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
            lastAnswerAt = System.currentTimeMillis();
            inFlight--;
        }
    }

    private synchronized String answer(HttpExchange exchange) throws Exception {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String name = parts.length == 0 ? "" : parts[parts.length - 1];
        Endpoint endpoint = endpoints.get(name);
        if (endpoint == null) {
            return null;
        }
        Map<String, String> params = readForm(exchange.getRequestBody());
        String userid = params.get("userid");
        JSONObject user = users.get(userid);
        // a signed-in caller must send the device its last login was given, else its session is over
        boolean signedIn = user != null && user.getString("deviceid").length() > 0
                && user.getString("deviceid").equals(params.get("device"));
        if (!signedIn) {
            user = null;
            if (!open.contains(name)) {
                return "100";
            }
        }
        Call call = new Call(name, params, user);
        calls.add(call);
        Object reply = endpoint.answer(call);
        return reply.toString();
    }

    private static Map<String, String> readForm(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    // ---- state shared by the areas ----

    public synchronized JSONObject addUser(String name, String mobile, String password, String referredBy) throws Exception {
        String id = String.valueOf(nextId++);
        JSONObject user = new JSONObject();
        user.put("id", id);
        user.put("name", name);
        user.put("mobile_no", mobile);
        user.put("password", password);
        user.put("email", "");
        user.put("address", "");
        user.put("ownreferal", "KT" + id);
        user.put("referred_by", referredBy);
        user.put("new_user", "1");
        user.put("verify_by", "0");
        user.put("verified", false);
        user.put("deviceid", "");
        user.put("wallet", 0.0);
        user.put("commission", 0.0);
        user.put("win_amount", 0.0);
        user.put("statements", new JSONArray());
        users.put(id, user);
        return user;
    }

    public synchronized JSONObject userByMobile(String mobile) throws Exception {
        for (JSONObject user : users.values()) {
            if (user.getString("mobile_no").equals(mobile)) return user;
        }
        return null;
    }

    /** A new session for the user: the device id that its requests must carry from now on. */
    public synchronized String newDevice(JSONObject user) throws Exception {
        String device = "D" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        user.put("deviceid", device);
        return device;
    }

    /** Makes, prints and keeps a 4-digit OTP for the mobile number. */
    public synchronized String sendOtp(String mobile) {
        String otp = String.format(Locale.ENGLISH, "%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("[backend] OTP for " + mobile + ": " + otp);
        return otp;
    }

    /** Adds a statement row to the user's account and returns it. */
    public JSONObject addStatement(JSONObject user, String type, double amount, String reason, String status,
                                   String paymentType, String accNumber) throws Exception {
        JSONArray statements = user.getJSONArray("statements");
        JSONObject row = new JSONObject();
        row.put("id", String.valueOf(statements.length() + 1));
        row.put("amount", amount(amount));
        row.put("reason", reason);
        row.put("statement_status", status);
        row.put("statement_reason", reason);
        row.put("date", now());
        row.put("type", type);
        row.put("payment_type", paymentType);
        row.put("acc_number", accNumber);
        statements.put(row);
        return row;
    }

    /** The user's three balances as the app reads them. */
    public static JSONObject balances(JSONObject reply, JSONObject user) throws Exception {
        reply.put("wallet", user == null ? "0" : amount(user.getDouble("wallet")));
        reply.put("commission", user == null ? "0" : amount(user.getDouble("commission")));
        reply.put("win_amount", user == null ? "0" : amount(user.getDouble("win_amount")));
        return reply;
    }

    public static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ENGLISH, "%.2f", value);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static JSONObject result(String result) throws Exception {
        return new JSONObject().put("result", result);
    }
}
