/*
 * Loading indicator that inflates a layout and spins its play icon with a repeating rotation. The
 * rotation starts as soon as the view is built. startLoading and stopLoading restart and halt that
 * same animation object.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.sydabex.tvshop.R;
import com.qualeria.base.widget.TvRelativeLayout;

public class ShopLoadingView extends TvRelativeLayout {

    private ImageView playIcon;

    private Animation rotateAnimation;

    public ShopLoadingView(Context context) {
        this(context,null);
    }

    public ShopLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shop_loading,
                this);
        playIcon = (ImageView) findViewById(R.id.ivPlay);


        // The pivot sits at 40% of the icon's width and 50% of its height, so the icon turns
        // slightly left of its centre.
        rotateAnimation = new RotateAnimation(0,360,
                Animation.RELATIVE_TO_SELF,0.4f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setFillAfter(true);
        // Each turn takes 800 ms, speeding up through the turn, after a 100 ms start offset.
        rotateAnimation.setDuration(800);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        // At 800 ms a turn, Integer.MAX_VALUE repeats do not end within any practical running
        // time.
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        rotateAnimation.setStartOffset(100);
        playIcon.startAnimation(rotateAnimation);
    }

    public void startLoading(){
        rotateAnimation.start();
    }

    public void stopLoading(){
        rotateAnimation.cancel();
        // Resetting after cancel returns the animation to its start, so a later startLoading
        // begins again from 0 degrees.
        rotateAnimation.reset();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
}
