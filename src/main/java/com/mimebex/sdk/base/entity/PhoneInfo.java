package com.mimebex.sdk.base.entity;

/**
 * What the SDK knows of this install for tracking: whether the user allowed it, and the app's
 * id for Mdata (string resource mdata_app_id, read by MimeBexPlatform.init).
 */
public class PhoneInfo {
    /**
     * One instance per process; its public fields are plain, unsynchronized state.
     */
    private static final PhoneInfo instance = new PhoneInfo();

    /**
     * False until setTrackAble is called.
     */
    public boolean isTrackAble;
    public String mdataAppID;

    public static PhoneInfo instance() {
        return instance;
    }

    public void setTrackAble(boolean trackAble) {
        isTrackAble = trackAble;
    }
}
