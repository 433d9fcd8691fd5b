package com.mimebex.sdk;

/**
 * Currency of an amount the game passes to the SDK.
 */
public enum CurrencyCode {
    /**
     * name() of this value is the currency string sent with a Google payment.
     */
    USD
}
