package com.mimebex.sdk.base.entity;

import java.util.List;
import java.util.Map;

/**
 * An event for Mdata: with its parameters and user properties, or with scene ids and hosts.
 */
public class ReportMdataInfo extends ReportInfo {
    public Map<String, String> params;
    public Map<String, String> userProperties;
    public List<String> sceneId;
    public List<String> host;

    /**
     * Leaves sceneId and host null, which MdataClient then sends as null.
     */
    public ReportMdataInfo(String eventName, Map<String, String> params, Map<String, String> userProperties) {
        this.type = 2;
        this.eventName = eventName;
        this.params = params;
        this.userProperties = userProperties;
    }

    /**
     * Leaves params and userProperties null: the other shape of an Mdata event.
     */
    public ReportMdataInfo(String eventName, List<String> sceneId, List<String> host) {
        this.type = 2;
        this.eventName = eventName;
        this.sceneId = sceneId;
        this.host = host;
    }
}
