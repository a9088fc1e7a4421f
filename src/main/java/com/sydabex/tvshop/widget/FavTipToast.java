/*
 * A toast that shows a fixed favourite tip in its own text view, centred on screen.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.sydabex.tvshop.R;

/**
 * 收藏成功的提示
 */
public class FavTipToast extends Toast {

    public FavTipToast(Context context) {
        super(context);
        TextView tipText = new TextView(context);
        tipText.setText(R.string.video_fav_tip);
        // White text on black with alpha 0xCC, about 80% opaque; the padding is in pixels.
        tipText.setTextColor(0xFFFFFFFF);
        tipText.setBackgroundColor(0xCC000000);
        tipText.setPadding(30, 15, 30, 15);
        setView(tipText);
        setGravity(Gravity.CENTER, 0, 0);
    }

    public static FavTipToast create(Context context, int duration) {
        FavTipToast toast = new FavTipToast(context);
        // duration takes Toast's usual short or long values.
        toast.setDuration(duration);
        return toast;
    }
}
