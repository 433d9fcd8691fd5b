package com.mimebex.sdk.base.entity;

/**
 * One entry of a question's conversation. content_type: "-1" a notice (content is
 * "CUSTOMERNOTICETAGCLOSED" and its text, or epoch seconds), "1" text, "2" an image (img_url on
 * the server, local_img_url on this device). usertype: "1" the user, "2" staff. status is this
 * device's sending state of the user's own entries.
 */
public class QuestionInfoLog {
    /**
     * Compare status to these constants with equals, not by identity.
     */
    public static final String status_ok = "ok";
    public static final String status_fail = "fail";
    public static final String status_sending = "sending";

    public String content_type;
    public String content;
    public String usertype;
    public String custom_nickname;
    public String img_url;
    /**
     * No setter here, unlike the server's fields; this device sets it for its own pictures.
     */
    public String local_img_url;
    /**
     * Starts as status_ok, so an entry filled from the server counts as already sent.
     */
    public String status = status_ok;

    public void setContent_type(String value) {
        content_type = value;
    }

    public void setContent(String value) {
        content = value;
    }

    public void setUsertype(String value) {
        usertype = value;
    }

    public void setCustom_nickname(String value) {
        custom_nickname = value;
    }

    public void setImg_url(String value) {
        img_url = value;
    }
}
