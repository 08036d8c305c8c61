package com.pelnoren.chunk.controller.activity.room.presenter;

import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;
import androidx.fragment.app.DialogFragment;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.trigger.TriggerLaunchQueue;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RedPacketAnimationIdObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RoomBackpackItemsObservable;
import com.pelnoren.chunk.controller.activity.room.tools.TimeCountDownTask;
import com.pelnoren.chunk.controller.dialog.room.DuetAccompanyDownloadDialog;
import com.pelnoren.chunk.controller.dialog.room.DuetAppliedUsersDialog;
import com.pelnoren.chunk.controller.dialog.room.ImageVerifyDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.OuterAccompanyDownload;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.SketchyPresentRankUserEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Presenter for the room screen, registered as subscriber and callback for model, network, events,
 * barrage, compere BGS list, car-decoration enter animations and mic-sequence adjustment; each
 * interface's callbacks arrive through this one instance.
 */
public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver,
        RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable
        .EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

    /**
     * The request codes are final instance fields, so each is assigned once per presenter and must
     * stay distinct from one another for results to be told apart.
     */
    private final int REQUEST_CODE_INPUT;
    private final int REQUEST_CODE_FULL_SCREEN_LYRIC;
    private final int REQUEST_CODE_MEMBERS;
    private final int REQUEST_CODE_SHARE_ROOM;
    private final int REQUEST_CODE_VIDEO_GUIDE;
    private final int REQUEST_CODE_EDIT_COMPERE_BGS; // 编辑主持人背景音乐
    private final int REQUEST_CODE_RED_PACKET_ENTRANCE;
    private final int REQUEST_CODE_USE_BACKPACK_ITEM_TREASURE;
    /**
     * The FLAG2_ names sit beside the FLAG_ names; an int holds only 32 bits, so no single int
     * field can carry more than 32 independent bit positions.
     */
    private final int FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR;
    private final int FLAG2_IS_PROCESSING_DUET_INVITE;
    private final int FLAG2_HAS_NONE_SECTION_FOR_DEPUTY;
    private final int FLAG2_HAS_PROCESS_DUET_TURN_DEPUTY_AVATAR;
    private final int FLAG2_HAS_PROCESS_DUET_TURN_ANCHOR_AVATAR;
    private final int FLAG2_PUSH_DEPUTY_STREAM_INTERACTED;
    private final int FLAG2_CURRENT_MIC_IS_DUET_HALF_MODE;
    private final int FLAG2_HAS_SHWON_SETTINGS_PAGE_GUIDE;
    private final int FLAG2_AUTO_OPEN_ROOM_COLLECT;
    private final int FLAG2_MAIN_PAGE_SUBSCRIBED_BARRAGE;
    private final int FLAG2_IS_KICKED_BY_RELOGIN;
    private final int FLAG2_IS_REQUESTING_OTHER_ROOM_INFO;
    private final int FLAG2_IS_STICKER_SWITCH_ON;
    private final int FLAG2_SHOW_POOR_NETWORK_HINT;
    private final int FLAG2_SHOW_VOICE_SEAT_GUIDE;
    private final int FLAG2_PUSH_STREAM_IS_STARTED;
    private final int FLAG2_CHECK_FLOATING_WINDOW_WHILE_NEXT_START;
    private final int FLAG2_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP; // 下次停止, 增加检查悬浮窗的标志
    private final int FLAG_CURRENT_COMPERE_ACCOMPANY_IS_USER_CLICKED; // 当前主持人伴奏是否是用户手动点击的
    private final int FLAG_HAS_DONE_SINGER_FOLLOW_TURN;
    private final int FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR;
    private final int FLAG_PUSH_STREAM_INTERACTED;
    private final int FLAG_USE_EXITED_ROOM_MANAGER;
    private final int FLAG_VOICE_SEATS_HAS_USER;// 麦位上有人
    private final int FLAG_CURRENT_SONG_DISABLE_GUIDE;// 当前歌曲屏蔽房间指引
    private final int FLAG_SELF_ON_VOICE_SEAT;// 自己已上麦
    private final int FLAG_CURRENT_SONG_HAS_ORIGINAL;// 当前歌曲有原唱
    private final int FLAG_PULL_STREAM_IS_STARTED;// 拉流是否已开始
    private final int FLAG_LYRIC_DOWNLOAD_FINISHED;// 歌词文件下载已完成
    private final int FLAG_COMPERE_MODE;// 当前主播模式是否是主持人模式
    private final int FLAG_HAS_KICK_SELF_OUT;// 已执行踢自己出房的方法
    private final int FLAG_HAS_SET_KD_NUM_ON_BURST;// 已经设置爆发时的KD数量
    private final int FLAG_DELAY_SUBSCRIBE_BARRAGE;// 延迟订阅弹幕
    private final int FLAG_ROOM_GUIDE_SHOWING;// 房间指引正在显示
    private final int FLAG_IS_RELEASED;// 是否已经被释放
    private final int FLAG_BARRAGES_PREPARED;// 弹幕已准备就绪, 可以开始接收弹幕
    private final int FLAG_DELAY_SHOW_VOICE_CONTROL;
    private final int FLAG_PHONE_USING;// 手机正在使用
    private final int FLAG_PAGE_SCROLLING;// 界面正在滑动
    private final int FLAG_HAS_LYRIC;// 有歌词
    private final int FLAG_FIRST_INTO_ROOM;// 首次进入房间
    private final int FLAG_KICKED_BY_ADMIN;// 被房间管理员踢出
    private final int FLAG_HAS_RECORD_PERMISSION;// 有录音权限
    private final int FLAG_VIEW_FORCE_GROUND;// 当前主要在前台显示
    private final int FLAG_OPEN_BARRAGE;// 打开了弹幕
    private final int FLAG_AUTO_OPEN_LIBRARY;
    private final int FLAG_AUTO_OPEN_SHARE;
    /**
     * Final, so the interval cannot change over the presenter's lifetime.
     */
    private final int GIFT_RANKING_UPDATE_INTERVAL;  // 送礼排行自动更新间隔
    /**
     * Being an int, this field holds at most 32 on/off bits.
     */
    private int mFlags;
    /**
     * Second int of bits, likewise limited to 32 positions.
     */
    private int mFlags2;
    private SoundPool mSoundPool;
    /**
     * Keyed by int, so lookups of an absent key return null from get(key) rather than a time
     * value.
     */
    private final SparseArray<Long> mEnterRoomRecorder;// 存储用户进入房间的时间
    /**
     * SparseIntArray.get(key) returns 0 for a missing key, so a stored 0 and an unrecorded user
     * look the same to a plain get.
     */
    private final SparseIntArray mRelationShipRecorder;// 存储用户和主播的关系
    private IBarrageControl mBarrageController;
    private RoomBarrageFactory mBarrageFactory;
    private TimeCountDownTask mVoteTimeCountDownTask;// 倒计时任务
    private final MicSequenceAdjustManager mMicSequenceAdjustManager;
    private final RoomConfig.NoneStaticUtils mUtils;

    private boolean isInitAutoSendGiftInterval;
    private boolean isShowSystemVolumeTooLowToast;
    /**
     * LinkedBlockingQueue is thread-safe, so dialogs can be queued from one thread and drained on
     * another without extra locking.
     */
    private final LinkedBlockingQueue<DialogHint> mShouldDismissDialogHintsWhileAnchorChanged;// 主播改变时需要隐藏的对话框
    private final LinkedBlockingQueue<DialogHint> mShouldDismissDialogHintsWhileDeputyChanged;// 副播改变时需要隐藏的对话框
    /**
     * Same thread-safe queue type, holding DialogFragment instances rather than DialogHint.
     */
    private final LinkedBlockingQueue<DialogFragment> mShouldDismissDialogsWhileAnchorChanged;// 主播改变时需要隐藏的对话框
    private final LinkedBlockingQueue<DialogFragment> mShouldDismissDialogsWhileDeputyChanged;// 副播改变时需要隐藏的对话框
    /**
     * Final, so the same queue instance serves every entering user for the presenter's lifetime.
     */
    private final TriggerLaunchQueue<BaseUserEntity> mEnterRoomQueue;
    private final Runnable mTurnAnchorAvatarRunnable;
    private DuetAccompanyDownloadDialog mCurrentDuetDeputyAccompanyDownloadDialog;
    private OuterAccompanyDownload mCurrentDuetDeputyInviteDownloader;
    private DuetAppliedUsersDialog mCurrentShowingDuetAppliedUsersDialog;
    private final DuetHalfModeAnchorPopupHintTask mDuetHalfModeAnchorPopupHintTask;// 主播
    private final DuetHalfModeDeputyPopupHintTask mDuetHalfModeDeputyPopupHintTask;// 副播
    /**
     * Not final; may be replaced or null before any ranking has been stored.
     */
    private List<SketchyPresentRankUserEntity> mSavedGiftRanking;
    /**
     * Paired with GIFT_RANKING_UPDATE_INTERVAL to space out ranking updates; 0 until the first
     * update is recorded.
     */
    private long mPreUpdateGiftRankingTime;
    private CarDecorationAnimationObservable mAnimationFactory;
    private RoomBackpackItemsObservable mBackpackItemsObservable;
    /**
     * 房间通用提示音的soundId
     */
    private final int[] mSoundId;
    private final RedPacketAnimationIdObservable mRedPacketAnimationIdObservable;
    private ImageVerifyDialog mImageVerifyDialog;
    private Runnable mRoomCollectHintRunnable;// 收藏房间提示
    private Runnable mEnterRoomRecommendOrderSongDelayRunnable;// 进入房间推荐点歌的延迟
    /**
     * The volatile Runnable fields may be written on one thread and read on another; volatile
     * makes the latest reference visible, though a check-then-act on them is still not atomic.
     */
    private volatile Runnable mUpdateGiftPanelKDNumRunnable;// 更新礼物面板的KD数量
    private volatile Runnable mDelayDismissFreeGiftHintRunnable;// 延迟隐藏免费赠送提示框
    private volatile Runnable mNotifyKBeanNotEnoughRunnable;// 通知K豆不足
    private volatile Runnable mNotifyNoneSingerRunnable;// 通知没有歌手
    private CompereBGSEntity mLastClickedBGS;// 上次点击的BGS
    private long mLastBGSClickTimeMillis;// 上次点击BGS的时间戳
    /**
     * Counted against mPoorNetworkPingCountMax; both start at 0 until set.
     */
    private int mPoorNetworkPingCount;
    private int mPoorNetworkPingCountMax;
    private long mPoorNetworkPingNumber;
    /**
     * Time of the last critical-hit barrage shown, 0 before any has been shown.
     */
    private long preShowGiftRewardCriticalHitBarrageTimeMillis;
    /**
     * 当前房间的悬浮窗管理
     */
    private RoomFloatWindowManager roomFloatWindowManager;

    /**
     * Volatile like the other cancellable tasks, so a timeout can be cleared from a different
     * thread than the one that posted it.
     */
    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;// 时装商店悬浮窗的自动消失任务
    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;// 新手礼包悬浮窗的自动消失任务
    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;// 赠送礼包悬浮窗的自动消失任务
    private volatile Runnable mFloatWindowBackUserTimeoutRunnable;// 用户归来悬浮窗的自动消失任务
    private Subscription roomFloatWindowSubscription;

    private long mPreUpdateGiftRankingTimeForRequest;

    private int mPreGiftRankingCount;

    private int mCurrentIndex;

    /**
     * 记录上次的进度
     */
    private int preProgress;
    /**
     * 记录普通模式下的时长
     */
    private int preNormalModeDuration;
    /**
     * Plain HashMap, not synchronized; a missing key gives null from get, which must not be
     * unboxed straight to boolean.
     */
    private final HashMap<String, Boolean> exceed30PercentTasks;
    /**
     * Final subscriber object; the matching subscription field below is reassigned, so it can be
     * null when nothing is subscribed.
     */
    private final TuneController.Duet.DuetRemoteVolumeChangedSubscriber mDuetRemoteVolumeChangedSubscriber;
    private Subscription mDuetRemoteVolumeChangedSubscription;

}
