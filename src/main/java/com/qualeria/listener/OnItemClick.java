/*
 * Callers pass the clicked item's position first, then its view.
 */
package com.qualeria.listener;

import android.view.View;

/**
 * Click on the item at a position of a list.
 */
public interface OnItemClick {

    void onItemClick(int position, View view);

}
