/*
 * Serializable result of a wallet payment: balance, transaction ID, token, needInsert flag, plus
 * Data and Extend strings.
 */
package com.lib.vtcpay.payment.model;

import com.lib.vtcpay.base.BaseResponse;

import java.io.Serializable;

public class ResponsePaymentByPay extends BaseResponse implements Serializable {

    long Balance;
    String Data;
    String Extend;
    long TransactionID;
    boolean NeedInsert;
    private String token;

    public String getToken() {
        return token;
    }

    /**
     * Fullname, AccountName and AccountID have no getters here, so only same-package code reads
     * them.
     */
    String Fullname;
    String AccountName;
    int AccountID;


    public boolean isNeedInsert() {
        return NeedInsert;
    }

    public String getExtend() {
        return Extend;
    }

    public String getData() {
        return Data;
    }

    public long getBalance() {
        return Balance;
    }

    public long getTransactionID() {
        return TransactionID;
    }
}
