package com.mimebex.sdk.base.entity;

/**
 * One amount of a pay way: the product, the coins it gives (plus price_discount coins), the
 * price shown and the price charged.
 */
public class PayInfoDetail {
    public String product_id;
    public String game_coins;
    /**
     * Extra coins on top of game_coins: "100" and "10" give 110 coins.
     */
    public String price_discount;
    /**
     * The _show pair is for display; currency and amount are what is charged.
     */
    public String currency_show;
    public String amount_show;
    public String currency;
    public String amount;

    public void setProduct_id(String value) {
        product_id = value;
    }

    public void setGame_coins(String value) {
        game_coins = value;
    }

    public void setPrice_discount(String value) {
        price_discount = value;
    }

    public void setCurrency_show(String value) {
        currency_show = value;
    }

    public void setAmount_show(String value) {
        amount_show = value;
    }

    public void setCurrency(String value) {
        currency = value;
    }

    public void setAmount(String value) {
        amount = value;
    }
}
