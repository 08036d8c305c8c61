package com.pelnoren.chunk.controller.activity.mood.record.chorus;

import android.content.Intent;
import android.util.SparseIntArray;
import androidx.activity.result.ActivityResultLauncher;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.chorus.AbsChorusMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodDownLoadingHandler;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.controller.dialog.mood.DesignV100LoadingBox1Dialog;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.video.VideoFaceBeautyParamMemoryCache;

/**
 * Presenter for the chorus mood recording screen; page state is kept as bits in mFlags rather than
 * as separate booleans.
 */
final class ChorusMoodRecordPresenter extends ChorusMoodRecordContract.IPresenter {


    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator;
    private final DaemonLoopThread mDaemonLoopThread;
    /**
     * Each FLAG_ constant is final but set in the constructor, so every one must hold a distinct
     * single bit or setting one flag would alter another.
     */
    private final int FLAG_INFORMATION_INITIALED;                        //乐谱歌词数据加载完成
    private final int FLAG_LYRIC_INITIALED;                              //歌词初始化完成
    private final int FLAG_INITIALED;                                    //初始化完成
    private final int FLAG_ENGINE_INITIALING;                            //引擎初始化中
    private final int FLAG_RECORDING;                                    //录制中
    private final int FLAG_RECORD_FINISHED;                              //录制结束
    private final int FLAG_IS_EXECUTING_NEXT_STEP;                       //正在执行下一步
    private final int FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START;            //下次启动时跳转编辑页
    private final int FLAG_VIEW_STOPPED;                                 //当前页面停止
    private final int FLAG_LYRIC_INITIALING;                             //歌词初始化中
    private final int FLAG_AUTO_SUPPLEMENT;                              //启动自动修复
    private final int FLAG_SHOW_AUTO_SUPPLEMENT_HINT;                    //显示自动修复提示
    private final int FLAG_RECORD_PAUSED;                                //暂停录制
    private final int FLAG_RECORD_WAITING_RESUME;                        //等待录制恢复
    private final int FLAG_VIDEO_RECORD_OPENING;                         //正在开启新视频录制
    private final int FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START;    //下次启动时是否自动恢复视频录制
    private final int FLAG_USE_BACKGROUND_CAMERA;                        //使用后置摄像头
    private final int FLAG_CAN_USE_FACE_TRACK;                           //可以使用人脸识别技术
    private final int FLAG_VIDEO_SPLIT_AREA_CHANGED;                     //改变视频分割状态
    private final int FLAG_CAN_VIDEO_INIT_RE_RECORD;                     //视频可以重新初始化录制
    private final int FLAG_SELECT_LYRIC_MODE;                            //进入选取歌词
    private final int FLAG_CHORUS_VIDEO_DOWNLOADED;                      //合唱视频下载完成
    private final int FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING;             //录制前倒计时中
    private final int FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION;             //应该显示伴奏质量评价界面
    private final int FLAG_IS_USING_TEXTURE_VIDEO_SOURCE;                //是否使用纹理视频源
    private final int FLAG_IS_MV_CHORUS;                                 //当前合唱是否是Mv合唱
    private final int FLAG_HAS_SHOW_SMART_GUIDE_HINT;                    //是否显示过智能引导提示
    private final int FLAG_HAS_SHOW_GUIDE;                               //是否显示过引导图
    /**
     * 初始化所需完成的状态总合集
     */
    private final int MASK_ACCOMPANY_ALL_INITIALED;

    private MoodRecordAudioConsole recordingAudioConsole;
    private MoodRecordVideoConsole recordVideoConsole;
    /**
     * Recorded length kept apart from mRecordedWithSkipDuration, which also counts skipped time,
     * so the two can differ once part of the song is skipped.
     */
    private long mRecordedDuration;
    private long mRecordedWithSkipDuration;
    /**
     * Bit set of the FLAG_ values above; zero means no state is set.
     */
    private int mFlags;

    private String branchRootId;
    private boolean isShowSystemVolumeTooLowToast;
    private boolean isShowAccompanimentQualityEvaluationDialog;//是否显示伴奏评价对话框
    private int mPlayResumedAccompanyTotalTimeMillis;
    /**
     * Kept as fields so the same instance can later be removed from the handler it was posted to;
     * a new lambda would not match.
     */
    private final Runnable mDismissAutoSupplementHintRunnable;
    private final Runnable mDismissLowVolumeHintRunnable;
    private int mRecordResumedAccompanyTotalTimeMillis;
    private int mLastPausedAccompanyTotalTimeMillis;
    /**
     * Sparse map from lyric part to selected row count, used while choosing which lyric lines to
     * sing.
     */
    private SparseIntArray mLyricPartRowsSelectRecord;

    private DesignV100LoadingBox1Dialog loadingBox1Dialog;

    private final AbsChorusMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber;
    private final MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber mFilterChangedSubscriber;
    private final MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber mPreassemblingEffectChangedSubscriber;
    private final MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber mFaceBeautySwitchSubscriber;
    /**
     * Handles returned when subscribing; each must be released when the view stops, or the
     * subscriber keeps this presenter alive.
     */
    private Subscription mRecordEngineSubscription;
    private Subscription mFilterChangedSubscription;
    private Subscription mPreassemblingEffectChangedSubscription;
    private Subscription mFaceBeautySwitchSubscription;
    private Subscription mAccompanyRequestSubscription;
    private Subscription mAccompanyCollectRequestSubscription;

    private Runnable mDismissGuideSingHintRunnable;

    /**
     * Compared with the next stop so a repeated stop can be told apart from a new one.
     */
    private ChorusMoodRecordStopParams preRecordStopParams;//上一次录制停止参数

    private ChorusMoodRecordStopParams restartJumpParams;//重新开始录制跳转参数
    /**
     * 视频美颜效果参数缓存对象
     */
    private VideoFaceBeautyParamMemoryCache mFaceBeautyParamsCache;
    private long currentRecordTimestamp;
    private int mLastLyricSentenceEndTimeMillis;
    private Subscription mAccompanyAudioTypeSubscription;
    private Runnable mDismissHeadsetHintRunnable;

    private long currentVideoInitialTimestamp;
    private int mCurrentSourceSingLineCount;
    private int mCurrentDestinationSingLineCount;

    private MoodMvDownManager.OnDownloadCallBack downloadCallBack;
    private int deNoiseId;
    private MoodDownLoadingHandler loadingHandler;
    private ActivityResultLauncher<Intent> mcleanCacheActivityLauncher;//清除缓存
    /**
     * Request code for opening the edit screen; it must not clash with other request codes handled
     * by the same host.
     */
    private static final int REQUEST_CODE_OPEN_EDIT = 1;//打开编辑界面
}
