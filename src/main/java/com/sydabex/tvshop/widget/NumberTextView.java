/*
 * Text view that swaps its typeface for a font loaded from the app's assets on every constructor
 * path, since each constructor ends in the three-argument one.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.sydabex.tvshop.StringDecryptor;

public class NumberTextView extends AppCompatTextView {
    public NumberTextView(Context context) {
        this(context,null);
    }

    public NumberTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface();
    }

    private void initTypeface() {
        // A new Typeface is created from assets for each instance, from the path
        // StringDecryptor.decrypt returns.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),StringDecryptor.decrypt("")));
    }
}
