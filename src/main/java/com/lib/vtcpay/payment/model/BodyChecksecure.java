/*
 * Write-only request body for a secure check: the constructor sets all four values, and no getters
 * exist, so only reflective serialization reads them.
 */
package com.lib.vtcpay.payment.model;

public class BodyChecksecure {

    private String account_name;
    private int type_otp;
    private int type;
    private int service_id;

    public BodyChecksecure(String account_name, int type_otp, int type, int service_id) {
        this.account_name = account_name;
        this.type_otp = type_otp;
        this.type = type;
        this.service_id = service_id;
    }
}
