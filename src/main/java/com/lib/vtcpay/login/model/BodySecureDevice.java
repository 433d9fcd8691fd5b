/*
 * Describes the device for a secure-device request. The model, OS version and serial are read from
 * Build and AppUtils when the constructor runs, and the account, OTP and insert values come from
 * the caller. The OS, system id and location are fixed.
 */
package com.lib.vtcpay.login.model;

import android.os.Build;

import com.lib.vtcpay.util.AppUtils;

public class BodySecureDevice {

    private String imei;
    private String os;
    private String version;
    private String serial_number;
    private String device_name;
    private int system_id;
    private int account_id;
    private String account_name;
    private String secure_code;
    private int util_service_id;
    private boolean need_insert;
    private String location;

    public BodySecureDevice(String imei, int account_id, String account_name, String secureCode, int utilServiceId, boolean needInsert) {
        this.os = "android";
        this.need_insert = false;
        this.imei = imei;
        this.serial_number = AppUtils.getDeviceSerial();
        this.device_name = Build.MODEL;
        this.account_id = account_id;
        this.account_name = account_name;
        this.location = "Ha Noi, Viet Nam";
        this.system_id = 1;
        this.secure_code = secureCode;
        this.util_service_id = utilServiceId;
        this.version = Build.VERSION.RELEASE;
        // This assignment overrides the false set above, so need_insert always ends as the
        // caller's needInsert.
        this.need_insert = needInsert;
    }
}
