/*
 * Setters gather the URL, method, parameters and headers. execute then opens one
 * HttpURLConnection, sends the parameters in the query or in the body, and stores the status, the
 * response headers and a UTF-8 body for the getters. Each execute overwrites those results.
 */
package c.mpayments.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpClient over HttpURLConnection. The system property mpayments.server.url, when set, takes
 * the place of every URL's scheme, and its host becomes the first part of the path there. Like the platform, it
 * refuses to run on the main thread.
 */
public class ApiRequest implements HttpClient {
    private String url;
    private int method = 1;
    /**
     * Insertion order is kept, so parameters are encoded in the order they were added. Adding a
     * name again replaces its value but keeps its first place.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String response;
    private int statusCode;
    private final List<NameValuePair> responseHeaders = new ArrayList<NameValuePair>();

    public ApiRequest(Context context, String url) {
        this.url = url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setMethod(int method) {
        this.method = method;
    }

    @Override
    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    @Override
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public String execute() throws IOException {
        execute(method);
        return response;
    }

    @Override
    public void execute(int method) throws IOException {
        // On a thread with no Looper, myLooper returns null, which passes this check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // A null value drops the parameter altogether instead of sending it empty.
            if (parameter.getValue() == null) continue;
            // Uri.encode percent-encodes both key and value, so "a b" becomes "a%20b".
            query.append(query.length() == 0 ? "" : "&").append(Uri.encode(parameter.getKey())).append('=')
                    .append(Uri.encode(parameter.getValue()));
        }
        String target = server(url);
        // A URL that already has a query gets "&" instead of "?": "H/p?x=1" with y=2 becomes
        // "H/p?x=1&y=2". For any method other than 1 or 2, the parameters are not sent at all.
        if (method == 1 && query.length() > 0) {
            target += (target.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        // A 3xx response is returned as it is, with its Location left among the response headers.
        connection.setInstanceFollowRedirects(false);
        // Timeouts are 15 s to connect and 30 s per read; both surface from execute as an
        // IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (method == 2) {
            connection.setDoOutput(true);
            // Set after the caller's headers, so it replaces any Content-Type given through
            // addHeader.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        statusCode = connection.getResponseCode();
        responseHeaders.clear();
        // The null key that HttpURLConnection uses for the status line is skipped. A repeated
        // header yields one pair per value.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                for (String value : header.getValue()) {
                    responseHeaders.add(new BasicNameValuePair(header.getKey(), value));
                }
            }
        }
        // From status 400 up, the error stream is read instead; when that stream is null, the body
        // is an empty string.
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
        }
        // Decoded as UTF-8, whatever charset the server declares.
        response = body.toString("UTF-8");
    }

    /** url, or its host, path and query on the server mpayments.server.url names. */
    static String server(String url) {
        String server = System.getProperty("mpayments.server.url");
        if (server == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        return (server.endsWith("/") ? server : server + "/") + url.substring(url.indexOf(uri.getAuthority()));
    }

    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public List<NameValuePair> getResponseHeaders() {
        // Each execute clears and refills this same list, so a held reference sees later results.
        return responseHeaders;
    }
}
