/*
 * Supplies flow-layout text views for a list of strings, with a fixed label string placed at index
 * 0 ahead of the caller's entries. setData rebuilds the list and notifies the layout. getView
 * inflates an item view, which is itself the text view, and gives position 0 a different text
 * colour from the rest.
 */
package com.pelnoren.chunk.controller.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * Function:兴趣标签适配器
 */
public class FollowV2UserInterestsAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

    private final ArrayList<String> arrayList = new ArrayList<>();
    private final Context context;

    public FollowV2UserInterestsAdapter(Context context) {
        this.context = context;
    }

    /**
     * 标签：R.layout.follow_v2_user_interests_adapter_item_layout
     */
    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        String interests = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.follow_v2_user_interests_adapter_item_layout, parent, false);

            BaseTextView textView = (BaseTextView) convertView;

            // Colour is set only when a view is first inflated, so a reused view keeps the colour
            // chosen for the position it was created at.
            if (position == 0) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.color_ff583d));
            }

            textView.setText(interests);
        } else {
            ((BaseTextView) convertView).setText(interests == null ? "" : interests);
        }

        return convertView;
    }

    public String getItem(int position) {
        return arrayList.size() > position ? arrayList.get(position) : null;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    public void setData(ArrayList<String> arrayList) {
        this.arrayList.clear();

        if (arrayList != null) {
            // The label is added only for a non-null list: null yields zero items, while an empty
            // list yields just the label.
            this.arrayList.add(0, this.context.getString(R.string.communion_interests));

            this.arrayList.addAll(arrayList);
        }

        notifyDataSetChanged();
    }
}
