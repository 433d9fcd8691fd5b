package com.lib.vtcpay.base;

import java.io.Serializable;

/**
 * The part every answer of the payment server has: its code and the text that describes it.
 * Field names are the JSON keys.
 */
public class BaseResponse implements Serializable {
    /**
     * Gson maps these by field name, so renaming one breaks its parsing.
     */
    private int ResponseCode;
    private String Description;

    public int getResponseCode() {
        return ResponseCode;
    }

    public String getDescription() {
        return Description;
    }
}
