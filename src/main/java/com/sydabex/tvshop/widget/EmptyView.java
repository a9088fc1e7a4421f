/*
 * A placeholder layout with an image and a line of text, inflated into the view itself; callers
 * set the picture and text and switch it with show and hide.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.qualeria.base.widget.TvRelativeLayout;

public class EmptyView extends TvRelativeLayout {

    private TextView textView;
    private ImageView imageView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout directly, so the findViewById calls
        // below can find its views.
        LayoutInflater.from(getContext()).inflate(R.layout.view_empty_data, this);

        textView = (TextView) findViewById(R.id.tvText);
        imageView = (ImageView) findViewById(R.id.image);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE also gives up the space in the parent layout, unlike INVISIBLE.
        setVisibility(GONE);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
