/*
 * Sends one Mdata event as a form post to the mdata/event path. The form carries the Mdata app id
 * from PhoneInfo, the logged-in user's uid (null before the login), and the event's maps and lists
 * serialized as JSON text. Any answer whose code is not 0 becomes a MimeBexSdkException.
 */
package com.mimebex.sdk.base.mdata;

import com.mimebex.sdk.base.Exception.MimeBexSdkDataErrorException;
import com.mimebex.sdk.base.Exception.MimeBexSdkException;
import com.mimebex.sdk.base.api.ApiClient;
import com.mimebex.sdk.base.entity.PhoneInfo;
import com.mimebex.sdk.base.entity.ReportMdataInfo;
import com.mimebex.sdk.base.utils.RequestQueueHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends Mdata events (the SDK's own analytics) to the SDK server.
 */
public class MdataClient {
    private static final MdataClient instance = new MdataClient();

    public static MdataClient getInstance() {
        return instance;
    }

    public void sendMdata(ReportMdataInfo info) throws MimeBexSdkException {
        try {
            // Each field that the info leaves null is passed as null rather than as empty JSON. A
            // params map of {"lv":"3"} goes up as the string {"lv":"3"}.
            JSONObject result = ApiClient.instance().post("mdata/event",
                    "appid", PhoneInfo.instance().mdataAppID,
                    "uid", RequestQueueHolder.userInfo == null ? null : RequestQueueHolder.userInfo.uid,
                    "event", info.eventName,
                    "params", info.params == null ? null : new JSONObject(info.params).toString(),
                    "user_properties", info.userProperties == null ? null : new JSONObject(info.userProperties).toString(),
                    "scene_id", info.sceneId == null ? null : new JSONArray(info.sceneId).toString(),
                    "host", info.host == null ? null : new JSONArray(info.host).toString());
            // An answer without a code reads as -999, so it counts as a refusal.
            if (result.optInt("code", -999) != 0) {
                throw new MimeBexSdkException("Mdata refused " + info.eventName + ": " + result.optInt("code", -999));
            }
        } catch (MimeBexSdkDataErrorException e) {
            // A data error from ApiClient is rethrown as MimeBexSdkException, so callers of
            // sendMdata catch a single exception type.
            throw new MimeBexSdkException(e.getMessage());
        }
    }
}
