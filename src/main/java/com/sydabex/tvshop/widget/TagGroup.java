/*
 * Lays out text tags in rows that wrap at the view's width, for D-pad use. setTags rebuilds the
 * children, one TextView per string. onMeasure and onLayout then walk the visible children with
 * the same wrapping rule and the scaled spacing. A click toggles a tag's selected state, and
 * getSelectList reads the selected texts back in child order. Tags stay disabled until one of them
 * gains focus, which enables every tag in the group; losing focus disables them all again.
 * First-row tags report D-pad up presses to the TagKeyUpListener.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.qualeria.base.widget.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class TagGroup extends ViewGroup
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Sizes are design pixels that initSizes multiplies by the ScreenAdapter scale, narrowing back
     * to int; a scale of 2 turns 144 into 288 and 20 into 30... no, into 40.
     */
    private int tagWidth = 144;
    private int tagHeight = 56;

    private int verticalSpacing = 20;

    private int horizontalSpacing = 18;

    private int textSize = 30;

    private int paddingStart = 0;
    private int paddingTop = 0;

    private ColorStateList textColor;
    private int tagBackground = 0;

    private TagKeyUpListener keyUpListener;

    /**
     * Holds a copy of the list last passed to setTags.
     */
    private List<String> tags = new ArrayList<>();

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes();
    }

    private TextView createTagView(String tagName) {
        TextView tagView = new TextView(getContext());
        tagView.setText(tagName);
        // New tags start disabled and become enabled only through onFocusChange.
        tagView.setEnabled(false);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextColor(textColor);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tagView.setBackgroundResource(tagBackground);
        tagView.setPadding(paddingStart, paddingTop, paddingStart, paddingTop);
        tagView.setFocusable(true);
        tagView.setOnClickListener(this);
        tagView.setOnFocusChangeListener(this);
        return tagView;
    }

    private void initSizes() {
        verticalSpacing *= ScreenAdapter.getInstance().getScale();
        horizontalSpacing *= ScreenAdapter.getInstance().getScale();
        textSize *= ScreenAdapter.getInstance().getScale();
        // Because textColor is a ColorStateList, the text colour can follow the enabled and
        // selected states this class toggles.
        textColor = ContextCompat.getColorStateList(getContext(), R.color.color_filter_text_normal);
        tagBackground = R.drawable.bg_clazz_tag;
        paddingStart *= ScreenAdapter.getInstance().getScale();
        paddingTop *= ScreenAdapter.getInstance().getScale();
        tagWidth *= ScreenAdapter.getInstance().getScale();
        tagHeight *= ScreenAdapter.getInstance().getScale();

    }

    private void enableChildren(TagGroup viewGroup) {
        if (viewGroup != null) {
            int childCount = viewGroup.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child != null) {
                        child.setEnabled(true);
                    }
                }
            }
        }
    }

    private void disableChildren(TagGroup viewGroup) {
        if (viewGroup != null) {
            int childCount = viewGroup.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child != null) {
                        child.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Every child is cast to TextView; setTags only ever adds TextViews.
     */
    public List<String> getSelectList() {
        final List<String> selectList = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView tagView = (TextView) getChildAt(i);
            if (tagView != null) {
                if (tagView.isSelected()) {
                    selectList.add(tagView.getText().toString());
                }
            }
        }
        return selectList;
    }

    @Override
    public void onClick(View v) {
        // Selection lasts until clicked again or until setTags recreates the views.
        v.setSelected(!v.isSelected());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus on any tag enables all its siblings; losing it disables them, so a group
        // without a focused tag shows every tag disabled.
        if (hasFocus) {
            if (v.getParent() instanceof TagGroup) {
                TagGroup viewGroup = (TagGroup) v.getParent();
                enableChildren(viewGroup);
            }
        } else {
            TagGroup viewGroup = (TagGroup) v.getParent();
            disableChildren(viewGroup);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of D-pad up is reported, and false is returned either way so normal
        // focus movement still happens.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyUpListener != null) {
                keyUpListener.onKeyUp(v);
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int start = this.getPaddingLeft();
        int end = r - l - this.getPaddingRight();
        int top = this.getPaddingTop();
        int bottom = b - t - this.getPaddingBottom();
        int parentHeight = 0;


        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A child that would pass the right edge starts a new row, placed below the previous
            // row's tallest child plus verticalSpacing. With end 500, width 144 and spacing 18,
            // tags sit at x 0, 162 and 324, then the next one wraps, since 486 + 144 > 500.
            if (start + childWidth > end) {
                top = top + parentHeight + verticalSpacing;
                parentHeight = childHeight;
                start = this.getPaddingLeft();
            } else {
                parentHeight = Math.max(parentHeight, childHeight);
            }
            // top is 0 only on the first row and only when the top padding is 0.
            if (top == 0) {
                child.setOnKeyListener(this);
            }
            child.layout(start, top, start + childWidth, top + childHeight);
            start = start + childWidth + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        int totalChildWidth = 0;
        int totalChildHeight = 0;

        int rows = 0;

        int parentHeight = 0;


        // Children get their fixed tagWidth by tagHeight from their layout params.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (child.getVisibility() == GONE) {
                continue;
            }
            // totalChildWidth sums widths plus the spacing added after each child, and rows counts
            // wraps, so rows == 0 means everything fit on one line.
            if (totalChildWidth + childWidth > widthSize) {
                totalChildHeight = totalChildHeight + parentHeight + verticalSpacing;
                parentHeight = childHeight;
                totalChildWidth = childWidth;
                rows++;
            } else {
                totalChildWidth = totalChildWidth + childWidth;
                parentHeight = Math.max(parentHeight, childHeight);
            }
            totalChildWidth = totalChildWidth + horizontalSpacing;

        }
        // The last row's height is added here, since rows are only added to the total when a wrap
        // happens.
        totalChildHeight = totalChildHeight + parentHeight + getPaddingTop() + getPaddingBottom();

        int measureWidth = widthSize;
        int measureHeight = totalChildHeight;
        // A single row shrinks the width to its content; three tags of 144 with spacing 18 give
        // 486 plus horizontal padding.
        if (rows == 0)
            measureWidth = totalChildWidth + getPaddingLeft() + getPaddingRight();

        // In EXACTLY mode the size given by the parent is used as it is.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : measureWidth,
                heightMode == MeasureSpec.EXACTLY ? heightSize : measureHeight);
    }


    public void setOnKeyUpListener(TagKeyUpListener listener) {
        this.keyUpListener = listener;
    }

    /**
     * A null or empty list clears all tags, and removeAllViews drops earlier views along with
     * their selection state.
     */
    public void setTags(final List<String> tagList) {
        tags.clear();
        if (tagList != null && !tagList.isEmpty()) {
            tags.addAll(tagList);
        }
        removeAllViews();
        for (String tag : tags) {
            TextView tagView = createTagView(tag);
            // Only the width and height of these params are read, through measureChildren.
            addView(tagView, new RelativeLayout.LayoutParams(tagWidth, tagHeight));
        }
    }

    public interface TagKeyUpListener {
        void onKeyUp(View view);
    }
}
