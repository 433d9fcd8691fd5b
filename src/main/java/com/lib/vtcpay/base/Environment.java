package com.lib.vtcpay.base;

/**
 * The payment servers: the API, the bank list and the payment gateway's page, each in the sandbox
 * and in production (InitModel.isSandbox chooses). The system property vtcpay.server.url, read
 * once, takes the place of all of them.
 */
public class Environment {
    /**
     * Read once at class load. Setting the property later changes nothing.
     */
    private static final String SERVER = System.getProperty("vtcpay.server.url");

    public static final String SANDBOX = url("https://sandbox.payment-api.example/", "sandbox/");
    public static final String PRODUCTION = url("https://payment-api.example/", "production/");
    public static final String SANDBOX_BANK_LIST_URL = url("https://sandbox.payment-api.example/bank/", "sandbox/bank/");
    public static final String PRODUCTION_BANK_LIST_URL = url("https://payment-api.example/bank/", "production/bank/");
    public static final String SANDBOX_PAYMENT_URL = url("https://sandbox.payment-gateway.example/checkout?", "sandbox/checkout?");
    public static final String PRODUCTION_PAYMENT_URL = url("https://payment-gateway.example/checkout?", "production/checkout?");

    private static String url(String server, String standIn) {
        return SERVER == null ? server : SERVER + standIn;
    }
}
