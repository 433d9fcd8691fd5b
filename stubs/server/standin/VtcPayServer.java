/*
 * Stand-in for the payment server that com.lib.vtcpay calls (a billing service): a small HTTP
 * server on loopback answering the JSON calls of com.lib.vtcpay.base.ApiService (exchange, bank
 * list, wallet login and its security code, balance payment with its ODP, resent ODP, linked
 * cards and the linked-card payment with its bank OTP) from wallets it keeps in memory. Nothing is
 * paid unless a test sets the wallet to pay. One runs per process (shared()), since
 * com.lib.vtcpay.base.Environment reads the system property vtcpay.server.url once.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every request is answered with HTTP 200 and a JSON body whose ResponseCode carries the outcome;
 * the call is chosen by the last segment of the path. exchangeAmount, getListBank, login and
 * secureDevice need no session, while every other call needs a wallet, named by account_name or
 * accountName, whose token equals the request's token header, or it gets ResponseCode 401.
 */
public class VtcPayServer {

    /** A wallet account. */
    public static class Wallet {
        final String name;
        final String passwordMd5;
        public long balance = 500000;
        /** Set by a test: only then are its payments completed. */
        public volatile boolean pays;
        /** How its ODP is sent: 1 SMS, 2 email, 3 app, 4 matrix. */
        public int odpType = 1;
        public boolean trusted;
        /** Its linked cards: bank code and account number. */
        public final List<String[]> cards = new ArrayList<String[]>();
        String token;
        String sign;
        long orderId;

        Wallet(String name, String password) {
            this.name = name;
            this.passwordMd5 = md5(password);
        }
    }

    private static VtcPayServer shared;

    /** The codes this stand-in "sends": the login's security code, the ODP and the bank OTP. */
    public static final String SECURITY_CODE = "246810";
    public static final String ODP = "135790";
    public static final String BANK_OTP = "112233";
    public static final long USD_RATE = 25000;

    private final HttpServer server;
    private final Map<String, Wallet> wallets = new ConcurrentHashMap<String, Wallet>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private long nextTransaction = 9000;

    public static synchronized VtcPayServer shared() throws IOException {
        if (shared == null) {
            shared = new VtcPayServer();
            System.setProperty("vtcpay.server.url", "http://" + shared.server.getAddress().getAddress().getHostAddress()
                    + ":" + shared.server.getAddress().getPort() + "/");
        }
        return shared;
    }

    private VtcPayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath().substring(1);
                calls.add(path);
                byte[] bytes;
                try {
                    String method = path.substring(path.lastIndexOf('/') + 1);
                    bytes = answer(method, new JSONObject(read(exchange.getRequestBody())),
                            exchange.getRequestHeaders().getFirst("token")).toString().getBytes("UTF-8");
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /** Forgets wallets, sessions, calls and transactions. */
    public synchronized void reset() {
        wallets.clear();
        calls.clear();
        nextTransaction = 9000;
    }

    public Wallet addWallet(String name, String password) {
        Wallet wallet = new Wallet(name, password);
        wallets.put(name, wallet);
        return wallet;
    }

    /** Ends every login session: calls with its token answer 401. */
    public void expireSessions() {
        for (Wallet wallet : wallets.values()) {
            wallet.token = null;
        }
    }

    /** The paths called, oldest first ("sandbox/login", "sandbox/bank/getListBank"…). */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    static JSONObject result(int code, String description) throws JSONException {
        return new JSONObject().put("ResponseCode", code).put("Description", description);
    }

    /** A bank of the list; a fee of 0 leaves BankFeeAmount out. */
    static JSONObject bank(String code, String name, int type, int fee) throws JSONException {
        return new JSONObject().put("BankCode", code).put("BankName", name).put("BankType", type)
                .put("BankFeeAmount", fee > 0 ? fee : null).put("LinkLogoMobileGrid", "");
    }

    synchronized JSONObject answer(String method, JSONObject body, String token) throws JSONException {
        if (method.equals("exchangeAmount")) {
            double usd = body.getDouble("amountUSD");
            return result(1, "").put("AmountUSD", usd).put("AmountVND", usd * USD_RATE);
        }
        if (method.equals("getListBank")) {
            JSONArray banks = new JSONArray();
            if (body.getInt("bankType") == 1) {
                banks.put(bank("VCB", "Ngân hàng Ngoại thương", 1, 3300)).put(bank("BIDV", "Ngân hàng Đầu tư và Phát triển", 1, 0))
                        .put(bank("DAB", "Ngân hàng Đông Á", 1, 2200));
            } else {
                banks.put(bank("VISA", "Visa", 2, 11000)).put(bank("MASTERCARD", "MasterCard", 2, 11000));
            }
            return result(1, "").put("ResponseData", banks);
        }
        if (method.equals("login")) {
            Wallet wallet = wallets.get(body.optString("account_name"));
            if (wallet == null || !wallet.passwordMd5.equals(body.optString("passwd"))) {
                return result(-1, "Sai tài khoản hoặc mật khẩu");
            }
            if (!wallet.trusted && !SECURITY_CODE.equals(body.optString("secureCode"))) {
                if (body.optString("secureCode").length() > 0) {
                    return result(-2, "Mã xác thực không đúng");
                }
                return result(1, "").put("AccountID", 7).put("AccountName", wallet.name).put("NeedInsert", true).put("UtilServiceID", 1);
            }
            wallet.trusted |= body.optBoolean("trustDevice");
            wallet.token = UUID.randomUUID().toString();
            return result(1, "").put("token", wallet.token).put("AccountID", 7).put("AccountName", wallet.name)
                    .put("Balance", wallet.balance).put("NeedInsert", false);
        }
        if (method.equals("secureDevice")) {
            return result(wallets.containsKey(body.optString("account_name")) ? 1 : -1, "").put("Extend", "0|1|").put("NeedInsert", true);
        }
        Wallet wallet = wallets.get(body.optString(body.has("account_name") ? "account_name" : "accountName"));
        if (wallet == null || wallet.token == null || !wallet.token.equals(token)) {
            return result(401, "Phiên làm việc đã hết");
        }
        if (method.equals("payByVTCPay")) {
            if (body.optString("secureCode").isEmpty()) {
                wallet.sign = UUID.randomUUID().toString().substring(0, 8);
                return result(1, "").put("TransactionID", 0).put("Extend", "0|" + wallet.odpType + "|A3-C7_" + wallet.sign);
            }
            if (!ODP.equals(body.optString("secureCode")) || !wallet.sign.equals(body.optString("sign"))) {
                return result(-2, "Mã ODP không đúng");
            }
            if (!wallet.pays) {
                return result(-5, "Giao dịch chưa được thanh toán");
            }
            return result(1, "").put("TransactionID", ++nextTransaction);
        }
        if (method.equals("checksecure")) {
            return result(1, "Đã gửi lại mã").put("Extend", wallet.odpType == 4 ? "4|B2-D9" : "");
        }
        if (method.equals("getBankAccountList")) {
            JSONArray cards = new JSONArray();
            // linked cards are the wallet's bank accounts of type 2
            for (String[] card : body.optInt("bank_account_type") == 2 ? wallet.cards : new ArrayList<String[]>()) {
                cards.put(new JSONObject().put("BankCode", card[0]).put("BankAccount", card[1]).put("LinkLogoMobileGrid", ""));
            }
            return result(1, "").put("ResponseData", cards);
        }
        if (method.equals("requestPaymentLinkedBidv")) {
            wallet.sign = UUID.randomUUID().toString().substring(0, 8);
            wallet.orderId = ++nextTransaction;
            return result(-508, "").put("Extend", wallet.sign).put("OrderID", wallet.orderId);
        }
        if (method.equals("confirmPaymentLinkedBidv")) {
            if (!BANK_OTP.equals(body.optString("otp")) || !wallet.sign.equals(body.optString("sign"))
                    || wallet.orderId != body.optLong("orderID")) {
                return result(-2, "Mã OTP không đúng");
            }
            if (!wallet.pays) {
                return result(-5, "Giao dịch chưa được thanh toán");
            }
            return result(1, "").put("OrderID", wallet.orderId);
        }
        return result(-404, "Unknown call " + method);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
