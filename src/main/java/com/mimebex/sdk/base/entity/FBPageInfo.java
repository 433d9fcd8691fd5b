package com.mimebex.sdk.base.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of Facebook friends.
 */
public class FBPageInfo implements Serializable {
    /**
     * Serializable with the page, so the list given here must be serializable too.
     */
    public List<FriendInfo> data;
}
