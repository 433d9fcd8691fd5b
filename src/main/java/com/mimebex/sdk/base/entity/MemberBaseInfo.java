package com.mimebex.sdk.base.entity;

/**
 * An account saved on this device, listed on the login screen.
 */
public class MemberBaseInfo {
    public String memberName;

    /**
     * The name is kept as given; nothing here checks it for null or empty.
     */
    public MemberBaseInfo(String memberName) {
        this.memberName = memberName;
    }
}
