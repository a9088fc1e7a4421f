/*
 * Exit confirmation popup with two buttons and a horizontal row of recommended goods from
 * RecommendCache. Showing it reloads the goods, focuses the back button and reports an event. Each
 * button dismisses the popup, tells the ExitListener which one was chosen and reports its own
 * event. The left and right arrows show whether goods lie beyond the visible range; they are
 * recomputed when scrolling stops and on each item selection. Clicking a good opens its video page
 * through ActivityNavigator.
 */
package com.sydabex.tvshop.popup;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.activity.ActivityNavigator;
import com.sydabex.tvshop.adapter.GoodAdapter;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.cache.RecommendCache;
import com.qualeria.base.popup.DelayDismissPopup;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.widget.TvRecyclerView;
import com.qualeria.listener.OnItemClick;
import com.qualeria.listener.OnItemSelectListener;

public class ExitPopup extends DelayDismissPopup implements View.OnClickListener, TvRecyclerView.KeyNavListener, OnItemClick, OnItemSelectListener {

    private View keepButton;
    private View backButton;
    private TvRecyclerView recycler;
    private GoodAdapter adapter;
    private LinearLayoutManager layoutManager;//listview中使用linealayoutManager
    /**
     * May stay null; both button handlers check it before calling.
     */
    private ExitPopup.ExitListener listener;

    /**
     * 列表左右两侧的滑动提示箭头。
     */
    private View leftArrow;
    private View rightArrow;

    public ExitPopup(ViewGroup parent) {
        super(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.window_exit, null);
        setContentView(rootView);
        //保留
        keepButton = rootView.findViewById(R.id.btnKeep);
        //返回
        backButton = rootView.findViewById(R.id.btnBack);
        //list
        recycler = rootView.findViewById(R.id.lvList);
        leftArrow = rootView.findViewById(R.id.ivLeft);
        rightArrow = rootView.findViewById(R.id.ivRight);

        adapter = new GoodAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        backButton.setOnClickListener(this);
        keepButton.setOnClickListener(this);

        adapter.setOnItemSelectListener(this);
        adapter.setOnItemClickListener(this);
        recycler.setKeyNavListener(this);


        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滑动停止,更新图标
                    updateArrows();
                    return;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    /**
     * Example: with 10 goods and items 3 to 6 visible, both arrows show. Once item 9 is the last
     * visible one, the right arrow hides, and once item 0 is the first visible one, the left arrow
     * hides.
     */
    private void updateArrows() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        if (first != 0) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.GONE);
        }
        if (last < adapter.getItemCount() - 1) {
            //说明不是最后一个
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeft(RecyclerView recyclerView, View view) {

    }

    public void setListener(ExitPopup.ExitListener listener) {
        this.listener = listener;
    }

    /**
     * Both arrows start hidden and appear only after a scroll stops or an item is selected.
     */
    public void loadGoods() {
        adapter.setGoods(RecommendCache.getInstance().getHomeGoods());
        if (adapter.getItemCount() > 0) {
            recycler.scrollToPosition(0);
        }
        leftArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
    }

    @Override
    public void onRight(RecyclerView recyclerView, View view) {

    }

    @Override
    public void onUp(RecyclerView recyclerView, View view) {

    }

    /**
     * Goods are reloaded on every show, so cache changes since the last display appear.
     */
    @Override
    public void showAtAnchor() {
        super.showAtAnchor();
        loadGoods();
        backButton.requestFocus();
        EventReporter.reportFeatureEvent();
    }

    /**
     * Pressing down from the goods row returns focus to the back button; the left, right, up and
     * menu keys do nothing here.
     */
    @Override
    public void onDown(RecyclerView recyclerView, View view) {
        backButton.requestFocus();
    }

    /**
     * Rewinding the list before closing makes the next show start from the first good.
     */
    @Override
    public void dismiss() {
        layoutManager.scrollToPosition(0);
        super.dismiss();
    }

    @Override
    public void onMenu() {

    }

    /**
     * dismiss runs before the listener, so the popup is already closed when onBack or onKeep acts.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            dismiss();
            if (listener != null) {
                listener.onBack();
            }
            EventReporter.reportGoodsEvent();
        } else if (view == keepButton) {
            dismiss();
            if (listener != null) {
                listener.onKeep();
            }
            EventReporter.reportHomeEvent();
        }
    }

    @Override
    public void onItemClick(int pos, View view) {
        //打开详细界面
        ShopGood goodsData = adapter.getItem(pos);
        if (goodsData != null) {
            EventReporter.reportJumpEvent(goodsData.getName());
            ActivityNavigator.openVideo(getContext(), ActivityNavigator.TARGET_GOOD_CLASS, goodsData, null);
        }
    }

    /**
     * Selecting the last or first visible item scrolls the row by one item width, measured from
     * the first child, to bring the neighbour into view. For example, selecting position 4 while
     * it is the last visible item scrolls right by one card.
     */
    @Override
    public void onItemSelect(int pos, View view) {
        updateArrows();
        //当对应位置为最后一个，请求自动滑动
        if (pos == layoutManager.findLastVisibleItemPosition()) {
            recycler.smoothScrollBy(recycler.getChildAt(0).getWidth(), 0);
        }
        if (pos == layoutManager.findFirstVisibleItemPosition()) {
            recycler.smoothScrollBy(-recycler.getChildAt(0).getWidth(), 0);
        }
    }

    /**
     * Told which of the two buttons closed the popup.
     */
    public interface ExitListener {
        void onBack();

        void onKeep();
    }
}
