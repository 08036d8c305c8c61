package com.pelnoren.chunk.controller.activity.voicechat.room;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import androidx.activity.result.ActivityResultLauncher;
import com.pelnoren.chunk.app.base.BaseHolder;
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.chunk.app.widget.gift.VoiceChatGiftTrackConfig2;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.room.observable.BurstTreasureBoxAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.tools.TimeCountDownTask;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply.GuessSongApplyPanel;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.v2.GuessSongStylePanelDialog;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.VoiceChatGameBoxHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.module.VoiceChatRoomResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleCreatePanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.PuzzleAnsweringPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.ScreenRecordStatusObservable;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomMicStateRecord;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomResourceCheckRecorder;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomScreenRecorder;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.room.ChatRoomGiftPanelDialog;
import com.pelnoren.chunk.controller.dialog.room.ImageVerifyDialog;
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener;
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadState;
import com.pelnoren.chunk.game.currency.resource.dialog.AbsVoiceChatRoomGameResourceDownloadDialog;
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;

/**
 * Presenter for the voice chat room screen. It holds the subscriptions, delayed runnables,
 * dialogs, panels and game holders that live as long as one room page, plus the final subscriber
 * and callback objects it hands to the model.
 */
final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {

    /**
     * Keeps a target user and follow type together so a song-quiz follow guide can be shown later
     * rather than at once. Both fields are final, so a different guide needs a new record.
     */
    private final static class DelaySongquizFollowGuideRecord {
        private final BaseUserEntity target;
        private final int followType;

        public DelaySongquizFollowGuideRecord(BaseUserEntity target, int followType) {
            this.target = target;
            this.followType = followType;
        }
    }

    /**
     * The request codes are final ints held per instance rather than static constants. Each one
     * must stay distinct from the others so a returned result can be told apart.
     */
    private final int REQUEST_CODE_INVITE_USER;
    private final int REQUEST_CODE_RECORD;
    private final int REQUEST_CODE_EDIT_COMPERE_BGS;
    private final int REQUEST_CODE_USE_BACKPACK_ITEM_TREASURE;
    /**
     * Every FLAG_ constant is a final int, and the prefix pairs it with mFlags. Two flags that
     * share a value would read and write the same state, so each value must stay unique.
     */
    private final int FLAG_MICROPHONE_ENABLED;
    private final int FLAG_HAS_SET_APP_STATUS_CONFIG;
    private final int FLAG_IS_REQUESTING_QUIT_ROOM;
    private final int FLAG_SELF_NOT_IN_ROOM_WHILE_REQUESTING_QUIT_ROOM;
    private final int FLAG_IM_GROUP_RECONNECTING;
    private final int FLAG_AUDIO_RECEIVE_ON;
    private final int FLAG_IS_PLAYER_IDENTITY;
    private final int FLAG_IS_SCREEN_RECORD_AVAILABLE;
    private final int FLAG_IS_SCREEN_RECORDING;
    private final int FLAG_IS_REQUESTING_OTHER_ROOM_INFO;
    private final int FLAG_IM_GROUP_RECYCLED_WHILE_REQUESTING_OTHER_ROOM_INFO;
    private final int FLAG_CHECK_FLOATING_WINDOW_WHILE_NEXT_START;
    private final int FLAG_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP;
    private final int FLAG_IS_ROOM_OWNER;
    private final int FLAG_IS_AUDIO_STREAM_DISCONNECT;
    private final int FLAG_IS_IM_DISCONNECT;
    private final int FLAG_IS_SPEECH_TIMEOUT;
    private final int FLAG_IS_SPEECH_TIMEOUT_END_OF_TIME;
    private final int FLAG_IS_SHOW_FLOATING_WINDOW;
    private final int FLAG_CURRENT_BG_MUSIC_IS_USER_CLICKED;
    private final int FLAG_PLAYER_MIC_OFF_SPEAKING_TIPS;
    private final int FLAG_IS_ROOM_MANAGER;
    private final int FLAG_IN_SEAT_EXCLUSIVE;


    /**
     * The FLAG2_ constants pair with mFlags2 rather than mFlags. Their values only need to be
     * unique within the FLAG2_ group.
     */
    private final int FLAG2_IS_SELF_LEADER;
    private final int FLAG2_IS_SHOW_PAGER_SWITCH_GUIDE;
    private final int FLAG2_FRAGMENTS_CREATED;
    private final int FLAG2_IS_TEAM_VOICE;
    private final int FLAG2_IS_HIDE_ALL_VIEW;

    /**
     * The GAME_FLAG_ constants pair with mGameFlags. Game state changes here do not touch the
     * other flag sets.
     */
    private final int GAME_FLAG_IS_GUESS_GAMING;

    private final int GAME_FLAG_IS_GUESS_WORD_STARTING;
    private final int GAME_FLAG_IN_GUESS_WORD_PREPARE;
    /**
     * This array is final, so its length is fixed once it is created. Only its elements can change
     * afterwards.
     */
    private final boolean[] hasReportVoiceRecognitionLanguage;

    private boolean actorCanSendTextMessage;

    private WorkerThreadSoundPool mSoundPool;
    private Bitmap mEndingFrameBitmap;
    /**
     * Declared volatile so a write from one thread is seen by reads on other threads. A
     * check-then-create on this field is still not atomic.
     */
    private volatile CarDecorationAnimationObservable mAnimationFactory;
    private BurstTreasureBoxAnimationObservable mTreasureBoxObservable;
    private Subscription mInitialSubscription;
    private Subscription mAudioSubscription;
    private Subscription mMembersSubscription;
    private Subscription mGiftSubscription;
    private Subscription mActivitiesSubscription;
    private Subscription mAudioServiceSubscription;
    private Subscription mTreasureBoxSubscription;
    private Subscription mGameBoxSubscription;
    private Subscription roomFloatWindowSubscription;
    private Subscription mMessageSubscription;
    private VoiceChatGameBoxHolder mVoiceChatGameBoxHolder;
    private PermissionNoticeUtils mPermissionNoticeUtils;
    private TimeCountDown mRoomDestroyTimeCount;
    private ChatRoomGiftPanelDialog mChatRoomGiftPanelDialog;
    private Subscription mGameSubscription;
    private Runnable mDelayJumpRoom;
    private DialogHint mWantPlayDialog;
    private GuessSongApplyPanel guessSongApplyPanel;
    private AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolder;
    private BaseHolder mCurGameHolder;
    private long voiceTimeoutTime;
    private Runnable mActivitiesDelayTask;
    private Subscription mRequestSubscription;
    private Subscription mSingerDuelProcessSubscription;

    /**
     * Declared volatile because the runnable may be set or cleared off the main thread. Read it
     * once into a local before posting or removing it, or another thread may change it between the
     * two steps.
     */
    private volatile Runnable mDelayDismissFreeGiftHintRunnable;
    private Runnable mDelayOpenGuessSongResultPageRunnbale;
    private DelaySongquizFollowGuideRecord mDelayGuessSongGuideFollowParams;
    private Runnable mRoomCollectHintRunnable;

    private GuessDrawRootHolder mGuessDrawRootHolder;
    private GuessWordGameHolder mGuessWordGameHolder;
    private GuessSongTopicAreaHolder mGuessSongTopicAreaHolder;
    private AbsVoiceChatRoomGameResourceDownloadDialog mGameResourceDownloadingDialog;

    private DialogHint mGameResourceDownloadStorageNotEnoughDialogHint;
    private VoiceChatRoomGameResourceCheckCallbackWithDownloadState mGameResourceCheckCallback;
    private VoiceChatRoomResourceCheckRecorder mCurResourceCheckRecorder;
    private ImageVerifyDialog mImageVerifyDialog;
    private VoiceChatRoomScreenRecorder mScreenRecorder;

    /**
     * The request codes above are final fields. Any field that takes a new value during a session
     * is kept as a plain non-final field like these.
     */
    private int mCurrentIndex;
    private DialogHint mCurrentSeatInviteDialog;
    private TimeCountDownTask mVoteTimeCountDownTask;
    private PuzzleCreatePanel puzzleCreatePanel;
    private PuzzleAnsweringPanel puzzleAnsweringPanel;

    private ActivityResultLauncher<Intent> mStartActivityLauncher;
    private ActivityResultLauncher<Intent> mcleanCacheActivityLauncher;

    private GuessSongStylePanelDialog stylePagePanel;

    private volatile VoiceChatGiftTrackConfig2 trackConfig;

    private long mLastSendStickerServerTimeMillis;
    private long mCallViewRemoveRecordingHintTag;

    private GuessSongGameOverParam mGameOverParam;

    /**
     * The reference is final, but the sound ids inside it can still be replaced.
     */
    private final int[] mSoundId;
    private CompereBGSEntity mLastClickedBGS;
    private long mLastBGSClickTimeMillis;
    private final VoiceChatRoomResourcesFileGenerator mFileGenerator;
    /**
     * Maps an int key to a Long timestamp, so any value read from it must be null-checked before
     * unboxing. A missing key returns null, not zero.
     */
    private final SparseArray<Long> mEnterRoomRecorder;
    private final ScreenRecordStatusObservable mScreenRecordStatusObservable;
    private VoiceChatRoomMicStateRecord micStateRecord;
    private HeadsetStatusBroadcastReceiver mHeadsetStatusReceiver;
    /**
     * isInitialing and isInitialed are separate booleans. This lets a second initial request be
     * told apart both from one still in progress and from one that has already finished.
     */
    private boolean isInitialed;
    private boolean isInitialing;
    private boolean isViewCreated;

    private RoomFloatWindowManager roomFloatWindowManager;
    /**
     * The float-window timeout runnables and isTimeoutTiming are volatile so that other threads
     * see their latest values. A pair of reads or writes across these fields is not atomic.
     */
    private volatile Runnable mFloatWindowBackUserTimeoutRunnable;
    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;
    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;
    private volatile boolean isTimeoutTiming;

    /**
     * These three ints hold the FLAG_, FLAG2_ and GAME_FLAG_ states. Each starts at zero, meaning
     * every flag is off until it is set.
     */
    private int mFlags;
    private int mFlags2;
    private int mGameFlags;

    /**
     * The subscribers and callbacks from here on are final, so the same instance serves the whole
     * presenter lifetime. Each one must be released through its matching Subscription field.
     */
    private final VoiceChatRoomContract.IModel.InitialSubscriber mInitialSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber mAudioSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber mMembersSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber mMessageSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber mGameSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber mRequestSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber mTreasureBoxSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber mGiftSubscriber;
    private final VoiceChatRoomContract.IModel.RoomActivitiesSubscriber mActivitiesSubscriber;
    private final ActivityStack.AppBroughtToBackgroundListener mBroughtToBackgroundListener;
    private final CarDecorationAnimationObservable.EnterRoomAnimationCallback mEnterRoomAnimationCallback;
    private final Runnable mTreasurePlayCompletedAction;
    private final BurstTreasureBoxAnimationObservable.TreasureBoxCallback mTreasureBoxCallback;
    private final Runnable mImConnectingTimeoutRunnable;
    private final Runnable mNoSpeechDetectedLongTimeRunnable;
    private final VoiceChatRoomContract.IModel.GameBoxRoomModuleSubscriber mGameBoxSubscriber;
    private final VoiceChatRoomGameHolderListener mGameHolderListener;
    private final VoiceChatRoomContract.IModel.SingerDuelProcessSubscriber mSingerDuelProcessSubscriber;
}
