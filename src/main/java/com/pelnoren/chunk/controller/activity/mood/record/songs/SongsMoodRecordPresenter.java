package com.pelnoren.chunk.controller.activity.mood.record.songs;

import android.util.SparseIntArray;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodDownLoadingHandler;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.controller.dialog.mood.DesignV100LoadingBox1Dialog;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.video.VideoFaceBeautyParamMemoryCache;

/*
 * State the songs mood record presenter keeps: flag bits, subscriptions, deferred
 * runnables, recording consoles, cached parameters and the subscribers wired into
 * the record engine.
 */
final class SongsMoodRecordPresenter extends SongsMoodRecordContract.IPresenter {

    /**
     * Request codes for screens opened for a result. They must stay distinct so each returned
     * result can be routed back to its own screen.
     */
    private static final int REQUEST_CODE_EDIT_LYRIC = 2;
    private static final int REQUEST_CODE_OPEN_EDIT = 1;
    private static final int REQUEST_CODE_PART_LYRIC = 3;

    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator;
    private final DaemonLoopThread mDaemonLoopThread;
    /**
     * Deferred tasks that hide hints and bubbles. They are held as fields so the same instance can
     * be removed from the queue before it runs.
     */
    private final Runnable mDismissLowVolumeHintRunnable;
    private final Runnable mDismissAutoSupplementHintRunnable;
    private final Runnable mDismissPartLyricHintRunnable;


    /**
     * The flag constants are instance finals rather than static constants, so each must be
     * assigned exactly once when the presenter is constructed before mFlags is tested against it.
     */
    private final int FLAG_ACCOMPANY_INFORMATION_INITIALED;
    private final int FLAG_ACCOMPANY_LYRIC_INITIALED;
    private final int FLAG_ACCOMPANY_INITIALED;

    private final int FLAG_ENGINE_INITIALING;
    private final int FLAG_RECORDING;
    private final int FLAG_RECORD_FINISHED;
    private final int FLAG_IS_EXECUTING_NEXT_STEP;
    /**
     * Marks a deferred jump to the mood edit screen. The jump runs when the view starts again, not
     * at the moment the flag is set.
     */
    private final int FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START;
    private final int FLAG_VIEW_STOPPED;
    private final int FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING;

    private final int FLAG_DEFAULT_SELECT_PART;

    private final int FLAG_LYRIC_INITIALING;

    private final int FLAG_VIDEO_RECORD_OPENING;
    /**
     * Marks that video recording should resume by itself the next time the view starts.
     */
    private final int FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START;
    private final int FLAG_USE_BACKGROUND_CAMERA;

    private final int FLAG_CAN_USE_FACE_TRACK;

    private final int FLAG_AUTO_SUPPLEMENT;
    private final int FLAG_SHOW_AUTO_SUPPLEMENT_HINT;

    private final int FLAG_RECORD_PAUSED;
    private final int FLAG_RECORD_WAITING_RESUME;
    private final int FLAG_CAN_PAUSE_RECORD;
    private final int FLAG_CAN_VIDEO_INIT_RE_RECORD;

    private final int FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION;

    // 标识是否 显示了智能引导的提示语
    private final int FLAG_HAS_SHOW_SMART_GUIDE_HINT;

    /**
     * Combined bit set of the accompany initialisation flags. Accompany setup is complete only
     * when every bit in this mask is set in mFlags, so compare the masked value with the mask
     * itself rather than testing for non-zero.
     */
    private final int MASK_ACCOMPANY_ALL_INITIALED;

    /**
     * Bit field holding every FLAG_* state of this presenter. Each flag constant must occupy its
     * own bit so that setting or clearing one never disturbs another.
     */
    private int mFlags;

    private int mCurrentDestinationSingLineCount;
    private int mCurrentSourceSingLineCount;

    private final SongsMoodRecordContract.IModel.AccompanyRequestSubscriber mAccompanyRequestSubscriber;
    private final AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber;

    private final MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber mFilterChangedSubscriber;

    private final MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber mPreassemblingEffectChangedSubscriber;

    private final MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber mFaceBeautySwitchSubscriber;

    /**
     * Each subscription is held so it can be cancelled later. Replacing one without cancelling the
     * old subscription first leaves the earlier subscriber attached.
     */
    private Subscription mAccompanyCollectRequestSubscription;

    private Subscription mRecordEngineSubscription;

    private Subscription mFilterChangedSubscription;


    private Subscription mPreassemblingEffectChangedSubscription;

    private Subscription mFaceBeautySwitchSubscription;

    private Subscription mAccompanyRecordSubscription;


    private OthersMoodRecordStopParams preRecordStopParams;
    // 录制的 mv 视频 和 mp3。
    private MoodRecordVideoConsole recordVideoConsole;
    private MoodRecordAudioConsole recordingAudioConsole;

    private VideoFaceBeautyParamMemoryCache mFaceBeautyParamsCache;
    private long currentRecordTimestamp;
    private long currentVideoInitialTimestamp;

    private int mLastLyricSentenceEndTimeMillis;

    private DesignV100LoadingBox1Dialog loadingBox1Dialog;



    /**
     * Two durations are tracked: the plain recorded time, and the recorded time that also accounts
     * for skipped sections. Both are longs, so they are intended to hold millisecond-scale totals
     * without overflow.
     */
    private long mRecordedDuration;
    private long mRecordedWithSkipDuration;

    private boolean isHintAiIdentifyShowFirst;
    private int mCurrentAccompanyRecordMode;
    private long mHintAiIdentityShowBubblePauseInterval;
    private long mHintAiIdentityShowBubbleStartTimeMillis;

    private VideoSameStyleEntity mVideoSameStyle;

    private String branchRootId;

    private boolean isShowSystemVolumeTooLowToast;

    private boolean isShowAccompanimentQualityEvaluationDialog;

    private int mSwitchCharacter;
    private int deNoiseId;

    private Runnable mDismissHeadsetHintRunnable;
    private MoodDownLoadingHandler loadingHandler;
    private MoodMvDownManager.OnDownloadCallBack downloadCallBack;

    /**
     * Accompany positions in milliseconds captured at pause, play resume and record resume. They
     * are kept separately because playback and recording may resume at different points.
     */
    private int mLastPausedAccompanyTotalTimeMillis;
    private int mPlayResumedAccompanyTotalTimeMillis;
    private int mRecordResumedAccompanyTotalTimeMillis;
    private Subscription mAccompanyAudioTypeSubscription;
    private int mHintAiIdentityProgress;
    private Runnable mDismissGuideSingHintRunnable;

    /**
     * Sparse map of lyric part rows to a selection record. It avoids allocating a slot for rows
     * that were never selected.
     */
    private SparseIntArray mLyricPartRowsSelectRecord;
    private int mChorusLyricSelectType;
    private OthersMoodRecordStopParams restartJumpParams;

    private Runnable mDismissChorusAiIdentifyBubbleRunnable;
    private Runnable mShowChorusAiIdentifyBubbleRunnable;
    private Runnable mDismissChorusAiIdentifySuccessRunnable;

}
