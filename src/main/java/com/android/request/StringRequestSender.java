/*
 * Wraps one Volley GET for a URL. send builds a StringRequest whose success and error callbacks
 * forward to the ResponseListener given at construction. It allows one 30-second attempt with no
 * retries and queues the request on the shared RequestQueueHolder queue.
 */
package com.android.request;

import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mopub.volley.AuthFailureError;
import com.mopub.volley.DefaultRetryPolicy;
import com.mopub.volley.Request;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.StringRequest;

import java.util.Map;

public class StringRequestSender {
    private String url;
    private Map<String, String> params;
    private ResponseListener listener;

    /**
     * The listener must not be null, because both Volley callbacks call it without a check.
     */
    public StringRequestSender(String url, Map<String, String> params, ResponseListener listener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    public void send() {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        })  {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        //设置超时时间为30s
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));

        // send returns once the request is queued, and the outcome reaches the listener later
        // through onSuccess or onError.
        RequestQueueHolder.requestQueue.add(request);
    }

    public interface ResponseListener {
        void onSuccess(String response);
        void onError(VolleyError error);
    }
}
