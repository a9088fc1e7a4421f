/*
 * RelativeLayout that scales children added through addView(View, LayoutParams) with the shared
 * ScreenAdapter, and still reports a size when measuring fails.
 */
package com.qualeria.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class TvRelativeLayout extends RelativeLayout {
    public TvRelativeLayout(Context context) {
        this(context, null);
    }

    public TvRelativeLayout(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor.
        this(context, attrs, -1);
    }

    public TvRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        ScreenAdapter.getInstance().adaptView(child, params);
        super.addView(child, params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }catch (Exception e){
            e.printStackTrace();
            // Fallback size: for EXACTLY or AT_MOST specs, getDefaultSize returns the spec size,
            // and for UNSPECIFIED it returns 0, so a measured size is still set after an
            // exception.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        }
    }
}
