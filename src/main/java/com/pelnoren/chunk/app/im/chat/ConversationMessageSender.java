/*
 * Builds private chat messages from the current user to one target user and hands them to an
 * IMManagerPartyExtChat, which is held through a weak reference. Each public send method checks
 * its input, builds the concrete message type with its builder, and stamps a sender taken from
 * BaseUserConfig and a send time from TimeFormat.getServerTimeMillisByLocal. It then routes the
 * message through innerSend, which drops null or invalid messages and calls
 * callSendPrivateChatMessage. resendMessage rebuilds an existing message as a new instance of the
 * same type, marks the original deleted, and passes the original along as the old message. The
 * singer duel status path skips innerSend and goes through the manager's message sender instead,
 * and every path that needs the manager returns false once it has been collected.
 */
package com.pelnoren.chunk.app.im.chat;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.coupling.CoupleRelationChangeReasonType;
import com.pelnoren.chunk.app.im.message.FeedShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateArtworkMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawDollMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawsMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpRelationChangeMessage;
import com.pelnoren.chunk.app.im.message.PrivateGifImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiftMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiveLimitTimeDressMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiveMessage;
import com.pelnoren.chunk.app.im.message.PrivateGoodsShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateGrabShareImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateGroupInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicStylesMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicTextMessage;
import com.pelnoren.chunk.app.im.message.PrivateSingerDuelInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateTextMessage;
import com.pelnoren.chunk.app.im.message.PrivateVideoAdMessage;
import com.pelnoren.chunk.app.im.message.PrivateWishLimitTimeDressMessage;
import com.pelnoren.chunk.app.im.message.PrivateWishMessage;
import com.pelnoren.chunk.app.im.message.PrivateYachtMessage;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.chat.SendChatGiftListInfo;
import com.pelnoren.chunk.model.cp.CpInviteReceiptInfo;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;

import java.lang.ref.WeakReference;

/**
 * Description: 对话消息发送者
 */
public class ConversationMessageSender {

    /**
     * Held weakly so this sender does not keep the chat manager alive. Each call re-reads the
     * reference and treats a cleared one as a failed send or a false answer.
     */
    private final WeakReference<IMManagerPartyExtChat> mCoreReference;
    /**
     * The receiving side of every message built here. innerSend passes it as the recipient, and
     * sendCpInviteReceiptMsg also sets it as the invite user.
     */
    private final BaseUserEntity mTargetUser;
    /**
     * The target id, read once in the constructor. Only isSending uses this cached value; the duel
     * status path reads the id from mTargetUser again.
     */
    private final int mUserId;

    /**
     * Package-private, so instances are created from within the chat package. targetUser must be
     * non-null, because its id is read during construction.
     */
    ConversationMessageSender(IMManagerPartyExtChat manager, BaseUserEntity targetUser) {
        mCoreReference = new WeakReference<>(manager);
        mTargetUser = targetUser;
        mUserId = mTargetUser.getUserId();
    }

    /**
     * Sends a plain text message. It returns false without sending when the text is empty, when
     * filtering leaves nothing, or when innerSend rejects the built message. Otherwise it returns
     * innerSend's result.
     */
    public final boolean sendTextMessage(String content) {
        if (mTargetUser == null || TextUtils.isEmpty(content)) {
            return false;
        }

        // The sensitive-word filter runs before the message is built, so the message carries the
        // filtered text rather than the raw input.
        String filteredContent = SensitiveFilter.instance().getChat(content);
        // An empty result after filtering counts as nothing to send, so the caller gets false and
        // no message is built.
        if (TextUtils.isEmpty(filteredContent)) {
            return false;
        }

        // Stays null when the user has no bubble decoration or its id is negative. In that case
        // the message carries no effect id at all.
        String chatEffectId = null;
        DressDetailsInfo dressDetailsInfo = BaseUserConfig.ins().getUsingBubbleDecoration();
        if (dressDetailsInfo != null) {
            // Worked case: a decoration id of 12 becomes the string "12", and 0 becomes "0". An id
            // of -1 fails the check below and leaves chatEffectId null.
            int chatEffectIdInt = dressDetailsInfo.getDecorationId();
            if (chatEffectIdInt >= 0)
                chatEffectId = String.valueOf(chatEffectIdInt);
        }

        // The sender is a fresh entity for the current user from BaseUserConfig, and the time
        // comes from TimeFormat.getServerTimeMillisByLocal. Most builders in this class set these
        // same two stamps.
        PrivateAbstractMessage currentMessage = new PrivateTextMessage.Builder()
                .setText(filteredContent)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setChatEffectId(chatEffectId)
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .build();

        // A first send has no earlier message to replace, so the old-message argument is null.
        return innerSend(currentMessage, null);
    }

    /**
     * Sends an image by URL and stores rotation on the message unchanged. An empty URL returns
     * false before anything is built.
     */
    public final boolean sendImageMessage(String url, int rotation) {
        if (mTargetUser == null || TextUtils.isEmpty(url)) {
            return false;
        }

        // fixWish is left unset here, while the resend branch for image messages copies it from
        // the original.
        PrivateAbstractMessage currentMessage = new PrivateImageMessage.Builder()
                .setUrl(url)
                .setRotation(rotation)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .build();

        return innerSend(currentMessage, null);
    }

    /**
     * Builds a gift message from a gift list entry. A null entry returns false without sending.
     */
    public final boolean sendGiftMessage(SendChatGiftListInfo mChatGiftInfo) {
        if (mTargetUser == null || mChatGiftInfo == null) {
            return false;
        }
        // Discount and charm pass through String.valueOf, so the message holds them as text
        // whatever type the list entry returns.
        PrivateAbstractMessage currentMessage = new PrivateGiftMessage.Builder()
                .setGiftId(mChatGiftInfo.getGiftId())
                .setName(mChatGiftInfo.getName())
                .setImage(mChatGiftInfo.getImage())
                .setDiscount(String.valueOf(mChatGiftInfo.getDiscount()))
                .setCharm(String.valueOf(mChatGiftInfo.getCharm()))
                .setAnimation(mChatGiftInfo.getGiftId())
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .build();

        // Any failure from the manager, or a message the builder left invalid, comes back here as
        // false.
        return innerSend(currentMessage, null);
    }

    /**
     * Sends a sticker made of a static image, an animated image with its width and height, and the
     * category and sticker ids. Only a null categoryId stops the send here. The other arguments
     * reach the builder as given, and innerSend's validity check decides the rest.
     */
    public final boolean sendStickerMessage(String categoryId, String chartletId, String staticImg, String gifImg, int width, int height) {
        if (mTargetUser == null || categoryId == null) {
            return false;
        }

        // staticImg goes to setImage and gifImg to setEffectImage, so swapping those two arguments
        // at a call site would swap the still and the animated image.
        PrivateAbstractMessage currentMessage = new PrivateGifImageMessage.Builder()
                .setCategoryId(categoryId)
                .setChartletId(chartletId)
                .setEffectImage(gifImg)
                .setEffectImageWidth(width)
                .setEffectImageHeight(height)
                .setImage(staticImg)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .build();

        return innerSend(currentMessage, null);
    }

    /**
     * Shares a feed item into the chat. moodInfo must be non-null with a non-empty feed id, or the
     * call returns false. isChorusInvite is copied onto the message as a flag.
     */
    public final boolean sendMood(BaseMoodInfo moodInfo, boolean isChorusInvite) {
        if (mTargetUser == null || moodInfo == null || TextUtils.isEmpty(moodInfo.getFeedId())) {
            return false;
        }

        // The feed's author from moodInfo.getUser() is stored apart from the sender, which here is
        // the current user.
        PrivateAbstractMessage currentMessage = new FeedShareMessage.Builder()
                .setFeedId(moodInfo.getFeedId())
                .setCover(moodInfo.getCover())
                .setUser(moodInfo.getUser())
                .setChorusInvite(isChorusInvite)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .build();

        return innerSend(currentMessage, null);
    }

    /**
     * Sends a couple-relation change message tied to invitationId, with reason annotated by
     * CoupleRelationChangeReasonType. cpInviteReceiptInfo is read without a null check, so callers
     * must pass a non-null value or the call throws.
     */
    public final boolean sendCpInviteReceiptMsg(@CoupleRelationChangeReasonType int reason, int invitationId, CpInviteReceiptInfo cpInviteReceiptInfo) {
        if (mTargetUser == null) {
            return false;
        }

        // Roles are fixed here: the current user is set as the invited user and the chat target as
        // the invite user. The two texts and the couple entity come from cpInviteReceiptInfo.
        PrivateAbstractMessage msg = new PrivateCpRelationChangeMessage.Builder()
                .setReason(reason)
                .setInvitationId(invitationId)
                .setTextOfInviteUser(cpInviteReceiptInfo.getTextOfInviteUser())
                .setTextOfInvitedUser(cpInviteReceiptInfo.getTextOfInvitedUser())
                .setCoupleEntity(cpInviteReceiptInfo.getCoupleInfo())
                .setInvitedUser(BaseUserConfig.ins().newUserEntity())
                .setInviteUser(mTargetUser)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .build();
        // resendMessage rebuilds this type field by field, including the couple entity, so any
        // field added here needs a matching copy in that branch.
        return innerSend(msg, null);
    }

    /**
     * Reports a singer duel invitation status. Unlike the other send methods, it builds no local
     * message and skips innerSend. The manager's message sender receives the target id, style id,
     * status and expiry time directly.
     */
    public final boolean sendSingerDuelInviteStatusMsg(String styleId, int status, long expireTime) {
        if (mTargetUser == null) {
            return false;
        }
        IMManagerPartyExtChat core = mCoreReference.get();
        // Returns false when the manager has been collected; otherwise it returns the result of
        // sendSingerDuelInviteStatusMessage as is.
        return core != null ? core.getMessageSender().sendSingerDuelInviteStatusMessage(mTargetUser.getUserId(), styleId, status, expireTime) : false;
    }

    /**
     * Sends an existing message again by building a new instance of the same concrete type,
     * copying its content and stamping a new send time. Most branches also replace the sender with
     * the current user. A null or invalid message, or a type with no branch below, returns false
     * and leaves the original untouched. A field added to any message type must also be copied in
     * its branch here, or the resent copy will lose it.
     */
    public final boolean resendMessage(PrivateAbstractMessage msg) {
        if (msg == null || !msg.isValid()) {
            return false;
        }

        // Stays null when no branch matches. That both skips the deleted flag below and makes
        // innerSend return false at its first check.
        PrivateAbstractMessage parsedMessage = null;
        // instanceof tests take the first match. If one listed type extends another, the subtype's
        // branch must come before its parent's.
        if (msg instanceof PrivateTextMessage) {
            PrivateTextMessage privateTextMessage = (PrivateTextMessage) msg;
            // The chat effect id is copied from the original rather than read again from the
            // current bubble decoration, so a resend keeps the old bubble.
            parsedMessage = new PrivateTextMessage.Builder()
                    .setText(privateTextMessage.getText())
                    .setChatEffectId(privateTextMessage.getChatEffectId())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateImageMessage) {
            PrivateImageMessage privateCommon = (PrivateImageMessage) msg;
            // fixWish is carried over here, so a value set on the original survives the resend
            // even though sendImageMessage never sets it.
            parsedMessage = new PrivateImageMessage.Builder()
                    .setUrl(privateCommon.getUrl())
                    .setFixWish(privateCommon.getFixWish())
                    .setRotation(privateCommon.getRotation())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateGrabShareImageMessage) {
            // Grab-room share images keep their link, room id and mode; only the sender and the
            // time are new.
            PrivateGrabShareImageMessage privateCommon = (PrivateGrabShareImageMessage) msg;
            parsedMessage = new PrivateGrabShareImageMessage.Builder()
                    .setLink(privateCommon.getLink())
                    .setGrabRoomId(privateCommon.getGrabRoomId())
                    .setMode(privateCommon.getMode())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateGiftMessage) {
            PrivateGiftMessage privateGiftMessage = (PrivateGiftMessage) msg;
            // Discount and charm are copied as the original stores them, with none of the
            // String.valueOf conversion done in sendGiftMessage.
            parsedMessage = new PrivateGiftMessage.Builder()
                    .setImage(privateGiftMessage.getImage())
                    .setName(privateGiftMessage.getName())
                    .setGiftId(privateGiftMessage.getGiftId())
                    .setDiscount(privateGiftMessage.getDiscount())
                    .setCharm(privateGiftMessage.getCharm())
                    .setAnimation(privateGiftMessage.getAnimation())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof FeedShareMessage) {
            FeedShareMessage privateCommon = (FeedShareMessage) msg;
            // The chorus flag is copied along with the feed id, cover and author, so a resent
            // chorus invite still carries it.
            parsedMessage = new FeedShareMessage.Builder()
                    .setFeedId(privateCommon.getFeedId())
                    .setCover(privateCommon.getCover())
                    .setUser(privateCommon.getUserEntity())
                    .setChorusInvite(privateCommon.isChorusInvite())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateVideoAdMessage) {
            PrivateVideoAdMessage privateVideoAdMessage = (PrivateVideoAdMessage) msg;
            // Video ad cards keep title, cover, introduction and link.
            parsedMessage = new PrivateVideoAdMessage.Builder()
                    .setTitle(privateVideoAdMessage.getTitle())
                    .setCover(privateVideoAdMessage.getCover())
                    .setIntroduce(privateVideoAdMessage.getIntroduce())
                    .setLink(privateVideoAdMessage.getLink())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateGoodsShareMessage) {
            PrivateGoodsShareMessage privateGoodsShareMessage = (PrivateGoodsShareMessage) msg;
            // Goods shares keep the price as stored on the original; nothing is recalculated on
            // resend.
            parsedMessage = new PrivateGoodsShareMessage.Builder()
                    .setTitle(privateGoodsShareMessage.getTitle())
                    .setCover(privateGoodsShareMessage.getCover())
                    .setPrice(privateGoodsShareMessage.getPrice())
                    .setLink(privateGoodsShareMessage.getLink())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateGifImageMessage) {
            PrivateGifImageMessage privateGifImageMessage = (PrivateGifImageMessage) msg;
            // Both image URLs are copied together with the width and height of the animated one,
            // so the rebuilt sticker carries the same layout data that sendStickerMessage set.
            parsedMessage = new PrivateGifImageMessage.Builder()
                    .setCategoryId(privateGifImageMessage.getCategoryId())
                    .setChartletId(privateGifImageMessage.getChartletId())
                    .setEffectImage(privateGifImageMessage.getEffectImage())
                    .setEffectImageWidth(privateGifImageMessage.getEffectImageWidth())
                    .setEffectImageHeight(privateGifImageMessage.getEffectImageHeight())
                    .setImage(privateGifImageMessage.getImage())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateInvitationMessage) {
            PrivateInvitationMessage privateGifImageMessage = (PrivateInvitationMessage) msg;
            // Unlike most branches, this one keeps the original message's sender instead of the
            // current user. innerSend then also takes the sender id from that entity.
            parsedMessage = new PrivateInvitationMessage.Builder()
                    .setColorText(privateGifImageMessage.getColorText())
                    .setPushText(privateGifImageMessage.getPushText())
                    .setLink(privateGifImageMessage.getLink())
                    .setSender(privateGifImageMessage.getSender())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateClawsMessage) {
            PrivateClawsMessage privateGifImageMessage = (PrivateClawsMessage) msg;
            // This claw message carries name and style, while the claw-doll branch below carries
            // an image plus share title and content; both keep the link.
            parsedMessage = new PrivateClawsMessage.Builder()
                    .setName(privateGifImageMessage.getName())
                    .setStyle(privateGifImageMessage.getStyle())
                    .setLink(privateGifImageMessage.getLink())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateClawDollMessage) {
            PrivateClawDollMessage privateGifImageMessage = (PrivateClawDollMessage) msg;
            parsedMessage = new PrivateClawDollMessage.Builder()
                    .setImage(privateGifImageMessage.getImage())
                    .setLink(privateGifImageMessage.getLink())
                    .setShareTitle(privateGifImageMessage.getShareTitle())
                    .setShareContent(privateGifImageMessage.getShareContent())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateWishLimitTimeDressMessage) {
            PrivateWishLimitTimeDressMessage privateGiveLimitTimeDressMessage = (PrivateWishLimitTimeDressMessage) msg;
            // Besides the wish gift fields, this branch copies the duration, which the plain wish
            // branch below does not have.
            parsedMessage = new PrivateWishLimitTimeDressMessage.Builder()
                    .setDuration(privateGiveLimitTimeDressMessage.getDuration())
                    .setText(privateGiveLimitTimeDressMessage.getText())
                    .setGiftName(privateGiveLimitTimeDressMessage.getGiftName())
                    .setGiftImage(privateGiveLimitTimeDressMessage.getGiftImage())
                    .setProductId(privateGiveLimitTimeDressMessage.getProductId())
                    .setGiftPrice(privateGiveLimitTimeDressMessage.getGiftPrice())
                    .setGiftOriginalPrice(privateGiveLimitTimeDressMessage.getGiftOriginalPrice())
                    .setGiftAnimation(privateGiveLimitTimeDressMessage.getGiftAnimation())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateWishMessage) {
            PrivateWishMessage privateWishMessage = (PrivateWishMessage) msg;
            // Plain wish messages copy the text, gift name, image, product id, both prices and the
            // animation.
            parsedMessage = new PrivateWishMessage.Builder()
                    .setText(privateWishMessage.getText())
                    .setGiftName(privateWishMessage.getGiftName())
                    .setGiftImage(privateWishMessage.getGiftImage())
                    .setProductId(privateWishMessage.getProductId())
                    .setGiftPrice(privateWishMessage.getGiftPrice())
                    .setGiftOriginalPrice(privateWishMessage.getGiftOriginalPrice())
                    .setGiftAnimation(privateWishMessage.getGiftAnimation())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateGiveLimitTimeDressMessage) {
            PrivateGiveLimitTimeDressMessage privateGiveLimitTimeDressMessage = (PrivateGiveLimitTimeDressMessage) msg;
            // The give branches copy giftId and productType, where the wish branches copy
            // productId and prices instead; this one also keeps the duration.
            parsedMessage = new PrivateGiveLimitTimeDressMessage.Builder()
                    .setDuration(privateGiveLimitTimeDressMessage.getDuration())
                    .setText(privateGiveLimitTimeDressMessage.getText())
                    .setGiftName(privateGiveLimitTimeDressMessage.getGiftName())
                    .setGiftImage(privateGiveLimitTimeDressMessage.getGiftImage())
                    .setGiftId(privateGiveLimitTimeDressMessage.getGiftId())
                    .setProductType(privateGiveLimitTimeDressMessage.getProductType())
                    .setGiftAnimation(privateGiveLimitTimeDressMessage.getGiftAnimation())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateGiveMessage) {
            PrivateGiveMessage privateGiveMessage = (PrivateGiveMessage) msg;
            // The same fields as the limited-time give branch above, without the duration.
            parsedMessage = new PrivateGiveMessage.Builder()
                    .setText(privateGiveMessage.getText())
                    .setGiftName(privateGiveMessage.getGiftName())
                    .setGiftImage(privateGiveMessage.getGiftImage())
                    .setGiftId(privateGiveMessage.getGiftId())
                    .setProductType(privateGiveMessage.getProductType())
                    .setGiftAnimation(privateGiveMessage.getGiftAnimation())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivatePublicStylesMessage) {
            PrivatePublicStylesMessage privatePublicStylesMessage = (PrivatePublicStylesMessage) msg;
            // The styles card copies a cover where the text card below copies push text; both keep
            // title, description and link.
            parsedMessage = new PrivatePublicStylesMessage.Builder()
                    .setTitle(privatePublicStylesMessage.getTitle())
                    .setCover(privatePublicStylesMessage.getCover())
                    .setDescribe(privatePublicStylesMessage.getDescribe())
                    .setLink(privatePublicStylesMessage.getLink())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivatePublicTextMessage) {
            PrivatePublicTextMessage privatePublicTextMessage = (PrivatePublicTextMessage) msg;
            parsedMessage = new PrivatePublicTextMessage.Builder()
                    .setTitle(privatePublicTextMessage.getTitle())
                    .setPushText(privatePublicTextMessage.getPushText())
                    .setDescribe(privatePublicTextMessage.getDescribe())
                    .setLink(privatePublicTextMessage.getLink())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateYachtMessage) {
            PrivateYachtMessage privateYachtMessage = (PrivateYachtMessage) msg;
            // Only the text is copied for this type, apart from the new sender and time.
            parsedMessage = new PrivateYachtMessage.Builder()
                    .setText(privateYachtMessage.getText())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateAccompanyShareMessage) {
            PrivateAccompanyShareMessage reSendMsg = (PrivateAccompanyShareMessage) msg;
            // Keeps the accompany id and name plus the singer name and avatar.
            parsedMessage = new PrivateAccompanyShareMessage.Builder()
                    .setAccompanyId(reSendMsg.getAccompanyId())
                    .setAccompanyName(reSendMsg.getAccompanyName())
                    .setSingerName(reSendMsg.getSingerName())
                    .setSingerAvatar(reSendMsg.getSingerAvatar())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateAccompanyGroupShareMessage) {

            PrivateAccompanyGroupShareMessage shareMessage = (PrivateAccompanyGroupShareMessage) msg;
            //分享歌单、专辑
            parsedMessage = new PrivateAccompanyGroupShareMessage.Builder()
                    .setGroupType(shareMessage.getGroupType())
                    .setPlaylistId(shareMessage.getPlaylistId())
                    .setName(shareMessage.getName())
                    .setCover(shareMessage.getCover())
                    .setCollectNum(shareMessage.getCollectNum())
                    .setBeatNum(shareMessage.getBeatNum())
                    .setGroupUserName(shareMessage.getGroupUserName())
                    .setGroupUserAvatar(shareMessage.getGroupUserAvatar())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();

        } else if (msg instanceof PrivateCpInviteMessage) {

            PrivateCpInviteMessage message = (PrivateCpInviteMessage) msg;

            // Like the invitation branch, this keeps the original sender rather than the current
            // user. Only the invitation id and the memento slice image are copied besides the
            // time.
            parsedMessage = new PrivateCpInviteMessage.Builder()
                    .setSender(message.getSender())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .setInvitationId(message.getInvitationId())
                    .setMementoSliceImage(message.getMementoSliceImage())
                    .build();

        } else if (msg instanceof PrivateCpRelationChangeMessage) {

            // The invited and invite users come from the original, so the roles set in
            // sendCpInviteReceiptMsg are kept rather than re-derived from the current target.
            PrivateCpRelationChangeMessage message = (PrivateCpRelationChangeMessage) msg;

            // The couple entity is copied here too, since sendCpInviteReceiptMsg sets one, so a
            // resent relation-change message keeps its couple info.
            parsedMessage = new PrivateCpRelationChangeMessage.Builder()
                    .setReason(message.getReason())
                    .setInvitationId(message.getInvitationId())
                    .setTextOfInviteUser(message.getTextOfInviteUser())
                    .setTextOfInvitedUser(message.getTextOfInvitedUser())
                    .setCoupleEntity(message.getCoupleInfo())
                    .setInvitedUser(message.getInvitedUser())
                    .setInviteUser(message.getInviteUser())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        } else if (msg instanceof PrivateGroupInviteMessage) {

            PrivateGroupInviteMessage message = (PrivateGroupInviteMessage) msg;

            // Group invites keep the group id, name, cover and invite id.
            parsedMessage = new PrivateGroupInviteMessage.Builder()
                    .setGroupId(message.getGroupId())
                    .setName(message.getName())
                    .setCover(message.getCover())
                    .setInviteId(message.getInviteId())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();

        } else if (msg instanceof PrivateSingerDuelInvitationMessage) {

            PrivateSingerDuelInvitationMessage message = (PrivateSingerDuelInvitationMessage) msg;

            // The expire time is copied unchanged rather than recomputed, together with the invite
            // status, style id and invite id.
            parsedMessage = new PrivateSingerDuelInvitationMessage.Builder()
                    .setInviteStatus(message.getInviteStatus())
                    .setStyleId(message.getStyleId())
                    .setInviteId(message.getInviteId())
                    .setExpireTime(message.getExpireTime())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();

        } else if (msg instanceof PrivateArtworkMessage) {

            PrivateArtworkMessage message = (PrivateArtworkMessage) msg;

            // Artwork shares carry the share URL, title, content and the open-app link.
            parsedMessage = new PrivateArtworkMessage.Builder()
                    .setShareUrl(message.getShareUrl())
                    .setShareTitle(message.getShareTitle())
                    .setShareContent(message.getShareContent())
                    .setOpenAppLink(message.getOpenAppLink())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
        }

        if (parsedMessage != null) { // 如果新发送对象存在，则将原对象状态设置为已删除
            // The flag is set before innerSend runs, so the original stays marked deleted even
            // when that send then returns false.
            msg.setDeleted(true);
        }

        // The original becomes the old-message argument of callSendPrivateChatMessage. When
        // parsedMessage is null, innerSend returns false at its first check.
        return innerSend(parsedMessage, msg);
    }

    /**
     * Asks the manager's isSending about msg under the cached target user id. A null msg or a
     * collected manager answers false.
     */
    public boolean isSending(PrivateAbstractMessage msg) {
        if (msg == null) {
            return false;
        }
        IMManagerPartyExtChat core = mCoreReference.get();
        return core != null && core.isSending(mUserId, msg);
    }

    /**
     * The common last step for every send in this class except the duel status path. It rejects
     * null or invalid messages, then hands the message to the manager.
     */
    private boolean innerSend(PrivateAbstractMessage currentMessage, PrivateAbstractMessage oldMessage) {
        if (currentMessage == null || !currentMessage.isValid()) {
            return false;
        }
        IMManagerPartyExtChat core = mCoreReference.get();
        // The sender id comes from the message itself rather than from BaseUserConfig, so for
        // resent invitation and CP invite messages it is the original sender's id. The fourth
        // argument is always null from this class, and oldMessage is non-null only on resend.
        return core != null && core.callSendPrivateChatMessage(currentMessage.getSender().getUserId(), mTargetUser, currentMessage, null, oldMessage);
    }
}
