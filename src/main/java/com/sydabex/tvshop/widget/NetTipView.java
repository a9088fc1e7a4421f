/*
 * Shows a network-error panel, inflated from a layout, whose retry and back buttons pass clicks to
 * one registered NetTipListener. show makes the panel visible and puts focus on retry, and hide
 * removes it from layout. Clicks made while no listener is set do nothing.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.sydabex.tvshop.R;
import com.qualeria.base.widget.TvRelativeLayout;

public class NetTipView extends TvRelativeLayout implements View.OnClickListener {
    private View retryButton;

    private View backButton;

    private NetTipListener listener;

    public NetTipView(Context context) {
        this(context,null);
    }

    public NetTipView(Context context, AttributeSet attrs) {
        // Every constructor ends in the three-argument one, so initView runs once however the view
        // is created.
        this(context, attrs,-1);
    }

    public NetTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as root makes the layout's views its children, which the
        // findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_net_error,
                this);
        retryButton = findViewById(R.id.btnRetry);
        backButton = findViewById(R.id.btnBack);
        retryButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void show(){
        setVisibility(View.VISIBLE);
        // Focus goes to retry so that a D-pad select right after show triggers a retry.
        retryButton.requestFocus();
    }

    public void hide(){
        setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        if(view == retryButton){
            if(listener!=null){
                listener.onRetry();
            }
        }else if(view == backButton){
            if(listener!=null){
                listener.onBack();
            }
        }
    }

    public void setNetTipListener(NetTipListener listener) {
        this.listener = listener;
    }

    public interface NetTipListener {
        void onRetry();
        void onBack();
    }
}
