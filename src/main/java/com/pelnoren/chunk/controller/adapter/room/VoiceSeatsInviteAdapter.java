/*
 * Shows a list of room members to pick one from and marks the member currently selected. The
 * selection is held as one object reference. A tap on a row's root view stores the tagged member,
 * calls notify with the old item count, then tells the OnMemberClickListener. Rows compare each
 * member to the selection with ==, so only that same instance is marked. setData replaces the
 * backing list and addData extends it; neither resets the selection.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class VoiceSeatsInviteAdapter extends LoadMoreAdapter<VoiceSeatsInviteAdapter.InnerViewHolder> {

    /**
     * May be null, and getItemCount then returns 0.
     */
    private List<MembersUserEntity> mDatas;
    private final LayoutInflater mInflater;
    private final DisplayImageOptions mOptions;
    private OnMemberClickListener mListener;
    /* 保存当前选中的一个数据 */
    private MembersUserEntity mCurrentSelectedData;

    public VoiceSeatsInviteAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // Avatars are drawn as circles and fall back to the default head image.
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
    }

    public void setListener(OnMemberClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the list with the given one, which may be null to show no rows; the count is read
     * first so notify gets the size from before the change.
     */
    public void setData(List<MembersUserEntity> data) {
        int size = getItemCount();
        mDatas = data;
        notify(size);
    }

    public void addData(List<MembersUserEntity> data) {
        // Null or empty pages are ignored. Otherwise a held list is extended in place, and when
        // none is held the given list becomes the backing list.
        if (data == null || data.isEmpty()) {
            return;
        }
        int size = getItemCount();
        if (mDatas == null) {
            mDatas = data;
        } else {
            mDatas.addAll(data);
        }
        notify(size);
    }

    /***
     * 获取选中的数据
     */
    public MembersUserEntity getSelectedMember() {
        return mCurrentSelectedData;
    }

    /**
     * 通过位置获取用户信息
     */
    private MembersUserEntity getItem(int position) {
        // An out-of-range position or a missing list gives null, which the holder's setData treats
        // as nothing to bind.
        if (mDatas != null && (position >= 0 && position < mDatas.size())) {
            return mDatas.get(position);
        }
        return null;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_voice_seats_invite_member, parent, false);
        return new InnerViewHolder(view, onBaseClickListener);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        holder.setData(getItem(position), mCurrentSelectedData, mOptions);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }


    public static class InnerViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final ImageView user_head;
        private final ImageView user_selected;
        private final UserLevelView userLevelView;
        private final TextView user_name;

        public InnerViewHolder(View itemView, OnBaseClickListener listener) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            user_head = itemView.findViewById(R.id.user_head);
            user_selected = itemView.findViewById(R.id.user_selected);
            userLevelView = itemView.findViewById(R.id.userLevelView);
            user_name = itemView.findViewById(R.id.user_name);

            // Only the root view is clickable; its tag, set on each bind, identifies the member.
            rootView.setOnClickListener(listener);
        }


        public void setData(MembersUserEntity data, MembersUserEntity selectedData, DisplayImageOptions options) {
            if (data == null) {
                return;
            }
            ImageLoader.ins().displayImage(data.getPortrait(), user_head, options);
            user_name.setText(data.getNickname());
            userLevelView.setUserLevel(data.getLevel());
            rootView.setTag(data);
            // Compares references, so a member with the same data but from a different list
            // instance is not marked.
            user_selected.setVisibility(data == selectedData ? View.VISIBLE : View.GONE);
        }
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.rootView) {
                Object tag = v.getTag();
                if (tag instanceof MembersUserEntity) {
                    MembersUserEntity data = (MembersUserEntity) tag;
                    onMemberClicked(data);
                }
            }
        }
    };

    private void onMemberClicked(MembersUserEntity data) {
        // The size is taken before the selection changes and passed to notify. The listener is
        // called only after the selection is stored, so getSelectedMember already returns the new
        // member inside the callback.
        int size = getItemCount();
        mCurrentSelectedData = data;
        notify(size);
        if (mListener != null) {
            mListener.onMemberClicked(data);
        }
    }


    public interface OnMemberClickListener {

        void onMemberClicked(MembersUserEntity data);

    }
}
