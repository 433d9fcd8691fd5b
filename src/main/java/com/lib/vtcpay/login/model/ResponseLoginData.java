/*
 * Carries the result of a login: the session token, the account and customer identity, the
 * balance, the session and password keys, and the unread count. It also holds the NeedInsert and
 * UtilServiceID values, read through getters. BaseResponse supplies the common response fields,
 * and Serializable allows the whole object to be serialized.
 */
package com.lib.vtcpay.login.model;

import com.lib.vtcpay.base.BaseResponse;

import java.io.Serializable;

public class ResponseLoginData extends BaseResponse implements Serializable {

    private String token;
    private int AccountID;
    private String AccountName;
    private String Fullname;
    /**
     * Starts as an empty string, so getAvatar returns "" rather than null unless a value replaces
     * it.
     */
    private String Avatar = "";
    private long Balance;
    private String SessionKey;
    private String PasswordKey;
    private int AccountTypeID;
    private String Position;
    private int CustomerID;
    private int UnreadNotify;
    private boolean NeedInsert;
    /**
     * Boxed Integer, so getUtilServiceID can return null and unboxing it to int would throw.
     */
    private Integer UtilServiceID;

    public boolean isNeedInsert() {
        return NeedInsert;
    }

    public int getAccountID() {
        return AccountID;
    }

    public String getAccountName() {
        return AccountName;
    }

    public int getAccountTypeID() {
        return AccountTypeID;
    }

    public String getAvatar() {
        return Avatar;
    }

    public long getBalance() {
        return Balance;
    }

    public int getCustomerID() {
        return CustomerID;
    }

    public String getFullname() {
        return Fullname;
    }

    public String getPasswordKey() {
        return PasswordKey;
    }

    public String getPosition() {
        return Position;
    }

    public String getSessionKey() {
        return SessionKey;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the UnreadNotify field under a longer getter name.
     */
    public int getUnreadNotification() {
        return UnreadNotify;
    }

    public Integer getUtilServiceID() {return UtilServiceID;}
}
