/*
 * A SurfaceView that plays a URL through IjkMediaPlayer and reports playback events and stalls to
 * a PlayerListener. setPlayUrl stores the URL, and once surfaceCreated has supplied a holder it
 * discards any old player, builds a new one, starts async preparation and starts a 500 ms
 * PollingHandler loop. If the URL arrives before the surface, surfaceCreated replays it. onInfo
 * records the buffering state that checkStall passes to a BufferingMonitor, while a separate check
 * times out a start that takes too long. surfaceDestroyed releases the player and clears the URL,
 * so a new URL must be set after it.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.tracking.BufferingMonitor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.stats.DeviceInfo;
import com.qualeria.base.stats.Logger;
import com.qualeria.base.widget.ScreenAdapter;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoView extends SurfaceView
        implements
        SurfaceHolder.Callback,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = StringDecryptor.decrypt("");

    private Context context;
    private PlayerListener listener;

    /**
     * 播放器宽度
     */
    private int videoWidth = 1280;

    /**
     * 播放器高度
     */
    private int videoHeight = 720;

    /**
     * 当前surfaceHolder
     */
    private SurfaceHolder surfaceHolder = null;

    /**
     * 媒体播放器
     */
    private IjkMediaPlayer mediaPlayer = null;

    /**
     * 播放的链接
     */
    private String playUrl;

    /**
     * 暂停
     */
    private boolean paused = false;

    private BufferingMonitor stallDetector;

    private Handler handler;

    /**
     * Set true when setPlayUrl arms playback and false by disableListener. While it is false, the
     * poll keeps rescheduling itself without checking for stalls.
     */
    private boolean active = false;

    /**
     * The last of the buffering-start, buffering-end or rendering-start info codes, or -1 before
     * any arrives.
     */
    private int bufferState = -1;

    /**
     * Gates onPlayError, the monitor-based stall report and onPlayStart. The startup-timeout
     * report and the other callbacks ignore it.
     */
    private boolean listenerEnabled = false;

    /**
     * Wall-clock time when prepareAsync was issued, and 0 once prepared or stopped. A nonzero
     * value means the player is still waiting to start.
     */
    private long lastStartTime = 0;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        stallDetector = new BufferingMonitor();
        getHolder().addCallback(this);
        videoWidth = ScreenAdapter.getInstance().getScreenWidth();
        videoHeight = ScreenAdapter.getInstance().getScreenHeight();
        // Fixing the buffer at screen size means the decoded picture is scaled to fill the screen
        // whatever the video's own size.
        getHolder().setFixedSize(videoWidth, videoHeight);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        getHolder().setSizeFromLayout();
        // Created once here, while the poll itself starts only in setPlayUrl.
        handler = new PollingHandler(this);
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive. While the view exists, the
     * loop re-posts itself every 500 ms whether or not the view is active, and only
     * removeMessages(1) in release or setPlayUrl stops it.
     */
    static class PollingHandler extends Handler {

        private final WeakReference<VideoView> viewRef;

        public PollingHandler(VideoView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() != null) {
                if (!viewRef.get().active) {
                    removeMessages(1);
                    sendEmptyMessageDelayed(1, 500);
                } else {
                    if (msg.what == 1) {
                        viewRef.get().checkStall();
                        removeMessages(1);
                        sendEmptyMessageDelayed(1, 500);
                    }
                }
            }
        }
    }

    /**
     * 卡顿检测
     */
    private void checkStall() {
        // Two checks, with status 3 as the result. First, if the player exists, is not playing,
        // and more than BufferingMonitor.timeoutMs has passed since prepareAsync without
        // onPrepared clearing lastStartTime, it reports at once, even with the listener disabled.
        // Otherwise it asks the monitor about the current bufferState and reports only when
        // enabled. The first case repeats on every 500 ms poll until the player starts.
        if (paused) {
            return;
        }
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && lastStartTime != 0
                && System.currentTimeMillis() - lastStartTime > BufferingMonitor.timeoutMs) {
            if (listener != null) {
                listener.onStatus(3);
            }
            Logger.info(TAG, StringDecryptor.decrypt(""));
        } else {
            if (stallDetector.isStalled(bufferState)) {
                if (listener != null && listenerEnabled) {
                    Logger.info(TAG, StringDecryptor.decrypt(""));
                    listener.onStatus(3);
                }
            }
        }
    }

    public void enableListener() {
        listenerEnabled = true;
    }

    public void disableListener() {
        // Clearing active as well means the poll idles without stall checks until the next
        // setPlayUrl.
        active = false;
        listenerEnabled = false;
    }

    public void pausePlayback() {
        // This does nothing when no player exists, and in that case paused is left unchanged.
        if (mediaPlayer != null) {
            paused = true;
            mediaPlayer.pause();
        }
    }

    public void resumePlayback() {
        if (mediaPlayer != null) {
            paused = false;
            mediaPlayer.start();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // The player is stopped only while it is playing, and clearing lastStartTime then
            // keeps the startup timeout from firing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                lastStartTime = 0;
            }
        }
    }

    public void clearPlayUrl() {
        playUrl = null;
    }

    /**
     * 释放
     */
    public void release() {
        // The player is stopped, reset and released in that order. An exception is only printed,
        // so the poll removal and URL clearing below still run.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handler.removeMessages(1);
        clearPlayUrl();
    }

    public long getCurrentPosition() {
        // Returns -1 without a player, and VideoShiftView's poll ignores non-positive values.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : -1;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : -1;
    }

    public long getSpeed() {
        return mediaPlayer != null ? mediaPlayer.getTcpSpeed() : 0;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (listener != null) {
            listener.onPlayCompletion();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Errors reach the listener only when enabled. Returning false tells the player the error
        // was not handled here.
        Logger.debug(TAG, StringDecryptor.decrypt("") + what + StringDecryptor.decrypt("") + extra);
        if (listener != null && listenerEnabled) {
            listener.onPlayError(what, extra);
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        Logger.debug(TAG, StringDecryptor.decrypt("") + what + StringDecryptor.decrypt("") + extra);
        // Only these three codes change bufferState. Every info code, with the current playing
        // flag, still goes to the listener.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START ||
                what == IMediaPlayer.MEDIA_INFO_BUFFERING_END ||
                what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            bufferState = what;
        }
        if (listener != null) {
            boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
            listener.onPlayInfo(what, playing);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, the view takes whatever size the parent offers and ignores the
        // video's aspect ratio.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Playback starts as soon as preparation finishes, and clearing lastStartTime ends the
        // startup-timeout check.
        mp.start();
        lastStartTime = 0;
        if (listener != null) {
            listener.onPlayPrepared();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        Logger.debug(TAG, StringDecryptor.decrypt("") + width + StringDecryptor.decrypt("") + height);
        // The reported video size is not used. It only reapplies the screen-sized buffer, for
        // nonzero sizes while a surface exists.
        if (width != 0 && height != 0) {
            if (surfaceHolder != null) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
        }
    }

    public void setCurPosition(long curPostion) {
        // Seeks are ignored unless the player is playing, so calls during preparation or pause
        // have no effect.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(curPostion);
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 播放，通过IjkMediaPlayer
     *
     * @param playUrl
     */
    public void setPlayUrl(String playUrl) {
        handler.removeMessages(1);
        clearPlayUrl();
        this.playUrl = playUrl;
        // Without a surface, the URL is only stored, and surfaceCreated calls back here with it.
        if (surfaceHolder != null) {
            Uri uri = Uri.parse(playUrl);
            lastStartTime = 0;
            // Each call discards the previous player and builds a new one, rather than resetting
            // it.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            try {
                // A flag shared through BaseApplication, so the native libraries are loaded only
                // once across both video views.
                if (!BaseApplication.ready) {
                    BaseApplication.ready = true;
                    IjkMediaPlayer.loadLibrariesOnce(null);
                    IjkMediaPlayer.native_profileBegin(StringDecryptor.decrypt(""));
                }
                paused = false;
                mediaPlayer = new IjkMediaPlayer();
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 842225234L); // SDL_FCC_RV32
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 1);
                // This option is set to 0 only when the device model matches the given string, and
                // to 1 otherwise.
                if (StringDecryptor.decrypt("").equals(DeviceInfo.getInstance().getModel())) {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 0);
                } else {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 1);
                }
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                getHolder().setFixedSize(videoWidth, videoHeight);
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.prepareAsync();
                // Stamped after prepareAsync so checkStall can time the start.
                lastStartTime = System.currentTimeMillis();
                // Arming happens only if every call above succeeded. After an exception these
                // fields keep their earlier values, which decides whether onPlayStart fires below.
                active = true;
                stallDetector.reset();
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 500);
                enableListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null && listenerEnabled) {
                listener.onPlayStart();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {
        // Reapplies the screen-sized buffer and relayouts for any nonzero size while a holder is
        // held.
        if (width != 0 && height != 0) {
            if (this.surfaceHolder != null) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // This is where a URL given before the surface existed starts playing.
        this.surfaceHolder = surfaceHolder;
        getHolder().setFixedSize(videoWidth, videoHeight);
        if (!TextUtils.isEmpty(playUrl)) {
            setPlayUrl(playUrl);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the holder first makes later setPlayUrl calls only store the URL. release also
        // clears the URL, so a recreated surface does not replay it.
        Logger.debug(TAG, StringDecryptor.decrypt(""));
        this.surfaceHolder = null;
        release();
    }

    /**
     * In this class, onStatus is only ever called with 3, for a stall or a start that timed out.
     */
    public interface PlayerListener {
        void onStatus(int state);

        void onPlayError(int what, int extra);

        void onPlayInfo(int what, boolean playing);

        void onPlayStart();

        void onPlayPrepared();

        void onPlayCompletion();
    }
}
