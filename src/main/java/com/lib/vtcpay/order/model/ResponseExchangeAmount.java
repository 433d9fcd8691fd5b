/*
 * Adds two double amounts to the BaseResponse fields, readable only through getters; nothing in
 * this class sets them.
 */
package com.lib.vtcpay.order.model;

import com.lib.vtcpay.base.BaseResponse;

public class ResponseExchangeAmount extends BaseResponse {

    double AmountUSD;

    double AmountVND;

    public double getAmountUSD() {
        return AmountUSD;
    }

    public double getAmountVND() {
        return AmountVND;
    }
}
