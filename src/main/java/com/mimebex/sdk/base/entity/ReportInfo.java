package com.mimebex.sdk.base.entity;

/**
 * An event waiting in EventReporter's queue; type 1 goes to Adjust, type 2 to Mdata.
 */
public class ReportInfo {
    /**
     * 1 Adjust, 2 Mdata; set by the subclass constructors, 0 otherwise.
     */
    public int type;
    public String eventName;
}
