/*
 * Shows a two-column popup, with live channel classes on the left and the channels of the selected
 * class on the right. showAt fills both lists from LiveClazzCache at the given positions and
 * starts a 5-second auto-dismiss, which each selection callback renews through dismissDelayed.
 * Moving through classes reloads the right column and reports the class. Clicking a channel closes
 * the popup, reports the class and channel pair, and posts a ListSwitchEvent of type 104.
 * selectedClazz and selectedChannel are public static, so the last choice outlives any one popup.
 */
package com.sydabex.tvshop.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.adapter.ChannelAdapter;
import com.sydabex.tvshop.adapter.ChannelClazzAdapter;
import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.bean.LiveClazz;
import com.qualeria.base.cache.LiveClazzCache;
import com.qualeria.base.event.ListSwitchEvent;
import com.qualeria.base.popup.DelayDismissPopup;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.widget.TvListView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ChannelListPopup extends DelayDismissPopup implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private TvListView clazzList;
    private TvListView channelList;
    private final int timeoutMs = 5000;
    private ChannelClazzAdapter clazzAdapter;
    private ChannelAdapter channelAdapter;
    private List<LiveClazz> clazzes;
    public static LiveClazz selectedClazz;
    public static LiveChannel selectedChannel;
    /**
     * Set by showAt so that the first class-list selection callback, triggered by
     * setSelectionFromTop, is swallowed instead of reloading channels and reporting. It is cleared
     * by that callback or whenever the class list gains or loses focus.
     */
    private boolean suppressSelect = false;

    public ChannelListPopup(ViewGroup parent) {
        super(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.window_channellist, null);
        setContentView(rootView);
        //频道分类列表
        clazzList = rootView.findViewById(R.id.lvFirst);
        //频道列表
        channelList = rootView.findViewById(R.id.lvSecond);

        //频道分类列表适配器
        clazzAdapter = new ChannelClazzAdapter();
        //频道列表适配器
        channelAdapter = new ChannelAdapter();

        clazzList.setAdapter(clazzAdapter);
        channelList.setAdapter(channelAdapter);

        //设置分类，频道的焦点监听
        clazzList.setOnFocusChangeListener(this);
        channelList.setOnFocusChangeListener(this);
        //设置分类选中监听
        clazzList.setOnItemSelectedListener(this);
        clazzList.setOnItemClickListener(this);

        //设置频道点击、选中监听
        channelList.setOnItemSelectedListener(this);
        channelList.setOnItemClickListener(this);
    }

    /**
     * Scrolls the right list back to its top and redraws its focus state as unfocused.
     * selectedChannel is taken from selectedClazz, which onItemSelected sets to the same class
     * just before this call. A class without data empties the right list.
     */
    private void loadChannels(int pos) {
        LiveClazz liveClazz = clazzAdapter.getClazz(pos);
        //非延迟清空频道列表,再显示出来
        if (liveClazz != null && liveClazz.hasData()) {
            List<LiveChannel> list = liveClazz.getChannelList();
            channelAdapter.setChannels(list);

            //列表重新选择回第0个
            channelList.setSelectionFromTop(0, 0);
            channelAdapter.updateFocus(channelList, channelList.getSelectedView(), false);

            if (selectedClazz != null) {
                //选择频道列表的第0个
                if (selectedClazz.hasData()) {
                    selectedChannel = selectedClazz.getChannelList().get(0);
                }
            }

        } else {
            //清空频道列表
            channelAdapter.setChannels(null);
        }

    }

    private void postChannelSwitch(int type, LiveChannel channel) {
        if (channel != null) {
            EventBus.getDefault().post(new ListSwitchEvent(type, channel));
        }
    }

    /**
     * Reports an empty name when no class sits at the current selection.
     */
    public void reportSelectedClazz() {
        //统计频道分类点击事件数据
        LiveClazz clazz = clazzAdapter.getClazz(clazzList.getSelectedItemPosition());
        String clazzName = "";
        if (clazz != null) {
            clazzName = clazz.getName();
        }
        EventReporter.reportBasicEvent(clazzName);
    }

    /**
     * Returns early if the cache has no classes. clazzPos must index the cached class list, and
     * channelPos must index that class's channel list.
     */
    public void showAt(int clazzPos, int channelPos) {

        clazzes = LiveClazzCache.getInstance().getClazzes();

        if (clazzes == null || clazzes.isEmpty()) {
            return;
        }

        suppressSelect = true;

        selectedClazz = clazzes.get(clazzPos);

        //装载数据
        clazzAdapter.setClazzes(clazzes, clazzPos);
        selectedChannel = selectedClazz.getChannelList().get(channelPos);
        channelAdapter.setChannels(selectedClazz.getChannelList());

        //选择频道，非延迟选择频道
        clazzList.setSelectionFromTop(clazzPos, 0);

        channelList.setSelectionFromTop(channelPos, 0);

        // Focus starts on the channel column, so the highlighted item is the current channel.
        channelList.setFocusable(true);
        channelList.requestFocus();

        super.showAtAnchor();

        dismissDelayed(timeoutMs);
    }

    /**
     * Clearing suppressSelect on any focus change of the class column means selections the user
     * makes there are no longer swallowed.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        //频道分类列表获得或者失去焦点
        if (clazzList == view) {
            suppressSelect = false;
            //清空选择

            clazzAdapter.clearSelection();
            clazzAdapter.updateFocus(clazzList, clazzList.getSelectedView(), hasFocus);
        } else if (channelList == view) {
            channelAdapter.updateFocus(channelList, channelList.getSelectedView(), hasFocus);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Clicks in the class column are ignored; only channel clicks switch channels.
        if (adapterView != channelList) {
            return;
        }
        //点击频道
        dismiss();
        //获取当前选中的频道
        LiveChannel channelData = channelAdapter.getChannel(pos);
        if (channelData != null) {
            EventReporter.reportPairEvent(channelData.getParentClazzName(), channelData.getName());
            postChannelSwitch(104, channelData);
        }
    }

    /**
     * Example: moving from class 2 to class 3 renews the timer, sets selectedClazz to class 3,
     * loads its channels and reports its name. Selections in the channel column only renew the
     * timer.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        dismissDelayed(timeoutMs);
        if (adapterView == clazzList) {
            if (suppressSelect == true) {
                suppressSelect = false;
                return;
            }
            if (clazzes == null || clazzes.isEmpty()) {
                return;
            }
            selectedClazz = clazzes.get(position);
            //频道分类列表选择
            loadChannels(position);
            //统计当前频道分类
            reportSelectedClazz();
        }
    }

    //不做处理
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
