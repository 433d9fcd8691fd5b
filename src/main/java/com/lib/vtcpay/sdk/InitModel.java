/*
 * Serializable set of inputs a merchant app builds before payment: app ID, receiver account,
 * amount, order code, description, secret key, currency, sandbox switch, flags to hide payment
 * options and a merchant logo. VTCPaySDK.payment checks it and passes the whole object as an
 * Intent extra, which only works because it is Serializable. Unset numbers start at zero, flags at
 * false, except isSandbox and currency.
 */
package com.lib.vtcpay.sdk;

import android.support.annotation.DrawableRes;

import java.io.Serializable;

public class InitModel implements Serializable {
    /**
     * VTCPaySDK.payment requires this to be greater than 0.
     */
    long appID;
    String receiverAccount;
    /**
     * Only this amount is checked by VTCPaySDK.payment, not amountVND or amountUSD, so it must be
     * positive even when those are set.
     */
    double amount;
    String orderCode;
    String description;
    /**
     * Must be non-empty, like orderCode and receiverAccount, or payment returns without starting.
     */
    String secretKey;
    /**
     * Starts as true, so a model is in sandbox mode until setSandbox(false) is called.
     */
    boolean isSandbox = true;
    long amountVND;
    double amountUSD;
    /**
     * Defaults to 1, the value of VTCPaySDK.VND; VTCPaySDK.USD is 2.
     */
    int currency = 1;
    /**
     * The three hide flags default to false, so each option is shown unless its setter is called
     * with true.
     */
    boolean isHiddenPay;
    boolean isHiddenPaymentForeignBank;
    boolean isHiddenDomesticBank;
    /**
     * Zero when never set, since int fields default to 0.
     */
    int drawableLogoMerchant;

    public boolean isHiddenPayVTC() {
        return isHiddenPay;
    }

    public boolean isHiddenForeignBank() {
        return isHiddenPaymentForeignBank;
    }

    public boolean isHiddenDomesticBank() {
        return isHiddenDomesticBank;
    }

    public long getAmountVND() {
        return amountVND;
    }

    public void setAmountVND(long amountVND) {
        this.amountVND = amountVND;
    }

    public double getAmountUSD() {
        return amountUSD;
    }

    public void setAmountUSD(double amountUSD) {
        this.amountUSD = amountUSD;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public boolean getIsSandbox() {
        return isSandbox;
    }

    public void setSandbox(boolean sandbox) {
        isSandbox = sandbox;
    }

    public long getAppID() {
        return appID;
    }

    public void setAppID(long appID) {
        this.appID = appID;
    }

    public String getReceiverAccount() {
        return receiverAccount;
    }

    public void setReceiverAccount(String receiverAccount) {
        this.receiverAccount = receiverAccount;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }


    public int getDrawableLogoMerchant() {
        return drawableLogoMerchant;
    }

    public void setDrawableLogoMerchant(@DrawableRes int drawableLogoMerchant) {
        this.drawableLogoMerchant = drawableLogoMerchant;
    }

    public void setHiddenPayVTC(boolean isHiddenPay) {
        this.isHiddenPay = isHiddenPay;
    }

    public void setHiddenForeignBank(boolean isHiddenPaymentForeignBank) {
        this.isHiddenPaymentForeignBank = isHiddenPaymentForeignBank;
    }

    public void setHiddenDomesticBank(boolean isHiddenDomesticBank) {
        this.isHiddenDomesticBank = isHiddenDomesticBank;
    }
}
