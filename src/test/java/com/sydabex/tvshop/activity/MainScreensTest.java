/*
 * Runs the app's entry screens end to end: the loading screen's success and failure paths, and the
 * main screen's tag row, slot grid, paging, pending-tag focus and exit popup. Tests that need
 * content first rebuild the main and goods caches from new singletons and feed them a fixed data
 * set. The activity each test starts is remembered so tearDown can take it off the shared event
 * bus. Time moves only through the main looper in 100 ms steps, with frames paused so animations
 * don't run unbounded.
 */
package com.sydabex.tvshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualeria.base.bean.ClazzListData;
import com.qualeria.base.bean.MainDataClazz;
import com.qualeria.base.bean.MainDataSlot;
import com.qualeria.base.bean.MainListData;
import com.qualeria.base.cache.MainDataCache;
import com.qualeria.base.cache.ShopDataCache;
import com.qualeria.base.event.MainDataLoadEndEvent;
import com.sydabex.tvshop.App;
import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.adapter.ContentPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The last activity started, kept so tearDown can unregister it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // frames come as the clock moves: the loading screen's animation never ends
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // the caches and the event bus outlive a test; the activity must not hear the next one's events
        if (activity != null && EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().unregister(activity);
        }
    }

    /**
     * Builds the activity through setup(), records it for tearDown, then runs 100 ms of the main
     * looper so layout and posted work are done before the test looks at views.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        T started = Robolectric.buildActivity(cls, intent).setup().get();
        activity = started;
        idle();
        return started;
    }

    private static void idle() {
        // With frames paused, this 100 ms advance is also what lets each pending frame run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Only the slot type and name vary; every slot points at the same channel, good and pair of
     * classes, so a click on any type has a target to open.
     */
    private static MainDataSlot slot(int slotType, String name) {
        MainDataSlot slot = new MainDataSlot();
        slot.setSlotType(slotType);
        slot.setType(2);
        slot.setName(name);
        slot.setRow(1);
        slot.setColumn(1);
        slot.setChannelId("ch1");
        slot.setCommodity_id("g1");
        slot.setFirstClazzId("k1");
        slot.setSecondClazzId("k2");
        return slot;
    }

    private static MainDataClazz clazz(String id, String name, MainDataSlot... slots) {
        MainDataClazz clazz = new MainDataClazz();
        clazz.setId(id);
        clazz.setName(name);
        clazz.setType(1);
        clazz.setSlotList(Arrays.asList(slots));
        return clazz;
    }

    /**
     * Nulls a private static field, so the next getInstance() builds a new object as a fresh
     * process would.
     */
    private static void reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The data the loaders would hand the caches: two classes of slots, and one good. */
    private static void fillCaches() throws Exception {
        fillCaches(clazz("c1", "Home", slot(1, "Live slot"), slot(2, "Good slot"), slot(3, "Class slot")),
                clazz("c2", "Tea", slot(2, "Green tea")));
    }

    /**
     * Main data at version 3 holds the given classes, and the goods data holds class k1 with the
     * single stall g1, the good the slots point at.
     */
    private static void fillCaches(MainDataClazz... clazzes) throws Exception {
        MainListData main = new MainListData();
        main.setVersion(3);
        main.setList(Arrays.asList(clazzes));
        ClazzListData goods = new Gson().fromJson(
                "{\"version\":4,\"update\":[{\"id\":\"k1\",\"stalls\":[{\"id\":\"g1\",\"name\":\"Tea pot\"}]}]}",
                ClazzListData.class);
        // the caches are singletons that outlive a test: start from new ones, as a new process would
        reset(MainDataCache.class, "instance");
        reset(ShopDataCache.class, "sInstance");
        // each cache reads the disk first on its own thread; data handed over meanwhile is applied after
        for (int i = 0; i < 100 && !(MainDataCache.getInstance().hasData() && ShopDataCache.getInstance().hasClazzData()); i++) {
            MainDataCache.getInstance().setMainData(main);
            ShopDataCache.getInstance().updateClazzData(goods);
            Thread.sleep(20);
        }
        assertTrue(MainDataCache.getInstance().hasData() && ShopDataCache.getInstance().hasClazzData());
        // Lets main-thread work posted by the caches run before an activity is started.
        idle();
    }

    @Test
    public void launcherStartsWithAppAndShowsLoadingAndVersion() {
        // The launcher intent is resolved from the manifest, so this checks that the loading
        // screen is the declared entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        Activity loading = start(LoadingActivity.class, launch);

        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(loading.findViewById(R.id.gifView).isShown());
        // The version text shown must match the build's version name, which is "1.0" here.
        assertEquals("1.0", ((TextView) loading.findViewById(R.id.tvVersion)).getText().toString());
        assertFalse(loading.findViewById(R.id.layoutError).isShown());
    }

    @Test
    public void loadingFailureShowsErrorPanelWithMessage() {
        Activity loading = start(LoadingActivity.class, new Intent(app, LoadingActivity.class));

        // The failure event is sent directly, standing in for the loader's result; its message
        // must end up in the error text.
        MainDataLoadEndEvent.sendMainDataEvent(false, "no data");
        idle();

        assertTrue(loading.findViewById(R.id.layoutError).isShown());
        assertFalse(loading.findViewById(R.id.layoutLoading).isShown());
        assertEquals("no data", ((TextView) loading.findViewById(R.id.tvError)).getText().toString());
    }

    @Test
    public void loadingSuccessWithCachedDataOpensMain() throws Exception {
        fillCaches();
        Activity loading = start(LoadingActivity.class, new Intent(app, LoadingActivity.class));

        MainDataLoadEndEvent.sendMainDataEvent(true, "");
        idle();

        // getNextStartedActivity returns the intent the loading screen started; the test expects
        // the main screen, with the loading screen finishing.
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void mainShowsTagsAndSlotsAndASlotOpensItsTarget() throws Exception {
        fillCaches();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));

        RecyclerView tags = main.findViewById(R.id.lvTag);
        // One tag view per class, in list order, and one slot view per slot of the first class.
        assertEquals(2, tags.getChildCount());
        assertEquals("Home", ((TextView) tags.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Tea", ((TextView) tags.getChildAt(1).findViewById(R.id.tvName)).getText().toString());

        RecyclerView slots = main.findViewById(R.id.list);
        assertEquals(3, slots.getChildCount());
        assertEquals("Good slot", ((TextView) slots.getChildAt(1).findViewById(R.id.tvName)).getText().toString());

        String[] targets = {LiveActivity.class.getName(), VideoActivity.class.getName(), GoodClazzActivity.class.getName()};
        // Slot types 1, 2 and 3 are expected to open the live, video and good-class screens in
        // that order; each getNextStartedActivity call takes the intent, so every pass sees only
        // its own click.
        for (int i = 0; i < targets.length; i++) {
            slots.getChildAt(i).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(targets[i], next);
            assertEquals(targets[i], next.getComponent().getClassName());
        }
    }

    @Test
    public void rightKeyOnTagRowShowsTheNextClassPage() throws Exception {
        fillCaches();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));

        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // A full press, key-down then key-up, is sent, as the system would deliver it.
            main.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        idle();

        ViewPager pager = main.findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());
        // Page 1 belongs to the second class, so its first slot is that class's only slot, "Green
        // tea".
        View page = ((ContentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        RecyclerView slots = page.findViewById(R.id.list);
        assertEquals("Green tea", ((TextView) slots.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }

    /** Twelve classes: more tags than the row lays out at once. */
    private static void fillManyClasses() throws Exception {
        MainDataClazz[] clazzes = new MainDataClazz[12];
        for (int i = 0; i < clazzes.length; i++) {
            // Each class gets a single good slot, so every page has content and a named tag.
            clazzes[i] = clazz("t" + i, "Tag" + i, slot(2, "Good " + i));
        }
        fillCaches(clazzes);
    }

    private static String tagName(View tag) {
        // Returns null when no view is given, so a failed lookup shows up as a mismatch in the
        // assertion.
        return tag == null ? null : ((TextView) tag.findViewById(R.id.tvName)).getText().toString();
    }

    /** A launch intent naming a tag to show, as its sender hands it on. */
    private Intent withTag(String tag) {
        // The tag is parked with ActivityNavigator under the key "pending", and the intent carries
        // only that key, as a sending screen does.
        ActivityNavigator.cacheExtra("pending", tag);
        return new Intent(app, MainActivity.class).putExtra(StringDecryptor.decrypt(""), "pending");
    }

    @Test
    public void pagingForwardAndBackMarksEachPagesTagBeyondTheTagsShown() throws Exception {
        fillManyClasses();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        RecyclerView tags = main.findViewById(R.id.lvTag);
        // Fewer tag views than classes means later tags are not yet laid out, so each step must
        // bring its tag into view.
        assertTrue(tags.getChildCount() < 12);

        // Eleven forward steps reach page 11; the backward loop then starts at 10 and must mark
        // each tag down to Tag0, with both calls returning true at every step.
        for (int page = 1; page < 12; page++) {
            assertTrue(main.selectNext());
            idle();
            assertEquals("Tag" + page, tagName(selectedTag(tags)));
        }
        for (int page = 10; page >= 0; page--) {
            assertTrue(main.selectPrevious());
            idle();
            assertEquals("Tag" + page, tagName(selectedTag(tags)));
        }
    }

    /** The one selected tag on screen */
    private static View selectedTag(RecyclerView tags) {
        // Fails if more than one tag on screen is selected, and returns null when none is.
        View selected = null;
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (tags.getChildAt(i).isSelected()) {
                assertEquals(null, selected);
                selected = tags.getChildAt(i);
            }
        }
        return selected;
    }

    @Test
    public void pendingTagGetsFocusBeyondTheFirstTagsOrTheLiveButtonWithoutTags() throws Exception {
        // With a new, empty main cache there are no tags, so the pending tag cannot be found and
        // focus is expected on the live button.
        reset(MainDataCache.class, "instance");
        MainActivity empty = start(MainActivity.class, withTag("t10"));
        assertTrue(empty.findViewById(R.id.btnLive).isFocused());

        fillManyClasses();
        // With twelve classes the pending "t10" lies past the tags first laid out, so it must be
        // scrolled to before it can take focus.
        MainActivity main = start(MainActivity.class, withTag("t10"));
        idle(); // the tag is scrolled to in one frame and focused in the next
        assertEquals("Tag10", tagName(main.findViewById(R.id.lvTag).findFocus()));
    }

    @Test
    public void backOpensExitPopupWhoseLeaveButtonFinishes() throws Exception {
        fillCaches();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));

        // Back must not finish the screen at once; it shows the exit popup first.
        main.onBackPressed();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertFalse(main.isFinishing());

        View leave = popup.getContentView().findViewById(R.id.btnBack);
        // The leave button must both close the popup and finish the main screen.
        leave.performClick();
        assertFalse(popup.isShowing());
        assertTrue(main.isFinishing());
    }
}
