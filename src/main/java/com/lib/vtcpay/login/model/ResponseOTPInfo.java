/*
 * Response adding an Extend string and a NeedInsert flag to BaseResponse.
 */
package com.lib.vtcpay.login.model;

import com.lib.vtcpay.base.BaseResponse;

public class ResponseOTPInfo extends BaseResponse {

    private String Extend;
    private boolean NeedInsert;

    public String getExtend() {
        return Extend;
    }

    public boolean isNeedInsert() {
        return NeedInsert;
    }
}
