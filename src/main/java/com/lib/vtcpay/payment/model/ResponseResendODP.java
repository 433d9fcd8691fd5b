/*
 * Response that exposes only its Extend string.
 */
package com.lib.vtcpay.payment.model;

import com.lib.vtcpay.base.BaseResponse;

public class ResponseResendODP extends BaseResponse {

    private String Extend;

    public String getExtend() {
        return Extend;
    }
}
