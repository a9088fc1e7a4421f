/*
 * ListView that re-selects, when focus returns, the row that was selected before the focus change,
 * at its current vertical offset.
 */
package com.qualeria.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class TvListView extends ListView {
    private int savedPosition = 0;

    public TvListView(Context context) {
        super(context);
    }

    public TvListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 获得焦点时恢复原来选中项及其位置
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Read before super, which may change the selection while it handles focus.
        int selection = getSelectedItemPosition();
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        View selectedView = getSelectedView();
        // With no selected view there is no offset to restore, so the list is left as super set
        // it.
        if (selectedView == null) return;
        int top = selectedView.getTop();
        // Restoring happens only on gaining focus, using the selected view's top as it stands
        // after super.
        if (gainFocus) {
            setSelectionFromTop(selection, top);
        }
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);
    }
}
