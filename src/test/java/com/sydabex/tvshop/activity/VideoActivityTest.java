/*
 * Follows a good from the navigator's video request to the screen it opens, and checks that this
 * screen falls to its error view and starts its countdown. The intent is taken from a plain
 * starting activity, then used to build the video screen; the main looper is idled once for
 * startup and then one second more for the countdown.
 */
package com.sydabex.tvshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qualeria.base.bean.ShopGood;
import com.sydabex.tvshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * openVideo puts the good's key and the source's key under one extra name (the hidden names are
     * empty), so the screen it starts finds no good: like a good without a video URL, it shows the
     * error view, whose countdown runs.
     */
    @Test
    public void screenOpenedByTheNavigatorShowsTheErrorView() {
        // A bare activity serves as the screen the navigator starts from, so the intent it records
        // can be read back.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShopGood good = new ShopGood();
        good.setId("g1");
        good.setName("Kettle");
        good.setVideoUrl("http://127.0.0.1:1/good.mp4");
        ActivityNavigator.openVideo(from, ActivityNavigator.TARGET_MAIN, good, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());

        // The video screen is built from that very intent, so whatever extras the navigator wrote
        // are what it reads.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The error path is expected to mark the screen finishing already, with the error view
        // shown and the loading view gone.
        assertTrue(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutError).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLoading).getVisibility());
        TextView time = activity.findViewById(R.id.tvTime);
        // Advancing one second moves the countdown one step; only the leading digit of the text is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(time.getText().toString().startsWith("4"));
    }
}
