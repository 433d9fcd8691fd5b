package com.mimebex.sdk.base.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view as tall as it is wide, for the cells of the picture grid.
 */
public class MyImageView extends ImageView {
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both, so the height follows the width and the cell stays
        // square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
