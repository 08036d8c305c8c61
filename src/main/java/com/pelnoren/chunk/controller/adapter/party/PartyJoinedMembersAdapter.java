/*
 * Shows a list of party members as rows with a circular portrait, nickname and level, and reports
 * a tap on a row as the member behind it. setData replaces the held list and addData appends to
 * it; both read the row count before the change and pass it to the inherited notify. Each bound
 * row stores its BaseUserEntity as the tag of its root view. One shared click listener reads that
 * tag back and forwards the member to the registered OnMemberClickListener.
 */
package com.pelnoren.chunk.controller.adapter.party;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class PartyJoinedMembersAdapter extends LoadMoreAdapter<PartyJoinedMembersAdapter.InnerViewHolder>{

    private final LayoutInflater mInflater;
    private final DisplayImageOptions mOptions;

    /**
     * Stays null until the first setData or addData; held by reference, so addData later appends
     * into the list the caller handed over.
     */
    private List<BaseUserEntity> mData;
    private OnMemberClickListener mListener;

    public PartyJoinedMembersAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // Built once and reused for every row, with the default head drawable as fallback and the
        // portrait drawn as a circle.
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    public void setListener(OnMemberClickListener listener) {
        this.mListener = listener;
    }

    /**
     * A null list is accepted and makes the count 0. The former count has to be read before the
     * swap, since getItemCount reflects mData.
     */
    public void setData(List<BaseUserEntity> data) {
        int formerCount = getItemCount();
        mData = data;
        notify(formerCount);
    }

    public void addData(List<BaseUserEntity> data) {
        // An empty batch changes nothing and triggers no notify.
        if (!CollectionUtils.isEmpty(data)) {
            int formerCount = getItemCount();
            // With no list yet, the incoming list is adopted as is rather than copied.
            if (mData == null) {
                mData = data;
            } else {
                mData.addAll(data);
            }
            notify(formerCount);
        }
    }

    /**
     * Returns null for any position outside the list instead of throwing, and the holder then
     * skips binding.
     */
    private BaseUserEntity getItem(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        } else {
            return mData.get(position);
        }
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder gets the same listener; it is a field initialized during construction, so
        // it exists before any holder is created.
        return new InnerViewHolder(mInflater.inflate(R.layout.item_room_member, parent,
                false), onBaseClickListener);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        holder.setData(getItem(position), mOptions);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class InnerViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final ImageView user_head;
        private final UserLevelView userLevelView;
        private final NicknameView user_name;


        public InnerViewHolder(View root, OnBaseClickListener listener) {
            super(root);
            rootView = root.findViewById(R.id.rootView);
            user_head = (ImageView) root.findViewById(R.id.user_head);
            userLevelView = (UserLevelView) root.findViewById(R.id.userLevelView);
            user_name = (NicknameView) root.findViewById(R.id.user_name);
            rootView.setOnClickListener(listener);
        }

        public void setData(BaseUserEntity data, DisplayImageOptions options) {
            // On null the row keeps whatever an earlier bind put there, including the old tag.
            if (data == null) {
                return;
            }

            ImageLoader.ins().displayImage(data.getPortrait(), user_head, options);
            user_name.setNickname(data);
            userLevelView.setUserLevel(data.getLevel());
            // The click listener relies on this tag to learn which member was tapped.
            rootView.setTag(data);
        }
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.rootView) {
                Object tag = v.getTag();
                // A row that was never bound has no BaseUserEntity tag, so its taps are ignored.
                if (tag instanceof BaseUserEntity) {
                    onMemberClicked((BaseUserEntity) tag);
                }
            }
        }
    };

    private void onMemberClicked(BaseUserEntity member) {
        // Without a registered listener the tap is dropped.
        if (mListener != null) {
            mListener.onMemberClicked(member);
        }
    }

    public interface OnMemberClickListener {
        void onMemberClicked(BaseUserEntity member);
    }

}
