/*
 * Converts sp and dp sizes to pixels with the display metrics of the context's resources.
 */
package com.mimebex.sdk.base.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes in pixels for this screen.
 */
public class DisplayUtils {
    public static float spToPx(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Rounds to the nearest whole pixel: 1.5 dp at density 1.0 gives 2. spToPx keeps the fraction
     * and also follows the user's font scale.
     */
    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
