/*
 * Shows a playback error panel that counts down and then asks the host to retry. show makes the
 * panel visible and starts a five-second countdown. Each second a Handler message decrements
 * remainingSeconds, updates the time text and reschedules itself, until ErrorCallback.onRetry runs
 * at zero. hide cancels the pending message, and clicking the back button calls onRetry at once.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.widget.TvRelativeLayout;

public class VideoErrorView extends TvRelativeLayout implements View.OnClickListener {

    private TextView backButton;
    private TextView timeText;
    private ErrorCallback callback;
    private Handler countdownHandler;

    private final int intervalMs = 1000;
    /**
     * Message code identifying the countdown tick in the Handler queue.
     */
    private final int retryMessage = 181110;
    private final int countdownSeconds = 5;
    private int remainingSeconds = 5;


    public VideoErrorView(Context context) {
        this(context, null);
    }

    public VideoErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        countdownHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Ticks are ignored while the view is not visible, which ends the chain because no
                // new tick is queued.
                if(msg.what == retryMessage && getVisibility() == View.VISIBLE){
                    remainingSeconds--;
                    // Starting from show at time 0, the text reads 4 after one second and 0 after
                    // five seconds, when onRetry is called.
                    timeText.setText(remainingSeconds + StringDecryptor.decrypt("k9Hh"));
                    if(remainingSeconds > 0){
                        countdownHandler.sendEmptyMessageDelayed(retryMessage, intervalMs);
                    } else {
                        if(callback != null){
                            callback.onRetry();
                        }
                    }
                }
            }
        };
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_error, this);
        backButton = (TextView) findViewById(R.id.btnBack);
        timeText = (TextView) findViewById(R.id.tvTime);
        backButton.setOnClickListener(this);
    }

    public void startCountdown(){
        // Clearing any pending tick first stops repeated show calls from running two chains that
        // would count down twice as fast.
        countdownHandler.removeMessages(retryMessage);
        remainingSeconds = countdownSeconds;
        countdownHandler.sendEmptyMessageDelayed(retryMessage, intervalMs);
    }

    public void stopCountdown(){
        countdownHandler.removeMessages(retryMessage);
    }

    public void show(){
        setVisibility(View.VISIBLE);
        startCountdown();
    }

    public void hide(){
        setVisibility(View.GONE);
        stopCountdown();
    }

    @Override
    public void onClick(View view) {
        if(callback != null){
            callback.onRetry();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == View.VISIBLE){
            // Focus goes to the back button whenever the panel becomes visible, so a D-pad press
            // can trigger it.
            backButton.requestFocus();
        }
    }

    public void setCallback(ErrorCallback callback){
        this.callback = callback;
    }

    public interface ErrorCallback{
        void onRetry();
    }
}
