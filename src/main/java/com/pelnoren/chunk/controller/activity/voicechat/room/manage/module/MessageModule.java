/*
 * Keeps one voice chat room's instant-messaging group in step with the app: it joins and leaves
 * the group through IMManagerParty, and it routes the group's incoming events to listeners inside
 * the room screen. Once a join succeeds, a single EventObserver is registered for a fixed set of
 * event codes. Each event is checked against the current room id and the voice-chat room type,
 * then sent either to the one InnerModuleSubscriber or to every queued
 * VoiceChatRoomMessageModuleSubscriber, and some events are also turned into local chat lines.
 * Outgoing messages go to the group only while a group id is set and the message's room id equals
 * the current room. The fields mRoomId, mGroupId, mJoiningGroupId and mQuitingGroupId are shared
 * by the join, quit and callback paths, and the callbacks compare them with captured values so
 * that stale async results are dropped. The expected order is to construct, call init, call
 * subscribeInnerModule and then join, and to call quit or release when leaving.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.MessageDispenser;
import com.pelnoren.chunk.app.im.listener.IMMessageSendListener;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.CharmRewardMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteHintMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomWantPlayChangedMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatWithLocalBitmapMessage;
import com.pelnoren.chunk.app.im.message.MemberPreloadDressMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.im.message.OtherFollowedMessage;
import com.pelnoren.chunk.app.im.message.RoomChatMessageConfig;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomCommon2Message;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureCaptchaChangedMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.VoiceChatRoomDestroyMessage;
import com.pelnoren.chunk.app.im.message.VoiceChatRoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameActorChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatGamePreparedStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomCancelSeatApplyMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelChangeMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelCloseMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelOpenMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGiftMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomInviteSeatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMemberChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMemberKickedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMicrophoneStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPlayModePreChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomRemoveMicByOwnerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomRoomSwitchMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomSeatApplyMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomWatcherKickedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawFinishedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawReplayStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawTurnStartMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawVoteStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage;
import com.pelnoren.chunk.app.im.message.guess.song.GuessSongChatAnswerPreNotifyMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameCardSettlementResultMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameChangeSingerCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameFinalResultMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardResultMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameInterruptedMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerChangedCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerDyingMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareDiscardCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameRaidCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameSelectSongChangedMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartSingMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelStyleChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomStyleChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectAnswerMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectSkipMessage;
import com.pelnoren.chunk.app.im.message.song.VoiceChatAutoStartMessage;
import com.pelnoren.chunk.app.im.message.song.VoiceGuessSongSeatApplyMessage;
import com.pelnoren.chunk.app.im.message.system.IMGroupRecycledMessage;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.tools.v2.upload.ChatImageUploadUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.tools.FrequencyControlTools;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMessageModuleSubscriber;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameExtractToothResultMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameInterruptedMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameOverMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlayDiagnosticMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlayDiagnosticResultMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySnatchMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySnatchResultMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySwapMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePrepareCardMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameResourceStatusChangedMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameStartMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBitePlayerOutMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteSnatchSyncMessage;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Package-private coordinator for one room screen. Joins, quits and callbacks all read and write
 * the four id fields; any new async path must check those ids again when its callback runs, as the
 * existing callbacks do, or it may act on a room the user has already left.
 */
final class MessageModule {
    private final String TAG;
    /**
     * Gives the int passed as the role argument for chat lines that keep the real sender (events
     * 1070 with a sender, 1072 type 3, and 1170); the like and egg events take their role from the
     * message instead.
     */
    private final UserIdentityProvider mUserIdentityProvider;
    /**
     * Taken once from the constructor's Context and used only to format the praise, like and egg
     * chat texts.
     */
    private final Resources mResources;
    /**
     * Holds many outer subscribers in arrival order. Fan-out loops use this queue's weakly
     * consistent iterator, so a subscribe or unsubscribe made during dispatch does not throw
     * ConcurrentModificationException. Offering null to a LinkedBlockingQueue throws
     * NullPointerException, so subscribe must not be given null.
     */
    private final LinkedBlockingQueue<VoiceChatRoomMessageModuleSubscriber> mSubscribers;
    /**
     * mRoomId and mGroupId name the current target and are cleared by quit or by a failed join.
     * mJoiningGroupId is non-null while a join for that group is in flight, so a second join of
     * the same group returns early. mQuitingGroupId stays set from quit until the quit result
     * arrives, and during that window a join of that same group fails at once.
     */
    private String mRoomId, mGroupId, mJoiningGroupId, mQuitingGroupId;
    /**
     * Holds at most one subscriber; each subscribeInnerModule call replaces it. The observer reads
     * it into a local once per event, so a swap made mid-dispatch does not split one event between
     * two subscribers.
     */
    private InnerModuleSubscriber mInnerModuleSubscriber;
    /**
     * Written by every join that gets past the duplicate check. While it is true, local chat lines
     * posted with isExternal false are dropped by sendWithoutGroupMessage and
     * sendDrawGuessImagePointMessage.
     */
    private boolean isPreview;
    /**
     * Set by interceptChatMessageBeforeJoinGroupSucceed and cleared only in the join success
     * callback. While it is set, member chat (1039) and sticker (1090) events are ignored, but
     * every other event code is still dispatched.
     */
    private boolean interceptChatMessageBeforeNextJoinGroup;
    /**
     * Built lazily by init, and only once.
     */
    private FrequencyControlTools mChatMessagesFrequencyControl;

    /**
     * Only the Resources are kept from the Context. The subscriber queue starts empty and has no
     * capacity bound, so offer always succeeds for a non-null subscriber.
     */
    MessageModule(String TAG, Context context, UserIdentityProvider userIdentityProvider) {
        this.TAG = TAG;
        mUserIdentityProvider = userIdentityProvider;
        mResources = context.getResources();
        mSubscribers = new LinkedBlockingQueue<>();
    }

    /**
     * Creates the frequency control only if none exists yet. A repeated call keeps the first
     * instance and ignores the new looper.
     */
    void init(Looper messageDispatcherLooper) {
        if (mChatMessagesFrequencyControl == null) {
            mChatMessagesFrequencyControl = new FrequencyControlTools(100L, messageDispatcherLooper) {
                @Override
                protected void run() {

                }
            };
        }
    }

    /**
     * Appends without checking for duplicates. If the same subscriber is added twice, it is
     * notified twice per event. Unsubscribing removes one occurrence, and isUnsubscribed stays
     * false until no copy remains, because it is based on contains.
     */
    Subscription subscribe(VoiceChatRoomMessageModuleSubscriber subscriber) {
        mSubscribers.offer(subscriber);
        return new MessageSubscriptionImpl(this, subscriber);
    }

    /**
     * Replaces any earlier inner subscriber without notifying it. The old handle's isUnsubscribed
     * then reports true, because it compares by identity, and its unsubscribe leaves the new
     * subscriber in place.
     */
    Subscription subscribeInnerModule(InnerModuleSubscriber subscriber) {
        mInnerModuleSubscriber = subscriber;
        return new InnerModuleSubscriptionImpl(this, subscriber);
    }

    /**
     * Holds back member chat and sticker events until the next successful join callback clears the
     * flag. A join that fails leaves the flag set.
     */
    void interceptChatMessageBeforeJoinGroupSucceed() {
        interceptChatMessageBeforeNextJoinGroup = true;
    }

    /**
     * Runs in this order: reject a group that is still being quit, quit a different current group,
     * record the room, drop a duplicate join, record the group, then join, logging in first if
     * needed. The result is reported to the inner subscriber asynchronously: onJoinRoomSucceed on
     * success, and on failure onDisconnected when isReconnect is true, otherwise onJoinRoomFailed.
     */
    void join(final String roomId, final String groupId, final boolean isReconnect, RoomQuitMessage quitMessage, final boolean isPreview) {
        // A group still waiting for its quit result cannot be joined again. The caller is told at
        // once through onJoinRoomFailed, and no field is changed.
        if (TextUtils.equals(mQuitingGroupId, groupId)) {
            if (mInnerModuleSubscriber != null) {
                mInnerModuleSubscriber.onJoinRoomFailed(roomId);
            }
            return;
        }

        // Switching groups: the old group is quit first with the caller's quitMessage. quit then
        // records the old group as quitting, so an immediate join back to it fails until the quit
        // result arrives.
        if (!TextUtils.isEmpty(mGroupId) && !TextUtils.equals(mGroupId, groupId)) {
            quit(mRoomId, quitMessage, mGroupId);
        }

        // The room id is updated before the duplicate check. For example, join(r2, g1) while g1 is
        // still joining for r1 sets mRoomId to r2 and returns; the pending callback, captured with
        // r1, then no longer matches mRoomId and does nothing.
        mRoomId = roomId;

        // A second join for the group already in flight starts no new request.
        if (TextUtils.equals(mJoiningGroupId, groupId)) {
            return;
        }

        mGroupId = groupId;
        mJoiningGroupId = groupId;

        // Preview mode is set here for the new join, before the join completes.
        this.isPreview = isPreview;

        final IMManagerParty party = IMManagerParty.instance();
        // The group check is repeated when the task runs, because the task may run later after
        // autoLogin. If quit or another join has changed mGroupId in between, no join request is
        // sent.
        final Runnable joinGroupTask = () -> {
            if (!TextUtils.equals(mGroupId, groupId)) {
                return;
            }

            // Each callback checks the captured room and the current group again, so a result that
            // arrives after the user left or switched rooms does not change state or notify
            // anyone.
            party.sendMessageOfJoinGroup(groupId, new IMManagerParty.IGroupResultListener() {
                @Override
                public void onSuccess(String newGroupId) {
                    // Success is compared with the group id the callback reports, not with the
                    // captured groupId, so that reported id has to equal mGroupId.
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, newGroupId)) {
                        // The join is no longer in flight, so a later join of this group will send
                        // a new request instead of returning early.
                        mJoiningGroupId = null;
                        // Both listeners hold this module through weak references, so the
                        // IMManagerParty singleton does not keep the module alive. quit clears
                        // both listeners by setting them to null.
                        party.setVoiceChatRoomUserStatusListener(new IMUserOfflineListener(MessageModule.this));
                        party.setVoiceChatRoomConnectionListener(new IMGroupConnectionListener(MessageModule.this));
                        // mEventObserver is the same instance that quit removes, so removal only
                        // works because this identity is kept. This code list must match quit's
                        // removal list: a code registered here but not removed there keeps
                        // delivering events after quit.
                        party.getMessageDispenser().addListener(mEventObserver,
                                1100, 1101, 1102, 1103, 1104, 1105,
                                1106, 1109, 1107, 1039, 1090, 1139, 1024, 1025, 1139, 1140, 1141, 1142, 1143, 1144,
                                1145, 1146, 1147, 1148, 1042, 1040, 1041, 1054, 1044, 1152, 1153, 1154, 1155, 1156,
                                1157, 1070, 1071, 1123, 1158, 1159, 1072, 1160, 1165, 1164, 1166, 1170, 1174, 1175,
                                1176, 1177, 1178, 1179, 1180, 1181, 1182, 1183, 1184, 1185, 1192, 1208, 1209, 1210,
                                1211, 1212, 1213, 1214, 1215, 1216, 1217, 1218, 1219, 1220, 1221, 1225, 1226, 1227,
                                1186, 1228, 1229, 1230, 1231, 1232, 1233, 1234, 1235, 1236, 1237, 1238, 1239, 1240
                        );
                        // The chat hold is cleared only after the observer is registered, so chat
                        // that arrives from this point on is delivered.
                        interceptChatMessageBeforeNextJoinGroup = false;
                        if (mInnerModuleSubscriber != null) {
                            mInnerModuleSubscriber.onJoinRoomSucceed(roomId);
                        }
                    }
                }

                @Override
                public void onFail(String groupId) {
                    // Failure clears the whole join state so that a retry can start fresh.
                    // isReconnect chooses whether the owner sees a dropped connection or a failed
                    // first join.
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, groupId)) {
                        mRoomId = null;
                        mGroupId = null;
                        mJoiningGroupId = null;
                        if (mInnerModuleSubscriber != null) {
                            if (isReconnect) {
                                mInnerModuleSubscriber.onDisconnected();
                            } else {
                                mInnerModuleSubscriber.onJoinRoomFailed(roomId);
                            }
                        }
                    }
                }
            });
        };
        // Not logged in: autoLogin runs first, and the join task runs only if this room and group
        // are still the target when login succeeds.
        if (!party.isLogin()) {
            IMManagerParty.instance().autoLogin(new IMManagerParty.ILoginListener() {
                @Override
                public void onSuccess(int userId) {
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, groupId)) {
                        joinGroupTask.run();
                    }
                }

                @Override
                public void onFail(int code) {
                    // A login failure is handled like a join failure: the state is cleared and the
                    // same isReconnect choice of callback is made, but only while this room and
                    // group are still current.
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, groupId)) {
                        mRoomId = null;
                        mGroupId = null;
                        mJoiningGroupId = null;
                        if (mInnerModuleSubscriber != null) {
                            if (isReconnect) {
                                mInnerModuleSubscriber.onDisconnected();
                            } else {
                                mInnerModuleSubscriber.onJoinRoomFailed(roomId);
                            }
                        }
                    }
                }
            });
        } else {
            // Already logged in, so the task runs synchronously and sends the join request
            // straight away.
            joinGroupTask.run();
        }
    }

    /**
     * Does nothing unless a room is current and roomId equals it; release passes mRoomId, so it
     * always matches while a room is set. The group id is read before the fields are cleared,
     * because the quit request still needs it. quitingGroupId comes from the caller rather than
     * from mGroupId; join and release both pass the current group.
     */
    void quit(String roomId, RoomQuitMessage quitMessage, String quitingGroupId) {
        String groupId = mGroupId;
        String currentRoomId = mRoomId;
        if (currentRoomId == null || !TextUtils.equals(currentRoomId, roomId)) {
            return;
        }

        // These fields are cleared before the async quit, so in-room events that arrive meanwhile
        // no longer match mRoomId, and the outgoing send methods stop sending, because they need a
        // non-empty mGroupId.
        mGroupId = null;
        mRoomId = null;
        mJoiningGroupId = null;
        // From here until the quit callback, join rejects this group id.
        mQuitingGroupId = quitingGroupId;

        IMManagerParty party = IMManagerParty.instance();
        // The listeners are detached by setting null, which drops the weak-reference listeners
        // installed on join success.
        party.setVoiceChatRoomUserStatusListener(null);
        party.setVoiceChatRoomConnectionListener(null);
        MessageDispenser dispenser = party.getMessageDispenser();
        // Each code is removed one at a time for the same observer; this list must be kept in step
        // with the codes passed to addListener in join.
        dispenser.removeListener(1100, mEventObserver);
        dispenser.removeListener(1101, mEventObserver);
        dispenser.removeListener(1102, mEventObserver);
        dispenser.removeListener(1103, mEventObserver);
        dispenser.removeListener(1104, mEventObserver);
        dispenser.removeListener(1105, mEventObserver);
        dispenser.removeListener(1106, mEventObserver);
        dispenser.removeListener(1109, mEventObserver);
        dispenser.removeListener(1107, mEventObserver);

        dispenser.removeListener(1039, mEventObserver);
        dispenser.removeListener(1090, mEventObserver);
        dispenser.removeListener(1139, mEventObserver);
        dispenser.removeListener(1024, mEventObserver);
        dispenser.removeListener(1025, mEventObserver);

        dispenser.removeListener(1140, mEventObserver);
        dispenser.removeListener(1141, mEventObserver);
        dispenser.removeListener(1142, mEventObserver);
        dispenser.removeListener(1143, mEventObserver);
        dispenser.removeListener(1144, mEventObserver);
        dispenser.removeListener(1145, mEventObserver);
        dispenser.removeListener(1146, mEventObserver);
        dispenser.removeListener(1147, mEventObserver);
        dispenser.removeListener(1148, mEventObserver);

        dispenser.removeListener(1040, mEventObserver);
        dispenser.removeListener(1041, mEventObserver);
        dispenser.removeListener(1042, mEventObserver);
        dispenser.removeListener(1054, mEventObserver);
        dispenser.removeListener(1044, mEventObserver);
        dispenser.removeListener(1152, mEventObserver);
        dispenser.removeListener(1153, mEventObserver);
        dispenser.removeListener(1154, mEventObserver);
        dispenser.removeListener(1155, mEventObserver);
        dispenser.removeListener(1156, mEventObserver);
        dispenser.removeListener(1157, mEventObserver);

        dispenser.removeListener(1070, mEventObserver);
        dispenser.removeListener(1071, mEventObserver);
        dispenser.removeListener(1123, mEventObserver);
        dispenser.removeListener(1158, mEventObserver);
        dispenser.removeListener(1159, mEventObserver);
        dispenser.removeListener(1072, mEventObserver);
        dispenser.removeListener(1160, mEventObserver);
        dispenser.removeListener(1164, mEventObserver);
        dispenser.removeListener(1165, mEventObserver);
        dispenser.removeListener(1166, mEventObserver);
        dispenser.removeListener(1170, mEventObserver);

        dispenser.removeListener(1174, mEventObserver);
        dispenser.removeListener(1175, mEventObserver);
        dispenser.removeListener(1176, mEventObserver);
        dispenser.removeListener(1177, mEventObserver);
        dispenser.removeListener(1178, mEventObserver);
        dispenser.removeListener(1179, mEventObserver);
        dispenser.removeListener(1180, mEventObserver);
        dispenser.removeListener(1181, mEventObserver);
        dispenser.removeListener(1182, mEventObserver);
        dispenser.removeListener(1183, mEventObserver);
        dispenser.removeListener(1184, mEventObserver);
        dispenser.removeListener(1185, mEventObserver);
        dispenser.removeListener(1192, mEventObserver);

        dispenser.removeListener(1208, mEventObserver);
        dispenser.removeListener(1209, mEventObserver);
        dispenser.removeListener(1210, mEventObserver);
        dispenser.removeListener(1211, mEventObserver);
        dispenser.removeListener(1212, mEventObserver);
        dispenser.removeListener(1213, mEventObserver);
        dispenser.removeListener(1214, mEventObserver);
        dispenser.removeListener(1215, mEventObserver);
        dispenser.removeListener(1216, mEventObserver);
        dispenser.removeListener(1217, mEventObserver);
        dispenser.removeListener(1218, mEventObserver);
        dispenser.removeListener(1219, mEventObserver);
        dispenser.removeListener(1220, mEventObserver);
        dispenser.removeListener(1221, mEventObserver);
        dispenser.removeListener(1225, mEventObserver);
        dispenser.removeListener(1226, mEventObserver);
        dispenser.removeListener(1227, mEventObserver);

        dispenser.removeListener(1186, mEventObserver);

        dispenser.removeListener(1228, mEventObserver);
        dispenser.removeListener(1229, mEventObserver);
        dispenser.removeListener(1230, mEventObserver);
        dispenser.removeListener(1231, mEventObserver);
        dispenser.removeListener(1232, mEventObserver);
        dispenser.removeListener(1233, mEventObserver);
        dispenser.removeListener(1234, mEventObserver);
        dispenser.removeListener(1235, mEventObserver);
        dispenser.removeListener(1236, mEventObserver);
        dispenser.removeListener(1237, mEventObserver);
        dispenser.removeListener(1238, mEventObserver);
        dispenser.removeListener(1239, mEventObserver);
        dispenser.removeListener(1240, mEventObserver);


        // Both outcomes end the quitting window, but only when the reported id still equals
        // mQuitingGroupId. This way the result of an older quit cannot clear the marker set by a
        // newer quit of another group.
        IMManagerParty.IGroupResultListener listener = new IMManagerParty.IGroupResultListener() {
            @Override
            public void onSuccess(String groupId) {
                if (groupId != null && groupId.equals(mQuitingGroupId)) {
                    mQuitingGroupId = null;
                }
            }

            @Override
            public void onFail(String groupId) {
                if (groupId != null && groupId.equals(mQuitingGroupId)) {
                    mQuitingGroupId = null;
                }
            }
        };
        // The quitMessage is optional: with it, the quit request carries that message; without it,
        // the plain variant is used.
        if (quitMessage != null) {
            party.sendMessageOfQuitGroup(groupId, quitMessage, listener);
        } else {
            party.sendMessageOfQuitGroup(groupId, listener);
        }
    }

    /**
     * Sends to the group through IMManagerParty. A null or invalid message is dropped. For a
     * MemberChatMessage, the inner subscriber may return an action that runs only when the send
     * succeeds; a send failure is ignored. The presend hook is called before the room check, so it
     * runs even when the message is then not sent.
     */
    void sendWithTransferSelf(AbsRoomMessage message) {
        if (message == null || !message.isValid()) {
            return;
        }
        IMMessageSendListener listener = null;
        if (message instanceof MemberChatMessage) {
            if (mInnerModuleSubscriber != null) {
                final Runnable sendSucceedAction = mInnerModuleSubscriber.onPresendGroupChatMessage((MemberChatMessage) message);
                if (sendSucceedAction != null) {
                    listener = new IMMessageSendListener() {
                        @Override
                        public void onMessageSendSucceed(AbsRoomMessage message) {
                            sendSucceedAction.run();
                        }

                        @Override
                        public void onMessageSendFailed(AbsRoomMessage message, int code, String errorText) {

                        }
                    };
                }
            }
        }
        // The current ids are read into locals once, so the check and the send use the same pair.
        String groupId = mGroupId;
        String roomId = mRoomId;
        // Sends only while a group is joined or joining and the message belongs to the current
        // room; otherwise the message is silently dropped.
        if (!TextUtils.isEmpty(groupId) && TextUtils.equals(message.getRoomId(), roomId)) {
            IMManagerParty.instance().sendMessageWithTransferSelf(groupId, message, listener);
        }
    }
    /**
     * Same checks as sendWithTransferSelf, but passes the upload-failure listener to
     * IMManagerParty's image send and adds no presend hook.
     */
    void sendImageChatMessage(AbsRoomMessage message, ChatImageUploadUtils.IUploadFailedListener listener) {
        if (message == null || !message.isValid()) {
            return;
        }
        String groupId = mGroupId;
        String roomId = mRoomId;
        if (!TextUtils.isEmpty(groupId) && TextUtils.equals(message.getRoomId(), roomId)) {
            IMManagerParty.instance().sendImageChatMessage(groupId, message, listener);
        }
    }

    /**
     * Same validity and room checks as the other send methods, but uses the IMManagerParty send
     * that does not transfer the message back to this client.
     */
    void sendWithoutTransferSelf(AbsRoomMessage message) {
        if (message == null || !message.isValid()) {
            return;
        }
        String groupId = mGroupId;
        String roomId = mRoomId;
        if (!TextUtils.isEmpty(groupId) && TextUtils.equals(message.getRoomId(), roomId)) {
            IMManagerParty.instance().sendMessageWithoutTransferSelf(groupId, message);
        }
    }

    /**
     * Delivers a chat line only to local outer subscribers; nothing is sent to the group. Calls
     * with isExternal false are dropped in preview mode. ignoreGroupCheck skips the group and room
     * test and is also passed on to each subscriber. For example, a treasure-box line from another
     * room is posted with ignoreGroupCheck true because its room id differs from mRoomId.
     */
    void sendWithoutGroupMessage(MemberChatMessage message, boolean isExternal, boolean ignoreGroupCheck) {
        if (message == null || !message.isValid()) {
            return;
        }
        if (!isExternal && isPreview) {
            return;
        }
        String groupId = mGroupId;
        String roomId = mRoomId;
        // Without the bypass, delivery needs a non-empty group id and a message room id equal to
        // the current room, the same rule the network send methods use.
        if (ignoreGroupCheck || (!TextUtils.isEmpty(groupId) && TextUtils.equals(message.getRoomId(), roomId))) {
            for (Iterator<VoiceChatRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomMessageModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onGroupChatMessage(message, ignoreGroupCheck);
            }
        }
    }
    /**
     * Same gating and fan-out as sendWithoutGroupMessage, but for a chat message that carries a
     * local bitmap; subscribers receive it through the same onGroupChatMessage callback.
     */
    void sendDrawGuessImagePointMessage(MemberChatWithLocalBitmapMessage message, boolean isExternal, boolean ignoreGroupCheck){
        if (message == null || !message.isValid()) {
            return;
        }
        if (!isExternal && isPreview) {
            return;
        }
        String groupId = mGroupId;
        String roomId = mRoomId;
        if (ignoreGroupCheck || (!TextUtils.isEmpty(groupId) && TextUtils.equals(message.getRoomId(), roomId))) {
            for (Iterator<VoiceChatRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomMessageModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onGroupChatMessage(message, ignoreGroupCheck);
            }
        }
    }

    /**
     * Quits whatever room is current, using the current group as the quitting id. If no room is
     * set, quit returns without doing anything.
     */
    void release(RoomQuitMessage quitMessage) {
        quit(mRoomId, quitMessage, mGroupId);
    }

    /**
     * Maps a room id and a user id to the int passed as the role argument when building chat
     * lines.
     */
    interface UserIdentityProvider {
        int onProvideUserIdentity(String roomId, int userId);
    }

    /**
     * Single owner-side listener for join results, connection changes and most room events. In
     * this class every method that takes an isFromSync flag is called with false.
     * onReceivedMemberChatMessage returns whether a chat message may be passed on to the outer
     * subscribers. onPresendGroupChatMessage may return null when no action is needed after a
     * successful send.
     */
    interface InnerModuleSubscriber {
        void onJoinRoomFailed(String roomId);

        void onJoinRoomSucceed(String roomId);

        void onUserOffline();

        void onReconnected();

        void onDisconnected();

        boolean onReceivedMemberChatMessage(AbsRoomChatMessage<?> message);

        Runnable onPresendGroupChatMessage(MemberChatMessage message);

        void onReceivedRoomDestroyMessage(VoiceChatRoomDestroyMessage message);

        void onReceivedRoomInfoChangedMessage(VoiceChatRoomInfoChangedMessage message);

        void onReceivedMicrophoneStatusChangedMessage(VoiceChatRoomMicrophoneStatusChangedMessage message);

        void onReceivedSeatApplyMessage(VoiceChatRoomSeatApplyMessage message);

        void onReceivedGuessSongApplyMessage(VoiceGuessSongSeatApplyMessage message);

        void onReceivedVoiceChatRoomRemoveMicByOwnerMessage(VoiceChatRoomRemoveMicByOwnerMessage message);

        void onReceivedVoiceChatRoomEndPuzzleMessage(VoiceChatRoomPuzzleEndMessage message);

        void onReceivedVoiceChatRoomCreatePuzzleMessage(VoiceChatRoomPuzzleCreateMessage message);

        void onReceivedVoiceChatRoomAnswerPuzzleMessage(VoiceChatRoomPuzzleAnswerMessage message);

        void onReceiveRoomTreasureCaptchaChanged(boolean isTreasureCaptchaOn);

        void onReceiveRoomGiftMessage(VoiceChatRoomGiftMessage message);

        void onRoomTreasureBoxAppearMessage(RoomTreasureBoxAppearMessage message);

        void onRoomTreasureBoxFinishMessage(RoomTreasureBoxFinishMessage message);

        void onReceivedGuessSongStyleChanged(GuessSongRoomStyleChangedMessage message);

        void onReceivedGuessSongSubjectChanged(GuessSongRoomSubjectChangedMessage message, boolean isFromSync);

        void onReceivedGuessSongSubjectAnswer(GuessSongRoomSubjectAnswerMessage message, boolean isFromSync);

        void onReceivedGuessSongSubjectAnswerCorrect(GuessSongRoomAnswerMessage message);

        void onReceivedGuessSongSubjectSkipped(GuessSongRoomSubjectSkipMessage message);

        void onReceivePraiseMessage(GuessSongPraiseTitleMessage message);

        void onReceiveGameBoxOpen(VoiceChatRoomGameBoxPanelOpenMessage message);

        void onReceiveGameBoxClose(VoiceChatRoomGameBoxPanelCloseMessage message);

        void onReceiveGameBoxChange(VoiceChatRoomGameBoxPanelChangeMessage message);

        void onReceivedGuessSongAutoStartMessage(VoiceChatAutoStartMessage message);

        void onReceivedGuessDrawStatusChangedMessage(GuessDrawStatusChangedMessage message, boolean isFromSync);

        void onReceivedGuessDrawVoteStatusChangedMessage(GuessDrawVoteStatusChangedMessage message, boolean isFromSync);

        void onReceivedGuessDrawTurnStartMessage(GuessDrawTurnStartMessage message, boolean isFromSync);

        void onReceivedGuessDrawReplayStatusChangedMessage(GuessDrawReplayStatusChangedMessage message, boolean isFromSync);

        void onReceivedGuessDrawResultMessage(GuessDrawResultMessage message, boolean isFromSync);

        void onReceivedGuessDrawFinishedMessage(GuessDrawFinishedMessage message, boolean isFromSync);

        void onReceivedGuessSongChatAnswerPreNotifyMessage(GuessSongChatAnswerPreNotifyMessage message);

        void onReceivedChatRoomTipsMessage(ChatRoomTipsMessage message);

        void onReceivedChatRoomWorkLikeMessage(GuessDrawWorkLikeMessage message);

        void onReceivedChatRoomWorkEggMessage(GuessDrawWorkEggMessage message);

        void onReceivedIMGroupRecycled(String roomId);

        void onParsedGroupMessageFromSyncFinished(boolean failed, boolean hasMembers);

        void onReceivedRoomToolsVoteChanged(ToolsVotesAbstractMessage message);

        void onReceivedMemberChangedMessage(VoiceChatRoomMemberChangedMessage message);

        void onReceivedWordChangedMessage(GuessWordGameSubjectChangedMessage message, boolean isFromSync);

        void onReceivedActorChangedMessage(GuessWordGameActorChangedMessage message, boolean isFromSync);

        void onReceivedMemberKickedMessage(VoiceChatRoomMemberKickedMessage message);

        void onReceivedWatcherKickedMessage(VoiceChatRoomWatcherKickedMessage message);

        void onReceivedMemberPreparedMessage(VoiceChatGamePreparedStatusChangedMessage message);

        void onReceivedPreloadDressMessage(MemberPreloadDressMessage message);

        void onReceivedRoomSwitchMessage(VoiceChatRoomRoomSwitchMessage message, boolean isFromSync);

        void onReceiveSeatInviteMessage(VoiceChatRoomInviteSeatMessage message);

        void onReceivedSingerDuelStyleChangedMessage(SingerDuelStyleChangedMessage message);

        void onReceivedSingerDuelSelectSongChangedMessage(SingerDuelGameSelectSongChangedMessage message, boolean isFromSync);

        void onReceivedSingerDuelStartMessage(SingerDuelGameStartMessage message, boolean isFromSync);

        void onReceivedSingerDuelExchangeCardMessage(SingerDuelGamePlayerChangedCardMessage message, boolean isFromSync);

        void onReceivedSingerDuelPrepareCardMessage(SingerDuelGamePrepareCardMessage message, boolean isFromSync);

        void onReceivedSingerDuelDiscardCardMessage(SingerDuelGamePrepareDiscardCardMessage message, boolean isFromSync);

        void onReceivedSingerDuelStartSingMessage(SingerDuelGameStartSingMessage message, boolean isFromSync);

        void onReceivedSingerDuelPlayGrabCardResultMessage(SingerDuelGameGrabCardResultMessage message, boolean isFromSync);

        void onReceivedSingerDuelPlayerChangeSingerCardMessage(SingerDuelGameChangeSingerCardMessage message, boolean isFromSync);

        void onReceivedSingerDuelPlayGrabCardMessage(SingerDuelGameGrabCardMessage message, boolean isFromSync);

        void onReceivedSingerDuelSettlementCardMessage(SingerDuelGameCardSettlementResultMessage message, boolean isFromSync);

        void onReceivedSingerDuelRaidCardMessage(SingerDuelGameRaidCardMessage message, boolean isFromSync);

        void onReceivedSingerDuelPlayerDyingMessage(SingerDuelGamePlayerDyingMessage message, boolean isFromSync);

        void onReceivedSingerDuelFinalResultMessage(SingerDuelGameFinalResultMessage message);

        void onReceivedGameOverMessage(Object message, boolean isFromSync);

        void onReceiveWantPlayChanged(ChatRoomWantPlayChangedMessage message);

        void onReceiveInviteHintMessage(ChatRoomInviteHintMessage message);

        void onReceivedSingerDuelPlayModePrechangeMessage(VoiceChatRoomPlayModePreChangedMessage message);

        void onReceivedSingerDuelGameInterruptedMessage(SingerDuelGameInterruptedMessage message);

        void onReceivedSharkBiteStartMessage(SharkBiteGameStartMessage message, boolean isFromSync);

        void onReceivedSharkBitePrepareCardMessage(SharkBiteGamePrepareCardMessage message, boolean isFromSync);

        void onReceivedSharkBitePlayedDiagnosticMessage(SharkBiteGamePlayDiagnosticMessage message, boolean isFromSync);

        void onReceivedSharkBiteDiagnosticResultMessage(SharkBiteGamePlayDiagnosticResultMessage message, boolean isFromSync);

        void onReceivedSharkBitePlayedSnatchCardMessage(SharkBiteGamePlaySnatchMessage message, boolean isFromSync);

        void onReceivedSharkBiteSnatchCardResultMessage(SharkBiteGamePlaySnatchResultMessage message, boolean isFromSync);

        void onReceivedSharkBitePlayedSwapCardMessage(SharkBiteGamePlaySwapMessage message, boolean isFromSync);

        void onReceivedSharkBiteToothResultMessage(SharkBiteGameExtractToothResultMessage message, boolean isFromSync);

        void onReceivedSharkBiteGameOverMessage(SharkBiteGameOverMessage message, boolean isFromSync);

        void onReceivedSharkBiteInterruptedMessage(SharkBiteGameInterruptedMessage message, boolean isFromSync);

        void onReceivedSharkBiteResourceStatusChangedMessage(SharkBiteGameResourceStatusChangedMessage message, boolean isFromSync);

        void onReceivedSharkBiteSnatchSyncMessage(SharkBiteSnatchSyncMessage message, boolean isFromSync);

        void onReceivedSharkBitePlayerOutedMessage(SharkBitePlayerOutMessage message, boolean isFromSync);
    }

    /**
     * Single instance, created with the module, which join registers and quit removes. Events are
     * handled in the thread or looper the dispenser calls from.
     */
    private final EventObserver mEventObserver = new EventObserver() {
        @Override
        public void onNotify(Object subject, int what, Object... params) {
            // Without an inner subscriber, every event is dropped, including those that would only
            // reach the outer subscribers.
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber == null) {
                return;
            }
            // Only events whose single parameter is an AbsRoomMessage are handled. Messages for
            // the current room and the voice-chat type go to the switch. Everything else falls to
            // the else-if chain, which handles group recycling, charm rewards, follows, and
            // broadcast treasure or common messages from other rooms.
            if (params != null && params.length == 1 && params[0] instanceof AbsRoomMessage) {
                AbsRoomMessage message = (AbsRoomMessage) params[0];
                if (TextUtils.equals(message.getRoomId(), mRoomId) && TextUtils.equals(message.getRoomType(), RoomConfig.RoomTypeEnum.VoiceChat.type)) {
                    switch (what) {
                        // Room enter events go only to the outer subscribers.
                        case 1024: {
                            for (Iterator<VoiceChatRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                                VoiceChatRoomMessageModuleSubscriber item = iterator.next();
                                if (item == null) {
                                    iterator.remove();
                                    continue;
                                }
                                item.onReceivedRoomEnter((RoomEnterMessage) params[0]);
                            }
                            break;
                        }

                        // A quit event is passed on as a room-out of its sender's user id; when
                        // the sender is null, nothing is sent.
                        case 1025: {
                            RoomQuitMessage quitMessage = (RoomQuitMessage) params[0];
                            if (quitMessage != null) {
                                BaseUserEntity user = quitMessage.getSender();
                                if (user != null) {
                                    kickedUser(user.getUserId());
                                }
                            }
                            break;
                        }
                        // Chat reaches the outer subscribers only when the hold flag is off and
                        // the inner subscriber accepts the message by returning true.
                        case 1039: {
                            if (!interceptChatMessageBeforeNextJoinGroup) {
                                AbsRoomChatMessage<?> chatMessage = (AbsRoomChatMessage<?>) params[0];
                                if (subscriber.onReceivedMemberChatMessage(chatMessage)) {
                                    for (Iterator<VoiceChatRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                                        VoiceChatRoomMessageModuleSubscriber item = iterator.next();
                                        if (item == null) {
                                            iterator.remove();
                                            continue;
                                        }
                                        item.onGroupChatMessage(chatMessage, false);
                                    }
                                }
                            }
                            break;
                        }
                        // Sticker messages take the same path as text chat: they are held before a
                        // join succeeds and gated by the inner subscriber's verdict.
                        case 1090: {
                            if (!interceptChatMessageBeforeNextJoinGroup) {
                                RoomChatStickerMessage chatMessage = (RoomChatStickerMessage) params[0];
                                if (subscriber.onReceivedMemberChatMessage(chatMessage)) {
                                    for (Iterator<VoiceChatRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                                        VoiceChatRoomMessageModuleSubscriber item = iterator.next();
                                        if (item == null) {
                                            iterator.remove();
                                            continue;
                                        }
                                        item.onGroupChatMessage(chatMessage, false);
                                    }
                                }
                            }
                            break;
                        }
                        case 1100: {
                            subscriber.onReceivedActorChangedMessage((GuessWordGameActorChangedMessage) params[0], false);
                            break;
                        }
                        case 1101: {
                            subscriber.onReceivedWordChangedMessage((GuessWordGameSubjectChangedMessage) params[0], false);
                            break;
                        }
                        case 1103: {
                            subscriber.onReceivedMemberChangedMessage((VoiceChatRoomMemberChangedMessage) params[0]);
                            break;
                        }
                        // The inner subscriber is notified first; then every outer subscriber gets
                        // a room-out for the kicked user id.
                        case 1104: {
                            VoiceChatRoomMemberKickedMessage kickedMessage = (VoiceChatRoomMemberKickedMessage) params[0];
                            subscriber.onReceivedMemberKickedMessage(kickedMessage);
                            kickedUser(kickedMessage.getUserId());
                            break;
                        }
                        case 1105: {
                            subscriber.onReceivedMemberPreparedMessage((VoiceChatGamePreparedStatusChangedMessage) params[0]);
                            break;
                        }
                        case 1106: {
                            subscriber.onReceivedRoomSwitchMessage((VoiceChatRoomRoomSwitchMessage) params[0], false);
                            break;
                        }
                        // Same order as the member kick: the inner subscriber first, then a
                        // room-out for the kicked watcher's id to every outer subscriber.
                        case 1109: {
                            VoiceChatRoomWatcherKickedMessage kickedMessage = (VoiceChatRoomWatcherKickedMessage) params[0];
                            subscriber.onReceivedWatcherKickedMessage(kickedMessage);
                            kickedUser(kickedMessage.getUserId());
                            break;
                        }
                        case 1139: {
                            subscriber.onReceivedPreloadDressMessage((MemberPreloadDressMessage) params[0]);
                            break;
                        }
                        case 1140: {
                            subscriber.onReceivedRoomInfoChangedMessage((VoiceChatRoomInfoChangedMessage) params[0]);
                            break;
                        }
                        case 1141: {
                            subscriber.onReceivedRoomDestroyMessage((VoiceChatRoomDestroyMessage) params[0]);
                            break;
                        }
                        case 1142: {
                            subscriber.onReceivedMicrophoneStatusChangedMessage((VoiceChatRoomMicrophoneStatusChangedMessage) params[0]);
                            break;
                        }
                        case 1143: {
                            subscriber.onReceivedSeatApplyMessage((VoiceChatRoomSeatApplyMessage) params[0]);
                            break;
                        }
                        case 1144: {
                            subscriber.onReceivedGuessSongApplyMessage((VoiceGuessSongSeatApplyMessage) params[0]);
                            break;
                        }
                        case 1145: {
                            subscriber.onReceivedVoiceChatRoomRemoveMicByOwnerMessage((VoiceChatRoomRemoveMicByOwnerMessage) params[0]);
                            break;
                        }
                        case 1146: {
                            subscriber.onReceivedVoiceChatRoomEndPuzzleMessage((VoiceChatRoomPuzzleEndMessage) params[0]);
                            break;
                        }
                        case 1147: {
                            subscriber.onReceivedVoiceChatRoomCreatePuzzleMessage((VoiceChatRoomPuzzleCreateMessage) params[0]);
                            break;
                        }
                        case 1148: {
                            subscriber.onReceivedVoiceChatRoomAnswerPuzzleMessage((VoiceChatRoomPuzzleAnswerMessage) params[0]);
                            break;
                        }

                        // These three codes share one handler; the parameter is cast to the common
                        // vote message type.
                        case 1040:
                        case 1041:
                        case 1042: {
                            subscriber.onReceivedRoomToolsVoteChanged((ToolsVotesAbstractMessage) params[0]);
                            break;
                        }

                        // The inner subscriber sees the whole message. Outer subscribers get only
                        // the blue and red values, read from the style entity again for each
                        // subscriber.
                        case 1152: {
                            GuessSongRoomStyleChangedMessage styleChangedMessage = (GuessSongRoomStyleChangedMessage) params[0];
                            subscriber.onReceivedGuessSongStyleChanged(styleChangedMessage);
                            for (Iterator<VoiceChatRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                                VoiceChatRoomMessageModuleSubscriber item = iterator.next();
                                if (item == null) {
                                    iterator.remove();
                                    continue;
                                }
                                item.onGuessSongStyleChanged(styleChangedMessage.getStyleEntity().getBlue(), styleChangedMessage.getStyleEntity().getRed());
                            }
                            break;
                        }
                        case 1153: {
                            subscriber.onReceivedGuessSongSubjectChanged((GuessSongRoomSubjectChangedMessage) params[0], false);
                            break;
                        }
                        case 1154: {
                            subscriber.onReceivedGuessSongSubjectAnswer((GuessSongRoomSubjectAnswerMessage) params[0], false);
                            break;
                        }
                        case 1155: {
                            subscriber.onReceivedGuessSongSubjectAnswerCorrect((GuessSongRoomAnswerMessage) params[0]);
                            break;
                        }
                        case 1157: {
                            subscriber.onReceivedGuessSongSubjectSkipped((GuessSongRoomSubjectSkipMessage) params[0]);
                            break;
                        }
                        // Treasure box in this room. The inner subscriber is notified, then a chat
                        // line is built from the localized getSelf text. With a sender that passes
                        // assertSelfNonNull, the line keeps that sender's pendant, identity role
                        // and effects; otherwise it uses the system sender and the UNKNOWN role.
                        // It is posted with isExternal true, so it also shows in preview.
                        case 1070: {
                            RoomTreasureBoxAppearMessage msg = (RoomTreasureBoxAppearMessage) message;
                            subscriber.onRoomTreasureBoxAppearMessage(msg);
                            String content = LangManager.instance().findValidText(msg.getSelf());
                            BaseUserEntity sender = message.getSender();
                            MemberChatMessage chatMessage;
                            if (sender != null && sender.assertSelfNonNull()) {
                                chatMessage = MessageFactory.instance().reuseRoomChatTextMessage(
                                        2,
                                        message.getSendTime(),
                                        message.getRoomId(),
                                        message.getRoomCode(),
                                        message.getRoomType(),
                                        message.getSender(),
                                        content,
                                        null,
                                        msg.getPendantUrl(),
                                        null,
                                        mUserIdentityProvider.onProvideUserIdentity(message.getRoomId(), sender.getUserId()),
                                        msg.getChatEffectId(),
                                        msg.getFamilyNameplate(),
                                        msg.getUserFamilyRole(),
                                        msg.getUserExtra()
                                );
                            } else {
                                chatMessage = MessageFactory.instance().reuseRoomChatTextMessage(
                                        1,
                                        message.getSendTime(),
                                        message.getRoomId(),
                                        message.getRoomCode(),
                                        message.getRoomType(),
                                        RoomChatMessageConfig.mFanciedSystemSender,
                                        content,
                                        null,
                                        null,
                                        null,
                                        RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue,
                                        null,
                                        null,
                                        null,
                                        null
                                );
                            }
                            // isExternal is true here, so this line is not dropped in preview
                            // mode.
                            sendWithoutGroupMessage(chatMessage, true, false);
                            break;
                        }
                        // The finish text is always shown as a system line. It is posted with
                        // isExternal false, so preview mode hides it.
                        case 1071: {
                            RoomTreasureBoxFinishMessage msg = (RoomTreasureBoxFinishMessage) message;
                            subscriber.onRoomTreasureBoxFinishMessage(msg);
                            String content = LangManager.instance().findValidText(msg.getMsg());
                            MemberChatMessage chatMessage = MessageFactory.instance().reuseRoomChatTextMessage(1,
                                    message.getSendTime(),
                                    message.getRoomId(),
                                    message.getRoomCode(),
                                    message.getRoomType(),
                                    RoomChatMessageConfig.mFanciedSystemSender,
                                    content,
                                    null,
                                    null,
                                    null,
                                    RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue,
                                    null,
                                    null,
                                    null,
                                    null
                            );
                            sendWithoutGroupMessage(chatMessage, false, false);
                            break;
                        }
                        // Only the captcha on or off flag is passed on, not the message.
                        case 1123: {
                            subscriber.onReceiveRoomTreasureCaptchaChanged(((RoomTreasureCaptchaChangedMessage) message).isTreasureCaptchaOn());
                            break;
                        }
                        case 1158:
                            subscriber.onReceiveRoomGiftMessage((VoiceChatRoomGiftMessage) message);
                            break;
                        case 1159:
                            subscriber.onReceiveSeatInviteMessage((VoiceChatRoomInviteSeatMessage) message);
                            break;
                        // Other values of type are ignored. The return on a null sender leaves
                        // onNotify entirely; nothing follows the switch, so it has the same effect
                        // as break.
                        case 1072:
                            RoomCommonMessage commonMsg = (RoomCommonMessage) message;
                            int type = commonMsg.getType();
                            // type 3 carries multi-language text
                            if (type == 3) {
                                BaseUserEntity sender = message.getSender();
                                if (sender == null) {
                                    return;
                                }
                                // The text is picked by LangManager from the multi-language
                                // content and attributed to the real sender, with identity role
                                // and effects. It is posted with isExternal false, so preview mode
                                // hides it.
                                String chatContent = LangManager.instance().findValidText(commonMsg.getMultiText());
                                MemberChatMessage chatMessage = MessageFactory.instance().reuseRoomChatTextMessage(
                                        2,
                                        message.getSendTime(),
                                        message.getRoomId(),
                                        message.getRoomCode(),
                                        message.getRoomType(),
                                        sender,
                                        chatContent,
                                        null,
                                        commonMsg.getPendantUrl(),
                                        null,
                                        mUserIdentityProvider.onProvideUserIdentity(message.getRoomId(), sender.getUserId()),
                                        commonMsg.getChatEffectId(),
                                        commonMsg.getFamilyNameplate(),
                                        commonMsg.getUserFamilyRole(),
                                        commonMsg.getUserExtra()
                                );
                                sendWithoutGroupMessage(chatMessage, false, false);
                            }
                            break;
                        // Common message for this room: a system line is added only when the
                        // localized getSelf text is non-empty. It is posted with isExternal true,
                        // so it shows in preview. The branch for other rooms uses getOther
                        // instead.
                        case 1160:
                            RoomCommon2Message common2Msg = (RoomCommon2Message) message;
                            String self = LangManager.instance().findValidText(common2Msg.getSelf());
                            if (!TextUtils.isEmpty(self)) {
                                MemberChatMessage chatMessage = MessageFactory.instance().reuseRoomChatTextMessage(
                                        1,
                                        message.getSendTime(),
                                        message.getRoomId(),
                                        message.getRoomCode(),
                                        message.getRoomType(),
                                        RoomChatMessageConfig.mFanciedSystemSender,
                                        self,
                                        null,
                                        null,
                                        null,
                                        RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue,
                                        null,
                                        null,
                                        null,
                                        null
                                );
                                sendWithoutGroupMessage(chatMessage, true, false);
                            }
                            break;
                        // Emote messages go only to the outer subscribers; the inner subscriber is
                        // not told.
                        case 1165:
                            VoiceRoomChatEmoteMessage emoteMessage = (VoiceRoomChatEmoteMessage) message;
                            for (Iterator<VoiceChatRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                                VoiceChatRoomMessageModuleSubscriber item = iterator.next();
                                if (item == null) {
                                    iterator.remove();
                                    continue;
                                }
                                item.onReceiveEmoteMessage(emoteMessage);
                            }
                            break;
                        case 1164:
                            subscriber.onReceiveWantPlayChanged((ChatRoomWantPlayChangedMessage) message);
                            break;
                        case 1166:
                            subscriber.onReceiveInviteHintMessage((ChatRoomInviteHintMessage) message);
                            break;
                        // Builds a praise chat line that mentions the target user, then notifies
                        // the inner subscriber. That notification happens even when no line is
                        // built, for example when the nickname or sender is null.
                        case 1170:
                            GuessSongPraiseTitleMessage guessSongPraiseTitleMessage = (GuessSongPraiseTitleMessage) message;
                            String targetUserNickname = guessSongPraiseTitleMessage.getTargetUserNickname();
                            int targetUserId = guessSongPraiseTitleMessage.getTargetUserId();
                            String title = LangManager.instance().findValidText(guessSongPraiseTitleMessage.getTitle());
                            BaseUserEntity sender = message.getSender();
                            if (targetUserNickname != null && sender != null) {
                                // The resource string is formatted with the nickname and the
                                // localized title. The nickname is then located in the result to
                                // place the mention span.
                                String titlePrefix = mResources.getString(R.string.guess_song_give_praise_msg, targetUserNickname, title);
                                // The span starts one character before the nickname and ends right
                                // after it. For example, with a 3-character nickname found at
                                // index 5, start is 4 and end is 4 + 1 + 3 = 8.
                                int start = titlePrefix.indexOf(targetUserNickname) - 1;
                                int end = start + 1 + targetUserNickname.length();
                                // If the nickname is not found, indexOf gives -1 and start is -2.
                                // If it sits at index 0, start is -1. In both cases no chat line
                                // is built.
                                if (start >= 0 && end > 0) {
                                    ArrayList<AtUserEntity> atUsers = new ArrayList<>();
                                    atUsers.add(new AtUserEntity(targetUserId, start, end));
                                    MemberChatMessage chatMessage = MessageFactory.instance().reuseRoomChatTextMessage(
                                            2,
                                            guessSongPraiseTitleMessage.getSendTime(),
                                            guessSongPraiseTitleMessage.getRoomId(),
                                            guessSongPraiseTitleMessage.getRoomCode(),
                                            guessSongPraiseTitleMessage.getRoomType(),
                                            sender,
                                            titlePrefix,
                                            null,
                                            guessSongPraiseTitleMessage.getPendantUrl(),
                                            atUsers,
                                            mUserIdentityProvider.onProvideUserIdentity(guessSongPraiseTitleMessage.getRoomId(), sender.getUserId()),
                                            guessSongPraiseTitleMessage.getChatEffectId(),
                                            guessSongPraiseTitleMessage.getFamilyNameplate(),
                                            guessSongPraiseTitleMessage.getUserFamilyRole(),
                                            guessSongPraiseTitleMessage.getUserExtra()
                                    );
                                    sendWithoutGroupMessage(chatMessage, true, false);
                                }
                            }
                            subscriber.onReceivePraiseMessage((GuessSongPraiseTitleMessage) message);
                            break;
                        case 1174:
                            subscriber.onReceiveGameBoxOpen((VoiceChatRoomGameBoxPanelOpenMessage) message);
                            break;
                        case 1175:
                            subscriber.onReceiveGameBoxClose((VoiceChatRoomGameBoxPanelCloseMessage) message);
                            break;
                        case 1176:
                            subscriber.onReceiveGameBoxChange((VoiceChatRoomGameBoxPanelChangeMessage) message);
                            break;
                        case 1177:
                            subscriber.onReceivedGuessSongAutoStartMessage((VoiceChatAutoStartMessage) message);
                            break;
                        case 1181:
                            subscriber.onReceivedGuessDrawStatusChangedMessage((GuessDrawStatusChangedMessage) params[0], false);
                            break;
                        case 1183:
                            subscriber.onReceivedGuessDrawVoteStatusChangedMessage((GuessDrawVoteStatusChangedMessage) params[0], false);
                            break;
                        case 1182:
                            subscriber.onReceivedGuessDrawTurnStartMessage((GuessDrawTurnStartMessage) params[0], false);
                            break;
                        case 1179:
                            subscriber.onReceivedGuessDrawReplayStatusChangedMessage((GuessDrawReplayStatusChangedMessage) params[0], false);
                            break;
                        case 1180:
                            subscriber.onReceivedGuessDrawResultMessage((GuessDrawResultMessage) params[0], false);
                            break;
                        case 1178:
                            subscriber.onReceivedGuessDrawFinishedMessage((GuessDrawFinishedMessage) params[0], false);
                            break;
                        case 1192:
                            subscriber.onReceivedGuessSongChatAnswerPreNotifyMessage((GuessSongChatAnswerPreNotifyMessage) message);
                            break;
                        case 1184:
                            subscriber.onReceivedChatRoomTipsMessage((ChatRoomTipsMessage) message);
                            break;
                        // Work-like event: the inner subscriber is notified, then a chat line is
                        // formatted with the seat number. Its role comes from the message rather
                        // than from the identity provider. It is posted with isExternal true, so
                        // it shows in preview.
                        case 1185: {
                            GuessDrawWorkLikeMessage likeMessage = (GuessDrawWorkLikeMessage) message;
                            subscriber.onReceivedChatRoomWorkLikeMessage(likeMessage);
                            MemberChatMessage messageChat = MessageFactory.instance().reuseRoomChatTextMessage(
                                    2,
                                    likeMessage.getSendTime(),
                                    likeMessage.getRoomId(),
                                    likeMessage.getRoomCode(),
                                    likeMessage.getRoomType(),
                                    likeMessage.getSender(),
                                    mResources.getString(R.string.voice_chat_guess_draw_work_like_message, likeMessage.getSeatNo()),
                                    null,
                                    likeMessage.getPendantUrl(),
                                    null,
                                    likeMessage.getRole(),
                                    likeMessage.getChatEffectId(),
                                    likeMessage.getFamilyNameplate(),
                                    likeMessage.getUserFamilyRole(),
                                    likeMessage.getUserExtra()
                            );
                            sendWithoutGroupMessage(messageChat, true, false);
                            break;
                        }
                        // Same as the like case, with the egg text; the role comes from the
                        // message, and the line is posted with isExternal true.
                        case 1186:
                        {
                            GuessDrawWorkEggMessage eggMessage = (GuessDrawWorkEggMessage) message;
                            subscriber.onReceivedChatRoomWorkEggMessage(eggMessage);
                            MemberChatMessage messageChat = MessageFactory.instance().reuseRoomChatTextMessage(
                                    2,
                                    eggMessage.getSendTime(),
                                    eggMessage.getRoomId(),
                                    eggMessage.getRoomCode(),
                                    eggMessage.getRoomType(),
                                    eggMessage.getSender(),
                                    mResources.getString(R.string.voice_chat_guess_draw_work_egg_message, eggMessage.getSeatNo()),
                                    null,
                                    eggMessage.getPendantUrl(),
                                    null,
                                    eggMessage.getRole(),
                                    eggMessage.getChatEffectId(),
                                    eggMessage.getFamilyNameplate(),
                                    eggMessage.getUserFamilyRole(),
                                    eggMessage.getUserExtra()
                            );
                            sendWithoutGroupMessage(messageChat, true, false);
                            break;
                        }
                        // The singer-duel events below are cast and forwarded one-to-one to the
                        // inner subscriber, with isFromSync false where the callback has that
                        // flag.
                        case 1208:
                            subscriber.onReceivedSingerDuelStyleChangedMessage((SingerDuelStyleChangedMessage) message);
                            break;
                        case 1213:
                            subscriber.onReceivedSingerDuelSelectSongChangedMessage((SingerDuelGameSelectSongChangedMessage) message, false);
                            break;
                        case 1209:
                            subscriber.onReceivedSingerDuelStartMessage((SingerDuelGameStartMessage) message, false);
                            break;
                        case 1210:
                            subscriber.onReceivedSingerDuelExchangeCardMessage((SingerDuelGamePlayerChangedCardMessage) message, false);
                            break;
                        case 1211:
                            subscriber.onReceivedSingerDuelPrepareCardMessage((SingerDuelGamePrepareCardMessage) message, false);
                            break;
                        case 1212:
                            subscriber.onReceivedSingerDuelDiscardCardMessage((SingerDuelGamePrepareDiscardCardMessage) message, false);
                            break;
                        case 1214:
                            subscriber.onReceivedSingerDuelStartSingMessage((SingerDuelGameStartSingMessage) message, false);
                            break;
                        case 1215:
                            subscriber.onReceivedSingerDuelPlayGrabCardResultMessage((SingerDuelGameGrabCardResultMessage) message, false);
                            break;
                        case 1216:
                            subscriber.onReceivedSingerDuelPlayerChangeSingerCardMessage((SingerDuelGameChangeSingerCardMessage) message, false);
                            break;
                        case 1217:
                            subscriber.onReceivedSingerDuelPlayGrabCardMessage((SingerDuelGameGrabCardMessage) message, false);
                            break;
                        case 1218:
                            subscriber.onReceivedSingerDuelSettlementCardMessage((SingerDuelGameCardSettlementResultMessage) message, false);
                            break;
                        case 1219:
                            subscriber.onReceivedSingerDuelRaidCardMessage((SingerDuelGameRaidCardMessage) message, false);
                            break;
                        case 1220:
                            subscriber.onReceivedSingerDuelPlayerDyingMessage((SingerDuelGamePlayerDyingMessage) message, false);
                            break;
                        case 1221:
                            subscriber.onReceivedSingerDuelFinalResultMessage((SingerDuelGameFinalResultMessage) message);
                            break;
                        // Both codes go to one game-over callback with the raw parameter, which is
                        // why that callback takes an Object.
                        case 1102:
                        case 1156:
                            subscriber.onReceivedGameOverMessage(params[0], false);
                            break;
                        case 1225:
                            subscriber.onReceivedSingerDuelPlayModePrechangeMessage((VoiceChatRoomPlayModePreChangedMessage) message);
                            break;
                        case 1226:
                            subscriber.onReceivedSingerDuelGameInterruptedMessage((SingerDuelGameInterruptedMessage) message);
                            break;
                        // Cancelled seat apply: the outer subscribers get the seat apply count and
                        // the cancelled user id. A null user id skips the fan-out entirely.
                        case 1227:
                            VoiceChatRoomCancelSeatApplyMessage cancelMsg = (VoiceChatRoomCancelSeatApplyMessage) message;
                            Integer userId = cancelMsg.getCanceledUserId();
                            if (userId != null) {
                                for (Iterator<VoiceChatRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                                    VoiceChatRoomMessageModuleSubscriber item = iterator.next();
                                    if (item == null) {
                                        iterator.remove();
                                        continue;
                                    }
                                    item.onReceiveCancelSeatApply(cancelMsg.getSeatApplyNum(), userId);
                                }
                            }
                            break;
                        // The shark-bite events below are cast and forwarded one-to-one to the
                        // inner subscriber, all with isFromSync false.
                        case 1228:
                            subscriber.onReceivedSharkBiteStartMessage((SharkBiteGameStartMessage) message, false);
                            break;
                        case 1229:
                            subscriber.onReceivedSharkBitePrepareCardMessage((SharkBiteGamePrepareCardMessage) message, false);
                            break;
                        case 1230:
                            subscriber.onReceivedSharkBitePlayedDiagnosticMessage((SharkBiteGamePlayDiagnosticMessage) message, false);
                            break;
                        case 1231:
                            subscriber.onReceivedSharkBiteDiagnosticResultMessage((SharkBiteGamePlayDiagnosticResultMessage) message, false);
                            break;
                        case 1232:
                            subscriber.onReceivedSharkBitePlayedSnatchCardMessage((SharkBiteGamePlaySnatchMessage) message, false);
                            break;
                        case 1233:
                            subscriber.onReceivedSharkBiteSnatchCardResultMessage((SharkBiteGamePlaySnatchResultMessage) message, false);
                            break;
                        case 1234:
                            subscriber.onReceivedSharkBitePlayedSwapCardMessage((SharkBiteGamePlaySwapMessage) message, false);
                            break;
                        case 1235:
                            subscriber.onReceivedSharkBiteToothResultMessage((SharkBiteGameExtractToothResultMessage) message, false);
                            break;
                        case 1236:
                            subscriber.onReceivedSharkBiteGameOverMessage((SharkBiteGameOverMessage) message, false);
                            break;
                        case 1237:
                            subscriber.onReceivedSharkBiteInterruptedMessage((SharkBiteGameInterruptedMessage) message, false);
                            break;
                        case 1238:
                            subscriber.onReceivedSharkBiteResourceStatusChangedMessage((SharkBiteGameResourceStatusChangedMessage) message, false);
                            break;
                        case 1239:
                            subscriber.onReceivedSharkBiteSnatchSyncMessage((SharkBiteSnatchSyncMessage) message, false);
                            break;
                        case 1240:
                            subscriber.onReceivedSharkBitePlayerOutedMessage((SharkBitePlayerOutMessage) message, false);
                            break;
                        default:
                            break;
                    }
                } else if (what == 1107 && params[0] instanceof IMGroupRecycledMessage) {
                    if (TextUtils.equals(((IMGroupRecycledMessage) params[0]).getGroupId(), mGroupId)) {
                        subscriber.onReceivedIMGroupRecycled(mRoomId);
                    }
                } else if (what == 1054 && params[0] instanceof CharmRewardMessage) {
                    CharmRewardMessage msg = (CharmRewardMessage) params[0];
                    for (Iterator<VoiceChatRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        VoiceChatRoomMessageModuleSubscriber item = iterator.next();
                        if (item == null) {
                            iterator.remove();
                            continue;
                        }
                        item.onReceiveCharmReward(msg.getSender(), msg.getRewards(), msg.getAnimationId(), msg.getCharmNum(), msg.getNoticeText());
                    }
                } else if (what == 1044 && params[0] instanceof OtherFollowedMessage) {
                    OtherFollowedMessage msg = (OtherFollowedMessage) params[0];
                    for (Iterator<VoiceChatRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        VoiceChatRoomMessageModuleSubscriber item = iterator.next();
                        if (item == null) {
                            iterator.remove();
                            continue;
                        }
                        item.onBeFollowed(msg.getUser(), msg.getMessage());
                    }
                } else if (what == 1070 && message instanceof RoomTreasureBoxAppearMessage) {
                    RoomTreasureBoxAppearMessage msg = (RoomTreasureBoxAppearMessage) message;
                    String[] showType = msg.getShowType();
                    // treasure box from another room is shown only if voice chat rooms are listed
                    boolean showInVoiceChat = false;
                    // A null or empty show-type array leaves showInVoiceChat false, so no line is
                    // added.
                    if (showType != null && showType.length > 0) {
                        for (String roomType : showType) {
                            if (TextUtils.equals(roomType, RoomConfig.RoomTypeEnum.VoiceChat.type)) {
                                showInVoiceChat = true;
                                break;
                            }
                        }
                    }
                    if (showInVoiceChat) {
                        String content = LangManager.instance().findValidText(msg.getOther());
                        MemberChatMessage chatMessage = MessageFactory.instance().reuseRoomChatTextMessage(
                                1,
                                message.getSendTime(),
                                message.getRoomId(),
                                message.getRoomCode(),
                                message.getRoomType(),
                                RoomChatMessageConfig.mFanciedSystemSender,
                                content,
                                null,
                                null,
                                null,
                                RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue,
                                null,
                                null,
                                null,
                                null
                        );
                        sendWithoutGroupMessage(chatMessage, false, true);
                    }
                } else if (what == 1160 && message instanceof RoomCommon2Message) {
                    RoomCommon2Message common2Msg = (RoomCommon2Message) message;
                    List<String> showType = common2Msg.getShowType();
                    if (showType != null && showType.contains(RoomConfig.RoomTypeEnum.VoiceChat.type)) {
                        String content = LangManager.instance().findValidText(common2Msg.getOther());
                        MemberChatMessage chatMessage = MessageFactory.instance().reuseRoomChatTextMessage(
                                1,
                                message.getSendTime(),
                                message.getRoomId(),
                                message.getRoomCode(),
                                message.getRoomType(),
                                RoomChatMessageConfig.mFanciedSystemSender,
                                content,
                                null,
                                null,
                                null,
                                RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue,
                                null,
                                null,
                                null,
                                null
                        );
                        sendWithoutGroupMessage(chatMessage, true, true);
                    }
                }
            }
        }

        // Tells every outer subscriber that a user left the room; called for quit (1025), member
        // kick (1104) and watcher kick (1109) events.
        public void kickedUser(int userId) {
            for (Iterator<VoiceChatRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomMessageModuleSubscriber item = iterator.next();
                if (item == null) {
                    iterator.remove();
                    continue;
                }
                item.onReceivedRoomOut(userId);
            }
        }
    };

    /**
     * Handle returned by subscribe. isUnsubscribed is true once the queue no longer contains the
     * subscriber, and unsubscribe removes one occurrence of it from the queue.
     */
    private static class MessageSubscriptionImpl extends SubscriptionImpl<MessageModule, VoiceChatRoomMessageModuleSubscriber> {
        public MessageSubscriptionImpl(MessageModule module, VoiceChatRoomMessageModuleSubscriber subscriber) {
            super(module, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(MessageModule module, VoiceChatRoomMessageModuleSubscriber subscriber) {
            return !module.mSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(MessageModule module, VoiceChatRoomMessageModuleSubscriber subscriber) {
            module.mSubscribers.remove(subscriber);
        }
    }

    /**
     * Handle returned by subscribeInnerModule. It holds both the module and the subscriber weakly,
     * so keeping the handle keeps neither alive. It reports unsubscribed once either has been
     * collected or once a different inner subscriber has been installed.
     */
    private static class InnerModuleSubscriptionImpl implements Subscription {
        private final WeakReference<MessageModule> mObservableReference;
        private final WeakReference<InnerModuleSubscriber> mSubscriberReference;

        private InnerModuleSubscriptionImpl(MessageModule module, InnerModuleSubscriber subscriber) {
            mObservableReference = new WeakReference<>(module);
            mSubscriberReference = new WeakReference<>(subscriber);
        }

        @Override
        public boolean isUnsubscribed() {
            MessageModule module = mObservableReference.get();
            InnerModuleSubscriber subscriber = mSubscriberReference.get();
            return module == null || subscriber == null || module.mInnerModuleSubscriber != subscriber;
        }

        @Override
        public void unsubscribe() {
            MessageModule module = mObservableReference.get();
            InnerModuleSubscriber subscriber = mSubscriberReference.get();
            // The slot is cleared only if it still holds this handle's subscriber, so an old
            // handle cannot remove a newer subscriber.
            if (module != null && subscriber != null) {
                if (module.mInnerModuleSubscriber == subscriber) {
                    module.mInnerModuleSubscriber = null;
                }
            }
            // After the references are cleared, later isUnsubscribed calls return true and later
            // unsubscribe calls do nothing.
            mObservableReference.clear();
            mSubscriberReference.clear();
        }
    }

    /**
     * Installed on join success. It forwards connection changes to the current inner subscriber,
     * if there is one, and ignores the disconnect code and text. A weak reference lets the module
     * be collected even while the listener is still installed.
     */
    private static class IMGroupConnectionListener implements IMManagerParty.IConnectionListener {
        private final WeakReference<MessageModule> mModuleReference;

        private IMGroupConnectionListener(MessageModule module) {
            mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void onConnected() {
            MessageModule module = mModuleReference.get();
            if (module != null && module.mInnerModuleSubscriber != null) {
                module.mInnerModuleSubscriber.onReconnected();
            }
        }

        @Override
        public void onDisconnected(int i, String s) {
            MessageModule module = mModuleReference.get();
            if (module != null && module.mInnerModuleSubscriber != null) {
                module.mInnerModuleSubscriber.onDisconnected();
            }
        }
    }

    /**
     * Installed on join success. It reports a forced offline to the current inner subscriber and
     * does nothing once the module has been collected or no inner subscriber is set.
     */
    private static class IMUserOfflineListener implements IMManagerParty.IUserStateListener {
        private final WeakReference<MessageModule> mModuleReference;

        private IMUserOfflineListener(MessageModule module) {
            mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void onUserForceOffline() {
            MessageModule module = mModuleReference.get();
            if (module != null && module.mInnerModuleSubscriber != null) {
                module.mInnerModuleSubscriber.onUserOffline();
            }
        }
    }
}
