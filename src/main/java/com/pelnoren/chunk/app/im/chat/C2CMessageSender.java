/*
 * Builds typed private-chat messages and hands them to a shared IMManagerPartyExtChat core for
 * delivery. Most public methods follow one path: reject missing inputs, fill a message builder
 * with the caller's data plus a fresh sender entity from BaseUserConfig and a server-adjusted send
 * time, check that build() gave a non-null message whose isValid() holds, then fetch the core
 * through a weak reference and call one of three core send methods. A receiver known only by id
 * goes through callSendOverPrivateChatMessage, fan-out to receiver entities through
 * callMultiSendPrivateChatMessage, and sends that may carry a completion callback through
 * callSendPrivateChatMessage. Boolean results are false for rejected input, an invalid message or
 * an unreachable core; otherwise they pass on the core's own result. The only state is the user id
 * and the core reference, both set once in the constructor.
 */
package com.pelnoren.chunk.app.im.chat;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.intent.WebIntentCreator;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.MessageBackstageOperator;
import com.pelnoren.chunk.app.im.message.ChatMessageTextUtil;
import com.pelnoren.chunk.app.im.message.FeedChorusMessage;
import com.pelnoren.chunk.app.im.message.FeedCommentLikeMessage;
import com.pelnoren.chunk.app.im.message.FeedCommentMessage;
import com.pelnoren.chunk.app.im.message.FeedLikeMessage;
import com.pelnoren.chunk.app.im.message.FeedShareMessage;
import com.pelnoren.chunk.app.im.message.GroupChatUserRoleChangedMessage;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateArtworkMessage;
import com.pelnoren.chunk.app.im.message.PrivateBlackListMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawDollMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawsMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpRelationChangeMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowV2Message;
import com.pelnoren.chunk.app.im.message.PrivateGiveLimitTimeDressMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiveMessage;
import com.pelnoren.chunk.app.im.message.PrivateGoodsShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateGrabShareImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateGroupInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationPartyMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationRoomMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicStylesMessage;
import com.pelnoren.chunk.app.im.message.PrivateRelationshipChangedMessage;
import com.pelnoren.chunk.app.im.message.PrivateSingerDuelInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateVideoAdMessage;
import com.pelnoren.chunk.app.im.message.PrivateWishLimitTimeDressMessage;
import com.pelnoren.chunk.app.im.message.PrivateWishMessage;
import com.pelnoren.chunk.app.im.message.PrivateYachtMessage;
import com.pelnoren.chunk.app.im.message.SingerDuelInvitationStatusMessage;
import com.pelnoren.chunk.app.im.message.SingerDuelMatchTeamMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomMatchStateMessage;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract;
import com.pelnoren.chunk.model.cp.CpInviteReceiptInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DisabledGroupUserEntity;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Subclasses can reuse mUserId and getCore() because both are protected. Only code in this package
 * can construct an instance, because the constructor is package-private.
 */
public class C2CMessageSender {
    /**
     * Passed as the first argument of every core call in this class. sendGroupMute also compares
     * it with the receiver's id to choose between handling the message locally and sending it.
     */
    protected final int mUserId;
    /**
     * Held weakly, so this sender never keeps the core alive on its own. Once the core is
     * collected, getCore() yields null and each send method returns false or does nothing.
     */
    protected final WeakReference<IMManagerPartyExtChat> mCoreReference;

    /**
     * The caller keeps ownership of the core object, since only a weak reference to it is stored
     * here.
     */
    C2CMessageSender(int userId, IMManagerPartyExtChat excChat) {
        mUserId = userId;
        mCoreReference = new WeakReference<>(excChat);
    }

    public int getUserId() {
        return this.mUserId;
    }

    /**
     * Can return null at any later call once the core is garbage collected. Each send method
     * therefore re-reads it just before sending and null-checks it, rather than caching it.
     */
    protected final IMManagerPartyExtChat getCore() {
        return mCoreReference.get();
    }

    @Deprecated
    public final boolean sendFollowMessage(BaseUserEntity receiver, FollowResponseOfPostEntity response) {
        // The response's operator and target are dereferenced directly on the next statement, so
        // callers must supply a response that carries both.
        if (receiver == null || response == null) {
            return false;
        }

        PrivateFollowMessage msg = new PrivateFollowMessage.Builder().setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .setOperatorJson(response.getOperator().toJson())
                .setTargetJson(response.getTarget().toJson()).build();

        boolean suc = false;
        // msg is null-checked before isValid() in case build() returns nothing. The core is
        // fetched only after both checks pass, so an invalid message never touches the core.
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                // Delivery here uses the receiver's id only, whereas sendFollow2Message passes the
                // whole receiver entity to the multi-send path.
                suc = core.callSendOverPrivateChatMessage(mUserId, receiver.getUserId(), msg);
            }
        }
        return suc;
    }

    public final boolean sendFollow2Message(BaseUserEntity receiver, FollowResponseOfPostEntity response){
        if (receiver==null || response ==null){
            return false;
        }

        // Same payload as the deprecated variant, plus the source field taken straight from the
        // response without conversion.
        PrivateFollowV2Message msg = new PrivateFollowV2Message.Builder().setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .setOperatorJson(response.getOperator().toJson())
                .setTargetJson(response.getTarget().toJson())
                .setSourceJson(response.getSource()).build();

        boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = this.getCore();
            if (core != null) {
                // A single receiver goes through the multi-send path as a one-element varargs
                // array. Every multi-send call in this class passes null as the third argument.
                suc = core.callMultiSendPrivateChatMessage(mUserId, msg, null, receiver);
            }
        }
        return suc;
    }

    public final boolean sendRelationshipMessage(int receiverId, boolean isFollow) {
        // isFollow is encoded as 1 or 0 in the builder's constructor. receiverId is not validated,
        // so any id reaches the core once the message is valid.
        PrivateRelationshipChangedMessage msg = new PrivateRelationshipChangedMessage.Builder(isFollow ? 1 : 0).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
        boolean ret = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                ret = core.callSendOverPrivateChatMessage(mUserId, receiverId, msg);
            }
        }
        return ret;
    }

    public final boolean sendAddToBlacklistMessage(int targetUserId) {
        // The message carries only the sender and the send time. The target is chosen solely by
        // the id handed to the core.
        PrivateBlackListMessage msg = new PrivateBlackListMessage.Builder().setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
        boolean ret = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                ret = core.callSendOverPrivateChatMessage(mUserId, targetUserId, msg);
            }
        }
        return ret;
    }

    public final boolean sendFeedComment(int receiverId, String feedId, String cover, String commentId, String content, long createTime,
                                         String superiorId, String superiorContent, long superiorCreateTime, BaseUserEntity superiorSender, boolean sentSystem, boolean excludeFeedTitle) {
        // Only feedId and cover are required. The comment id, content and all the reply fields may
        // be null or zero, and it is left to isValid() to judge them.
        if (TextUtils.isEmpty(feedId) || TextUtils.isEmpty(cover)) {
            return false;
        }

        // Both booleans are encoded as 1 or 0: sentSystem into hasPush and excludeFeedTitle into
        // sendToFeedUser. createTime is the comment's own time, stamped apart from the
        // server-adjusted send time.
        FeedCommentMessage msg = new FeedCommentMessage.Builder().setFeedId(feedId).setCover(cover).setCommentId(commentId).setContentText(content).setCreateTime(createTime).setReplyCommentId(superiorId).setReplyContent(superiorContent).setReplyCreateTime(superiorCreateTime).setReplyUser(superiorSender).setHasPush(sentSystem ? 1 : 0).setSendToFeedUser(excludeFeedTitle ? 1 : 0).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
        boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendOverPrivateChatMessage(mUserId, receiverId, msg);
            }
        }
        return suc;
    }

    public final boolean sendFeedLike(int receiverId, String feedId, String cover, boolean sentSystem, long createTime) {
        if (TextUtils.isEmpty(feedId) || TextUtils.isEmpty(cover)) {
            return false;
        }

		// Same guard and encoding as sendFeedComment. For example, sentSystem true gives hasPush 1
		// and false gives 0.
		FeedLikeMessage msg = new FeedLikeMessage.Builder().setFeedId(feedId).setCover(cover).setCreateTime(createTime).setHasPush(sentSystem ? 1 : 0).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendOverPrivateChatMessage(mUserId, receiverId, msg);
            }
        }
        return suc;
    }

    public final boolean sendFeedChorus(int receiverId, String originalId, String chorusId, String chorusName, String cover, boolean sentSystem, long createTime, int isInvite) {
        if (TextUtils.isEmpty(originalId) || TextUtils.isEmpty(cover)) {
            return false;
        }

		// originalId is the required key here instead of a feed id. chorusId and chorusName are
		// unchecked, and isInvite is stored as given with no 0/1 normalization.
		FeedChorusMessage msg = new FeedChorusMessage.Builder().setOriginalId(originalId).setChorusId(chorusId).setChorusName(chorusName).setCover(cover).setCreateTime(createTime).setIsInvite(isInvite).setHasPush(sentSystem ? 1 : 0).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendOverPrivateChatMessage(mUserId, receiverId, msg);
            }
        }
        return suc;
	}
	
	public final boolean sendFeedCommentLike(int receiverId, String feedId, String cover, boolean sentSystem, long createTime, String commentId) {
        if (TextUtils.isEmpty(feedId) || TextUtils.isEmpty(cover)) {
            return false;
        }

		// commentId is not checked before building, so a null comment id is left to isValid() to
		// accept or reject.
		FeedCommentLikeMessage msg = new FeedCommentLikeMessage.Builder().setFeedId(feedId).setCover(cover).setCreateTime(createTime).setCommentId(commentId).setHasPush(sentSystem ? 1 : 0).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendOverPrivateChatMessage(mUserId, receiverId, msg);
            }
        }
        return suc;
	}
	
	public final boolean sendVideoAd(String title, String cover, String uri, String quality, BaseUserEntity... receivers) {
         // All four strings must be non-empty and at least one receiver given. For example, an
         // empty quality or a zero-length receivers array returns false before any builder runs.
         if (TextUtils.isEmpty(title) || TextUtils.isEmpty(cover) || TextUtils.isEmpty(uri) || TextUtils.isEmpty(quality) || null == receivers || receivers.length <= 0) {
            return false;
        }

		PrivateVideoAdMessage msg = new PrivateVideoAdMessage.Builder().setTitle(title).setCover(cover).setIntroduce(uri).setLink(quality).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callMultiSendPrivateChatMessage(mUserId, msg, null, receivers);
            }
        }
        return suc;
	}
	
	public final boolean sendGoodsShare(String title, String cover, String price, String link, BaseUserEntity... receivers) {
        // Same all-or-nothing guard as sendVideoAd. The price travels as a string and is not
        // parsed here.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(cover) || TextUtils.isEmpty(price) || TextUtils.isEmpty(link) || null == receivers || receivers.length <= 0) {
            return false;
        }

		PrivateGoodsShareMessage msg = new PrivateGoodsShareMessage.Builder().setTitle(title).setCover(cover).setPrice(price).setLink(link).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callMultiSendPrivateChatMessage(mUserId, msg, null, receivers);
            }
        }
        return suc;
	}
	
	public final boolean sendInvitation(Context context, String roomId, String roomName, String roomTypeVal, List<BaseUserEntity> receiverList) {
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(roomName) || null == receiverList || receiverList.size() == 0) {
            return false;
        }
        // The array already has the list's size, so toArray fills it in place in list order
        // instead of allocating a new array.
        BaseUserEntity[] receivers = new BaseUserEntity[receiverList.size()];
        receiverList.toArray(receivers);

		// The sender entity is created once and reused for both the link's user id and the
		// message's sender field, so the two values come from the same object.
		BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
		String colorText = ChatMessageTextUtil.createRoomInvitationColorText(context, roomId, roomTypeVal);
		String pushText = ChatMessageTextUtil.createInvitationPushText();
		// The link is built by WebIntentCreator from the room data, the fixed source tag
		// privateChatInvite and the sender's id. The colour text above also depends on the Context
		// passed in.
		String link = new WebIntentCreator().buildPrivateChatRoomShareIntent(roomId, roomName, roomTypeVal, "privateChatInvite", sender.getUserId()).generatePrivateChatRoomShareString();
		PrivateInvitationMessage.Builder builder = new PrivateInvitationRoomMessage.Builder().setColorText(colorText).setPushText(pushText).setLink(link).setSender(sender).setSendTime(TimeFormat.getServerTimeMillisByLocal()).setRoomId(roomName).setRoomType(roomTypeVal);
		PrivateInvitationMessage msg = builder.build();
		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callMultiSendPrivateChatMessage(mUserId, msg, null, receivers);
            }
        }
        return suc;
	}

    /**
     * Varargs twin of the list overload above with an identical builder chain, so a change to one
     * must be mirrored in the other.
     */
    public final boolean sendInvitation(Context context, String roomId, String roomName, String roomTypeVal, BaseUserEntity... receivers) {
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(roomName) || null == receivers || receivers.length <= 0) {
            return false;
        }
        BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
		String colorText = ChatMessageTextUtil.createRoomInvitationColorText(context, roomId, roomTypeVal);
		String pushText = ChatMessageTextUtil.createInvitationPushText();
		String link = new WebIntentCreator().buildPrivateChatRoomShareIntent(roomId, roomName, roomTypeVal, "privateChatInvite", sender.getUserId()).generatePrivateChatRoomShareString();
		PrivateInvitationMessage.Builder builder = new PrivateInvitationRoomMessage.Builder().setColorText(colorText).setPushText(pushText).setLink(link).setSender(sender).setSendTime(TimeFormat.getServerTimeMillisByLocal()).setRoomId(roomName).setRoomType(roomTypeVal);
		PrivateInvitationMessage msg = builder.build();
		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callMultiSendPrivateChatMessage(mUserId, msg, null, receivers);
            }
        }
        return suc;
	}

	public final boolean sendInvitation(Context context, String partyId, String partyName, long partyTime, String partyUrl, List<BaseUserEntity> receiverList) {
		// The name may be empty as long as partyUrl passes URLUtil.isNetworkUrl. For example, an
		// empty name with an http URL passes, while an empty name with a URL that isNetworkUrl
		// rejects returns false. partyId and at least one receiver are always required.
		if (TextUtils.isEmpty(partyId) || (TextUtils.isEmpty(partyName) && !URLUtil.isNetworkUrl(partyUrl)) ||
                null == receiverList ||receiverList.size() == 0) {
            return false;
        }
        BaseUserEntity[] receivers = new BaseUserEntity[receiverList.size()];
        receiverList.toArray(receivers);

		BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
		// The colour text embeds the sender's nickname, the party name and partyTime, so it needs
		// the sender entity created just above.
		String colorText = ChatMessageTextUtil.createJoinPartyInvitationColorText(context, sender.getNickname(), partyName, partyTime);
		String pushText = ChatMessageTextUtil.createInvitationPartyPushText();
		// Unlike the room invitation, the link comes only from partyUrl, with no room or sender
		// data.
		String link = new WebIntentCreator().buildPrivateChatJoinPartyIntent(partyUrl).generatePrivateChatRoomShareString();
		PrivateInvitationMessage.Builder builder = new PrivateInvitationPartyMessage.Builder().setPartyId(partyId).setColorText(colorText).setPushText(pushText).setLink(link).setSender(sender).setSendTime(TimeFormat.getServerTimeMillisByLocal());
		PrivateInvitationMessage msg = builder.build();
		// Here the validity result seeds suc directly, and the send result then replaces it; when
		// no core is available it becomes false.
		boolean suc = (null != msg && msg.isValid());
		if(suc) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callMultiSendPrivateChatMessage(mUserId, msg, null, receivers);
            } else {
                suc = false;
            }
        }
		return suc;
	}

	/**
	 * Varargs twin of the party list overload. It reaches the same result with a flag that starts
	 * false, instead of seeding the flag from the validity check.
	 */
	public final boolean sendInvitation(Context context, String partyId, String partyName, long partyTime, String partyUrl, BaseUserEntity... receivers) {
		if (TextUtils.isEmpty(partyId) || (TextUtils.isEmpty(partyName) && !URLUtil.isNetworkUrl(partyUrl)) ||
                null == receivers || receivers.length <= 0) {
            return false;
        }
		BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
		String colorText = ChatMessageTextUtil.createJoinPartyInvitationColorText(context, sender.getNickname(), partyName, partyTime);
		String pushText = ChatMessageTextUtil.createInvitationPartyPushText();
		String link = new WebIntentCreator().buildPrivateChatJoinPartyIntent(partyUrl).generatePrivateChatRoomShareString();
		PrivateInvitationMessage.Builder builder = new PrivateInvitationPartyMessage.Builder().setPartyId(partyId).setColorText(colorText).setPushText(pushText).setLink(link).setSender(sender).setSendTime(TimeFormat.getServerTimeMillisByLocal());
		PrivateInvitationMessage msg = builder.build();
		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callMultiSendPrivateChatMessage(mUserId, msg, null, receivers);
            }
        }
        return suc;
	}
	
	public final boolean sendGrab(String link, String mode, String grabRoomId, BaseUserEntity... receivers) {
        // Only the receivers are checked. link, mode and grabRoomId may be null and are left to
        // isValid().
        if (null == receivers || receivers.length == 0) {
            return false;
        }

       	BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
		PrivateGrabShareImageMessage msg = new PrivateGrabShareImageMessage.Builder().setSender(sender).setLink(link).setGrabRoomId(grabRoomId).setMode(mode).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callMultiSendPrivateChatMessage(mUserId, msg, null, receivers);
            }
        }
        return suc;
	}

    /**
     * Convenience overload that sends the share with chorusInvite set to false.
     */
    public final boolean sendMood(String url, String cover, BaseUserEntity user, BaseUserEntity... receivers) {
        return sendMood(url, cover, false, user, receivers);
    }
	public final boolean sendMood(String url, String cover, boolean chorusInvite, BaseUserEntity user, BaseUserEntity... receivers) {
        if (null == receivers || receivers.length == 0) {
            return false;
        }

        // url is stored as the feed id. user is a separate entity from the sender, and the sender
        // still comes from BaseUserConfig.
        FeedShareMessage msg = new FeedShareMessage.Builder().setFeedId(url).setCover(cover).setUser(user).setChorusInvite(chorusInvite).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = this.getCore();
            if(core != null) {
                suc = core.callMultiSendPrivateChatMessage(mUserId, msg, null, receivers);
            }
        }
        return suc;
    }


	public final boolean sendVipGift(BaseUserEntity receiver, String imageUrl, int rotation, MessageBackstageOperator.MessageSendCallback sendCallback) {
		// Requires a receiver and a URL of at least one character. The optional callback is handed
		// to the core along with the message.
		if (receiver == null || imageUrl == null || imageUrl.length() <= 0) {
            return false;
        }
        PrivateImageMessage msg = new PrivateImageMessage.Builder().setUrl(imageUrl).setRotation(rotation).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                // The fifth argument is null here and in every other callSendPrivateChatMessage
                // call in this class.
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, sendCallback, null);
            }
        }
        return suc;
	}

    @Deprecated
    public final boolean sendClaws(BaseUserEntity receiver, String name, String title, String image) {
        // Only the receiver and name are checked. title and image may be null and still reach the
        // builder.
        if (receiver == null || name == null) {
            return false;
        }

        PrivateClawsMessage msg = new PrivateClawsMessage.Builder()
                .setName(name).setLink(title).setStyle(image)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

        boolean suc = false;
        if(null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
        return suc;
    }
	
	public boolean sendWish(FriendsInfo receiver, ShareContract.Wish shareData) {
        if (receiver == null || shareData == null) {
            return false;
        }

        // Gift fields are copied one-to-one from the wish share data. The FriendsInfo receiver
        // goes to the same core call that the BaseUserEntity overloads use.
        PrivateWishMessage.Builder msgBuilder = new PrivateWishMessage.Builder()
                .setText(shareData.text)
                .setGiftAnimation(shareData.giftAnimation)
                .setGiftImage(shareData.giftImage)
                .setProductId(shareData.productId)
                .setGiftName(shareData.giftName)
                .setGiftPrice(shareData.giftPrice)
                .setGiftOriginalPrice(shareData.giftOriginalPrice)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal());
        PrivateWishMessage msg = msgBuilder.build();
        boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
        return suc;
    }

    public boolean sendLimitTimeWish(FriendsInfo receiver, ShareContract.Wish shareData) {
        if (receiver == null || shareData == null) {
            return false;
        }
        PrivateWishLimitTimeDressMessage.Builder msgBuilder = new PrivateWishLimitTimeDressMessage.Builder();
        // The builder is created first and configured in a separate statement. The only addition
        // over sendWish is the duration from the same share data.
        msgBuilder.setDuration(shareData.duration)
                .setText(shareData.text)
                .setGiftAnimation(shareData.giftAnimation)
                .setGiftImage(shareData.giftImage)
                .setProductId(shareData.productId)
                .setGiftName(shareData.giftName)
                .setGiftPrice(shareData.giftPrice)
                .setGiftOriginalPrice(shareData.giftOriginalPrice)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal());
        PrivateWishLimitTimeDressMessage msg = msgBuilder.build();
        boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
        return suc;
    }

    public boolean sendFixWish(BaseUserEntity receiver, String imageUrl, int rotation) {
        // Only a null URL is rejected, so an empty string reaches the builder, unlike in
        // sendVipGift. The builder chain differs from sendVipGift only by setting fixWish to 1,
        // and no callback is passed.
        if (receiver == null || imageUrl == null) {
            return false;
        }
        PrivateImageMessage msg = new PrivateImageMessage.Builder().setUrl(imageUrl).setFixWish(1).setRotation(rotation).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
        boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
        return suc;
    }
	
	public boolean sendGive(FriendsInfo receiver, ShareContract.Give shareData, MessageBackstageOperator.MessageSendCallback sendCallback) {
        if (receiver == null || shareData == null) {
            return false;
        }

		// Unlike the wish messages, this carries giftId and productType instead of productId and
		// prices. The caller's callback is passed through to the core.
		PrivateGiveMessage.Builder msgBuilder = new PrivateGiveMessage.Builder()
                .setText(shareData.text)
                .setGiftAnimation(shareData.giftAnimation)
                .setGiftId(shareData.giftId)
                .setProductType(shareData.productType)
                .setGiftImage(shareData.giftImage)
                .setGiftName(shareData.giftName)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal());
		PrivateGiveMessage msg = msgBuilder.build();

		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, sendCallback, null);
            }
        }
        return suc;
	}

    public boolean sendLimitTimeGive(FriendsInfo receiver, ShareContract.Give shareData, MessageBackstageOperator.MessageSendCallback sendCallback) {
        if (receiver == null || shareData == null) {
            return false;
        }
        PrivateGiveLimitTimeDressMessage.Builder msgBuilder = new PrivateGiveLimitTimeDressMessage.Builder();
        // Limited-time counterpart of sendGive, adding the duration from the same share data.
        msgBuilder.setDuration(shareData.duration)
                .setText(shareData.text)
                .setGiftAnimation(shareData.giftAnimation)
                .setGiftId(shareData.giftId)
                .setProductType(shareData.productType)
                .setGiftImage(shareData.giftImage)
                .setGiftName(shareData.giftName)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal());
        PrivateGiveLimitTimeDressMessage msg = msgBuilder.build();

        boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, sendCallback, null);
            }
        }
        return suc;
    }

    public boolean sendWebShare(BaseUserEntity receiver, ShareContract.WebShare shareData) {
        if (receiver == null || shareData == null) {
            return false;
        }

        // cover, link, describe and title are copied without their own checks, so isValid() alone
        // decides whether incomplete share data is sent.
        PrivatePublicStylesMessage msg = new PrivatePublicStylesMessage.Builder()
                .setCover(shareData.cover)
                .setLink(shareData.link)
                .setDescribe(shareData.describe)
                .setTitle(shareData.title)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .build();

        boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
        return suc;
    }

	public final boolean sendClawDoll(BaseUserEntity receiver, String name, String image, String title, String content) {
        // Only the receiver and image are checked. title and content may be null.
        if (receiver == null || image == null) {
            return false;
        }

        PrivateClawDollMessage msg = new PrivateClawDollMessage.Builder().setImage(name).setLink(image).setShareTitle(title).setShareContent(content).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
        return suc;
	}

    public boolean sendYacht(FriendsInfo receiver, String link, MessageBackstageOperator.MessageSendCallback sendCallback) {
        if (receiver == null || link == null) {
            return false;
        }

        // link is stored as the message text. A null link is rejected but an empty one is not.
        PrivateYachtMessage msg = new PrivateYachtMessage.Builder().setText(link).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

        boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, sendCallback, null);
            }
        }
        return suc;
    }
	
	public final boolean sendAccompany(int musicId, String musicName, String nickname, String avatar, BaseUserEntity receiver) {
        // Only the receiver is checked. The music id is passed as an int, and the names and avatar
        // may be null.
        if (receiver == null) {
            return false;
        }

        PrivateAccompanyShareMessage msg = new PrivateAccompanyShareMessage.Builder().setAccompanyId(musicId).setAccompanyName(musicName).setSingerName(nickname).setSingerAvatar(avatar).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
        return suc;
	}
	
	/**
	 * Returns nothing, so callers cannot tell an invalid message, a missing core or a failed send
	 * apart. Only image is checked before building.
	 */
	public void sendImage(ShareContract.FamilyShareImage image, BaseUserEntity receiver) {
        if (image == null) {
            return;
        }
	
		PrivateImageMessage msg = new PrivateImageMessage.Builder().setUrl(image.url).setRotation(image.rotation).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
		
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
	}

	public void sendGuessDrawArtwork(String shareUrl, String shareTitle, String shareContent, String openAppLink, BaseUserEntity receiver) {
		// openAppLink, shareContent and shareTitle must be non-null, while shareUrl may be null.
		if(openAppLink == null || shareContent == null ||
                shareTitle == null) {
            return;
        }
		PrivateArtworkMessage msg = new PrivateArtworkMessage.Builder().setShareUrl(shareUrl).setShareTitle(shareTitle).setShareContent(shareContent).setOpenAppLink(openAppLink).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

		// suc here only gates the send, and the core's result is discarded because the method
		// returns void.
		boolean suc = (null != msg && msg.isValid());
		if(suc) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
	}

	public final boolean sendAccompanyGroup(String musicId, String musicName, String musicWorkNum, String musicImage, int musicGroupCollectionId, int myCollectionCount, String nickname, String avatar, BaseUserEntity receiver) {
        // Only the receiver is checked. The two int counts are passed through to the builder as
        // given.
        if (receiver == null) {
            return false;
        }

		PrivateAccompanyGroupShareMessage msg = new PrivateAccompanyGroupShareMessage.Builder().setGroupType(musicId).setPlaylistId(musicName).setName(musicWorkNum).setCover(musicImage).setCollectNum(myCollectionCount).setBeatNum(musicGroupCollectionId).setGroupUserName(nickname).setGroupUserAvatar(avatar).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

		boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
        return suc;
	}

	public final boolean sendChatRoomInvitation(String roomIdVal, String roomName, String roomTypeVal, String roomId, String roomType, String link, BaseUserEntity... receivers) {
	    // Room data arrives in two forms: roomIdVal and roomTypeVal feed the colour and push
	    // texts, while roomId and roomType go into the message fields. roomIdVal, roomId,
	    // roomTypeVal and at least one receiver are required; roomName and roomType may be empty.
	    if (TextUtils.isEmpty(roomIdVal) || TextUtils.isEmpty(roomId) || TextUtils
                .isEmpty(roomTypeVal) || null == receivers || receivers.length <= 0) {
            return false;
        }
        BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
        String colorText = ChatMessageTextUtil.createChatRoomInvitationColorText(roomIdVal, roomName, roomTypeVal);
        String pushText = ChatMessageTextUtil.createChatRoomInvitationPushText(roomIdVal, roomName, roomTypeVal);
        // Unlike sendInvitation, the link is taken as the caller supplied it and is not built
        // here.
        PrivateInvitationMessage.Builder builder = new PrivateInvitationRoomMessage.Builder().setColorText(colorText).setPushText(pushText).setLink(link).setSender(sender).setSendTime(TimeFormat.getServerTimeMillisByLocal()).setRoomId(roomId).setRoomType(roomType);
        PrivateInvitationMessage msg = builder.build();
        boolean suc = false;
        if (null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callMultiSendPrivateChatMessage(mUserId, msg, null, receivers);
            }
        }
        return suc;
    }

    public boolean sendCpInvite(FriendsInfo receiver, int invitationId, String mementoSliceImage, MessageBackstageOperator.MessageSendCallback sendCallback) {
        if(null == receiver) {
            return false;
        }

        // A null mementoSliceImage is replaced by an empty string before it reaches the builder,
        // so that field never holds null. invitationId is passed as given.
        PrivateCpInviteMessage msg = new PrivateCpInviteMessage.Builder().setInvitationId(invitationId).setMementoSliceImage(null == mementoSliceImage ? "" : mementoSliceImage).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

        boolean suc = false;
        if(null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, sendCallback, null);
            }
        }
        return suc;
    }

    public final boolean sendCpRescindMsg(BaseUserEntity receiver, int invitationId, BaseUserEntity invitedUser, BaseUserEntity inviteUser, CpInviteReceiptInfo info) {
        if(null == receiver) {
            return false;
        }

        // info is read for both text fields without a check, so callers must pass a non-null
        // value. The reason code is fixed at 4 for every message built here.
        PrivateCpRelationChangeMessage msg = new PrivateCpRelationChangeMessage.Builder().setReason(4).setInvitationId(invitationId).setTextOfInviteUser(info.getTextOfInviteUser()).setTextOfInvitedUser(info.getTextOfInvitedUser()).setInvitedUser(invitedUser).setInviteUser(inviteUser).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

        boolean suc = false;
        if(null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
        return suc;
    }

    public final boolean sendGroupInvite(BaseUserEntity receiver, String groupId, String groupName, String groupAvatar, String inviteId) {
        // Only the receiver is checked. The group id, name, cover and invite id are left to
        // isValid().
        if(null == receiver) {
            return false;
        }

        PrivateGroupInviteMessage msg = new PrivateGroupInviteMessage.Builder().setGroupId(groupId).setName(groupName).setCover(groupAvatar).setInviteId(inviteId).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

        boolean suc = false;
        if(null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
        return suc;
    }

    public final boolean sendGroupMute(DisabledGroupUserEntity disabledGroupUserEntity) {
        if(null == disabledGroupUserEntity) {
            return false;
        }

        // The receiver is the user inside the entity, so an entity without a user returns false
        // before any message is built.
        BaseUserEntity receiver = disabledGroupUserEntity.getUser();
        if(null == receiver) {
            return false;
        }

        GroupChatUserRoleChangedMessage msg = new GroupChatUserRoleChangedMessage.Builder().setUser(receiver).setRole(disabledGroupUserEntity.getRole()).setGroupId(disabledGroupUserEntity.getGroupId()).setGroupType(disabledGroupUserEntity.getGroupType()).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

        boolean suc = false;
        if(null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                // When the affected user is this sender's own user id, the message goes straight
                // to the core's receive handler instead of being sent, and suc stays false on that
                // path. Any other user gets the message over private chat by id.
                if(mUserId == receiver.getUserId()) {
                    core.onReceivedGroupUserSettingsChangedMessage(msg);
                }else {
                    suc = core.callSendOverPrivateChatMessage(mUserId, receiver.getUserId(), msg);
                }
            }
        }
        return suc;
    }

    public final boolean sendSingerDuelInviteMessage(String inviteId, int styleId, long expireTime, int inviteType, BaseUserEntity receiver) {
        if(null == receiver) {
            return false;
        }

        // inviteType is stored as the message's invite status, and expireTime is passed as given.
        PrivateSingerDuelInvitationMessage msg = new PrivateSingerDuelInvitationMessage.Builder().setInviteId(inviteId).setExpireTime(expireTime).setInviteStatus(inviteType).setStyleId(styleId).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

        boolean suc = false;
        if(null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendPrivateChatMessage(mUserId, receiver, msg, null, null);
            }
        }
        return suc;
    }

    public final boolean sendSingerDuelInviteStatusMessage(int userId, String inviteId, int inviteResult, long inviteTime) {
	    // No input is checked here. The message is sent by id to userId once isValid() holds.
	    SingerDuelInvitationStatusMessage msg = new SingerDuelInvitationStatusMessage.Builder().setInviteId(inviteId).setInviteResult(inviteResult).setInviteTime(inviteTime).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

        boolean suc = false;
        if(null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendOverPrivateChatMessage(mUserId, userId, msg);
            }
        }
        return suc;
    }

    public final boolean sendSingerDuelMatchTeam(int styleId, String inviteId, boolean isLeave, int inviteUserId, int userId) {
        // Rejects only when inviteId is empty and userId is positive. For example, an empty
        // inviteId with userId 7 returns false, while an empty inviteId with userId 0 goes on to
        // build the message and leaves the outcome to isValid() and the core.
        if(TextUtils.isEmpty(inviteId) && userId > 0) {
            return false;
        }

        SingerDuelMatchTeamMessage msg = new SingerDuelMatchTeamMessage.Builder().setStyleId(styleId).setInviteId(inviteId).setLeave(isLeave).setInviteUserId(inviteUserId).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

        boolean suc = false;
        if(null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendOverPrivateChatMessage(mUserId, userId, msg);
            }
        }
        return suc;
    }

    public final boolean sendSingerDuelMatchState(int styleId, String inviteId, String roomType, int matchState, int inviteUserId, int userId, String roomId, int seatNo) {
        // Same guard as sendSingerDuelMatchTeam. This message also carries the room type, room id,
        // seat number and match state, none of which are checked here.
        if(TextUtils.isEmpty(inviteId) && userId > 0) {
            return false;
        }

        VoiceRoomMatchStateMessage msg = new VoiceRoomMatchStateMessage.Builder().setStyleId(styleId).setInviteId(inviteId).setRoomTypeValue(roomType).setState(matchState).setInviteUserId(inviteUserId).setRoomIdValue(roomId).setSeatNo(seatNo).setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();

        boolean suc = false;
        if(null != msg && msg.isValid()) {
            IMManagerPartyExtChat core = getCore();
            if(null != core) {
                suc = core.callSendOverPrivateChatMessage(mUserId, userId, msg);
            }
        }
        return suc;
    }
}
