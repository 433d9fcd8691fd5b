package com.mimebex.sdk.base.entity;

import java.util.Map;

/**
 * An event for Adjust, with its revenue (in currency) when above 0.
 */
public class ReportAdjustInfo extends ReportInfo {
    /**
     * Boxed, so it may be null; only a value above 0 is reported as revenue.
     */
    public Double revenue;
    public String currency;
    public Map<String, String> params;

    public ReportAdjustInfo(String eventName, Double revenue, String currency, Map<String, String> params) {
        // Type 1 routes the event to Adjust.
        this.type = 1;
        this.eventName = eventName;
        this.revenue = revenue;
        this.currency = currency;
        this.params = params;
    }
}
