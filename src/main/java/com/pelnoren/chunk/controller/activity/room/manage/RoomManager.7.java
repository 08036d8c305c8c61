package com.pelnoren.chunk.controller.activity.room.manage;

import android.text.TextUtils;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomResourceProgressMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicMessage;
import com.pelnoren.chunk.app.im.message.MemberLocalSysMessage;
import com.pelnoren.chunk.app.im.message.MemberMicQueueDeleteReasonMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.im.message.MicAccompanyLyricMessage;
import com.pelnoren.chunk.app.im.message.MicDuetLowLatencyChangedMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetApplyMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteReceiptMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetPreInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerAddMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerDeleteMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerSortMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsAgreeCallbackMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinRejectMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.variational.VariationalSubscriber;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.AdministratorsResponseEntity;
import com.pelnoren.chunk.model.room.ApplicantsUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.KickUserResponseEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.MultiSendGiftsResponseEntity;
import com.pelnoren.chunk.model.room.RemoveMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class RoomManager implements EventObserver,
        IMManagerPartyExtChat.IRemindChatMessageCountListener {
    /**
     * 房间信息
     */
    private final ConfigurationManager mConfigurationManager = new ConfigurationManager();
    /**
     * 评论列表
     */
    private final ChatMessagesManager mChatMessagesManager = new ChatMessagesManager();
    /**
     * 房间数据统计模块
     */
    private final RoomStatisticsModule mRoomStatisticsModule = new RoomStatisticsModule();

    /**
     * The gift manager is built with a 1000 ms argument.
     */
    private final GiftMessagesManager mGiftManager = new GiftMessagesManager(1000L);
    /**
     * 房间语音席位管理
     */
    private final VoiceSeatsManager mVoiceSeatsManager = new VoiceSeatsManager();

    /**
     * Not final and may be null; every use checks for null first.
     */
    private GoldenMelodyGrabManager mGoldenMelodyGrabManager;

    public boolean modifyVoiceSeatsAllowedCallbackMessage(String applicantId, BaseUserEntity user) {
        boolean modified = false;
        if (!TextUtils.isEmpty(applicantId)) {
            if (user != null) {
                // assertSelfNonNull on the operator must pass, otherwise nothing is sent and false
                // is returned.
                if (user.assertSelfNonNull()) {
                    VoiceSeatsAgreeCallbackMessage.Builder builder = new VoiceSeatsAgreeCallbackMessage.Builder();
                    // copyRoomInfo fills the builder with the current room details and returns the
                    // IM target that the message is sent to.
                    String roomTarget = mConfigurationManager.copyRoomInfo(builder);

                    VoiceSeatsAgreeCallbackMessage message = builder
                            .setSender(BaseUserConfig.ins().newUserEntity())
                            .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                            .setText(applicantId)
                            .setOperator(user)
                            .build();
                    if (message != null && message.isValid()) {
                        // The agree callback is not echoed back to this client; only other room
                        // members receive it.
                        IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
                        modified = true;
                    }
                }
            }
        }
        return modified;
    }

    /**
     * 修改语音席位拒绝
     *
     * @param user
     * @return
     */
    public boolean modifyVoiceSeatsRejectMessage(ApplicantsUserEntity user) {
        boolean modified = false;
        if (user != null) {
            if (user.assertSelfNonNull()) {
                VoiceSeatsJoinRejectMessage.Builder builder = new VoiceSeatsJoinRejectMessage.Builder();
                String roomTarget = mConfigurationManager.copyRoomInfo(builder);

                VoiceSeatsJoinRejectMessage message = builder
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                        .setApplicantId(user.getApplicantId())
                        .setUser(user)
                        .build();
                if (message != null && message.isValid()) {
                    // The reject message is also delivered back to this client, unlike the agree
                    // callback.
                    IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
                    modified = true;
                }
            }
        }
        return modified;
    }

    /**
     * 修改副唱申请
     *
     * @param songId               当前演唱的歌曲Id
     * @param isDuetDeputyApply    是否副唱申请
     * @param headsetStatus        是否带耳机
     */
    public boolean modifyDuetDeputyApplyMessage(String songId, boolean isDuetDeputyApply, RoomConfig.HeadsetStatus headsetStatus) {
        // 设置默认未使用耳机
        if (headsetStatus == null) {
            // A null headset status is treated as no headset, so the server value below is always
            // available.
            headsetStatus = RoomConfig.HeadsetStatus.None;
        }

        RoomDuetApplyMessage.Builder builder = new RoomDuetApplyMessage.Builder(songId,
                isDuetDeputyApply, RoomConfig.CliOs.Android.serverValue, headsetStatus.serverValue);
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);

        RoomDuetApplyMessage message = builder
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .build();
        boolean modified = false;
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
            modified = true;
        }
        return modified;
    }

    /**
     * 修改副唱邀请
     *
     * @param inviterId  邀请人id
     * @param user       被邀请人的信息
     * @param songId     被邀请人演唱的歌曲id
     * @return
     */
    public boolean modifyDuetDeputyInviteMessage(String inviterId, BaseUserEntity user, String songId) {
        boolean modified = false;
        // inviterId is not checked here; a null user or song id sends nothing and returns false.
        if (user != null && songId != null) {
            RoomDuetInviteMessage.Builder builder = new RoomDuetInviteMessage.Builder(inviterId, songId, user);
            String roomTarget = mConfigurationManager.copyRoomInfo(builder);

            RoomDuetInviteMessage message = builder
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
            if (message != null && message.isValid()) {
                IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
                modified = true;
            }
        }
        return modified;
    }

    /**
     * 修改副唱预邀请
     *
     * @param inviterId     邀请人id
     * @param accompany     伴奏信息
     * @param user          被邀请人信息
     * @param reason        原因
     * @return
     */
    public boolean modifyDuetDeputyPreInviteMessage(String inviterId,
                                                    AccompanyEntity accompany,
                                                    BaseUserEntity user,
                                                    String reason) {
        boolean modified = false;
        // All of user, reason and accompany must be non-null; accompany supplies the id, name and
        // lyric URL of the pre-invite.
        if (user != null && reason != null && accompany != null) {
            RoomDuetPreInviteMessage.Builder builder = new RoomDuetPreInviteMessage.Builder(
                    inviterId, accompany.getAccompanyId(), accompany.getAccompanyName(),
                    accompany.getLyricUrl(), reason, user);
            String roomTarget = mConfigurationManager.copyRoomInfo(builder);

            RoomDuetPreInviteMessage message = builder
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
            if (message != null && message.isValid()) {
                IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
                modified = true;
            }
        }
        return modified;
    }

    /**
     * 修改副唱邀请发送后的处理
     *
     * @param inviterId    邀请人id
     * @param accompanyId  歌曲id
     * @param sketchyId    简谱id
     * @param isBothSing   是否双方合唱
     * @param headsetStatus    是否耳机
     * @return
     */
    public boolean modifyDuetDeputyInviteReceiptMessage(String inviterId, String accompanyId,
                                                        int sketchyId, boolean isBothSing,
                                                        int headsetStatus) {
        boolean modified = false;
        // Only the accompany id is required; inviterId may be null and is passed on unchanged.
        if (accompanyId != null) {
            RoomDuetInviteReceiptMessage.Builder builder = new RoomDuetInviteReceiptMessage.Builder(
                    inviterId, accompanyId, sketchyId, isBothSing, headsetStatus);
            String roomTarget = mConfigurationManager.copyRoomInfo(builder);

            RoomDuetInviteReceiptMessage message = builder
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
            if (message != null && message.isValid()) {
                IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
                modified = true;
            }
        }
        return modified;
    }

    /**
     * 管理员变化
     *
     * @param administratorsEntity
     * @param isAdd   是否是添加
     * @param isSort  是否是排序
     * @return
     */
    public boolean modifyAdminChangedMessage(AdministratorsResponseEntity administratorsEntity, boolean isAdd, boolean isSort) {
        boolean modified = false;
        if (administratorsEntity != null) {
            if (administratorsEntity.assertSelfNonNull()) {
                AbsRoomMessage.Builder builder = null;
                if (isSort) {
                    // 最多取前5个管理员
                    ArrayList users = administratorsEntity.getAdministrators();
                    // At most the first five administrators are carried in a sort message; a null
                    // or empty list yields an empty list instead of failing. For example 8
                    // administrators give subList(0, 5), and 3 give subList(0, 3). The sublist is
                    // copied into a new ArrayList so later changes to the source list do not
                    // affect the message.
                    ArrayList administrators = CollectionUtils.isEmpty(users) ? new ArrayList<>() : new ArrayList<>(users.subList(0, Math.min(users.size(), 5)));
                    builder = new RoomManagerSortMessage.Builder()
                            .setSender(BaseUserConfig.ins().newUserEntity())
                            .setAdministrators(administrators);
                } else {
                    if (isAdd) {
                        builder = new RoomManagerAddMessage.Builder()
                                .setSender(BaseUserConfig.ins().newUserEntity())
                                .setAdministrators(administratorsEntity.getAdministrators())
                                .setUser(administratorsEntity.getUser());
                    } else {
                        builder = new RoomManagerDeleteMessage.Builder()
                                .setSender(BaseUserConfig.ins().newUserEntity())
                                .setAdministrators(administratorsEntity.getAdministrators())
                                .setUser(administratorsEntity.getUser());
                    }
                }
                // The room info is copied after the branch chose the concrete builder, so all
                // three message kinds share one send path.
                String roomTarget = mConfigurationManager.copyRoomInfo(builder);
                AbsRoomMessage message = null;
                // The send time is stamped just before build so it reflects when the message is
                // sent, not when the entity was received.
                builder.setSendTime(TimeFormat.getServerTimeMillisByLocal());
                try {
                    message = builder.build();
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
                if (message != null && message.isValid()) {
                    IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
                    modified = true;
                }
            }
        }
        return modified;
    }

    /**
     * 禁止某人上麦
     *
     * @param forbiddenUser
     * @param isForbidden     是否禁麦
     * @param disabledMicTime
     * @return
     */
    public boolean modifyMemberForbiddenMic(BaseUserEntity forbiddenUser, boolean isForbidden, long disabledMicTime) {
        // A null user returns false before any builder is created.
        if (forbiddenUser == null) {
            return false;
        }
        boolean modified = false;
        String roomTarget;
        AbsRoomMessage message;
        // Forbidding carries the disabled mic time, while cancelling sends only the user, so the
        // two branches build different message types.
        if (isForbidden) {
            MemberForbidMicMessage.Builder builder = new MemberForbidMicMessage.Builder();
            roomTarget = mConfigurationManager.copyRoomInfo(builder);

            message = builder
                    .setUser(forbiddenUser)
                    .setDisabledMicTime(disabledMicTime)
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .build();
        } else {
            MemberForbidMicCanceledMessage.Builder builder = new MemberForbidMicCanceledMessage.Builder();
            roomTarget = mConfigurationManager.copyRoomInfo(builder);

            message = builder
                    .setUser(forbiddenUser)
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .build();
        }
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
            modified = true;
        }
        return modified;
    }

    /**
     * 聊天禁止某人发言
     *
     * @param forbiddenChatUser
     * @param isForbidden          是否禁言
     * @param disabledChatTime
     * @return
     */
    public boolean modifyMemberForbiddenChat(BaseUserEntity forbiddenChatUser, boolean isForbidden, long disabledChatTime) {
        if (forbiddenChatUser == null) {
            return false;
        }
        boolean modified = false;
        String roomTarget;
        AbsRoomMessage message;
        // Same split as the mic case: forbidding carries the disabled chat time and cancelling
        // carries only the user.
        if (isForbidden) {
            MemberForbidChatMessage.Builder builder = new MemberForbidChatMessage.Builder();
            roomTarget = mConfigurationManager.copyRoomInfo(builder);

            message = builder
                    .setUser(forbiddenChatUser)
                    .setDisabledChatTime(disabledChatTime)
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .build();
        } else {
            MemberForbidChatCanceledMessage.Builder builder = new MemberForbidChatCanceledMessage.Builder();
            roomTarget = mConfigurationManager.copyRoomInfo(builder);

            message = builder
                    .setUser(forbiddenChatUser)
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .build();
        }
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
            modified = true;
        }
        return modified;
    }

    /**
     * 修改本地系统信息
     *
     * @param targetId
     * @param nickname
     * @param statusServer
     */
    public void modifyMemberLocalSysMessage(String targetId, String nickname, long statusServer) {
        // No argument is checked here; the builder receives targetId and nickname as given.
        MemberLocalSysMessage.Builder builder = new MemberLocalSysMessage.Builder(targetId, nickname);
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);

        MemberLocalSysMessage message = builder
                .setSendTime(statusServer)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .build();
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
        }
    }

    /**
     * 踢出某人
     *
     * @param kickUserResponseEntity
     */
    public boolean modifyKickUserMessage(KickUserResponseEntity kickUserResponseEntity) {
        boolean modified = false;
        if (kickUserResponseEntity != null) {
            if (kickUserResponseEntity.assertSelfNonNull()) {
                RoomKickedMessage.Builder builder = new RoomKickedMessage.Builder()
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setKickedReason(RoomKickedMessage.KickedReasonEnum.look(kickUserResponseEntity.getKickedReason()))
                        .setUser(kickUserResponseEntity.getUser())
                        .setMemberNum(kickUserResponseEntity.getMemberNum());
                String roomTarget = mConfigurationManager.copyRoomInfo(builder);

                // The send time is set only after copyRoomInfo, and no time is set earlier on this
                // builder.
                builder.setSendTime(TimeFormat.getServerTimeMillisByLocal());
                RoomKickedMessage message = builder.build();
                if (message != null && message.isValid()) {
                    IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
                    modified = true;
                }
            }
        }
        return modified;
    }

    /**
     * 本地发送送礼物消息到礼物消息管理器
     *
     * @param user
     * @param taskId
     * @param giftEntity
     * @param sendGiftMode
     * @param sendTime
     */
    public void modifyLocalFanciedSendGiftMessage(BaseUserEntity user,
                                                  String taskId,
                                                  SketchyPresentEntity giftEntity,
                                                  RewardEntity rewardEntity,
                                                  RoomConfig.RoomSendGiftMode sendGiftMode,
                                                  long sendTime) {
        BaseUserConfig userConfigIns = BaseUserConfig.ins();
        if (user != null) {
            if (giftEntity != null) {
                if (giftEntity.assertSelfNonNull()) {
                    // Gift messages with a send time before 1500000000000 ms are dropped without
                    // being queued; this rejects zero, unset or locally mis-scaled timestamps (for
                    // example a value in seconds such as 1600000000 is far below the bound).
                    if (sendTime < 1500000000000L) {
                        return;
                    }
                    if (userConfigIns != null) {
                        // Gifts sent to every mic at once are not echoed locally here, so
                        // SEND_ALL_MIC returns before any message is built.
                        if (sendGiftMode == RoomConfig.RoomSendGiftMode.SEND_ALL_MIC) {
                            return;
                        }

                        BaseUserEntity sender = userConfigIns.newUserEntity();
                        OtherGiftMessage.Builder builder = new OtherGiftMessage.Builder()
                                .setTaskId(taskId)
                                .setGift(giftEntity)
                                .setReward(rewardEntity)
                                .setTarget(user)
                                .setPriority(3)
                                .setSendMode(sendGiftMode);
                        // The room target returned here is ignored because this message is only
                        // fed to the local gift manager and is never sent over IM.
                        mConfigurationManager.copyRoomInfo(builder);
                        builder
                                .setSender(sender)
                                .setSendTime(sendTime);
                        // This builder is built with the message factory rather than the
                        // no-argument build used by most other message types.
                        OtherGiftMessage message = builder.build(MessageFactory.instance());
                        if (message != null && message.isValid()) {
                            // The local gift is queued only when its task is the first task in the
                            // mic sequence or the current golden melody grab task; gifts for any
                            // other task are built and then discarded.
                            if (mMembersAndMicSequenceManager.isFirstTask(taskId) ||
                                    (mGoldenMelodyGrabManager != null && mGoldenMelodyGrabManager.isCurrentTask(message.getTaskId()))) {
                                // Local gifts go through the prior path without the critical hit
                                // check, so they are shown ahead of other gift messages.
                                mGiftManager.processPriorGiftMessageWithoutCheckCriticalHit(message);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 批量送礼、收礼
     *
     * @param multiSendGiftsResponseEntity
     */
    public void modifyMultiSendGiftMessage(MultiSendGiftsResponseEntity multiSendGiftsResponseEntity) {
        if (multiSendGiftsResponseEntity != null) {
            if (multiSendGiftsResponseEntity.assertSelfNonNull()) {
                OtherMultiGiftMessage.Builder builder = new OtherMultiGiftMessage.Builder(multiSendGiftsResponseEntity);
                String roomTarget = mConfigurationManager.copyRoomInfo(builder);

                builder
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(multiSendGiftsResponseEntity.getSendTime());
                OtherMultiGiftMessage message = builder.build(MessageFactory.instance());

                // The multi gift message is passed to the gift manager and the statistics module
                // before it is sent, and no null or validity check is made on it, unlike the
                // single message paths.
                mGiftManager.processMultiGiftMessageCriticalHit(message);
                mRoomStatisticsModule.processGiftMessage(message);

                // Sent without echoing to self because the local copy has already been processed
                // by the two calls above.
                IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
            }
        }
    }

    /**
     * 房间周榜
     *
     * @param weekRankings 周榜变化信息
     */
    public void modifyRoomWeekRankingMessage(JSONArray weekRankings) {
        // Only a null array is rejected; an empty array is still passed to the builder.
        if (weekRankings == null) {
            return;
        }
        RoomWeekRankingMessage.Builder builder = new RoomWeekRankingMessage.Builder()
                .setRankings(weekRankings);
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);

        builder
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal());
        RoomWeekRankingMessage message = builder.build();
        // Unlike the other senders, the built message is not checked for null before isValid is
        // called.
        if (message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
        }
    }

    /**
     * 修改通用提示消息
     *
     * @param subType 消息子类型
     * @param text    消息内容
     * @return
     */
    public boolean modifyRoomCommonMessage(int subType, String text) {
        // Convenience overload that uses plain text only.
        return modifyRoomCommonMessage(subType, text, null);
    }

    /**
     * 修改通用提示消息 (多语言)
     *
     * @param subType 消息子类型
     * @param text    消息内容
     * @return
     */
    public boolean modifyRoomCommonMessage(int subType, MultiLanguageString text) {
        // Convenience overload that uses multi-language text only.
        return modifyRoomCommonMessage(subType, null, text);
    }

    /**
     * 修改通用提示消息
     *
     * @param subType           消息子类型
     * @param text              消息内容
     * @param multiLanguageText 多语言文案
     * @return
     */
    public boolean modifyRoomCommonMessage(int subType, String text, MultiLanguageString multiLanguageText) {
        boolean modified = false;
        RoomCommonMessage.Builder builder;
        // Plain text takes precedence over multi-language text. When neither has content, the
        // builder is still created with the empty or null text, and message validity decides
        // whether anything is sent.
        if (!TextUtils.isEmpty(text)) {
            builder = new RoomCommonMessage.Builder(subType, text);
        } else if (multiLanguageText != null && multiLanguageText.hasContent()) {
            builder = new RoomCommonMessage.Builder(subType, multiLanguageText);
        } else {
            builder = new RoomCommonMessage.Builder(subType, text);
        }
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);

        RoomCommonMessage message = builder
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .build();
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
            modified = true;
        }
        return modified;
    }

    /**
     * 修改上下麦原因
     *
     * @param removeMicQueueResponseEntity
     * @param reasons                      下麦原因列表
     */
    public boolean modifyMicRemoveReasonMessage(RemoveMicQueueResponseEntity removeMicQueueResponseEntity, List<MicqueueRemoveReasonEntity> reasons) {
        boolean modified = false;
        // A null reasons list or a response without a task sends nothing; an empty reasons list is
        // still sent.
        if (reasons != null) {
            if (removeMicQueueResponseEntity != null && removeMicQueueResponseEntity.getTask() != null) {
                MicQueueUserEntity user = removeMicQueueResponseEntity.getTask();
                // isRemovedCurrent tells receivers whether the removed task was the one currently
                // on the mic.
                MemberMicQueueDeleteReasonMessage.Builder builder = new MemberMicQueueDeleteReasonMessage.Builder(user, reasons, removeMicQueueResponseEntity.isRemovedCurrent());
                String roomTarget = mConfigurationManager.copyRoomInfo(builder);

                MemberMicQueueDeleteReasonMessage message = builder
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                        .build();
                if (message != null && message.isValid()) {
                    IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
                    modified = true;
                }
            }
        }
        return modified;
    }

    /**
     * 修改进入房间后的进度更新
     *
     * @param rate 加载进度值
     */
    public boolean modifyGoldenMelodyGrabRoomResourceDownloadProgress(int rate) {
        boolean modified = false;
        // Negative progress values are rejected; values above any upper range are not capped here.
        if (rate < 0) {
            return false;
        }
        GoldenMelodyRoomResourceProgressMessage.Builder builder = new GoldenMelodyRoomResourceProgressMessage.Builder();
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);

        GoldenMelodyRoomResourceProgressMessage message = builder
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .setRate(rate)
                .build();
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
            modified = true;
        }
        return modified;
    }

    /**
     * 修改伴奏歌词
     *
     * @param accompanyId 房间伴奏Id
     * @param lyricUrl      歌词地址
     */
    public void modifyMicAccompanyLyricMessage(String accompanyId, String lyricUrl) {
        // Both ids must be non-null; the built message is then sent without a validity check.
        if (accompanyId != null && lyricUrl != null) {
            MicAccompanyLyricMessage.Builder builder = new MicAccompanyLyricMessage.Builder(accompanyId, lyricUrl);
            String roomTarget = mConfigurationManager.copyRoomInfo(builder);
            builder
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal());
            MicAccompanyLyricMessage message = builder.build();
            IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
        }
    }

    /**
     * 低延时变更通知
     * @param accompanyId  歌曲id
     * @param sketchyId     简谱id
     * @param isBothSing    是否全奏当前歌曲
     */
    public void modifyDuetLowLatencyModeChangedMessage(String accompanyId, boolean sketchyId, boolean isBothSing) {
        // sketchyId is a boolean in this signature even though the receipt message takes an int
        // sketchy id.
        if (accompanyId == null) {
            return;
        }
        MicDuetLowLatencyChangedMessage.Builder builder = new MicDuetLowLatencyChangedMessage.Builder(accompanyId, sketchyId, isBothSing);
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);
        builder
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal());
        MicDuetLowLatencyChangedMessage message = builder.build();
        // Sent without a null or validity check, as in the lyric message.
        IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
    }

    /**
     * 订阅消息列表(聊天、礼物、通知、上下麦等)
     */
    public Subscription subscribeChatMessages(boolean needAllMessages,
                                              ChatMessagesManager.ChatMessagesSubscriber subscriber) {
        // needAllMessages is passed straight to the chat messages manager, which decides which
        // messages this subscriber gets.
        return mChatMessagesManager.subscribeChatMessages(needAllMessages, subscriber);
    }

    /**
     * 订阅消息发送状态变化
     */
    public Subscription subscribeChatMessagesResponse(ChatMessagesManager.ChatMessagesResponseSubscriber subscriber) {
        return mChatMessagesManager.subscribeChatMessagesResponse(subscriber);
    }

    /**
     * 订阅语音席位变化
     */
    public Subscription subscribeVoiceSeats(VoiceSeatsManager.VoiceSeatsSubscriber subscriber) {
        return mVoiceSeatsManager.subscribeVoiceSeats(subscriber);
    }

    /**
     * 订阅房间用户列表
     */
    public Subscription subscribeRoomMembers(VariationalSubscriber<MembersUserEntity> subscriber) {
        // Room members come from the members and mic sequence manager, which also decides the
        // first task for local gift echo.
        return mMembersAndMicSequenceManager.subscribeMembers(subscriber);
    }

}
