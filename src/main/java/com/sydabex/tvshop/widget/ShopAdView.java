/*
 * Bottom-aligned ad overlay driven by playback callbacks from PlaybackEventLayout. When a
 * different channel starts, it looks up that channel's ad in ChannelAdCache. It then either clears
 * its children when none is cached or replaces them with one image sized to the ad. Stopping
 * playback clears the overlay, and showSupportAd can swap in another ad image at any time. The
 * channel field remembers the last started channel, so repeated starts with it do nothing.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.bean.ShopADList;
import com.qualeria.base.bean.SupportAD;
import com.qualeria.base.cache.ChannelAdCache;
import com.qualeria.base.stats.ImageLoader;

public class ShopAdView extends PlaybackEventLayout {
    private LiveChannel channel;
    private ShopADList.ChannelAD channelAd;

    public ShopAdView(Context context) {
        this(context,null);
    }

    public ShopAdView(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public ShopAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        channelAd = null;
        init();
    }

    private void showChannelAd(ShopADList.ChannelAD channelAD) {
        if(channelAD!=null){
            ImageView ad = new ImageView(getContext());
            // The ad's own width and height become the image's pixel size, and the same values go
            // to displayResized.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(channelAD.getWidth(),channelAD.getHeight());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // FIT_XY stretches the image to fill that box without keeping its aspect ratio.
            ad.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(ad,layoutParams);
            ImageLoader.getInstance().displayResized(ad,channelAD.getUrl(),channelAD.getWidth(),channelAD.getHeight());
        }
    }

    private void init() {
    }

    @Override
    public void onChannelStart(LiveChannel liveChannel) {
        super.onChannelStart(liveChannel);
        // Channels are compared by reference, so restarting the same LiveChannel object leaves the
        // current ad as it is.
        if(liveChannel!=null && (channel == null||channel !=liveChannel)){
            channel = liveChannel;
            ShopADList.ChannelAD channelAD = ChannelAdCache.getInstance().findChannelAD(liveChannel.getId());
            if(channelAD==null){
                removeAllViews();
            }else if(channelAd==null || TextUtils.isEmpty(channelAd.getId()) || !channelAd.getId().equals(channelAD.getId())){
                removeAllViews();
                showChannelAd(channelAD);
            }
        }
    }


    public void showSupportAd(SupportAD supportAD){
        if(supportAD!=null){
            // Clearing first keeps at most one ad image in the overlay.
            removeAllViews();
            ImageView ad = new ImageView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(supportAD.getWidth(),supportAD.getHeight());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ad.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(ad,layoutParams);
            ImageLoader.getInstance().displayResized(ad,supportAD.getImageUrl(),supportAD.getWidth(),supportAD.getHeight());
        }
    }

    @Override
    public void onPlayStop() {
        super.onPlayStop();
        // channel is not reset here, so a later start of the same LiveChannel object will not
        // bring its ad back.
        removeAllViews();
    }
}
