package com.mimebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mimebex.sdk.activity.MimeBexSdkBindActivity;
import com.mimebex.sdk.activity.MimeBexSdkCustomerServiceListActivity;
import com.mimebex.sdk.activity.MimeBexSdkLoginActivity;
import com.mimebex.sdk.activity.MimeBexSdkShareActivity;
import com.mimebex.sdk.activity.platform.AdjustTracker;
import com.mimebex.sdk.activity.platform.FacebookLogin;
import com.mimebex.sdk.activity.platform.GooglePayment;
import com.mimebex.sdk.base.Exception.MimeBexSdkDataErrorException;
import com.mimebex.sdk.base.Exception.MimeBexSdkException;
import com.mimebex.sdk.base.api.ApiClient;
import com.mimebex.sdk.base.entity.MenuConfig;
import com.mimebex.sdk.base.entity.PhoneInfo;
import com.mimebex.sdk.base.entity.UserInfo;
import com.mimebex.sdk.base.json.JsonMapper;
import com.mimebex.sdk.base.report.EventReporter;
import com.mimebex.sdk.base.report.ReportFlushTask;
import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mimebex.sdk.base.utils.ResourceUtils;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Timer;

/**
 * The SDK's entry points for the game. init and setMimeBexPlatformInterfaceImpl come first; the
 * results arrive on that interface.
 */
public class MimeBexPlatform {
    /** How often the event queue and the pending tracking URLs are sent, in ms. */
    static final long FLUSH_PERIOD = 3000;

    /**
     * Null until setMimeBexPlatformInterfaceImpl; results have nowhere to go before that.
     */
    private static MimeBexPlatformInterface platformInterface;
    /**
     * Null until the server config has loaded; resume and pause skip it until then.
     */
    private static AdjustTracker adjustTracker;
    /** Whether the game activity is between onResume and onPause: a tracker that starts then gets that resume. */
    public static volatile boolean gameResumed;

    /**
     * Must run before the other calls: it sets the resources, preferences, request queue and app
     * id they read.
     */
    public static void init(Activity activity) {
        ResourceUtils.init(activity);
        RequestQueueHolder.preferences = activity.getSharedPreferences("mimebex_sdk", Context.MODE_PRIVATE);
        RequestQueueHolder.preferencesEditor = RequestQueueHolder.preferences.edit();
        // Only the first init creates the queue, so later calls reuse it.
        if (RequestQueueHolder.requestQueue == null) {
            // The application context keeps the queue from holding on to this activity.
            RequestQueueHolder.requestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
        }
        // loadConfig sends this id, so the mdata_app_id string resource must exist.
        PhoneInfo.instance().mdataAppID = activity.getString(ResourceUtils.getResourceId("string", "mdata_app_id"));
    }

    public static void setMimeBexPlatformInterfaceImpl(MimeBexPlatformInterface impl) {
        platformInterface = impl;
    }

    public static MimeBexPlatformInterface getMimeBexPlatformInterfaceImpl() {
        return platformInterface;
    }

    /**
     * Opens the login screen; its result goes to reloadGame.
     */
    public static void login(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MimeBexSdkLoginActivity.class), requestCode);
    }

    /**
     * Logs out of Facebook and opens the login screen again; the new user goes to reloadGame.
     */
    public static void switchUser(Activity activity) {
        FacebookLogin.logout();
        // A negative request code starts the screen without a result for this activity; the new
        // user still reaches the game through reloadGame.
        login(activity, -1);
    }

    /**
     * The game's server and role of the logged-in user.
     */
    public static void setUserInfo(String serverId, String serverName, String serverType, String roleName, String roleId) {
        // The fields of the one shared UserInfo are overwritten in place, so every holder of it
        // sees the new role.
        UserInfo user = RequestQueueHolder.userInfo;
        user.serverID = serverId;
        user.serverName = serverName;
        user.serverType = serverType;
        user.roleName = roleName;
        user.roleID = roleId;
    }

    /**
     * Buys productId through Google Play for the role set by setUserInfo; the game's
     * getExtendValue answers what the payment carries. The result goes to paymentCallback.
     */
    public static void toGoogleBillPayPage(Activity activity, int requestCode, String productId,
                                           CurrencyCode currency, double amount, int count) {
        // For example, USD is sent as the string "USD".
        GooglePayment.pay(activity, requestCode, productId, currency.name(), amount, count);
    }

    /**
     * Queues an event for Mdata; type 1 also reports it to Adjust, where a token maps its name.
     */
    public static void trackEvent(Activity activity, int type, String eventName, Map<String, String> params, Map<String, String> userProperties) {
        EventReporter.enqueueMdata(eventName, params, userProperties);
        if (type == 1) {
            // Adjust gets the event with revenue 0 and no currency.
            EventReporter.enqueueAdjust(eventName, 0d, null, params);
        }
    }

    /**
     * Customer service: the user's questions and a new one.
     */
    public static void openCustomerService(Activity activity) {
        activity.startActivity(new Intent(activity, MimeBexSdkCustomerServiceListActivity.class));
    }

    /**
     * Binds the logged-in account to a Facebook identity.
     */
    public static void openBindFunction(Activity activity) {
        activity.startActivity(new Intent(activity, MimeBexSdkBindActivity.class));
    }

    /**
     * Shares a link on Facebook; the result goes to fbRequestCallback with requestAction 0.
     */
    public static void shareByFacebook(Activity activity, String link, String picture, String name, String caption, String description) {
        activity.startActivity(new Intent(activity, MimeBexSdkShareActivity.class)
                .putExtra("link", link).putExtra("picture", picture)
                .putExtra("name", name).putExtra("description", description));
    }

    /**
     * Shows the floating menu over the activity's content (a new one in anchorMode when it has
     * none), or keeps its position and removes it.
     */
    public static void showMenu(Activity activity, int anchorMode, boolean show) {
        MimeBexPlatfromMenu menu = RequestQueueHolder.platformMenu;
        if (show) {
            // A menu that belongs to another activity is not reused; this activity gets its own.
            if (menu == null || menu.getContext() != activity) {
                menu = new MimeBexPlatfromMenu(activity, anchorMode);
                activity.addContentView(menu, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            menu.setVisibility(View.VISIBLE);
        } else if (menu != null) {
            // The position is saved while the menu is still attached.
            menu.savePosition();
            // A menu that has already been detached is not removed again.
            if (menu.getParent() != null) {
                ((ViewGroup) menu.getParent()).removeView(menu);
            }
            // The next show builds a new menu.
            RequestQueueHolder.platformMenu = null;
        }
    }

    /**
     * Starts the tracking: Facebook app events, the timer that sends the event queue, and, once
     * the server's config is in, Adjust with the consent decision.
     */
    public static void trackOnCreate(final Activity activity) {
        FacebookLogin.onCreate(activity);
        // A destroyed activity has cancelled the timer; a cancelled Timer takes no new task.
        EventReporter.timer.cancel();
        // Each create gets a new Timer, because the old one may be cancelled and cannot take the
        // task.
        EventReporter.timer = new Timer();
        // The first send is after 3000 ms, then every 3000 ms.
        EventReporter.timer.schedule(new ReportFlushTask(), FLUSH_PERIOD, FLUSH_PERIOD);
        // The config is a network call, so it runs off the UI thread.
        new Thread(new Runnable() {
            public void run() {
                if (loadConfig()) {
                    // The tracker is created on the UI thread. When the config fails, no tracker
                    // exists for this activity's life.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            adjustTracker = new AdjustTracker(activity);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The server's config: whether it decides on tracking consent, Adjust's event tokens, the
     * menu's switches and forum news.
     */
    static boolean loadConfig() {
        try {
            // Posts the app id read by init; a failed call throws and lands in the catch.
            JSONObject result = ApiClient.instance().post("sdk/config", "appid", PhoneInfo.instance().mdataAppID);
            // The data object is turned into a string once, and each reader below parses it again.
            String data = result.getJSONObject("data").toString();
            // False when the server omits the flag.
            RequestQueueHolder.showTrackConsent = new JSONObject(data).optBoolean("show_track_consent");
            Map<String, String> tokens = JsonMapper.getInstance().parseStringMap(data, "adjust_event_tokens");
            // Tokens from an earlier load are kept when this response has none.
            if (tokens != null) {
                RequestQueueHolder.adjustEventTokens = tokens;
            }
            MenuConfig menuConfig = new MenuConfig();
            JsonMapper.getInstance().populate(data, menuConfig);
            RequestQueueHolder.menuConfig = menuConfig;
            // Null when the field is absent or is not an object.
            RequestQueueHolder.forumNotice = new JSONObject(data).optJSONObject("forum_notice");
            return true;
        } catch (MimeBexSdkException | MimeBexSdkDataErrorException | JSONException e) {
            ResourceUtils.log("MimeBexPlatform", "No config: " + e);
            return false;
        }
    }

    public static void trackOnStart(Activity activity) {
    }

    public static void trackOnRestart(Activity activity) {
    }

    public static void trackOnResume(Activity activity) {
        // Set even while there is no tracker, so a tracker created later starts out knowing the
        // game is resumed.
        gameResumed = true;
        if (adjustTracker != null) {
            adjustTracker.onResume();
        }
    }

    public static void trackOnPause(Activity activity) {
        gameResumed = false;
        if (adjustTracker != null) {
            adjustTracker.onPause();
        }
        FacebookLogin.onPause(activity);
    }

    public static void trackOnStop(Activity activity) {
    }

    /**
     * Sends what the event queue holds and stops its timer.
     */
    public static void trackOnDestroy(Activity activity) {
        // The next trackOnCreate replaces the stopped timer.
        EventReporter.shutdown();
    }

    /**
     * Removes the menu, keeping its position.
     */
    public static void destroy(Activity activity) {
        // The anchor mode plays no part when hiding.
        showMenu(activity, 1, false);
    }
}
