/*
 * Shows a loading overlay with the good's name, a speed text and an animated loading indicator.
 * showLoading makes the overlay visible and starts the animation, and hideLoading hides it and
 * stops the animation. A separate toast area is shown or hidden on its own.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.widget.TvRelativeLayout;

public class VideoLoadingView extends TvRelativeLayout {
    private TextView nameText;
    private TextView speedText;
    private View toastLayout;
    private ShopLoadingView loadingProgress;

    public VideoLoadingView(Context context) {
        this(context, null);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_loading, this);
        nameText = (TextView) this.findViewById(R.id.tvLoadingName);
        speedText = (TextView) this.findViewById(R.id.tvLoadingSpeed);
        toastLayout = this.findViewById(R.id.layoutToast);
        loadingProgress = (ShopLoadingView) this.findViewById(R.id.clLoadingProgress);
    }

    public void showLoading(ShopGood good){
        setVisibility(View.VISIBLE);
        loadingProgress.startLoading();
        // A null good leaves the previously shown name in place.
        if(good != null){
            nameText.setText(good.getName());
        }
    }

    /**
     * The speed string is shown as given, with no formatting here.
     */
    public void setSpeed(String speed){
        speedText.setText(speed);
    }

    public void hideLoading(){
        setVisibility(View.GONE);
        loadingProgress.stopLoading();
    }

    public void showToast(){
        toastLayout.setVisibility(View.VISIBLE);
    }

    public void hideToast(){
        toastLayout.setVisibility(View.GONE);
    }
}
