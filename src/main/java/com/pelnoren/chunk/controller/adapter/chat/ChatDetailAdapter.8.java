package com.pelnoren.chunk.controller.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpRelationChangeMessage;
import com.pelnoren.chunk.app.im.message.PrivateGroupInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateRoomCollectPartyInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateVoiceCollectPartyInvitationMessage;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.party.R;

public class ChatDetailAdapter extends BaseRecyclerViewAdapter<ChatDetailAdapter.AbsInnerHolder> {

    private final OnBaseClickListener mClickListener;
    private final OnBaseLongClickListener mLongClickListener;

    private final DisplayImageOptions mDisplayImageOptionsOfItemSingerAvatar;
    private final DisplayImageOptions mAccompanyGroupShareCover;
    private final DisplayImageOptions mCpInviteMementoOptions;
    private final DisplayImageOptions mGroupCoverOptions;


    /**
     * Card for an accompaniment group share sent by the current user. It shows the name, beat and
     * collect counts, the cover, and the sharing user.
     */
    private class AccompanyGroupShareSendViewHolder extends AbsInnerHolder {
        private final View accompanyContentLayout;
        private final ImageView imgAccompanyGroupImage;
        private final BaseTextView tvAccompanyGroupName;
        private final BaseTextView tvAccompanyNum;
        private final BaseTextView tvAccompanyGroupCollectCount;
        private final CircleImageView imgAccompanyGroupFrom;
        private final BaseTextView tvAccompanyGroupFromName;

        AccompanyGroupShareSendViewHolder(View v) {
            super(v);
            accompanyContentLayout = itemView.findViewById(R.id.accompany_content_layout);
            // Listeners go on the content layout rather than the whole item, so only the card area
            // reacts to taps.
            accompanyContentLayout.setOnClickListener(mClickListener);
            accompanyContentLayout.setOnLongClickListener(mLongClickListener);
            imgAccompanyGroupImage = (ImageView) itemView.findViewById(R.id.imgAccompanyGroupImage);
            // Clips the cover to the view's outline, so images follow the shape of the view's
            // background.
            imgAccompanyGroupImage.setClipToOutline(true);
            tvAccompanyGroupName = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupName);
            tvAccompanyNum = (BaseTextView) itemView.findViewById(R.id.tvAccompanyNum);
            tvAccompanyGroupCollectCount = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupCollectCount);
            imgAccompanyGroupFrom = (CircleImageView) itemView.findViewById(R.id.imgAccompanyGroupFrom);
            tvAccompanyGroupFromName = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupFromName);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            // The tag carries the message so the shared click and long-click listeners can find
            // which message was tapped.
            accompanyContentLayout.setTag(message);
            // Cast without an instanceof check. A message of any other type bound to this holder
            // throws ClassCastException, unlike the receive holder, which skips it.
            PrivateAccompanyGroupShareMessage mMessage = (PrivateAccompanyGroupShareMessage) message;
            tvAccompanyGroupName.setText(mMessage.getName());
            // Quantity is clamped to at least 1, so a zero or negative count selects the
            // singular-or-above plural form. The real count is still passed as the format
            // argument. For example, a count of 0 selects the form for 1 but prints 0.
            tvAccompanyNum.setText(tvAccompanyGroupName.getContext()
                    .getResources()
                    .getQuantityString(R.plurals.local_song_num,
                            Math.max(1, mMessage.getBeatNum()),
                            mMessage.getBeatNum()));
            tvAccompanyGroupCollectCount.setText(tvAccompanyGroupName.getContext()
                    .getResources()
                    .getQuantityString(R.plurals.share_accompany_group_collect_count,
                            Math.max(1, mMessage.getCollectNum()),
                            mMessage.getCollectNum()));
            // An empty or null cover shows the bundled default image rather than asking the loader
            // for an empty URL.
            if (TextUtils.isEmpty(mMessage.getCover())) {
                imgAccompanyGroupImage.setImageResource(R.drawable.library_group_img_default);
            } else {
                ImageLoader.ins().displayImage(mMessage.getCover(), imgAccompanyGroupImage, mAccompanyGroupShareCover);
            }
            ImageLoader.ins().displayImage(mMessage.getGroupUserAvatar(), imgAccompanyGroupFrom, mDisplayImageOptionsOfItemSingerAvatar);
            tvAccompanyGroupFromName.setText(mMessage.getGroupUserName());
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * Received twin of the send share holder. It does not override isSend, so it uses the base
     * implementation.
     */
    private class AccompanyGroupShareReceiveViewHolder extends AbsInnerHolder {
        private final View accompanyContentLayout;
        private final ImageView imgAccompanyGroupImage;
        private final BaseTextView tvAccompanyGroupName;
        private final BaseTextView tvAccompanyNum;
        private final BaseTextView tvAccompanyGroupCollectCount;
        private final CircleImageView imgAccompanyGroupFrom;
        private final BaseTextView tvAccompanyGroupFromName;

        AccompanyGroupShareReceiveViewHolder(View v) {
            super(v);
            accompanyContentLayout = itemView.findViewById(R.id.accompany_content_layout);
            accompanyContentLayout.setOnClickListener(mClickListener);
            accompanyContentLayout.setOnLongClickListener(mLongClickListener);
            imgAccompanyGroupImage = (ImageView) itemView.findViewById(R.id.imgAccompanyGroupImage);
            imgAccompanyGroupImage.setClipToOutline(true);
            tvAccompanyGroupName = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupName);
            tvAccompanyNum = (BaseTextView) itemView.findViewById(R.id.tvAccompanyNum);
            tvAccompanyGroupCollectCount = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupCollectCount);
            imgAccompanyGroupFrom = (CircleImageView) itemView.findViewById(R.id.imgAccompanyGroupFrom);
            tvAccompanyGroupFromName = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupFromName);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            accompanyContentLayout.setTag(message);
            // Binding is skipped for other message types. The tag is still set, so listeners still
            // see the message.
            if (message instanceof PrivateAccompanyGroupShareMessage) {
                PrivateAccompanyGroupShareMessage mMessage = (PrivateAccompanyGroupShareMessage) message;
                tvAccompanyGroupName.setText(mMessage.getName());
                tvAccompanyNum.setText(tvAccompanyGroupName.getContext()
                        .getResources()
                        .getQuantityString(R.plurals.local_song_num,
                                Math.max(1, mMessage.getBeatNum()),
                                mMessage.getBeatNum()));
                tvAccompanyGroupCollectCount.setText(tvAccompanyGroupName.getContext()
                        .getResources()
                        .getQuantityString(R.plurals.share_accompany_group_collect_count,
                                Math.max(1, mMessage.getCollectNum()),
                                mMessage.getCollectNum()));
                if (TextUtils.isEmpty(mMessage.getCover())) {
                    imgAccompanyGroupImage.setImageResource(R.drawable.library_group_img_default);
                } else {
                    ImageLoader.ins().displayImage(mMessage.getCover(), imgAccompanyGroupImage, mAccompanyGroupShareCover);
                }
                ImageLoader.ins().displayImage(mMessage.getGroupUserAvatar(), imgAccompanyGroupFrom, mDisplayImageOptionsOfItemSingerAvatar);
                tvAccompanyGroupFromName.setText(mMessage.getGroupUserName());
            }
        }
    }

    /**
     * Received CP invite card. Only the memento image is bound from the message. The card view
     * carries the message as its tag for the listeners.
     */
    private class CpInviteViewHolder extends AbsInnerHolder {
        private final ImageView inviteCard;
        private final ImageView mementoSliceIv;

        CpInviteViewHolder(View v) {
            super(v);
            inviteCard = v.findViewById(R.id.inviteCard);
            inviteCard.setOnClickListener(mClickListener);
            inviteCard.setOnLongClickListener(mLongClickListener);
            mementoSliceIv = v.findViewById(R.id.mementoSliceIv);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            // The tag is set only for a matching message, so a recycled holder bound to another
            // type keeps the old tag.
            if (message instanceof PrivateCpInviteMessage) {
                inviteCard.setTag(message);
                PrivateCpInviteMessage cpInviteMessage = (PrivateCpInviteMessage) message;
                ImageLoader.ins().displayImage(cpInviteMessage.getMementoSliceImage(), mementoSliceIv, mCpInviteMementoOptions);
            }
        }

        @Override
        protected boolean isSend() {
            return false;
        }
    }

    /**
     * Same layout binding as the received invite card; it differs only in reporting itself as
     * sent.
     */
    private class CpInviteSendViewHolder extends CpInviteViewHolder {
        CpInviteSendViewHolder(View v) {
            super(v);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * Shows either the accept card (reason 2) or a text hint for reasons 1, 3 and 4. Any other
     * reason leaves the hint empty.
     */
    private class CpRelationChangeViewHolder extends AbsInnerHolder {
        private final View cpAcceptLayout;
        private final TextView cpRelationHintTv;
        private final boolean isReceived;

        /**
         * received is stored so reasons 1 and 4 can choose wording by message direction. Note that
         * the send subclass also passes false.
         */
        CpRelationChangeViewHolder(View v, boolean received) {
            super(v);
            isReceived = received;
            cpAcceptLayout = v.findViewById(R.id.cpAcceptLayout);
            cpRelationHintTv = v.findViewById(R.id.cpRelationHintTv);
            cpAcceptLayout.setOnClickListener(mClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            if (message instanceof PrivateCpRelationChangeMessage) {
                cpAcceptLayout.setTag(message);
                // The long-click listener is set again on each bind here, while the click listener
                // is set once in the constructor.
                cpAcceptLayout.setOnLongClickListener(mLongClickListener);
                PrivateCpRelationChangeMessage cpRelationChangeMessage = (PrivateCpRelationChangeMessage) message;
                // Reason 2 is the only case that shows the accept card and avatar. Every other
                // reason hides both and shows a single text hint instead, so both branches must
                // set all three views because holders are reused.
                if (cpRelationChangeMessage.getReason() == 2) {
                    // 接受邀请时显示“接受”的卡片
                    if (mAvatarView != null) {
                        mAvatarView.setVisibility(View.VISIBLE);
                    }
                    cpAcceptLayout.setVisibility(View.VISIBLE);
                    cpRelationHintTv.setVisibility(View.GONE);
                } else {
                    if (mAvatarView != null) {
                        mAvatarView.setVisibility(View.GONE);
                    }
                    cpAcceptLayout.setVisibility(View.GONE);
                    cpRelationHintTv.setVisibility(View.VISIBLE);

                    // Starts empty so an unlisted reason, or a reason 3 message where the current
                    // user is neither the invited nor the inviting side, shows blank text rather
                    // than the previous row's hint.
                    String hint = "";
                    switch (cpRelationChangeMessage.getReason()) {
                        case 3: {
                            // Compares ids with the logged-in user's id, not with isReceived.
                            // Reason 3 chooses its wording by which side of the invitation the
                            // current user is on.
                            if (cpRelationChangeMessage.getInvitedUser().getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                                // 对我发出的邀请已失效
                                hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInvitedUser());
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_his_invite_invalid);
                                }
                            } else if (cpRelationChangeMessage.getInviteUser().getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                                // 我发出的邀请已失效
                                hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInviteUser());
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_my_invite_invalid);
                                }
                            }
                        }
                        break;
                        // Unlike reason 3, reason 1 picks its wording only from isReceived, that
                        // is, from which holder type the message landed in.
                        case 1: {
                            if (isReceived) {
                                hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInviteUser());
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_refuse_my_invite);
                                }
                            } else {
                                hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInvitedUser());
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_refuse_his_invite);
                                }
                            }
                        }
                        break;
                        case 4: {
                            if (isReceived) {
                                // For a received message, the sender's role decides the text: a
                                // sender who is the inviter gets the invited user's text, and
                                // otherwise the inviter's text.
                                if (cpRelationChangeMessage.getSender().getUserId() == cpRelationChangeMessage.getInviteUser().getUserId()) {// 由邀请者发出
                                    hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInvitedUser());
                                } else {
                                    hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInviteUser());
                                }
                            } else {
                                // For a sent message, the text is picked by comparing the current
                                // user with the invited user. Anyone else is treated as the
                                // inviter.
                                if (cpRelationChangeMessage.getInvitedUser().getUserId() == BaseUserConfig.ins().getUserIdInt()) {// 我是被邀请的人
                                    hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInvitedUser());
                                } else {// 我是邀请者
                                    hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInviteUser());
                                }
                            }
                            // The fallback wording for reason 4 depends on who sent the message,
                            // not on who invited. It only applies when the server text chosen
                            // above is empty.
                            if (cpRelationChangeMessage.getSender().getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                                // 是自己撤销
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_rescind_cp_self);
                                }
                            } else {
                                // 是对方撤销
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_his_rescind_cp);
                                }
                            }
                        }
                        break;
                    }

                    cpRelationHintTv.setText(hint);
                }
            }
        }

        @Override
        protected boolean isSend() {
            return false;
        }
    }

    private class CpRelationChangeSendViewHolder extends CpRelationChangeViewHolder {
        CpRelationChangeSendViewHolder(View v) {
            // Passes false for received, so reasons 1 and 4 take the not-received wording. isSend
            // is overridden separately below.
            super(v, false);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * Invitation card for a room collect-party. The invitee line always names the logged-in user,
     * not a user taken from the message.
     */
    private class RoomCollectPartyInviteViewHolder extends AbsInnerHolder {
        private final View clRoomCollectionPartyInvitation;
        private final BaseTextView tvRoomCollectionPartyInvitee;
        private final BaseTextView tvRoomCollectionPartyInvitation;
        private final BaseTextView roomCollectionRoomName;
        private final BaseTextView roomCollectionRoomCode;
        private final boolean isReceived;

        RoomCollectPartyInviteViewHolder(View v, boolean received) {
            super(v);
            isReceived = received;
            clRoomCollectionPartyInvitation = v.findViewById(R.id.clRoomCollectionPartyInvitation);
            tvRoomCollectionPartyInvitee = (BaseTextView) v.findViewById(R.id.tvRoomCollectionPartyInvitee);
            tvRoomCollectionPartyInvitation = (BaseTextView) v.findViewById(R.id.tvRoomCollectionPartyInvitation);
            roomCollectionRoomName = (BaseTextView) v.findViewById(R.id.roomCollectionRoomName);
            roomCollectionRoomCode = (BaseTextView) v.findViewById(R.id.roomCollectionRoomCode);

            clRoomCollectionPartyInvitation.setOnClickListener(mClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            if (message instanceof PrivateRoomCollectPartyInvitationMessage) {
                clRoomCollectionPartyInvitation.setTag(message);
                clRoomCollectionPartyInvitation.setOnLongClickListener(mLongClickListener);
                Context context = clRoomCollectionPartyInvitation.getContext();
                PrivateRoomCollectPartyInvitationMessage rcpiMessage = (PrivateRoomCollectPartyInvitationMessage) message;
                // The nickname comes from the current user's config, so this line reads the same
                // whatever user the message names.
                tvRoomCollectionPartyInvitee.setText(context.getString(R.string.room_collection_party_invitation_be_invitee_user, BaseUserConfig.ins().getUserNickname()));
                tvRoomCollectionPartyInvitation.setText(rcpiMessage.getInvitationText());

                roomCollectionRoomName.setText(rcpiMessage.getInviteRoomName());
                // The room code is shown through a format string rather than as raw text.
                roomCollectionRoomCode.setText(roomCollectionRoomCode.getContext().getString(R.string.room_collection_party_invitation_room_code, rcpiMessage.getInviteRoomCode()));
            }
        }

        @Override
        protected boolean isSend() {
            return false;
        }
    }

    /**
     * Matches the room collect-party holder field for field, but binds
     * PrivateVoiceCollectPartyInvitationMessage. Both use the same view ids, so they can share one
     * layout.
     */
    private class VoiceCollectPartyInviteViewHolder extends AbsInnerHolder {
        private final View clRoomCollectionPartyInvitation;
        private final BaseTextView tvRoomCollectionPartyInvitee;
        private final BaseTextView tvRoomCollectionPartyInvitation;
        private final BaseTextView roomCollectionRoomName;
        private final BaseTextView roomCollectionRoomCode;
        private final boolean isReceived;

        VoiceCollectPartyInviteViewHolder(View v, boolean received) {
            super(v);
            isReceived = received;
            clRoomCollectionPartyInvitation = v.findViewById(R.id.clRoomCollectionPartyInvitation);
            tvRoomCollectionPartyInvitee = (BaseTextView) v.findViewById(R.id.tvRoomCollectionPartyInvitee);
            tvRoomCollectionPartyInvitation = (BaseTextView) v.findViewById(R.id.tvRoomCollectionPartyInvitation);
            roomCollectionRoomName = (BaseTextView) v.findViewById(R.id.roomCollectionRoomName);
            roomCollectionRoomCode = (BaseTextView) v.findViewById(R.id.roomCollectionRoomCode);

            clRoomCollectionPartyInvitation.setOnClickListener(mClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            if (message instanceof PrivateVoiceCollectPartyInvitationMessage) {
                clRoomCollectionPartyInvitation.setTag(message);
                clRoomCollectionPartyInvitation.setOnLongClickListener(mLongClickListener);
                Context context = clRoomCollectionPartyInvitation.getContext();
                PrivateVoiceCollectPartyInvitationMessage rcpiMessage = (PrivateVoiceCollectPartyInvitationMessage) message;
                tvRoomCollectionPartyInvitee.setText(context.getString(R.string.room_collection_party_invitation_be_invitee_user, BaseUserConfig.ins().getUserNickname()));
                tvRoomCollectionPartyInvitation.setText(rcpiMessage.getInvitationText());

                roomCollectionRoomName.setText(rcpiMessage.getInviteRoomName());
                roomCollectionRoomCode.setText(roomCollectionRoomCode.getContext().getString(R.string.room_collection_party_invitation_room_code, rcpiMessage.getInviteRoomCode()));
            }
        }

        @Override
        protected boolean isSend() {
            return false;
        }
    }

    /**
     * Group invite card sent by the current user. The click and long-click listeners are attached
     * once here, and the tag is refreshed on bind.
     */
    private class GroupInviteSendViewHolder extends AbsInnerHolder {
        private final CircleImageView groupCoverIv;
        private final BaseTextView inviteGroupContentTv;
        private final ConstraintLayout groupInviteLayout;

        GroupInviteSendViewHolder(View v) {
            super(v);
            groupCoverIv = (CircleImageView) v.findViewById(R.id.groupCoverIv);
            inviteGroupContentTv = (BaseTextView) v.findViewById(R.id.inviteGroupContentTv);
            groupInviteLayout = (ConstraintLayout) v.findViewById(R.id.groupInviteLayout);
            groupInviteLayout.setOnClickListener(mClickListener);
            groupInviteLayout.setOnLongClickListener(mLongClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            if (message instanceof PrivateGroupInviteMessage) {
                groupInviteLayout.setTag(message);
                PrivateGroupInviteMessage m = (PrivateGroupInviteMessage) message;
                ImageLoader.ins().displayImage(m.getCover(), groupCoverIv, mGroupCoverOptions);
                // The group name is put into a formatted sentence, so its position in the text is
                // set by the string resource.
                inviteGroupContentTv.setText(inviteGroupContentTv.getContext().getString(R.string.group_invite_invite_to_group_content, m.getName()));
            }
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * Received group invite card. The binding is the same as the send holder's, but it does not
     * override isSend.
     */
    private class GroupInviteReceiveViewHolder extends AbsInnerHolder {
        private final CircleImageView groupCoverIv;
        private final BaseTextView inviteGroupContentTv;
        private final ConstraintLayout groupInviteLayout;

        GroupInviteReceiveViewHolder(View v) {
            super(v);
            groupCoverIv = (CircleImageView) v.findViewById(R.id.groupCoverIv);
            inviteGroupContentTv = (BaseTextView) v.findViewById(R.id.inviteGroupContentTv);
            groupInviteLayout = (ConstraintLayout) v.findViewById(R.id.groupInviteLayout);
            groupInviteLayout.setOnClickListener(mClickListener);
            groupInviteLayout.setOnLongClickListener(mLongClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            if (message instanceof PrivateGroupInviteMessage) {
                groupInviteLayout.setTag(message);
                PrivateGroupInviteMessage m = (PrivateGroupInviteMessage) message;
                ImageLoader.ins().displayImage(m.getCover(), groupCoverIv, mGroupCoverOptions);
                inviteGroupContentTv.setText(inviteGroupContentTv.getContext().getString(R.string.group_invite_invite_to_group_content, m.getName()));
            }
        }
    }
}
