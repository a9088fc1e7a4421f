/*
 * LinearLayout whose two-argument addView passes each child and its params to the ScreenAdapter
 * singleton before adding it. Size, padding, margins and text size thus get the screen scale.
 */
package com.qualeria.base.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TvLinearLayout extends LinearLayout {
    public TvLinearLayout(Context context) {
        super(context);
    }

    public TvLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TvLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Adapting runs before super.addView, so the child is laid out with params that are
        // already scaled.
        ScreenAdapter.getInstance().adaptView(child, params);
        super.addView(child, params);
    }
}
