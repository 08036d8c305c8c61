package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.util.SparseArray
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawVoteDialogFragment
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity
import java.util.concurrent.LinkedBlockingQueue

/**
 * Presenter for the guess-and-draw area. It holds the per-round state flags, the dialogs for each
 * game stage, and the subscriptions it registers.
 */
internal class GuessDrawAreaPresenter : GuessDrawAreaContract.IPresenter() {

    companion object {
        /** 加入游戏的动作类型 **/
        const val ACTION_JOIN_GAME = "joinGame"
    }

    /**
     * Bit set of the FLAG_ values below. Each flag owns a single bit (0x1 shl n, n from 0 to 15),
     * so flags are tested with "and" and combined with "or" without affecting each other. A new
     * flag must take an unused bit; going past bit 30 reaches the Int sign bit.
     */
    private var mFlags = 0
    /** 出题环节是自己的身份，包括自己是主持人(自己是房主、自己是指定玩家)、画手身份那两个查看的身份，（这个值可以用来表示自己是否能展示选题、画板的界面） **/
    private val FLAG_IS_PLAYER_IDENTITY = 0x1
    /** 自己是房主 **/
    private val FLAG_IS_OWNER = 0x1 shl 1
    /** 是否展示等待开始图片进入房间字样展现 **/
    private val FLAG_IS_SHOW_DRAW_READY_STATE = 0x1 shl 2
    /** 是否展示等待主持人出题字样 **/
    private val FLAG_IS_SHOW_DRAW_TOP_TIP_STATE = 0x1 shl 3
    /** 是否展示画手身份 **/
    private val FLAG_IS_SHOW_ARTIST_STATE = 0x1 shl 4
    /** 是否展示他人选题界面 **/
    private val FLAG_IS_SHOW_OTHER_CHOOSE_SUBJECT_STATE = 0x1 shl 5
    /** 是否展示画手选题界面 **/
    private val FLAG_IS_SHOW_ARTIST_CHOOSE_STATE = 0x1 shl 6
    /** 是否展示画手作画界面 **/
    private val FLAG_IS_SHOW_DRAW_GAMING_STATE = 0x1 shl 7
    /** 是否展示在作品作画 **/
    private val FLAG_IS_SHOW_ARTIST_PAINTING_STATE = 0x1 shl 8
    /**
     * Bits 9 and 10 continue the same sequence, so no value here may be reused by another flag.
     */
    private val FLAG_IS_SHOW_SUBJECT_DESC_STATE = 0x1 shl 9
    private val FLAG_IS_FLAG_EFFECT_ENABLE = 0x1 shl 10
    /**  自己已经准备了 **/
    private val FLAG_IS_FLAG_IS_SELF_PREPARED = 0x1 shl 11
    /** 是否播放过主题 **/
    private val FLAG_IS_FLAG_IS_PLAY_SUBJECT_SOUND = 0x1 shl 12
    /** 是否接收过发布作品的消息 **/
    private val FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD = 0x1 shl 13
    /** 是否接收过投票的消息 **/
    private val FLAG_IS_FLAG_IS_TRANSFER_VOTE = 0x1 shl 14
    /** 是否展示过绘画新手引导 **/
    private val FLAG_IS_FLAG_IS_DRAW_GUIDE = 0x1 shl 15

    private var mAutoInviteTipsRunnable: Runnable? = null
    /**
     * Internal rather than private, so other classes in the module can read and replace this
     * runnable.
     */
    internal var mInviteRoomOnSeatTipsRunnable: Runnable? = null
    private var mDelayOpenSettlementPage: DelayOpenSettlementPage? = null

    /**
     * Lazy, so the sound pool is only built the first time an effect is played or loaded. Screens
     * that never play a sound never create it.
     */
    private val mEffectSoundPool by lazy { WorkerThreadSoundPool(10) }
    // 游戏开始前对应的一个dialog
    private val mProcessPrepareDialogs by lazy { Array<DialogHint?>(GuessDrawProcessStatusEnum.PROCESS_PREPARE_COUNT.ordinal) { null} }
    // 出题环节对应的一个dialog
    private val mProcessDrawDialogs by lazy { Array<DialogHint?>(GuessDrawProcessStatusEnum.PROCESS_DRAW_COUNT.ordinal) { null} }
    // 投票环节对应的一个dialog
    private val mProcessVoteDialogs by lazy { Array<DialogHint?>(GuessDrawProcessStatusEnum.PROCESS_VOTE_COUNT.ordinal) { null} }
    // 回忆环节对应的一个dialog
    private val mProcessReplayDialogs by lazy { Array<DialogHint?>(GuessDrawProcessStatusEnum.PROCESS_REPLAY_COUNT.ordinal) { null} }
    private var mLoadingDialog: DialogHint? = null
    // 出题环节画作对应的一个dialog
    private var mSubmitDialog: DialogHint? = null
    /**
     * These three stay null until a paint size, colour or eraser size is chosen, so readers must
     * handle null.
     */
    private var paintSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum? = null
    private var paintColorEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum? = null
    private var eraserSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum? = null
    // 点赞的动画队列的数组
    private var mWorkEvaluateAnimationArray: Array<LinkedBlockingQueue<AbsRoomMessage>>? = null
    // 点赞的动画显示状态的数组
    private var mWorkEvaluateAnimationStatusArray: Array<Boolean>? = null
    // 标记自己点赞了哪些作品
    internal var mSelfLikedWork: Array<Boolean>? = null
    // 标记自己对哪些作品扔了鸡蛋
    internal var mSelfEggWork: Array<Boolean>? = null

    /** 主流程用到的订阅对象 **/
    private val mMemberSubscriber = MemberSubscriber()
    private val mAudioSubscriber = AudioSubscriber()
    private val mVoiceChatGameBoxRoomSubscriber = VoiceChatGameBoxRoomSubscriber()
    private val mGuessDrawSubscriber = GuessDrawSubscriber()
    private val mGuessDrawPaintingSubscriber = GuessDrawPaintingSubscriber()
    // 各种订阅对象的生命周期状态
    private var mVoteTimeCountDownSeconds = 0
    /**
     * Each subscription stays null until its subscriber is registered, so anything that releases
     * them has to allow for null.
     */
    private var mMemberSubscription:Subscription? = null
    private var mGuessDrawSubscription:Subscription? = null
    private var mGuessDrawPaintingSubscription:Subscription? = null
    private var mAudioSubscription:Subscription? = null
    private var mRoomSubscription:Subscription? = null
    /**
     * Starts at 0, which means no vote time has been set yet.
     */
    private var mVoteMillis = 0L
    // 玩家作品对应的数组
    private var mPlayerWorks: Array<VoiceChatGuessDrawWorkEntity>? = null

    // 作品详情弹出框对应的对象
    private var voteWorkDetailDialog: GuessDrawWorkDetailDialogFragment? = null
    // 作品列表弹出框对应的对象
    private var voteListDialog: GuessDrawVoteDialogFragment? = null
    // 分享的图片路径
    private var shareBitmapUri: String = ""

    // 音效的 id 与加载状态，在 init 中初始化
    private val mSoundIds: IntArray
    private val mSoundState: BooleanArray
    /**
     * Keyed by an Int. The 7 is only the starting capacity; SparseArray grows when more entries
     * are added.
     */
    private val mSoundPoolDelayMap = SparseArray<Runnable>(7)
    private val mSoundPoolLoadCompleteListener: WorkerThreadSoundPool.OnLoadCompleteListener

    private var appBroughtToBackgroundListener = AppBroughtToBackgroundListener()

}
