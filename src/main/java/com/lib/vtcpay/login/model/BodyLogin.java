/*
 * Holds one login request: the constructor copies the caller's account, password, device detail
 * and OTP values and fixes the type and location itself. Setters let the OTP fields and the two
 * flags be changed after construction.
 */
package com.lib.vtcpay.login.model;

import java.io.Serializable;

public class BodyLogin implements Serializable {

    private String account_name;
    private String passwd;
    private int type;
    private String location;
    private String deviceDetail;
    private int utilServiceID;
    private String secureCode;
    private boolean needInsert;
    private boolean trustDevice;

    public BodyLogin(String account, String pass, String deviceDetail, int otpType, String otp, boolean isCheckNeedInsert, boolean isCheckTrustDevice) {
        this.account_name = account;
        this.passwd = pass;
        // Type is always 4 here, whatever the caller passes.
        this.type = 4;
        this.location = "VietNam";
        this.deviceDetail = deviceDetail;
        // The otpType argument is stored as utilServiceID, not as type.
        this.utilServiceID = otpType;
        this.secureCode = otp;
        this.needInsert = isCheckNeedInsert;
        this.trustDevice = isCheckTrustDevice;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setNeedInsert(boolean needInsert) {
        this.needInsert = needInsert;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }

    public void setTrustDevice(boolean trustDevice) {
        this.trustDevice = trustDevice;
    }

    public void setUtilServiceID(int utilServiceID) {
        this.utilServiceID = utilServiceID;
    }
}
