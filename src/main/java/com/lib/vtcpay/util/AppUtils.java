/*
 * Static helpers for the payment screens: device description strings, amount and card-number
 * formatting, string storage in one private preferences file, snackbar and dialog display,
 * fragment swaps into the container view, a loading overlay, a connectivity check and an MD5 hex
 * digest. The class keeps no state of its own; putPreference and getPreference share the file
 * named KEY_PREF, so a value written by one is read back by the other under the same key.
 * isNetworkConnected relies on showDialogWithDismissAndCallback to tell the user there is no
 * connection, and setLoading relies on setChildrenEnabled to lock the screen while the overlay
 * shows.
 */
package com.lib.vtcpay.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lib.vtcpay.R;
import com.lib.vtcpay.snackbar.Snackbar;
import com.lib.vtcpay.snackbar.SnackbarManager;
import com.lib.vtcpay.snackbar.enums.SnackbarType;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class AppUtils {

    public static String getDeviceSerial(){
        String serial = null;
        try {
            // SystemProperties is reached through reflection because it is not public API; any
            // failure is swallowed and leaves serial null, which shows up as the text null when
            // concatenated.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class );
            // The second argument is the default returned when the property is unset.
            serial = (String) get.invoke(c, "ro.serialno", "unknown" );
        } catch (Exception ignored) {

        }
        return serial;
    }

    /**
     * This device as the payment server reads it: serial, OS version and model.
     */
    public static String getDeviceDetail() {
        // Example: serial ABC, release 9 and model X give
        // fingerprint:ABC-ABC;devicebrowser:VTCAPP-android;OS:android-9;device:X;devicetype:Mobile;resolution:Mobile,
        // and a null serial gives fingerprint:null-null.
        return "fingerprint:" + getDeviceSerial() + "-" + getDeviceSerial() + ";devicebrowser:VTCAPP-android;OS:android-"
                + android.os.Build.VERSION.RELEASE + ";device:" + android.os.Build.MODEL + ";devicetype:Mobile;resolution:Mobile";
    }

    public static String formatUsd(double amount){
        // Groups thousands and keeps at most one fraction digit with half-even rounding, so
        // 1234.56 becomes 1,234.6 USD and 1234.0 becomes 1,234 USD; separator characters come from
        // the default locale.
        DecimalFormat df = new DecimalFormat("###,###.#");
        return df.format(amount)+" USD";
    }

    public static String formatVnd(long amount){
        // No fraction part is printed: 1234567 becomes 1,234,567 VND when the default locale uses
        // commas.
        DecimalFormat df = new DecimalFormat("###,###");
        return df.format(amount)+" VND";
    }

    public static String getPreference(Context context, String key) {
        // Reads the same private file that putPreference writes; an absent key returns an empty
        // string.
        SharedPreferences pref = context.getSharedPreferences("KEY_PREF", Context.MODE_PRIVATE);
        String token = pref.getString(key, "");
        return token;
    }
    public static String formatWithSpaces(String pan){
        String panInSpace = "";
        // Null or empty input yields an empty string.
        if(TextUtils.isEmpty(pan)) return panInSpace;
        int length = pan.length();
        // Up to four characters need no grouping and come back unchanged.
        if(length <=4) return pan;
        char[] charPan = pan.toCharArray();
        for(int i=0; i<length; i++){
            // A space follows every fourth character: 1234567890 becomes 1234 5678 90, and a
            // length that is a multiple of four leaves a trailing space, so 12345678 becomes 1234
            // 5678 with a space at the end.
            if(i%4 == 3){
                panInSpace += charPan[i]+ " ";
            }else panInSpace += charPan[i];
        }
        return panInSpace;
    }

    /**
     * thông báo thành công hoặc lỗi hiển thị tại màn hình hiện hành
     *
     * @param activity: activity
     * @param content:     thông điệp cần hiển thị
     * @param type:         loại thông báo gồm: warning, error, Success, other
     */

    public static void showSnackbar(final Activity activity, String content, Snackbar.TypeMessage type) {
        // Missing arguments or empty text make the call a no-op, so no snackbar appears.
        if (activity == null || content == null || content.isEmpty() || type == null) return;
        final Snackbar snackBar;
        // Every case builds a multi-line snackbar at the top with the content rendered as HTML, a
        // margin of 5 and a six-second duration; only OTHER uses black text, the rest white, and
        // the type is passed on through messageType.
        switch (type) {
            case ERROR:
                snackBar = Snackbar.with(activity).text(Html.fromHtml(content)).type(SnackbarType.MULTI_LINE).textColor(Color.WHITE).messageType(type).position(Snackbar.SnackbarPosition.TOP).margin(5).duration(6000L);
                break;
            case SUCCESS:
                snackBar = Snackbar.with(activity).text(Html.fromHtml(content)).type(SnackbarType.MULTI_LINE).textColor(Color.WHITE).margin(5).position(Snackbar.SnackbarPosition.TOP).messageType(type).duration(6000L);
                break;
            case WARNING:
                snackBar = Snackbar.with(activity).text(Html.fromHtml(content)).type(SnackbarType.MULTI_LINE).textColor(Color.WHITE).margin(5).position(Snackbar.SnackbarPosition.TOP).messageType(type).duration(6000L);
                break;
            case OTHER:
                snackBar = Snackbar.with(activity).text(Html.fromHtml(content)).type(SnackbarType.MULTI_LINE).textColor(Color.BLACK).margin(5).position(Snackbar.SnackbarPosition.TOP).messageType(type).duration(6000L);
                break;
            // Any enum value outside the four handled ones shows nothing.
            default:
                return;
        }
        SnackbarManager.show(snackBar, activity);
    }

    /**
     * requestWindowFeature must run before setContentView, because Android rejects window feature
     * requests once content has been set.
     */
    public static void showOneButtonDialog(Activity context, String title, String message, final ConfirmCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vtc_dialog_one_button);
        TextView tvTitleDialog = dialog.findViewById(R.id.tvTitleDialog);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.message);
        TextView btnOK = (TextView) dialog.findViewById(R.id.btnOK);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        // The cancel view is made visible here, so this dialog shows two buttons; cancel only
        // dismisses and never calls the callback.
        btnCancel.setVisibility(View.VISIBLE);

        tvMessage.setText(message);
        // A null or empty title keeps whatever title text the layout already has.
        if (!TextUtils.isEmpty(title)) {
            tvTitleDialog.setText(title);
        }
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dialog closes; with a null callback OK just
                // dismisses.
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // After showing, the window is stretched to full width with height fitting the content; a
        // null window skips this.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Uses the same layout as showOneButtonDialog but leaves the cancel view as the layout defines
     * it and forwards dismissal to the given listener; its body matches
     * showDialogWithDismissAndCallback.
     */
    public static void showDialogWithDismissListener(Activity context, String title, String message, final ConfirmCallback callback, DialogInterface.OnDismissListener onDismissListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vtc_dialog_one_button);
        TextView tvTitleDialog = dialog.findViewById(R.id.tvTitleDialog);
        TextView tvMessage = dialog.findViewById(R.id.message);
        TextView btnOK = dialog.findViewById(R.id.btnOK);
        // The wrapper allows a null listener; a given listener fires on every dismissal, including
        // the one after OK runs the callback.
        dialog.setOnDismissListener((di)->{
            if(onDismissListener != null) onDismissListener.onDismiss(di);
        });
        tvMessage.setText(message);
        if (!TextUtils.isEmpty(title)) {
            tvTitleDialog.setText(title);
        }
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
            }
        });


        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static void openAppOrStore(Context context) {
        // If the fixed package is installed it is launched; otherwise its store page opens, first
        // through a market: link and, when no app handles that, through the web address.
        String appPackageName = "com.vtc.otppay";
        PackageManager manager = context.getPackageManager();
        Intent open = manager.getLaunchIntentForPackage(appPackageName);
        if (open == null) {
            try {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id=" + appPackageName));
                context.startActivity(viewIntent);
            } catch (ActivityNotFoundException anfe) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                context.startActivity(viewIntent);
            }
        } else {
            // The launcher category is added so the launch intent opens the app's main entry.
            open.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(open);
        }
    }

    public static void putPreference(Context context, String value, String key) {
        SharedPreferences pref = context.getSharedPreferences("KEY_PREF", Context.MODE_PRIVATE);
        // Argument order is value before key; apply writes to disk asynchronously, but
        // getPreference sees the value at once.
        pref.edit().putString(key, value).apply();
    }

    public static void addFragment( FragmentActivity activity, Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            // add stacks the fragment over anything already in R.id.container;
            // commitAllowingStateLoss does not throw after state is saved, but the change can be
            // lost if the activity is restored.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }
    }


    /***
     *
     * cover loading screen
     * @param loading
     */
    public static void setLoading(View view, boolean loading) {
        try {
            // The view must contain a child with id loading_vtc; if it does not, the resulting
            // exception is printed and setChildrenEnabled is skipped, so nothing is locked.
            View loadingLayout = view.findViewById(R.id.loading_vtc);
            if (loading)
                loadingLayout.setVisibility(View.VISIBLE);
            else loadingLayout.setVisibility(View.GONE);
            // Disables every descendant while loading so controls behind the overlay ignore taps;
            // the overlay itself is a descendant and is disabled too.
            setChildrenEnabled(!loading, view);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private static void setChildrenEnabled(boolean enabled, View view) {
        final ViewGroup mContainer;
        try {

            // A view that is not a ViewGroup fails this cast, the exception is swallowed and
            // nothing changes.
            mContainer = ((ViewGroup) view);

            // Walks depth first, changing descendants only; the root view passed in keeps its own
            // enabled state.
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                final View mChild = mContainer.getChildAt(i);
                mChild.setEnabled(enabled);
                if (mChild instanceof ViewGroup) {
                    setChildrenEnabled(enabled, mChild);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Same as addFragment except replace removes the fragments currently in R.id.container before
     * adding the new one.
     */
    public static void replaceFragment( FragmentActivity activity, Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }
    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        boolean isNetworkConnected = networkInfo != null && networkInfo.isConnected();

        if (!isNetworkConnected) {
            // The context must be an Activity or this cast throws; the alert has no callback and
            // no dismiss listener, and the method still returns false at once without waiting for
            // it.
            showDialogWithDismissAndCallback((Activity) context
                    , context.getString(R.string.thong_bao)
                    , context.getString(R.string.error_network_connect)
                    , null, null);
        }

        return isNetworkConnected;
    }

    public static String md5(String base) {
        String finalToken = null;
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");

            md.reset();
            // getBytes uses the platform default charset, so the digest depends on it for
            // non-ASCII input.
            byte[] buffer = base.getBytes();
            md.update(buffer);
            byte[] digest = md.digest();

            String hexStr = "";
            for (int i = 0; i < digest.length; i++) {
                // Each byte is split into high and low nibbles, each written as one lowercase hex
                // digit, so leading zeros survive: byte 0x0A gives 0a and the result is always 32
                // characters.
                hexStr += Character.forDigit((digest[i] & 0xf0) >> 4, 16);
                hexStr +=  Character.forDigit(digest[i] & 0x0f, 16);
            }
            finalToken = hexStr;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return finalToken;
    }



    /**
     * Same dialog as showDialogWithDismissListener: one OK button that runs the optional callback
     * and then dismisses, with dismissal forwarded to the optional listener.
     */
    public static void showDialogWithDismissAndCallback(Activity context, String title, String message, final ConfirmCallback callback, DialogInterface.OnDismissListener onDismissListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vtc_dialog_one_button);
        TextView tvTitleDialog = dialog.findViewById(R.id.tvTitleDialog);
        TextView tvMessage = dialog.findViewById(R.id.message);
        TextView btnOK = dialog.findViewById(R.id.btnOK);
        dialog.setOnDismissListener((di)->{
            if(onDismissListener != null) onDismissListener.onDismiss(di);
        });
        tvMessage.setText(message);
        if (!TextUtils.isEmpty(title)) {
            tvTitleDialog.setText(title);
        }
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


}
