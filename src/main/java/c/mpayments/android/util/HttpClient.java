package c.mpayments.android.util;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.List;

/**
 * An HTTP request to the billing server: method 1 is a GET with the parameters in the query, 2 a
 * POST with them form-encoded. Redirects are not followed.
 */
public interface HttpClient {
    void setUrl(String url);

    void setMethod(int method);

    void addParameter(String name, String value);

    void addHeader(String name, String value);

    /** Sends the request with the method set; answers the body. */
    String execute() throws IOException;

    /**
     * Uses the method given, not the one set, and leaves the body for getResponse.
     */
    void execute(int method) throws IOException;

    /**
     * Null until a request has run.
     */
    String getResponse();

    /**
     * The status of the last execute; 0 before any.
     */
    int getStatusCode();

    List<NameValuePair> getResponseHeaders();
}
