package com.mimebex.sdk.base.entity;

import java.util.Map;

/**
 * An event for Adjust, with its revenue (incent, in currency) when above 0.
 */
public class ReportAdjustInfo extends ReportInfo {
    public Double incent;
    public String currency;
    public Map<String, String> params;

    public ReportAdjustInfo(String eventName, Double incent, String currency, Map<String, String> params) {
        this.type = 1;
        this.eventName = eventName;
        this.incent = incent;
        this.currency = currency;
        this.params = params;
    }
}
