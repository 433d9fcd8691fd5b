/*
 * Every call goes through call(), which puts the logged-in user's uid first in the form, posts the
 * form and throws unless the answer's code is 0. List answers pass through list(), which maps the
 * "data" array into objects of the template's class with JsonMapper. Pictures are read whole from
 * disk by encode() before they are posted, so every method here needs a logged-in user.
 */
package com.mimebex.sdk.base.request;

import android.util.Base64;

import com.mimebex.sdk.base.Exception.MimeBexSdkDataErrorException;
import com.mimebex.sdk.base.Exception.MimeBexSdkException;
import com.mimebex.sdk.base.api.ApiClient;
import com.mimebex.sdk.base.entity.QuestionInfo;
import com.mimebex.sdk.base.entity.QuestionInfoLog;
import com.mimebex.sdk.base.entity.QuestionType;
import com.mimebex.sdk.base.json.JsonMapper;
import com.mimebex.sdk.base.utils.RequestQueueHolder;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's customer-service questions and their conversations on the SDK server.
 * Pictures go up as base64 form fields; the server answers their address (img_url).
 */
public class CustomerServiceRequest {
    private static CustomerServiceRequest instance;

    public static synchronized CustomerServiceRequest getInstance() {
        if (instance == null) {
            instance = new CustomerServiceRequest();
        }
        return instance;
    }

    public List<QuestionType> types() throws MimeBexSdkException, MimeBexSdkDataErrorException {
        return list(call("cs/types"), new QuestionType());
    }

    /** The user's questions, newest first. */
    public List<QuestionInfo> questions() throws MimeBexSdkException, MimeBexSdkDataErrorException {
        return list(call("cs/list"), new QuestionInfo());
    }

    /** A new question of that type, with the pictures at imagePaths. */
    public void ask(String typeId, String content, List<String> imagePaths) throws MimeBexSdkException, MimeBexSdkDataErrorException {
        // The form alternates keys and values. With two pictures it is type_id, id, content, text,
        // image_0, b64, image_1, b64.
        List<String> form = new ArrayList<String>();
        form.add("type_id");
        form.add(typeId);
        form.add("content");
        form.add(content);
        for (int i = 0; i < imagePaths.size(); i++) {
            form.add("image_" + i);
            form.add(encode(imagePaths.get(i)));
        }
        // The answer is not read; a refused question surfaces only as the exception thrown by
        // call.
        call("cs/ask", form.toArray(new String[form.size()]));
    }

    /** The conversation of a question, oldest first; the server counts its replies as read. */
    public List<QuestionInfoLog> log(String questionId) throws MimeBexSdkException, MimeBexSdkDataErrorException {
        return list(call("cs/log", "question_id", questionId), new QuestionInfoLog());
    }

    /** Sends the user's text or picture entry; a picture gets its img_url. */
    public void reply(String questionId, QuestionInfoLog entry) throws MimeBexSdkException, MimeBexSdkDataErrorException {
        // The image field is filled only for content_type "2", from the local file. Text entries
        // send null.
        JSONObject result = call("cs/reply", "question_id", questionId, "content_type", entry.content_type,
                "content", entry.content, "image", "2".equals(entry.content_type) ? encode(entry.local_img_url) : null);
        // The server's "data" string becomes the picture's address; it is null when the answer has
        // none.
        entry.img_url = result.optString("data", null);
    }

    private JSONObject call(String path, String... form) throws MimeBexSdkException, MimeBexSdkDataErrorException {
        // Two slots are added for the uid pair. A form of 4 strings gives an array of 6, with the
        // form starting at index 2.
        String[] keyValues = new String[form.length + 2];
        keyValues[0] = "uid";
        keyValues[1] = RequestQueueHolder.userInfo.getUid();
        System.arraycopy(form, 0, keyValues, 2, form.length);
        JSONObject result = ApiClient.instance().post(path, keyValues);
        // A missing code reads as -999 and is treated as a failure, with the path named in the
        // message.
        if (result.optInt("code", -999) != 0) {
            throw new MimeBexSdkDataErrorException(path + ": code " + result.optInt("code", -999));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(JSONObject result, T template) throws MimeBexSdkDataErrorException {
        try {
            // The result is cast through List<?> because populateList does not return T. Any
            // failure, a missing data array included, becomes a data error.
            return (List<T>) (List<?>) JsonMapper.getInstance().populateList(result.getJSONArray("data").toString(), template);
        } catch (Exception e) {
            throw new MimeBexSdkDataErrorException(e.toString());
        }
    }

    private static String encode(String path) throws MimeBexSdkException {
        try {
            File file = new File(path);
            // The buffer is sized to the file's length, and the loop keeps reading because one
            // read may return fewer bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                for (int read = 0; read < bytes.length; ) {
                    read += in.read(bytes, read, bytes.length - read);
                }
            } finally {
                // The stream is closed in finally, so it is closed even when a read throws.
                in.close();
            }
            // NO_WRAP keeps the base64 text on one line, with no line breaks inside the form
            // value.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            throw new MimeBexSdkException(e.toString());
        }
    }
}
