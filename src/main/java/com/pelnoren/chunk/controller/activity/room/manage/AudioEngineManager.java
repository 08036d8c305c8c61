package com.pelnoren.chunk.controller.activity.room.manage;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.DeadSystemException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.NativeProcessManager;
import com.pelnoren.audioengine.PlayEngine;
import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.audioengine.model.KscTime;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.ScoreConfig;
import com.pelnoren.audioengine.model.VieScoreResult;
import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.audioengine.utils.HWDevice;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.analysis.FacebookEventLogger;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.audio.AudioFocusComponent;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.StreamConfig;
import com.pelnoren.chunk.controller.activity.room.manage.controller.duet.DuetController;
import com.pelnoren.chunk.controller.activity.room.manage.controller.duet.RtcController;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.impl.TuneControllerAudioEngineDuetImpl;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.impl.TuneControllerAudioEngineHeadsetImpl;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.impl.TuneControllerAudioEngineOriginalImpl;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.impl.TuneControllerAudioEngineTuneImpl;
import com.pelnoren.chunk.controller.activity.room.tools.AudioEngineTools;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.accompany.AudioEnginePushStreamParam;
import com.pelnoren.chunk.model.room.audio.RoomReverberationType;
import com.pelnoren.chunk.model.room.goldroom.ReviewOptionsEntity;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Mode is tracked in two places: mState is this class's own record of what it was asked to do,
 * while the is*State methods ask the engine for its current live mode. The two can differ; for
 * example play() switches the engine to play mode but leaves mState as it was. Instances must be
 * ended with release(), which unregisters the headset receiver, clears the monitor, stops
 * whichever mode the engine is in, abandons audio focus and stops the daemon thread.
 */
final class AudioEngineManager {
    private final static String TAG = "EngineManager";
    /**
     * Values for mState. STATE_MUTE_PUSHING is set by viePrepareSing while the vie push is open
     * but muted, and vieSing moves on to STATE_VIE_SING only from that state; STATE_DUET_DEPUTY is
     * set by startDuetDeputySing.
     */
    private final static int STATE_IDLE = 0;
    private final static int STATE_SING = 1;
    private final static int STATE_COMPERE = 2;
    private final static int STATE_INTERACT = 3;
    private final static int STATE_VIE_PLAY = 4;
    private final static int STATE_VIE_SING = 5;
    private final static int STATE_MUTE_PUSHING = 6;
    private final static int STATE_DUET_DEPUTY = 7;
    /**
     * Bits kept in mFlags. FLAG_HAS_AUDIO_FOCUS follows the focus callbacks. The three
     * DISABLE_MUTE_*_WHILE_GAIN bits record that an engine was muted, or must stay muted, until
     * focus returns; onAudioFocusGain acts only on the first one set, in the order push, interact
     * push, play.
     */
    private final int FLAG_HAS_AUDIO_FOCUS = 0x0001;
    private final int FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS = 0x0002;
    private final int FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS = 0x0004;
    private final int FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS = 0x0008;
    /**
     * FLAG_MUTE_INTERCEPT is set while at least one caller holds setMutePlayIntercept, with the
     * holders counted in mInterceptorCount. FLAG_UNMUTE_REQUEST_IS_INTERCEPT remembers that a play
     * unmute was held back because of the intercept, so clearMutePlayIntercept knows to unmute
     * when the last holder leaves.
     */
    private final int FLAG_MUTE_INTERCEPT = 0x0010;
    private final int FLAG_UNMUTE_REQUEST_IS_INTERCEPT = 0x0020;
    /**
     * Set by sing() when a solo song is given a work info but retakeBtn is false; the next
     * stopWorkRecord that finds nothing to stop clears it and reports onSingRecordResult(null,
     * true).
     */
    private final int FLAG_HAS_NOT_RECORDED_TASK_BECAUSE_SPACE = 0x0040;
    /**
     * Union of the three restore-on-focus-gain bits; the stop methods clear the same three bits by
     * naming them one by one.
     */
    private final int MASK_GAIN_AUDIO_FOCUS_ACTIONS = FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS;
    /**
     * Period in milliseconds for both daemon loop tasks: the delayed focus request and the
     * audio-mode poll that runs while focus is lost.
     */
    private final long mLoopInterval = 1000;
    private final AtomicInteger mInterceptorCount;
    private final Context mApplicationContext;
    private final IAudioEngineManagerListener mListener;
    private final TuneController.Headset mHeadsetImpl;
    final TuneParametersModule mTuneParametersModule;
    private final TuneController.Tune mTuneImpl;
    private final TuneController.OriginalSing mOriginalImpl;
    private final TuneController.Duet mDuetImpl;
    private final DaemonLoopThread mDaemonLoopThread;
    final DuetController mDuetController;
    private final AudioFocusComponent mAudioFocusComponent;
    private final UserStatusProvider mUserStatusProvider;
    /**
     * Multi-subscriber lists held in thread-safe queues, since headset updates arrive from the
     * broadcast receiver while subscriptions come from callers. Subscribing the same object twice
     * stores it twice and it is then notified twice; unsubscribing removes one occurrence.
     */
    private final LinkedBlockingQueue<TuneController.Headset.HeadsetStatusSubscriber> mHeadsetStatusSubscribers;
    private final LinkedBlockingQueue<TuneController.Headset.LoopbackStatusSubscriber> mLoopbackStatusSubscribers;
    private final LinkedBlockingQueue<TuneController.Duet.DuetSingingCharacterChangedSubscriber> mDuetSingingCharacterChangedSubscribers;
    private final InnerMonitor mInnerMonitor;
    /**
     * Both Runnables run on mDaemonLoopThread every mLoopInterval. The first retries the focus
     * request and exists only when the constructor's first request failed, otherwise it is null;
     * the second polls the audio mode while focus is lost.
     */
    private final Runnable mDelayRequestAudioFocusLoopTask;
    private final Runnable mAudioFocusLossStateLoopTask;
    /**
     * Null when registering failed or after release(); the later uses check for null before
     * touching it.
     */
    private volatile HeadsetStatusBroadcastReceiver mInnerHeadsetPlugReceiver;
    /**
     * Headset fields are written in the synchronized setHeadsetStateChanged and read from other
     * threads, hence volatile. isHeadsetConnected means a wired or Bluetooth headset is in use,
     * not merely connected, and it is what the engines receive as their headset state.
     */
    private volatile boolean isHeadsetConnected;
    private volatile boolean isWiredHeadsetUsing;
    private volatile boolean isBluetoothHeadsetUsing;
    /**
     * When true, a wired headset in use is not treated as a sure wired headset: loopback stays off
     * and isSurelyWiredHeadsetUsing returns false.
     */
    private volatile boolean isDefaultWiredHeadsetUsing;
    private volatile boolean isWiredHeadsetConnected;
    private volatile boolean isBluetoothHeadsetConnected;
    /**
     * isPlayingMixMusic guards one saved accompany volume: the first singMixMusic call stores the
     * current volume here and lowers it, calls made while a mix is still playing keep the first
     * saved value, and singMixMusicPlayEnd restores it and clears the guard.
     */
    private volatile boolean isPlayingMixMusic;
    private volatile float mVolumeOfAccompanyOnMixMusic;
    /**
     * mUserOperatedLoopbackOn is the loopback choice re-applied on every headset update during
     * singing; hasLoopbackFun is the engine's low-latency flag read when a sing mode opens and
     * returned by isSupportLoopBackOn.
     */
    private volatile boolean mUserOperatedLoopbackOn = false;
    private volatile boolean hasLoopbackFun = false;
    private volatile int mState = STATE_IDLE;
    /**
     * Play end time read when the vie accompaniment is prepared; every vie-sing progress update
     * and onViePushStart report it.
     */
    private volatile int mGrabRoomPushDuration;
    /**
     * Bit set of the FLAG_* values; it starts at zero, so focus counts as absent until the focus
     * component reports a gain.
     */
    private int mFlags;
    /**
     * Work info recorded for the current solo song; null for compere, when recording is skipped,
     * and after stopWorkRecord.
     */
    private WorkInfo mWorkInfo = null;
    /**
     * Last audio mode reported while focus is lost; the poll task compares against it so the
     * listener hears only of changes.
     */
    private volatile int mCurrentAudioManagerMode;

    /**
     * Params of the current sing or duet-deputy task. Several native callbacks return early when
     * this is null, and the duet RTC send and read paths drop data without it;
     * clearPushStreamParams drops it only when the task id matches.
     */
    private AudioEnginePushStreamParam mCurrentNormalRoomParams;
    private BaseUserEntity mDuetOtherSideUser;
    /**
     * 0 means no duet singer known yet, and 1 and 2 are the values passed to onDuetSingerChanged.
     * play, prepareSing and stopSing reset it to 0, so the first duet progress of a new task
     * reports a change.
     */
    private int mCurrentDuetSinger = 0x00;
    private DuetController.DuetSyncSucceedCallback mDuetSyncSucceedCallback;
    /**
     * Last local and remote turn flags from the duet time callback, kept only to log each turn
     * change once; they are reset to false when a duet opens or its push URL changes.
     */
    private volatile boolean lastMyTurn = false;
    private volatile boolean lastRemoteTurn = false;
    /**
     * Single-slot subscribers, unlike the queued ones above: a new subscription replaces the
     * previous subscriber.
     */
    private TuneController.Duet.DuetAnchorTuneParametersSubscriber mDuetAnchorTuneParametersSubscriber;
    private TuneController.Duet.DuetRemoteVolumeChangedSubscriber mDuetRemoteVolumeChangedSubscriber;

    /**
     * Builds everything in a fixed order. The four tune controllers come first because
     * TuneParametersModule takes them, then the focus-loss poll task, then the focus component,
     * whose first request decides whether the delayed-request task exists. The engine is
     * initialised and the headset receiver registered only when an application context is
     * available.
     */
    AudioEngineManager(IAudioEngineManagerListener listener, UserStatusProvider userStatusProvider) {
        mListener = listener;
        mUserStatusProvider = userStatusProvider;
        mInterceptorCount = new AtomicInteger();
        mApplicationContext = BaseApplication.getContext();
        mHeadsetStatusSubscribers = new LinkedBlockingQueue<>();
        mLoopbackStatusSubscribers = new LinkedBlockingQueue<>();
        mDuetSingingCharacterChangedSubscribers = new LinkedBlockingQueue<>();
        mInnerMonitor = new InnerMonitor(this);
        mDaemonLoopThread = new DaemonLoopThread("pa-audio-daemon");
        // Headset controller backed by this manager's volatile headset fields; the fields
        // themselves are updated only through the receiver callback below.
        mHeadsetImpl = new TuneControllerAudioEngineHeadsetImpl() {
            // With isImmediate the new subscriber is called once at once with the current wired
            // and Bluetooth using and connected flags. A null subscriber is not stored but still
            // gets a Subscription back.
            @Override
            public Subscription subscribeHeadsetStatus(TuneController.Headset.HeadsetStatusSubscriber subscriber, boolean isImmediate) {
                if (subscriber != null) {
                    mHeadsetStatusSubscribers.offer(subscriber);
                    if (isImmediate) {
                        subscriber.onHeadsetStatusChanged(isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected);
                    }
                }
                return new HeadsetStatusSubscription(AudioEngineManager.this, subscriber);
            }

            // Same pattern as headset status, but the immediate value is read from the sing
            // engine's loopback flag rather than from a field.
            @Override
            public Subscription subscribeLoopbackStatus(TuneController.Headset.LoopbackStatusSubscriber subscriber, boolean isImmediate) {
                if (subscriber != null) {
                    mLoopbackStatusSubscribers.offer(subscriber);
                    if (isImmediate) {
                        subscriber.onLoopbackStatusChanged(AudioEngine.instance().singEngine().getEnableLoopback());
                    }
                }
                return new LoopbackStatusSubscription(AudioEngineManager.this, subscriber);
            }

            // Applies loopbackOn to the sing engine when one exists. Only when isChanged is true
            // is the choice remembered in mUserOperatedLoopbackOn and persisted as 1 or 0, which
            // setLoopBackForPrepareSing reads back when the next song is prepared.
            @Override
            public void toggleLoopback(boolean loopbackOn, boolean isChanged) {
                SingEngine singEngine = AudioEngine.instance().singEngine();
                if (singEngine != null) {
                    singEngine.setEnableLoopback(loopbackOn);
                }
                if (isChanged) {
                    mUserOperatedLoopbackOn = loopbackOn;
                    HelperUtils.getHelperAppInstance().setAudioLoopBack(loopbackOn ? 1 : 0);
                }
            }

            @Override
            public boolean isAnyHeadsetConnected() {
                return isHeadsetConnected;
            }

            @Override
            public boolean isWiredHeadsetUsing() {
                return isWiredHeadsetUsing;
            }

            // A wired headset flagged as the default one does not count here, matching the
            // loopback rule in setLoopBackForPrepareSing.
            @Override
            public boolean isSurelyWiredHeadsetUsing() {
                return isWiredHeadsetUsing && !isDefaultWiredHeadsetUsing;
            }

            @Override
            public boolean isWiredHeadsetConnected() {
                return isWiredHeadsetConnected;
            }

            @Override
            public boolean isBluetoothHeadsetUsing() {
                return isBluetoothHeadsetUsing;
            }

            @Override
            public boolean isBluetoothHeadsetConnected() {
                return isBluetoothHeadsetConnected;
            }

            // Re-registers the headset receiver so its state is read again. If registering throws,
            // the receiver is dropped and no further headset updates arrive, since only the
            // constructor creates a receiver.
            @Override
            public void refreshHeadsetConnectedAfterPermission() {
                if (mInnerHeadsetPlugReceiver != null){
                    mInnerHeadsetPlugReceiver.unregister();
                    try {
                        mInnerHeadsetPlugReceiver.register(mApplicationContext);
                        LogUtil.d(TAG, "耳机监听.注册成功");
                    }catch (Exception e){
                        LogUtil.d(TAG, "耳机监听.注册失败");
                        mInnerHeadsetPlugReceiver = null;
                    }
                }
            }
        };
        // Tune controller whose VIP effect check asks the user status provider on every call
        // instead of caching the answer.
        mTuneImpl = new TuneControllerAudioEngineTuneImpl() {
            @Override
            public boolean isVipEffectUsable() {
                return mUserStatusProvider.isVipAvailable();
            }
        };
        mOriginalImpl = new TuneControllerAudioEngineOriginalImpl();
        // Duet controller whose low-latency switch goes through the RTC controller of the current
        // room params; with no params or no RTC controller it reads false and ignores writes.
        mDuetImpl = new TuneControllerAudioEngineDuetImpl() {
            @Override
            public boolean isLowLatencyModeEnabled() {
                RtcController rtcController = mCurrentNormalRoomParams != null? mCurrentNormalRoomParams.getRtcController() : null;
                return rtcController != null && rtcController.isLowLatencyModeEnabled();
            }

            @Override
            public void setLowLatencyModeEnabled(boolean enabled) {
                if (mCurrentNormalRoomParams != null) {
                    RtcController rtcController = mCurrentNormalRoomParams.getRtcController();
                    if (rtcController != null) {
                        rtcController.setLowLatencyModeEnabled(enabled);
                    }
                }
            }

            // Immediate delivery sends the current singer value, which is 0 before any duet
            // progress arrives.
            @Override
            public Subscription subscribeDuetSingingCharacterChanged(TuneController.Duet.DuetSingingCharacterChangedSubscriber subscriber, boolean isImmediate) {
                if (subscriber != null) {
                    mDuetSingingCharacterChangedSubscribers.offer(subscriber);
                    if (isImmediate) {
                        subscriber.onDuetSingingCharacterChanged(mCurrentDuetSinger);
                    }
                }
                return new DuetSingingCharacterChangedSubscription(AudioEngineManager.this, subscriber);
            }

            // Replaces any earlier subscriber. duetRemoteVolumeChanged calls it directly on the
            // caller's thread, while the anchor-parameter updates are posted to the UI thread.
            @Override
            public Subscription subscribeDuetRemoteVolumeChanged(TuneController.Duet.DuetRemoteVolumeChangedSubscriber subscriber) {
                mDuetRemoteVolumeChangedSubscriber = subscriber;
                return new DuetRemoteVolumeChangedSubscription(AudioEngineManager.this, subscriber);
            }

            // Replaces any earlier subscriber and pushes the local tune values straight away: the
            // pitch level and the accompany volume truncated to int, so 0.75 arrives as 0.
            @Override
            public Subscription subscribeAnchorTuneParametersChanged(TuneController.Duet.DuetAnchorTuneParametersSubscriber subscriber) {
                mDuetAnchorTuneParametersSubscriber = subscriber;
                if (subscriber != null) {
                    subscriber.onDuetAnchorPitchLevelChanged(mTuneImpl.providePitchLevel());
                    subscriber.onDuetAnchorAccompanyVolumeChanged((int) mTuneImpl.provideAccompanyVolume());
                }
                return new DuetAnchorTuneParametersSubscription(AudioEngineManager.this, subscriber);
            }
        };
        // Bridge between the RTC layer and the sing engine. The user updates and the accompany
        // progress take effect only when the engine is in the matching duet mode, and are dropped
        // in any other mode.
        mDuetController = new DuetController() {
            // Deputy side: stores the anchor as the other-side user, logs its id and VIP flag at
            // server time, and passes its user id to the sing engine.
            @Override
            public void updateDuetOtherSideAnchorUser(BaseUserEntity entity) {
                if (isDuetDeputySingState()) {
                    mDuetOtherSideUser = entity;
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_DUET_UPDATE_USER_ID,
                            entity.getId(), entity.isVipAvailable(TimeFormat.getServerTimeMillisByLocal()) ? 1 : 0);
                    AudioEngine.instance().singEngine().setDuetUserId(entity.getUserId());
                }
            }

            // Anchor side: besides storing the deputy user, keeps the callback that
            // duetSyncSuccess fires once the engine reports the two sides in sync.
            @Override
            public void updateDuetOtherSideDeputyUser(BaseUserEntity entity, DuetController.DuetSyncSucceedCallback syncSucceedCallback) {
                if (isDuetAnchorSingState()) {
                    mDuetOtherSideUser = entity;
                    mDuetSyncSucceedCallback = syncSucceedCallback;
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_DUET_UPDATE_USER_ID,
                            entity.getId(), entity.isVipAvailable(TimeFormat.getServerTimeMillisByLocal()) ? 1 : 0);
                    AudioEngine.instance().singEngine().setDuetUserId(entity.getUserId());
                }
            }

            @Override
            public void setDuetOpenAccompanyProgress(int progress, int openTime) {
                boolean anchor = isDuetAnchorSingState();
                if (anchor) {
                    // progress is a percentage: 50 gives 0.5, while a value outside 0..100, such
                    // as 120 giving 1.2 or -5 giving -0.05, falls back to 0.33. The open time is
                    // then passed to the engine as given.
                    float segmentInterval = (float) progress * 0.01f;
                    if (segmentInterval < 0f || segmentInterval > 1f) {
                        segmentInterval = 0.33f;
                    }
                    AudioEngine.instance().singEngine().setDuetSegmentInterval(segmentInterval);
                    AudioLogManager.instance().addInfo(anchor? AudioLogManager.TypeEnum.TRTC : AudioLogManager.TypeEnum.TRTC_DEPUTY,
                            AudioLogManager.ContentEnum.TRTC_DUET_SET_SEGMENT_INTERVAL,
                            segmentInterval, progress);
                    AudioEngine.instance().singEngine().setDuetOpenTime(openTime);
                    AudioLogManager.instance().addInfo(anchor? AudioLogManager.TypeEnum.TRTC : AudioLogManager.TypeEnum.TRTC_DEPUTY,
                            AudioLogManager.ContentEnum.TRTC_DUET_SET_OPEN_TIME, openTime);
                }
            }

            // Clears the stored user in any mode, but resets the engine's duet user id to 0 and
            // logs the close time only in a duet mode.
            @Override
            public void clearDuetOtherSideUser() {
                mDuetOtherSideUser = null;
                boolean anchor = isDuetAnchorSingState();
                if (anchor || isDuetDeputySingState()) {
                    AudioEngine.instance().singEngine().setDuetUserId(0);
                    AudioLogManager.instance().addInfo(anchor? AudioLogManager.TypeEnum.TRTC : AudioLogManager.TypeEnum.TRTC_DEPUTY,
                            AudioLogManager.ContentEnum.TRTC_DUET_CLOSE, AudioEngine.instance().singEngine().getCurrentTime());
                }
            }

            // Outside both duet modes there is no local frame to send and null is returned.
            @Override
            public byte[] provideLocalAudioFrame() {
                return (isDuetAnchorSingState() || isDuetDeputySingState() ? AudioEngine.instance().singEngine().getRtcData() : null);
            }

            // Remote audio frames and command messages go to the sing engine without any mode
            // check.
            @Override
            public void processRemoteUserAudioFrame(byte[] remoteUserAudioFrame) {
                AudioEngine.instance().singEngine().setRtcData(remoteUserAudioFrame);
            }

            @Override
            public void processCmdMsg(int cmdId, int cmdSubId, byte[] data) {
                AudioEngine.instance().singEngine().setRtcMsg(data, cmdId, cmdSubId);
            }

            // RTC connection events are routed into InnerMonitor, which acts on them only while
            // the engine is in one of the duet modes.
            @Override
            public void processConnecting() {
                mInnerMonitor.rtcStatusNotify(NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnecting);
            }

            @Override
            public void processConnected() {
                mInnerMonitor.rtcStatusNotify(NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectSuccess);
            }

            @Override
            public void processDisconnected() {
                mInnerMonitor.rtcStatusNotify(NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectFail);
            }
        };
        // Built from the four controller objects above; later code reads the tune and
        // original-sing settings through mTuneParametersModule.tune() and originalSing().
        mTuneParametersModule = new TuneParametersModule(mHeadsetImpl, mOriginalImpl, mTuneImpl, mDuetImpl);
        // Polls AudioManager.getMode while focus is lost and reports only values that differ from
        // the last one. On API 24 and later a DeadSystemException from the audio service is
        // swallowed and any other exception rethrown; below 24 every exception is swallowed.
        mAudioFocusLossStateLoopTask = () -> {
            if ( mApplicationContext != null ) {
                Object audioManager = mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager instanceof AudioManager) {
                    try {
                        int audioMode = ((AudioManager) audioManager).getMode();
                        if (audioMode != mCurrentAudioManagerMode) {
                            mCurrentAudioManagerMode = audioMode;
                            if (mListener != null) {
                                mListener.onAudioModeChangedDuringAudioFocusLoss(audioMode);
                            }
                        }
                    } catch (Exception e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (!(e instanceof DeadSystemException)) {
                                throw e;
                            }
                        }
                    }
                }
            }
        };
        mAudioFocusComponent = AudioFocusComponent.create(mApplicationContext, new AudioFocusComponent.AudioFocusListener() {
            // Stops both loop tasks, marks focus held and reopens the audio device, then undoes at
            // most one pending mute in the order push, interact push, play. A pending play unmute
            // becomes an intercept request instead while a play intercept is active, so
            // clearMutePlayIntercept unmutes later. The listener then hears the new status through
            // forceNotifyAudioFocusStatus.
            @Override
            public void onAudioFocusGain(boolean refreshed, boolean adjusted) {
                mDaemonLoopThread.stop(mDelayRequestAudioFocusLoopTask);
                mDaemonLoopThread.stop(mAudioFocusLossStateLoopTask);
                mFlags |= FLAG_HAS_AUDIO_FOCUS;
                AudioDevice.setAudioDeviceOpen(true);
                if ((mFlags & FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS) == FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS) {
                    AudioEngine.instance().singEngine().setMute(false);
                    mFlags &= ~FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS;
                } else if ((mFlags & FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS) == FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS) {
                    AudioEngine.instance().interactEngine().setMutePush(false);
                    mFlags &= ~FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS;
                } else if ((mFlags & FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS) == FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS) {
                    // While an intercept holds the play engine muted, unmuting is handed over to
                    // clearMutePlayIntercept instead of happening here.
                    if ((mFlags & FLAG_MUTE_INTERCEPT) != 0) {
                        mFlags |= FLAG_UNMUTE_REQUEST_IS_INTERCEPT;
                    } else {
                        AudioEngine.instance().playEngine().setMute(false);
                    }
                    mFlags &= ~FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS;
                }
                forceNotifyAudioFocusStatus();
            }

            // Marks focus lost, closes the audio device, tells the listener, then mutes what is
            // sending or playing and sets its restore bit. An engine that was already muted gets
            // no restore bit, so a later focus gain will not unmute something a caller had muted.
            // The audio-mode poll starts last and runs until focus returns.
            @Override
            public void onAudioFocusLoss(boolean refreshed, boolean adjusted) {
                mFlags &= ~FLAG_HAS_AUDIO_FOCUS;
                AudioDevice.setAudioDeviceOpen(false);
                if (mListener != null) {
                    mListener.onAudioFocusLoss();
                }
                // && binds tighter than ||, so this reads "not in sing, compere or vie-sing, or
                // the sing engine is already muted"; the sing engine is muted only in the else
                // branch. STATE_DUET_DEPUTY is not among the sing states here.
                if (mState != STATE_SING && mState != STATE_COMPERE && mState != STATE_VIE_SING || AudioEngine.instance().singEngine().getMute()) {
                    if (mState == STATE_INTERACT && !AudioEngine.instance().interactEngine().getMutePush()) {
                        AudioEngine.instance().interactEngine().setMutePush(true);
                        mFlags |= FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS;
                    } else if ((mState == STATE_VIE_PLAY || isPlayState()) && !AudioEngine.instance().playEngine().getMute()) {
                        AudioEngine.instance().playEngine().setMute(true);
                        // Clears any earlier intercept unmute request, so focus gain decides about
                        // unmuting; if an intercept is still active then, gain hands the request
                        // back to it.
                        mFlags &= ~FLAG_UNMUTE_REQUEST_IS_INTERCEPT;
                        mFlags |= FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS;
                    }
                } else {
                    AudioEngine.instance().singEngine().setMute(true);
                    mFlags |= FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS;
                }
                forceNotifyAudioFocusStatus();
                // The poll runs only while focus is lost; onAudioFocusGain stops it again.
                mDaemonLoopThread.start(mAudioFocusLossStateLoopTask, mLoopInterval);
            }
        });
        // If the first focus request fails, a retry task runs every mLoopInterval and requests
        // again only while the system audio mode is MODE_NORMAL; onAudioFocusGain stops it once
        // focus arrives.
        if (!mAudioFocusComponent.request()) {
            mDelayRequestAudioFocusLoopTask = () -> {
                if (mApplicationContext != null) {
                    Object audioManager = mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager instanceof AudioManager) {
                        if (( (AudioManager) audioManager).getMode() == AudioManager.MODE_NORMAL) {
                            mAudioFocusComponent.request();
                        }
                    }
                }
            };
            mDaemonLoopThread.start(mDelayRequestAudioFocusLoopTask, mLoopInterval);
        } else {
            mDelayRequestAudioFocusLoopTask = null;
        }
        // Without an application context the engine is not initialised and no headset receiver is
        // registered, so mInnerHeadsetPlugReceiver stays null.
        if (mApplicationContext != null) {
            AudioEngine engine = AudioEngine.instance();
            engine.initEngine(mApplicationContext);
            engine.setEnableDnsServer(HelperUtils.getHelperAppInstance().hasEnableStreamDnsServer());
            engine.setEnableLog(false);
            engine.setStreamFormatVersion(HelperUtils.getHelperAppInstance().getStreamFormat());
            // The receiver reports more values than are kept; only the using and connected flags
            // and the default-wired flag are stored, and exceptions from the update are reported
            // through BuglyManager instead of being thrown back into the receiver.
            HeadsetStatusBroadcastReceiver.HeadsetStatusListener headsetStatusListener = (isHeadsetConnected, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, hasMicrophone, isImeiMatched, hasSpeaker, isDefaultWiredHeadset) -> {
                try {
                    setHeadsetStateChanged(isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isDefaultWiredHeadset);
                    notifyHeadsetStateChanged();
                } catch (Exception e) {
                    BuglyManager.report(e);
                }
            };
            mInnerHeadsetPlugReceiver = new HeadsetStatusBroadcastReceiver(headsetStatusListener);
            try {
                mInnerHeadsetPlugReceiver.register(mApplicationContext);
                LogUtil.d(TAG, "耳机监听.注册成功");
            }catch (Exception e){
                LogUtil.d(TAG, "耳机监听.注册失败");
                mInnerHeadsetPlugReceiver = null;
            }
        }
    }

    /**
     * Counts nested intercepts. Only the call that sets the flag mutes the play engine, and only
     * if the engine is in play mode and not already muted, recording in
     * FLAG_UNMUTE_REQUEST_IS_INTERCEPT that the intercept did the muting. Example: two set calls
     * then one clear leave the count at 1 and the engine still muted.
     */
    void setMutePlayIntercept() {
        mInterceptorCount.incrementAndGet();
        if ((mFlags & FLAG_MUTE_INTERCEPT) == 0) {
            mFlags |= FLAG_MUTE_INTERCEPT;
            if (isPlayState()) {
                PlayEngine playEngine = AudioEngine.instance().playEngine();
                if (playEngine != null && !playEngine.getMute()) {
                    playEngine.setMute(true);
                    mFlags |= FLAG_UNMUTE_REQUEST_IS_INTERCEPT;
                }
            }
        }
    }

    /**
     * Decrements only while the flag is set, so once the count reaches 0 and the flag is cleared,
     * extra clears change nothing. When the last holder leaves and an unmute was held back, the
     * play engine is unmuted if the engine is still in play mode and still muted, and focus is
     * requested again.
     */
    void clearMutePlayIntercept() {
        if ((mFlags & FLAG_MUTE_INTERCEPT) != 0) {
            if (mInterceptorCount.decrementAndGet() == 0) {
                mFlags &= ~FLAG_MUTE_INTERCEPT;
                if ((mFlags & FLAG_UNMUTE_REQUEST_IS_INTERCEPT) != 0) {
                    mFlags &= ~FLAG_UNMUTE_REQUEST_IS_INTERCEPT;
                    if (isPlayState()) {
                        PlayEngine playEngine = AudioEngine.instance().playEngine();
                        if (playEngine != null && playEngine.getMute()) {
                            playEngine.setMute(false);
                        }
                    }
                    mAudioFocusComponent.request();
                }
            }
        }
    }

    void setStreamLowLatencyMode(boolean enabled) {
        AudioEngine.instance().setStreamLowLatencyMode(enabled);
    }

    void setSingCompereMode(boolean enabled) {
        AudioEngine.instance().setIsSingCompereMode(enabled);
    }

    VieScoreResult getGrabScore() {
        return AudioEngine.instance().singEngine().getScoreResult();
    }

    boolean isSupportLoopBackOn() {
        return hasLoopbackFun;
    }

    /**
     * Clamps the effect default into 0..1; for example 1.4 gives 1 and -0.2 gives 0.
     */
    float getDefaultVieAccompanyVolume() {
        float value = EffectUtils.getVieGuideVolumeDef();
        return Math.min(1f, Math.max(0f, value));
    }

    /**
     * Re-sends the current focus state whether or not it changed. Without focus the listener gets
     * onAudioFocusLoss and then the current audio mode, which also refreshes
     * mCurrentAudioManagerMode so the poll task reports only later changes; with focus it gets
     * onAudioFocusGain.
     */
    void forceNotifyAudioFocusStatus() {
        if ((mFlags & FLAG_HAS_AUDIO_FOCUS) != FLAG_HAS_AUDIO_FOCUS) {
            if (mListener != null) {
                mListener.onAudioFocusLoss();
            }
            if ( mApplicationContext != null ) {
                Object audioManager = mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager instanceof AudioManager) {
                    mCurrentAudioManagerMode = ((AudioManager) audioManager).getMode();
                    if (mListener != null) {
                        mListener.onAudioModeChangedDuringAudioFocusLoss(mCurrentAudioManagerMode);
                    }
                }
            }
        } else {
            if (mListener != null) {
                mListener.onAudioFocusGain();
            }
        }
    }

    /**
     * Requests focus only while it is not held, so callers can use it as a cheap re-check.
     */
    void checkAudioFocus() {
        if ((mFlags & FLAG_HAS_AUDIO_FOCUS) != FLAG_HAS_AUDIO_FOCUS && mAudioFocusComponent != null) {
            mAudioFocusComponent.request();
        }
    }

    /**
     * Copies the review options into a new ScoreConfig field by field, headset and loudspeaker
     * values separately, and installs it through the static SingEngine.setScoreConfig rather than
     * on the current sing engine instance.
     */
    void setReviewOptions(ReviewOptionsEntity entity) {
        ScoreConfig scoreConfig = new ScoreConfig();
        scoreConfig.rateHeadset = entity.getRateHeadset();
        scoreConfig.rateLaudspeaker = entity.getRateLaudsperker();
        scoreConfig.gainHeadset = entity.getGainHeadset();
        scoreConfig.gainLaudspeaker = entity.getGainLaudsperker();
        scoreConfig.thresholdHeadset = entity.getThresholdHeadset();
        scoreConfig.thresholdLaudspeaker = entity.getThresholdLaudsperker();

        scoreConfig.compensate = entity.getCompensate();
        scoreConfig.correlation = entity.getCorrelation();
        scoreConfig.tipsScore = entity.getTipsScore();
        scoreConfig.min = entity.getMin();

        scoreConfig.reviseRateHeadset = entity.getReviseRateHeadset();
        scoreConfig.reviseRateLaudspeaker = entity.getReviseRateLaudspeaker();
        scoreConfig.reviseTime = entity.getReviseTime();
        scoreConfig.reviseMin = entity.getReviseMin();
        scoreConfig.reviseMax = entity.getReviseMax();
        scoreConfig.reviseStep = entity.getReviseStep();
        scoreConfig.reviseDecay = entity.getReviseDecay();
        scoreConfig.reviseGain = entity.getReviseGain();
        SingEngine.setScoreConfig(scoreConfig);
    }

    /**
     * Runs only when the provider returns a positive user id and a listener exists. It sets the
     * engine's own id and installs three native listeners: InnerMonitor for stream events, a
     * sing-mode listener that starts playback once the accompaniment is prepared, and a duet
     * listener for duet timing and RTC traffic. Each call creates new sing and duet listener
     * objects.
     */
    void updateUserInfo() {
        int userid = mUserStatusProvider.userId();
        if (userid > 0 && mListener != null) {
            LogUtil.d(TAG, String.format(Locale.ENGLISH, "setUserInfo %1$d on  Thread:%2$d", userid, Thread.currentThread().getId()));
            AudioEngine.instance().setSelfId(userid);
            NativeProcessManager.getInstance().setStreamNotifyListener(mInnerMonitor);
            NativeProcessManager.getInstance().setSingModeListener(new NativeProcessManager.SingModeListener() {
                // Acts according to mState. A positive duration means the accompaniment is ready:
                // the listener hears of the start, the sing engine is unmuted if focus is held or
                // marked for unmuting on focus gain, a solo song with work info starts recording,
                // and playback begins. Zero or a negative duration reports the mode's prepare
                // error instead; other states are ignored.
                @Override
                public void singAccoPrepared(int duration) {
                    LogUtil.d(TAG, "singAccoPrepared " + duration);
                    AudioEnginePushStreamParam params = mCurrentNormalRoomParams;
                    if (mState == STATE_SING) {
                        if (params == null) {
                            return;
                        }
                        // In solo sing the params duration is replaced by the engine's play end
                        // time before onSingStart, so progress callbacks later report that value.
                        if (duration > 0) {
                            params.setDuration(AudioEngine.instance().singEngine().getPlayEndTime());
                            if (mListener != null) {
                                mListener.onSingStart(params.getTaskId(), params.getSingMode(), params.isUnknownImportAccompany(), params.getLyric(), params.getStartTime(), params.getInterval(), params.getDuration());
                            }
                            if ((mFlags & FLAG_HAS_AUDIO_FOCUS) == FLAG_HAS_AUDIO_FOCUS) {
                                AudioEngine.instance().singEngine().setMute(false);
                            } else {
                                mFlags |= FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS;
                            }
                            // Recording starts before play() so the recorded file covers the song
                            // from its first sample.
                            if (mWorkInfo != null) {
                                AudioEngine.instance().singEngine().startRecord(mWorkInfo.getFilePath());
                            }
                            AudioEngine.instance().singEngine().play();
                        } else {
                            if (mListener != null) {
                                mListener.onSingPrepareError();
                            }
                        }
                    } else if (mState == STATE_COMPERE) {
                        if (params == null) {
                            return;
                        }
                        // Compere unmutes before the duration check and only if currently muted,
                        // so a compere prepare error still leaves the push unmuted.
                        if (AudioEngine.instance().singEngine().getMute()) {
                            if ((mFlags & FLAG_HAS_AUDIO_FOCUS) == FLAG_HAS_AUDIO_FOCUS) {
                                AudioEngine.instance().singEngine().setMute(false);
                            } else {
                                mFlags |= FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS;
                            }
                        }
                        if (duration > 0) {
                            if (mListener != null) {
                                mListener.onCompereStart();
                            }
                            AudioEngine.instance().singEngine().play();
                        } else {
                            if (mListener != null) {
                                mListener.onComperePrepareError();
                            }
                        }
                    } else if (mState == STATE_VIE_SING) {
                        // Vie sing does not use the room params, so it proceeds even when they are
                        // null.
                        if (duration > 0) {
                            mGrabRoomPushDuration = AudioEngine.instance().singEngine().getPlayEndTime();
                            if (mListener != null) {
                                mListener.onViePushStart(mGrabRoomPushDuration);
                            }
                            if ((mFlags & FLAG_HAS_AUDIO_FOCUS) == FLAG_HAS_AUDIO_FOCUS) {
                                AudioEngine.instance().singEngine().setMute(false);
                            } else {
                                mFlags |= FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS;
                            }
                            AudioEngine.instance().singEngine().play();
                        } else {
                            if (mListener != null) {
                                mListener.onViePushError();
                            }
                        }
                    } else if (mState == STATE_DUET_DEPUTY) {
                        if (params == null) {
                            return;
                        }
                        if (duration > 0) {
                            params.setDuration(AudioEngine.instance().singEngine().getPlayEndTime());
                            if (mListener != null) {
                                mListener.onDuetDeputySingStart(params.getTaskId(), params.getSingMode(), params.getLyric(), params.getDuration());
                            }
                            if ((mFlags & FLAG_HAS_AUDIO_FOCUS) == FLAG_HAS_AUDIO_FOCUS) {
                                AudioEngine.instance().singEngine().setMute(false);
                            } else {
                                mFlags |= FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS;
                            }
                            AudioEngine.instance().singEngine().play();
                        } else {
                            if (mListener != null) {
                                mListener.onDuetDeputySingPrepareError();
                            }
                        }
                    }
                }

                // Maps the end of the accompaniment to the finish callback of the current mState;
                // other states, and a missing listener, produce no callback.
                @Override
                public void singAccoPlayEnd() {
                    LogUtil.d(TAG, "singAccoPlayEnd ");
                    IAudioEngineManagerListener listener = mListener;
                    if (listener != null) {
                        if (mState == STATE_SING) {
                            listener.onSingFinish();
                        } else if (mState == STATE_COMPERE) {
                            listener.onCompereFinish();
                        } else if (mState == STATE_VIE_SING) {
                            listener.onViePushFinish();
                        } else if (mState == STATE_DUET_DEPUTY) {
                            listener.onDuetDeputySingFinish();
                        }
                    }
                }

                @Override
                public void singAccoError(int errorCode) {
                    LogUtil.d(TAG, "singAccoError " + errorCode);
                }

                // Solo sing reports the engine duration, the params duration and the current time;
                // vie sing reports the saved push duration with the current time. Other states are
                // ignored.
                @Override
                public void singAccoCurrentTimeChanged(int current, int duration) {
                    AudioEnginePushStreamParam params = mCurrentNormalRoomParams;
                    if (mState == STATE_SING) {
                        if (params == null) {
                            return;
                        }
                        if (mListener != null) {
                            mListener.onSingProgressChanged(duration, params.getDuration(), current);
                        }
                    } else if (mState == STATE_VIE_SING) {
                        if (mListener != null) {
                            mListener.onViePushProgressChanged(mGrabRoomPushDuration, current);
                        }
                    }
                }

                // Line scores are forwarded only in vie sing.
                @Override
                public void singScore(float soundScore, float voiceScore, float finalScore, int lineIndex) {
                    if (mState == STATE_VIE_SING) {
                        if (mListener != null) {
                            mListener.onViePushMidiScore(soundScore, voiceScore, finalScore, lineIndex);
                        }
                    }
                }

                @Override
                public void singAvgScore(float soundAvg, float voiceAvg) {

                }

                // Restores the accompany volume saved by singMixMusic and clears the guard, so the
                // next mix saves a fresh value.
                @Override
                public void singMixMusicPlayEnd() {
                    mTuneParametersModule.tune().changeAccompanyVolume(mVolumeOfAccompanyOnMixMusic);
                    isPlayingMixMusic = false;
                    if (mListener != null) {
                        mListener.onSingMixMusicFinish();
                    }
                }
            });
            NativeProcessManager.getInstance().setDuetListener(new NativeProcessManager.DuetListener() {
                // Time source for duet sync; passes whether the engine is in duet-anchor mode to
                // DuetNtpManager.time.
                @Override
                public long duetNtpTime() {
                    return DuetNtpManager.time(isDuetAnchorSingState());
                }

                // Ignored while currentEndTime is not positive or the params are missing. locale
                // is the local side's turn flag: with mState STATE_SING, true makes singer 1 and
                // false singer 2, while on the deputy the mapping is inverted and !locale is
                // passed to its progress callback. Example: on the deputy, locale true sets singer
                // 2. A change is reported once to the listener and to the queued subscribers.
                @Override
                public void duetAccoCurrentTimeChanged(int currentTimeMs, int currentEndTime, int currentLyricIndex, boolean locale, boolean remote, int switchTimeMs, int switchIndex) {
                    if (currentEndTime <= 0) {
                        return;
                    }
                    AudioEnginePushStreamParam params = mCurrentNormalRoomParams;
                    if (params == null) {
                        return;
                    }
                    if (lastMyTurn != locale) {
                        lastMyTurn = locale;
                        // mState STATE_SING selects the anchor log type here; any other state,
                        // deputy included, logs with the deputy type.
                        AudioLogManager.instance().addInfo(mState == STATE_SING ? AudioLogManager.TypeEnum.TRTC : AudioLogManager.TypeEnum.TRTC_DEPUTY,
                                AudioLogManager.ContentEnum.TRTC_DUET_LOCALE_TURN_CHANGED, locale ? 1 : 0, switchTimeMs, switchIndex);
                    }
                    if (lastRemoteTurn != remote) {
                        lastRemoteTurn = remote;
                        AudioLogManager.instance().addInfo(mState == STATE_SING ? AudioLogManager.TypeEnum.TRTC : AudioLogManager.TypeEnum.TRTC_DEPUTY,
                                AudioLogManager.ContentEnum.TRTC_DUET_REMOTE_TURN_CHANGED, remote ? 1 : 0, switchTimeMs, switchIndex);
                    }
                    if (mState == STATE_SING) {
                        if (mListener != null) {
                            mListener.onDuetAnchorSingProgressChanged(currentTimeMs, currentEndTime, currentLyricIndex, locale, params.getDuration(), switchTimeMs);
                        }
                        if (locale) {
                            if (mCurrentDuetSinger != 1) {
                                mCurrentDuetSinger = 1;
                                if (mListener != null) {
                                    mListener.onDuetSingerChanged(currentTimeMs, currentEndTime, currentLyricIndex, 1);
                                }
                                notifyDuetSingingCharacterChanged(currentTimeMs, currentEndTime, currentLyricIndex);
                            }
                        } else {
                            if (mCurrentDuetSinger != 2) {
                                mCurrentDuetSinger = 2;
                                if (mListener != null) {
                                    mListener.onDuetSingerChanged(currentTimeMs, currentEndTime, currentLyricIndex, 2);
                                }
                                notifyDuetSingingCharacterChanged(currentTimeMs, currentEndTime, currentLyricIndex);
                            }
                        }
                    } else if (mState == STATE_DUET_DEPUTY) {
                        if (mListener != null) {
                            mListener.onDuetDeputySingProgressChanged(currentTimeMs, currentEndTime, currentLyricIndex, !locale, params.getDuration(), switchTimeMs);
                        }
                        if (!locale) {
                            if (mCurrentDuetSinger != 1) {
                                mCurrentDuetSinger = 1;
                                if (mListener != null) {
                                    mListener.onDuetSingerChanged(currentTimeMs, currentEndTime, currentLyricIndex, 1);
                                }
                                notifyDuetSingingCharacterChanged(currentTimeMs, currentEndTime, currentLyricIndex);
                            }
                        } else {
                            if (mCurrentDuetSinger != 2) {
                                mCurrentDuetSinger = 2;
                                if (mListener != null) {
                                    mListener.onDuetSingerChanged(currentTimeMs, currentEndTime, currentLyricIndex, 2);
                                }
                                notifyDuetSingingCharacterChanged(currentTimeMs, currentEndTime, currentLyricIndex);
                            }
                        }
                    }
                }

                // Only the opening is logged, with the engine's current time, and only in a duet
                // mode; closing is logged in clearDuetOtherSideUser.
                @Override
                public void duetOpenStatusChanged(boolean open) {
                    if (open) {
                        boolean anchor = isDuetAnchorSingState();
                        if (anchor || isDuetDeputySingState()) {
                            AudioLogManager.instance().addInfo(anchor? AudioLogManager.TypeEnum.TRTC : AudioLogManager.TypeEnum.TRTC_DEPUTY,
                                    AudioLogManager.ContentEnum.TRTC_DUET_OPEN, AudioEngine.instance().singEngine().getCurrentTime());
                        }
                    }
                }

                // Posted to the UI thread. If the original-sing status is non-zero it is set to
                // mode 0 with a toast, then the anchor-parameter subscriber, read when the task
                // runs, gets the new pitch.
                @Override
                public void duetAnchorPitchChanged(int pitch) {
                    new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int message, Object[] objects) {
                            if (mOriginalImpl.getOriginalStatus() != 0) {
                                mOriginalImpl.setOriginalSingMode(0);
                                ToastUtils.showText(R.string.room_duet_guide_auto_closed_by_anchor_pitch);
                            }
                            TuneController.Duet.DuetAnchorTuneParametersSubscriber subscriber = mDuetAnchorTuneParametersSubscriber;
                            if (subscriber != null) {
                                subscriber.onDuetAnchorPitchLevelChanged(pitch);
                            }
                        }
                    }).postToUI();
                }

                // Unlike the pitch update, the subscriber is read before posting, so one removed
                // in between still receives this volume.
                @Override
                public void duetAnchorVolumeChanged(float volume) {
                    TuneController.Duet.DuetAnchorTuneParametersSubscriber subscriber = mDuetAnchorTuneParametersSubscriber;
                    if (subscriber != null) {
                        new Task(-1, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int message, Object[] objects) {
                                subscriber.onDuetAnchorAccompanyVolumeChanged(volume);
                            }
                        }).postToUI();
                    }
                }

                // The first argument is true on the deputy and false on the anchor; outside both
                // duet modes nothing is sent.
                @Override
                public void duetRemoteVolumeChanged(float volume) {
                    TuneController.Duet.DuetRemoteVolumeChangedSubscriber subscriber = mDuetRemoteVolumeChangedSubscriber;
                    if (subscriber != null) {
                        if (isDuetAnchorSingState()) {
                            subscriber.onDuetRemoteVolumeChanged(false, volume);
                        } else if (isDuetDeputySingState()) {
                            subscriber.onDuetRemoteVolumeChanged(true, volume);
                        }
                    }
                }

                @Override
                public void duetSyncDuetOpenTime(int duetOpenTime) {
                    boolean deputy = isDuetDeputySingState();
                    // deputy is always true inside this branch, so TRTC_DEPUTY is the type logged.
                    if (deputy) {
                        AudioLogManager.instance().addInfo(deputy? AudioLogManager.TypeEnum.TRTC_DEPUTY : AudioLogManager.TypeEnum.TRTC,
                                AudioLogManager.ContentEnum.TRTC_DUET_SYNC_OPEN_TIME, duetOpenTime);
                    }
                }

                // Logs the other-side user id (0 when none) and both times in a duet mode, then
                // fires the stored sync callback in any mode. The callback is never cleared, so
                // later syncs fire it again until another anchor update replaces it.
                @Override
                public void duetSyncSuccess(int syncTime, int accoAllTime) {
                    boolean anchor = isDuetAnchorSingState();
                    if (anchor || isDuetDeputySingState()) {
                        BaseUserEntity entity = mDuetOtherSideUser;
                        AudioLogManager.instance().addInfo(anchor? AudioLogManager.TypeEnum.TRTC : AudioLogManager.TypeEnum.TRTC_DEPUTY,
                                AudioLogManager.ContentEnum.TRTC_DUET_SYNC_SUCCESS, entity == null ? 0 : entity.getId(), syncTime, accoAllTime, AudioEngine.instance().singEngine().getCurrentTime());
                    }
                    DuetController.DuetSyncSucceedCallback syncSucceedCallback = mDuetSyncSucceedCallback;
                    if (syncSucceedCallback != null) {
                        syncSucceedCallback.onSyncSucceed();
                    }
                }

                @Override
                public void duetQuirksResetAccoTime(int timeOld, int timeNew) {
                    boolean anchor = isDuetAnchorSingState();
                    if (anchor || isDuetDeputySingState()) {
                        AudioLogManager.instance().addInfo(anchor? AudioLogManager.TypeEnum.TRTC : AudioLogManager.TypeEnum.TRTC_DEPUTY,
                                AudioLogManager.ContentEnum.TRTC_DUET_QUIRKS_RESET, timeOld, timeNew);
                    }
                }

                // RTC messages, audio sends and audio reads all go through the room params' RTC
                // controller; with no params or controller, sends are dropped and reads return
                // null.
                @Override
                public void duetSendRtcMsg(byte[] msg, int protocolType) {
                    RtcController rtcController = mCurrentNormalRoomParams == null? null : mCurrentNormalRoomParams.getRtcController();
                    if (rtcController != null) {
                        rtcController.sendRtcMsg(msg, protocolType);
                    }
                }

                @Override
                public void duetSendRtcAudio(byte[] rtcAudio) {
                    RtcController rtcController = mCurrentNormalRoomParams == null? null : mCurrentNormalRoomParams.getRtcController();
                    if (rtcController != null) {
                        rtcController.sendRtcAudio(rtcAudio);
                    }
                }

                @Override
                public byte[] duetReadRtcAudio(int frameCount) {
                    RtcController rtcController = mCurrentNormalRoomParams == null? null : mCurrentNormalRoomParams.getRtcController();
                    return rtcController != null? rtcController.readRtcAudio(frameCount) : null;
                }
            });
        } else {
            LogUtil.d(TAG, "setUserInfo No");
        }
    }

    /**
     * Finishes any pending solo recording first, clears monitor timeouts and status, then switches
     * the engine to play. Mute is decided after the switch: forceMute mutes and cancels a
     * held-back intercept unmute; otherwise with focus the engine is muted while an intercept is
     * active, remembering to unmute later, or unmuted; without focus it waits for focus gain.
     * mState is left unchanged.
     */
    void play(int taskId, String liveMode, boolean forceMute) {
        stopWorkRecord();
        LogUtil.d(TAG, "play " + taskId + " >>> " + liveMode);
        AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.LIVE_MODE_PULL, liveMode);
        mInnerMonitor.removeMonitorMessage();
        mInnerMonitor.resetStreamConnectStatus();
        mCurrentDuetSinger = 0;
        AudioEngine.instance().changeLiveModeToPlay(this, liveMode);
        StreamManager.ins().changeStreamStatus(18);
        if (forceMute) {
            AudioEngine.instance().playEngine().setMute(true);
            mFlags &= ~FLAG_UNMUTE_REQUEST_IS_INTERCEPT;
        } else {
            if ((mFlags & FLAG_HAS_AUDIO_FOCUS) == FLAG_HAS_AUDIO_FOCUS) {
                if ((mFlags & FLAG_MUTE_INTERCEPT) != 0) {
                    mFlags |= FLAG_UNMUTE_REQUEST_IS_INTERCEPT;
                    AudioEngine.instance().playEngine().setMute(true);
                } else {
                    AudioEngine.instance().playEngine().setMute(false);
                }
            } else {
                // Without focus nothing is muted here; the play engine keeps its current mute
                // state and onAudioFocusGain unmutes it later.
                mFlags |= FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS;
            }
        }
        AudioEngine.instance().playEngine().setTaskId(taskId);
    }

    /**
     * Repeats play()'s mute decision without switching live mode or touching the monitor, and logs
     * the current mode name, or "null" when the engine has none.
     */
    void playAgain(int taskId, String pullUrl, boolean forceMute) {
        LogUtil.d(TAG, "play " + taskId);
        AudioEngine.MCLiveMode mode = AudioEngine.instance().getCurrentMode();
        if (forceMute) {
            AudioEngine.instance().playEngine().setMute(true);
            mFlags &= ~FLAG_UNMUTE_REQUEST_IS_INTERCEPT;
        } else {
            if ((mFlags & FLAG_HAS_AUDIO_FOCUS) == FLAG_HAS_AUDIO_FOCUS) {
                if ((mFlags & FLAG_MUTE_INTERCEPT) != 0) {
                    mFlags |= FLAG_UNMUTE_REQUEST_IS_INTERCEPT;
                    AudioEngine.instance().playEngine().setMute(true);
                } else {
                    AudioEngine.instance().playEngine().setMute(false);
                }
            } else {
                mFlags |= FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS;
            }
        }
        AudioEngine.instance().playEngine().setTaskId(taskId);
        AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.LIVE_MODE_PULL_CONTINUE, mode == null ? "null" : mode.name(), pullUrl);
    }

    /**
     * Drops the pull timeout without logging success, resets to idle, and clears all restore bits
     * so a later focus gain does not unmute a stream that has stopped.
     */
    void stopPlay() {
        mInnerMonitor.removePlayMonitorMessage(false);
        mInnerMonitor.resetStreamConnectStatus();
        LogUtil.d(TAG, "stopPlay");
        AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.LIVE_MODE_NONE);
        mState = STATE_IDLE;
        AudioEngine.instance().changeLiveModeToNone(this);
        StreamManager.ins().changeStreamStatus(0);
        LogUtil.d(TAG, "stopPlay Done");
        mFlags &= ~(FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS);
    }

    /**
     * First half of starting a song: opens the push with the sing engine muted, after which sing()
     * supplies the data source and singAccoPrepared unmutes and plays. Null URLs become empty
     * strings. mState is set to idle here and becomes sing or compere only in sing().
     */
    void prepareSing(int taskId, boolean duet, String pullUrl, String nodeUrl1, String nodeUrl2) {
        if ((mFlags & FLAG_HAS_AUDIO_FOCUS) != FLAG_HAS_AUDIO_FOCUS) {
            mAudioFocusComponent.request();
        }
        stopWorkRecord();
        mState = STATE_IDLE;
        mInnerMonitor.removeMonitorMessage();
        mInnerMonitor.resetStreamConnectStatus();
        String pushStream = pullUrl == null ? "" : pullUrl;
        String nodeUrl1Stream = nodeUrl1 == null ? "" : nodeUrl1;
        String nodeUrl2Stream = nodeUrl2 == null ? "" : nodeUrl2;
        LogUtil.d(TAG, String.format(Locale.ENGLISH, "xInteract prepareSing pushUrl %1$s", pushStream));
        LogUtil.d(TAG, String.format(Locale.ENGLISH, "xInteract prepareSing interactUri1  %1$s", nodeUrl1Stream));
        LogUtil.d(TAG, String.format(Locale.ENGLISH, "xInteract prepareSing interactUri2  %1$s", nodeUrl2Stream));
        AudioEngine.instance().singEngine().setTaskId(taskId);
        mCurrentDuetSinger = 0;
        // A duet opens duet-anchor mode with the push URL alone and resets the turn flags; a solo
        // song also passes both node URLs.
        if (duet) {
            lastMyTurn = false;
            lastRemoteTurn = false;
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.LIVE_MODE_DUET_ANCHOR, pushStream);
            AudioEngine.instance().changeLiveModeToDuetAnchorSing(this, pushStream);
        } else {
            AudioEngine.instance().changeLiveModeToSing(this, pushStream, nodeUrl1Stream, nodeUrl2Stream);
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.LIVE_MODE_SING, pushStream);
        }
        StreamManager.ins().changeStreamStatus(5);
        // The engine's headset state is isHeadsetConnected, that is a headset in use, logged as 1
        // or 0 under the anchor log type for duets and PUSH otherwise.
        int isHeadsetConnected = this.isHeadsetConnected ? 1 : 0;
        AudioLogManager.instance().addInfo(duet ? AudioLogManager.TypeEnum.TRTC : AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.TRTC_DUET_SET_HEADSET_STATE, isHeadsetConnected);
        AudioEngine.instance().singEngine().setHeadsetState(isHeadsetConnected != 0);
        // Read after the mode change, so it reflects the engine opened for this song;
        // setLoopBackForPrepareSing falls back on it when no loopback choice is stored.
        hasLoopbackFun = AudioEngine.instance().singEngine().getIsLowLatency();
        AudioEngine.instance().singEngine().setMute(true);
        setLoopBackForPrepareSing();
        logOfSoundEffect();
    }

    /**
     * Loopback is enabled only with a wired headset that is not the default one, so Bluetooth
     * alone always leaves it off. A stored value of -1 falls back to the engine's low-latency
     * support, 0 means off and any other value on. Example: stored 1 with a wired headset turns
     * loopback on even without low latency.
     */
    private void setLoopBackForPrepareSing() {
        int lookbackStatus = HelperUtils.getHelperAppInstance().getAudioLoopBack();
        if (isWiredHeadsetUsing && !isDefaultWiredHeadsetUsing) {
            if (lookbackStatus == -1){
                mUserOperatedLoopbackOn = isSupportLoopBackOn();
            }else{
                mUserOperatedLoopbackOn = (lookbackStatus != 0);
            }
            AudioEngine.instance().singEngine().setEnableLoopback(mUserOperatedLoopbackOn);
        } else {
            AudioEngine.instance().singEngine().setEnableLoopback(false);
        }
    }

    /**
     * Second half of starting a song, after prepareSing. Compere songs never record. For a solo
     * song, a work info with retakeBtn false is not recorded: mWorkInfo is cleared and
     * FLAG_HAS_NOT_RECORDED_TASK_BECAUSE_SPACE set, so stopWorkRecord later reports
     * onSingRecordResult(null, true). A work info with retakeBtn true is kept and recording starts
     * in singAccoPrepared.
     */
    void sing(AudioEnginePushStreamParam params, WorkInfo workInfo, boolean retakeBtn) {
        mState = params.isCompere() ? STATE_COMPERE : STATE_SING;
        if (params.isCompere()) {
            mWorkInfo = null;
        } else {
            if (workInfo != null && !retakeBtn) {
                mFlags |= FLAG_HAS_NOT_RECORDED_TASK_BECAUSE_SPACE;
                mWorkInfo = null;
            } else {
                mWorkInfo = workInfo;
            }
        }
        // Stored before the accompaniment is set up, since singAccoPrepared and the progress
        // callbacks read these params.
        mCurrentNormalRoomParams = params;
        LogUtil.d(TAG, String.format("sing from %1$d to %2$d " + params.isSkipPrelude(), params.getStartTime(), params.getDuration()));
        mTuneParametersModule.initAnchorVolumes(params.isDuetLowLatencyModeEnabled());
        AccompanyInfo accompanyInfo = params.getAccompany();
        if (accompanyInfo != null) {
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.START_PUBLISH_BEAT, accompanyInfo.getBeatId(), accompanyInfo.getName() == null ? "" : accompanyInfo.getName());
            // The original audio path is passed only when it is set and exists on storage;
            // otherwise an empty path is given.
            String originalAudioLocPath = accompanyInfo.getLocOriginalAudio();
            if (TextUtils.isEmpty(originalAudioLocPath)) {
                originalAudioLocPath = "";
            } else if (!SDCardUtils.isPathExist(originalAudioLocPath)) {
                originalAudioLocPath = "";
            }
            // Compere uses the search over audio qualities in findCompereBGMLocalAudioPath; a solo
            // song uses getLocAudio directly. Duet songs also pass KSC times built from the lyric,
            // with true here and false in startDuetDeputySing.
            String accompanyAudioLocPath = params.isCompere() ? findCompereBGMLocalAudioPath(accompanyInfo) : accompanyInfo.getLocAudio();
            KscTime[] ksaTimes = params.isDuet() ? new AudioEngineTools().buildDuetSingKscTimes(params.getLyric(), true) : null;
            SingEngine singEngine = AudioEngine.instance().singEngine();
            singEngine.setDataSource(accompanyAudioLocPath, originalAudioLocPath, ksaTimes, params.getStartTime(), params.getDuration());
            int accompanyDuration = singEngine.getDuration();
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.START_PUBLISH_BEAT_INFO, accompanyInfo.getBeatId(), params.getStartTime(), accompanyDuration);
            // Compere fires onSingStart here and onCompereStart later from singAccoPrepared; a
            // solo song gets onSingStart only from singAccoPrepared.
            if (mState == STATE_COMPERE) {
                if (mListener != null) {
                    mListener.onSingStart(params.getTaskId(), params.getSingMode(), params.isUnknownImportAccompany(), params.getLyric(), params.getStartTime(), params.getInterval(), params.getDuration());
                }
            }
        }else{
            // Without an accompaniment onSingStart fires at once. A compere keeps pushing voice
            // only, unmuted if focus is held; a solo song leaves push mode entirely, closing the
            // engine's live mode and clearing restore bits, while mState stays STATE_SING.
            if (mListener != null) {
                mListener.onSingStart(params.getTaskId(), params.getSingMode(), params.isUnknownImportAccompany(), params.getLyric(), params.getStartTime(), params.getInterval(), params.getDuration());
            }
            if ( params.isCompere() ){
                if ((mFlags & FLAG_HAS_AUDIO_FOCUS) == FLAG_HAS_AUDIO_FOCUS) {
                    AudioEngine.instance().singEngine().setMute(false);
                } else {
                    mFlags |= FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS;
                }
                logOfSoundEffect();
            }else{
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.LIVE_MODE_NONE);
                mInnerMonitor.removeMonitorMessage();
                mInnerMonitor.resetStreamConnectStatus();
                AudioEngine.instance().changeLiveModeToNone(this);
                StreamManager.ins().changeStreamStatus(0);
                mFlags &= ~(FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS);
            }
        }
    }

    /**
     * Writes the sing engine's sample rate, cache and callback frames, low-latency flag and the
     * device values in one PUSH entry; does nothing when the engine or sing engine is null. The
     * device name is trimmed and null becomes empty.
     */
    private void logOfSoundEffect() {
        AudioEngine engine = AudioEngine.instance();
        if (engine == null) {
            return;
        }
        SingEngine singEngine = engine.singEngine();
        if (singEngine == null) {
            return;
        }
        int accompanySampleRate = singEngine.getSampleRate();
        int maxCacheFrames = singEngine.getMaxCacheFrames();
        int callbackFrameCount = singEngine.getCallbackFrames();
        boolean isLowLatency = singEngine.getIsLowLatency();
        int deviceSampleRate = engine.getDeviceSampleRate();
        int deviceFramesPreBuffer = engine.getDeviceFramesPreBuffer();
        String deviceName = engine.getDeviceName();
        AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.LIVE_MODE_SING_LOG,
                accompanySampleRate, maxCacheFrames, callbackFrameCount, isLowLatency, deviceSampleRate,
                deviceFramesPreBuffer, null == deviceName ? "" : deviceName.trim());
    }

    /**
     * Switches to compere with a background track given start 0 and duration 0 and no original
     * audio or KSC data; it does not start playback or change mute.
     */
    void singCompere(AccompanyInfo info) {
        mState = STATE_COMPERE;
        mWorkInfo = null;
        if (info != null) {
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.START_PUBLISH_BEAT, info.getBeatId(), info.getName() == null ? "" : info.getName());
            String localPath = findCompereBGMLocalAudioPath(info);
            AudioEngine.instance().singEngine().setDataSource(localPath, "", null, 0, 0);
            int duration = AudioEngine.instance().singEngine().getDuration();
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.START_PUBLISH_BEAT_INFO, info.getBeatId(), 0, duration);
        }
    }

    /**
     * The compere controls act only in STATE_COMPERE and return silently in any other state.
     */
    void stopCompere() {
        if (mState != STATE_COMPERE) {
            return;
        }
        AudioEngine.instance().singEngine().stop();
    }

    void pauseCompere() {
        if (mState != STATE_COMPERE) {
            return;
        }
        AudioEngine.instance().singEngine().pause();
    }

    void resumeCompere() {
        if (mState != STATE_COMPERE) {
            return;
        }
        AudioEngine.instance().singEngine().play();
    }

    /**
     * Returns false outside compere or for a missing file. Example: with accompany volume 0.8 the
     * first mix saves 0.8 and lowers it to 0.24; a second mix before the first ends keeps 0.8
     * saved, so the end callback restores 0.8.
     */
    boolean singMixMusic(File file) {
        if (mState != STATE_COMPERE || file == null || !file.exists()) {
            return false;
        }
        if (!isPlayingMixMusic) {
            isPlayingMixMusic = true;
            mVolumeOfAccompanyOnMixMusic = mTuneParametersModule.tune().provideAccompanyVolume();
            float lowerMixMusicVolume = mVolumeOfAccompanyOnMixMusic * 0.3F;
            // Only reachable with a negative saved volume; clamps the lowered value to 0.
            if (lowerMixMusicVolume < 0f) {
                lowerMixMusicVolume = 0f;
            }
            mTuneParametersModule.tune().changeAccompanyVolume(lowerMixMusicVolume);
        }
        AudioEngine.instance().singEngine().playMixMusic(file.getAbsolutePath());
        return true;
    }

    /**
     * Ends a recording only in STATE_SING with a work info that has a file path. A positive
     * recorded time with a known reverberation fills the work info with the current tune settings
     * and reports it; a positive time without reverberation reports null; zero or less reports
     * nothing. With no recording, a pending skipped-recording flag is reported once as
     * onSingRecordResult(null, true).
     */
    private void stopWorkRecord() {
        if (mState == STATE_SING && mWorkInfo != null && !TextUtils.isEmpty(mWorkInfo.getFilePath())) {
            long recordTime = AudioEngine.instance().singEngine().stopRecord();
            LogUtil.d(TAG, "stopSing recordTime:" + recordTime);
            if (recordTime > 0) {
                RoomReverberationType type = mTuneParametersModule.tune().provideReverberation();
                if (type != null) {
                    mWorkInfo.setAccompanyVolume(mTuneParametersModule.tune().provideAccompanyVolume());
                    mWorkInfo.setHumanVolume(mTuneParametersModule.tune().providePersonVolume());
                    mWorkInfo.setDuration(recordTime);
                    mWorkInfo.setRaise(mTuneParametersModule.tune().providePitchLevel());
                    mWorkInfo.setEffectId(type.engineId);
                    mWorkInfo.setVoiceId(mTuneParametersModule.tune().provideEffect().engineId);
                    mWorkInfo.setMicrophoneId(0L);
                    mWorkInfo.setHeadset(isHeadsetConnected ? 1 : 0);
                    mWorkInfo.setOriginal(mTuneParametersModule.originalSing().getOriginalStatus() == 0 ? false : true);
                    mWorkInfo.setOriginalVolume(mTuneParametersModule.originalSing().provideOriginalSingVolume());
                    mWorkInfo.setWorkType(5);
                    mWorkInfo.setWorkStatus(0);
                    IAudioEngineManagerListener listener = mListener;
                    if (listener != null) {
                        listener.onSingRecordResult(mWorkInfo, false);
                    }
                } else {
                    IAudioEngineManagerListener listener = mListener;
                    if (listener != null) {
                        listener.onSingRecordResult(null, false);
                    }
                }
            }
            // Cleared even when nothing was reported, so the same work info is never stopped or
            // reported twice.
            mWorkInfo = null;
        } else {
            if ((mFlags & FLAG_HAS_NOT_RECORDED_TASK_BECAUSE_SPACE) == FLAG_HAS_NOT_RECORDED_TASK_BECAUSE_SPACE) {
                mFlags &= ~FLAG_HAS_NOT_RECORDED_TASK_BECAUSE_SPACE;
                IAudioEngineManagerListener listener = mListener;
                if (listener != null) {
                    listener.onSingRecordResult(null, true);
                }
            }
        }
    }

    /**
     * Order matters: loopback and headset state are logged first, then stopWorkRecord runs while
     * mState is still STATE_SING, which it needs to finish the recording, and only then are state,
     * singer and live mode reset. Restore bits are cleared so a later focus gain does not unmute
     * the closed push.
     */
    void stopSing() {
        mInnerMonitor.removeSingMonitorMessage(false);
        mInnerMonitor.removeDuetAnchorMonitorMessage();
        mInnerMonitor.resetStreamConnectStatus();
        LogUtil.d(TAG, "stopSing");
        boolean isLoopback = AudioEngine.instance().singEngine().getEnableLoopback();
        AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.LIVE_MODE_NONE_TUNE, isLoopback, isHeadsetConnected, isBluetoothHeadsetUsing);
        if (mApplicationContext != null) {
            FacebookEventLogger eventLogger = new FacebookEventLogger(mApplicationContext);
            eventLogger.log(FacebookEventLogger.EventEnum.TUNE_STATE, isLoopback ? 1 : 0);
        }
        stopWorkRecord();
        mState = STATE_IDLE;
        mCurrentDuetSinger = 0;
        AudioEngine.instance().changeLiveModeToNone(this);
        StreamManager.ins().changeStreamStatus(0);
        mFlags &= ~(FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS);
        LogUtil.d(TAG, "stopSing Done");
    }

    /**
     * Reopens the push on a new URL only in the mode already active, so the node URLs are used for
     * solo sing only; in any other engine mode the call does nothing.
     */
    void changeSingPushUrl(String singPushUrl, String interactUrl1, String interactUrl2) {
        if (isSingState()) {
            AudioEngine.instance().changeLiveModeToSing(this, singPushUrl, interactUrl1, interactUrl2);
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.LIVE_MODE_SING, singPushUrl);
        } else if (isDuetAnchorSingState()) {
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.LIVE_MODE_DUET_ANCHOR, singPushUrl);
            lastMyTurn = false;
            lastRemoteTurn = false;
            AudioEngine.instance().changeLiveModeToDuetAnchorSing(this, singPushUrl);
        }
    }

    /**
     * Acts only while the engine is in interact mode; otherwise the URLs are ignored.
     */
    void changeInteractPushUrl(String interactPushUrl, String interactUrl1, String interactUrl2) {
        if (isInteractState()) {
            AudioEngine.instance().changeLiveModeToInteract(this, interactPushUrl, interactUrl1, interactUrl2);
        }
    }

    /**
     * Acts only in plain play mode; vie play is not covered.
     */
    void changePullUrl(String pullUrl) {
        if (isPlayState()) {
            AudioEngine.instance().changeLiveModeToPlay(this, pullUrl);
        }
    }

    /**
     * Opens the interactive push muted; interactStartSpeak unmutes it later. Null URLs become
     * empty strings for the engine, but the log entry records the raw push URL.
     */
    void interact(String interactPushUrl, String interactUrl1, String interactUrl2, int taskId) {
        mState = STATE_INTERACT;
        mInnerMonitor.removeMonitorMessage();
        mInnerMonitor.resetStreamConnectStatus();
        LogUtil.d(TAG, String.format(Locale.ENGLISH, "xInteract pushUrl %1$s", interactPushUrl));
        LogUtil.d(TAG, String.format(Locale.ENGLISH, "xInteract singUrl %1$s", interactUrl1));
        LogUtil.d(TAG, String.format(Locale.ENGLISH, "xInteract interactUrl %1$s", interactUrl2));
        LogUtil.d(TAG, String.format(Locale.ENGLISH, "xInteract audioTaskId %1$s", taskId));
        String finalPushStream = interactPushUrl == null ? "" : interactPushUrl;
        String finalSingStream = interactUrl1 == null ? "" : interactUrl1;
        String finalInteractStream = interactUrl2 == null ? "" : interactUrl2;
        AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.LIVE_MODE_INTERACT, interactPushUrl);
        AudioEngine.instance().changeLiveModeToInteract(this, finalPushStream, finalSingStream, finalInteractStream);
        StreamManager.ins().changeStreamStatus(9);
        // The interactive push starts muted until interactStartSpeak, whatever the focus state.
        AudioEngine.instance().interactEngine().setMutePush(true);
        AudioEngine.instance().interactEngine().setHeadsetState(isHeadsetConnected);
        AudioEngine.instance().interactEngine().setTaskId(taskId);
    }

    /**
     * Checks mState, unlike changeInteractPushUrl, which checks the engine mode.
     */
    void changeInteractAudioTaskId(int audioTaskId) {
        if (mState == STATE_INTERACT) {
            AudioEngine.instance().interactEngine().setTaskId(audioTaskId);
        }
    }

    /**
     * Unmutes the interact push when focus is held, otherwise marks it for unmuting on focus gain;
     * outside STATE_INTERACT it does nothing.
     */
    void interactStartSpeak() {
        if (mState == STATE_INTERACT) {
            if ((mFlags & FLAG_HAS_AUDIO_FOCUS) == FLAG_HAS_AUDIO_FOCUS) {
                AudioEngine.instance().interactEngine().setMutePush(false);
            } else {
                mFlags |= FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS;
            }
        }
    }

    /**
     * Mutes the push and clears every restore bit so a later focus gain does not unmute it again.
     */
    void interactFinishSpeak() {
        if (mState == STATE_INTERACT) {
            AudioEngine.instance().interactEngine().setMutePush(true);
            mFlags &= ~(FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS);
        }
    }

    /**
     * mState becomes idle unconditionally, but the engine is switched off, the stream status reset
     * and restore bits cleared only when the engine is still in interact mode.
     */
    void stopInteract() {
        mState = STATE_IDLE;
        mInnerMonitor.removePlayMonitorMessage(false);
        mInnerMonitor.resetStreamConnectStatus();
        if (AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeInteract) {
            LogUtil.d(TAG, "stopInteract");
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.LIVE_MODE_NONE);
            AudioEngine.instance().changeLiveModeToNone(this);
            StreamManager.ins().changeStreamStatus(0);
            LogUtil.d(TAG, "stopInteract Done");
            mFlags &= ~(FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS);
        }
    }

    /**
     * Runs only for a duet with lyrics while the engine is in play mode; otherwise it returns with
     * no effect. Focus is requested, NTP sync triggered and the paths prepared, then the engine
     * switches to deputy mode, the segment interval, headset state and deputy volumes are applied
     * and the data source set. Playback starts when singAccoPrepared sees STATE_DUET_DEPUTY.
     */
    void startDuetDeputySing(int taskId, int progress, AudioEnginePushStreamParam params) {
        if (params.isDuet() && params.getLyric() != null && isPlayState()) {
            if ((mFlags & FLAG_HAS_AUDIO_FOCUS) != FLAG_HAS_AUDIO_FOCUS) {
                mAudioFocusComponent.request();
            }
            mCurrentNormalRoomParams = params;
            DuetNtpManager.triggerNtp();
            AccompanyInfo accompanyInfo = params.getAccompany();
            String originalAudioLocPath = accompanyInfo.getLocOriginalAudio();
            if (TextUtils.isEmpty(originalAudioLocPath)) {
                originalAudioLocPath = "";
            } else if (!SDCardUtils.isPathExist(originalAudioLocPath)) {
                originalAudioLocPath = "";
            }
            String accompanyAudioLocPath = params.isCompere() ? findCompereBGMLocalAudioPath(accompanyInfo) : accompanyInfo.getLocAudio();
            KscTime[] ksaTimes = new AudioEngineTools().buildDuetSingKscTimes(params.getLyric(), false);
            mState = STATE_DUET_DEPUTY;
            lastMyTurn = false;
            lastRemoteTurn = false;
            mInnerMonitor.removeMonitorMessage();
            mInnerMonitor.resetStreamConnectStatus();
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.LIVE_MODE_DEPUTY);
            SingEngine singEngine = AudioEngine.instance().singEngine();
            singEngine.setTaskId(taskId);
            AudioEngine.instance().changeLiveModeToDuetDeputySing(this);
            hasLoopbackFun = AudioEngine.instance().singEngine().getIsLowLatency();
            // Same percentage rule as setDuetOpenAccompanyProgress: 25 gives 0.25, and values
            // outside 0..100 give 0.33.
            float segmentInterval = (float) progress * 0.01f;
            if (segmentInterval < 0f || segmentInterval > 1f) {
                segmentInterval = 0.33f;
            }
            AudioEngine.instance().singEngine().setDuetSegmentInterval(segmentInterval);
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_DUET_SET_SEGMENT_INTERVAL, segmentInterval, progress);
            StreamManager.ins().changeStreamStatus(17);
            int isHeadsetConnected = this.isHeadsetConnected ? 1 : 0;
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_DUET_SET_HEADSET_STATE, isHeadsetConnected);
            singEngine.setHeadsetState(isHeadsetConnected != 0);
            mTuneParametersModule.initDeputyVolumes(params.isDuetLowLatencyModeEnabled());
            // The data source is set after the mode switch and volume setup, so the prepared
            // callback it leads to finds mState already STATE_DUET_DEPUTY.
            singEngine.setDataSource(accompanyAudioLocPath, originalAudioLocPath, ksaTimes, params.getStartTime(), params.getDuration());
            int accompanyDuration = singEngine.getDuration();
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.START_PUBLISH_BEAT_INFO, accompanyInfo.getBeatId(), params.getStartTime(), accompanyDuration);
            setLoopBackForPrepareSing();
        }
    }

    /**
     * Acts only while the engine is in deputy mode; mState, the deputy timeout and restore bits
     * are reset inside that check.
     */
    void stopDuetDeputySing() {
        if (isDuetDeputySingState()) {
            mState = STATE_IDLE;
            mInnerMonitor.removeDuetDeputyMonitorMessage();
            mInnerMonitor.resetStreamConnectStatus();
            LogUtil.d(TAG, "stopDuetDeputySing");
            AudioEngine.instance().changeLiveModeToNone(this);
            StreamManager.ins().changeStreamStatus(0);
            LogUtil.d(TAG, "stopDuetDeputySing Done");
            mFlags &= ~(FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS);
        }
    }

    /**
     * Synchronized like setHeadsetStateChanged, so a headset update and release do not interleave.
     * The receiver is unregistered and the monitor cleared before the active mode is stopped; the
     * stop method follows the engine's live mode, vie sing going through stopSing, and the deputy
     * branch writes no quit-room log. Focus is abandoned and the daemon thread released last.
     */
    synchronized void release() {
        LogUtil.d(TAG, "release thread:" + Thread.currentThread().getId());
        if (mInnerHeadsetPlugReceiver != null){
            mInnerHeadsetPlugReceiver.unregister();
            LogUtil.d(TAG, "耳机监听.取消注册成功");
            mInnerHeadsetPlugReceiver = null;
        }
        mInnerMonitor.release();
        AudioEngine.MCLiveMode mode = AudioEngine.instance().getCurrentMode();
        if (mode == AudioEngine.MCLiveMode.MCLiveModePlay || mode == AudioEngine.MCLiveMode.MCLiveModeViePlay) {
            LogUtil.d(TAG, "release play 1");
            stopPlay();
            LogUtil.d(TAG, "release play 2");
            AudioLogManager.instance().onQuitRoom(AudioLogManager.TypeEnum.PULL);
        } else if (mode == AudioEngine.MCLiveMode.MCLiveModeSing || mode == AudioEngine.MCLiveMode.MCLiveModeVieSing ||
                mode == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
            LogUtil.d(TAG, "release sing 1");
            stopSing();
            LogUtil.d(TAG, "release sing 2");
            AudioLogManager.instance().onQuitRoom(AudioLogManager.TypeEnum.PUSH);
        } else if (mode == AudioEngine.MCLiveMode.MCLiveModeInteract) {
            LogUtil.d(TAG, "release interact 1");
            stopInteract();
            LogUtil.d(TAG, "release interact 2");
            AudioLogManager.instance().onQuitRoom(AudioLogManager.TypeEnum.INTERACT);
        } else if (mode == AudioEngine.MCLiveMode.MCLiveModeDuetDeputySing) {
            LogUtil.d(TAG, "release DuetDeputySing 1");
            stopDuetDeputySing();
            LogUtil.d(TAG, "release DuetDeputySing 2");
        } else {
            AudioLogManager.instance().onQuitRoom(AudioLogManager.TypeEnum.NONE);
        }
        LogUtil.d(TAG, "release Done");
        mAudioFocusComponent.abandon();
        mDaemonLoopThread.release();
        mDuetAnchorTuneParametersSubscriber = null;
        mDuetRemoteVolumeChangedSubscriber = null;
    }

    /**
     * These query the engine's live mode, not mState; isSnatchSing and isSnatchPlay test the vie
     * sing and vie play modes.
     */
    boolean isSingState() {
        return AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeSing;
    }

    boolean isDuetAnchorSingState() {
        return AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing;
    }

    boolean isDuetDeputySingState() {
        return AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeDuetDeputySing;
    }

    boolean isInteractState() {
        return AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeInteract;
    }

    boolean isPlayState() {
        return AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModePlay;
    }

    boolean isSnatchSing() {
        return AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeVieSing;
    }

    boolean isSnatchPlay() {
        return AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeViePlay;
    }

    boolean isNoneState() {
        return AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeNone;
    }

    /**
     * Opens the vie push muted in STATE_MUTE_PUSHING, after which vieSing supplies the MIDI data.
     * Unlike prepareSing it makes no focus request and does not reset the duet singer.
     */
    void viePrepareSing(String vieSingPushUrl) {
        AudioLogManager.instance().onGrabPush();
        mInnerMonitor.removeMonitorMessage();
        mInnerMonitor.resetStreamConnectStatus();
        String vieStream = vieSingPushUrl == null ? "" : vieSingPushUrl;
        LogUtil.d(TAG, String.format(Locale.ENGLISH, "vieSing pushUrl %1$s", vieStream));
        mState = STATE_MUTE_PUSHING;
        AudioEngine.instance().changeLiveModeToVieSing(this, vieStream);
        StreamManager.ins().changeStreamStatus(5);
        AudioEngine.instance().singEngine().setHeadsetState(isHeadsetConnected);
        hasLoopbackFun = AudioEngine.instance().singEngine().getIsLowLatency();
        AudioEngine.instance().singEngine().setMute(true);
        setLoopBackForPrepareSing();
        logOfSoundEffect();
    }

    /**
     * Returns false unless viePrepareSing ran first and nothing changed mState since; playback
     * starts in singAccoPrepared under STATE_VIE_SING.
     */
    boolean vieSing(String midiLocPath, MidiNote[] midiNotes) {
        if (mState == STATE_MUTE_PUSHING) {
            mState = STATE_VIE_SING;
            AudioEngine.instance().singEngine().setDataSourceMidi(midiLocPath, midiNotes);
            return true;
        }
        return false;
    }

    MidiNote[] processMidiFile(String midiFilePath) {
        return AudioEngine.instance().loadMidi(midiFilePath);
    }

    /**
     * Switches to vie play; when coming from the vie push, muted or singing, the end of the push
     * is logged first.
     */
    void viePlay(String vieUrl) {
        if (mState == STATE_VIE_SING || mState == STATE_MUTE_PUSHING) {
            AudioLogManager.instance().onGrabStopPush();
        }
        String vieStream = vieUrl == null ? "" : vieUrl;
        LogUtil.d(TAG, String.format(Locale.ENGLISH, "viePlay pullUrl %1$s", vieStream));
        mState = STATE_VIE_PLAY;
        AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.LIVE_MODE_PULL, vieStream);
        mInnerMonitor.removeMonitorMessage();
        mInnerMonitor.resetStreamConnectStatus();
        AudioEngine.instance().changeLiveModeToViePlay(this, vieStream);
        StreamManager.ins().changeStreamStatus(18);
    }

    /**
     * Stops only from the three vie states and otherwise does nothing; the push end is logged only
     * when leaving active vie sing, not from the muted push state.
     */
    void vieStop() {
        int lastState = mState;
        if (lastState == STATE_VIE_PLAY || lastState == STATE_VIE_SING || lastState == STATE_MUTE_PUSHING) {
            mState = STATE_IDLE;
            mInnerMonitor.removeMonitorMessage();
            mInnerMonitor.resetStreamConnectStatus();
            AudioEngine.instance().changeLiveModeToNone(this);
            StreamManager.ins().changeStreamStatus(0);
            mFlags &= ~(FLAG_DISABLE_MUTE_PUSH_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_PLAY_WHILE_GAIN_AUDIO_FOCUS | FLAG_DISABLE_MUTE_INTERACT_PUSH_WHILE_GAIN_AUDIO_FOCUS);
            if (lastState == STATE_VIE_SING) {
                AudioLogManager.instance().onGrabStopPush();
            }
        }
    }

    /**
     * Clears the params only for the matching task id, so a late clear for an earlier task leaves
     * the current one in place; TextUtils.equals treats two nulls as equal.
     */
    void clearPushStreamParams(String taskId) {
        if (mCurrentNormalRoomParams != null) {
            if (TextUtils.equals(mCurrentNormalRoomParams.getTaskId(), taskId)) {
                mCurrentNormalRoomParams = null;
            }
        }
    }

    void setCheckPushStreamState(boolean isForbidden) {

    }

    private boolean changeAudioOutputToHeadset(AudioManager audioManager) {
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(false);
            return true;
        }
        return false;
    }

    private boolean changeAudioOutputToHeadsetForBluetooth(AudioManager audioManager) {
        if (audioManager != null && isBluetoothHeadsetUsing) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            audioManager.setSpeakerphoneOn(false);
            return true;
        }
        return false;
    }

    private boolean changeAudioOutputToSpeaker(AudioManager audioManager) {
        if (audioManager != null) {
            audioManager.setMode(isBluetoothHeadsetUsing ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(true);
            return true;
        }
        return false;
    }

    /**
     * Stores the new flags, re-evaluates loopback, and passes a change of headset in use to the
     * engines. Loopback is on only in a singing state (solo, vie, compere or deputy) with the
     * loopback choice on and a non-default wired headset; every other update turns it off.
     * Example: plugging in a Bluetooth headset during a song turns loopback off.
     */
    private synchronized void setHeadsetStateChanged(boolean isWiredHeadsetUsing, boolean isBluetoothHeadsetUsing, boolean isWiredHeadsetConnected, boolean isBluetoothHeadsetConnected, boolean isDefaultWiredHeadsetUsing) {
        this.isBluetoothHeadsetUsing = isBluetoothHeadsetUsing;
        this.isWiredHeadsetUsing = isWiredHeadsetUsing;
        this.isDefaultWiredHeadsetUsing = isDefaultWiredHeadsetUsing;
        this.isWiredHeadsetConnected = isWiredHeadsetConnected;
        this.isBluetoothHeadsetConnected = isBluetoothHeadsetConnected;
        boolean headsetPlugged = (isWiredHeadsetUsing || isBluetoothHeadsetUsing);
        boolean isSing = (mState == STATE_SING || mState == STATE_VIE_SING || mState == STATE_COMPERE || mState == STATE_DUET_DEPUTY);
        if (isSing && mUserOperatedLoopbackOn && isWiredHeadsetUsing && !isDefaultWiredHeadsetUsing) {
            AudioEngine.instance().singEngine().setEnableLoopback(true);
        } else {
            AudioEngine.instance().singEngine().setEnableLoopback(false);
        }
        // isHeadsetConnected changes only when "wired or Bluetooth in use" flips, and only then
        // are the sing and interact engines told, so a change between wired and Bluetooth alone is
        // not passed on.
        if (isHeadsetConnected != headsetPlugged) {
            LogUtil.d(TAG, headsetPlugged ? "耳机监听.结果->插入" : "耳机监听.结果->拔出");
            LogUtil.d("mcBluetooth", headsetPlugged ? "耳机监听.结果->插入" : "耳机监听.结果->拔出");
            isHeadsetConnected = headsetPlugged;
            boolean anchor = isDuetAnchorSingState();
            if (anchor || isDuetDeputySingState()) {
                AudioLogManager.instance().addInfo(anchor ? AudioLogManager.TypeEnum.TRTC : AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_DUET_SET_HEADSET_STATE, headsetPlugged ? 1 : 0);
            }
            AudioEngine.instance().singEngine().setHeadsetState(headsetPlugged);
            AudioEngine.instance().interactEngine().setHeadsetState(headsetPlugged);
        }
        // Runs on every update while a wired headset is in use, not just on a change.
        if (isWiredHeadsetUsing) {
            HWDevice.openKaraoke();
        }
    }

    /**
     * Runs right after setHeadsetStateChanged on the receiver's thread and reads the fields again,
     * sending each queued subscriber the four using and connected flags; the default-wired flag is
     * not passed on.
     */
    private void notifyHeadsetStateChanged() {
        Iterator<TuneController.Headset.HeadsetStatusSubscriber> iterator = mHeadsetStatusSubscribers.iterator();
        while (iterator.hasNext()) {
            TuneController.Headset.HeadsetStatusSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onHeadsetStatusChanged(isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected);
        }
    }

    /**
     * Subscribers receive the current mCurrentDuetSinger value, which each caller sets just before
     * calling.
     */
    private void notifyDuetSingingCharacterChanged(int currentTimeMs, int currentEndTime, int currentLyricIndex) {
        Iterator<TuneController.Duet.DuetSingingCharacterChangedSubscriber> iterator = mDuetSingingCharacterChangedSubscribers.iterator();
        while (iterator.hasNext()) {
            TuneController.Duet.DuetSingingCharacterChangedSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
            } else {
                subscriber.onDuetSingingCharacterChanged(mCurrentDuetSinger);
            }
        }
    }

    /**
     * Tries the default local audio first, then the High, Normal and Old quality variants,
     * returning the first non-empty path. A null info gives an empty string, and the result can be
     * null or empty when every lookup fails.
     */
    private String findCompereBGMLocalAudioPath(AccompanyInfo accompanyInfo) {
        String localPath = "";
        if (accompanyInfo == null) {
            return localPath;
        }
        localPath = accompanyInfo.getLocAudio();
        if (localPath == null || localPath.length() == 0) {
            localPath = accompanyInfo.getLocAudio(AccompanyUtils.AccompanyAudioType.High);
            if (localPath == null || localPath.length() == 0) {
                localPath = accompanyInfo.getLocAudio(AccompanyUtils.AccompanyAudioType.Normal);
                if (localPath == null || localPath.length() == 0) {
                    localPath = accompanyInfo.getLocAudio(AccompanyUtils.AccompanyAudioType.Old);
                }
            }
        }
        return localPath;
    }

    /**
     * Listener methods are called directly on the thread that raised the event, such as a native
     * engine callback, a focus callback, the daemon poll thread or InnerMonitor's main-looper
     * handler.
     */
    interface IAudioEngineManagerListener {
        void onAudioFocusGain();

        void onAudioFocusLoss();

        void onAudioModeChangedDuringAudioFocusLoss(int audioMode);

        void onCompereFinish();

        void onComperePrepareError();

        void onCompereStart();

        void onDuetAnchorSingProgressChanged(int currentTimeMs, int currentEndTime, int currentLyricIndex, boolean locale, int duration, int switchTimeMs);

        void onDuetDeputySingFinish();

        void onDuetDeputySingPrepareError();

        void onDuetDeputySingProgressChanged(int currentTimeMs, int currentEndTime, int currentLyricIndex, boolean locale, int duration, int switchTimeMs);

        void onDuetDeputySingStart(String taskId, RoomConfig.SingModeEnum singMode, NewLyricInfo lyric, int duration);

        void onDuetPlayProgressChanged(int currentTimeMs, int currentLyricIndex, int currentEndTimeMs, boolean locale, int switchTimeMs, int switchIndex);

        void onDuetSingerChanged(int currentTimeMs, int currentEndTime, int currentLyricIndex, int singer);

        void onInteractMicChanged(int uid, boolean mic);

        void onNotifyIPChanged(String ip);

        void onPlayProgressChanged(int current, int duration, int index, int switchTime);

        void onRemoteSingerPushEnd(int uid);

        void onSingFinish();

        void onSingMixMusicFinish();

        void onSingPrepareError();

        void onSingProgressChanged(int accompanyDuration, int duration, int current);

        void onSingRecordResult(WorkInfo workInfo, boolean notRecordedBecauseSpace);

        void onSingStart(String taskId, RoomConfig.SingModeEnum singMode, boolean unknownImportAccompany, NewLyricInfo lyric, int startTime, int interval, int duration);

        void onStreamConnectStatusChanged(int streamState, int oldStatus, int newStatus);

        void onStreamSingerChanged(int singerIndex, int currentLine, int duration, int myIndex);

        void onViePullProgressChanged(int duration, int index, int switchTime);

        void onViePushError();

        void onViePushFinish();

        void onViePushMidiScore(float soundScore, float voiceScore, float finalScore, int lineIndex);

        void onViePushProgressChanged(int duration, int current);

        void onViePushStart(int duration);
    }

    /**
     * userId must be positive for updateUserInfo to install the native listeners; isVipAvailable
     * is asked every time the tune controller checks VIP effects.
     */
    interface UserStatusProvider {
        int userId();

        boolean isVipAvailable();
    }

    /**
     * Queue-backed subscription: it counts as unsubscribed once the subscriber is no longer in the
     * manager's queue, and unsubscribing removes one occurrence; the loopback and duet-character
     * classes below follow the same pattern.
     */
    private static final class HeadsetStatusSubscription extends SubscriptionImpl<AudioEngineManager, TuneController.Headset.HeadsetStatusSubscriber> {

        private HeadsetStatusSubscription(AudioEngineManager manager, TuneController.Headset.HeadsetStatusSubscriber subscriber) {
            super(manager, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(AudioEngineManager manager, TuneController.Headset.HeadsetStatusSubscriber subscriber) {
            return !manager.mHeadsetStatusSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(AudioEngineManager manager, TuneController.Headset.HeadsetStatusSubscriber subscriber) {
            manager.mHeadsetStatusSubscribers.remove(subscriber);
        }
    }

    private static final class LoopbackStatusSubscription extends SubscriptionImpl<AudioEngineManager, TuneController.Headset.LoopbackStatusSubscriber> {

        private LoopbackStatusSubscription(AudioEngineManager manager, TuneController.Headset.LoopbackStatusSubscriber subscriber) {
            super(manager, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(AudioEngineManager manager, TuneController.Headset.LoopbackStatusSubscriber subscriber) {
            return !manager.mLoopbackStatusSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(AudioEngineManager manager, TuneController.Headset.LoopbackStatusSubscriber subscriber) {
            manager.mLoopbackStatusSubscribers.remove(subscriber);
        }
    }

    private static final class DuetSingingCharacterChangedSubscription extends SubscriptionImpl<AudioEngineManager, TuneController.Duet.DuetSingingCharacterChangedSubscriber> {

        private DuetSingingCharacterChangedSubscription(AudioEngineManager manager, TuneController.Duet.DuetSingingCharacterChangedSubscriber subscriber) {
            super(manager, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(AudioEngineManager manager, TuneController.Duet.DuetSingingCharacterChangedSubscriber subscriber) {
            return !manager.mDuetSingingCharacterChangedSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(AudioEngineManager manager, TuneController.Duet.DuetSingingCharacterChangedSubscriber subscriber) {
            manager.mDuetSingingCharacterChangedSubscribers.remove(subscriber);
        }
    }

    /**
     * Single-slot subscription: it counts as unsubscribed once another subscriber has replaced it,
     * and unsubscribing clears the slot only while it still holds this subscriber, so an older
     * subscription cannot remove a newer one.
     */
    private static final class DuetAnchorTuneParametersSubscription extends SubscriptionImpl<AudioEngineManager, TuneController.Duet.DuetAnchorTuneParametersSubscriber> {

        private DuetAnchorTuneParametersSubscription(AudioEngineManager manager, TuneController.Duet.DuetAnchorTuneParametersSubscriber subscriber) {
            super(manager, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(AudioEngineManager manager, TuneController.Duet.DuetAnchorTuneParametersSubscriber subscriber) {
            return manager.mDuetAnchorTuneParametersSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(AudioEngineManager manager, TuneController.Duet.DuetAnchorTuneParametersSubscriber subscriber) {
            if (manager.mDuetAnchorTuneParametersSubscriber == subscriber) {
                manager.mDuetAnchorTuneParametersSubscriber = null;
            }
        }
    }
    /**
     * Same single-slot rules as the anchor-parameter subscription, for the remote-volume slot.
     */
    private static final class DuetRemoteVolumeChangedSubscription extends SubscriptionImpl<AudioEngineManager, TuneController.Duet.DuetRemoteVolumeChangedSubscriber> {

        private DuetRemoteVolumeChangedSubscription(AudioEngineManager manager, TuneController.Duet.DuetRemoteVolumeChangedSubscriber subscriber) {
            super(manager, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(AudioEngineManager manager, TuneController.Duet.DuetRemoteVolumeChangedSubscriber subscriber) {
            return manager.mDuetRemoteVolumeChangedSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(AudioEngineManager manager, TuneController.Duet.DuetRemoteVolumeChangedSubscriber subscriber) {
            if (manager.mDuetRemoteVolumeChangedSubscriber == subscriber) {
                manager.mDuetRemoteVolumeChangedSubscriber = null;
            }
        }
    }

    /**
     * Main-looper handler that watches connection timeouts and receives native stream
     * notifications. It holds the manager weakly and keeps mStreamConnectStatus, a packed word
     * updated through StreamConfig.StreamConnectStatus with RTMP and RTC parts, whose old and new
     * values go to onStreamConnectStatusChanged. Timeouts are armed when a push reports connecting
     * or a pull reports failure, removed on success, and reported as failures if they fire.
     */
    private static final class InnerMonitor extends Handler implements NativeProcessManager.StreamNotifyListener {
        private final String TAG = "EngineManager.Monitor";
        /**
         * Timeout message ids; the delays below are in milliseconds: 30 s for pull reconnect, 15 s
         * for sing and duet connects, 30 s repeating and 120 s overall for the interactive push.
         */
        private final int MSG_CHECK_STREAM_STATUS_OF_PULL_TIME = 10;
        private final int MSG_CHECK_STREAM_STATUS_OF_SING = 11;
        private final int MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT = 12;
        private final int MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT_2_MIN = 13;
        private final int MSG_CHECK_STREAM_STATUS_OF_DUET_ANCHOR_SING = 14;
        private final int MSG_CHECK_STREAM_STATUS_OF_DUET_DEPUTY_SING = 15;
        private final int mTimeOutPull = 30000;
        private final int mTimeOutPush = 15000;
        private final int mTimeOutInteractPush = 30000;
        private final int mTimeOutInteractPushStop = 120000;
        /**
         * Weak reference, so a pending message does not keep the manager reachable; every use
         * checks for a cleared reference.
         */
        private final WeakReference<AudioEngineManager> mAudioEngineManager;
        /**
         * Start time of the current timed connect attempt, used to log how long reconnection took;
         * reset to 0 after each measurement and shared by the pull, sing and interact timers.
         */
        private volatile long mFailTime = 0;
        /**
         * Packed status word; the start and stop methods reset it to 0 through
         * resetStreamConnectStatus.
         */
        private int mStreamConnectStatus = 0;

        InnerMonitor(AudioEngineManager audioEngineManager) {
            super(Looper.getMainLooper());
            mAudioEngineManager = new WeakReference<>(audioEngineManager);
        }

        /**
         * MSG_CHECK_STREAM_STATUS_OF_PULL_TIME 超收连播连接超时
         * MSG_CHECK_STREAM_STATUS_OF_SING 超收上麦推流连接超时
         */
        @Override
        public void handleMessage(Message msg) {
            // The interact timeout re-arms itself every 30 s and reports a timeout only while the
            // 2-minute message is still pending, so the reports stop once that message fires or is
            // removed. Example: after connecting starts, timeouts are reported at about 30, 60 and
            // 90 s, then the 2-minute report follows.
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CHECK_STREAM_STATUS_OF_PULL_TIME:
                    onPlayConnectTimeout();
                    break;
                case MSG_CHECK_STREAM_STATUS_OF_SING:
                    onSingConnectFail();
                    break;
                case MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT:
                    if (hasMessages(MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT_2_MIN)) {
                        sendEmptyMessageDelayed(MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT, mTimeOutInteractPush);
                        onInteractPushConnectTimeout();
                    }
                    break;
                case MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT_2_MIN:
                    onInteractTimeout2Min();
                    break;
                case MSG_CHECK_STREAM_STATUS_OF_DUET_ANCHOR_SING:
                    onDuetAnchorConnectFail();
                    break;
                case MSG_CHECK_STREAM_STATUS_OF_DUET_DEPUTY_SING:
                    onDuetDeputyConnectFail();
                    break;
            }
        }

        /*
         * 上麦-连接中
         * */
        private void onSingConnecting() {
            // The status word is updated in every mode, but the listener hears of it only while
            // the engine is in solo or duet-anchor sing, reported with stream state 5, the value
            // prepareSing passes to changeStreamStatus.
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtmpStatus(mStreamConnectStatus, 1);
            if (AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeSing || AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
                AudioEngineManager audioEngineManager = mAudioEngineManager.get();
                if (audioEngineManager != null && audioEngineManager.mListener != null) {
                    audioEngineManager.mListener.onStreamConnectStatusChanged(5, oldStatus, mStreamConnectStatus);
                }
            }
        }

        /*
         * 上麦-连接成功
         * */
        private void onSingConnectSuccess() {
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtmpStatus(mStreamConnectStatus, 4);
            if (AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeSing || AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
                AudioEngineManager audioEngineManager = mAudioEngineManager.get();
                if (audioEngineManager != null && audioEngineManager.mListener != null) {
                    audioEngineManager.mListener.onStreamConnectStatusChanged(5, oldStatus, mStreamConnectStatus);
                }
            }
        }

        /*
         * 上麦-连接失败
         * */
        private void onSingConnectFail() {
            // Reached when the 15 s sing timeout fires; logs a push-stream-exception stop reason
            // before telling the listener.
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtmpStatus(mStreamConnectStatus, 2);
            if (AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeSing || AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
                AudioEngineManager audioEngineManager = mAudioEngineManager.get();
                if (audioEngineManager != null && audioEngineManager.mListener != null) {
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.STOP_PUSH_WITH_REASON, MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION.getReason());
                    audioEngineManager.mListener.onStreamConnectStatusChanged(5, oldStatus, mStreamConnectStatus);
                }
            }
        }

        /*
         * 合唱上麦-连接中
         * */
        private void onDuetAnchorConnecting() {
            int oldStatus = mStreamConnectStatus;
            // The RTC part uses its own values: 65536, 131072 and 262144 are the RTMP values 1, 2
            // and 4 shifted left by 16, used here for connecting, fail and success.
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtcStatus(mStreamConnectStatus, 65536);
            if (AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeSing || AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
                AudioEngineManager audioEngineManager = mAudioEngineManager.get();
                if (audioEngineManager != null && audioEngineManager.mListener != null) {
                    audioEngineManager.mListener.onStreamConnectStatusChanged(5, oldStatus, mStreamConnectStatus);
                }
            }
        }

        /*
         * 合唱上麦-连接成功
         * */
        private void onDuetAnchorConnectSuccess() {
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtcStatus(mStreamConnectStatus, 262144);
            if (AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeSing || AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
                AudioEngineManager audioEngineManager = mAudioEngineManager.get();
                if (audioEngineManager != null && audioEngineManager.mListener != null) {
                    audioEngineManager.mListener.onStreamConnectStatusChanged(5, oldStatus, mStreamConnectStatus);
                }
            }
        }

        /*
         * 合唱上麦-连接失败
         * */
        private void onDuetAnchorConnectFail() {
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtcStatus(mStreamConnectStatus, 131072);
            if (AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeSing || AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
                AudioEngineManager audioEngineManager = mAudioEngineManager.get();
                if (audioEngineManager != null && audioEngineManager.mListener != null) {
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.STOP_PUSH_WITH_REASON, MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION.getReason());
                    audioEngineManager.mListener.onStreamConnectStatusChanged(5, oldStatus, mStreamConnectStatus);
                }
            }
        }

        /**
         * Play status changes report stream state 18, the value play() passes to
         * changeStreamStatus, and only while the engine is in plain play mode.
         */
        private void onPlayConnecting() {
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtmpStatus(mStreamConnectStatus, 1);
            if (AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModePlay) {
                AudioEngineManager audioEngineManager = mAudioEngineManager.get();
                if (audioEngineManager != null && audioEngineManager.mListener != null) {
                    audioEngineManager.mListener.onStreamConnectStatusChanged(18, oldStatus, mStreamConnectStatus);
                }
            }
        }

        private void onPlayConnectSuccess() {
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtmpStatus(mStreamConnectStatus, 4);
            if (AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModePlay) {
                AudioEngineManager audioEngineManager = mAudioEngineManager.get();
                if (audioEngineManager != null && audioEngineManager.mListener != null) {
                    audioEngineManager.mListener.onStreamConnectStatusChanged(18, oldStatus, mStreamConnectStatus);
                }
            }
        }

        /*
         * 超收连播连接超时
         * */
        private void onPlayConnectTimeout() {
            // Reached 30 s after a pull failure when no success arrived in between; logs the
            // reconnect timeout before telling the listener.
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtmpStatus(mStreamConnectStatus, 2);
            if (AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModePlay) {
                AudioEngineManager audioEngineManager = mAudioEngineManager.get();
                if (audioEngineManager != null && audioEngineManager.mListener != null) {
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.RECONNECT_TIME_OUT);
                    audioEngineManager.mListener.onStreamConnectStatusChanged(18, oldStatus, mStreamConnectStatus);
                }
            }
        }

        /*
         * PK连接中
         * */
        private void onInteractPushConnecting() {
            // Only records the RTMP connecting value; the listener is not told until a timeout
            // fires.
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtmpStatus(mStreamConnectStatus, 1);
            AudioEngineManager audioEngineManager = mAudioEngineManager.get();
        }

        /*
         * PK连接成功
         * */
        private void onInteractPushConnectSuccess() {
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtmpStatus(mStreamConnectStatus, 4);
        }

        /*
         * PK连接超时
         * */
        private void onInteractPushConnectTimeout() {
            // Interact timeouts are reported with stream state 9 only while the engine is in
            // interact mode; the status word is updated either way.
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtmpStatus(mStreamConnectStatus, 2);
            if (AudioEngine.instance().getCurrentMode() != AudioEngine.MCLiveMode.MCLiveModeInteract) {
                return;
            }
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.RECONNECT_TIME_OUT_INTERACT);
            AudioEngineManager audioEngineManager = mAudioEngineManager.get();
            if (audioEngineManager != null && audioEngineManager.mListener != null) {
                audioEngineManager.mListener.onStreamConnectStatusChanged(9, oldStatus, mStreamConnectStatus);
            }
        }

        /*
         * PK2分钟超时
         * */
        private void onInteractTimeout2Min() {
            // Reached once, 120 s after the first interact connecting report, unless a success
            // removed it first.
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtmpStatus(mStreamConnectStatus, 2);
            if (AudioEngine.instance().getCurrentMode() != AudioEngine.MCLiveMode.MCLiveModeInteract) {
                return;
            }
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.RECONNECT_TIME_OUT_INTERACT_2MIN);
            AudioEngineManager audioEngineManager = mAudioEngineManager.get();
            if (audioEngineManager != null && audioEngineManager.mListener != null) {
                audioEngineManager.mListener.onStreamConnectStatusChanged(9, oldStatus, mStreamConnectStatus);
            }
        }

        /*
         * 合唱观众-连接中
         * */
        private void onDuetDeputySingConnecting() {
            // Deputy RTC changes are reported with stream state 17, the value startDuetDeputySing
            // passes to changeStreamStatus, and only in deputy mode.
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtcStatus(mStreamConnectStatus, 65536);
            if (AudioEngine.instance().getCurrentMode() != AudioEngine.MCLiveMode.MCLiveModeDuetDeputySing) {
                return;
            }
            AudioEngineManager audioEngineManager = mAudioEngineManager.get();
            if (audioEngineManager != null && audioEngineManager.mListener != null) {
                audioEngineManager.mListener.onStreamConnectStatusChanged(17, oldStatus, mStreamConnectStatus);
            }
        }

        /*
         * 合唱观众-连接成功
         * */
        private void onDuetDeputyConnectSuccess() {
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtcStatus(mStreamConnectStatus, 262144);
            if (AudioEngine.instance().getCurrentMode() != AudioEngine.MCLiveMode.MCLiveModeDuetDeputySing) {
                return;
            }
            AudioEngineManager audioEngineManager = mAudioEngineManager.get();
            if (audioEngineManager != null && audioEngineManager.mListener != null) {
                audioEngineManager.mListener.onStreamConnectStatusChanged(17, oldStatus, mStreamConnectStatus);
            }
        }

        /*
         * 合唱观众-连接失败
         * */
        private void onDuetDeputyConnectFail() {
            int oldStatus = mStreamConnectStatus;
            mStreamConnectStatus = StreamConfig.StreamConnectStatus.setRtcStatus(mStreamConnectStatus, 131072);
            if (AudioEngine.instance().getCurrentMode() != AudioEngine.MCLiveMode.MCLiveModeDuetDeputySing) {
                return;
            }
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.STOP_PUSH_WITH_REASON, MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION.getReason());
            AudioEngineManager audioEngineManager = mAudioEngineManager.get();
            if (audioEngineManager != null && audioEngineManager.mListener != null) {
                audioEngineManager.mListener.onStreamConnectStatusChanged(17, oldStatus, mStreamConnectStatus);
            }
        }

        private void onInteractMicChanged(int uid, boolean mic) {
            AudioEngineManager audioEngineManager = mAudioEngineManager.get();
            if (audioEngineManager != null && audioEngineManager.mListener != null) {
                audioEngineManager.mListener.onInteractMicChanged(uid, mic);
            }
        }

        /*
         * 重置连接状态
         * */
        void resetStreamConnectStatus() {
            mStreamConnectStatus = 0x0;
        }

        /**
         * Drops every pending message and callback and clears the weak reference, so notifications
         * that still arrive afterwards reach no listener.
         */
        public void release() {
            removeCallbacksAndMessages(null);
            mAudioEngineManager.clear();
        }

        /**
         * Cancels the sing timeout and, on success, logs how long the connection took since
         * mFailTime, or 0 when no attempt was timed. Example: connecting at 10,000 ms and success
         * at 12,500 ms logs 2,500. A call with success false still resets mFailTime.
         */
        void removeSingMonitorMessage(boolean success) {
            if (hasMessages(MSG_CHECK_STREAM_STATUS_OF_SING)) {
                removeMessages(MSG_CHECK_STREAM_STATUS_OF_SING);
            }
            long failTime = 0L;
            if (mFailTime > 0) {
                failTime = System.currentTimeMillis() - mFailTime;
                mFailTime = 0;
            }
            if (success) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.LS_CONNECT_SUCCESS, failTime);
            }
        }

        void removeDuetAnchorMonitorMessage() {
            if (hasMessages(MSG_CHECK_STREAM_STATUS_OF_DUET_ANCHOR_SING)) {
                removeMessages(MSG_CHECK_STREAM_STATUS_OF_DUET_ANCHOR_SING);
            }
        }

        void removeDuetDeputyMonitorMessage() {
            if (hasMessages(MSG_CHECK_STREAM_STATUS_OF_DUET_DEPUTY_SING)) {
                removeMessages(MSG_CHECK_STREAM_STATUS_OF_DUET_DEPUTY_SING);
            }
        }

        /**
         * Same as the sing variant for the pull timeout; the measured time runs from the pull
         * failure that armed the timeout.
         */
        void removePlayMonitorMessage(boolean success) {
            if (hasMessages(MSG_CHECK_STREAM_STATUS_OF_PULL_TIME)) {
                removeMessages(MSG_CHECK_STREAM_STATUS_OF_PULL_TIME);
            }
            long failTime = 0L;
            if (mFailTime > 0) {
                failTime = System.currentTimeMillis() - mFailTime;
                mFailTime = 0;
            }
            if (success) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.LS_CONNECT_SUCCESS, failTime);
            }
        }

        /**
         * Removes both interact timeouts, ending the repeating check along with the 2-minute
         * limit.
         */
        void removeInteractPushMonitorMessage(boolean success) {
            if (hasMessages(MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT)) {
                removeMessages(MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT);
            }
            if (hasMessages(MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT_2_MIN)) {
                removeMessages(MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT_2_MIN);
            }
            long failTime = 0L;
            if (mFailTime > 0) {
                failTime = System.currentTimeMillis() - mFailTime;
                mFailTime = 0;
            }
            if (success) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.LS_CONNECT_SUCCESS, failTime);
            }
        }

        /**
         * Clears every pending timeout of every kind, which is how mode switches start from a
         * clean slate.
         */
        void removeMonitorMessage() {
            removeCallbacksAndMessages(null);
        }

        /**
         * Routes native push and pull status by the engine's current mode and the stream type:
         * play mode accepts only the play stream, solo and duet-anchor sing accept the sing or
         * duet push, and interact accepts the interact push; other modes, including deputy and vie
         * modes, are ignored.
         */
        @Override
        public void streamStatusNotify(NativeProcessManager.MCLiveStreamType addr, NativeProcessManager.MCLiveStreamStatus state, int reason) {
            AudioEngine.MCLiveMode mode = AudioEngine.instance().getCurrentMode();
            LogUtil.d(TAG, String.format(Locale.getDefault(), "streamStatusNotify:%1$s,%2$s,%3$s,%4$d", mode.name(), addr.name(), state == null ? " ???" : ("  " + state.name()), reason));
            if (mode == AudioEngine.MCLiveMode.MCLiveModePlay) {
                if (addr != NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePlay) {
                    LogUtil.d(TAG, "Notify Not MCLiveStreamTypePlayPull");
                    return;
                }
                onPlayStreamStatusNotify(addr, state, reason);
            } else if (mode == AudioEngine.MCLiveMode.MCLiveModeSing || mode == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
                if (addr == NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePushSing || addr == NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePushDuet) {
                    onSingStreamStatusNotify(addr, state, reason);
                } else {
                    LogUtil.d(TAG, "Notify Not MCLiveStreamTypeSingPush");
                }
            } else if (mode == AudioEngine.MCLiveMode.MCLiveModeInteract) {
                if (addr != NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePushInteract) {
                    LogUtil.d(TAG, "Notify Not MCLiveStreamTypeInteractPush");
                    return;
                }
                onInteractPushStreamStatusNotify(addr, state, reason);
            }
        }

        /**
         * RTC events from the duet controller go to the anchor or deputy handler by engine mode;
         * other modes ignore them.
         */
        public void rtcStatusNotify(NativeProcessManager.MCLiveStreamStatus state) {
            AudioEngine.MCLiveMode mode = AudioEngine.instance().getCurrentMode();
            LogUtil.d(TAG, String.format(Locale.getDefault(), "rtcStatusNotify:%1$s,%2$s,%3$s", mode.name(), "rtc", state == null ? " ???" : ("  " + state.name())));
            if (mode == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
                onAnchorSingRtcStatusNotify(state);
            } else if (mode == AudioEngine.MCLiveMode.MCLiveModeDuetDeputySing) {
                onDeputySingRtcStatusNotify(state);
            }
        }

        @Override
        public void streamChatNotify(int playCmd, boolean a, boolean v) {

        }

        /**
         * Logs the server IP of the stream that matches the current mode and forwards it to
         * onNotifyIPChanged; in duet-anchor mode only the sing push type counts, so a duet push
         * address is not forwarded.
         */
        @Override
        public void streamIPNotify(NativeProcessManager.MCLiveStreamType addr, String ip, int port) {
            AudioEngine.MCLiveMode mode = AudioEngine.instance().getCurrentMode();
            LogUtil.d(TAG, String.format(Locale.getDefault(), "streamIPNotify:%1$s,%2$s,%3$s,%4$d", mode.name(), addr.name(), ip == null ? " ???" : ip, port));
            String log = null;
            if (mode == AudioEngine.MCLiveMode.MCLiveModeSing || mode == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
                if (addr == NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePushSing) {
                    log = ip;
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.PING_PUSH, ip);
                }
            } else if (mode == AudioEngine.MCLiveMode.MCLiveModePlay) {
                if (addr == NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePlay) {
                    log = ip;
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.PING_PULL, ip);
                }
            } else if (mode == AudioEngine.MCLiveMode.MCLiveModeInteract) {
                if (addr == NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePushInteract) {
                    log = ip;
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.PING_INTERACT, ip);
                }
            }
            if (!TextUtils.isEmpty(log)) {
                AudioEngineManager audioEngineManager = mAudioEngineManager.get();
                if (audioEngineManager != null && audioEngineManager.mListener != null) {
                    audioEngineManager.mListener.onNotifyIPChanged(log);
                }
            }
        }

        /**
         * Null ip or dns become empty strings; only play and sing-push streams are logged, both to
         * the audio log and at error level.
         */
        @Override
        public void streamDNSNotify(NativeProcessManager.MCLiveStreamType addr, String ip, String dns) {
            if (addr == null) {
                return;
            }
            if (ip == null) {
                ip = "";
            }
            if (dns == null) {
                dns = "";
            }
            LogUtil.d(TAG, String.format(Locale.ENGLISH, "streamDNSNotify:%1$s,%2$s,%3$s", addr.name(), ip, dns));
            AudioLogManager.TypeEnum type = null;
            if (addr == NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePlay) {
                type = AudioLogManager.TypeEnum.PULL;
            } else if (addr == NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePushSing) {
                type = AudioLogManager.TypeEnum.PUSH;
            }
            if (type != null) {
                AudioLogManager.instance().addInfo(type, AudioLogManager.ContentEnum.DNS_CHANGED, ip, dns);
                LogUtil.e(TAG, String.format(Locale.ENGLISH, "streamDNSNotify:%1$s,%2$s,%3$s", addr.name(), ip, dns));
            }
        }

        /**
         * Play and interact progress both go to onPlayProgressChanged; vie play uses its own
         * callback, which gets no current time.
         */
        @Override
        public void streamInfoNotify(int duration, int cur, int switchTime, int index) {
            AudioEngineManager audioEngineManager = mAudioEngineManager.get();
            if (audioEngineManager != null && audioEngineManager.mListener != null) {
                if (audioEngineManager.isPlayState()) {
                    audioEngineManager.mListener.onPlayProgressChanged(cur, duration, index, switchTime);
                } else if (audioEngineManager.isInteractState()) {
                    audioEngineManager.mListener.onPlayProgressChanged(cur, duration, index, switchTime);
                } else if (audioEngineManager.isSnatchPlay()) {
                    audioEngineManager.mListener.onViePullProgressChanged(duration, index, switchTime);
                }
            }
        }

        @Override
        public void streamPlayerNotify(int playCmd, int a, int v) {

        }

        @Override
        public void streamGuessPlayerNotify(int guessCmd, boolean a, boolean v) {

        }

        /**
         * Progress is forwarded only in play mode, but the singer tracking below runs in any mode
         * and shares mCurrentDuetSinger with the duet callbacks; locale true maps to singer 1, as
         * on the anchor.
         */
        @Override
        public void streamDuetInfoNotify(int currentTimeMs, int currentLyricIndex, int currentEndTimeMs, boolean locale, int switchIndex, int switchTimeMs) {
            AudioEngineManager audioEngineManager = mAudioEngineManager.get();
            if (audioEngineManager != null && audioEngineManager.mListener != null) {
                if (audioEngineManager.isPlayState()) {
                    audioEngineManager.mListener.onDuetPlayProgressChanged(currentTimeMs, currentLyricIndex, currentEndTimeMs, locale, switchTimeMs, switchIndex);
                }
                if (locale) {
                    if (audioEngineManager.mCurrentDuetSinger != 1) {
                        audioEngineManager.mCurrentDuetSinger = 1;
                        // Arguments are passed here in the order (time, end time, lyric index),
                        // matching the listener's declared parameters, even though the native
                        // callback supplies them as (time, lyric index, end time).
                        audioEngineManager.mListener.onDuetSingerChanged(currentTimeMs, currentEndTimeMs, currentLyricIndex, 1);
                        audioEngineManager.notifyDuetSingingCharacterChanged(currentTimeMs, currentEndTimeMs, currentLyricIndex);
                    }
                } else {
                    if (audioEngineManager.mCurrentDuetSinger != 2) {
                        audioEngineManager.mCurrentDuetSinger = 2;
                        audioEngineManager.mListener.onDuetSingerChanged(currentTimeMs, currentEndTimeMs, currentLyricIndex, 2);
                        audioEngineManager.notifyDuetSingingCharacterChanged(currentTimeMs, currentEndTimeMs, currentLyricIndex);
                    }
                }
            }
        }

        @Override
        public void streamMicChangedNotify(int uid, int onoff) {
            AudioEngine.MCLiveMode mode = AudioEngine.instance().getCurrentMode();
            LogUtil.d(TAG, String.format(Locale.getDefault(), "streamMicChangedNotify:%1$s,%2$d,%3$d", mode.name(), uid, onoff));
            // onoff 1 becomes true and any other value false; the change is forwarded in any mode.
            onInteractMicChanged(uid, onoff == 1);
        }

        /**
         * Logs the end of a remote push under PULL with the old mode's type code; vie and deputy
         * modes are not logged. Only an ended solo or duet-anchor sing is forwarded as
         * onRemoteSingerPushEnd.
         */
        @Override
        public void streamRemotePushEndNotify(int uid, AudioEngine.MCLiveMode oldMode) {
            switch (oldMode) {
                case MCLiveModeDuetAnchorSing:
                case MCLiveModeSing:
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.STREAM_REMOTE_NOTIFY, uid, AudioLogManager.TypeEnum.PUSH.getCode());
                    break;
                case MCLiveModePlay:
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.STREAM_REMOTE_NOTIFY, uid, AudioLogManager.TypeEnum.PULL.getCode());
                    break;
                case MCLiveModeNone:
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.STREAM_REMOTE_NOTIFY, uid, AudioLogManager.TypeEnum.NONE.getCode());
                    break;
                case MCLiveModeInteract:
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.STREAM_REMOTE_NOTIFY, uid, AudioLogManager.TypeEnum.INTERACT.getCode());
                    break;
            }
            if (oldMode == AudioEngine.MCLiveMode.MCLiveModeSing || oldMode == AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
                AudioEngineManager audioEngineManager = mAudioEngineManager.get();
                if (audioEngineManager != null && audioEngineManager.mListener != null) {
                    audioEngineManager.mListener.onRemoteSingerPushEnd(uid);
                }
            }
        }

        @Override
        public void streamMsgNotify(byte[][] data) {

        }

        /**
         * The log type is PULL in play mode and INTERACT in every other mode, and the change is
         * then forwarded whatever the mode.
         */
        @Override
        public void streamSingerChangedNotify(int singerIndex, int currentLine, int duration, int myIndex) {
            AudioEngineManager audioEngineManager = mAudioEngineManager.get();
            if (audioEngineManager != null && audioEngineManager.mListener != null) {
                if (audioEngineManager.isPlayState()) {
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.STREAM_SINGER_CHANGED_NOTIFY, singerIndex, duration, currentLine, myIndex);
                } else {
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.STREAM_SINGER_CHANGED_NOTIFY, singerIndex, duration, currentLine, myIndex);
                }
                audioEngineManager.mListener.onStreamSingerChanged(singerIndex, currentLine, duration, myIndex);
            }
        }

        @Override
        public void streamInteractChangedNotify(int uid, int interactInfo) {
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.STREAM_INTERACT_CHANGED_NOTIFY, uid, interactInfo);
        }

        /**
         * Turns the stream type into a short label for the log, "unknown" for types not listed;
         * the entry is logged under PULL for every stream type.
         */
        @Override
        public void streamBufferDropNotify(NativeProcessManager.MCLiveStreamType streamType, int dropSieze, int poolSize) {
            String from = "unknown";
            switch (streamType) {
                case MCLiveStreamTypePlay:
                    from = "play";
                    break;
                case MCLiveStreamTypePushSing:
                    from = "push sing";
                    break;
                case MCLiveStreamTypePlaySing:
                    from = "play sing";
                    break;
                case MCLiveStreamTypePushInteract:
                    from = "push interact";
                    break;
                case MCLiveStreamTypePlayInteract:
                    from = "play interact";
                    break;
            }
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.STREAM_BUFFER_NOTIFY, from, dropSieze, poolSize);
        }

        /**
         * Connecting starts the 15 s timer and timing only if no sing timeout is pending, so
         * repeated connecting reports within one attempt keep the first start time. Success
         * cancels the timer, logs the elapsed time and updates the status. Other non-null states
         * are only logged; a failure is not reported here but left to the pending timeout.
         */
        private void onSingStreamStatusNotify(NativeProcessManager.MCLiveStreamType addr, NativeProcessManager.MCLiveStreamStatus state, int reason) {
            if (addr != NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePushSing && addr != NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePushDuet) {
                return;
            }
            LogUtil.d(TAG, String.format(Locale.getDefault(), "onSingStreamStatusNotify:%1$s,%2$s,%3$d", addr.name(), state == null ? " ???" : ("  " + state.name()), reason));
            if (state == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnecting) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.LIVE_CONNECT_STATUS, state.name(), reason);
                if (!hasMessages(MSG_CHECK_STREAM_STATUS_OF_SING)) {
                    mFailTime = System.currentTimeMillis();
                    sendEmptyMessageDelayed(MSG_CHECK_STREAM_STATUS_OF_SING, mTimeOutPush);
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.LS_CONNECT_BEGIN);
                    onSingConnecting();
                }
            } else if (state == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectSuccess) {
                removeSingMonitorMessage(true);
                onSingConnectSuccess();
            } else if (state != null) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.LIVE_CONNECT_STATUS, state.name(), reason);
            }
        }

        /**
         * Same timer pattern for the duet RTC link, using the 15 s push timeout but recording no
         * start time; RTC failures are not handled here and surface only when the timeout fires.
         */
        private void onAnchorSingRtcStatusNotify(NativeProcessManager.MCLiveStreamStatus state) {
            if (state == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnecting) {
                if (!hasMessages(MSG_CHECK_STREAM_STATUS_OF_DUET_ANCHOR_SING)) {
                    sendEmptyMessageDelayed(MSG_CHECK_STREAM_STATUS_OF_DUET_ANCHOR_SING, mTimeOutPush);
                    onDuetAnchorConnecting();
                }
            } else if (state == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectSuccess) {
                removeDuetAnchorMonitorMessage();
                onDuetAnchorConnectSuccess();
            }
        }

        private void onDeputySingRtcStatusNotify(NativeProcessManager.MCLiveStreamStatus state) {
            if (state == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnecting) {
                if (!hasMessages(MSG_CHECK_STREAM_STATUS_OF_DUET_DEPUTY_SING)) {
                    sendEmptyMessageDelayed(MSG_CHECK_STREAM_STATUS_OF_DUET_DEPUTY_SING, mTimeOutPush);
                    onDuetDeputySingConnecting();
                }
            } else if (state == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectSuccess) {
                removeDuetDeputyMonitorMessage();
                onDuetDeputyConnectSuccess();
            }
        }

        /**
         * Connecting arms the 2-minute limit once and the 30 s repeating check once; both stay
         * armed across repeated connecting reports until a success removes them.
         */
        private void onInteractPushStreamStatusNotify(NativeProcessManager.MCLiveStreamType addr, NativeProcessManager.MCLiveStreamStatus state, int reason) {
            if (addr != NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePushInteract) {
                return;
            }
            LogUtil.d(TAG, String.format(Locale.getDefault(), "onInteractPushStreamStatusNotify:%1$s,%2$s,%3$d", addr.name(), state == null ? " ???" : ("  " + state.name()), reason));
            if (state == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnecting) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.LIVE_CONNECT_STATUS, state.name(), reason);
                if (!hasMessages(MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT_2_MIN)) {
                    sendEmptyMessageDelayed(MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT_2_MIN, mTimeOutInteractPushStop);
                }
                if (!hasMessages(MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT)) {
                    mFailTime = System.currentTimeMillis();
                    sendEmptyMessageDelayed(MSG_CHECK_STREAM_STATUS_OF_INTERACT_TIME_OUT, mTimeOutInteractPush);
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.LS_CONNECT_BEGIN);
                    onInteractPushConnecting();
                }
            } else if (state == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectSuccess) {
                removeInteractPushMonitorMessage(true);
                onInteractPushConnectSuccess();
            } else if (state != null) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.LIVE_CONNECT_STATUS, state.name(), reason);
            }
        }

        /**
         * Pull timing runs the other way from push: the 30 s timeout is armed on a connect failure
         * rather than on connecting, and success reports the status before cancelling it.
         * Receive-caching states are not logged.
         */
        private void onPlayStreamStatusNotify(NativeProcessManager.MCLiveStreamType addr, NativeProcessManager.MCLiveStreamStatus state, int reason) {
            if (addr != NativeProcessManager.MCLiveStreamType.MCLiveStreamTypePlay) {
                return;
            }
            LogUtil.d(TAG, String.format(Locale.getDefault(), "onPlayStreamStatusNotify:%1$s,%2$s,%3$d", addr.name(), state == null ? " ???" : ("  " + state.name()), reason));
            if (state == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnecting) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.LIVE_CONNECT_STATUS, state.name(), reason);
                onPlayConnecting();
            } else if (state == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectSuccess) {
                onPlayConnectSuccess();
                removePlayMonitorMessage(true);
            } else if (state == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectFail) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.LIVE_CONNECT_FAIL, reason);
                if (!hasMessages(MSG_CHECK_STREAM_STATUS_OF_PULL_TIME)) {
                    mFailTime = System.currentTimeMillis();
                    sendEmptyMessageDelayed(MSG_CHECK_STREAM_STATUS_OF_PULL_TIME, mTimeOutPull);
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.LS_CONNECT_BEGIN);
                }
            } else if (state != null && (state != NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusReceiveCaching &&
                    state != NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusReceiveCacheDone)) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PULL, AudioLogManager.ContentEnum.LIVE_CONNECT_STATUS, state.name(), reason);
            }
        }
    }
}
