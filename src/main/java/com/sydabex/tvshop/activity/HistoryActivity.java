/*
 * Shows the viewing history as a six-column grid in which each dated group is a full-width title
 * row followed by one-cell good entries. loadSlots flattens the cached histories into the shared
 * slots list, which both the adapter and the span lookup read by position. onStart reloads this
 * list each time the screen becomes visible, then focuses the first child or, when the grid is
 * empty, the delete button. The delete button asks for confirmation in a popup, and a confirm
 * clears the cache and reloads. Focus moves between grid and button through onUp and onKey, which
 * remember the last focused item.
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
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.adapter.HistoryAdapter;
import com.sydabex.tvshop.popup.HistoryDeletePopup;
import com.sydabex.tvshop.tracking.FocusAnimator;
import com.sydabex.tvshop.widget.EmptyView;
import com.qualeria.base.bean.GoodHistorySlot;
import com.qualeria.base.bean.HistoryData;
import com.qualeria.base.bean.HistorySlot;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.bean.TitleHistorySlot;
import com.qualeria.base.cache.HistoryCache;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.widget.TvRecyclerView;
import com.qualeria.listener.OnItemClick;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录
 */
public class HistoryActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener,
							TvRecyclerView.KeyNavListener, OnItemClick, OnItemSelectListener {
	private View rootView;
	private TextView deleteButton;
	private TvRecyclerView historyList;
	private HistoryAdapter adapter;
	private GridLayoutManager layoutManager;
	private EmptyView emptyView;
	private HistoryDeletePopup popup;
	/**
	 * Screen position of the list, filled once after layout; onItemSelect measures each selected
	 * item's offset against it.
	 */
	private int[] listLocation = new int[2];
	/**
	 * Item that had focus when UP left the grid; DOWN on the delete button returns here, and it
	 * stays null until the first UP.
	 */
	private View lastFocusedView = null;
	/**
	 * One list instance is reused and handed to the adapter, so span lookups by position stay in
	 * step with the adapter's rows.
	 */
	private List<HistorySlot> slots = new ArrayList<HistorySlot>();

	@Override
	public void onLeft(RecyclerView parent, View itemView) {
	}

	@Override
	public void onRight(RecyclerView parent, View itemView) {
	}

	@Override
	public void onUp(RecyclerView parent, View itemView) {
		// Stored before focus moves so onKey can bring focus back to this item.
		lastFocusedView = itemView;
		deleteButton.requestFocus();
	}

	@Override
	public void onDown(RecyclerView parent, View itemView) {
	}

	@Override
	public void onMenu() {
	}

	private void initViews() {
		rootView = findViewById(R.id.rootView);
		deleteButton = (TextView) findViewById(R.id.btnDel);
		historyList = (TvRecyclerView) findViewById(R.id.lvHistory);

		emptyView = (EmptyView) findViewById(R.id.emptyView);

		// 准备历史记录数据
		adapter = new HistoryAdapter();
		// Six columns; the title span of 6 below fills one whole row.
		layoutManager = new GridLayoutManager(this, 6);
		historyList.setLayoutManager(layoutManager);
		emptyView.setImage(R.drawable.bg_empty_history);
		emptyView.setText(StringDecryptor.decrypt(""));
		adapter.setEmptyView(emptyView);
		historyList.setAdapter(adapter);

		deleteButton.setOnFocusChangeListener(this);
		setRootView(rootView);

		popup = new HistoryDeletePopup((ViewGroup) rootView);
		popup.setListener(new HistoryDeletePopup.ConfirmListener() {

			@Override
			public void onResult(boolean confirm) {
				if (confirm) {
					// Clearing and then reloading empties the grid: loadSlots finds no histories
					// and gives the adapter null.
					HistoryCache.getInstance().clear();
					loadSlots();
					EventReporter.reportEntryEvent();
				}
			}
		});
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// The position indexes the shared slots list, so the adapter must have been given
				// this same list.
				HistorySlot slot = slots.get(position);
				// 如果是标题，占6个格子
				if (slot instanceof TitleHistorySlot) {
					return 6;
				}
				// 如果所商品，占1个格子
				return 1;
			}
		});

		adapter.setOnItemSelectListener(this);
		adapter.setOnItemClickListener(this);

		// Posted so the list's screen position is read after it has been laid out.
		historyList.post(new Runnable() {
			@Override
			public void run() {
				historyList.getLocationOnScreen(listLocation);// 获取RecyclerView的位置
			}
		});
		historyList.setKeyNavListener(this);
		deleteButton.setOnKeyListener(this);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation is only shown when there is something to delete.
				if (adapter.getItemCount() > 0) {
					popup.showTip(StringDecryptor.decrypt(""));
				}
			}
		});

	}

	public void loadSlots() {
		// Cleared first because the list is rebuilt on every onStart; without this, entries would
		// pile up.
		slots.clear();
		List<HistoryData> histories = HistoryCache.getInstance().getHistories();
		// With no histories the list stays empty and the adapter gets null instead of it.
		if (null == histories || histories.isEmpty()) {
			adapter.setSlots(null);
			return;
		}
		for (HistoryData history : histories) {
			// An entry with no time is skipped together with its goods, since each group needs a
			// title.
			if (null == history || TextUtils.isEmpty(history.getTime())) {
				continue;
			}
			String time = history.getTime();
			// The title goes in before the goods are checked, so a date can appear with nothing
			// under it. Example: entries [t1 with 2 goods, one with empty time] give [title t1,
			// good, good].
			TitleHistorySlot ts = new TitleHistorySlot(time);
			slots.add(ts);
			List<ShopGood> goods = history.getGoodList();
			if (null == goods || goods.isEmpty()) {
				continue;
			}
			for (ShopGood good : goods) {
				if (null == good) {
					continue;
				}
				slots.add(new GoodHistorySlot(good.getName(), good));
			}
		}

		adapter.setSlots(slots);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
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
	public void onItemClick(int position, View v) {
		ShopGood good = adapter.getGood(position);
		// Positions that yield no good are ignored.
		if (null == good) {
			return;
		}
		ActivityNavigator.openVideo(this, ActivityNavigator.TARGET_SETTINGS, good, null);
		HistoryCache.getInstance().addGood(good);
	}

	@Override
	public void onItemSelect(int position, View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// y is how far the selected item sits below the list's top. Both branches scroll by y -
		// 20, which leaves the item 20 px below the top. Example: y = 200 scrolls by 180; y = -50
		// scrolls by -70. Offsets from 0 to 70 do not scroll.
		int y = location[1] - listLocation[1];
		if (y > 70) {
			y -= 20;
			historyList.smoothScrollBy(0, y);
		} else if (y < 0) {
			y -= 20;
			historyList.smoothScrollBy(0, y);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v == deleteButton) {
			// Only the press of DOWN is handled; the key is consumed even when nothing can take
			// focus.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (null != lastFocusedView) {
					lastFocusedView.requestFocus(); // 回到最后一次聚焦的商品
				} else if (historyList.getChildCount() > 1) {
					// Index 0 is skipped because the first slot is always a title row.
					historyList.getChildAt(1).requestFocus(); // 第一个时间对应的商品
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadSlots();
		// Posted so the children built from the new slots exist before focus is chosen.
		historyList.post(new Runnable() {
			@Override
			public void run() {
				int count = historyList.getChildCount();
				if (count > 0) {
					historyList.getChildAt(0).requestFocus();
				} else {
					deleteButton.requestFocus();
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The popup is dismissed when the screen stops, so it is not still open when the user
		// comes back.
		if (null != popup && popup.isShowing()) {
			popup.dismiss();
		}
	}

}
