/*
 * Shows the six seats of a draw-and-guess voice room game. It builds one per-seat holder for each
 * seat block in the inflated layout and routes member-list and play-state updates to those holders
 * by array index. Seat clicks from any holder go to the presenter. After layout, it measures the
 * drawing space that starts at seat 1's draw area and reports its offset below the status bar and
 * its size to the listener. Callers ask for seat positions, avatar rects and canvas geometry by
 * seat numbers starting at 1, which map to array index seatNo - 1, so holders must be built in
 * onCreateView before any such query returns data.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member

import android.content.Intent
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.input.ActivitySoftKeyboardInputTypeProvider
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberState
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.party.R

/**
 * A frame holder in the MVP pattern that acts as the view. The console goes into the model, and
 * the listener goes into the presenter and also receives the measured drawing-space size.
 */
class GuessDrawMemberHolder(
    dependencyActivity: FragmentActivity,
    container: ViewGroup?,
    intent: Intent?, console: VoiceChatRoomConsole,
    activitySoftKeyboardInputTypeProvider: ActivitySoftKeyboardInputTypeProvider,
    listener: GuessDrawMemberHolderListener
) : BaseMVPFrameHolder<GuessDrawMemberContract.IView, GuessDrawMemberContract.IPresenter,
        GuessDrawMemberContract.IModel>(dependencyActivity, container, intent),
    GuessDrawMemberContract.IView {

    /**
     * The presenter is built around the holder's listener, and seat clicks from every single-seat
     * holder end up in it through processSeatClicked.
     */
    override fun providePresenter(): GuessDrawMemberContract.IPresenter {
        return GuessDrawMemberPresenter(mListener)
    }

    /**
     * The model gets the room console passed to the constructor and no other state from this
     * holder.
     */
    override fun provideModel(): GuessDrawMemberContract.IModel {
        return GuessDrawMemberModel(mConsole)
    }

    /**
     * Set to false by attach and to true by detach, so it is true from a detach until the next
     * attach.
     */
    private var isDetached = false

    /**
     * One set of display options with the default head as placeholder, shared by all six
     * single-seat holders instead of being built per seat.
     */
    private val mAvatarDisplayOptions: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    /**
     * Fixed at six slots where index 0..5 stands for seat 1..6. Slots stay null until
     * bindMemberHolders runs, which is why every access below uses a safe call or getOrNull.
     */
    private val mMemberHolders: Array<GuessDrawSingleMemberHolder?> = arrayOfNulls(6)
    /**
     * One listener instance is shared by all six holders, and the seatNo each holder passes is
     * what tells the presenter which seat was tapped.
     */
    private val mSingleMemberHolderListener: GuessDrawSingleMemberHolderListener =
        object : GuessDrawSingleMemberHolderListener {
            override fun onSeatClicked(
                seatNo: Int,
                member: VoiceChatRoomMemberEntity?,
                needLockEntrance: Boolean
            ) {
                // Passes the click through unchanged, so the presenter alone decides what a tap on
                // an empty, occupied or locked seat does.
                mPresenter.processSeatClicked(seatNo, member, needLockEntrance)
            }
        }

    private val mConsole: VoiceChatRoomConsole = console
    private val mActivitySoftKeyboardInputTypeProvider: ActivitySoftKeyboardInputTypeProvider =
        activitySoftKeyboardInputTypeProvider
    internal val mListener: GuessDrawMemberHolderListener = listener

    /**
     * The six draw-area views used for the canvas geometry queries. They are assigned in
     * onViewCreated, so the queries return null before that.
     */
    private var guessDrawMemberHolder_fl_seat1Draw: View? = null
    private var guessDrawMemberHolder_fl_seat2Draw: View? = null
    private var guessDrawMemberHolder_fl_seat3Draw: View? = null
    private var guessDrawMemberHolder_fl_seat4Draw: View? = null
    private var guessDrawMemberHolder_fl_seat5Draw: View? = null
    private var guessDrawMemberHolder_fl_seat6Draw: View? = null


    override fun switchToChatNormalMode(isInitial: Boolean) {
    }

    override fun switchToChatGameBoxMode(isInitial: Boolean) {
    }

    /**
     * Inflates without attaching to the container and builds the seat holders right away, before
     * onViewCreated registers the layout listener.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val contentView: View? = inflater.inflate(
            R.layout.holder_guess_draw_member_layout, container,
            false
        )

        // The seat holders must exist before any member or play-state update arrives, and an
        // update that comes before this call is dropped silently by the safe calls.
        bindMemberHolders(contentView!!)

        return contentView
    }

    /**
     * Stores the draw-area views and hooks a one-shot measurement of the drawing space onto seat
     * 1's draw area.
     */
    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        val this_guessDrawMemberHolder_fl_seat1Draw: View? =
            contentView.findViewById(R.id.guessDrawMemberHolder_fl_seat1Draw)
        this_guessDrawMemberHolder_fl_seat1Draw?.let {
            // A global layout callback can fire before the view has a size, so the work waits for
            // a pass where seat 1's draw area has a non-zero width.
            it.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The measurement also needs the seat 4 and seat 3 draw areas. If either is
                    // missing from the layout, nothing is reported and the listener stays
                    // registered.
                    contentView.findViewById<View>(R.id.guessDrawMemberHolder_fl_seat4Draw)?.let { seat4DrawView ->
                        contentView.findViewById<View>(R.id.guessDrawMemberHolder_fl_seat3Draw)?.let { seat3DrawView ->
                            if (it.width > 0){
                                // Removed before computing, so later layout passes do not report
                                // the size again. The callback runs at most once per registration.
                                it.viewTreeObserver.removeOnGlobalLayoutListener(this)

                                // right and left are relative to each view's parent, so the
                                // difference gives a real width only when both views share a
                                // parent. Example: seat 1 left 20 and seat 4 right 700 give width
                                // 680.
                                val width = seat4DrawView.right - it.left
                                // Height runs from the top of seat 1's draw area to the bottom of
                                // seat 3's. Example: top 40 and bottom 900 give 860.
                                val height = seat3DrawView.bottom - it.top

                                //绘制区域顶部距离=绘制区域窗口内y坐标-状态栏高度
                                val location = CommonUtils.getLocationInWindow(it)
                                val statusBarHeight = StatusBarUtil.getStatusBarHeight(contentView.context)
                                // Example: a window y of 300 with a 75 px status bar gives
                                // distanceY 225.
                                val distanceY = location[1] - statusBarHeight
                                mListener.onNotifyDrawSpaceContainerSize(distanceY, width, height)
                            }
                        }
                    }
                }
            })
        }
        // The field is set after the listener is registered, and the callback uses the captured
        // local, not this field.
        guessDrawMemberHolder_fl_seat1Draw = this_guessDrawMemberHolder_fl_seat1Draw
        guessDrawMemberHolder_fl_seat2Draw = contentView.findViewById(R.id.guessDrawMemberHolder_fl_seat2Draw)
        guessDrawMemberHolder_fl_seat3Draw = contentView.findViewById(R.id.guessDrawMemberHolder_fl_seat3Draw)
        guessDrawMemberHolder_fl_seat4Draw = contentView.findViewById(R.id.guessDrawMemberHolder_fl_seat4Draw)
        guessDrawMemberHolder_fl_seat5Draw = contentView.findViewById(R.id.guessDrawMemberHolder_fl_seat5Draw)
        guessDrawMemberHolder_fl_seat6Draw = contentView.findViewById(R.id.guessDrawMemberHolder_fl_seat6Draw)
    }

    /**
     * Repeats one lookup block for each of the six seats and builds a GuessDrawSingleMemberHolder
     * with seat index 0..5. An id missing from the layout passes null into that holder's
     * constructor.
     */
    private fun bindMemberHolders(view: View) {
        var seatIndex = 0

        val seat1BgAll = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat1BgAll)
        val seat1Bg = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat1Bg)
        val seat1Root = view.findViewById<ConstraintLayout>(R.id.guessDrawMemberHolder_cl_seat1Root)
        val seat1Spv =
            view.findViewById<GuessWordSeatSpeakingView>(R.id.guessDrawMemberHolder_cl_seat1Spv)
        val seat1Avatar = view.findViewById<PendantAvatarView>(R.id.guessDrawMemberHolder_pav_seat1Avatar)
        val seat1Waiting = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat1Waiting)
        val seat1VoteLayout = view.findViewById<LinearLayout>(R.id.guessDrawMemberHolder_ll_seat1Vote)
        val seat1VoteText = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat1Vote)
        val seat1Blacklist = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat1InBlacklist)
        val seat1Prepared = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat1Prepared)
        val seat1Nickname = view.findViewById<NicknameView>(R.id.guessDrawMemberHolder_itv_seat1Nickname)
        val seat1LeaveTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat1LeaveTag)
        val seat1Mic = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat1Mic)
        val seat1DrawTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat1DrawTag)
        val seat1Draw = view.findViewById<FrameLayout>(R.id.guessDrawMemberHolder_fl_seat1Draw)
        val seat1Holder = GuessDrawSingleMemberHolder(
            seatIndex, mAvatarDisplayOptions,
            seat1BgAll, seat1Bg, seat1Root, seat1Spv,
            seat1Avatar, seat1Waiting,
            seat1VoteLayout, seat1VoteText, seat1Blacklist, seat1Prepared, seat1Nickname, seat1LeaveTag,
            seat1Mic, seat1DrawTag, seat1Draw,
            mSingleMemberHolderListener
        )
        // Post-increment stores at index 0 and then advances seatIndex to 1, and every later block
        // follows the same order.
        mMemberHolders[seatIndex++] = seat1Holder

        val seat2BgAll = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat2BgAll)
        val seat2Bg = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat2Bg)
        val seat2Root = view.findViewById<ConstraintLayout>(R.id.guessDrawMemberHolder_cl_seat2Root)
        val seat2Spv =
            view.findViewById<GuessWordSeatSpeakingView>(R.id.guessDrawMemberHolder_cl_seat2Spv)
        val seat2Avatar = view.findViewById<PendantAvatarView>(R.id.guessDrawMemberHolder_pav_seat2Avatar)
        val seat2Waiting = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat2Waiting)
        val seat2VoteLayout = view.findViewById<LinearLayout>(R.id.guessDrawMemberHolder_ll_seat2Vote)
        val seat2VoteText = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat2Vote)
        val seat2Blacklist = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat2InBlacklist)
        val seat2Prepared = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat2Prepared)
        val seat2Nickname = view.findViewById<NicknameView>(R.id.guessDrawMemberHolder_itv_seat2Nickname)
        val seat2LeaveTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat2LeaveTag)
        val seat2Mic = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat2Mic)
        val seat2DrawTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat2DrawTag)
        val seat2Draw = view.findViewById<FrameLayout>(R.id.guessDrawMemberHolder_fl_seat2Draw)
        val seat2Holder = GuessDrawSingleMemberHolder(
            seatIndex, mAvatarDisplayOptions,
            seat2BgAll, seat2Bg, seat2Root, seat2Spv,
            seat2Avatar, seat2Waiting,
            seat2VoteLayout, seat2VoteText, seat2Blacklist, seat2Prepared, seat2Nickname, seat2LeaveTag,
            seat2Mic, seat2DrawTag, seat2Draw,
            mSingleMemberHolderListener
        )
        mMemberHolders[seatIndex++] = seat2Holder

        val seat3BgAll = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat3BgAll)
        val seat3Bg = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat3Bg)
        val seat3Root = view.findViewById<ConstraintLayout>(R.id.guessDrawMemberHolder_cl_seat3Root)
        val seat3Spv =
            view.findViewById<GuessWordSeatSpeakingView>(R.id.guessDrawMemberHolder_cl_seat3Spv)
        val seat3Avatar = view.findViewById<PendantAvatarView>(R.id.guessDrawMemberHolder_pav_seat3Avatar)
        val seat3Waiting = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat3Waiting)
        val seat3VoteLayout = view.findViewById<LinearLayout>(R.id.guessDrawMemberHolder_ll_seat3Vote)
        val seat3VoteText = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat3Vote)
        val seat3Blacklist = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat3InBlacklist)
        val seat3Prepared = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat3Prepared)
        val seat3Nickname = view.findViewById<NicknameView>(R.id.guessDrawMemberHolder_itv_seat3Nickname)
        val seat3LeaveTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat3LeaveTag)
        val seat3Mic = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat3Mic)
        val seat3DrawTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat3DrawTag)
        val seat3Draw = view.findViewById<FrameLayout>(R.id.guessDrawMemberHolder_fl_seat3Draw)
        val seat3Holder = GuessDrawSingleMemberHolder(
            seatIndex, mAvatarDisplayOptions,
            seat3BgAll, seat3Bg, seat3Root, seat3Spv,
            seat3Avatar, seat3Waiting,
            seat3VoteLayout, seat3VoteText, seat3Blacklist, seat3Prepared, seat3Nickname, seat3LeaveTag,
            seat3Mic, seat3DrawTag, seat3Draw,
            mSingleMemberHolderListener
        )
        mMemberHolders[seatIndex++] = seat3Holder

        val seat4BgAll = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat4BgAll)
        val seat4Bg = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat4Bg)
        val seat4Root = view.findViewById<ConstraintLayout>(R.id.guessDrawMemberHolder_cl_seat4Root)
        val seat4Spv =
            view.findViewById<GuessWordSeatSpeakingView>(R.id.guessDrawMemberHolder_cl_seat4Spv)
        val seat4Avatar = view.findViewById<PendantAvatarView>(R.id.guessDrawMemberHolder_pav_seat4Avatar)
        val seat4Waiting = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat4Waiting)
        val seat4VoteLayout = view.findViewById<LinearLayout>(R.id.guessDrawMemberHolder_ll_seat4Vote)
        val seat4VoteText = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat4Vote)
        val seat4Blacklist = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat4InBlacklist)
        val seat4Prepared = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat4Prepared)
        val seat4Nickname = view.findViewById<NicknameView>(R.id.guessDrawMemberHolder_itv_seat4Nickname)
        val seat4LeaveTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat4LeaveTag)
        val seat4Mic = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat4Mic)
        val seat4DrawTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat4DrawTag)
        val seat4Draw = view.findViewById<FrameLayout>(R.id.guessDrawMemberHolder_fl_seat4Draw)
        val seat4Holder = GuessDrawSingleMemberHolder(
            seatIndex, mAvatarDisplayOptions,
            seat4BgAll, seat4Bg, seat4Root, seat4Spv,
            seat4Avatar, seat4Waiting,
            seat4VoteLayout, seat4VoteText, seat4Blacklist, seat4Prepared, seat4Nickname, seat4LeaveTag,
            seat4Mic, seat4DrawTag, seat4Draw,
            mSingleMemberHolderListener
        )
        mMemberHolders[seatIndex++] = seat4Holder

        val seat5BgAll = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat5BgAll)
        val seat5Bg = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat5Bg)
        val seat5Root = view.findViewById<ConstraintLayout>(R.id.guessDrawMemberHolder_cl_seat5Root)
        val seat5Spv =
            view.findViewById<GuessWordSeatSpeakingView>(R.id.guessDrawMemberHolder_cl_seat5Spv)
        val seat5Avatar = view.findViewById<PendantAvatarView>(R.id.guessDrawMemberHolder_pav_seat5Avatar)
        val seat5Waiting = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat5Waiting)
        val seat5VoteLayout = view.findViewById<LinearLayout>(R.id.guessDrawMemberHolder_ll_seat5Vote)
        val seat5VoteText = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat5Vote)
        val seat5Blacklist = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat5InBlacklist)
        val seat5Prepared = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat5Prepared)
        val seat5Nickname = view.findViewById<NicknameView>(R.id.guessDrawMemberHolder_itv_seat5Nickname)
        val seat5LeaveTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat5LeaveTag)
        val seat5Mic = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat5Mic)
        val seat5DrawTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat5DrawTag)
        val seat5Draw = view.findViewById<FrameLayout>(R.id.guessDrawMemberHolder_fl_seat5Draw)
        val seat5Holder = GuessDrawSingleMemberHolder(
            seatIndex, mAvatarDisplayOptions,
            seat5BgAll, seat5Bg, seat5Root, seat5Spv,
            seat5Avatar, seat5Waiting,
            seat5VoteLayout, seat5VoteText, seat5Blacklist, seat5Prepared, seat5Nickname, seat5LeaveTag,
            seat5Mic, seat5DrawTag, seat5Draw,
            mSingleMemberHolderListener
        )
        mMemberHolders[seatIndex++] = seat5Holder

        val seat6BgAll = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat6BgAll)
        val seat6Bg = view.findViewById<View>(R.id.guessDrawGamingHolder_v_seat6Bg)
        val seat6Root = view.findViewById<ConstraintLayout>(R.id.guessDrawMemberHolder_cl_seat6Root)
        val seat6Spv =
            view.findViewById<GuessWordSeatSpeakingView>(R.id.guessDrawMemberHolder_cl_seat6Spv)
        val seat6Avatar = view.findViewById<PendantAvatarView>(R.id.guessDrawMemberHolder_pav_seat6Avatar)
        val seat6Waiting = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat6Waiting)
        val seat6VoteLayout = view.findViewById<LinearLayout>(R.id.guessDrawMemberHolder_ll_seat6Vote)
        val seat6VoteText = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat6Vote)
        val seat6Blacklist = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat6InBlacklist)
        val seat6Prepared = view.findViewById<ImageView>(R.id.guessDrawMemberHolder_iv_seat6Prepared)
        val seat6Nickname = view.findViewById<NicknameView>(R.id.guessDrawMemberHolder_itv_seat6Nickname)
        val seat6LeaveTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat6LeaveTag)
        val seat6Mic = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat6Mic)
        val seat6DrawTag = view.findViewById<BaseTextView>(R.id.guessDrawMemberHolder_tv_seat6DrawTag)
        val seat6Draw = view.findViewById<FrameLayout>(R.id.guessDrawMemberHolder_fl_seat6Draw)
        val seat6Holder = GuessDrawSingleMemberHolder(
            seatIndex, mAvatarDisplayOptions,
            seat6BgAll, seat6Bg, seat6Root, seat6Spv,
            seat6Avatar, seat6Waiting,
            seat6VoteLayout, seat6VoteText, seat6Blacklist, seat6Prepared, seat6Nickname, seat6LeaveTag,
            seat6Mic, seat6DrawTag, seat6Draw,
            mSingleMemberHolderListener
        )
        // This last store does not increment, so seatIndex ends at 5 and matches the six slots. A
        // seventh seat would also need the array at the fields to grow.
        mMemberHolders[seatIndex] = seat6Holder

    }

    /**
     * Binds by position: seat index i gets seatPlayStates[i]. getOrNull gives null to seats past
     * the end of a shorter array, and extra entries in a longer array are ignored.
     */
    override fun onReceivedSeatPlayStatesChanged(seatPlayStates: Array<GuessDrawPlayersEntity?>) {
        val membersLength = mMemberHolders.size
        for (index in 0 until membersLength) {
            val singleHolder = mMemberHolders[index]
            singleHolder?.bind(seatPlayStates.getOrNull(index))
        }
    }

    /**
     * The flag is set before the base attach runs. detach below keeps the same order.
     */
    override fun attach() {
        isDetached = false
        super.attach()
    }

    override fun detach() {
        isDetached = true
        super.detach()
    }

    /**
     * Binds members to seats by array position and then clears every seat the list did not reach.
     * lockSeats holds seat numbers starting at 1, hence the check with index + 1.
     */
    override fun onReceivedMemberListChanged(
        members: Array<VoiceChatRoomMemberEntity?>,
        @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?,
        lockSeats: List<Int>, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, gameMemberStateArray: Array<VoiceChatRoomMemberState>?
    ) {
        // Tracks the last index that was bound. It stays -1 for an empty member array, so the
        // clearing loop below resets all six seats.
        var seatIndex = -1
        val membersLength = members.size
        for (index in 0 until membersLength) {
            if (index < mMemberHolders.size) {
                val member = members[index]
                seatIndex = index
                val singleHolder = mMemberHolders[index]
                // The reason is null for every seat when the whole reason array is null. A seat
                // counts as locked when its number, index + 1, appears in lockSeats.
                singleHolder?.bind(member, seatChangeReason?.get(index), lockSeats.contains(index + 1))
            }
        }
        // Example: with 4 members, seatIndex is 3, so indexes 4 and 5 are bound to null with
        // reason 0 and unlocked. With 8 members, the loop stops at index 5 and nothing is cleared.
        if (seatIndex < mMemberHolders.size - 1) {
            for (index in (seatIndex + 1) until mMemberHolders.size) {
                val singleHolder = mMemberHolders[index]
                singleHolder?.bind(null, 0, false)
            }
        }
    }

    /**
     * The short form asks for both centre coordinates by passing true for X and for Y.
     */
    override fun onReceivedRequestSeatLocation(seatNo: Int, location: IntArray): Boolean {
        return onReceivedRequestSeatLocation(seatNo, location, true, true)
    }

    /**
     * seatNo starts at 1. The result is false when no holder exists for that seat, and also when
     * findSeatRectF itself yields null, because the elvis tests the let result. When false, rectF
     * may be left untouched.
     */
    override fun onReceivedRequestSeatAvatarRectF(seatNo: Int, rectF: RectF): Boolean {
        var result = true
        mMemberHolders.getOrNull(seatNo - 1)?.let {
            it.findSeatRectF(rectF)
        } ?: kotlin.run {
            result = false
        }
        return result
    }

    /**
     * Fills location through the seat's holder and uses the same result rule as the avatar rect
     * lookup. The two flags choose centre coordinates per axis and are passed to findSeatLocation
     * unchanged.
     */
    fun onReceivedRequestSeatLocation(
        seatNo: Int,
        location: IntArray,
        provideCenterX: Boolean,
        provideCenterY: Boolean
    ): Boolean {
        var result = true
        mMemberHolders.getOrNull(seatNo - 1)?.let {
            it.findSeatLocation(location, provideCenterX, provideCenterY)
        } ?: kotlin.run {
            result = false
        }
        return result
    }

    /**
     * Returns null for seatNo outside 1..6 or before the holders are built.
     */
    fun onReceivedRequestSeatLocationAndSize(seatNo: Int): ViewLocationProvider? {
        return mMemberHolders.getOrNull(seatNo - 1)?.findPendantAvatarLocationAndSize()
    }

    //提供绘制区域的坐标x,y和区域宽高
    fun provideCanvasAreaLocationAndSize(): IntArray? {
        // The result is [x, y, width, height]. The origin is seat 1's draw area in screen
        // coordinates, and the size spans to seat 6's right and bottom edges. This differs from
        // the measurement in onViewCreated, which uses seats 4 and 3 and window coordinates minus
        // the status bar.
        return guessDrawMemberHolder_fl_seat1Draw?.let {
            guessDrawMemberHolder_fl_seat6Draw?.let {
                val startLocation = IntArray(2)
                this.guessDrawMemberHolder_fl_seat1Draw?.getLocationOnScreen(startLocation)
                // Example: seat 1 left 20 and top 40 with seat 6 right 700 and bottom 1300 give
                // width 680 and height 1260.
                intArrayOf(startLocation[0], startLocation[1], guessDrawMemberHolder_fl_seat6Draw!!.right - guessDrawMemberHolder_fl_seat1Draw!!.left,
                    guessDrawMemberHolder_fl_seat6Draw!!.bottom - guessDrawMemberHolder_fl_seat1Draw!!.top)
            }
        }
    }

    /**
     * Returns only seat 1's own draw-area size, which is 0 by 0 before the first layout, or null
     * before onViewCreated.
     */
    fun provideCanvasSize(): IntArray? {
        return guessDrawMemberHolder_fl_seat1Draw?.let {
            intArrayOf(it.width, it.height)
        }
    }

    //根据画布所在的座位提供绘制区域的坐标x,y和区域宽高
    fun provideCanvasLocationAndSize(seatNo: Int): IntArray? {
        // Only seat numbers 1 to 6 pick a view, and any other value makes the result null.
        val drawArea: View? = when (seatNo) {
            1 -> guessDrawMemberHolder_fl_seat1Draw
            2 -> guessDrawMemberHolder_fl_seat2Draw
            3 -> guessDrawMemberHolder_fl_seat3Draw
            4 -> guessDrawMemberHolder_fl_seat4Draw
            5 -> guessDrawMemberHolder_fl_seat5Draw
            6 -> guessDrawMemberHolder_fl_seat6Draw
            else -> null
        }

        // The result is [screenX, screenY, width, height] for the one seat's draw area. The size
        // comes from the parent-relative edges, so it equals the view's laid-out width and height.
        return drawArea?.let {
            val startLocation = IntArray(2)
            drawArea.getLocationOnScreen(startLocation)
            intArrayOf(startLocation[0]/*view-left*/, startLocation[1]/*view-top*/,
                drawArea.right -  drawArea.left/*view-width*/, drawArea.bottom - drawArea.top/*view-height*/)
        }
    }

    /**
     * Returns null for a seat number that maps to no holder.
     */
    override fun onReceivedRequestAvatarViewSize(seatNo: Int): IntArray? {
        return mMemberHolders.getOrNull(seatNo - 1)?.getAvatarViewSize()//[width,height]
    }

    /**
     * Does nothing when seatNo is outside 1..6.
     */
    fun onReceivedCurrentPainterEnterAnimation(seatNo: Int) {
        mMemberHolders.getOrNull(seatNo - 1)?.onReceivedPainterEnterAnimation()
    }

    /**
     * Shows or hides all six seats together and hands needAnim to each holder unchanged. Slots
     * that are still null are skipped.
     */
    fun onSeatVisibilityChanged(visibility: Boolean, needAnim: Boolean) {
        if (visibility) {
            mMemberHolders.forEach {
                it?.onReceivedShowSeatAnimation(needAnim)
            }
        } else {
            mMemberHolders.forEach {
                it?.onReceivedHideSeatAnimation(needAnim)
            }
        }
    }
}
