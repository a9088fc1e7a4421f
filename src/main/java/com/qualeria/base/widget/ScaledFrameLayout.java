/*
 * FrameLayout that rescales each child added through this two-argument addView with the shared
 * ScreenAdapter before adding it. Children added through other overloads are not rescaled.
 */
package com.qualeria.base.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ScaledFrameLayout extends FrameLayout {

    public ScaledFrameLayout(Context context) {
        super(context);
    }

    /**
     * 动态contenter要让生效
     * @param child
     * @param params
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        ScreenAdapter.getInstance().adaptView(child, params);
        super.addView(child, params);
    }
}
