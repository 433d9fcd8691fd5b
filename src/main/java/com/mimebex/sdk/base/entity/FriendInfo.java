/*
 * A serializable holder for three public strings: id, name and picture.
 */
package com.mimebex.sdk.base.entity;

import java.io.Serializable;

/**
 * One Facebook friend.
 */
public class FriendInfo implements Serializable {
    public String id;
    public String name;
    public String picture;
}
