package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteHintMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomWantPlayChangedMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberPreloadDressMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesFinishedMessage;
import com.pelnoren.chunk.app.im.message.VoiceChatRoomDestroyMessage;
import com.pelnoren.chunk.app.im.message.VoiceChatRoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameActorChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameGameOverMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatGamePreparedStatusChangedMessage;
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
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomGameOverMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomStyleChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectAnswerMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectSkipMessage;
import com.pelnoren.chunk.app.im.message.song.VoiceChatAutoStartMessage;
import com.pelnoren.chunk.app.im.message.song.VoiceGuessSongSeatApplyMessage;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.ClickableSpanTag;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomStatisticsModule;
import com.pelnoren.chunk.controller.activity.room.manage.TreasureBoxManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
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
import com.pelnoren.chunk.game.sharkbite.module.SharkBiteGameModule;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.SingerDuelConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomResetSeatsEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Room-wide coordinator that owns the configuration, message, member, audio, gift and game
 * modules. It routes each incoming IM callback to the module for the room's current play mode,
 * then fans the result out to registered subscribers.
 */
public final class VoiceChatRoomManager{
    /**
     * Volatile so that a thread reading the singleton sees a fully published reference.
     */
    private static volatile VoiceChatRoomManager instance;
    private final Context mAppContext;
    private final Resources mResources;
    private final int mUserId;
    private final ConfigurationModule mConfigurationModule;
    private final MessageModule mMessageModule;
    private final MemberModule mMemberModule;
    private final IMMessageGenerator mMessageGenerator;
    private final GuessWordGameModule mGuessWordGameModule;
    private final GuessSongGameModule mGuessSongGameModule;
    private final GuessDrawGameModule mGuessDrawGameModule;
    /**
     * Not final, unlike the other game modules, so it may be null here. Handlers copy it into a
     * local before the null check so the value cannot change between the check and the call.
     */
    private SharkBiteGameModule mSharkBiteGameModule;
    private SingerDuelGameModule mSingerDuelGameModule;
    private final AudioModule mAudioModule;
    private final TreasureBoxManager mTreasureBoxManager;
    /**
     * The iterator of a LinkedBlockingQueue is weakly consistent. Subscribers can be added or
     * removed while a fan-out loop runs without a ConcurrentModificationException, and
     * iterator.remove() is allowed inside the loop.
     */
    private final LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> mSubscribers = new LinkedBlockingQueue<>();
    private final GiftModule mGiftModule;
    private final RoomStatisticsModule mRoomStatisticsModule;
    private final PraiseModule mPraiseModule;
    private final GameBoxModule mGameBoxModule;
    /**
     * While true, most game and member handlers return at once and the message is dropped. The
     * watcher-kicked, seat-apply, gift, treasure-box and room-info handlers are not gated by it.
     */
    private boolean isIntercepting;

    private VoiceChatRoomConfigEntity mConfig;

    /**
     * Flipped by join success/failure and by reconnect/disconnect. Reconnect and disconnect only
     * notify subscribers when this value actually changes.
     */
    private boolean isIMGroupConnected;
    /**
     * Guards the first-sync notification so subscribers get onFirstSyncStatusFinished at most once
     * per manager instance.
     */
    private boolean hasDoneFirstSync;
    /**
     * Taken from the device clock, not server time.
     */
    private long firstSyncFinishedTimeMillis;

    /**
     * Receives every parsed IM event from the message module. All room-scoped events first pass an
     * isSameRoom check so that callbacks for a room already left are ignored.
     */
    private final MessageModule.InnerModuleSubscriber mMessageModuleSubscriber = new MessageModule.InnerModuleSubscriber() {
        @Override
        public void onJoinRoomSucceed(String roomId) {
            // A join result for any other room id is ignored; connection state and subscribers are
            // left untouched.
            if (mConfigurationModule.isSameRoom(roomId)) {
                isIMGroupConnected = true;
                // Preview mode skips every local chat line and the member snapshot. It still
                // records the enter timestamp, refreshes audio and notifies subscribers.
                boolean isPreview = mConfigurationModule.isPreview();
                // One server timestamp is shared by all local messages and the enter timestamp, so
                // they sort together in the chat list.
                long enterRoomTimeMillis = VoiceChatRoomConfig.provideServerTimeMillis();
                if (!isPreview) {
                    // 本地消息,加入通知
                    VoiceChatRoomConfigEntity config = mConfig;
                    if (config != null) {
                        MultiLanguageString notice = config.getIntoNotice();
                        String contentNotice = LangManager.instance().findValidText(notice);
                        // Nothing is posted when no language variant yields text.
                        if (!TextUtils.isEmpty(contentNotice)) {
                            sendLocalSystemNoticeMessage(roomId, contentNotice, enterRoomTimeMillis);
                        }
                    }

                    //发送房间公告
                    String notice = mConfigurationModule.getRoomNotice();
                    if (!TextUtils.isEmpty(notice)) {
                        // Last argument 1 is the system message type also used for the other local
                        // notices in this class.
                        sendLocalGroupChatSystemMessage(roomId, notice, enterRoomTimeMillis, 1);
                    }

                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = mConfigurationModule.getRoomPlayMode();
                    if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        // Only rooms already in SingerDuel mode get this notice at join time.
                        sendSingerDuelUpgradeNotice(roomId);
                    }

                    // 排麦成员信息, 麦位成员信息同步
                    long tmpTimestamp = mMemberModule.provideMembersTimeStamp();
                    VoiceChatRoomMemberEntity[] members = mMemberModule.provideMembers();
                    int seatApplyNum = mMemberModule.provideSeatApplyNum();
                    int membersCount = mMemberModule.provideMemberCount();
                    VoiceChatRoomMemberEntity[] exclusives = mMemberModule.provideExclusives();
                    long exclusivesTimestamp = mMemberModule.provideExclusivesTimeStamp();
                    long watcherTimestamp = mMemberModule.provideWatcherTimestamp();
                    List<Integer> lockedSeatsNumbers = mMemberModule.getLockedSeatsNumbers();
                    long lockTimestamp = mMemberModule.provideLockSeatTimestamp();
                    // The snapshot is only replayed when the member module holds real data. A zero
                    // timestamp means no member list has been loaded yet, so no member-changed
                    // message is generated.
                    if (members != null && tmpTimestamp > 0 && membersCount >= 0 && watcherTimestamp >= 0) {
                        VoiceChatRoomConfig.VoiceChatRoomSeatMode gameSeatMode = mConfigurationModule.getGameSeatMode();
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
                        // Stays 0 (no countdown) unless the current mode is GuessDraw or SharkBite
                        // and that game has auto start on.
                        long autoStartTime = 0;
                        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw && mGuessDrawGameModule.isAutoStartGame()) {
                            autoStartTime = mConfigurationModule.getAutoStartTime();
                        } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
                            if (sharkBiteGameModule != null && sharkBiteGameModule.isAutoStartGame()) {
                                autoStartTime = mConfigurationModule.getAutoStartTime();
                            }
                        }
                        // The version argument 0 marks a full snapshot. A null seat mode is sent
                        // as an empty server name rather than null.
                        sendMemberChangedChangedMessage(roomId, 0, members, exclusives,
                                seatApplyNum, tmpTimestamp, membersCount,
                                watcherTimestamp,
                                enterRoomTimeMillis, lockedSeatsNumbers, lockTimestamp,
                                exclusivesTimestamp, gameSeatMode == null ? "" : gameSeatMode.serverName, autoStartTime);
                    }
                    // Posted after the member snapshot so the enter line follows the seat state in
                    // the message stream.
                    sendEnterRoomMessage(roomId, enterRoomTimeMillis);
                }

                if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                    // GuessSong needs the join time even in preview, so this runs outside the
                    // !isPreview block.
                    mGuessSongGameModule.onReceivedJoinRoomSucceed(enterRoomTimeMillis);
                }
                mConfigurationModule.setEnterRoomTimestamp(enterRoomTimeMillis);
                // 按自己的麦位状态刷新音频身份
                VoiceChatRoomMemberEntity member = mMemberModule.provideMemberOrExclusiveByUserId(mUserId);
                if (member == null) {
                    // Without a seat the user is neither speaking nor forbidden. The team-voice
                    // expression is always false on this branch.
                    mAudioModule.refreshIdentity(mMemberModule.provideIdentity(), false, false, member != null && member.isTeamVoice());
                } else {
                    // The user may speak only when the seat is neither forbidden by the room nor
                    // closed by the user. The forbidden flag is passed separately so audio can
                    // tell the two apart.
                    mAudioModule.refreshIdentity(mMemberModule.provideIdentity(), !member.isForbiddenVoice() && !member.isCloseVoice(), member.isForbiddenVoice(), member != null && member.isTeamVoice());
                }

                // Subscribers are notified last, after config, audio and member state are updated,
                // so their callbacks read the new state.
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onJoinGroupSucceed();
                }
            }
        }

        @Override
        public void onJoinRoomFailed(String roomId) {
            if (mConfigurationModule.isSameRoom(roomId)) {
                // Marking the group disconnected lets a later onReconnected notify subscribers
                // again.
                isIMGroupConnected = false;
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onJoinGroupFailed();
                }
            }
        }

        @Override
        public void onReceivedIMGroupRecycled(String roomId) {
            if (mConfigurationModule.isSameRoom(roomId)) {
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onGroupRecycled();
                }
            }
        }

        @Override
        public void onReconnected() {
            // Edge-triggered: repeated reconnect callbacks while already connected do nothing.
            if (!isIMGroupConnected) {
                isIMGroupConnected = true;
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onGroupReconnected();
                }
            }
        }

        @Override
        public void onDisconnected() {
            // Edge-triggered, mirroring onReconnected; only the first disconnect is reported.
            if (isIMGroupConnected) {
                isIMGroupConnected = false;
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onGroupDisconnected();
                }
            }
        }

        @Override
        public void onUserOffline() {
            // Going offline tears the whole room down. The arguments are those used for a forced
            // release with no callback.
            release(true, null);
        }

        @Override
        public void onParsedGroupMessageFromSyncFinished(boolean hasReceivedAnyOne, boolean isAll) {
            // Later sync completions are ignored whatever hasReceivedAnyOne and isAll report.
            if (!hasDoneFirstSync) {
                hasDoneFirstSync = true;
                firstSyncFinishedTimeMillis = System.currentTimeMillis();
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onFirstSyncStatusFinished();
                }
            }
        }

        @Override
        public void onReceivedActorChangedMessage(GuessWordGameActorChangedMessage m, boolean isSyncMsg) {
            if (isIntercepting) {
                return;
            }
            // A live game message for another mode tells subscribers the mode differs. A replayed
            // sync message for another mode is dropped silently so history does not raise prompts.
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
                mGuessWordGameModule.onReceivedActorChangedMessage(m, isSyncMsg);
            } else if (!isSyncMsg) {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedWordChangedMessage(GuessWordGameSubjectChangedMessage m, boolean isSyncMsg) {
            if (isIntercepting) {
                return;
            }
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
                VoiceChatRoomMemberEntity answerer = null;
                // Reason 0 is the only case where an answerer is resolved. For any other reason
                // the game module receives a null answerer.
                if (m.getSubjectChangeReason() == 0) {
                    answerer = mMemberModule.provideMemberByUserId(m.getAnswererUserId());
                }
                mGuessWordGameModule.onReceivedWordChangedMessage(m, answerer, isSyncMsg);
            } else if (!isSyncMsg) {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGameOverMessage(Object m, boolean isSyncMsg) {
            if (isIntercepting) {
                return;
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
            // The message type must match the mode as well. A GuessSong game-over arriving in
            // Guess mode falls to the mismatch branch.
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess && m instanceof GuessWordGameGameOverMessage) {
                mGuessWordGameModule.onReceivedGameOverMessage((GuessWordGameGameOverMessage) m, isSyncMsg);
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong && m instanceof GuessSongRoomGameOverMessage) {
                mGuessSongGameModule.onReceivedGameOverMessage((GuessSongRoomGameOverMessage) m, isSyncMsg);
            } else if (!isSyncMsg) {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedMemberChangedMessage(VoiceChatRoomMemberChangedMessage m) {
            if (isIntercepting) {
                return;
            }
            // Version 0 is the full snapshot form. The admin flag is recomputed from local
            // identity for every seat before the member module stores it; other versions keep the
            // flags they carry.
            if (m.getNewVersion() == 0) {
                for (int i = 0; i < m.getMembers().length; i++) {
                    VoiceChatRoomMemberEntity memberEntity = m.getMembers()[i];
                    if (memberEntity != null) {
                        // Only MANAGER counts as admin here; OWNER does not set the flag.
                        memberEntity.setAdmin(mConfigurationModule.getIdentity(memberEntity.getUserId()) == RoomConfig.RoleEnum.MANAGER);
                    }
                }

                for (int i = 0; i < m.getExclusiveSeats().length; i++) {
                    VoiceChatRoomMemberEntity memberEntity = m.getExclusiveSeats()[i];
                    if (memberEntity != null) {
                        memberEntity.setAdmin(mConfigurationModule.getIdentity(memberEntity.getUserId()) == RoomConfig.RoleEnum.MANAGER);
                    }
                }
            }

            // The member module is updated before the auto start countdown so the game module sees
            // the new seat list.
            mMemberModule.onReceivedMemberChangedMessage(m);
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
            // Member and ready-state changes both carry the current auto start time, so either one
            // restarts the countdown for GuessDraw or SharkBite.
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw && mGuessDrawGameModule.isAutoStartGame()) {
                mGuessDrawGameModule.onReceivedAutoStartMessage(m.getLastUpdateTime(), m.getAutoStartTime());
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
                if (sharkBiteGameModule != null && sharkBiteGameModule.isAutoStartGame()) {
                    sharkBiteGameModule.onReceivedAutoStartMessage(m.getLastUpdateTime(), m.getAutoStartTime());
                }
            }
        }

        @Override
        public void onReceivedMemberKickedMessage(VoiceChatRoomMemberKickedMessage m) {
            if (isIntercepting) {
                return;
            }
            mMemberModule.onReceivedMemberKickedMessage(m);
        }

        @Override
        public void onReceivedWatcherKickedMessage(VoiceChatRoomWatcherKickedMessage m) {
            // Not gated by isIntercepting, so watcher kicks are applied even while other traffic
            // is dropped.
            mMemberModule.onReceivedWatcherKickedMessage(m);
        }

        @Override
        public void onReceivedMemberPreparedMessage(VoiceChatGamePreparedStatusChangedMessage m) {
            if (isIntercepting) {
                return;
            }
            // Ready state is stored before the mode check. A Chat room still records it and then
            // reports the mismatch.
            mMemberModule.onReceivedMemberPreparedMessage(m);

            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                notifyReceivedGameMessageBuPlayModeIsNot();
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw && mGuessDrawGameModule.isAutoStartGame()) {
                mGuessDrawGameModule.onReceivedAutoStartMessage(m.getLastUpdateTime(), m.getAutoStartTime());
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
                if (sharkBiteGameModule != null && sharkBiteGameModule.isAutoStartGame()) {
                    sharkBiteGameModule.onReceivedAutoStartMessage(m.getLastUpdateTime(), m.getAutoStartTime());
                }
            }
        }

        @Override
        public void onReceivedRoomSwitchMessage(VoiceChatRoomRoomSwitchMessage m, boolean isSyncMsg) {
            if (isIntercepting) {
                return;
            }
            // Both guess modules receive the switch whatever the current mode is.
            mGuessWordGameModule.onReceivedRoomSwitchMessage(m);
            mGuessSongGameModule.onReceivedRoomSwitchMessage(m);
        }

        @Override
        public Runnable onPresendGroupChatMessage(MemberChatMessage m) {
            BaseUserEntity sender = m.getSender();
            boolean isGroupMember = sender != null && mMemberModule.provideMemberByUserId(sender.getUserId()) != null;
            AbsGameModel gameDelegation = getGameModule();
            // Returns null when no game module is active, meaning nothing extra runs for the chat
            // message. Membership is judged by seat list only, so watchers pass false.
            return gameDelegation == null ? null : gameDelegation.filterMemberChatMessage(mResources, isGroupMember, m);
        }

        @Override
        public boolean onReceivedMemberChatMessage(AbsRoomChatMessage<?> m) {
            BaseUserEntity sender = m.getSender();
            // Returns false to drop a chat line whose sender is missing or blacklisted as a
            // watcher.
            return sender != null && !mMemberModule.isWatcherInBlacklist(sender.getUserId());
        }

        @Override
        public void onReceivedPreloadDressMessage(MemberPreloadDressMessage m) {
            mGuessWordGameModule.onReceivedPreloadDressMessage(m);
        }

        @Override
        public void onReceivedRoomInfoChangedMessage(VoiceChatRoomInfoChangedMessage message) {
            MultiLanguageString multiString = message.getMessage();
            if (multiString != null) {
                String notice = LangManager.instance().findValidText(multiString);
                sendLocalGroupChatSystemMessage(
                        provideRoomId(), notice, VoiceChatRoomConfig.provideServerTimeMillis(), 1
                );
            }

            mConfigurationModule.processRoomInfoChangedMessage(message);
        }

        @Override
        public void onReceivedRoomDestroyMessage(VoiceChatRoomDestroyMessage message) {
            if (message != null && mConfigurationModule.isSameRoom(message.getRoomInfoId())) {
                if (message.isDestroy()) {
                    for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                        if (moduleSubscriber == null) {
                            iterator.remove();
                            continue;
                        }
                        moduleSubscriber.onReceivedRoomDestroyed();
                    }
                } else {
                    AbsGameModel gameDelegation = getGameModule();
                    boolean playing = gameDelegation != null && gameDelegation.isAutoStartGame();
                    for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                        if (moduleSubscriber == null) {
                            iterator.remove();
                            continue;
                        }
                        moduleSubscriber.onReceivedRoomWillDestroy(playing, message.getDestroyTime());
                    }
                }
            }
        }

        @Override
        public void onReceivedMicrophoneStatusChangedMessage(VoiceChatRoomMicrophoneStatusChangedMessage message) {
            mMemberModule.onReceivedMemberMicrophoneStatusChangedMessage(message);
        }

        @Override
        public void onReceivedSeatApplyMessage(VoiceChatRoomSeatApplyMessage m) {
            RoomConfig.RoleEnum identity = mConfigurationModule.getIdentity(BaseUserConfig.ins().getUserIdInt());
            // Owners and managers see every seat application; others only process their own so
            // that their own apply state updates.
            if (identity == RoomConfig.RoleEnum.OWNER || identity == RoomConfig.RoleEnum.MANAGER) {
                processSeatApplyMessage(m);
            } else {
                BaseUserEntity appliedUser = m.getSender();
                if (appliedUser != null && appliedUser.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                    processSeatApplyMessage(m);
                }
            }
        }

        @Override
        public void onReceivedGuessSongApplyMessage(VoiceGuessSongSeatApplyMessage m) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
            // SingerDuel reuses the GuessSong application flow.
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong || playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                RoomConfig.RoleEnum identity = mConfigurationModule.getIdentity(BaseUserConfig.ins().getUserIdInt());
                if (identity == RoomConfig.RoleEnum.OWNER || identity == RoomConfig.RoleEnum.MANAGER) {
                    processGuessSongSeatApplyMessage(m);
                } else {
                    BaseUserEntity appliedUser = m.getSender();
                    if (appliedUser != null && appliedUser.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                        processGuessSongSeatApplyMessage(m);
                    }
                }
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        private void processGuessSongSeatApplyMessage(VoiceGuessSongSeatApplyMessage message) {
            // The do/while(false) block lets each precondition break out to the end without
            // nesting.
            do {
                if (message == null) {
                    break;
                }
                BaseUserEntity applier = message.getSender();
                if (applier == null) {
                    break;
                }
                // The team value is copied here but not in the plain seat-apply path.
                MicApplyUserEntity applyUserEntity = new MicApplyUserEntity(applier, message.getUserExtra());

                applyUserEntity.setApplyTime(message.getApplyTime());
                applyUserEntity.setSeatApplyNum(message.getSeatApplyNum());
                applyUserEntity.setTeam(message.getTeam());
                String userName = applier.getNickname();
                // The chat line is only generated when the message asks for a reminder. The member
                // module records the application either way.
                if (message.getRemind()) {
                    String replacedUserName;
                    int weight = FormatRulesUtils.getWordSize(userName);
                    // Names weighing more than 8 units are cut to 8 and wrapped in the
                    // mood_edit_more format. For example, a name of weight 12 becomes its first 8
                    // units plus whatever that resource adds.
                    if (weight > 8) {
                        replacedUserName = mAppContext.getResources().getString(R.string.mood_edit_more, FormatRulesUtils.cutString(userName, 8));
                    } else {
                        replacedUserName = userName;
                    }
                    MemberChatMessage appliedMessage = mMessageGenerator.generateLocalGroupChatApplyMessage(
                            message.getRoomId(), applyUserEntity, message.getPendantUrl(),
                            replacedUserName, message.getChatEffectId(),
                            message.getFamilyNameplate(), message.getUserFamilyRole(),
                            message.getUserExtra(),
                            VoiceChatRoomConfig.provideServerTimeMillis());
                    // Shown locally only; the two false flags keep it from being sent to the
                    // group.
                    mMessageModule.sendWithoutGroupMessage(appliedMessage, false, false);
                }
                mMemberModule.onReceivedGuessSongSeatApplied(applyUserEntity);
            } while (false);
        }

        private void processSeatApplyMessage(VoiceChatRoomSeatApplyMessage message) {
            do {
                if (message == null) {
                    break;
                }
                BaseUserEntity applier = message.getSender();
                if (applier == null) {
                    break;
                }
                MicApplyUserEntity applyUserEntity = new MicApplyUserEntity(applier, message.getUserExtra());

                applyUserEntity.setApplyTime(message.getApplyTime());
                applyUserEntity.setSeatApplyNum(message.getSeatApplyNum());
                String userName = applier.getNickname();
                String replacedUserName;
                int weight = FormatRulesUtils.getWordSize(userName);
                if (weight > 8) {
                    replacedUserName = mAppContext.getResources().getString(R.string.mood_edit_more, FormatRulesUtils.cutString(userName, 8));
                } else {
                    replacedUserName = userName;
                }
                MemberChatMessage appliedMessage = mMessageGenerator.generateLocalGroupChatApplyMessage(
                        message.getRoomId(), applyUserEntity,
                        message.getPendantUrl(), replacedUserName,
                        message.getChatEffectId(), message.getFamilyNameplate(),
                        message.getUserFamilyRole(), message.getUserExtra(),
                        VoiceChatRoomConfig.provideServerTimeMillis());
                mMessageModule.sendWithoutGroupMessage(appliedMessage, false, false);
                mMemberModule.onReceivedSeatApplied(applyUserEntity);
            } while (false);
        }

        @Override
        public void onReceivedVoiceChatRoomRemoveMicByOwnerMessage(VoiceChatRoomRemoveMicByOwnerMessage message) {
            mMemberModule.onReceivedVoiceChatRoomRemoveMicByOwnerMessage(message);
        }

        @Override
        public void onReceivedVoiceChatRoomEndPuzzleMessage(VoiceChatRoomPuzzleEndMessage message) {
            // The puzzle is cleared before the context check, so it ends even when no chat line
            // can be built.
            mConfigurationModule.updatePuzzle(null);
            Context context = mAppContext;
            if (context == null) {
                return;
            }
            // Only when this flag is set does the chat get the summary line with a clickable link.
            if (message.getIndex()) {
                // String.valueOf yields the text "null" when the winner is missing.
                String nickname = String.valueOf(message.getWinnerUser());
                String contentText = context.getString(R.string.end_question_answering, nickname);
                SpannableStringBuilder wrap = new SpannableStringBuilder(contentText);
                // Captured before the second string is appended, so it marks where the link text
                // begins.
                int start = wrap.length();
                // The first span covers only the winner sentence, which at this point is the whole
                // builder.
                wrap.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_70)),
                        0,
                        wrap.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText = context.getString(R.string.end_question_answering_more);
                wrap.append(contentText);
                int color = ContextCompat.getColor(context, R.color.white);
                // Spans from start to the new end, so only the appended link text is coloured
                // white.
                wrap.setSpan(new ForegroundColorSpan(color),
                        start,
                        wrap.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The message is stored as the span tag so that a click rebuilds the result view
                // from the same message with notQuery false.
                ClickableSpanTag tag = new ClickableSpanTag() {
                    @Override
                    public void onClick(View widget) {
                        Object tag = getTag();
                        if (tag instanceof VoiceChatRoomPuzzleEndMessage) {
                            VoiceChatRoomPuzzleEndMessage clickedMessage = (VoiceChatRoomPuzzleEndMessage) tag;
                            onClickableOpen(clickedMessage, false);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Overrides the default link colour with the same white as the span under
                        // it, and keeps an underline.
                        ds.setColor(color);
                        ds.setUnderlineText(true);
                    }
                };
                tag.setTag(message);
                wrap.setSpan(
                        tag,
                        start,
                        wrap.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                sendLocalGroupChatSystemMessage(provideRoomId(), wrap, VoiceChatRoomConfig.provideServerTimeMillis(), 1);
            }
            // Runs for every end message, with notQuery true; the chat link path passes false
            // instead.
            onClickableOpen(message, true);
        }

        private void onClickableOpen(VoiceChatRoomPuzzleEndMessage message, boolean notQuery){
            do {
                if (message == null){
                    break;
                }
                // The puzzle panel is closed for everyone except the user who stopped the puzzle.
                if (!BaseUserConfig.ins().isLogin(message.getStopUserId())) {
                    mConfigurationModule.onReceivedPuzzleClose();
                }
                boolean needRank = true;
                ArrayList<Integer> rankUserIds = message.getRankUsers();
                if (rankUserIds != null){
                    int rankStart = message.getRankStart();
                    // The reported position is the list index offset by rankStart. For example,
                    // rankStart 10 and index 2 give 12. The flag true marks a ranked entry.
                    for (int i = 0; i < rankUserIds.size(); i++) {
                        Integer rankUserId = rankUserIds.get(i);
                        if (BaseUserConfig.ins().getUserIdInt() == (rankUserId)) {
                            mConfigurationModule.onReceivedEndPuzzle(i + rankStart, true, notQuery, message);
                            needRank = false;
                            break;
                        }
                    }
                }
                // When the user is not among the ranked users, the plain user list is searched
                // with the same offset and the flag false.
                if (needRank){
                    ArrayList<Integer> userIds = message.getUsers();
                    int rankStart = message.getRankStart();
                    if (userIds != null){
                        for (int i = 0; i < userIds.size(); i++){
                            Integer userId = userIds.get(i);
                            if (BaseUserConfig.ins().getUserIdInt() == (userId)) {
                                mConfigurationModule.onReceivedEndPuzzle(i + rankStart, false, notQuery, message);
                                needRank = false;
                                break;
                            }
                        }
                    }
                }
                if (message.getIndex()){
                    // -1 is used only from a click when the user appears in neither list.
                    if (needRank && !notQuery){
                        mConfigurationModule.onReceivedEndPuzzle(-1, false, false, message);
                        needRank = false;
                    }
                    // -2 is for the user the message names when no position was found. The
                    // non-short-circuit & means isLogin is always evaluated.
                    if (BaseUserConfig.ins().isLogin(message.getUserId()) & needRank){
                        mConfigurationModule.onReceivedEndPuzzle(-2, false, notQuery, message);
                    }
                }
            } while (false);
        }

        @Override
        public void onReceivedVoiceChatRoomCreatePuzzleMessage(VoiceChatRoomPuzzleCreateMessage message) {
            if (message == null) {
                return;
            }
            Context context = mAppContext;
            if (context != null) {
                String contentText = context.getString(R.string.owner_created_question);
                SpannableStringBuilder wrap = new SpannableStringBuilder(contentText);
                wrap.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_70)),
                        0,
                        wrap.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sendLocalGroupChatSystemMessage(provideRoomId(), wrap, VoiceChatRoomConfig.provideServerTimeMillis(), 1);
            }
            // The message is processed before the puzzle entity is stored, and subscribers are
            // told only after both.
            mConfigurationModule.processPuzzleCreateMessage(message);
            mConfigurationModule.updatePuzzle(message.builderPuzzleRootEntity());
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedVoiceChatRoomCreatePuzzleMessage(message);
            }
        }

        @Override
        public void onReceivedVoiceChatRoomAnswerPuzzleMessage(VoiceChatRoomPuzzleAnswerMessage message) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedVoiceChatRoomAnswerPuzzleMessage(message);
            }
        }

        @Override
        public void onReceivedRoomToolsVoteChanged(ToolsVotesAbstractMessage message) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedRoomToolsVoteChanged(message);
            }
            // Subscribers are notified for every vote change. Only a finished vote also posts its
            // result text, and it returns quietly when context or vote entity is missing.
            if (message instanceof ToolsVotesFinishedMessage) {
                Context context = mAppContext;
                if (context == null) {
                    return;
                }
                VoteEntity entity = message.getVoteEntity();
                if (entity == null) {
                    return;
                }
                String voteText = LangManager.instance().findValidText(entity.getMessage());
                SpannableStringBuilder wrap = new SpannableStringBuilder(voteText);
                wrap.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_70)), 0, wrap.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sendLocalGroupChatSystemMessage(provideRoomId(), wrap, VoiceChatRoomConfig.provideServerTimeMillis(), 1);
            }
        }

        @Override
        public void onReceivedGuessSongAutoStartMessage(VoiceChatAutoStartMessage message) {
            // Auto start is honoured only in GuessSong with auto start on; otherwise it counts as
            // a mode mismatch.
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong
                    && mGuessSongGameModule.isAutoStartGame()) {
                mGuessSongGameModule.onReceivedGuessSongAutoStartMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongStyleChanged(GuessSongRoomStyleChangedMessage message) {
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                // Passing null as the second argument applies the style without an extra callback.
                mGuessSongGameModule.onReceivedGuessSongStyleChanged(message, null);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongSubjectChanged(GuessSongRoomSubjectChangedMessage message, boolean isSyncMessage) {
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                mGuessSongGameModule.onReceivedGuessSongSubjectChanged(message, isSyncMessage);
                VoiceChatRoomResetSeatsEntity[] resetSeats = message.getResetSeats();
                // Seats are reset only when the subject change lists some; an empty or null list
                // leaves seats alone.
                if (resetSeats != null && resetSeats.length > 0){
                    mMemberModule.resetSeats(message.getLastUpdateTime(), resetSeats);
                }
            } else if (!isSyncMessage) {
                // As in the other game handlers, mismatched sync messages are dropped without a
                // prompt.
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongSubjectAnswer(GuessSongRoomSubjectAnswerMessage message, boolean isSyncMessage) {
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                mGuessSongGameModule.onReceivedGuessSongSubjectAnswer(message, isSyncMessage);
            } else if (!isSyncMessage) {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongSubjectSkipped(GuessSongRoomSubjectSkipMessage message) {
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                mGuessSongGameModule.onReceivedGuessSongSubjectSkipped(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongSubjectAnswerCorrect(GuessSongRoomAnswerMessage message) {
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                // A correct answer updates seat data in the member module, not the game module.
                mMemberModule.onReceivedGuessSongSubjectAnswerCorrect(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongChatAnswerPreNotifyMessage(GuessSongChatAnswerPreNotifyMessage message) {
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                mGuessSongGameModule.onReceivedReceivedGuessSongChatAnswerPreNotifyMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onRoomTreasureBoxAppearMessage(RoomTreasureBoxAppearMessage message) {
            do {
                // Invalid or missing messages are dropped before the room check.
                if (message == null || !message.isValid()) {
                    break;
                }
                if (mConfigurationModule.isSameRoom(message.getRoomId())) {
                    // 出现宝箱
                    if (mConfigurationModule.isPreview()) {
                        for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                            VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                            if (moduleSubscriber == null) {
                                iterator.remove();
                                continue;
                            }
                            moduleSubscriber.onReceivedTreasureBoxAppearMessageInPreview(message);
                        }
                    } else {
                        // Box appear and finish handling is serialized on the manager itself.
                        synchronized (mTreasureBoxManager) {
                            if (mTreasureBoxManager != null) {
                                mTreasureBoxManager.processTreasureBoxAppearedMessage(message);
                            }
                        }
                    }
                }
            } while (false);
        }

        @Override
        public void onRoomTreasureBoxFinishMessage(RoomTreasureBoxFinishMessage message) {
            do {
                if (message == null || !message.isValid()) {
                    break;
                }
                if (mConfigurationModule.isSameRoom(message.getRoomId())) {
                    // 宝箱结束
                    if (mConfigurationModule.isPreview()) {
                        for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                            VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                            if (moduleSubscriber == null) {
                                iterator.remove();
                                continue;
                            }
                            moduleSubscriber.onReceivedTreasureBoxFinishMessageInPreview(message);
                        }
                    } else {
                        synchronized (mTreasureBoxManager) {
                            if (mTreasureBoxManager != null) {
                                mTreasureBoxManager.processTreasureBoxFinishedMessage(message);
                            }
                        }
                    }
                }
            } while (false);
        }

        @Override
        public void onReceiveRoomTreasureCaptchaChanged(boolean isOpen) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceiveRoomTreasureCaptchaChanged(isOpen);
            }
        }

        @Override
        public void onReceiveRoomGiftMessage(VoiceChatRoomGiftMessage message) {
            mRoomStatisticsModule.processGiftMessage(message);
            mGiftModule.processGiftMessage(message);
        }

        @Override
        public void onReceiveSeatInviteMessage(VoiceChatRoomInviteSeatMessage m) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedSeatInvite(m);
            }
        }

        @Override
        public void onReceiveWantPlayChanged(ChatRoomWantPlayChangedMessage message) {
            mConfigurationModule.getRoomPlayMode();
            // The play mode in the message is stored with the counts whatever mode the room is in.
            mConfigurationModule.updateWantPlayInfo(
                    new RoomWantPlayInfo(
                            message.getTotal(),
                            message.getNextInviteTime(),
                            message.getPlayMode()
                    )
            );
        }

        @Override
        public void onReceiveInviteHintMessage(ChatRoomInviteHintMessage m) {
            RoomConfig.RoleEnum identity = mConfigurationModule.getIdentity(BaseUserConfig.ins().getUserIdInt());
            // The invite hint is shown only to the owner and managers.
            if (identity == RoomConfig.RoleEnum.OWNER || identity == RoomConfig.RoleEnum.MANAGER) {
                String contentText = mAppContext.getString(R.string.chat_room_invit_hint_content);
                sendLocalGroupChatSystemMessage(
                        provideRoomId(),
                        contentText,
                        TimeFormat.getServerTimeMillisByLocal(),
                        1
                );
            }
        }

        @Override
        public void onReceivePraiseMessage(GuessSongPraiseTitleMessage message) {
            // Invalid praise messages are ignored.
            if (message.isValid()){
                mPraiseModule.processPraiseMessage(message);
            }

        }

        @Override
        public void onReceiveGameBoxClose(VoiceChatRoomGameBoxPanelCloseMessage message) {
            mGameBoxModule.onReceivedPanelCloseMessage(message);
        }

        @Override
        public void onReceiveGameBoxOpen(VoiceChatRoomGameBoxPanelOpenMessage message) {
            mGameBoxModule.onReceivedPanelOpenMessage(message);
        }

        @Override
        public void onReceiveGameBoxChange(VoiceChatRoomGameBoxPanelChangeMessage message) {
            mGameBoxModule.onReceivedPanelChangeMessage(message);
        }

        // GuessDraw handlers forward without a mode check; the draw module handles mode itself.
        @Override
        public void onReceivedGuessDrawFinishedMessage(GuessDrawFinishedMessage message, boolean isSyncMessage) {
            mGuessDrawGameModule.onReceivedGuessDrawFinishedMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedGuessDrawReplayStatusChangedMessage(GuessDrawReplayStatusChangedMessage message, boolean isSyncMessage) {
            mGuessDrawGameModule.onReceivedGuessDrawReplayStatusChangedMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedGuessDrawResultMessage(GuessDrawResultMessage message, boolean isSyncMessage) {
            mGuessDrawGameModule.onReceivedGuessDrawResultMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedGuessDrawStatusChangedMessage(GuessDrawStatusChangedMessage message, boolean isSyncMessage) {
            mGuessDrawGameModule.onReceivedGuessDrawStatusChangedMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedGuessDrawTurnStartMessage(GuessDrawTurnStartMessage message, boolean isSyncMessage) {
            mGuessDrawGameModule.onReceivedGuessDrawTurnStartMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedGuessDrawVoteStatusChangedMessage(GuessDrawVoteStatusChangedMessage message, boolean isSyncMessage) {
            mGuessDrawGameModule.onReceivedGuessDrawVoteStatusChangedMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedChatRoomTipsMessage(ChatRoomTipsMessage message) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedChatRoomTipsMessage(message);
            }
        }

        @Override
        public void onReceivedChatRoomWorkLikeMessage(GuessDrawWorkLikeMessage message) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedChatRoomWorkLikeMessage(message);
            }
        }

        @Override
        public void onReceivedSingerDuelStyleChangedMessage(SingerDuelStyleChangedMessage message) {
            // The new style is written into the shared config before the mode check, so it is kept
            // even when the room is not in SingerDuel.
            VoiceChatRoomConfigEntity config = mConfig;
            if (config != null) {
                SingerDuelConfigEntity singerduelConfig = config.getSingerduelConfig();
                if (singerduelConfig != null) {
                    singerduelConfig.updateSingerDuelStyle(message.getUpdateTime(), message.getStyle());
                }
            }
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            // Each SingerDuel handler needs both the mode and a created module; a null module is
            // treated like a mode mismatch.
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processStyleChangedMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelStartMessage(SingerDuelGameStartMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processGameStartMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelExchangeCardMessage(SingerDuelGamePlayerChangedCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processShuffledMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelPrepareCardMessage(SingerDuelGamePrepareCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processPlayingMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelDiscardCardMessage(SingerDuelGamePrepareDiscardCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processDiscardingMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelSelectSongChangedMessage(SingerDuelGameSelectSongChangedMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processSelectSongStateChangedMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelStartSingMessage(SingerDuelGameStartSingMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processStartSingMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelPlayGrabCardResultMessage(SingerDuelGameGrabCardResultMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processSnatchCardResultMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelPlayerChangeSingerCardMessage(SingerDuelGameChangeSingerCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processPlayPanCardMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelPlayGrabCardMessage(SingerDuelGameGrabCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processSnatchCardStartMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelSettlementCardMessage(SingerDuelGameCardSettlementResultMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processCardSettlementMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelRaidCardMessage(SingerDuelGameRaidCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processWaitingPlaySingCardMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelPlayerDyingMessage(SingerDuelGamePlayerDyingMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processDyingMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelFinalResultMessage(SingerDuelGameFinalResultMessage message) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processGameFinishMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelGameInterruptedMessage(SingerDuelGameInterruptedMessage message) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processGameInterceptMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }

            // The interrupt notice is posted whatever the mode, with type 8 and SingerDuel's own
            // clock.
            String content = mAppContext.getString(R.string.singer_duel_intercept_msg);
            sendLocalGroupChatSystemMessage(provideRoomId(), content, SingerDuelConfig.Time.provideCurrentTimeMillis(), 8);
        }

        @Override
        public void onReceivedSingerDuelPlayModePrechangeMessage(VoiceChatRoomPlayModePreChangedMessage message) {
            BaseUserEntity user = message.getSender();
            // Tells subscribers whether the current user triggered the mode change.
            boolean isSelf = user != null && user.getUserId() == BaseUserConfig.ins().getUserIdInt();
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayModePre = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(message.getPrePlayMode());
            // An unknown seat-mode server name yields null.
            VoiceChatRoomConfig.VoiceChatRoomSeatMode seatModePre = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(message.getPreSeatMode(), null);
            VoiceChatRoomGameResourceConfigEntity resourceConfig = message.getResourceConfig();

            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onRoomPlayModePrechanged(isSelf, roomPlayModePre, seatModePre, resourceConfig);
            }
        }

        @Override
        public void onReceivedChatRoomWorkEggMessage(GuessDrawWorkEggMessage message) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedChatRoomWorkEggMessage(message);
            }
        }

        @Override
        public void onReceivedSharkBiteStartMessage(SharkBiteGameStartMessage message, boolean isSyncMessage) {
            // SharkBite game-flow handlers only require the module to exist; they do not check the
            // play mode or report a mismatch.
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessGameStart(message);
            }
        }

        @Override
        public void onReceivedSharkBitePrepareCardMessage(SharkBiteGamePrepareCardMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessPrepareCard(message);
            }
        }

        @Override
        public void onReceivedSharkBitePlayedDiagnosticMessage(SharkBiteGamePlayDiagnosticMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessDiagnosticCard(message);
            }
        }

        @Override
        public void onReceivedSharkBiteDiagnosticResultMessage(SharkBiteGamePlayDiagnosticResultMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessDiagnosticCardResult(message, isSyncMessage);
            }
        }

        @Override
        public void onReceivedSharkBitePlayedSnatchCardMessage(SharkBiteGamePlaySnatchMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessSnatchCard(message);
            }
        }

        @Override
        public void onReceivedSharkBiteSnatchCardResultMessage(SharkBiteGamePlaySnatchResultMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessSnatchCardResult(message, isSyncMessage);
            }
        }

        @Override
        public void onReceivedSharkBitePlayedSwapCardMessage(SharkBiteGamePlaySwapMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessSwapCard(message);
            }
        }

        @Override
        public void onReceivedSharkBiteToothResultMessage(SharkBiteGameExtractToothResultMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessExtractToothResult(message, isSyncMessage);
            }
        }

        @Override
        public void onReceivedSharkBiteGameOverMessage(SharkBiteGameOverMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessGameOver(message);
            }
        }

        @Override
        public void onReceivedSharkBiteInterruptedMessage(SharkBiteGameInterruptedMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
                    && sharkBiteGameModule != null) {
                sharkBiteGameModule.processGameInterceptMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSharkBiteResourceStatusChangedMessage(SharkBiteGameResourceStatusChangedMessage message, boolean isSyncMessage) {
            // Resource status goes to the member module without any mode check.
            mMemberModule.onReceivedResourceStatusChangedMessage(message);
        }

        @Override
        public void onReceivedSharkBiteSnatchSyncMessage(SharkBiteSnatchSyncMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
                    && sharkBiteGameModule != null) {
                sharkBiteGameModule.processGameSnatchSyncMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSharkBitePlayerOutedMessage(SharkBitePlayerOutMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
                    && sharkBiteGameModule != null) {
                // Unlike the other SharkBite mode-checked handlers, a mismatch here is dropped
                // silently.
                sharkBiteGameModule.processGamePlayerOutedMessage(message);
            }
        }

        // Tells subscribers that a game message arrived that the current play mode does not
        // handle.
        private void notifyReceivedGameMessageBuPlayModeIsNot() {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedSomeGameMessageButPlayModeIsChat();
            }
        }
    };
}
