/*
 * Stand-in for the owen TvRecyclerView library's widget: a RecyclerView for key navigation on TV.
 * It sets its SpannableGridLayoutManager itself, from RecyclerView's own layout attributes
 * (android:orientation, vertical by default; app:spanCount, the lanes across, 1 by default). Its
 * items take focus; the item listener hears an item gain focus (onItemSelected), lose it
 * (onItemPreSelected) and be clicked (onItemClick); arrow keys move focus between items, and when
 * no item lies that way the border listener hears the key (onInBorderKeyEvent).
 */
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

public class TvRecyclerView extends RecyclerView {

    private OnItemListener itemListener;
    private OnInBorderKeyEventListener borderListener;

    private final OnFocusChangeListener itemFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (itemListener != null) {
                if (hasFocus) {
                    itemListener.onItemSelected(TvRecyclerView.this, v, getChildAdapterPosition(v));
                } else {
                    itemListener.onItemPreSelected(TvRecyclerView.this, v, getChildAdapterPosition(v));
                }
            }
        }
    };

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemClick(TvRecyclerView.this, v, getChildAdapterPosition(v));
            }
        }
    };

    public TvRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutManager.Properties properties = LayoutManager.getProperties(context, attrs, defStyle, 0);
        setLayoutManager(new SpannableGridLayoutManager(properties.orientation, properties.spanCount));
    }

    public void setOnItemListener(OnItemListener listener) {
        itemListener = listener;
    }

    public void setOnInBorderKeyEventListener(OnInBorderKeyEventListener listener) {
        borderListener = listener;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        child.setFocusable(true);
        child.setOnFocusChangeListener(itemFocusListener);
        child.setOnClickListener(itemClickListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View focusedChild = getFocusedChild();
        int direction = direction(event.getKeyCode());
        if (focusedChild != null && direction != 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            View next = FocusFinder.getInstance().findNextFocus(this, findFocus(), direction);
            if (next != null) {
                next.requestFocus(direction);
                return true;
            }
            if (borderListener != null
                    && borderListener.onInBorderKeyEvent(direction, getChildAdapterPosition(focusedChild), event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private static int direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return FOCUS_DOWN;
            default:
                return 0;
        }
    }

    /** Hears an item lose focus, gain focus and be clicked. */
    public interface OnItemListener {
        void onItemPreSelected(TvRecyclerView parent, View itemView, int position);

        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    /** Hears an arrow key (View.FOCUS_* direction, the focused item's position) that no item lies beyond. */
    public interface OnInBorderKeyEventListener {
        boolean onInBorderKeyEvent(int direction, int position, KeyEvent event);
    }
}
