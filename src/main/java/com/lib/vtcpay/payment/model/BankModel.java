/*
 * Serializable record for one bank or bank account, filled from response data through
 * ResponseBank's Gson-mapped list, so each capitalised field name must match its data key exactly.
 * Most fields only have getters; isTitle, nameTitle and isBankCashoutOnline also have setters.
 */
package com.lib.vtcpay.payment.model;

import java.io.Serializable;

public class BankModel implements Serializable {

    private String Address;
    private String BankAccount;
    private String BankAccountName;
    private String BankBranch;
    private String BankCode;
    private Integer BankFeeAmount;
    /**
     * Key that ResponseBank.getBankMap and getBankByID index banks by.
     */
    private Integer BankID;
    private String BankName;
    /**
     * ResponseBank filters on this value: 1 or 3 for getBankLinkNoiDia, 1 for getBankNoidia, 2 for
     * getBankQuocte, so a type-1 bank appears in both of the first two lists.
     */
    private Integer BankType;
    private String CardColor;
    private int CityID;
    private String CreateDate;
    private Integer ID;
    private String LogoGridPNG;
    private String OpenDate;
    /**
     * The logo links start as empty strings, so their getters return "" rather than null when the
     * data has no such key.
     */
    private String LinkLogoMobileGrid = "";
    private String LinkLogo = "";
    private String LinkLogoMobileIcon = "";
    /**
     * Stays -1 when the data carries no BankAccountType.
     */
    private int BankAccountType = -1;

    public String getLinkLogoMobileIcon() {
        return LinkLogoMobileIcon;
    }

    public String getAddress() {
        return Address;
    }

    public String getBankAccount() {
        return BankAccount;
    }

    public String getBankAccountName() {
        return BankAccountName;
    }

    public int getBankAccountType() {
        return BankAccountType;
    }

    public String getBankBranch() {
        return BankBranch;
    }

    public String getBankCode() {
        return BankCode;
    }

    public Integer getBankFeeAmount() {
        return BankFeeAmount;
    }

    public Integer getBankID() {
        return BankID;
    }

    public String getBankName() {
        return BankName;
    }

    public Integer getBankType() {
        return BankType;
    }

    public String getCardColor() {
        return CardColor;
    }

    public int getCityID() {
        return CityID;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public Integer getID() {
        return ID;
    }

    public String getLinkLogoMobileGrid() {
        return LinkLogoMobileGrid;
    }

    public String getLinkLogo() {
        return LinkLogo;
    }

    public String getLogoGridPNG() {
        return LogoGridPNG;
    }

    public String getLogoGridWhite() {
        return LogoGridWhite;
    }

    /**
     * Declared after its getter, which Java allows; it also defaults to "" when absent.
     */
    private String LogoGridWhite = "";

    public boolean getIsTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean title) {
        isTitle = title;
    }

    /**
     * Package-private, so same-package code can set it directly as well as through setIsTitle.
     */
    boolean isTitle = false;

    public String getNameTitle() {
        return nameTitle;
    }

    public void setNameTitle(String nameTitle) {
        this.nameTitle = nameTitle;
    }

    String nameTitle = "";

    public String getOpenDate() {
        return OpenDate;
    }

    private boolean isBankCashoutOnline = false;

    public boolean isBankCashoutOnline() {
        return isBankCashoutOnline;
    }

    public void setBankCashoutOnline(boolean bankCashoutOnline) {
        isBankCashoutOnline = bankCashoutOnline;
    }
}
