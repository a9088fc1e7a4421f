/*
 * Shows the panel that appears when playback ends: favorite, back and replay buttons above a
 * horizontal list of recommended goods. showEndView stores the current good, makes the panel
 * visible, fills the list from the recommendation cache for that good and sets the favorite label;
 * the first list item gets focus after layout. Button clicks report a statistics event with the
 * good's name and are forwarded to an OnEndViewClickListener, while list clicks open the chosen
 * good's video directly. Edge arrows show whether items lie beyond either end of the visible
 * range. They are refreshed when scrolling settles and on each item selection, and selecting an
 * edge item scrolls the list by one item width.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.adapter.GoodAdapter;
import com.sydabex.tvshop.activity.ActivityNavigator;
import com.sydabex.tvshop.activity.VideoActivity;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.cache.RecommendCache;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.widget.TvRecyclerView;
import com.qualeria.base.widget.TvRelativeLayout;
import com.qualeria.listener.OnItemClick;
import com.qualeria.listener.OnItemSelectListener;

/**
 * 播放结束View
 */
public class VideoEndView extends TvRelativeLayout implements View.OnClickListener, TvRecyclerView.KeyNavListener, OnItemClick, OnItemSelectListener {

    private View leftArrow;
    private View rightArrow;
    private TvRecyclerView listView;
    private GoodAdapter goodAdapter;
    private LinearLayoutManager layoutManager;
    private FavTipToast favTipToast;
    private ShopGood shopGood;
    private OnEndViewClickListener endViewListener;

    private View backButton;
    private View replayButton;
    private TextView favButton;

    /**
     * Current favorite state; the favorite button toggles it and setFavorite replaces it.
     */
    private boolean favorited = false;

    public VideoEndView(Context context) {
        this(context, null);
    }

    public VideoEndView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();

    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.window_video_exit, this);
        favButton = (TextView) findViewById(R.id.btnFav);

        replayButton = findViewById(R.id.btnReplay);
        backButton = findViewById(R.id.btnBack);
        leftArrow = findViewById(R.id.ivLeft);
        rightArrow = findViewById(R.id.ivRight);
        replayButton = findViewById(R.id.btnReplay);
        backButton = findViewById(R.id.btnBack);
        listView = (TvRecyclerView) findViewById(R.id.lvList);

        goodAdapter = new GoodAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(goodAdapter);

        favButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        goodAdapter.setOnItemSelectListener(this);
        goodAdapter.setOnItemClickListener(this);
        listView.setKeyNavListener(this);
        // Arrows are refreshed only once a scroll settles, because the visible positions keep
        // changing during the smooth scrolls started by onItemSelect.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateArrows();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void showFavTip() {
        // The toast object is created on first use and then reused, and VideoActivity's overlay is
        // dismissed before each showing.
        if(favTipToast == null){
            favTipToast = new FavTipToast(getContext());
            FavTipToast.create(getContext(), Toast.LENGTH_SHORT);
        }
        VideoActivity.dismissOverlay();
        favTipToast.show();
    }

    private void updateArrows() {
        int firstItemPos = layoutManager.findFirstVisibleItemPosition();
        int lastItemPos = layoutManager.findLastVisibleItemPosition();
        // The left arrow shows whenever the first item is scrolled out of view. The right arrow
        // shows while the last adapter item is not yet visible; for example, 8 items with position
        // 4 last visible shows it.
        if (firstItemPos != 0) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.GONE);
        }

        if (lastItemPos < goodAdapter.getItemCount() - 1) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }
    }


    public void loadGoods() {
        goodAdapter.setGoods(RecommendCache.getInstance().getRecommendGoods(shopGood));
        // Posted so it runs after the list has laid out its new children; with no recommendations,
        // nothing receives focus.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (listView.getChildCount() > 0) {
                    listView.getChildAt(0).requestFocus();
                }
            }
        });
    }

    @Override
    public void onLeft(RecyclerView recyclerView, View focusView) {

    }

    /**
     * Updates the state and the label only, without an event report or listener call.
     */
    public void setFavorite(boolean favorite) {
        favorited = favorite;
        if (favorite) {
            favButton.setText(StringDecryptor.decrypt(""));
        } else {
            favButton.setText(StringDecryptor.decrypt(""));
        }
    }

    /**
     * shopGood is set before loadGoods because the recommendation lookup is keyed on it. The click
     * handlers read its name, so this must run before any button is clicked.
     */
    public void showEndView(boolean favorite, ShopGood shopGood) {
        this.shopGood = shopGood;
        setVisibility(View.VISIBLE);
        loadGoods();
        setFavorite(favorite);
    }

    public void hideEndView() {
        setVisibility(View.GONE);
    }

    @Override
    public void onRight(RecyclerView recyclerView, View focusView) {

    }

    @Override
    public void onUp(RecyclerView recyclerView, View focusView) {

    }

    @Override
    public void onDown(RecyclerView recyclerView, View focusView) {
        // Pressing down from the list moves focus to the back button; the other directions and the
        // menu key do nothing.
        backButton.requestFocus();
    }

    @Override
    public void onMenu() {

    }

    @Override
    public void onClick(View view) {
        if (view == favButton) {
            // Toggles the state. Unfavoriting and favoriting report different events, both with
            // code 3, and only favoriting shows the tip. The listener receives the new state in
            // either case.
            if (favorited) {
                favorited = false;
                favButton.setText(StringDecryptor.decrypt(""));
                EventReporter.reportDetailEvent(shopGood.getName(), 3);
            } else {
                favorited = true;
                favButton.setText(StringDecryptor.decrypt(""));
                showFavTip();
                EventReporter.reportEntryEvent(shopGood.getName(), 3);
            }
            if (endViewListener != null) {
                endViewListener.onFavoriteChanged(favorited);
            }
        }
        if (view == backButton) {
            EventReporter.reportGoodsEvent(shopGood.getName());
            if (endViewListener != null) {
                endViewListener.onBackClick();
            }
        }

        if (view == replayButton) {
            EventReporter.reportHomeEvent(shopGood.getName());
            if (endViewListener != null) {
                endViewListener.onReplayClick();
            }
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        // A null item is ignored; otherwise the click is reported and the good's video opens.
        ShopGood shopGood = goodAdapter.getItem(position);
        if (shopGood != null) {
            EventReporter.reportInfoEvent(shopGood.getName());
            ActivityNavigator.openVideo(getContext(), ActivityNavigator.TARGET_FAVORITE, shopGood, null);
        }
    }

    @Override
    public void onItemSelect(int position, View view) {
        updateArrows();
        // When the selected item is at the right edge of the visible range, the list scrolls
        // forward by one item width; at the left edge it scrolls back by the same amount. The
        // first child's width is used as the item width.
        if (position == layoutManager.findLastVisibleItemPosition()) {
            listView.smoothScrollBy(listView.getChildAt(0).getWidth(), 0);
        }
        if (position == layoutManager.findFirstVisibleItemPosition()) {
            listView.smoothScrollBy(-listView.getChildAt(0).getWidth(), 0);
        }
    }

    /**
     * Implemented by the host to react to favorite toggles and to the back and replay buttons.
     */
    public interface OnEndViewClickListener {
        void onFavoriteChanged(boolean favorite);

        void onBackClick();

        void onReplayClick();
    }

    public void setOnEndViewClick(OnEndViewClickListener endViewListener) {
        this.endViewListener = endViewListener;
    }
}
