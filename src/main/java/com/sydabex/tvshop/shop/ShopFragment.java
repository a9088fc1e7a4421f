/*
 * Shows one category's slots in a TV grid and hands edge key presses to MainActivity. The category
 * id travels in the fragment arguments from newInstance; loadSlots reads its slots from
 * MainDataCache once the fragment is both visible to the user and has an adapter, which may happen
 * in onViewCreated or in setUserVisibleHint. Selection callbacks show edge arrows, the focus
 * overlay, zoom and slot icons, while visibility and start/stop pause or resume the adapter, the
 * visibility-driven changes being posted to the list.
 */
package com.sydabex.tvshop.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.activity.ActivityNavigator;
import com.sydabex.tvshop.activity.MainActivity;
import com.sydabex.tvshop.adapter.MainDataAdapter;
import com.sydabex.tvshop.tracking.FocusAnimator;
import com.owen.tvrecyclerview.widget.SpannableGridLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.qualeria.base.bean.MainDataClazz;
import com.qualeria.base.bean.MainDataSlot;
import com.qualeria.base.cache.MainDataCache;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.widget.ScreenAdapter;

import java.util.List;

/**
 *
 * 购物界面Fragment
 */

public class ShopFragment extends Fragment implements TvRecyclerView.OnItemListener, TvRecyclerView.OnInBorderKeyEventListener {
	private TvRecyclerView recyclerView;
	private MainDataAdapter adapter;
	private MainActivity mainActivity;
	private ImageView leftArrow;
	private ImageView rightArrow;
	/**
	 * Screen width and a reused two-element buffer for getLocationOnScreen, used to decide whether
	 * the selected item is near a screen edge.
	 */
	private int screenWidth = 0;
	private int[] screenLocation = new int[2];
	private View focusedView;
	/**
	 * Last user-visible hint; loadSlots does nothing until it is true.
	 */
	private boolean visible = false;
	private String clazzId;

	public ShopFragment() {
	}

	public static ShopFragment newInstance(MainDataClazz clazz) {
		ShopFragment fragment = new ShopFragment();
		Bundle args = new Bundle();
		// loadSlots reads the id back with the same decrypted key.
		args.putString(StringDecryptor.decrypt("HRI="), clazz.getId());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public boolean onInBorderKeyEvent(int direction, int position, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			handleLeftBorder();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			handleRightBorder();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			handleUpBorder();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			handleDownBorder();
			break;
		}
		return true;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop, container, false);
		return view;
	}

	private void loadSlots() {
		// Both checks are needed because the visibility hint can arrive before onViewCreated
		// creates the adapter, and the view can be created before the fragment is visible.
		if (!visible || adapter == null) return;
		clazzId = getArguments().getString(StringDecryptor.decrypt("HRI="));
		if (!TextUtils.isEmpty(clazzId)) {
			List<MainDataSlot> slots = MainDataCache.getInstance().getSlotList(clazzId);
			adapter.setSlots(slots);
			updateAdapterPaused();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		recyclerView = (TvRecyclerView) view.findViewById(R.id.list);
		leftArrow = (ImageView) view.findViewById(R.id.ivLeft);
		rightArrow = (ImageView) view.findViewById(R.id.ivRight);

		screenWidth = ScreenAdapter.getInstance().getScreenWidth();
		adapter = new MainDataAdapter(recyclerView);
		SpannableGridLayoutManager lm = (SpannableGridLayoutManager) recyclerView.getLayoutManager();
		//该尺寸随着布局的缩放而等比例缩放
		lm.setCellWidth((int) (400.0F * ScreenAdapter.getInstance().getScale()));
		// The list stays unfocusable until requestListFocus or focusList enables it.
		recyclerView.setFocusable(false);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnItemListener(this);
		recyclerView.setOnInBorderKeyEventListener(this);

		loadSlots();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (adapter != null) {
			// Resumes only when visible to the user, so a hidden page stays paused after a
			// restart.
			if (getUserVisibleHint()) {
				adapter.setPaused(false);
			}
		}
	}

	public void requestListFocus() {
		if (recyclerView != null) {
			recyclerView.setFocusable(true);
			recyclerView.requestFocus();
		}
	}


	public void focusList() {
		if (recyclerView != null) {
			recyclerView.setFocusable(true);
			recyclerView.requestFocus();
		}
	}

	public void handleUpBorder() {
		leftArrow.setVisibility(View.GONE);
		rightArrow.setVisibility(View.GONE);
		mainActivity.requestTagFocus();
	}

	public void handleDownBorder() {
	}

	/**
	 * The grid scrolls back to its start only when MainActivity actually moved to another
	 * category.
	 */
	public void handleLeftBorder() {
		if (mainActivity.selectPrevious()) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
			focusedView = null;
			recyclerView.scrollToPosition(0);
		}
	}

	public void handleRightBorder() {
		if (mainActivity.selectNext()) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
			focusedView = null;
			recyclerView.scrollToPosition(0);
		}
	}

	@Override
	public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
		itemView.getLocationOnScreen(screenLocation);
		if (screenLocation[0] < 100 && mainActivity.hasPrevious()) {
			leftArrow.setVisibility(View.VISIBLE);
		} else {
			leftArrow.setVisibility(View.GONE);
		}
		if ((screenLocation[0] + itemView.getWidth()) > (screenWidth - 100) && mainActivity.hasNext()) {
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			rightArrow.setVisibility(View.GONE);
		}
		focusedView = itemView;
		adapter.showFocusOverlay(parent, itemView);
		FocusAnimator.zoomIn(itemView);
		adapter.showSlotIcon(parent, itemView, position);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visible = isVisibleToUser;
		loadSlots();
		if (visible) {
			updateAdapterPaused();
		} else {
			pauseAdapter();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * The hint is read again when the posted runnable runs, so a hint that changed in between
	 * decides the final state.
	 */
	private void updateAdapterPaused() {
		if (adapter != null) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					if (getUserVisibleHint()) {
						adapter.setPaused(false);
					} else {
						pauseAdapter();
					}
				}
			});
		}
	}

	private void pauseAdapter() {
		if (adapter != null) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					adapter.setPaused(true);
				}
			});
		}
	}

	@Override
	public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
		adapter.hideFocusOverlay(parent, itemView);
		adapter.hideSlotIcon(parent, itemView, position);
		FocusAnimator.zoomOut(itemView);
	}

	/**
	 * Counts attached child views, not adapter items, so it is false before the first layout.
	 */
	public boolean hasItems() {
		return recyclerView.getChildCount() > 0;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pauses directly rather than posting, so the adapter is paused as soon as the fragment
		// stops.
		if (adapter != null) {
			adapter.setPaused(true);
		}
	}

	@Override
	public void onItemClick(TvRecyclerView parent, View itemView, int position) {
		// A position without a slot opens nothing and reports nothing.
		MainDataSlot slot = adapter.getSlot(position);
		if (slot != null) {
			ActivityNavigator.openSlot(getActivity(), slot);
			EventReporter.reportChoiceEvent(slot.getName(), slot.getSlotType(), slot.getChannelName(),
					slot.getCommodity_name(), slot.getFirstClazzName(), slot.getSecondClazzName());
		}
	}
}
