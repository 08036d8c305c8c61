/*
 * Shows singers in sections keyed by each item's name-spelling abbreviation. A row shows a header
 * with that abbreviation when it is the first row or when its abbreviation differs from the
 * previous item's, so items must arrive grouped by abbreviation for each header to appear once.
 * setData replaces the private list and redraws. Taps on a row's item layout pass the
 * SingersOfList to the listener. getPositionByString maps an abbreviation to the first row of its
 * section.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.accompany.SingersOfList;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class SingerListAdapter extends BaseAdapter {
    /**
     * Final and never null. setData only replaces its contents.
     */
    private final ArrayList<SingersOfList> dataList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ISingerListAdapterListener mISingerListAdapterListener;

    public SingerListAdapter(Context context, ISingerListAdapterListener listener) {
        layoutInflater = LayoutInflater.from(context);
        mISingerListAdapterListener = listener;
    }

    public void setData(ArrayList<SingersOfList> list) {
        dataList.clear();
        // A null or empty argument leaves the list empty after the clear.
        if (!CollectionUtils.isEmpty(list)) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public SingersOfList getItem(int position) {
        SingersOfList returnValue = null;
        if (position >= 0 && position < getCount()) {
            returnValue = dataList.get(position);
        }
        return returnValue;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        // Reads the plain tag that getView sets on singer_item_layout. Anything other than a
        // SingersOfList, or a missing listener, is ignored.
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (mISingerListAdapterListener != null && tag instanceof SingersOfList) {
                mISingerListAdapterListener.onClick((SingersOfList) tag);
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.singer_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SingersOfList info = getItem(position);
        if (info != null) {
            holder.singer_item_layout.setTag(info);
            holder.singer_item_layout.setOnClickListener(mOnBaseClickListener);
            holder.item_txt.setText(info.getName());

            // divider_bottom is shown on every bound row. divider_item is never changed here.
            holder.divider_bottom.setVisibility(View.VISIBLE);

            // The header decision compares each row with the one before it. For abbreviations A,
            // A, B, rows 0 and 2 show headers "A" and "B", and row 1 hides its header.
            if (position == 0) {
                // Visibility is read before it is set, so unchanged rows skip a redundant
                // setVisibility call.
                if (holder.title_layout.getVisibility() != View.VISIBLE) {
                    holder.title_layout.setVisibility(View.VISIBLE);
                }
                holder.title_txt.setText(info.getNameSpellingAbbr());
            } else {
                SingersOfList last = getItem(position - 1);
                if (last != null) {
                    String last_name_abbr = last.getNameSpellingAbbr();
                    if (TextUtils.equals(last_name_abbr, info.getNameSpellingAbbr())) {
                        if (holder.title_layout.getVisibility() != View.GONE) {
                            holder.title_layout.setVisibility(View.GONE);
                        }
                    } else {
                        if (holder.title_layout.getVisibility() != View.VISIBLE) {
                            holder.title_layout.setVisibility(View.VISIBLE);
                        }
                        holder.title_txt.setText(info.getNameSpellingAbbr());
                    }
                } else {
                    if (holder.title_layout.getVisibility() != View.GONE) {
                        holder.title_layout.setVisibility(View.GONE);
                    }
                }
            }
        }
        return convertView;
    }


    private class ViewHolder {
        public View title_layout;
        public BaseTextView title_txt;
        public BaseTextView item_txt;
        public View singer_item_layout;
        public View divider_item;
        public View divider_bottom;

        public ViewHolder(View convertView) {
            title_layout = convertView.findViewById(R.id.title_layout);
            title_txt = (BaseTextView) convertView.findViewById(R.id.title_txt);
            item_txt = (BaseTextView) convertView.findViewById(R.id.item_txt);
            singer_item_layout = convertView.findViewById(R.id.singer_item_layout);
            divider_item = convertView.findViewById(R.id.divider_item);
            divider_bottom = convertView.findViewById(R.id.divider_bottom);
        }
    }

    public interface ISingerListAdapterListener {
        void onClick(SingersOfList singer);
    }


    /**
     * Linear scan that returns the index of the first item whose abbreviation equals the argument,
     * thanks to the break. It returns -1 for a null or empty argument or when nothing matches.
     * With A, A, B, the argument "B" gives 2.
     */
    public int getPositionByString(String nameSpellingAbbr) {
        int position = -1;
        if (!TextUtils.isEmpty(nameSpellingAbbr)) {
            for (int i = 0; i < getCount(); i++) {
                SingersOfList info = getItem(i);
                if (info != null) {
                    if (TextUtils.equals(nameSpellingAbbr, info.getNameSpellingAbbr())) {
                        position = i;
                        break;
                    }
                }
            }
        }
        return position;
    }
}
