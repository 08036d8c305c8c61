package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.GuessDrawPaintingModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log.VoiceChatRoomLogModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomSelfManagePermissionSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo;
import com.pelnoren.party.R;
import com.net.ping.IPingCallback;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Coordinates one voice chat room. It owns the audio, log, configuration, member and per-game
 * modules, turns configuration events into module updates, and fans those events out to the
 * registered subscribers.
 */
public final class VoiceChatRoomManager {
    private final int mUserId;
    private final Context mAppContext;

    private final AudioModule mAudioModule;
    private final VoiceChatRoomLogModule mLogModule;
    private final ConfigurationModule mConfigurationModule;
    private final MemberModule mMemberModule;
    private final GuessWordGameModule mGuessWordGameModule;
    private final GuessSongGameModule mGuessSongGameModule;
    private final GuessDrawGameModule mGuessDrawGameModule;
    private final GuessDrawPaintingModule mGuessDrawPaintingModule;
    private final GameBoxModule mGameBoxModule;

    private VoiceChatRoomConfigEntity mConfig;

    /**
     * Subscribers are kept in order of registration and each dispatch calls them in that order.
     */
    private final LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> mSubscribers =
            new LinkedBlockingQueue<>();

    private final LinkedBlockingQueue<VoiceChatRoomSelfManagePermissionSubscriber> mSelfManagePermissionSubscribers =
            new LinkedBlockingQueue<>();

    /**
     * Receives room configuration events. Most are forwarded one-to-one to subscribers; play-mode,
     * seat-mode, notice and mic-permission changes also update modules or post local system
     * messages.
     */
    private final ConfigurationModule.InnerModuleSubscriber mConfigurationSubscriber = new ConfigurationModule.InnerModuleSubscriber() {

        @Override
        public void onInitialedNewRoom() {
            // Every dispatch loop walks the subscriber queue with an explicit iterator so null
            // entries can be removed during the pass. LinkedBlockingQueue iterators are weakly
            // consistent, so subscribers added or removed during a callback do not throw
            // ConcurrentModificationException.
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onInitialedNewRoom();
                }
            }
        }

        @Override
        public void onPasswordChanged(boolean passwordSwitchOn, String password) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomPasswordChanged(passwordSwitchOn, password);
                }
            }
        }

        @Override
        public void onRoomNameChanged(String newName) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomNameChanged(newName);
                }
            }
        }

        @Override
        public void onRoomNoticeChanged(String notice) {
            // A notice that is null, empty or only whitespace posts no system message. Only
            // non-blank notices appear in group chat.
            if (notice != null && !TextUtils.isEmpty(notice.trim())) {
                sendLocalGroupChatSystemMessage(provideRoomId(), notice,
                        VoiceChatRoomConfig.provideServerTimeMillis(),
                        1);
            }
        }

        // Runs the full switch to a new play mode. The order matters: config and seat count are
        // settled first, then the per-game modules are reset or primed, then game setup, and only
        // then are subscribers told. Mutes, audio and the game box are handled after subscribers
        // have seen the change.
        @Override
        public void onPlayModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode,
                                      VoiceChatRoomConfig.VoiceRoomPlayModeEnum oldPlayMode,
                                      VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode,
                                      VoiceChatRoomGameResourceConfigEntity resourceConfig) {
            // The enter-room timestamp is refreshed before anything else so that later steps in
            // this switch and subscriber callbacks see the new mode's start time, not the time the
            // room was first entered.
            mConfigurationModule.updateEnterRoomTimestamp(VoiceChatRoomConfig.provideServerTimeMillis());

            mConfigurationModule.changePlayModel();

            initRoomConfig(newPlayMode);

            // Chat and SingerDuel take their seat count from the chosen seat mode. Every other
            // mode is fixed at 6 seats, whatever seat mode arrives.
            if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                mMemberModule.updateMaxSeatCount(newSeatMode.seatCount);
            } else if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                mMemberModule.updateMaxSeatCount(newSeatMode.seatCount);

                sendSingerDuelUpgradeNotice(mConfigurationModule.getRoomId());
            } else {
                mMemberModule.updateMaxSeatCount(6);
            }

            // The guess-word state is cleared on any switch away from Guess. A switch from Guess
            // to Guess keeps it.
            if (newPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
                mGuessWordGameModule.reset();
            }

            // Entering GuessSong clears any leftover style and feeds the current member list to
            // the game module before the enter-room event, so the event reports the current member
            // count.
            if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                mGuessSongGameModule.cleanStyle();

                mGuessSongGameModule.memberListChanged(mMemberModule.provideMembers(), mUserId);
                mGuessSongGameModule.eventSongQuizEnterRoomCustom(mMemberModule.provideMemberCount(), "changePlayMode");

                final VoiceChatRoomMemberEntity selfEntity =
                        mMemberModule.provideMemberByUserId(mUserId);
                // The seat-on event is sent only when the local user is in the member list and the
                // entity says it holds a self seat; a missing entity sends nothing.
                if (selfEntity != null && selfEntity.assertSelfNonNull()) {
                    mGuessSongGameModule.eventSongQuizSeatOnCustom(mMemberModule.provideMemberCount());
                }
            } else {
                mGuessSongGameModule.reset();
            }

            if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                mGuessDrawGameModule.eventEnterRoom("changePlayMode");

                // In preview the painting module is neither initialised nor given members, so a
                // previewing user never allocates painting resources.
                if (!mConfigurationModule.isPreview()) {
                    mGuessDrawPaintingModule.init(mAppContext);

                    mGuessDrawGameModule.refreshByMemberListChanged(mMemberModule.provideMembers(), null);
                }
            } else {
                // Leaving GuessDraw both resets game state and releases the painting module, so
                // they are always torn down together.
                mGuessDrawGameModule.reset();
                mGuessDrawPaintingModule.release();
            }

            initGameModule(newPlayMode, null);


            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomPlayModeChanged(oldPlayMode, newPlayMode,
                            newSeatMode, resourceConfig);
                }
            }

            // Mutes are cleared after subscribers are told of the new mode, so any mute state they
            // read during the callback is still that of the old mode.
            clearMuteMember();

            mAudioModule.processRoomPlayModeChanged(provideBgmSwitch(newPlayMode));
            mAudioModule.setUserOperateHostEffectEnabled(false);
            // Only in GuessSong can speech recognition ignore the microphone state, and only when
            // the guess-song config exists and enables answering by ASR. A null config turns it
            // off, as every other mode does.
            if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                final GuessSongGameConfigEntity config = mConfig.getGuessSongGameConfig();
                mAudioModule.setRecognitionIgnoreMicrophoneStatus(
                        config != null && config.isAnswerByAsrEnabled());
            } else {
                mAudioModule.setRecognitionIgnoreMicrophoneStatus(false);
            }

            // Any mode other than Chat closes the game box.
            if (newPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                mGameBoxModule.onReceivedGameBoxClose();
            }
        }

        // Handles a seat-mode change inside the same play mode. Seat counts follow the same rule
        // as a play-mode switch: Chat and SingerDuel use the seat mode, others stay at 6.
        @Override
        public void onRoomSeatModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode,
                                          VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode,
                                          VoiceChatRoomGameResourceConfigEntity resourceConfig) {
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                mMemberModule.updateMaxSeatCount(newSeatMode.seatCount);
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                // For SingerDuel a seat-mode change is treated like a fresh start. Background
                // music is re-evaluated, the enter-room timestamp is reset and the upgrade notice
                // is sent again.
                mMemberModule.updateMaxSeatCount(newSeatMode.seatCount);

                mAudioModule.processRoomPlayModeChanged(provideBgmSwitch(playMode));
                mConfigurationModule.updateEnterRoomTimestamp(VoiceChatRoomConfig.provideServerTimeMillis());
                sendSingerDuelUpgradeNotice(mConfigurationModule.getRoomId());
            } else {
                mMemberModule.updateMaxSeatCount(6);
            }

            initGameModule(playMode, null);

            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomSeatModeChanged(playMode, newSeatMode, resourceConfig);
                }
            }
        }

        @Override
        public void onAsrCustomizationIdChanged(String id) {
            mAudioModule.updateAsrCustomizationId(id);
        }

        @Override
        public void onRoomSeatPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum permission) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomMicPermissionChanged(permission);
                }
            }

            // The mic-permission system message needs a context to build its text. Without one,
            // subscribers are still told, but no chat line is posted.
            final Context appContext = mAppContext;
            if (appContext != null) {
                Spanned spanned = CommonUtils.fromHtml(appContext, R.string.voice_chat_room_change_mic_permission_mode_message,
                        permission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat ?
                                appContext.getString(R.string.room_guess_create_room_mic_free) :
                                appContext.getString(R.string.room_guess_create_room_mic_request)
                );

                sendLocalGroupChatSystemMessage(provideRoomId(), spanned,
                        VoiceChatRoomConfig.provideServerTimeMillis(),
                        1);
            }


            // Free-wheat needs no seat applications, so the pending apply count drops to 0 here.
            if (permission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat) {
                mMemberModule.syncSeatApplyNum(0);
            }
        }

        @Override
        public void onPullTypeChanged(String pullType) {
            mAudioModule.refreshPullType(pullType);
        }

        @Override
        public void onRoomWillDestroy(long destroyRoomLeftSeconds) {
            // The auto-start flag is read once before the loop so every subscriber receives the
            // same value, and a null game module counts as not auto-start.
            AbsGameModel game = getGameModule();
            final boolean isAutoStartGame = game != null && game.isAutoStartGame();
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomWillDestroy(isAutoStartGame, destroyRoomLeftSeconds);
                }
            }
        }

        @Override
        public void onRoomDestroyed() {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomDestroyed();
                }
            }
        }

        @Override
        public void onRoomBackgroundChanged(int backgroundId, String backgroundUrl) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomBackgroundChanged(backgroundId, backgroundUrl);
                }
            }
        }

        @Override
        public void onRoomPuzzleChanged(PuzzleRootEntity puzzle) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomPuzzleChanged(puzzle);
                }
            }
        }

        @Override
        public void onReceivedPuzzleClose() {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedPuzzleClose();
                }
            }
        }

        @Override
        public void onReceivedEndPuzzle(int answerStatus, boolean isCorrect, boolean isGetFirst,
                                        VoiceChatRoomPuzzleEndMessage message) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedEndPuzzle(answerStatus, isCorrect, isGetFirst, message);
                }
            }
        }

        @Override
        public void onRoomPuzzleEnd() {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomPuzzleEnd();
                }
            }
        }

        @Override
        public void onRoomVoteCreate(VoteEntity vote) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomVoteCreate(vote);
                }
            }
        }

        @Override
        public void onTreasureBoxReceiveModeChanged(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode mode, boolean isInitEvent) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomTreasureBoxReceiveModeChanged(mode, isInitEvent);
                }
            }
        }

        @Override
        public void onSelfAdminStatusChanged(boolean roleAdminFlag, boolean kickSeatFlag, boolean roomLockFlag) {
            Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator();
            while (it.hasNext()) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onSelfAdminStatusChanged(false, kickSeatFlag, roomLockFlag);
                }
            }

            for (VoiceChatRoomSelfManagePermissionSubscriber subscriber : mSelfManagePermissionSubscribers) {
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onSelfManagePermissionChanged(roleAdminFlag, roomLockFlag);
                }
            }
        }

        @Override
        public void onExclusiveSeatSwitchChanged(boolean isOpen) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomExclusiveSeatSwitchChanged(isOpen);
                }
            }
        }

        @Override
        public void onRoomWantPlayInfo(RoomWantPlayInfo info) {
            // Admin here means owner or manager of the room, as reported for the logged-in user.
            // Other roles get false.
            RoomConfig.RoleEnum role = mConfigurationModule.getIdentity(BaseUserConfig.ins().getUserIdInt());
            boolean isAdmin = role == RoomConfig.RoleEnum.OWNER || role == RoomConfig.RoleEnum.MANAGER;
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomWantPlayInfoUpDate(info, isAdmin);
                }
            }
        }

        @Override
        public void onRoomPrivateStateChanged(boolean privateFlag) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomPrivateStateChanged(privateFlag);
                }
            }
        }

        @Override
        public void onRoomCodeChanged(String roomCode) {
        }
    };

    /**
     * Headset changes only reach the log module. Bluetooth or USB counts as an external device,
     * and the output flag is passed as is.
     */
    private final HeadsetStatusBroadcastReceiver.HeadsetStatusListener mHeadsetStatusBroadcastListener =
            new HeadsetStatusBroadcastReceiver.HeadsetStatusListener() {
                @Override
                public void onHeadsetConnectStatusChanged(boolean microphone, boolean output,
                                                          boolean wireTelco, boolean bluetooth,
                                                          boolean usb, boolean amTransmitter,
                                                          boolean dac, boolean unknown,
                                                          boolean totalConnectStatus) {
                    mLogModule.updateHeadsetStatus(bluetooth || usb, output);
                }
            };

    /**
     * Only the round-trip time of each ping result is logged. Host, state and loss are dropped.
     */
    private final IPingCallback mPingCallback = new IPingCallback() {
        @Override
        public void onPingResult(String host, int time, String state, int loss) {
            mLogModule.updatePing(time);
        }
    };
}
