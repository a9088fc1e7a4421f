/*
 * Drives the live-TV screen through its whole lifecycle against scripted media players and a
 * three-channel list in two classes, checking which stream plays after start, restart, player
 * errors, key presses, a pick from the channel popup, and which channel ad appears. setUp rebuilds
 * the shared pieces each test depends on: a new default event bus, registered fake media, and the
 * class cache filled only after its own disk load has ended. start() builds the activity, hands it
 * the video surface by hand, and lets the looper run, after which press() and idle() move time in
 * 500 ms steps.
 */
package com.sydabex.tvshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.bean.LiveChannelSource;
import com.qualeria.base.bean.LiveClazz;
import com.qualeria.base.bean.LiveClazzList;
import com.qualeria.base.bean.ShopADList;
import com.qualeria.base.cache.ChannelAdCache;
import com.qualeria.base.cache.CurrentChannelHolder;
import com.qualeria.base.cache.LiveClazzCache;
import com.qualeria.base.BaseApplication;
import com.sydabex.tvshop.R;
import com.sydabex.tvshop.widget.ShopAdView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * Every stream link and every registered media entry is built from this base, so a player's
     * data source can be compared with an expected source name.
     */
    private static final String HOST = "http://127.0.0.1/live/";
    /**
     * Every fake player created, in creation order; assertPlaying only looks at the newest one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private LiveChannel c1;
    private LiveChannel c2;
    private LiveActivity activity;
    private ActivityController<LiveActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The screens of earlier tests stay registered on the default bus: each test gets a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // The field is static, so null is passed as the target; the next getDefault() call builds
        // a new bus.
        bus.set(null, null);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Each source with a link gets 60000 ms of fake media and no preparation delay; the empty
        // first source of c3 gets none.
        for (String source : new String[]{"1a", "1b", "2a", "3b"}) {
            ShadowMediaPlayer.addMediaInfo(toDataSource(HOST + source), new MediaInfo(60000, 0));
        }
        // c1 has two sources so an error can move within a channel; c2 has one, so its neighbour's
        // errors fall through to it.
        c1 = channel("c1", "A", "1a", "1b");
        c2 = channel("c2", "A", "2a");
        LiveChannel c3 = channel("c3", "B", "", "3b");
        LiveClazzList list = new LiveClazzList();
        list.setList(Arrays.asList(clazz("A", c1, c2), clazz("B", c3)));
        // The first call creates the cache and queues its disk load, so the wait below has a task
        // to wait on.
        LiveClazzCache.getInstance();
        // the cache's first load from disk runs on the pool: let it end before the list is set
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseApplication.getCachedThreadPool();
        // Spins in 10 ms steps until every task submitted to the pool has completed.
        while (pool.getCompletedTaskCount() < pool.getTaskCount()) {
            Thread.sleep(10);
        }
        LiveClazzCache.getInstance().setClazzList(list);
        // Each test starts with no current channel; the tests expect the screen to pick c1, the
        // first channel of the first class.
        CurrentChannelHolder.getInstance().setCurrentChannel(null);
    }

    /**
     * The id doubles as the channel name, and an empty source stays empty instead of being joined
     * to the base, giving a source with no link.
     */
    private static LiveChannel channel(String id, String clazzId, String... sources) {
        LiveChannel channel = new LiveChannel(id, id);
        channel.setParentClazzId(clazzId);
        ArrayList<LiveChannelSource> streams = new ArrayList<>();
        for (String source : sources) {
            streams.add(new LiveChannelSource(source.isEmpty() ? "" : HOST + source, 1));
        }
        channel.setStreams(streams);
        return channel;
    }

    /**
     * The id doubles as the class name, which the popup test reads back as "B".
     */
    private static LiveClazz clazz(String id, LiveChannel... channels) {
        LiveClazz clazz = new LiveClazz();
        clazz.setId(id);
        clazz.setName(id);
        clazz.setChannelList(Arrays.asList(channels));
        return clazz;
    }

    private void start() {
        // setup() takes the activity through create, start, resume and making it visible.
        controller = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)).setup();
        activity = controller.get();
        // the system creates the video surface once the window shows
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(
                activity.findViewById(R.id.videoView))).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks while it runs does
        // not upset the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Gives the posted work and the zero-delay preparation time to run, so the first stream is
        // already started when start() returns.
        idle(500);
    }

    private void idle(long ms) {
        // Advances the main looper clock by ms and runs every task that falls due within it.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void press(int keyCode) {
        // Only the key-down is sent; the screen is expected to act on it, and 500 ms then lets the
        // channel switch settle.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(500);
    }

    private void assertPlaying(String source) {
        // The newest player is taken as the current one, so this holds only if each switch creates
        // a new player.
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals("playing " + source, toDataSource(HOST + source), last.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    @Test
    public void playsFirstSourceOfFirstChannel() {
        start();
        assertPlaying("1a");
        assertSame(c1, CurrentChannelHolder.getInstance().getCurrentChannel());
    }

    @Test
    public void playbackStartsAgainWhenTheUserComesBack() {
        // another screen stays started: the last one stopped ends the process
        Robolectric.buildActivity(HistoryActivity.class).setup();
        start();
        assertPlaying("1a");
        // Pause then stop, then restart and resume: the path taken when the user leaves and
        // returns; after 500 ms the same first source must be started again.
        controller.pause().stop();
        controller.restart().resume();
        idle(500);
        assertPlaying("1a");
    }

    @Test
    public void playerErrorMovesToNextSourceThenToNextChannel() {
        // Both sources of c1 fail 1000 ms into playback; playback starts within start()'s 500 ms,
        // so the next 1500 ms reach the first error and move to 1b, and another 1500 ms reach 1b's
        // error and leave c1 for c2's only source.
        ShadowMediaPlayer.getMediaInfo(toDataSource(HOST + "1a")).scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.getMediaInfo(toDataSource(HOST + "1b")).scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        start();
        assertPlaying("1a");
        idle(1500);
        assertPlaying("1b");
        idle(1500);
        assertPlaying("2a");
    }

    @Test
    public void upAndDownSwitchChannelsAndWrapAround() {
        // Channels run c1, c2 in class A and then c3 in class B; down steps back from c1 and wraps
        // to c3, up from c3 wraps to c1, and up again reaches c2.
        start();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertPlaying("3b"); // the last channel; its first source has no link
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertPlaying("1a");
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertPlaying("2a");
    }

    @Test
    public void centreOpensChannelListOfClassesAndChannels() {
        start();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The popup is looked up through the application shadow as the most recent one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView clazzes = popup.getContentView().findViewById(R.id.lvFirst);
        ListView channels = popup.getContentView().findViewById(R.id.lvSecond);
        assertEquals(2, clazzes.getAdapter().getCount());
        assertEquals("B", ((LiveClazz) clazzes.getAdapter().getItem(1)).getName());
        // The channel list shows class A, the current channel's class, so it holds c1 and c2, and
        // the second row is c2.
        assertEquals(2, channels.getAdapter().getCount());
        assertSame(c2, channels.getAdapter().getItem(1));
        // A click on position 1 picks c2; the 500 ms idle lets the switch start 2a.
        channels.performItemClick(null, 1, 1);
        idle(500);
        assertPlaying("2a");
    }

    @Test
    public void channelAdShowsWhenItsChannelStarts() {
        // The ad names only c2, so nothing shows while c1 plays after start, and one image view
        // appears once up switches to c2.
        ShopADList.ChannelAD ad = new ShopADList.ChannelAD();
        ad.setId("ad");
        ad.setUrl(HOST + "ad.png");
        ad.setWidth(200);
        ad.setHeight(100);
        ad.setChannelList(Arrays.asList("c2"));
        ShopADList ads = new ShopADList();
        ads.setList(Arrays.asList(ad));
        ChannelAdCache.getInstance().setAdList(ads);
        start();
        ShopAdView adView = activity.findViewById(R.id.shopAdView);
        assertEquals(0, adView.getChildCount());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, adView.getChildCount());
        assertTrue(adView.getChildAt(0) instanceof ImageView);
    }
}
