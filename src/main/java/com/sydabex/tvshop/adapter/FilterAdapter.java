/*
 * Shows non-empty names in a RecyclerView that a click toggles on or off, and getSelectedNames
 * reads back the toggled ones in list order. Each holder keeps the SelectableName and position it
 * was bound to and reports focus and clicks through two optional listeners. A focused row has its
 * name view disabled until focus leaves.
 */
package com.sydabex.tvshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.qualeria.listener.OnItemClick;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * List of names that toggle between selected and not selected; selection lives in SelectableName
 * so it survives rebinding.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClick itemClickListener;
    private OnItemSelectListener itemSelectListener;
    private List<SelectableName> items = new ArrayList<>();

    /**
     * Builds a new list each call, in item order; it is empty when no items are set or none is
     * selected, and a name present twice appears once per selected entry.
     */
    public List<String> getSelectedNames() {
        List<String> list = new ArrayList<>();
        if (items == null || items.isEmpty()) {
            return list;
        }
        for (SelectableName item : items) {
            if (item != null && item.selected) {
                list.add(item.name);
            }
        }
        return list;
    }

    public void setOnItemClickListener(OnItemClick listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    /**
     * Null or empty names are skipped, so positions can differ from indexes in list: for "a", "",
     * "b" the name "b" sits at position 1. Every entry starts unselected, dropping earlier
     * choices.
     */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                items.add(new SelectableName(false, name));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates FilterViewHolder, so this check holds for holders from
        // this adapter.
        if (holder instanceof FilterViewHolder) {
            SelectableName item = items.get(position);
            FilterViewHolder viewHolder = (FilterViewHolder) holder;
            viewHolder.bind(position, item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_filter_item, parent, false);
        FilterViewHolder holder = new FilterViewHolder(itemView);
        return holder;
    }

    class SelectableName {
        boolean selected;
        String name;

        public SelectableName(boolean selected, String name) {
            this.selected = selected;
            this.name = name;
        }
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        View rootView;
        SelectableName item;
        int position;
        TextView nameView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            rootView.setOnFocusChangeListener(this);
            rootView.setOnClickListener(this);
        }

        /**
         * Keeps the item and position for the click and focus callbacks, and mirrors item.selected
         * onto the name view.
         */
        public void bind(int position, SelectableName item) {
            this.item = item;
            this.position = position;
            nameView.setText(item.name);
            nameView.setSelected(item.selected);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The select listener receives the focused root view, while onClick hands the name
            // view to the click listener instead.
            if (hasFocus) {
                nameView.setEnabled(false);
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(position, v);
                }
            } else {
                nameView.setEnabled(true);
            }
        }

        @Override
        public void onClick(View v) {
            // The new state is the inverse of the view's selected flag, which bind set from
            // item.selected, so model and view stay in step.
            item.selected = !nameView.isSelected();
            nameView.setSelected(item.selected);
            // Runs after the toggle, so a listener calling getSelectedNames already sees this
            // click.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, nameView);
            }
        }
    }
}
