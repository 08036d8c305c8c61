/*
 * Supplies the item views for a flow layout that lists recommendation reasons, each shown as an
 * icon picked from the reason's numeric type next to its text. getView inflates a view and its
 * holder on first use, and on later calls takes the holder back from the view's tag. setNewData
 * swaps the list contents and redraws only when something actually changed.
 */
package com.pelnoren.chunk.controller.adapter.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.RecommendReasonEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class ChatFollowRecommendAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {
    private final List<RecommendReasonEntity> mData = new ArrayList<>();

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        FollowViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_follow_recommend, parent, false);
            viewHolder = new FollowViewHolder(convertView);
        } else {
            // The holder was attached as this view's tag by the FollowViewHolder constructor when
            // the view was first inflated.
            viewHolder = (FollowViewHolder) convertView.getTag();
        }
        // getItem returns null for a position outside 0..getCount()-1, and bindData then returns
        // early, leaving the view's previous content in place.
        viewHolder.bindData(getItem(position));
        return convertView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public RecommendReasonEntity getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return mData.get(position);
    }

    /**
     * Copies the elements into this adapter's own list. It notifies only if the old list had items
     * or the new one does, so going from empty to null or to an empty list triggers no redraw.
     */
    public void setNewData(List<RecommendReasonEntity> newData) {
        boolean needNotify = false;
        if (getCount() > 0) {
            mData.clear();
            needNotify = true;
        }
        if (newData != null && !newData.isEmpty()) {
            mData.addAll(newData);
            needNotify = true;
        }
        if (needNotify) {
            notifyDataSetChanged();
        }
    }

    static class FollowViewHolder {
        ImageView mIcon;
        BaseTextView mContent;

        FollowViewHolder(View convertView) {
            // Stores the holder on the view so getView can recover it when the view is recycled.
            convertView.setTag(this);
            mIcon = convertView.findViewById(com.net.ping.R.id.icon);
            mContent = convertView.findViewById(com.net.ping.R.id.content);
        }

        void bindData(RecommendReasonEntity data) {
            if (data == null) {
                return;
            }

            // Stays 0 when the type text is not a valid integer, because the parse error is
            // swallowed, so that entry gets the default icon.
            int type = 0;
            try {
                type = Integer.parseInt(data.getType());
            } catch (NumberFormatException ignore) {
            }

            // This default icon is shown for 0, 3 and any other value not listed below. For
            // example, "3" or "abc" both end up with this icon.
            int drawableRes = R.drawable.friend_recommend_samecity;
            switch (type) {
                case 1:
                    drawableRes = R.drawable.friend_recommend_meet;
                    break;
                case 2:
                    drawableRes = R.drawable.friend_recommend_location;
                    break;
                case 4:
                    drawableRes = R.drawable.friend_recommend_interest;
                    break;
                case 5:
                    drawableRes = R.drawable.friend_recommend_gift;
                    break;
            }
            mIcon.setImageResource(drawableRes);
            mContent.setText(data.getText());
        }

    }
}
