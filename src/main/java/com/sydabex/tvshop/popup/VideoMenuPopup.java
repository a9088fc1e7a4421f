/*
 * Full-screen popup shown over video playback with two buttons: one toggles the favourite state of
 * the current good, the other swaps the buttons for a horizontal list of related goods. showMenu
 * has to be called first, because it stores the good that the related list and the details event
 * rely on. Button clicks and list callbacks all come back to this class. While the related list is
 * open, a dismiss only returns to the buttons, and a second dismiss closes the popup. The side
 * arrows follow the list's visible range once scrolling settles and on each item selection.
 */
package com.sydabex.tvshop.popup;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.activity.ActivityNavigator;
import com.sydabex.tvshop.activity.VideoActivity;
import com.sydabex.tvshop.adapter.GoodAdapter;
import com.sydabex.tvshop.widget.FavTipToast;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.cache.RecommendCache;
import com.qualeria.base.popup.DelayDismissPopup;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.widget.TvRecyclerView;
import com.qualeria.listener.OnItemClick;
import com.qualeria.listener.OnItemSelectListener;

public class VideoMenuPopup extends DelayDismissPopup implements View.OnClickListener ,
        View.OnFocusChangeListener, OnItemClick, OnItemSelectListener{

	private TvRecyclerView listView;
	private ImageView bgImage;
	private View favButton;
	private View otherButton;
	private ImageView favIcon;
	private TextView favText;
	private View rightArrow;
	private View leftArrow;
	
	/**
	 * Container of the related goods list; its visibility is the state that dismiss checks to
	 * choose between stepping back and closing.
	 */
	private View otherLayout;
	
	private LinearLayoutManager layoutManager;
	private GoodAdapter adapter;
	
	/**
	 * Good from the last showMenu call; null before that. It is used to look up related goods and
	 * to name the details event.
	 */
	private ShopGood good;
	
	/**
	 * Created lazily on the first favourite and reused afterwards.
	 */
	private FavTipToast dialog;
	/**
	 * Optional; when unset, favourite toggles are reported to no one.
	 */
	private FavListener listener;
	
	
	/**
	 * Receives the new favourite state right after the user toggles it in this popup.
	 */
	public interface FavListener {
		void onFavToggled(boolean isFav);
	}
	public VideoMenuPopup(ViewGroup containerView) {
		super(containerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.window_video_menu, null);
		setContentView(view);
		
		favButton = view.findViewById(R.id.btnFav);
		otherButton = view.findViewById(R.id.btnOther);
		favIcon = (ImageView)view.findViewById(R.id.ivFav);
		favText = (TextView)view.findViewById(R.id.itvFav);
		otherLayout = view.findViewById(R.id.layoutOther);
		listView = (TvRecyclerView)view.findViewById(R.id.lvList);
		leftArrow = view.findViewById(R.id.ivLeft);
		rightArrow = view.findViewById(R.id.ivRight);
		bgImage = (ImageView)view.findViewById(R.id.ivBg);
		
		adapter = new GoodAdapter();
		layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		listView.setLayoutManager(layoutManager);
		listView.setAdapter(adapter);
		
		
		favButton.setOnClickListener(this);
		otherButton.setOnClickListener(this);
		
		adapter.setOnItemSelectListener(this);
		adapter.setOnItemClickListener(this);
		
		// Arrows are refreshed only when scrolling stops, because the visible positions keep
		// changing during a smooth scroll.
		listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				//SCROLL_STATE_IDLE is the state when the RecyclerView is in rest position. 
				//The listener will be invoked with this state at the end of the scroll.
				if(newState == RecyclerView.SCROLL_STATE_IDLE)
				updateArrows();
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}
	
	/**
	 * The toast is built once on first use, and later calls only show it again; the video
	 * activity's overlay is dismissed before each show.
	 */
	private void showDialog() {
	    if (dialog == null) {
	        dialog = new FavTipToast(getContext());
	        FavTipToast.create(getContext(), 0);
	    }
	    VideoActivity.dismissOverlay();
	    dialog.show();
	}
	
	/**
	 * The left arrow shows whenever the first visible item is not item 0, and the right arrow
	 * shows while the last visible position is below the final index. With 10 goods and positions
	 * 3 to 6 visible, both arrows show; with 6 to 9 visible, only the left one does.
	 */
	private void updateArrows() {
		int firstVisible = layoutManager.findFirstVisibleItemPosition();
		int lastVisible = layoutManager.findLastVisibleItemPosition();
		
		if (firstVisible == 0) {
			leftArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
		}
		
		if (lastVisible < adapter.getItemCount() - 1) {
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			rightArrow.setVisibility(View.GONE);
		}
	}
	
	
	public void setListener(FavListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Resets the popup to its button view and sets the favourite button's selected state, icon and
	 * label from isFav. The selected state is what onClick later flips, so it has to match the
	 * real favourite state here. A basic event is reported on every show.
	 */
	public void showMenu(boolean isFav,ShopGood good) {
		this.good = good;
		otherLayout.setVisibility(View.GONE);
		bgImage.setImageResource(R.drawable.drawable_live);
		favButton.setSelected(isFav);
		if (isFav) {
			favText.setText(StringDecryptor.decrypt(""));
			favIcon.setImageResource(R.drawable.bg_video_menu_hasfav);
		} else {
			favText.setText(StringDecryptor.decrypt(""));
			favIcon.setImageResource(R.drawable.bg_video_menu_fav);
		}

		favButton.setVisibility(View.VISIBLE);
		otherButton.setVisibility(View.VISIBLE);
		
		EventReporter.reportBasicEvent();
		super.showAtAnchor();
	}
	
	/**
	 * Closes the popup outright, bypassing the overridden dismiss, which would only step back from
	 * the related list.
	 */
	public void dismissWindow() {
		super.dismiss();
	}
	
	public void showOtherPanel() {
		bgImage.setImageResource(R.drawable.bg_drawable_ver);
		favButton.setVisibility(View.GONE);
		otherButton.setVisibility(View.GONE);
		otherLayout.setVisibility(View.VISIBLE);
		adapter.setGoods(RecommendCache.getInstance().getRelatedGoods(good));
		// Focus is requested in a posted runnable because the list's children exist only after the
		// new data is laid out; if the list is empty, nothing receives focus.
		listView.post(new Runnable() {
			
			@Override
			public void run() {
				if (listView.getChildCount() > 0) {
					listView.getChildAt(0).requestFocus();
				}
			}
		});
	}
	
	// While the related goods panel is open, dismissing returns to the menu buttons instead.
	@Override
	public void dismiss() {
		if (otherLayout.getVisibility() == View.VISIBLE) {
			bgImage.setImageResource(R.drawable.drawable_live);
			otherLayout.setVisibility(View.GONE);
			// Scrolls back to the start so the list opens at its first item next time.
			layoutManager.scrollToPosition(0);
			favButton.setVisibility(View.VISIBLE);
			otherButton.setVisibility(View.VISIBLE);
			favButton.requestFocus();
		} else {
			super.dismiss();
		}
	}
	

	@Override
	public void onClick(View view) {
		if (view == favButton) {
			// The selected flag holds the favourite state: it is flipped first, then the icon and
			// label follow it. Only a change to favourite shows the tip, and the listener gets the
			// new state either way.
			favButton.setSelected(!favButton.isSelected());
			if (favButton.isSelected()) {
				favIcon.setImageResource(R.drawable.bg_video_menu_hasfav);
				favText.setText(StringDecryptor.decrypt(""));
				showDialog();
			} else {
				favIcon.setImageResource(R.drawable.bg_video_menu_fav);
				favText.setText(StringDecryptor.decrypt(""));
			}
			if (listener != null) {
				listener.onFavToggled(favButton.isSelected());
			}
		}
		if (view == otherButton) {
			// The details event needs the good's name, so it is skipped when showMenu supplied no
			// good; the panel opens regardless.
			if (good != null)
			EventReporter.reportDetailEvent(good.getName());
			showOtherPanel();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}


	@Override
	public void onItemClick(int position, View v) {
		ShopGood good = adapter.getItem(position);
		// A null item for the position does nothing; otherwise the good is opened through
		// ActivityNavigator with TARGET_ORDER.
		if (good != null) {
			EventReporter.reportEntryEvent(good.getName());
			ActivityNavigator.openVideo(getContext(), ActivityNavigator.TARGET_ORDER, good, null);
		}
	}
	@Override
	public void onItemSelect(int position, final View v) {
		updateArrows();
		// When the selected item sits at either visible edge, the list moves by one child's width
		// so the next item comes into view. The width is taken from child 0, so all children are
		// treated as equally wide.
		if (position == layoutManager.findLastVisibleItemPosition()) {
			listView.smoothScrollBy(listView.getChildAt(0).getWidth(), 0);
		}
		if (position == layoutManager.findFirstVisibleItemPosition()) {
			listView.smoothScrollBy(-listView.getChildAt(0).getWidth(), 0);
		}
	}

}
