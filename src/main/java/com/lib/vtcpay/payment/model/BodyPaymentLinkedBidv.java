/*
 * Request body for a payment through a linked bank, holding order, receiver, bank code, amount,
 * currency, signature, order ID and OTP. orderID, otp and sign can be replaced after construction
 * through their setters, so one body can be rebuilt into a later request with those three values
 * updated.
 */
package com.lib.vtcpay.payment.model;

public class BodyPaymentLinkedBidv {

    String orderCode;
    String receiver_account;
    String desc;
    String bankCode;
    String accountName;

    long appID;
    int currency;
    String sign;


    /**
     * Fixed at 4; the constructor does not take it.
     */
    int deviceType = 4;
    long orderID;
    String otp;
    double amount;

    public BodyPaymentLinkedBidv(String orderCode, String receiver_account, long appID, String desc, String bankCode, int currency, String accountName, String sign, long orderID, String otp, double amount) {
        this.orderCode = orderCode;
        this.receiver_account = receiver_account;
        this.appID = appID;
        this.desc = desc;
        this.bankCode = bankCode;
        this.currency = currency;
        this.accountName = accountName;
        this.sign = sign;
        this.orderID = orderID;
        this.otp = otp;
        this.amount = amount;
    }

    public void setOrderID(long orderID) {
        this.orderID = orderID;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }


}
