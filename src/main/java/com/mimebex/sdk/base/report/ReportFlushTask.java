/*
 * Runs as a timer job. Each run first drains EventReporter's queue, then takes a snapshot of
 * RequestQueueHolder.pendingRequests, empties that list and passes each saved URL to
 * EventSender.send.
 */
package com.mimebex.sdk.base.report;

import com.mimebex.sdk.base.utils.EventSender;
import com.mimebex.sdk.base.utils.RequestQueueHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class ReportFlushTask extends TimerTask {
    final String TAG = ReportFlushTask.class.getSimpleName();
    @Override
    public void run() {
        EventReporter.flushQueue();
        if (RequestQueueHolder.pendingRequests == null)
            return;
        synchronized (RequestQueueHolder.pendingRequests)
        {
            // Checked again once the lock is held, because another thread may have emptied the
            // list after the first test.
            if(RequestQueueHolder.pendingRequests==null||RequestQueueHolder.pendingRequests.size()<=0)
                return;
            List<String> list = new ArrayList<String>(
                    RequestQueueHolder.pendingRequests);
            // URLs added after the clear wait for the next run; the sends below still happen while
            // the lock is held, so threads adding URLs block until the loop ends.
            RequestQueueHolder.pendingRequests.clear();

            for (final String url : list) {
                EventSender.send(url);
            }
        }
    }
}
