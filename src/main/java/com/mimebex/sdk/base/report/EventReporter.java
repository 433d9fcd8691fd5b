/*
 * Collects analytics events in one shared queue and sends them to two back ends. The enqueue
 * methods add ReportMdataInfo or ReportAdjustInfo entries while holding the queue's lock.
 * flushQueue later drains the queue one entry at a time: type 2 entries go to sendMdata, which
 * posts through MdataClient on a new thread, and type 1 entries go to sendAdjust, which tracks an
 * Adjust event. shutdown drains the queue once more and cancels the shared timer. The class also
 * holds a static table from language tags to integer locale identifiers.
 */
package com.mimebex.sdk.base.report;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.mimebex.sdk.base.Exception.MimeBexSdkException;
import com.mimebex.sdk.base.mdata.MdataClient;
import com.mimebex.sdk.base.entity.PhoneInfo;
import com.mimebex.sdk.base.entity.ReportAdjustInfo;
import com.mimebex.sdk.base.entity.ReportInfo;
import com.mimebex.sdk.base.entity.ReportMdataInfo;
import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;

public class EventReporter {
    private static final String TAG = EventReporter.class.getSimpleName();
    /**
     * Created once in the static block; after shutdown cancels it, this Timer rejects any further
     * scheduling.
     */
    public static Timer timer;
    /**
     * A plain LinkedList is not thread-safe by itself, so every read or write here takes
     * synchronized(queue); other code touching it must lock the same object.
     */
    public static Queue<ReportInfo> queue;
    /**
     * Keys are lowercase, either a bare language code or a language-hyphen-region pair, and the
     * empty string is itself a key. Several keys share a value, e.g. "zh" and "zh-cn" both give
     * 2052. The map is filled once at class load and read without locking.
     */
    public static Map<String, Integer> languageLcids = new HashMap<String, Integer>();

    static {
        // lcid
        timer = new Timer();
        queue = new LinkedList<ReportInfo>();
        languageLcids.put("", 2048);
        languageLcids.put("af", 1078);
        languageLcids.put("sq", 1052);
        languageLcids.put("ar", 1025);
        languageLcids.put("ar-sa", 1025);
        languageLcids.put("ar-iq", 2049);
        languageLcids.put("ar-eg", 3073);
        languageLcids.put("ar-ly", 4097);
        languageLcids.put("ar-dz", 5121);
        languageLcids.put("ar-ma", 6145);
        languageLcids.put("ar-tn", 7169);
        languageLcids.put("ar-om", 8193);
        languageLcids.put("ar-ye", 9217);
        languageLcids.put("ar-sy", 10241);
        languageLcids.put("ar-jo", 11265);
        languageLcids.put("ar-lb", 12289);
        languageLcids.put("ar-kw", 13313);
        languageLcids.put("ar-ae", 14337);
        languageLcids.put("ar-bh", 15361);
        languageLcids.put("ar-qa", 16385);
        languageLcids.put("eu", 1069);
        languageLcids.put("bg", 1026);
        languageLcids.put("be", 1059);
        languageLcids.put("ca", 1027);
        languageLcids.put("zh", 2052);
        languageLcids.put("zh-tw", 1028);
        languageLcids.put("zh-cn", 2052);
        languageLcids.put("zh-hk", 3076);
        languageLcids.put("zh-sg", 4100);
        languageLcids.put("hr", 1050);
        languageLcids.put("cs", 1029);
        languageLcids.put("da", 1030);
        languageLcids.put("nl", 1043);
        languageLcids.put("nl-be", 2067);
        languageLcids.put("en", 9);
        languageLcids.put("en-us", 1033);
        languageLcids.put("en-gb", 2057);
        languageLcids.put("en-au", 3081);
        languageLcids.put("en-ca", 4105);
        languageLcids.put("en-nz", 5129);
        languageLcids.put("en-ie", 6153);
        languageLcids.put("en-za", 7177);
        languageLcids.put("en-jm", 8201);
        languageLcids.put("en-bz", 10249);
        languageLcids.put("en-tt", 11273);
        languageLcids.put("et", 1061);
        languageLcids.put("fo", 1080);
        languageLcids.put("fa", 1065);
        languageLcids.put("fi", 1035);
        languageLcids.put("fr", 1036);
        languageLcids.put("fr-be", 2060);
        languageLcids.put("fr-ca", 3084);
        languageLcids.put("fr-ch", 4108);
        languageLcids.put("fr-lu", 5132);
        languageLcids.put("mk", 1071);
        languageLcids.put("gd", 1084);
        languageLcids.put("gd-ie", 2108);
        languageLcids.put("de", 1031);
        languageLcids.put("de-ch", 2055);
        languageLcids.put("de-at", 3079);
        languageLcids.put("de-lu", 4103);
        languageLcids.put("de-li", 5127);
        languageLcids.put("el-gr", 1032);
        languageLcids.put("he", 1037);
        languageLcids.put("hi", 1081);
        languageLcids.put("hu", 1038);
        languageLcids.put("is", 1039);
        languageLcids.put("in", 1057);
        languageLcids.put("it", 1040);
        languageLcids.put("it-ch", 2064);
        languageLcids.put("ja", 1041);
        languageLcids.put("ko", 1042);
        languageLcids.put("lv", 1062);
        languageLcids.put("lt", 1063);
        languageLcids.put("ms", 1086);
        languageLcids.put("mt", 1082);
        languageLcids.put("no", 1044);
        languageLcids.put("pl", 1045);
        languageLcids.put("pt-br", 1046);
        languageLcids.put("pt", 2070);
        languageLcids.put("rm", 1047);
        languageLcids.put("ro", 1048);
        languageLcids.put("ro-mo", 2072);
        languageLcids.put("ru", 1049);
        languageLcids.put("ru-mo", 2073);
        languageLcids.put("sz", 1083);
        languageLcids.put("sr", 3098);
        languageLcids.put("sk", 1051);
        languageLcids.put("sl", 1060);
        languageLcids.put("sb", 1070);
        languageLcids.put("es", 1034);
        languageLcids.put("es-mx", 2058);
        languageLcids.put("es-gt", 4106);
        languageLcids.put("es-cr", 5130);
        languageLcids.put("es-pa", 6154);
        languageLcids.put("es-do", 7178);
        languageLcids.put("es-ve", 8202);
        languageLcids.put("es-co", 9226);
        languageLcids.put("es-pe", 10250);
        languageLcids.put("es-ar", 11274);
        languageLcids.put("es-ec", 12298);
        languageLcids.put("es-cl", 13322);
        languageLcids.put("es-uy", 14346);
        languageLcids.put("es-py", 15370);
        languageLcids.put("es-bo", 16394);
        languageLcids.put("es-sv", 17418);
        languageLcids.put("es-hn", 18442);
        languageLcids.put("es-ni", 19466);
        languageLcids.put("es-pr", 20490);
        languageLcids.put("sx", 1072);
        languageLcids.put("sv", 1053);
        languageLcids.put("sv-fi", 2077);
        languageLcids.put("th", 1054);
        languageLcids.put("ts", 1073);
        languageLcids.put("tn", 1074);
        languageLcids.put("tr", 1055);
        languageLcids.put("uk", 1058);
        languageLcids.put("ur", 1056);
        languageLcids.put("ve", 1075);
        languageLcids.put("vi", 1066);
        languageLcids.put("xh", 1076);
        languageLcids.put("ji", 1085);
        languageLcids.put("zu", 1077);
    }

    public static void enqueueMdata(String eventName,
                                    Map<String, String> params, Map<String, String> userProperties) {
        synchronized (queue) {
            // Entries are only queued here; nothing is sent until flushQueue runs.
            if (queue.offer(new ReportMdataInfo(eventName, params, userProperties)))
                ResourceUtils.log(TAG,eventName + " is created success for Mdata！");
            else
                ResourceUtils.log(TAG,eventName + " is created fail for Mdata！");
        }
    }

    public static void enqueueMdataList(String eventName,
                                        List<String> sceneId, List<String> host
    ) {
        synchronized (queue) {
            // This constructor carries lists of scene ids and hosts instead of parameter maps;
            // sendMdata handles both kinds the same way.
            if (queue.offer(new ReportMdataInfo(eventName, sceneId, host)))
                ResourceUtils.log(TAG,eventName + " is created success for Mdata！");
            else
                ResourceUtils.log(TAG,eventName + " is created fail for Mdata！");
        }
    }

    public static void enqueueAdjust(String eventName, Double revenue, String currency, Map<String, String> params) {
        synchronized (queue) {
            // revenue and currency are stored as given; whether revenue is attached is decided
            // later in sendAdjust.
            if (queue.offer(new ReportAdjustInfo(eventName, revenue, currency, params)))
                ResourceUtils.log(TAG, eventName + " is created success for Adjust！");
            else
                ResourceUtils.log(TAG, eventName + " is created fail for Adjust！");
        }
    }

    public static void shutdown() {
        // Flushing before cancel lets queued events be dispatched first; Mdata sends may still be
        // running on their own threads when this returns.
        flushQueue();
        if (timer != null)
            timer.cancel();
    }

    public static void flushQueue() {
        boolean more;
        // The lock is taken afresh on each pass, so enqueue calls from other threads can slip in
        // between entries and are flushed by the same loop.
        do {
            synchronized (queue) {
                ReportInfo info = queue.peek();
                if (info != null) {
                    // The type field picks the cast; an entry whose type is neither 1 nor 2 is
                    // removed without being sent.
                    if (info.type == 2) {
                        sendMdata((ReportMdataInfo) info);
                    } else if (info.type == 1) {
                        sendAdjust((ReportAdjustInfo) info);
                    }
                    // peek followed by poll keeps the entry in the queue while it is dispatched.
                    // It is removed whether or not the send succeeds, and for Mdata it is removed
                    // before the worker thread has run.
                    queue.poll();
                    ResourceUtils.log(TAG, "ReportInfo queue poll success;eventname " + info.eventName);
                } else {
                    // Reached only when the queue is already empty on the first pass, because the
                    // loop stops as soon as peek finds nothing.
                    ResourceUtils.log(TAG, "ReportInfo queue is null;");
                }
                // Decided under the same lock as the poll, so the loop ends only on a queue seen
                // empty at that moment.
                more = queue.peek() != null;
            }
        } while (more);

    }

    private static void sendMdata(final ReportMdataInfo mdataInfo) {
        // The Mdata send happens only when the network is available, and it runs on a new
        // thread. flushQueue therefore never waits for it.
        if (ResourceUtils.isNetworkAvailable()) new Thread(new Runnable() {
            @Override
            public void run() {
                // Without an Mdata app id the event is dropped with a log line; by then it has
                // already left the queue.
                if (!TextUtils.isEmpty(PhoneInfo.instance().mdataAppID)) {
                    ResourceUtils.log(TAG, "MData queue eventname " + mdataInfo.eventName);
                    try {
                        MdataClient.getInstance().sendMdata(mdataInfo);
                    } catch (MimeBexSdkException e) {
                        // A failed send is only logged; the event is not put back in the queue.
                        ResourceUtils.log(TAG,"MData send fail. Event Name:"+mdataInfo.eventName);
                    }
                } else {
                    ResourceUtils.log(TAG, "MData appid is null.");
                }
            }
        }).start();
    }

    private static void sendAdjust(ReportAdjustInfo info) {
        // Both checks must pass: tracking must be enabled, and the event name must have an entry
        // in adjustEventTokens. Otherwise the event is dropped silently, so names missing from
        // that map never reach Adjust.
        if (PhoneInfo.instance().isTrackAble && RequestQueueHolder.adjustEventTokens.containsKey(info.eventName)) {
            String adjustToken = RequestQueueHolder.adjustEventTokens.get(info.eventName);
            if (!TextUtils.isEmpty(adjustToken)) {
                // Create adjust event and track revenue.
                AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
                // Revenue is attached only when the amount is present and positive.
                if (info.revenue != null && info.revenue > 0) {
                    adjustEvent.setRevenue(info.revenue, info.currency);
                }
                if (info.params != null) {
                    for (Map.Entry<String, String> entry : info.params.entrySet()) {
                        // Each param becomes an Adjust callback parameter under the same key.
                        adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
                    }
                }
                Adjust.trackEvent(adjustEvent);
            }
        }
    }
}
