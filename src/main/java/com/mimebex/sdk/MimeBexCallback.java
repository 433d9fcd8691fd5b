package com.mimebex.sdk;

/**
 * A value the game hands back to the SDK.
 */
public interface MimeBexCallback {
    /**
     * Receives the game's answer to getExtendValue, which the payment then carries.
     */
    void success(String value);
}
