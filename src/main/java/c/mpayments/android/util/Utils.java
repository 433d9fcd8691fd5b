package c.mpayments.android.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.util.TypedValue;

import c.mpayments.android.dto.AndroidPackageInfoDTO;
import c.mpayments.android.dto.AndroidServiceInfoDTO;

import java.util.List;

public class Utils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 1.5 dp at density 1.5 is 2.25, so 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** 4 to 8 digits. */
    public static boolean isValidPin(String pin) {
        return pin != null && pin.matches("\\d{4,8}");
    }

    /** The number without spaces, dashes, dots and brackets. */
    public static String cleanPhoneNumber(String number) {
        // Null gives an empty string, never null. "+" is kept, so isValidPhoneNumber can still see
        // it.
        return number == null ? "" : number.replaceAll("[\\s\\-.()/]", "");
    }

    /** A cleaned number: digits, with "+" in front at most, 6 to 15 of them. */
    public static boolean isValidPhoneNumber(String number) {
        // Only digits are counted: "+84912345678" has 11 and passes.
        return number != null && number.matches("\\+?\\d{6,15}");
    }

    /**
     * The number in international form without "+" (84912345678), the country taken from this
     * device's MCC; null when that country's prefix is not known.
     */
    public static String normalizeMsisdn(String number) {
        String prefix;
        try {
            // A missing or non-numeric MCC ends the same way as an unknown country: null.
            prefix = LocaleResolver.getPhonePrefix(Integer.parseInt(DeviceInfo.getMcc()));
        } catch (NumberFormatException e) {
            prefix = null;
        }
        if (prefix == null) {
            return null;
        }
        // code is the prefix without its first character.
        String code = prefix.substring(1);
        String clean = cleanPhoneNumber(number);
        // With code "84": "+84912345678" and "0084912345678" lose the "+" or "00". "0912345678"
        // becomes "84912345678" and "912345678" gets "84" in front. An empty number gives just
        // "84".
        if (clean.startsWith("+")) {
            return clean.substring(1);
        }
        if (clean.startsWith("00")) {
            return clean.substring(2);
        }
        if (clean.startsWith("0")) {
            return code + clean.substring(1);
        }
        return clean.startsWith(code) ? clean : code + clean;
    }

    /** Puts the received SMS into the device's inbox, unread. */
    public static void saveSms(ContentResolver resolver, SmsMessage[] messages, String body) {
        ContentValues values = new ContentValues();
        // The first part gives sender and time, so messages must hold at least one.
        values.put("address", messages[0].getOriginatingAddress());
        values.put("body", body);
        values.put("date", messages[0].getTimestampMillis());
        values.put("read", 0);
        // 1 is the SMS provider's type for a received message.
        values.put("type", 1);
        resolver.insert(Uri.parse("content://sms/inbox"), values);
    }

    /** The index of the service's package at that price, or -1. */
    public static int findPackageIndex(Double price, AndroidServiceInfoDTO serviceInfo) {
        List<AndroidPackageInfoDTO> packages = serviceInfo.getPackages();
        for (int i = 0; packages != null && price != null && i < packages.size(); i++) {
            // Double.equals compares exactly, so the price must match to the last bit.
            if (price.equals(packages.get(i).getPrice())) {
                return i;
            }
        }
        return -1;
    }
}
