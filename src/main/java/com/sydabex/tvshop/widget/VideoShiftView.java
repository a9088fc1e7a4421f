/*
 * An overlay shown over video playback with two panels: a pause panel with play, back and
 * favourite buttons, and a time-shift panel with a seek bar and a direction icon. The mode field
 * records which panel was last shown, and is -1 after hide(). After setVideoView, showTimeShift
 * starts a handler loop that pulls position and duration from the VideoView every
 * progressIntervalMs while the overlay is visible, and a hide timer that each seek callback pushes
 * back. Seek results and button presses go to a single ShiftListener.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.activity.VideoActivity;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.stats.WeakHandler;
import com.qualeria.base.widget.TvRelativeLayout;

/**
 * 播放暂停窗口
 */
public class VideoShiftView extends TvRelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, TvSeekBar.OnSeekListener {
    private TvSeekBar seekBar;
    private View timeShiftLayout, pauseLayout;
    private ImageView statusIcon, favIcon;
    private View playButton, backButton, favButton, pauseBackground;
    private TextView favText;

    /**
     * Milliseconds before the overlay hides itself after the last show or seek event, and the
     * period of the progress poll.
     */
    private static int hideDelayMs = 5000, progressIntervalMs = 500;
    /**
     * Values stored in mode. They only need to differ from each other and from -1, which means no
     * panel is active.
     */
    private final int modeTimeShift = 1112, modePaused = 1113;
    private final int msgUpdate = 1, msgHide = 2;

    private VideoView videoView;
    private FavTipToast favTipToast;

    /**
     * A msgHide only sets the view GONE and leaves mode as it was. Only hide() resets it to -1.
     */
    private int mode = -1;
    /**
     * True from onSeekBackward or onSeekForward until onSeekFinished. While it is set, the poll
     * skips updating the bar so the user's seek target is not overwritten.
     */
    private boolean seeking = false;

    /**
     * The last positive readings, with -999 until the first one arrives. Because the bar is fed
     * from these, a momentary 0 or -1 from the player (VideoView returns -1 when it has no player)
     * does not reset it.
     */
    private long lastPosition = -999, lastDuration = -999;

    public VideoShiftView(Context context) {
        this(context, null);
    }

    public VideoShiftView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoShiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs in the constructor so every child view field is set before any public method
        // can touch it.
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children to this view, so the
        // findViewById calls below search this overlay.
        LayoutInflater.from(getContext()).inflate(R.layout.window_video_shifit, this);
        timeShiftLayout = findViewById(R.id.layoutTimeShifit);
        pauseLayout = findViewById(R.id.layoutPause);
        seekBar = (TvSeekBar) findViewById(R.id.tvSeekBar);
        statusIcon = (ImageView) findViewById(R.id.ivStatus);
        playButton = findViewById(R.id.btnPlay);
        backButton = findViewById(R.id.btnBack);
        favButton = findViewById(R.id.btnFav);
        favIcon = (ImageView) findViewById(R.id.ivFav);
        favText = (TextView) findViewById(R.id.tvFav);
        pauseBackground = findViewById(R.id.bgPause);
        // One listener object serves all three buttons, and onClick tells them apart by reference.
        seekBar.setOnSeekListener(this);
        playButton.setOnFocusChangeListener(this);
        backButton.setOnFocusChangeListener(this);
        favButton.setOnFocusChangeListener(this);
        playButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
    }

    /**
     * The toast is created on first use and reused afterwards. VideoActivity's overlay is
     * dismissed before it is shown.
     */
    private void showFavTip() {
        if (favTipToast == null) {
            favTipToast = new FavTipToast(getContext());
            FavTipToast.create(getContext(), Toast.LENGTH_SHORT);
        }
        VideoActivity.dismissOverlay();
        favTipToast.show();
    }

    @Override
    public void onSeekBackward() {
        // Setting seeking first stops the poll from moving the bar while the user drags it. The
        // hide timer restarts so the overlay stays up during the seek.
        seeking = true;
        resetHideTimer();
        statusIcon.setVisibility(VISIBLE);
        statusIcon.setImageResource(R.drawable.ic_video_timeshifit_left);
    }

    @Override
    public void onSeekFinished(long p) {
        seeking = false;
        resetHideTimer();
        statusIcon.setVisibility(GONE);
        if (p > videoView.getCurrentPosition()) {
            EventReporter.reportCartEvent(StringDecryptor.decrypt(""));
        } else {
            EventReporter.reportCartEvent(StringDecryptor.decrypt(""));
        }
        if (listener != null) {
            listener.onSeek(p);
        }
    }

    @Override
    public void onSeekForward() {
        seeking = true;
        resetHideTimer();
        statusIcon.setVisibility(VISIBLE);
        statusIcon.setImageResource(R.drawable.ic_video_timeshifit_right);
    }

    public void updateFavorite(boolean has) {
        // The selected state set here is what onClick later toggles, so the icon and text are kept
        // in step with it.
        favButton.setSelected(has);
        if (has) {
            favIcon.setImageResource(R.drawable.bg_video_pause_has_fav);
            favText.setText(StringDecryptor.decrypt(""));
        } else {
            favIcon.setImageResource(R.drawable.bg_video_pause_fav);
            favText.setText(StringDecryptor.decrypt(""));
        }
    }

    public boolean isPaused() {
        return mode == modePaused;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public boolean isNotPaused() {
        // Unlike isPaused, this checks visibility first. A hidden overlay whose mode is still
        // modePaused counts as not paused, and the method returns false only when the overlay is
        // visible and in pause mode.
        if (!isShowing()) {
            return true;
        }
        if (mode == modePaused) {
            return false;
        }
        return true;
    }

    public void showPause(boolean has) {
        // The pause panel stays until hide() or the play button. Both message types are removed
        // below, so no auto-hide or poll from an earlier time-shift survives.
        mode = modePaused;
        pauseBackground.setVisibility(VISIBLE);
        statusIcon.setVisibility(GONE);
        timeShiftLayout.setVisibility(GONE);
        pauseLayout.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        playButton.requestFocus();
        handler.removeMessages(msgUpdate);
        handler.removeMessages(msgHide);
        updateFavorite(has);
        EventReporter.reportCartEvent(StringDecryptor.decrypt(""));
    }

    public void showTimeShift() {
        // Call setVideoView first, because the poll does nothing while videoView is null.
        mode = modeTimeShift;
        statusIcon.setVisibility(GONE);
        pauseLayout.setVisibility(GONE);
        timeShiftLayout.setVisibility(VISIBLE);
        pauseBackground.setVisibility(GONE);
        setVisibility(VISIBLE);
        timeShiftLayout.requestFocus();
        // resetHideTimer below removes any queued msgHide, including this one if it has not run
        // yet, and posts a single delayed hide. The msgUpdate starts the poll loop, which re-posts
        // itself.
        handler.sendEmptyMessage(msgHide);
        handler.sendEmptyMessage(msgUpdate);
        resetHideTimer();
    }

    public void hide() {
        // Removing msgUpdate ends the poll loop, and removing msgHide cancels any pending
        // auto-hide.
        setVisibility(GONE);
        handler.removeMessages(msgHide);
        handler.removeMessages(msgUpdate);
        mode = -1;
    }

    public void resetHideTimer() {
        // Removing before posting keeps at most one hide pending. Each call moves the deadline to
        // now plus hideDelayMs; for example, seek events at 0 s and 3 s hide the overlay at 8 s.
        handler.removeMessages(msgHide);
        handler.sendEmptyMessageDelayed(msgHide, hideDelayMs);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            if (listener != null) {
                listener.onPauseBackClick();
            }
        } else if (v == playButton) {
            hide();
            if (listener != null) {
                listener.onPausePlayClick();
            }
        } else if (v == favButton) {
            // The selection flips locally first, so the listener receives the new state. The tip
            // appears only when the item becomes selected.
            favButton.setSelected(!favButton.isSelected());
            if (favButton.isSelected()) {
                favIcon.setImageResource(R.drawable.bg_video_pause_has_fav);
                favText.setText(StringDecryptor.decrypt(""));
                showFavTip();
            } else {
                favText.setText(StringDecryptor.decrypt(""));
                favIcon.setImageResource(R.drawable.bg_video_pause_fav);
            }
            if (listener != null) {
                listener.onFavoriteToggle(favButton.isSelected());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing this stops the poll from using a detached player. setVideoView must be called
        // again before the next seek.
        super.onDetachedFromWindow();
        videoView = null;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        // The bar's range and position are set straight away, so it is valid before the first poll
        // arrives.
        seekBar.setMaxProgress(this.videoView.getDuration(), this.videoView.getCurrentPosition());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The focused button grows to 1.4 times its size, and it animates back to 1 when it
            // loses focus.
            v.animate().scaleX(1.4f).scaleY(1.4f).start();
        } else {
            v.animate().scaleX(1f).scaleY(1f).start();
        }
    }

    private WeakHandler handler = new WeakHandler(VideoShiftView.this) {
        @Override
        public void dispatch(Object owner, Message msg) {
            // The weak handler supplies its owner, and the overlay is touched only while that
            // owner is non-null.
            if (owner != null) {
                if (msg.what == msgHide) {
                    setVisibility(GONE);
                } else if (msg.what == msgUpdate) {
                    // The loop re-posts only while the overlay is visible and a player is set.
                    // After the auto-hide sets it GONE, the next update is not re-posted and
                    // polling stops until showTimeShift.
                    if (getVisibility() == VISIBLE && videoView != null) {
                        if (!seeking) {
                            long p = videoView.getCurrentPosition();
                            long d = videoView.getDuration();
                            // Non-positive readings keep the previous values. For example, a -1
                            // from a player that is still preparing leaves lastPosition where it
                            // was.
                            if (p > 0) {
                                lastPosition = p;
                            }
                            if (d > 0) {
                                lastDuration = d;
                            }
                            seekBar.setMaxProgress(lastDuration, lastPosition);
                        }
                        // The message is still re-posted while seeking, so updates resume as soon
                        // as seeking is cleared.
                        sendEmptyMessageDelayed(msgUpdate, progressIntervalMs);
                    }
                }
            }
        }
    };

    private ShiftListener listener;

    /**
     * This overloads View.setOnClickListener with a ShiftListener parameter rather than replacing
     * it. It holds a single listener, and a later call replaces the earlier one.
     */
    public void setOnClickListener(ShiftListener l) {
        listener = l;
    }

    public static interface ShiftListener {
        void onSeek(long to);

        void onFavoriteToggle(boolean bool);

        void onPauseBackClick();

        void onPausePlayClick();
    }
}
