package com.mimebex.sdk.base.entity;

import android.content.Context;

/**
 * The menu's switches and the forum's address, from the server's config (filled by JsonMapper;
 * a switch is on for "1" or "true"). Everything is off until the config is in.
 */
public class MenuConfig {
    public String forum_onoff_control;
    public String charge_onoff_control;
    public String share_onoff_control;
    public String forum_url;

    /**
     * Only "1" or "true" in any case count as on; null before the config arrives, "0", "yes" or "
     * 1" count as off.
     */
    static boolean on(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public boolean getForum_onoff_control() {
        return on(forum_onoff_control);
    }

    public boolean getCharge_onoff_control(Context context) {
        return on(charge_onoff_control);
    }

    public boolean getShare_onoff_control() {
        return on(share_onoff_control);
    }

    /**
     * Setters store the server's raw text; the getters read it through on().
     */
    public void setForum_onoff_control(String value) {
        forum_onoff_control = value;
    }

    public void setCharge_onoff_control(String value) {
        charge_onoff_control = value;
    }

    public void setShare_onoff_control(String value) {
        share_onoff_control = value;
    }

    public void setForum_url(String value) {
        forum_url = value;
    }
}
