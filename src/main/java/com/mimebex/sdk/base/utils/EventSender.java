package com.mimebex.sdk.base.utils;

import com.android.request.StringRequestSender;
import com.mopub.volley.VolleyError;

/**
 * Sends a tracking URL as a GET; one that fails waits in RequestQueueHolder.pendingRequests for
 * ReportFlushTask's next run.
 */
public class EventSender {
    public static void send(final String url) {
        new StringRequestSender(url, null, new StringRequestSender.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                ResourceUtils.log("EventSender", "sent " + url);
            }

            @Override
            public void onError(VolleyError error) {
                // Locked on the list itself, the lock every user of pendingRequests must take.
                synchronized (RequestQueueHolder.pendingRequests) {
                    // The URL is kept unchanged and resent as the same GET; successes are only
                    // logged.
                    RequestQueueHolder.pendingRequests.add(url);
                }
            }
        }).send();
    }
}
