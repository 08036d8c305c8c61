package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.os.Looper;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.room.manage.RoomActivityManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.GuessDrawPaintingModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log.VoiceChatRoomLogModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomGameAutoOperatedSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomSelfManagePermissionSubscriber;
import com.pelnoren.chunk.game.sharkbite.module.SharkBiteGameModule;
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.protoc.PaletteMsgProto;
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProto;
import com.pelnoren.chunk.model.guess.game.sharkbite.SharkBiteModelMessage;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class VoiceChatRoomManager {

    private static final String TAG = "VoiceChat";
    private static volatile VoiceChatRoomManager instance;
    private final BranchAnalysis mBranchAnalysis = new BranchAnalysis();
    private final LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> mSubscribers = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<VoiceChatRoomSelfManagePermissionSubscriber> mSelfManagePermissionSubscribers = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<VoiceChatRoomGameAutoOperatedSubscriber> mGameAutoOperatedSubscribers = new LinkedBlockingQueue<>();
    private final RoomActivityManager mRoomActivityManager = new RoomActivityManager();
    private final boolean DEBUG;
    private final int mUserId;
    private final ConfigurationModule mConfigurationModule;
    private final AudioModule mAudioModule;
    private final MemberModule mMemberModule;
    private final MemberAudioModule mMemberAudioModule;
    private final GuessSongGameModule mGuessSongGameModule;
    private final GuessDrawGameModule mGuessDrawGameModule;
    private final GuessDrawPaintingModule mGuessDrawPaintingModule;
    private final VoiceChatRoomLogModule mLogModule;
    private Subscription mRoomInfoModuleSubscription;
    private Subscription mMemberModuleSubscription;
    private Subscription mAudioModuleSubscription;
    private Subscription mGameModuleSubscription;
    private Subscription mMessageModuleSubscription;
    private Subscription mGuessDrawPaintingSubscription;
    private boolean isPinyinEnabled;
    private boolean isIMGroupConnected;
    private boolean isIntercepting;
    private VoiceChatRoomConfigEntity mConfig;
    private SharkBiteGameModule mSharkBiteGameModule;

    /**
     * 对唱PK Module
     */
    private SingerDuelGameModule mSingerDuelGameModule;
    private Looper mWorkerLooper;

    /**
     * Bridges audio-engine callbacks into the member, game, painting and SingerDuel modules of
     * this room.
     */
    private final AudioModule.InnerModuleSubscriber mAudioModuleSubscriber = new AudioModule.InnerModuleSubscriber() {
        // A new RTC room starts from clean member audio counters.
        @Override
        public void onJoinRoomSucceed(String rtcRoomId) {
            // Reset counters
            mMemberAudioModule.reset();
        }

        // A reconnect resets the same counters, since state gathered before the drop is no longer
        // valid.
        @Override
        public void onRtmpReconnected() {
            mMemberAudioModule.reset();
        }

        @Override
        public void onSpeakerStatusReopened() {
            // Reopening the speaker clears the blacklist for every current member flagged as
            // blacklisted; null members are skipped.
            for (VoiceChatRoomMemberEntity member : mMemberModule.provideMembers()) {
                if (member == null) {
                    continue;
                }
                if (member.isInBlacklist()) {
                    mAudioModule.removeFromBlacklist(member.getUserId());
                }
            }
        }

        @Override
        public void onUserBlacklistStatusChanged(int userId, boolean blacklist) {
            mMemberModule.updateUserBlacklistStatus(userId, blacklist);
        }

        @Override
        public void onUserSpeakingStatusChanged(int userId, boolean speaking) {
            mMemberModule.updateUserSpeakingStatus(userId, speaking);
        }

        // Recognition applies only while a game module is active and it accepts the local member's
        // identity.
        @Override
        public boolean isVoiceRecognitionIdentity() {
            AbsGameModel gameModel = getGameModule();
            int identity = mMemberModule.provideIdentity();
            return gameModel != null && gameModel.isVoiceRecognitionIdentity(identity);
        }

        @Override
        public void onRecognitionResult(int userId, String recognizedText) {
            AbsGameModel gameModel = getGameModule();
            if (gameModel != null) {
                gameModel.checkRecognitionResult(userId, recognizedText);
            }
        }

        // For the local user the real speaking state goes both to the member list and to the
        // member audio counters; other users update only the counters.
        @Override
        public void onUserRealSpeakingStatusChanged(int userId, boolean speaking) {
            mMemberModule.updateUserRealSpeakingStatusChanged(userId, speaking);
            mMemberAudioModule.updateMemberAudio(userId, speaking);
        }

        @Override
        public void onOtherUserRealSpeakingStatusChanged(int userId, boolean speaking) {
            mMemberAudioModule.updateMemberAudio(userId, speaking);
        }

        @Override
        public void onGuessSongAudioStreamStatusChanged(int singerId, boolean sendAudioStream, boolean sendVideoSteam) {
            // Stream status reports are ignored while a guess-song round is in progress; they are
            // only reconciled against the subject outside of gaming.
            if (mGuessSongGameModule.isGaming()) {
                return;
            }
            int gameModuleType = mGuessSongGameModule.provideGameModuleStatus();
            String subjectId = mGuessSongGameModule.provideSubjectId();
            // A stream state that does not match the current subject is handled as a subject show timeout
            if (!TextUtils.equals(String.valueOf(singerId), subjectId)) {
                mSongModuleSubscriber.onSubjectShowTimeout(true);
            } else {
                // For the current subject, audio must be sent exactly when the status is an answer
                // phase and video exactly when it is a playing phase; any mismatch also counts as
                // a subject show timeout.
                if (sendAudioStream != mGuessSongGameModule.isAnswer(gameModuleType)
                        || sendVideoSteam != mGuessSongGameModule.isPlaying(gameModuleType)) {
                    mSongModuleSubscriber.onSubjectShowTimeout(true);
                }
            }
        }

        @Override
        public void onDoodleStreamMsgNotify(byte[][] data) {
            // A null batch is dropped whole; null entries inside it are skipped one by one, so one
            // bad frame does not stop the rest.
            if (data == null) {
                return;
            }
            for (byte[] bytes : data) {
                if (bytes == null) {
                    continue;
                }
                // Each frame is parsed on its own, so a malformed buffer is logged and the loop
                // goes on with the next frame.
                try {
                    PaletteMsgProto.PaletteBuf paletteBuf = PaletteMsgProto.PaletteBuf.parseFrom(bytes);
                    if (paletteBuf != null) {
                        int ac = paletteBuf.getAc();
                        byte[] paintData = paletteBuf.getData().toByteArray();
                        // Only action 1 carries painting data here; every other action is logged
                        // and dropped.
                        switch (ac) {
                            case 1:
                                //画板数据
                                mGuessDrawPaintingModule.onDoodleStreamMsgNotify(paintData);
                                break;

                            default:
                                LogUtil.e(TAG, "unknown proto buffer type:" + ac);
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    LogUtil.e(TAG, "invalid doodle stream proto buffer:" + e.getMessage());
                }
            }
        }

        @Override
        public void onCustomCmdMsgNotify(int eventCmd, int eventSubCmd, byte[] eventData) {
            if (eventData == null) {
                return;
            }
            try {
                // The payload is first read as a palette buffer; action 1 goes to the painting
                // module, and any other action falls through to the room message parser below.
                PaletteMsgProto.PaletteBuf paletteBuf = PaletteMsgProto.PaletteBuf.parseFrom(eventData);
                if (paletteBuf != null) {
                    int ac = paletteBuf.getAc();
                    switch (ac) {
                        case 1:
                            //画板数据
                            mGuessDrawPaintingModule.onCustomCmdMsgNotify(paletteBuf.getData().toByteArray());
                            break;
                        default:
                            // The same bytes are parsed again as a room model message, tagged with
                            // the RTC source.
                            VoiceChatRoomProto modelMessageProto = VoiceChatRoomProto.parse(DEBUG, "RTC", eventData);
                            if (modelMessageProto == null) {
                                LogUtil.e(TAG, "unknown proto buffer type:" + ac);
                                break;
                            }
                            if (modelMessageProto instanceof SharkBiteModelMessage) {
                                // The field is read into a local once so the null check and the
                                // call use the same instance even if the field is swapped in
                                // between.
                                SharkBiteGameModule module = mSharkBiteGameModule;
                                if (module != null) {
                                    module.rtcMessageModel((SharkBiteModelMessage) modelMessageProto);
                                }
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                LogUtil.e(TAG, "invalid custom cmd proto buffer:" + e.getMessage());
            }
        }

        @Override
        public String requestGuessDrawGamePlayId() {
            return mGuessDrawGameModule.providePlayId();
        }

        @Override
        public int requestGuessDrawGameRoundId() {
            return mGuessDrawGameModule.providePlayGameRoundId();
        }

        @Override
        public int delegateAudioVolume(int userId, int volume) {
            // Defaults to 100 for every play mode except SingerDuel, and also when the SingerDuel
            // module is not yet set.
            int modifiedVolume = 100;
            switch (mConfigurationModule.getRoomPlayMode()) {
                case SingerDuel:
                    SingerDuelGameModule module = mSingerDuelGameModule;
                    if (module != null) {
                        // Passes the local user id along with the speaker's, so the module can
                        // scale volume relative to the listener.
                        modifiedVolume = module.delegateAudioVolume(mUserId, userId, volume);
                    }
                    break;
            }
            return modifiedVolume;
        }

        @Override
        public int provideChannelForUser(int userId) {
            // Channel 0 is returned unless the room is in SingerDuel mode and its module exists.
            int channel = 0;
            switch (mConfigurationModule.getRoomPlayMode()) {
                case SingerDuel:
                    if (mSingerDuelGameModule != null) {
                        int audioChannel = mAudioModule.getVoiceMode();
                        channel = mSingerDuelGameModule.provideSelfTeamAudioChannel(audioChannel);
                    }
                    break;
            }
            return channel;
        }

        @Override
        public void onLocalProcessedAudioFrame(byte[] byteBuffer) {
            // Local frames are forwarded only while a SingerDuel module exists; otherwise they are
            // ignored.
            SingerDuelGameModule module = mSingerDuelGameModule;
            if (module != null) {
                module.processLocalProcessedAudioFrame(byteBuffer);
            }
        }

    };
    private boolean hasDoneFirstSync;
    private long firstSyncFinishedTimeMillis;
    /**
     * Bridges game events into member, audio and log modules.
     */
    private final GuessWordGameModule.InnerModuleSubscriber mGameModuleSubscriber = new GuessWordGameModule.InnerModuleSubscriber() {
        @Override
        public void onActorChanged(boolean isActor, BaseUserEntity roomInfo) {
            mMemberModule.updateActor(isActor, roomInfo);
        }

        // A room change from the game rejoins using the current stored config.
        @Override
        public void onRoomChanged(VoiceChatRoomEntity room) {
            joinRoom(room, mConfig);
        }

        @Override
        public void onMembersUpdatedByGameFinished(long familyMasterId, VoiceChatRoomMemberEntity[] members, long roomFamilyMasterId, int weekDragonCount, List<Integer> dragonList, long roomId) {
            mMemberModule.updateMembersWithCurrentExclusives(familyMasterId, members, roomFamilyMasterId, weekDragonCount, dragonList, roomId);
        }

        @Override
        public void onRecognitionShouldReset() {
            mAudioModule.resetRecognition();
        }

        @Override
        public void onRecognitionShouldClose() {
            mAudioModule.closeRecognition();
        }

        // While a game asks to keep the current state, member updates are intercepted; the next
        // callback releases them.
        @Override
        public void onMembersNeedKeepCurrentState() {
            mMemberModule.intercept(true);
        }

        @Override
        public void onMembersNotNeedKeepCurrentState() {
            mMemberModule.intercept(false);
        }

        // Actor and answerer score changes are both applied through the same member score update.
        @Override
        public void onActorScoreChanged(int oldScore, int newScore) {
            mMemberModule.updateScore(oldScore, newScore);
        }

        @Override
        public void onAnswererScoreChanged(int oldScore, int newScore) {
            mMemberModule.updateScore(oldScore, newScore);
        }

        @Override
        public void onReceivedSubjectChangedMessageMembers(long familyMasterId, VoiceChatRoomMemberEntity[] members, long roomFamilyMasterId, int weekDragonCount, List<Integer> dragonList, long roomId) {
            mMemberModule.updateMembersWithCurrentExclusives(familyMasterId, members, roomFamilyMasterId, weekDragonCount, dragonList, roomId);
        }

        // At game end the log file is uploaded before the report is sent.
        @Override
        public void onGameFinished() {
            mLogModule.uploadLogFile(true);
            mLogModule.report();
        }
    };
    /**
     * Message module asks this manager for the local user's chat role.
     */
    private final MessageModule.UserIdentityProvider mMessageModuleUserIdentityProvider = this::provideChatRole;
}
