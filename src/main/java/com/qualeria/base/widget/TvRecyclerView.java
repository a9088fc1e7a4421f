/*
 * RecyclerView for remote-control navigation. It handles the four arrow keys itself, moving focus
 * to the next focusable view or scrolling by one item size, and reports through KeyNavListener
 * when a key hits an edge. dispatchKeyEvent measures an item and then calls moveFocus. moveFocus
 * asks FocusFinder for the next view and, if there is none, checks whether the list can still
 * scroll that way. Drawing order is changed so the focused child is drawn last, using the index
 * stored by onDraw.
 */
package com.qualeria.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

public class TvRecyclerView extends RecyclerView {
    private KeyNavListener keyNavListener;
    /**
     * Index of the focused child among the current children, or -1 when none has focus; set in
     * onDraw.
     */
    private int focusedPosition;

    public TvRecyclerView(Context context) {
        this(context, null);
    }

    public TvRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TvRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Needed so that getChildDrawingOrder is consulted when children are drawn.
        this.enableCustomDrawingOrder();
    }

    /**
     * 返回 true 表示已到边缘、无法再移动
     */
    private boolean moveFocus(KeyEvent event, View focusedChild, final int direction, final int dx, int dy) {
        FocusFinder finder = FocusFinder.getInstance();
        View nextFocus = finder.findNextFocus(this, focusedChild, direction);

        // Only events other than ACTION_UP move focus or scroll; key-up always returns false, so a
        // key-up never triggers an edge callback.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            if (nextFocus != null) {
                nextFocus.requestFocusFromTouch();
                return false;
            } else {
                boolean canScroll;
                // For a vertical move (dx 0), returns true at the top for up and at the bottom for
                // down; horizontal moves are checked the same way below.
                if (dx == 0) {
                    canScroll = canScrollVertically(-1);
                    if (dy < 0 && !canScroll) {
                        return true;
                    }
                    canScroll = canScrollVertically(1);
                    if (dy > 0 && !canScroll) {
                        return true;
                    }
                }
                if (dy == 0) {
                    canScroll = canScrollHorizontally(-1);
                    if (dx < 0 && !canScroll) {
                        return true;
                    }
                    canScroll = canScrollHorizontally(1);
                    if (dx > 0 && !canScroll) {
                        return true;
                    }
                }

                // Not at an edge but with no focusable view found, so the list scrolls by the item
                // size passed in.
                scrollByBoosted(dx, dy);
                return false;
            }
        }

        return false;
    }

    public void scrollByBoosted(int dx, int dy) {
        // Adds 20 px to the vertical distance only, keeping its sign: dy 150 becomes 170 and -150
        // becomes -170, while dx passes unchanged.
        if (dy > 0) {
            dy = dy + 20;
        } else if (dy < 0) {
            dy = dy - 20;
        }
        super.smoothScrollBy(dx, dy);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (this.getChildCount() == 0) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        } else {

            try {
                int childIdx = 0;
                // Item size is taken from the second child when there are at least two, and
                // otherwise from the first.
                if (getChildCount() > 1) {
                    childIdx = 1;
                }
                int focusedItemWidth = this.getChildAt(childIdx).getWidth();
                int focusedItemHeight = this.getChildAt(childIdx).getHeight();
                View focusedChild = this.getFocusedChild();
                // A MENU key-down notifies the listener but does not return, so the event still
                // reaches super below.
                if(KeyEvent.KEYCODE_MENU == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN && keyNavListener != null){
                    keyNavListener.onMenu();
                }
                // While a child has focus, each arrow-key event, down or up, is consumed here and
                // never reaches super. The listener is called only when moveFocus reports an edge.
                if (focusedChild != null) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (this.moveFocus(event, focusedChild, FOCUS_DOWN, 0, focusedItemHeight) && keyNavListener != null) {
                                keyNavListener.onDown(this, focusedChild);
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (this.moveFocus(event, focusedChild, FOCUS_LEFT, -focusedItemWidth, 0) && keyNavListener != null) {
                                keyNavListener.onLeft(this, focusedChild);
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (this.moveFocus(event, focusedChild, FOCUS_RIGHT, focusedItemWidth, 0) && keyNavListener != null) {
                                keyNavListener.onRight(this, focusedChild);
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (this.moveFocus(event, focusedChild, FOCUS_UP, 0, -focusedItemHeight) && keyNavListener != null) {
                                keyNavListener.onUp(this, focusedChild);
                            }
                            return true;
                    }
                }
            }catch (Exception e){
                // Any failure above, such as a null child, falls through to default dispatch.
                e.printStackTrace();
            }

            return super.dispatchKeyEvent(event);
        }

    }

    @Override
    public View focusSearch(View focused, int direction) {
        FocusFinder finder = FocusFinder.getInstance();
        View nextFocus = finder.findNextFocus(this, focused, direction);
        // Searches within this list first and uses super's search only when FocusFinder finds
        // nothing here.
        return nextFocus == null ? super.focusSearch(focused, direction) : nextFocus;
    }

    // 焦点项最后绘制，使其显示在最上层
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Swaps the focused child with the last slot. With 5 children and focus on 1, step 1 draws
        // child 4 and step 4 draws child 1, while other steps keep their order. With no focus
        // (-1), or with focus already last, the order is unchanged.
        int result = i;
        if (focusedPosition >= 0) {
            if (i == childCount - 1) {//这是最后一个需要刷新的item
                if (focusedPosition < i) {
                    result = focusedPosition;
                }
            } else if (i == focusedPosition) {
                result = childCount - 1;
            }
        }
        return result;
    }

    @Override
    public void onDraw(Canvas c) {
        // indexOfChild(null) gives -1, which getChildDrawingOrder treats as no focus.
        focusedPosition = indexOfChild(this.getFocusedChild());
        super.onDraw(c);
    }

    private void enableCustomDrawingOrder() {
        this.setChildrenDrawingOrderEnabled(true);
    }

    public void setKeyNavListener(KeyNavListener keyNavListener) {
        this.keyNavListener = keyNavListener;
    }

    /**
     * The edge callbacks receive this list and its focused child; onMenu fires on MENU key-down.
     */
    public interface KeyNavListener {
        void onLeft(RecyclerView parent, View child);

        void onRight(RecyclerView parent, View child);

        void onUp(RecyclerView parent, View child);

        void onDown(RecyclerView parent, View child);

        void onMenu();
    }
}
