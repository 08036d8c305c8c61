/*
 * Shows the home list of voice-chat room cards, banners, a recommend carousel and an optional
 * novice-task row, taken from one untyped list plus a separately held task entity. getItemViewType
 * picks a layout from each entry's runtime class, and for room entries also from whether the entry
 * is the last row. onCreateViewHolder maps that type to one of the nested holders, and
 * onBindViewHolder passes the entry to the holder's bindData. RoomGuessViewHolder has state of its
 * own: the host activates it, it plays a MotionLayout expand, asks the listener for room detail,
 * and then receives preview, chat, member, gift and status updates through its public methods.
 * Clicks from the holders go through one shared OnBaseClickListener, which dispatches on view id
 * and view tags to IRoomGuessListener.
 */
package com.pelnoren.chunk.controller.adapter.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.GiftFloatAnimationView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.TouchEnableRecyclerView
import com.pelnoren.chunk.app.widget.VoiceChatCardMotionLayout
import com.pelnoren.chunk.app.widget.VoiceChatCardRecyclerView
import com.pelnoren.chunk.app.widget.banner.BannerViewV2
import com.pelnoren.chunk.app.widget.banner.RecyclerBannerWithCustomScrollBarView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.controller.fragment.homepage.song.banner.VoiceHomeBannerAdapter
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceHomeBannerEntity
import com.pelnoren.chunk.controller.holder.FamilyCardSvgHolder
import com.pelnoren.chunk.model.family.room.RoomFamilyEntity
import com.pelnoren.chunk.model.guess.BannerPlayInfo
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.chunk.model.guess.NoviceTaskInfoEntity
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.guess.VoiceChatCardPreviewEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.room.TreasureEntity
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo
import com.pelnoren.party.R

import java.util.Arrays
import java.util.Random

import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * When a novice task is set it takes row 0 and every list entry moves down by one, so row lookups
 * must go through getEntity and never index mData directly.
 */
open class VoiceChatCardAdapter : BaseRecyclerViewAdapter<VoiceChatCardAdapter.AbsViewHolder>() {
    /**
     * getItemViewType returns these values and onCreateViewHolder switches on them.
     * ITEM_TYPE_BANNER has no branch of its own there and falls into the else branch, which builds
     * a BannerViewHolder.
     */
    companion object {
        /**
         * 音聊正常类型
         */
        const val ITEM_TYPE_ROOM_NORMAL = 0

        /**
         * 无音聊，请添加的类型
         */
        const val ITEM_TYPE_ROOM_NO_ROOM = 1

        /**
         * 音聊正常类型(无更多音聊，请新建)
         */
        const val ITEM_TYPE_ROOM_NO_MORE = 2

        /**
         * 音聊轮播图类型
         */
        const val ITEM_TYPE_BANNER = 3


        /**
         * 音聊推荐类型
         */
        const val ITEM_TYPE_RECOMMEND_BANNER = 4

        /**
         * 新手任务领奖
         */
        const val ITEM_TYPE_NOVICE_TASK = 5

    }

    /**
     * Holds entries of mixed classes. getItemViewType sorts them by instanceof checks, so an entry
     * of any class it does not recognise is laid out as a banner row, and BannerViewHolder then
     * ignores it.
     */
    private val mData: ArrayList<Any> = ArrayList()

    /**
     * Both option sets are built lazily from the same builder with no extra settings.
     * bannerOptions goes to every BannerViewHolder, and memberOptions goes to every
     * RoomGuessViewHolder for exclusive-seat portraits.
     */
    private val bannerOptions: DisplayImageOptions by lazy { LoadImageUtils.getBuilder().build() }
    private val memberOptions: DisplayImageOptions by lazy { LoadImageUtils.getBuilder().build() }
    /**
     * Last value passed to setItemViewHeightAndMarginTotal. The placeholder holders read it
     * through IViewHolderCalculateMinHeight when they calculate their height, so it stays 0 until
     * the host reports a height.
     */
    private var mRecyclerViewHeight = 0

    /**
     * While this is null, every callback from the click listener, the attach hooks and the holders
     * is skipped.
     */
    private var roomGuessListener: IRoomGuessListener? = null
    /**
     * A non-null value takes row 0 and adds one to getItemCount. setNoviceTaskInfo sends no
     * notification, so the caller has to refresh the list after changing it.
     */
    private var mNoviceTaskInfo: NoviceTaskInfoEntity? = null
    /**
     * updateWantPlaya returns at once while this is null.
     */
    private var mPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null

    /**
     * One listener instance is shared by all holders. It tells the click sources apart by view id
     * and reads the payload from view tags that the holders set at construction or bind time.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // OnBaseClickListener passes a nullable view, and a null view produces no callback.
            if (v == null) {
                return
            }
            when (v.id) {
                R.id.imgMute -> {
                    // RoomGuessViewHolder sets imgMute's plain tag to itself only in
                    // onActiveCurrentRoomSuccess for an open room, so the mute callback can only
                    // fire after a preview has loaded.
                    val tag = v.tag
                    if (tag is RoomGuessViewHolder) {
                        roomGuessListener?.setMute(tag)
                    }
                }
                R.id.tvCreateRoomOrEnterRoom -> {
                    // NoMoreViewHolder.bindData stores the entity under tag_0. The branch depends
                    // on isSelf, not on roomId: when isSelf is true the user enters that room,
                    // otherwise a new room is created.
                    val tag = v.getTag(R.id.tag_0)
                    if (tag is VoiceChatCardEntity) {
                        if (tag.isSelf()) {
                            roomGuessListener?.onEnterRoom(tag)
                        } else {
                            roomGuessListener?.createRoom()
                        }
                    }
                }
                // No payload is read for the novice-task row; the host decides what to open.
                R.id.viewNoviceTaskInfo -> {
                    roomGuessListener?.onNoviceTaskClick()
                }
                R.id.voiceChatHomeCard_cl_root -> {
                    // RoomGuessViewHolder.bindData sets tag_0 to the bound VoiceChatCardEntity.
                    // Before the first bind the tag is null, and null is passed to onEnterRoom.
                    val tag = v.getTag(R.id.tag_0)
                    roomGuessListener?.onEnterRoom(tag as VoiceChatCardEntity?)
                }
                else -> {
                    // Any other view id is treated as a banner child. Only a
                    // VoiceBannerChildEntity in tag_0 produces a callback, and clicks carrying any
                    // other tag are dropped.
                    val tag = v.getTag(R.id.tag_0)
                    if (tag is VoiceBannerChildEntity) {
                        roomGuessListener?.onBannerItemClick(tag)
                    }
                }
            }
        }
    }


    /**
     * Callbacks that the host implements. In the shown code the adapter calls
     * onRoomViewHolderAttacheStateChanged, setMute, onEnterRoom, createRoom, onNoviceTaskClick and
     * onBannerItemClick. The holders call onRequestRoomDetail, getResourceId and onRecommendClick.
     */
    interface IRoomGuessListener {
        fun onRequestRoomDetail(holder: RoomGuessViewHolder, roomId: String?)
        fun onRoomViewHolderAttacheStateChanged(holder: RoomGuessViewHolder, attached: Boolean)
        fun setMute(holder: RoomGuessViewHolder)
        fun chat()
        fun grabSong()
        fun guessSong()
        fun createRoom()
        fun onEnterRoom(entity: VoiceChatCardEntity?)
        fun onAvatarClick(userEntity: BaseUserEntity?)
        fun onBannerItemClick(bannerData: VoiceBannerChildEntity)
        /**
         * Gives the drawable id used as the card background for rooms that are not auto-start. It
         * is read on every RoomGuessViewHolder bind.
         */
        fun getResourceId(): Int
        fun wantPlayEnrollFor(wantPlayInfo: RoomListWantPlayInfo)

        fun onNoviceTaskClick()
        fun wantPlayExplainClick()
        fun guessWord()
        fun onRecommendClick(recommendInfo: BannerPlayItem)
    }

    /**
     * Call this before the list creates holders. RoomGuessViewHolder and RecommendViewHolder keep
     * the listener they were given at construction, so holders created earlier keep null for their
     * constructor-held copy.
     */
    fun setIGuessWordResultAdapter(iGuessWordResultAdapter: IRoomGuessListener) {
        roomGuessListener = iGuessWordResultAdapter
    }


    /**
     * Only room cards are reported, so the host can track which room cards are in the window, for
     * example to decide which one to activate. Other holder types are ignored.
     */
    override fun onViewAttachedToWindow(holder: AbsViewHolder) {
        if (holder is RoomGuessViewHolder) {
            roomGuessListener?.onRoomViewHolderAttacheStateChanged(holder, true)
        }
    }

    override fun onViewDetachedFromWindow(holder: AbsViewHolder) {
        if (holder is RoomGuessViewHolder) {
            roomGuessListener?.onRoomViewHolderAttacheStateChanged(holder, false)
        }
    }

    /**
     * A null entity also maps to the normal room type. Only the last row can become a no-more or
     * no-room card. The novice task position maps to ITEM_TYPE_NOVICE_TASK.
     */
    override fun getItemViewType(position: Int): Int {
        val entity = getEntity(position) ?: return ITEM_TYPE_ROOM_NORMAL
        return when (entity) {
            is VoiceChatCardEntity -> {
                // With a novice task and three list entries, itemCount is 4, so only position 3
                // (mData[2]) is checked for the end-of-list types; positions 1 and 2 are always
                // normal cards.
                val dataCount = itemCount
                if (dataCount > 0 && position == dataCount - 1) {
                    //最后一项，并且没有数据，但是仍然有数据的情况，要考虑自己的房间
                    if (entity.isNoMoreData() && entity.isSelf()) {
                        ITEM_TYPE_ROOM_NO_MORE
                    } else if (!entity.assertSelfNonNull() && entity.isNoData()) {
                        ITEM_TYPE_ROOM_NO_ROOM
                    } else {
                        ITEM_TYPE_ROOM_NORMAL
                    }
                } else {
                    ITEM_TYPE_ROOM_NORMAL
                }

            }
            is BannerPlayInfo -> ITEM_TYPE_RECOMMEND_BANNER
            is NoviceTaskInfoEntity -> ITEM_TYPE_NOVICE_TASK
            else -> ITEM_TYPE_BANNER
        }
    }

    /**
     * The count includes the novice-task row, so it can be one more than mData.size.
     */
    override fun getItemCount(): Int {
        var size = mData.size
        if (mNoviceTaskInfo != null) {
            size = size + 1
        }
        return size
    }

    /**
     * Both placeholder holders get an object that reads mRecyclerViewHeight when it is called, not
     * when the holder is created. A later height change therefore reaches any holder that asks
     * again.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsViewHolder {
        return when (viewType) {
            ITEM_TYPE_ROOM_NORMAL -> {
                RoomGuessViewHolder(
                    getLayoutView(parent, R.layout.item_voice_chat_card_room),
                    mClickListener,
                    roomGuessListener, memberOptions
                )
            }
            // NoRoomViewHolder reads the height only once, in its init block.
            ITEM_TYPE_ROOM_NO_ROOM -> NoRoomViewHolder(
                getLayoutView(parent, R.layout.item_voice_chat_card_no_room),
                object : IViewHolderCalculateMinHeight {
                    override fun getHeight(): Int {
                        return mRecyclerViewHeight
                    }
                })
            // NoMoreViewHolder asks for the height again on every bind, so refreshing the last row
            // picks up a new height.
            ITEM_TYPE_ROOM_NO_MORE -> NoMoreViewHolder(
                getLayoutView(parent, R.layout.item_voice_chat_card_no_more),
                mClickListener, object : IViewHolderCalculateMinHeight {
                    override fun getHeight(): Int {
                        return mRecyclerViewHeight
                    }
                })
            ITEM_TYPE_RECOMMEND_BANNER -> {
                RecommendViewHolder(
                    getLayoutView(parent, R.layout.item_voice_chat_recommend),
                    roomGuessListener
                )
            }
            ITEM_TYPE_NOVICE_TASK -> {
                NoviceTaskViewHolder(
                    getLayoutView(parent, R.layout.item_voice_chat_novice_task),
                    mClickListener
                )
            }
            else -> BannerViewHolder(
                getLayoutView(parent, R.layout.voice_home_banner_layout),
                bannerOptions, mClickListener
            )
        }
    }

    /**
     * The listener is also passed on every bind, in addition to the copy given at construction.
     * RoomGuessViewHolder uses this argument to choose its background resource.
     */
    override fun onBindViewHolder(holder: AbsViewHolder, position: Int) {
        holder.bindData(position, getEntity(position), roomGuessListener)
    }

    /**
     * Inflating against the parent with attachToRoot false still creates layout params from the
     * XML. RoomGuessViewHolder and NoMoreViewHolder read itemView.layoutParams margins in their
     * constructors and rely on that.
     */
    private fun getLayoutView(parent: ViewGroup, layoutId: Int): View {
        val from = LayoutInflater.from(parent.context)
        return from.inflate(layoutId, parent, false)
    }

    /**
     * The count is taken before mData is cleared, so notify receives the old size, including the
     * novice row, for comparison. A null collection simply empties the list.
     */
    fun setData(roomList: Collection<Any>?) {
        val originItemCount = itemCount
        mData.clear()
        roomList?.let { mData.addAll(it) }
        notify(originItemCount)
    }

    /**
     * Returns null for an out-of-range position instead of throwing. getItemViewType maps that
     * null to a normal room card.
     */
    open fun getItem(position: Int): Any? {
        return mData.getOrNull(position)
    }

    /**
     * With a task set, position 0 returns the task and position 2 returns mData[1]. Without a
     * task, position 2 returns mData[2].
     */
    fun getEntity(position: Int): Any? {
        return if (mNoviceTaskInfo != null)
            if (position == 0) mNoviceTaskInfo else getItem(position - 1)
        else getItem(position)
    }


    /**
     * True when at least one entry is a VoiceChatCardEntity that is not the user's own and passes
     * assertSelfNonNull. Banners, recommend entries, the task and the user's own room entry do not
     * count.
     */
    fun hasRoomData(): Boolean = mData.run {
        firstOrNull {
            (it is VoiceChatCardEntity && !it.isSelf() && it.assertSelfNonNull())
        } != null
    }

    /**
     * itemView的查看更多的高度
     */
    fun setItemViewHeightAndMarginTotal(height: Int) {
        // Only the last row is refreshed, because getItemViewType places the height-dependent
        // placeholder types only at that position. A repeated identical height causes no refresh
        // at all.
        if (mRecyclerViewHeight != height) {
            mRecyclerViewHeight = height
            val index = itemCount - 1
            if (index >= 0) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Changes a want-play entry in place and redraws row 0. It does this only when mPlayMode is
     * set and row 0 resolves to a RoomListWantPlayInfo; with a novice task present, row 0 is the
     * task and nothing happens.
     */
    fun updateWantPlaya(successInfo: WantPlayEnrollForSuccessInfo?, isJoinSuccess: Boolean) {
        if (mPlayMode == null) {
            return
        }
        val wantPration = getEntity(0)
        if (wantPration is RoomListWantPlayInfo) {
            // A non-null info means the user joined. The join flag comes from isJoinSuccess, and
            // the portraits, total and both time fields are copied from the server result.
            if (successInfo != null) {
                //加入愿玩池成功
                wantPration.setHasJoin(isJoinSuccess)
                wantPration.apply {
                    userPortraits = successInfo.userPortraits
                    total = successInfo.total
                    expireTimeForMe = successInfo.expireTimeForMe
                    joinTimeForMe = successInfo.joinTimeForMe
                }
            } else {
                //退出愿玩池
                wantPration.apply {
                    expireTimeForMe = 0
                    joinTimeForMe = 0
                    total -= 1
                    userPortraits.remove(BaseUserConfig.ins().getUserPortrait())
                }
            }
            notifyItemChanged(0)
        }
    }

    /**
     * Sends no notification. Going from null to non-null moves every existing position down by
     * one, so the caller must follow with setData or a full notify.
     */
    fun setNoviceTaskInfo(taskInfo: NoviceTaskInfoEntity?) {
        mNoviceTaskInfo = taskInfo
    }

    /**
     * bindData receives the raw entry, which may be null or of any class. Each subclass checks the
     * class itself and ignores entries it cannot show.
     */
    abstract class AbsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {


        abstract fun bindData(
            position: Int,
            guessEntity: Any?,
            roomGuessListener: IRoomGuessListener?
        )

    }


    /**
     * A card moves through fixed stages. bindData resets it to a static summary. activateNewItem
     * plays the MotionLayout expand, and when the expand completes the card starts its loading
     * animation and calls onRequestRoomDetail if it is still active. The host then calls
     * onActiveCurrentRoomSuccess or onActiveCurrentRoomFail, and the onReceived methods keep the
     * card current until the next bind or restoreItemView.
     */
    class RoomGuessViewHolder(
        itemView: View,
        clickListener: OnBaseClickListener,
        private val roomGuessListener: IRoomGuessListener?,
        private val memberOptions: DisplayImageOptions
    ) : AbsViewHolder(itemView) {
        /**
         * Takes the whole-card click. bindData sets its plain tag to this holder and its tag_0 to
         * the bound entity for the shared click listener.
         */
        private val voiceChatHomeCardClRoot: ConstraintLayout =
            itemView.findViewById(R.id.voiceChatHomeCard_cl_root)
        private val imgPlay: ImageView = itemView.findViewById(R.id.imgPlay)
        private val motionView: VoiceChatCardMotionLayout = itemView.findViewById(R.id.motionView)


        private val llRoomPlayType: View = itemView.findViewById(R.id.llRoomPlayType)
        private val imgRoomPlayType: ImageView = itemView.findViewById(R.id.imgRoomPlayType)
        private val tvRoomPlayType: BaseTextView = itemView.findViewById(R.id.tvRoomPlayType)
        private val btRoomCode: BaseTextView = itemView.findViewById(R.id.btRoomCode)
        private val btRoomName: BaseTextView = itemView.findViewById(R.id.btRoomName)
        private val btOnLineNum: BaseTextView = itemView.findViewById(R.id.btOnLineNum)
        private val loadingImg: ImageView = itemView.findViewById(R.id.loadingImg)//动画load
        private val roomMemberView: TouchEnableRecyclerView = itemView.findViewById(R.id.roomMemberView)
        private val roomChatView: VoiceChatCardRecyclerView = itemView.findViewById(R.id.roomChatView)
        private val imgMuteHint: ImageView = itemView.findViewById(R.id.imgMuteHint)
        private val imgMute: ImageView = itemView.findViewById(R.id.imgMute)
        private val btLoadFail: BaseTextView = itemView.findViewById(R.id.btLoadFail)
        private val imgLocked: ImageView = itemView.findViewById(R.id.imgLocked)

        // 房主狀態2
        private val imgUserAvatarState2: PendantAvatarView = itemView.findViewById(R.id.imgUserAvatarState2)
        private val btRoomOwnerDesc: BaseTextView = itemView.findViewById(R.id.btRoomOwnerDesc)
        private val treasureBoxLlView: View = itemView.findViewById(R.id.treasureBoxLlView)
        private val treasureBoxImageView: ImageView = itemView.findViewById(R.id.treasureBoxImageView)
        private val treasureBoxTvNumView: BaseTextView = itemView.findViewById(R.id.treasureBoxTvNumView)

        // 专属座位
        private val exclusiveSeatOne: CircleImageView = itemView.findViewById(R.id.exclusiveSeatOne)
        private val exclusiveSeatTwo: CircleImageView = itemView.findViewById(R.id.exclusiveSeatTwo)

        //房间风格
        private val tvRoomStyleBlueTeam: TextView = itemView.findViewById(R.id.tvRoomStyleBlueTeam)
        private val tvRoomStyleRedTeam: TextView = itemView.findViewById(R.id.tvRoomStyleRedTeam)

        private val familyNameplateView: FamilyNameplateView = itemView.findViewById(R.id.familyNameplateView)

        /**
         * Owns the family card decoration and the card background. Background changes in
         * initRoomBackgroundTextStyle go through it, not through the root view.
         */
        private val svgHolder = FamilyCardSvgHolder(itemView, 18f)


        /**
         * Base float duration in milliseconds. Each of the four trajectory configs adds a random 0
         * to 999, so durations fall between 1500 and 2499 ms.
         */
        private val mDuration = 1500L
        private val mRandom = Random()
        /**
         * Used only for gift icons, which onReceivedRoomGift loads without a target view.
         */
        private val mDisplayGiftOptions =
            LoadImageUtils.getBuilder()
                .setDuplicateLoadUriToDisplay(false)
                .build()

        //房间风格
        private val llRoomStyleSpace: View = itemView.findViewById(R.id.llRoomStyleSpace)

        private val tvGameBoxTag: TextView = itemView.findViewById(R.id.tvGameBoxTag)
        private val itemDesMsg: View = itemView.findViewById(R.id.itemDesMsg)
        private val iconAutoRoomTopLogo = itemView.findViewById<View>(R.id.iconAutoRoomTopLogo)
        private val playTypeBackground = itemView.findViewById<View>(R.id.playTypeBackground)
        /**
         * Square size, in pixels, that the compound icons on the room-code and member-count labels
         * are bounded to.
         */
        private val iconOnlineWh = DipPxConversion.dip2px(12F)
        /**
         * 当前绑定的房间数据
         */
        private var tag: VoiceChatCardEntity? = null
        /**
         * Created when a preview loads for an open room and removed by restoreItemView. The gift
         * methods return early while it is null.
         */
        private var giftFloatView: GiftFloatAnimationView? = null
        /**
         * Screen width minus the item's start and end margins and horizontal padding, fixed when
         * the holder is created.
         */
        private val itemViewWidth: Int
        private val avatarWidth: Int
        private var memberAdapter: VoiceChatCardMemberAdapter? = null
        private var mChatCardChatAdapter: VoiceChatCardChatAdapter? = null
        /**
         * Pixel width of the vs string at font_min: the measured width plus 0.5, rounded up.
         */
        private val vsItemWidth: Int
        private val dipValue36 = DipPxConversion.dip2px(36F)
        /**
         * Four trajectories that appendGift uses in turn. They stay null until the gift view has
         * been laid out and initGiftAnimationConfig has run.
         */
        private val mAnimationConfigArray = arrayOfNulls<GiftFloatAnimationView.AnimationConfig>(4)

        init {
            voiceChatHomeCardClRoot.setOnClickListener(clickListener)
            imgMute.setOnClickListener(clickListener)
            roomMemberView.setTouchEnabled(false)
            // For example, a 1080 px screen with 24 px start and end margins and no padding gives
            // 1080 - 24 - 24 - 0 - 0 = 1032.
            itemViewWidth =
                DeviceConfig.displayWidthPixels() - (itemView.layoutParams.let {
                    if (it is ViewGroup.MarginLayoutParams) {
                        MarginLayoutParamsCompat.getMarginStart(it)
                    } else {
                        0
                    }
                }) - (itemView.layoutParams.let {
                    if (it is ViewGroup.MarginLayoutParams) {
                        MarginLayoutParamsCompat.getMarginEnd(it)
                    } else {
                        0
                    }
                }) - itemView.paddingStart - itemView.paddingEnd
            // With the 1032 px width above, 1032 * 0.11 = 113.52, which truncates to 113 px.
            avatarWidth = (itemViewWidth * 0.11f).toInt()
            memberAdapter = VoiceChatCardMemberAdapter()
            // Members get a 4 dp gap after each item and a 6 dp gap after the last one.
            val decorationStart = DipPxConversion.dip2px(4F)
            val decorationMargin = DipPxConversion.dip2px(6F)
            setMemberItemDecoration(decorationStart, decorationMargin)
            // Turning off the item animator means setData swaps in restoreItemView and on member
            // updates are not animated.
            roomMemberView.itemAnimator = null
            roomMemberView.adapter = memberAdapter
            // 聊天列表平滑滚动时使用自定义的滚动速度
            val chatLayoutManager = object : LinearLayoutManager(roomChatView.context) {
                override fun smoothScrollToPosition(
                    recyclerView: RecyclerView,
                    state: RecyclerView.State?,
                    position: Int
                ) {
                    val scroller = SmoothScroller(itemView.context)
                    scroller.targetPosition = position
                    startSmoothScroll(scroller)
                }
            }
            // Stacking from the end keeps a short chat list pinned to the bottom, where new
            // messages arrive.
            chatLayoutManager.stackFromEnd = true
            roomChatView.layoutManager = chatLayoutManager
            roomChatView.setTouchEnabled(false)
            mChatCardChatAdapter = VoiceChatCardChatAdapter()
            roomChatView.adapter = mChatCardChatAdapter
            roomChatView.itemAnimator = null
            // Sets the room-name percent width in the end constraint set. For example, with
            // itemViewWidth 1000 and 107 dp = 321 px, (1000 - 321) / 1000 / 0.67 ≈ 1.013.
            motionView.getConstraintSet(R.id.voice_chat_home_card_end)?.constrainPercentWidth(
                R.id.btRoomName,
                (itemViewWidth - DipPxConversion.dip2px(107f)) * 1f / itemViewWidth / 0.67f
            )
            // A throwaway Paint at the font_min size is used only to measure the vs string,
            // without waiting for a TextView to lay out.
            val tempPainter = Paint()
            tempPainter.textSize =
                itemView.resources.getDimensionPixelSize(R.dimen.font_min).toFloat()
            vsItemWidth =
                ceil(tempPainter.measureText(itemView.context.getString(R.string.vs)) + 0.5).roundToInt()
        }

        fun getTag(): VoiceChatCardEntity? {
            return tag
        }

        /**
         * Builds four trajectories that all rise distanceY over a random 1.5 to 2.5 s. Each starts
         * at vertical speed -2·distanceY/seconds and changes it by -velocityY/seconds, so under
         * constant change the vertical speed reaches 0 at the end. For example, distanceY 300 and
         * 2 s give -300 and 150: -300·2 + 0.5·150·4 = -300. Slots 0 and 1 drift right and slots 2
         * and 3 mirror them to the left.
         */
        internal fun initGiftAnimationConfig(distanceY: Int) {
            val velocityYRandom = DipPxConversion.dip2px(5F)
            val velocityXRandom = DipPxConversion.dip2px(2F)
            val innerVelocityX = DipPxConversion.dip2px(7F)
            val outerVelocityX = DipPxConversion.dip2px(20F)
            val distanceX = DipPxConversion.dip2px(20F).toFloat()

            run {
                val duration = mDuration + mRandom.nextInt(1_000)
                val seconds = duration / 1_000f
                val velocityY = -distanceY.toFloat() / seconds * 2
                // The horizontal change is chosen so that the drift totals distanceX by the end.
                // For example, at 3x density, 60 px start speed over 2 s gives (60 - 120) / 2 =
                // -30, and 120 - 0.5·30·4 = 60.
                mAnimationConfigArray[0] = GiftFloatAnimationView.AnimationConfig(
                    outerVelocityX.toFloat(),
                    (distanceX - outerVelocityX * seconds) / (seconds * seconds * 0.5f),
                    velocityY,
                    -velocityY / seconds,
                    0f,
                    duration
                )
                mAnimationConfigArray[0]?.let {
                    // The random offset is minus half the range, using integer division. With a
                    // range of 6 px the offset is -3, so random() adds between -3 and +2 px.
                    it.velocityXRandom = velocityXRandom
                    it.velocityXRandomOffset = -it.velocityXRandom / 2
                    it.deltaVelocityXRandom = velocityXRandom
                    it.velocityYRandom = velocityYRandom
                    it.velocityYRandomOffset = -it.velocityYRandom / 2
                    it.deltaVelocityYRandom = velocityYRandom
                }
            }

            run {
                val duration = mDuration + mRandom.nextInt(1_000)
                val seconds = duration / 1_000f
                val velocityY = -distanceY.toFloat() / seconds * 2
                // The inner track starts slower. For example, 21 px/s over 2 s gives (60 - 42) / 2
                // = 9, and 42 + 0.5·9·4 = 60, so it ends at the same 20 dp drift as the outer
                // track.
                mAnimationConfigArray[1] = GiftFloatAnimationView.AnimationConfig(
                    innerVelocityX.toFloat(),
                    (distanceX - innerVelocityX * seconds) / (seconds * seconds * 0.5f),
                    velocityY,
                    -velocityY / seconds,
                    0f,
                    duration
                )
                mAnimationConfigArray[1]?.let {
                    it.velocityXRandom = velocityXRandom
                    it.velocityXRandomOffset = -it.velocityXRandom / 2
                    it.deltaVelocityXRandom = velocityXRandom
                    it.velocityYRandom = velocityYRandom
                    it.velocityYRandomOffset = -it.velocityYRandom / 2
                    it.deltaVelocityYRandom = velocityYRandom
                }
            }

            run {
                val duration = mDuration + mRandom.nextInt(1_000)
                val seconds = duration / 1_000f
                val velocityY = -distanceY.toFloat() / seconds * 2
                // Both horizontal values are negated, which mirrors slot 1 to the left; the
                // vertical terms are identical to the right-hand slots.
                mAnimationConfigArray[2] = GiftFloatAnimationView.AnimationConfig(
                    -innerVelocityX.toFloat(),
                    -((distanceX - innerVelocityX * seconds) / (seconds * seconds * 0.5f)),
                    velocityY,
                    -velocityY / seconds,
                    0f,
                    duration
                )
                mAnimationConfigArray[2]?.let {
                    it.velocityXRandom = velocityXRandom
                    it.velocityXRandomOffset = -it.velocityXRandom / 2
                    it.deltaVelocityXRandom = velocityXRandom
                    it.velocityYRandom = velocityYRandom
                    it.velocityYRandomOffset = -it.velocityYRandom / 2
                    it.deltaVelocityYRandom = velocityYRandom
                }
            }

            run {
                val duration = mDuration + mRandom.nextInt(1_000)
                val seconds = duration / 1_000f
                val velocityY = -distanceY.toFloat() / seconds * 2
                mAnimationConfigArray[3] = GiftFloatAnimationView.AnimationConfig(
                    -outerVelocityX.toFloat(),
                    -((distanceX - outerVelocityX * seconds) / (seconds * seconds * 0.5f)),
                    velocityY,
                    -velocityY / seconds,
                    0f,
                    duration
                )
                mAnimationConfigArray[3]?.let {
                    it.velocityXRandom = velocityXRandom
                    it.velocityXRandomOffset = -it.velocityXRandom / 2
                    it.deltaVelocityXRandom = velocityXRandom
                    it.velocityYRandom = velocityYRandom
                    it.velocityYRandomOffset = -it.velocityYRandom / 2
                    it.deltaVelocityYRandom = velocityYRandom
                }
            }
        }

        /**
         * False when no entity is bound yet.
         */
        fun isAutoRoomModel(): Boolean = tag?.isAutoStart ?: false

        /**
         * A null family hides the nameplate, but svgHolder still receives the null so it can clear
         * its own decoration.
         */
        fun initFamilyInfo(familyInfo: RoomFamilyEntity?) {
            if (familyInfo == null) {
                familyNameplateView.visibility = View.GONE
            } else {
                familyNameplateView.visibility = View.VISIBLE
                familyNameplateView.loadResById(
                    familyInfo.level,
                    familyInfo.nameplateText,
                    familyInfo.nameplateId
                )
            }
            svgHolder.bindData(familyInfo)
        }

        fun clearSvg() {
            svgHolder.clearSvg()
        }

        /**
         * Ignores anything that is not a VoiceChatCardEntity. An entity equal to the one already
         * bound is skipped entirely, so a rebind of the same data keeps an expanded or loaded card
         * as it is.
         */
        override fun bindData(
            position: Int,
            guessEntity: Any?,
            roomGuessListener: IRoomGuessListener?
        ) {
            guessEntity as? VoiceChatCardEntity ?: return
            if (tag == guessEntity)
                return
            tag = guessEntity

            // Runs before any new values are written, so nothing from the previous room, such as
            // chat, members, gift URLs or a running transition, carries over into the recycled
            // holder.
            restoreItemView()

            voiceChatHomeCardClRoot.tag = this
            voiceChatHomeCardClRoot.setTag(R.id.tag_0, guessEntity)


            val playMode = guessEntity.playMode
            val seatMode = guessEntity.seatMode

            // SIX is passed as the fallback for a seat mode the lookup does not recognise, and the
            // setMode call below also substitutes SIX for a null result.
            val seatModeEnum =
                VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(
                    seatMode,
                    VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX
                )
            val playModeEnum = VoiceRoomPlayModeEnum.look(playMode)

            val isAutoStart = guessEntity.isAutoStart()
            loadingImg.tag = isAutoStart//附加标签，用来切换正在匹配房间的icon
            // At bind time only these four modes have their own icon. After
            // onReceivedRoomPlayModeChanged, SingerDuel and SharkBite get a separate icon.
            when (playModeEnum) {
                VoiceRoomPlayModeEnum.Chat -> imgRoomPlayType.setImageResource(R.drawable.chatroom_icn_chat_80)
                VoiceRoomPlayModeEnum.Guess -> imgRoomPlayType.setImageResource(R.drawable.chatroom_icn_guess_80)
                VoiceRoomPlayModeEnum.GuessDraw -> imgRoomPlayType.setImageResource(R.drawable.chatroom_icn_drawguesshandle_80)
                VoiceRoomPlayModeEnum.GuessSong -> imgRoomPlayType.setImageResource(R.drawable.songquiz_public_title_icon)
                else -> imgRoomPlayType.setImageResource(R.drawable.chatroom_icn_unknown_80)
            }
            //先是假数据，如果服务器给了真数据，就会更新数据
            onReceivedGuessSongStyleChanged(
                false,
                guessEntity.styleEntity?.blue,
                guessEntity.styleEntity?.red
            )
            // Only one of these two calls does any work. The style call returns unless the mode is
            // GuessSong, and the game-box call returns when it is. Both pass changeStyle false, so
            // they edit the constraint sets without applying them to the collapsed layout.
            onReceivedGameBoxChanged(
                false,
                guessEntity.gameBoxClassify
            )
            memberAdapter?.setMode(
                playModeEnum, seatModeEnum ?: VoiceChatRoomSeatMode.SIX
            )
            tvRoomPlayType.text = HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(playMode)
            btRoomCode.text = guessEntity.roomCode
            btOnLineNum.text = guessEntity.memberNum.toString()
            // The owner avatar is loaded here but stays hidden until a locked or closed preview
            // makes it visible.
            val ownerInfo = guessEntity.getOwner()
            ownerInfo?.let {
                imgUserAvatarState2.displayAvatarAndPendant(it.portrait, guessEntity.ownerPendant)
            }
            btRoomName.text = guessEntity.name
            // Both inner adapters get the auto-start flag so their own rows can switch palette.
            mChatCardChatAdapter?.isAutoRoomModel = isAutoStart
            memberAdapter?.isAutoRoomModel = isAutoStart
            //对于里面的相关样式，比如颜色等基本配置这里要特别处理
            iconAutoRoomTopLogo.isVisible = isAutoStart
            initRoomBackgroundTextStyle(isAutoStart, roomGuessListener)
        }

        /**
         * Applies one of two palettes. Auto-start rooms use the 80b colours and icons at full
         * alpha; other rooms use white at 0.7 alpha for the code and count labels. Both branches
         * set the same properties, so a recycled holder never keeps the other palette. For a
         * non-auto room with a null listener, the background is left unchanged.
         */
        private fun initRoomBackgroundTextStyle(
            isAutoStart: Boolean,
            roomGuessListener: IRoomGuessListener?
        ) {

            if (isAutoStart) {
                svgHolder.setBackgroundResource(R.drawable.layer_voice_chat_auto_room_bg)
            } else roomGuessListener?.run {
                svgHolder.setBackgroundResource(this.getResourceId())
            }
            if (isAutoStart) {
                val autoColor80b = ContextCompat.getColor(
                    tvRoomStyleBlueTeam.context, R.color.design_80b
                )

                tvRoomStyleBlueTeam.setBackgroundResource(R.drawable.gradient_baf8fe_ded6ff_radius_half_circle)
                tvRoomStyleRedTeam.setBackgroundResource(R.drawable.gradient_baf8fe_ded6ff_radius_half_circle)
                //要全部换成蓝色字
                tvRoomStyleBlueTeam.setTextColor(autoColor80b)
                tvRoomStyleRedTeam.setTextColor(autoColor80b)
                btRoomName.setTextColor(autoColor80b)
                btRoomCode.alpha = 1.0F
                btOnLineNum.alpha = 1.0F
                val autoColorYC80b50 = ContextCompat.getColor(
                    tvRoomStyleBlueTeam.context, R.color.yc_80b_50
                )
                btRoomCode.setTextColor(autoColorYC80b50)
                btOnLineNum.setTextColor(autoColorYC80b50)
                // setCompoundDrawables uses the bounds already on the drawable, so they are set to
                // iconOnlineWh first. If getDrawable returns null, that icon slot is cleared.
                ContextCompat.getDrawable(
                    btRoomCode.context, R.drawable.public_icn_home_80b_24_80b
                ).apply {
                    this?.setBounds(0, 0, iconOnlineWh, iconOnlineWh)
                }.let {
                    btRoomCode.setCompoundDrawables(it, null, null, null)
                }
                ContextCompat.getDrawable(
                    btOnLineNum.context, R.drawable.public_icn_personnel_80b_24_80b
                ).apply {
                    this?.setBounds(0, 0, iconOnlineWh, iconOnlineWh)
                }.let {
                    btOnLineNum.setCompoundDrawables(it, null, null, null)
                }

                tvRoomPlayType.setTextColor(autoColor80b)
                playTypeBackground.setBackgroundResource(R.drawable.shape_solid_black_4_stroke_none_radius_10dp)
                val autoColor80b7 = ContextCompat.getColor(
                    tvRoomStyleBlueTeam.context, R.color.yc_80b_70
                )
                btLoadFail.setTextColor(autoColor80b7)


            } else {
                val otherColorWhite = ContextCompat.getColor(
                    tvRoomStyleBlueTeam.context, R.color.white
                )
                tvRoomStyleBlueTeam.setBackgroundResource(R.drawable.shape_solid_black_10_stroke_none_radius_10dp)
                tvRoomStyleRedTeam.setBackgroundResource(R.drawable.shape_solid_black_10_stroke_none_radius_10dp)
                tvRoomStyleBlueTeam.setTextColor(otherColorWhite)
                tvRoomStyleRedTeam.setTextColor(otherColorWhite)
                btRoomName.setTextColor(otherColorWhite)
                btRoomCode.alpha = 0.7F
                btOnLineNum.alpha = 0.7F
                btRoomCode.setTextColor(otherColorWhite)
                btOnLineNum.setTextColor(otherColorWhite)
                ContextCompat.getDrawable(
                    btRoomCode.context, R.drawable.public_icn_home_white_24
                ).apply {
                    this?.setBounds(0, 0, iconOnlineWh, iconOnlineWh)
                }.let {
                    btRoomCode.setCompoundDrawables(it, null, null, null)
                }
                ContextCompat.getDrawable(
                    btOnLineNum.context, R.drawable.public_icn_people_white_24
                ).apply {
                    this?.setBounds(0, 0, iconOnlineWh, iconOnlineWh)
                }.let {
                    btOnLineNum.setCompoundDrawables(it, null, null, null)
                }
                tvRoomPlayType.setTextColor(otherColorWhite)
                playTypeBackground.setBackgroundResource(R.drawable.shape_solid_black_10_stroke_none_radius_10dp)

                val otherColorWhite70 = ContextCompat.getColor(
                    tvRoomStyleBlueTeam.context, R.color.white_70
                )
                btLoadFail.setTextColor(otherColorWhite70)

            }
        }

        /**
         * Replaces the layout manager and inserts the decoration at index 0. With five members,
         * the right offsets come out as 4 dp, 4 dp, 4 dp, 4 dp and 6 dp.
         */
        private fun setMemberItemDecoration(itemSpace: Int, rightItemSpace: Int) {
            roomMemberView.layoutManager = LinearLayoutManager(
                roomMemberView.context, LinearLayoutManager.HORIZONTAL, false
            )
            roomMemberView.addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        val position = parent.getChildAdapterPosition(view)
                        val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
                        outRect.right = if (position == lastPosition) rightItemSpace else itemSpace
                    }
                }, 0
            )
        }

        /**
         * Starts the expand for roomId and keeps the id until the transition completes.
         * isMotionLayoutRunning marks that this activation owns the completion. The listener added
         * here removes itself when the transition completes. The host must also set isActive,
         * otherwise the completion only resets progress and requests nothing.
         */
        fun activateNewItem(roomId: String?) {
            isMotionLayoutRunning = true
            motionView.setCacheProgress(0f)
            mPreviewRoomId = roomId
            motionView.addTransitionListener(mTransitionListener)
            motionView.transitionToEnd()
        }


        /**
         * Puts the card back in its collapsed, pre-preview state. The transition listener is
         * removed first, so a pending completion cannot send a detail request for the old room.
         * stopPlay and stopLoadingAnimationDrawable are separate methods and are not called here.
         */
        fun restoreItemView() {
            motionView.removeTransitionListener(mTransitionListener)
            motionView.setCacheProgress(0f)
            motionView.progress = 0f
            motionView.visibility = View.VISIBLE
            llRoomPlayType.visibility = View.VISIBLE
            isMotionLayoutRunning = false
            mPreviewRoomId = null
            imgPlay.visibility = View.GONE
            roomMemberView.visibility = View.GONE
            memberAdapter?.setData(null, null)
            roomChatView.visibility = View.GONE
            mChatCardChatAdapter?.setData(null)
            imgMute.visibility = View.GONE
            imgMuteHint.visibility = View.GONE
            btLoadFail.visibility = View.GONE
            imgLocked.visibility = View.GONE
            imgUserAvatarState2.visibility = View.GONE
            btRoomOwnerDesc.visibility = View.GONE
            imgLocked.visibility = View.GONE
            loadingImg.visibility = View.GONE
            treasureBoxLlView.visibility = View.GONE
            // Forgetting both gift URLs makes the next gift on either track load its icon again,
            // instead of being treated as a repeat.
            Arrays.fill(lastUrl, null)
            exclusiveSeatOne.visibility = View.GONE
            exclusiveSeatTwo.visibility = View.GONE
            itemDesMsg.visibility = View.VISIBLE


            endAllAnimations()
            // Removes the gift view from the card and releases its animation;
            // createGiftAnimationView builds a fresh one on the next successful open-room preview.
            releaseGiftAnimationView()
        }


        /**
         * Acts only when the play image currently holds an AnimationDrawable; after stopping it,
         * the image is cleared.
         */
        fun stopPlay() {
            if (imgPlay.drawable is AnimationDrawable) {
                (imgPlay.drawable as AnimationDrawable).stop()
                imgPlay.setImageResource(0)
            }
        }

        /**
         * 房间预览数据加载成功
         */
        fun onActiveCurrentRoomSuccess(info: VoiceChatCardPreviewEntity?) {
            // The cache progress is set before the null check, so a null info leaves it at 1 and
            // changes nothing else on the card.
            motionView.setCacheProgress(1f)
            info?.let {
                btLoadFail.visibility = View.GONE


                val isAutoStartPlay = it.isAutoStart()
                val playMode = info.playMode
                val gameSeatMode = info.gameSeatMode

                // This writes the new mode into the bound entity and resets the style and game-box
                // rows. For an open room, both rows are filled from the preview further down in
                // this method.
                onReceivedRoomPlayModeChanged(playMode, gameSeatMode)

                btOnLineNum.text = info.memberNum.toString()

                playRoomAnim(isAutoStartPlay)

                // A closed room takes precedence over a password: it shows the destroyed state,
                // while a password-only room shows the lock text and icon.
                if (info.isClosed() || info.hasPassword()) {
                    imgUserAvatarState2.visibility = View.VISIBLE
                    btRoomOwnerDesc.visibility = View.VISIBLE
                    imgLocked.visibility = View.VISIBLE
                    roomMemberView.visibility = View.GONE
                    roomChatView.visibility = View.GONE
                    imgMute.visibility = View.GONE
                    imgMuteHint.visibility = View.GONE
                    if (info.isClosed()) {
                        onReceivedRoomDestroyed(isAutoStartPlay)
                    } else {
                        btRoomOwnerDesc.setText(R.string.room_guess_room_is_locked)
                        imgLocked.setImageResource(R.drawable.public_icn_lock_white_48)
                    }
                    treasureBoxLlView.visibility = View.GONE
                } else {
                    // An open room gets the gift layer and the member and chat lists; the owner
                    // block used for locked states is hidden.
                    createGiftAnimationView()
                    roomMemberView.visibility = View.VISIBLE
                    roomChatView.visibility = View.VISIBLE
                    imgUserAvatarState2.visibility = View.GONE
                    btRoomOwnerDesc.visibility = View.GONE
                    memberAdapter?.setData(info.members, info.lockSeats)

                    val helper: XMLSPHelperExtend = HelperUtils.getHelperAppInstance()
                    setMuteImageResource(helper.hasRoomMute(), isAutoStartPlay)
                    // The shared click listener finds this holder through the tag and passes it to
                    // setMute.
                    imgMute.tag = this
                    imgMute.visibility = View.VISIBLE
                    // The mute hint shows until the user has used mute once. A running fade-out is
                    // ended first. The fade-in is built once and then reused, and it starts only
                    // when the hint is GONE, so repeated previews do not restart it.
                    if (!helper.hasRoomMuteOperated()) {
                        mMuteHintFadeOutAnim?.let {
                            if (it.isRunning) {
                                it.end()
                            }
                        }
                        if (mMuteHintFadeInAnim == null) {
                            mMuteHintFadeInAnim =
                                ObjectAnimator.ofFloat(imgMuteHint, "alpha", 0f, 1f)
                            mMuteHintFadeInAnim?.duration = 500
                            mMuteHintFadeInAnim?.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation: Animator) {
                                    imgMuteHint.visibility = View.VISIBLE
                                }
                            })
                        }
                        if (imgMuteHint.visibility == View.GONE) {
                            mMuteHintFadeInAnim?.start()
                        }
                    } else {
                        // Ending the animations moves them to their end values and runs their end
                        // listeners before the hint is hidden.
                        endAllAnimations()
                        imgMuteHint.visibility = View.GONE
                    }

                    // A single box hides the count label. Three boxes show the
                    // room_treasure_box_count string formatted with 3. An unrecognised treasure
                    // type leaves the previous image in place.
                    if (info.getTreasureNum() > 0) {
                        treasureBoxLlView.visibility = View.VISIBLE
                        if (info.getTreasureNum() == 1) {
                            treasureBoxTvNumView.visibility = View.GONE
                        } else {
                            treasureBoxTvNumView.visibility = View.VISIBLE
                            treasureBoxTvNumView.text = treasureBoxTvNumView.context.getString(
                                R.string.room_treasure_box_count, info.getTreasureNum()
                            )
                        }

                        val treasureBoxImagerEnum = RoomConfig.TreasureBoxImageEnum.look(
                            info.getTreasureType()
                        )
                        if (treasureBoxImagerEnum != null) {
                            treasureBoxImageView.setImageResource(treasureBoxImagerEnum.listImageRes)
                        }
                    } else {
                        treasureBoxLlView.visibility = View.GONE
                    }

                    // These calls pass changeStyle true, so the end constraint set is applied at
                    // once to the expanded layout.
                    onReceivedGuessSongStyleChanged(true, it.styleEntity?.blue, it.styleEntity?.red)
                    onReceivedExclusiveSeatChanged(it.exclusiveSeatMembers)
                    onReceivedGameBoxChanged(true, it.gameBox?.classify)

                }
            }
        }

        /**
         * Hides the motion layout and play-type row as well as every preview view, leaving only
         * the failure text. The next restoreItemView makes motionView, the play-type row and
         * itemDesMsg visible again.
         */
        fun onActiveCurrentRoomFail(errno: Int, isAutoRoom: Boolean) {
            btLoadFail.visibility = View.VISIBLE
            btLoadFail.setText(R.string.room_load_fail)
            motionView.visibility = View.GONE
            llRoomPlayType.visibility = View.GONE
            imgPlay.visibility = View.GONE
            roomMemberView.visibility = View.GONE
            roomChatView.visibility = View.GONE
            imgMute.visibility = View.GONE
            imgMuteHint.visibility = View.GONE
            imgLocked.visibility = View.GONE
            imgUserAvatarState2.visibility = View.GONE
            btRoomOwnerDesc.visibility = View.GONE

            treasureBoxLlView.visibility = View.GONE
            exclusiveSeatOne.visibility = View.GONE
            exclusiveSeatTwo.visibility = View.GONE
            itemDesMsg.visibility = View.GONE
        }

        /**
         * Checks the background, because the transition listener installs the loading animation as
         * loadingImg's background, not as its image.
         */
        fun stopLoadingAnimationDrawable() {
            if (loadingImg.background is AnimationDrawable) {
                (loadingImg.background as AnimationDrawable).stop()
                loadingImg.setBackgroundResource(0)
            }
        }

        /**
         * Both animators are created on first use and reused. Each one's listener controls the
         * hint's visibility: the fade-in shows it at start, and the fade-out hides it at end.
         */
        private var mMuteHintFadeInAnim: Animator? = null
        private var mMuteHintFadeOutAnim: Animator? = null

        /**
         * 消失房间静音提示
         */
        fun fadeOutMuteHint() {
            // A running fade-in is ended first so it cannot overlap the fade-out. The fade-out
            // starts only while the hint is visible, and its end listener then sets it GONE.
            mMuteHintFadeInAnim?.let {
                if (it.isRunning) {
                    it.end()
                }
            }
            if (mMuteHintFadeOutAnim == null) {
                mMuteHintFadeOutAnim =
                    ObjectAnimator.ofFloat(imgMuteHint, "alpha", 1f, 0f)
                mMuteHintFadeOutAnim?.duration = 500
                mMuteHintFadeOutAnim?.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        imgMuteHint.visibility = View.GONE
                    }
                })
            }
            if (imgMuteHint.visibility == View.VISIBLE) {
                mMuteHintFadeOutAnim?.start()
            }
        }

        /**
         * end() jumps to the final alpha and runs the end listener, so ending a fade-out here also
         * sets the hint GONE.
         */
        private fun endAllAnimations() {
            mMuteHintFadeInAnim?.let {
                if (it.isRunning) {
                    it.end()
                }
            }
            mMuteHintFadeOutAnim?.let {
                if (it.isRunning) {
                    it.end()
                }
            }
        }

        /**
         * Public so the host can redraw the icon after toggling mute. The auto-start palette uses
         * its own pair of silence and sound icons.
         */
        fun setMuteImageResource(mute: Boolean, isAutoStart: Boolean) {
            //如果是自动开房
            if (isAutoStart)
                imgMute.setImageResource(
                    if (mute) R.drawable.homepage_roomcard_silence02
                    else R.drawable.homepage_roomcard_sound02
                )
            else
                imgMute.setImageResource(
                    if (mute) R.drawable.homepage_roomcard_silence
                    else R.drawable.homepage_roomcard_sound
                )

        }


        /**
         * isMotionLayoutRunning is true from activateNewItem until the transition completes or
         * restoreItemView runs. isActive is set only by the host and is read once, at completion.
         */
        var isMotionLayoutRunning = false
        var isActive = false

        /**
         * Index into mAnimationConfigArray; appendGift moves it through 0 to 3 and back to 0.
         */
        private var currentAnimIndex = 0
        private var mPreviewRoomId: String? = null

        /**
         * Only completion does any work. It removes the listener, so each activation gets exactly
         * one completion call.
         */
        private val mTransitionListener = object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                motionView.removeTransitionListener(this)
                // A completion with no running activation, or after the host has marked the card
                // inactive, just resets the cache progress to 0.
                if (isMotionLayoutRunning) {
                    isMotionLayoutRunning = false
                    if (isActive) {
                        motionView.setCacheProgress(1f)
                        val loadingImgTag = loadingImg.tag
                        // Reads the auto-start flag that bindData stored on loadingImg; a missing
                        // or non-Boolean tag counts as false.
                        val isAutoStartRoom = if (loadingImgTag is Boolean) loadingImgTag else false
                        loadingImg.setBackgroundResource(
                            if (isAutoStartRoom) R.drawable.anim_room_loading_2 else R.drawable.anim_room_loading//播放loding动画
                        )
                        imgPlay.visibility = View.VISIBLE
                        (loadingImg.background as AnimationDrawable).apply {
                            stop()
                            loadingImg.visibility = View.VISIBLE
                            start()
                        }
                        // Passes the room id stored by activateNewItem; the host answers with
                        // onActiveCurrentRoomSuccess or onActiveCurrentRoomFail.
                        roomGuessListener?.onRequestRoomDetail(this@RoomGuessViewHolder, mPreviewRoomId)//请求房间详情
                    } else {
                        motionView.setCacheProgress(0f)
                    }
                } else {
                    motionView.setCacheProgress(0f)
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }
        }

        fun onReceivedGroupChatMessage(message: AbsRoomMessage?) {
            mChatCardChatAdapter?.addData(message)
            onReceivedScrollToBottom()
        }

        fun onReceivedRoomNameChanged(roomName: String?) {
            btRoomName.text = roomName
        }


        /**
         * 聊天滚动到列表最底
         */
        fun onReceivedScrollToBottom() {
            // Ten messages with last visible 4 leave 5 hidden, so the list jumps. With last
            // visible 7 only 2 are hidden, so it scrolls smoothly. When nothing is visible,
            // findLastVisibleItemPosition returns -1, the hidden count is large, and the list
            // jumps.
            mChatCardChatAdapter?.let {
                val itemCount = it.itemCount
                val lastMessagePosition = itemCount - 1
                if (lastMessagePosition >= 0) {
                    val layoutManager = roomChatView.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                        val invisibleCount = lastMessagePosition - lastVisiblePosition
                        if (invisibleCount > 3) {
                            roomChatView.scrollToPosition(lastMessagePosition)
                        } else {
                            roomChatView.smoothScrollToPosition(lastMessagePosition)
                        }
                    }
                }
            }
        }

        fun onMemberCountChanged(count: Int) {
            btOnLineNum.text = count.toString()
        }

        fun onReceivedMemberListChanged(
            members: Array<out VoiceChatRoomMemberEntity>?, lockSeats: List<Int>
        ) {
            memberAdapter?.setData(members, lockSeats)
        }

        /**
         * The bound entity's playMode is updated first because the style and game-box guards below
         * read it. The style call gets null names, so a GuessSong room shows the undefined labels.
         * The game-box call gets an empty tag, so any other mode hides the box row. Both apply the
         * end constraint set.
         */
        fun onReceivedRoomPlayModeChanged(
            mode: VoiceRoomPlayModeEnum,
            seatMode: VoiceChatRoomSeatMode
        ) {

            tag?.playMode = mode.type

            // Unlike the icon choice at bind time, this mapping covers all six modes, so
            // SingerDuel and SharkBite get their own icon here.
            imgRoomPlayType.setImageResource(
                when (mode) {
                    VoiceRoomPlayModeEnum.Chat,
                    -> R.drawable.chatroom_icn_chat_80
                    VoiceRoomPlayModeEnum.Guess,
                    -> R.drawable.chatroom_icn_guess_80
                    VoiceRoomPlayModeEnum.SingerDuel,
                    VoiceRoomPlayModeEnum.SharkBite,
                    -> R.drawable.music_killers_icn_large_160
                    VoiceRoomPlayModeEnum.GuessSong,
                    -> R.drawable.songquiz_public_title_icon
                    VoiceRoomPlayModeEnum.GuessDraw,
                    -> R.drawable.chatroom_icn_drawguesshandle_80
                    VoiceRoomPlayModeEnum.Unknown,
                    -> R.drawable.chatroom_icn_unknown_80
                }
            )
            tvRoomPlayType.text = HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(mode.type)
            onReceivedGuessSongStyleChanged(true, null, null)
            onReceivedRoomSeatModeChanged(mode, seatMode)
            onReceivedGameBoxChanged(true, "")
        }

        fun onReceivedRoomSeatModeChanged(
            mode: VoiceRoomPlayModeEnum,
            seatMode: VoiceChatRoomSeatMode
        ) {
            memberAdapter?.setMode(mode, seatMode)
        }

        /**
         * Stopping before starting restarts the animation from its first frame. The cast requires
         * both play resources to be AnimationDrawables.
         */
        private fun playRoomAnim(isAutoRoomPlay: Boolean) {
            imgPlay.setImageResource(
                if (isAutoRoomPlay) R.drawable.room_guess_chat_auto_playing else R.drawable.room_guess_chat_playing
            )
            (imgPlay.drawable as AnimationDrawable).apply {
                stop()
                start()
            }
        }

        /**
         * Only switching the password on changes the card; false leaves it as it is. The style row
         * is hidden in both constraint sets and the end set is applied, because the card is
         * expanded by the time this update arrives.
         */
        fun onReceivedRoomPasswordChanged(passwordOn: Boolean) {
            if (passwordOn) {
                imgUserAvatarState2.visibility = View.VISIBLE
                btRoomOwnerDesc.visibility = View.VISIBLE
                imgLocked.visibility = View.VISIBLE
                roomMemberView.visibility = View.GONE
                roomChatView.visibility = View.GONE
                imgMute.visibility = View.GONE
                imgMuteHint.visibility = View.GONE
                btRoomOwnerDesc.setText(R.string.room_guess_room_is_locked)
                imgLocked.setImageResource(R.drawable.public_icn_lock_white_48)
                treasureBoxLlView.visibility = View.GONE
                val start = motionView.getConstraintSet(R.id.voice_chat_home_card_start)
                start.setVisibility(R.id.llRoomStyleLayout, View.GONE)//获取锁定或者房主关闭将样式隐藏
                val end = motionView.getConstraintSet(R.id.voice_chat_home_card_end)
                end.setVisibility(R.id.llRoomStyleLayout, View.GONE)
                llRoomStyleSpace.visibility = View.GONE
                end.applyTo(motionView)
            }
        }

        /**
         * For an auto-start room the closed text appears in btLoadFail with the 80b close icon.
         * For other rooms the owner avatar appears with the owner-gone text and the white close
         * icon.
         */
        fun onReceivedRoomDestroyed(isAutoRoom: Boolean) {
            roomMemberView.visibility = View.GONE
            roomChatView.visibility = View.GONE
            imgMute.visibility = View.GONE
            imgMuteHint.visibility = View.GONE
            tvGameBoxTag.visibility = View.GONE
            imgLocked.visibility = View.VISIBLE
            if (isAutoRoom) {
                imgUserAvatarState2.visibility = View.GONE
                btRoomOwnerDesc.visibility = View.GONE
                btLoadFail.visibility = View.VISIBLE
                btLoadFail.setText(R.string.guess_song_home_room_closed)
                imgLocked.setImageResource(R.drawable.chatroom_icn_close_60_80b)
            } else {
                imgUserAvatarState2.visibility = View.VISIBLE
                btRoomOwnerDesc.visibility = View.VISIBLE
                btLoadFail.visibility = View.GONE
                btRoomOwnerDesc.setText(R.string.room_guess_owner_is_not_exist)
                imgLocked.setImageResource(R.drawable.chatroom_icn_close_white_48)
            }

        }


        /**
         * 游戏盒子
         */
        private fun onReceivedGameBoxChanged(changeStyle: Boolean, boxTag: String?) {
            // Returns early for GuessSong rooms, so the team-style labels that
            // onReceivedGuessSongStyleChanged shows stay untouched.
            if (tag?.playMode == VoiceRoomPlayModeEnum.GuessSong.type) {
                return
            }

            tvRoomStyleBlueTeam.visibility = View.GONE
            tvRoomStyleRedTeam.visibility = View.GONE
            val start = motionView.getConstraintSet(R.id.voice_chat_home_card_start)
            val end = motionView.getConstraintSet(R.id.voice_chat_home_card_end)
            // The box row is shown only for Chat mode with a non-empty tag. Guess mode with the
            // same tag hides the row. Both constraint sets are updated so the row keeps its state
            // through the transition.
            if (tag?.playMode == VoiceRoomPlayModeEnum.Chat.type && (!boxTag.isNullOrEmpty())) {
                llRoomStyleSpace.visibility = View.VISIBLE
                tvGameBoxTag.visibility = View.VISIBLE
                tvGameBoxTag.text = boxTag
                start.setVisibility(R.id.llRoomStyleLayout, View.VISIBLE)
                end.setVisibility(R.id.llRoomStyleLayout, View.VISIBLE)
            } else {
                llRoomStyleSpace.visibility = View.GONE
                tvGameBoxTag.visibility = View.GONE
                start.setVisibility(R.id.llRoomStyleLayout, View.GONE)
                end.setVisibility(R.id.llRoomStyleLayout, View.GONE)
            }
            // With changeStyle false the sets are only edited; true applies the end set straight
            // away.
            if (changeStyle) {
                end.applyTo(motionView)
            }
        }

        /**
         * Resolves the localised tag text through LangManager, then the String overload decides
         * visibility from whether that text is empty.
         */
        fun onReceivedGameBoxChanged(changeStyle: Boolean, boxTag: MultiLanguageString?) {
            val validText =
                LangManager.instance().findValidText("", boxTag)
            onReceivedGameBoxChanged(changeStyle, validText)
        }

        /**
         * 猜歌种类
         * @param changeStyle true表示动画之后，false表示动画之前
         */
        fun onReceivedGuessSongStyleChanged(
            changeStyle: Boolean,
            blueStyle: GuessSongStyleEntity?,
            redStyle: GuessSongStyleEntity?
        ) {
            // Returns early for any other mode, so Chat rooms keep their game-box row.
            if (tag?.playMode != VoiceRoomPlayModeEnum.GuessSong.type) {
                return
            }
            llRoomStyleSpace.visibility = View.VISIBLE
            tvRoomStyleBlueTeam.visibility = View.VISIBLE
            tvRoomStyleRedTeam.visibility = View.VISIBLE
            tvGameBoxTag.visibility = View.GONE
            val start = motionView.getConstraintSet(R.id.voice_chat_home_card_start)
            start.setVisibility(R.id.llRoomStyleLayout, View.VISIBLE)//样式要隐藏和显色根据改变后的状态
            val end = motionView.getConstraintSet(R.id.voice_chat_home_card_end)
            end.setVisibility(R.id.llRoomStyleLayout, View.VISIBLE)
            // A missing style or a name without content shows the guess_song_style_undefined
            // string; otherwise the localised name is shown.
            tvRoomStyleBlueTeam.text = if(blueStyle?.name == null || !blueStyle.name.hasContent())
                tvRoomStyleBlueTeam.context.getString(R.string.guess_song_style_undefined)
            else LangManager.instance().findValidText(blueStyle.name)
            tvRoomStyleRedTeam.text = if(redStyle?.name == null || !redStyle.name.hasContent())
                tvRoomStyleRedTeam.context.getString(R.string.guess_song_style_undefined)
            else LangManager.instance().findValidText(redStyle.name)
            if (changeStyle) {
                end.applyTo(motionView)
            }
        }


        /**
         * Both seats are hidden first. With two members both seats are filled, and with one member
         * only the first. A null or empty array leaves both hidden.
         */
        fun onReceivedExclusiveSeatChanged(member: Array<out VoiceChatRoomMemberEntity>?) {
            exclusiveSeatOne.visibility = View.GONE
            exclusiveSeatTwo.visibility = View.GONE
            member?.getOrNull(0)?.let {
                ImageLoader.ins().displayImage(
                    it.portrait, exclusiveSeatOne, memberOptions
                )
                exclusiveSeatOne.visibility = View.VISIBLE
                //只有第一个存在第二个才显示
                member?.getOrNull(1)?.let {
                    ImageLoader.ins().displayImage(
                        it.portrait, exclusiveSeatTwo, memberOptions
                    )
                    exclusiveSeatTwo.visibility = View.VISIBLE
                }
            } ?: run {

                // This fallback also runs when the inner let above yields null, as with a
                // one-member array. In that case there is no second member and nothing changes.
                member?.getOrNull(1)?.let {
                    ImageLoader.ins().displayImage(
                        it.portrait, exclusiveSeatOne, memberOptions
                    )
                    exclusiveSeatOne.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Same display rules as the preview. A count under 1 or a null treasure hides the box, and
         * an unrecognised type keeps the previous image.
         */
        fun onRefreshTreasureBoxView(treasureBoxNum: Int, treasure: TreasureEntity?) {
            if (treasureBoxNum < 1 || treasure == null) {
                treasureBoxLlView.visibility = View.GONE
            } else {
                treasureBoxLlView.visibility = View.VISIBLE
                if (treasureBoxNum == 1) {
                    treasureBoxTvNumView.visibility = View.GONE
                } else {
                    treasureBoxTvNumView.visibility = View.VISIBLE
                    treasureBoxTvNumView.text = treasureBoxTvNumView.context.getString(
                        R.string.room_treasure_box_count, treasureBoxNum
                    )
                }
                val treasureBoxImagerEnum =
                    RoomConfig.TreasureBoxImageEnum.look(treasure.getTreasureType())
                if (treasureBoxImagerEnum != null) {
                    treasureBoxImageView.setImageResource(treasureBoxImagerEnum.listImageRes)
                }

            }
        }

        /**
         * 收到送礼物
         */
        private val lastUrl = arrayOfNulls<String>(2)
        /**
         * trackIndex picks one of the two gift tracks and must be 0 or 1, the size of lastUrl. A
         * null message clears that track so its next gift reloads. A repeated URL skips loading
         * and just launches another float.
         */
        fun onReceivedRoomGift(message: VoiceChatSendGiftEntity?, trackIndex: Int) {
            if (message == null) {
                lastUrl[trackIndex] = null
            } else {
                val url = message.icon
                if (!TextUtils.equals(lastUrl[trackIndex], url)) {
                    lastUrl[trackIndex] = url
                    val imageLoader = ImageLoader.ins()
                    imageLoader.displayImage(
                        url,
                        imageLoader.buildNoneViewImageAware(),
                        mDisplayGiftOptions,
                        object : SimpleImageLoadingListener() {
                            override fun onLoadingComplete(
                                imageUri: String?,
                                view: View?,
                                loadedImage: Bitmap?
                            ) {
                                // The load runs without a target view. The result is used only if
                                // the track still expects this URL, so a late result for an icon
                                // that has since been replaced is dropped.
                                if (TextUtils.equals(lastUrl[trackIndex], url)) {
                                    giftFloatView?.updateElement(trackIndex, url, loadedImage)
                                    appendGift(trackIndex)
                                }
                            }

                            override fun onLoadingFailed(
                                imageUri: String?,
                                view: View?,
                                failReason: FailReason?
                            ) {
                                // On failure the track's URL is cleared so the next gift retries
                                // the load. The default gift drawable is turned into a bitmap and
                                // floated in its place.
                                val floatView = giftFloatView ?: return
                                if (TextUtils.equals(lastUrl[trackIndex], url)) {
                                    lastUrl[trackIndex] = null
                                    ContextCompat.getDrawable(
                                        floatView.context,
                                        R.drawable.homepage_roomcard_gift_default
                                    )?.let {
                                        floatView.updateElement(
                                            trackIndex,
                                            url,
                                            drawableToBitmap(it)
                                        )
                                        appendGift(trackIndex)
                                    }
                                }
                            }
                        }
                    )
                } else {
                    appendGift(trackIndex)
                }
            }
        }


        /**
         * Needs a drawable with a positive intrinsic size, because createBitmap rejects zero or
         * negative dimensions. Any drawable that is not opaque gets ARGB_8888 so its transparency
         * is kept.
         */
        private fun drawableToBitmap(drawable: Drawable): Bitmap {
            val width = drawable.intrinsicWidth    // 取 drawable 的长宽
            val height = drawable.intrinsicHeight
            val config =
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888
                else Bitmap.Config.RGB_565   // 取 drawable 的颜色格式

            val bitmap = Bitmap.createBitmap(width, height, config)     // 建立对应 bitmap

            val canvas = Canvas(bitmap)         // 建立对应 bitmap 的画布

            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)      // 把 drawable 内容画到画布中

            return bitmap
        }

        /**
         * Returns without action while the gift view or the current config is missing, for example
         * before layout. Each gift is 36 dp square and starts at the bottom centre of the gift
         * view. The next call uses the next trajectory; after slot 3 it wraps to 0.
         */
        private fun appendGift(indexOfGiftView: Int) {
            val viewTemp = giftFloatView ?: return
            val config = mAnimationConfigArray[currentAnimIndex] ?: return
            val iconWidth = dipValue36
            val iconHeight = dipValue36
            val originY = viewTemp.height.toFloat()
            val originX = viewTemp.width.toFloat() / 2.0f

            viewTemp.append(indexOfGiftView,
                iconWidth,
                iconHeight,
                originX,
                originY,
                random(config.velocityX, config.velocityXRandom, config.velocityXRandomOffset),
                random(config.deltaVelocityX, config.deltaVelocityXRandom, 0),
                random(config.velocityY, config.velocityYRandom, config.velocityYRandomOffset),
                random(config.deltaVelocityY, config.deltaVelocityYRandom, 0),
                config.rotateVelocity,
                config.duration)
            currentAnimIndex++
            if (currentAnimIndex >= mAnimationConfigArray.size) {
                currentAnimIndex = 0
            }

        }

        /**
         * For example, value 60, rand 6 and offset -3 give 57 to 62. A range of 0 or less returns
         * the value unchanged, which also avoids nextInt's requirement of a positive bound.
         */
        private fun random(value: Float, rand: Int, offset: Int): Float {
            return if (rand > 0) value + mRandom.nextInt(rand) + offset else value
        }

        /**
         * Inflated with the root as parent for its layout params, then added by hand. The one-shot
         * layout listener builds the trajectories from the view's real height, so gifts arriving
         * before the first layout are not appended.
         */
        private fun createGiftAnimationView() {
            if (giftFloatView == null) {
                var vs = LayoutInflater.from(voiceChatHomeCardClRoot.context).inflate(
                    R.layout.part_voice_chat_card_gift_animation, voiceChatHomeCardClRoot, false
                ) as GiftFloatAnimationView?
                vs?.let {
                    // 布局完成后按礼物视图高度初始化飘动参数
                    it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            initGiftAnimationConfig(it.height)
                        }
                    })
                    voiceChatHomeCardClRoot.addView(it)
                    it.initAnimation()
                }
                giftFloatView = vs
            }

        }

        /**
         * The field is cleared before the view is torn down, so gift load callbacks that arrive
         * during or after release return early.
         */
        private fun releaseGiftAnimationView() {
            val vs = giftFloatView ?: return
            giftFloatView = null
            val parent = vs.parent
            if (parent is ViewGroup) {
                parent.removeView(vs)
            }
            vs.releaseAnimation()
        }
    }

    /**
     * ITEM_TYPE_RECOMMEND_BANNER 推荐轮播
     */
    class RecommendViewHolder(itemView: View, private val roomGuessListener: IRoomGuessListener?) :
        AbsViewHolder(itemView) {
        /**
         * The same 16 dp value goes to the recommend adapter and is used as the gap between cards.
         */
        private val itemMargin = DipPxConversion.dip2px(16F)

        private val recyclerBanner: RecyclerBannerWithCustomScrollBarView =
            itemView.findViewById(R.id.recyclerBannerView)
        private val adapter: VoiceChatRecommendAdapter

        init {
            adapter = VoiceChatRecommendAdapter(
                itemView.context,
                itemMargin,
                object : VoiceChatRecommendAdapter.IVoiceChatRecommendAdapterListener {
                    override fun onRecommendClick(info: BannerPlayItem) {
                        roomGuessListener?.onRecommendClick(info)
                    }
                })
            // Every card except the first gets a 16 dp left gap: cards at positions 1 and 2 get
            // it, the card at position 0 does not.
            recyclerBanner.recyclerview.addItemDecoration(object :
                RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    if (parent.getChildLayoutPosition(view) != 0) {
                        outRect.left = itemMargin
                    }
                }
            })
            recyclerBanner.setAdapter(adapter)

        }

        /**
         * Replaces the carousel data on every bind; entries of any other class leave the old data
         * in place.
         */
        override fun bindData(
            position: Int,
            guessEntity: Any?,
            roomGuessListener: IRoomGuessListener?
        ) {
            guessEntity.takeIf { it is BannerPlayInfo }?.let {
                adapter.setData((guessEntity as BannerPlayInfo).getList())
            }
        }
    }
    /**
     * ITEM_TYPE_NOVICE_TASK 新手任务
     */
    class NoviceTaskViewHolder(
        itemView: View,
        clickListener: OnBaseClickListener
    ) : AbsViewHolder(itemView) {
        private val mPbTaskProgress: ProgressBar = itemView.findViewById(R.id.mPbTaskProgress)
        private val mTvNoviceTaskName: BaseTextView = itemView.findViewById(R.id.mTvNoviceTaskName)
        private val mIvRewardIcon: ImageView = itemView.findViewById(R.id.mIvRewardIcon)
        private val mTvRewardName: BaseTextView = itemView.findViewById(R.id.mTvRewardName)
        private val mRemindLampView: RemindLampView = itemView.findViewById(R.id.mRemindLampView)

        init {
            // The whole row is clickable. The shared listener recognises it by the row's view id
            // from its layout and passes no payload.
            itemView.setOnClickListener(clickListener)
        }

        override fun bindData(
            position: Int,
            guessEntity: Any?,
            roomGuessListener: IRoomGuessListener?
        ) {
            (guessEntity as? NoviceTaskInfoEntity)?.let {
                mTvNoviceTaskName.text = it.taskName
                mTvRewardName.text = it.taskReward
                // max is set before progress because ProgressBar clamps progress to the current
                // max; a progress of 8 against an old max of 5 would otherwise show as 5.
                mPbTaskProgress.max = it.total
                mPbTaskProgress.progress = it.complete
                // The reminder lamp shows only when isReceive is positive; a blank icon URL hides
                // the reward icon.
                mRemindLampView.visibility = if (it.isReceive > 0) View.VISIBLE else View.GONE
                if (it.taskIcon.isNullOrBlank()) {
                    mIvRewardIcon.visibility = View.GONE
                } else {
                    mIvRewardIcon.visibility = View.VISIBLE
                    ImageLoader.ins().displayImage(it.taskIcon, mIvRewardIcon)
                }

            }
        }
    }

    /**
     * ITEM_TYPE_ROOM_NO_MORE 无更多音聊，请新建
     */
    class NoMoreViewHolder(
        itemView: View,
        clickListener: OnBaseClickListener,
        private val itemViewHeightListener: IViewHolderCalculateMinHeight
    ) : AbsViewHolder(itemView) {

        private val rootView = itemView.findViewById<View>(R.id.rootView)
        private val showItemRoomLayout: View =
            itemView.findViewById(R.id.showItemRoomLayout)
        private val tvCreateRoomOrEnterRoom: BaseTextView =
            itemView.findViewById(R.id.tvCreateRoomOrEnterRoom)
        /**
         * Starts at 0 and skips the calculation when the height is unchanged, so a reported height
         * of 0 never runs it.
         */
        private var lastCalculateHeight = 0

        init {
            tvCreateRoomOrEnterRoom.setOnClickListener(clickListener)
            // Also runs at construction, so a height already known by then is applied before the
            // first bind.
            calculateMinHeight()
        }

        override fun bindData(
            position: Int,
            guessEntity: Any?,
            roomGuessListener: IRoomGuessListener?
        ) {
            if (guessEntity !is VoiceChatCardEntity) {
                return
            }
            // The label depends on roomId, while the shared click listener decides between
            // entering and creating by isSelf.
            showItemRoomLayout.visibility =
                if (guessEntity.isShowRoomBanner) View.VISIBLE else View.GONE
            tvCreateRoomOrEnterRoom.setTag(R.id.tag_0, guessEntity)
            if (TextUtils.isEmpty(guessEntity.roomId)) {
                tvCreateRoomOrEnterRoom.setText(R.string.voice_chat_room_create_room)
            } else {
                tvCreateRoomOrEnterRoom.setText(R.string.voice_chat_room_my_room)
            }
            calculateMinHeight()
        }

        /**
         * Only makes the root view taller, never shorter. For example, height 2000 on a 1080 px
         * screen with no margins gives itemWidth 1080 and itemHeight 642.86. Adding 622.86 and 10
         * dp (30 px) gives 1295.71, which leaves 704. A root measuring less than 704 px is set to
         * 704.
         */
        private fun calculateMinHeight() {
            val height = itemViewHeightListener.getHeight()
            if (lastCalculateHeight == height)
                return
            lastCalculateHeight = height
            if (height <= 0)
                return
            val screenWidth = DeviceConfig.displayWidthPixels()
            val itemWidth =
                screenWidth - (itemView.layoutParams.let {
                    if (it is ViewGroup.MarginLayoutParams) {
                        MarginLayoutParamsCompat.getMarginStart(it)
                    } else {
                        0
                    }
                }) - (itemView.layoutParams.let {
                    if (it is ViewGroup.MarginLayoutParams) {
                        MarginLayoutParamsCompat.getMarginEnd(it)
                    } else {
                        0
                    }
                })
            val itemHeight = itemWidth / 1.68f
            val otherHeight = itemHeight + (itemHeight - 20) + DipPxConversion.dip2px(10f)
            val recyclerViewContentHeight = height - otherHeight
            val itemRootViewHeight = recyclerViewContentHeight.toInt()
            rootView.run {
                // The root is measured here only when it has no measured height yet, using AT_MOST
                // width and unspecified height, so the comparison below has a value to use.
                if (measuredHeight <= 0) {
                    measure(
                        View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                }
                if (measuredHeight < itemRootViewHeight) {
                    layoutParams?.apply {
                        this.height = itemRootViewHeight
                    }
                    if (parent?.isLayoutRequested == true) {
                        post {
                            //itemView自身没有layout好，rootView的布局请求会无效，这里延迟一下处理。
                            rootView.requestLayout()
                        }
                    } else {
                        requestLayout()
                    }

                }
            }
        }
    }

    /**
     * ITEM_TYPE_ROOM_NO_ROOM 您还没有音聊，请添加一个
     */
    class NoRoomViewHolder(
        itemView: View,
        itemViewHeightListener: IViewHolderCalculateMinHeight
    ) : AbsViewHolder(itemView) {
        /**
         * Reads the height once at construction and never again. For example, 2000 - 1080·0.26 =
         * 2000 - 280.8 = 1719.2, which truncates to 1719 px.
         */
        init {
            itemView.layoutParams.height =
                (itemViewHeightListener.getHeight() - (DeviceConfig.displayWidthPixels() * 0.26f)).toInt()
        }

        override fun bindData(
            position: Int,
            guessEntity: Any?,
            roomGuessListener: IRoomGuessListener?
        ) {

        }
    }


    /**
     * The banner adapter needs a FragmentActivity, so the list must be inflated with a context of
     * that class.
     */
    class BannerViewHolder(itemView: View, roundOptions: DisplayImageOptions?, clickListener: OnBaseClickListener) : AbsViewHolder(itemView) {
        private var mContext: Context = itemView.context
        private var mRoundOptions: DisplayImageOptions? = roundOptions
        private val adapter: VoiceHomeBannerAdapter
        private val songHomeBannerView: BannerViewV2

        init {
            songHomeBannerView = itemView.findViewById(R.id.song_home_bannerView)
            adapter = VoiceHomeBannerAdapter(
                mContext as FragmentActivity,
                clickListener,
                mRoundOptions
            )
            songHomeBannerView.setAdapter(adapter)
        }

        override fun bindData(position: Int, guessEntity: Any?, roomGuessListener: IRoomGuessListener?) {
            // Each bind replaces the banner data and, 250 ms later, calls startAutoScroll with
            // 3_000 and 0, giving the banner time to take the new data first.
            guessEntity.takeIf { it is VoiceHomeBannerEntity }?.let {
                adapter.setData((guessEntity as VoiceHomeBannerEntity).getBannerChildEntityList())
                songHomeBannerView.postDelayed({
                    songHomeBannerView.startAutoScroll(3_000, 0)
                }, 250)
            }
        }


    }


    /**
     * Returns milliseconds per pixel. At 480 dpi that is about 2.08 ms per pixel, so a 300 px
     * scroll takes about 625 ms.
     */
    class SmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return 1000f / displayMetrics.densityDpi
        }

        /**
         * Ignores snapPreference. A view taller than the box is aligned by its end, and any other
         * view by its start. For a box 0 to 500, a view at 600 to 700 gives -600, and a view at
         * 600 to 1300 gives 500 - 1300 = -800.
         */
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            return if (viewEnd - viewStart > boxEnd - boxStart) {
                // item view is larger than screen
                boxEnd - viewEnd
            } else (boxStart - viewStart) // to left = negative, to right = positive
        }

        /**
         * This value is passed in as snapPreference, which calculateDtToFit above does not read.
         */
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    /**
     * Lets the placeholder holders read the adapter's current list height without holding a
     * reference to the adapter.
     */
    interface IViewHolderCalculateMinHeight {
        fun getHeight(): Int
    }
}
