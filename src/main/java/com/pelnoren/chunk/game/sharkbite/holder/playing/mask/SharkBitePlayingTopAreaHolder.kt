/*
 * Shows the in-game seat row as a view holder: it builds one seat layout per seat and places each
 * one against Space anchors and guidelines chosen by the seat count (2 to 6).
 * onReceivedSeatMembers turns the seat array into a display order that puts the self seat last.
 * That last seat's layout reports its bottom edge through TopAreaListener.onLocationChanged, and
 * every other seat becomes a possible target. When a directional card is selected,
 * onReceivedSelectedCardChanged attaches a choose-target mask, grays seats that cannot be targeted
 * and sends seat clicks to the mask. onReceivedShowWatcherAnimation moves card-back copies between
 * seat avatars for swap and snatch plays. attach must come before seats are shown, and detach
 * removes all seat layouts.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.holder.playing.SharkBitePlayingHolder
import com.pelnoren.chunk.game.sharkbite.holder.playing.mask.choose.SharkBiteChooseTargetSeatMaskHolder
import com.pelnoren.chunk.game.sharkbite.view.SharkBitePlayingProcessSeatLayout
import com.pelnoren.party.R

/**
 * @description: 游戏中- 顶部区域，即：座位的状态
 */
class SharkBitePlayingTopAreaHolder(
    private val activity: FragmentActivity,
    inflater: LayoutInflater,
    private val container: ViewGroup,
    private val topContainer: ViewGroup,
    private val listener: TopAreaListener,
    private val _listener: SharkBitePlayingHolder.Listener?,
    private val console: SharkBiteGameConsole
) {
    /**
     * Callbacks to the owner. onSeatSelected carries the seat picked through the target mask and
     * is called with null whenever the selection is reset. onLocationChanged gets the bottom edge
     * of the last (self) seat layout in pixels, measured from the top of this holder's root view.
     */
    interface TopAreaListener {
        fun onSeatSelected(seat: SharkBiteSeatEntity?)
        fun onLocationChanged(locationY: Int)
    }

    /**
     * Created the first time a directional card is selected while the play button is enabled, then
     * reused. While it is attached, seat clicks go to it instead of _listener.
     */
    private var _chooseTargetSeatMaskHolder: SharkBiteChooseTargetSeatMaskHolder? = null

    /**
     * Makes attach run only once until detach clears it.
     */
    private var _isAttached: Boolean = false
    /**
     * Seat layouts in display order, built by onReceivedSeatMembers. The last entry is the self
     * seat, or the seat with the lowest seatIndex when the self user is not seated. Null when no
     * seats are shown.
     */
    private var _seatMembers: Array<SharkBitePlayingProcessSeatLayout>? = null
    /**
     * Every seat layout except the last one, i.e. the seats that can be offered to the
     * choose-target mask.
     */
    private var _targetSeatMembers: ArrayList<SharkBitePlayingProcessSeatLayout>? = null

    /**
     * Target seats that are currently grayed because the selected card cannot target them. They
     * are ungrayed and the list is cleared before each refresh and when the mask detaches.
     */
    private var _targetUnselectSeatMembers: ArrayList<SharkBitePlayingProcessSeatLayout>? = null
    /**
     * Last reported top of the bottom seat, relative to the root, and its measured height. Both
     * start at -1 so the first layout pass always reports.
     */
    private var _bottomSeatTop = -1
    private var _bottomSeatHeight = -1

    private val _rootView: View
    private val sharkBitePlayingTopAreaHolder_gl_12: Guideline
    private val sharkBitePlayingTopAreaHolder_cl_root: ConstraintLayout
    /**
     * Six Space anchors that seat layouts copy their start and end edges from. Which anchors are
     * used depends on the seat count.
     */
    private val sharkBitePlayingTopAreaHolder_s_seat0: Space
    private val sharkBitePlayingTopAreaHolder_s_seat1: Space
    private val sharkBitePlayingTopAreaHolder_s_seat2: Space
    private val sharkBitePlayingTopAreaHolder_s_seat3: Space
    private val sharkBitePlayingTopAreaHolder_s_seat4: Space
    private val sharkBitePlayingTopAreaHolder_s_seat5: Space
    /**
     * Spacers between neighbouring anchors. They are shown or set to GONE together with the
     * anchors so the row spaces itself for the current seat count.
     */
    private val sharkBitePlayingTopAreaHolder_s_spaceBetween01: Space
    private val sharkBitePlayingTopAreaHolder_s_spaceBetween12: Space
    private val sharkBitePlayingTopAreaHolder_s_spaceBetween23: Space
    private val sharkBitePlayingTopAreaHolder_s_spaceBetween34: Space
    private val sharkBitePlayingTopAreaHolder_fl_targetSeatContainer: ViewGroup

    /**
     * A null seat is ignored. While the mask is attached, the click becomes a target pick.
     * Otherwise it goes to _listener with false as the third argument.
     */
    private val _seatListener = object : SharkBitePlayingProcessSeatLayout.SeatClickedListener {
        override fun onSeatClicked(seat: SharkBiteSeatEntity?) {
            seat?.let {
                if (_chooseTargetSeatMaskHolder?.isAttached == true) {
                    _chooseTargetSeatMaskHolder?.seatClick(it)
                    return
                }
                _listener?.onSeatClick(it.seatIndex, it, false)
            }

        }

    }

    init {
        // Inflated without attaching; attach adds the root to container later.
        _rootView = inflater.inflate(R.layout.holder_shark_bite_playing_top_area, container, false)
        sharkBitePlayingTopAreaHolder_gl_12 =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_gl_12)
        sharkBitePlayingTopAreaHolder_cl_root =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_cl_root)
        sharkBitePlayingTopAreaHolder_s_seat0 =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_s_seat0)
        sharkBitePlayingTopAreaHolder_s_seat1 =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_s_seat1)
        sharkBitePlayingTopAreaHolder_s_seat2 =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_s_seat2)
        sharkBitePlayingTopAreaHolder_s_seat3 =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_s_seat3)
        sharkBitePlayingTopAreaHolder_s_seat4 =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_s_seat4)
        sharkBitePlayingTopAreaHolder_s_seat5 =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_s_seat5)
        sharkBitePlayingTopAreaHolder_s_spaceBetween01 =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_s_spaceBetween01)
        sharkBitePlayingTopAreaHolder_s_spaceBetween12 =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_s_spaceBetween12)
        sharkBitePlayingTopAreaHolder_s_spaceBetween23 =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_s_spaceBetween23)
        sharkBitePlayingTopAreaHolder_s_spaceBetween34 =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_s_spaceBetween34)

        // The title view is taller by the status bar height. Setting layoutParams again makes the
        // view lay out with the new height. The safe call skips this step if the view is not
        // found.
        _rootView.findViewById<View>(R.id.sharkBitePlayingTopAreaHolder_v_targetSeatTitle)
            ?.also {
                it.layoutParams = it.layoutParams.also { lp ->
                    lp.height += StatusBarUtil.getStatusBarHeight(activity)
                }
            }


        sharkBitePlayingTopAreaHolder_fl_targetSeatContainer =
            _rootView.findViewById(R.id.sharkBitePlayingTopAreaHolder_fl_targetSeatContainer)
    }

    /**
     * Repeated calls do nothing until detach.
     */
    fun attach(preInitSeats: Array<SharkBiteSeatEntity>?) {
        if (_isAttached) return
        _isAttached = true

        // Seats are bound before the root enters the container, so its first layout already holds
        // the seat views.
        if (preInitSeats != null) {
            onReceivedSeatMembers(preInitSeats)
        }

        container.addView(_rootView)
    }

    /**
     * Rebuilds the seat row only when the set of seats changes. It removes the old layouts, orders
     * the seats with self last, picks the anchor template for the count, then creates, places and
     * binds a layout per seat. Counts outside 2 to 6, and null seats, leave the row empty.
     */
    fun onReceivedSeatMembers(seats: Array<SharkBiteSeatEntity>?) {
        // Same means: equal sizes, and every bound seatIndex appears among the new seats. For
        // example, layouts bound to 0,1,2 and new seats 2,0,1 count as the same. If there are no
        // current layouts, the result is false.
        val isSame =
            seats != null && (_seatMembers?.size == seats.size) && _seatMembers?.all { layout ->
                layout.provideBindSeat()
                    ?.let { seat -> seats.any { it.seatIndex == seat.seatIndex } }
                    ?: false
            } ?: false

        // When both the old and new seats are null there is nothing to do. When isSame holds, the
        // existing layouts are kept and keep their earlier bound entities.
        val isNeedClean = (_seatMembers != null || seats != null) && !isSame
        if (isNeedClean) {
            // Old layouts are removed before the new count is known, so a count the switch below
            // rejects still clears the row.
            _seatMembers?.forEach {
                (it.parent as? ViewGroup)?.removeView(it)
            }
            _seatMembers = null

            _targetSeatMembers = null
            _targetUnselectSeatMembers = null

            // Finds the array position (not seatIndex) of the self user's seat and, as a fallback,
            // the position of the lowest seatIndex. For seats with seatIndex 3,1,2 and no self
            // user, the fallback position is 1.
            val length = seats?.size ?: 0
            var selfSeatIndexInternal = -1
            var minSeatIndex = -1
            var minSeatIndexIndex = -1
            seats?.forEachIndexed { index, seat ->
                val user = seat.user
                if (user != null && SharkBiteConfig.User.provideSelfUserId() == user.userId) {
                    selfSeatIndexInternal = index
                }
                if (minSeatIndex == -1 || seat.seatIndex < minSeatIndex) {
                    minSeatIndex = seat.seatIndex
                    minSeatIndexIndex = index
                }
            }
            if (selfSeatIndexInternal == -1) {
                selfSeatIndexInternal = minSeatIndexIndex
            }
            // Rotates the seats so the chosen seat ends up last and the others keep their cyclic
            // order. With six seats and the chosen position 2: positions 0 and 1 are added, then
            // 5, 4 and 3 are each inserted at the front, giving 3,4,5,0,1. Position 2 is then
            // appended.
            var dispatchSeatIndexList = arrayListOf<SharkBiteSeatEntity>()
            // rotate the seats so that the self (or lowest) seat comes last
            do {
                // Runs at most once; break skips the rotation when there are no seats to order.
                if (seats == null || selfSeatIndexInternal == -1) break

                for (i in 0 until selfSeatIndexInternal) {
                    dispatchSeatIndexList.add(seats[i])
                }
                // Both tests mean the chosen seat is not the last one. When it is the last, the
                // seats before it already give the order.
                if (selfSeatIndexInternal < length - 1 && selfSeatIndexInternal + 1 <= length - 1) {
                    for (i in (length - 1) downTo selfSeatIndexInternal + 1) {
                        dispatchSeatIndexList.add(0, seats[i])
                    }
                }
                // The self (or fallback) seat is always appended last, so it lands on seat5 and
                // s_playingArea in every template.
                dispatchSeatIndexList.add(seats[selfSeatIndexInternal])
            } while (false)

            val targetSeatViewList: Array<View>
            val targetSeatGuidelineList: Array<Int>
            val targetSeatTopMarginViewList: Array<View>
            val targetSeatInvisibleViewList: Array<View>?


            when (length) {
                // Each template has exactly length anchors and length guideline ids. Index i of
                // those lists and of dispatchSeatIndexList describes one seat.
                6 -> {
                    targetSeatViewList = arrayOf(
                        sharkBitePlayingTopAreaHolder_s_seat0,
                        sharkBitePlayingTopAreaHolder_s_seat1,
                        sharkBitePlayingTopAreaHolder_s_seat2,
                        sharkBitePlayingTopAreaHolder_s_seat3,
                        sharkBitePlayingTopAreaHolder_s_seat4,
                        sharkBitePlayingTopAreaHolder_s_seat5
                    )
                    targetSeatGuidelineList = arrayOf(
                        R.id.sharkBitePlayingTopAreaHolder_gl_48,
                        R.id.sharkBitePlayingTopAreaHolder_gl_24,
                        R.id.sharkBitePlayingTopAreaHolder_gl_12,
                        R.id.sharkBitePlayingTopAreaHolder_gl_24,
                        R.id.sharkBitePlayingTopAreaHolder_gl_48,
                        R.id.sharkBitePlayingTopAreaHolder_s_playingArea
                    )
                    // Anchors and spacers that take part in the row; they are made VISIBLE below.
                    targetSeatTopMarginViewList = arrayOf(
                        sharkBitePlayingTopAreaHolder_s_seat0,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween01,
                        sharkBitePlayingTopAreaHolder_s_seat1,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween12,
                        sharkBitePlayingTopAreaHolder_s_seat2,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween23,
                        sharkBitePlayingTopAreaHolder_s_seat3,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween34,
                        sharkBitePlayingTopAreaHolder_s_seat4
                    )
                    targetSeatInvisibleViewList = null
                }
                // Five seats: seat2 and its spacer go away, and the four opponents sit on anchors
                // 0, 1, 3 and 4.
                5 -> {
                    targetSeatViewList = arrayOf(
                        sharkBitePlayingTopAreaHolder_s_seat0,
                        sharkBitePlayingTopAreaHolder_s_seat1,
                        sharkBitePlayingTopAreaHolder_s_seat3,
                        sharkBitePlayingTopAreaHolder_s_seat4,
                        sharkBitePlayingTopAreaHolder_s_seat5
                    )
                    targetSeatGuidelineList = arrayOf(
                        R.id.sharkBitePlayingTopAreaHolder_gl_48,
                        R.id.sharkBitePlayingTopAreaHolder_gl_12,
                        R.id.sharkBitePlayingTopAreaHolder_gl_12,
                        R.id.sharkBitePlayingTopAreaHolder_gl_48,
                        R.id.sharkBitePlayingTopAreaHolder_s_playingArea
                    )
                    targetSeatTopMarginViewList = arrayOf(
                        sharkBitePlayingTopAreaHolder_s_seat0,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween01,
                        sharkBitePlayingTopAreaHolder_s_seat1,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween12,
                        sharkBitePlayingTopAreaHolder_s_seat3,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween34,
                        sharkBitePlayingTopAreaHolder_s_seat4
                    )
                    // Set to GONE so the remaining anchors share the row space between them.
                    targetSeatInvisibleViewList = arrayOf<View>(
                        sharkBitePlayingTopAreaHolder_s_seat2,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween23
                    )
                }
                // Four seats: for ordered seats a, b, c, self, a goes on seat0 at gl_48, b on
                // seat2 at gl_12, c on seat4 at gl_48, and self on seat5 below s_playingArea.
                4 -> {
                    targetSeatViewList = arrayOf(
                        sharkBitePlayingTopAreaHolder_s_seat0,
                        sharkBitePlayingTopAreaHolder_s_seat2,
                        sharkBitePlayingTopAreaHolder_s_seat4,
                        sharkBitePlayingTopAreaHolder_s_seat5
                    )
                    targetSeatGuidelineList = arrayOf(
                        R.id.sharkBitePlayingTopAreaHolder_gl_48,
                        R.id.sharkBitePlayingTopAreaHolder_gl_12,
                        R.id.sharkBitePlayingTopAreaHolder_gl_48,
                        R.id.sharkBitePlayingTopAreaHolder_s_playingArea
                    )
                    targetSeatTopMarginViewList = arrayOf(
                        sharkBitePlayingTopAreaHolder_s_seat0,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween01,
                        sharkBitePlayingTopAreaHolder_s_seat2,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween23,
                        sharkBitePlayingTopAreaHolder_s_seat4
                    )
                    targetSeatInvisibleViewList = arrayOf<View>(
                        sharkBitePlayingTopAreaHolder_s_seat1,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween12,
                        sharkBitePlayingTopAreaHolder_s_seat3,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween34
                    )
                }
                // Three seats: both opponents use gl_32, on anchors 0 and 4.
                3 -> {
                    targetSeatViewList = arrayOf(
                        sharkBitePlayingTopAreaHolder_s_seat0,
                        sharkBitePlayingTopAreaHolder_s_seat4,
                        sharkBitePlayingTopAreaHolder_s_seat5
                    )
                    targetSeatGuidelineList = arrayOf(
                        R.id.sharkBitePlayingTopAreaHolder_gl_32,
                        R.id.sharkBitePlayingTopAreaHolder_gl_32,
                        R.id.sharkBitePlayingTopAreaHolder_s_playingArea
                    )
                    targetSeatTopMarginViewList = arrayOf(
                        sharkBitePlayingTopAreaHolder_s_seat0,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween01,
                        sharkBitePlayingTopAreaHolder_s_seat4
                    )
                    targetSeatInvisibleViewList = arrayOf<View>(
                        sharkBitePlayingTopAreaHolder_s_seat1,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween12,
                        sharkBitePlayingTopAreaHolder_s_seat2,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween23,
                        sharkBitePlayingTopAreaHolder_s_seat3,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween34
                    )
                }
                // Two seats: the single opponent uses anchor seat2 at gl_12, and every other
                // anchor and spacer is hidden.
                2 -> {
                    targetSeatViewList = arrayOf(
                        sharkBitePlayingTopAreaHolder_s_seat2,
                        sharkBitePlayingTopAreaHolder_s_seat5
                    )
                    targetSeatGuidelineList = arrayOf(
                        R.id.sharkBitePlayingTopAreaHolder_gl_12,
                        R.id.sharkBitePlayingTopAreaHolder_s_playingArea
                    )
                    targetSeatTopMarginViewList = arrayOf(
                        sharkBitePlayingTopAreaHolder_s_seat2
                    )
                    targetSeatInvisibleViewList = arrayOf<View>(
                        sharkBitePlayingTopAreaHolder_s_seat0,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween01,
                        sharkBitePlayingTopAreaHolder_s_seat1,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween12,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween23,
                        sharkBitePlayingTopAreaHolder_s_seat3,
                        sharkBitePlayingTopAreaHolder_s_spaceBetween34,
                        sharkBitePlayingTopAreaHolder_s_seat4
                    )
                }
                else -> {
                    // Any other count, including null or empty seats, leaves _seatMembers null and
                    // nothing shown.
                    return
                }
            }

            // An earlier call with a different count may have hidden these views, so each template
            // shows its own set again. seat5 is never hidden or shown here.
            targetSeatTopMarginViewList.forEach {
                it.visibility = View.VISIBLE
            }
            targetSeatInvisibleViewList?.forEach {
                it.visibility = View.GONE
            }

            val targetSeatMemberList = arrayListOf<SharkBitePlayingProcessSeatLayout>()
            // Creates each layout in the root ConstraintLayout, wires the click listener, places
            // it and binds its seat.
            _seatMembers = Array(length) { index ->
                SharkBitePlayingProcessSeatLayout(sharkBitePlayingTopAreaHolder_cl_root.context).also { seat ->
                    seat.setSeatClickedListener(_seatListener)

                    // In ConstraintLayout a size of 0 means match constraint, so the width follows
                    // the start and end edges of the anchor.
                    val constrainedParamsThe =
                        ConstraintLayout.LayoutParams(0, 0)
                    constrainedParamsThe.also {
                        it.startToStart = targetSeatViewList[index].id
                        it.endToEnd = targetSeatViewList[index].id
                        it.topToBottom = targetSeatGuidelineList[index]
                    }
                    sharkBitePlayingTopAreaHolder_cl_root.addView(seat, constrainedParamsThe)

                    // The ordered list has exactly length entries whenever a template matched,
                    // because a chosen position is always found for non-empty seats.
                    seat.bindSeat(dispatchSeatIndexList[index])

                    // The last layout is the self seat: it is not a target and it reports its
                    // position instead.
                    if (index != length - 1) {
                        targetSeatMemberList.add(seat)
                    } else {
                        seat.addOnLayoutChangeListener(bottomSeatLayoutChangeListener)
                    }

                }
            }
            // The target list holds length - 1 layouts.
            _targetSeatMembers = targetSeatMemberList


        }


    }

    /**
     * Property initializers run in declaration order, so this listener exists only after the init
     * block; onReceivedSeatMembers must not run from init. For example, if the seat is at window y
     * 900 and the root at 100 with height 200, the top is 800 and 1000 is reported.
     */
    private val bottomSeatLayoutChangeListener =
        View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            view?.let {
                // One array is reused: first it holds the seat's window position, read into wt,
                // then the root's, read into t.
                var top = IntArray(2)
                view.getLocationInWindow(top)
                top[1].also { wt ->
                    _rootView.getLocationInWindow(top)
                    top[1].also { t ->
                        if (_bottomSeatTop == wt - t && _bottomSeatHeight == view.measuredHeight) return@let
                        _bottomSeatTop = wt - t
                        _bottomSeatHeight =
                            view.measuredHeight
                        listener.onLocationChanged(_bottomSeatTop + _bottomSeatHeight)
                    }
                }
            }
        }


    /**
     * Finds the layouts of the acting and target seats by seatIndex, then animates card-back
     * copies between their avatar views for snatch and swap cards. Other card types, a null target
     * or a missing avatar view produce no animation.
     */
    fun onReceivedShowWatcherAnimation(
        playSeat: SharkBiteSeatEntity,
        targetSeat: SharkBiteSeatEntity?,
        card: SharkBiteCard
    ) {
        var playSeatLayout: SharkBitePlayingProcessSeatLayout? = null
        var targetSeatLayout: SharkBitePlayingProcessSeatLayout? = null
        // The else-if means a target equal to the playing seat is never found as the target. The
        // loop stops as soon as every needed layout is found.
        _seatMembers?.let { members ->
            for (seat in members) {
                if (seat.provideBindSeat()?.seatIndex == playSeat.seatIndex) {
                    playSeatLayout = seat
                } else if (targetSeat != null && seat.provideBindSeat()?.seatIndex == targetSeat.seatIndex) {
                    targetSeatLayout = seat
                }

                if (playSeatLayout != null && (targetSeat == null || targetSeatLayout != null)) {
                    break
                }
            }
        }

        when (card.type()) {
            "snatch" -> {
                val targetSeatView = targetSeatLayout?.provideSeatAuthor()
                val playSeatView = playSeatLayout?.provideSeatAuthor()
                if (targetSeatView != null && playSeatView != null) {
                    // Snatch: a card-back copy travels from the target's avatar to the player's
                    // avatar, drawn in topContainer.
                    ViewTransitionAnimator.Builder(topContainer)
                        .appendTransition(
                            SharkBiteConfig.Animation.Card.buildWatcherSeatCardToOtherSeatTransition(
                                targetSeatView,
                                playSeatView,
                                null,
                                object : ViewTransitionAnimator.ViewCloneDelegator {
                                    // The copy is a new plain View with the card-back image as its
                                    // background, not a copy of the avatar itself.
                                    override fun onCloneOriginalView(originalView: View): View {
                                        val cloneView = View(originalView.context)
                                        SharkBiteConfig.Resources.displayViewBackground("shark_bite_card_back.webp", cloneView, false)
                                        return cloneView
                                    }
                                },
                                SharkBiteConfig.Animation.Card.CARD_PLAY_WATCHER_SNATCH_DURATION
                            )
                        )
                        .build()
                        .start()
                }
            }
            "swap" -> {
                val targetSeatView = targetSeatLayout?.provideSeatAuthor()
                val playSeatView = playSeatLayout?.provideSeatAuthor()
                if (targetSeatView != null && playSeatView != null) {
                    // Swap appends two transitions, player to target and target to player, each
                    // with the swap duration.
                    ViewTransitionAnimator.Builder(topContainer)
                        .appendTransition(
                            SharkBiteConfig.Animation.Card.buildWatcherSeatCardToOtherSeatTransition(
                                playSeatView,
                                targetSeatView,
                                null,
                                object : ViewTransitionAnimator.ViewCloneDelegator {
                                    override fun onCloneOriginalView(originalView: View): View {
                                        val cloneView = View(originalView.context)
                                        SharkBiteConfig.Resources.displayViewBackground("shark_bite_card_back.webp", cloneView, false)
                                        return cloneView
                                    }
                                },
                                SharkBiteConfig.Animation.Card.CARD_PLAY_WATCHER_SWAP_DURATION
                            )
                        )
                        .appendTransition(
                            SharkBiteConfig.Animation.Card.buildWatcherSeatCardToOtherSeatTransition(
                                targetSeatView,
                                playSeatView,
                                null,
                                object : ViewTransitionAnimator.ViewCloneDelegator {
                                    override fun onCloneOriginalView(originalView: View): View {
                                        val cloneView = View(originalView.context)
                                        SharkBiteConfig.Resources.displayViewBackground("shark_bite_card_back.webp", cloneView, false)
                                        return cloneView
                                    }
                                },
                                SharkBiteConfig.Animation.Card.CARD_PLAY_WATCHER_SWAP_DURATION
                            )
                        )
                        .build()
                        .start()
                }
            }
        }




    }


    /**
     *@Description 选中的卡牌变化时，根据卡牌类型显示或隐藏选择目标座位的遮罩
     */
    fun onReceivedSelectedCardChanged(selectedCards: Array<SharkBiteCard>?, isSelfPlayButtonEnable: Boolean) {
        // The selection is reset on every change so a target picked for an earlier card never
        // carries over.
        listener.onSeatSelected(null)
        if (selectedCards.isNullOrEmpty()) {
            _chooseTargetSeatMaskHolder?.detach()

            return
        }
        // Only the first selected card decides whether the mask is needed.
        val card = selectedCards[0]
        // Non-directional cards, or a disabled play button, remove the mask.
        if (!card.isDirectionalType() || !isSelfPlayButtonEnable) {
            _chooseTargetSeatMaskHolder?.detach()
            return
        }

        // Created once and kept. Its callbacks turn the target container and pager scrolling on
        // and off as the mask comes and goes.
        if (_chooseTargetSeatMaskHolder == null) {
            _chooseTargetSeatMaskHolder = SharkBiteChooseTargetSeatMaskHolder(
                topContainer,
                object : SharkBiteChooseTargetSeatMaskHolder.Listener {
                    override fun onSeatSelected(seat: SharkBiteSeatEntity?) {
                        listener.onSeatSelected(seat)
                    }
                    // While the mask is up, the target container is visible and the view pager
                    // cannot scroll.
                    override fun onAttached() {
                        listener.onSeatSelected(null)
                        sharkBitePlayingTopAreaHolder_fl_targetSeatContainer?.visibility =
                            View.VISIBLE
                        _listener?.setViewPager2ScrollEnable(false)
                    }

                    // INVISIBLE keeps the container's space in the layout. The grayed seats are
                    // restored here so none stay gray after the mask closes.
                    override fun onDetached() {
                        listener.onSeatSelected(null)
                        sharkBitePlayingTopAreaHolder_fl_targetSeatContainer?.visibility =
                            View.INVISIBLE
                        _listener?.setViewPager2ScrollEnable(true)
                        _targetUnselectSeatMembers?.forEach {
                            it.setSeatAvatarGray(false)
                        }
                        _targetUnselectSeatMembers = null

                    }

                },
                activity,
                null,
                console
            )
        }
        // The mask is attached before the targets are worked out; if none qualify it is detached
        // again below.
        _chooseTargetSeatMaskHolder?.attach()

        //refresh members
        run {
            val managerTargetMembers = arrayListOf<SharkBitePlayingProcessSeatLayout>()
            val unselectTargetMembers = arrayListOf<SharkBitePlayingProcessSeatLayout>()
            // The previous gray set is restored first so seats that have become eligible are not
            // left gray.
            _targetUnselectSeatMembers?.forEach { it.setSeatAvatarGray(false) }
            _targetUnselectSeatMembers = null
            // Only seats whose isNormal is true take part. A seat whose cards list is null counts
            // as eligible, because isEmpty() == true fails for null.
            _targetSeatMembers?.forEach { seat ->
                seat.provideBindSeat()?.let { seatEntity ->
                    if (seatEntity.isNormal) {
                        // seats without cards cannot be targeted by swap or snatch
                        if (seatEntity.cards?.isEmpty() == true && (card.type() == "swap" || card.type() == "snatch")) {
                            unselectTargetMembers.add(seat)
                        } else {
                            managerTargetMembers.add(seat)
                        }
                    }
                }
            }
            // With no eligible target the mask is removed, and _targetUnselectSeatMembers stays
            // null so nothing remains gray.
            if (managerTargetMembers.isEmpty()) {
                _chooseTargetSeatMaskHolder?.detach()
                return@run
            }
            // The ineligible set is saved before graying so the next refresh or onDetached can
            // restore it.
            _targetUnselectSeatMembers = unselectTargetMembers
            _chooseTargetSeatMaskHolder?.refresh(managerTargetMembers.toTypedArray())
            _targetUnselectSeatMembers?.forEach { it.setSeatAvatarGray(true) }

        }

    }

    /**
     * Removes every seat layout and then the root, and clears all seat lists.
     */
    fun detach() {
        if (!_isAttached) return
        // If the root has no parent the method returns here and the attached flag stays true.
        val parent = _rootView.parent as? ViewGroup
            ?: return

        _isAttached = false

        // Only the seat layouts are removed here; the mask is detached through
        // detachChooseTargetSeatMaskHolder.
        _seatMembers?.forEach {
            (it.parent as? ViewGroup)?.removeView(it)

        }
        _seatMembers = null

        _targetSeatMembers = null
        _targetUnselectSeatMembers = null

        parent.removeView(_rootView)
    }

    /**
     * Passes the failure to the mask if it exists; without a mask nothing happens.
     */
    fun onReceivedRequestPlayCardFailOfPlayerOut(seatIndex: Int) {
        _chooseTargetSeatMaskHolder?.onReceivedRequestPlayCardFailOfPlayerOut(seatIndex)
    }

    fun detachChooseTargetSeatMaskHolder() {
        _chooseTargetSeatMaskHolder?.detach()
    }

    /**
     * Returns the current array itself, or null when no seats are shown.
     */
    fun seatMembers() = _seatMembers

}
