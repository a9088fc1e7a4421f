/*
 * Shows filter rows as a vertical stack, each a title plus a horizontal TvRecyclerView fed by its
 * own FilterAdapter, and moves D-pad focus between rows by hand. setData turns FilterData entries
 * into titles and tag lists for bindTags, which rebuilds the rows and gives each holder its row
 * index. Up and down keys compute the focused item's offset from its row's first visible item and
 * call moveFocus on the neighbouring row. Left reports onFocusExit, a click reports onConfirm with
 * all rows' selections, and moving past the first or last row goes to FilterCallback.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.adapter.FilterAdapter;
import com.qualeria.base.bean.FilterData;
import com.qualeria.base.bean.FilterItem;
import com.qualeria.base.widget.TvLinearLayout;
import com.qualeria.base.widget.TvRecyclerView;
import com.qualeria.listener.OnItemClick;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选控件列表
 * 使用LinearLayout和手动切换焦点实现
 */
public class FilterView extends TvLinearLayout {

    /**
     * Receives the confirmed filters and the points where focus leaves the rows: above the first
     * row, below the last row, or to the left.
     */
    public interface FilterCallback {
        void onConfirm(List<FilterData> filterList);

        void onTopEdge();

        void onBottomEdge();
        void onFocusExit();
    }
    private TagGroup.TagKeyUpListener keyUpListener;
    /**
     * Held by reference; setData compares against it and getFilterList writes selections into its
     * entries.
     */
    private List<FilterData> filterList;
    private FilterCallback callback;

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 将焦点移到目标行中对应位置的项，行号越界时交给回调处理
     *
     * @param up    true为向上移动
     * @param index 目标行
     * @param delta 相对首个可见项的偏移
     */
    private void moveFocus(boolean up, int index, int delta) {
        // Edges are only reported when a callback is set; without one getChildAt returns null for
        // an out-of-range index and nothing happens. Adding delta to the target row's first
        // visible position keeps the same screen column. If that lies past the last visible item,
        // focus goes to the last visible item, then the row's remembered focusedView, then its
        // first child. Example: leaving column 2 when the target row shows positions 0 to 1 lands
        // on position 1.
        if (callback != null && (index < 0 || index >= getChildCount())) {
            if (up) {
                //向上
                callback.onTopEdge();
            } else {
                callback.onBottomEdge();
            }
            return;
        }

        View v = getChildAt(index);
        if (v != null) {
            FilterItemHolder holder = (FilterItemHolder) v.getTag();
            if (holder.recyclerView.getChildCount() > 0) {
                View target = null;
                int start = holder.layoutManager.findFirstVisibleItemPosition();
                int end = holder.layoutManager.findLastVisibleItemPosition();
                if (start + delta <= 0) {
                    //递增失败，焦点定在第一个
                    target = holder.recyclerView.getChildAt(0);
                    if (target != null) {
                        target.requestFocus();
                        return;
                    }
                }

                if (start + delta <= end) {
                    //焦点移动在范围内可用
                    target = holder.layoutManager.findViewByPosition(start + delta);
                    if (target != null) {
                        target.requestFocus();
                        return;
                    }
                }
                //焦点定在最后一个
                target = holder.layoutManager.findViewByPosition(end);
                if (target != null) {
                    target.requestFocus();
                } else if (holder.focusedView != null) {
                    holder.focusedView.requestFocus();
                } else {
                    target = holder.recyclerView.getChildAt(0);
                    if (target != null) {
                        target.requestFocus();
                    }
                }

            }
        }
    }

    /**
     * 创建项
     */
    private View createItemView() {
        // Inflated without a parent; bindTags supplies the layout params when adding it.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_filter_view_item, null);
        FilterItemHolder holder = new FilterItemHolder(v);
        v.setTag(holder);
        return v;
    }

    /**
     * 按标签列表设置全部数据
     *
     * @param rows 标签名称列表
     * @param tags 标签数据列表
     */
    public void bindTags(List<String> rows, List<List<String>> tags) {
        // Each holder's position is its child index, which moveFocus uses to find the neighbouring
        // rows; rows get a 20 pixel top margin.
        removeAllViews();
        if (rows == null || rows.isEmpty() || tags == null || tags.isEmpty()) {
            return;
        }
        int rowsSize = rows.size();
        for (int i = 0; i < rowsSize; i++) {
            View v = createItemView();
            LayoutParams ll = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setMargins(0, 20, 0, 0);
            FilterItemHolder holder = (FilterItemHolder) v.getTag();
            holder.position = i;
            holder.titleView.setText(rows.get(i) + StringDecryptor.decrypt("TlY="));
            holder.adapter.setItems(tags.get(i));
            addView(v, ll);
        }
    }

    public boolean isShowing() {
        // INVISIBLE and GONE both count as not showing.
        return getVisibility() == FilterView.VISIBLE;
    }

    public void focusFirst() {
        // Focuses the first attached child of the first row, which is not adapter position 0 if
        // the row has scrolled.
        if (getChildCount() > 0) {
            FilterItemHolder holder = (FilterItemHolder) getChildAt(0).getTag();
            if (holder.recyclerView.getChildCount() > 0) {
                View v = holder.recyclerView.getChildAt(0);
                if (v != null) {
                    v.requestFocus();
                }
            }
        }
    }

    /**
     * Walks the rows from the bottom and focuses the lowest row with attached items, preferring
     * the item that last left that row vertically; returns false when no row has items.
     */
    public boolean focusLast() {
        if (getChildCount() > 0) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                FilterItemHolder holder = (FilterItemHolder) getChildAt(i).getTag();
                if (holder.recyclerView.getChildCount() > 0) {
                    if (holder.focusedView != null) {
                        holder.focusedView.requestFocus();
                        return true;
                    } else {
                        View v = holder.recyclerView.getChildAt(0);
                        if (v != null) {
                            v.requestFocus();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean hasData() {
        return filterList != null && filterList.size() > 0;
    }

    public List<FilterData> getFilterList() {
        // Uses the same pairing as setData: entries without a match type got no row and do not
        // advance the child index. Selected names are stored on each FilterData, and the original
        // list is returned.
        if (filterList != null && !filterList.isEmpty()) {
            List<FilterData> datas = filterList;
            int count = getChildCount();
            int i = 0;
            for (FilterData fd : datas) {
                if (fd == null || TextUtils.isEmpty(fd.getMatchType()) || i >= count) {
                    continue;
                }
                View v = getChildAt(i++);
                FilterItemHolder holder = (FilterItemHolder) v.getTag();
                if (holder != null) {
                    List<String> tags = holder.adapter.getSelectedNames();
                    fd.setmFilterTag(tags);
                }
            }
            return datas;
        }
        return null;
    }

    public void setData(List<FilterData> filterList) {
        // Passing the same list again keeps the existing rows and their selections; a different
        // list rebuilds all rows with new adapters.
        if (this.filterList != filterList) {
            this.filterList = filterList;
            List<String> rows = new ArrayList<>();
            List<List<String>> tags = new ArrayList<>();
            for (FilterData fd : this.filterList) {
                if (fd != null && !TextUtils.isEmpty(fd.getMatchType())) {
                    rows.add(fd.getName());
                    List<String> tms = new ArrayList<>();
                    List<FilterItem> mFilterItems = fd.getmItemList();
                    List<String> mItems = fd.getmItemString();
                    // A non-null FilterItem list takes precedence; blank entries are dropped, but
                    // the row is still built even if it ends up empty.
                    if (mFilterItems != null) {
                        for (FilterItem item : mFilterItems) {
                            if (item != null && !TextUtils.isEmpty(item.getName())) {
                                tms.add(item.getName());
                            }
                        }
                    } else if (mItems != null) {
                        for (String item : mItems) {
                            if (item != null && !TextUtils.isEmpty(item)) {
                                tms.add(item);
                            }
                        }
                    }
                    tags.add(tms);
                }

            }
            bindTags(rows, tags);
        }
    }

    public void setOnCallback(FilterCallback callback) {
        this.callback = callback;
    }

    public void setOnKeyUpListener(TagGroup.TagKeyUpListener listener) {
        this.keyUpListener = listener;
    }

    /**
     * position is the row index set by bindTags, and focusedView is the item that last left this
     * row by up or down.
     */
    private class FilterItemHolder implements TvRecyclerView.KeyNavListener, OnItemClick, OnItemSelectListener {
        private View itemView;
        private TextView titleView;
        private TvRecyclerView recyclerView;
        private FilterAdapter adapter;
        private LinearLayoutManager layoutManager;
        private View focusedView;
        private int position;

        public FilterItemHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tvName);
            recyclerView = (TvRecyclerView) itemView.findViewById(R.id.lvList);

            adapter = new FilterAdapter();
            layoutManager = new LinearLayoutManager(recyclerView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            // moveFocus reads the visible positions from this row's own horizontal layout manager.
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
            recyclerView.setKeyNavListener(this);
            adapter.setOnItemSelectListener(this);
        }

        @Override
        public void onLeft(RecyclerView parent, View item) {
            if (callback != null) {
                callback.onFocusExit();
            }
        }

        @Override
        public void onRight(RecyclerView parent,  View item) {

        }

        @Override
        public void onUp(RecyclerView parent, View item) {
            focusedView = item;
            // The offset is the item's adapter position minus the first visible position, and a
            // missing view holder counts as position 0. Example: item 5 with first visible 3 gives
            // an offset of 2.
            int delta = layoutManager.findFirstVisibleItemPosition();
            RecyclerView.ViewHolder holder = parent.findContainingViewHolder(item);
            int pos = holder == null ? 0 : holder.getAdapterPosition();
            delta = pos - delta;
            moveFocus(true, position - 1, delta);
        }

        @Override
        public void onDown(RecyclerView parent, View item) {
            focusedView = item;
            int delta = layoutManager.findFirstVisibleItemPosition();
            RecyclerView.ViewHolder holder = parent.findContainingViewHolder(item);
            int pos = holder == null ? 0 : holder.getAdapterPosition();
            delta = pos - delta;
            // From the last row the target index equals getChildCount(), so onBottomEdge fires.
            moveFocus(false, position + 1, delta);
        }

        @Override
        public void onMenu() {

        }

        @Override
        public void onItemClick(int position, View item) {
            // Sends the selections of all rows, not only the clicked item.
            if (callback != null) {
                callback.onConfirm(getFilterList());
            }
        }

        @Override
        public void onItemSelect(int position, View item) {


        }
    }
}
