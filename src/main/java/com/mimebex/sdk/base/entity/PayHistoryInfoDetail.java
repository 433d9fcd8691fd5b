package com.mimebex.sdk.base.entity;

/**
 * A past payment: its price, the coins and reward coins it gave, and when (send_time, epoch
 * seconds).
 */
public class PayHistoryInfoDetail {
    /**
     * Every value stays the server's text; nothing here parses amount, coins or send_time.
     */
    public String currency;
    public String amount;
    public String game_coins;
    public String rewards;
    public String send_time;

    public void setCurrency(String value) {
        currency = value;
    }

    public void setAmount(String value) {
        amount = value;
    }

    public void setGame_coins(String value) {
        game_coins = value;
    }

    public void setRewards(String value) {
        rewards = value;
    }

    /**
     * Epoch seconds, so multiply by 1000 before building a java.util.Date.
     */
    public void setSend_time(String value) {
        send_time = value;
    }
}
