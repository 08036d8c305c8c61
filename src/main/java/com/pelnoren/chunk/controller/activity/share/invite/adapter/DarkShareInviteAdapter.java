/*
 * Binds invite rows for the dark theme. Each FriendsInfo row shows a family group, a VIP group or
 * a single user, and binding picks the avatar, name and badges for that kind. The invite button
 * carries the friend as its tag only when the friend is not yet selected, so the shared click
 * listener forwards invite taps only for those rows. Avatar taps open the user panel through the
 * base class.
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

public class DarkShareInviteAdapter extends ShareInviteAdapter {

    /**
     * Shown beside the nickname of online users only.
     */
    private final Drawable mOnlineStatusOfGreenDrawable;

    /**
     * Gives circular avatars with a default head image; all rows share these options.
     */
    private final DisplayImageOptions options;

    /**
     * Controls user level badges. The initial true is always overwritten by the constructors.
     */
    private boolean hasShowUserLevelView = true;

    public DarkShareInviteAdapter(Context context, boolean hasShowUserInvitationView, boolean showTopView, boolean hasShowUserLevelView) {
        super(context, hasShowUserInvitationView, showTopView);
        this.hasShowUserLevelView = hasShowUserLevelView;
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
        mOnlineStatusOfGreenDrawable = ContextCompat.getDrawable(context, R.drawable.circle_point_green);
    }

    /**
     * Passes false for the invitation view flag.
     */
    public DarkShareInviteAdapter(Context context, boolean showTopView, boolean hasShowUserLevelView) {
        this(context, false, showTopView, hasShowUserLevelView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DarkShareInviteAdapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_dark_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type check makes binding skip any holder that is not a dark row holder.
        if (holder instanceof DarkShareInviteAdapterViewHolder) {
            DarkShareInviteAdapterViewHolder h = (DarkShareInviteAdapterViewHolder) holder;
            h.onBindUI(getItem(position), hasShowUserLevelView);
        }
    }

    class DarkShareInviteAdapterViewHolder extends RecyclerView.ViewHolder {

        private final BaseTextView invitationView;
        private final NicknameView user_name;
        private final UserLevelView userLevelView;
        private final ImageView user_head;
        private final View leftTextView;
        private final FamilyNameplateView familyNameplateView;
        private final BaseTextView groupTypeFlag;

        private final View mRootView;

        /**
         * Listeners are set once per holder. Which friend a click refers to is read from view tags
         * that onBindUI sets, so a recycled holder acts on the row it currently shows.
         */
        DarkShareInviteAdapterViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            invitationView = (BaseTextView) itemView.findViewById(R.id.invitationView);
            userLevelView = itemView.findViewById(R.id.userLevelView);

            leftTextView = itemView.findViewById(R.id.leftTextView);
            user_head = (ImageView) itemView.findViewById(R.id.user_head);
            user_head.setOnClickListener(onBaseClickListener);
            invitationView.setOnClickListener(onBaseClickListener);
            user_name = (NicknameView) itemView.findViewById(R.id.user_name);
            familyNameplateView = itemView.findViewById(R.id.familyNameplateView);
            groupTypeFlag = (BaseTextView) itemView.findViewById(R.id.groupTypeFlag);

            itemView.setTag(this);
        }

        /**
         * Tags the avatar and the left text with the row's FriendsInfo under the friendInfo key so
         * clicks can find it. Family groups show the nameplate with the group's level, text and
         * id. VIP groups show only the type flag. User rows show the portrait, the online icon and
         * a level badge.
         */
        void onBindUI(FriendsInfo friendInfo, boolean hasShowUserLevel) {
            leftTextView.setTag(R.id.friendInfo, friendInfo);
            user_head.setTag(R.id.friendInfo, friendInfo);
            int backgroundColor = R.color.color_1e1c22;
            if(friendInfo != null) {
                AbsChatGroupEntity chatGroup = friendInfo.getChatGroup();
                if(chatGroup != null) {
                    if(chatGroup instanceof FamilyChatGroupEntity) {
                        FamilyChatGroupEntity familyChatGroup = (FamilyChatGroupEntity) chatGroup;
                        ImageLoader.ins().displayImage(familyChatGroup.getCover(), user_head, options);
                        user_name.setNickname(familyChatGroup.getName(), null, 0f);
                        user_name.setExtraIcon(null);

                        userLevelView.setVisibility(View.GONE);
                        familyNameplateView.setVisibility(View.VISIBLE);
                        groupTypeFlag.setVisibility(View.GONE);

                        familyNameplateView.loadResById(familyChatGroup.getLevel(), familyChatGroup.getNameplateText(), familyChatGroup.getNameplateID());
                    } else if(chatGroup instanceof VIPChatGroupEntity) {
                        VIPChatGroupEntity vipChatGroup = (VIPChatGroupEntity) chatGroup;
                        ImageLoader.ins().displayImage(vipChatGroup.getCover(), user_head, options);
                        user_name.setNickname(vipChatGroup.getName(), null, 0f);
                        user_name.setExtraIcon(null);

                        userLevelView.setVisibility(View.GONE);
                        familyNameplateView.setVisibility(View.GONE);
                        groupTypeFlag.setVisibility(View.VISIBLE);
                    }
                } else {
                    familyNameplateView.setVisibility(View.GONE);
                    groupTypeFlag.setVisibility(View.GONE);
                    ImageLoader.ins().displayImage(friendInfo.getPortrait(), user_head, options);
                    user_name.setNickname(friendInfo);
                    if(friendInfo.isOnline()) {
                        user_name.setExtraIcon(mOnlineStatusOfGreenDrawable);
                    } else {
                        user_name.setExtraIcon(null);
                    }

                    // Shows the badge only when badges are enabled and the level is non-zero:
                    // level 0 hides it, and level 5 shows 5.
                    if(hasShowUserLevel) {
                        int userLevel = friendInfo.getLevel();
                        if (userLevel == 0) {
                            userLevelView.setVisibility(View.GONE);
                        } else {
                            userLevelView.setUserLevel(userLevel);
                            userLevelView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        userLevelView.setVisibility(View.GONE);
                    }
                }

                // A selected friend gets a null tag, so taps on its button are ignored, and it
                // also gets the already-invited text and background.
                if(friendInfo.isSelected()) {
                    invitationView.setText(R.string.private_chat_invitation_already_btn_text);
                    invitationView.setTag(null);
                    invitationView.setBackgroundResource(R.drawable.snatch_sing_match_share_party_invited_button);
                } else {
                    invitationView.setText(R.string.private_chat_invitation_btn_text);
                    invitationView.setTag(friendInfo);
                    invitationView.setBackgroundResource(R.drawable.snatch_sing_room_judges_add_button);
                }
                // When top rows are enabled, top friends get a lighter background; otherwise every
                // row gets the base color.
                if(showTopView) {
                    mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.getContext(), friendInfo.isTop() ? R.color.color_2a282f : R.color.color_1e1c22));
                } else {
                    mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.getContext(), R.color.color_1e1c22));
                }
            } else {
                // A null row resets only the level view and the background.
                userLevelView.setUserLevel(0);
                mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.getContext(), backgroundColor));
            }
        }
    }

    /**
     * Shared by all holders. Invite taps go out only when a callback is set and the button carries
     * a FriendsInfo tag. Avatar taps read the friend from the friendInfo tag key and open the user
     * panel.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.invitationView) {
                if(mInvitationClickEvent != null) {
                    Object tag = view.getTag();
                    if(tag instanceof FriendsInfo) {
                        mInvitationClickEvent.onClick(view, (FriendsInfo) tag);
                    }
                }
            } else if(id == R.id.user_head) {
                Object tag = view.getTag(R.id.friendInfo);
                if (tag instanceof FriendsInfo) {
                    showUsePanel(((FriendsInfo) tag));
                }
            }
        }
    };
}
