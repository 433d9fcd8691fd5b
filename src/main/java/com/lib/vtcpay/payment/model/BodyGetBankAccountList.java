package com.lib.vtcpay.payment.model;

/**
 * Field names double as the serialized keys, so keep them unchanged.
 */
public class BodyGetBankAccountList {

    public BodyGetBankAccountList(int type, String account_name, int bankAccountType){
        this.type = type;
        this.account_name = account_name;
        // the passed account type is ignored; the request always asks for type 0
        this.bank_account_type = 0;
    }

    private String account_name;
    private int bank_account_type;
    private int type;


}
