/*
 * Makes the text view focusable and clickable, so keys can move focus to it and press it.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带图标的文字按钮：图标（compound drawable）与文字随选中、焦点状态变化
 */
public class IconTextView extends TextView {

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
    }
}
