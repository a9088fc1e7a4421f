/*
 * The TextureView counterpart of VideoView. It plays through IjkMediaPlayer into a Surface built
 * from the view's SurfaceTexture and reports to a TextureListener. setPlayUrl builds the player
 * once and after that reuses it with stop and reset, and a 500 ms TextureHandler loop drives
 * checkStall. During buffering, checkStall passes the current position to a KeyPressDetector. When
 * the texture is destroyed the player is released but the URL is kept, so playback of that URL
 * restarts when a new texture becomes available.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.tracking.KeyPressDetector;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.stats.Logger;
import com.qualeria.base.widget.ScreenAdapter;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoView2 extends TextureView
        implements
        TextureView.SurfaceTextureListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = StringDecryptor.decrypt("");

    private Context context;
    private TextureListener listener;

    /**
     * 播放器宽度
     */
    private int videoWidth = 1280;

    /**
     * 播放器高度
     */
    private int videoHeight = 720;

    /**
     * 当前surface
     */
    private Surface surface = null;
    /**
     * Kept so onSurfaceTextureSizeChanged can tell whether the framework handed over a different
     * texture.
     */
    private SurfaceTexture surfaceTexture = null;

    /**
     * 媒体播放器
     */
    private IjkMediaPlayer mediaPlayer = null;

    /**
     * 播放的链接
     */
    private String playUrl;

    private KeyPressDetector stallDetector;

    private Handler handler;

    /**
     * Set true by setPlayUrl and never cleared in this class. Until then, the poll only
     * reschedules itself.
     */
    private boolean active = false;

    /**
     * The last of the buffering-start, buffering-end or rendering-start info codes, or -1 before
     * any arrives.
     */
    private int bufferState = -1;

    /**
     * Gates onPlayError, the stall report and onPlayStart.
     */
    private boolean listenerEnabled = false;

    public VideoView2(Context context) {
        this(context, null);
    }

    public VideoView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        stallDetector = new KeyPressDetector();
        videoWidth = ScreenAdapter.getInstance().getScreenWidth();
        videoHeight = ScreenAdapter.getInstance().getScreenHeight();
        setSurfaceTextureListener(this);
        handler = new TextureHandler(this);
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive. While the view exists, the
     * loop re-posts every 500 ms, and only removeMessages(1) in release or setPlayUrl stops it.
     */
    static class TextureHandler extends Handler {

        private final WeakReference<VideoView2> viewRef;

        public TextureHandler(VideoView2 view) {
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
        // Only while the last info code was buffering-start does each poll pass the current
        // position to the detector. When the detector returns true, status 3 is sent, provided the
        // listener is enabled.
        if (bufferState == IMediaPlayer.MEDIA_INFO_BUFFERING_START &&
                stallDetector.registerKey(getCurrentPosition())) {
            if (listener != null && listenerEnabled) {
                listener.onStatus(3);
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void enableListener() {
        listenerEnabled = true;
    }

    public void clearPlayUrl() {
        playUrl = null;
    }

    /**
     * 释放
     */
    public void release() {
        // The player is stopped, detached from the surface and released, but the Surface is kept;
        // onSurfaceTextureDestroyed releases it. Exceptions are only printed.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.setSurface(null);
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
        // Returns -1 without a player, which is also what checkStall passes on in that case.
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
        Logger.debug(TAG, StringDecryptor.decrypt("") + what + StringDecryptor.decrypt("") + extra);
        if (listener != null && listenerEnabled) {
            listener.onPlayError(what, extra);
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Only bufferState is updated. Unlike VideoView, info codes are not forwarded to the
        // listener.
        Logger.debug(TAG, StringDecryptor.decrypt("") + what + StringDecryptor.decrypt("") + extra);
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START ||
                what == IMediaPlayer.MEDIA_INFO_BUFFERING_END ||
                what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            bufferState = what;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Playback starts as soon as preparation completes.
        mp.start();
        if (listener != null) {
            listener.onPlayPrepared();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // The video size is only logged. Sizing comes entirely from onMeasure.
        Logger.debug(TAG, StringDecryptor.decrypt("") + width + StringDecryptor.decrypt("") + height);
    }

    public void setCurPosition(long curPostion) {
        // Seeks are ignored unless the player is playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(curPostion);
        }
    }

    public void setListener(TextureListener listener) {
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
        // Without a surface the URL is only stored, and onSurfaceTextureAvailable calls back here
        // with it.
        if (surface != null) {
            Uri uri = Uri.parse(playUrl);
            // The first call creates the player and registers this view as its listener. Later
            // calls stop and reset that player so it can take a new data source.
            if (mediaPlayer == null) {
                if (!BaseApplication.ready) {
                    BaseApplication.ready = true;
                    IjkMediaPlayer.loadLibrariesOnce(null);
                    IjkMediaPlayer.native_profileBegin(StringDecryptor.decrypt(""));
                }
                mediaPlayer = new IjkMediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 842225234L); // SDL_FCC_RV32
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecryptor.decrypt(""), 1);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnVideoSizeChangedListener(this);
            } else {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            try {
                // The surface is set on every call because the texture, and so the Surface, may
                // have been recreated since the last one.
                mediaPlayer.setSurface(surface);
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.prepareAsync();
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
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The new texture is wrapped in a Surface, and any stored URL is replayed, including one
        // kept across a destroy.
        surfaceTexture = surface;
        this.surface = new Surface(surfaceTexture);
        if (!TextUtils.isEmpty(playUrl)) {
            setPlayUrl(playUrl);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A new Surface is made only when the texture object changes. The player gets it on the
        // next setPlayUrl.
        if (surfaceTexture != surface) {
            surfaceTexture = surface;
            this.surface = new Surface(surfaceTexture);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The URL is saved around release, which clears it, so the next available texture restarts
        // the same stream. Returning true lets the view release the SurfaceTexture itself.
        String url = playUrl;
        release();
        playUrl = url;
        if (surface != null) {
            surface.release();
        }
        this.surfaceTexture = null;
        this.surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * In this class, onStatus is only ever called with 3, from checkStall.
     */
    public interface TextureListener {
        void onStatus(int state);

        void onPlayError(int what, int extra);

        void onPlayStart();

        void onPlayPrepared();

        void onPlayCompletion();
    }
}
