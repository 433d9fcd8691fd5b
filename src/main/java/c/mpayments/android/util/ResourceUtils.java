package c.mpayments.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import mpayments.android.BillingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing screens' texts and images by name. A text is the server's localised one for the
 * locale BillingActivity loaded (ResourceUpdateTask keeps them a day), else the bundled string
 * resource of that name.
 */
public class ResourceUtils {
    /** The locale a purchase asks for (PurchaseRequest.setLocale); null: the MCC's country. */
    public static String locale;
    /** The language the server is told to use instead of the device's. */
    public static String forcedLanguage;

    public static String getString(Context context, String name) {
        // The key follows the last locale, so "de" reads "resources-de"; with no locale loaded,
        // the key is "resources-null".
        String cached = context.getSharedPreferences("c.mpayments.android.updated_resources", Context.MODE_PRIVATE)
                .getString("resources-" + BillingActivity.lastLocale, null);
        if (cached != null) {
            try {
                JSONObject texts = new JSONObject(cached);
                // A name missing from the cache, or a cache that fails to parse, falls through to
                // the bundled string.
                if (texts.has(name)) {
                    return texts.getString(name);
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static Drawable getDrawable(Context context, String name) {
        // As with strings, an unknown name gives id 0 and throws Resources.NotFoundException.
        return context.getResources().getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    /**
     * The drawable of that name for a StateListDrawable's state; stateful gives it a state of
     * its own (a mutated copy) instead of the shared one.
     */
    public static Drawable getStateDrawable(Context context, String name, boolean stateful) {
        Drawable drawable = getDrawable(context, name);
        return stateful ? drawable.mutate() : drawable;
    }
}
