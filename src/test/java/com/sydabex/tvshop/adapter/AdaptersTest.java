/*
 * Robolectric tests for two main-screen adapters: a tag row bound twice while its first image
 * download hangs, and a video cell whose stream fails each time it plays. root() builds a started
 * Activity with a FrameLayout as its content view, and PopupsTest reuses it as a parent. Both
 * tests run main-looper work only when they idle the looper through shadowOf. The first test also
 * waits for the shared cached thread pool to go quiet before it idles.
 */
package com.sydabex.tvshop.adapter;

import static com.qualeria.base.net.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.MainDataClazz;
import com.qualeria.base.bean.MainDataSlot;
import com.qualeria.base.net.TestServer;
import com.qualeria.base.stats.ImageLoader;
import com.sydabex.tvshop.R;
import com.sydabex.tvshop.widget.VideoView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /** A view group on a started activity, for adapters and popups to show in */
    public static FrameLayout root() {
        // setup() takes the activity through create, start, resume and visible, so views added
        // under root are attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    /**
     * All three image fields get the same URL, so the adapter loads that address whichever field
     * it reads. img may be null, as for the type-1 "News" tag.
     */
    private static MainDataClazz tag(int type, String name, String img) {
        MainDataClazz tag = new MainDataClazz();
        tag.setType(type);
        tag.setName(name);
        tag.setImg(img);
        tag.setImg1(img);
        tag.setImg2(img);
        return tag;
    }

    /** A tag row rebound while an earlier tile's images still load shows only the item it shows now. */
    @Test
    public void reboundTagRowKeepsOnlyItsLastItemsBackground() throws Exception {
        FrameLayout root = root();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×2 PNG is encoded in memory. ISO-8859-1 maps each byte to exactly one char, so no
        // byte is lost in the String the server sends.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        TestServer server = new TestServer();
        String loaded = server.answer("/b.png", 200, new String(png.toByteArray(), StandardCharsets.ISO_8859_1));
        // Checks that the served PNG loads through ImageLoader before the adapter comes to depend
        // on it.
        assertNotNull(ImageLoader.getInstance().loadBitmap(loaded));
        // takes the first tile's requests and answers none until it is closed
        ServerSocket slow = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        MainTagAdapter adapter = new MainTagAdapter();
        // Index 0 points at the hanging socket, index 1 at the served PNG, and index 2 is a type-1
        // tag with no image.
        adapter.setItems(Arrays.asList(tag(2, "first", "http://127.0.0.1:" + slow.getLocalPort() + "/a.png"),
                tag(2, "second", loaded), tag(1, "News", null)));
        // The holder is added under root so that its view is attached like a real row.
        MainTagAdapter.TagViewHolder holder = (MainTagAdapter.TagViewHolder) adapter.onCreateViewHolder(root, 0);
        root.addView(holder.itemView);
        View rootView = holder.itemView.findViewById(R.id.rootView);
        try {
            // Binding positions 0 and then 1 on one holder acts like a recycled row: tile 0's load
            // is still pending when tile 1 is bound.
            adapter.onBindViewHolder(holder, 0);
            adapter.onBindViewHolder(holder, 1);
            // The background can only come from tile 1 here, because the slow socket never answers
            // tile 0.
            waitFor(() -> rootView.getBackground() != null);
            Drawable background = rootView.getBackground();
            // Closing the socket ends tile 0's pending request, so any late result it produces
            // arrives now. The assertSame below checks that such a result did not replace tile 1's
            // background.
            slow.close();
            // Waiting until no pool thread is active and then idling the main looper lets anything
            // the ended load posts to the main thread run before the check.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseApplication.getCachedThreadPool();
            waitFor(() -> pool.getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(background, rootView.getBackground());

            // Binding the imageless tag must clear the background left by tile 1.
            adapter.onBindViewHolder(holder, 2);
            assertNull(rootView.getBackground());
        } finally {
            // Closing an already closed ServerSocket has no effect, so this close also covers a
            // failure before the first one.
            slow.close();
            server.stop();
        }
    }

    /** The main screen's video cell retries a stream that keeps failing four times, then stops. */
    @Test
    public void videoCellStopsRetryingAFailingStream() {
        FrameLayout root = root();
        // Nothing listens on port 1. The URL only serves as the key for the media info registered
        // below.
        String url = "http://127.0.0.1:1/live.m3u8";
        // 60000 ms long, and ready 100 ms after preparation starts.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 100);
        // The error (what 1, extra -1004) fires 1000 ms into playback.
        media.scheduleErrorAtOffset(1000, 1, -1004);
        // The info is registered for this data source, so every player created for the URL gets
        // the same failing media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root.getContext(), Uri.parse(url)), media);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener receives every new MediaPlayer's shadow, so players.size() counts the
        // players created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainDataAdapter adapter = new MainDataAdapter(null);
        // View type 1 gives the video holder; any other holder would make this cast throw.
        MainDataAdapter.VideoViewHolder holder = (MainDataAdapter.VideoViewHolder) adapter.onCreateViewHolder(root, 1);
        root.addView(holder.itemView);
        // The single-quoted JSON parses because Gson's fromJson(String) reads leniently.
        holder.bind(new Gson().fromJson("{'type':1,'source':'" + url + "'}", MainDataSlot.class));
        // the system creates the video surface once the view shows
        ((VideoView2) holder.itemView.findViewById(R.id.videoView)).onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        holder.playVideo();
        // 60 s of fake time gives room for many 1 s failures. Five players means the first play
        // plus four retries, and none after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(5, players.size());
    }
}
