package com.pelnoren.chunk.controller.adapter.chat;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.im.message.AbsConversationMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiftMessage;
import com.pelnoren.chunk.app.im.message.fancied.CenterBuyVipHintConversationMessage;
import com.pelnoren.chunk.app.im.message.fancied.TopBuyVipHintConversationMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.display.RoundedLeftTopBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedRightTopBitmapDisplayer;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.SingleTypeViewRecyclePool;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowProfileEntity;
import com.pelnoren.chunk.model.room.ProfileEntity;
import com.pelnoren.chunk.model.room.RecommendReasonEntity;
import com.pelnoren.party.R;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 私聊详情适配器
 */
public class ChatDetailAdapter extends BaseRecyclerViewAdapter<ChatDetailAdapter.AbsInnerHolder> {

    private static final int ITEM_TYPE_TEXT_SEND = 2;
    private static final int ITEM_TYPE_TEXT_RECEIVE = 3;
    private static final int ITEM_TYPE_TEXT_RECEIVE_NOT_SUPPORT = 4;
    private static final int ITEM_TYPE_INVITATION_SEND = 5;
    private static final int ITEM_TYPE_INVITATION_RECEIVE = 6;
    private static final int ITEM_TYPE_IMAGE_SEND = 7;
    private static final int ITEM_TYPE_IMAGE_RECEIVE = 8;
    private static final int ITEM_TYPE_GIFT_SEND = 9;
    private static final int ITEM_TYPE_GIFT_RECEIVE = 10;
    private static final int ITEM_TYPE_FOLLOW_V1_RECEIVE = 12;
    private static final int ITEM_TYPE_FOLLOW_SEND = 13;
    private static final int ITEM_TYPE_FOLLOW_RECEIVE = 14;
    private static final int ITEM_TYPE_SNATCH_SHARE_IMAGE_SEND = 15;
    private static final int ITEM_TYPE_SNATCH_SHARE_IMAGE_RECEIVE = 16;
    private static final int ITEM_TYPE_DEVELOPING_SEND_FEED_SHARE = 17;
    private static final int ITEM_TYPE_DEVELOPING_RECEIVE_FEED_SHARE = 18;
    private static final int ITEM_TYPE_VIDEO_AD_SEND = 19;
    private static final int ITEM_TYPE_VIDEO_AD_RECEIVE = 20;
    private static final int ITEM_TYPE_GOODS_SEND = 21;
    private static final int ITEM_TYPE_GOODS_RECEIVE = 22;
    private static final int ITEM_TYPE_VIP_GIF_SEND = 23;
    private static final int ITEM_TYPE_VIP_GIF_RECEIVE = 24;
    private static final int ITEM_TYPE_TOP_BUY_VIP_HINT = 25;
    private static final int ITEM_TYPE_CENTER_BUY_VIP_HINT = 26;
    private static final int ITEM_TYPE_TOP_HEADER = 27;
    private static final int ITEM_TYPE_VIP_GIFT_RECEIVE = 28;
    private static final int ITEM_TYPE_CLAW_RECEIVE = 29;
    private static final int ITEM_TYPE_CLAW_SEND = 30;
    private static final int ITEM_TYPE_VIP_GIVE_SEND = 31;
    private static final int ITEM_TYPE_VIP_GIVE_RECEIVE = 32;
    private static final int ITEM_TYPE_ANCHOR_HAND_GROUND_SEND = 33;
    private static final int ITEM_TYPE_ANCHOR_HAND_GROUND_RECEIVE = 34;
    private static final int ITEM_TYPE_CHAT_GUIDE = 35;
    private static final int ITEM_TYPE_PUBLIC_STYLES_SEND = 36;
    private static final int ITEM_TYPE_PUBLIC_STYLES_RECEIVE = 37;
    private static final int ITEM_TYPE_NONE_SUPPORT_RECEIVE = 38;
    private static final int ITEM_TYPE_TEL_UNBOUND_RECEIVE = 39;
    private List<AbsConversationMessage> mData;
    private boolean showHeader = false;

    private static final int ITEM_TYPE_INVITATION_GUESS_SEND = 40;
    private static final int ITEM_TYPE_INVITATION_GUESS_RECEIVE = 41;

    private static final int ITEM_TYPE_CLAW_DOLL_SEND_FEED_SHARE = 42;
    private static final int ITEM_TYPE_CLAW_DOLL_RECEIVE_FEED_SHARE = 43;
    private static final int ITEM_TYPE_INVITATION_FRAUD_SEND = 44;
    private static final int ITEM_TYPE_GIVE_YACHT_RECEIVE = 45;
    private static final int ITEM_TYPE_GIVE_YACHT_SEND = 46;
    private static final int ITEM_TYPE_ACCOMPANY_SEND = 48;
    private static final int ITEM_TYPE_ACCOMPANY_RECEIVE = 47;
    private static final int ITEM_TYPE_ACCOMPANY_GROUP_SEND = 50;
    private static final int ITEM_TYPE_ACCOMPANY_GROUP_RECEIVE = 49;
    private static final int ITEM_TYPE_CP_SEND = 56;
    private static final int ITEM_TYPE_CP_RECEIVE = 55;
    private static final int ITEM_TYPE_CP_RELATION_SEND = 58;
    private static final int ITEM_TYPE_CP_RELATION_RECEIVE = 57;
    private static final int ITEM_TYPE_ROOM_PARTY_INVITE = 59;
    private static final int ITEM_TYPE_VOICE_PARTY_INVITE = 60;

    private static final int ITEM_TYPE_GROUP_INVITE_SEND = 62;
    private static final int ITEM_TYPE_GROUP_INVITE_RECEIVE = 61;
    private static final int ITEM_TYPE_SINGER_DUEL_INVITE_SEND = 63;
    private static final int ITEM_TYPE_SINGER_DUEL_INVITE_RECEIVE = 64;
    private static final int ITEM_TYPE_SHARE_GUESS_DRAW_ARTWORK_SEND = 66;
    private static final int ITEM_TYPE_SHARE_GUESS_DRAW_ARTWORK_RECEIVE = 65;

    private final ReentrantLock lock;
    private SingleTypeViewRecyclePool mSingleTypeViewFollow;
    private SingleTypeViewRecyclePool mSingleTypeViewTag;

    private DisplayImageOptions mItemDisplayImageOptionsOfItemReceiveBigAvatar;
    private DisplayImageOptions mItemDisplayImageOptionsOfItemSendBigAvatar;

    private final OnBaseClickListener mClickListener;
    private final OnBaseLongClickListener mLongClickListener;

    @Override
    public int getItemViewType(int position) {
        // A message whose icon type is not listed, or that is neither a private message nor a
        // buy-VIP hint, falls back to type 1. A null item from an out-of-range position also gets
        // type 1.
        int itemViewType = 1;
        // When the header is shown it takes view position 0, and every message sits one position
        // later.
        if (showHeader&&position == 0){
            return ITEM_TYPE_TOP_HEADER;
        }
        // The item can be null here when the position is outside the data range. instanceof on
        // null is false, so that case ends with the default type.
        AbsConversationMessage message = getItem(position);
        if (message instanceof PrivateAbstractMessage) {
            PrivateAbstractMessage privateMessage = (PrivateAbstractMessage) message;
            switch (privateMessage.getIconType()) {
                case IMAGE_RECEIVE:
                case IMAGE_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_IMAGE_RECEIVE;
                    break;
                case IMAGE_SEND:
                case IMAGE_SEND_WITH_TIME:
                case IMAGE_SEND_FROM_SERVER:
                    itemViewType = ITEM_TYPE_IMAGE_SEND;
                    break;
                case INVITATION_RECEIVE:
                case INVITATION_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_INVITATION_RECEIVE;
                    break;
                case INVITATION_SEND:
                case INVITATION_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_INVITATION_SEND;
                    break;
                case TEXT_RECEIVE_NOT_SUPPORT:
                case TEXT_RECEIVE_NOT_SUPPORT_WITH_TIME:
                    //不支持类型
                    itemViewType = ITEM_TYPE_TEXT_RECEIVE_NOT_SUPPORT;
                    break;
                case TEXT_RECEIVE:
                case TEXT_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_TEXT_RECEIVE;
                    break;
                case TEXT_SEND:
                case TEXT_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_TEXT_SEND;
                    break;
                case GIFT_RECEIVE:
                case GIFT_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_GIFT_RECEIVE;
                    break;
                case GIFT_SEND:
                case GIFT_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_GIFT_SEND;
                    break;
                case FOLLOW_RECEIVE:
                case FOLLOW_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_FOLLOW_V1_RECEIVE;
                    break;
                case FOLLOW_V2_SEND:
                case FOLLOW_V2_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_FOLLOW_SEND;
                    break;
                case FOLLOW_V2_RECEIVE:
                case FOLLOW_V2_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_FOLLOW_RECEIVE;
                    break;
                case FEED_SHARE_SEND:
                case FEED_SHARE_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_DEVELOPING_SEND_FEED_SHARE;
                    break;
                case FEED_SHARE_RECEIVE:
                case FEED_SHARE_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_DEVELOPING_RECEIVE_FEED_SHARE;
                    break;
                case VIDEO_AD_RECEIVE:
                case VIDEO_AD_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIDEO_AD_RECEIVE;
                    break;
                case VIDEO_AD_SEND:
                case VIDEO_AD_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIDEO_AD_SEND;
                    break;
                case GOODS_RECEIVE:
                case GOODS_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_GOODS_RECEIVE;
                    break;
                case GOODS_SEND:
                case GOODS_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_GOODS_SEND;
                    break;
                case VIP_GIF_SEND:
                case VIP_GIF_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIP_GIF_SEND;
                    break;
                case VIP_GIF_RECEIVE:
                case VIP_GIF_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIP_GIF_RECEIVE;
                    break;
                case CLAWS_RECEIVE:
                case CLAWS_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_CLAW_RECEIVE;
                    break;
                case CLAWS_SEND:
                case CLAWS_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_CLAW_SEND;
                    break;
                case TEL_UNBOUND_RECEIVE:
                case TEL_UNBOUND_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_TEL_UNBOUND_RECEIVE;
                    break;
                case VIP_GIFT_RECEIVE:
                case VIP_GIFT_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIP_GIFT_RECEIVE;
                    break;
                case WISH_RECEIVE:
                case WISH_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIP_GIVE_RECEIVE;
                    break;
                case WISH_SEND:
                case WISH_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIP_GIVE_SEND;
                    break;
                case GIVE_SEND:
                case GIVE_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_ANCHOR_HAND_GROUND_SEND;
                    break;
                case GIVE_RECEIVE:
                case GIVE_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_ANCHOR_HAND_GROUND_RECEIVE;
                    break;
                // All four recommendation-notice variants, sent or received, render as the same
                // chat-guide item.
                case RECOMMENDATION_NOTICE_SEND:
                case RECOMMENDATION_NOTICE_SEND_WITH_TIME:
                case RECOMMENDATION_NOTICE_RECEIVE:
                case RECOMMENDATION_NOTICE_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_CHAT_GUIDE;
                    break;
                case PUBLIC_STYLES_SEND:
                case PUBLIC_STYLES_SEND_WITH_TIME:
                    itemViewType= ITEM_TYPE_PUBLIC_STYLES_SEND;
                    break;
                case PUBLIC_STYLES_RECEIVE:
                case PUBLIC_STYLES_RECEIVE_WITH_TIME:
                    itemViewType= ITEM_TYPE_PUBLIC_STYLES_RECEIVE;
                    break;
                case PUBLIC_TEXT_RECEIVE:
                case PUBLIC_TEXT_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_NONE_SUPPORT_RECEIVE;
                    break;
                case INVITATION_GUESS_SEND:
                case INVITATION_GUESS_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_INVITATION_GUESS_SEND;
                    break;
                case INVITATION_GUESS_RECEIVE:
                case INVITATION_GUESS_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_INVITATION_GUESS_RECEIVE;
                    break;
                case CLAW_DOLL_TEXT_SEND:
                case CLAW_DOLL_TEXT_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_CLAW_DOLL_SEND_FEED_SHARE;
                    break;
                case CLAW_DOLL_TEXT_RECEIVE:
                case CLAW_DOLL_TEXT_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_CLAW_DOLL_RECEIVE_FEED_SHARE;
                    break;
                case FRAUD_TEXT_SEND:
                case FRAUD_TEXT_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_INVITATION_FRAUD_SEND;
                    break;
                // Unlike most types, these cases have no WITH_TIME variant, so a WITH_TIME icon
                // type for them would take the default type.
                case GIVE_YACHT_RECEIVE:
                    itemViewType = ITEM_TYPE_GIVE_YACHT_RECEIVE;
                    break;
                case GIVE_YACHT_SEND:
                    itemViewType = ITEM_TYPE_GIVE_YACHT_SEND;
                    break;
                case SHARE_ACCOMPANY_SEND:
                    itemViewType = ITEM_TYPE_ACCOMPANY_SEND;
                    break;
                case SHARE_ACCOMPANY_RECEIVE:
                    itemViewType = ITEM_TYPE_ACCOMPANY_RECEIVE;
                    break;
                case SHARE_ACCOMPANY_GROUP_SEND:
                    itemViewType = ITEM_TYPE_ACCOMPANY_GROUP_SEND;
                    break;
                case SHARE_ACCOMPANY_GROUP_RECEIVE:
                    itemViewType = ITEM_TYPE_ACCOMPANY_GROUP_RECEIVE;
                    break;
                case SNATCH_SHARE_IMAGE_RECEIVE:
                case SNATCH_SHARE_IMAGE_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_SNATCH_SHARE_IMAGE_RECEIVE;
                    break;
                case SNATCH_SHARE_IMAGE_SEND:
                case SNATCH_SHARE_IMAGE_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_SNATCH_SHARE_IMAGE_SEND;
                    break;
                case CP_INVITE_SEND:
                    itemViewType = ITEM_TYPE_CP_SEND;
                    break;
                case CP_INVITE_RECEIVE:
                    itemViewType = ITEM_TYPE_CP_RECEIVE;
                    break;
                case CP_INVITE_RELATION_SEND:
                    itemViewType = ITEM_TYPE_CP_RELATION_SEND;
                    break;
                case CP_INVITE_RELATION_RECEIVE:
                    itemViewType = ITEM_TYPE_CP_RELATION_RECEIVE;
                    break;
                // Send and receive variants share one view type for these invites, so the holder
                // for that type must handle both directions.
                case ROOM_PARTY_INVITE_SEND:
                case ROOM_PARTY_INVITE_RECEIVE:
                    itemViewType = ITEM_TYPE_ROOM_PARTY_INVITE;
                    break;
                case VOICE_PARTY_INVITE_SEND:
                case VOICE_PARTY_INVITE_RECEIVE:
                    itemViewType = ITEM_TYPE_VOICE_PARTY_INVITE;
                    break;
                case GROUP_INVITE_SEND_TIME:
                case GROUP_INVITE_SEND:
                    itemViewType = ITEM_TYPE_GROUP_INVITE_SEND;
                    break;
                case GROUP_INVITE_RECEIVE_TIME:
                case GROUP_INVITE_RECEIVE:
                    itemViewType = ITEM_TYPE_GROUP_INVITE_RECEIVE;
                    break;
                case SINGER_DUEL_INVITE_SEND:
                    itemViewType = ITEM_TYPE_SINGER_DUEL_INVITE_SEND;
                    break;
                case SINGER_DUEL_INVITE_RECEIVE:
                    itemViewType = ITEM_TYPE_SINGER_DUEL_INVITE_RECEIVE;
                    break;
                case GUESS_DRAW_ARTWORK_SHARE_SEND:
                    itemViewType = ITEM_TYPE_SHARE_GUESS_DRAW_ARTWORK_SEND;
                    break;
                case GUESS_DRAW_ARTWORK_SHARE_RECEIVE:
                    itemViewType = ITEM_TYPE_SHARE_GUESS_DRAW_ARTWORK_RECEIVE;
                    break;
                default:
                    break;

            }
        } else if (message instanceof TopBuyVipHintConversationMessage) {
            itemViewType = ITEM_TYPE_TOP_BUY_VIP_HINT;
        } else if (message instanceof CenterBuyVipHintConversationMessage) {
            itemViewType = ITEM_TYPE_CENTER_BUY_VIP_HINT;
        }
        return itemViewType;
    }

    /**
     * 清除所有会话消息
     */
    public void clean() {
        boolean hasClear = false;
        // Read before the clear, because afterwards the count no longer includes the removed
        // messages.
        int oldItemCount = getItemCount();
        if (!mData.isEmpty()) {
            mData.clear();
            hasClear = true;
        }
        if (hasClear) {
            notify(oldItemCount);
        }
    }

    /**
     * Maps an adapter position to an index in mData. With the header shown, view 0 maps to -1,
     * which getItem treats as no item.
     */
    private int convertViewPosition2DataPosition(int viewPosition) {
        if (showHeader)
            return viewPosition-1;
        return viewPosition;

    }

    /**
     * Inverse of the view-to-data mapping. With the header shown, data index 0 is view position 1.
     */
    private int convertDataPosition2ViewPosition(int dataPosition) {
        if (showHeader)
            return dataPosition+1;
        return dataPosition;
    }

    /**
     * Returns null instead of throwing when the position is the header, is past the end, or mData
     * is null.
     */
    private AbsConversationMessage getItem(int position) {
        int dataPosition = convertViewPosition2DataPosition(position);
        if (dataPosition >= 0 && mData != null && dataPosition < mData.size()) {
            return mData.get(dataPosition);
        }
        return null;
    }

    /**
     * Binds the follow card. When the profile is null, the tag layout keeps whatever state it had
     * from its last binding, and the default texts fall back to the app's current resources.
     */
    private void followProfileData(FollowViewHolder followViewHolder, FollowProfileEntity data) {
        LangTypeEnum langTypeEnum = null;
        ProfileEntity profileEntity = data.getProfile();
        if (profileEntity != null) {
            langTypeEnum = profileEntity.getLangTypeEnum();
            // The tag adapter is created once per holder, with the language of the first profile
            // bound. Later bindings only swap its data, so the language is not refreshed.
            if (followViewHolder.mUserTagAdapter == null) {
                followViewHolder.mUserTagAdapter = new ChatFollowUserTagAdapter(langTypeEnum);
                followViewHolder.mTagFlowLayout.setAdapter(followViewHolder.mUserTagAdapter);
            }
            followViewHolder.mUserTagAdapter.setNewData(profileEntity.getChatUserTags());
            // The tag row is hidden when there are no tags, so no empty row leaves a gap.
            followViewHolder.mTagFlowLayout.setVisibility(followViewHolder.mUserTagAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        }

        String interestsTitle = data.getCommonInterestsLabel();
        String interestsText = data.getCommonInterestsTexts();
        List<RecommendReasonEntity> recommendReasonEntities = data.getRecommendReasonEntities();
        followViewHolder.mFollowAdapter.setNewData(recommendReasonEntities);
        followViewHolder.mFollowFlowLayout.setVisibility(followViewHolder.mFollowAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);

        followViewHolder.mInterestTitle.setFontHighlight(true);
        followViewHolder.mInterestText.setFontHighlight(true);

        // The defaults are used only when both the title and the text are empty. If just one is
        // present, both given values are shown as they are, including the empty one.
        if (TextUtils.isEmpty(interestsTitle) && TextUtils.isEmpty(interestsText)) {
            if (langTypeEnum != null) {
                // Loads the default strings in the profile's language rather than the app's
                // current language.
                Resources resources = LangManager.getResourcesByLangTypeEnum(followViewHolder.mInterestTitle.getContext(), langTypeEnum);
                String title = resources.getString(R.string.chat_follow_default_title);
                String message = resources.getString(R.string.chat_follow_default_message);
                followViewHolder.mInterestTitle.setText(title);
                followViewHolder.mInterestText.setText(message);
            } else {
                followViewHolder.mInterestTitle.setText(R.string.chat_follow_default_title);
                followViewHolder.mInterestText.setText(R.string.chat_follow_default_message);
            }
        } else {
            followViewHolder.mInterestTitle.setText(interestsTitle);
            followViewHolder.mInterestText.setText(interestsText);
        }
    }

    /**
     * Updates the resource status of the first gift message that matches, then stops scanning.
     * Messages without a msgId are matched by their numeric id against giftId; messages with a
     * msgId are matched by msgId only. A message that has a msgId is never matched by giftId, even
     * if its id is equal.
     */
    public void refreshGiftStatus(String msgId,String giftId, int resourceStatus) {
        // The scan and the status change happen under the lock. The lock is released in finally,
        // including on the early returns.
        lock.lock();
        try {
            List<AbsConversationMessage> data = mData;
            int size = data.size();
            for (int i = 0; i < size; i++) {
                AbsConversationMessage abstractMessage = data.get(i);
                if (abstractMessage instanceof PrivateGiftMessage) {
                    PrivateGiftMessage privateGiftMessage = (PrivateGiftMessage) abstractMessage;
                    if (TextUtils.isEmpty(privateGiftMessage.getMsgId())) {
                        if (TextUtils.equals(String.valueOf(privateGiftMessage.getId()), giftId)) {
                            // The notify call is skipped when the status is unchanged, so a
                            // repeated update does not rebind the row.
                            if (privateGiftMessage.getResourceStatus() != resourceStatus) {
                                privateGiftMessage.setResourceStatus(resourceStatus);
                                // The list index is a data position, so it is shifted by one when
                                // the header row occupies view position 0. For example, data index
                                // 3 becomes view position 4.
                                notifyItemChanged(i + (showHeader?1:0));
                            }
                            // Returns after the first id match, even if the status was unchanged,
                            // so later messages with the same id are never touched.
                            return;
                        }
                        // Without a msgId this message cannot match by msgId, so the msgId
                        // comparison below is skipped.
                        continue;
                    }
                    if (TextUtils.equals(privateGiftMessage.getMsgId(), msgId)) {
                        if (privateGiftMessage.getResourceStatus() != resourceStatus) {
                            privateGiftMessage.setResourceStatus(resourceStatus);
                            notifyItemChanged(i + (showHeader?1:0));
                        }
                        return;
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Holder for follow items. The click and long-click listeners are set on the content layout,
     * and the bound message is kept in its tag so the listeners can find it.
     */
    private class FollowViewHolder extends AbsInnerHolder {
        ChatFollowRecommendAdapter mFollowAdapter;
        ChatFollowUserTagAdapter mUserTagAdapter;
        ImageView ivBigAvatar;
        SingleTypeFlowLayout mFollowFlowLayout;
        SingleTypeFlowLayout mTagFlowLayout;
        BaseEmojiTextView mInterestTitle;
        BaseEmojiTextView mInterestText;
        View followLayout;

        FollowViewHolder(View itemView) {
            super(itemView);
            ivBigAvatar = itemView.findViewById(R.id.goods_image);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);
            mFollowFlowLayout = itemView.findViewById(R.id.follow_flow_layout);
            mFollowAdapter = new ChatFollowRecommendAdapter();
            mFollowFlowLayout.setAdapter(mFollowAdapter);
            // One view pool per flow-layout kind is shared across all follow holders of this
            // adapter, so tag and reason views can be reused between rows.
            if (mSingleTypeViewFollow == null) {
                mSingleTypeViewFollow = new SingleTypeViewRecyclePool();
            }
            // An existing pool on the layout is kept, and the shared pool is set only when none is
            // present.
            if (mFollowFlowLayout.getSingleTypeViewRecyclePool() == null) {
                mFollowFlowLayout.setSingleTypeViewRecyclePool(mSingleTypeViewFollow);
            }
            mTagFlowLayout = itemView.findViewById(R.id.tag_flow_layout);
            if (mSingleTypeViewTag == null) {
                mSingleTypeViewTag = new SingleTypeViewRecyclePool();
            }
            if (mTagFlowLayout.getSingleTypeViewRecyclePool() == null) {
                mTagFlowLayout.setSingleTypeViewRecyclePool(mSingleTypeViewTag);
            }
            mInterestTitle = itemView.findViewById(R.id.goods_title);
            mInterestText = itemView.findViewById(R.id.price_text);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMsg, int position) {
            DisplayImageOptions displayImageOptions;
            if (mItemDisplayImageOptionsOfItemReceiveBigAvatar == null) {
                displayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                        .displayer(new RoundedRightTopBitmapDisplayer(DipPxConversion.dip2px(15f)))
                        .build();
                mItemDisplayImageOptionsOfItemReceiveBigAvatar = displayImageOptions;
            }
            if (mItemDisplayImageOptionsOfItemSendBigAvatar == null) {
                displayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                        .displayer(new RoundedLeftTopBitmapDisplayer(DipPxConversion.dip2px(15f)))
                        .build();
                mItemDisplayImageOptionsOfItemSendBigAvatar = displayImageOptions;
            }
            // The listeners on followLayout read the message from this tag. It must be reset on
            // every bind so that recycled views report the current message.
            followLayout.setTag(message);
        }
    }

    public interface ChatDetailAdapterListener {

        void onItemFriendAvatarClicked();

        void onItemUserAvatarClicked();

        void onItemVipGiveAvatarClicked(BaseUserEntity baseUserEntity);

        void onItemClicked(View source, PrivateAbstractMessage message);

        void onItemResendClicked(PrivateAbstractMessage message);

        void onItemLongClicked(PrivateAbstractMessage message);

        void onBuyVipClicked();

        void onOpenLineAlbum(int position);

        void onWebUrlClicked(String webUrl);

        void onUnreadMessageDisplayed(PrivateAbstractMessage message);

        void onAnchorDisplayed();

        void onLoadMoreClicked();

        void onItemClickedOpenUserHonePage(BaseUserEntity userEntity);

        boolean queryMessageIsSending(PrivateAbstractMessage message);

        void onViewAttachedToWindow(int newState, int position);

        void onChangeSingerDuelInviteStatus(long rid,String msgId,int inviteStatus,int invitId);
    }
}
