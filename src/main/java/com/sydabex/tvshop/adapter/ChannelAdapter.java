/*
 * Backs a ListView of live channels from the adapter's own copy of the list passed to setChannels.
 * One row is marked: the row whose channel id matches ChannelListPopup.selectedChannel is disabled
 * while the list lacks focus and enabled while it has it. Text colors follow the same focus state.
 * The shared focused flag links the two paths: updateFocus restyles rows already on screen, and
 * bind styles rows inflated or recycled later.
 */
package com.sydabex.tvshop.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.popup.ChannelListPopup;
import com.qualeria.base.bean.LiveChannel;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {
    /**
     * Owned by the adapter. setChannels replaces its contents rather than the reference, so later
     * changes to the caller's list do not reach the rows.
     */
    private List<LiveChannel> channels = new ArrayList<>();
    /**
     * Read by bind, so rows bound after a focus change get the same enabled state and color as
     * rows updateFocus restyled.
     */
    private boolean focused = false;
    /**
     * The row last marked by updateFocus. It is re-enabled at the start of the next call so that
     * only one row at a time can be left disabled.
     */
    private ChannelViewHolder selectedHolder;

    @Override
    public int getCount() {
        return channels.size();
    }

    /**
     * Any out-of-range index, for example -1 or getCount(), yields null instead of an exception.
     */
    @Nullable
    public LiveChannel getChannel(int pos){
        return pos>=0&&pos<channels.size()?channels.get(pos):null;
    }

    public void updateFocus(ListView listView, View selectedView, boolean hasFocus) {
        focused = hasFocus;
        // The previous row is restored before the new one is marked. Without this, moving the
        // selection while unfocused would leave two rows disabled.
        if(null!=selectedHolder){
            selectedHolder.layout.setEnabled(true);
            selectedHolder.nameView.setEnabled(true);
        }
        // If selectedView is null or carries no holder tag, the method returns here. Only the flag
        // changes, and visible rows keep their text color until they are rebound.
        if(null!=selectedView&&null!=selectedView.getTag()){
            // 获取选中项
            ChannelViewHolder holder = (ChannelViewHolder)selectedView.getTag();
            if(hasFocus){
                holder.layout.setEnabled(true);
                holder.nameView.setEnabled(true);
            }else{
                holder.layout.setEnabled(false);
                holder.nameView.setEnabled(false);
            }
            selectedHolder = holder;
        }else{
            return;
        }

        // Only attached children are recolored. Rows scrolled off screen pick up the color in bind
        // through the focused flag.
        int count = listView.getChildCount();
        for(int i=0;i<count;i++){
            View childView = listView.getChildAt(i);
            if(null!=childView&&childView.getTag()!=null){
                ChannelViewHolder holder = (ChannelViewHolder)childView.getTag();
                if(null!=holder){
                    if(hasFocus){
                        holder.nameView.setTextColor(ContextCompat.getColorStateList(childView.getContext(), R.color.color_channellist_text_focus));
                    }else{
                        holder.nameView.setTextColor(ContextCompat.getColorStateList(childView.getContext(), R.color.color_channellist_text_normal));
                    }
                }
            }
        }
    }

    public void setChannels(List<LiveChannel> channels){
        // A null or empty argument leaves the adapter empty.
        this.channels.clear();
        if(null!=channels&&!channels.isEmpty()){
            this.channels.addAll(channels);
        }

        try {
            // Any exception from the notification is printed and swallowed, and the new contents
            // stay in place.
            notifyDataSetChanged();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public Object getItem(int i) {
        return channels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses the recycled row when one is given. The holder stored as the view's tag is also how
     * updateFocus finds a row's views.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if(null==view){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_channellist_second_clazz,viewGroup,false);
            view.setTag(new ChannelViewHolder(view));
        }
        ChannelViewHolder holder = (ChannelViewHolder)view.getTag();
        holder.bind(channels.get(i),i);

        return view;
    }

    private class ChannelViewHolder{
        private TextView nameView;
        private View layout;
        private int position;
        public ChannelViewHolder(View view) {
            nameView= (TextView) view.findViewById(R.id.tvName);
            layout= view.findViewById(R.id.layoutName);
        }

        public void bind(LiveChannel channel,int position){
            this.position = position;
            nameView.setText(channel.getName());

            // For example, with the popup's selected channel matching this row and focus
            // elsewhere, the row is disabled; every other row is enabled.
            if(ChannelListPopup.selectedChannel!=null&&ChannelListPopup.selectedChannel.getId().equals(channel.getId()) ){
                if(focused){
                    layout.setEnabled(true);
                    nameView.setEnabled(true);
                }else{
                    layout.setEnabled(false);
                    nameView.setEnabled(false);
                }
            }else{
                layout.setEnabled(true);
                nameView.setEnabled(true);
            }
            if(focused){
                nameView.setTextColor(ContextCompat.getColorStateList(nameView.getContext(),R.color.color_channellist_text_focus));
            }else{
                nameView.setTextColor(ContextCompat.getColorStateList(nameView.getContext(),R.color.color_channellist_text_normal));
            }
        }
    }
}
