/*
 * Loads aller_bd.ttf from the app's assets in its only constructor, the one used for XML
 * inflation, so every instance gets it.
 */
package com.jalretor.india.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's bold asset font.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "aller_bd.ttf"));
    }
}
