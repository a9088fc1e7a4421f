/*
 * Backs a grid of ShopGood cards: allGoods holds the last non-empty list passed to setGoods or
 * updateGoods, and goods holds the rows shown, rebuilt from allGoods by applyFilter and
 * applyFilterAndSort. Refreshes show or hide the EmptyView, so setEmptyView has to be called
 * before any of them. The show and hide helpers take a child view of the RecyclerView and toggle
 * its focus frame, shadow or icon, while onBindViewHolder fills each card and fixes it to one grid
 * cell.
 */
package com.sydabex.tvshop.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.tracking.GoodsSorter;
import com.sydabex.tvshop.widget.EmptyView;
import com.owen.tvrecyclerview.widget.SpannableGridLayoutManager;
import com.qualeria.base.bean.FilterData;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.stats.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows shown; the filter methods may replace this reference with the list
     * GoodsSorter.filterGoods returns.
     */
    private List<ShopGood> goods = new ArrayList<>();
    /**
     * Unfiltered source for the filter methods; a null or empty list passed to setGoods or
     * updateGoods leaves it unchanged.
     */
    private List<ShopGood> allGoods = new ArrayList<>();
    private EmptyView emptyView;

    @Nullable
    public ShopGood getGood(int position) {
        // Returns null for positions outside the current, possibly filtered, goods list.
        if (position >= 0 && position < goods.size()) {
            return goods.get(position);
        }
        return null;
    }

    /**
     * Shows the focus frame and shadow of the card holding itemView; nothing happens when the list
     * has no children, itemView is null or its holder is not a GoodViewHolder.
     */
    public void showDetail(RecyclerView recyclerView, View itemView) {
        if (recyclerView == null || recyclerView.getChildCount() <= 0 || itemView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
        if (holder == null || !(holder instanceof GoodViewHolder)) {
            return;
        }
        GoodViewHolder goodHolder = (GoodViewHolder) holder;
        goodHolder.focusView.setVisibility(View.VISIBLE);
        goodHolder.focusShadowView.setVisibility(View.VISIBLE);
    }

    /**
     * Also returns early when position has no good in goods, as after a filter has shrunk the
     * list.
     */
    public void showIcon(RecyclerView recyclerView, View itemView, int position) {
        if (recyclerView == null || recyclerView.getChildCount() <= 0 || itemView == null || position < 0) {
            return;
        }
        if (getGood(position) == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
        GoodViewHolder goodHolder = (GoodViewHolder) holder;
        goodHolder.iconView.setVisibility(View.VISIBLE);
    }

    public void setEmptyView(EmptyView emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * Copies list into goods and, only when it has items, into allGoods; for an empty list goods
     * is cleared and the empty view shown, while allGoods keeps the earlier items and hasGoods
     * stays true.
     */
    public void setGoods(List<ShopGood> list) {
        goods.clear();
        if (list != null && !list.isEmpty()) {
            goods.addAll(list);

            allGoods.clear();
            allGoods.addAll(goods);
        }
        // Exceptions from the notification are printed and swallowed, so the empty view is updated
        // even if the refresh fails.
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getItemCount() > 0) {
            emptyView.hide();
        } else {
            emptyView.show();
        }
    }

    /**
     * Starts again from allGoods so filters don't compound: with 10 goods of which a price range
     * matches 3, goods becomes those 3, and a later call with priceFilterEnabled false brings back
     * all 10. With allGoods empty it returns before touching goods or the views.
     */
    public void applyFilter(boolean priceFilterEnabled, List<FilterData> priceFilterDatas) {
        if (allGoods == null || allGoods.isEmpty()) {
            return;
        }
        goods.clear();
        goods.addAll(allGoods);
        if (priceFilterEnabled && priceFilterDatas != null) {
            goods = GoodsSorter.filterGoods(goods, priceFilterDatas);
        }
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getItemCount() > 0) {
            emptyView.hide();
        } else {
            emptyView.show();
        }
    }

    /**
     * Restores allGoods, filters, then sorts the filtered rows, so only goods that passed the
     * filter get ordered; with both flags off the original order of allGoods comes back.
     */
    public void applyFilterAndSort(boolean priceSortEnabled, boolean priceFilterEnabled,
                                    boolean priceSortAsc, List<FilterData> priceFilterDatas) {
        if (allGoods == null || allGoods.isEmpty()) {
            return;
        }
        goods.clear();
        goods.addAll(allGoods);
        if (priceFilterEnabled && priceFilterDatas != null) {
            goods = GoodsSorter.filterGoods(goods, priceFilterDatas);
        }
        if (priceSortEnabled) {
            if (priceSortAsc) {
                GoodsSorter.sortByPriceAsc(goods);
            } else {
                GoodsSorter.sortByPriceDesc(goods);
            }
        }
        notifyDataSetChanged();
        if (getItemCount() > 0) {
            emptyView.hide();
        } else {
            emptyView.show();
        }
    }

    /**
     * Checks allGoods, not goods, so it stays true when a filter leaves no row visible.
     */
    public boolean hasGoods() {
        return allGoods != null && !allGoods.isEmpty();
    }

    /**
     * Counterpart of showDetail with the same early returns; GONE also takes the views out of
     * layout.
     */
    public void hideDetail(RecyclerView recyclerView, View itemView) {
        if (recyclerView == null || recyclerView.getChildCount() <= 0 || itemView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
        if (holder == null || !(holder instanceof GoodViewHolder)) {
            return;
        }
        GoodViewHolder goodHolder = (GoodViewHolder) holder;
        goodHolder.focusView.setVisibility(View.GONE);
        goodHolder.focusShadowView.setVisibility(View.GONE);
    }

    /**
     * position is only checked for being negative and is not looked up in goods.
     */
    public void hideIcon(RecyclerView recyclerView, View itemView, int position) {
        if (recyclerView == null || recyclerView.getChildCount() <= 0 || itemView == null || position < 0) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
        GoodViewHolder goodHolder = (GoodViewHolder) holder;
        goodHolder.iconView.setVisibility(View.GONE);
    }

    /**
     * Like setGoods, except the empty view is only hidden when rows exist and is never shown, so
     * an empty list leaves it in its current state.
     */
    public void updateGoods(List<ShopGood> list) {
        goods.clear();
        if (list != null && !list.isEmpty()) {
            goods.addAll(list);

            allGoods.clear();
            allGoods.addAll(goods);
        }
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getItemCount() > 0) {
            emptyView.hide();
        }
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoodViewHolder) {
            ShopGood good = goods.get(position);
            GoodViewHolder goodViewHolder = (GoodViewHolder) holder;
            goodViewHolder.bind(good);
        }
        // The cast expects a SpannableGridLayoutManager on the RecyclerView; other layout params
        // would throw ClassCastException here.
        View itemView = holder.itemView;
        // every item spans a single cell
        SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        layoutParams.acrossSpan = 1;
        layoutParams.alongSpan = 1;
        // Setting the params back after changing the spans makes the view lay out again with them.
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good, parent, false);
        GoodViewHolder holder = new GoodViewHolder(itemView);
        return holder;
    }

    public class GoodViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView focusView;
        private ImageView focusShadowView;
        private ImageView iconView;
        private TextView nameView;
        private TextView priceView;
        private View detailLayout;

        public GoodViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            detailLayout = itemView.findViewById(R.id.layoutDetail);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            focusView = (ImageView) itemView.findViewById(R.id.ivFocus);
            focusShadowView = (ImageView) itemView.findViewById(R.id.ivFocusShadow);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        }

        /**
         * Name and price are filled only for TYPE_HAS_DETAIL goods; for other types the detail
         * block is hidden and its text left unset. The image loads for both.
         */
        public void bind(ShopGood good) {
            if (good.getType() == ShopGood.TYPE_HAS_DETAIL) {
                nameView.setText(good.getName());
                // Concatenation with "" turns the price into text, so setText never receives a
                // bare int, which it would read as a resource id.
                priceView.setText("" + good.getPrice());
                detailLayout.setVisibility(View.VISIBLE);
            } else {
                detailLayout.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().display(imageView, good.getImageUrl());
        }
    }
}
