package com.pelnoren.chunk.controller.activity.room.model;

import android.text.TextUtils;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.RoomChatMessageConfig;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RedPacketSubscriber;
import com.pelnoren.chunk.controller.activity.room.manage.RoomActivitySubscriber;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.VoiceSeatsManager;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import java.util.List;

public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel, RoomManager.IRoomListener
                                                                , ConfigurationManager.RoomInformationChangedSubscriber
                                                                , MembersAndMicSequenceManager.SingerChangedSubscriber
                                                                , MembersAndMicSequenceManager.MicSequenceChangedSubscriber
{

	private RoomManager mRoomManager;
	private RoomAbsHandlerModel.InnerHandler mHandler;

    private Subscription mVoiceSeatsSubscription;
    private Subscription mRedPacketSubscription;
    private Subscription mRoomActivitiesSubscription;

    /**
     * 麦序变化的订阅回调
     */
    @Override
    public void subscribeVoiceSeatsMessages() {
        // Any earlier voice-seat subscription is released first, so calling this twice never
        // leaves two subscribers posting duplicate messages to the handler.
        unsubscribeVoiceSeatsMessages();
        if (mRoomManager != null) {
            mVoiceSeatsSubscription = mRoomManager.subscribeVoiceSeats(new VoiceSeatsManager.VoiceSeatsSubscriber() {

                @Override
                public void onUserIntoSeats(int seatIndex, VoiceSeatsUserEntity voiceSeatsUser, BaseUserEntity baseUser, int videoType, StreamConfigEntity streamConfig) {
                    if (mHandler != null) {
                        // The argument array comes from the recycle pool, not a new allocation.
                        // Its slot order (seat, seat user, base user, video type, stream config)
                        // must match the order in which the handler for message 57 reads it.
                        Object[] args = mRecyclePool.provide(5);
                        args[0] = seatIndex;
                        args[1] = voiceSeatsUser;
                        args[2] = baseUser;
                        args[3] = videoType;
                        args[4] = streamConfig;
                        mHandler.sendMessage(mHandler.obtainMessage(57, args));
                    }
                }

                @Override
                public void onUserLeavedSeats(int seatIndex, VoiceSeatsUserEntity voiceSeatsUser, BaseUserEntity baseUser, VoiceSeatsLeaveMessage.LeaveReasonEnum leaveReason) {
                    if (mHandler != null) {
                        // Slot order for message 58: seat index, seat user, base user, leave
                        // reason.
                        Object[] args = mRecyclePool.provide(4);
                        args[0] = seatIndex;
                        args[1] = voiceSeatsUser;
                        args[2] = baseUser;
                        args[3] = leaveReason;
                        mHandler.sendMessage(mHandler.obtainMessage(58, args));
                    }
                }

                @Override
                public void onNewApplies() {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(63);
                    }
                }

                @Override
                public void onVoiceSeatsModeChanged(int voiceMode, BaseUserEntity baseUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = voiceMode;
                        args[1] = baseUser;
                        mHandler.sendMessage(mHandler.obtainMessage(59, args));
                    }
                }

                @Override
                public void onVoiceSeatsUsersMismatchedBySync(int voiceMode, VoiceSeatsUserEntity voiceSeatsUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = voiceMode;
                        args[1] = voiceSeatsUser;
                        mHandler.sendMessage(mHandler.obtainMessage(71, args));
                    }
                }

                @Override
                public void onOwnApplyAllowed(VoiceSeatsTicketEntity ticket, BaseUserEntity baseUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = ticket;
                        args[1] = baseUser;
                        mHandler.sendMessage(mHandler.obtainMessage(65, args));
                    }
                }

                @Override
                public void onInvited(VoiceSeatsTicketEntity ticket, BaseUserEntity baseUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = ticket;
                        args[1] = baseUser;
                        mHandler.sendMessage(mHandler.obtainMessage(66, args));
                    }
                }

                @Override
                public void onSelfInApplyQueueChanged(boolean isInApplyQueue) {
                    if (mHandler != null) {
                        // The boolean is passed as the message object, so the handler receives a
                        // boxed Boolean rather than an args array.
                        mHandler.sendMessage(mHandler.obtainMessage(60, isInApplyQueue));
                    }
                }

                @Override
                public void onSelfIntoVoiceSeats(int seatIndex, VoiceSeatsUserEntity voiceSeatsUser, BaseUserEntity baseUser, StreamConfigEntity streamConfig) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(4);
                        args[0] = seatIndex;
                        args[1] = voiceSeatsUser;
                        args[2] = baseUser;
                        args[3] = streamConfig;
                        mHandler.sendMessage(mHandler.obtainMessage(61, args));
                    }
                }

                @Override
                public void onSelfLeaveVoiceSeats(VoiceSeatsLeaveMessage.LeaveReasonEnum leaveReason, BaseUserEntity baseUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = leaveReason;
                        args[1] = baseUser;
                        mHandler.sendMessage(mHandler.obtainMessage(62, args));
                    }
                }

                @Override
                public void onVoiceSwitchChanged(RoomConfig.VoiceSeatStatusEnum voiceSeatStatus) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(68, voiceSeatStatus));
                    }
                }

                @Override
                public void onOwnApplyRejected(String reason, BaseUserEntity baseUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = reason;
                        args[1] = baseUser;
                        mHandler.sendMessage(mHandler.obtainMessage(64, args));
                    }
                }

                @Override
                public void onInteractMicChanged(int seatIndex, boolean isInteract) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = seatIndex;
                        args[1] = isInteract;
                        mHandler.sendMessage(mHandler.obtainMessage(67, args));
                    }
                }

                @Override
                public void onReceivedAllowedOperateCallback(String reason) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(69, reason));
                    }
                }

                @Override
                public void onReceivedInvitedOperateCallback(String memberId) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(70, memberId));
                    }
                }

                @Override
                public void onSelfIsOnVoiceSeatsMismatched(boolean isOnVoiceSeats, VoiceSeatsUserEntity voiceSeatsUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = isOnVoiceSeats;
                        args[1] = voiceSeatsUser;
                        mHandler.sendMessage(mHandler.obtainMessage(72, args));
                    }
                }

                @Override
                public void onOwnInteractAddressMismatched(VoiceSeatsUserEntity voiceSeatsUser) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(73, voiceSeatsUser));
                    }
                }

            });
        }
    }

    @Override
    public void unsubscribeVoiceSeatsMessages() {
        // Drops the subscription whether or not it was still live, so the next subscribe starts
        // from null and a second call here is harmless.
        if (mVoiceSeatsSubscription != null && !mVoiceSeatsSubscription.isUnsubscribed()) {
            mVoiceSeatsSubscription.unsubscribe();
        }
        mVoiceSeatsSubscription = null;
    }

    /**
     * 红包消息的订阅
     */
	@Override
    public void subscribeRedPacketMessages() {
		// Cancels any earlier red-packet subscription before making a new one, so repeated calls
		// keep exactly one live subscriber.
		unsubscribeRedPacketMessages();
		if (mRoomManager != null) {
            mRedPacketSubscription = mRoomManager.getRedPackageManager().subscribe(new RedPacketSubscriber() {
                @Override
                public void onReceivedLargeRedPackedAppeared(RedPacketEntity redPacket) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(114, redPacket));
                    }
                }

                @Override
                public void onRedPacketQueueTopChanged(RedPacketEntity redPacket, int showTime, int openDelayTime) {
                    if (mHandler != null) {
                        int arg1 = showTime;
                        int arg2 = openDelayTime;
                        // The show time and open delay travel in arg1 and arg2 so no pooled array
                        // is needed. The packet itself goes in obj.
                        mHandler.sendMessage(mHandler.obtainMessage(115, arg1, arg2, redPacket));
                    }
                }

                @Override
                public void onRedPacketQueueCountChanged(int queueCount) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(117, Integer.valueOf(queueCount)));
                    }
                }

                @Override
                public void onRedPacketQueueTopTimeCountdownUpdated(int showTime) {
                    if (mHandler != null) {
                        int arg1 = showTime;
                        int arg2 = 0;
                        // Only the remaining show time changes here. arg2 is fixed at 0 and no obj
                        // is sent.
                        mHandler.sendMessage(mHandler.obtainMessage(116, arg1, arg2));
                    }
                }

                @Override
                public void onRedPacketQueueEmpty() {
                    if (mHandler != null) {
                        int arg1 = 0;
                        int arg2 = 0;
                        // This reuses message 115 with a null packet and zero times. The handler
                        // for 115 therefore has to treat a null obj as "queue empty", not as a new
                        // top packet.
                        mHandler.sendMessage(mHandler.obtainMessage(115, arg1, arg2, null));
                    }
                }

                @Override
                public void onPromoRedPacketChanged(RedPacketEntity promoRedPacket, long showTime) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        // For message 122 the time goes in slot 0 and the packet in slot 1. The
                        // empty-queue callback below sends the same layout with 0L and null.
                        args[0] = showTime;
                        args[1] = promoRedPacket;
                        mHandler.sendMessage(mHandler.obtainMessage(122, 0, 0, args));
                    }
                }

                @Override
                public void onPromoRedPacketTimeCountdownUpdated(long time, int showTime) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        // For message 123, slot 0 holds a boxed Long and slot 1 a boxed Integer.
                        // That is the reverse of the parameter types' usual reading order, so the
                        // handler must cast accordingly.
                        args[0] = time;
                        args[1] = showTime;
                        mHandler.sendMessage(mHandler.obtainMessage(123, 0, 0, args));
                    }
                }

                @Override
                public void onPromoRedPacketQueueEmpty() {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        // The literal must stay a long (0L) so slot 0 boxes to Long, the same type
                        // onPromoRedPacketChanged puts there.
                        args[0] = 0L;
                        args[1] = null;
                        mHandler.sendMessage(mHandler.obtainMessage(122, 0, 0, args));
                    }
                }

                @Override
                public void onMyPromoRedPacketChanged(boolean isInSubscribe, long subscribeCount) {
                    if (mHandler != null) {
                        // The boolean is encoded as 1 or 0 in arg1, and the subscription count is
                        // boxed as a Long in obj.
                        int arg1 = isInSubscribe ? 1 : 0;
                        mHandler.sendMessage(mHandler.obtainMessage(124, arg1, 0, Long.valueOf(subscribeCount)));
                    }
                }

            });
        }
	}

	@Override
    public void unsubscribeRedPacketMessages() {
		if (mRedPacketSubscription != null && !mRedPacketSubscription.isUnsubscribed()) {
            mRedPacketSubscription.unsubscribe();
        }
		mRedPacketSubscription = null;
	}

    /**
     * 厅聊天室活动的消息订阅
     */
    @Override
    public void subscribeRoomActivities() {
        // Unlike the voice-seat and red-packet subscribe methods, this one does not unsubscribe
        // first. A second call replaces the field without cancelling the earlier subscription, so
        // callers should pair it with unsubscribeRoomActivities.
        if (mRoomManager != null) {
            mRoomActivitiesSubscription = mRoomManager.getRoomActivityManager().subscribe(new RoomActivitySubscriber() {
                @Override
                public void onRoomActivityColdTimeUpdated(long time) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(118, Long.valueOf(time)));
                    }
                }

                @Override
                public void onRoomActivityClosed() {
                    if (mHandler != null) {
                        // This message has no payload. obtainMessage(119) leaves obj null and arg1
                        // and arg2 at 0.
                        mHandler.sendMessage(mHandler.obtainMessage(119));
                    }
                }
            });
        }
    }

    @Override
    public void unsubscribeRoomActivities() {
        if (mRoomActivitiesSubscription != null && !mRoomActivitiesSubscription.isUnsubscribed()) {
            mRoomActivitiesSubscription.unsubscribe();
        }
        mRoomActivitiesSubscription = null;
    }


	/**
     * ==== UI延时任务 ====
     */
    @Override
    public void startTurnAnchorAvatar2NormalStatusDelayTask(MicQueueUserEntity micQueueUser, long delayTime) {
        if (mHandler != null) {
            // Posts a delayed message 98 that carries the mic-queue user. The matching cancel
            // removes every pending 98, not only this one, so overlapping requests cannot be
            // cancelled one at a time.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(98, micQueueUser), delayTime);
        }
    }

    @Override
    public void cancelTurnAnchorAvatar2NormalStatusDelayTask() {
        if (mHandler != null) {
            // Removes all queued 98 messages, whichever user each was scheduled for.
            mHandler.removeMessages(98);
        }
    }

    @Override
    public void startTurnDeputyAvatar2NormalStatusDelayTask(CurrentDuetDeputyUserEntity deputyUser, long delayTime) {
        if (mHandler != null) {
            // Works the same way as the anchor delay task but uses message 146 with the deputy
            // user. The cancel method below clears every pending 146.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(146, deputyUser), delayTime);
        }
    }

    @Override
    public void cancelTurnDeputyAvatar2NormalStatusDelayTask() {
        if (mHandler != null) {
            mHandler.removeMessages(146);
        }
    }

    /**
     * ==== 稍微复杂的公共操作 ====
     */

    @Override
    public void requestBuildLocalAllPageSystemChatMessage(final CharSequence content, final long time) {
        // Delegates with no @-mentions and no sender, so the message is built as sender type 1.
        requestBuildLocalAllPageSystemChatMessage(content, time, null, null);
    }

    @Override
    public void requestBuildLocalAllPageSystemChatMessage(final CharSequence content
                                                        , final long time
                                                        , final List<AtUserEntity> atInfo
                                                        , final BaseUserEntity baseUser) {
        // The message is built and dispatched on a background task. mRoomManager is checked again
        // inside the task because it may be cleared between posting and running.
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int threadId, Object[] args) {
                if (mRoomManager != null) {
                    // When there is no sender, the message type is 1. Otherwise the type comes
                    // from the sender's user id, so a message with a sender may be classified
                    // differently from a plain system line.
                    MemberChatMessage.Builder builder = new MemberChatMessage.Builder(provideRoomCurrentId(), provideRoomCurrentCode(), provideCurrentRoomType().type, time, content,
                            baseUser == null ? 1 : RoomChatMessageConfig.SenderType.getMessageType(baseUser.getUserId()));
                    if (atInfo != null) {
                        builder.setAtInfo(atInfo);
                    }
                    if (baseUser != null) {
                        builder.setSender(baseUser);
                    }
                    MemberChatMessage chatMessage = builder.build();
                    // The two trailing true flags send this message to both targets. The chat-only
                    // variants pass true, false and the barrage variant passes false, true.
                    mRoomManager.getChatMessagesManager().processGroupTextChatMessage(chatMessage, true, true);
                }
            }
        });
        task.postToBackground();
    }

    @Override
    public void requestBuildLocalAllPageSystemChatMessage(final CharSequence content
                                                        , final long time
                                                        , final BaseUserEntity baseUser) {
        // Delegates with no @-mentions. The sender decides the message type.
        requestBuildLocalAllPageSystemChatMessage(content, time, null, baseUser);
    }

    @Override
    public void requestBuildLocalChatPageSystemChatMessage(final CharSequence content, final long time) {
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int threadId, Object[] args) {
                if (mRoomManager != null) {
                    MemberChatMessage message = new MemberChatMessage.Builder(provideRoomCurrentId(), provideRoomCurrentCode(), provideCurrentRoomType().type, time, content
                                                                            , 1).build();
                    // Only the first flag is true, the same pair used by the other chat-page
                    // builders. The barrage variant flips it.
                    mRoomManager.getChatMessagesManager().processGroupTextChatMessage(message, true, false);
                }
            }
        });
        task.postToBackground();
    }

    @Override
    public void requestBuildLocalBarragePageSystemChatMessage(final CharSequence content, final long time) {
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int threadId, Object[] args) {
                if (mRoomManager != null) {
                    MemberChatMessage message = new MemberChatMessage.Builder(provideRoomCurrentId(), provideRoomCurrentCode(), provideCurrentRoomType().type, time, content
                            , 1).build();
                    // Only the second flag is true, so this message takes the barrage path alone,
                    // unlike the chat-page builders.
                    mRoomManager.getChatMessagesManager().processGroupTextChatMessage(message, false, true);
                }
            }
        });
        task.postToBackground();
    }

    @Override
    public void requestBuildLocalChatPageSystemChatMessage(final CharSequence content, final long time, final BaseUserEntity baseUser) {
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int threadId, Object[] args) {
                if (mRoomManager != null) {
                    MemberChatMessage.Builder messageBuilder = new MemberChatMessage.Builder(provideRoomCurrentId(), provideRoomCurrentCode(), provideCurrentRoomType().type, time, content
                            , baseUser == null ? 1 : RoomChatMessageConfig.SenderType.getMessageType(baseUser.getUserId()));
                    if (baseUser != null) {
                        messageBuilder.setSender(baseUser);
                    }
                    MemberChatMessage message = messageBuilder.build();
                    mRoomManager.getChatMessagesManager().processGroupTextChatMessage(message, true, false);
                }
            }
        });
        task.postToBackground();
    }

    @Override
    public void requestBuildLocalChatPageSystemChatMessageWithGroupIdCompere(final CharSequence content,
                                                                             final long time,
                                                                             final BaseUserEntity baseUser,
                                                                             final String groupId) {
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int threadId, Object[] args) {
                // The group id is compared inside the background task, so a message aimed at a
                // room the user has since left is dropped. TextUtils.equals treats two nulls as
                // equal, so a null groupId still matches a manager whose group id is null.
                if (mRoomManager != null
                        && TextUtils.equals(mRoomManager.getConfigurationManager().getGroupId(), groupId)) {
                    MemberChatMessage.Builder messageBuilder = new MemberChatMessage.Builder(provideRoomCurrentId(),
                            provideRoomCurrentCode(), provideCurrentRoomType().type, time, content
                            , baseUser == null ? 1
                            : RoomChatMessageConfig.SenderType.getMessageType(baseUser.getUserId()));
                    if (baseUser != null) {
                        messageBuilder.setSender(baseUser);
                    }
                    MemberChatMessage message = messageBuilder.build();
                    mRoomManager.getChatMessagesManager().processGroupTextChatMessage(message, true, false);
                }
            }
        });
        task.postToBackground();
    }


}
