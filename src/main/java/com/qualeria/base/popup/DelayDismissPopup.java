/*
 * Popup window tied to an anchor ViewGroup, whose context serves as the popup's context, and able
 * to close itself after a delay. dismissDelayed posts one shared Runnable on the handler; when it
 * fires, it dismisses the popup and then calls the onAutoDismiss hook with the last delay. Every
 * dismiss, manual or timed, first cancels the pending task. Showing and dismissing are both
 * skipped while the host Activity is finishing. Subclasses can override onMessage to receive
 * messages sent to the handler.
 */
package com.qualeria.base.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class DelayDismissPopup extends PopupWindow{
    private ViewGroup anchorView;
    private long delayMillis = 1000L;
    private Handler handler;

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {

            // When the host Activity is finishing the whole task is skipped, so onAutoDismiss is
            // not called either.
            if(getContext() instanceof Activity && ((Activity) getContext()).isFinishing()){
                return;
            }

            dismiss();

            onAutoDismiss(delayMillis);
        }
    };

    public DelayDismissPopup(ViewGroup parent, int width, int height) {
        this.anchorView = parent;
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        // Created on the constructing thread, so that thread must have a Looper; every message it
        // receives is passed to onMessage.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                onMessage(msg);
            }
        };

    }

    public void dismissDelayed(long delayMillis) {
        this.delayMillis = delayMillis;
        // Removes any earlier pending task first, so repeated calls restart the timer instead of
        // queuing several dismissals.
        cancelDelayedDismiss();
        if (handler == null) {
            handler = new Handler();
        }

        handler.postDelayed(dismissTask, this.delayMillis);
    }


    protected void onMessage(Message msg) {
    }

    public void onAutoDismiss(long delayMillis) {
    }


    public void showAtAnchor() {
        Context context = getContext();
        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing() && !isShowing()) {
                try {
                    showAtLocation(anchorView, Gravity.START|Gravity.TOP,0,0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Context getContext() {
        return anchorView.getContext();
    }

    @Override
    public void dismiss() {

        try {
            cancelDelayedDismiss();

            if (isShowing()) {
                // A non-Activity context makes this cast throw; the catch below swallows it and
                // the popup stays shown.
                Activity activity = (Activity)getContext();

                if(activity==null || activity.isFinishing()){
                    return ;
                }
                super.dismiss();
            }

        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public void cancelDelayedDismiss() {
        if (handler != null) {
            handler.removeCallbacks(dismissTask);
        }
    }
}
