package com.mimebex.sdk.base.entity;

/**
 * One of the user's customer-service questions: its type, text, when it was asked (create_time,
 * epoch seconds) and how many staff replies are unread.
 */
public class QuestionInfo {
    public String id;
    public String question_type_name;
    public String content;
    /**
     * Epoch seconds as text; multiply by 1000 for Java's millisecond dates.
     */
    public String create_time;
    /**
     * A count as text, "0" when every reply is read; parse it before comparing.
     */
    public String reply_unread_count;

    public void setId(String value) {
        id = value;
    }

    public void setQuestion_type_name(String value) {
        question_type_name = value;
    }

    public void setContent(String value) {
        content = value;
    }

    public void setCreate_time(String value) {
        create_time = value;
    }

    public void setReply_unread_count(String value) {
        reply_unread_count = value;
    }
}
