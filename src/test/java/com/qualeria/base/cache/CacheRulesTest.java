package com.qualeria.base.cache;

import static com.qualeria.base.net.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.qualeria.base.bean.HistoryData;
import com.qualeria.base.bean.MainListData;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.net.TestServer;
import com.qualeria.base.stats.ServerTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {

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
        waitFor(() -> cache.getMainData() == first);
        assertEquals(5, cache.getVersion());

        // newer data waits until it is applied
        MainListData second = mainData(6);
        cache.setMainData(second);
        assertSame(first, cache.getMainData());
        cache.applyPending();
        assertEquals(6, cache.getVersion());

        // data of no version is not kept once saved: the whole data is asked for again
        TestServer.reset(MainDataCache.class, "instance");
        MainDataCache fresh = MainDataCache.getInstance();
        fresh.setMainData(mainData(0));
        waitFor(() -> fresh.getVersion() == 0 && fresh.getMainData() == null);
    }

    @Test
    public void historyGroupsTheGoodsOfTheServerDayNewestFirst() throws Exception {
        TestServer.reset(HistoryCache.class, "instance");
        HistoryCache cache = HistoryCache.getInstance();
        waitFor(() -> cache.getHistories() != null);
        Gson gson = new Gson();
        ShopGood tea = gson.fromJson("{\"id\":\"g1\"}", ShopGood.class);
        ShopGood rice = gson.fromJson("{\"id\":\"g2\"}", ShopGood.class);

        cache.addGood(tea);
        cache.addGood(rice);
        cache.addGood(tea);

        List<HistoryData> histories = cache.getHistories();
        assertEquals(1, histories.size());
        assertEquals(ServerTime.formatTime(), histories.get(0).getTime());
        assertSame(tea, histories.get(0).getGoodList().get(0));
        assertEquals(2, histories.get(0).getGoodList().size());
    }
}
