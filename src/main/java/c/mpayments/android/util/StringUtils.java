package c.mpayments.android.util;

import android.text.TextUtils;

public class StringUtils {
    /** Holds something besides white space. */
    public static boolean isValid(String text) {
        // trim() first, so a text of only blanks counts as empty.
        return text != null && !TextUtils.isEmpty(text.trim());
    }
}
