/*
 * Response whose ResponseData list of bank accounts, as BankModel, is exposed as
 * getBankAccountList.
 */
package com.lib.vtcpay.payment.model;

import com.lib.vtcpay.base.BaseResponse;

import java.util.ArrayList;

public class ResponseBankAccountList extends BaseResponse {

    private ArrayList<BankModel> ResponseData;

    public ArrayList<BankModel> getBankAccountList() {
        return ResponseData;
    }

}
