/*
 * Checks the rules of the app's data caches: how main data versions are applied, how the browsing
 * history groups goods, how recommendations read the shop catalogue, how new catalogue data takes
 * over, and how a favourite added during loading is kept. Each test first clears the cache's
 * singleton field with TestServer.reset, so getInstance builds a fresh cache. It then polls with
 * waitFor, which steps the main looper, until background loads or saves have landed. The helpers
 * build beans from small JSON strings with Gson, so only the fields a rule reads are set.
 */
package com.qualeria.base.cache;

import static com.qualeria.base.net.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.qualeria.base.bean.ClazzListData;
import com.qualeria.base.bean.HistoryData;
import com.qualeria.base.bean.MainListData;
import com.qualeria.base.bean.ShopClazz;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.net.TestServer;
import com.qualeria.base.stats.DataStore;
import com.qualeria.base.stats.ServerTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {

    /**
     * With a version of 0, this gives data that has an entry but no version, which is the case the
     * last part of mainDataVersionRules needs.
     */
    private static MainListData mainData(int version) {
        return new Gson().fromJson("{\"version\":" + version + ",\"update\":[{\"id\":\"a\"}]}", MainListData.class);
    }

    @Test
    public void mainDataVersionRules() throws Exception {
        TestServer.reset(MainDataCache.class, "instance");
        MainDataCache cache = MainDataCache.getInstance();

        // the first data is used at once, and its version is the one asked for
        MainListData first = mainData(5);
        cache.setMainData(first);
        // The first data is not visible at once after setMainData, so the test polls until the
        // very same instance comes back.
        waitFor(() -> cache.getMainData() == first);
        assertEquals(5, cache.getVersion());

        // newer data waits until it is applied
        MainListData second = mainData(6);
        cache.setMainData(second);
        // The newer instance must not replace the one already in use before applyPending runs;
        // only then does the test expect getVersion to read 6.
        assertSame(first, cache.getMainData());
        cache.applyPending();
        assertEquals(6, cache.getVersion());

        // data of no version is not kept once saved: the whole data is asked for again
        TestServer.reset(MainDataCache.class, "instance");
        MainDataCache fresh = MainDataCache.getInstance();
        fresh.setMainData(mainData(0));
        // The fresh cache may hold the data for a short time, so the test waits until it has been
        // dropped and the version reads 0.
        waitFor(() -> fresh.getVersion() == 0 && fresh.getMainData() == null);
    }

    @Test
    public void historyGroupsTheGoodsOfTheServerDayNewestFirst() throws Exception {
        TestServer.reset(HistoryCache.class, "instance");
        HistoryCache cache = HistoryCache.getInstance();
        // The stored histories load in the background, so the test waits for a non-null list
        // before adding goods.
        waitFor(() -> cache.getHistories() != null);
        Gson gson = new Gson();
        ShopGood tea = gson.fromJson("{\"id\":\"g1\"}", ShopGood.class);
        ShopGood rice = gson.fromJson("{\"id\":\"g2\"}", ShopGood.class);

        cache.addGood(tea);
        cache.addGood(rice);
        // Three adds of two goods (tea, rice, tea) must give one group for today with two goods
        // and tea first: a repeated good is not listed twice and moves to the front.
        cache.addGood(tea);

        List<HistoryData> histories = cache.getHistories();
        assertEquals(1, histories.size());
        assertEquals(ServerTime.formatTime(), histories.get(0).getTime());
        assertSame(tea, histories.get(0).getGoodList().get(0));
        assertEquals(2, histories.get(0).getGoodList().size());
    }

    /**
     * Every good names first class c1 and second class c2, which match the ids clazzData uses.
     */
    private static ShopGood good(String id) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"class_id\":\"c1\",\"sonclass_id\":\"c2\"}", ShopGood.class);
    }

    /** A first class c1 holding its own goods and the second class c2 with its goods. */
    private static ClazzListData clazzData(List<ShopGood> own, List<ShopGood> second) {
        ShopClazz child = new ShopClazz("c2", "");
        child.setShopGoodList(second);
        ShopClazz clazz = new ShopClazz("c1", "");
        clazz.setShopClazzList(new ArrayList<>(Arrays.asList(child)));
        clazz.setShopGoodList(own);
        ClazzListData data = new ClazzListData();
        data.setList(new ArrayList<>(Arrays.asList(clazz)));
        data.setVersion(1);
        return data;
    }

    /**
     * The shop cache's singleton field is named sInstance, not instance as in the other caches.
     * This is the first data of a fresh cache, so it is published without applyPendingData, and
     * the wait ends once that very object is returned.
     */
    private static ShopDataCache shopCache(ClazzListData data) throws Exception {
        TestServer.reset(ShopDataCache.class, "sInstance");
        ShopDataCache cache = ShopDataCache.getInstance();
        cache.updateClazzData(data);
        waitFor(() -> cache.getClazzListData() == data);
        return cache;
    }

    @Test
    public void recommendationsLeaveTheCatalogueAloneAndEndWhenTooFewGoods() throws Exception {
        List<ShopGood> goods = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            goods.add(good("g" + i));
        }
        ShopGood shown = goods.get(0);
        // c1 holds g1, g0 (the shown good) and g2 directly, while c2 holds all eight goods g0 to
        // g7, so seven goods other than the shown one exist.
        ShopDataCache cache = shopCache(clazzData(new ArrayList<>(Arrays.asList(goods.get(1), shown, goods.get(2))), goods));

        // only 7 other goods: the random scan must come round to its start and stop
        FutureTask<List<ShopGood>> task = new FutureTask<>(() -> {
            List<ShopGood> related = null;
            // Ten calls give the random scan several starts, and each of them must end. They run
            // on a daemon thread so that a scan that never ends fails through the timeout below
            // and does not keep the JVM alive.
            for (int i = 0; i < 10; i++) {
                related = RecommendCache.getInstance().getRelatedGoods(shown);
            }
            return related;
        });
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        // task.get throws a TimeoutException after 10 seconds, which fails the test.
        List<ShopGood> related = task.get(10, TimeUnit.SECONDS);

        assertEquals(7, related.size());
        assertFalse(related.contains(shown));
        // c2 must still hold all eight goods, so building recommendations must not take goods out
        // of the lists it reads.
        assertEquals(8, cache.getGoodsOfChildClazz("c2").size());
    }

    @Test
    public void newClazzDataIsListedInAllGoods() throws Exception {
        ShopGood tea = good("tea");
        // tea is c1's only own good and c2 is empty, so all goods are just tea.
        ShopDataCache cache = shopCache(clazzData(new ArrayList<>(Arrays.asList(tea)), new ArrayList<ShopGood>()));
        assertEquals(Arrays.asList(tea), cache.getAllGoods());

        ShopGood rice = good("rice");
        cache.updateClazzData(clazzData(new ArrayList<>(Arrays.asList(rice)), new ArrayList<ShopGood>()));
        // The second data is held back until applyPendingData runs, and then all goods are rebuilt
        // from it: rice is in and tea is gone.
        cache.applyPendingData();
        assertTrue(cache.getAllGoods().contains(rice));
        assertFalse(cache.getAllGoods().contains(tea));
    }

    @Test
    public void favouriteAddedWhileTheStoredOnesLoadIsKept() throws Exception {
        ShopGood tea = good("tea");
        FavoriteCache cache;
        List<ShopGood> before;
        // the stored favourites are read only after the good is added
        synchronized (DataStore.class) {
            TestServer.reset(FavoriteCache.class, "sInstance");
            cache = FavoriteCache.getInstance();
            cache.add(tea);
            before = cache.getGoods();
        }
        // before is the list object seen right after the add, so a different object means the
        // stored favourites have been read in, and tea must have survived that load.
        waitFor(() -> cache.getGoods() != before);
        synchronized (FavoriteCache.class) {
            assertTrue(cache.contains(tea));
        }
    }
}
