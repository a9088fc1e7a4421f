/*
 * Builds key-value parameter maps for analytics events, sends each one through
 * MobclickAgent.onEventValue, then writes the same map to Logger. initialize must run first. It
 * stores the Context that every report method passes to MobclickAgent, starts UMConfigure, and
 * fills commonParams with device fields from DeviceInfo. Each report method starts with a fresh
 * map, and where it takes an integer code it turns that code into a fixed label through an if/else
 * chain. It then passes the map through mergeCommonParams, which adds the device fields to that
 * map in place, so the later log line shows them too. The numeric value sent with every event is
 * the current time in seconds.
 */
package com.qualeria.base.stats;

import android.content.Context;
import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EventReporter {
    /**
     * Set by initialize and read by every report method. It stays null until initialize runs, and
     * it is handed to MobclickAgent as is.
     */
    public static Context context;
    /**
     * Empty until initialize runs, so events sent earlier carry no device fields. Its entries are
     * copied into each event map, and when a key clashes the device value replaces the event
     * value, because putAll overwrites.
     */
    public static HashMap<String, String> commonParams = new HashMap<String, String>();

    /**
     * Every member is static, so no instance is needed to report events.
     */
    public EventReporter() {
    }

    /**
     * Integer division by 1000 drops the milliseconds, so 4999 ms gives 4. The long result is then
     * cast to int, and that number is the value argument of every onEventValue call here.
     */
    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * TextUtils.isEmpty is true for both null and the empty string, so a null argument becomes an
     * empty string and never reaches a map through this helper.
     */
    public static String orEmpty(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    // Adds the shared device parameters to the given map, or returns them alone when there is none.
    public static HashMap<String, String> mergeCommonParams(HashMap<String, String> params) {
        // With no map, this returns the shared commonParams object itself, not a copy, so anything
        // a caller then writes into the result also lands in the fields of later events.
        if (params == null) return commonParams;
        // This writes into the caller's map. After the send call, that same map also holds the
        // device fields, which is why logEvent shows them.
        params.putAll(commonParams);
        return params;
    }

    /**
     * Sends one event whose only label depends on count: 1 and 2 each pick a fixed label, and any
     * other count, including 0 or a negative one, sends an empty label.
     */
    public static void reportCountEvent(int count) {
        HashMap<String, String> params = new HashMap<String, String>();
        String state = "";
        if (count == 1)
            state = StringDecryptor.decrypt("");
        else if (count == 2)
            state = StringDecryptor.decrypt("");

        params.put(StringDecryptor.decrypt(""), orEmpty(state));

        // The argument mergeCommonParams(params) is evaluated before onEventValue is entered, so
        // the device fields are already in params both for this send and for the log call below.
        // Every report method repeats this pattern.
        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Sends the in and out values, a page label chosen by the event code, and the time. Only codes
     * 100 to 105 have labels, and any other code sends an empty label. 104 is tested after 105,
     * but each test is an exact match, so the order does not change the result.
     */
    public static void reportTimedEvent(int event, String in, String out, long time) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(in));
        params.put(StringDecryptor.decrypt(""), orEmpty(out));
        String pageName = "";
        if (event == 100)
            pageName = StringDecryptor.decrypt("");
        else if (event == 101)
            pageName = StringDecryptor.decrypt("");
        else if (event == 102)
            pageName = StringDecryptor.decrypt("");
        else if (event == 103)
            pageName = StringDecryptor.decrypt("");
        else if (event == 105)
            pageName = StringDecryptor.decrypt("");
        else if (event == 104)
            pageName = StringDecryptor.decrypt("");

        params.put(StringDecryptor.decrypt(""), orEmpty(pageName));

        // The time goes in as decimal text, so 1500 is sent as 1500 in string form. It is separate
        // from the seconds value passed to onEventValue.
        params.put(StringDecryptor.decrypt(""), String.valueOf(time));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Uses the same page codes as reportTimedEvent and adds goods and status. One call sends two
     * events: the timed one first, then this detailed one.
     */
    public static void reportDetailedEvent(int event, String in, String out, String goods, String status, long time) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(in));
        params.put(StringDecryptor.decrypt(""), orEmpty(out));
        String pageName = "";
        if (event == 100)
            pageName = StringDecryptor.decrypt("");
        else if (event == 101)
            pageName = StringDecryptor.decrypt("");
        else if (event == 102)
            pageName = StringDecryptor.decrypt("");
        else if (event == 103)
            pageName = StringDecryptor.decrypt("");
        else if (event == 105)
            pageName = StringDecryptor.decrypt("");
        else if (event == 104)
            pageName = StringDecryptor.decrypt("");

        // pageName is put without orEmpty. For codes outside 100 to 105 it keeps its starting
        // empty value.
        params.put(StringDecryptor.decrypt(""), pageName);
        params.put(StringDecryptor.decrypt(""), orEmpty(goods));
        params.put(StringDecryptor.decrypt(""), orEmpty(status));
        params.put(StringDecryptor.decrypt(""), String.valueOf(time));

        // Also reports the timed event for the same page before this one
        reportTimedEvent(event, goods, status, time);

        // The nested reportTimedEvent builds and merges its own map, so this map is untouched by
        // it and gets the device fields only here.
        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Until this runs, context is null and commonParams is empty, so it must come before any
     * report method. The device fields are read once at this point, and later changes in
     * DeviceInfo do not reach commonParams unless initialize is called again.
     */
    public static void initialize(Context context) {
        EventReporter.context = context;

        UMConfigure.init(context, 2, StringDecryptor.decrypt(""));

        // E_UM_NORMAL selects the SDK's normal statistics scenario for this context.
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);

        commonParams.put(StringDecryptor.decrypt(""), DeviceInfo.getInstance().getModel());
        commonParams.put(StringDecryptor.decrypt(""), DeviceInfo.getInstance().getVersionName());
        commonParams.put(StringDecryptor.decrypt(""), DeviceInfo.getInstance().getUuid());
        commonParams.put(StringDecryptor.decrypt(""), DeviceInfo.getInstance().getDeviceToken());
    }

    /**
     * type 1 or 2 picks a fixed state label, and any other type sends an empty one next to the
     * event name.
     */
    public static void reportStateEvent(String event, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(event));
        String state = "";
        if (type == 1)
            state = StringDecryptor.decrypt("");
        else if (type == 2)
            state = StringDecryptor.decrypt("");
        params.put(StringDecryptor.decrypt(""), state);

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Maps index 1 to 9 to fixed labels, and any other index gives an empty label. It adds goods,
     * cate, count, amount, status and integral. count is written as decimal text, so 0 is sent as
     * 0 in string form rather than left out.
     */
    public static void reportIndexedEvent(String event, int index, String goods, String cate, int count, String amount, String status, String integral) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(event));
        String indi = "";
        if (index == 1)
            indi = StringDecryptor.decrypt("");
        else if (index == 2)
            indi = StringDecryptor.decrypt("");
        else if (index == 3)
            indi = StringDecryptor.decrypt("");
        else if (index == 4)
            indi = StringDecryptor.decrypt("");
        else if (index == 5)
            indi = StringDecryptor.decrypt("");
        else if (index == 6)
            indi = StringDecryptor.decrypt("");
        else if (index == 7)
            indi = StringDecryptor.decrypt("");
        else if (index == 8)
            indi = StringDecryptor.decrypt("");
        else if (index == 9)
            indi = StringDecryptor.decrypt("");
        params.put(StringDecryptor.decrypt(""), orEmpty(indi));
        params.put(StringDecryptor.decrypt(""), orEmpty(goods));
        params.put(StringDecryptor.decrypt(""), orEmpty(cate));
        params.put(StringDecryptor.decrypt(""), String.valueOf(count));
        params.put(StringDecryptor.decrypt(""), orEmpty(amount));
        params.put(StringDecryptor.decrypt(""), orEmpty(status));
        params.put(StringDecryptor.decrypt(""), orEmpty(integral));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * choice picks the model label and also decides which extra fields go in: 1 adds location, 2
     * adds nickname, and 3 adds life and magic. Any other choice sends only the event name and an
     * empty model, and the other string arguments are ignored.
     */
    public static void reportChoiceEvent(String event, int choice, String location, String nickname, String life, String magic) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(event));
        String model = "";
        if (choice == 1)
            model = StringDecryptor.decrypt("");
        else if (choice == 2)
            model = StringDecryptor.decrypt("");
        else if (choice == 3)
            model = StringDecryptor.decrypt("");
        params.put(StringDecryptor.decrypt(""), orEmpty(model));
        if (choice == 1)
            params.put(StringDecryptor.decrypt(""), orEmpty(location));
        if (choice == 2)
            params.put(StringDecryptor.decrypt(""), orEmpty(nickname));
        if (choice == 3) {
            params.put(StringDecryptor.decrypt(""), orEmpty(life));
            params.put(StringDecryptor.decrypt(""), orEmpty(magic));
        }

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Sends only location and the event name, with null turned into an empty string for each.
     */
    public static void reportPairEvent(String event, String location) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(location));
        params.put(StringDecryptor.decrypt(""), orEmpty(event));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * type 1 to 3 picks the state label, and other values send an empty label next to the event
     * and store.
     */
    public static void reportTypedEvent(String event, String store, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(event));
        params.put(StringDecryptor.decrypt(""), orEmpty(store));
        String state = "";
        if (type == 1)
            state = StringDecryptor.decrypt("");
        else if (type == 2)
            state = StringDecryptor.decrypt("");
        else if (type == 3)
            state = StringDecryptor.decrypt("");
        params.put(StringDecryptor.decrypt(""), orEmpty(state));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * type 1 to 9 picks the opt label, and other values give an empty one. isPkg chooses between
     * two fixed labels, and cate and amount follow.
     */
    public static void reportFlaggedEvent(String event, String goods, int type, boolean isPkg, String cate, String amount) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(event));
        params.put(StringDecryptor.decrypt(""), orEmpty(goods));
        String opt = "";
        if (type == 1)
            opt = StringDecryptor.decrypt("");
        else if (type == 2)
            opt = StringDecryptor.decrypt("");
        else if (type == 3)
            opt = StringDecryptor.decrypt("");
        else if (type == 4)
            opt = StringDecryptor.decrypt("");
        else if (type == 5)
            opt = StringDecryptor.decrypt("");
        else if (type == 6)
            opt = StringDecryptor.decrypt("");
        else if (type == 7)
            opt = StringDecryptor.decrypt("");
        else if (type == 8)
            opt = StringDecryptor.decrypt("");
        else if (type == 9)
            opt = StringDecryptor.decrypt("");
        params.put(StringDecryptor.decrypt(""), orEmpty(opt));
        params.put(StringDecryptor.decrypt(""), orEmpty(isPkg ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("")));
        params.put(StringDecryptor.decrypt(""), orEmpty(cate));
        // Unlike the other strings, amount goes in without orEmpty. A null amount therefore stays
        // null in the map, and logEvent writes it as the text null.
        params.put(StringDecryptor.decrypt(""), amount);

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Sends event, goods and location, each with null turned into an empty string.
     */
    public static void reportTripleEvent(String event, String goods, String location) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put(StringDecryptor.decrypt(""), orEmpty(event));
        params.put(StringDecryptor.decrypt(""), orEmpty(goods));
        params.put(StringDecryptor.decrypt(""), orEmpty(location));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Sends the same fields as the index overload above except the index label.
     */
    public static void reportIndexedEvent(String event, String goods, String cate, int count, String amount, String status, String integral) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(event));
        params.put(StringDecryptor.decrypt(""), orEmpty(goods));
        params.put(StringDecryptor.decrypt(""), orEmpty(cate));
        params.put(StringDecryptor.decrypt(""), String.valueOf(count));
        params.put(StringDecryptor.decrypt(""), orEmpty(amount));
        params.put(StringDecryptor.decrypt(""), orEmpty(status));
        params.put(StringDecryptor.decrypt(""), orEmpty(integral));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * total, main, secondary and third arrive as text and go in unchanged apart from the null
     * check, so no number formatting happens here.
     */
    public static void reportQuintEvent(String event, String total, String main, String secondary, String third) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(event));
        params.put(StringDecryptor.decrypt(""), orEmpty(total));
        params.put(StringDecryptor.decrypt(""), orEmpty(main));
        params.put(StringDecryptor.decrypt(""), orEmpty(secondary));
        params.put(StringDecryptor.decrypt(""), orEmpty(third));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Builds one log line: the event name and a separator, then each entry wrapped in fixed
     * prefix, middle and suffix strings. The line goes to Logger under a fixed tag. HashMap does
     * not keep insertion order, so the fields may appear in any order. A null map logs only the
     * name and separator.
     */
    private static void logEvent(String event, HashMap<String, String> params) {
        StringBuilder msg = new StringBuilder();
        msg.append(event).append(StringDecryptor.decrypt(""));
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                String key = entry.getKey();
                String val = entry.getValue();
                msg.append(StringDecryptor.decrypt("")).append(key).append(StringDecryptor.decrypt("")).append(val).append(StringDecryptor.decrypt(""));
            }
        }

        Logger.log(StringDecryptor.decrypt(""), msg.toString());
    }

    /**
     * An empty map is sent here, so after merging the event carries only the device fields. The
     * same holds for each zero-argument overload below.
     */
    public static void reportBasicEvent() {
        HashMap<String, String> params = new HashMap<String, String>();

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportBasicEvent(String entryPageName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(entryPageName));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * entryPageType 1 to 3 picks a label, and any other value sends an empty label next to the
     * page name.
     */
    public static void reportBasicEvent(String entryPageName, int entryPageType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(entryPageName));
        String state = "";
        if (entryPageType == 1)
            state = StringDecryptor.decrypt("");
        else if (entryPageType == 2)
            state = StringDecryptor.decrypt("");
        else if (entryPageType == 3)
            state = StringDecryptor.decrypt("");

        params.put(StringDecryptor.decrypt(""), orEmpty(state));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Like reportBasicEvent, the three cart overloads send nothing, a goods name, or a goods name
     * plus a label for entryPageType 1 to 3.
     */
    public static void reportCartEvent() {
        HashMap<String, String> params = new HashMap<String, String>();

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportCartEvent(String goodsName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(goodsName));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportCartEvent(String goodsName, int entryPageType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(goodsName));
        String state = "";
        if (entryPageType == 1)
            state = StringDecryptor.decrypt("");
        else if (entryPageType == 2)
            state = StringDecryptor.decrypt("");
        else if (entryPageType == 3)
            state = StringDecryptor.decrypt("");

        params.put(StringDecryptor.decrypt(""), orEmpty(state));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportDetailEvent() {
        HashMap<String, String> params = new HashMap<String, String>();

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * pkgName becomes an empty string when null or empty. The two-argument overload below adds a
     * label for entryPageType 1 to 3.
     */
    public static void reportDetailEvent(String pkgName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(pkgName));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportDetailEvent(String pkgName, int entryPageType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(pkgName));
        String state = "";
        if (entryPageType == 1)
            state = StringDecryptor.decrypt("");
        else if (entryPageType == 2)
            state = StringDecryptor.decrypt("");
        else if (entryPageType == 3)
            state = StringDecryptor.decrypt("");

        params.put(StringDecryptor.decrypt(""), orEmpty(state));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportEntryEvent() {
        HashMap<String, String> params = new HashMap<String, String>();

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportEntryEvent(String befName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(befName));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Unlike the other entryPageType overloads, this one also has a label for 4.
     */
    public static void reportEntryEvent(String befName, int entryPageType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(befName));

        String state = "";
        if (entryPageType == 1)
            state = StringDecryptor.decrypt("");
        else if (entryPageType == 2)
            state = StringDecryptor.decrypt("");
        else if (entryPageType == 3)
            state = StringDecryptor.decrypt("");
        else if (entryPageType == 4)
            state = StringDecryptor.decrypt("");

        params.put(StringDecryptor.decrypt(""), orEmpty(state));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportFeatureEvent() {
        HashMap<String, String> params = new HashMap<String, String>();

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportFeatureEvent(String whereName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(whereName));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Only codes 1 and 2 have labels here, so 3 and above send an empty label. state is put
     * without orEmpty, but it already starts as an empty string.
     */
    public static void reportFeatureEvent(String whereName, int entryPageType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(whereName));
        String state = "";
        if (entryPageType == 1)
            state = StringDecryptor.decrypt("");
        else if (entryPageType == 2)
            state = StringDecryptor.decrypt("");

        params.put(StringDecryptor.decrypt(""), state);

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * The goods and home overloads send either only the device fields or one name field, with null
     * turned into an empty string.
     */
    public static void reportGoodsEvent() {
        HashMap<String, String> params = new HashMap<String, String>();

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportGoodsEvent(String goodsName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(goodsName));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportHomeEvent() {
        HashMap<String, String> params = new HashMap<String, String>();

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportHomeEvent(String goodsName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(goodsName));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    /**
     * Sends a single name field plus the device fields. reportJumpEvent below follows the same
     * shape.
     */
    public static void reportInfoEvent(String infoName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(infoName));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }

    public static void reportJumpEvent(String entryName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.decrypt(""), orEmpty(entryName));

        MobclickAgent.onEventValue(context, StringDecryptor.decrypt(""), mergeCommonParams(params), currentTimeSeconds());

        logEvent(StringDecryptor.decrypt(""), params);
    }
}
