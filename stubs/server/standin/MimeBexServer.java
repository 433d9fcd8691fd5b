/*
 * Stand-in for the MimeBex SDK's server (the game platform's account and service server): a
 * small HTTP server on loopback that keeps its data in memory (accounts, config, pay ways and
 * history, customer-service questions and their pictures, what was sent) and answers the calls that the SDK's client makes (com.mimebex.sdk.base.api.ApiClient: a form POST per call, JSON
 * {"code", "data"} back). Tests and the start command run it and point the system property
 * mimebex.server.url at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MimeBexServer {

    static class Account {
        String uid;
        String username;
        String password;
        /** The orders credited to the user, newest first. */
        final List<JSONObject> orders = new ArrayList<JSONObject>();
    }

    static class Question {
        String id;
        String uid;
        String typeName;
        String content;
        long createTime;
        int unread;
        final List<JSONObject> log = new ArrayList<JSONObject>();
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> facebookAccounts = new ConcurrentHashMap<String, Account>();
    private final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());
    private final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The config the SDK loads (sdk/config). */
    public boolean showTrackConsent = true;
    public final Map<String, String> adjustEventTokens = new HashMap<String, String>();
    /** The answer to track/allowed. */
    public boolean trackAllowed = true;
    /** The menu's switches in the config, and its forum. */
    public String forumSwitch = "1", chargeSwitch = "1", shareSwitch = "1";
    public String forumUrl = "https://forum.example/catchthem";
    public JSONObject forumNotice;
    /** While set, cs/reply refuses the user's replies. */
    public volatile boolean failReplies;
    static final String[] QUESTION_TYPES = {"Account", "Payment", "Bug"};
    private final List<Question> questions = Collections.synchronizedList(new ArrayList<Question>());
    private final List<byte[]> images = Collections.synchronizedList(new ArrayList<byte[]>());

    /** The products of the pay ways; the last gives 50 coins more. */
    static final List<String> PRODUCTS = Arrays.asList("gems_100", "gems_200", "gems_300");

    public MimeBexServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer;
                try {
                    String path = exchange.getRequestURI().getPath().substring(1);
                    Map<String, String> form = form(exchange.getRequestBody());
                    calls.add(new String[]{exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery()});
                    forms.add(form);
                    if (path.startsWith("cs/image/")) {
                        byte[] image = images.get(Integer.parseInt(path.substring("cs/image/".length())));
                        exchange.sendResponseHeaders(200, image.length);
                        exchange.getResponseBody().write(image);
                        exchange.close();
                        return;
                    }
                    answer = answer(path, form);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                byte[] bytes = answer.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /** The address to put in mimebex.server.url. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an account; answers its uid. */
    public String addAccount(String username, String password) {
        Account account = new Account();
        account.uid = String.valueOf(100000 + accounts.size() + 1);
        account.username = username;
        account.password = password;
        accounts.put(username, account);
        return account.uid;
    }

    /** The forms of the calls made to path, oldest first. */
    public List<Map<String, String>> calls(String path) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        synchronized (calls) {
            for (int i = 0; i < calls.size(); i++) {
                if (calls.get(i)[1].equals(path)) {
                    found.add(forms.get(i));
                }
            }
        }
        return found;
    }

    /** The names of the Mdata events received, oldest first. */
    public List<String> events() {
        List<String> names = new ArrayList<String>();
        for (Map<String, String> event : calls("mdata/event")) {
            names.add(event.get("event"));
        }
        return names;
    }

    /** The query strings of the GET requests made to path. */
    public List<String> gets(String path) {
        List<String> found = new ArrayList<String>();
        synchronized (calls) {
            for (String[] call : calls) {
                if (call[0].equals("GET") && call[1].equals(path)) {
                    found.add(call[2]);
                }
            }
        }
        return found;
    }

    /** A staff reply to the newest question of the user with uid; answers that question's id. */
    public String staffReply(String uid, String text) throws JSONException {
        synchronized (questions) {
            for (int i = questions.size() - 1; i >= 0; i--) {
                Question question = questions.get(i);
                if (question.uid.equals(uid)) {
                    question.log.add(new JSONObject().put("usertype", "2").put("content_type", "1")
                            .put("custom_nickname", "Staff").put("content", text));
                    question.unread++;
                    return question.id;
                }
            }
        }
        return null;
    }

    /** The user's entries of question id: "1 text" or "2 <img_url>". */
    public List<String> userEntries(String id) {
        List<String> entries = new ArrayList<String>();
        for (JSONObject entry : question(id).log) {
            if ("1".equals(entry.optString("usertype"))) {
                entries.add(entry.optString("content_type") + " " + entry.optString("content", entry.optString("img_url")));
            }
        }
        return entries;
    }

    Question question(String id) {
        synchronized (questions) {
            for (Question question : questions) {
                if (question.id.equals(id)) {
                    return question;
                }
            }
        }
        return null;
    }

    JSONObject userImage(String base64) throws JSONException {
        images.add(java.util.Base64.getDecoder().decode(base64));
        return new JSONObject().put("usertype", "1").put("content_type", "2").put("img_url", url() + "cs/image/" + (images.size() - 1));
    }

    JSONObject customerService(String path, Map<String, String> form, Account account) throws JSONException {
        if (path.equals("cs/types")) {
            JSONArray types = new JSONArray();
            for (int i = 0; i < QUESTION_TYPES.length; i++) {
                types.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", QUESTION_TYPES[i]));
            }
            return result(0, types);
        }
        if (path.equals("cs/ask")) {
            Question question = new Question();
            question.id = String.valueOf(questions.size() + 1);
            question.uid = account.uid;
            question.typeName = QUESTION_TYPES[Integer.parseInt(form.get("type_id")) - 1];
            question.content = form.get("content");
            question.createTime = System.currentTimeMillis() / 1000;
            question.log.add(new JSONObject().put("content_type", "-1").put("content", String.valueOf(question.createTime)));
            question.log.add(new JSONObject().put("usertype", "1").put("content_type", "1").put("content", question.content));
            for (int i = 0; form.containsKey("image_" + i); i++) {
                question.log.add(userImage(form.get("image_" + i)));
            }
            questions.add(question);
            return result(0, question.id);
        }
        if (path.equals("cs/list")) {
            JSONArray list = new JSONArray();
            synchronized (questions) {
                for (int i = questions.size() - 1; i >= 0; i--) {
                    Question question = questions.get(i);
                    if (question.uid.equals(account.uid)) {
                        list.put(new JSONObject().put("id", question.id).put("question_type_name", question.typeName)
                                .put("content", question.content).put("create_time", String.valueOf(question.createTime))
                                .put("reply_unread_count", String.valueOf(question.unread)));
                    }
                }
            }
            return result(0, list);
        }
        Question question = question(String.valueOf(form.get("question_id")));
        if (question == null || !question.uid.equals(account.uid)) {
            return result(-1, null);
        }
        if (path.equals("cs/log")) {
            question.unread = 0;
            return result(0, new JSONArray(question.log));
        }
        if (path.equals("cs/reply")) {
            if (failReplies) {
                return result(-500, null);
            }
            JSONObject entry = "2".equals(form.get("content_type")) ? userImage(form.get("image"))
                    : new JSONObject().put("usertype", "1").put("content_type", "1").put("content", form.get("content"));
            question.log.add(entry);
            return result(0, entry.optString("img_url", null));
        }
        return result(-404, null);
    }

    Account user(Map<String, String> form) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(form.get("uid"))) {
                return account;
            }
        }
        return null;
    }

    JSONObject answer(String path, Map<String, String> form) throws JSONException {
        if (path.equals("account/login") || path.equals("account/facebook")) {
            Account account = path.equals("account/login") ? accounts.get(String.valueOf(form.get("username")))
                    : facebookAccounts.get(String.valueOf(form.get("access_token")));
            if (account == null || (path.equals("account/login") && !account.password.equals(form.get("password")))) {
                return result(-2, null);
            }
            boolean news = false;
            synchronized (questions) {
                for (Question question : questions) {
                    news |= question.uid.equals(account.uid) && question.unread > 0;
                }
            }
            return result(0, new JSONObject().put("uid", account.uid).put("username", account.username).put("chargeable", 0)
                    .put("isShowCustomerNewsFlag", news));
        }
        if (path.startsWith("cs/")) {
            Account account = user(form);
            return account == null ? result(-1, null) : customerService(path, form, account);
        }
        if (path.equals("account/password")) {
            Account account = user(form);
            if (account == null) {
                return result(-1, null);
            }
            if (!account.password.equals(form.get("old_password"))) {
                return result(-4, null);
            }
            account.password = form.get("new_password");
            return result(0, null);
        }
        if (path.equals("pay/ways")) {
            JSONArray amounts = new JSONArray();
            for (int i = 1; i <= PRODUCTS.size(); i++) {
                amounts.put(new JSONObject().put("product_id", PRODUCTS.get(i - 1)).put("game_coins", String.valueOf(i * 100))
                        .put("price_discount", i == 3 ? "50" : JSONObject.NULL).put("currency_show", "$").put("amount_show", shown(i * 0.99))
                        .put("currency", "USD").put("amount", i * 0.99));
            }
            JSONArray ways = new JSONArray()
                    .put(new JSONObject().put("pay_way", "googleplay").put("disable", false).put("list", amounts))
                    .put(new JSONObject().put("pay_way", "card").put("disable", true).put("list", amounts));
            return result(user(form) == null ? -1 : 0, new JSONObject().put("original_coins", "100")
                    .put("currency", "USD").put("original_amount", "1.29").put("list", ways));
        }
        if (path.equals("pay/history")) {
            Account account = user(form);
            if (account == null) {
                return result(-1, null);
            }
            int page = Integer.parseInt(form.get("page"));
            List<JSONObject> orders = account.orders;
            return result(0, new JSONObject().put("page_count", (orders.size() + 9) / 10)
                    .put("list", new JSONArray(orders.subList(Math.min((page - 1) * 10, orders.size()), Math.min(page * 10, orders.size())))));
        }
        if (path.equals("account/bind")) {
            Account account = user(form);
            if (account == null) {
                return result(-1, null);
            }
            facebookAccounts.put(form.get("access_token"), account);
            return result(0, null);
        }
        if (path.equals("sdk/config")) {
            return result(0, new JSONObject().put("show_track_consent", showTrackConsent)
                    .put("adjust_event_tokens", new JSONObject(adjustEventTokens))
                    .put("forum_onoff_control", forumSwitch).put("charge_onoff_control", chargeSwitch)
                    .put("share_onoff_control", shareSwitch).put("forum_url", forumUrl).put("forum_notice", forumNotice));
        }
        if (path.equals("track/allowed")) {
            return result(0, trackAllowed);
        }
        if (path.equals("mdata/event")) {
            return result(form.get("appid") == null ? -1 : 0, null);
        }
        if (path.equals("pay/google")) {
            Account account = user(form);
            int product = PRODUCTS.indexOf(form.get("product_id")) + 1;
            if (account == null || form.get("purchase_token") == null || product == 0) {
                return result(-1, null);
            }
            int count = Integer.parseInt(form.get("count"));
            account.orders.add(0, new JSONObject().put("currency", form.get("currency"))
                    .put("amount", shown(Double.parseDouble(form.get("amount")) * count))
                    .put("game_coins", String.valueOf(product * 100 * count)).put("rewards", String.valueOf(product == 3 ? 50 * count : 0))
                    .put("send_time", String.valueOf(System.currentTimeMillis() / 1000)));
            return result(0, null);
        }
        return result(-404, null);
    }

    /** An amount as display text, as the pay-way rows show it: 2.97. */
    static String shown(double amount) {
        return NumberFormat.getInstance(Locale.US).format(amount);
    }

    static JSONObject result(int code, Object data) throws JSONException {
        JSONObject result = new JSONObject().put("code", code);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }

    static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : VtcPayServer.read(in).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
