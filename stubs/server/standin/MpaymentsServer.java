/*
 * Stand-in for the carrier-billing servers that mpayments.android and c.mpayments.android call (a
 * billing service): a small HTTP server on loopback. The library names several hosts; the system
 * property mpayments.server.url sends them all here, with the host as the first part of the path,
 * and each host answers its part: packages, texts, the payment's start, its instructions (the
 * acmepay host), its status (the payments host), the PIN, the confirmation, the confirming SMS's
 * address, and the subscription calls. Services, transactions and subscriptions are kept in
 * memory, in the status words of c.mpayments.android.util.ApiConstants. Nothing is paid unless a
 * test's own call pays it. One runs per process (shared()).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MpaymentsServer {

    /** A merchant's service: its packages per network (mcc + mnc) and subscription intervals. */
    public static class Service {
        public final String apiKey;
        /** What the payer is shown of the service. */
        public String name = "Gems", description = "Gems for the game";
        public String status = "OK";
        public final Map<String, JSONArray> packages = new HashMap<String, JSONArray>();
        public final JSONArray intervals = new JSONArray();
        /** The steps the payment of this service takes, in the words of the instructions' action. */
        public List<String> steps = new ArrayList<String>(Collections.singletonList("SEND_SMS"));
        /** Set: the payment needs the payer's phone number. */
        public boolean msisdnRequired;
        public String shortCode = "8899";
        public String mtShortCode = "8800";

        Service(String apiKey) {
            this.apiKey = apiKey;
        }

        /** Adds a package sold on the network mccmnc: its id, amount of unit, and price. */
        public Service addPackage(String mccmnc, int id, int amount, String unit, double price, String type) throws JSONException {
            if (!packages.containsKey(mccmnc)) {
                packages.put(mccmnc, new JSONArray());
            }
            packages.get(mccmnc).put(new JSONObject().put("id", id).put("amount", amount).put("unit", unit)
                    .put("price", price).put("currency", "EUR").put("currencySign", "€").put("type", type)
                    .put("billingType", "MO").put("keyword", "BUY").put("shortCode", shortCode)
                    .put("operatorCode", "OP" + mccmnc).put("operatorName", "Operator " + mccmnc).put("country", "RS"));
            return this;
        }

        public Service addInterval(int id, String interval, double price) throws JSONException {
            intervals.put(new JSONObject().put("id", id).put("interval", interval).put("price", price));
            return this;
        }
    }

    /** A payment, a subscription or an unsubscription the server has started. */
    public static class Transaction {
        public final String id;
        public final String kind;
        public final Service service;
        public final Map<String, String> request;
        final List<String> steps;
        /** PENDING until a test pays or fails it: SUCCESS or FAILED. */
        public volatile String state = "PENDING";

        Transaction(String id, String kind, Service service, Map<String, String> request, List<String> steps) {
            this.id = id;
            this.kind = kind;
            this.service = service;
            this.request = request;
            this.steps = new ArrayList<String>(steps);
        }

        /** The text of the SMS the payer sends for it. */
        public String smsBody() {
            return "PAY " + id;
        }
    }

    /** The PIN this stand-in "sends" for a payment's PIN step. */
    public static final String PIN = "2468";

    private static MpaymentsServer shared;

    private final HttpServer server;
    private final Map<String, Service> services = new HashMap<String, Service>();
    private final Map<String, Transaction> transactions = new LinkedHashMap<String, Transaction>();
    private final Map<String, JSONObject> texts = new HashMap<String, JSONObject>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private int nextId = 100;

    public static synchronized MpaymentsServer shared() throws IOException {
        if (shared == null) {
            shared = new MpaymentsServer();
        }
        System.setProperty("mpayments.server.url", "http://" + shared.server.getAddress().getAddress().getHostAddress()
                + ":" + shared.server.getAddress().getPort() + "/");
        return shared;
    }

    private MpaymentsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getRawPath().substring(1);
                String host = path.substring(0, path.indexOf('/'));
                path = path.substring(host.length());
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                params.putAll(form(VtcPayServer.read(exchange.getRequestBody())));
                calls.add(exchange.getRequestMethod() + " " + host + path);
                int code = 200;
                byte[] bytes = new byte[0];
                try {
                    Object answer = answer(host, path, params);
                    if (answer instanceof Integer) {
                        code = (Integer) answer;
                    } else if (answer instanceof String) {
                        code = 302;
                        exchange.getResponseHeaders().set("Location", (String) answer);
                    } else {
                        bytes = answer.toString().getBytes("UTF-8");
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /** Forgets services, transactions, texts and calls. */
    public synchronized void reset() {
        services.clear();
        transactions.clear();
        texts.clear();
        calls.clear();
    }

    public synchronized Service addService(String apiKey) {
        Service service = new Service(apiKey);
        services.put(apiKey, service);
        return service;
    }

    /** The texts served for a country (localization/getall). */
    public synchronized void putTexts(String country, JSONObject json) {
        texts.put(country, json);
    }

    public synchronized List<Transaction> transactions() {
        return new ArrayList<Transaction>(transactions.values());
    }

    /** The transaction a test pays, fails or reads. */
    public synchronized Transaction transaction(String id) {
        return transactions.get(id);
    }

    /** The SMS a payer sent reached the service's short code: the step it was sent for is done. */
    public synchronized void smsReceived(String shortCode, String body) {
        for (Transaction transaction : transactions.values()) {
            if (transaction.smsBody().equals(body) && transaction.service.shortCode.equals(shortCode)
                    && !transaction.steps.isEmpty()) {
                transaction.steps.remove(0);
            }
        }
    }

    /** The requests made, oldest first ("GET api.payments.example/api/payment/1_2/packages/"…). */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    synchronized Object answer(String host, String path, Map<String, String> params) throws JSONException {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/localization/getall/")) {
            JSONObject json = texts.get(path.split("/")[3]);
            return json == null ? (Object) 204 : json;
        }
        if (path.equals("/api/payment/1_2/packages/")) {
            Service service = services.get(params.get("apikey"));
            if (service == null) {
                return status("SERVICE_NOT_FOUND");
            }
            JSONArray packages = service.packages.get(params.get("mccmnc"));
            if (!service.status.equals("OK") || packages == null) {
                return status(packages == null ? "COUNTRY_NOT_SUPPORTED" : service.status);
            }
            return status("OK").put("name", service.name).put("description", service.description).put("item", "gems")
                    .put("merchant", "Game studio").put("support", "support@game.example").put("uuid", "uuid-" + service.apiKey)
                    .put("packages", packages);
        }
        if (path.equals("/api/payment/1_2/transaction/")) {
            Service service = services.get(params.get("apikey"));
            String msisdn = params.get("msisdn");
            if (service == null || !sells(service, params.get("priceid"))) {
                return status("FAILED");
            }
            if (service.msisdnRequired && msisdn == null) {
                return status("MSISDN_REQUIRED");
            }
            if (msisdn != null && !msisdn.matches("\\+?[0-9]{8,15}")) {
                return status("INVALID_MSISDN");
            }
            Transaction transaction = start("payment", service, params, service.steps);
            return status("INITIALIZED").put("transactionid", transaction.id).put("clientid", params.get("clientid"));
        }
        Transaction transaction = transactions.get(last);
        if (path.startsWith("/api/payment/1_2/transaction/") && host.equals("api.acmepay.example")) {
            if (transaction == null || transaction.state.equals("FAILED")) {
                return status("FAILED").put("sessionStatus", "FAILED").put("action", "");
            }
            // with every step done (a PIN was the last), the client follows the payment on the operator's page
            // and polls its status, which answers as the transaction's state says
            return instruction(transaction, transaction.steps.isEmpty() ? "NETWORK" : transaction.steps.get(0));
        }
        if (path.startsWith("/api/payment/1_2/transaction/") && params.containsKey("pin")) {
            if (transaction == null || !PIN.equals(params.get("pin"))) {
                return status("FAILED");
            }
            transaction.steps.remove(0);
            return status("SUCCESS").put("transactionid", transaction.id);
        }
        if (path.startsWith("/api/payment/1_2/transaction/")) {
            return status("COMPLETED").put("transactionId", last)
                    .put("sessionStatus", transaction == null ? "ERROR" : transaction.state);
        }
        if (path.startsWith("/1/api/dmb/transaction/")) {
            if (transaction == null || !"yes".equals(params.get("confirmed"))) {
                return status("CANCELED");
            }
            transaction.steps.remove(0);
            return status(transaction.state.equals("SUCCESS") ? "SUCCESS" : "FAILED").put("transactionid", transaction.id);
        }
        if (path.startsWith("/confirm/")) {
            return "https://api.paygate.example/confirmed/" + last;
        }
        if (path.startsWith("/confirmed/")) {
            return transaction != null && transaction.state.equals("SUCCESS") ? 200 : 402;
        }
        if (path.startsWith("/1/api/android/subscription/")) {
            Service service = services.get(last);
            if (service == null) {
                return status("SERVICE_NOT_FOUND");
            }
            if (!service.status.equals("OK")) {
                return status(service.status);
            }
            if (!service.packages.containsKey(params.get("mcc") + params.get("mnc"))) {
                return status("COUNTRY_NOT_SUPPORTED");
            }
            return status("SUCCESS").put("name", service.name).put("currency", "EUR").put("item", "club")
                    .put("merchant", "Game studio").put("uuid", "uuid-" + service.apiKey).put("intervals", service.intervals);
        }
        if (path.equals("/1/api/android/subscribe") || path.equals("/1/api/android/unsubscribe")) {
            Service service = services.get(params.get("apikey"));
            if (service == null) {
                return status("FAILED");
            }
            transaction = start(last, service, params, Collections.singletonList("PREMIUM"));
            return instruction(transaction, "PREMIUM").put("status", last.equals("subscribe") ? "COMPLETED" : "DONE");
        }
        return 404;
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static boolean sells(Service service, String priceId) throws JSONException {
        for (JSONArray packages : service.packages.values()) {
            for (int i = 0; i < packages.length(); i++) {
                if (String.valueOf(packages.getJSONObject(i).getInt("id")).equals(priceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Transaction start(String kind, Service service, Map<String, String> request, List<String> steps) {
        Transaction transaction = new Transaction("T" + nextId++, kind, service, request, steps);
        transactions.put(transaction.id, transaction);
        return transaction;
    }

    private static JSONObject instruction(Transaction transaction, String action) throws JSONException {
        return status("COMPLETED").put("sessionStatus", "SUCCESS").put("transactionId", transaction.id)
                .put("apikey", transaction.service.apiKey).put("action", action)
                .put("shortCode", transaction.service.shortCode).put("mtShortCode", transaction.service.mtShortCode)
                .put("smsBody", transaction.smsBody()).put("urlRedirect", "https://api.paygate.example/page/" + transaction.id);
    }

    static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length < 2 ? "" : URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return form;
    }
}
