/*
 * Static helpers that narrow a goods list by filter tags and sort a list in place by price.
 */
package com.sydabex.tvshop.tracking;

import com.qualeria.base.bean.FilterData;
import com.qualeria.base.bean.ShopGood;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 过滤、排序商品
 */
public class GoodsSorter {

    /**
     * Returns a new filtered list and leaves goodsList unchanged; a null or empty goods list or
     * filter list returns the input itself. Each filter with tags keeps only goods whose JSON
     * field named by getMatchType holds one of its tags, so filters combine as AND. For example,
     * filters on two fields keep a good only if both fields match. Null goods are kept. If reading
     * a field throws, the error is printed and the list filtered so far is returned.
     */
    public static List<ShopGood> filterGoods(final List<ShopGood> goodsList, final List<FilterData> filterDatas) {
        if (goodsList != null && !goodsList.isEmpty() && filterDatas != null && !filterDatas.isEmpty()) {
            List<ShopGood> goods = null;
            try {
                goods = new ArrayList<>();
                goods.addAll(goodsList);
                for (FilterData filterData : filterDatas) {
                    if (filterData == null) {
                        continue;
                    }
                    if (!filterData.hasFilterTag()) {
                        continue;
                    }
                    String property = filterData.getMatchType();
                    List<String> filterTags = filterData.getmFilterTag();
                    for (int i = 0; i < goods.size(); i++) {
                        ShopGood goodData = goods.get(i);
                        if (goodData == null) {
                            continue;
                        }
                        String value = goodData.getJsonObj().getString(property);
                        if (!filterTags.contains(value)) {
                            // Stepping i back after a removal stops the next element, which shifts
                            // into slot i, from being skipped.
                            goods.remove(i);
                            i--;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return goods;
        } else {
            return goodsList;
        }
    }

    /**
     * Sorts the given list itself; equal prices keep their order because Collections.sort is
     * stable.
     */
    public static void sortByPriceAsc(List<ShopGood> list) {
        Collections.sort(list, new Comparator<ShopGood>() {
            @Override
            public int compare(ShopGood first, ShopGood second) {
                if (first.getPrice() > second.getPrice()) {
                    return 1;
                } else if (first.getPrice() == second.getPrice()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }


    public static void sortByPriceDesc(List<ShopGood> list) {
        Collections.sort(list, new Comparator<ShopGood>() {
            @Override
            public int compare(ShopGood first, ShopGood second) {
                if (first.getPrice() < second.getPrice()) {
                    return 1;
                } else if (first.getPrice() == second.getPrice()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }
}
