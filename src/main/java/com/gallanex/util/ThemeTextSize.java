/*
 * Resolves a theme attribute to a style, then reads that style's textSize as whole pixels,
 * returning -1 when the style sets no textSize.
 */
package com.gallanex.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class ThemeTextSize {

    public static float getTextSizeFromTheme(Context context, int resid) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(resid,typedValue,true);

        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data,new int[]{android.R.attr.textSize});
        float size = typedArray.getDimensionPixelSize(0,-1);
        typedArray.recycle();
        return size;
    }
}
