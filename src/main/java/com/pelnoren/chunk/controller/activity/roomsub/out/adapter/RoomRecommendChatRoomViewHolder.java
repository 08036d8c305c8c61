/*
 * Binds a SongHomeRecEntity to a home-page card for a chat room, showing the owner avatar, name,
 * code, online count or lock and closed icons, an activity marker and an optional game-box label.
 * As with the guess-song card, bindData stores the entity as the root view's tag and click target,
 * and onViewAttachedToWindow reads it back through getTag to feed initFamilyInfo. The constructor
 * only looks up views, sets the background on the holder from getSvgHolder and applies a bundled
 * font to the online count.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

/**
 * 首页房间
 */

public class RoomRecommendChatRoomViewHolder extends BaseRoomHaveFamilySvgViewHolder {

    /**
     * Built once per holder with the default head drawable and reused for every owner portrait
     * loaded into userAvatarRoomOwnerImg.
     */
    private final DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .setDuplicateLoadUriToDisplay(false)
            .build();

    /**
     * Attached to the root view on each bind; the clicked view's tag then holds the bound entity.
     */
    private final OnBaseClickListener mOnBaseClickListener;

    private final View rootView;
    private final View roomView;
    private final BaseTextView tvRoomTagView;
    private final ImageView ivActivity;
    private final TextView tvActivity;
    private final BaseTextView btRoomName;
    private final BaseTextView btRoomCode;
    private final CircleImageView userAvatarRoomOwnerImg;
    private final com.pelnoren.chunk.app.base.BaseTextView onlineNumber;
    private final ImageView ivOnline;
    private final BaseTextView lockRoomOnlineNumber;
    private final ImageView ivRoomLimitedIcon;
    private final LinearLayout llCreateMyRoom;
    private final ImageView imgTagMe;
    private final BaseTextView tvRoomGameBox;


    public RoomRecommendChatRoomViewHolder(View itemView, OnBaseClickListener listener) {
        super(itemView, 17);
        mOnBaseClickListener = listener;
        rootView = itemView.findViewById(R.id.rootView);
        roomView = itemView.findViewById(R.id.roomView);
        tvRoomTagView = (BaseTextView) itemView.findViewById(R.id.tvRoomTagView);
        ivActivity = (ImageView) itemView.findViewById(R.id.ivActivity);
        tvActivity = (TextView) itemView.findViewById(R.id.tvActivity);
        btRoomName = (BaseTextView) itemView.findViewById(R.id.btRoomName);
        btRoomCode = (BaseTextView) itemView.findViewById(R.id.btRoomCode);
        userAvatarRoomOwnerImg = (CircleImageView) itemView.findViewById(R.id.userAvatarRoomOwnerImg);
        onlineNumber = (BaseTextView) itemView.findViewById(R.id.onlineNumber);
        ivOnline = (ImageView) itemView.findViewById(R.id.ivOnline);
        lockRoomOnlineNumber = (BaseTextView) itemView.findViewById(R.id.lockRoomOnlineNumber);
        ivRoomLimitedIcon = (ImageView) itemView.findViewById(R.id.ivRoomLimitedIcon);
        llCreateMyRoom = (LinearLayout) itemView.findViewById(R.id.llCreateMyRoom);
        imgTagMe = (ImageView) itemView.findViewById(R.id.imgTagMe);
        tvRoomGameBox = (BaseTextView) itemView.findViewById(R.id.tvRoomGameBox);

        getSvgHolder().setBackgroundResource(R.drawable.shape_gradient_424c8e_191a23_stroke_424c8e_w1_angle_f45_radius_15dp);

        //设置字体
        Context context = itemView.getContext();
        // The font asset is loaded per holder construction and applied only to onlineNumber, the
        // count shown for open rooms.
        if (context != null) {
            Typeface onLineNumberTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Kelson Sans Bold.ttf");
            if (onLineNumberTypeface != null && onlineNumber != null) {
                this.onlineNumber.setTypeface(onLineNumberTypeface);
            }
        }
    }

    /**
     * Returns the entity from the last bindData, or null if none was bound yet.
     */
    public SongHomeRecEntity getTag() {
        if (rootView == null || rootView.getTag() == null) return null;
        return (SongHomeRecEntity) rootView.getTag();
    }

    void bindData(SongHomeRecEntity entity) {
        rootView.setOnClickListener(mOnBaseClickListener);
        // The tag set here is what getTag and onViewAttachedToWindow rely on later.
        rootView.setTag(entity);
        if (entity.assertSelfNonNull()) {
            llCreateMyRoom.setVisibility(View.GONE);
            roomView.setVisibility(View.VISIBLE);
            // Activity views are hidden on each bind, so only open rooms flagged as in an activity
            // show them.
            ivActivity.setVisibility(View.GONE);
            tvActivity.setVisibility(View.GONE);
            BaseUserEntity owner = entity.getOwner();
            // Without an owner the avatar view is hidden rather than loaded, so a recycled card
            // never shows an avatar for a room that has no owner.
            if (owner != null) {
                userAvatarRoomOwnerImg.setVisibility(View.VISIBLE);
                ImageLoader.ins().displayImage(owner.getPortrait(), userAvatarRoomOwnerImg, options);
            } else {
                userAvatarRoomOwnerImg.setVisibility(View.GONE);
            }

            // Unlike the guess-song card, nothing is reset above, so each branch sets the count,
            // icon and lock views itself. Closed takes precedence over password, and only an open
            // room shows the plain count and can show the activity marker.
            if (entity.isClosed()) {
                ivOnline.setVisibility(View.GONE);
                lockRoomOnlineNumber.setVisibility(View.GONE);
                ivRoomLimitedIcon.setVisibility(View.VISIBLE);
                onlineNumber.setVisibility(View.GONE);
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_white_48);
            } else if (entity.hasPassword()) {
                lockRoomOnlineNumber.setVisibility(View.VISIBLE);
                ivRoomLimitedIcon.setVisibility(View.VISIBLE);
                ivOnline.setVisibility(View.GONE);
                onlineNumber.setVisibility(View.GONE);
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_white_48);
                lockRoomOnlineNumber.setText(lockRoomOnlineNumber.getResources().getString(R.string.voice_room_online_number, entity.getMemberNum()));
            } else {
                lockRoomOnlineNumber.setVisibility(View.GONE);
                ivRoomLimitedIcon.setVisibility(View.GONE);
                onlineNumber.setVisibility(View.VISIBLE);
                ivOnline.setVisibility(View.VISIBLE);
                onlineNumber.setText(String.valueOf(entity.getMemberNum()));
                if (entity.isInActivity()) {
                    ivActivity.setVisibility(View.VISIBLE);
                    tvActivity.setVisibility(View.VISIBLE);
                }
            }
            btRoomName.setText(entity.getName());
            btRoomCode.setText(String.valueOf(entity.getRoomCode()));

            // The game-box label appears only when findValidText returns non-empty text for the
            // entity's classification; otherwise it is hidden.
            String gameBoxClassify = LangManager.instance().findValidText(entity.getGameBoxClassify());
            if (!TextUtils.isEmpty(gameBoxClassify)) {
                tvRoomGameBox.setVisibility(View.VISIBLE);
                tvRoomGameBox.setText(gameBoxClassify);
            } else {
                tvRoomGameBox.setVisibility(View.GONE);
            }

            // The tag text is fixed here rather than looked up from the play mode.
            tvRoomTagView.setText(R.string.chat_start_chat);

            // Both branches set the marker so a recycled card never keeps the previous room's
            // value.
            if (entity.isMySelf()) {
                imgTagMe.setVisibility(View.VISIBLE);
            } else {
                imgTagMe.setVisibility(View.GONE);
            }

        } else {
            if (entity.isMySelf()) { //供给房主查看
                llCreateMyRoom.setVisibility(View.VISIBLE);
                roomView.setVisibility(View.GONE);
                imgTagMe.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Family info is rebound on every attach from the stored tag, or cleared with null when no
     * entity was bound.
     */
    public void onViewAttachedToWindow() {
        SongHomeRecEntity songHomeRecEntity = getTag();
        if (songHomeRecEntity != null) {
            initFamilyInfo(songHomeRecEntity.getFamilyInfo());
        } else {
            initFamilyInfo(null);
        }
    }

}
