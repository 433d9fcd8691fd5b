/*
 * Request body for fetching a bank account list; the constructor sets all three snake_case fields,
 * which have no getters.
 */
package com.lib.vtcpay.payment.model;

public class BodyGetBankAccountList {

    public BodyGetBankAccountList(int type, String account_name, int bankAccountType){
        this.type = type;
        this.account_name = account_name;
        this.bank_account_type = bankAccountType;
    }

    private String account_name;
    private int bank_account_type;
    private int type;


}
