/*
 * Tracks the live channel being shown and moves through the flat channel list that LiveClazzCache
 * builds from all categories. Each switch method picks a channel, updates the cursor index and
 * passes the channel to notifyChannelChanged. That method posts a ChannelSwitchEvent on the
 * default EventBus only when the channel's id differs from the current one. The index and
 * currentChannel fields belong to each instance, so next and previous continue only from switches
 * made on the same switcher. getChannelPosition maps the current channel back to a category index
 * and a position inside that category.
 */
package com.qualeria.base.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.bean.LiveClazz;
import com.qualeria.base.event.ChannelSwitchEvent;

import java.util.List;

public class ChannelSwitcher {
    /**
     * Position of the current channel in clazzCache.getChannels(); next and previous step from
     * here.
     */
    private int index = 0;
    private LiveClazzCache clazzCache = LiveClazzCache.getInstance();
    private boolean initialized = false;
    private LiveChannel currentChannel;

    public ChannelSwitcher() {
    }

    @Nullable
    private LiveChannel getAdjacentChannel(boolean up) {
        List<LiveChannel> channels = clazzCache.getChannels();
        if (channels.isEmpty()) {
            return null;
        } else {
            if (up) {
                index++;
                if (index >= channels.size()) {
                    index = 0;
                }
            } else {
                index--;
                if (index < 0) {
                    index = channels.size() - 1;
                }
            }
            return channels.get(index);
        }
    }

    private void notifyChannelChanged(int action, LiveChannel channel) {
        if (null != channel) {
            // A current channel with no id counts as different, so the new channel is posted. A
            // matching id suppresses a repeat event, and currentChannel is left unchanged.
            if (null == currentChannel ||
                    TextUtils.isEmpty(currentChannel.getId()) ||
                    !currentChannel.getId().equals(channel.getId())) {

                currentChannel = channel;
                ChannelSwitchEvent event =
                        new ChannelSwitchEvent(action, channel);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        }
    }

    private List<LiveClazz> getClazzes() {
        return LiveClazzCache.getInstance().getClazzes();
    }

    /**
     * Returns early only when the switcher was never initialized and the category cache has no
     * data. Otherwise it restores the channel kept by CurrentChannelHolder, or falls back to the
     * first channel of the flat list.
     */
    public void switchToSavedChannel() {
        if (!initialized && !clazzCache.hasData()) {
            return;
        }

        LiveChannel saved = CurrentChannelHolder.getInstance().getCurrentChannel();
        if (saved != null) {
            switchToChannel(102, saved);
        } else {
            index = 0;
            List<LiveChannel> channels = clazzCache.getChannels();
            if (null != channels && !channels.isEmpty()) {
                notifyChannelChanged(102,
                        channels.get(index));
                // initialized is set only here, on the fallback path, and only when a channel was
                // found.
                initialized = true;
            }
        }
    }

    public void switchToNext(int action) {
        LiveChannel next = getAdjacentChannel(true);
        notifyChannelChanged(action, next);
    }

    /**
     * Matches by id against the cached list, so the event carries the cached instance rather than
     * the argument. Nothing happens if the id is absent. With duplicate ids the loop keeps going,
     * so index ends on the last match, while only the first match posts an event because the later
     * ones share currentChannel's id.
     */
    public void switchToChannel(int action, LiveChannel channel) {
        if (channel != null && !TextUtils.isEmpty(channel.getId())) {
            List<LiveChannel> channels = clazzCache.getChannels();
            if (!channels.isEmpty()) {

                int i = 0;
                for (LiveChannel item : channels) {
                    if (item != null && !TextUtils.isEmpty(item.getId())) {
                        if (item.getId().equals(channel.getId())) {
                            index = i;
                            notifyChannelChanged(action, item);
                        }
                    }
                    i++;
                }
            }
        }
    }

    public void switchToChannelById(int action, String id) {
        switchToChannelByIdOrName(action, id, -1, "");
    }

    /**
     * The index parameter shadows the field, which is why the field is written as this.index. For
     * each item the id is tested before the name, and the first item matching either one ends the
     * scan. An empty id or name disables that test, as switchToChannelById does by passing an
     * empty name.
     */
    public void switchToChannelByIdOrName(int action, String id, int index, String name) {
        List<LiveChannel> channels = clazzCache.getChannels();
        if (!channels.isEmpty()) {
            int i = 0;
            for (LiveChannel item : channels) {
                if (null != item) {
                    if (!TextUtils.isEmpty(id) && id.equals(item.getId())) {
                        this.index = i;
                        notifyChannelChanged(action, item);
                        break;
                    }
                    if (!TextUtils.isEmpty(name) && name.equals(item.getName())) {
                        this.index = i;
                        notifyChannelChanged(action, item);
                        break;
                    }
                    i++;
                } else {
                    // i also counts null slots, so it stays equal to the item's position in the
                    // list.
                    i++;
                }
            }
        }
    }

    public void switchToPrevious(int action) {
        LiveChannel previous = getAdjacentChannel(false);
        notifyChannelChanged(action, previous);
    }

    /**
     * Returns {categoryIndex, channelIndex}, and {0, 0} when there is no current channel, no
     * categories or no match, so a 0 result looks the same as the first channel of the first
     * category.
     */
    public int[] getChannelPosition() {
        int[] list = {0, 0};
        if (null != currentChannel && !TextUtils.isEmpty(currentChannel.getId())) {
            String parentId = currentChannel.getParentClazzId();
            List<LiveClazz> clazzes = getClazzes();
            if (clazzes != null && !clazzes.isEmpty() && !TextUtils.isEmpty(parentId)) {
                List<LiveChannel>  channels = null;
                int clazzCount = clazzes.size();
                for (int i = 0; i < clazzCount; i++) {
                    LiveClazz clazz = clazzes.get(i);
                    if (null != clazz && !TextUtils.isEmpty(clazz.getId())) {
                        // The category whose id equals the channel's parent category id supplies
                        // the list that is searched, and list[0] records that category's position.
                        if (parentId.equals(clazz.getId())) {
                            list[0] = i;
                            channels = clazz.getChannelList();
                        }
                        if (null != channels && !channels.isEmpty()) {
                            int channelCount = channels.size();
                            for (int j = 0; j < channelCount; j++) {
                                LiveChannel channel = channels.get(j);
                                if (null != channel && !TextUtils.isEmpty(channel.getId()) &&
                                        currentChannel.getId().equals(channel.getId())) {
                                    // Stops at the first id match, with both positions filled in.
                                    list[1] = j;
                                    return list;
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }
}
