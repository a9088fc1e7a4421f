/*
 * Robolectric tests of three request callbacks: MainDataLoader, ClazzListRequest and
 * LiveClazzRequest. Each test hands onSuccess a parsed list whose only entry has a URL on the
 * local TestServer. It then polls with waitFor until the matching cache singleton holds that same
 * list object, and reads back what was fetched. Before each test the three caches' singleton
 * fields are reset by name through TestServer.reset. The test also registers on the default
 * EventBus to catch MainDataLoadEndEvent.
 */
package com.sydabex.tvshop.request;

import static com.qualeria.base.net.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.qualeria.base.bean.ClazzListData;
import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.bean.LiveClazzList;
import com.qualeria.base.bean.MainListData;
import com.qualeria.base.cache.LiveClazzCache;
import com.qualeria.base.cache.MainDataCache;
import com.qualeria.base.cache.ShopDataCache;
import com.qualeria.base.event.MainDataLoadEndEvent;
import com.qualeria.base.net.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The per-class requests, handed a list whose entries point at a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private TestServer server;
    private MainDataLoadEndEvent endEvent;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Every test starts from new caches rather than what an earlier test loaded. The field
        // name differs per class ("instance" against "sInstance").
        TestServer.reset(MainDataCache.class, "instance");
        TestServer.reset(ShopDataCache.class, "sInstance");
        TestServer.reset(LiveClazzCache.class, "sInstance");
        // EventBus accepts the registration only because this class has a @Subscribe method,
        // onEvent.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus is process-wide and keeps a reference to registered subscribers, so
        // the test instance must leave it before the next test.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(MainDataLoadEndEvent event) {
        endEvent = event;
    }

    @Test
    public void mainDataLoaderLoadsEachClassIntoTheCache() throws Exception {
        String url = server.answerEncoded("/main/a", "{\"id\":\"a\",\"type\":1,\"host\":\"http://img\","
                + "\"stalls\":[{\"name\":\"slot\",\"img\":\"/s.png\",\"link\":\"/l.png\"}]}");
        MainListData list = new Gson().fromJson("{\"version\":5,\"update\":[{\"id\":\"a\",\"url\":\"" + url + "\"}]}",
                MainListData.class);

        new MainDataLoader().onSuccess(list);

        // The test waits for both conditions: the identity check shows the cache took this list,
        // and endEvent shows the loader has finished.
        waitFor(() -> MainDataCache.getInstance().getMainData() == list && endEvent != null);
        assertEquals("http://img/s.png", MainDataCache.getInstance().getSlotList("a").get(0).getImageUrl());
        // 5 is the version in the list JSON.
        assertEquals(5, MainDataCache.getInstance().getVersion());
        assertTrue(endEvent.isSucc());
    }

    @Test
    public void mainDataLoaderReportsAClassThatFailsAndKeepsNothing() throws Exception {
        // A 404 with an empty body, so loading class "a" fails.
        String url = server.answer("/main/gone", 404, "");
        MainListData list = new Gson().fromJson("{\"version\":6,\"update\":[{\"id\":\"a\",\"url\":\"" + url + "\"}]}",
                MainListData.class);

        new MainDataLoader().onSuccess(list);

        waitFor(() -> endEvent != null);
        assertFalse(endEvent.isSucc());
        assertNull(MainDataCache.getInstance().getMainData());
        // Exactly one hit: the loader does not ask for the failing class again.
        assertEquals(1, server.hits("/main/gone"));
    }

    @Test
    public void clazzListRequestLoadsTheSubClassesIntoTheCache() throws Exception {
        // The body is an array of sub-classes, each with its goods under "stalls".
        String url = server.answerEncoded("/clazz/c1",
                "[{\"id\":\"c11\",\"name\":\"Tea\",\"stalls\":[{\"id\":\"g1\",\"name\":\"Green tea\"}]}]");
        ClazzListData list = new Gson().fromJson("{\"version\":4,\"update\":[{\"id\":\"c1\",\"url\":\"" + url + "\"}]}",
                ClazzListData.class);

        new ClazzListRequest().onSuccess(list);

        waitFor(() -> ShopDataCache.getInstance().getClazzListData() == list);
        // Good g1 is found by id across all loaded classes, and child class c11 holds exactly that
        // one good.
        assertEquals("Green tea", ShopDataCache.getInstance().findGood("g1").getName());
        assertEquals(1, ShopDataCache.getInstance().getGoodsOfChildClazz("c11").size());
    }

    @Test
    public void clazzListRequestFillsAnEmptyCacheOfTheSameVersion() throws Exception {
        ClazzListData empty = new Gson().fromJson("{\"version\":4,\"update\":[]}", ClazzListData.class);
        // The cache is filled first with an empty list of version 4, the same version the request
        // below brings.
        ShopDataCache.getInstance().updateClazzData(empty);
        waitFor(() -> ShopDataCache.getInstance().getClazzListData() == empty);
        String url = server.answerEncoded("/clazz/c2", "[{\"id\":\"c21\",\"name\":\"Tea\"}]");
        ClazzListData list = new Gson().fromJson("{\"version\":4,\"update\":[{\"id\":\"c2\",\"url\":\"" + url + "\"}]}",
                ClazzListData.class);

        new ClazzListRequest().onSuccess(list);

        // the loaded list waits as the cache's pending data, which a screen applies
        waitFor(() -> {
            // applyPendingData runs on every poll, because the request may store its result after
            // any given poll. The loop ends once applying has made this list current.
            ShopDataCache.getInstance().applyPendingData();
            return ShopDataCache.getInstance().getClazzListData() == list;
        });
        // Class c2 is the only class, and its first sub-class is the "Tea" entry served above.
        assertEquals("Tea", ShopDataCache.getInstance().getClazzes().get(0).getShopClazzList().get(0).getName());
    }

    @Test
    public void liveClazzRequestLoadsTheChannelsIntoTheCache() throws Exception {
        // The body names the live class and lists its channels.
        String url = server.answerEncoded("/live/l1", "{\"id\":\"l1\",\"list\":[{\"id\":\"ch1\",\"name\":\"One\"}]}");
        LiveClazzList list = new Gson().fromJson(
                "{\"version\":2,\"update\":[{\"id\":\"l1\",\"name\":\"News\",\"url\":\"" + url + "\"}]}",
                LiveClazzList.class);

        new LiveClazzRequest().onSuccess(list);

        waitFor(() -> LiveClazzCache.getInstance().getClazzList() == list);
        LiveChannel channel = LiveClazzCache.getInstance().getChannels().get(0);
        assertEquals("ch1", channel.getId());
        // Each channel gets its parent class id from the entry it was loaded under, here "l1".
        assertEquals("l1", channel.getParentClazzId());
        assertNotNull(LiveClazzCache.getInstance().getClazzes());
    }
}
