/*
 * Adapts a list of shop goods to RecyclerView tiles. Every tile loads its image through
 * ImageLoader, and only goods of TYPE_HAS_DETAIL also show a name and price panel. The root view
 * of each tile handles both click and focus. Gaining focus reports the position to the select
 * listener, zooms the tile in with FocusAnimator, marks the name selected and shows the frame,
 * shadow and icon. Losing focus reverses each of these steps.
 */
package com.sydabex.tvshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.tracking.FocusAnimator;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.stats.ImageLoader;
import com.qualeria.listener.OnItemClick;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class GoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private OnItemSelectListener onItemSelectListener;
    private OnItemClick onItemClickListener;
    private List<ShopGood> goods = new ArrayList<>();

    /**
     * Returns null for an empty list or for pos at or past the end.
     */
    public ShopGood getItem(int pos){
        return null==goods||goods.isEmpty()||pos>=goods.size()?null:goods.get(pos);
    }

    public void setOnItemClickListener(OnItemClick itemClickListener){
        this.onItemClickListener = itemClickListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * Replaces the adapter's own copy; null or empty input leaves it empty. A failing notification
     * is printed and the new list is kept.
     */
    public void setGoods(List<ShopGood> goods) {
        this.goods.clear();
        if(null!=goods&&!goods.isEmpty()){
            this.goods.addAll(goods);
        }

        try {
            notifyDataSetChanged();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only GoodViewHolder rows are bound; onCreateViewHolder creates no other type.
        if(holder instanceof GoodViewHolder){
            ShopGood good = goods.get(position);
            ((GoodViewHolder)holder).bind(good,position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good2, parent, false);
        return new GoodViewHolder(itemView);
    }

    private class GoodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnFocusChangeListener{

        private View rootView;
        private TextView nameView,priceView;
        private View detailLayout;
        private ImageView imageView,focusView,focusShadowView,iconView;

        private int position;

        public GoodViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.rootView);

            nameView = (TextView) view.findViewById(R.id.tvName);
            detailLayout = view.findViewById(R.id.layoutDetail);
            priceView = (TextView) view.findViewById(R.id.tvPrice);

            imageView = (ImageView) view.findViewById(R.id.ivImage);
            focusView = (ImageView) view.findViewById(R.id.ivFocus);
            focusShadowView = (ImageView) view.findViewById(R.id.ivFocusShadow);
            iconView = (ImageView) view.findViewById(R.id.ivIcon);

            // Both listeners sit on rootView, so focus and clicks on that inner view drive
            // selection, zoom and the click callback.
            rootView.setOnFocusChangeListener(this);
            rootView.setOnClickListener(this);
        }

        /**
         * The position is stored for the click and focus callbacks, which report the index from
         * the most recent bind.
         */
        public void bind(ShopGood good,int position){
            this.position = position;

            // Goods of other types hide the panel without clearing its text; the text is rewritten
            // the next time a detailed good is bound.
            if(good.getType() == ShopGood.TYPE_HAS_DETAIL){
                nameView.setText(good.getName());
                // Appending "" converts the price to a String, so setText receives text whatever
                // the price's type.
                priceView.setText(good.getPrice()+"");
                detailLayout.setVisibility(View.VISIBLE);
            }else {
                detailLayout.setVisibility(View.GONE);
            }
            // Called for every good regardless of type, so a recycled tile's previous image is
            // replaced on each bind.
            ImageLoader.getInstance().display(imageView,good.getImageUrl());
        }

        @Override
        public void onClick(View view) {
            if(null!= onItemClickListener)
                onItemClickListener.onItemClick(position,itemView);
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The listener is told first, then the visuals change. The frame, shadow and icon only
            // appear while the tile holds focus.
            if(hasFocus) {
                if(null!= onItemSelectListener)
                    onItemSelectListener.onItemSelect(position,itemView);
                nameView.setSelected(true);
                FocusAnimator.zoomInSmall(itemView);

                focusView.setVisibility(View.VISIBLE);
                focusShadowView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);

            }else{
                nameView.setSelected(false);
                // Mirrors the focus-gain branch step by step, so a tile never stays zoomed or
                // framed after losing focus.
                FocusAnimator.zoomOut(itemView);

                focusView.setVisibility(View.GONE);
                focusShadowView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
            }

        }
    }
}
