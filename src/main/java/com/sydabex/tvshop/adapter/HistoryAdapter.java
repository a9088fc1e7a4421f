/*
 * Shows browsing history as a list that mixes title rows and good rows, chosen per position by
 * whether the slot is a title slot. setSlots replaces the list, refreshes the view and then shows
 * or hides the empty view, so setEmptyView has to be called before it. Good rows load their image,
 * show name and price only for goods with details, and on focus scale up and show their focus,
 * shadow and icon images. Clicks and focus changes report the row's bound position to the
 * listeners.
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
import com.sydabex.tvshop.widget.EmptyView;
import com.qualeria.base.bean.GoodHistorySlot;
import com.qualeria.base.bean.HistorySlot;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.bean.TitleHistorySlot;
import com.qualeria.base.stats.ImageLoader;
import com.qualeria.listener.OnItemClick;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids for title rows and good rows; any slot that is not a title slot gets the good
     * type.
     */
    private final int typeTitle = 1101;

    private final int typeGood = 1102;

    private OnItemClick itemClickListener;

    private OnItemSelectListener itemSelectListener;

    private EmptyView emptyView;

    /**
     * Filled in place by setSlots; the list object itself is never swapped.
     */
    private List<HistorySlot> slots = new ArrayList<>();

    /**
     * Returns null for an out-of-range index or for a title row, so callers can pass any list
     * position.
     */
    @Nullable
    public ShopGood getGood(int index) {
        if (index < 0 || index >= slots.size()) return null;

        HistorySlot slot = slots.get(index);
        if (slot == null || !(slot instanceof GoodHistorySlot)) {
            return null;
        }

        return ((GoodHistorySlot) slot).getShopGood();
    }

    public void setEmptyView(EmptyView newEmptyView) {
        emptyView = newEmptyView;
    }

    public void setOnItemClickListener(OnItemClick listener) {
        itemClickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setSlots(List<HistorySlot> newSlots) {
        slots.clear();

        if (newSlots != null && !newSlots.isEmpty()) {
            slots.addAll(newSlots);
        }

        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The empty view follows the new item count: hidden for one or more slots, shown for none.
        if (getItemCount() > 0) {
            emptyView.hide();
        } else {
            emptyView.show();
        }
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    @Override
    public int getItemViewType(int position) {
        HistorySlot slot = slots.get(position);
        return (slot instanceof TitleHistorySlot) ? typeTitle : typeGood;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Title rows only need the slot name, while good rows take their data from the slot's
        // ShopGood.
        if (holder instanceof HistoryTimeViewHolder) {
            HistorySlot slot = slots.get(position);
            ((HistoryTimeViewHolder) holder).bind(slot.getName(), position);
        } else if (holder instanceof HistoryGoodViewHolder) {
            GoodHistorySlot slot = (GoodHistorySlot) slots.get(position);
            ((HistoryGoodViewHolder) holder).bind(slot.getShopGood(), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // viewType comes from getItemViewType, so any value other than typeTitle gets the good
        // layout.
        if (viewType == typeTitle) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_time, parent, false);
            holder = new HistoryTimeViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_good, parent, false);
            holder = new HistoryGoodViewHolder(itemView);
        }

        return holder;
    }

    private class HistoryTimeViewHolder extends RecyclerView.ViewHolder {

        private View viewTag;
        private TextView nameView;
        /**
         * The index from the last bind, used to decide whether the separator tag shows.
         */
        private int position;

        public HistoryTimeViewHolder(View itemView) {
            super(itemView);

            viewTag = itemView.findViewById(R.id.viewTag);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
        }

        public void bind(String name, int index) {
            position = index;

            nameView.setText(name);
            // The separator tag is hidden above the first group
            if (position != 0) {
                viewTag.setVisibility(View.VISIBLE);
            } else {
                viewTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both listeners are registered on the inner root view, while the callbacks, zoom animations
     * and listener arguments use the outer item view.
     */
    private class HistoryGoodViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener {

        private View rootView;
        private TextView nameView;
        private View detailLayout;
        private TextView priceView;
        private ImageView imageView;
        private ImageView focusView;
        private ImageView iconView;

        private ImageView focusShadowView;

        /**
         * The index from the last bind, used by the click and focus callbacks because this holder
         * can be reused for other positions.
         */
        private int position;

        public HistoryGoodViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            detailLayout = itemView.findViewById(R.id.layoutDetail);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            focusShadowView = (ImageView) itemView.findViewById(R.id.ivFocusShadow);
            focusView = (ImageView) itemView.findViewById(R.id.ivFocus);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);

            rootView.setOnFocusChangeListener(this);
            rootView.setOnClickListener(this);
        }

        /**
         * Only TYPE_HAS_DETAIL goods fill in name and price; for other goods the detail block is
         * hidden but the image still loads. The price is shown as its string form, so a price of
         * 99 prints 99.
         */
        public void bind(ShopGood good, int index) {
            position = index;

            if (good.getType() == ShopGood.TYPE_HAS_DETAIL) {
                nameView.setText(good.getName());
                priceView.setText("" + good.getPrice());

                detailLayout.setVisibility(View.VISIBLE);
            } else {
                detailLayout.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().display(imageView, good.getImageUrl());
        }

        /**
         * Reports the position stored at the last bind, together with the row view.
         */
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, itemView);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus the select listener is notified before the zoom starts and the
            // focus, shadow and icon images appear; on losing focus the row zooms back and all
            // three images are hidden.
            if (hasFocus) {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(position, itemView);
                }

                FocusAnimator.zoomInSmall(itemView);

                focusView.setVisibility(View.VISIBLE);
                focusShadowView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
            } else {
                FocusAnimator.zoomOut(itemView);

                focusView.setVisibility(View.GONE);
                focusShadowView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
            }
        }
    }
}
