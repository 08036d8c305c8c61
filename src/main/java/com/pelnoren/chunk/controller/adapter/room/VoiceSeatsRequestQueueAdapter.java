/*
 * Shows the queue of users who asked for a voice seat, with allow and deny buttons visible only
 * when the viewer has manage permission. The permission flag is held by the adapter and applied
 * both when a row is created and each time it is bound, so refreshData can switch it for rows
 * already on screen. appendData and removeData match entries by user ID, and each change passes
 * the previous item count to notify. Each row keeps its entity as the itemView tag, and one click
 * handler per row reads that tag and forwards avatar, allow or deny taps to the AdapterListener.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.ApplicantsUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoiceSeatsRequestQueueAdapter extends BaseRecyclerViewAdapter<VoiceSeatsRequestQueueAdapter.Holder> {

    private List<ApplicantsUserEntity> mData;
    private AdapterListener mListener;
    /**
     * Decides whether the allow and deny buttons show; set by the constructor and by refreshData.
     */
    private boolean hasManagePermission;
    /**
     * Created on the first onCreateViewHolder from the parent's context, since the constructor
     * receives no Context.
     */
    private LayoutInflater mInflater;

    public VoiceSeatsRequestQueueAdapter(boolean hasPermission) {
        hasManagePermission = hasPermission;
    }

    public void setListener(AdapterListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the list and the permission together, then notifies with the size from before the
     * change; a null list shows no rows.
     */
    public void refreshData(List<ApplicantsUserEntity> data, boolean hasPermission) {
        int size = getItemCount();
        mData = data;
        hasManagePermission = hasPermission;
        notify(size);
    }

    /**
     * Removes the first entry with the same user ID, then adds the new entity at the end, so a
     * repeat request moves that user to the back instead of listing them twice. For example,
     * [A(1), B(2), C(3)] plus a new B(2) gives [A(1), C(3), B(2)] holding the new object. Null
     * input changes nothing and sends no notice.
     */
    public void appendData(ApplicantsUserEntity data) {
        int size = getItemCount();
        if (data != null) {
            if (mData != null) {
                for (Iterator<ApplicantsUserEntity> iterator = mData.iterator();
                     iterator.hasNext(); ) {
                    if (iterator.next().getUserId() == data.getUserId()) {
                        iterator.remove();
                        break;
                    }
                }
            } else {
                // The first entry with no list held starts a new mutable list.
                mData = new ArrayList<>();
            }
            mData.add(data);
            notify(size);
        }
    }
    /***
     * 移除一条连麦申请数据
     * @param data
     * @return true 移除成功
     */
    public boolean removeData(ApplicantsUserEntity data) {
        int size = getItemCount();
        boolean result = false;
        // Matches on user ID, not on object identity, and stops at the first match; notify runs
        // only when something was removed.
        if (data != null && mData != null) {
            for (Iterator<ApplicantsUserEntity> iterator = mData.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getUserId() == data.getUserId()) {
                    iterator.remove();
                    result = true;
                    break;
                }
            }
            if (result) {
                notify(size);
            }
        }
        return result;
    }

    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }
        View view = mInflater.inflate(R.layout.item_voice_seats_request_list, parent, false);
        return new Holder(view, hasManagePermission);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        try {
            // A missing list gives null, which the holder skips; an index outside the list is
            // ignored and the row keeps what it showed last.
            ApplicantsUserEntity data = mData == null ? null : mData.get(position);
            holder.setData(data, hasManagePermission);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Non-static so its click handler can call the adapter's forwarding methods.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private ImageView voiceSeatsRequestList_civ_avatar;
        private BaseTextView voiceSeatsRequestList_btv_nickname;
        private BaseTextView voiceSeatsRequestList_btv_allow;
        private BaseTextView voiceSeatsRequestList_btv_denied;

        /**
         * Each holder builds its own avatar options, with the default head image as fallback.
         */
        private final DisplayImageOptions mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();

        public Holder(View itemView, boolean hasManagePermission) {
            super(itemView);
            bindView(itemView, hasManagePermission);
        }

        private void bindView(View itemView, boolean hasManagePermission) {
            voiceSeatsRequestList_civ_avatar = itemView.findViewById(R.id.voiceSeatsRequestList_civ_avatar);
            voiceSeatsRequestList_btv_nickname = itemView.findViewById(R.id.voiceSeatsRequestList_btv_nickname);
            voiceSeatsRequestList_btv_allow = itemView.findViewById(R.id.voiceSeatsRequestList_btv_allow);
            voiceSeatsRequestList_btv_denied = itemView.findViewById(R.id.voiceSeatsRequestList_btv_denied);
            // Sets visibility once at creation; setData sets it again on every bind.
            if (hasManagePermission) {
                voiceSeatsRequestList_btv_allow.setVisibility(View.VISIBLE);
                voiceSeatsRequestList_btv_denied.setVisibility(View.VISIBLE);
            } else {
                voiceSeatsRequestList_btv_allow.setVisibility(View.GONE);
                voiceSeatsRequestList_btv_denied.setVisibility(View.GONE);
            }
            // mClickListener is already assigned here because field initializers run right after
            // super(itemView), before bindView is called.
            voiceSeatsRequestList_civ_avatar.setOnClickListener(mClickListener);
            voiceSeatsRequestList_btv_allow.setOnClickListener(mClickListener);
            voiceSeatsRequestList_btv_denied.setOnClickListener(mClickListener);
        }

        void setData(ApplicantsUserEntity data, boolean hasPermission) {
            if (data == null) {
                return;
            }
            // The tag sits on itemView, not on the buttons, so all three click targets resolve to
            // this row's entity.
            itemView.setTag(data);
            voiceSeatsRequestList_btv_nickname.setText(data.getNickname());
            ImageLoader.ins().displayImage(data.getPortrait(), voiceSeatsRequestList_civ_avatar, mAvatarOptions);
            if (hasPermission) {
                voiceSeatsRequestList_btv_allow.setVisibility(View.VISIBLE);
                voiceSeatsRequestList_btv_denied.setVisibility(View.VISIBLE);
            } else {
                voiceSeatsRequestList_btv_allow.setVisibility(View.GONE);
                voiceSeatsRequestList_btv_denied.setVisibility(View.GONE);
            }
        }

        private final View.OnClickListener mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Reads the row's tag, so a row that has never been bound with data ignores taps.
                Object tag = itemView.getTag();
                if (tag instanceof ApplicantsUserEntity) {
                    ApplicantsUserEntity data = (ApplicantsUserEntity) tag;
                    switch (v.getId()) {
                        case R.id.voiceSeatsRequestList_civ_avatar:
                            onUserAvatarClicked(data);
                            break;
                        case R.id.voiceSeatsRequestList_btv_allow:
                            onAllowRequestClicked(data);
                            break;
                        case R.id.voiceSeatsRequestList_btv_denied:
                            onDeniedRequestClicked(data);
                            break;
                    }
                }
            }
        };
    }

    /**
     * These forwarding methods drop the event while no listener is set.
     */
    private void onUserAvatarClicked(BaseUserEntity data) {
        if (mListener != null) {
            mListener.onUserAvatarClicked(data);
        }
    }

    private void onAllowRequestClicked(ApplicantsUserEntity data) {
        if (mListener != null) {
            mListener.onAllowRequestClicked(data);
        }
    }

    private void onDeniedRequestClicked(ApplicantsUserEntity data) {
        if (mListener != null) {
            mListener.onDeniedRequestClicked(data);
        }
    }

    /**
     * Avatar taps pass the base user type, while allow and deny taps pass the applicant entity.
     */
    public interface AdapterListener {

        void onUserAvatarClicked(BaseUserEntity data);

        void onAllowRequestClicked(ApplicantsUserEntity data);

        void onDeniedRequestClicked(ApplicantsUserEntity data);

    }
}
