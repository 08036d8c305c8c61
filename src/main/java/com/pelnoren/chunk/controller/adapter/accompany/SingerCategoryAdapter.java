/*
 * Lists singer categories by name and reports a tapped category to the listener given to the
 * constructor. The list passed in is kept by reference, not copied, and the adapter has no setter.
 * One shared click listener reads the category from the row layout's tag_1, which getView sets.
 * The last row shows a bottom divider instead of the item divider.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.accompany.AccompanySingersCategory;
import com.pelnoren.party.R;

import java.util.List;

public class SingerCategoryAdapter extends BaseAdapter {
    /**
     * Stored as the caller's own list, so the caller must call notifyDataSetChanged after changing
     * it. getCount treats a null list as empty.
     */
    private List<AccompanySingersCategory> dataList;
    private LayoutInflater layoutInflater;
    private ISingerCategoryAdapterListener ISingerCategoryAdapterListener;

    public SingerCategoryAdapter(Context context, List<AccompanySingersCategory> dataList, ISingerCategoryAdapterListener listener) {
        ISingerCategoryAdapterListener = listener;
        layoutInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(dataList) ? 0 : dataList.size();
    }

    @Override
    public AccompanySingersCategory getItem(int position) {
        AccompanySingersCategory returnValue = null;
        if (position >= 0 && position < getCount()) {
            returnValue = dataList.get(position);
        }
        return returnValue;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * One instance serves every row. It ignores taps when there is no listener or when the tag is
     * not an AccompanySingersCategory.
     */
    private final OnBaseClickListener mOnBaseClickListener=  new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if(v !=null && ISingerCategoryAdapterListener!=null){
                Object tag = v.getTag(R.id.tag_1);
                if(tag instanceof AccompanySingersCategory){
                    ISingerCategoryAdapterListener.onClick((AccompanySingersCategory) tag);
                }
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the layout_* attributes on the XML root are not
            // applied. The lint warning for this is suppressed.
            convertView = layoutInflater.inflate(R.layout.category_song_item, null);
            holder = new ViewHolder();
            holder.category_song_item_layout = convertView.findViewById(R.id.category_song_item_layout);
            holder.category_song_text = (BaseTextView) convertView.findViewById(R.id.category_song_text);
            holder.divider_bottom = convertView.findViewById(R.id.divider_bottom);
            holder.divider_item = convertView.findViewById(R.id.divider_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AccompanySingersCategory info = getItem(position);
        if(info !=null){
            // The tag and listener go on the inner item layout, not on convertView, so only taps
            // on that layout reach the listener.
            holder.category_song_item_layout.setTag(R.id.tag_1,info);
            holder.category_song_item_layout.setOnClickListener(mOnBaseClickListener);
            holder.category_song_text.setText(info.getName());
        }
        // With 4 categories, position 3 shows divider_bottom and hides divider_item, and positions
        // 0 to 2 do the reverse.
        if(position == getCount()-1){
            holder.divider_bottom.setVisibility(View.VISIBLE);
            holder.divider_item.setVisibility(View.GONE);
        }else {
            holder.divider_bottom.setVisibility(View.GONE);
            holder.divider_item.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    private class ViewHolder {
        public View category_song_item_layout;
        public BaseTextView category_song_text;
        public View divider_bottom;
        public View divider_item;
    }

    public interface ISingerCategoryAdapterListener{
        void onClick(AccompanySingersCategory info);
    }
}
