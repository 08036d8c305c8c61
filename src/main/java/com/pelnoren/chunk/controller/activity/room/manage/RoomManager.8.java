package com.pelnoren.chunk.controller.activity.room.manage;

import android.text.TextUtils;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.BecomeYachtMessage;
import com.pelnoren.chunk.app.im.message.CharmRewardMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyGrabVoteConfigUpdateMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabComplainVoteMessage;
import com.pelnoren.chunk.app.im.message.LevelUpgradeMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicMessage;
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage;
import com.pelnoren.chunk.app.im.message.MemberMicQueueDeleteReasonMessage;
import com.pelnoren.chunk.app.im.message.MemberPreloadDressMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.im.message.MessageTransformer;
import com.pelnoren.chunk.app.im.message.MicAccompanyLyricMessage;
import com.pelnoren.chunk.app.im.message.MicDuetChangedMessage;
import com.pelnoren.chunk.app.im.message.MicDuetLowLatencyChangedMessage;
import com.pelnoren.chunk.app.im.message.MicDuetModeChangedMessage;
import com.pelnoren.chunk.app.im.message.MicPreInviteDuetDeputyFullInformationMessage;
import com.pelnoren.chunk.app.im.message.MicQueueAbstractMessage;
import com.pelnoren.chunk.app.im.message.MicQueueChangedMessage;
import com.pelnoren.chunk.app.im.message.MicSingerChangedMessage;
import com.pelnoren.chunk.app.im.message.MicSingerChangedRemindMessage;
import com.pelnoren.chunk.app.im.message.OtherFollowedMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.PromoRedPacketAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetApplyMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteReceiptMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetPreInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomPromoRedPacketDisappearMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.im.message.RoomRedPacketAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomRedPacketDisappearMessage;
import com.pelnoren.chunk.app.im.message.RoomStreamConfigChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureCaptchaChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.tools.memory.EmptySubscription;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.special.UpdatedFixedSubscriber;
import com.pelnoren.chunk.app.tools.v2.upload.ChatImageUploadUtils;
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.observable.GiftMessagesObservable;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;

public final class RoomManager implements EventObserver, IMManagerPartyExtChat.IRemindChatMessageCountListener {

    private static volatile RoomManager instance;

    /**
     * Configuration information content
     */
    private final ConfigurationManager mConfigurationManager = new ConfigurationManager();
    /**
     * The gift manager is built with 1000L; its meaning is defined inside GiftMessagesManager.
     */
    private final GiftMessagesManager mGiftManager = new GiftMessagesManager(1000L);
    private final RoomAnimationManager mRoomAnimationManager = new RoomAnimationManager();
    private final TreasureBoxManager mTreasureBoxManager = new TreasureBoxManager();
    /**
     * This is a field initializer that reads mMessageTransformerCallback. If that callback is also
     * an instance field declared further down, it is still null at this point in construction.
     */
    private final MessageTransformer mMessageTransformer = new MessageTransformer(mMessageTransformerCallback);
    private final RedPacketManager mRedPackageManager = new RedPacketManager();
    /**
     * The grab manager may be null. Readers copy it to a local first so that the null check and
     * the use see the same reference.
     */
    private       GoldenMelodyGrabManager mGoldenMelodyGrabManager;

    public  Subscription subscribeGoldenMelodyRoomMembers(GoldenMelodyRoomMembersManager.GoldenMelodyGrabCampaignRoomMembersSubscriber subscriber, int maxSizeBuffer){
        // A local copy guards against the field changing between the check and the call.
        final GoldenMelodyGrabManager goldenMelodyGrabManager = mGoldenMelodyGrabManager;
        if(goldenMelodyGrabManager != null) {
            return goldenMelodyGrabManager.subscribeMembers(subscriber, maxSizeBuffer);
        }else{
            // Without a grab manager this returns an inert subscription, never null. Compare
            // subscribeGoldenMelodyMessage, which returns null in the same case.
            return new EmptySubscription();
        }
    }

    /**
     * Listener notified of room events
     */
    private IRoomListener mIRoomListener;
    /**
     * The flag is volatile because it is read on notification threads. It chooses where room-enter
     * messages go.
     */
    private volatile boolean isGoldenMelodyMode = false;

    /**
     * Subscribe
     */
    public Subscription subscribeGiftMessages(UpdatedFixedSubscriber<GiftMessagesObservable.GiftMessageInterface> subscriber) {
        return mGiftManager.subscribeGiftMessages(subscriber);
    }

    public Subscription subscribeGiftRewardCriticalHit(GiftMessagesManager.GiftRewardCriticalHitSubscriber subscriber) {
        return mGiftManager.subscribeGiftRewardCriticalHit(subscriber);
    }

    public Subscription subscribeTreasureBoxMessages(TreasureBoxManager.TreasureBoxSubscriber subscriber) {
        return mTreasureBoxManager.subscribe(subscriber);
    }

    public Subscription subscribeSingerChanged(MembersAndMicSequenceManager.SingerChangedSubscriber subscriber) {
        return mMembersAndMicSequenceManager.subscribeSingerChanged(subscriber);
    }

    public Subscription subscribeRoomInformation(ConfigurationManager.RoomInformationChangedSubscriber subscriber) {
        return mConfigurationManager.subscribeRoomInfoChanged(subscriber);
    }

    public Subscription subscribeRoomAnimations(RoomAnimationManager.RoomAnimationSubscriber subscriber) {
        return mRoomAnimationManager.subscribe(subscriber);
    }

    public Subscription subscribeMicSequence(MembersAndMicSequenceManager.MicSequenceChangedSubscriber subscriber) {

        return mMembersAndMicSequenceManager.subscribeMicSequence(subscriber);
    }

    public Subscription subscribeGoldenMelodyMessage(GoldenMelodyGrabManager.GoldenMelodyGrabSubscriber subscriber) {
        final GoldenMelodyGrabManager goldenMelodyGrabManager = mGoldenMelodyGrabManager;
        // Returns null when no grab manager exists, so callers must null-check before
        // unsubscribing.
        return (goldenMelodyGrabManager == null)?null:goldenMelodyGrabManager.subscribe(subscriber);
    }

    @Override
    public void onExtChatNotifyOfUnreadChatMessageCountChanged(long chatId, long unreadMessageCount, long unreadPrivateChatMessageCount, long unreadGroupMessageCount, long unreadSystemMessageCount, long unreadAtMeMsgCount, long unreadOtherMessageCount, int type) {
        // The listener is copied to a local once, so a concurrent reset cannot cause a null
        // dereference between the check and the call.
        final IRoomListener listener = mIRoomListener;
        if (listener != null) {
            // The chatId argument is not passed on to the room listener.
            listener.onNotifyOfUnreadChatMessageCountChanged(
                    unreadMessageCount,
                    unreadPrivateChatMessageCount,
                    unreadGroupMessageCount,
                    unreadSystemMessageCount,
                    unreadAtMeMsgCount,
                    unreadOtherMessageCount,
                    type);
        }
    }

    /**
     * Builds an image chat message from the current room and user, uploads the image, and sends it
     * only after a successful upload. Returns true only when a valid message was built and the
     * upload started, not when it completed.
     */
    public boolean modifyImageChatMessage(String url, int width, int height) {
        long sendTime = TimeFormat.getServerTimeMillisByLocal();
        BaseUserConfig baseUserConfig = BaseUserConfig.ins();

        UserExtraEntity.Builder userExtraEntityBuilder = baseUserConfig.buildMessageUserExtraEntity(mConfigurationManager.getRoomType());

        // The message comes from a reuse factory and may be null, so it is checked before use.
        MemberImageChatMessage message = MessageFactory.instance().reuseRoomChatImageMessage(2, sendTime,
                mConfigurationManager.getRoomId(),
                mConfigurationManager.getRoomCode(),
                mConfigurationManager.getRoomType().type,
                baseUserConfig.newUserEntity(),
                baseUserConfig.getChatLocation(),
                baseUserConfig.getUserDressPendantUri(),
                mConfigurationManager.getIdentity().chatMessageRoleValue,
                baseUserConfig.buildChatFamilyEntity(mConfigurationManager.getFamilyId()),
                baseUserConfig.buildChatFamilyRoleEntity(mConfigurationManager.getFamilyId()),
                userExtraEntityBuilder.build(),
                url, "", width, height);
        boolean sue = false;

        if (message != null && message.isValid()) {
            // The message is marked with state 2 before the upload starts.
            message.setState((byte) 2);
            // On success the message is sent to the room group, and later state changes go to
            // onMemberChatMessageResponse. On failure it is still put into the local text chat
            // stream.
            imageUpload(message, new Runnable() {
                @Override
                public void run() {
                    IMManagerParty.instance().sendRoomChatMessage(
                            mConfigurationManager.getGroupId(),
                            message, new IMManagerParty.IChatListener() {
                                @Override
                                public void onStateChanged(String key, AbsRoomChatMessage message) {
                                    onMemberChatMessageResponse(message);
                                }
                            });
                }
            }, new Runnable() {
                @Override
                public void run() {
                    processGroupTextChatMessage(message, true, true);
                }
            }, new ChatImageUploadUtils.IUploadFailedListener() {
                @Override
                public void onUploadFailed(int errorCode, String errorMsg) {
                    // The user's VIP level does not allow sending this image
                    if (errorCode == 130031) {
                        final IRoomListener listener = mIRoomListener;
                        if (listener != null) {
                            listener.onReceivedVipLevelNot(errorMsg);
                        }
                    }
                }
            });
            sue = true;
        }

        return sue;
    }

    private void imageUpload(MemberImageChatMessage message,
                             final Runnable successRunnable, final Runnable failedRunnable,
                             final ChatImageUploadUtils.IUploadFailedListener listener) {
        // A new upload helper is created for each image, so concurrent uploads do not share
        // callback state.
        ChatImageUploadUtils utils = new ChatImageUploadUtils();
        FileUploadCallback callback = utils.getFileUploadCallback(message, successRunnable, failedRunnable, listener);
        // The image is uploaded under the "room" category for the current group.
        utils.imageUpload("room", message, mConfigurationManager.getGroupId(), callback);
    }

    /**
     * Receive notification
     */
    @Override
    public void onNotify(Object sender, int messageId, Object... parameter) {
        // Only the first parameter is examined. Notifications with no parameters, or whose first
        // parameter is not a room message, are ignored.
        if (parameter != null && parameter.length > 0) {
            if (parameter[0] instanceof AbsRoomMessage) {

                final AbsRoomMessage message = (AbsRoomMessage) parameter[0];

                // Invalid messages are dropped before any room check or dispatch.
                if (!message.isValid()) {
                    return;
                }

                // Each id is paired with a cast to its expected message class. If the id and the
                // class disagree, the ClassCastException is caught and logged and the message is
                // dropped instead of crashing the notifier.
                try {

                    // Messages from other rooms are still handled here: some feed broadcast
                    // banners and some carry user-level events. After both switches this branch
                    // always returns, so none of the per-room handling below ever runs for another
                    // room's message.
                    if (!mConfigurationManager.isSameRoom(message.getRoomId(), message.getRoomCode(), message.getRoomType())) {
                        // Cross-room broadcasts: 1044 is always forwarded. 1048 is forwarded only
                        // when the room type matches the current room. 1070 is forwarded only when
                        // the treasure box lists the current room type.
                        switch (messageId) {
                            case 1044:
                                onRoomFollowed((OtherFollowedMessage) message);
                                break;
                            case 1048:
                                if (mConfigurationManager.isSameRoomType(message.getRoomType())) {
                                    mMessageTransformer.transformBroadcastMessage(message);
                                }
                                break;
                            case 1070:
                                String[] showType = ((RoomTreasureBoxAppearMessage) message).getShowType();
                                boolean isMatchType = false;
                                // A null or empty show-type list leaves isMatchType false, so the
                                // box is not shown outside its own room.
                                if (showType != null && showType.length > 0) {
                                    RoomConfig.RoomTypeEnum roomType = mConfigurationManager.getRoomType();
                                    // With no known room type nothing can match, so the message is
                                    // dropped.
                                    if (roomType != null) {
                                        for (String type : showType) {
                                            if (TextUtils.equals(type, roomType.type)) {
                                                isMatchType = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if(isMatchType) {
                                    mMessageTransformer.transformBroadcastMessage(message);
                                }
                                break;
                        }

                        // This second switch is independent of the first. An id such as 1048 hits
                        // only the first switch, while 1096 and 1072 are handled only here.
                        switch (messageId) {
                            case 1047:
                                onRoomRechargeResult((OtherRechargeMessage) message);
                                break;
                            case 1053:
                                onLevelUpgradeMessage((LevelUpgradeMessage) message);
                                break;
                            case 1054:
                                onCharmRewardMessage((CharmRewardMessage) message);
                                break;
                            case 1091:
                                onSystemSettingsMessage((SystemSettingsMessage) message);
                                break;
                            case 1096:
                                if (mConfigurationManager.isSameRoomType(message.getRoomType())) {
                                    mMessageTransformer.transformBroadcastMessage(message);
                                }
                                break;
                            case 1072:
                                if (mConfigurationManager.isSameRoomType(message.getRoomType())) {
                                    mMessageTransformer.transformBroadcastMessage(message);
                                }
                                break;
                            case 1121: {
                                final IRoomListener listener = mIRoomListener;
                                if (listener != null) {
                                    listener.onReceivedPromoRedPacketAppearMessage((PromoRedPacketAppearMessage) message);
                                }
                                break;
                            }
                            case 1123: {
                                boolean isOpen = ((RoomTreasureCaptchaChangedMessage) message).isTreasureCaptchaOn();
                                final IRoomListener listener = mIRoomListener;
                                if (listener != null) {
                                    listener.onReceiveRoomTreasureCaptchaChanged(isOpen);
                                }
                                break;
                            }
                            case 1125: {
                                BecomeYachtMessage becomeYachtMessage = (BecomeYachtMessage) message;
                                final IRoomListener listener = mIRoomListener;
                                if (listener != null) {
                                    listener.onReceivedUserBecomeYacht(
                                            becomeYachtMessage.getUser(),
                                            becomeYachtMessage.getBecomeYachtLevel());
                                }
                                break;
                            }
                            default:
                                break;
                        }

                        return;
                    }

                    // From here on the message belongs to the current room, by id, code and type.
                    switch (messageId) {
                        case 1024:
                            // Entry is processed before it is transformed for display. The same
                            // order is used for kicks, forbid changes and votes.
                            onRoomEnter((RoomEnterMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1025:
                            onRoomQuit((RoomQuitMessage) message);
                            break;
                        case 1027:
                            onRoomRoomKicked((RoomKickedMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        // Ids 1028, 1029 and 1030 share one handler that takes the base message
                        // type, so no cast happens here.
                        case 1028:
                        case 1029:
                        case 1030:
                            onRoomAdminChangeMessage(message);
                            break;
                        case 1026:
                            onRoomInfoChangedMessage((RoomInfoChangedMessage) message);
                            break;
                        // All four ids carry a MicQueueAbstractMessage subclass and share one
                        // queue handler.
                        case 1031:
                        case 1032:
                        case 1033:
                        case 1084:
                            onRoomMicQueueChanged((MicQueueAbstractMessage) message);
                            break;
                        case 1034:
                            onRoomSingerChanged((MicSingerChangedMessage) message);
                            break;

                        case 1066:
                            onMicSingerChangedRemindMessage((MicSingerChangedRemindMessage) message);
                            break;

                        case 1126:
                            onRoomDuetChanged((MicDuetChangedMessage) message);
                            break;
                        case 1127:
                            onPreInviteDuetDeputyFullInformation((MicPreInviteDuetDeputyFullInformationMessage) message);
                            break;

                        case 1039:
                            processGroupTextChatMessage((AbsRoomChatMessage) message, true, true);
                            break;
                        case 1035:
                            onRoomForbidChatChanged((MemberForbidChatMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1036:
                            onRoomForbidChatChanged((MemberForbidChatCanceledMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1037:
                            onRoomForbidMicChanged((MemberForbidMicMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1038:
                            onRoomForbidMicChanged((MemberForbidMicCanceledMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1090:
                            processGroupStickerChatMessage((RoomChatStickerMessage) message);
                            break;
                        // The three vote ids share the abstract vote message type. Each one
                        // updates state first and is then shown in the group stream.
                        case 1040:
                        case 1041:
                        case 1042:
                            onRoomToolsVoteChanged((ToolsVotesAbstractMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1046:
                            onRoomSingResult((OtherSingResultMessage) message);
                            break;
                        case 1045:
                            onRoomGiftMessage((OtherGiftMessage) message);
                            break;


                        case 1069:
                            onRoomWeekRankingMessage((RoomWeekRankingMessage) message);
                            break;

                        case 1068:
                            onOtherMultiGiftMessage((OtherMultiGiftMessage) message);
                            break;
                        case 1055:
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1067:
                            onRoomStreamConfigChangedMessage((RoomStreamConfigChangedMessage) message);
                            break;

                        case 1044:
                            onRoomFollowed((OtherFollowedMessage) message);
                            break;
                        case 1070:
                            onRoomTreasureBoxAppearMessage((RoomTreasureBoxAppearMessage) message);
                            break;
                        case 1071:
                            onRoomTreasureBoxFinishMessage((RoomTreasureBoxFinishMessage) message);
                            break;
                        // Room Notice
                        case 1072:
                            mMessageTransformer.transformGroupMessage(message);
                            RoomCommonMessage roomCommonMessage = (RoomCommonMessage) message;
                            // Only notice types 1 and 2 update the stored room notice. Messages
                            // with non-empty multi-text are shown in the stream above but do not
                            // replace the notice.
                            if (roomCommonMessage.getType() == 1
                                    || roomCommonMessage.getType() == 2) {
                                if (roomCommonMessage.getMultiText() != null
                                        && roomCommonMessage.getMultiText().hasContent()) {
                                    //Do not handle
                                } else {
                                    processRoomNoticeUpdateMessage(roomCommonMessage);
                                }
                            }
                            break;

                        case 1073:
                            onMicQueueDeleteReasonMessage((MemberMicQueueDeleteReasonMessage) message);
                            break;
                        case 1086:
                            onMicAccompanyLyricMessage((MicAccompanyLyricMessage) message);
                            break;

                        case 1048:
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        // Red Envelope
                        case 1096:
                            // The red packet state is updated before the message is transformed
                            // for display, so the displayed message sees the new state.
                            mRedPackageManager.processRedPacketAppearMessage((RoomRedPacketAppearMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1097:
                            mRedPackageManager.processRedPacketDisappearMessage((RoomRedPacketDisappearMessage) message);
                            break;
                        case 1122:
                            mRedPackageManager.promoRedPacketDisappearMessage((RoomPromoRedPacketDisappearMessage) message);
                            break;
                        case 1128:
                            processDuetApplyMessage((RoomDuetApplyMessage) message);
                            break;
                        case 1129:
                            processDuetInviteMessage((RoomDuetInviteMessage) message);
                            break;
                        case 1130:
                            processDuetModeChangedMessage((MicDuetModeChangedMessage) message);
                            break;
                        case 1131:
                            processDuetInviteReceiptMessage((RoomDuetInviteReceiptMessage) message);
                            break;
                        case 1133:
                            processDuetPreInviteMessage((RoomDuetPreInviteMessage) message);
                            break;
                        case 1134:
                            processDuetLowLatencyChangedMessage((MicDuetLowLatencyChangedMessage) message);
                            break;
                        case 1135:
                            processMicQueueChangedMessage((MicQueueChangedMessage) message);
                            break;
                        case 1136:
                            processGroupAccompanyShareChatMessage((MemberAccompanyShareMessage) message);
                            break;
                        case 1137:
                            processGroupAccompanyGroupShareChatMessage((MemberAccompanyGroupShareMessage) message);
                            break;
                        case 1093:
                            processGoldenMelodyOwnerComplainVoteMessage((GoldenMelodyRoomGrabComplainVoteMessage) message);
                            break;
                        case 1094:
                            processGoldenMelodyOwnerComplainConfigUpdateMessage((GoldenMelodyGrabVoteConfigUpdateMessage) message);
                            break;
                        case 1139:
                            processPreloadDressMessage((MemberPreloadDressMessage) message);
                            break;
                    }
                } catch (ClassCastException e) {

                    // Only the cast message is logged. The rest of the notification is silently
                    // skipped.
                    LogUtil.e("RoomManager", "message cast exception:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Enter the room
     */
    private void onRoomEnter(final RoomEnterMessage message) {

        // A message without a sender is ignored entirely: no animation, no listener call and no
        // member change.
        final BaseUserEntity user = message.getSender();

        if (user != null) {
            mRoomAnimationManager.handleEnterRoomMessage(message);
            final IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onReceiveRoomEnterMessage(user, message.getSendTime());
            }

            // The current user's own entry still triggers the animation and the listener but does
            // not change the member list or the member count.
            if (!BaseUserConfig.ins().isLogin(user.getUserId())) {
                // Skip the current user's own entry

                final GoldenMelodyGrabManager goldenMelodyGrabManager = mGoldenMelodyGrabManager;
                // In golden-melody mode, entries go to the grab manager and the member count is
                // left unchanged. If the mode flag is set but no grab manager exists, the normal
                // member path runs instead.
                if(isGoldenMelodyMode && goldenMelodyGrabManager != null){
                    goldenMelodyGrabManager.processRoomEnterMessage(message);
                }else{
                    // The member count is raised only when the member manager reports the entry as
                    // accepted, so duplicate entries do not inflate the count.
                    if (mMembersAndMicSequenceManager.processRoomEnterMessage(message)) {
                        mConfigurationManager.insRoomMemberCount();
                    }
                }
            }
        }


    }

}
