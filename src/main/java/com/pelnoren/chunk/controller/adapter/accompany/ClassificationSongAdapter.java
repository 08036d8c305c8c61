/*
 * Backs a list of accompaniment categories: each row shows one AccompanyCategory's name, and taps
 * on a row are reported through IClassificationSongAdapter. The adapter keeps its own ArrayList,
 * filled from the caller's list by the constructor, setData and addData. getView binds a recycled
 * or freshly inflated row and stores that row's category under R.id.tag_1 on the clickable layout.
 * The single shared click listener reads the category back from that tag.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.accompany.AccompanyCategory;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class ClassificationSongAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private OnBaseClickListener mOnBaseClickListener;
    private List<AccompanyCategory> dataList;
    private IClassificationSongAdapter mIClassificationSongAdapter;

    public interface IClassificationSongAdapter {
        public void onClick(AccompanyCategory info);
    }

    public ClassificationSongAdapter(Context context, List<AccompanyCategory> dataList, IClassificationSongAdapter listenter) {
        layoutInflater = LayoutInflater.from(context);
        mIClassificationSongAdapter = listenter;
        // One listener instance serves every row and finds the category from the view's tag, not
        // from a position, so it stays correct after rows are recycled. A tap is ignored when the
        // tag is missing, is not an AccompanyCategory, or no callback was given.
        mOnBaseClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (null != v && null != v.getTag(R.id.tag_1) && null != mIClassificationSongAdapter) {
                    Object obj = v.getTag(R.id.tag_1);
                    if (obj instanceof AccompanyCategory) {
                        AccompanyCategory info = (AccompanyCategory) obj;
                        mIClassificationSongAdapter.onClick(info);
                    }
                }
            }
        };
        // Later additions or removals on the caller's list do not reach the adapter. An empty
        // argument leaves this list empty, so getCount returns 0.
        this.dataList = new ArrayList<AccompanyCategory>();
        if (!CollectionUtils.isEmpty(dataList)) {
            this.dataList.addAll(dataList);
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public AccompanyCategory getItem(int position) {
        // Returns null for any position outside 0..getCount()-1 instead of throwing.
        AccompanyCategory returnValue = null;
        if (position >= 0 && position < getCount()) {
            returnValue = dataList.get(position);
        }
        return returnValue;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.category_song_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            // The listener is attached only when a row is inflated. Recycled rows keep it, and
            // only their tag is refreshed below.
            holder.category_song_item_layout.setOnClickListener(mOnBaseClickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AccompanyCategory info = getItem(position);

        // Set on every bind, even to null, so a recycled row never reports the category it showed
        // before.
        holder.category_song_item_layout.setTag(R.id.tag_1, info);
        if (null != info) {
            holder.category_song_text.setText(info.getName());
        }
        //分隔线
        if (dataList.size() - 1 == position) {
            holder.divider_item.setVisibility(View.GONE);
            holder.divider_bottom.setVisibility(View.VISIBLE);
        } else {
            holder.divider_item.setVisibility(View.VISIBLE);
            holder.divider_bottom.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        public BaseTextView category_song_text;
        public LinearLayout category_song_item_layout;
        public View divider_item;
        public View divider_bottom;

        public ViewHolder(View convertView) {
            category_song_text = (BaseTextView) convertView.findViewById(R.id.category_song_text);
            category_song_item_layout = (LinearLayout) convertView.findViewById(R.id.category_song_item_layout);
            divider_item = convertView.findViewById(R.id.divider_item);
            divider_bottom = convertView.findViewById(R.id.divider_bottom);
        }
    }

    /**
     * Replaces the contents; the refresh happens inside addData.
     */
    public void setData(List<AccompanyCategory> dataList) {
        this.dataList.clear();
        addData(dataList);
    }

    /**
     * Appends after the existing entries and calls notifyDataSetChanged even when nothing was
     * added.
     */
    public void addData(List<AccompanyCategory> dataList) {
        if (!CollectionUtils.isEmpty(dataList)) {
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

}
