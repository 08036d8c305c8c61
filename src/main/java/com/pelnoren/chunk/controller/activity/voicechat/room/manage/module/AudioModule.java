/*
 * Runs the local audio side of a voice chat room. Anchors, and audience on an RTC pull type, use
 * an RTC connection; other audience play a stream through the shared audio engine. Around that it
 * keeps microphone, speaker, loopback, effects, background music and speech recognition in step.
 * Callers run init once, pass room data through refresh and configuration, then pick the mode
 * through refreshIdentity or updateIdentity. Callbacks from RTC, the stream engine, audio focus
 * and the headset receiver update shared flags and re-run refresh helpers. Those helpers push
 * effective values to the engines and to subscribers, and release undoes init.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.NativeProcessManager;
import com.pelnoren.audioengine.model.ChatRoomMsg;
import com.pelnoren.audioengine.utils.TrtcExtraData;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.audio.AudioFocusComponent;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr.AsrModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr.AsrModuleCallback;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log.VoiceChatRoomLogModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc.RtcCallback;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc.RtcConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc.RtcRoomInfoRequestListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc.VoiceChatRoomRtcModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.TRTCAudioPlaySubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomAudioModuleSubscriber;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.statistics.AccompanyStatisticsModule;
import com.pelnoren.chunk.model.guess.VoiceChatRoomAsrConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomRtmpConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomTrtcConfigEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.tencent.liteav.audio.TXAudioEffectManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public final class AudioModule {

    private final String TAG;
    private final boolean DEBUG;

    /**
     * Shared status codes for the microphone, speaker, effect and BGM fields. For the game
     * override of the microphone, STATUS_NONE also means no override is active.
     */
    private final int STATUS_NONE = 0;
    private final int STATUS_OPEN = 1;
    private final int STATUS_CLOSE = 2;
    /**
     * 过麦状态用于屏蔽当前麦位的音频链接
     */
    private final int STATUS_FORBIDDEN = 3;

    /**
     * Period in milliseconds of the daemon loop that asks for audio focus again after init failed
     * to get it.
     */
    private final long mLoopInterval = 1000;

    /**
     * Subscribers told of every audio state change. Each broadcast loop walks this queue, and
     * AudioSubscriptionImpl removes entries from it on unsubscribe.
     */
    private final LinkedBlockingQueue<VoiceChatRoomAudioModuleSubscriber> mSubscribers = new LinkedBlockingQueue<>();
    private final HeadsetStatusBroadcastReceiver mHeadsetStatusBroadcastReceiver;
    private final VoiceChatRoomRtcModule mRtcModule;
    private final AsrModule mAsrModule;
    private final AudioFocusComponent mAudioFocusComponent;

    // 具体的Rtc房间号，注意这个不同于开黑房间号
    private String mRtcRoomId;
    // 用于校验是否重新初始化
    private String mCurrentTag;
    // 是否处于主播模式
    private boolean isAnchor;
    // 是否是预览模式
    private boolean isPreviewMode;
    /**
     * Identity from the last identity update, -1 before any update and after release.
     * innerUpdateIdentity compares against it to catch identity changes that leave the anchor flag
     * as it was.
     */
    private int mIdentity = -1;

    /**
     * 麦克风状态
     */
    private int mMicrophoneStatus = 0;
    /**
     * Microphone override set by a game. STATUS_NONE leaves mMicrophoneStatus in charge, and
     * STATUS_OPEN or STATUS_CLOSE overrides it as isMicrophoneEnabled shows.
     * onGameRestoreVoiceMode puts it back to STATUS_NONE.
     */
    private int mGameOperatedMicrophoneState = 0;
    /**
     * Last microphone choice made by the user. refresh resets it to open when the room changes,
     * and it is only read through isUserOperateMicrophoneEnabled.
     */
    private int mUserOperatedMicrophoneStatus = STATUS_OPEN;

    /**
     * 当前语音模式
     */
    private int mVoiceMode;
    /**
     * Voice mode asked for by a game; getVoiceMode returns it instead of mVoiceMode while a game
     * override is active.
     */
    private int mGameChangedVoiceMode;
    /** 用户手动设置的语音模式 */
    private int mUserOperateVoiceMode;

    /**
     * 耳机状态
     */
    private boolean isWiredHeadsetConnected;
    /**
     * The wired headset counts as in use only when it is plugged and not blocked; loopback can
     * only be on while this is true.
     */
    private boolean isWiredHeadsetUsing;
    private boolean isWirelessHeadsetConnected;
    private boolean isWirelessHeadsetUsing;

    /**
     * 扬声器状态
     */
    private int mSpeakerStatus = 0;
    /**
     * User-level speaker switch. refreshSpeakerStatus combines it with the mute interceptors,
     * focus loss and preview-card mute to get the state it applies.
     */
    private boolean isSpeakerEnabled = true;
    // 预览卡片是否静音
    private boolean isPreviewCardMute;

    /**
     * 效果音状态
     */
    private int mEffectStatus = STATUS_OPEN;
    /**
     * Raw BGM choice from setBgmEffectEnabled or refresh. isBgmEffectEnabled still reports false
     * while audio focus is lost, whatever this holds.
     */
    private int mBgmEffectStatus = 0;
    /**
     * Effective BGM value last sent to subscribers, so refreshBgmEffectStatus notifies only on a
     * real change unless it is forced.
     */
    private int mBgmEffectNotifiedStatus = 0;

    /**
     * 耳返状态
     */
    private boolean isLoopbackEnabled = false;

    /**
     * 用户主动开启耳返的状态
     */
    private boolean isUserOperateLoopbackEnabled = false;

    /**
     * 代码阻止播放
     */
    private final AtomicInteger mMuteInterceptors = new AtomicInteger();
    /**
     * Number of callers asking for remote audio to be muted. Remote audio stays muted while the
     * count is above zero and resumes when it returns to zero; negative results are clamped back.
     */
    private final AtomicInteger mMuteRemoteAudioInterceptors = new AtomicInteger();

    /**
     * 用户是否开启效果音
     */
    private boolean isUserOperateEffectEnabled = true;
    /**
     * 是否用户手动开启收听房主效果音
     */
    private boolean isUserOperateHostEffectEnabled = false;

    /**
     * 语音识别状态
     */
    private boolean isRecognitionEnabled = false;

    /**
     * true:即使麦位状态为禁麦下时，依然进行语音识别计算
     */
    private boolean isRecognitionIgnoreMicrophoneStatus;

    /**
     * true：失去音频焦点，静音
     */
    private boolean isAudioFocusLossMute;

    /**
     * 是否拉流-TRTC拉流
     */
    private boolean isTrtcPullStream;

    /**
     * Last pull type seen; isTrtcPullStream is recomputed only when this changes.
     */
    private String mPullType;
    /**
     * Room id of the session. A change in refresh resets the per-room user choices; the value is
     * also handed to the RTC module through requestRoomId and written into accompaniment
     * statistics.
     */
    private String mRoomId;

    /**
     * 口令房间号
     */
    private String mRoomCode;

    /**
     * Stream address played by changeToAudience when the audience listens through the audio engine
     * instead of RTC.
     */
    private String mUrlOfPullStream;
    /**
     * Local user id. Callbacks compare user ids against it to tell the user's own events from
     * others', and it goes to the RTC configuration as a string.
     */
    private int mUserId;
    /**
     * Context and looper from init, held weakly. configuration and updateRtcConfig do nothing
     * before init or once either has been collected.
     */
    private WeakReference<Context> mContextReference;
    private WeakReference<Looper> mLooperReference;
    /**
     * Becomes true at the engine stream's first successful connect after the last
     * changeToAudience. Until then a connecting status is not reported to subscribers as an
     * outage.
     */
    private boolean hasRtmpDoneFirstConnect;

    /**
     * 自己是否正在说话（且麦克风开启）
     */
    private boolean isSelfSpeaking;
    /**
     * Raw presence of the user's own audio from the last speaking callback, used to forward only
     * changes for the local user.
     */
    private boolean isSelfHasAudio;

    /**
     * Console of the connected RTC room. It is set in onConnected and cleared in onDisconnected
     * for the current room, so each use is guarded by a null check.
     */
    private RtcConsole mRtcConsole;
    /**
     * The single inner subscriber; each subscribeInnerModule call replaces it. Callers copy it
     * into a local before use because RecognitionSubscriptionImpl can clear it at any time.
     */
    private InnerModuleSubscriber mInnerModuleSubscriber;
    /**
     * Listener from the successful init; release clears it before calling onReleased.
     */
    private InitialListener mInitialListener;

    /** key:效果音Id，value:使用次数 */
    private SparseArray<Integer> usedCompereBGSMap;
    /**
     * Click counts per category, keyed by classify id. The map is created on first use and handed
     * off by provideCompereBGSStatistics.
     */
    private SparseArray<Integer> usedCompereBGSCategoriesMap;

    /**
     * Last guess-song state reported over RTC. onStreamGuessPlayerNotify compares new reports
     * against these three fields to forward only changes.
     */
    private int mIndex = 0;
    private boolean mIsAnswer;
    private boolean mIsPlaying;

    /**
     * BGM ids started through playSelfBGM with the play listener, each mapped to true while
     * playing or false while paused or when the start failed.
     */
    private final SparseBooleanArray mPlayingBGM = new SparseBooleanArray();
    /**
     * Non-looping effects that started and have not completed. playEffect resumes an id found here
     * instead of restarting it, and mPlayListener drops an id once it completes with error code 0.
     */
    private final SparseArray<EffectRecord> mOncePlayEffect = new SparseArray<>();
    /**
     * Looping effects that started. Their records stay here when effects are switched off, so
     * refreshEffectStatus can start them again when effects come back on.
     */
    private final SparseArray<EffectRecord> mInfinitePlayEffect = new SparseArray<>();
    /**
     * Pool of EffectRecord objects reused by provideEffectRecord; release clears it.
     */
    private final LinkedBlockingQueue<EffectRecord> mEffectRecordRecyclerPool = new LinkedBlockingQueue<>();

    /**
     * Background loop that runs mDelayRequestAudioFocusLoopTask every mLoopInterval ms until focus
     * is gained or the module is released.
     */
    private final DaemonLoopThread mDaemonLoopThread;
    /**
     * Focus retry task that init builds when its first request fails, or null when that request
     * succeeded. It is kept so the same task can be stopped later.
     */
    private Runnable mDelayRequestAudioFocusLoopTask;

    /**
     * Headset receiver callback. Connection flags are copied as they arrive, but only a change in
     * whether the wired headset is in use re-evaluates loopback.
     */
    private final HeadsetStatusBroadcastReceiver.HeadsetStatusListener mHeadsetStatusBroadcastListener = new HeadsetStatusBroadcastReceiver.HeadsetStatusListener() {
        @Override
        public void onHeadsetConnectStatusChanged(boolean changed, boolean wiredPlugged, boolean wirelessUsing,
                boolean wiredConnected, boolean wirelessConnected, boolean usb, boolean hdmi, boolean magicSound,
                boolean wiredBlocked) {
            AudioModule.this.isWirelessHeadsetUsing = wirelessUsing;
            AudioModule.this.isWirelessHeadsetConnected = wirelessConnected;
            AudioModule.this.isWiredHeadsetConnected = wiredConnected;

            boolean isWiredHeadsetUsing = wiredPlugged && !wiredBlocked;

            if (isWiredHeadsetUsing != AudioModule.this.isWiredHeadsetUsing) {
                AudioModule.this.isWiredHeadsetUsing = isWiredHeadsetUsing;
                // 刷新耳返
                boolean shouldNotify = AudioModule.this.refreshLoopbackStatus(false);
                // refreshLoopbackStatus returns false when the loopback value did not change or no
                // RTC console exists. Subscribers still need the new headset-in-use flag, so they
                // are told here with the current loopback state.
                if (!shouldNotify) {
                    for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                            .hasNext(); ) {
                        VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                        if (subscriber == null) {
                            iterator.remove();
                            continue;
                        }
                        subscriber.onLoopbackStatusChanged(isLoopbackEnabled(), isWiredHeadsetUsing);
                    }
                }
            }
        }
    };

    /**
     * Holds the id and file path of a started effect so it can be played again. Instances come
     * from mEffectRecordRecyclerPool when one is free.
     */
    private static final class EffectRecord {
        private int id;
        private String path;
    }

    /**
     * RTC module callback. Events that carry a room id are acted on only when it equals
     * mRtcRoomId, so late events from a room already left through refresh are dropped.
     */
    private final RtcCallback mRtcCallback = new RtcCallback() {
        // Field holding the last message; onLocalProcessedAudioFrame replaces it with a new
        // instance on every frame.
        private ChatRoomMsg tempChatRoomMsg = new ChatRoomMsg();

        @Override
        public void onReleased() {
            // Clears the effect and BGM records, so ids played before are started fresh rather
            // than resumed after the RTC module releases.
            clearPlayRecord();
        }

        @Override
        public void onConnected(final String roomId, final long connectElapsed, RtcConsole con) {
            if (TextUtils.equals(roomId, mRtcRoomId)) {
                if (isAnchor) {
                    con.initLocalAudio();
                } else {
                    con.releaseLocalAudio();
                }

                mRtcModule.setBgMusicPlayListener(mTxMusicPlayObserver);
                mRtcConsole = con;
                refreshSpeakerStatus(true);
                refreshLoopbackStatus(true);
                refreshRecognitionStatus();
                for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers
                        .iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    subscriber.onRtcConnected();
                    subscriber.onAudioStreamReconnected();
                }
                InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
                if (subscriber != null) {
                    subscriber.onJoinRoomSucceed(roomId);
                }
            }
        }

        @Override
        public void onConnectError(final String roomId, int code, long connectElapsed) {
            if (TextUtils.equals(mRtcRoomId, roomId)) {
                VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
                if (module != null) {
                    module.reportRtcError("important", code, null);
                }

                final boolean isConfigError = code == 0;

                for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers
                        .iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    subscriber.onAudioStreamDisconnected();
                    if (isConfigError) {
                        subscriber.onRtcConfigMismatched();
                    }
                }

                // The room check is repeated inside the task because refresh may have moved to
                // another RTC room during the delay.
                Task delayTask = new Task(-1, (task, clazz, data) -> {
                    if (TextUtils.equals(mRtcRoomId, roomId)) {
                        if (isAnchor) {
                            changeToAnchor();
                        } else {
                            changeToAudience();
                        }
                    }
                });
                delayTask.postToUI(500);
            }
        }

        @Override
        public void onOtherError(int errorCode, String errorMsg) {
            VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
            if (module != null) {
                module.reportRtcError("unimportant", errorCode, errorMsg);
            }
        }

        @Override
        public void onDisconnected(String roomId) {
            if (TextUtils.equals(mRtcRoomId, roomId)) {
                mRtcConsole = null;
            }
        }

        @Override
        public void onConnectionIntercepted() {
            for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                    .hasNext(); ) {
                VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onAudioStreamDisconnected();
            }
        }

        @Override
        public void onConnectionLost() {

        }

        @Override
        public void onConnectionRecovered() {
            for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                    .hasNext(); ) {
                VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onAudioStreamReconnected();
            }
        }

        @Override
        public void onSpeakerStatusChanged(boolean opened) {
            boolean oldStatus = isSpeakerEnabled;
            InnerModuleSubscriber temp = mInnerModuleSubscriber;
            if (temp != null && !oldStatus && opened) {
                temp.onSpeakerStatusReopened();
            }
        }

        @Override
        public void onUserBlacklistStatusChanged(int userId, boolean added) {
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                subscriber.onUserBlacklistStatusChanged(userId, added);
            }
        }

        @Override
        public void onRemoteUserAudioAvailable(String extra, String roomId, boolean avail) {
            // ignore
        }

        @Override
        public void onOtherUserConnected(String userId, String roomId) {
            // ignore
        }

        @Override
        public void onOtherUserDisconnected(String userId, String roomId, int reason) {
            // ignore
        }

        @Override
        public void onUserSpeakingStatusChanged(int userId, boolean speaking) {
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (userId == mUserId) {
                isSelfSpeaking = speaking && isMicrophoneEnabled();
                if (speaking != isSelfHasAudio) {
                    isSelfHasAudio = speaking;
                    if (subscriber != null) {
                        subscriber.onUserSpeakingStatusChanged(userId, speaking);
                    }
                }
            } else {
                if (subscriber != null) {
                    subscriber.onUserSpeakingStatusChanged(userId, speaking);
                }
            }
        }

        @Override
        public void onUserRealSpeakingStatusChanged(int userId, boolean audible) {
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                if (userId == mUserId) {
                    subscriber.onUserRealSpeakingStatusChanged(userId, audible);
                } else {
                    subscriber.onOtherUserRealSpeakingStatusChanged(userId, audible);
                }
            }
        }

        @Override
        public void onCmdMsg(int userId, int cmd, byte[] data) {
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                subscriber.onCustomCmdMsgNotify(userId, cmd, data);
            }
        }

        @Override
        public void onCapturedRawAudioFrame(long cmd, int length, int sampleRate, byte[] data) {
            boolean isMicMute = !isMicrophoneEnabled();
            boolean userControlMuted = isMicMute || isAudioFocusLossMute;

            if (!isAudioFocusLossMute && (isRecognitionIgnoreMicrophoneStatus || !isMicMute)) {
                mAsrModule.writeAudioData(data, sampleRate);
                // Reached with focus held and either the microphone on or ignored; zeroing happens
                // here only when the microphone is off, after recognition has read the real
                // samples.
                if (data != null && userControlMuted) {
                    Arrays.fill(data, (byte) 0);
                }
            } else {
                if (data != null) {
                    Arrays.fill(data, (byte) 0);
                }
                mAsrModule.writeAudioData(data, sampleRate);
            }
        }

        @Override
        public byte[] onLocalProcessedAudioFrame(long cmd, int count, int length, byte[] data) {
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                subscriber.onLocalProcessedAudioFrame(data);
            }

            tempChatRoomMsg = new ChatRoomMsg();
            tempChatRoomMsg.userId = mUserId;
            tempChatRoomMsg.channel = mRtcCallback.provideChannelForUser(mUserId);
            tempChatRoomMsg.mute = false;

            // 失去音频焦点时不上报说话状态
            tempChatRoomMsg.vad = isSelfSpeaking && !isAudioFocusLossMute;

            return TrtcExtraData.dataFromChatMsg(tempChatRoomMsg);
        }

        @Override
        public int provideChannelForUser(int userId) {
            InnerModuleSubscriber temp = mInnerModuleSubscriber;
            return temp != null ? temp.provideChannelForUser(userId) : 0;
        }

        @Override
        public void shouldIgnoreChannel(int channelId, int userId) {
            if (mRtcConsole != null) {
                InnerModuleSubscriber temp = mInnerModuleSubscriber;
                if (temp != null) {
                    final int vol = temp.delegateAudioVolume(channelId, userId);
                    mRtcConsole.setRemoteAudioVolume(userId, vol);
                } else {
                    mRtcConsole.setRemoteAudioVolume(userId, 100);
                }
            }
        }

        @Override
        public void onStreamGuessPlayerNotify(int index, boolean isAnswer, boolean isPlaying) {
            boolean shouldNotify = false;
            if (index != mIndex) {
                mIndex = index;
                mIsAnswer = isAnswer;
                mIsPlaying = isPlaying;
                shouldNotify = true;
            }

            if (!shouldNotify && (isAnswer != mIsAnswer || isPlaying != mIsPlaying)) {
                mIsAnswer = isAnswer;
                mIsPlaying = isPlaying;
                shouldNotify = true;
            }

            if (shouldNotify) {
                InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
                if (subscriber != null) {
                    subscriber.onGuessSongAudioStreamStatusChanged(index, isAnswer, isPlaying);
                }
            }
        }
    };

    /**
     * Speech recognition callback. openRecognition (when results are wanted) and resetRecognition
     * install it; closeRecognition removes it.
     */
    private final AsrModuleCallback mAsrCallback = new AsrModuleCallback() {
        @Override
        public void onRecognitionStarted() {
            for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                    .hasNext(); ) {
                VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onVoiceRecognitionStarted();
            }
        }

        @Override
        public void onRecognitionResult(int index, String result) {
            // 忽略麦克风状态或麦克风开启时：回调识别结果
            if (isRecognitionIgnoreMicrophoneStatus || isMicrophoneEnabled()) {
                InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
                if (subscriber != null) {
                    subscriber.onRecognitionResult(index, result);
                }
            }
        }

        @Override
        public void onRecognitionException(String message) {
            refreshRecognitionStatus();
        }
    };

    /**
     * Builds the helper modules; nothing is connected or registered until init. The RTC module
     * asks back for game ids through the inner subscriber, getting null when none is set, and for
     * the room id and code set by refresh.
     */
    AudioModule(String tag, boolean debug, Context context) {
        TAG = tag;
        DEBUG = debug;
        mHeadsetStatusBroadcastReceiver = new HeadsetStatusBroadcastReceiver(mHeadsetStatusBroadcastListener);
        mRtcModule = new VoiceChatRoomRtcModule(debug, new RtcRoomInfoRequestListener() {
            @Override
            public String requestRoundIdStr() {
                InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
                return subscriber != null ? String.valueOf(subscriber.requestGuessDrawGameRoundId()) : null;
            }

            @Override
            public String requestPlayId() {
                InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
                return subscriber != null ? subscriber.requestGuessDrawGamePlayId() : null;
            }

            @Override
            public String requestRoomCode() {
                return mRoomCode;
            }

            @Override
            public String requestRoomId() {
                return mRoomId;
            }

            @Override
            public void onInitSuccess() {
                clearPlayRecord();
            }
        });
        mAsrModule = new AsrModule(debug);
        mAudioFocusComponent = AudioFocusComponent.create(context, mAudioFocusListener);
        mDaemonLoopThread = new DaemonLoopThread("pa-audio-daemon");
        mAccompanyStatisticsModule = new AccompanyStatisticsModule(false);
    }

    /**
     * 注册订阅者
     *
     * @param subscriber
     * @return
     */
    Subscription subscribeAudioStatus(VoiceChatRoomAudioModuleSubscriber subscriber) {
        // Replays the current state to the new subscriber so it does not wait for the next change;
        // onRtcConnected is sent only if a console exists. Voice mode 1 is what sets the boolean
        // in onMicrophoneStatusChanged.
        mSubscribers.offer(subscriber);

        if (subscriber != null) {
            // notify current value
            if (mRtcConsole != null) {
                subscriber.onRtcConnected();
            }
            subscriber.onEffectStatusChanged(isEffectEnabled(), isUserOperateEffectEnabled);
            subscriber.onBgmEffectStatusChanged(isBgmEffectEnabled());
            subscriber.onReceivedHostEffectStatusChanged(isHostEffectEnabled());
            subscriber.onMicrophoneStatusChanged(isMicrophoneEnabled(), getVoiceMode() == 1);
            subscriber.onSpeakerStatusChanged(isSpeakerEnabled);
            subscriber.onLoopbackStatusChanged(isLoopbackEnabled, isWiredHeadsetUsing);
        }

        return new AudioSubscriptionImpl(this, subscriber);
    }

    /**
     * Replaces any earlier inner subscriber. The returned subscription clears the slot only while
     * it still holds this subscriber.
     */
    Subscription subscribeInnerModule(InnerModuleSubscriber subscriber) {
        mInnerModuleSubscriber = subscriber;
        return new RecognitionSubscriptionImpl(this, subscriber);
    }

    /**
     * 初始化
     *
     * @param context
     * @param looper
     * @param userId
     * @param bgsLevel
     * @param bgmLevel
     * @param isUserOperateLoopbackEnabled
     * @param asrMode
     * @param listener
     */
    void init(Context context, Looper looper, int userId, int bgsLevel, int bgmLevel,
            boolean isUserOperateLoopbackEnabled, int asrMode,
            InitialListener listener) {
        // A non-null mCurrentTag means init has run and release has not. The listener then gets
        // onInitialRepeat and nothing changes.
        if (mCurrentTag != null) {
            LogUtil.d(TAG, "init audio module failed. it is initialed before.");
            listener.onInitialRepeat();
            return;
        }

        // A missing context or looper resets the module through release before failure is
        // reported. The tag is still unset, so a later init can run.
        if (context == null || looper == null) {
            release();
            listener.onInitialFailed();
            return;
        }

        // The server-aligned time, kept as a string, marks the module as initialized until release
        // clears it.
        mCurrentTag = String.valueOf(TimeFormat.getServerTimeMillisByLocal());

        mUserId = userId;
        mRtcModule.setBGSVolume(bgsLevel);
        mRtcModule.setBGMVolume(bgmLevel);

        mAsrModule.updateVoiceRecognitionLanguage(asrMode);
        this.isUserOperateLoopbackEnabled = isUserOperateLoopbackEnabled;
        mContextReference = new WeakReference<>(context);
        mLooperReference = new WeakReference<>(looper);

        // 监听耳机状态广播
        mHeadsetStatusBroadcastReceiver.register(context);
        this.mInitialListener = listener;
        // If focus is refused, a loop asks again every mLoopInterval ms, but only while the audio
        // manager is in MODE_NORMAL. onAudioFocusGain stops the loop.
        if (mAudioFocusComponent.request()) {
            mDelayRequestAudioFocusLoopTask = null;
        } else {
            mDelayRequestAudioFocusLoopTask = () -> {
                AudioManager manager = mAudioFocusComponent.getAudioManager();
                if (manager != null && manager.getMode() == AudioManager.MODE_NORMAL) {
                    mAudioFocusComponent.request();
                }
            };

            mDaemonLoopThread.start(mDelayRequestAudioFocusLoopTask, mLoopInterval);
        }

        // Starts with no effect or BGM records before reporting success.
        clearPlayRecord();
        listener.onInitialSucceed();
    }

    void configuration(boolean autoCheck, VoiceChatRoomTrtcConfigEntity trtcConfigEntity,
            VoiceChatRoomAsrConfigEntity asrConfigEntity,
            VoiceChatRoomRtmpConfigEntity rtmpConfigEntity) {
        Context context = mContextReference == null ? null : mContextReference.get();
        Looper looper = mLooperReference == null ? null : mLooperReference.get();
        // Each config part is applied only when given, and the whole call is skipped if the
        // context or looper from init is gone.
        if (context != null && looper != null) {
            if (trtcConfigEntity != null) {
                mRtcModule.configuration(context, looper, String.valueOf(mUserId),
                        trtcConfigEntity.getAppId(), trtcConfigEntity.getUserSign(),
                        trtcConfigEntity.getLogLevel());
            }

            if (asrConfigEntity != null) {
                mAsrModule.init(context,
                        asrConfigEntity.getAppId(), asrConfigEntity.getSecretId(),
                        asrConfigEntity.getSecretKey(), asrConfigEntity.getToken());
            }

            if (rtmpConfigEntity != null) {
                AudioEngine.instance().setChatRoomParams(rtmpConfigEntity.getMaxDelay(),
                        rtmpConfigEntity.getReadCache());
                VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
                if (module != null) {
                    module.logRtmpConfig(rtmpConfigEntity.getMaxDelay(),
                            rtmpConfigEntity.getReadCache());
                }
            }
        }
    }

    void updateRtcConfig(int appId, String userSign) {
        Context context = mContextReference == null ? null : mContextReference.get();
        Looper looper = mLooperReference == null ? null : mLooperReference.get();
        if (context != null && looper != null) {
            // Reconfigures RTC with the new app id and signature and keeps the RTC module's
            // current log level.
            mRtcModule.configuration(context, looper, String.valueOf(mUserId), appId, userSign,
                    mRtcModule.getMLogLevel());
        }
    }

    void updateVoiceRecognitionLanguage(int language) {
        mAsrModule.updateVoiceRecognitionLanguage(language);
    }

    int provideVoiceRecognitionLanguage() {
        return mAsrModule.provideVoiceRecognitionLanguage();
    }

    void updateAsrCustomizationId(String customizationId) {
        mAsrModule.updateCustomizationId(customizationId);
    }

    /**
     * 刷新当前房间会话
     *
     * @param isPreviewMode
     * @param roomId
     * @param rtcRoomId
     * @param pullType
     * @param urlOfPullStream
     * @param customizationId
     */
    void refresh(boolean isPreviewMode, String roomId, String roomCode, String rtcRoomId, String pullType,
            String urlOfPullStream,
            String customizationId, boolean isAsrResultLogOpened, boolean isBgmOpened) {
        // A new room id resets the user's microphone and voice mode choices. It also turns effects
        // back on, notifying only if they were off, and takes the BGM switch from isBgmOpened
        // without a notification.
        if (!TextUtils.equals(roomId, mRoomId)) {
            mRoomId = roomId;
            mRoomCode = roomCode;

            mUserOperatedMicrophoneStatus = STATUS_OPEN;
            mUserOperateVoiceMode = 0;

            // 切换房间时恢复效果音开关
            if (!isUserOperateEffectEnabled) {
                isUserOperateEffectEnabled = true;
                refreshEffectStatus(false);
            }

            mBgmEffectStatus = isBgmOpened ? STATUS_OPEN : STATUS_CLOSE;
        }

        // A new RTC room id disconnects the old connection first. The new room is joined only when
        // an identity update or error retry runs the mode switch.
        if (!TextUtils.equals(rtcRoomId, mRtcRoomId)) {
            mRtcModule.disconnect(false);
            mRtcRoomId = rtcRoomId;
        }

        // 记录拉流类型，并更新isTrtcPullStream
        if (!TextUtils.equals(mPullType, pullType)) {
            mPullType = pullType;
            isTrtcPullStream = VoiceChatRoomConfig.isTrtcType(pullType);
        }

        // 记录rtmp的拉流地址
        if (!TextUtils.equals(urlOfPullStream, mUrlOfPullStream)) {
            mUrlOfPullStream = urlOfPullStream;
        }

        // Preview-card mute counts only in preview mode, so switching preview mode re-applies the
        // speaker state.
        if (this.isPreviewMode != isPreviewMode) {
            this.isPreviewMode = isPreviewMode;
            refreshSpeakerStatus(false);
        }

        updateAsrCustomizationId(customizationId);
        mAsrModule.updateAsrResultLogEnabled(isAsrResultLogOpened);
    }

    /**
     * The audience path depends on the pull type, so a change re-runs changeToAudience for
     * audience. Anchors keep their RTC connection.
     */
    void refreshPullType(String pullType) {
        // 记录拉流类型，并更新isTrtcPullStream
        if (!TextUtils.equals(mPullType, pullType)) {
            mPullType = pullType;
            isTrtcPullStream = VoiceChatRoomConfig.isTrtcType(pullType);
            if (!isAnchor) {
                changeToAudience();
            }
        }
    }

    void processRoomPlayModeChanged(boolean isBgmOperateEnabled) {
        // Turns effects back on, notifying only on a change, sets BGM from the new mode and clears
        // both voice modes to 0. Microphone subscribers are not told of the voice mode reset.
        isUserOperateEffectEnabled = true;
        refreshEffectStatus(false);

        setBgmEffectEnabled(isBgmOperateEnabled);

        mVoiceMode = 0;
        mUserOperateVoiceMode = 0;
    }

    /**
     * 刷新身份信息
     *
     * @param nextIdentity
     * @param isMicEnabled
     * @param isMicForbidden
     * @param isVoiceModeEnabled
     */
    void refreshIdentity(int nextIdentity, boolean isMicEnabled, boolean isMicForbidden,
            boolean isVoiceModeEnabled) {
        // Forced variant: the mode switch runs again even when the anchor flag does not change.
        innerUpdateIdentity(nextIdentity, true, isMicEnabled, isMicForbidden, isVoiceModeEnabled);
    }

    void updateIdentity(int nextIdentity, boolean isMicEnabled, boolean isMicForbidden,
            boolean isVoiceModeEnabled) {
        // Runs the mode switch only when the anchor flag changes; otherwise a new identity just
        // re-checks recognition.
        innerUpdateIdentity(nextIdentity, false, isMicEnabled, isMicForbidden, isVoiceModeEnabled);
    }

    void release() {
        // RTC is disconnected only in the modes that use it, while recognition is released in
        // both.
        if (isAnchor || isTrtcPullStream) {
            mRtcModule.disconnect(false);
            mAsrModule.release();
        } else {
            mAsrModule.release();
        }

        // The listener is cleared before the call, so a release started from onReleased does not
        // reach it again.
        InitialListener initialListener = mInitialListener;
        mInitialListener = null;
        if (initialListener != null) {
            initialListener.onReleased();
        }

        mAudioFocusComponent.abandon();

        // Stops the focus retry loop if init started one.
        mDaemonLoopThread.stop(mDelayRequestAudioFocusLoopTask);

        mRtcRoomId = null;
        // With the tag cleared, init can run again.
        mCurrentTag = null;
        mIdentity = -1;
        isUserOperateHostEffectEnabled = false;
        mHeadsetStatusBroadcastReceiver.unregister();

        clearPlayRecord();
        mEffectRecordRecyclerPool.clear();
    }

    /**
     * Leaves the current mode's audio path without a full release: RTC disconnects, or else the
     * engine's chat play is switched to no mode.
     */
    void leaveRoom() {
        if (isAnchor || isTrtcPullStream) {
            mRtcModule.disconnect(false);
        } else {
            AudioEngine.instance().changeLiveModeToNone(this);
        }
    }

    void checkAudioFocus() {
        // Asks for focus again only while muted by an earlier loss.
        if (this.isAudioFocusLossMute) {
            mAudioFocusComponent.request();
        }
    }

    void setPreviewCardMute(boolean isPreviewMute) {
        // Takes effect only while in preview mode; see refreshSpeakerStatus.
        this.isPreviewCardMute = isPreviewMute;
        refreshSpeakerStatus(false);
    }

    /**
     * Each add must be paired with removeMuteInterceptor, because the speaker stays muted while
     * the count is above zero.
     */
    void addMuteInterceptor() {
        this.mMuteInterceptors.incrementAndGet();
        refreshSpeakerStatus(false);
    }

    void removeMuteInterceptor() {
        this.mMuteInterceptors.decrementAndGet();
        refreshSpeakerStatus(false);
    }

    void addMuteRemoteAudioInterceptor() {
        // Mutes remote audio while the count is above zero. A result of 0 means the count had been
        // negative; it is then set to 1, so this call still holds one mute.
        int count = this.mMuteRemoteAudioInterceptors.incrementAndGet();
        if (count > 0) {
            if (mRtcConsole != null) {
                mRtcConsole.muteRemoteAudio(true);
            }
        } else if (count == 0) {
            this.mMuteRemoteAudioInterceptors.set(1);
            if (mRtcConsole != null) {
                mRtcConsole.muteRemoteAudio(true);
            }
        }
    }

    void removeMuteRemoteAudioInterceptor(int[] temps) {
        // Resumes remote audio when the count reaches 0, or when it would go below 0, which is
        // clamped back to 0. With two mutes held, the first remove leaves 1 and stays muted, and
        // the second resumes. After a resume, each id in temps is added to the audio blacklist
        // again.
        int count = this.mMuteRemoteAudioInterceptors.decrementAndGet();
        boolean resumeRemoteAudio = false;
        if (count < 0) {
            this.mMuteRemoteAudioInterceptors.set(0);
            if (mRtcConsole != null) {
                mRtcConsole.muteRemoteAudio(false);
                resumeRemoteAudio = true;
            }
        } else if (count == 0) {
            if (mRtcConsole != null) {
                mRtcConsole.muteRemoteAudio(false);
                resumeRemoteAudio = true;
            }
        }

        if (resumeRemoteAudio && temps != null && mRtcConsole != null) {
            for (int temp : temps) {
                mRtcConsole.syncAddAudioBlacklist(temp);
            }
        }
    }

    /**
     * Stores the seat microphone as open with the voice mode, and a user action also records the
     * user's choice. refreshMicrophoneState then applies and broadcasts the effective state, which
     * a game override can still change.
     */
    void openMicrophone(boolean executeByUserOperate, int voiceMode) {
        VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
        if (module != null) {
            module.logRtcSwitchMic(true, executeByUserOperate);
        }
        mMicrophoneStatus = STATUS_OPEN;
        mVoiceMode = voiceMode;

        if (executeByUserOperate) {
            mUserOperatedMicrophoneStatus = STATUS_OPEN;
            mUserOperateVoiceMode = voiceMode;
        }

        refreshMicrophoneState();
    }

    boolean onGameChangeVoiceMode(boolean microphoneEnabled, int voiceMode) {
        // Returns true when the game override changed the effective microphone state or voice
        // mode, so the caller knows whether to react.
        boolean oldStatus = isMicrophoneEnabled();
        int oldVoiceMode = getVoiceMode();

        mGameOperatedMicrophoneState = microphoneEnabled ? STATUS_OPEN : STATUS_CLOSE;
        mGameChangedVoiceMode = voiceMode;

        refreshMicrophoneState();

        return oldStatus != isMicrophoneEnabled() || oldVoiceMode != getVoiceMode();
    }

    boolean onGameRestoreVoiceMode() {
        // Drops the game override so the seat state rules again, and reports whether the effective
        // state or voice mode changed.
        boolean oldStatus = isMicrophoneEnabled();
        int oldVoiceMode = getVoiceMode();

        mGameOperatedMicrophoneState = STATUS_NONE;
        refreshMicrophoneState();

        return oldStatus != isMicrophoneEnabled() || oldVoiceMode != getVoiceMode();
    }

    /**
     * An open game override wins unless the seat is forbidden, a closed override always wins, and
     * with no override the seat decides. Game STATUS_OPEN with seat STATUS_CLOSE gives true, while
     * game STATUS_OPEN with seat STATUS_FORBIDDEN gives false. STATUS_NONE with seat STATUS_OPEN
     * gives true, and game STATUS_CLOSE with seat STATUS_OPEN gives false.
     */
    boolean isMicrophoneEnabled() {
        return (mGameOperatedMicrophoneState == STATUS_OPEN && mMicrophoneStatus != STATUS_FORBIDDEN)
                || (mGameOperatedMicrophoneState != STATUS_CLOSE
                && mMicrophoneStatus == STATUS_OPEN);
    }

    boolean isUserOperateMicrophoneEnabled() {
        return mUserOperatedMicrophoneStatus == STATUS_OPEN;
    }

    int getVoiceMode() {
        // Game voice mode while a game override is active, otherwise the seat voice mode.
        return mGameOperatedMicrophoneState == STATUS_NONE ? mVoiceMode : mGameChangedVoiceMode;
    }

    public int getUserOperatedVoiceMode() {
        return mUserOperateVoiceMode;
    }

    void closeMicrophone(boolean executeByUserOperate, int voiceMode, boolean forbidden) {
        VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
        if (module != null) {
            module.logRtcSwitchMic(false, executeByUserOperate);
        }

        // Forbidden puts the seat in STATUS_FORBIDDEN, which also stops an open game override from
        // turning the microphone on.
        mMicrophoneStatus = forbidden ? STATUS_FORBIDDEN : STATUS_CLOSE;
        mVoiceMode = voiceMode;

        if (executeByUserOperate) {
            mUserOperatedMicrophoneStatus = STATUS_CLOSE;
            mUserOperateVoiceMode = voiceMode;
        }

        refreshMicrophoneState();
    }

    /**
     * Applies the change to the speaker; unlike closeSpeaker it sends no subscriber notification.
     */
    void openSpeaker() {
        if (!isSpeakerEnabled) {
            isSpeakerEnabled = true;
            refreshSpeakerStatus(false);
        }
    }

    /**
     * Applies the change, then tells every subscriber the speaker is off.
     */
    void closeSpeaker() {
        if (isSpeakerEnabled) {
            isSpeakerEnabled = false;
            refreshSpeakerStatus(false);
            for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                    .hasNext(); ) {
                VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onSpeakerStatusChanged(isSpeakerEnabled);
            }
        }
    }

    boolean isWiredHeadsetConnected() {
        return isWiredHeadsetConnected;
    }

    boolean isWiredHeadsetUsing() {
        return isWiredHeadsetUsing;
    }

    boolean isWirelessHeadsetConnected() {
        return isWirelessHeadsetConnected;
    }

    boolean isWirelessHeadsetUsing() {
        return isWirelessHeadsetUsing;
    }

    boolean isLoopbackEnabled() {
        return isLoopbackEnabled;
    }

    boolean isUserOperateLoopbackEnabled() {
        return isUserOperateLoopbackEnabled;
    }

    /**
     * Records the user's wish. Loopback is only actually on with a wired headset in use and in
     * anchor mode; see refreshLoopbackStatus.
     */
    void openLoopback() {
        if (!isUserOperateLoopbackEnabled) {
            isUserOperateLoopbackEnabled = true;
            refreshLoopbackStatus(false);
        }
    }

    void closeLoopback() {
        if (isUserOperateLoopbackEnabled) {
            isUserOperateLoopbackEnabled = false;
            refreshLoopbackStatus(false);
        }
    }

    /**
     * Blacklist calls are ignored while no RTC console exists.
     */
    void addToBlacklist(int userId) {
        if (mRtcConsole != null) {
            mRtcConsole.addAudioBlacklist(userId);
        }
    }

    void removeFromBlacklist(int userId) {
        if (mRtcConsole != null) {
            mRtcConsole.removeAudioBlacklist(userId);
        }
    }

    /**
     * With notifyResult false no callback is installed, so recognition runs without its results or
     * start events reaching this module. Subscribers are told of the start only if recognition
     * actually started.
     */
    void openRecognition(boolean notifyResult) {
        this.isRecognitionEnabled = true;
        this.mAsrModule.setCallback(notifyResult ? this.mAsrCallback : null);
        if (refreshRecognitionStatus()) {
            for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                    .hasNext(); ) {
                VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onVoiceRecognitionStarted();
            }
        }
    }

    /**
     * Removes the callback so later results and errors are not delivered, then stops recognition.
     */
    void closeRecognition() {
        this.isRecognitionEnabled = false;
        this.mAsrModule.setCallback(null);
        refreshRecognitionStatus();
    }

    /**
     * Stops recognition and starts it again if conditions allow, with the module callback
     * installed either way.
     */
    void resetRecognition() {
        isRecognitionEnabled = true;
        mAsrModule.setCallback(mAsrCallback);
        mAsrModule.stop();
        refreshRecognitionStatus();
    }

    /**
     * The refresh is forced so subscribers hear of the change even when focus loss keeps the
     * effective value the same.
     */
    void setUserOperateEffectEnabled(boolean userOperateEffectEnabled) {
        if (isUserOperateEffectEnabled != userOperateEffectEnabled) {
            isUserOperateEffectEnabled = userOperateEffectEnabled;
            refreshEffectStatus(true);
        }
    }

    void setBgmEffectEnabled(boolean isOpen) {
        // Stores the raw choice and forces a notification with the effective value.
        final int status = isOpen ? STATUS_OPEN : STATUS_CLOSE;
        if (mBgmEffectStatus != status) {
            mBgmEffectStatus = status;
            refreshBgmEffectStatus(true);
        }
    }

    /**
     * Effects count as on only with the user switch on and audio focus held.
     */
    boolean isEffectEnabled() {
        return isUserOperateEffectEnabled && !isAudioFocusLossMute;
    }

    boolean isBgmEffectEnabled() {
        return mBgmEffectStatus == STATUS_OPEN && !isAudioFocusLossMute;
    }

    boolean isUserOperateEffectEnabled() {
        return isUserOperateEffectEnabled;
    }

    /**
     * Notifies subscribers only when the value changes; release puts it back to false.
     */
    void setUserOperateHostEffectEnabled(boolean enabled) {
        if (isUserOperateHostEffectEnabled != enabled) {
            isUserOperateHostEffectEnabled = enabled;
            for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                    .hasNext(); ) {
                VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onReceivedHostEffectStatusChanged(enabled);
            }
        }
    }

    /**
     * Recognition may now follow or ignore the microphone, so whether it should run is worked out
     * again.
     */
    void setRecognitionIgnoreMicrophoneStatus(boolean ignore) {
        if (isRecognitionIgnoreMicrophoneStatus != ignore) {
            isRecognitionIgnoreMicrophoneStatus = ignore;
            refreshRecognitionStatus();
        }
    }

    boolean isHostEffectEnabled() {
        return isUserOperateHostEffectEnabled;
    }

    /**
     * Plays the entity's local file when it exists and records the use either way, so a missing
     * file still counts. Returns whether playback started.
     */
    boolean playBGS(CompereBGSEntity bgs) {
        boolean success = false;
        final File localFile = bgs.localFile;
        if (localFile != null && localFile.exists()) {
            success = mRtcModule.startPlayHostEffectMusic(localFile.getAbsolutePath());
        }
        recordRoomCompereBGSUsed(bgs);
        return success;
    }

    void setBGSVolume(int volume) {
        mRtcModule.setBGSVolume(volume);
    }

    int getBGSCurrentVolume() {
        return mRtcModule.getBGSCurrentVolume();
    }

    int getBGSDefaultVolume() {
        return mRtcModule.getBGSDefaultVolume();
    }

    int getBGSMaxVolume() {
        return mRtcModule.getBGSMaxVolume();
    }

    void reduceLocalAudioVolume(boolean reducedVolume) {
        if (mRtcConsole != null) {
            mRtcConsole.reduceLocalAudioVolume(reducedVolume);
        }
    }

    void sendCustomCmdMsg(int cmd, byte[] data) {
        mRtcModule.sendCustomCmdMsgAsync(cmd, data);
    }

    void sendOrUpdateSingleInstanceCustomCmdMsgAsync(int cmd, byte[] pack) {
        mRtcModule.sendOrUpdateSingleInstanceCustomCmdMsgAsync(cmd, pack);
    }

    /**
     * Does nothing while BGM is off. A temp play runs without a listener or record. Otherwise a
     * new id is played and stored with whether it started, a paused id is resumed, and an id
     * already playing is left alone.
     */
    void playSelfBGM(int audioId, String localFile, boolean loop, boolean temp) {
        if (isBgmEffectEnabled()) {
            if (temp) {
                mRtcModule.playSelfAudio(audioId, localFile, loop, null);
            } else {
                if (mPlayingBGM.indexOfKey(audioId) < 0) {
                    mPlayingBGM.put(audioId,
                            mRtcModule.playSelfAudio(audioId, localFile, loop, mPlayListener));
                } else if (!mPlayingBGM.get(audioId)) {
                    mRtcModule.resumeSelfAudio(audioId);
                    mPlayingBGM.put(audioId, true);
                }
            }
        }
    }

    void setSelfBGMVolume(int audioId, int value) {
        mRtcModule.setSelfAudioVolume(audioId, value);
    }

    void pauseSelfBGM(int audioId) {
        // Only an id marked playing is paused; an id not in the map reads as false and is skipped.
        if (mPlayingBGM.get(audioId)) {
            mRtcModule.pauseSelfAudio(audioId);
            mPlayingBGM.put(audioId, false);
        }
    }

    void resumeSelfBGM(int audioId) {
        // Resumes only while BGM is on and the id is not marked playing, then marks it playing.
        if (isBgmEffectEnabled() && !mPlayingBGM.get(audioId)) {
            mRtcModule.resumeSelfAudio(audioId);
            mPlayingBGM.put(audioId, true);
        }
    }

    /**
     * Stops the id and forgets it, whether it was playing or paused.
     */
    void stopSelfBGM(int audioId) {
        mRtcModule.stopSelfAudio(audioId);
        mPlayingBGM.delete(audioId);
    }

    void setEffectVolume(int audioId, int volume) {
        mRtcModule.setSelfAudioVolume(audioId, volume);
    }

    /**
     * Does nothing while effects are off, and a temp non-looping effect plays once without a
     * record. An id still in mOncePlayEffect is resumed. Otherwise the effect starts and, only if
     * it started, is recorded as once or looping.
     */
    void playEffect(int audioId, String localFile, boolean loop, boolean temp) {
        if (isEffectEnabled()) {
            if (temp && !loop) {
                mRtcModule.playSelfAudio(audioId, localFile, false, null);
                return;
            }

            if (mOncePlayEffect.get(audioId)!=null) {
                mRtcModule.resumeSelfAudio(audioId);
            } else {
                if (mRtcModule.playSelfAudio(audioId, localFile, loop, mPlayListener)) {
                    EffectRecord record = provideEffectRecord(audioId, localFile);
                    if (loop) {
                        mInfinitePlayEffect.put(audioId, record);
                    } else {
                        mOncePlayEffect.put(audioId, record);
                    }
                }
            }
        }
    }

    void stopAllEffect() {
        {
            // Ids are copied out first because stopEffect deletes from the array being walked.
            // Once effects lose their records here.
            int size = mOncePlayEffect.size();
            int[] tempIds = new int[size];
            for (int i = 0; i < size; i++) {
                tempIds[i] = mOncePlayEffect.keyAt(i);
            }

            for (int i = 0; i < size; i++) {
                stopEffect(tempIds[i], true);
            }
        }

        {
            int size = mInfinitePlayEffect.size();
            int[] tempIds = new int[size];
            for (int i = 0; i < size; i++) {
                tempIds[i] = mInfinitePlayEffect.keyAt(i);
            }

            for (int i = 0; i < size; i++) {
                // Looping effects are stopped but keep their records, so refreshEffectStatus can
                // start them again.
                stopEffect(tempIds[i], false);
            }
        }
    }

    void stopEffect(int audioId) {
        stopEffect(audioId, true);
    }

    /**
     * Stops the id on the RTC side, and with removeRecord also drops it from both record arrays.
     */
    void stopEffect(int audioId, boolean removeRecord) {
        mRtcModule.stopSelfAudio(audioId);

        if (removeRecord) {
            if (mOncePlayEffect.get(audioId)!=null) {
                mOncePlayEffect.delete(audioId);
            }

            if (mInfinitePlayEffect.get(audioId)!=null) {
                mInfinitePlayEffect.delete(audioId);
            }
        }
    }

    /**
     * Relays the URL player's start and completion to the subscriber, for this id only. Error code
     * 0 maps to onStart or onComplete, and any other code to onError.
     */
    void playUrlAudio(int audioId, String urlAudio, long maxDuration, TRTCAudioPlaySubscriber subscriber) {
        mRtcModule.playUrlAudio(audioId, urlAudio, maxDuration, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int id, int errorCode) {
                if (subscriber != null && audioId == id) {
                    if (errorCode == 0) {
                        subscriber.onStart();
                    } else {
                        subscriber.onError();
                    }
                }
            }

            @Override
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {
                // no monitor
            }

            @Override
            public void onComplete(int id, int errorCode) {
                if (subscriber != null && audioId == id) {
                    if (errorCode == 0) {
                        subscriber.onComplete();
                    } else {
                        subscriber.onError();
                    }
                }
            }
        });
    }

    void stopUrlAudio(int audioId) {
        mRtcModule.stopUrlAudio(audioId);
    }

    /**
     * Once effects are forgotten without a stop call. BGM ids are stopped only if marked playing,
     * and paused ones are just dropped; looping effects are stopped and dropped.
     */
    private void clearPlayRecord() {
        mOncePlayEffect.clear();

        {
            for (int i = 0; i < mPlayingBGM.size(); i++) {
                int key = mPlayingBGM.keyAt(i);
                if (mPlayingBGM.valueAt(i)) {
                    mRtcModule.stopSelfAudio(key);
                }
            }
            mPlayingBGM.clear();
        }

        {
            for (int i = 0; i < mInfinitePlayEffect.size(); i++) {
                int key = mInfinitePlayEffect.keyAt(i);
                mRtcModule.stopSelfAudio(key);
            }
            mInfinitePlayEffect.clear();
        }
    }

    /**
     * Guards writes of mCurrentPlayBgMusic; reads for statistics take a snapshot without the lock.
     */
    private final ReentrantLock mBgMusicLock = new ReentrantLock();
    /**
     * Accompaniment now playing as BGM. playBGM sets it, and it is cleared when playback stops,
     * fails to start or completes.
     */
    private AccompanyInfo mCurrentPlayBgMusic;
    private final AccompanyStatisticsModule mAccompanyStatisticsModule;
    /**
     * BGM player observer that onConnected attaches to the RTC module.
     */
    private final TXAudioEffectManager.TXMusicPlayObserver mTxMusicPlayObserver = new TXAudioEffectManager.TXMusicPlayObserver() {
        @Override
        public void onStart(int audioId, int errorCode) {
            // A non-zero start error code ends the track at once. Subscribers are told it did not
            // finish, and the stop is recorded as an error.
            if (errorCode != 0) {
                for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                        .hasNext(); ) {
                    VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    subscriber.onBgMusicPlayFinish(false);
                }

                // The track is copied before being cleared so its statistics can still be written.
                AccompanyInfo temp = mCurrentPlayBgMusic;
                mBgMusicLock.lock();
                try {
                    mCurrentPlayBgMusic = null;
                } finally {
                    mBgMusicLock.unlock();
                }

                if (temp != null) {
                    mAccompanyStatisticsModule.recordAccompanyStopped(
                            "7",
                            temp.getBeatId(),
                            temp.getPartyRelationImportBeatId(),
                            mRoomId, "", "error");
                }
            } else {
                // A clean start is recorded only when a track is set.
                AccompanyInfo temp = mCurrentPlayBgMusic;
                if (temp != null) {
                    mAccompanyStatisticsModule.recordAccompanyStarted(
                            "7",
                            temp.getBeatId(),
                            temp.getPartyRelationImportBeatId());
                }
            }

        }

        @Override
        public void onPlayProgress(int audioId, long curPtsMS, long durationMS) {
            // no monitor
        }

        @Override
        public void onComplete(int audioId, int errorCode) {
            for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                    .hasNext(); ) {
                VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                // Completion is reported as successful only for error code 0.
                subscriber.onBgMusicPlayFinish(errorCode == 0);
            }

            // Completion is recorded with the cycle trigger whether or not the error code was 0.
            AccompanyInfo temp = mCurrentPlayBgMusic;
            if (temp != null) {
                mAccompanyStatisticsModule.recordAccompanyStopped(
                        "7",
                        temp.getBeatId(),
                        temp.getPartyRelationImportBeatId(),
                        mRoomId, "", "cycle");
            }

            mBgMusicLock.lock();
            try {
                mCurrentPlayBgMusic = null;
            } finally {
                mBgMusicLock.unlock();
            }
        }
    };

    /**
     * Stream engine listener; changeToAudience installs it for engine playback and the switch to
     * RTC removes it.
     */
    private final NativeProcessManager.StreamNotifyListener mAudioEngineStreamNotifyListener = new NativeProcessManager.StreamNotifyListener() {
        @Override
        public void streamStatusNotify(NativeProcessManager.MCLiveStreamType type, NativeProcessManager.MCLiveStreamStatus status, int reconnectedCount) {
            boolean connectSuccess = status == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectSuccess;
            boolean connectFail =
                    status == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectFail;

            // A connecting status counts as an outage only after the first success, so the initial
            // connect is not reported as one, while a failure always counts. Connecting, success,
            // connecting gives subscribers a reconnect and then a disconnect.
            boolean notifyReconnect = (status == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnecting
                    && hasRtmpDoneFirstConnect)
                    || connectFail;
            if (connectSuccess || notifyReconnect) {
                if (connectSuccess) {
                    // The first success re-applies the speaker mute to the play engine now that
                    // the stream is up.
                    if (!hasRtmpDoneFirstConnect) {
                        refreshSpeakerStatus(true);
                    }
                    hasRtmpDoneFirstConnect = true;
                }

                {
                    VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
                    if (module != null) {
                        if (connectSuccess) {
                            module.logStreamReconnected();
                        } else if (connectFail) {
                            module.logStreamDisconnected();
                        } else {
                            module.logStreamReconnecting();
                        }
                    }
                }

                for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                        .hasNext(); ) {
                    VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    } else {
                        if (connectSuccess) {
                            subscriber.onAudioStreamReconnected();
                        } else if (notifyReconnect) {
                            subscriber.onAudioStreamDisconnected();
                        }
                    }
                }

                if (connectSuccess) {
                    InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
                    if (subscriber != null) {
                        subscriber.onRtmpReconnected();
                    }
                }
            }
        }

        @Override
        public void streamIPNotify(NativeProcessManager.MCLiveStreamType type, String ip, int port) {
            VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
            if (module != null) {
                module.logRtmpIpChanged(ip);
            }
        }

        @Override
        public void streamDNSNotify(NativeProcessManager.MCLiveStreamType type, String localIP, String remoteIP) {
            VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
            if (module != null) {
                module.logRtmpDnsResolution(localIP, remoteIP);
            }
        }

        @Override
        public void streamBufferDropNotify(NativeProcessManager.MCLiveStreamType type, int dropNum, int time) {
            VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
            if (module != null) {
                module.logRtmpDataDropped(dropNum, time);
            }
        }

        @Override
        public void streamMsgNotify(byte[][] users) {
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                subscriber.onDoodleStreamMsgNotify(users);
            }
        }

        @Override
        public void streamInteractChangedNotify(int interactUserId, int interactTime) {
            // no monitor
        }

        @Override
        public void streamPlayerNotify(int playerId, int state, int status) {
            // no monitor
        }

        @Override
        public void streamSingerChangedNotify(int singerId, int userId, int nickNameLen, int pictureUrlLen) {
            // no monitor
        }

        @Override
        public void streamDuetInfoNotify(int curSongID, int switchType, int sampleRate, boolean isDuetSing, int volume, int volAcc) {
            // no monitor
        }

        @Override
        public void streamMicChangedNotify(int userId, int micStatus) {
            // no monitor
        }

        @Override
        public void streamInfoNotify(int customDataIndex, int customDataUserId, int customDataValueLen, int needSubmitRank) {
            // no monitor
        }

        @Override
        public void streamRemotePushEndNotify(int userId, AudioEngine.MCLiveMode mode) {
            // no monitor
        }

        @Override
        public void streamChatNotify(int userId, boolean validVolume, boolean isRealSpeaking) {
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                subscriber.onUserSpeakingStatusChanged(userId, isRealSpeaking);
            }
        }

        @Override
        public void streamGuessPlayerNotify(int index, boolean isAnswer, boolean isPlaying) {
        }
    };

    /**
     * Focus loss mutes the speaker and reports effects and BGM as off, which stops running
     * effects. Regaining focus undoes this and stops the retry loop; the temp and affect flags are
     * not used.
     */
    private final AudioFocusComponent.AudioFocusListener mAudioFocusListener = new AudioFocusComponent.AudioFocusListener() {
        @Override
        public void onAudioFocusGain(boolean temp, boolean affect) {
            mDaemonLoopThread.stop(mDelayRequestAudioFocusLoopTask);

            isAudioFocusLossMute = false;
            refreshSpeakerStatus(false);
            refreshEffectStatus(false);
            refreshBgmEffectStatus(false);
            refreshFocusStatusChanged(true);
        }

        @Override
        public void onAudioFocusLoss(boolean temp, boolean affect) {
            isAudioFocusLossMute = true;
            refreshSpeakerStatus(false);
            refreshEffectStatus(false);
            refreshBgmEffectStatus(false);
            refreshFocusStatusChanged(false);
        }
    };

    /**
     * Observer for tracked effects and BGM. Only a completion with error code 0 removes a once
     * effect, so the next playEffect for that id starts it anew instead of resuming.
     */
    private final TXAudioEffectManager.TXMusicPlayObserver mPlayListener = new TXAudioEffectManager.TXMusicPlayObserver() {
        @Override
        public void onStart(int audioId, int errorCode) {
        }

        @Override
        public void onPlayProgress(int audioId, long curPtsMS, long durationMS) {
            // no monitor
        }

        @Override
        public void onComplete(int audioId, int errorCode) {
            if (errorCode == 0) {
                mOncePlayEffect.delete(audioId);
            }
        }
    };

    /**
     * 记录使用次数
     *
     * @param bgs
     */
    void recordRoomCompereBGSUsed(CompereBGSEntity bgs) {
        // Counts uses per effect id; playing effect 5 twice and effect 8 once leaves {5: 2, 8: 1}.
        if (bgs == null) {
            return;
        }

        SparseArray<Integer> map = usedCompereBGSMap;
        if (map == null) {
            map = (usedCompereBGSMap = new SparseArray<>());
        }

        Integer times = map.get(bgs.getEffectId());
        map.put(bgs.getEffectId(), (times == null ? 0 : times) + 1);
    }

    /**
     * 记录使用次数
     *
     * @param category
     */
    void recordRoomCompereBGSCategoryClicked(CompereBGSCategoryEntity category) {
        // Clicks on the favorites category are not counted.
        if (category == null || category.isFavoritesCategory) {
            return;
        }

        SparseArray<Integer> map = usedCompereBGSCategoriesMap;
        if (map == null) {
            map = (usedCompereBGSCategoriesMap = new SparseArray<>());
        }

        Integer times = map.get(category.getClassifyId());
        map.put(category.getClassifyId(), (times == null ? 0 : times) + 1);
    }

    /**
     * Hands over both count maps and resets them, so each call returns counts since the previous
     * one. Either map may be null when nothing was recorded.
     */
    CompereBGSUsedStatisticsEntity provideCompereBGSStatistics() {
        SparseArray<Integer> categoriesMap = usedCompereBGSCategoriesMap;
        usedCompereBGSCategoriesMap = null;

        SparseArray<Integer> usedMap = usedCompereBGSMap;
        usedCompereBGSMap = null;

        return new CompereBGSUsedStatisticsEntity(categoriesMap, usedMap);
    }

    /**
     * A track still set is recorded as stopped with the change trigger before the new one replaces
     * it. The path is picked by findCompereBGMLocalAudioPath.
     */
    void playBGM(AccompanyInfo musicInfo) {
        AccompanyInfo old = mCurrentPlayBgMusic;
        if (old != null) {
            mAccompanyStatisticsModule.recordAccompanyStopped(
                    "7",
                    old.getBeatId(),
                    old.getPartyRelationImportBeatId(),
                    mRoomId, "", "change");
        }

        mBgMusicLock.lock();
        try {
            mCurrentPlayBgMusic = musicInfo;
        } finally {
            mBgMusicLock.unlock();
        }

        String localPath = findCompereBGMLocalAudioPath(musicInfo);
        mRtcModule.playBGM(localPath);
    }

    /**
     * Tries the default local audio, then the High, Normal and Old variants in that order. A null
     * info gives an empty string, and the result can still be null or empty when no variant
     * exists.
     */
    private String findCompereBGMLocalAudioPath(AccompanyInfo info) {
        String localPath;
        if (info == null) {
            return "";
        }

        localPath = info.getLocAudio();
        if (localPath == null || localPath.length() <= 0) {
            localPath = info.getLocAudio(AccompanyUtils.AccompanyAudioType.High);
            if (localPath == null || localPath.length() <= 0) {
                localPath = info.getLocAudio(AccompanyUtils.AccompanyAudioType.Normal);
                if (localPath == null || localPath.length() <= 0) {
                    localPath = info.getLocAudio(AccompanyUtils.AccompanyAudioType.Old);
                }
            }
        }

        return localPath;
    }

    void setBGMVolume(int volume) {
        mRtcModule.setBGMVolume(volume);
    }

    int getBGMCurrentVolume() {
        return mRtcModule.getBGMCurrentVolume();
    }

    int getBGMDefaultVolume() {
        return mRtcModule.getBGMDefaultVolume();
    }

    int getBGMMaxVolume() {
        return mRtcModule.getBGMMaxVolume();
    }

    /**
     * Pause and resume are recorded in statistics only while a track is set.
     */
    public void pauseBGM() {
        mRtcModule.pauseBGM();
        if (mCurrentPlayBgMusic != null) {
            mAccompanyStatisticsModule.recordAccompanyPaused(
                    "7",
                    mCurrentPlayBgMusic.getBeatId(),
                    mCurrentPlayBgMusic.getPartyRelationImportBeatId());
        }
    }

    public void resumeBGM() {
        mRtcModule.resumeBGM();
        if (mCurrentPlayBgMusic != null) {
            mAccompanyStatisticsModule.recordAccompanyResumed(
                    "7",
                    mCurrentPlayBgMusic.getBeatId(),
                    mCurrentPlayBgMusic.getPartyRelationImportBeatId());
        }
    }

    /**
     * Under the lock, clears the current track, records the stop with the caller's trigger and
     * marks it not playing. It then posts event 36 with the old track, which may be null.
     */
    void stopBGM(@AccompanyStatisticsModule.Trigger String trigger) {
        mRtcModule.stopBGM();
        mBgMusicLock.lock();
        try {
            AccompanyInfo old = mCurrentPlayBgMusic;
            mCurrentPlayBgMusic = null;
            if (old != null) {
                mAccompanyStatisticsModule.recordAccompanyStopped(
                        "7",
                        old.getBeatId(),
                        old.getPartyRelationImportBeatId(),
                        mRoomId, "", trigger);
                old.setPlaying(false);
            }
            EventProxy.notifyEvent(36, old);
        } finally {
            mBgMusicLock.unlock();
        }
    }

    /**
     * Anchor mode needs an anchor identity and no preview mode. When the anchor flag changes, or
     * force is set, the microphone and voice mode arguments are read only for anchors, then the
     * mode switch runs. Otherwise a bare identity change only re-checks recognition, since the
     * inner subscriber decides whether the identity may recognise speech.
     */
    private void innerUpdateIdentity(int nextIdentity, boolean force, boolean isMicrophoneEnabled,
            boolean isMicrophoneForbidden, boolean isVoiceModeEnabled) {
        int previousIdentity = this.mIdentity;
        this.mIdentity = nextIdentity;

        boolean nextAnchorMark = VoiceChatRoomConfig.isAnchorIdentity(nextIdentity)
                && !this.isPreviewMode;
        if (this.isAnchor != nextAnchorMark || force) {
            this.isAnchor = nextAnchorMark;
            if (nextAnchorMark) {
                mMicrophoneStatus = isMicrophoneEnabled ? STATUS_OPEN
                        : (isMicrophoneForbidden ? STATUS_FORBIDDEN : STATUS_CLOSE);
                mVoiceMode = isVoiceModeEnabled ? 1 : 0;
            }

            // mSpeakerStatus is set from the user switch alone here; the next speaker refresh
            // applies the interceptors, focus and preview mute.
            mSpeakerStatus = isSpeakerEnabled ? STATUS_OPEN : STATUS_CLOSE;
            if (nextAnchorMark) {
                changeToAnchor();
            } else {
                changeToAudience();
            }
        } else if (previousIdentity != this.mIdentity) {
            refreshRecognitionStatus();
        }
    }

    /**
     * Stops engine playback and its listener first, then connects RTC as anchor. isSelfSpeaking is
     * cleared until new speaking reports arrive.
     */
    private void changeToAnchor() {
        NativeProcessManager.getInstance().setStreamNotifyListener(null);
        VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
        if (module != null) {
            module.logRtmpStopPull();
        }
        AudioEngine.instance().changeLiveModeToNone(this);
        isSelfSpeaking = false;
        mRtcModule.connect(mRtcRoomId, true, mRtcCallback);
    }

    /**
     * An RTC-type pull joins RTC as audience. Otherwise RTC is dropped and the engine plays the
     * stream address with this module's listener, with hasRtmpDoneFirstConnect reset so the first
     * connect is not reported as a reconnect.
     */
    private void changeToAudience() {
        if (isTrtcPullStream) {
            NativeProcessManager.getInstance().setStreamNotifyListener(null);
            AudioEngine.instance().changeLiveModeToNone(this);
            mRtcModule.connect(mRtcRoomId, false, mRtcCallback);
        } else {
            mRtcModule.disconnect(true);

            hasRtmpDoneFirstConnect = false;
            VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
            if (module != null) {
                module.logRtmpStartPull(mUrlOfPullStream);
            }
            AudioEngine.instance().changeLiveModeToChatPlay(this, mUrlOfPullStream);
            NativeProcessManager.getInstance().setStreamNotifyListener(mAudioEngineStreamNotifyListener);
        }

        refreshRecognitionStatus();
        // 模式切换时，强制上报
        VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
        if (module != null) {
            module.report();
        }

    }

    /**
     * Sets loopback volume to 100 or 0 to match the effective microphone state, and tells
     * subscribers that state and whether voice mode is 1. Recognition is re-checked only when it
     * follows the microphone.
     */
    private void refreshMicrophoneState() {
        boolean isMicrophoneEnabled = isMicrophoneEnabled();
        int voiceMode = mGameOperatedMicrophoneState == STATUS_NONE ? mVoiceMode : mGameChangedVoiceMode;

        RtcConsole consol = mRtcConsole;
        if (isMicrophoneEnabled) {
            if (consol != null) {
                consol.setLoopbackVolume(100);
            }
        } else {
            if (consol != null) {
                consol.setLoopbackVolume(0);
            }
        }

        for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                .hasNext(); ) {
            VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onMicrophoneStatusChanged(isMicrophoneEnabled, voiceMode == 1);
        }


        if (!isRecognitionIgnoreMicrophoneStatus) {
            refreshRecognitionStatus();
        }
    }

    /**
     * Acts when the effective value differs from the last status or force is set. Enabling plays
     * every recorded looping effect again, and disabling stops all effects.
     */
    private void refreshEffectStatus(boolean force) {
        boolean value = isEffectEnabled();
        final int status = value ? STATUS_OPEN : STATUS_CLOSE;
        if (status != mEffectStatus || force) {
            mEffectStatus = status;
            for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                    .hasNext(); ) {
                VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onEffectStatusChanged(value, isUserOperateEffectEnabled);
            }

            if (value) {
                {
                    final int size = mInfinitePlayEffect.size();
                    // Records are copied out because playEffect writes back into
                    // mInfinitePlayEffect while they are being replayed.
                    EffectRecord[] temp = new EffectRecord[size];
                    for (int i = 0; i < size; i++) {
                        temp[i] = mInfinitePlayEffect.valueAt(i);
                    }

                    for (int i = 0; i < size; i++) {
                        final EffectRecord record = temp[i];
                        playEffect(record.id, record.path, true, false);
                    }
                }
            } else {
                stopAllEffect();
            }
        }
    }

    /**
     * The last notified status tracks the effective value, focus included. setBgmEffectEnabled writes the
     * raw choice first and forces this refresh.
     */
    private void refreshBgmEffectStatus(boolean force) {
        boolean value = isBgmEffectEnabled();
        final int status = value ? STATUS_OPEN : STATUS_CLOSE;
        if (status != mBgmEffectNotifiedStatus || force) {
            mBgmEffectNotifiedStatus = status;
            for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onBgmEffectStatusChanged(value);
            }
        }
    }

    /**
     * Tells subscribers focus was gained or lost, after the speaker, effect and BGM refreshes have
     * run.
     */
    private void refreshFocusStatusChanged(boolean focused) {
        for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                .hasNext(); ) {
            VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onAudioFocusStatusChanged(focused);
        }
    }

    /**
     * Muted when the user switch is off, any mute interceptor is held, focus is lost, or the
     * preview card is muted in preview mode. With the speaker on and one interceptor held, the
     * status is STATUS_CLOSE. In RTC modes the status is stored only once a console takes it, so a
     * later call retries; in engine mode it is applied and logged at once.
     */
    private void refreshSpeakerStatus(boolean force) {
        final boolean isSpeakerEnabled = this.isSpeakerEnabled;
        final boolean muted =
                !isSpeakerEnabled || mMuteInterceptors.intValue() > 0 || isAudioFocusLossMute
                        || (isPreviewCardMute && isPreviewMode);

        int status = muted ? STATUS_CLOSE : STATUS_OPEN;
        if (mSpeakerStatus != status || force) {
            if (isAnchor || isTrtcPullStream) {
                RtcConsole temp = mRtcConsole;
                if (temp != null) {
                    mSpeakerStatus = status;
                    if (muted) {
                        temp.closeSpeaker();
                    } else {
                        temp.openSpeaker();
                    }
                }
            } else {
                mSpeakerStatus = status;
                AudioEngine.instance().playEngine().setMute(muted);
                VoiceChatRoomLogModule module = VoiceChatRoomLogModule.instance();
                if (module != null) {
                    module.logRtmpMute(muted);
                }
            }
        }
    }

    /**
     * Loopback is on only with the user's wish, a wired headset in use and anchor mode. The flag
     * is always updated, but it reaches the console and subscribers only when a console exists,
     * and only then is true returned.
     */
    private boolean refreshLoopbackStatus(boolean force) {
        boolean shouldEnable = isUserOperateLoopbackEnabled && isWiredHeadsetUsing && isAnchor;
        if (!force && shouldEnable == isLoopbackEnabled) {
            return false;
        }

        isLoopbackEnabled = shouldEnable;
        RtcConsole temp = mRtcConsole;
        if (temp != null) {
            if (shouldEnable) {
                temp.openLoopback();
            } else {
                temp.closeLoopback();
            }

            for (Iterator<VoiceChatRoomAudioModuleSubscriber> iterator = mSubscribers.iterator(); iterator
                    .hasNext(); ) {
                VoiceChatRoomAudioModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onLoopbackStatusChanged(shouldEnable, isWiredHeadsetUsing());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops recognition when the microphone is off and not ignored, when recognition is disabled,
     * or when no inner subscriber exists or its identity may not recognise speech. Otherwise it
     * starts recognition and returns true.
     */
    private boolean refreshRecognitionStatus() {
        boolean recognitionStarted = false;
        InnerModuleSubscriber temp = mInnerModuleSubscriber;
        if ((!isRecognitionIgnoreMicrophoneStatus && !isMicrophoneEnabled()) || !isRecognitionEnabled || temp == null
                || !temp.isVoiceRecognitionIdentity()) {
            mAsrModule.stop();
        } else {
            mAsrModule.start();
            recognitionStarted = true;
        }
        return recognitionStarted;
    }

    /**
     * Reuses a pooled record when one is free, otherwise allocates one, then fills in the id and
     * path.
     */
    private EffectRecord provideEffectRecord(int audioId, String localFile) {
        EffectRecord record = mEffectRecordRecyclerPool.poll();
        if (record == null) {
            record = new EffectRecord();
        }

        record.id = audioId;
        record.path = localFile;
        return record;
    }

    private void recycleEffectRecord(EffectRecord record) {
        if (record != null) {
            mEffectRecordRecyclerPool.offer(record);
        }
    }

    /**
     * Contract for the single inner subscriber. It receives speaking, recognition, command and
     * stream events, and answers questions about game ids, channels, volumes and recognition
     * identity.
     */
    interface InnerModuleSubscriber {

        void onUserSpeakingStatusChanged(int userId, boolean speaking);

        void onOtherUserRealSpeakingStatusChanged(int userId, boolean audible);

        void onUserRealSpeakingStatusChanged(int userId, boolean speaking);

        void onUserBlacklistStatusChanged(int userId, boolean blocked);

        void onSpeakerStatusReopened();

        void onCustomCmdMsgNotify(int userId, int cmd, byte[] data);

        boolean isVoiceRecognitionIdentity();

        void onRecognitionResult(int index, String result);

        void onGuessSongAudioStreamStatusChanged(int index, boolean isAnswer, boolean isPlaying);

        int requestGuessDrawGameRoundId();

        String requestGuessDrawGamePlayId();

        void onDoodleStreamMsgNotify(byte[][] datas);

        void onRtmpReconnected();

        void onLocalProcessedAudioFrame(byte[] data);

        int delegateAudioVolume(int channel, int userId);

        int provideChannelForUser(int userId);

        void onJoinRoomSucceed(String mRtcRoomId);

    }

    /**
     * Result of init, plus notice that release ran.
     */
    interface InitialListener {
        void onInitialSucceed();

        void onInitialFailed();

        void onInitialRepeat();

        void onReleased();
    }

    /**
     * Subscription for audio status subscribers; unsubscribing removes the subscriber from
     * mSubscribers, and it counts as unsubscribed once the queue no longer holds it.
     */
    private static class AudioSubscriptionImpl extends SubscriptionImpl<AudioModule, VoiceChatRoomAudioModuleSubscriber> {

        private AudioSubscriptionImpl(AudioModule observable, VoiceChatRoomAudioModuleSubscriber subscriber) {
            super(observable, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(AudioModule observable, VoiceChatRoomAudioModuleSubscriber subscriber) {
            return !observable.mSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(AudioModule observable, VoiceChatRoomAudioModuleSubscriber subscriber) {
            observable.mSubscribers.remove(subscriber);
        }
    }

    /**
     * Weakly held subscription for the inner subscriber. unsubscribe clears the slot only while it
     * still holds this subscriber, leaving a newer one from subscribeInnerModule alone, then drops
     * both references.
     */
    private static class RecognitionSubscriptionImpl implements Subscription {

        private final WeakReference<AudioModule> mObservableReference;
        private final WeakReference<InnerModuleSubscriber> mSubscriberReference;

        private RecognitionSubscriptionImpl(AudioModule observable, InnerModuleSubscriber subscriber) {
            mObservableReference = new WeakReference<>(observable);
            mSubscriberReference = new WeakReference<>(subscriber);
        }

        @Override
        public boolean isUnsubscribed() {
            AudioModule observable = mObservableReference.get();
            InnerModuleSubscriber subscriber = mSubscriberReference.get();
            return observable == null || subscriber == null
                    || observable.mInnerModuleSubscriber != subscriber;

        }

        @Override
        public void unsubscribe() {
            AudioModule observable = mObservableReference.get();
            InnerModuleSubscriber subscriber = mSubscriberReference.get();
            if (observable != null && subscriber != null
                    && observable.mInnerModuleSubscriber == subscriber) {
                observable.mInnerModuleSubscriber = null;
            }

            mObservableReference.clear();
            mSubscriberReference.clear();
        }
    }
}
