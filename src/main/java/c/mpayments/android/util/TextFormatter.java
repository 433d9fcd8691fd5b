/*
 * Wraps a string in one span that swaps the paint's typeface for the static one. With no typeface
 * set, or with null text, the input comes back as it is.
 */
package c.mpayments.android.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Text in the typeface set for right-to-left scripts (setTypeface), which older systems lack;
 * unchanged when none is set.
 */
public class TextFormatter {
    /**
     * Shared by every caller. The span reads this field when it measures or draws, not when format
     * runs, so a later setTypeface also changes text already formatted.
     */
    private static Typeface typeface;

    public static void setTypeface(Typeface face) {
        typeface = face;
    }

    public static CharSequence format(String text) {
        if (typeface == null || text == null) {
            return text;
        }
        SpannableString styled = new SpannableString(text);
        // Both states are overridden so that measured widths match the drawn glyphs.
        styled.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }
}
