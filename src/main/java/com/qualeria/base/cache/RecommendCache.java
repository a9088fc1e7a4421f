/*
 * Builds lists of recommended goods, normally eight, from ShopDataCache data. getHomeGoods draws
 * on the classes of the newest history day's goods and then on all goods; getRecommendGoods draws
 * on the current good's second-level class, then its first-level class, then all goods, always
 * excluding that good. getRelatedGoods returns the whole second-level class list when it holds at
 * least eight other goods and otherwise delegates to getRecommendGoods. Each stage calls
 * fillGoods, which appends to one shared result list until it reaches the count, so earlier stages
 * take priority. No state is kept apart from the constant count.
 */
package com.qualeria.base.cache;

import android.text.TextUtils;

import com.qualeria.base.bean.ShopGood;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 推荐商品数据，使用首页浏览历史数据缓存或者分类下商品数据来进行推荐算法工作
 */
public class RecommendCache {

    private static RecommendCache instance;

    /**
     * 推荐商品数量
     */
    private final int minCount = 8;

    private RecommendCache() {
    }

    public static RecommendCache getInstance() {
        if (instance == null) {
            synchronized (RecommendCache.class) {
                if (instance == null) {
                    instance = new RecommendCache();
                }
            }
        }
        return instance;
    }

    /**
     * 填充推荐商品数据
     * @param recommends 需要填充的商品列表
     * @param good 排除的商品
     * @param count 总的需要商品数据
     * @param datas 候选商品
     */
    private void fillGoods(List<ShopGood> recommends, ShopGood good, int count,
                           List<ShopGood> datas) {
        // Nothing to do when either list is missing, there are no candidates, or the target is
        // already met.
        if (recommends == null || datas == null || datas.isEmpty()
                || recommends.size() >= count) {
            return;
        }
        // Number of goods still needed.
        int size = count - recommends.size();
        // When the candidates are at most one more than the need, they are all walked in order;
        // for example, needing 8 from 9 candidates gives 8 <= 8, so the walk is sequential.
        if (datas.size() - 1 <= size) {
            for (ShopGood item : datas) {
                if (recommends.size() >= count) {
                    break;
                }
                // contains uses equals, so a good already chosen is never added twice.
                if (item == null || recommends.contains(item)) {
                    continue;
                }
                if (good == null) {
                    recommends.add(item);
                } else {
                    // The excluded good is matched by id rather than by object.
                    if (!good.getId().equals(item.getId())) {
                        recommends.add(item);
                    }
                }
            }
        } else {
            // Otherwise exactly size random draws are made; a draw that hits a chosen good or the
            // excluded one is wasted. For example, 8 draws from 50 where two land on the same
            // index add only 7 goods.
            int dataSize = datas.size();
            int index = -1;
            Random random = new Random();
            for (int pick = 0; pick < size; ++pick) {
                index = random.nextInt(dataSize);
                ShopGood item = datas.get(index);
                if (recommends.contains(item)) {
                    continue;
                }
                if (good == null) {
                    recommends.add(item);
                } else {
                    if (!good.getId().equals(item.getId())) {
                        recommends.add(item);
                    }
                }
            }
            if (recommends.size() >= count) {
                return;
            }
            // Any shortfall is filled by walking on from the last drawn index, wrapping to 0 after
            // the end, until the count is met or the walk returns to that index. isFirst marks the
            // start as visited, and setting i to -1 makes the loop's ++i continue at 0. With 10
            // candidates and last index 7, it visits 7, 8, 9, 0 … 6 and stops on 7.
            boolean isFirst = false;
            for (int i = index; i < datas.size(); ++i) {
                if (recommends.size() >= count) {
                    break;
                }
                ShopGood item = datas.get(i);
                if (i == index && isFirst) {
                    break;
                }
                if (!recommends.contains(item)) {
                    if (good == null) {
                        recommends.add(item);
                    } else {
                        if (!good.getId().equals(item.getId())) {
                            recommends.add(item);
                        }
                    }
                }
                isFirst = (i == index && !isFirst) ? true : isFirst;
                if (i == datas.size() - 1) {
                    i = -1;
                }
            }
        }
    }

    /**
     * 根据当前的商品获取推荐商品数据
     * @param good 当前商品
     * @return 推荐商品
     */
    public List<ShopGood> getRelatedGoods(ShopGood good) {
        List<ShopGood> results = new ArrayList<>();
        if (good != null && !TextUtils.isEmpty(good.getSecondClazzId())) {
            List<ShopGood> goods = ShopDataCache.getInstance().getGoodsOfChildClazz(good.getSecondClazzId());
            if (goods != null) {
                // The class list is copied before the current good is removed, so the cached list
                // is left unchanged.
                goods = new ArrayList<>(goods);
                goods.remove(good);
            }
            // Results are taken unshuffled and may exceed eight.
            if (goods != null && goods.size() >= minCount) {
                results.addAll(goods);
            }
        }
        // Results are here either empty or at least eight long, so the fallback runs only when the
        // class list was missing or too small.
        return results.size() < minCount ? getRecommendGoods(good) : results;
    }

    /**
     * 获取首页推荐商品数据
     * 根据浏览历史中商品的分类获取分类下商品数据
     * 如果分类下的商品数据还是不够，则额外增加商品列表中的商品
     * @return 推荐商品
     */
    public List<ShopGood> getHomeGoods() {
        List<ShopGood> recommends = new ArrayList<>();
        List<ShopGood> histories = HistoryCache.getInstance().getRecentGoods();
        if (histories != null && !histories.isEmpty()) {
            // Distinct second-level class ids of the newest day's goods, in viewing order.
            List<String> ids = new ArrayList<>();
            for (ShopGood item : histories) {
                if (item == null || ids.contains(item.getSecondClazzId())) {
                    continue;
                }
                ids.add(item.getSecondClazzId());
            }
            List<ShopGood> goods = ShopDataCache.getInstance().getGoodsByClazzIds(ids);
            fillGoods(recommends, null, minCount, goods);
        }
        if (recommends.size() < minCount) {
            List<ShopGood> goods = ShopDataCache.getInstance().getAllGoods();
            // All goods are skipped when their count equals the number already chosen.
            if (goods != null && !goods.isEmpty() && goods.size() != recommends.size()) {
                fillGoods(recommends, null, minCount, goods);
            }
        }
        return recommends;
    }

    /**
     * 推荐商品数据算法，对传入的商品通过分类来找到尽量多的同分类商品，不够则再增加该大分类下的商品
     * 如果还是不够。则使用所有商品
     * @param good 商品
     * @return 推荐商品
     */
    public List<ShopGood> getRecommendGoods(ShopGood good) {
        List<ShopGood> recommends = new ArrayList<>();
        if (good != null && !TextUtils.isEmpty(good.getSecondClazzId())) {
            List<ShopGood> goods = ShopDataCache.getInstance().getGoodsOfChildClazz(good.getSecondClazzId());
            if (goods != null && !goods.isEmpty()) {
                fillGoods(recommends, good, minCount, goods);
            }
            // A full list from the second-level class makes the wider lookups unnecessary.
            if (minCount <= recommends.size()) {
                return recommends;
            }
            goods = ShopDataCache.getInstance().getGoodsByClazz(good.getFirstClazzId());
            if (goods != null && !goods.isEmpty() && goods.size() != recommends.size()) {
                fillGoods(recommends, good, minCount, goods);
            }
        }
        if (recommends.size() < minCount) {
            List<ShopGood> goods = ShopDataCache.getInstance().getAllGoods();
            // The final stage passes the excluded good as well, so it never reaches the result.
            if (goods != null && !goods.isEmpty() && goods.size() >= recommends.size()) {
                fillGoods(recommends, good, minCount, goods);
            }
        }
        return recommends;
    }
}
