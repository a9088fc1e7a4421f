/*
 * Shows a vertical stack of rows, each a title and a TagGroup, one for each filter that has a
 * match type. setData turns FilterData entries into row titles and tag strings and hands them to
 * bindTags, which rebuilds all rows. getFilterList later writes each row's selected tags back into
 * the same FilterData objects. Rows and filters are paired by position, so both methods skip the
 * same entries. setOnKeyUpListener must be called before setData, because the listener is attached
 * only while rows are built.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.bean.FilterData;
import com.qualeria.base.bean.FilterItem;
import com.qualeria.base.widget.TvLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ClazzTagView extends TvLinearLayout {
    /**
     * Attached only to the first row's TagGroup.
     */
    private TagGroup.TagKeyUpListener keyUpListener;
    public ClazzTagView(Context context) {
        this(context, null);
    }

    public ClazzTagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ClazzTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    private View createItemView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_clazz_tag, null);
        ClazzTagHolder holder = new ClazzTagHolder(v);
        v.setTag(holder);
        return v;
    }


    /**
     * Old rows are removed first, so a null or empty input leaves the view blank. tags must be at
     * least as long as rows, because tags.get(i) is read for each row index. Each title gets the
     * decrypted suffix, and each row gets a 29 pixel top margin.
     */
    public void bindTags(List<String> rows, List<List<String>> tags) {
        removeAllViews();
        if (rows == null || rows.isEmpty() || tags == null || tags.isEmpty()) {
            return;
        }
        int rowsSize = rows.size();
        for (int i = 0; i < rowsSize; i++) {
            View v = createItemView();
            LayoutParams ll = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setMargins(0, 29, 0, 0);
            ClazzTagHolder holder = (ClazzTagHolder) v.getTag();
            holder.titleView.setText(rows.get(i) + StringDecryptor.decrypt("TlY="));
            holder.tagGroup.setTags(tags.get(i));
            if (i == 0){
                holder.tagGroup.setOnKeyUpListener(keyUpListener);
            }

            addView(v, ll);
        }
    }
    /**
     * Kept by reference; getFilterList changes and returns this same list.
     */
    private List<FilterData> filterList;

    public List<FilterData> getFilterList() {
        if (filterList != null && !filterList.isEmpty()) {
            List<FilterData> datas = filterList;
            int count = getChildCount();
            int i = 0;
            for (FilterData fd : datas) {
                // Entries without a match type got no row in setData, so they are skipped without
                // using up a child index. For filters A, B without a type, and C, A reads child 0
                // and C reads child 1.
                if (fd == null || TextUtils.isEmpty(fd.getMatchType()) || i >= count) {
                    continue;
                }
                View v = getChildAt(i++);
                ClazzTagHolder holder = (ClazzTagHolder) v.getTag();
                List<String> tms = holder.tagGroup.getSelectList();
                fd.setmFilterTag(tms);
            }
            return datas;
        }
        return null;
    }

    public void setData(List<FilterData> filterList) {
        this.filterList = filterList;
        List<String> rows = new ArrayList<>();
        List<List<String>> tags = new ArrayList<>();
        for (FilterData fd : this.filterList) {
            if (fd != null && !TextUtils.isEmpty(fd.getMatchType()))
            {
                rows.add(fd.getName());
                List<String> tms = new ArrayList<>();
                List<FilterItem> mFilterItems = fd.getmItemList();
                List<String> mItems = fd.getmItemString();
                // A non-null FilterItem list takes precedence over the string list, and blank
                // names are dropped, so a row can have a title but no tags.
                if (mFilterItems != null) {
                    for (FilterItem item : mFilterItems) {
                        if (item != null && !TextUtils.isEmpty(item.getName())) {
                            tms.add(item.getName());
                        }
                    }
                } else if (mItems != null) {
                    for (String item : mItems) {
                        if (item != null && !TextUtils.isEmpty(item)) {
                            tms.add(item);
                        }
                    }
                }
                tags.add(tms);
            }

        }
        bindTags(rows, tags);
    }

    public void setOnKeyUpListener(TagGroup.TagKeyUpListener listener) {
        this.keyUpListener = listener;
    }

    private class ClazzTagHolder {
        private View itemView;
        private TextView titleView;
        private TagGroup tagGroup;

        public ClazzTagHolder(View itemView) {
            this.itemView = itemView;
            // The row's views are looked up once and kept with the row through setTag.
            titleView = (TextView) itemView.findViewById(R.id.tvName);
            tagGroup = (TagGroup) itemView.findViewById(R.id.tagGroup);
        }
    }
}
