package com.mimebex.sdk.base.request;

import com.mimebex.sdk.base.Exception.MimeBexSdkDataErrorException;
import com.mimebex.sdk.base.Exception.MimeBexSdkException;
import com.mimebex.sdk.base.api.ApiClient;
import com.mimebex.sdk.base.entity.UserInfo;
import com.mimebex.sdk.base.utils.RequestQueueHolder;

import org.json.JSONObject;

/**
 * Payment calls to the SDK server for the logged-in user and the role the game set.
 */
public class PayRequest {
    private static PayRequest instance;

    public static synchronized PayRequest getInstance() {
        if (instance == null) {
            instance = new PayRequest();
        }
        return instance;
    }

    /**
     * Hands a paid Google Play purchase to the server, which credits the role; answers the
     * server's code, 0 when credited.
     */
    public int googlePay(String productId, String currency, double amount, int count, String extendValue, String purchaseToken)
            throws MimeBexSdkException, MimeBexSdkDataErrorException {
        // Needs the logged-in user; serverID and roleID go as null if the game never set its role.
        UserInfo user = RequestQueueHolder.userInfo;
        // Answers the raw code, -999 when missing, instead of throwing on a refusal.
        // String.valueOf sends 4.99 as "4.99" and 5 as "5.0".
        return ApiClient.instance().post("pay/google", "uid", user.getUid(),
                "server_id", user.serverID, "role_id", user.roleID,
                "product_id", productId, "currency", currency, "amount", String.valueOf(amount),
                "count", String.valueOf(count), "extend", extendValue, "purchase_token", purchaseToken)
                .optInt("code", -999);
    }

    /**
     * The pay ways for the role: {original_coins, currency, original_amount, list: [PayInfoList]}.
     */
    public JSONObject payWays() throws MimeBexSdkException, MimeBexSdkDataErrorException {
        UserInfo user = RequestQueueHolder.userInfo;
        return data(ApiClient.instance().post("pay/ways", "uid", user.getUid(), "server_id", user.serverID, "role_id", user.roleID));
    }

    /**
     * A page (from 1) of the user's payments, newest first: {page_count, list: [PayHistoryInfoDetail]}.
     */
    public JSONObject payHistory(int page) throws MimeBexSdkException, MimeBexSdkDataErrorException {
        // page counts from 1.
        return data(ApiClient.instance().post("pay/history", "uid", RequestQueueHolder.userInfo.getUid(), "page", String.valueOf(page)));
    }

    private static JSONObject data(JSONObject result) throws MimeBexSdkDataErrorException {
        JSONObject data = result.optJSONObject("data");
        // A zero code without a data object is an error too.
        if (result.optInt("code", -999) != 0 || data == null) {
            throw new MimeBexSdkDataErrorException("code " + result.optInt("code", -999));
        }
        return data;
    }
}
