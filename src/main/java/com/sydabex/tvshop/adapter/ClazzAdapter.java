/*
 * Adapts a list of shop categories to a RecyclerView, showing each name in one of two color state
 * lists. Both lists are loaded once, on the first onCreateViewHolder, and then reused. The shared
 * focused flag decides which list bind and updateFocus apply. When a row's inner root view gains
 * focus, the position from its last bind is reported to the OnItemSelectListener.
 */
package com.sydabex.tvshop.adapter;

import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.qualeria.base.bean.ShopClazz;
import com.qualeria.listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class ClazzAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Guards a one-time capture of the first bound row's text size. focusedTextSize is that size
     * plus 2 px, so 20 px gives 22.
     */
    private boolean colorsReady = false;
    private float textSize = 0f,focusedTextSize=0f;
    private boolean focused =false;
    /**
     * Stay null until the first onCreateViewHolder. updateFocus only touches attached rows, which
     * exist only after a holder has been created, so both lists are set by then.
     */
    private ColorStateList focusedColors = null,normalColors=null;

    private OnItemSelectListener onItemSelectListener;
    private List<ShopClazz> clazzes = new ArrayList<>();
    /**
     * Returns null for a negative index or one at or past the end. For example, position 3 of a
     * 3-item list gives null.
     */
    @Nullable
    public ShopClazz getClazz(int position){
        if(position<0||position>=clazzes.size()||clazzes.isEmpty())return null;
        return clazzes.get(position);
    }
    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * The adapter keeps its own copy; null or empty input clears it. A failing notification is
     * printed and ignored.
     */
    public void setClazzes(List<ShopClazz> clazzes) {
        this.clazzes.clear();
        if(null!=clazzes&&!clazzes.isEmpty()){
            this.clazzes.addAll(clazzes);
        }

        try {
            notifyDataSetChanged();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The flag is stored first, so rows bound later use it even when no rows are attached yet.
     */
    public void updateFocus(boolean focused,RecyclerView recyclerView){
        this.focused = focused;
        if(null==recyclerView||recyclerView.getChildCount()<=0)
            return;
        int count = recyclerView.getChildCount();
        for(int i=0;i<count;i++) {
            View childView = recyclerView.getChildAt(i);
            if (null == childView ) continue;

            // The cast holds because onCreateViewHolder only creates ClazzViewHolder. A null
            // result, for a view this RecyclerView does not hold, is skipped.
            ClazzViewHolder holder = (ClazzViewHolder) recyclerView.findContainingViewHolder(childView);
            if (null != holder)
            holder.nameView.setTextColor(focused?focusedColors:normalColors);
        }
    }

    @Override
    public int getItemCount() {
        return clazzes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ClazzViewHolder){
            ShopClazz clazz = clazzes.get(position);
            ((ClazzViewHolder)holder).bind(clazz,position);
        }
    }

    /**
     * Colors are resolved from the parent's context on first use and shared by every holder
     * afterwards.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(focusedColors==null)
            focusedColors = ContextCompat.getColorStateList(parent.getContext(), R.color.color_good_clazz_sel);
        if(normalColors==null)
            normalColors = ContextCompat.getColorStateList(parent.getContext(), R.color.color_good_clazz);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_second_clazz,parent,false);
        itemView.setEnabled(true);
        itemView.setClickable(true);

        return new ClazzViewHolder(itemView);
    }

    private class ClazzViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener{
        private View rootView;
        private TextView nameView;

        private int position;

        public ClazzViewHolder(View view) {
            super(view);

            rootView = view.findViewById(R.id.rootView);
            nameView = (TextView) view.findViewById(R.id.tvName);

            // The listener sits on the inner rootView, not on itemView, so focus on that child is
            // what triggers selection.
            rootView.setOnFocusChangeListener(this);
        }

        public void bind(ShopClazz clazz,int position){
            // Captured at bind time and reported from onFocusChange.
            this.position = position;
            nameView.setText(clazz.getName());

            if(!colorsReady){
                colorsReady = true;
                textSize = nameView.getTextSize();
                focusedTextSize = textSize+2;
            }
            // Applied on every bind, so a recycled row matches the current focus state rather than
            // the one it was last shown with.
            nameView.setTextColor(focused?focusedColors:normalColors);
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus){
            if(hasFocus&&null!= onItemSelectListener)
                onItemSelectListener.onItemSelect(position,itemView);
        }
    }
}
