/*
 * Checks two widget rules under Robolectric. TvRecyclerView must draw its focused child last, also
 * after scrolling. DelayDismissPopup must auto-dismiss when its anchor's context is a themed
 * wrapper and not the activity itself.
 */
package com.qualeria.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qualeria.base.popup.DelayDismissPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void focusedItemIsDrawnLastWhenTheListIsScrolled() {
        TvRecyclerView list = new TvRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View item = new View(activity);
                item.setFocusable(true);
                // Rows of 10 px in a list of 100 px give about ten attached children out of 50
                // items.
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 10));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(100, 100));
        // Scrolling to 20 makes child indices differ from adapter positions; the focus below is
        // given by child index 2.
        list.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(2).requestFocus();

        // The order is read after a draw pass.
        list.onDraw(new Canvas());
        int count = list.getChildCount();
        // The focused child 2 takes the last drawing slot, and the last child takes slot 2: the
        // two swap while the rest keep their order.
        assertEquals(2, list.getChildDrawingOrder(count, count - 1));
        assertEquals(count - 1, list.getChildDrawingOrder(count, 2));
    }

    @Test
    public void delayedDismissOnAThemedAnchorDismisses() {
        final boolean[] dismissed = {false};
        FrameLayout anchor = new FrameLayout(new ContextThemeWrapper(activity, android.R.style.Theme));
        DelayDismissPopup popup = new DelayDismissPopup(anchor, 10, 10) {
            @Override
            public void onAutoDismiss(long delayMillis) {
                dismissed[0] = true;
            }
        };
        popup.dismissDelayed(100);
        // 200 ms of looper time passes the 100 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(dismissed[0]);
    }
}
