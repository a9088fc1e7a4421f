/*
 * Robolectric tests of FilterView and ClazzTagView, both fed the FILTERS JSON: a typeless "Any"
 * entry, a "Brand" row of two tags and a "Size" row of 40. One test clicks a tag in each view and
 * checks that only the matching FilterData gets the chosen name after getFilterList(). The other
 * scrolls the top row and checks that D-pad up from the row below lands in the same visible slot.
 * setUp gives each test a vertical LinearLayout on a started Activity.
 */
package com.sydabex.tvshop.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualeria.base.bean.FilterData;
import com.sydabex.tvshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The tag filters of the goods classes and favourites: the rows shown, the tags chosen and the focus moved between rows. */
@RunWith(RobolectricTestRunner.class)
public class FilterViewsTest {

    // the first entry has no type, so no row shows it
    private static final String FILTERS = "[{'name':'Any','list':[{'name':'x'}]},"
            + "{'name':'Brand','type':'brand','list':[{'name':'Acme'},{'name':'Bolt'}]},"
            + "{'name':'Size','type':'size','list':[" + sizes() + "]}]";

    private LinearLayout root;

    /**
     * Builds 40 entries, "size 0" to "size 39".
     */
    private static String sizes() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            // Every entry but the first gets a leading comma: i = 0 gives {'name':'size 0'} and i
            // = 1 gives ,{'name':'size 1'}.
            sb.append(i == 0 ? "" : ",").append("{'name':'size ").append(i).append("'}");
        }
        return sb.toString();
    }

    private static List<FilterData> filters() {
        // The anonymous TypeToken subclass keeps the generic List<FilterData> type for Gson, and
        // the single quotes parse because fromJson reads leniently. Each call returns new objects.
        return new Gson().fromJson(FILTERS, new TypeToken<List<FilterData>>() { }.getType());
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    private static void idle() {
        // Runs the main-thread work the views have posted, such as layout passes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView row(FilterView filterView, int index) {
        // The index is the row's position among filterView's children: 0 is Brand and 1 is Size,
        // since the typeless entry gets no row.
        return filterView.getChildAt(index).findViewById(R.id.lvList);
    }

    @Test
    public void chosenTagsGoToTheirOwnFilter() {
        FilterView filterView = new FilterView(root.getContext());
        root.addView(filterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        List<FilterData> filters = filters();
        filterView.setData(filters);
        idle();
        // Only the two typed entries get a row.
        assertEquals(2, filterView.getChildCount());
        // The Size row is unscrolled, so its child 1 is "size 1".
        row(filterView, 1).getChildAt(1).findViewById(R.id.rootView).performClick();
        // The tag lists are read only after getFilterList(), the call that reports the choices.
        filterView.getFilterList();
        // Null for the entry never shown, an empty list for Brand (shown, nothing chosen), and
        // ["size 1"] for Size.
        assertNull(filters.get(0).getmFilterTag());
        assertEquals(Arrays.asList(), filters.get(1).getmFilterTag());
        assertEquals(Arrays.asList("size 1"), filters.get(2).getmFilterTag());

        ClazzTagView tagView = new ClazzTagView(root.getContext());
        root.addView(tagView);
        // A new parse keeps the second view's results apart from the first's.
        filters = filters();
        tagView.setData(filters);
        ((ViewGroup) tagView.getChildAt(1).findViewById(R.id.tagGroup)).getChildAt(0).performClick();
        // In ClazzTagView, child 1 is again Size, and the first child of its tagGroup, clicked
        // above, is "size 0".
        tagView.getFilterList();
        assertNull(filters.get(0).getmFilterTag());
        assertEquals(Arrays.asList(), filters.get(1).getmFilterTag());
        assertEquals(Arrays.asList("size 0"), filters.get(2).getmFilterTag());
    }

    @Test
    public void upMovesToTheSameSlotOfAScrolledRow() {
        FilterView filterView = new FilterView(root.getContext());
        root.addView(filterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        List<FilterData> filters = filters();
        // Adding the 40 sizes makes the Brand row 42 tags long, so it can scroll to position 10.
        filters.get(1).getmItemList().addAll(filters.get(2).getmItemList());
        filterView.setData(filters);
        idle();
        RecyclerView brands = row(filterView, 0);
        RecyclerView sizes = row(filterView, 1);
        // scrollToPosition only requests a layout. The idle runs that layout, and the first
        // visible position is read after it.
        brands.scrollToPosition(10);
        idle();
        int first = ((LinearLayoutManager) brands.getLayoutManager()).findFirstVisibleItemPosition();
        // This focuses child 1 of the unscrolled Size row, which is its second visible slot.
        sizes.getChildAt(1).requestFocus();
        sizes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        View focused = brands.getFocusedChild();
        // Up from slot 1 must focus slot 1 of the Brand row: if the first visible position is 10,
        // the focus is position 11. -1 stands for no focused child, so the failure shows a number.
        assertEquals(first + 1, focused == null ? -1 : brands.getChildAdapterPosition(focused));
    }
}
