/*
 * Stand-in for the MimeBex SDK's server (the game platform's account and service server): a
 * small HTTP server on loopback that keeps its data in memory and answers the calls that the
 * SDK's client makes (com.mimebex.sdk.base.api.ApiClient: a form POST per call, JSON
 * {"code", "data"} back). Tests and the start command run it and point the system property
 * mimebex.server.url at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MimeBexServer {

    static class Account {
        String uid;
        String username;
        String password;
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();

    public MimeBexServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer;
                try {
                    answer = answer(exchange.getRequestURI().getPath().substring(1), form(exchange.getRequestBody()));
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

    JSONObject answer(String path, Map<String, String> form) throws JSONException {
        if (path.equals("account/login")) {
            Account account = accounts.get(String.valueOf(form.get("username")));
            if (account == null || !account.password.equals(form.get("password"))) {
                return result(-2, null);
            }
            return result(0, new JSONObject().put("uid", account.uid).put("username", account.username).put("chargeable", 0));
        }
        return result(-404, null);
    }

    static JSONObject result(int code, Object data) throws JSONException {
        JSONObject result = new JSONObject().put("code", code);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }

    static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
