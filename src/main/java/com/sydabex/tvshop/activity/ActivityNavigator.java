/*
 * Opens the app's screens with explicit Intents and hands data to them through a static map.
 * Instead of putting objects in the Intent, each open method stores a value with cacheExtra under
 * a key built from a StringDecryptor.decrypt prefix plus the value. It puts only that key string
 * into the Intent. The started activity reads the key from its Intent and calls takeExtra, which
 * removes the entry, so each handed-over value can be read once. openSlot picks a live, video or
 * category screen from a recommendation slot's type. openVideo also records the good in
 * HistoryCache after starting playback.
 */
package com.sydabex.tvshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.bean.MainDataSlot;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.cache.HistoryCache;
import com.qualeria.base.cache.ShopDataCache;
import com.qualeria.base.stats.Logger;

import java.util.HashMap;

/**
 * 活动导航
 */
public class ActivityNavigator {
    //常量
    //主页
    public static int TARGET_MAIN = 1001;
    //视频页
    public static int TARGET_VIDEO = 1002;
    //直播页
    public static int TARGET_LIVE = 1003;
    //历史页
    public static int TARGET_HISTORY = 1004;
    //收藏夹
    public static int TARGET_FAVORITE = 1005;
    //商品分类
    public static int TARGET_GOOD_CLASS = 1006;
    //搜索页
    public static int TARGET_SEARCH = 1007;
    //设置页
    public static int TARGET_SETTINGS = 1008;
    //促销页
    public static int TARGET_PROMO = 1009;
    //订单页
    public static int TARGET_ORDER = 1010;
    //再次播放
    public static int TARGET_REPLAY = 1011;

    //数据记录
    private static HashMap<String, Object> extras = new HashMap<>();

    /**
     * Returns and removes the value stored under key, so a second call with the same key gets
     * null. An empty or null key returns null without touching the map, and so does a key that was
     * never cached or was already taken.
     */
    @Nullable
    public static Object takeExtra(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return extras.remove(key);
    }

    /**
     * Stores extra under key only when the key is non-empty and the value non-null; otherwise the
     * call is silently dropped, and a later takeExtra on that key returns null. A repeated key
     * overwrites the earlier value.
     */
    public static void cacheExtra(String key, Object extra) {
        if (!TextUtils.isEmpty(key) && extra != null) {
            extras.put(key, extra);
        }
    }

    /**
     * 根据推荐位跳转
     *
     * @param activity
     * @param slot
     */
    public static void openSlot(Activity activity, MainDataSlot slot) {
        // A null slot, or a slot type other than live, video or category, opens nothing and logs
        // nothing.
        if (slot != null) {
            int slotType = slot.getSlotType();
            if (slotType == MainDataSlot.SLOT_TYPE_LIVE) {//直播
                String cid = slot.getChannelId();
                if (!TextUtils.isEmpty(cid)) {
                    openLive(activity, TARGET_LIVE, cid);
                } else {
                    Logger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                }
            } else if(slotType == MainDataSlot.SLOT_TYPE_VIDEO) {
                String goodId = slot.getCommodity_id();
                if (!TextUtils.isEmpty(goodId)) {
                    // The slot carries only a commodity id, so the full good is looked up in
                    // ShopDataCache; if it is not cached, nothing opens and the miss is only
                    // logged.
                    ShopGood fullGood = ShopDataCache.getInstance().findGood(goodId);
                    if (fullGood != null) {
                        openVideo(activity, TARGET_VIDEO, fullGood, null);
                    } else {
                        Logger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                    }
                } else {
                    Logger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                }
            } else if(slotType == MainDataSlot.SLOT_TYPE_CLAZZ) {
                String oneClazzId = slot.getFirstClazzId();
                String twoClazzId = slot.getSecondClazzId();
                // Both category levels must be non-empty; if either is missing, only a log line
                // with both ids is written.
                if (!TextUtils.isEmpty(oneClazzId) && !TextUtils.isEmpty(twoClazzId)) {
                    openGoodClazz(activity, TARGET_LIVE,oneClazzId,twoClazzId);
                } else {
                    Logger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + oneClazzId +  StringDecryptor.decrypt("") + twoClazzId);
                }
            }
        }
    }

    /**
     * 打开收藏夹界面
     *
     * @param context
     */
    public static void openFavorites(Context context) {
        if (context != null) {
            Intent favIntent = new Intent(context, FavActivity.class);
            context.startActivity(favIntent);
        }
    }

    /**
     * 打开视频界面
     *
     * @param context
     * @param from    来源
     * @param data    商品数据
     * @param times  播放时间
     */
    public static void openVideo(Context context, int from, ShopGood data, String times) {
        // A null context or good shows a toast instead of opening the screen. Toast.makeText is
        // still called with the given context, which may be the null one.
        if (context != null && data != null) {
            Intent videoIntent = new Intent(context, VideoActivity.class);//商品数据
            // The good itself stays in the static map; VideoActivity gets it back by reading this
            // key from the Intent and passing it to takeExtra.
            String dataKey = StringDecryptor.decrypt("") + data.getId();
            cacheExtra(dataKey, data);
            videoIntent.putExtra(StringDecryptor.decrypt(""), dataKey);
            String fromKey = StringDecryptor.decrypt("") + from;
            // from is autoboxed to an Integer here; VideoActivity casts it back to int and falls
            // back to TARGET_VIDEO if that fails.
            cacheExtra(fromKey, from);
            videoIntent.putExtra(StringDecryptor.decrypt(""), fromKey);
            // The time extra is optional. VideoActivity splits it into exactly three parts (hour,
            // minute, second) and seeks there once the video is prepared; any other shape is
            // ignored.
            if (!TextUtils.isEmpty(times)) {//播放时间
                String timeKey = StringDecryptor.decrypt("") + times;
                cacheExtra(timeKey, times);
                videoIntent.putExtra(StringDecryptor.decrypt(""), timeKey);
            }
            context.startActivity(videoIntent);
            // History is recorded after startActivity, so every successful call adds the good,
            // including replays started from other screens.
            HistoryCache.getInstance().addGood(data);
        } else {
            showToast(context, StringDecryptor.decrypt(""));
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 打开直播界面
     *
     * @param context
     * @param from      来源
     * @param channelId 频道ID
     */
    public static void openLive(Context context, int from, String channelId) {
        // An empty channel id still opens the live screen, just without a channel extra in the
        // Intent.
        if (context != null) {
            Intent liveIntent = new Intent(context, LiveActivity.class);
            String fromKey = StringDecryptor.decrypt("") + from;
            cacheExtra(fromKey, from);
            liveIntent.putExtra(StringDecryptor.decrypt(""), fromKey);
            if (!TextUtils.isEmpty(channelId)) {//频道ID
                String cidKey = StringDecryptor.decrypt("") + channelId;
                cacheExtra(cidKey, channelId);
                liveIntent.putExtra(StringDecryptor.decrypt(""), cidKey);
            }
            context.startActivity(liveIntent);
        }
    }

    /**
     * 打开商品分类界面
     *
     * @param context
     * @param from      来源
     * @param oneClazzId  一级分类
     * @param twoClazzId 二级分类
     */
    public static void openGoodClazz(Context context, int from, String oneClazzId, String twoClazzId) {
        if (context != null) {
            Intent goodClazzIntent = new Intent(context, GoodClazzActivity.class);//来源标识
            String fromKey = StringDecryptor.decrypt("") + from;
            cacheExtra(fromKey, from);
            goodClazzIntent.putExtra(StringDecryptor.decrypt(""), fromKey);
            // No emptiness check is made here, unlike openSlot. A null id builds the key from the
            // prefix and "null", puts that key in the Intent, and caches nothing, so the
            // receiver's takeExtra gets null.
            String oneClazzKey = StringDecryptor.decrypt("") + oneClazzId;
            cacheExtra(oneClazzKey, oneClazzId);
            goodClazzIntent.putExtra(StringDecryptor.decrypt(""),oneClazzKey );

            String twoClazzKey = StringDecryptor.decrypt("") + twoClazzId;
            cacheExtra(twoClazzKey, twoClazzId);
            goodClazzIntent.putExtra(StringDecryptor.decrypt(""),twoClazzKey );
            context.startActivity(goodClazzIntent);
        }
    }

    /**
     * 打开主页界面
     *
     * @param context
     * @param tag     页卡标记
     * @param from    来源
     */
    public static void openMain(Context context, String tag, int from) {
        if (context != null) {
            Intent mainIntent = new Intent(context, MainActivity.class);//页卡标记
            // tag may be null (VideoActivity passes null). The key is still put in the Intent, but
            // cacheExtra skips the null value, so MainActivity's takeExtra on it yields null.
            String tagKey = StringDecryptor.decrypt("") + tag;
            cacheExtra(tagKey, tag);
            mainIntent.putExtra(StringDecryptor.decrypt(""), tagKey);
            String fromKey = StringDecryptor.decrypt("") + from;
            cacheExtra(fromKey, from);
            mainIntent.putExtra(StringDecryptor.decrypt(""), fromKey);
            context.startActivity(mainIntent);
        }
    }

    /**
     * 打开播放历史界面
     *
     * @param context
     */
    public static void openHistory(Context context) {
        if (context != null) {
            Intent historyIntent = new Intent(context, HistoryActivity.class);
            context.startActivity(historyIntent);
        }
    }

}
