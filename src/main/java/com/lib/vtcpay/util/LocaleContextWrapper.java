/*
 * Gives a context whose resources use a requested language. wrapContext copies the current
 * configuration and reads its primary locale through the API 24 locale list or the older locale
 * field, and only when the requested language is non-empty and differs does it set the new locale
 * as the JVM default and in the copy. On API 24 and later a new configuration context is created
 * from the copy; earlier versions update the passed context's resources in place.
 */
package com.lib.vtcpay.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrapContext(Context context, String language) {

        Log.d("mytag", "vao day 0: "+language);
        Configuration config = new Configuration(context.getResources().getConfiguration());

        Locale currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = getLocaleApi24(config);
            Log.d("mytag", "vao day 1: "+currentLocale.getLanguage());
        } else {
            currentLocale = getLocale(config);
            Log.d("mytag", "vao day 2: "+currentLocale.getLanguage());
        }

        // Only language codes are compared, so vi against a vi_VN locale counts as a match and
        // nothing changes; a null language throws here.
        if (!language.equals("") && !currentLocale.getLanguage().equals(language)) {

            Locale newLocale = new Locale(language);
            Locale.setDefault(newLocale);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleApi24(config, newLocale);
            } else {
                setLocale(config, newLocale);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context = context.createConfigurationContext(config);
            } else {
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            }
        }

        return new LocaleContextWrapper(context);
    }

    public static Locale getLocale(Configuration config){
        return config.locale;
    }

    private static void setLocale(Configuration config, Locale newLocale){
        config.locale = newLocale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocaleApi24(Configuration config){
        return config.getLocales().get(0);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static void setLocaleApi24(Configuration config, Locale newLocale){
        config.setLocale(newLocale);
    }
}
