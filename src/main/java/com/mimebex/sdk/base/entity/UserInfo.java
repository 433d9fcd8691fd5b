package com.mimebex.sdk.base.entity;

/**
 * The logged-in user, filled from the account server's answer by JsonMapper (uid, username,
 * chargeable, isShowCustomerNewsFlag) and by MimeBexPlatform.setUserInfo (the game's server and role).
 */
public class UserInfo {
    public String uid;
    public String username;
    /** 0: the user may charge; 1 and other values name why not. */
    public int chargeable;
    /** Customer service has news for the user: the menu marks the user center. */
    public boolean isShowCustomerNewsFlag;

    /**
     * Null until MimeBexPlatform.setUserInfo runs; the pay calls send them as they are.
     */
    public String serverID;
    public String serverName;
    public String serverType;
    public String roleName;
    public String roleID;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setChargeable(String chargeable) {
        // Throws NumberFormatException on null or non-numeric text such as "yes".
        this.chargeable = Integer.parseInt(chargeable);
    }

    public void setIsShowCustomerNewsFlag(String flag) {
        // Only "true" in any case gives true; "1" and null give false, unlike MenuConfig.
        this.isShowCustomerNewsFlag = Boolean.parseBoolean(flag);
    }
}
