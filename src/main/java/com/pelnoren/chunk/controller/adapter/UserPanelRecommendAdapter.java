/*
 * Supplies recommendation-reason rows to a SingleTypeFlowLayout, each row an icon picked from the
 * reason type plus the reason text. getView reuses a given convertView and finds its
 * FollowViewHolder in the view's tag; otherwise it inflates a row and creates a holder that stores
 * itself there. setNewData replaces the list.
 */
package com.pelnoren.chunk.controller.adapter;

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

public class UserPanelRecommendAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {
    private final List<RecommendReasonEntity> mData = new ArrayList<>();

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        FollowViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.user_panel_item_follow_recommend, parent, false);
            viewHolder = new FollowViewHolder(convertView);
        } else {
            viewHolder = (FollowViewHolder) convertView.getTag();
        }
        final RecommendReasonEntity entity = getItem(position);
        viewHolder.bindData(entity);
        return convertView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public RecommendReasonEntity getItem(int position) {
        return (position < 0 || position >= getCount()) ? null : mData.get(position);
    }

    /**
     * Replaces the data and notifies only when something changed, that is when a non-empty list
     * was cleared or non-empty data was added. Passing null or an empty list to an already empty
     * adapter posts nothing.
     */
    public void setNewData(List<RecommendReasonEntity> data) {
        boolean changed = false;
        if (getCount() > 0) {
            changed = true;
            mData.clear();
        }
        if (data != null && !data.isEmpty()) {
            changed = true;
            mData.addAll(data);
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    static class FollowViewHolder {
        ImageView mIcon;
        BaseTextView mContent;

        FollowViewHolder(View convertView) {
            // The holder is stored as the view tag so getView can recover it from a recycled view.
            convertView.setTag(this);
            mIcon = (ImageView) convertView.findViewById(com.net.ping.R.id.icon);
            mContent = (BaseTextView) convertView.findViewById(com.net.ping.R.id.content);
        }

        void bindData(RecommendReasonEntity entity) {
            if (entity == null) {
                return;
            }
            // The type arrives as a string; a value that does not parse leaves type 0, which, like
            // 3 and any unlisted number, keeps the same-city icon. E.g. "4" gives the interest
            // icon and "x" the same-city one.
            int type = 0;
            try {
                type = Integer.parseInt(entity.getType());
            } catch (NumberFormatException e) {
            }
            int resId = R.drawable.public_friend_recommend_samecity;
            switch (type) {
                case 1:
                    resId = R.drawable.public_friend_recommend_meet;
                    break;
                case 2:
                    resId = R.drawable.public_friend_recommend_location;
                    break;
                case 3:
                    break;
                case 4:
                    resId = R.drawable.public_friend_recommend_interest;
                    break;
                case 5:
                    resId = R.drawable.public_friend_recommend_gift;
                    break;
            }
            mIcon.setImageResource(resId);
            mContent.setText(entity.getText());
        }
    }
}
