/*
 * Tracks one guess-word game in a voice chat room and turns the server's room messages into
 * ordered callbacks for its subscribers. Actor-changed, subject-changed, game-over and room-switch
 * messages run under one ReentrantLock. Each is dropped unless its send time is newer than the
 * last one accepted, and each updates the shared play id, stage, actor and subject. Round starts
 * and game ends can be deferred through a procedure handler. A countdown handler keeps sending
 * itself messages to report remaining time, and each tick is checked against a calibration tag for
 * its kind. Chat text and speech recognition results are matched against the current subject to
 * hide answers or to report the local user's guesses.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberPreloadDressMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameActorChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameGameOverMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomRoomSwitchMessage;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.recognition.RecognitionModuleDefaultImpl;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordGameModuleSubscriber;
import com.pelnoren.chunk.model.guess.GuessWordGameSubjectDetailEntity;
import com.pelnoren.chunk.model.guess.GuessWordSubjectEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.game.guessword.GuessWordGameConfigEntity;
import com.pelnoren.chunk.model.guess.param.GuessWordGameFinishedParam;
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundFinishParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundPreparingParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundStartParam;
import com.pelnoren.chunk.model.guess.param.GuessWordSubjectChangeWithActorMismatchParam;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;

import party.xlog.android.sdk.Event;
import party.xlog.android.sdk.LogApi;

/**
 * Overrides the chat filter and recognition hooks of AbsGameModel. init attaches both message
 * senders to handlers on the caller's looper, so it is expected to run before the on... message
 * methods feed this module.
 */
public final class GuessWordGameModule extends AbsGameModel {
    
    private final String TAG;
    /**
     * Subscribers in registration order. Loops remove entries through the iterator while
     * unsubscribe may remove them from elsewhere, and the concurrent queue's iterators are weakly
     * consistent, so a loop never fails on a concurrent change.
     */
    private final LinkedBlockingQueue<GuessWordGameModuleSubscriber> mSubscribers;
    /**
     * One calibration tag per countdown kind, indexed by the InnerCountdownTimeHandler MSG_
     * constants 1 to 4. A tick is acted on only while the tag it carries equals the stored one, so
     * storing 0 or a fresh tag makes every earlier tick of that kind a no-op.
     */
    private final long[] countdownTimeCalibrationTags = new long[5];
    /**
     * Carries the deferred game steps handled by InnerGameProcedureHandler: round preparing, round
     * start, game finished and the procedure timeout.
     */
    private final MessageSender mGameProcedureMessageSender;
    /**
     * Carries the repeating countdown ticks handled by InnerCountdownTimeHandler.
     */
    private final MessageSender mCountdownTimeMessageSender;
    
    /**
     * The local user's id. It is compared with actor and answerer ids to derive isSelfActor,
     * selfReward and the self-actor flag in round-start params.
     */
    private final int mUserId;
    /**
     * Reentrant because processRoundStart and processGameFinished lock again when they are called
     * directly from message methods that already hold the lock.
     */
    private final ReentrantLock mLock;
    /**
     * Matches spoken text against the current subject and reports hits through
     * mRecognitionSyncCallback.
     */
    private final RecognitionModule mRecognitionModule;
    /**
     * Fans recognition hits out to every subscriber and then asks the inner subscriber to close
     * recognition, so one utterance produces at most one report before recognition is reopened
     * elsewhere.
     */
    private final RecognitionModule.RecognitionCallback mRecognitionSyncCallback;
    
    /**
     * A single slot, not a list. Every use first copies it into a local so that an unsubscribe
     * nulling the field between the null check and the call cannot break the call.
     */
    private InnerModuleSubscriber mInnerModuleSubscriber;
    
    /**
     * Restarted whenever a new subject or round begins, so the reset interval in
     * checkRecognitionResult is counted from the start of the current subject.
     */
    private long preCheckExplodeTimeMillis; // 最近一次检测自爆的时间戳
    /**
     * The stage is "playing" or "waiting" when set here, or whatever
     * VoiceChatRoomConfig.parseGameStage returns in init and refresh. The countdown processors run
     * only while it equals "playing".
     */
    private String mRoomId, mPlayId, mGameStage;
    private GuessWordGameSubjectDetailEntity mCurrentSubject; // 当前正在进行的题目实体
    private BaseUserEntity mCurrentActor;
    
    /**
     * Derived by comparing the actor id with mUserId. It selects keyword detection over answer
     * detection and suppresses ASR logging.
     */
    private boolean isSelfActor; // 当前发起者是否是自己
    private int mExplodeSubjectNameCharacterCount; // 识别关键词时使用的字数
    private long mExplodeSubjectNameTimeMillisInterval; // 检测自爆的最小时间间隔(毫秒)
    /**
     * Copied from the room's enable flag in init and refresh, and forced off by release.
     */
    private boolean logAsrRecognitionResult;
    /**
     * Read only by onReceivedGameOverMessage to check that a synced game-over message belongs to
     * the same room as the last live message.
     */
    private AbsRoomMessage preMessage;//上一个消息实体
    private String preRecognitionContent;//上一次解析识别的内容
    private boolean isMatchPinyinEnable; // 是否支持匹配拼音
    /**
     * Floor for isTimestampValid. Resetting it to -1 lets the next message with any non-negative
     * send time through.
     */
    private long preMsgTime;//上一次消息的时间戳
    
    /**
     * Package-private. Until config runs, the keyword length is 2 characters and the reset
     * interval is 3000 ms.
     */
    GuessWordGameModule(String TAG, int userId) {
        this.TAG = TAG;
        mUserId = userId;
        mSubscribers = new LinkedBlockingQueue<>();
        mExplodeSubjectNameCharacterCount = 2;
        mExplodeSubjectNameTimeMillisInterval = 3000;
        mLock = new ReentrantLock();
        mGameProcedureMessageSender = new MessageSender();
        mCountdownTimeMessageSender = new MessageSender();
        mRecognitionModule = new RecognitionModuleDefaultImpl();
        mRecognitionSyncCallback = new RecognitionModule.RecognitionCallback() {
            @Override
            public void onKeyword(String roomId, String playId, GuessWordGameSubjectDetailEntity subject, int voiceKeywordCount, boolean isTyped) {
                InnerModuleSubscriber innerModuleSubscriber = mInnerModuleSubscriber;
                for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                    GuessWordGameModuleSubscriber subscriber = it.next();
                    if (null == subscriber) {
                        it.remove();
                        continue;
                    }
                    subscriber.onSelfSaidKeyword(roomId, playId, subject.getSubjectId(), voiceKeywordCount, isTyped);
                }
                
                if (null != innerModuleSubscriber) {
                    innerModuleSubscriber.onRecognitionShouldClose();
                }
            }
            
            // Reached when a guesser's speech matches an answer. The index, answer type, option
            // flag and pinyin answer are forwarded unchanged, and recognition is then closed.
            @Override
            public void onAnswered(String roomId, String playId, GuessWordGameSubjectDetailEntity subject, int voiceAnswerIndex, int answerType, boolean isSelectOptionRight,
                                   boolean isTyped, GuessSongSubjectAnswerEntity.PinyinAnswerEntity pinyinAnswer) {
                InnerModuleSubscriber innerModuleSubscriber = mInnerModuleSubscriber;
                for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                    GuessWordGameModuleSubscriber subscriber = it.next();
                    if (null == subscriber) {
                        it.remove();
                        continue;
                    }
                    subscriber.onSelfSaidAnswer(roomId, playId, subject.getSubjectId(), voiceAnswerIndex, answerType, isSelectOptionRight, isTyped, pinyinAnswer);
                }
                
                if (null != innerModuleSubscriber) {
                    innerModuleSubscriber.onRecognitionShouldClose();
                }
            }
        };
    }
    
    
    /**
     * A new subscriber is told the current stage at once, with false as the first argument, so it
     * can draw its state without waiting for the next message. A null subscriber is not queued,
     * but a subscription object is still returned.
     */
    public Subscription subscribe(GuessWordGameModuleSubscriber subscriber) {
        if (null != subscriber) {
            mSubscribers.offer(subscriber);
            
            subscriber.onGameStage(false, mGameStage);
        }
        
        return new GameSubscriptionImpl(this, subscriber);
    }
    
    /**
     * Replaces any earlier inner subscriber without telling it. The earlier subscription object
     * then reports itself unsubscribed, because the slot no longer holds its subscriber.
     */
    Subscription subscribeInnerModule(InnerModuleSubscriber subscriber) {
        mInnerModuleSubscriber = subscriber;
        
        return new InnerModuleSubscriptionImpl(this, subscriber);
    }
    
    /**
     * A null config leaves the current keyword length, interval and pinyin flag unchanged.
     */
    void config(GuessWordGameConfigEntity config) {
        if (null != config) {
            mExplodeSubjectNameCharacterCount = config.getN();
            mExplodeSubjectNameTimeMillisInterval = config.getX();
            isMatchPinyinEnable = config.isMatchPinyinEnable();
        }
            
    }
    
    /**
     * A null room is ignored. Otherwise the room id, play id and stage are taken from the room,
     * and the stage falls back to "waiting" when the room is not in Guess play mode. Both senders
     * are released and rebuilt with fresh handlers on the given looper, all tags are zeroed and
     * the timestamp floor is reset. Every subscriber is then told the stage.
     */
    void init(Looper looper, VoiceChatRoomEntity room) {
        if (null == room) {
            return;
        }
        
        mLock.lock();
        try {
            logAsrRecognitionResult = room.isEnableAsrResultLog();
            mRoomId = room.getRoomId();
            mPlayId = room.getPlayId();
            mGameStage = room.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess ? VoiceChatRoomConfig.parseGameStage(room.getStage())
                : "waiting";
            preMessage = null;
            preMsgTime = -1;
            Arrays.fill(countdownTimeCalibrationTags, 0);
            // Release comes before initial so the old handlers are replaced instead of kept
            // alongside the new ones bound to the given looper.
            mCountdownTimeMessageSender.release();
            mGameProcedureMessageSender.release();
            mCountdownTimeMessageSender.initial(new InnerCountdownTimeHandler(looper, this));
            mGameProcedureMessageSender.initial(new InnerGameProcedureHandler(looper, this));
            for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                GuessWordGameModuleSubscriber subscriber = it.next();
                if (null == subscriber) {
                    it.remove();
                    continue;
                }
                
                subscriber.onGameStage(false, mGameStage);
            }
        } finally {
            mLock.unlock();
        }
    }
    
    /**
     * Applies only when the room id matches the one from init. Unlike init, it keeps the senders,
     * tags, actor and subject as they are and only refreshes the play id, stage, log flag and
     * message floor.
     */
    void refresh(VoiceChatRoomEntity room) {
        if (null == room) {
            return;
        }
        
        mLock.lock();
        try {
            if (TextUtils.equals(mRoomId, room.getRoomId())) {
                logAsrRecognitionResult = room.isEnableAsrResultLog();
                mPlayId = room.getPlayId();
                mGameStage = room.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess ? VoiceChatRoomConfig.parseGameStage(room.getStage())
                    : "waiting";
                preMessage = null;
                preMsgTime = -1;
                for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                    GuessWordGameModuleSubscriber subscriber = it.next();
                    if (null == subscriber) {
                        it.remove();
                        continue;
                    }
                    subscriber.onGameStage(false, mGameStage);
                }
            }
        } finally {
            mLock.unlock();
        }
    }
    
    /**
     * Returns to the "waiting" state while keeping the room id. The senders are cleared rather
     * than released, so their handlers stay attached. No lock is taken here.
     */
    void reset() {
        preMessage = null;
        preMsgTime = -1;
        Arrays.fill(countdownTimeCalibrationTags, 0);
        mCountdownTimeMessageSender.clear();
        mGameProcedureMessageSender.clear();
        mPlayId = null;
        mCurrentActor = null;
        mCurrentSubject = null;
        preRecognitionContent = null;
        isSelfActor = false;
        mGameStage = "waiting";
    }
    
    /**
     * Forgets the room and play ids and releases both senders. Subscribers, stage, actor and
     * subject are kept, and refresh matches no room until init runs again.
     */
    void release() {
        mLock.lock();
        try {
            logAsrRecognitionResult = false;
            mRoomId = null;
            preMsgTime = -1;
            mPlayId = null;
            Arrays.fill(countdownTimeCalibrationTags, 0);
            mCountdownTimeMessageSender.release();
            mGameProcedureMessageSender.release();
        } finally {
            mLock.unlock();
        }
    }
    
    /**
     * True only for the exact stage string "playing".
     */
    boolean isGaming() {
        return TextUtils.equals(mGameStage, "playing");
    }
    
    public String provideGameStage() {
        return mGameStage;
    }
    
    public String providePlayId() {
        return mPlayId;
    }
    
    public BaseUserEntity provideCurrentActor() {
        return mCurrentActor;
    }
    
    /**
     * Reads the field once, so a concurrent change cannot turn the value null between the check
     * and the getter.
     */
    public String provideSubjectId() {
        GuessWordGameSubjectDetailEntity currentSubject = mCurrentSubject;
        return null == currentSubject ? null : currentSubject.getSubjectId();
    }
    
    /**
     * Runs for each chat message. It returns null when nothing is detected, or a Runnable that
     * reports the local user's text answer once it is run. The message is changed in place: answer
     * text is masked for other messages, and the server answer time is stamped on a detected
     * answer. The message must be non-null.
     */
    @Override
    protected Runnable filterMemberChatMessage(Resources resources, boolean isSelfChatMessage, MemberChatMessage message) {
        BaseUserEntity sender = message.getSender();
        CharSequence messageText = message.getMessage();
        GuessWordGameSubjectDetailEntity subject = mCurrentSubject;
        Runnable onChatDetectedKeywordRunnable = null;
        if (null != subject) {
            MultiLanguageString subjectName = subject.getName();
            BaseUserEntity actor = mCurrentActor;
            if (null != actor && null != subjectName && null != sender && null != messageText) {
                String chatMessage = messageText.toString();
                // 自己发出且自己不是发起者的消息按答案检测, 其余消息隐藏其中的答案
                boolean isAnswerMessage = isSelfChatMessage && sender.getUserId() != actor.getUserId();
                
                // Only the first name form found in the text counts, because of the break below.
                // Null and empty forms are skipped, since every text contains the empty string.
                for (String string : subjectName.toArray()) {
                    if (null != string && string.length() > 0 && chatMessage.contains(string)) {
                        if (isAnswerMessage) {
                            // The answer time is taken now, at detection, and captured by the
                            // Runnable, so a late run still reports when the text was sent.
                            long msgTime = TimeFormat.getServerTimeMillisByLocal();
                            message.setTextAnswerTime(msgTime); // 设置消息发送的服务器时间戳
                            
                            // Snapshot of room, play and subject at detection time, compared again
                            // when the Runnable runs.
                            String roomId = mRoomId;
                            String playId = mPlayId;
                            GuessWordGameSubjectDetailEntity localSubject = mCurrentSubject;
                            onChatDetectedKeywordRunnable = () -> {
                                String currentRoomId = mRoomId;
                                String PlayId = mPlayId;
                                GuessWordGameSubjectDetailEntity currentSubject = mCurrentSubject;
                                // If the room, the play or the subject changed before the Runnable
                                // ran, the answer belongs to an old subject and nothing is
                                // reported.
                                if (null != currentSubject && TextUtils.equals(roomId, currentRoomId) && TextUtils.equals(playId, PlayId)
                                    && TextUtils.equals(currentSubject.getSubjectId(), localSubject.getSubjectId())) {
                                    
                                    for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                                        GuessWordGameModuleSubscriber subscriber = it.next();
                                        if (null == subscriber) {
                                            it.remove();
                                            continue;
                                        }
                                        // 回调给接口
                                        subscriber.onSelfTextedAnswer(currentRoomId, PlayId, currentSubject.getSubjectId(), msgTime,
                                            string, false,
                                            null);
                                    }
                                }
                            };
                        } else {
                            // Builds a masked copy of the same length as the answer. For a
                            // three-letter name, the result is the start color string, three mask
                            // characters, then the end color string.
                            String startColor = resources.getString(R.string.guess_word_expode_character_color_start);
                            String endColor = resources.getString(R.string.guess_word_expode_character_color_end);
                            String character = resources.getString(R.string.guess_word_expode_character);
                            StringBuilder builder = new StringBuilder(startColor);
                            for (int i = 0; i < string.length(); i++) {
                                builder.append(character);
                            }
                            
                            String explodeString = builder.append(endColor).toString();
                            // String.replace swaps every occurrence of the name, not just the
                            // first.
                            chatMessage = chatMessage.replace(string, explodeString);
                            message.setMessage(chatMessage);
                        }
                        
                        break;// 直接跳出循环
                    }
                }// for
                
                // Pinyin matching applies only to the local guesser's own message, and only when
                // the plain text did not already match.
                if (isMatchPinyinEnable && null == onChatDetectedKeywordRunnable && isAnswerMessage) {
                    // 文字没有命中答案, 且支持拼音匹配机制, 则尝试按拼音匹配
                    String[][] pinyinAnswers = subject.getPinyinAnswers();// 答案的拼音二维数组
                    if (null != pinyinAnswers && pinyinAnswers.length > 0) {
                        // 直接针对message按空格切割成拼音进行匹配
                        int[][] pinyinMatchResult = CollectionUtils.contains(chatMessage.toLowerCase(Locale.ENGLISH).split(" "), pinyinAnswers);
                        if (null != pinyinMatchResult) {
                            // 匹配结果正确
                            JSONArray pinyinArray = new JSONArray();
                            try {
                                for (int i = 0; i < pinyinMatchResult.length; i++) {
                                    // Column 1 of each result row picks which spelling in
                                    // pinyinAnswers[i] matched. If any index is out of range the
                                    // exception is caught, pinyinArray becomes null and the answer
                                    // is still reported, only without pinyin data.
                                    String answer = pinyinAnswers[i][pinyinMatchResult[i][1]];
                                    pinyinArray.put(answer);
                                }
                            } catch (Exception e) {
                                pinyinArray = null;
                            }
                            GuessSongSubjectAnswerEntity.PinyinAnswerEntity pinyinAnswer = (null == pinyinArray ? null : new GuessSongSubjectAnswerEntity.PinyinAnswerEntity(pinyinArray));
                            // 回调
                            long time = TimeFormat.getServerTimeMillisByLocal();
                            message.setTextAnswerTime(time); // 设置消息发送的服务器时间戳
                            String roomId = mRoomId;
                            String playId = mPlayId;
                            GuessWordGameSubjectDetailEntity subject2 = mCurrentSubject;
                            onChatDetectedKeywordRunnable = () -> {
                                String currentRoomId = mRoomId;
                                String currentPlayId = mPlayId;
                                GuessWordGameSubjectDetailEntity currentSubject = mCurrentSubject;
                                if (null != currentSubject && TextUtils.equals(roomId, currentRoomId) && TextUtils.equals(playId, currentPlayId)
                                    && TextUtils.equals(currentSubject.getSubjectId(), subject2.getSubjectId())) {
                                    
                                    for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                                        GuessWordGameModuleSubscriber subscriber = it.next();
                                        if (null == subscriber) {
                                            it.remove();
                                            continue;
                                        }
                                        // 回调给接口
                                        subscriber.onSelfTextedAnswer(currentRoomId, currentPlayId, currentSubject.getSubjectId(), time, "", true, pinyinAnswer);
                                    }
                                }
                            };
                        }
                        
                        // Second attempt, only when the space-split words did not match: the whole
                        // message is converted to pinyin by LangManager and compared again.
                        if (null == onChatDetectedKeywordRunnable) {
                            // 尝试使用文字转拼音的服务进行解析
                            String[][] pinyinMatchResult2 = LangManager.instance().formatPinyin(chatMessage);
                            if (null != pinyinMatchResult2 && pinyinMatchResult2.length > 0) {
                                pinyinMatchResult = CollectionUtils.contains(pinyinMatchResult2, pinyinAnswers);
                                if (null != pinyinMatchResult) {
                                    // 匹配结果正确
                                    JSONArray pinyinArray = new JSONArray();
                                    try {
                                        for (int i = 0; i < pinyinMatchResult.length; i++) {
                                            // This path reads column 2 of each result row, where
                                            // the space-split path above reads column 1.
                                            String answer = pinyinAnswers[i][pinyinMatchResult[i][2]];
                                            pinyinArray.put(answer);
                                        }
                                    } catch (Exception e) {
                                        pinyinArray = null;
                                    }
                                    GuessSongSubjectAnswerEntity.PinyinAnswerEntity pinyinAnswer = (null == pinyinArray ? null : new GuessSongSubjectAnswerEntity.PinyinAnswerEntity(
                                        pinyinArray));
                                    // 回调
                                    long time = TimeFormat.getServerTimeMillisByLocal();
                                    message.setTextAnswerTime(time); // 设置消息发送的服务器时间戳
                                    String roomId = mRoomId;
                                    String playId = mPlayId;
                                    GuessWordGameSubjectDetailEntity subject2 = mCurrentSubject;
                                    onChatDetectedKeywordRunnable = () -> {
                                        String currentRoomId = mRoomId;
                                        String PlayId = mPlayId;
                                        GuessWordGameSubjectDetailEntity currentSubject = mCurrentSubject;
                                        if (null != currentSubject && TextUtils.equals(roomId, currentRoomId) && TextUtils.equals(playId, PlayId)
                                            && TextUtils.equals(currentSubject.getSubjectId(), subject2.getSubjectId())) {
                                            
                                            for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                                                GuessWordGameModuleSubscriber subscriber = it.next();
                                                if (null == subscriber) {
                                                    it.remove();
                                                    continue;
                                                }
                                                // 回调给接口
                                                subscriber.onSelfTextedAnswer(currentRoomId, PlayId, currentSubject.getSubjectId(), time, "", true,
                                                        pinyinAnswer);
                                            }
                                        }
                                    };
                                }
                            }
                        }
                    }
                }
            }// if
            
        }// if
        
        return onChatDetectedKeywordRunnable;
    }
    
    /**
     * Handles a new actor for the next round. A stale or null message is dropped. Otherwise every
     * pending countdown and deferred step is dropped, the actor and subject are cleared, and the
     * round start is either run at once through processRoundStart or deferred until 3 s before the
     * round starts.
     */
    void onReceivedActorChangedMessage(GuessWordGameActorChangedMessage message, boolean isFromMessageSync) {
        mLock.lock();
        try {
            if (!isMessageValid(message)) {
                
                return;
            }
            
            // Must run before preRecognitionContent is cleared below, so the last recognition
            // result of the ending subject is still there to log.
            logAsrRecognitionResult();
            
            preMessage = message;
            
            // Zeroing every tag and clearing both senders drops each countdown and deferred step
            // left from the previous round.
            Arrays.fill(countdownTimeCalibrationTags, 0);
            mCountdownTimeMessageSender.clear();
            mGameProcedureMessageSender.clear();
            //玩法的唯一标识
            String playId = message.getPlayId();
            // 发起者实体
            BaseUserEntity actor = message.getActor();
            
            // 一些装扮信息
            boolean isShowDress = message.isShowDressInfo();
            DressInfo dressInfo = message.getDressInfo();
            String pendant = message.getPendant();
            
            //本轮切换原因
            int reason = message.getRoundChangeReason();
            // 上一个发起者
            BaseUserEntity preActor = message.getPreActor();
            // 当前题目
            GuessWordGameSubjectDetailEntity subject = message.getSubject();
            long roundStartTimeMillis = message.getRoundStartTimeMs();
            long roundEndTimeMillis = message.getRoundEndTimeMs();
            long subjectEndTimeMillis = message.getSubjectEndTimeMs();
            
            // isNewSongPlay becomes true only when the reason is not 3 and the play id differs
            // from the one held.
            boolean isNewSongPlay = false;
            boolean isSubRecognized = false;
            if (reason != 3) {
                boolean isEqual = TextUtils.equals(mPlayId, playId);
                if (!isEqual) {
                    isNewSongPlay = true;
                }
            }
            
            mPlayId = playId;
            mGameStage = "playing";
            mCurrentActor = null;
            // The previous subject is kept in a local before the field is cleared, so the reason-0
            // round-finished callback below can still show it.
            GuessWordGameSubjectDetailEntity currentSubject = mCurrentSubject;
            mCurrentSubject = null;
            preRecognitionContent = null;
            
            GuessWordRoundPreparingParam.Builder preparingParamBuilder =
                new GuessWordRoundPreparingParam.Builder(playId, actor, roundStartTimeMillis, reason, preActor)
                    .setActorEffect(isShowDress, dressInfo).setPendantUrl(pendant);
            
            // The actor must be non-null here; its id decides the self-actor flag carried in the
            // start params.
            GuessWordRoundStartParam.Builder startParamBuilder =
                new GuessWordRoundStartParam.Builder(playId, actor, actor.getUserId() == mUserId, roundEndTimeMillis, reason, subject, message.getSendTime(),
                    subjectEndTimeMillis).setActorEffect(isShowDress, dressInfo).setPendant(pendant);
            // Reason 3 gets a 3 s lead-in before the round start. With round start 20000 and
            // server time 15000, the process start is 17000, the delay is 2000, and subscribers
            // get onGamePreparing(2000) plus a game-start countdown. At server time 17500 the
            // delay is -500, and the round starts at once below.
            if (reason == 3) {
                long processStartTimeMillis = roundStartTimeMillis - 3000; // 回合3秒预备时间
                long countdownDelayMillis = processStartTimeMillis - provideCurrentServerTimeMs();
                if (countdownDelayMillis >= 0L) {
                    for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                        GuessWordGameModuleSubscriber subscriber = it.next();
                        if (null == subscriber) {
                            it.remove();
                            continue;
                        }
                        
                        subscriber.onGamePreparing(countdownDelayMillis);
                    }
                    
                    // Tag slot 1 is for the game-start countdown. Its target time is
                    // processStartTimeMillis, carried as the message object.
                    long tag = provideCalibrationTag();
                    countdownTimeCalibrationTags[1] = tag;
                    mCountdownTimeMessageSender.sd(InnerCountdownTimeHandler.MSG_GAME_START_COUNTDOWN, processStartTimeMillis,
                        VoiceChatRoomConfig.getLongLowInt(tag), VoiceChatRoomConfig.getLongHighInt(tag), Math.min(33L, countdownDelayMillis));
                    
                    // Both builders travel together. arg1 carries the sync flag as 1 or 0 because
                    // Message args are ints.
                    mGameProcedureMessageSender.sd(InnerGameProcedureHandler.MSG_DELAY_PROCESS_ROUND_PREPARING,
                        new Object[] {preparingParamBuilder, startParamBuilder}, isFromMessageSync ? 1 : 0, 0, countdownDelayMillis);
                    
                    isSubRecognized = true;
                }
            } else {
                // Deferral happens only when the same play continues and a subject was active. A
                // new play, or no earlier subject, falls through to the immediate start.
                if (!isNewSongPlay && null != currentSubject) {
                    long messageDelayMillis = (roundStartTimeMillis - 3000) - provideCurrentServerTimeMs();
                    if (messageDelayMillis >= 0L) {
                        // Only reason 0 announces the finished round with the previous actor and
                        // subject before the preparing step.
                        if (reason == 0) {
                            for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                                GuessWordGameModuleSubscriber subscriber = it.next();
                                if (null == subscriber) {
                                    it.remove();
                                    continue;
                                }
                                subscriber.onRoundFinished(new GuessWordRoundFinishParam(playId, preActor, currentSubject));
                            }
                        }
                        
                        mGameProcedureMessageSender.sd(InnerGameProcedureHandler.MSG_DELAY_PROCESS_ROUND_PREPARING,
                            new Object[] {preparingParamBuilder, startParamBuilder}, isFromMessageSync ? 1 : 0, 0, messageDelayMillis);
                        
                        isSubRecognized = true;
                    }
                }
            }
            
            // Reached when no deferral was set up, including when the lead-in time has already
            // passed. processRoundStart locks again, which the ReentrantLock allows.
            if (!isSubRecognized) {
                processRoundStart(isFromMessageSync, preparingParamBuilder, startParamBuilder);
            }
        } finally {
            mLock.unlock();
        }
    }
    
    /**
     * Handles a new subject within the current or a new round. A stale or null message is dropped.
     * The game-start and subject countdowns are cancelled, the subject and stage are updated, and
     * one of two paths runs depending on whether the actor is unchanged.
     */
    void onReceivedWordChangedMessage(GuessWordGameSubjectChangedMessage message, VoiceChatRoomMemberEntity reward, boolean isFromMessageSync) {
        mLock.lock();
        try {
            if (!isMessageValid(message)) {
                
                return;
            }
            
            logAsrRecognitionResult();
            
            preMessage = message;
            
            countdownTimeCalibrationTags[1] = 0; // 设置为0, 避免收到旧的countdown的回调
            mCountdownTimeMessageSender.r(InnerCountdownTimeHandler.MSG_GAME_START_COUNTDOWN);
            countdownTimeCalibrationTags[4] = 0; // 设置为0, 避免收到旧的countdown的回调
            mCountdownTimeMessageSender.r(InnerCountdownTimeHandler.MSG_SUBJECT_FINISH_COUNTDOWN);
            // Drops any deferred round or game step so it cannot overwrite the subject set below.
            mGameProcedureMessageSender.clear();
            
            GuessWordGameSubjectDetailEntity subject = message.getSubject();
            String playId = message.getPlayId();
            BaseUserEntity actor = message.getActor();// 当前本轮的发起者
            GuessWordSubjectEntity preSubject = message.getPreSubject();
            // selfReward is true when the local user is the one credited with answering.
            boolean selfReward = (message.getAnswererUserId() == mUserId);
            
            mCurrentSubject = subject; // 更新subject
            preRecognitionContent = null;
            mGameStage = "playing"; // 更新游戏状态
            // The actor must be non-null. The local user's role is taken again at every subject
            // change.
            isSelfActor = (actor.getUserId() == mUserId); // 是否我是发起者
            // Restarts the interval used by checkRecognitionResult to reset recognition for the
            // actor.
            preCheckExplodeTimeMillis = System.currentTimeMillis();
            
            GuessWordGameSubjectChangeParam.Builder paramBuilder =
                new GuessWordGameSubjectChangeParam.Builder(isSelfActor, subject, message.getSendTime(), message.getSubjectEndTimeMs(), preSubject, selfReward,
                    message.getSubjectChangeReason(), message.getAnswererUserId(), reward, message.getAnswererScoreOffset(), message.getActorScoreOffset());
          
            if (message.isInputTextAnswered()) {// 文本答案
                paramBuilder.setInputTextAnswered(message.getTextInputAnsweredTime(), message.getTextInputAnsweredContent(), message.isTextPinyinAnswer());
            } else {// 默认是语音答案
                paramBuilder.setVoiceAnswered();
            }
            
            BaseUserEntity currentActor = mCurrentActor;
            if (TextUtils.equals(playId, mPlayId) && null != currentActor && currentActor.getUserId() == actor.getUserId()) {
                // 当前还是同一个游戏 && 当前游戏发起者实体不为null && 当前游戏发起者与上一轮的实体相同, 可以不更新当前游戏发起者
                InnerModuleSubscriber innerModuleSubscriber = mInnerModuleSubscriber;
                if (null != innerModuleSubscriber) {
                    innerModuleSubscriber.onRecognitionShouldReset();
                }
                
                // One server timestamp is used for both the param and the countdown, so both start
                // from the same instant.
                long currentServerTimeMillis = provideCurrentServerTimeMs();
                GuessWordGameSubjectChangeParam param = paramBuilder.build(currentServerTimeMillis);
                for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                    GuessWordGameModuleSubscriber subscriber = it.next();
                    if (null == subscriber) {
                        it.remove();
                        continue;
                    }
                    
                    subscriber.onSubjectChanged(param);
                }
                
                // A fresh tag in slot 4 starts the subject countdown toward
                // paramBuilder.subjectEndTimeMillis.
                long tag = provideCalibrationTag();
                countdownTimeCalibrationTags[4] = tag;
                mCountdownTimeMessageSender.sd(InnerCountdownTimeHandler.MSG_SUBJECT_FINISH_COUNTDOWN, param, VoiceChatRoomConfig.getLongLowInt(tag),
                    VoiceChatRoomConfig.getLongHighInt(tag), Math.min(33L, paramBuilder.subjectEndTimeMillis - currentServerTimeMillis));
                
                // Score and member updates are applied only for live messages, not for messages
                // replayed by sync.
                if (!isFromMessageSync) {
                    int reason = message.getSubjectChangeReason();
                    // Reason 0 changes both the actor's and the answerer's scores, reason 1 only
                    // the actor's, and other reasons change neither.
                    if (reason == 0) {
                        if (null != innerModuleSubscriber) {
                            innerModuleSubscriber.onActorScoreChanged(message.getActor().getUserId(), message.getActorScoreOffset());
                            innerModuleSubscriber.onAnswererScoreChanged(message.getAnswererUserId(), message.getAnswererScoreOffset());
                        }
                    } else if (reason == 1) {
                        if (null != innerModuleSubscriber) {
                            innerModuleSubscriber.onActorScoreChanged(message.getActor().getUserId(), message.getActorScoreOffset());
                        }
                    }
                    if (null != innerModuleSubscriber) {
                        innerModuleSubscriber.onReceivedSubjectChangedMessageMembers(message.getLastUpdateTime(), message.getMembers(), message.getWatchUserUpdateTime(),
                            message.getMemberCount(), message.getLockSeats(), message.getLockSeatUpdateTime());
                    }
                }
            } else {
                // A different play or a different actor: the play and actor are adopted here, the
                // inner subscriber is told, and subscribers get the combined mismatch param
                // instead of onSubjectChanged.
                mPlayId = playId;
                mCurrentActor = actor;
                InnerModuleSubscriber innerModuleSubscriber = mInnerModuleSubscriber;
                if (null != innerModuleSubscriber) {
                    innerModuleSubscriber.onActorChanged(isFromMessageSync, actor);
                    innerModuleSubscriber.onRecognitionShouldReset();
                }
                
                long currentServerTimeMillis = provideCurrentServerTimeMs();
                // Wraps the subject-change param with play, actor, round end time and dress data,
                // all built with the same server timestamp.
                GuessWordSubjectChangeWithActorMismatchParam mismatchParam =
                    new GuessWordSubjectChangeWithActorMismatchParam.Builder(paramBuilder.build(currentServerTimeMillis), playId, actor, message.getRoundEndTimeMs())
                        .setActorEffect(false, message.getDressInfo()).setPendantUrl(message.getPendantUrl()).build(currentServerTimeMillis);
                for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                    GuessWordGameModuleSubscriber subscriber = it.next();
                    if (null == subscriber) {
                        it.remove();
                        continue;
                    }
                    
                    subscriber.onSubjectChangedWithActorMismatched(mismatchParam);
                }
                
                // One tag is shared by slots 3 and 4, so the round-finish and subject-finish
                // countdowns both start valid.
                long tag = provideCalibrationTag();
                GuessWordRoundStartParam.Builder startParamBuilder =
                    new GuessWordRoundStartParam.Builder(playId, actor, actor.getUserId() == mUserId, message.getRoundEndTimeMs(), message.getRoundChangeReason(), subject,
                        message.getSendTime(), message.getSubjectEndTimeMs()).setActorEffect(false, message.getDressInfo()).setPendant(message.getPendantUrl());
                GuessWordRoundStartParam startParam = startParamBuilder.build(currentServerTimeMillis);
                countdownTimeCalibrationTags[3] = tag;
                mCountdownTimeMessageSender.r(InnerCountdownTimeHandler.MSG_ROUND_FINISH_COUNTDOWN); // 移除上一轮的倒计时
                mCountdownTimeMessageSender.sd(InnerCountdownTimeHandler.MSG_ROUND_FINISH_COUNTDOWN, startParam, VoiceChatRoomConfig.getLongLowInt(tag),
                    VoiceChatRoomConfig.getLongHighInt(tag), Math.min(33L, startParamBuilder.roundEndTimeMs - currentServerTimeMillis));
                
                // 增加题目countdown
                countdownTimeCalibrationTags[4] = tag;
                // This subject countdown carries mismatchParam.param. The handler accepts either a
                // GuessWordGameSubjectChangeParam or a GuessWordRoundStartParam and ignores other
                // objects.
                mCountdownTimeMessageSender.sd(InnerCountdownTimeHandler.MSG_SUBJECT_FINISH_COUNTDOWN, mismatchParam.param, VoiceChatRoomConfig.getLongLowInt(tag),
                    VoiceChatRoomConfig.getLongHighInt(tag), Math.min(33L, paramBuilder.subjectEndTimeMillis - currentServerTimeMillis));
            }
            
            // The timeout comes 1000 ms after the subject's end. With subject end 60000 and server
            // time 45000, it is set 16000 ms out.
            mGameProcedureMessageSender.sd(InnerGameProcedureHandler.MSG_PROCEDURE_MESSAGE_TIMEOUT,
                message.getSubjectEndTimeMs() - provideCurrentServerTimeMs() + 1000);
        } finally {
            mLock.unlock();
        }
    }
    
    /**
     * Ends the game. A stale or null message is dropped. A synced message is applied only if the
     * last live message was in the same room, and it never replaces that message. A live message
     * is always applied and stored.
     */
    void onReceivedGameOverMessage(GuessWordGameGameOverMessage message, boolean fromSync) {
        mLock.lock();
        try {
            if (!isMessageValid(message)) {
                
                return;
            }
            
            logAsrRecognitionResult();
            
            boolean updatePreSyncMessage = true;
            if (fromSync) {
                AbsRoomMessage preSyncMessage = preMessage;
                if (null == preSyncMessage || !TextUtils.equals(preSyncMessage.getRoomId(), message.getRoomId())) {
                    // 之前没有消息, 或者与之前的消息不是一个房间的
                    updatePreSyncMessage = false;
                }
            } else {
                preMessage = message;
            }
            
            if (updatePreSyncMessage) {
                InnerModuleSubscriber innerModuleSubscriber = mInnerModuleSubscriber;
                if (null != innerModuleSubscriber) {
                    // Tells the inner subscriber that the game ended and that member state should
                    // be held, before timers are cleared and the result is built.
                    innerModuleSubscriber.onGameFinished();
                    innerModuleSubscriber.onMembersNeedKeepCurrentState();
                }
                
                GuessWordGameSubjectDetailEntity preSubject = mCurrentSubject;
                BaseUserEntity currentActor = mCurrentActor;
                String playId = message.getPlayId();
                boolean isPlayChanged = !TextUtils.equals(mPlayId, playId);
                // Every countdown and deferred step of the finished game is dropped before the
                // final result is shown.
                Arrays.fill(countdownTimeCalibrationTags, 0);
                mCountdownTimeMessageSender.clear();
                mGameProcedureMessageSender.clear();
                GuessWordGameFinishedParam param =
                    new GuessWordGameFinishedParam(message.getSendTime(), message.getRoomId(), playId, message.getMembers(), message.getLastUpdateTime(),
                        message.getWatchUserUpdateTime(), message.getMemberCount(), message.getRank(), message.getMvpUserId(), message.getTacitUserIds(),
                        message.getLockSeats(), message.getLockSeatUpdateTime());
                int reason = message.getRoundChangeReason();
                
                if (null != innerModuleSubscriber) {
                    innerModuleSubscriber.onRecognitionShouldClose();
                }
                boolean isSubRecognized;
                // The finished round is shown first, and the game-over step follows 2 s later.
                // This happens only for a live reason-0 end of the same play with a subject
                // active. It is skipped when 20000 − (now − sendTime) ≤ 1000, that is, when the
                // message is at least 19 000 ms old by the local server time.
                if (fromSync || reason != 0 || isPlayChanged || null == preSubject
                    || 20000L - (provideCurrentServerTimeMs() - param.sendTime) <= 1000) {
                    isSubRecognized = false;
                } else {
                    for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                        GuessWordGameModuleSubscriber subscriber = it.next();
                        if (null == subscriber) {
                            it.remove();
                            continue;
                        }
                        
                        subscriber.onRoundFinished(new GuessWordRoundFinishParam(playId, currentActor, preSubject));
                    }
                    
                    // Runs processGameFinished 2000 ms later with the same param. mPlayId is left
                    // as it is on this path; it already equals playId, since isPlayChanged is
                    // false here.
                    mGameProcedureMessageSender.sd(InnerGameProcedureHandler.MSG_DELAY_PROCESS_GAME_FINISHED, param, fromSync ? 1 : 0, 0,
                        2000L);
                    
                    isSubRecognized = true;
                }
                
                if (!isSubRecognized) {
                    // The play id is set first so the play-id guard in processGameFinished passes.
                    mPlayId = playId;
                    processGameFinished(param, fromSync);
                }
            }
        } finally {
            mLock.unlock();
        }
    }
    
    /**
     * Handles a switch to another room. A stale or null message is dropped. Recognition is closed,
     * every countdown and deferred step is dropped, and the inner subscriber receives the new
     * room.
     */
    void onReceivedRoomSwitchMessage(VoiceChatRoomRoomSwitchMessage message) {
        mLock.lock();
        try {
            if (!isMessageValid(message)) {
                
                return;
            }
            
            InnerModuleSubscriber innerModuleSubscriber = mInnerModuleSubscriber;
            if (null != innerModuleSubscriber) {
                innerModuleSubscriber.onRecognitionShouldClose();
            }
            Arrays.fill(countdownTimeCalibrationTags, 0);
            mCountdownTimeMessageSender.clear();
            mGameProcedureMessageSender.clear();
            if (null != innerModuleSubscriber) {
                innerModuleSubscriber.onRoomChanged(message.getRoom());
            }
        } finally {
            mLock.unlock();
        }
    }
    
    /**
     * Same as a room switch, but driven by a room status. The room's last message update time goes
     * through the same timestamp floor as message send times, so the room must be non-null.
     */
    void onReceivedNewRoomSyncStatus(VoiceChatRoomEntity room) {
        mLock.lock();
        try {
            long msgTime = room.getLastMessageUpdateTime();
            if (!isTimestampValid(msgTime)) {
                return;
            }
            
            InnerModuleSubscriber innerModuleSubscriber = mInnerModuleSubscriber;
            if (null != innerModuleSubscriber) {
                innerModuleSubscriber.onRecognitionShouldClose();
            }
            Arrays.fill(countdownTimeCalibrationTags, 0);
            mCountdownTimeMessageSender.clear();
            mGameProcedureMessageSender.clear();
            if (null != innerModuleSubscriber) {
                innerModuleSubscriber.onRoomChanged(room);
            }
        } finally {
            mLock.unlock();
        }
    }
    
    /**
     * Forwards preload dress data to every subscriber. This method takes no lock and applies no
     * timestamp filter.
     */
    void onReceivedPreloadDressMessage(MemberPreloadDressMessage message) {
        // 通知订阅者预加载装扮信息
        for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
            GuessWordGameModuleSubscriber subscriber = it.next();
            if (null == subscriber) {
                it.remove();
                continue;
            }
            
            subscriber.onPreloadDressInfo(message.getPreloadDressInfo());
        }
    }
    
    /**
     * Runs for each recognition result. Identical repeats are ignored, punctuation is stripped,
     * and the actor's recognition is reset each time the configured interval has passed. The text
     * is then checked for subject keywords when the local user is the actor, and for answers
     * otherwise.
     */
    @Override
    protected void checkRecognitionResult(int identity, String originResult) {
        if (null == originResult || originResult.length() == 0) {
            return;
        }
        
        // The comparison uses the raw result, stored before punctuation is stripped, so "ab," and
        // "ab" count as different results.
        String pre = preRecognitionContent;
        if (null != pre && pre.equals(originResult)) {
            
            return;
        }
        
        preRecognitionContent = originResult;
        
        // Removes full-width and ASCII commas, periods and semicolons and the enumeration comma.
        // "a,b." becomes "ab", and a result made only of punctuation becomes empty and stops here.
        String replaceKey = "[，。；、,.;]"; // 去掉标点符号
        String replaceResult = originResult.replaceAll(replaceKey, "");
        if (null == replaceResult || replaceResult.length() == 0) {
            return;
        }
        
        // With the default 3000 ms interval, a last check at 1000 and now at 4500 gives 3500, so
        // recognition resets and the stamp moves to 4500. At 3500 the difference is 2500 and
        // nothing happens.
        if (isSelfActor) {
            // 自己是发起者, 超过间隔时重置识别
            long currentSystemTimeMillis = System.currentTimeMillis();
            long duration = currentSystemTimeMillis - preCheckExplodeTimeMillis;
            if (duration >= mExplodeSubjectNameTimeMillisInterval) {
                preCheckExplodeTimeMillis = currentSystemTimeMillis;
                InnerModuleSubscriber innerModuleSubscriber = mInnerModuleSubscriber;
                if (null != innerModuleSubscriber) {
                    innerModuleSubscriber.onRecognitionShouldReset();
                }
            }
        }
        
        // 检测关键词或答案
        mLock.lock();
        try {
            // themeId holds the room id and subjectId holds the play id; they are passed to the
            // module in that order.
            String themeId = mRoomId;
            String subjectId = mPlayId;
            GuessWordGameSubjectDetailEntity currentSubject = mCurrentSubject;
            if (null == currentSubject) {
                return;
            }
            if (isSelfActor) {
                // Keyword detection uses the configured character count, which is 2 by default.
                mRecognitionModule.recognitionKeyword(themeId, subjectId, replaceResult, currentSubject, mExplodeSubjectNameCharacterCount, mRecognitionSyncCallback);
            } else {
                mRecognitionModule.recognitionAnswer(themeId, subjectId, identity, replaceResult, currentSubject, mRecognitionSyncCallback);
            }
        } finally {
            mLock.unlock();
        }
    }
    
    @Override
    public boolean isAutoStartGame() {
        return false;
    }
    
    @Override
    public boolean isVoiceRecognitionIdentity(int identity) {
        // Only identity 1 is treated as a voice recognition identity.
        return identity == 1;
    }
    
    /**
     * A null message is rejected before its timestamp is read.
     */
    private boolean isMessageValid(AbsRoomMessage message) {
        return null != message && isTimestampValid(message.getSendTime());
    }
    
    /**
     * Accepts only strictly newer timestamps and raises the floor as a side effect. With a floor
     * of 1000, a time of 1000 is rejected and 1001 is accepted and becomes the new floor.
     */
    private boolean isTimestampValid(long timestamp) {
        boolean isValid = timestamp > preMsgTime;
        if (isValid) {
            preMsgTime = timestamp;
        }
        
        return isValid;
    }
    
    /**
     * Begins a round, in one or two steps. With a preparing builder and time left before the round
     * start, it shows the preparing state, starts the round-start countdown and defers a second
     * call with no preparing builder. Otherwise it starts the round: it sets the subject and role,
     * notifies subscribers and starts the round-finish, subject-finish and timeout timers.
     */
    private void processRoundStart(boolean fromSyncMessage, GuessWordRoundPreparingParam.Builder preparingParamBuilder, GuessWordRoundStartParam.Builder startParamBuilder) {
        mLock.lock();
        try {
            // A deferred call for a play that has since been replaced does nothing.
            if (!TextUtils.equals(startParamBuilder.playId, mPlayId)) {
                return; // 游戏已经改变
            }
            
            countdownTimeCalibrationTags[1] = 0; // 设置为0, 避免收到旧的countdown的回调
            mCountdownTimeMessageSender.r(InnerCountdownTimeHandler.MSG_GAME_START_COUNTDOWN);
            InnerModuleSubscriber innerModuleSubscriber = mInnerModuleSubscriber;
            long currentServerTimeMillis = provideCurrentServerTimeMs();
            // Stays 0 when called with no preparing builder, as in MSG_DELAY_PROCESS_ROUND_START,
            // which forces the round-start branch.
            long processDelayMillis = 0L;
            if (null != preparingParamBuilder) {
                processDelayMillis = preparingParamBuilder.roundStartTimeMillis - currentServerTimeMillis;
            }
            BaseUserEntity swapActor = startParamBuilder.actor;
            // The actor is adopted and the subject cleared in both branches, so chat matching
            // stays off during the preparing phase.
            mCurrentActor = swapActor;
            mCurrentSubject = null;
            if (null != innerModuleSubscriber) {
                innerModuleSubscriber.onActorChanged(fromSyncMessage, swapActor);
            }
            
            // With round start 12000 and server time 10000 the delay is 2000, so the preparing
            // branch runs. When the deferred call arrives, the delay is 0 and the round starts.
            if (processDelayMillis > 0) {
                GuessWordRoundPreparingParam param = preparingParamBuilder.build(currentServerTimeMillis);
                for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                    GuessWordGameModuleSubscriber subscriber = it.next();
                    if (null == subscriber) {
                        it.remove();
                        continue;
                    }
                    
                    subscriber.onRoundPreparing(param);
                }
                
                long tag = provideCalibrationTag();
                countdownTimeCalibrationTags[2] = tag;
                mCountdownTimeMessageSender.sd(InnerCountdownTimeHandler.MSG_ROUND_START_COUNTDOWN, param, VoiceChatRoomConfig.getLongLowInt(tag),
                    VoiceChatRoomConfig.getLongHighInt(tag), Math.min(33L, processDelayMillis));
                
                // Deferred by the same delay. The handler passes null for the preparing builder,
                // so the next call takes the round-start branch.
                mGameProcedureMessageSender.sd(InnerGameProcedureHandler.MSG_DELAY_PROCESS_ROUND_START, startParamBuilder, fromSyncMessage ? 1 : 0, 0,
                    processDelayMillis);
            } else {
                // The role is decided only when the round actually starts, not during preparing.
                isSelfActor = (startParamBuilder.actor.getUserId() == mUserId);
                preCheckExplodeTimeMillis = System.currentTimeMillis();
                if (null != innerModuleSubscriber) {
                    innerModuleSubscriber.onRecognitionShouldReset();
                }
                countdownTimeCalibrationTags[2] = 0; // 设置为0, 避免在切换回合的使用的延迟期间收到旧的countdown的回调
                mCountdownTimeMessageSender.r(InnerCountdownTimeHandler.MSG_ROUND_START_COUNTDOWN);
                
                // 回调
                GuessWordRoundStartParam param = startParamBuilder.build(currentServerTimeMillis);
                // The subject comes from the built start param, and only from this point does chat
                // and recognition matching apply.
                mCurrentSubject = param.subject;
                for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                    GuessWordGameModuleSubscriber subscriber = it.next();
                    if (null == subscriber) {
                        it.remove();
                        continue;
                    }
                    
                    subscriber.onRoundStarted(param);
                }
                // One tag is shared by slots 3 and 4, so both the round-finish and the
                // subject-finish countdowns start valid.
                long tag = provideCalibrationTag();
                countdownTimeCalibrationTags[3] = countdownTimeCalibrationTags[4] = tag;
                // 回合结束的countdown
                mCountdownTimeMessageSender.sd(InnerCountdownTimeHandler.MSG_ROUND_FINISH_COUNTDOWN, param, VoiceChatRoomConfig.getLongLowInt(tag),
                    VoiceChatRoomConfig.getLongHighInt(tag), Math.min(33L, startParamBuilder.roundEndTimeMs - currentServerTimeMillis));
                
                // 题目结束的countdown
                mCountdownTimeMessageSender.sd(InnerCountdownTimeHandler.MSG_SUBJECT_FINISH_COUNTDOWN, param, VoiceChatRoomConfig.getLongLowInt(tag),
                    VoiceChatRoomConfig.getLongHighInt(tag), Math.min(33L, startParamBuilder.subjectEndTimeMs - currentServerTimeMillis));
                
                // The procedure timeout is set 1000 ms after the subject's end, measured with a
                // fresh server time.
                mGameProcedureMessageSender.sd(InnerGameProcedureHandler.MSG_PROCEDURE_MESSAGE_TIMEOUT,
                    startParamBuilder.subjectEndTimeMs - provideCurrentServerTimeMs() + 1000);
            }
        } finally {
            mLock.unlock();
        }
    }
    
    /**
     * Finalises the game if the play id still matches. Game state goes back to "waiting",
     * subscribers get the result only if it is recent enough, and every subscriber is told the new
     * stage. The inner subscriber then clears the actor, stops holding member state and applies
     * the final member list.
     */
    private void processGameFinished(GuessWordGameFinishedParam param, boolean fromSync) {
        mLock.lock();
        try {
            // A delayed finish for a play that has since been replaced does nothing.
            if (!TextUtils.equals(param.playId, mPlayId)) {
                return; // 游戏已经改变
            }
            
            mPlayId = null;
            mCurrentActor = null;
            mCurrentSubject = null;
            preRecognitionContent = null;
            isSelfActor = false;
            mGameStage = "waiting";
            
            InnerModuleSubscriber innerModuleSubscriber = mInnerModuleSubscriber;
            // With send time 100000 and server time 118000, this gives 19000, which is valid. At
            // 119500 it gives 20500, so the result callback is skipped but the stage callback
            // still runs.
            long delayMillis = provideCurrentServerTimeMs() - param.sendTime + 1000;
            boolean valid = delayMillis < 20000L;
            for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                GuessWordGameModuleSubscriber subscriber = it.next();
                if (null == subscriber) {
                    it.remove();
                    continue;
                }
                
                if (valid) {
                    subscriber.onGameFinished(param);
                }
                subscriber.onGameStage(false, mGameStage);
            }
            
            // Clearing the actor, then releasing member state, then applying the final members, in
            // that order, lets the full member list replace the state held since game over.
            if (null != innerModuleSubscriber) {
                innerModuleSubscriber.onActorChanged(fromSync, null);
                innerModuleSubscriber.onMembersNotNeedKeepCurrentState(); // 恢复全量显示
                innerModuleSubscriber.onMembersUpdatedByGameFinished(param.lastUpdateTime, param.members, param.watchUserUpdateTime, param.memberCount, param.lockSeats,
                    param.lockSeatUpdateTime);// 更新一次成员信息
            }
        } finally {
            mLock.unlock();
        }
    }
    
    // ===============
    // 时间代理方法
    // ===============
    private long provideCalibrationTag() {
        return System.currentTimeMillis();
    }
    
    /**
     * All round and subject timing is compared with server time, not the device clock.
     */
    private long provideCurrentServerTimeMs() {
        return VoiceChatRoomConfig.provideServerTimeMillis();
    }
    
    // ===============
    // Handler处理
    // ===============
    private void processProcedureMessageTimeout() {
        for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
            GuessWordGameModuleSubscriber subscriber = it.next();
            if (null == subscriber) {
                it.remove();
                continue;
            }
            
            // 回调给接口
            subscriber.onGameProcedureTimeout();
        }
    }
    
    /**
     * Runs one game-start tick while the stage is "playing". The remaining time down to obj is
     * clamped at 0 and reported. Only while time remains is the tick re-sent with the cap min(33,
     * remaining), so the 0 report is the last one.
     */
    private void processGameStartTimeCountdown(int what, int tagLowInt, int tagHighInt, long obj) {
        if (!TextUtils.equals(mGameStage, "playing")) {
            
            return;
        }
        
        long currentServerTimeMillis = provideCurrentServerTimeMs();
        long remainingTimeMillis = obj - currentServerTimeMillis;
        if (remainingTimeMillis < 0) {
            remainingTimeMillis = 0L;
        }
        
        for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
            GuessWordGameModuleSubscriber subscriber = it.next();
            if (null == subscriber) {
                it.remove();
                continue;
            }
            subscriber.onGameStartCountdownTimeUpdated(remainingTimeMillis);
        }
        
        if (remainingTimeMillis > 0) {
            mCountdownTimeMessageSender.sd(what, obj, tagLowInt, tagHighInt, Math.min(33L, remainingTimeMillis));
        }
    }
    
    /**
     * Round-start tick. It counts down to the round start time in the preparing param, clamps at 0
     * and re-sends itself with the same tag until it reaches 0.
     */
    private void processRoundStartTimeCountdown(int what, int tagLowInt, int tagHighInt, GuessWordRoundPreparingParam param) {
        if (!TextUtils.equals(mGameStage, "playing")) {
            
            return;
        }
        
        long currentServerTimeMillis = provideCurrentServerTimeMs();
        long remainingTimeMillis = param.roundStartTimeMillis - currentServerTimeMillis;
        if (remainingTimeMillis < 0) {
            remainingTimeMillis = 0L;
        }
        
        for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
            GuessWordGameModuleSubscriber subscriber = it.next();
            if (null == subscriber) {
                it.remove();
                continue;
            }
            subscriber.onRoundStartCountdownTimeUpdated(param, remainingTimeMillis);
        }
        
        if (remainingTimeMillis > 0) {
            mCountdownTimeMessageSender.sd(what, param, tagLowInt, tagHighInt, Math.min(33L, remainingTimeMillis));
        }
    }
    
    /**
     * Round-finish tick. It counts down to the round end time in the start param, clamps at 0 and
     * re-sends itself with the same tag until it reaches 0.
     */
    private void processRoundFinishTimeCountdown(int what, int tagLowInt, int tagHighInt, GuessWordRoundStartParam param) {
        if (!TextUtils.equals(mGameStage, "playing")) {
            
            return;
        }
        
        long currentServerTimeMillis = provideCurrentServerTimeMs();
        long remainingTimeMillis = param.roundEndTimeMillis - currentServerTimeMillis;
        if (remainingTimeMillis < 0) {
            remainingTimeMillis = 0L;
        }
        
        for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
            GuessWordGameModuleSubscriber subscriber = it.next();
            if (null == subscriber) {
                it.remove();
                continue;
            }
            subscriber.onRoundFinishCountdownTimeUpdated(param, remainingTimeMillis);
        }
        
        if (remainingTimeMillis > 0) {
            mCountdownTimeMessageSender.sd(what, param, tagLowInt, tagHighInt, Math.min(33L, remainingTimeMillis));
        }
    }
    
    /**
     * Subject-finish tick. The end time is passed separately because obj may be either param type.
     * obj is handed back unchanged to subscribers and to the next tick.
     */
    private void processSubjectFinishTimeCountdown(int what, int tagLowInt, int tagHighInt, long finishTimeMillis, Object obj) {
        if (!TextUtils.equals(mGameStage, "playing")) {
            
            return;
        }
        
        long currentServerTimeMillis = provideCurrentServerTimeMs();
        long remainingTimeMillis = finishTimeMillis - currentServerTimeMillis;
        if (remainingTimeMillis < 0) {
            remainingTimeMillis = 0L;
        }
        
        for (Iterator<GuessWordGameModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
            GuessWordGameModuleSubscriber subscriber = it.next();
            if (null == subscriber) {
                it.remove();
                continue;
            }
            subscriber.onSubjectFinishCountdownTimeUpdated(obj, remainingTimeMillis);
        }
        
        if (remainingTimeMillis > 0) {
            mCountdownTimeMessageSender.sd(what, obj, tagLowInt, tagHighInt, Math.min(33L, remainingTimeMillis));
        }
    }
    
    /**
     * Logs the last recognition result for the subject that is ending. It is skipped when logging
     * is disabled, when the local user is the actor, or when the content, subject or play id is
     * missing.
     */
    private void logAsrRecognitionResult() {
        if (!logAsrRecognitionResult || isSelfActor) {
            return;
        }
        
        GuessWordGameSubjectDetailEntity subject = mCurrentSubject;
        String inning = mPlayId;
        String content = preRecognitionContent;
        if (null != content && content.length() > 0 && null != subject && null != inning) {
            HashMap event = new HashMap<>();
            event.put("name", "AsrResult");
            HashMap args = new HashMap<>();
            args.put("playId", inning);
            args.put("subjectId", subject.getSubjectId());
            args.put("result", content);
            args.put("playMode", VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess.type);
            
            LogApi.ins().log(Event.DEVELOP, event, args);
        }
    }
    
    /**
     * Runs deferred game steps. It holds the module only weakly, so once the module is collected
     * any pending message is dropped.
     */
    private static class InnerGameProcedureHandler extends Handler {
        private static final int MSG_PROCEDURE_MESSAGE_TIMEOUT = 1; // 处理过程超时
        private static final int MSG_DELAY_PROCESS_ROUND_PREPARING = 2; // 延后处理回合准备
        private static final int MSG_DELAY_PROCESS_ROUND_START = 3; // 延后处理回合开始
        private static final int MSG_DELAY_PROCESS_GAME_FINISHED = 4; // 延后处理游戏结束消息
        
        private final WeakReference<GuessWordGameModule> mModuleReference;
        
        private InnerGameProcedureHandler(Looper looper, GuessWordGameModule module) {
            super(looper);
            mModuleReference = new WeakReference<>(module);
        }
        
        @Override
        public void handleMessage(Message msg) {
            GuessWordGameModule module = mModuleReference.get();
            if (null == module) {
                
                return;
            }
            
            switch (msg.what) {
                case MSG_DELAY_PROCESS_GAME_FINISHED: // 延后处理游戏结束消息
                    GuessWordGameFinishedParam param = (GuessWordGameFinishedParam)msg.obj;
                    // arg1 carries the sync flag as 1 or 0.
                    module.processGameFinished(param, msg.arg1 == 1);
                    
                    break;
                case MSG_PROCEDURE_MESSAGE_TIMEOUT: // 处理过程超时
                    module.processProcedureMessageTimeout();
                    
                    break;
                case MSG_DELAY_PROCESS_ROUND_PREPARING: // 延后处理回合准备
                    Object[] objects = (Object[])msg.obj;
                    // The preparing message carries the preparing and start builders in a
                    // two-element array, in that order.
                    module.processRoundStart(msg.arg1 == 1, (GuessWordRoundPreparingParam.Builder)objects[0], (GuessWordRoundStartParam.Builder)objects[1]);
                    
                    break;
                case MSG_DELAY_PROCESS_ROUND_START: // 延后处理回合开始
                    // The second step of a round start: a null preparing builder makes
                    // processRoundStart take its round-start branch.
                    module.processRoundStart(msg.arg1 == 1, null, (GuessWordRoundStartParam.Builder)msg.obj);
                    
                    break;
            }
        }
    }
    
    /**
     * Links a subscriber to the queue. It counts as unsubscribed once the subscriber is no longer
     * in mSubscribers, whether it was removed by unsubscribe or never added.
     */
    private static final class GameSubscriptionImpl
        extends SubscriptionImpl<GuessWordGameModule, GuessWordGameModuleSubscriber> {
        
        private GameSubscriptionImpl(GuessWordGameModule observable, GuessWordGameModuleSubscriber subscriber) {
            super(observable, subscriber);
        }
        
        @Override
        protected boolean isUnsubscribed(GuessWordGameModule module, GuessWordGameModuleSubscriber subscriber) {
            return !module.mSubscribers.contains(subscriber);
        }
        
        @Override
        protected void unsubscribe(GuessWordGameModule observable, GuessWordGameModuleSubscriber subscriber) {
            observable.mSubscribers.remove(subscriber);
        }
    }
    
    /**
     * Delivers countdown ticks. Each message packs its calibration tag as low and high ints in
     * arg1 and arg2, because Message args are ints. Any tick whose rebuilt tag differs from the
     * module's slot is dropped.
     */
    private static class InnerCountdownTimeHandler extends Handler {
        private static final int MSG_GAME_START_COUNTDOWN = 1; // 游戏开始倒计时
        private static final int MSG_ROUND_START_COUNTDOWN = 2; // 游戏回合开始倒计时
        private static final int MSG_ROUND_FINISH_COUNTDOWN = 3; // 游戏回合结束倒计时
        private static final int MSG_SUBJECT_FINISH_COUNTDOWN = 4; // 题目结束倒计时
        
        private final WeakReference<GuessWordGameModule> mModuleReference;
        
        private InnerCountdownTimeHandler(Looper looper, GuessWordGameModule module) {
            super(looper);
            mModuleReference = new WeakReference<>(module);
        }
        
        @Override
        public void handleMessage(Message msg) {
            GuessWordGameModule module = mModuleReference.get();
            if (null == module) {
                return;
            }
            
            switch (msg.what) {
                case MSG_GAME_START_COUNTDOWN: // 游戏开始倒计时
                    // obj is the target time as a boxed long.
                    long finishTimeMillis = (long)msg.obj;
                    if (VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2) != module.countdownTimeCalibrationTags[1]) {
                        
                        return; // 校验不匹配
                    }
                    
                    module.processGameStartTimeCountdown(msg.what, msg.arg1, msg.arg2, finishTimeMillis);
                    
                    break;
                case MSG_ROUND_START_COUNTDOWN: // 游戏回合开始倒计时
                    GuessWordRoundPreparingParam param = (GuessWordRoundPreparingParam)msg.obj;
                    if (VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2) != module.countdownTimeCalibrationTags[2]) {
                        
                        return; // 校验不匹配
                    }
                    
                    module.processRoundStartTimeCountdown(msg.what, msg.arg1, msg.arg2, param);
                    
                    break;
                case MSG_ROUND_FINISH_COUNTDOWN: // 游戏回合结束倒计时
                    GuessWordRoundStartParam startParam = (GuessWordRoundStartParam)msg.obj;
                    if (VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2) != module.countdownTimeCalibrationTags[3]) {
                        
                        return; // 校验不匹配
                    }
                    
                    module.processRoundFinishTimeCountdown(msg.what, msg.arg1, msg.arg2, startParam);
                    
                    break;
                case MSG_SUBJECT_FINISH_COUNTDOWN: // 题目结束倒计时
                    if (VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2) != module.countdownTimeCalibrationTags[4]) {
                        
                        return; // 校验不匹配
                    }
                    
                    Object object = msg.obj;
                    // Subject ticks can carry either param type, depending on whether a round
                    // start or a subject change set them up. Any other object is ignored.
                    if (object instanceof GuessWordRoundStartParam) {
                        GuessWordRoundStartParam param2 = (GuessWordRoundStartParam)object;
                        module.processSubjectFinishTimeCountdown(msg.what, msg.arg1, msg.arg2, param2.subjectEndTimeMillis, param2);
                    } else if (object instanceof GuessWordGameSubjectChangeParam) {
                        GuessWordGameSubjectChangeParam param2 = (GuessWordGameSubjectChangeParam)object;
                        module.processSubjectFinishTimeCountdown(msg.what, msg.arg1, msg.arg2, param2.subjectEndTimeMillis, param2);
                    }
                    
                    break;
            }
        }
    }
    
    /**
     * Callbacks to the single inner subscriber. They drive recognition, member display, scores,
     * actor and room changes, as opposed to the UI-facing GuessWordGameModuleSubscriber.
     */
    interface InnerModuleSubscriber {
        
        /**
         * Sent only for live subject changes on the same-actor path, with the member, watch and
         * locked-seat data from the message.
         */
        void onReceivedSubjectChangedMessageMembers(long lastUpdateTime, VoiceChatRoomMemberEntity[] members, long watchUserUpdateTime, int memberCount, List<Integer> lockSeatUsers,
                                                    long lockSeatUpdateTime);
        
        /**
         * Sent at game over, before the final members arrive through
         * onMembersUpdatedByGameFinished.
         */
        void onMembersNeedKeepCurrentState();
        
        void onMembersNotNeedKeepCurrentState(); // 不再需要保持部分成员信息不更新
        
        void onMembersUpdatedByGameFinished(long lastUpdateTime, VoiceChatRoomMemberEntity[] members, long watchUserUpdateTime, int memberCount, List<Integer> lockSeatUsers,
                                            long lockSeatUpdateTime);
        
        void onRecognitionShouldReset(); // 识别模块需要重置
        
        void onRecognitionShouldClose(); // 识别模块需要关闭
        
        /**
         * Receives either the room from a switch message or the room from a sync status.
         */
        void onRoomChanged(VoiceChatRoomEntity room);
        
        /**
         * Receives a null actor when the game finishes.
         */
        void onActorChanged(boolean fromSyncMessage, BaseUserEntity actor);
        
        void onActorScoreChanged(int userId, int score);
        
        void onAnswererScoreChanged(int userId, int score);
        
        void onGameFinished();
    }
    
    /**
     * Holds both the module and the subscriber weakly, so this subscription object keeps neither
     * alive.
     */
    private static class InnerModuleSubscriptionImpl
        implements Subscription {
        
        private final WeakReference<GuessWordGameModule> mObservableReference;
        private final WeakReference<InnerModuleSubscriber> mSubscriberReference;
        
        private InnerModuleSubscriptionImpl(GuessWordGameModule observable, InnerModuleSubscriber subscriber) {
            mObservableReference = new WeakReference<>(observable);
            mSubscriberReference = new WeakReference<>(subscriber);
        }
        
        @Override
        public boolean isUnsubscribed() {
            GuessWordGameModule observable = mObservableReference.get();
            InnerModuleSubscriber subscriber = mSubscriberReference.get();
            
            // Also reports unsubscribed once another inner subscriber has taken the slot.
            return null == observable || null == subscriber || observable.mInnerModuleSubscriber != subscriber;
        }
        
        @Override
        public void unsubscribe() {
            GuessWordGameModule observable = mObservableReference.get();
            InnerModuleSubscriber subscriber = mSubscriberReference.get();
            // The slot is cleared only if it still holds this subscriber, so an older subscription
            // cannot remove a newer one. Both references are cleared either way.
            if (null != observable && null != subscriber && observable.mInnerModuleSubscriber == subscriber) {
                observable.mInnerModuleSubscriber = null;
            }
            mObservableReference.clear();
            mSubscriberReference.clear();
        }
    }
}
