/*
 * Inflates one white row layout and binds each FriendsInfo either as a person or as a chat group.
 * Rows carry their entry in view tags. A single click listener shared by all holders reads those
 * tags to call the invitation callback or open the user panel. The invite button's text, tag and
 * colours follow the entry's selected flag. When showTopView is set, the row background follows
 * the pinned flag.
 */
package com.pelnoren.chunk.controller.activity.share.invite.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.widget.FamilyNameplateView;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

public class WhiteShareInviteAdapter extends ShareInviteAdapter {
    /**
     * Built once from the default head drawable with a circular displayer, and shared by every
     * avatar and cover load.
     */
    private final DisplayImageOptions options;
    /**
     * Loaded once and reused as the nickname's extra icon for every online friend.
     */
    private final Drawable mOnlineStatusOfGreenDrawable;
    private boolean hasShowUserLevelView = true;

    public WhiteShareInviteAdapter(Context context, boolean showTopView, boolean hasShowUserLevelView) {
        this(context, false, showTopView, hasShowUserLevelView);
    }

    public WhiteShareInviteAdapter(Context context, boolean isSearch, boolean showTopView, boolean hasShowUserLevelView) {
        super(context, isSearch, showTopView);
        this.hasShowUserLevelView = hasShowUserLevelView;
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer()).build();
        mOnlineStatusOfGreenDrawable = ContextCompat.getDrawable(context, R.drawable.circle_point_green);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        return new WhiteShareInviteAdapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_white_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof WhiteShareInviteAdapterViewHolder) {
            FriendsInfo friendsInfo = getItem(position);
            ((WhiteShareInviteAdapterViewHolder) holder).onBindUI(friendsInfo, hasShowUserLevelView);
        }
    }

    /**
     * One listener serves all rows. It finds the entry through the clicked view's tag rather than
     * an adapter position, so it still points at the right entry after topFriend reorders the
     * list.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.invitationView:
                    // The invite button carries a FriendsInfo tag only while its entry is not
                    // selected, so clicks on an already invited row reach no callback.
                    if (mInvitationClickEvent != null) {
                        Object tag = view.getTag();
                        if (tag instanceof FriendsInfo) {
                            mInvitationClickEvent.onClick(view, (FriendsInfo) tag);
                        }
                    }
                    break;
                case R.id.iv_topView:
                    if (mInvitationClickEvent != null) {
                        Object tag = view.getTag();
                        if (tag instanceof FriendsInfo) {
                            mInvitationClickEvent.onTopClick((FriendsInfo) tag);
                        }
                    }
                    break;

                // The avatar uses the keyed tag R.id.friendInfo set in onBindUI, separate from the
                // invite button's plain tag.
                case R.id.user_head:
                    Object tag = view.getTag(R.id.friendInfo);
                    if (tag instanceof FriendsInfo) {
                        showUsePanel((FriendsInfo) tag);
                    }
                    break;

            }
        }
    };

    class WhiteShareInviteAdapterViewHolder extends RecyclerView.ViewHolder {
        private final BaseTextView invitationView;
        private final UserLevelView userLevelView;
        private final ImageView user_head;
        private final BaseTextView groupTypeFlag;
        private final NicknameView user_name;
        private final View leftTextView;
        private final FamilyNameplateView familyNameplateView;
        private final View itemView;

        /**
         * Views are looked up once per holder. Only the invite button and the avatar get the
         * shared click listener.
         */
        WhiteShareInviteAdapterViewHolder(View itemView) {
            super(itemView);
            invitationView = itemView.findViewById(R.id.invitationView);
            invitationView.setOnClickListener(onBaseClickListener);
            userLevelView = itemView.findViewById(R.id.userLevelView);
            leftTextView = itemView.findViewById(R.id.leftTextView);
            user_head = itemView.findViewById(R.id.user_head);
            user_head.setOnClickListener(onBaseClickListener);
            user_name = itemView.findViewById(R.id.user_name);
            familyNameplateView = itemView.findViewById(R.id.familyNameplateView);
            groupTypeFlag = itemView.findViewById(R.id.groupTypeFlag);
            // Stores the holder on its row view.
            itemView.setTag(this);
            this.itemView = itemView;
        }

        void onBindUI(FriendsInfo friendsInfo, boolean hasShowUserLevelView) {
            // Keyed tags are written before the null check, so a null entry also clears what an
            // earlier bind stored.
            leftTextView.setTag(R.id.friendInfo, friendsInfo);
            user_head.setTag(R.id.friendInfo, friendsInfo);
            // Holds a colour resource id, not a position. It stays white unless the row is pinned
            // and showTopView is set.
            int itemViewPosition = R.color.white;
            if (friendsInfo != null) {
                AbsChatGroupEntity chatGroup = friendsInfo.getChatGroup();
                // Group rows show the cover and group name with no online icon and no user level.
                // A family group adds its level nameplate, while a VIP group shows the type flag
                // instead.
                if (chatGroup != null) {
                    if (chatGroup instanceof FamilyChatGroupEntity) {
                        FamilyChatGroupEntity groupEntity = (FamilyChatGroupEntity) chatGroup;
                        ImageLoader.ins().displayImage(groupEntity.getCover(), user_head, options);
                        user_name.setNickname(groupEntity.getName(), null, 0);
                        user_name.setExtraIcon(null);
                        userLevelView.setVisibility(View.GONE);
                        familyNameplateView.setVisibility(View.VISIBLE);
                        familyNameplateView.loadResById(groupEntity.getLevel(),groupEntity.getNameplateText(),groupEntity.getNameplateID());
                        groupTypeFlag.setVisibility(View.GONE);
                    } else if (chatGroup instanceof VIPChatGroupEntity) {
                        VIPChatGroupEntity groupEntity = (VIPChatGroupEntity) chatGroup;
                        ImageLoader.ins().displayImage(groupEntity.getCover(), user_head, options);
                        user_name.setNickname(groupEntity.getName(), null, 0);
                        user_name.setExtraIcon(null);
                        userLevelView.setVisibility(View.GONE);
                        familyNameplateView.setVisibility(View.GONE);
                        groupTypeFlag.setVisibility(View.VISIBLE);
                    }
                } else {
                    familyNameplateView.setVisibility(View.GONE);
                    groupTypeFlag.setVisibility(View.GONE);
                    ImageLoader.ins().displayImage(friendsInfo.getPortrait(), user_head, options);
                    user_name.setNickname(friendsInfo);
                    // The green dot is cleared for offline friends because holders are reused and
                    // may still show it from an earlier row.
                    if (friendsInfo.isOnline()) {
                        user_name.setExtraIcon(mOnlineStatusOfGreenDrawable);
                    } else {
                        user_name.setExtraIcon(null);
                    }
                    // A friend at level 12 shows 12 only when the adapter was built with
                    // hasShowUserLevelView true. Level 0 always hides the view.
                    if (hasShowUserLevelView) {
                        int level = friendsInfo.getLevel();
                        if (level == 0) {
                            userLevelView.setVisibility(View.GONE);
                        } else {
                            userLevelView.setUserLevel(level);
                            userLevelView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        userLevelView.setVisibility(View.GONE);
                    }
                }
                // An invited row shows the text stored in unselected and drops its tag. An
                // uninvited row shows selected and carries the entry for the click listener.
                if (friendsInfo.isSelected()) { //已邀请
                    invitationView.setText(unselected);
                    invitationView.setTag(null);
                    invitationView.setBackgroundResource(R.drawable.shape_soild_transparent_stroke_50b_button);
                    invitationView.setTextColor(ContextCompat.getColor(invitationView.getContext(), R.color.design_50b));
                } else {//未邀请
                    invitationView.setTag(friendsInfo);
                    invitationView.setText(selected);
                    invitationView.setBackgroundResource(R.drawable.shape_soild_transparent_stroke_main_v2_button);
                    invitationView.setTextColor(ContextCompat.getColor(invitationView.getContext(), R.color.design_main_v2));
                }
                // Each bound entry gets an explicit background, so a reused row never keeps the
                // grey from an earlier pinned entry.
                if (showTopView) {
                    if (friendsInfo.isTop()) { //置顶
                        itemViewPosition = R.color.color_f4f4f4;
                    }
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), itemViewPosition));
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                }
            } else {
                // A null entry passes level 0 to the level view and falls back to the white
                // background.
                userLevelView.setUserLevel(0);
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), itemViewPosition));
            }
        }
    }
}
