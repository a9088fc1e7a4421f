/*
 * Stand-in for the owen TvRecyclerView library's spannable grid layout manager: a grid of
 * `spanCount` lanes across the scroll direction where each item covers `acrossSpan` lanes across and
 * `alongSpan` cells along it (its layout params), placed in order at the first place it fits. All items are
 * laid out (no recycling), so focus can move to any of them.
 */
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SpannableGridLayoutManager extends RecyclerView.LayoutManager {

    private final int orientation;
    private final int spanCount;
    /**
     * Cell width and height set by setCellWidth() and setCellHeight(); 0 means worked out from the
     * view's size.
     */
    private int cellWidth;
    private int cellHeight;
    private int scrollOffset;
    private int contentSize;
    private int pendingPosition = RecyclerView.NO_POSITION;

    public SpannableGridLayoutManager(int orientation, int spanCount) {
        this.orientation = orientation;
        this.spanCount = Math.max(1, spanCount);
    }

    /** Sets the width of one cell. */
    public void setCellWidth(int width) {
        cellWidth = width;
        requestLayout();
    }

    /** Sets the height of one cell. */
    public void setCellHeight(int height) {
        cellHeight = height;
        requestLayout();
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == RecyclerView.VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        boolean vertical = canScrollVertically();
        int across = vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int width, height;
        if (vertical) {
            width = cellWidth > 0 ? cellWidth : across / spanCount;
            height = cellHeight > 0 ? cellHeight : width;
        } else {
            height = cellHeight > 0 ? cellHeight : across / spanCount;
            width = cellWidth > 0 ? cellWidth : height;
        }
        int acrossCell = vertical ? width : height;
        int alongCell = vertical ? height : width;

        // First pass: place each item (its spans are known once it is bound) at the first free place.
        List<boolean[]> taken = new ArrayList<>();
        int firstFree = 0;
        int lines = 0;
        View[] views = new View[count];
        int[] lanes = new int[count];
        int[] starts = new int[count];
        for (int pos = 0; pos < count; pos++) {
            View child = recycler.getViewForPosition(pos);
            addView(child);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int spanAcross = Math.max(1, Math.min(lp.acrossSpan, spanCount));
            int spanAlong = Math.max(1, lp.alongSpan);
            int line = firstFree;
            int lane = fit(taken, line, spanAcross, spanAlong);
            while (lane < 0) {
                lane = fit(taken, ++line, spanAcross, spanAlong);
            }
            for (int r = line; r < line + spanAlong; r++) {
                while (taken.size() <= r) {
                    taken.add(new boolean[spanCount]);
                }
                for (int l = lane; l < lane + spanAcross; l++) {
                    taken.get(r)[l] = true;
                }
            }
            while (firstFree < taken.size() && isFull(taken.get(firstFree))) {
                firstFree++;
            }
            lines = Math.max(lines, line + spanAlong);
            views[pos] = child;
            lanes[pos] = lane;
            starts[pos] = line;
        }

        contentSize = lines * alongCell;
        if (pendingPosition >= 0 && pendingPosition < count) {
            scrollOffset = starts[pendingPosition] * alongCell;
        }
        pendingPosition = RecyclerView.NO_POSITION;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));

        // Second pass: measure and lay out each item over its cells.
        for (int pos = 0; pos < count; pos++) {
            View child = views[pos];
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int spanAcross = Math.max(1, Math.min(lp.acrossSpan, spanCount));
            int spanAlong = Math.max(1, lp.alongSpan);
            int acrossStart = lanes[pos] * acrossCell;
            int alongStart = starts[pos] * alongCell - scrollOffset;
            int left = getPaddingLeft() + (vertical ? acrossStart : alongStart);
            int top = getPaddingTop() + (vertical ? alongStart : acrossStart);
            int w = vertical ? spanAcross * width : spanAlong * width;
            int h = vertical ? spanAlong * height : spanAcross * height;
            int exactly = View.MeasureSpec.EXACTLY;
            child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, w - lp.leftMargin - lp.rightMargin), exactly),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, h - lp.topMargin - lp.bottomMargin), exactly));
            layoutDecorated(child, left + lp.leftMargin, top + lp.topMargin,
                    left + w - lp.rightMargin, top + h - lp.bottomMargin);
        }
    }

    /** The first lane in the given line where the spans fit, or -1. */
    private int fit(List<boolean[]> taken, int line, int spanAcross, int spanAlong) {
        for (int lane = 0; lane + spanAcross <= spanCount; lane++) {
            boolean free = true;
            for (int r = line; free && r < line + spanAlong && r < taken.size(); r++) {
                for (int l = lane; l < lane + spanAcross; l++) {
                    if (taken.get(r)[l]) {
                        free = false;
                        break;
                    }
                }
            }
            if (free) {
                return lane;
            }
        }
        return -1;
    }

    private static boolean isFull(boolean[] line) {
        for (boolean cell : line) {
            if (!cell) {
                return false;
            }
        }
        return true;
    }

    private int maxScroll() {
        int visible = canScrollVertically() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentSize - visible);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return canScrollVertically() ? scrollBy(dy) : 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return canScrollHorizontally() ? scrollBy(dx) : 0;
    }

    private int scrollBy(int delta) {
        int next = Math.max(0, Math.min(maxScroll(), scrollOffset + delta));
        int moved = next - scrollOffset;
        scrollOffset = next;
        if (canScrollVertically()) {
            offsetChildrenVertical(-moved);
        } else {
            offsetChildrenHorizontal(-moved);
        }
        return moved;
    }

    /**
     * Layout params of an item: it covers `acrossSpan` lanes across the scroll direction,
     * `alongSpan` cells along it.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public int acrossSpan = 1;
        public int alongSpan = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
