/*
 * Shows a TV shopping screen with three columns and a top row of sort and filter buttons:
 * first-level categories, the second-level categories of the chosen one, and a grid of goods.
 * loadClazzes fills the first list from ShopDataCache. Picking a first category goes through
 * selectFirstClazz, which refills the second list. Picking a second category loads its goods and
 * filter rules. The key-navigation callbacks move focus between columns, hiding the first column
 * or sliding it back in. firstIndex, secondIndex and the remembered focus and selected views are
 * shared by all these paths. Most view lookups are deferred with post() so that rows exist after
 * layout.
 */
package com.sydabex.tvshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.adapter.ClazzAdapter;
import com.sydabex.tvshop.adapter.FirstClazzAdapter;
import com.sydabex.tvshop.adapter.GoodsAdapter;
import com.sydabex.tvshop.tracking.FocusAnimator;
import com.sydabex.tvshop.widget.EmptyView;
import com.sydabex.tvshop.widget.FilterView;
import com.owen.tvrecyclerview.widget.SpannableGridLayoutManager;
import com.qualeria.base.bean.FilterData;
import com.qualeria.base.bean.ShopClazz;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.cache.ShopDataCache;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.widget.ScreenAdapter;
import com.qualeria.base.widget.TvRecyclerView;
import com.qualeria.base.widget.TvRelativeLayout;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the four top buttons, the filter panel and key navigation on both
 * category lists, so each callback tells its source apart by comparing the view it gets against
 * the fields.
 */
public class GoodClazzActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, FilterView.FilterCallback, TvRecyclerView.KeyNavListener {
    //顶部按钮
    private TvRelativeLayout priceUpButton, priceDownButton, allSortButton, filterButton;
    //根布局
    private TvRelativeLayout rootView;

    //中间左边一级分类
    private TvRelativeLayout firstClazzLayout;
    //中间中间二级分类
    private TvRelativeLayout secClazzLayout;
    //三级布局
    private TvRelativeLayout thirdLayout;

    //顶部标题
    private TextView titleView;
    //左边图标
    private ImageView leftIcon;

    //阴影
    private View secShadow;
    /**
     * Shown and hidden together with the first-category column in onLeft and onRight.
     */
    private View firstShadow;
    //右侧阴影
    private View rightShadow;

    /**
     * Both category lists use the qualeria TvRecyclerView, whose KeyNavListener drives onLeft and
     * onRight. The goods grid below uses the owen TvRecyclerView, which has its own border and
     * item listeners.
     */
    private TvRecyclerView firstClazzList, secondClazzList;
    //商品列表
    private com.owen.tvrecyclerview.widget.TvRecyclerView goodList;
    //空试图
    private EmptyView emptyView;
    //适配器，一级分类
    private FirstClazzAdapter firstClazzAdapter;
    //适配器，二级分类
    private ClazzAdapter secondClazzAdapter;
    //布局管理器
    private LinearLayoutManager firstLayoutManager, secondLayoutManager;
    //适配器，商品列表
    private GoodsAdapter goodAdapter;
    //当前以及是哪一个获得焦点
    private View firstFocusView, secondFocusView;
    //当前以及列表中被选中的item
    private View firstSelectedView, secondSelectedView;
    //过滤弹窗

    private FilterView filterView;
    /**
     * Set to true in onStop and onBackPressed and back to false in onStart. While it is true, the
     * filter button ignores clicks.
     */
    private boolean stopped = false;

    //一级分类列表
    private List<ShopClazz> firstClazzes;

    //选中的一级分类索引，当前二级分类索引
    private int firstIndex = -1, secondIndex = -1;
    //当前选中的筛选
    private List<FilterData> filterData = null;

    /**
     * Records where the screen was opened from and can be overwritten from the intent in
     * restoreSelection. It picks the report type code (1, 2 or 3) and decides whether back reopens
     * the main screen.
     */
    private int sourceType = ActivityNavigator.TARGET_VIDEO;


    /**
     * Finds the first FilterData whose match type equals matchType and joins its non-empty tags,
     * appending the StringDecryptor result after each one. For tags ["a", "", "b"] this gives "a"
     * + s + "b" + s, where s is that result. It returns "" for null or empty input, when nothing
     * matches, or when the matching entry has no tags.
     */
    private String joinMatchTags(List<FilterData> filterData, String matchType) {
        if (filterData == null || filterData.isEmpty() || TextUtils.isEmpty(matchType)) {
            return "";
        }

        for (FilterData data : filterData) {
            if (data != null && !TextUtils.isEmpty(data.getMatchType()) && matchType.equals(data.getMatchType())) {
                List<String> tags = data.getmFilterTag();
                if (tags != null && !tags.isEmpty()) {
                    String text = "";
                    for (String t : tags) {
                        if (!TextUtils.isEmpty(t)) {
                            text += t + StringDecryptor.decrypt("");
                        }
                    }
                    return text;
                }
                // A matching entry without tags ends the search, so later entries with the same
                // match type are never looked at.
                break;

            }
        }
        return "";
    }

    /**
     * Reports the current filter as three tag strings, each built for a different match type, plus
     * the names of the selected first and second categories. A missing category is reported as "".
     */
    private void reportFilter(List<FilterData> filterData) {
        ShopClazz firstClazz = firstClazzAdapter.getClazz(firstIndex);
        ShopClazz secClazz = secondClazzAdapter.getClazz(secondIndex);
        EventReporter.reportQuintEvent(joinMatchTags(filterData, StringDecryptor.decrypt("")),
                joinMatchTags(filterData, StringDecryptor.decrypt("")),
                joinMatchTags(filterData, StringDecryptor.decrypt("")),

                firstClazz != null ? firstClazz.getName() : "",
                secClazz != null ? secClazz.getName() : "");
    }


    /**
     * Reopens the screen on the categories passed in the intent. It depends on loadClazzes having
     * already filled firstClazzes and the first adapter, which is why onCreate calls it second.
     * Every extra is a key that is resolved through ActivityNavigator.takeExtra.
     */
    private void restoreSelection() {
        Intent intent = getIntent();
        if (intent.hasExtra(StringDecryptor.decrypt(""))) {
            String extraKey = intent.getStringExtra(StringDecryptor.decrypt(""));
            try {
                // A stored value that is not an Integer throws ClassCastException, and a null one
                // throws on unboxing. Both are caught and fall back to TARGET_VIDEO.
                sourceType = (Integer) ActivityNavigator.takeExtra(extraKey);
            } catch (Exception e) {
                sourceType = ActivityNavigator.TARGET_VIDEO;
                e.printStackTrace();
            }
        }

        // 获取当前选中的一级和二级分类id

        String primaryId = intent.hasExtra(StringDecryptor.decrypt("")) ?
                (String) ActivityNavigator.takeExtra(intent.getStringExtra(StringDecryptor.decrypt(""))) : null;
        String secondId = intent.hasExtra(StringDecryptor.decrypt("")) ?
                (String) ActivityNavigator.takeExtra(intent.getStringExtra(StringDecryptor.decrypt(""))) : null;

        // Both ids are required. Otherwise the default first-row selection made by loadClazzes
        // stays in place.
        if (TextUtils.isEmpty(primaryId)
                || TextUtils.isEmpty(secondId)) {
            return;
        }

        // An unknown first id gives -1, and the screen keeps its default selection.
        int firstPosition = firstClazzAdapter.indexOfId(primaryId);
        if (firstPosition == -1 || firstClazzes == null || firstPosition >= firstClazzes.size()) {
            return;
        }

        ShopClazz firstClazz = firstClazzes.get(firstPosition);
        List<ShopClazz> secondClazzes = firstClazz.hasChildClazz() ? firstClazz.getShopClazzList() : null;
        if (secondClazzes == null || secondClazzes.isEmpty()) {
            return;
        }

        // Linear search by id. A second id that is not under the chosen first category leaves
        // secondPosition at -1 and aborts the restore.
        int secondPosition = -1;
        for (int i = 0; i < secondClazzes.size(); i++) {
            ShopClazz clazz = secondClazzes.get(i);
            if (clazz != null && !TextUtils.isEmpty(clazz.getId())
                    && secondId.equals(clazz.getId())) {
                secondPosition = i;
                break;
            }
        }

        if (secondPosition == -1) {
            return;
        }
        // Scrolling first makes the target row likely to be laid out by the time the posted task
        // calls findViewByPosition.
        firstClazzList.scrollToPosition(firstPosition);
        final int finalSecondPosition = secondPosition;
        // This task is queued on the same view after the one posted by loadClazzes, so it runs
        // afterwards and replaces that default selection.
        firstClazzList.post(new Runnable() {
            @Override
            public void run() {
                // Clears the highlight that loadClazzes put on row 0 before marking the restored
                // row.
                if (firstSelectedView != null) {
                    firstSelectedView.setSelected(false);
                    firstSelectedView = null;

                    firstFocusView.setSelected(false);
                    firstFocusView = null;
                }

                firstIndex = firstPosition;

                // This can return null if the row is still not laid out. In that case only
                // firstIndex changes and no row is highlighted.
                firstFocusView = firstLayoutManager.findViewByPosition(firstIndex);
                firstSelectedView = firstFocusView;

                if (firstFocusView != null) {
                    firstFocusView.setSelected(true);
                }

                // Passing true moves focus onto the restored second-level item once its row
                // exists.
                selectFirstClazz(firstIndex, finalSecondPosition, true);
            }
        });

    }

    /**
     * 获取顶部筛选按钮
     */
    private void bindTopViews() {
        priceUpButton = (TvRelativeLayout)findViewById(R.id.btnPriceUp);
        priceDownButton = (TvRelativeLayout)findViewById(R.id.btnPriceDown);
        allSortButton = (TvRelativeLayout)findViewById(R.id.btnAllSort);
        filterButton = (TvRelativeLayout)findViewById(R.id.btnFilter);

        leftIcon = (ImageView)findViewById(R.id.ivLeft);
        secShadow = findViewById(R.id.ivSecShadow);
        titleView = (TextView)findViewById(R.id.tvTitle);
        rightShadow = findViewById(R.id.view11);
        filterView = (FilterView)findViewById(R.id.filterView);

        // Each top button gets this activity as its key, click and focus listener, and onKey,
        // onClick and onFocusChange route by identity.
        priceUpButton.setOnKeyListener(this);
        priceUpButton.setOnClickListener(this);
        priceUpButton.setOnFocusChangeListener(this);

        priceDownButton.setOnKeyListener(this);
        priceDownButton.setOnClickListener(this);
        priceDownButton.setOnFocusChangeListener(this);

        allSortButton.setOnKeyListener(this);
        allSortButton.setOnClickListener(this);
        allSortButton.setOnFocusChangeListener(this);

        filterButton.setOnKeyListener(this);
        filterButton.setOnClickListener(this);
        filterButton.setOnFocusChangeListener(this);

        allSortButton.setOnFocusChangeListener(this);

        // The filter panel reports its confirmed choice through onConfirm.
        filterView.setOnCallback(this);
    }

    /**
     * 初始化一级列表
     */
    private void initFirstList() {
        firstClazzLayout = (TvRelativeLayout)findViewById(R.id.layoutFirstClazz);
        firstClazzList = (TvRecyclerView)findViewById(R.id.lvFirstClazz);
        firstShadow = findViewById(R.id.ivFirstShadow);

        firstLayoutManager = new LinearLayoutManager(this);
        firstLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        firstClazzAdapter = new FirstClazzAdapter();

        firstClazzList.setLayoutManager(firstLayoutManager);
        firstClazzList.setAdapter(firstClazzAdapter);
        firstClazzList.setKeyNavListener(this);

        // Resetting secondIndex to -1 makes the next second-level selection always count as a
        // change in that list's listener, so goods are reloaded for the new category.
        firstClazzAdapter.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelect(int position, View view) {
                // 一级分类点击id
                secondIndex = -1;

                // Clears the highlight on the previously remembered first row. The new row is only
                // recorded as firstSelectedView.
                if (firstFocusView != null) {
                    firstFocusView.setSelected(false);
                }

                firstSelectedView = view;

                // The second list is refilled only when the category actually changes,
                // preselecting item 0 without taking focus.
                if (position != firstIndex) {
                    selectFirstClazz(position, 0, false);
                }

                firstIndex = position;
            //点击上报
                ShopClazz clazz = firstClazzAdapter.getClazz(firstIndex);
                // Maps the source to a report code: LIVE gives 1, MAIN gives 2, HISTORY gives 3
                // and anything else gives 1. For example, opening from history reports 3.
                int type = sourceType == ActivityNavigator.TARGET_LIVE ? 1 :
                        (sourceType == ActivityNavigator.TARGET_MAIN ? 2 :
                                sourceType == ActivityNavigator.TARGET_HISTORY ? 3 : 1);
                EventReporter.reportBasicEvent(clazz == null ? "":clazz.getName(),type);
            }
        });
    }

    /**
     * 初始化二级列表
     */
    private void initSecondList() {
        secondClazzList = (TvRecyclerView)findViewById(R.id.lvSecondClazz);
        secClazzLayout = (TvRelativeLayout)findViewById(R.id.layoutSecClazz);
        secondLayoutManager = new LinearLayoutManager(this);
        secondLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        secondClazzAdapter = new ClazzAdapter();

        secondClazzList.setLayoutManager(secondLayoutManager);
        secondClazzList.setAdapter(secondClazzAdapter);

        secondClazzList.setKeyNavListener(this);

        secondClazzAdapter.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelect(int position, View view) {
                if (secondFocusView != null) {
                    secondFocusView.setSelected(false);
                }

                secondSelectedView = view;

                // Goods and filter rules reload only when the position changes. Selecting the same
                // item again only logs and reports.
                if (secondIndex != position) {
                    loadGoods(position);
                    showFilters(position);
                }

                secondIndex = position;

                ShopClazz clazz = secondClazzAdapter.getClazz(secondIndex);
                int type = sourceType == ActivityNavigator.TARGET_LIVE ? 1 :
                        (sourceType == ActivityNavigator.TARGET_MAIN ? 2 :
                                sourceType == ActivityNavigator.TARGET_HISTORY ? 3 : 1);
                Log.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + secondIndex);
                EventReporter.reportCartEvent(clazz == null ? "":clazz.getName(),type);

            }
        });
    }

    private void initGoodList() {
        thirdLayout = (TvRelativeLayout)findViewById(R.id.layoutThir);
        goodList = (com.owen.tvrecyclerview.widget.TvRecyclerView)findViewById(R.id.lvGoodList);
        goodAdapter = new GoodsAdapter();

        // emptyView must already be found, which onCreate does before calling this method.
        // Otherwise this line throws.
        emptyView.setText(StringDecryptor.decrypt(""));

        goodAdapter.setEmptyView(emptyView);

        goodList.setAdapter(goodAdapter);

        // The cast requires the grid's layout manager, set outside this code, to be a
        // SpannableGridLayoutManager.
        SpannableGridLayoutManager layoutManager = (SpannableGridLayoutManager)goodList.getLayoutManager();

        // Cell size follows the screen scale and is truncated to int. At scale 1.5 the cells are
        // 438 px high and 600 px wide.
        layoutManager.setCellHeight((int)(292 * ScreenAdapter.getInstance().getScale()));
        layoutManager.setCellWidth((int)(400 * ScreenAdapter.getInstance().getScale()));

        // Handles keys pressed at the grid's edge. Left returns to the second list. Up goes to the
        // last item of the open filter panel, or to the price-up button if the panel is closed or
        // has nothing to focus. Returning true consumes every border key, including right and
        // down.
        goodList.setOnInBorderKeyEventListener(new com.owen.tvrecyclerview.widget.TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, int position, KeyEvent event) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        focusSecondList();

                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!filterView.isShowing()) {
                            priceUpButton.setFocusable(true);
                            priceUpButton.requestFocus();
                        } else {
                            if (!filterView.focusLast()) {
                                priceUpButton.setFocusable(true);
                                priceUpButton.requestFocus();
                            }
                        }
                }
                return true;
            }
        });

        goodList.setOnItemListener(new com.owen.tvrecyclerview.widget.TvRecyclerView.OnItemListener() {

            // The item losing selection hides its detail and icon and shrinks back. The newly
            // selected one shows them and grows slightly.
            @Override
            public void onItemPreSelected(com.owen.tvrecyclerview.widget.TvRecyclerView parent, View itemView, int position) {

                goodAdapter.hideDetail(parent, itemView);
                goodAdapter.hideIcon(parent, itemView, position);
                FocusAnimator.zoomOut(itemView);
            }

            @Override
            public void onItemSelected(com.owen.tvrecyclerview.widget.TvRecyclerView parent, View itemView, int position) {

                goodAdapter.showDetail(parent, itemView);
                goodAdapter.showIcon(parent, itemView, position);

                FocusAnimator.zoomInSmall(itemView);
            }

            @Override
            public void onItemClick(com.owen.tvrecyclerview.widget.TvRecyclerView parent, View itemView, int position) {
                // Opening a good needs the good and both selected categories. Their ids are
                // written onto the good before it is passed to the promo target, and only then is
                // the click reported.
                ShopGood good = goodAdapter.getGood(position);

                if (good == null) {
                    return;
                }

                ShopClazz firstClazz = firstClazzAdapter.getClazz(firstIndex);

                if (firstClazz == null) {
                    return;
                }

                ShopClazz secClazz = secondClazzAdapter.getClazz(secondIndex);

                if (secClazz == null) {
                    return;
                }

                good.setFirstClazzId(firstClazz.getId());
                good.setSecondClazzId(secClazz.getId());

                ActivityNavigator.openVideo(GoodClazzActivity.this, ActivityNavigator.TARGET_PROMO, good, null);

                EventReporter.reportIndexedEvent(good.getName(), firstClazz.getName(), secClazz.getName(),

                        good.getPrice(), good.getCategory(),
                        good.getPlatform(), good.getBrand());


            }
        });
    }

    /**
     * 获取二级分类焦点
     */
    private void focusSecondList() {
        // Prefers the remembered second-level view. Otherwise it focuses the row at secondIndex,
        // resetting an index past the adapter's end to 0. For example, with 4 items and
        // secondIndex 6, row 0 is used.
        if (secondFocusView != null) {
            secondFocusView.requestFocus();
        } else if (secondClazzList.getChildCount() > 0) {
            if (secondIndex >= secondClazzAdapter.getItemCount()) {
                secondIndex = 0;
            }

            View view = secondLayoutManager.findViewByPosition(secondIndex);

            if (view != null) {
                secondFocusView = view;
                secondFocusView.requestFocus();
            }
        }

        // The second list is highlighted and the title and right shadow enabled even when no view
        // could take focus.
        secondClazzAdapter.updateFocus(true, secondClazzList);
        titleView.setEnabled(true);

        rightShadow.setEnabled(true);
    }

    /**
     * Pushes the chosen category's filter rules into the panel. An empty list is passed when there
     * are none, so old rules are cleared. A category without an id returns early and leaves the
     * panel's previous rules unchanged. Any exception is printed and swallowed.
     */
    public void showFilters(int position) {
        try {
            ShopClazz clazz = secondClazzAdapter.getClazz(position);

            if (clazz == null || TextUtils.isEmpty(clazz.getId())) {
                return;
            }
            //获取筛选规则
            List<FilterData> filterData = clazz.getFilterList();
            if (filterData != null && !filterData.isEmpty()) {
                filterView.setData(filterData);
            } else {
                filterView.setData(new ArrayList<FilterData>());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 选择一级分类
     * @param firstPosition 一级分类索引
     * @param secondPosition 要选中的二级分类索引
     * @param focusSecond 是否让二级分类获得焦点
     */
    public void selectFirstClazz(final int firstPosition, final int secondPosition, final boolean focusSecond) {

        // Returns early for negative positions or when there is no category data.
        if (firstPosition < 0 || firstClazzes == null || firstClazzes.isEmpty() || firstPosition > firstClazzes.size()) {
            return;
        }

        ShopClazz firstClazz = firstClazzes.get(firstPosition);

        titleView.setText(firstClazz.getName());
        List<ShopClazz> secondClazzes = firstClazz.hasChildClazz() ? firstClazz.getShopClazzList() : null;
        // Passes null when the category has no children.
        secondClazzAdapter.setClazzes(secondClazzes);

        if (secondClazzes == null || secondClazzes.isEmpty()) {
            return;
        } else {
            // Deferred so the adapter's new rows are laid out before looking one up.
            secondClazzList.post(new Runnable() {
                @Override
                public void run() {
                    if (secondClazzList.getChildCount() > 0) {
                        if (secondFocusView != null) {
                            secondFocusView.setSelected(false);
                        }
                        // If the target row is off screen, the list scrolls to it and looks it up
                        // again in a second posted task after that layout.
                        View view = secondLayoutManager.findViewByPosition(secondPosition);
                        if (view == null) {
                            secondClazzList.scrollToPosition(secondPosition);
                            secondClazzList.post(new Runnable() {
                                @Override
                                public void run() {
                                    View view = secondLayoutManager.findViewByPosition(secondPosition);

                                    if (view != null) {
                                        // With focusSecond true the row takes focus. Otherwise it
                                        // is only marked selected and remembered, and focus stays
                                        // where it is.
                                        if (focusSecond) {
                                            view.requestFocus();
                                        } else {
                                            view.setSelected(true);
                                            secondFocusView = view;
                                        }

                                        // Only this deferred branch writes secondIndex, and only
                                        // when the row was found.
                                        secondIndex = secondPosition;
                                    }

                                    secondClazzAdapter.updateFocus(true, secondClazzList);
                                    titleView.setEnabled(true);

                                    rightShadow.setEnabled(true);
                                }
                            });

                        } else {
                            if (focusSecond) {
                                view.requestFocus();
                            } else {
                                view.setSelected(true);
                                secondFocusView = view;
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Vertical moves inside the category lists need no handling here.
     */
    @Override
    public void onUp(RecyclerView view, View v) {

    }

    @Override
    public void onDown(RecyclerView view, View v) {

    }

    /**
     * Moving right from the first list highlights that row and focuses the remembered second item,
     * or the first visible one. If the second list is empty it stops before switching highlights.
     * Moving right from the second list collapses the first column, resets the column translations
     * that onLeft applied, and then focuses the goods grid, or price-up if the grid has no
     * children.
     */
    @Override
    public void onRight(RecyclerView view, View v) {
        if (firstClazzList == view) {

            firstFocusView = v;
            firstFocusView.setSelected(true);

            if (secondFocusView != null) {
                secondFocusView.requestFocus();
            } else if (secondClazzList.getChildCount() > 0) {
                secondClazzList.getChildAt(0).requestFocus();
            } else {
                return;
            }
            firstClazzAdapter.updateTextColors(false, firstClazzList);
            secondClazzAdapter.updateFocus(true, secondClazzList);

            titleView.setEnabled(true);

            rightShadow.setEnabled(true);

        } else if (secondClazzList == view) {
            secondFocusView = v;
            secondFocusView.setSelected(true);

            firstShadow.setVisibility(View.GONE);
            firstClazzLayout.setVisibility(View.GONE);
            leftIcon.setVisibility(View.VISIBLE);

            secClazzLayout.setTranslationX(0);
            thirdLayout.setTranslationX(0);
            secShadow.setTranslationX(0);

            secondClazzAdapter.updateFocus(false, secondClazzList);
            titleView.setEnabled(false);

            rightShadow.setEnabled(false);


        // Posted so that the grid's visibility and layout changes are applied before focus is
        // requested.
        goodList.post(new Runnable() {
                @Override
                public void run() {
                    if (goodList.getChildCount() > 0) {
                        goodList.requestFocus();
                    } else {
                        priceUpButton.requestFocus();
                    }
                }
            });

        }
    }

    /**
     * Moving left from the second list brings the first column back. It measures the column's
     * natural width with UNSPECIFIED specs and shifts the second column, goods grid and shadow
     * right by that width. For example, a width of 300 px moves all three by 300. The highlight
     * swap runs in a posted task after the column becomes visible.
     */
    @Override
    public void onLeft(RecyclerView view, View v) {
        if (secondClazzList == view) {
            //直接获焦
            this.secondFocusView = v;
            this.secondFocusView.setSelected(true);

            if (firstFocusView != null) {
                firstFocusView.requestFocus();
            }
            // 测量一级分类布局宽度，右侧布局随之平移
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            firstClazzLayout.measure(widthMeasureSpec, heightMeasureSpec);

            int width = firstClazzLayout.getMeasuredWidth();

            firstShadow.setVisibility(View.VISIBLE);
            firstClazzLayout.setVisibility(View.VISIBLE);

            secClazzLayout.setTranslationX(width);
            thirdLayout.setTranslationX(width);
            secShadow.setTranslationX(width);

            leftIcon.setVisibility(View.GONE);
            firstClazzList.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setEnabled(false);
                    rightShadow.setEnabled(false);

                    secondClazzAdapter.updateFocus(false, secondClazzList);
                    firstClazzAdapter.updateTextColors(true, firstClazzList);

                    // Row firstIndex takes focus only when no first-level view was remembered.
                    View view = firstLayoutManager.findViewByPosition(firstIndex);
                    if (firstFocusView == null && view != null) {
                        view.requestFocus();
                    }
                }
            });

        }
    }

    /**
     * Focus leaving a category list returns to the second list.
     */
    @Override
    public void onFocusExit() {
         focusSecondList();
    }

    @Override
    public void onMenu() {}

    @Override
    public void onTopEdge() {
       priceUpButton.requestFocus();
    }

    /**
     * Focus moves down only if the grid has items to receive it.
     */
    @Override
    public void onBottomEdge() {
        if (goodList.getChildCount() > 0) {
            goodList.requestFocus();
        }
    }

    //筛选点击确定
    @Override
    public void onConfirm(List<FilterData> data) {
            // Stores the panel's choice and re-applies it. Sorting stays on if either price button
            // is selected, and ascending is on only when price-up is. For example, with price-down
            // selected the sort flag is true and ascending is false.
            filterData = data;
        goodAdapter.applyFilterAndSort(priceUpButton.isSelected() || priceDownButton.isSelected(), filterData != null,
                priceUpButton.isSelected(), filterData);
        reportFilter(filterData);
    }

    /**
     * Switching category clears the sort buttons and any filter. A category without goods empties
     * the grid at once. Otherwise, three nested posts first clear the adapter, then set the new
     * goods and scroll to the top, each step waiting for the previous layout pass.
     */
    public void loadGoods(int index) {
        priceUpButton.setSelected(false);
        priceDownButton.setSelected(false);

        allSortButton.setSelected(false);
        filterData = null;

        // This check looks at the first-level data; the second-level lookup below handles an index
        // past the end by yielding null.
        if (firstClazzes == null || firstClazzes.isEmpty() || index < 0) {
            return;
        }
        //点击二级分类获取数据
        final ShopClazz clazz = secondClazzAdapter.getClazz(index);

        if (clazz == null || !clazz.hasGoodList()) {
            goodAdapter.setGoods(null);
        } else {
            goodList.post(new Runnable() {
                @Override
                public void run() {
                    goodList.post(new Runnable() {
                        @Override
                        public void run() {
                            goodAdapter.updateGoods(null);
                            goodList.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (clazz.hasGoodList()) {
                                        goodAdapter.updateGoods(clazz.getShopGoodList());
                                    } else {
                                        goodAdapter.setGoods(clazz.getShopGoodList());
                                    }

                                    goodList.scrollToPosition(0);
                                }
                            });
                        }
                    });


                }
            });

        }
    }

    /**
     * 获取一级列表数据
     */
    public void loadClazzes() {
        // Reads categories from the shared cache. With none, the lists stay empty and nothing is
        // selected.
        firstClazzes = ShopDataCache.getInstance().getClazzes();

        if (firstClazzes == null || firstClazzes.isEmpty()) {
            return;
        }

        firstClazzAdapter.setClazzes(firstClazzes);

        // After layout this selects the first row and its first child category, moving focus into
        // the second list.
        firstClazzList.post(new Runnable() {
            @Override
            public void run() {
                // 一级分类列表item焦点
                firstIndex = 0;
                firstFocusView = firstClazzList.getChildAt(0);

                if (firstFocusView != null) {
                    firstFocusView.setSelected(true);
                }

                selectFirstClazz(firstIndex, 0, true);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // When opened from the main screen, the main screen is started again before this activity
        // finishes.
        if (sourceType == ActivityNavigator.TARGET_MAIN) {
            //返回首页
            ActivityNavigator.openMain(this, "", ActivityNavigator.TARGET_VIDEO);
        }

        super.onBackPressed();
        stopped = true;
    }

    /**
     * Sort buttons act only when the grid has goods, and at most one of them is selected. Turning
     * a price button off re-applies only the filter, without sorting. Selecting one reports code 1
     * for up, 2 for down or 3 for all, and re-sorts. Turning the "all" button off changes nothing
     * else.
     */
    @Override
    public void onClick(View view) {


        if (view == priceUpButton) {

            if (goodAdapter.getItemCount() > 0) {
                if (priceUpButton.isSelected()) {
                    priceUpButton.setSelected(false);

                    goodAdapter.applyFilter(filterData != null, filterData);

                } else {

                    priceDownButton.setSelected(false);
                    allSortButton.setSelected(false);
                    priceUpButton.setSelected(true);

                    ShopClazz firstClazz = firstClazzAdapter.getClazz(firstIndex);
                    ShopClazz secClazz = secondClazzAdapter.getClazz(secondIndex);

                    //..排序
                    EventReporter.reportTypedEvent(firstClazz == null ? "":firstClazz.getName(),secClazz == null ? "":secClazz.getName(),1);

                    goodAdapter.applyFilterAndSort(true, filterData != null,
                            true, filterData);
                }
            }
        } else if (view == priceDownButton) {
            if (goodAdapter.getItemCount() > 0) {
                if (priceDownButton.isSelected()) {
                    priceDownButton.setSelected(false);
                    goodAdapter.applyFilter(filterData != null,

                            filterData);
                } else {
                    priceUpButton.setSelected(false);
                    allSortButton.setSelected(false);
                    priceDownButton.setSelected(true);

                    ShopClazz firstClazz = firstClazzAdapter.getClazz(firstIndex);
                    ShopClazz secClazz = secondClazzAdapter.getClazz(secondIndex);

                    EventReporter.reportTypedEvent(firstClazz == null ? "":firstClazz.getName(),secClazz == null ? "":secClazz.getName(),2);

                    goodAdapter.applyFilterAndSort(true, filterData != null,
                            false, filterData);
                }
            }
        } else if (view == allSortButton) {
            if (goodAdapter.getItemCount() > 0) {
                if (allSortButton.isSelected()) {
                    allSortButton.setSelected(false);
                } else {
                    priceUpButton.setSelected(false);
                    priceDownButton.setSelected(false);

                    allSortButton.setSelected(true);
                    ShopClazz firstClazz = firstClazzAdapter.getClazz(firstIndex);
                    ShopClazz secClazz = secondClazzAdapter.getClazz(secondIndex);

                    EventReporter.reportTypedEvent(firstClazz == null ? "":firstClazz.getName(),secClazz == null ? "":secClazz.getName(),3);



                    goodAdapter.applyFilter(filterData != null,

                            filterData);
                }
            }
        } else if (view == filterButton) {
            // The filter panel toggles only when there are goods and the activity is not stopped.
            if (goodAdapter.hasGoods() && !stopped) {
                if (filterView.isShowing()) {
                    filterView.setVisibility(View.GONE);
                } else {
                    filterView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_good_clazz);

        rootView = (TvRelativeLayout)findViewById(R.id.rootView);
        // Found here because initGoodList uses emptyView.
        emptyView = (EmptyView)findViewById(R.id.emptyView);

        this.setRootView(rootView);

        // Order matters: views and adapters must exist before loadClazzes, and loadClazzes must
        // run before restoreSelection.
        bindTopViews();
        initFirstList();
        initSecondList();
        initGoodList();

        loadClazzes();
        restoreSelection();
    }

    /**
     * Only the top buttons register this listener, so it scales just those.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            FocusAnimator.zoomInLarge(view);
        } else {
            FocusAnimator.zoomOut(view);
        }
    }

    /**
     * Handles only key-down actions on the top buttons. Down goes into the open filter panel or,
     * when it is closed, to a non-empty grid, and is consumed either way. Left on price-up returns
     * to the remembered second-level view and is consumed even when none is remembered. All other
     * keys return false so default focus handling applies.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (view == priceUpButton

                || view == priceDownButton

                || view == allSortButton

                || view == filterButton) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN

                    && event.getAction() == KeyEvent.ACTION_DOWN) {

                if (filterView.isShowing()) {

                    filterView.focusFirst();
                } else {

                    if (goodList.getChildCount() > 0) {
                        goodList.requestFocus();
                    }
                }

                return true;
            } else if (view == priceUpButton) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT

                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (secondFocusView != null) {
                        secondFocusView.requestFocus();
                        secondClazzAdapter.updateFocus(true, secondClazzList);

                        titleView.setEnabled(true);
                        rightShadow.setEnabled(true);
                    }

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-enables the filter button after returning to the foreground.
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopped = true;
    }
}
