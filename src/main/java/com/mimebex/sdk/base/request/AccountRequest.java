package com.mimebex.sdk.base.request;

import com.mimebex.sdk.base.Exception.MimeBexSdkDataErrorException;
import com.mimebex.sdk.base.Exception.MimeBexSdkException;
import com.mimebex.sdk.base.api.ApiClient;
import com.mimebex.sdk.base.entity.UserInfo;
import com.mimebex.sdk.base.json.JsonMapper;
import com.mimebex.sdk.base.utils.RequestQueueHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account calls to the SDK server. Each answers Object[]: [0] Boolean success, [1] the result
 * on success or the server's Integer error code on failure.
 */
public class AccountRequest {
    private static AccountRequest instance;

    public static synchronized AccountRequest getInstance() {
        if (instance == null) {
            instance = new AccountRequest();
        }
        return instance;
    }

    /** [1] is the logged-in UserInfo on success. */
    public Object[] login(String username, String password) throws MimeBexSdkException, MimeBexSdkDataErrorException {
        return userResult(ApiClient.instance().post("account/login", "username", username, "password", password));
    }

    /** Logs in with a Facebook access token; [1] is the logged-in UserInfo on success. */
    public Object[] loginFacebook(String accessToken) throws MimeBexSdkException, MimeBexSdkDataErrorException {
        return userResult(ApiClient.instance().post("account/facebook", "access_token", accessToken));
    }

    /** Binds the logged-in account to the Facebook identity of the access token. */
    public Object[] bindFacebook(String accessToken) throws MimeBexSdkException, MimeBexSdkDataErrorException {
        // Needs a logged-in user: a null userInfo throws NullPointerException before any request.
        JSONObject result = ApiClient.instance().post("account/bind",
                "uid", RequestQueueHolder.userInfo.getUid(), "access_token", accessToken);
        // Answers [code == 0, code], so [1] is the Integer code even on success.
        int code = result.optInt("code", -999);
        return new Object[]{code == 0, code};
    }

    /** Changes the logged-in user's password; -4: the old password is wrong. */
    public Object[] modifyPassword(String oldPassword, String newPassword, String confirmPassword)
            throws MimeBexSdkException, MimeBexSdkDataErrorException {
        JSONObject result = ApiClient.instance().post("account/password", "uid", RequestQueueHolder.userInfo.getUid(),
                "old_password", oldPassword, "new_password", newPassword, "confirm_password", confirmPassword);
        int code = result.optInt("code", -999);
        return new Object[]{code == 0, code};
    }

    /**
     * Non-zero code: [false, code] without reading data. Zero code: data must be a JSON object,
     * else a data error is thrown.
     */
    private Object[] userResult(JSONObject result) throws MimeBexSdkException, MimeBexSdkDataErrorException {
        // -999 stands for a missing code, so such an answer always fails.
        int code = result.optInt("code", -999);
        if (code != 0) {
            return new Object[]{false, code};
        }
        UserInfo user = new UserInfo();
        try {
            // Filled from data only; the server and role fields stay null until the game sets
            // them.
            JsonMapper.getInstance().populate(result.getJSONObject("data").toString(), user);
        } catch (JSONException e) {
            throw new MimeBexSdkDataErrorException(e.getMessage());
        }
        return new Object[]{true, user};
    }
}
