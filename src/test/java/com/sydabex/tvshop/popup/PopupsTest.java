package com.sydabex.tvshop.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.bean.LiveClazz;
import com.qualeria.base.bean.LiveClazzList;
import com.qualeria.base.cache.LiveClazzCache;
import com.sydabex.tvshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    private static FrameLayout root() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    private static LiveClazz clazz(String id, String... channels) {
        LiveClazz clazz = new LiveClazz();
        clazz.setId(id);
        clazz.setName(id);
        List<LiveChannel> list = new ArrayList<>();
        for (String channel : channels) {
            list.add(new LiveChannel(channel, channel));
        }
        clazz.setChannelList(list);
        return clazz;
    }

    /** A click in the class list only selects the class: the popup stays, no channel is switched to. */
    @Test
    public void classClickKeepsTheChannelListOpen() throws Exception {
        LiveClazzCache.getInstance();
        // the cache's first load from disk runs on the pool: let it start and end before the list is set
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseApplication.getCachedThreadPool();
        do {
            Thread.sleep(10);
        } while (pool.getCompletedTaskCount() < pool.getTaskCount());
        LiveClazzList list = new LiveClazzList();
        list.setList(Arrays.asList(clazz("A", "c1", "c2"), clazz("B", "c3")));
        LiveClazzCache.getInstance().setClazzList(list);
        ChannelListPopup popup = new ChannelListPopup(root());
        popup.showAt(0, 0);
        assertTrue(popup.isShowing());
        ((ListView) popup.getContentView().findViewById(R.id.lvFirst)).performItemClick(null, 1, 1);
        assertTrue(popup.isShowing());
    }

    /** The confirm button reports the confirmation alone. */
    @Test
    public void deleteConfirmIsNotReportedAsCancelled() {
        HistoryDeletePopup popup = new HistoryDeletePopup(root());
        final List<Boolean> results = new ArrayList<>();
        popup.setListener(results::add);
        popup.showTip("tip");
        popup.getContentView().findViewById(R.id.btnSure).performClick();
        assertFalse(popup.isShowing());
        assertEquals("[true]", results.toString());
    }
}
