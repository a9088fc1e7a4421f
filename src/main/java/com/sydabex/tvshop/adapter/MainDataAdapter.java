/*
 * Fills a TV grid with data slots, each shown either as a live video tile or as a good tile, and
 * sets each item's row and column span from its slot when it is bound. setSlots replaces the data,
 * and getItemViewType picks the video layout for live slots. onCreateViewHolder remembers the last
 * video holder it made, so setPaused can stop or restart that holder's playback. Outside callers
 * toggle focus overlays and slot icons on given child views. A video holder receives its slot at
 * bind, and playVideo reads it to set the stream and size the shop bar; error and status callbacks
 * release the player and replay.
 */
package com.sydabex.tvshop.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.widget.VideoView2;
import com.owen.tvrecyclerview.widget.SpannableGridLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.qualeria.base.bean.MainDataSlot;
import com.qualeria.base.stats.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MainDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read at each bind to find the scroll orientation of its layout manager.
     */
    private final TvRecyclerView tvRecyclerView;

    /**
     * Only the most recently created video holder is kept, and setPaused drives playback through
     * that holder alone.
     */
    private VideoViewHolder videoViewHolder;

    /**
     * Shared by the video holders: playVideo does nothing while this is true.
     */
    private boolean paused = false;

    private final List<MainDataSlot> slots = new ArrayList<>();

    @Nullable
    public MainDataSlot getSlot(int index) {
        if (index >= 0 && index < slots.size()) {
            return slots.get(index);
        }

        return null;
    }

    public MainDataAdapter(TvRecyclerView tvRecyclerView) {
        this.tvRecyclerView = tvRecyclerView;
    }

    /**
     * Shows the focus image for either tile type; a child whose holder is neither type is left
     * alone.
     */
    public void showFocusOverlay(RecyclerView recyclerView, View childView) {
        if (recyclerView == null || recyclerView.getChildCount() <= 0
                || childView == null) return;

        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
        if (viewHolder != null && viewHolder instanceof MainGoodViewHolder) {
            ((MainGoodViewHolder) viewHolder).focusView.setVisibility(View.VISIBLE);
        } else if (viewHolder != null && viewHolder instanceof VideoViewHolder) {
            ((VideoViewHolder) viewHolder).focusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the icon only when the slot at index is a video-type slot and the child is a good
     * tile; a missing slot, an out-of-range index or a video holder returns without any change.
     */
    public void showSlotIcon(RecyclerView recyclerView, View childView, int index) {
        if (recyclerView == null || recyclerView.getChildCount() <= 0 || childView == null || index < 0)
            return;

        MainDataSlot slot = getSlot(index);
        if (slot == null || slot.getSlotType() != MainDataSlot.SLOT_TYPE_VIDEO) return;

        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
        if (viewHolder == null || viewHolder instanceof VideoViewHolder) return;

        ((MainGoodViewHolder) viewHolder).iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces all slots and redraws; a null or empty list leaves the grid empty.
     */
    public void setSlots(List<MainDataSlot> newSlots) {
        slots.clear();

        if (newSlots != null && !newSlots.isEmpty()) {
            slots.addAll(newSlots);
        }

        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing releases the video; unpausing starts playback again.
     */
    public void setPaused(boolean flag) {
        paused = flag;
        // If no video holder has been created yet, only the flag changes, and a later playVideo
        // call reads it.
        if (paused && videoViewHolder != null) {
            videoViewHolder.resetVideo();
        }

        if (!paused && videoViewHolder != null) {
            videoViewHolder.playVideo();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void hideFocusOverlay(RecyclerView recyclerView, View childView) {
        if (recyclerView == null || recyclerView.getChildCount() <= 0
                || childView == null) return;

        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
        if (viewHolder != null && viewHolder instanceof MainGoodViewHolder) {
            ((MainGoodViewHolder) viewHolder).focusView.setVisibility(View.GONE);
        } else if (viewHolder != null && viewHolder instanceof VideoViewHolder) {
            ((VideoViewHolder) viewHolder).focusView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showSlotIcon, this hides the icon on any good tile without checking the slot type;
     * the index only needs to be non-negative.
     */
    public void hideSlotIcon(RecyclerView recyclerView, View childView, int index) {
        if (recyclerView == null || recyclerView.getChildCount() <= 0 || childView == null || index < 0)
            return;

        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
        if (viewHolder == null || viewHolder instanceof VideoViewHolder) return;

        ((MainGoodViewHolder) viewHolder).iconView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    @Override
    public int getItemViewType(int position) {
        MainDataSlot slot = slots.get(position);
        // Live slots get type 1, the video layout, and all other slots get type 2, the good
        // layout; onCreateViewHolder checks these same values.
        return slot.isSlotLive() ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Orientation is read at every bind, so the span mapping follows the layout manager the
        // grid has now.
        final boolean verticalMode = tvRecyclerView.getLayoutManager().canScrollVertically();

        final View itemView = holder.itemView;
        MainDataSlot slot = slots.get(index);

        if (holder instanceof MainGoodViewHolder) {
            ((MainGoodViewHolder) holder).bind(slot);
        } else {
            ((VideoViewHolder) holder).bind(slot);
        }

        SpannableGridLayoutManager.LayoutParams params = (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();

        // A row or column count of zero or below falls back to a span of 1.
        int spanRow = 1;
        if (slot.getRow() > 0) {
            spanRow = slot.getRow();
        }

        int spanColumn = 1;
        if (slot.getColumn() > 0) {
            spanColumn = slot.getColumn();
        }

        // Row and column spans swap roles depending on the scroll orientation
        int alongSpan = verticalMode ? spanRow : spanColumn;
        // In a vertical grid a slot with row 2 and column 3 gets alongSpan 2 and acrossSpan 3.
        int acrossSpan = verticalMode ? spanColumn : spanRow;

        // Layout params are set only when a span changed, so a rebind with the same spans does not
        // request a new layout.
        if (params.acrossSpan != acrossSpan || params.alongSpan != alongSpan) {
            params.acrossSpan = acrossSpan;
            params.alongSpan = alongSpan;
            itemView.setLayoutParams(params);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videoview, parent, false);
            videoViewHolder = new VideoViewHolder(itemView);
            holder = videoViewHolder;
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good, parent, false);
            holder = new MainGoodViewHolder(itemView);
        }

        return holder;
    }

    /**
     * Holds the views of a good tile; focusView and iconView are switched on and off by the
     * adapter's overlay and icon methods.
     */
    public class MainGoodViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView nameView;
        private View detailLayout;
        private TextView priceView;
        private ImageView imageView;
        private ImageView focusView;
        private ImageView iconView;

        public MainGoodViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tvName);
            detailLayout = itemView.findViewById(R.id.layoutDetail);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            focusView = (ImageView) itemView.findViewById(R.id.ivFocus);
            rootView = itemView.findViewById(R.id.rootView);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        }

        /**
         * Name and price appear only for TYPE_HAS_DETAIL slots. The image load is posted to the
         * image view's message queue, so it runs after the current bind returns.
         */
        public void bind(MainDataSlot slot) {
            if (slot.getType() == MainDataSlot.TYPE_HAS_DETAIL) {
                nameView.setText(slot.getName());
                priceView.setText("" + slot.getCommodity_price());

                detailLayout.setVisibility(View.VISIBLE);
            } else {
                detailLayout.setVisibility(View.GONE);
            }

            imageView.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.getInstance().display(imageView, slot.getImageUrl());
                }
            });
        }

    }

    /**
     * Plays one slot's video and shows its shop bar image; the slot arrives through bind and has
     * to be set before playVideo runs.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements VideoView2.TextureListener {

        /**
         * Counts playback errors since the last resetVideo; retries stop once the count reaches 5.
         */
        private int playCount = 0;
        private VideoView2 videoView;
        public ImageView shopBarView;
        public ImageView focusView;
        private MainDataSlot slot;

        public VideoViewHolder(View itemView) {
            super(itemView);

            videoView = (VideoView2) itemView.findViewById(R.id.videoView);
            shopBarView = (ImageView) itemView.findViewById(R.id.ivShopBar);
            focusView = (ImageView) itemView.findViewById(R.id.ivFocus);

            videoView.setListener(this);
        }

        public void playVideo() {
            // Skipped while paused or while already playing, so repeated calls do not restart the
            // stream.
            if(isPaused () || videoView.isPlaying ()){
                return;
            }

            videoView.setPlayUrl(slot.getVideoUrl());

            // The shop bar is sized and loaded only for slots with image data, and its width is
            // used as given.
            if (slot != null && slot.hasImageData()) {
                int width = slot.getLineWidth();
                int height = slot.getLineHeight();

                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) shopBarView.getLayoutParams();
                if (params != null) {
                    params.width = width;
                    // Bar height is given for a 1080px tall video and scaled to the actual height
                    params.height = (int) ((1f * videoView.getHeight() / 1080) * height);

                    // For example, a view 540px tall with a bar height of 120 gives a factor of
                    // 0.5 and a bar 60px high.
                    shopBarView.setLayoutParams(params);
                }

                ImageLoader.getInstance().display(shopBarView, slot.getLink());
            }
        }

        /**
         * Releases the player and clears the error count, so the next round of playback gets the
         * full number of retries.
         */
        public void resetVideo() {
            videoView.release();
            playCount = 0;
        }

        @Override
        public void onPlayPrepared() {

        }

        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayCompletion() {

        }

        @Override
        public void onStatus(int status) {
            // Any status report restarts playback from scratch: the player is released, then
            // played again unless the adapter is paused.
            resetVideo();
            playVideo();
        }

        @Override
        public void onPlayError(int what, int extra) {
            // Retry playback a limited number of times after errors
            playCount++;
            // Only resetVideo clears the counter, so without a reset in between, errors 1 to 4
            // each release and replay and the fifth error ends the retries.
            if (playCount < 5) {
                videoView.release();
                playVideo();
            }
        }

        /**
         * Only stores the slot; playback starts through playVideo, which setPaused(false) or a
         * status callback calls.
         */
        public void bind(MainDataSlot dataSlot) {
            slot = dataSlot;
        }
    }
}
