/*
 * Runs the home screen of a TV shop: a horizontal list of category tags drives a ViewPager that
 * holds one ShopFragment per category, and four shortcut buttons sit above for live, goods,
 * history and favorites. Category data is reloaded from MainDataCache on every intent, and focus
 * is then restored to the requested tag or to a default. D-pad keys move focus between the
 * buttons, the tag list and the current fragment's list. The fields selectedTagView, focusTarget
 * and pendingCategorySync carry that state between the key callbacks and the pager callbacks.
 * selectNext and selectPrevious page through categories, and each change of selection is reported
 * to EventReporter.
 */
package com.sydabex.tvshop.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.adapter.ContentPagerAdapter;
import com.sydabex.tvshop.adapter.MainTagAdapter;
import com.sydabex.tvshop.popup.ExitPopup;
import com.sydabex.tvshop.shop.ShopFragment;
import com.sydabex.tvshop.tracking.FocusAnimator;
import com.qualeria.base.bean.MainDataClazz;
import com.qualeria.base.cache.FavoriteCache;
import com.qualeria.base.cache.HistoryCache;
import com.qualeria.base.cache.MainDataCache;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.stats.Logger;
import com.qualeria.base.widget.ScreenAdapter;
import com.qualeria.base.widget.TvRecyclerView;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Main hub activity with category tabs and content pager
 */
public class MainActivity extends BaseActivity
		implements ViewPager.OnPageChangeListener,
		View.OnClickListener,
		View.OnFocusChangeListener,
		View.OnKeyListener,
		ExitPopup.ExitListener,
		TvRecyclerView.KeyNavListener,
		OnItemSelectListener {

	private View rootView;
	private View selectedTagView = null;
	private TvRecyclerView tagList;
	private TextView liveButton, goodButton, historyButton, favButton;
	private ViewPager viewPager;
	private MainTagAdapter tagAdapter;
	private int sourceType;
	/**
	 * Set when the page is changed by selectNext or selectPrevious, so that focus moves into the
	 * new page's list once the scroll settles; cleared when a tag is picked directly.
	 */
	private boolean pendingCategorySync = false;
	/**
	 * The tag view passed to updateTextColors when focus leaves the tag list, so the chosen tag
	 * keeps its highlight.
	 */
	private View focusTarget = null;
	private ExitPopup exitDialog;
	private List<ShopFragment> categories;
	private ContentPagerAdapter pagerAdapter;
	private List<MainDataClazz> clazzes;
	/**
	 * The tag requested by the last intent; the focus-restore runnable in handleIntent uses it
	 * once and then clears it.
	 */
	private String pendingTag = null;
	private boolean stopped = false;
	/**
	 * Start of the current rapid-tap window in handleRapidTap; it is 0 at first, so the first
	 * press always opens a new window.
	 */
	private long lastTapTime = 0;
	private int tapCount = 0;
	private int selectedIndex = 0; // Track selected tag index

	// Find views and wire listeners, tag list and view pager
	private void initViews() {
		rootView = findViewById(R.id.rootView);

		tagList = (TvRecyclerView) findViewById(R.id.lvTag);
		goodButton = (TextView) findViewById(R.id.btnGood);
		favButton = (TextView) findViewById(R.id.btnFav);
		historyButton = (TextView) findViewById(R.id.btnHistory);
		liveButton = (TextView) findViewById(R.id.btnLive);
		viewPager = (ViewPager) findViewById(R.id.container);

		goodButton.setOnKeyListener(this);
		goodButton.setOnClickListener(this);
		goodButton.setOnFocusChangeListener(this);

		favButton.setOnKeyListener(this);
		favButton.setOnClickListener(this);
		favButton.setOnFocusChangeListener(this);

		historyButton.setOnKeyListener(this);
		historyButton.setOnClickListener(this);
		historyButton.setOnFocusChangeListener(this);

		liveButton.setOnKeyListener(this);
		liveButton.setOnClickListener(this);
		liveButton.setOnFocusChangeListener(this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		tagList.setLayoutManager(layoutManager);

		// Adds a screen-scaled left gap before every tag.
		LeftSpaceDecoration spaceItemDecoration = new LeftSpaceDecoration();
		tagList.addItemDecoration(spaceItemDecoration);
		tagAdapter = new MainTagAdapter();
		tagList.setAdapter(tagAdapter);

		tagList.setKeyNavListener(this);
		tagAdapter.setOnItemSelectListener(this);

		pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);

		setRootView(rootView);

		// Runs here as well as in onNewIntent, so the first launch also honours the tag and source
		// extras.
		handleIntent(getIntent());
	}

	private void loadData() { // 从缓存里面获取主数据结构
		clazzes = MainDataCache.getInstance().getClazzList(); // 获取主标签list,更新标签
		tagAdapter.setItems(clazzes);
		// Builds one ShopFragment per category in the same order as the tags, so a tag position
		// equals a pager position; a null list leaves the pager adapter unchanged and categories
		// empty.
		categories = new ArrayList<>();
		if (clazzes != null) {
			for (MainDataClazz clazz : clazzes) {
				ShopFragment fragment = ShopFragment.newInstance(clazz);
				categories.add(fragment);
			}
			pagerAdapter.setFragments(categories);
		}
	}

	/**
	 * Set up the favorite and history caches
	 */
	private void initServices() {
		// Called only for the side effect of getInstance; the returned objects are not kept.
		FavoriteCache.getInstance();
		HistoryCache.getInstance();
	}

	/**
	 * Show exit confirmation dialog
	 */
	private void showExitDialog() {
		// Created once and reused for later back presses.
		if (exitDialog == null) {
			exitDialog = new ExitPopup((ViewGroup) rootView);
			exitDialog.setListener(this);
		}
		exitDialog.showAtAnchor();
	}

	/**
	 * Read the pending tag and source type from the intent, reload data and restore focus
	 */
	public void handleIntent(Intent intent) {
		try {
			// Each extra holds a key, not the value itself; ActivityNavigator.takeExtra exchanges
			// that key for the stored tag string.
			if (intent.hasExtra(StringDecryptor.decrypt(""))) {
				String tagKey = intent.getStringExtra(StringDecryptor.decrypt(""));
				if (!TextUtils.isEmpty(tagKey)) {
					String tag = (String) ActivityNavigator.takeExtra(tagKey);
					if (!TextUtils.isEmpty(tag)) {
						pendingTag = tag;
					}
				}
			}

			if (intent.hasExtra(StringDecryptor.decrypt(""))) {
				String fromKey = intent.getStringExtra(StringDecryptor.decrypt(""));
				if (!TextUtils.isEmpty(fromKey)) {
					try {
						// A stored value that is null or not an Integer throws here, and
						// sourceType falls back to TARGET_VIDEO.
						sourceType = (int) ActivityNavigator.takeExtra(fromKey);
					} catch (Exception e) {
						sourceType = ActivityNavigator.TARGET_VIDEO;
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			// Any failure while reading the extras is logged and ignored, so the data below still
			// loads.
			e.printStackTrace();
		}
		loadData();
		// Posted so the tag children exist before focus is requested; with no pending tag, or a
		// tag the adapter does not know, focus goes to the first tag, or to the live button when
		// the list is empty.
		tagList.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(pendingTag)) {
					if (tagList.getChildCount() > 0) {
						tagList.getChildAt(0).requestFocus();
					} else {
						liveButton.requestFocus();
					}
				} else {
					int position = tagAdapter.positionOf(pendingTag);
					if (position == -1) {
						if (tagList.getChildCount() > 0) {
							tagList.getChildAt(0).requestFocus();
						} else {
							liveButton.requestFocus();
						}
					} else {
						// The tag may be off screen, so the list scrolls first and focuses the tag
						// in a second post, after the scroll is laid out.
						tagList.scrollToPosition(position);
						tagList.post(new Runnable() {
							@Override
							public void run() {
								// laid out by now: the child at the tag's adapter position
								View view = tagList.getLayoutManager().findViewByPosition(position);
								if (view != null) {
									view.requestFocus();
								}
							}
						});
					}
					// Cleared so a later intent without a tag does not reuse it.
					pendingTag = null;
				}
			}
		});
	}

	/**
	 * track current category selection
	 */
	private void trackCurrentCategory() {
		// Tags and pages share positions, so the current page index selects the tag item.
		MainDataClazz item = tagAdapter.getItem(
				viewPager.getCurrentItem());

		// Reports 2 when sourceType is TARGET_VIDEO and 1 otherwise; for example, an intent
		// carrying TARGET_HISTORY gives 1 on the first report.
		if (sourceType == ActivityNavigator.TARGET_VIDEO) {
			EventReporter.reportStateEvent(item == null ? "" : item.getName(), 2);
		} else {
			EventReporter.reportStateEvent(item == null ? "" : item.getName(), 1);
		}
		// Reset so that only the first report after an intent uses the intent's source; every
		// later switch reports 2.
		sourceType = ActivityNavigator.TARGET_VIDEO;
	}

	@Override
	public void onItemSelect(int position, View view) {
		if (selectedTagView != null) {
			selectedTagView.setSelected(false);
		}
		if (pagerAdapter.getCount() >= position && position >= 0) {
			selectedIndex = position; // Save selection index
			viewPager.setCurrentItem(position, true);
			this.focusTarget = view;
			// A direct pick keeps focus on the tag, so no list focus is left pending for when the
			// scroll ends.
			pendingCategorySync = false;

			trackCurrentCategory();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		selectedTagView = null;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			FocusAnimator.zoomInLarge(view);
		} else {
			FocusAnimator.zoomOut(view);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the four top buttons are handled; key events from other views fall through to
		// default handling.
		if (v == favButton || v == goodButton || v == historyButton || v == liveButton) {
			// Down from any top button returns focus to the remembered tag, or to the first
			// visible tag if none has been remembered yet.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
				v.clearFocus();
				if (this.selectedTagView != null) {
					tagAdapter.setHideIndexOnBlur(true);
					selectedTagView.requestFocus();
				} else {
					if (tagList.getChildCount() > 0) {
						selectedTagView = tagList.getChildAt(0);
						selectedTagView.requestFocus();
					}
				}

				tagAdapter.updateTextColors(tagList, true, this.selectedTagView);
				return true;
			}

			// Left from the live button behaves the same as down.
			if (v == liveButton && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				v.clearFocus();
				if (this.selectedTagView != null) {
					tagAdapter.setHideIndexOnBlur(true);
					selectedTagView.requestFocus();
				} else {
					if (tagList.getChildCount() > 0) {
						selectedTagView = tagList.getChildAt(0);
						selectedTagView.requestFocus();
					}
				}
				tagAdapter.updateTextColors(tagList, true, this.selectedTagView);
				return true;
			}

			// Hidden gesture: rapid up presses on the favorites button
			if (v == favButton && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
					&& event.getAction() == KeyEvent.ACTION_DOWN) {

				// Returns false so the up press still moves focus normally.
				handleRapidTap();
				return false;
			}
		}

		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {

			// Focus moves only once the pager is idle, so the new fragment's list is in place; for
			// example, selectNext from page 2 to page 3 focuses page 3's list when the scroll
			// settles.
			if (pendingCategorySync) {
				categories.get(viewPager.getCurrentItem()).focusList();
				pendingCategorySync = false;
			}
		}
	}

	/**
	 * Brings focus back to the tag list. It prefers the remembered tag view and otherwise uses the
	 * tag at selectedIndex, reset to 0 when that index is past the end. Nothing is focused if that
	 * tag is not laid out.
	 */
	public void requestTagFocus() {
		if (selectedTagView != null) {
			tagAdapter.setHideIndexOnBlur(true);
			selectedTagView.requestFocus();
		} else {
			if (tagAdapter.getItemCount() > 0) {
				if (selectedIndex >= tagAdapter.getItemCount()) {
					selectedIndex = 0;
				}

				View view = tagList.getLayoutManager().findViewByPosition(selectedIndex);
				if (view != null) {
					selectedTagView = view;
					selectedTagView.requestFocus();
				}
			}
		}
		tagAdapter.updateTextColors(tagList, true, selectedTagView);
	}

	@Override
	public void onUp(RecyclerView recyclerView, View view) {
		// Up from a tag remembers that tag and keeps it marked while focus jumps to the live
		// button.
		selectedTagView = view;
		tagAdapter.setHideIndexOnBlur(false);
		selectedTagView.setSelected(true);
		liveButton.requestFocus();
		tagAdapter.updateTextColors(tagList, false, this.focusTarget);
	}

	@Override
	public void onMenu() {

	}

	@Override
	public void onDown(RecyclerView recyclerView, View v) {
		// Down from a tag enters the current page only when its fragment has items; otherwise
		// focus stays on the tag.
		if (viewPager.getChildCount() > 0) {

			if (categories == null || categories.isEmpty()) {
				return;
			}
			int currentItem = viewPager.getCurrentItem();
			if (currentItem > categories.size() || currentItem < 0) {
				return;
			}
			ShopFragment shopFragment = categories.get(currentItem);
			if (shopFragment.hasItems()) {
				this.selectedTagView = v;
				selectedTagView.setSelected(true);
				tagAdapter.setHideIndexOnBlur(false);
				tagAdapter.updateTextColors(tagList, false, this.focusTarget);
				shopFragment.focusList();
			}

		}
	}

	@Override
	public void onLeft(RecyclerView recyclerView, View view) {

	}

	@Override
	public void onRight(RecyclerView recyclerView, View view) {

	}

	/**
	 * Mark the tag at an adapter position; one not laid out yet is scrolled in and marked after the layout
	 */
	private void selectTag(final int position) {
		// findViewByPosition returns null for tags that are not currently laid out.
		selectedTagView = tagList.getLayoutManager().findViewByPosition(position);
		if (selectedTagView != null) {
			selectedTagView.setSelected(true);
		} else {
			tagList.scrollToPosition(position);
			tagList.post(new Runnable() {
				@Override
				public void run() {
					View view = tagList.getLayoutManager().findViewByPosition(position);
					// Skipped if another tag was marked in the meantime or the pager has moved on,
					// so a late post does not mark the wrong tag.
					if (view != null && selectedTagView == null && viewPager.getCurrentItem() == position) {
						selectedTagView = view;
						selectedTagView.setSelected(true);
						focusTarget = selectedTagView;
						tagAdapter.updateTextColors(tagList, false, focusTarget);
					}
				}
			});
		}
	}

	public boolean hasPrevious() {
		return viewPager.getCurrentItem() - 1 >= 0;
	}

	public boolean selectPrevious() {
		// With no pages attached yet there is nothing to move.
		if (viewPager.getChildCount() == 0)
			return false;
		int next = viewPager.getCurrentItem() - 1;
		if (next < 0) {
			return false;
		}
		viewPager.setCurrentItem(next);

		if (selectedTagView != null) {
			selectedTagView.setSelected(false);
		}

		selectTag(next);
		tagAdapter.hideIndex();
		// selectTag may leave selectedTagView null until its post runs; in that case the post sets
		// focusTarget itself.
		this.focusTarget = selectedTagView;
		// Makes onPageScrollStateChanged focus the new page's list once the scroll ends.
		pendingCategorySync = true;
		tagAdapter.updateTextColors(tagList, false, this.focusTarget);

		trackCurrentCategory();
		return true;
	}

	public boolean hasNext() {
		// categories is set by loadData, so this relies on handleIntent having run.
		return viewPager.getCurrentItem() + 1 < categories.size();
	}

	public boolean selectNext() {
		if (viewPager.getChildCount() == 0)
			return false;
		int next = viewPager.getCurrentItem() + 1;
		if (next >= categories.size()) {
			return false;
		}
		viewPager.setCurrentItem(next);

		if (selectedTagView != null) {
			selectedTagView.setSelected(false);
		}
		tagAdapter.hideIndex(); // Hide number bar
		selectTag(next);

		this.focusTarget = selectedTagView;
		pendingCategorySync = true;
		tagAdapter.updateTextColors(tagList, false, this.focusTarget);

		trackCurrentCategory();
		return true;
	}

	@Override
	public void onBack() {
		// Exit was confirmed from the popup: the popup is closed before the activity finishes.
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
		finish();

	}

	@Override
	public void onKeep() {
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it first asks through the exit popup.
		showExitDialog();
		return;
	}

	// Counts presses within a 5 second window
	public void handleRapidTap() {
		// The window is fixed from its first press, not sliding. At t=0 the count resets, and each
		// press within the next 5000 ms raises it. The 17th press in the window (count 16) enables
		// debug logging and shows a toast, and so does every further press in that window.
		if (System.currentTimeMillis() - lastTapTime > 5000L) {
			lastTapTime = System.currentTimeMillis();
			tapCount = 0;
		} else {
			tapCount++;
			if (tapCount > 15) {
				Logger.enableDebug();
				Toast.makeText(this, StringDecryptor.decrypt(""), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the matching screen for each top button; the live and goods screens are told they
		// were opened from TARGET_HISTORY.
		if (v == liveButton) {
			ActivityNavigator.openLive(this, ActivityNavigator.TARGET_HISTORY, null);
		} else if (v == goodButton) {
			ActivityNavigator.openGoodClazz(this, ActivityNavigator.TARGET_HISTORY, "", "");
		} else if (v == historyButton) {
			ActivityNavigator.openHistory(this);
		} else if (v == favButton) {
			ActivityNavigator.openFavorites(this);
		}
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	private class LeftSpaceDecoration extends RecyclerView.ItemDecoration {
		/**
		 * 20 is a base size that the constructor multiplies by the screen scale; for example, a
		 * scale of 1.5 gives 30 px.
		 */
		private int left = 20;

		LeftSpaceDecoration() {
			float scale = ScreenAdapter.getInstance().getScale();
			left = (int) (left * scale);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.left = left;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		initServices();
		checkUpdate();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
	}
}
