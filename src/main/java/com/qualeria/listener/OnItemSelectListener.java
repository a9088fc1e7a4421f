/*
 * Called with the position first and then the view that took focus.
 */
package com.qualeria.listener;

import android.view.View;

/**
 * Selection (focus) of the item at a position of a list.
 */
public interface OnItemSelectListener {

    void onItemSelect(int position, View view);

}
