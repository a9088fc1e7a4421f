/*
 * Robolectric tests of the video widgets: VideoView and VideoView2 playing on ShadowMediaPlayer,
 * the VideoErrorView countdown, the VideoShiftView time-shift and pause overlays, and
 * VideoEndView. Every listener appends a short string to calls, so each test checks the order of
 * its callbacks as one list string. idleFor advances the main looper, so the 100 ms preparation,
 * the 60000 ms playback and the views' timers all run in fake time. One test changes the static
 * BufferingMonitor.timeoutMs; its value is saved when each test instance is built and put back in
 * tearDown.
 */
package com.sydabex.tvshop.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.qualeria.base.bean.ShopGood;
import com.sydabex.tvshop.R;
import com.sydabex.tvshop.tracking.BufferingMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video screen's player and overlays, each reporting to its listener as VideoActivity hears them. */
@RunWith(RobolectricTestRunner.class)
public class VideoWidgetsTest {

    /**
     * Nothing listens on port 1. The URL only keys the media info registered in setUp.
     */
    private static final String URL = "http://127.0.0.1:1/good.mp4";

    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private FrameLayout root;
    /**
     * The media runs 60 s and is prepared 100 ms after preparation starts. setUp registers this
     * same object, so a test can schedule an error on it afterwards, as the player-error test
     * does.
     */
    private ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 100);
    /**
     * Read when the field is built, before any test changes it. JUnit builds a new instance per
     * test, so each instance saves the value then in force.
     */
    private final int startTimeoutMs = BufferingMonitor.timeoutMs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // Any player given URL plays this test's media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(URL)), media);
    }

    @After
    public void tearDown() {
        BufferingMonitor.timeoutMs = startTimeoutMs;
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A VideoView on a created surface (the host's part) playing URL. */
    private VideoView play() {
        VideoView videoView = view();
        videoView.surfaceCreated(videoView.getHolder());
        videoView.setPlayUrl(URL);
        return videoView;
    }

    private VideoView view() {
        VideoView videoView = new VideoView(activity);
        root.addView(videoView);
        videoView.setListener(new VideoView.PlayerListener() {
            // onPlayInfo records nothing, so info callbacks do not show up in calls.
            public void onStatus(int state) { calls.add("status " + state); }
            public void onPlayError(int what, int extra) { calls.add("error " + what + " " + extra); }
            public void onPlayInfo(int what, boolean playing) { }
            public void onPlayStart() { calls.add("start"); }
            public void onPlayPrepared() { calls.add("prepared"); }
            public void onPlayCompletion() { calls.add("completion"); }
        });
        return videoView;
    }

    @Test
    public void videoViewPlaysTheUrlToItsEnd() {
        BufferingMonitor.timeoutMs = 0; // the play outlasts the start's time-out
        VideoView videoView = play();
        // "start" comes straight from setPlayUrl. "prepared" needs the 100 ms preparation, hence
        // the 200 ms idle.
        assertEquals("[start]", calls.toString());
        idleFor(200);
        assertEquals("[start, prepared]", calls.toString());
        assertEquals(60000, videoView.getDuration());
        idleFor(60000);
        assertTrue(calls.contains("completion"));
        // After completion, the extra 1000 ms checks that no "status 3" call arrives late.
        idleFor(1000);
        assertFalse(calls.toString(), calls.contains("status 3"));
    }

    @Test
    public void videoViewPlaysAUrlSetBeforeItsSurface() {
        VideoView videoView = view();
        // The URL is set before the surface exists, and playback must still begin once
        // surfaceCreated runs.
        videoView.setPlayUrl(URL);
        videoView.surfaceCreated(videoView.getHolder());
        idleFor(200);
        assertEquals("[start, prepared]", calls.toString());
    }

    @Test
    public void videoViewReportsThePlayersError() {
        // 2000 ms covers the 100 ms preparation plus the 1000 ms offset of the error.
        media.scheduleErrorAtOffset(1000, 1, -1004);
        play();
        idleFor(2000);
        assertTrue(calls.toString(), calls.contains("error 1 -1004"));
    }

    @Test
    public void videoView2ReleasesItsPlayerWithItsTextureAndPlaysOnTheNext() {
        VideoView2 videoView = new VideoView2(activity);
        root.addView(videoView);
        SurfaceTexture texture = new SurfaceTexture(0);
        videoView.onSurfaceTextureAvailable(texture, 1280, 720);
        videoView.setPlayUrl(URL);
        idleFor(200);
        assertTrue(videoView.isPlaying());
        // Returning true tells TextureView that it may release the SurfaceTexture itself.
        assertTrue(videoView.onSurfaceTextureDestroyed(texture));
        assertFalse(videoView.isPlaying());
        // A new texture for the same view replays the URL set before, without another setPlayUrl.
        videoView.onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        idleFor(200);
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void errorViewCountsFiveSecondsEachTimeItShows() {
        VideoErrorView errorView = new VideoErrorView(activity);
        root.addView(errorView);
        errorView.setCallback(() -> calls.add("retry"));
        // In each round the callback must fire once, at 5 s: not by 4900 ms, but by 5100 ms. The
        // second round checks that hide() and show() start the count again, so calls.size() is
        // shown before and shown + 1 after.
        for (int shown = 0; shown < 2; shown++) {
            errorView.show();
            idleFor(4900);
            assertEquals(shown, calls.size());
            idleFor(200);
            assertEquals(shown + 1, calls.size());
            errorView.hide();
        }
    }

    private VideoShiftView shiftView() {
        VideoShiftView shiftView = new VideoShiftView(activity);
        root.addView(shiftView);
        shiftView.setOnClickListener(new VideoShiftView.ShiftListener() {
            public void onSeek(long to) { calls.add("seek " + to); }
            public void onFavoriteToggle(boolean favorite) { calls.add("favorite " + favorite); }
            public void onPauseBackClick() { calls.add("back"); }
            public void onPausePlayClick() { calls.add("resume"); }
        });
        return shiftView;
    }

    @Test
    public void timeShiftSeeksTenSecondsPerKey() {
        VideoView videoView = play();
        // 5100 ms is the 100 ms preparation plus about 5 s of playback.
        idleFor(5100);
        VideoShiftView shiftView = shiftView();
        shiftView.setVideoView(videoView);
        long at = videoView.getCurrentPosition();
        shiftView.showTimeShift();
        assertTrue(shiftView.isShowing());
        // Runs the tasks posted now, before any time passes.
        idleFor(0);
        // Each key run ends in one seek, sent on ACTION_UP. A single right press gives at + 10000.
        // Two left downs from about 5000 go below zero whether one or both count, and the seek is
        // sent as 0.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            shiftView.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            shiftView.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        // "start" and "prepared" come first, from play().
        assertEquals("[start, prepared, seek " + (at + 10000) + ", seek 0]", calls.toString());
    }

    @Test
    public void pauseViewTogglesFavouriteAndResumes() {
        VideoShiftView shiftView = shiftView();
        // false is the favourite state shown, so the first click reports true and the second
        // false.
        shiftView.showPause(false);
        assertTrue(shiftView.isPaused());
        assertFalse(shiftView.isNotPaused());
        shiftView.findViewById(R.id.btnFav).performClick();
        // The first click shows a FavTipToast.
        assertTrue(ShadowToast.getLatestToast() instanceof FavTipToast);
        shiftView.findViewById(R.id.btnFav).performClick();
        shiftView.findViewById(R.id.btnPlay).performClick();
        assertEquals("[favorite true, favorite false, resume]", calls.toString());
        // btnPlay reports resume and hides the view.
        assertFalse(shiftView.isShowing());
    }

    @Test
    public void endViewReplaysAndTogglesFavourite() {
        VideoEndView endView = new VideoEndView(activity);
        root.addView(endView);
        endView.setOnEndViewClick(new VideoEndView.OnEndViewClickListener() {
            public void onFavoriteChanged(boolean favorite) { calls.add("favorite " + favorite); }
            public void onBackClick() { calls.add("back"); }
            public void onReplayClick() { calls.add("replay"); }
        });
        ShopGood good = new ShopGood();
        good.setName("Kettle");
        // The good is shown as a favourite, so the first click reports false.
        endView.showEndView(true, good);
        endView.findViewById(R.id.btnFav).performClick();
        endView.findViewById(R.id.btnReplay).performClick();
        assertEquals("[favorite false, replay]", calls.toString());
    }
}
