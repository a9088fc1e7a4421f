/*
 * Shows shop categories as focusable name rows, reports the focused row's position to a listener,
 * and looks categories up by id or by index. setClazzes replaces the list. onCreateViewHolder
 * loads the two text color lists once, and each bind picks one of them from the shared
 * textSelected flag. updateTextColors sets that same flag while it recolors the rows already on
 * screen. When a row gains focus it shows its shadow and passes its bound position to the select
 * listener.
 */
package com.sydabex.tvshop.adapter;

import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.qualeria.base.bean.ShopClazz;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class FirstClazzAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemSelectListener itemSelectListener;

    private List<ShopClazz> clazzes = new ArrayList<>();

    private ColorStateList selectedColor = null;
    private ColorStateList normalColor = null;

    /**
     * Set on the first bind, so the text sizes below are read only from the first name view that
     * gets bound.
     */
    private boolean textSizeReady = false;

    private float textSize = 0;

    private float selectedTextSize = 0;

    /**
     * Picks the selected or the normal color for rows bound later, so new rows match what
     * updateTextColors applied to the visible ones.
     */
    private boolean textSelected = false;

    /**
     * Linear scan that compares ids with equals and skips null entries; it returns the first
     * match, or -1 for an empty id, an empty list or no match. For ids a, b, b, the id "b" gives
     * 1.
     */
    public int indexOfId(String id) {
        if (TextUtils.isEmpty(id) || clazzes == null || clazzes.isEmpty()) return -1;

        for (int i = 0; i < clazzes.size(); i++) {
            ShopClazz item = clazzes.get(i);
            if (item == null) continue;

            if (id.equals(item.getId())) {
                return i;
            }
        }

        return -1;
    }

    @Nullable
    public ShopClazz getClazz(int index) {
        // An out-of-range index gives null rather than throwing.
        if (index >= 0 && index < clazzes.size()) {
            return clazzes.get(index);
        }
        return null;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setClazzes(List<ShopClazz> newClazzes) {
        clazzes.clear();

        if (newClazzes != null && !newClazzes.isEmpty()) {
            clazzes.addAll(newClazzes);
        }

        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateTextColors(boolean select, RecyclerView recyclerView) {
        // With a null list or no attached children this returns before storing the flag, so rows
        // bound later keep the earlier color.
        if (recyclerView == null || recyclerView.getChildCount() <= 0) {
            return;
        }

        textSelected = select;
        int childCount = recyclerView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childView = recyclerView.getChildAt(index);
            if (childView == null) continue;

            // Only rows currently attached are recolored; rows off screen take their color from
            // textSelected when they are rebound.
            ClazzViewHolder holder = (ClazzViewHolder) recyclerView.findContainingViewHolder(childView);
            if (holder == null) continue;
            holder.nameView.setTextColor(select ? selectedColor : normalColor);
        }
    }

    @Override
    public int getItemCount() {
        return clazzes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        if (holder instanceof ClazzViewHolder) {
            ShopClazz clazz = clazzes.get(index);
            ((ClazzViewHolder) holder).bind(clazz, index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The color lists are loaded when the first holder is created and reused for every later
        // row.
        if (selectedColor == null) {
            selectedColor = ContextCompat.getColorStateList(parent.getContext(), R.color.color_good_clazz_sel);
        }

        if (normalColor == null) {
            normalColor = ContextCompat.getColorStateList(parent.getContext(), R.color.color_good_clazz);
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_first_clazz, parent, false);
        itemView.setEnabled(true);
        itemView.setClickable(true);
        return new ClazzViewHolder(itemView);
    }

    /**
     * Keeps the position from its last bind so the focus callback can report which row gained
     * focus.
     */
    private class ClazzViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {

        private View rootView;
        private TextView nameView;
        private View shadowView;

        private int position;

        public ClazzViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            shadowView = itemView.findViewById(R.id.ivShadow);

            rootView.setOnFocusChangeListener(this);
        }

        public void bind(ShopClazz clazz, int index) {
            position = index;
            nameView.setText(clazz.getName());

            if (!textSizeReady) {
                textSizeReady = true;

                textSize = nameView.getTextSize();
                // Two pixels above the original size: a 20px name gives a selectedTextSize of 22.
                selectedTextSize = textSize + 2f;
            }

            nameView.setTextColor(textSelected ? selectedColor : normalColor);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                shadowView.setVisibility(View.VISIBLE);

                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(position, itemView);
                }
            } else {
                shadowView.setVisibility(View.GONE);
            }
        }
    }
}
