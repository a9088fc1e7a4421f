/*
 * Robolectric tests of two popups shown over AdaptersTest.root(): ChannelListPopup, which the test
 * fills through the LiveClazzCache singleton, and HistoryDeletePopup with its Boolean listener.
 * Each test shows a popup, clicks one view from its content view, and checks whether the popup
 * still shows and what it reported.
 */
package com.sydabex.tvshop.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.bean.LiveClazz;
import com.qualeria.base.bean.LiveClazzList;
import com.qualeria.base.cache.LiveClazzCache;
import com.sydabex.tvshop.R;
import com.sydabex.tvshop.adapter.AdaptersTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * The class gets its id as its name too, and each channel name is passed as both LiveChannel
     * constructor arguments.
     */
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
    public void classClickKeepsTheChannelListOpen() {
        LiveClazzList list = new LiveClazzList();
        list.setList(Arrays.asList(clazz("A", "c1", "c2"), clazz("B", "c3")));
        // The singleton cache is filled before the popup is created, so the popup can list both
        // classes.
        LiveClazzCache.getInstance().setClazzList(list);
        ChannelListPopup popup = new ChannelListPopup(AdaptersTest.root());
        popup.showAt(0, 0);
        assertTrue(popup.isShowing());
        ((ListView) popup.getContentView().findViewById(R.id.lvFirst)).performItemClick(null, 1, 1);
        // The click above is at position 1 (class B) with id 1 and a null view. After it the popup
        // must still be showing.
        assertTrue(popup.isShowing());
    }

    /** The confirm button reports the confirmation alone. */
    @Test
    public void deleteConfirmIsNotReportedAsCancelled() {
        HistoryDeletePopup popup = new HistoryDeletePopup(AdaptersTest.root());
        final List<Boolean> results = new ArrayList<>();
        // results::add keeps every Boolean the popup reports, in the order it reports them.
        popup.setListener(results::add);
        popup.showTip("tip");
        popup.getContentView().findViewById(R.id.btnSure).performClick();
        assertFalse(popup.isShowing());
        // The list must hold exactly one report, true. A later false from the dismiss would read
        // [true, false].
        assertEquals("[true]", results.toString());
    }
}
