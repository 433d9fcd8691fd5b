/*
 * Builds a Typeface from a path inside the app's assets; Android throws a RuntimeException when
 * the file can't be read as a font.
 */
package c.mpayments.android.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces shipped in the assets.
 */
public class FontLoader {
    public static Typeface loadFont(Context context, String fileName) {
        return Typeface.createFromAsset(context.getAssets(), fileName);
    }
}
