package com.mimebex.sdk;

import com.mimebex.sdk.base.entity.FBPageInfo;
import com.mimebex.sdk.base.entity.UserInfo;

/**
 * Results of the SDK, implemented by the game that calls MimeBexPlatform.
 */
public interface MimeBexPlatformInterface {

    /**
     * The login result: the user logged in, or null when the login screen was closed without one.
     */
    void reloadGame(UserInfo userInfo);

    /**
     * The result of a payment; paymentCode -1 is paid.
     */
    void paymentCallback(String paymentWay, int paymentCode, String errorMessage);

    /**
     * The result of a Facebook request; requestAction 0 is a share, resultCode -1 is success.
     */
    void fbRequestCallback(int requestAction, int resultCode, String fbRequestId);

    void fbFriendsListCallback(int type, int resultCode, FBPageInfo info);

    /**
     * Asked when a payment starts: the game answers the value the payment carries with it.
     */
    void getExtendValue(MimeBexCallback callback);
}
