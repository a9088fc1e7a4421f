/*
 * Plays one good's video and reports playback statistics. parseIntent pulls the good, its source
 * and an optional start time out of ActivityNavigator's static map. onStart then calls loadVideo,
 * which sets the URL and enters STATE_PLAYING (the loading phase). While loading, speedHandler
 * polls the network speed every 500 ms. The player callbacks move the screen to STATE_PAUSED once
 * prepared (the state in which the video runs and keys are handled), STATE_END on completion, or
 * STATE_ERROR on failure. Network loss switches to STATE_STOPPED and saves the position, and
 * reconnecting reloads and seeks back. updateViews shows exactly one overlay per state; onStop
 * releases the player and resets to STATE_IDLE so the next onStart reloads.
 */
package com.sydabex.tvshop.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.popup.VideoMenuPopup;
import com.sydabex.tvshop.tracking.NetworkChecker;
import com.sydabex.tvshop.widget.MenuTipToast;
import com.sydabex.tvshop.widget.NetTipView;
import com.sydabex.tvshop.widget.ShopAdView;
import com.sydabex.tvshop.widget.VideoEndView;
import com.sydabex.tvshop.widget.VideoErrorView;
import com.sydabex.tvshop.widget.VideoLoadingView;
import com.sydabex.tvshop.widget.VideoShiftView;
import com.sydabex.tvshop.widget.VideoView;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.bean.SupportAD;
import com.qualeria.base.cache.AdCache;
import com.qualeria.base.cache.FavoriteCache;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.stats.WeakHandler;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放页
 */

public class VideoActivity extends NetActivity implements VideoEndView.OnEndViewClickListener, VideoShiftView.ShiftListener,
        VideoView.PlayerListener {

    //Views
    private View rootView;
    /**
     * Views are bound in initViews, called from onCreate, so they are non-null in every later
     * callback.
     */
    private VideoView videoView;
    private VideoLoadingView loadingView;
    private VideoErrorView errorView;
    private VideoShiftView shiftView;
    private VideoEndView endView;
    private ShopAdView adView;
    private NetTipView netTipView;

    //状态
    private int STATE_IDLE = -1;
    /**
     * Playback states held in state. STATE_PLAYING covers the loading phase until onPlayPrepared;
     * STATE_PAUSED is set once prepared and is the only state in which onKeyDown and onSeek act.
     */
    private int STATE_PLAYING = 1;
    private int STATE_ERROR = 2;
    private int STATE_PAUSED = 3;
    private int STATE_END = 4;
    private int STATE_STOPPED = 5;

    //标志
    private final int MSG_UPDATE_SPEED = 1115;
    /**
     * Speed is polled every 500 ms while loading, and after 10 000 ms without leaving
     * STATE_PLAYING the load counts as slow.
     */
    private final int UPDATE_INTERVAL_MS = 500;
    private final int SPEED_CHECK_INTERVAL_MS = 10000;
    private long lastSpeedCheckTime = 0;
    /**
     * stopped is true between onStop and the next onStart; showPopup checks it so no menu appears
     * over a stopped screen.
     */
    private boolean stopped = false;
    /**
     * Once set by onPlayError, hasError keeps onPlayCompletion from showing the end view.
     */
    private boolean hasError = false;

    //数据
    private int state = STATE_IDLE;
    /**
     * good stays null if parseIntent finds neither of the two required extras; loadVideo then
     * shows the error view.
     */
    private ShopGood good;
    private boolean favorite = false;
    private int sourceType = ActivityNavigator.TARGET_VIDEO;
    /**
     * seekPosition, in milliseconds, is applied and cleared in onPlayPrepared; zero means start
     * from the beginning.
     */
    private long seekPosition = 0;
    /**
     * statLogged limits reportPlay to one report per playback; onReplayClick clears it.
     */
    private boolean statLogged = false;

    //菜单弹窗与提示
    private VideoMenuPopup popup;
    private boolean buffering = false;
    /**
     * overlay is static so that dismissOverlay can be called without an instance; onStop clears
     * it.
     */
    public static MenuTipToast overlay;
    private boolean overlayShown = false;

    //用于测量网络速度的Handler
    private WeakHandler speedHandler = new WeakHandler(this) {
        @Override
        public void dispatch(Object reference, Message msg) {
            // dispatch gets the handler's reference; when it is null, the message is dropped and
            // polling stops.
            if (reference != null) {
                if (msg.what == MSG_UPDATE_SPEED) {
                    updateSpeed();
                }
            }
        }
    };

    /**
     * 上报播放结果
     *
     * @param success
     * @param reason
     * @param detail
     */
    private void reportPlay(boolean success, String reason, String detail) {
        // Reports only during loading. The first call with a good sets statLogged, so a later
        // success, slow-load or error report for the same playback is dropped.
        if (state != STATE_PLAYING){
            return;
        }
        if (good != null && !statLogged) {
            // The source screen is mapped to a report code. For example, TARGET_SEARCH (1007)
            // gives 6 and TARGET_REPLAY gives 9; TARGET_VIDEO, TARGET_HISTORY or any unlisted
            // value keeps the default 1.
            int from = 1;
            if (sourceType == ActivityNavigator.TARGET_LIVE) {
                from = 1;
            } else if (sourceType == ActivityNavigator.TARGET_MAIN) {
                from = 3;
            } else if (sourceType == ActivityNavigator.TARGET_FAVORITE) {
                from = 4;
            } else if (sourceType == ActivityNavigator.TARGET_SEARCH) {
                from = 6;
            } else if (sourceType == ActivityNavigator.TARGET_SETTINGS) {
                from = 7;
            } else if (sourceType == ActivityNavigator.TARGET_PROMO) {
                from = 2;
            } else if (sourceType == ActivityNavigator.TARGET_GOOD_CLASS) {
                from = 5;
            } else if (sourceType == ActivityNavigator.TARGET_ORDER) {
                from = 8;
            } else if (sourceType == ActivityNavigator.TARGET_REPLAY) {
                from = 9;
            }
            EventReporter.reportFlaggedEvent(good.getId(), good.getName(),from , success, reason, detail);
            statLogged = true;
        }
    }

    /**
     * 加载视频
     */
    private void loadVideo(final boolean autoPlay) {
        // Without a good or a video URL, playback cannot start, so the error view is shown at
        // once.
        if (good == null || TextUtils.isEmpty(good.getVideoUrl())) {
            state = STATE_ERROR;
            updateViews();
            return;
        }
        // The supplier's ad is shown only when AdCache has one with a non-empty id; otherwise the
        // ad view is left as it is.
        SupportAD ad = AdCache.getInstance().findAdById(good.getSupplier_id());
        if (ad != null && !TextUtils.isEmpty(ad.getId())) {
            adView.showSupportAd(ad);
        }
        // The URL is set in a posted Runnable, so it runs after the current UI work. With autoPlay
        // false the state is not changed; callers such as onStatus and onReplayClick set it
        // themselves.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.setPlayUrl(good.getVideoUrl());
                if (autoPlay) {
                    state = STATE_PLAYING;
                    updateViews();
                }
            }
        });
    }

    public static void dismissOverlay() {
        if (overlay != null) {
            overlay.dismiss();
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.rootView);
        videoView = (VideoView) findViewById(R.id.videoView);
        loadingView = (VideoLoadingView) findViewById(R.id.layoutLoading);
        errorView = (VideoErrorView) findViewById(R.id.layoutError);
        shiftView = (VideoShiftView) findViewById(R.id.layoutShiftView);
        endView = (VideoEndView) findViewById(R.id.layoutVideoEndView);
        netTipView = (NetTipView) findViewById(R.id.netTipView);
        adView = (ShopAdView) findViewById(R.id.shopAdView);
        setRootView(rootView);
        endView.setOnEndViewClick(this);

        // The activity is passed as the shift view's click listener; its handling is in the
        // NetActivity base class.
        shiftView.setOnClickListener(this);
        videoView.setListener(this);
        errorView.setCallback(new VideoErrorView.ErrorCallback() {
            @Override
            public void onRetry() {
                finish();
            }
        });

        netTipView.setNetTipListener(new NetTipView.NetTipListener() {
            @Override
            public void onRetry() {
                // Retry re-checks the network and feeds the result through the same path as a
                // network change, reloading only if the state is STATE_STOPPED.
                VideoActivity.this.onNetworkStateChanged(NetworkChecker.isNetworkAvailable(VideoActivity.this));
            }

            @Override
            public void onBack() {
                finish();
            }
        });

        // Runs last, after every view and listener is bound, and before onStart, which needs good.
        parseIntent();
    }

    private void parseIntent() {
        // Any failure while parsing the time, such as a non-numeric part, is caught and leaves
        // seekPosition at 0.
        try {
            if (getIntent().hasExtra(StringDecryptor.decrypt(""))) {
                String key = getIntent().getStringExtra(StringDecryptor.decrypt(""));
                String timeString = (String) ActivityNavigator.takeExtra(key);
                if (!TextUtils.isEmpty(timeString)) {
                    String times[] = timeString.split(StringDecryptor.decrypt(""));
                    if (times.length == 3) {
                        int hour = Integer.valueOf(times[0]);
                        int minute = Integer.valueOf(times[1]);
                        int second = Integer.valueOf(times[2]);
                        // Converts the three parts to milliseconds. For example, 1, 2 and 3 give 3
                        // 600 000 + 120 000 + 3 000 = 3 723 000.
                        seekPosition = 3600 * 1000 * hour + 60 * 1000 * minute + 1000 * second;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean hasData = getIntent().hasExtra(StringDecryptor.decrypt(""));
        boolean hasWhere = getIntent().hasExtra(StringDecryptor.decrypt(""));
        // Both the data key and the source key must be present; if either is missing, good stays
        // null and the screen shows the error view instead of closing.
        if (hasData && hasWhere) {
            String goodsDataKey = getIntent().getStringExtra(StringDecryptor.decrypt(""));
            good = (ShopGood) ActivityNavigator.takeExtra(goodsDataKey);
            String fromWhereKey = getIntent().getStringExtra(StringDecryptor.decrypt(""));
            try {
                // Unboxing a null from takeExtra throws, and that is caught here, so a missing
                // source falls back to TARGET_VIDEO.
                sourceType = (int) ActivityNavigator.takeExtra(fromWhereKey);
            } catch (Exception e) {
                sourceType = ActivityNavigator.TARGET_VIDEO;
                e.printStackTrace();
            }
            // The keys were in the Intent but the map had no good, for example because takeExtra
            // had already removed it, so the screen closes.
            if (good == null) {
                finish();
                return;
            } else {
                //是否已收藏
                favorite = FavoriteCache.getInstance().contains(good);
            }
        }
    }

    /**
     * Runs only while loading and reschedules itself, so polling ends as soon as the state leaves
     * STATE_PLAYING.
     */
    private void updateSpeed() {
        if (state == STATE_PLAYING) {
            long speedBytes = videoView.getSpeed();
            if (speedBytes > 0) {
                String speed = "";
                // Scales bytes by 1024 per unit step. For example, 2 500 000 becomes 2441 and then
                // 2, shown with the third unit's suffix.
                if (speedBytes < 1024) {
                    speed = "" + speedBytes + StringDecryptor.decrypt("");
                } else {
                    speedBytes = speedBytes / 1024;
                    if (speedBytes < 1024) {
                        speed = "" + speedBytes + StringDecryptor.decrypt("");
                    } else {
                        speedBytes = speedBytes / 1024;
                        speed = "" + speedBytes + StringDecryptor.decrypt("");
                    }
                }
                loadingView.setSpeed(speed);
            } else {
                loadingView.setSpeed(StringDecryptor.decrypt(""));
            }
            // lastSpeedCheckTime is set only in updateViews. Once 10 s have passed, every later
            // tick calls showToast again, while reportPlay records the slow load only once.
            if (System.currentTimeMillis() - lastSpeedCheckTime >= SPEED_CHECK_INTERVAL_MS) {
                loadingView.showToast();
                reportPlay(false, StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            }
            speedHandler.sendEmptyMessageDelayed(MSG_UPDATE_SPEED, UPDATE_INTERVAL_MS);
        }
    }

    /**
     * Same source mapping as reportPlay, but it sends the good's category, price, platform and
     * brand. It sets statLogged without checking it first.
     */
    private void reportGoodView() {

        if (state != STATE_PLAYING){
            return;
        }
        if (good != null) {
            int from = 1;
            if (sourceType == ActivityNavigator.TARGET_LIVE) {
                from = 1;
            } else if (sourceType == ActivityNavigator.TARGET_MAIN) {
                from = 3;
            } else if (sourceType == ActivityNavigator.TARGET_FAVORITE) {
                from = 4;
            } else if (sourceType == ActivityNavigator.TARGET_SEARCH) {
                from = 6;
            } else if (sourceType == ActivityNavigator.TARGET_SETTINGS) {
                from = 7;
            } else if (sourceType == ActivityNavigator.TARGET_PROMO) {
                from = 2;
            } else if (sourceType == ActivityNavigator.TARGET_GOOD_CLASS) {
                from = 5;
            } else if (sourceType == ActivityNavigator.TARGET_ORDER) {
                from = 8;
            } else if (sourceType == ActivityNavigator.TARGET_REPLAY) {
                from = 9;
            }
            EventReporter.reportIndexedEvent(good.getName(), from, good.getFirstClazzName(), good.getSecondClazzName(), good.getPrice(), good.getCategory(), good.getPlatform(), good.getBrand());
            statLogged = true;
        }
    }

    /**
     * Each branch hides the views of the other states and shows its own, so calling it after every
     * state change keeps one overlay visible.
     */
    private void updateViews() {
        if (state == STATE_PLAYING) {//加载中的View
            errorView.hide();
            endView.hideEndView();
            shiftView.hide();
            netTipView.hide();
            loadingView.hideToast();
            loadingView.showLoading(good);
            // Entering loading restarts the 10 s slow-load timer and queues the first speed poll.
            lastSpeedCheckTime = System.currentTimeMillis();//开启速度检测的时间戳
            speedHandler.sendEmptyMessageDelayed(MSG_UPDATE_SPEED, UPDATE_INTERVAL_MS);
        } else if (state == STATE_ERROR) {//加载错误的View
            shiftView.hide();
            loadingView.hideLoading();
            endView.hideEndView();
            netTipView.hide();
            errorView.show();
        } else if (state == STATE_PAUSED) {//播放中的View
            errorView.hide();
            shiftView.hide();
            loadingView.hideLoading();
            netTipView.hide();
            endView.hideEndView();
        } else if (state == STATE_END) {//播放结束后的View
            errorView.hide();
            shiftView.hide();
            loadingView.hideLoading();
            netTipView.hide();
            // The menu popup is closed first so it does not cover the end view.
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            endView.showEndView(favorite, good);
            EventReporter.reportFeatureEvent(good.getName());
        } else if (state == STATE_STOPPED) {//断网状态的View
            // Playback is stopped before the no-network tip is shown; the position was already
            // saved by the caller.
            videoView.stopPlayback();
            errorView.hide();
            endView.hideEndView();
            shiftView.hide();
            loadingView.hideLoading();
            netTipView.show();
        }
    }

    @Override
    public void onStatus(int status) {
        //do release
        if (state == STATE_PAUSED && videoView != null && videoView.getCurrentPosition() != 0) {
            seekPosition = videoView.getCurrentPosition();
            videoView.release();
            loadVideo(false);
        }
    }

    @Override
    public void onPlayStart() {
        //do nothing
    }

    @Override
    public void onSeek(long position) {
        // Seeks are ignored unless the video is prepared, which is why onPlayPrepared sets
        // STATE_PAUSED before calling onSeek.
        if (videoView != null && state == STATE_PAUSED) {
            videoView.setCurPosition(position);
        }
    }

    @Override
    public void onPlayError(int what, int extra) {
        if (state == STATE_PLAYING) {
            // The error is reported only if it happened while loading, with what and extra joined
            // into the detail text.
            reportPlay(false, StringDecryptor.decrypt(""), "" + what +  StringDecryptor.decrypt("") + extra);
        }
        hasError = true;
        state = STATE_ERROR;
        updateViews();
    }

    @Override
    public void onPlayPrepared() {
        // Success and the view event are reported only for the first prepare after loading; a
        // reload from onStatus arrives in STATE_PAUSED and reports nothing.
        if (state == STATE_PLAYING) {
            reportPlay(true, "", StringDecryptor.decrypt(""));
            reportGoodView();
        }
        state = STATE_PAUSED;
        // overlayShown is an instance field, so the menu tip appears once per activity instance,
        // even after replays or reloads.
        if (!overlayShown) {//每个页面只显示一次
            overlayShown = true;
            overlay = MenuTipToast.create(this, 0);
            overlay.show();
        }
        if (seekPosition != 0) {
            onSeek(seekPosition);
            seekPosition = 0;
        }
        updateViews();
    }

    @Override
    public void onPlayCompletion() {
        if (!hasError) {
            state = STATE_END;
            updateViews();
        }
    }

    @Override
    public void onNetworkStateChanged(boolean networkState) {
        // Going offline saves the position and stops playback only once; coming back online
        // reloads with autoplay only from STATE_STOPPED, and onPlayPrepared then seeks to the
        // saved position.
        if (networkState) {
            if (state == STATE_STOPPED) {
                loadVideo(true);
            }
        } else {
            if (state != STATE_STOPPED) {
                state = STATE_STOPPED;
                seekPosition = videoView.getCurrentPosition();
                updateViews();
            }
        }
    }

    @Override
    public void onFavoriteToggle(boolean newState) {
        // The end view's favourite toggle reports with code 2, while the menu popup's listener
        // reports with code 1.
        favorite = newState;
        if (favorite) {
            FavoriteCache.getInstance().add(good);
            EventReporter.reportDetailEvent(good.getName(), 2);
        } else {
            FavoriteCache.getInstance().remove(good);
            EventReporter.reportEntryEvent(good.getName(), 2);
        }
    }

    @Override
    public void onFavoriteChanged(boolean newState) {
        // Updates the favourite cache without sending any report.
        favorite = newState;
        if (favorite) {
            FavoriteCache.getInstance().add(good);
        } else {
            FavoriteCache.getInstance().remove(good);
        }
    }

    @Override
    public void onReplayClick() {
        // Clearing statLogged lets the replay be reported again. sourceType is set to
        // TARGET_REPLAY after loadVideo, but before onPlayPrepared runs its reports, so they use
        // code 9.
        statLogged = false;
        state = STATE_PLAYING;
        loadVideo(false);
        sourceType = ActivityNavigator.TARGET_REPLAY;

    }


    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onPauseBackClick() {
        finish();
    }

    @Override
    public void onPausePlayClick() {
        if (videoView != null) {
            videoView.resumePlayback();
            // Resuming from the pause view also sends a report.
            EventReporter.reportCartEvent(StringDecryptor.decrypt(""));
        }
    }

    public void showPopup() {
        if (!stopped) {
            // The popup is created once over the root view and reused; its listener is set again
            // before each show.
            if (popup == null) {
                popup = new VideoMenuPopup((ViewGroup) rootView);
            }
            if (popup != null && popup.isShowing()) {
                return;
            } else {
                popup.setListener(new VideoMenuPopup.FavListener() {
                    @Override
                    public void onFavToggled(boolean newState) {
                        favorite = newState;
                        if (favorite) {
                            FavoriteCache.getInstance().add(good);
                            EventReporter.reportDetailEvent(good.getName(), 1);
                        } else {
                            FavoriteCache.getInstance().remove(good);
                            EventReporter.reportEntryEvent(good.getName(), 1);
                        }
                        shiftView.updateFavorite(newState);
                        endView.setFavorite(newState);
                    }
                });
                // The menu is shown in a posted Runnable, and stopped is checked again inside it
                // in case onStop ran in between.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            popup.showMenu(favorite, good);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the video was opened from the main screen, back also starts MainActivity with a
        // null tag before the default back handling finishes this screen.
        if (sourceType == ActivityNavigator.TARGET_MAIN) {//从主页进入时返回主页
            ActivityNavigator.openMain(VideoActivity.this, null, ActivityNavigator.TARGET_VIDEO);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are handled only once the video is prepared; in any other state every key goes to
        // the default handling.
        if (state == STATE_PAUSED) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                dismissOverlay();
                // Left and right open the time-shift bar only when shiftView reports isNotPaused;
                // otherwise they fall through to the checks below.
                if (shiftView.isNotPaused()) {
                    shiftView.setVideoView(videoView);
                    shiftView.showTimeShift();
                    return true;
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                dismissOverlay();
                if (shiftView.isNotPaused()) {
                    shiftView.setVideoView(videoView);
                    shiftView.showTimeShift();
                    return true;
                }
            }
            // Centre or Enter pauses only while buffering is true, that is, after rendering has
            // started or buffering has ended.
            if (buffering && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                dismissOverlay();
                //进入到暂停状态
                videoView.pausePlayback();
                shiftView.showPause(favorite);
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
                if (!shiftView.isPaused()) {
                    dismissOverlay();
                    showPopup();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPlayInfo(int what, boolean start) {

        // buffering becomes true on rendering start or buffering end, and false on buffering start
        // or any info with start false.
        if (!start) {
            buffering = false;
        }
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                buffering = true;
            } else {
                buffering = false;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to the screen clears the flags; with a network, only STATE_STOPPED or
        // STATE_IDLE reloads, and onStop always leaves STATE_IDLE.
        buffering = false;
        stopped = false;
        if (NetworkChecker.isNetworkAvailable(this)) {
            if (state == STATE_STOPPED || state == STATE_IDLE) {
                loadVideo(true);//直接播放视频
            }
        } else {
            if (state != STATE_STOPPED) {
                state = STATE_STOPPED;
                updateViews();//显示断网View
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping releases the player, resets to STATE_IDLE so onStart reloads, drops queued
        // speed polls and closes the popup.
        overlay = null;
        stopped = true;
        state = STATE_IDLE;
        if (videoView != null) {
            videoView.release();
        }
        if (speedHandler != null) {
            speedHandler.removeMessages(MSG_UPDATE_SPEED);
        }
        if (popup != null && popup.isShowing()) {
            popup.dismissWindow();
        }
    }


}
