/*
 * Checks that VideoMenuPopup, opened with the favourite flag true for a good, toggles from that
 * state: two clicks on btnFav report false and then true. It builds its own started Activity and
 * FrameLayout root, in the same way as AdaptersTest.root().
 */
package com.sydabex.tvshop.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qualeria.base.bean.ShopGood;
import com.sydabex.tvshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoMenuPopupTest {

    /** Shown for a favourite, the favourite button first removes it, then adds it again. */
    @Test
    public void favouriteButtonStartsFromTheShownState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final List<Boolean> toggles = new ArrayList<>();
        VideoMenuPopup popup = new VideoMenuPopup(root);
        popup.setListener(new VideoMenuPopup.FavListener() {
            public void onFavToggled(boolean isFav) { toggles.add(isFav); }
        });
        ShopGood good = new ShopGood();
        good.setName("Kettle");
        // The first argument is the favourite state the clicks start from.
        popup.showMenu(true, good);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btnFav).performClick();
        popup.getContentView().findViewById(R.id.btnFav).performClick();
        assertEquals("[false, true]", toggles.toString());
    }
}
