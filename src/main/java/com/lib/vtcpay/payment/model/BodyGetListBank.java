/*
 * Request body for listing banks: account name, app ID, bank type and amount, all set once in the
 * constructor.
 */
package com.lib.vtcpay.payment.model;

public class BodyGetListBank {

    public BodyGetListBank(String accountName, long appID, int bankType, long amount){
        this.accountName = accountName;
        this.appID = appID;
        this.bankType = bankType;
        this.amount = amount;
    }

    String accountName;
    long appID;
    int bankType;
    long amount;

}
