/*
 * UI tests for the goods-class, history and favourites screens, driven through the caches that
 * feed them. Each test clears a cache singleton, fills it, starts the activity with Robolectric
 * and idles the main looper. It then clicks or focuses views and compares the tvName texts of the
 * attached rows. The catalogue JSON uses single quotes, which Gson's lenient fromJson accepts.
 */
package com.sydabex.tvshop.activity;

import static com.qualeria.base.net.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualeria.base.bean.ClazzListData;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.cache.FavoriteCache;
import com.qualeria.base.cache.HistoryCache;
import com.qualeria.base.cache.ShopDataCache;
import com.qualeria.base.net.TestServer;
import com.qualeria.base.stats.ServerTime;
import com.sydabex.tvshop.R;
import com.sydabex.tvshop.widget.FilterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClazzScreensTest {

    /**
     * Two first classes. Home has Kitchen, with pan 30, cup 10 and pot 20 and a Brand filter of
     * Acme and Bolt, and Garden, with hoe 5. Toys has Cars with no goods.
     */
    private static final String CLAZZES = "{'update':["
            + "{'id':'1','name':'Home','update':["
            + "{'id':'11','name':'Kitchen','stalls':[" + good("pan", 30, "Acme") + "," + good("cup", 10, "Bolt") + ","
            + good("pot", 20, "Acme") + "],'screen':[{'name':'Brand','type':'brand_name','list':[{'name':'Acme'},{'name':'Bolt'}]}]},"
            + "{'id':'12','name':'Garden','stalls':[" + good("hoe", 5, "Acme") + "]}]},"
            + "{'id':'2','name':'Toys','update':[{'id':'21','name':'Cars'}]}]}";

    private static String good(String name, int price, String brand) {
        // Each good's id and name are the same, so the row texts below are the ids.
        return "{'id':'" + name + "','name':'" + name + "','price':" + price + ",'brand_name':'" + brand + "','way':2}";
    }

    private static ShopGood shopGood(String name, int price) {
        return new Gson().fromJson(good(name, price, "Acme"), ShopGood.class);
    }

    private static <T extends Activity> T start(Class<T> clazz) {
        // The activity is built with an explicit intent for its class, then idled so posted work
        // has run.
        T activity = Robolectric.buildActivity(clazz, new Intent(RuntimeEnvironment.getApplication(), clazz))
                .setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The texts of the rows' views of the given id, in the list's order. */
    private static List<String> texts(ViewGroup list, int id) {
        // Only attached children are read, so a list longer than the screen gives only its
        // laid-out rows.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void confirmPopup() {
        // Presses the sure button of the newest popup, which the tests expect to be the confirm
        // dialog.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.findViewById(R.id.btnSure).performClick();
        idle();
    }

    @Test
    public void goodsClassesListTheCachedClassesAndSortAndFilterTheSelectedClassGoods() throws Exception {
        TestServer.reset(ShopDataCache.class, "sInstance");
        ShopDataCache cache = ShopDataCache.getInstance();
        cache.updateClazzData(new Gson().fromJson(CLAZZES, ClazzListData.class));
        // The wait lasts until both first classes are in the cache.
        waitFor(() -> cache.getClazzes().size() == 2);

        GoodClazzActivity activity = start(GoodClazzActivity.class);
        RecyclerView first = activity.findViewById(R.id.lvFirstClazz);
        RecyclerView second = activity.findViewById(R.id.lvSecondClazz);
        RecyclerView goods = activity.findViewById(R.id.lvGoodList);
        assertEquals(Arrays.asList("Home", "Toys"), texts(first, R.id.tvName));
        assertEquals(Arrays.asList("Kitchen", "Garden"), texts(second, R.id.tvName));
        // Home and Kitchen are chosen at first, and Kitchen's goods keep their JSON order.
        assertEquals(Arrays.asList("pan", "cup", "pot"), texts(goods, R.id.tvName));

        click(activity, R.id.btnPriceUp);
        // Price up gives 10, 20, 30 (cup, pot, pan); price down below gives the reverse.
        assertEquals(Arrays.asList("cup", "pot", "pan"), texts(goods, R.id.tvName));
        click(activity, R.id.btnPriceDown);
        assertEquals(Arrays.asList("pan", "pot", "cup"), texts(goods, R.id.tvName));

        // the filter shows the class's tags; choosing one keeps only its goods, still sorted
        click(activity, R.id.btnFilter);
        ViewGroup filterView = activity.findViewById(R.id.filterView);
        assertEquals(View.VISIBLE, filterView.getVisibility());
        // The tag list sits in the filter view's first child.
        RecyclerView tags = filterView.getChildAt(0).findViewById(R.id.lvList);
        assertEquals(Arrays.asList("Acme", "Bolt"), texts(tags, R.id.tvName));
        // Choosing Acme keeps pan and pot in the price-down order that was in force.
        tags.getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList("pan", "pot"), texts(goods, R.id.tvName));

        // another second class selected shows its goods, and its filter has none of the last class's tags
        second.getChildAt(1).requestFocus();
        idle();
        assertEquals(Arrays.asList("hoe"), texts(goods, R.id.tvName));
        assertEquals(0, filterView.getChildCount());
    }

    @Test
    public void anotherFirstClassMarksItsFirstSecondClassThoughTheListWasScrolled() throws Exception {
        // Builds first classes a and b with 20 second classes each, named a0 to a19 and b0 to b19.
        StringBuilder json = new StringBuilder("{'update':[");
        for (String first : new String[]{"a", "b"}) {
            json.append(first.equals("a") ? "" : ",").append("{'id':'").append(first).append("','name':'").append(first).append("','update':[");
            for (int i = 0; i < 20; i++) {
                json.append(i == 0 ? "" : ",").append("{'id':'").append(first).append(i).append("','name':'").append(first).append(i).append("'}");
            }
            json.append("]}");
        }
        TestServer.reset(ShopDataCache.class, "sInstance");
        ShopDataCache cache = ShopDataCache.getInstance();
        cache.updateClazzData(new Gson().fromJson(json.append("]}").toString(), ClazzListData.class));
        waitFor(() -> cache.getClazzes().size() == 2);

        GoodClazzActivity activity = start(GoodClazzActivity.class);
        RecyclerView first = activity.findViewById(R.id.lvFirstClazz);
        RecyclerView second = activity.findViewById(R.id.lvSecondClazz);
        // The second list is scrolled to its end before b is chosen, so its first row is not
        // attached at that time. Afterwards only b0 may be marked selected.
        second.scrollToPosition(19);
        idle();
        first.getChildAt(1).requestFocus();
        idle();
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < second.getChildCount(); i++) {
            if (second.getChildAt(i).isSelected()) {
                selected.add(((TextView) second.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("b0"), selected);
    }

    @Test
    public void historyShowsTodaysGoodsAndDeletesThemAll() throws Exception {
        TestServer.reset(HistoryCache.class, "instance");
        HistoryCache cache = HistoryCache.getInstance();
        waitFor(() -> cache.getHistories() != null);
        cache.addGood(shopGood("tea", 3));
        cache.addGood(shopGood("rice", 4));

        HistoryActivity activity = start(HistoryActivity.class);
        RecyclerView list = activity.findViewById(R.id.lvHistory);
        // A header row with today's server date, then rice before tea, newest first; every row has
        // a tvName.
        assertEquals(Arrays.asList(ServerTime.formatTime(), "rice", "tea"), texts(list, R.id.tvName));

        click(activity, R.id.btnDel);
        confirmPopup();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(cache.getHistories().isEmpty());
        // After confirming, the list, the cache and the screen must all show no history.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void favouritesFilterOffersTheBrandsOfTheFavouritesReloaded() throws Exception {
        TestServer.reset(FavoriteCache.class, "sInstance");
        FavoriteCache cache = FavoriteCache.getInstance();
        waitFor(() -> cache.getGoods() != null);
        cache.add(shopGood("pan", 30));

        FavActivity activity = start(FavActivity.class);
        FilterView filterView = activity.findViewById(R.id.clazzTagView);
        click(activity, R.id.btnFilter);
        // The second filter group holds the brands, and getmItemString gives their names.
        assertEquals(Arrays.asList("Acme"), filterView.getFilterList().get(1).getmItemString());
        click(activity, R.id.btnFilter);

        // the favourites change on another screen; this one reloads them when it starts again
        cache.clear();
        cache.add(new Gson().fromJson(good("cup", 10, "Bolt"), ShopGood.class));
        // reloadGoods is called directly in place of restarting the screen; afterwards the brands
        // come from the new favourites.
        activity.reloadGoods();
        click(activity, R.id.btnFilter);
        assertEquals(Arrays.asList("Bolt"), filterView.getFilterList().get(1).getmItemString());
    }

    @Test
    public void deletingAFavouriteFurtherDownTipsItAndFocusesTheOneBeforeIt() throws Exception {
        TestServer.reset(FavoriteCache.class, "sInstance");
        FavoriteCache cache = FavoriteCache.getInstance();
        waitFor(() -> cache.getGoods() != null);
        // Thirty favourites, g0 to g29, priced 0 to 29.
        for (int i = 0; i < 30; i++) {
            cache.add(shopGood("g" + i, i));
        }

        FavActivity activity = start(FavActivity.class);
        RecyclerView list = activity.findViewById(R.id.lvList);
        list.scrollToPosition(29);
        idle();
        View last = list.getLayoutManager().findViewByPosition(29);
        last.requestFocus();
        activity.onMenu(); // the delete tip shows on the focused good
        assertEquals(View.VISIBLE, last.findViewById(R.id.ivDelTip).getVisibility());
        click(activity, R.id.btnDel);
        // The name at position 28 is read before the click, since the rows shift once the last one
        // is removed.
        String before = ((TextView) list.getLayoutManager().findViewByPosition(28).findViewById(R.id.tvName)).getText().toString();
        last.performClick();
        idle();
        // Focus must land on the good that came before the deleted one.
        assertEquals(before, ((TextView) list.findFocus().findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void favouritesSortOpenDeleteOneAndAllThenShowTheEmptyView() throws Exception {
        TestServer.reset(FavoriteCache.class, "sInstance");
        FavoriteCache cache = FavoriteCache.getInstance();
        // The history is awaited too, because opening a good below records it there.
        waitFor(() -> cache.getGoods() != null && HistoryCache.getInstance().getHistories() != null);
        cache.add(shopGood("pan", 30));
        cache.add(shopGood("cup", 10));
        cache.add(shopGood("pot", 20));

        FavActivity activity = start(FavActivity.class);
        RecyclerView list = activity.findViewById(R.id.lvList);
        // Insertion order; sort down gives 30, 20, 10 and sort up gives the reverse.
        assertEquals(Arrays.asList("pan", "cup", "pot"), texts(list, R.id.tvName));
        click(activity, R.id.btnSortDown);
        assertEquals(Arrays.asList("pan", "pot", "cup"), texts(list, R.id.tvName));
        click(activity, R.id.btnSortUp);
        assertEquals(Arrays.asList("cup", "pot", "pan"), texts(list, R.id.tvName));

        // a good opens the video of the good shown at its place
        list.getChildAt(0).performClick();
        // The first row, cup after sorting up, starts VideoActivity, and cup becomes the most
        // recent good in the history.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("cup", HistoryCache.getInstance().getRecentGoods().get(0).getName());

        // delete mode: a click removes the good from the list and the favourites
        click(activity, R.id.btnDel);
        // Child 2 is pan; in delete mode its click must leave cup and pot in both the list and the
        // cache.
        list.getChildAt(2).performClick();
        idle();
        assertEquals(Arrays.asList("cup", "pot"), texts(list, R.id.tvName));
        assertEquals(2, cache.getGoods().size());

        click(activity, R.id.btnAllDel);
        confirmPopup();
        // After all are deleted and confirmed, the list, the cache and the empty view must agree.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(cache.getGoods().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
