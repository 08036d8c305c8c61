/*
 * Binds one recommended normal voice room card, showing the owner avatar, name and code, its
 * closed, locked or open state, the member count and an optional localized room tag. The
 * constructor looks up every child view once, sets the card background and the bold count font.
 * bindData stores the item as the tag of rootView; getTag reads it back, and
 * onViewAttachedToWindow uses it to pass family info to the base holder. When the item has no room
 * of its own but belongs to the current user, a create-my-room text replaces the room view.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

/**
 * 语音聊天室 普通房
 */
public class RoomRecommendNormalRoomViewHolder extends BaseRoomHaveFamilySvgViewHolder {

    /**
     * The owner avatar loading options are built once per holder from the public_default_head
     * drawable and reused on every bind.
     */
    private final DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).build();
    private final View rootView;//内嵌所有子view的根view
    private final View roomView;
    private final BaseTextView tvCreateMyRoom;
    private final BaseTextView tvRoomTagView;
    private final ImageView ivActivity;
    private final TextView tvActivity;
    private final BaseTextView btRoomName;
    private final BaseTextView btRoomCode;

    private final BaseTextView tvRoomTag;
    private final ImageView userAvatarRoomOwnerImg;

    private final BaseTextView onlineNumber;
    private final ImageView ivOnline;
    private final ImageView ivRoomLimitedIcon;
    private final BaseTextView lockRoomOnlineNumber;

    private final ImageView imgTagMe;

    private final OnBaseClickListener mOnBaseClickListener;

    /**
     * The listener is kept so each bind attaches it to rootView; the 17f is passed to the base
     * holder unchanged.
     */
    public RoomRecommendNormalRoomViewHolder(View itemView, OnBaseClickListener mOnBaseClickListener) {
        super(itemView, 17f);
        this.mOnBaseClickListener = mOnBaseClickListener;
        rootView = itemView.findViewById(R.id.rootView);
        roomView = itemView.findViewById(R.id.roomView);
        tvRoomTagView = itemView.findViewById(R.id.tvRoomTagView);
        ivActivity = itemView.findViewById(R.id.ivActivity);
        tvActivity = itemView.findViewById(R.id.tvActivity);
        btRoomName = itemView.findViewById(R.id.btRoomName);
        btRoomCode = itemView.findViewById(R.id.btRoomCode);
        tvRoomTag = itemView.findViewById(R.id.tvRoomTag);
        userAvatarRoomOwnerImg = itemView.findViewById(R.id.userAvatarRoomOwnerImg);

        onlineNumber = itemView.findViewById(R.id.onlineNumber);
        ivOnline = itemView.findViewById(R.id.ivOnline);

        lockRoomOnlineNumber = itemView.findViewById(R.id.lockRoomOnlineNumber);
        ivRoomLimitedIcon = itemView.findViewById(R.id.ivRoomLimitedIcon);

        imgTagMe = itemView.findViewById(R.id.imgTagMe);
        tvCreateMyRoom = itemView.findViewById(R.id.tvCreateMyRoom);

        getSvgHolder().setBackgroundResource(R.drawable.shape_gradient_84434a_211919_stroke_84434a_w1_angle_f45_radius_15dp);

        Context context = itemView.getContext();
        if(context != null) {
            // The bold asset font goes only to the open-room member count, and is skipped when
            // there is no context or count view.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Kelson Sans Bold.ttf");
            if (typeface != null && onlineNumber != null) {
                onlineNumber.setTypeface(typeface);
            }
        }
    }

    /**
     * Returns the item set by bindData, or null before the first bind; the cast relies on bindData
     * being the only place that sets rootView's tag.
     */
    public SongHomeRecEntity getTag() {
        if(rootView != null && rootView.getTag() != null) {
            return (SongHomeRecEntity)rootView.getTag();
        }
        return null;
    }

    void bindData(SongHomeRecEntity item) {
        rootView.setOnClickListener(mOnBaseClickListener);
        // The tag is set before branching, so click handling can reach the item in every case,
        // including the create-my-room card.
        rootView.setTag(item);
        if (item.assertSelfNonNull()) {
            // The create prompt and activity badge are hidden first, because a reused holder may
            // still show them from an earlier item.
            tvCreateMyRoom.setVisibility(View.GONE);
            roomView.setVisibility(View.VISIBLE);
            ivActivity.setVisibility(View.GONE);
            tvActivity.setVisibility(View.GONE);
            BaseUserEntity owner = item.getOwner();
            // Name, code and avatar are filled only when an owner is present; without one, only
            // the avatar is hidden.
            if(owner != null) {
                btRoomName.setText(item.getName());
                btRoomCode.setText(String.valueOf(item.getRoomCode()));
                userAvatarRoomOwnerImg.setVisibility(View.VISIBLE);
                ImageLoader.ins().displayImage(owner.getPortrait(), userAvatarRoomOwnerImg, options);
            } else {
                userAvatarRoomOwnerImg.setVisibility(View.GONE);
            }

            boolean isClosed = item.isClosed();
            // Each of the three branches sets every count and limit view, so no state is left over
            // from a previously bound item.
            if (isClosed) {
                onlineNumber.setVisibility(View.GONE);
                ivOnline.setVisibility(View.GONE);
                lockRoomOnlineNumber.setVisibility(View.GONE);
                ivRoomLimitedIcon.setVisibility(View.VISIBLE);
            } else if(item.hasPassword()) {
                onlineNumber.setVisibility(View.GONE);
                ivOnline.setVisibility(View.GONE);
                lockRoomOnlineNumber.setVisibility(View.VISIBLE);
                ivRoomLimitedIcon.setVisibility(View.VISIBLE);
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_white_48);
                lockRoomOnlineNumber.setText(lockRoomOnlineNumber.getResources().getString(R.string.voice_room_online_number, item.getMemberNum()));
            } else {
                onlineNumber.setVisibility(View.VISIBLE);
                ivOnline.setVisibility(View.VISIBLE);
                lockRoomOnlineNumber.setVisibility(View.GONE);
                ivRoomLimitedIcon.setVisibility(View.GONE);
                onlineNumber.setText(String.valueOf(item.getMemberNum()));
                // The activity badge can appear only for an open room, since it was hidden above
                // and only this branch shows it.
                if (item.isInActivity()) {
                    ivActivity.setVisibility(View.VISIBLE);
                    tvActivity.setVisibility(View.VISIBLE);
                }
            }
            // Normal rooms always show the fixed tab_normal_room tag, unlike the singer-duel
            // holder, which builds the tag from play and seat modes.
            tvRoomTagView.setText(R.string.tab_normal_room);

            if(item.isMySelf()) {
                imgTagMe.setVisibility(View.VISIBLE);
            } else {
                imgTagMe.setVisibility(View.GONE);
            }

            bindTagData(item.getRoomTagsEntity());
        } else if(item.isMySelf()){
            imgTagMe.setVisibility(View.VISIBLE);
            tvCreateMyRoom.setVisibility(View.VISIBLE);
            roomView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the tag for a null entity or when findValidText yields no text for the current
     * language; otherwise shows that text.
     */
    private void bindTagData(RoomTagsEntity roomTagsEntity) {
        if(roomTagsEntity == null) {
            tvRoomTag.setVisibility(View.GONE);
            return;
        }
        String roomTagsName = LangManager.instance().findValidText(roomTagsEntity.getNames());
        if(!TextUtils.isEmpty(roomTagsName)) {
            tvRoomTag.setVisibility(View.VISIBLE);
            tvRoomTag.setText(roomTagsName);
        } else {
            tvRoomTag.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes family info from the bound item each time it is called, passing null when nothing
     * has been bound.
     */
    public void onViewAttachedToWindow() {
        SongHomeRecEntity entity = getTag();
        if(entity != null) {
            initFamilyInfo(entity.getFamilyInfo());
        } else {
            initFamilyInfo(null);
        }
    }
}
