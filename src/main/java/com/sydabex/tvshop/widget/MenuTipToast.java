/*
 * A toast that shows a fixed menu tip in its own text view near the bottom end corner; dismiss
 * hides it early.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.sydabex.tvshop.R;

/**
 * 菜单键的提示，按键后即消失
 */
public class MenuTipToast extends Toast {

    public MenuTipToast(Context context) {
        super(context);
        TextView tipText = new TextView(context);
        tipText.setText(R.string.video_menu_tip);
        tipText.setTextColor(0xFFFFFFFF);
        tipText.setBackgroundColor(0xCC000000);
        tipText.setPadding(30, 15, 30, 15);
        setView(tipText);
        // END follows the layout direction, and the offsets move the toast 60 pixels in from that
        // corner on each axis.
        setGravity(Gravity.BOTTOM | Gravity.END, 60, 60);
    }

    public static MenuTipToast create(Context context, int duration) {
        MenuTipToast toast = new MenuTipToast(context);
        toast.setDuration(duration);
        return toast;
    }

    public void dismiss() {
        cancel();
    }
}
