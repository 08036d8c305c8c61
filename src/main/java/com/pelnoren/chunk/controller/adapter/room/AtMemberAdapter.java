/*
 * Lists room members to pick one from, inside a load-more RecyclerView adapter. setData replaces
 * the list and addData appends to it, each passing the previous item count to notify. Each row
 * tags its item view with its member, so one shared click listener forwards the tapped member to
 * OnMemberClickListener.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class AtMemberAdapter extends LoadMoreAdapter<AtMemberAdapter.AtMemberAdapterViewHolder> {
    private OnMemberClickListener mListener;
    private List<MembersUserEntity> mDatas;

    private final DisplayImageOptions mOptions;

    /**
     * One listener serves every row; it reads the member from the clicked view's tag and ignores
     * views tagged with anything else.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (null != v) {
                Object tag = v.getTag();
                if (tag instanceof MembersUserEntity) {
                    onMemberClicked((MembersUserEntity) tag);
                }
            }
        }
    };

    public AtMemberAdapter() {
        // Avatars are drawn as circles, with public_default_head as the placeholder image.
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    public void setListener(OnMemberClickListener listener) {
        mListener = listener;
    }

    public void setData(List<MembersUserEntity> datas) {
        // The count is read before swapping lists so notify gets the old size; a null list makes
        // that count zero.
        int currentSize = getItemCount();
        mDatas = datas;
        notify(currentSize);
    }

    public void addData(List<MembersUserEntity> datas) {
        // An empty batch changes nothing and triggers no notify.
        if (!CollectionUtils.isEmpty(datas)) {
            int currentSize = getItemCount();
            if (null == mDatas) {
                // With no list yet, the given list object itself becomes the data, so later
                // addData calls append into it.
                mDatas = datas;
            } else {
                mDatas.addAll(datas);
            }
            notify(currentSize);
        }
    }

    @Override
    public AtMemberAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_at_member, parent, false);
        return new AtMemberAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AtMemberAdapterViewHolder holder, int position) {
        // Only reached for positions below getItemCount, which is zero while mDatas is null.
        holder.setData(mDatas.get(position), position, clickListener);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows shift.
        return position;
    }

    private void onMemberClicked(MembersUserEntity member) {
        if (mListener != null) {
            mListener.onMemberClicked(member);
        }
    }

    public interface OnMemberClickListener {
        void onMemberClicked(MembersUserEntity member);
    }

    public class AtMemberAdapterViewHolder extends RecyclerView.ViewHolder {
        ImageView user_head;
        TextView user_name;
        UserLevelView userLevelView;
        View line_bottom;
        View line_item;

        public AtMemberAdapterViewHolder(View itemView) {
            super(itemView);
            user_head = (ImageView) itemView.findViewById(R.id.user_head);
            line_bottom = itemView.findViewById(R.id.line_bottom);
            line_item = itemView.findViewById(R.id.line_item);
            userLevelView = (UserLevelView) itemView.findViewById(R.id.userLevelView);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
        }

        public void setData(MembersUserEntity data, int position, OnBaseClickListener clickListener) {
            itemView.setOnClickListener(clickListener);
            itemView.setTag(data);
            ImageLoader.ins().displayImage(data.getPortrait(), user_head, mOptions);
            user_name.setText(data.getNickname());
            userLevelView.setUserLevel(data.getLevel());
            user_name.setTag(data);
            // The last row shows the bottom divider and the others the item divider; with five
            // members only position 4 gets line_bottom.
            if (position == getItemCount() - 1) {
                line_bottom.setVisibility(View.VISIBLE);
                line_item.setVisibility(View.GONE);
            } else {
                line_bottom.setVisibility(View.GONE);
                line_item.setVisibility(View.VISIBLE);
            }
        }
    }
}
