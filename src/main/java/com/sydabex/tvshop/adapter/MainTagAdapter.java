/*
 * Adapts main navigation tags to a RecyclerView using one layout for two kinds of row. Image tiles
 * (TYPE_MAIN_TAG_IMAGE) get a three-state background whose bitmaps are downloaded on a background
 * thread. Text tags are sized to their name. Each row's kind is kept both in the holder's viewType
 * and as the plain tag on rootView (1 image, 2 text), which the async loader rechecks. Focus
 * changes report the position to the select listener and toggle highlight and shadow. The index
 * marker (ivIndex) can stay on the last text tag after blur, with lastSelectedView remembering
 * that row for hideIndex.
 */
package com.sydabex.tvshop.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.MainDataClazz;
import com.qualeria.base.stats.ImageLoader;
import com.qualeria.base.widget.ScreenAdapter;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class MainTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<MainDataClazz> items = new ArrayList<>();
    private OnItemSelectListener itemSelectListener;
    /**
     * While true, every row hides its marker on blur; setHideIndexOnBlur(false) lets a text tag
     * keep it.
     */
    private boolean hideIndexOnBlur = true;
    /**
     * Set only when a text tag loses focus with hideIndexOnBlur false, and cleared when an image
     * tile loses focus in that mode.
     */
    private View lastSelectedView;

    /**
     * A null or empty id returns -1. Items that are null or have an empty id are skipped, and with
     * duplicate ids the first match wins.
     */
    public int positionOf(String id){
        if(TextUtils.isEmpty(id)||id.isEmpty())return -1;

        for(int i=0;i<items.size();i++){
            MainDataClazz item = items.get(i);
            if(null==item||TextUtils.isEmpty(item.getId()))
                continue;

            if(id.equals(item.getId()))
                return i;
        }
        return -1;
    }

    /**
     * Out-of-range positions return null.
     */
    @Nullable
    public MainDataClazz getItem(int pos){
        return pos>=0&&pos<items.size()&&items!=null&&!items.isEmpty()?items.get(pos):null;
    }

    /**
     * Hides the marker on the remembered row but leaves lastSelectedView set; onFocusChange clears
     * it.
     */
    public void hideIndex(){
        if(null==lastSelectedView)
            return;

        View v = lastSelectedView.findViewById(R.id.ivIndex);
        if(null!=v){
            v.setVisibility(View.GONE);
        }
    }

    /**
     * With focused true, every attached row except selectedView turns white, and selectedView is
     * left to its own focus handler. With focused false, selectedView turns white and shows the
     * marker only if it is a text tag, while all other rows turn grey and hide it. For example,
     * leaving the strip with the third text tag selected leaves that tag white and marked and the
     * rest grey.
     */
    public void updateTextColors(RecyclerView recyclerView, boolean focused, View selectedView){

        if(recyclerView==null||recyclerView.getChildCount()<=0)
            return;

        int count = recyclerView.getChildCount();
        for(int i=0;i<count;i++) {

            View childView = recyclerView.getChildAt(i);
            if(null==childView)
                continue;

            if(focused){

                // The cast holds because onCreateViewHolder only creates TagViewHolder.
                MainTagAdapter.TagViewHolder holder = (MainTagAdapter.TagViewHolder) recyclerView.getChildViewHolder(childView);
                if(null==holder)
                    continue;

                if(childView==selectedView) {
                    continue;
                }
                holder.nameView.setTextColor(ContextCompat.getColor(recyclerView.getContext(),R.color.white));
            }else{
                MainTagAdapter.TagViewHolder holder = (MainTagAdapter.TagViewHolder) recyclerView.getChildViewHolder(childView);
                if(null==holder)
                    continue;

                if(childView==selectedView) {
                    if(holder.viewType==2)
                        holder.indexView.setVisibility(View.VISIBLE);
                    else
                        holder.indexView.setVisibility(View.GONE);

                    holder.nameView.setTextColor(ContextCompat.getColor(recyclerView.getContext(),R.color.white));

                }else{
                    holder.indexView.setVisibility(View.GONE);
                    holder.nameView.setTextColor(ContextCompat.getColor(recyclerView.getContext(),R.color.text_color_grey));
                }
            }
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * The adapter keeps its own copy; null clears it. A failing notification is printed and
     * ignored.
     */
    public void setItems(List<MainDataClazz> items) {
        if(null==items){
            this.items.clear();
        }else{
            this.items.clear();
            this.items.addAll(items);
        }

        try {
            notifyDataSetChanged();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void setHideIndexOnBlur(boolean hideIndexOnBlur) {
        this.hideIndexOnBlur = hideIndexOnBlur;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TagViewHolder){
            MainDataClazz item = items.get(position);
            ((TagViewHolder)holder).bind(item,position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both row kinds share this layout. bind switches visibility, background and width per
        // item.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_tag_text,parent,false);
        itemView.setEnabled(true);
        itemView.setClickable(true);

        return new TagViewHolder(itemView);
    }

    /**
     * Each call stores a fresh token under the R.id.rootView tag key, so a later call on the same
     * view supersedes this one. The three bitmaps are fetched one after another on the cached
     * pool, then the result is posted back to the view's thread.
     */
    private void setStateBackground(final View view, final String normalUrl, final String focusUrl, final String selectedUrl){
        final Object load = new Object();
        view.setTag(R.id.rootView, load);
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap normal = loadBitmap(normalUrl);
                final Bitmap focus = loadBitmap(focusUrl);
                final Bitmap selected = loadBitmap(selectedUrl);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The holder may have been rebound to a text tag (tag 2) or to another
                        // image tile while loading. The background is applied only if the row is
                        // still an image tile and this is its latest load.
                        if(((int)view.getTag())==1&&view.getTag(R.id.rootView)==load) {
                            StateListDrawable d = new StateListDrawable();
                            // StateListDrawable uses the first matching state, so focused wins
                            // over selected. The empty state set goes last as the fallback for any
                            // other state.
                            d.addState(new int[]{android.R.attr.state_focused}, new BitmapDrawable(view.getResources(), focus));
                            d.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(view.getResources(), selected));
                            d.addState(new int[]{}, new BitmapDrawable(view.getResources(), normal));

                            // setBackground exists from API 16; older devices use the earlier
                            // setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                view.setBackground(d);
                            else
                                view.setBackgroundDrawable(d);
                        }
                    }
                });
            }
        });
    }


    /**
     * Asks ImageLoader up to three times, with no pause, and returns the first non-null bitmap or
     * null after three misses.
     */
    private Bitmap loadBitmap(String url){
        for(int i=0;i<3;i++){
            Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url);
            if(null!=bitmap)
                return bitmap;
        }
        return null;
    }

    public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener{
        private View parentView,rootView;
        private TextView nameView;
        private ImageView bgView;
        private ImageView shadowView;
        private ImageView indexView;

        private int position;
        private MainDataClazz item;

        /**
         * 1 means image tile and 2 means text tag. bind overwrites it and mirrors it into
         * rootView's tag for the async loader.
         */
        private int viewType =1;

        public TagViewHolder(View itemView) {
            super(itemView);

            parentView = itemView.findViewById(R.id.parentView);
            rootView = itemView.findViewById(R.id.rootView);

            nameView = (TextView) itemView.findViewById(R.id.tvName);
            bgView = (ImageView) itemView.findViewById(R.id.ivBg);
            shadowView = (ImageView) itemView.findViewById(R.id.ivShadow);
            indexView = (ImageView) itemView.findViewById(R.id.ivIndex);

            rootView.setOnFocusChangeListener(this);
        }

        public void bind(MainDataClazz item, int position){
            this.item = item;
            this.position = position;

            // Image tiles hide the name and highlight, and the width is fixed at 162 scaled units;
            // a scale of 1.5 gives 243 px.
            if(item.getType() == MainDataClazz.TYPE_MAIN_TAG_IMAGE){
                viewType =1;
                rootView.setTag(viewType);

                nameView.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                setStateBackground(rootView,item.getImg(),item.getImg1(),item.getImg2());

                ViewGroup.LayoutParams lps = itemView.getLayoutParams();
                lps.width = (int) (162* ScreenAdapter.getInstance().getScale());
                itemView.setLayoutParams(lps);
                itemView.requestLayout();

            }else {
                viewType =2;
                rootView.setTag(viewType);
                // Clears any background left from an earlier image bind. The tag value 2 stops a
                // still-running load from reapplying one.
                rootView.setBackgroundResource(0);

                nameView.setVisibility(View.VISIBLE);
                nameView.setText(item.getName());

                // The highlight drawable is only set on API 16 and above; below that bgView keeps
                // whatever background it already has.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    bgView.setBackgroundResource(R.drawable.drawable_focus_white);

                ViewGroup.LayoutParams lps = itemView.getLayoutParams();
                // The width is 40 scaled units per character plus 80 of padding. For example,
                // "Home" at scale 1.0 gives 160 + 80 = 240, and at 1.5 gives 240 + 120 = 360.
                int width = (int) (item.getName().length() * 40 * ScreenAdapter.getInstance().getScale());
                lps.width = width + (int) (80 * ScreenAdapter.getInstance().getScale());
                itemView.setLayoutParams(lps);
                itemView.requestLayout();
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A text tag shows the highlight, shadow and focus color. An image tile hides them,
            // because its focused bitmap comes from the state background on rootView.
            if(hasFocus){
                if(viewType ==2){
                    bgView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(ContextCompat.getColor(nameView.getContext(),R.color.text_color_focus));
                    shadowView.setVisibility(View.VISIBLE);
                }else {
                    bgView.setVisibility(View.GONE);
                    shadowView.setVisibility(View.GONE);
                }
                // The marker is always hidden while a row holds focus, whatever hideIndexOnBlur
                // is.
                indexView.setVisibility(View.GONE);

                if(null!=itemSelectListener)
                    itemSelectListener.onItemSelect(position,itemView);
            }else{
                // On blur the name turns white and the highlight and shadow go away for both
                // kinds; only the marker handling below depends on the mode.
                nameView.setTextColor(ContextCompat.getColor(nameView.getContext(),R.color.white));
                bgView.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                // On blur the marker is kept only when hideIndexOnBlur is false and the row is a
                // text tag. An image tile hides the kept marker and clears lastSelectedView.
                if(hideIndexOnBlur){
                    indexView.setVisibility(View.GONE);
                }else{
                    //文字标签失去焦点后保留选中标记
                    if(viewType ==2){
                        indexView.setVisibility(View.VISIBLE);
                        lastSelectedView = itemView;
                    }else{
                        hideIndex();
                        lastSelectedView = null;
                    }
                }
            }
        }
    }
}
