/*
 * Feeds a ListView with LiveClazz rows, each showing a logo or a default icon and a name.
 * selectedPosition marks the one row drawn with disabled name views, and the focused flag picks
 * the text colour list for every row. updateFocus is called as list focus changes: it restores the
 * last tracked holder, sets the enabled state of the given row and recolours the attached rows,
 * while bind applies the same two fields to rows created later.
 */
package com.sydabex.tvshop.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.qualeria.base.bean.LiveClazz;
import com.qualeria.base.stats.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelClazzAdapter extends BaseAdapter {

    /**
     * Read by bind, so rows bound after updateFocus get the same text colour as the rows it
     * recoloured.
     */
    private boolean focused;
    /**
     * Holder from the last updateFocus call; the next call re-enables it before tracking a new
     * one.
     */
    private ChannelViewHolder selectedHolder;
    /**
     * Row whose name views bind disables; -1 from clearSelection matches no row, so every row is
     * enabled.
     */
    private int selectedPosition = 0;
    private List<LiveClazz> clazzes = new ArrayList<>();

    /**
     * Returns null rather than throwing for any position outside 0 to size-1.
     */
    @Nullable
    public LiveClazz getClazz(int position) {
        if (position >= 0 && position < clazzes.size()) {
            return clazzes.get(position);
        }
        return null;
    }

    public void clearSelection() {
        selectedPosition = -1;
    }

    public void updateFocus(ListView listView, View itemView, boolean hasFocus) {
        focused = hasFocus;
        if (selectedHolder != null) {
            selectedHolder.nameLayout.setEnabled(true);
            selectedHolder.nameView.setEnabled(true);
        }

        // Without a tagged item view the method stops here: the focused flag and the reset above
        // apply, but visible rows keep their current text colour.
        if (itemView == null || itemView.getTag() == null) {
            return;
        }
        ChannelViewHolder holder = (ChannelViewHolder) itemView.getTag();
        // Enabled while the list has focus, disabled once it loses focus, which is the same state
        // bind gives the selected row.
        if (hasFocus) {
            holder.nameLayout.setEnabled(true);
            holder.nameView.setEnabled(true);
        } else {
            holder.nameLayout.setEnabled(false);
            holder.nameView.setEnabled(false);
        }
        selectedHolder = holder;
        // Only children attached to the ListView are recoloured; rows bound later take the colour
        // from focused in bind.
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (child != null && child.getTag() != null) {
                ChannelViewHolder viewHolder = (ChannelViewHolder) child.getTag();
                if (viewHolder != null) {
                    if (hasFocus) {
                        viewHolder.nameView.setTextColor(ContextCompat.getColorStateList(child.getContext(), R.color.color_channellist_text_focus));
                    } else {
                        viewHolder.nameView.setTextColor(ContextCompat.getColorStateList(child.getContext(), R.color.color_channellist_text_normal));
                    }
                }
            }
        }
    }

    /**
     * Copies the rows into the adapter's own list, so later changes to clazzList don't show; a
     * null or empty list clears all rows. selected is stored as given, and a value matching no row
     * leaves every row enabled.
     */
    public void setClazzes(List<LiveClazz> clazzList, int selected) {
        selectedPosition = selected;
        clazzes.clear();
        if (clazzList != null && !clazzList.isEmpty()) {
            clazzes.addAll(clazzList);
        }
        // Exceptions from the notification are printed and swallowed; the new rows stay in place
        // either way.
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return clazzes.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getClazz, a bad position throws IndexOutOfBoundsException from the list.
        return clazzes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        // A recycled view reuses the holder in its tag; that tag is also how updateFocus finds
        // holders among the list's children.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channellist_first_clazz, parent, false);
            holder = new ChannelViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }
        holder.bind(clazzes.get(position), position);
        return convertView;
    }

    /**
     * Inner class so bind can read the adapter's selectedPosition and focused fields.
     */
    private class ChannelViewHolder {

        private int position;
        private ImageView iconView;
        private TextView nameView;
        private View nameLayout;

        public ChannelViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.ivIcon);
            nameView = (TextView) view.findViewById(R.id.tvName);
            nameLayout = view.findViewById(R.id.layoutName);
        }

        public void bind(LiveClazz clazz, int position) {
            this.position = position;
            if (clazz.hasLogo()) {
                ImageLoader.getInstance().display(iconView, clazz.getLogo());
            } else {
                iconView.setImageResource(R.drawable.ic_logo);
            }
            // Recycled views may carry the previous row's disabled state, so both branches set it
            // explicitly.
            if (selectedPosition == position) {
                nameLayout.setEnabled(false);
                nameView.setEnabled(false);
            } else {
                nameLayout.setEnabled(true);
                nameView.setEnabled(true);
            }
            nameView.setText(clazz.getName());
            if (focused) {
                nameView.setTextColor(ContextCompat.getColorStateList(nameView.getContext(), R.color.color_channellist_text_focus));
            } else {
                nameView.setTextColor(ContextCompat.getColorStateList(nameView.getContext(), R.color.color_channellist_text_normal));
            }
        }
    }
}
