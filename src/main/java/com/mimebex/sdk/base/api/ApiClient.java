package com.mimebex.sdk.base.api;

import com.mimebex.sdk.base.Exception.MimeBexSdkDataErrorException;
import com.mimebex.sdk.base.Exception.MimeBexSdkException;
import com.mimebex.sdk.base.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The SDK server's client. Each call is a form POST to the server address plus a path and
 * answers JSON {"code": 0 when done or a negative error code, "data": ...}. The address is the
 * system property mimebex.server.url, else the string resource mimebex_server_url. Calls block:
 * run them off the main thread.
 */
public class ApiClient {
    private static ApiClient instance;

    /**
     * Created once, on first use; synchronized so two threads can't each create one.
     */
    public static synchronized ApiClient instance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public String getServerUrl() {
        // The system property wins over the string resource.
        String url = System.getProperty("mimebex.server.url");
        if (url == null) {
            url = ResourceUtils.getAppContext().getString(ResourceUtils.getResourceId("string", "mimebex_server_url"));
        }
        // Always ends in one slash so the path can be appended directly, e.g. ".../api" becomes
        // ".../api/".
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The server's decision whether this install may be tracked; false when it cannot be asked.
     */
    public Boolean isTrackAllowed() {
        try {
            JSONObject result = post("track/allowed", "package", ResourceUtils.getAppContext().getPackageName());
            // A missing code counts as -999, not done; data must also be true.
            return result.optInt("code", -999) == 0 && result.optBoolean("data");
        } catch (MimeBexSdkException e) {
            return false;
        } catch (MimeBexSdkDataErrorException e) {
            return false;
        }
    }

    /** keyValues: name, value, name, value… (null values are left out). */
    public JSONObject post(String path, String... keyValues) throws MimeBexSdkException, MimeBexSdkDataErrorException {
        String body;
        try {
            StringBuilder form = new StringBuilder();
            // Reads name/value pairs; a trailing name without a value is ignored.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // A null value drops the whole pair, so the server sees the name as absent.
                if (keyValues[i + 1] == null) continue;
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
            // 15 s to connect and 30 s per read; a timeout is an IOException and so ends as
            // MimeBexSdkException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status but 200 is a MimeBexSdkException, the same as a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new MimeBexSdkException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            in.close();
            body = bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new MimeBexSdkException(e.toString());
        }
        try {
            // A body that isn't JSON raises the data error, which stays separate from network
            // errors so callers can tell them apart.
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new MimeBexSdkDataErrorException(e.getMessage());
        }
    }
}
