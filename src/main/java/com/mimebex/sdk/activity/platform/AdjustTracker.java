/*
 * Decides once per install whether tracking is allowed, and then starts the Adjust SDK. The
 * decision is kept in shared preferences under "isTrackRequested" and "isNeedTrack", so later
 * constructions reuse it without asking again. With no consent prompt configured, tracking is
 * allowed straight away; otherwise a background thread asks the API client and stores its answer.
 * Each path sets the PhoneInfo track flag before initAdjust runs, and onResume and onPause reach
 * Adjust only while that flag is true.
 */
package com.mimebex.sdk.activity.platform;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.mimebex.sdk.MimeBexPlatform;
import com.mimebex.sdk.base.api.ApiClient;
import com.mimebex.sdk.base.entity.PhoneInfo;
import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mimebex.sdk.base.utils.ResourceUtils;

public class AdjustTracker {
    public static boolean trackEnabled = true;

    public AdjustTracker(final Activity activity) {
        // Stays false when the shared preferences holder is null, so the decision is made again.
        boolean isTrackRequested = false;
        if (RequestQueueHolder.preferences != null) {
            isTrackRequested = RequestQueueHolder.preferences.getBoolean("isTrackRequested", false);
        }
        if (isTrackRequested) {
            // Preferences are non-null here, because the flag could only be read as true from
            // them; a missing "isNeedTrack" reads as true.
            PhoneInfo.instance().setTrackAble(RequestQueueHolder.preferences.getBoolean("isNeedTrack", true));
            initAdjust(activity);
            return;
        }
        // With no consent step, tracking is recorded as allowed without a server call.
        if (!RequestQueueHolder.showTrackConsent) {
            RequestQueueHolder.preferencesEditor.putBoolean("isTrackRequested", true);
            RequestQueueHolder.preferencesEditor.putBoolean("isNeedTrack", true);
            RequestQueueHolder.preferencesEditor.commit();
            PhoneInfo.instance().setTrackAble(true);
            initAdjust(activity);
        } else {
            // ask the server whether tracking is allowed, off the calling thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This network call runs off the constructor's thread, so initAdjust also runs
                    // on this worker thread.
                    Boolean isNeedTrack = ApiClient.instance().isTrackAllowed();
                    RequestQueueHolder.preferencesEditor.putBoolean("isTrackRequested", true);
                    RequestQueueHolder.preferencesEditor.putBoolean("isNeedTrack", isNeedTrack);
                    RequestQueueHolder.preferencesEditor.commit();
                    PhoneInfo.instance().setTrackAble(isNeedTrack);
                    initAdjust(activity);
                }
            }).start();
        }
    }

    private void initAdjust(Activity activity) {
        try {
            // The token is looked up by resource name; if it is missing, the exception is caught
            // below and Adjust is never started.
            String appToken = activity.getResources().getString(ResourceUtils.getResourceId("string", "adjust_app_token"));
            String environment = ResourceUtils.isSandbox() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(activity, appToken, environment);
            // Turning buffering off sends events as they happen instead of holding them back.
            config.setEventBufferingEnabled(false);
            Adjust.onCreate(config);
            // When the game has already resumed before a late (for example, server-gated) init,
            // the resume is replayed so Adjust sees an active session.
            if (MimeBexPlatform.gameResumed) {
                onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TRACK_AdjustUtils", "Please setup adjust_app_token in trackinfo.xml");
        }
    }

    public void onResume() {
        if (PhoneInfo.instance().isTrackAble) {
            Adjust.onResume();
        }
    }

    public void onPause() {
        if (PhoneInfo.instance().isTrackAble) {
            Adjust.onPause();
        }
    }
}
