/*
 * Favourites screen for a TV remote: loads goods from FavoriteCache into a six-column grid, sorts
 * them up or down, filters by three tag groups built from each good's category, brand and
 * platform, and deletes one item or all. The activity keeps its own list in goods, while the
 * adapter holds the shown list and the sort, filter and delete modes. Any change to the favourites
 * clears filterDataCache and sets filterDirty, so the filter panel is refilled on its next
 * opening. D-pad handlers move focus by hand between the button row, the filter panel and the
 * grid. onStart reloads from the cache every time the screen is shown.
 */
package com.sydabex.tvshop.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.adapter.HistoryGoodsAdapter;
import com.sydabex.tvshop.popup.HistoryDeletePopup;
import com.sydabex.tvshop.tracking.FocusAnimator;
import com.sydabex.tvshop.widget.EmptyView;
import com.sydabex.tvshop.widget.FilterView;
import com.sydabex.tvshop.widget.IconTextView;
import com.qualeria.base.bean.FilterData;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.cache.FavoriteCache;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.widget.TvRecyclerView;
import com.qualeria.listener.OnItemClick;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class FavActivity extends BaseActivity
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener,
        FilterView.FilterCallback, TvRecyclerView.KeyNavListener, OnItemClick, OnItemSelectListener {

    private final int firstCode = 1102;
    private final int secondCode = 1103;
    /**
     * Built on the first delete-all click and reused afterwards.
     */
    private HistoryDeletePopup confirmDialog;

    private View listLayout, rootLayout;
    private TvRecyclerView listView;
    private HistoryGoodsAdapter adapter;
    private EmptyView emptyView;
    private GridLayoutManager layoutManager;

    private IconTextView sortUpButton, sortDownButton, filterButton, deleteButton, deleteAllButton;
    private FilterView filterView;
    /**
     * The activity's copy of the favourites and the source for buildFilterData; reloadGoods clears
     * and refills it.
     */
    private List<ShopGood> goods = new ArrayList<>();
    /**
     * filterData holds the user's confirmed filter choice, where null means no filter.
     * filterDataCache memoises buildFilterData until the favourites change.
     */
    private List<FilterData> filterData, filterDataCache;
    private boolean filterDirty = false;//是否需要重新设置筛选数据
    /**
     * Adapter position last reported by onItemSelect; onUp sets it to -1 when focus leaves the
     * grid.
     */
    private int selectedPosition = -1;

    /**
     * Joins the non-empty tags of the group at index, each followed by the decrypted separator.
     * For example, tags ["a", "", "b"] give "a", separator, "b", separator. A null or empty list,
     * an index past the end or a group without tags gives an empty string.
     */
    private String joinFilterTags(List<FilterData> filterData, int index) {
        String tagString = "";
        if (filterData == null || filterData.isEmpty() || index >= filterData.size()) {
            return tagString;
        }
        List<String> tags = filterData.get(index).getmFilterTag();
        if (tags == null || tags.isEmpty()) {
            return tagString;
        }
        for (String tag : tags) {
            if (!TextUtils.isEmpty(tag)) {
                tagString = tagString + tag + StringDecryptor.decrypt("");
            }
        }
        return tagString;
    }

    /**
     * Removes the good at selectedPosition from the adapter, the local list and FavoriteCache, and
     * reports the removal with type (2 from delete mode, 1 from the delete tip). A null result
     * from the adapter leaves everything else unchanged.
     */
    private void removeSelectedGood(int type) {
        if (listView.getChildCount() < 0) {
            return;
        }
        int focusPosition = selectedPosition;
        ShopGood good = adapter.removeGood(selectedPosition);
        if (good == null) {
            return;
        }
        EventReporter.reportFeatureEvent(good.getName(), type);
        EventReporter.reportEntryEvent(good.getName(), 4);
        // Focus moves to the previous item, so removing position 3 focuses position 2. Removing
        // position 0 leaves -1, and focus then goes to the first child, but only if at least two
        // children existed. Both requests are posted so they run after the grid has laid out
        // again.
        focusPosition--;
        if (focusPosition >= 0) {
            final int childIndex = focusPosition;
            listView.post(new Runnable() {
                @Override
                public void run() {
                    View view = layoutManager.findViewByPosition(childIndex);
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            });
        } else if (listView.getChildCount() >= 2) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    View view = listView.getChildAt(0);
                    view.requestFocus();
                }
            });
        }
        // Removal goes by equals and drops the first match only.
        goods.remove(good);

        //从收藏中删除
        FavoriteCache.getInstance().remove(good);
        //重置状态
        resetIfEmpty();

        // The filter options may still list a category, brand or platform that no longer exists,
        // so the cache is dropped and the panel is marked for refilling.
        filterDirty = true;
        filterDataCache = null;
    }

    private void initViews() {
        listLayout = findViewById(R.id.layoutList);
        rootLayout = findViewById(R.id.rootView);
        deleteAllButton = (IconTextView) findViewById(R.id.btnAllDel);
        deleteButton = (IconTextView) findViewById(R.id.btnDel);
        filterButton = (IconTextView) findViewById(R.id.btnFilter);
        sortUpButton = (IconTextView) findViewById(R.id.btnSortUp);
        sortDownButton = (IconTextView) findViewById(R.id.btnSortDown);
        listView = (TvRecyclerView) findViewById(R.id.lvList);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        filterView = (FilterView) findViewById(R.id.clazzTagView);
        // Gives BaseActivity the container for its update popup; the delete-all dialog uses the
        // same view.
        setRootView(rootLayout);

        adapter = new HistoryGoodsAdapter();
        // Six columns per grid row.
        layoutManager = new GridLayoutManager(this, 6);
        emptyView.setText(StringDecryptor.decrypt(""));
        adapter.setEmptyView(emptyView, listLayout);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.setKeyNavListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemSelectListener(this);

        sortUpButton.setOnClickListener(this);
        sortUpButton.setOnKeyListener(this);
        sortUpButton.setOnFocusChangeListener(this);

        sortDownButton.setOnClickListener(this);
        sortDownButton.setOnKeyListener(this);
        sortDownButton.setOnFocusChangeListener(this);

        filterButton.setOnClickListener(this);
        filterButton.setOnKeyListener(this);
        filterButton.setOnFocusChangeListener(this);

        deleteButton.setOnClickListener(this);
        deleteButton.setOnKeyListener(this);
        deleteButton.setOnFocusChangeListener(this);

        deleteAllButton.setOnClickListener(this);
        deleteAllButton.setOnKeyListener(this);
        deleteAllButton.setOnFocusChangeListener(this);

        filterView.setOnCallback(this);
    }

    @Override
    public void onLeft(RecyclerView rv, View focused) {

    }

    @Override
    public void onConfirm(List<FilterData> filterData) {
        // The new choice is applied together with the current sort state: sorting is on if either
        // sort button is selected, and ascending follows the sort-up button. The joined tags of
        // the first three groups are then reported.
        this.filterData = filterData;
        adapter.applyFilter(sortUpButton.isSelected() || sortDownButton.isSelected(), this.filterData != null,
                sortUpButton.isSelected(), this.filterData);
        EventReporter.reportTripleEvent(joinFilterTags(this.filterData, 0), joinFilterTags(this.filterData, 1), joinFilterTags(this.filterData, 2));

    }

    @Override
    public void onRight(RecyclerView rv, View focused) {

    }

    @Override
    public void onUp(RecyclerView rv, View focused) {
        // Leaving the grid upwards clears the selection, so a later onMenu passes -1 to the
        // adapter.
        selectedPosition = -1;
        if (filterView.isShowing()) {
            filterView.focusLast();
        } else {
            sortUpButton.requestFocus();
        }
    }

    @Override
    public void onDown(RecyclerView rv, View focused) {

    }

    //重新加载资源
    public void reloadGoods() {
        // A null or empty cache result passes null to the adapter; otherwise the adapter receives
        // this activity's goods list.
        List<ShopGood> list = FavoriteCache.getInstance().getGoods();
        goods.clear();
        //筛选数据随收藏重建
        filterData = null;
        filterDirty = true;
        filterDataCache = null;
        if (list == null || list.isEmpty()) {
            adapter.setGoods(null);
        } else {
            goods.addAll(list);
            adapter.setGoods(goods);
        }
    }

    @Override
    public void onMenu() {
        // Asks the adapter to show the delete tip on the grid item selected last.
        adapter.showDeleteTip(listView, selectedPosition);
    }

    public List<FilterData> buildFilterData() {
        // Returns the memoised groups until removeSelectedGood or reloadGoods clears the cache.
        if (filterDataCache != null) {
            return filterDataCache;
        }
        List<FilterData> data = new ArrayList<>();
        FilterData first = new FilterData(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
        FilterData second = new FilterData(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
        FilterData third = new FilterData(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));

        List<String> firstList = new ArrayList<>();
        List<String> secondList = new ArrayList<>();
        List<String> thirdList = new ArrayList<>();

        // With no goods, all three groups keep empty option lists.
        if (goods == null || goods.isEmpty()) {
        } else {
            for (ShopGood good : goods) {
                if (good == null) {
                    continue;
                }
                // Each group collects distinct non-empty values in first-seen order. For example,
                // categories A, B, A give [A, B].
                if (!TextUtils.isEmpty(good.getCategory()) && !firstList.contains(good.getCategory())) {
                    firstList.add(good.getCategory());
                }
                if (!TextUtils.isEmpty(good.getBrand()) && !secondList.contains(good.getBrand())) {
                    secondList.add(good.getBrand());
                }
                if (!TextUtils.isEmpty(good.getPlatform()) && !thirdList.contains(good.getPlatform())) {
                    thirdList.add(good.getPlatform());
                }
            }
        }

        first.setmItemString(firstList);
        data.add(first);

        second.setmItemString(secondList);
        data.add(second);

        third.setmItemString(thirdList);
        data.add(third);
        filterDataCache = data;
        return filterDataCache;
    }

    //重置数据集合
    public void resetIfEmpty() {
        // Acts only once the adapter is empty: it clears the filter choice and all three toggle
        // buttons, moves focus to sort-up and leaves delete mode.
        if (adapter.getItemCount() <= 0) {
            filterData = null;
            sortUpButton.setSelected(false);
            sortDownButton.setSelected(false);
            deleteButton.setSelected(false);

            sortUpButton.requestFocus();
            adapter.setDeleteMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTopEdge() {
        sortUpButton.requestFocus();
    }

    @Override
    public void onBottomEdge() {
        // Focus enters the grid only if it has at least one child view.
        if (listView.getChildCount() > 0) { //先确保存在子view
            listView.requestFocus();
        }
    }

    @Override
    public void onFocusExit() {

    }

    @Override
    public void onClick(View v) {
        // Clicking the selected sort button turns sorting off; clicking the other one selects it
        // and deselects its opposite, so at most one is ever selected. The applyFilter arguments
        // are sort on, filter on, ascending, and the filter choice; sort-up passes true for
        // ascending and sort-down passes false.
        if (v == sortUpButton) {
            if (adapter.getItemCount() <= 0) {
                return;
            }
            if (sortUpButton.isSelected()) {
                sortUpButton.setSelected(false);
                adapter.applyFilter(false, filterData != null, true, filterData);
            } else {
                sortDownButton.setSelected(false);
                sortUpButton.setSelected(true);
                EventReporter.reportCountEvent(1);
                adapter.applyFilter(true, filterData != null, true, filterData);
            }
        } else if (v == sortDownButton) {
            if (adapter.getItemCount() <= 0) {
                return;
            }
            if (sortDownButton.isSelected()) {
                sortDownButton.setSelected(false);
                adapter.applyFilter(false, filterData != null, true, filterData);
            } else {
                sortUpButton.setSelected(false);
                sortDownButton.setSelected(true);
                EventReporter.reportCountEvent(2);
                adapter.applyFilter(true, filterData != null, false, filterData);
            }
        } else if (v == filterButton) {
            // Toggles the filter panel. The panel is refilled only when filterDirty is set or it
            // has no data, using the user's current choice if there is one, else the built groups.
            if (!adapter.hasGoods()) {
                return;
            }
            if (filterView.isShowing()) {
                filterView.setVisibility(View.GONE);
            } else {
                boolean reset = filterDirty || !filterView.hasData();
                if (reset) {
                    List<FilterData> data = filterData == null ? buildFilterData() : filterData;
                    filterView.setData(data);
                    filterDirty = false;
                }
                filterView.setVisibility(View.VISIBLE);
            }
        } else if (v == deleteButton) {
            if (adapter.getItemCount() <= 0) {
                return;
            }
            // Toggles delete mode; the full redraw lets every cell show or hide its delete state.
            if (deleteButton.isSelected()) {
                deleteButton.setSelected(false);
                adapter.setDeleteMode(false);
                adapter.notifyDataSetChanged();
            } else {
                deleteButton.setSelected(true);
                adapter.setDeleteMode(true);
                adapter.notifyDataSetChanged();
                EventReporter.reportCartEvent();
            }
        } else if (v == deleteAllButton) {
            if (adapter.getItemCount() <= 0) {
                return;
            }
            // On confirm the whole FavoriteCache is cleared and reloadGoods resets the grid and
            // filter state; on cancel nothing changes.
            if (confirmDialog == null) {
                confirmDialog = new HistoryDeletePopup((ViewGroup) rootLayout);
                confirmDialog.setListener(new HistoryDeletePopup.ConfirmListener() {
                    @Override
                    public void onResult(boolean confirm) {
                        if (!confirm) {
                            return;
                        }
                        //清空收藏
                        FavoriteCache.getInstance().clear();
                        //重新加载数据
                        reloadGoods();
                        EventReporter.reportDetailEvent();
                    }
                });
            }
            confirmDialog.showTip(StringDecryptor.decrypt(""));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        initViews();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            FocusAnimator.zoomInLarge(v);
        } else {
            FocusAnimator.zoomOut(v);
        }
    }

    @Override
    public void onItemClick(final int position, final View view) {
        // In delete mode the clicked position is removed. If the adapter reports its delete tip
        // visible on the clicked view, the item at selectedPosition is removed instead of the
        // click position. Otherwise the good opens in the video screen.
        if (adapter.getDeleteMode()) {
            selectedPosition = position;
            removeSelectedGood(2);
        } else if (adapter.isDeleteTipVisible(listView, view)) {
            removeSelectedGood(1);
        } else {
            ShopGood good = adapter.getGood(position);
            ActivityNavigator.openVideo(this, ActivityNavigator.TARGET_SEARCH, good, null);

        }
    }

    @Override
    public void onItemSelect(int position, View view) {
        selectedPosition = position;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // D-pad down on any toolbar button, and D-pad left on sort-up, jumps to the filter panel's
        // first item if shown, else into a non-empty grid, and consumes the key. Only ACTION_DOWN
        // is handled; every other key returns false and keeps its default focus handling.
        if (sortUpButton == view || sortDownButton == view || filterButton == view || deleteButton == view || deleteAllButton == view) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                if (filterView.isShowing()) {
                    filterView.focusFirst();
                } else {
                    if (listView.getChildCount() > 0) {
                        listView.requestFocus();
                    }
                }
                return true;
            } else if (sortUpButton == view) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (filterView.isShowing()) {
                        filterView.focusFirst();
                    } else {
                        if (listView.getChildCount() > 0) {
                            listView.requestFocus();
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start shows favourites changed by other screens. The focus request is
        // posted so it runs after the grid has laid out its children, going to the first item or
        // to sort-up if the grid is empty.
        reloadGoods();
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (listView.getChildCount() > 0) {
                    View view = listView.getChildAt(0);
                    view.requestFocus();
                } else {
                    sortUpButton.requestFocus();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // BaseActivity's onStop may end the process if this was the last started activity;
        // otherwise an open delete-all dialog is closed here.
        super.onStop();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }
}
