/*
 * Shows a list of goods in a RecyclerView that can be filtered, sorted and pruned in a delete
 * mode. allGoods holds the full list and displayedGoods the filtered, sorted copy that adapter
 * positions index. setGoods and removeGood refresh both the EmptyView and a tip view, so
 * setEmptyView has to supply both first. Each holder reports clicks and focus with its bound
 * position, zooms and frames itself on focus, and shows the delete tip instead of the icon while
 * delete mode is on.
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
import com.sydabex.tvshop.tracking.FocusAnimator;
import com.sydabex.tvshop.tracking.GoodsSorter;
import com.sydabex.tvshop.widget.EmptyView;
import com.qualeria.base.bean.FilterData;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.stats.ImageLoader;
import com.qualeria.listener.OnItemClick;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class HistoryGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClick itemClickListener;
    private OnItemSelectListener itemSelectListener;
    private List<ShopGood> displayedGoods = new ArrayList<>();
    private List<ShopGood> allGoods = new ArrayList<>();
    private EmptyView emptyView;
    private View tipView;
    /**
     * Read in bind and onFocusChange; setDeleteMode does not refresh rows, so bound rows keep
     * their tip state until rebound or refocused.
     */
    private boolean deleteMode = false;

    /**
     * Returns null for positions outside displayedGoods.
     */
    @Nullable
    public ShopGood getGood(int position) {
        if (position >= 0 && position < displayedGoods.size()) {
            return displayedGoods.get(position);
        }
        return null;
    }

    /**
     * position is the good's adapter position; its row is found through the layout manager.
     */
    public void showDeleteTip(RecyclerView recyclerView, int position) {
        if (recyclerView == null || recyclerView.getChildCount() <= 0 || position < 0) {
            return;
        }
        // findViewByPosition returns null for a position that is not laid out, such as a row
        // scrolled off screen, so the tip only appears on attached rows.
        View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
        if (itemView == null) {
            return;
        }
        HistoryViewHolder historyHolder = (HistoryViewHolder) recyclerView.getChildViewHolder(itemView);
        if (historyHolder == null) {
            return;
        }
        // The delete tip takes the icon's place in the same row.
        historyHolder.iconView.setVisibility(View.GONE);
        historyHolder.delTipView.setVisibility(View.VISIBLE);
    }

    public void setEmptyView(EmptyView emptyView, View tipView) {
        this.emptyView = emptyView;
        this.tipView = tipView;
    }

    public void setOnItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Unlike GoodsAdapter.setGoods, allGoods is cleared too, so an empty list also empties the
     * filter source and makes hasGoods false.
     */
    public void setGoods(List<ShopGood> list) {
        displayedGoods.clear();
        allGoods.clear();
        if (list != null && !list.isEmpty()) {
            displayedGoods.addAll(list);
            allGoods.addAll(list);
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
        // The tip view follows allGoods, not the rows shown, so it stays visible when a filter
        // hides every good.
        if (allGoods != null && !allGoods.isEmpty()) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    public void setDeleteMode(boolean mode) {
        deleteMode = mode;
    }

    /**
     * Rebuilds displayedGoods from allGoods each time, filtering before sorting, so an earlier
     * filter or sort does not carry over; with allGoods empty it returns with nothing changed.
     */
    public void applyFilter(boolean priceSortEnabled, boolean priceFilterEnabled,
                             boolean priceSortAsc, List<FilterData> priceFilterDatas) {
        if (allGoods == null || allGoods.isEmpty()) {
            return;
        }
        displayedGoods.clear();
        displayedGoods.addAll(allGoods);
        if (priceFilterEnabled && priceFilterDatas != null) {
            displayedGoods = GoodsSorter.filterGoods(displayedGoods, priceFilterDatas);
        }
        if (priceSortEnabled) {
            if (priceSortAsc) {
                GoodsSorter.sortByPriceAsc(displayedGoods);
            } else {
                GoodsSorter.sortByPriceDesc(displayedGoods);
            }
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

    public boolean hasGoods() {
        return allGoods != null && !allGoods.isEmpty();
    }

    /**
     * Reads the tip's visibility straight from the row, so it reflects whatever bind,
     * showDeleteTip or onFocusChange last set, not deleteMode itself.
     */
    public boolean isDeleteTipVisible(RecyclerView recyclerView, View itemView) {
        if (recyclerView == null || itemView == null) {
            return false;
        }
        HistoryViewHolder historyHolder = (HistoryViewHolder) recyclerView.getChildViewHolder(itemView);
        if (historyHolder == null) {
            return false;
        }
        return historyHolder.delTipView.getVisibility() == View.VISIBLE;
    }

    /**
     * position indexes displayedGoods; the same object is then dropped from allGoods by equals,
     * first match only. For allGoods A, B, C sorted to C, B, A, removeGood(0) returns C and leaves
     * allGoods A, B.
     */
    @Nullable
    public ShopGood removeGood(int position) {
        if (position < 0 || position >= displayedGoods.size() || displayedGoods.isEmpty()) {
            return null;
        }
        ShopGood good = displayedGoods.remove(position);
        allGoods.remove(good);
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
        // The tip view follows allGoods, so it disappears with the last remaining good.
        if (allGoods != null && !allGoods.isEmpty()) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
        // Returns the removed good, or null earlier for an out-of-range position.
        return good;
    }

    public boolean getDeleteMode() {
        return deleteMode;
    }

    @Override
    public int getItemCount() {
        return displayedGoods.size();
    }

    /**
     * Direct cast: onCreateViewHolder only creates HistoryViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShopGood good = displayedGoods.get(position);
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        viewHolder.bind(good, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_good, parent, false);
        HistoryViewHolder holder = new HistoryViewHolder(itemView);
        return holder;
    }

    /**
     * Inner class so it can read deleteMode and the adapter's listeners.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        private View rootView;
        private ImageView imageView;
        private ImageView focusView;
        private ImageView focusShadowView;
        private ImageView iconView;
        private TextView nameView;
        private TextView priceView;
        private View detailLayout;
        private View delTipView;
        /**
         * Position at bind time, handed to both listeners.
         */
        private int position;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            detailLayout = itemView.findViewById(R.id.layoutDetail);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            delTipView = itemView.findViewById(R.id.ivDelTip);
            focusShadowView = (ImageView) itemView.findViewById(R.id.ivFocusShadow);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
            focusView = (ImageView) itemView.findViewById(R.id.ivFocus);
            rootView.setOnFocusChangeListener(this);
            rootView.setOnClickListener(this);
        }

        /**
         * The delete tip follows deleteMode at bind time, so a full notify after setDeleteMode
         * updates every bound row.
         */
        public void bind(ShopGood good, int position) {
            this.position = position;
            if (deleteMode) {
                delTipView.setVisibility(View.VISIBLE);
            } else {
                delTipView.setVisibility(View.GONE);
            }
            if (good.getType() == ShopGood.TYPE_HAS_DETAIL) {
                nameView.setText(good.getName());
                priceView.setText("" + good.getPrice());
                detailLayout.setVisibility(View.VISIBLE);
            } else {
                detailLayout.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().display(imageView, good.getImageUrl());
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, itemView);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The select listener runs before the zoom and frame; the icon only shows outside
            // delete mode, where the tip would otherwise share its spot.
            if (hasFocus) {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(position, itemView);
                }
                FocusAnimator.zoomInSmall(itemView);
                focusView.setVisibility(View.VISIBLE);
                focusShadowView.setVisibility(View.VISIBLE);
                if (!getDeleteMode()) {
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            } else {
                // Losing focus always hides the icon but hides the delete tip only outside delete
                // mode, so a tip from showDeleteTip in normal mode disappears once the row loses
                // focus.
                FocusAnimator.zoomOut(itemView);
                focusView.setVisibility(View.GONE);
                focusShadowView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                if (!getDeleteMode()) {
                    delTipView.setVisibility(View.GONE);
                }
            }
        }
    }
}
