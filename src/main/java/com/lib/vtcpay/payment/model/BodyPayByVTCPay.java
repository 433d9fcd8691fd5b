/*
 * Serializable request body for a payment through the wallet account, carrying order, receiver,
 * credentials, signature, secure code, amount and device details. The constructor sets everything
 * except deviceType and location, which keep their initializers. The setters allow sign,
 * secureCode, trustDevice, needInsert and utilServiceID to be changed on an existing body without
 * rebuilding it.
 */
package com.lib.vtcpay.payment.model;

import java.io.Serializable;

public class BodyPayByVTCPay implements Serializable {

    public BodyPayByVTCPay(String orderCode, String receiver_account, long appID, String sign, String secureCode, String accountName, String password, double amount, String desc, int utilServiceID, String deviceDetail, boolean needInsert, boolean trustDevice, int currency) {
        this.orderCode = orderCode;
        this.receiver_account = receiver_account;
        this.appID = appID;
        this.sign = sign;
        this.secureCode = secureCode;
        this.accountName = accountName;
        this.password = password;
        this.amount = amount;
        this.desc = desc;
        this.utilServiceID = utilServiceID;
        this.deviceDetail = deviceDetail;
        this.needInsert = needInsert;
        this.trustDevice = trustDevice;
        this.currency = currency;
    }

    private String orderCode;
    private String receiver_account;
    private String sign;
    private String accountName;
    private String password;
    private double amount;
    private String desc;
    /**
     * Fixed at 4: neither the constructor nor any setter changes it.
     */
    private int deviceType = 4;
    private int utilServiceID;
    /**
     * Constant location string sent with every body; no argument or setter changes it.
     */
    private String location = "HaNoi, VietNam";
    private boolean needInsert;
    private boolean trustDevice;
    private String deviceDetail;
    /**
     * The initializer is always overwritten by the constructor's currency argument; 1 is the value
     * VTCPaySDK.VND uses.
     */
    private int currency = 1;
    private String secureCode;
    private long appID;

    public String getAccountName() {
        return accountName;
    }

    public void setNeedInsert(boolean needInsert) {
        this.needInsert = needInsert;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTrustDevice(boolean trustDevice) {
        this.trustDevice = trustDevice;
    }

    public void setUtilServiceID(int utilServiceID) {
        this.utilServiceID = utilServiceID;
    }

}
