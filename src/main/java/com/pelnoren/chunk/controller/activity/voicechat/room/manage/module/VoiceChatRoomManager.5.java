package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.content.Context;
import android.content.res.Resources;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.GuessDrawPaintingModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log.VoiceChatRoomLogModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessDrawBranchLogSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawInnerSubscriber;
import com.pelnoren.chunk.game.currency.audio.VoiceChatRoomGameAudioConsole;
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig;
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameModuleInnerListener;
import com.pelnoren.chunk.game.singerduel.console.impl.SingerDuelRtcAudioConsoleImp;
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.protoc.PaletteMsgProto;
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProto;
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProtoTypeDef;
import com.pelnoren.chunk.model.guess.song.GuessSongScoreChangeEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoiceChatRoomManager {
    
    /**
     * Per-instance copies of context, resources and user id. Every inner subscriber reads them, so
     * they are set once and never reassigned.
     */
    private final boolean DEBUG;
    private final Context mAppContext;
    private final Resources mResources;
    /**
     * Holds weak references to parent objects, so queued entries do not keep those objects alive.
     */
    private final LinkedBlockingQueue<WeakReference<Object>> mReferenceParent;
    private final int mUserId;
    
    private final AudioModule mAudioModule;
    private final GuessDrawGameModule mGuessDrawGameModule;
    private final MemberModule mMemberModule;
    private final ConfigurationModule mConfigurationModule;
    private final GuessDrawPaintingModule mGuessDrawPaintingModule;
    private final VoiceChatRoomLogModule mLogModule;
    
    private VoiceChatRoomConfigEntity mConfig;
    private final BranchAnalysis mBranchAnalysis = new BranchAnalysis();
    
    private final GuessSongGameModule.InnerModuleSubscriber mSongModuleSubscriber = new GuessSongGameModule.InnerModuleSubscriber() {
        @Override
        public VoiceChatRoomMemberEntity[] onGameRoomEnterTimeUpdated() {
            return mMemberModule.provideMembers();
        }
        
        @Override
        public void onRoomChanged(VoiceChatRoomEntity room) {
            // A room change from the song game rejoins with the current config. mConfig is
            // whatever is set at call time, which may still be null.
            joinRoom(room, mConfig);
        }
        
        @Override
        public void onExtraUpdated(long version, int userCount, List<Integer> micStates, long timestamp) {
            // Lock seats are updated before the watcher list, each with its own timestamp or
            // version.
            mMemberModule.updateLockSeats(timestamp, micStates);
            mMemberModule.updateWatcherList(version, userCount);
        }
        
        @Override
        public void onRecognitionShouldStart(boolean open) {
            mAudioModule.openRecognition(open);
        }
        
        @Override
        public void onRecognitionShouldClose() {
            mAudioModule.closeRecognition();
        }
        
        @Override
        public void onAnswererScoreChanged(GuessSongScoreChangeEntity[] changedList) {
            // A null list and null entries are skipped. Every other entry overwrites the score of
            // its seat.
            if (changedList != null) {
                for (GuessSongScoreChangeEntity entity : changedList) {
                    if (entity != null) {
                        mMemberModule.updateScoreBySeat(entity.getSeatNo(), entity.getScore());
                    }
                }
            }
        }
        
        @Override
        public void onGameFinished() {
            // When the game finishes the log file is uploaded first and then reported.
            mLogModule.uploadLogFile(true);
            mLogModule.report();
        }
        
        @Override
        public void onStartCache(String[] urls) {
            // Each URL is preloaded into the image cache with no target view. A null array is
            // skipped, but individual URLs are not checked.
            if (urls != null) {
                for (String url : urls) {
                    ImageLoader.ins().loadImage(url, null);
                }
            }
        }
        
        @Override
        public void onSubjectShowTimeout(boolean hasSubject) {
            // A timed-out subject ends the current step for every listener. A null entry is
            // removed through the iterator, so the queue shrinks during the walk without a
            // ConcurrentModificationException.
            for (Iterator<VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onGameProcedureTimeout();
                }
            }
        }
        
        @Override
        public boolean onIsInTeam(int seatNo) {
            // A seat counts as in the team only when a member occupies that seat number.
            return mMemberModule.findMemberBySeatNo(seatNo) != null;
        }
        
        @Override
        public void onReceivedReduceLocalAudioVolume(boolean reduce) {
            getAudioModule().reduceLocalAudioVolume(reduce);
        }
        
        @Override
        public void onReceivedShowGuessSongFollowGuide(int seatCount) {
            // Same pruning walk as the timeout fan-out; each live subscriber gets the seat count
            // unchanged.
            for (Iterator<VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onReceivedShowGuessSongFollowGuide(seatCount);
                }
            }
        }
        
        @Override
        public int getRoomMemberCount() {
            return mMemberModule.provideMemberCount();
        }
        
        @Override
        public VoiceChatRoomMemberEntity queryMicVoiceChatRoomMemberEntity() {
            // The entry for the local user, looked up by mUserId. It may be absent when the user
            // is not in the member list.
            return mMemberModule.provideMemberByUserId(mUserId);
        }
    };
    
    private final GuessDrawPaintingModule.InnerGuessDrawPaintingModuleSubscriber mInnerGuessDrawPaintingModuleSubscriber = new GuessDrawPaintingModule.InnerGuessDrawPaintingModuleSubscriber() {
        @Override
        public void onInitialed() {
            // Once painting is ready, the highest known package id is pushed again with force set.
            // That makes the painting module check for gaps it could not act on before
            // initialisation.
            mGuessDrawGameModule.forceNotifyMaxPackId(true);
        }
        
        @Override
        public void onSendGuessDrawCanvasDatapack(@VoiceChatRoomProtoTypeDef int infoId, byte[] canvasDatapack) {
            // Canvas data goes out over the audio channel's custom command path with channel id 1.
            // A null builder means the info id was not accepted, and the pack is dropped.
            PaletteMsgProto.PaletteBuf.Builder builder = VoiceChatRoomProto.provide(infoId, canvasDatapack);
            if (builder != null) {
                mAudioModule.sendCustomCmdMsg(1, builder.build().toByteArray());
                // The builder is recycled only after toByteArray has copied its content into the
                // byte array being sent.
                VoiceChatRoomProto.recycle(builder);
            }
        }
        
        @Override
        public void onAskServerMissedDataPack(long currentPlayId, int currentRound, int currentSeatNo, int maxPackageId) {
            // Asks the server which canvas packages were lost for one play, round and seat, below
            // maxPackageId. Toasts are off, so a failure is silent and nothing is resent.
            new OwnRequest.OwnRequestBuilder(mAppContext, new OwnRequest.SimpleCallback() {
                @Override
                protected Object onParseData(JSONObject data) {
                    if (data != null) {
                        JSONArray packageIdArr = data.optJSONArray("packageIds");
                        // An absent or empty "packageIds" array means nothing is missing and no
                        // resend happens. The arguments are the values captured when the request
                        // was made, so a reply that comes after a round change still names the
                        // round it was asked for.
                        if (packageIdArr != null && packageIdArr.length() > 0) {
                            int[] ids = new int[packageIdArr.length()];
                            for (int i = 0;i < ids.length;i++) {
                                // A non-numeric element becomes package id 0 rather than failing
                                // the parse. For ["3","x",7] the ids are {3, 0, 7}.
                                ids[i] = packageIdArr.optInt(i, 0);
                            }
                            mGuessDrawPaintingModule.resendDataPackByServerMissed(currentPlayId, currentRound, currentSeatNo, ids);
                        }
                    }
                    // The parent parse always runs, whether or not a resend was triggered.
                    return super.onParseData(data);
                }
                
            })
                    .interfaceName("/v3/api/drawguess/lost/packages")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .param("playId", String.valueOf(currentPlayId))
                    .param("round", String.valueOf(currentRound))
                    .param("seat", String.valueOf(currentSeatNo))
                    .param("maxPackageId", String.valueOf(maxPackageId))
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        }
    };
    
    private final GuessDrawInnerSubscriber mGuessDrawInnerSubscriber = new GuessDrawInnerSubscriber() {
        @Override
        public void onRoundChanged(String previousRoundTag, int currentRound) {
            // A round change resets painting state for the previous round's tag before the new
            // round's packs arrive.
            mGuessDrawPaintingModule.reset(previousRoundTag, currentRound);
        }
        
        @Override
        public void onMaxPalettePackageUpdated(String roundTag, int round, int seatNo, int maxPackageId, boolean force) {
            mGuessDrawPaintingModule.checkDataPack(roundTag, round, seatNo, maxPackageId, force);
        }
        
        @Override
        public boolean provideMemberAnyIdleNoLockSeat() {
            return mMemberModule.provideMemberAnyIdleNoLockSeat();
        }
        
        @Override
        public void onGameStateUpdated(String gameStateTag) {
            // Same pruning walk; the state tag is passed through as received.
            for (Iterator<VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onReceivedGuessDrawStateChange(gameStateTag);
                }
            }
        }
    };
    
    private final GuessDrawBranchLogSubscriber mGuessWordDrawBranchLogSubscriber = new GuessDrawBranchLogSubscriber() {
        @Override
        public void eventEnterRoom(int roomClass, String source, int roomStatus, int playNumber, String playId, String rootId) {
            // Analytics calls add room id, play-mode type and live seat and member counts, read at
            // the moment the event fires.
            mBranchAnalysis.eventGuessDrawRoomEnterRoom(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomClass, source, roomStatus, playId, playNumber, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), rootId);
        }
        
        @Override
        public void eventPreparation(int roomType, int audioType, String roomTag, int memberSize, String theme) {
            mBranchAnalysis.eventGuessDrawRoomSeatPreparation(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomType, audioType, roomTag, memberSize, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), theme);
        }
        
        @Override
        public void eventPlayStart(int roomType, int audioType, String roomTag, int memberSize, String theme) {
            mBranchAnalysis.eventGuessDrawRoomSeatPlayStart(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomType, audioType, roomTag, memberSize, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), theme);
        }
        
        @Override
        public void eventPlayEnd(int roomType, int audioType, String roomTag, int memberSize, String theme, int score, String word) {
            mBranchAnalysis.eventGuessDrawRoomSeatPlayEnds(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomType, audioType, roomTag, memberSize, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), score, word, theme);
        }
        
        @Override
        public void eventSeatOn(int roomClass, int roomStatus, String playId, int playNumber, String rootId, String theme) {
            mBranchAnalysis.eventGuessDrawRoomSeatOn(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomClass, roomStatus, mConfigurationModule.getRoomMicPermission().type, theme, getSeatInfo(), playId, playNumber, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), rootId);
        }
        
        @Override
        public void eventSeatOff(int roomClass, int roomStatus, String playId, int playNumber, String rootId, String theme, int offReason, int seatNo) {
            // The seat-off event is logged only after the user's score is fetched for this room.
            // On a failed request the event is never reported. A null data object reports score 0.
            new OwnRequest.OwnRequestBuilder(mAppContext, new OwnRequest.OwnRequestCallback<Integer>() {
                @Override
                protected Integer onParseData(JSONObject data) {
                    return data != null ? data.optInt("score", 0) : 0;
                }
                
                @Override
                protected void onRequestSuccess(Integer score) {
                    mBranchAnalysis.eventGuessDrawRoomSeatOff(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomClass, roomStatus, theme, getSeatInfo(), playId, playNumber, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), offReason, score, rootId);
                }
                
                @Override
                protected void onRequestFailed(int code, String desc) {
                
                }
            })
                    .interfaceName("/v3/api/drawguess/user/score")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .param("roomId", mConfigurationModule.getRoomId())
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        }
        
        @Override
        public void eventRoomQuit(int roomClass, int roomStatus, String playId, int playNumber, String rootId, String theme, int quitReason) {
            mBranchAnalysis.eventGuessDrawRoomQuit(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomClass, roomStatus, theme, getSeatInfo(), playId, playNumber, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), quitReason, rootId);
        }
        
        @Override
        public VoiceChatRoomMemberEntity queryMemberEntity() {
            return mMemberModule.provideMemberByUserId(mUserId);
        }
        
        // JSON with the own seat's word and role, or null when there is no play status
        private String getSeatInfo() {
            // Only the own seat's status is used. When there is none the seat info is null rather
            // than an empty object.
            GuessDrawPlayersEntity playStatus =mGuessDrawGameModule.provideOwnSeatPlayStatus();
            if (playStatus != null) {
                try {
                    String word= "";
                    GuessDrawWordEntity wordEntity = playStatus.getWord();
                    if (wordEntity != null) {
                        MultiLanguageString multiLanguageString = wordEntity.getText();
                        if (multiLanguageString != null) {
                            // Only the cn text is taken. The word stays "" when the word entity or
                            // its text is missing.
                            word = multiLanguageString.cn;
                        }
                    }
                    JSONObject info = new JSONObject();
                    info.put("word", word);
                    info.put("identity", playStatus.getRole());
                    return info.toString();
                } catch (Exception e) {
                }
            }
            return null;
        }
    };
    
    private final MemberAudioModule.MemberAudioSubscriber mMemberAudioModuleSubscriber = new MemberAudioModule.MemberAudioSubscriber() {
        @Override
        public void onAudioChanged(boolean audioAvailable) {
            // The play mode decides which game audio console follows the member's audio state.
            // Modes without a case are ignored.
            switch (mConfigurationModule.getRoomPlayMode()) {
                case GuessDraw:
                    GuessDrawManager.init().setUserSpeaking(audioAvailable);
                    break;
                case SharkBite:
                    // The shark-bite and singer-duel consoles are static lookups that may not
                    // exist yet, so each is null-checked before use.
                    VoiceChatRoomGameAudioConsole originalAudioConsole = SharkBiteConfig.Companion.getAudioConsole();
                    if (originalAudioConsole != null) {
                        originalAudioConsole.enableLowVolumeMode(audioAvailable);
                    }
                    break;
                case SingerDuel: {
                    SingerDuelRtcAudioConsoleImp game_tencent_rte = SingerDuelGameModule.Companion.soundPool();
                    if (game_tencent_rte != null) {
                        game_tencent_rte.setAudioVolume(audioAvailable);
                    }
                    break;
                }
            }
        }
    };
    
    private final SharkBiteGameModuleInnerListener mSharkBiteGameModuleInnerListener = new SharkBiteGameModuleInnerListener() {
        @Override
        public void onGameStarted() {
            mMemberModule.clearResourceStatesByGameStarted();
        }
        
        @Override
        public void onSendRtcMessage(byte[] buffer) {
            // Shark-bite messages reuse the palette protobuf wrapper with info id 2. Unlike canvas
            // packs they go through the single-instance async send, so a pending message can be
            // replaced rather than queued.
            PaletteMsgProto.PaletteBuf.Builder builder = VoiceChatRoomProto.provide(2, buffer);
            if (builder != null) {
                mAudioModule.sendOrUpdateSingleInstanceCustomCmdMsgAsync(1, builder.build().toByteArray());
                VoiceChatRoomProto.recycle(builder);
            }
        }
        
        @Override
        public void onClearedRunAwayUsers() {
            mMemberModule.forceNotifyMemberChanged();
        }
        
        @Override
        public void onSeatObsoleted() {
            mMemberModule.forceNotifyMemberChanged();
        }
        
        @Override
        public void onSystemAutomateExtractTooth(int event, BaseUserEntity user) {
            // Only event 2 turns into a room key-point message. The nickname is read from user
            // without a null check, so user must be non-null for that event. 11 is the message
            // type passed through.
            if (event == 2) {
                Resources resources = mAppContext.getResources();
                sendRoomKeyPointMessage(mConfigurationModule.getRoomId() ,
                        resources.getString(R.string.shark_bite_system_automate_hint_extracted, user.getNickname()),
                        null,
                        11,
                        VoiceChatRoomConfig.provideServerTimeMillis()
                        );
            }
        }
        
        @Override
        public void onSystemAutomateDiagnosticTooth(int caseValue, BaseUserEntity user) {
            // Same rule as extraction: only case 2 posts a message, and it needs a non-null user.
            if (caseValue == 2) {
                Resources resources = mAppContext.getResources();
                sendRoomKeyPointMessage(mConfigurationModule.getRoomId() ,
                        resources.getString(R.string.shark_bite_system_automate_hint_diagnosed, user.getNickname()),
                        null,
                        11,
                        VoiceChatRoomConfig.provideServerTimeMillis()
                        );
            }
        }
        
        @Override
        public void onSystemAutomateSnatchedCard(int type, BaseUserEntity user, BaseUserEntity user2) {
            // Only type 2 posts a message. The text uses the first user alone; user2 is not used.
            if (type == 2) {
                Resources resources = mAppContext.getResources();
                sendRoomKeyPointMessage(mConfigurationModule.getRoomId() ,
                        resources.getString(R.string.shark_bite_system_automate_hint_snatched, user.getNickname()),
                        null,
                        11,
                        VoiceChatRoomConfig.provideServerTimeMillis()
                        );
            }
        }
    };
    
    /**
     * Every fan-out loop over this queue drops null entries as it meets them and notifies the rest
     * in queue order. LinkedBlockingQueue iterators are weakly consistent, so a subscriber added
     * or removed while a loop runs neither throws nor is reliably seen by that pass.
     */
    private final LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> mSubscribers = new LinkedBlockingQueue<>();
}
