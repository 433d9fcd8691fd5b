/*
 * Carries two amounts, a long and a double, with currencyType preset to 2.
 */
package com.lib.vtcpay.order.model;

public class BodyExchangeAmount {

    public BodyExchangeAmount(long amountVND, double amountUSD) {
        this.amountVND = amountVND;
        this.amountUSD = amountUSD;
    }

    int currencyType=2;

    long amountVND;

    double amountUSD;
}
