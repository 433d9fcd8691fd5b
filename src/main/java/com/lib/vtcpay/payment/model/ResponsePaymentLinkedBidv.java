/*
 * Result of a linked-bank payment, exposing its Extend string and the OrderID it returns.
 */
package com.lib.vtcpay.payment.model;

import com.lib.vtcpay.base.BaseResponse;

public class ResponsePaymentLinkedBidv extends BaseResponse {

    String Extend;
    long OrderID;

    public String getExtend() {
        return Extend;
    }

    public long getOrderID() {
        return OrderID;
    }
}
