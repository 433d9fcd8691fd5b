/*
 * Serializable description of one purchasable package: quantity and unit, price and currency,
 * keyword and short code, billing type, operator, type and country. Fields are set one by one
 * through setters with no validation. The only derived value is the display currency, which
 * prefers the symbol over the currency when a symbol is present. AndroidServiceInfoDTO holds lists
 * of these.
 */
package c.mpayments.android.dto;

import android.text.TextUtils;

import java.io.Serializable;

public class AndroidPackageInfoDTO implements Serializable {

    public static final String MOBILE = "mobile";
    public static final String WALLET = "wallet";

    /**
     * Boxed types let id, amount and price be null when no value was set, so unboxing getAmount or
     * getPrice into a primitive throws NullPointerException for such a package.
     */
    private Integer id;
    private Integer amount;
    private String currency;
    private String unit;
    private Double price;
    private String keyword;
    private String shortCode;
    private String billingType;
    private String operatorCode;
    private String operatorName;
    private String type;
    private String country;
    private String currencySymbol;

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so the symbol wins only when it has
     * text; otherwise the currency is returned, and it may itself be null. For example, symbol "€"
     * gives "€", while symbol "" with currency "EUR" gives "EUR".
     */
    public String getDisplayCurrency() {
        return !TextUtils.isEmpty(currencySymbol) ? currencySymbol : currency;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public Integer getId() {
        return id;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUnit() {
        return unit;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public Double getPrice() {
        return price;
    }

    public void setBillingType(String billingType) {
        this.billingType = billingType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getBillingType() {
        return billingType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getType() {
        return type;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        // currencySymbol is left out here, so a logged package shows only the currency field.
        return "AndroidPackageInfoDTO [id=" + id + ", amount=" + amount + ", currency=" + currency
                + ", unit=" + unit + ", price=" + price + ", keyword=" + keyword + ", shortCode=" + shortCode
                + ", billingType=" + billingType + ", operatorCode=" + operatorCode + ", operatorName=" + operatorName
                + ", type=" + type + ", country=" + country + "]";
    }

}
