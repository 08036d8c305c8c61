/*
 * Lays out a hand of cards as one horizontal, overlapping row that is centred when it fits and can
 * be dragged sideways when it overflows, with an optional fan-shaped arc tilt. Cards come in as
 * view holders. Each holder is tagged onto its item view, measured with the last measure specs,
 * and placed by layoutAllViewHolders. That method records a start and a finish rectangle for each
 * card that moves, and a ScrollXCalibrator when the scroll offset must change. A Choreographer
 * frame callback then moves the cards and scrollX toward those targets over the transition
 * duration, reposting itself while anything is pending, and touch scrolling is ignored until it
 * ends. After each scroll change, every card's on-screen centre is mapped to a rotation and a
 * downward offset along the arc, which the holder combines with its own translation.
 */
package com.pelnoren.chunk.game.sharkbite.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Choreographer
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Interpolator
import androidx.annotation.FloatRange
import androidx.annotation.IntDef
import androidx.annotation.IntRange
import com.pelnoren.chunk.game.sharkbite.view.SharkBiteHandCardsContainer.ScrollState.Companion.SCROLL_STATE_DRAGGING
import com.pelnoren.chunk.game.sharkbite.view.SharkBiteHandCardsContainer.ScrollState.Companion.SCROLL_STATE_NONE
import com.pelnoren.chunk.game.sharkbite.view.SharkBiteHandCardsContainer.ScrollState.Companion.SCROLL_STATE_SETTLING
import com.pelnoren.party.R
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class SharkBiteHandCardsContainer(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Both secondary constructors delegate to the three-argument one with null attributes and a
     * defStyleAttr of 0.
     */
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Key of the view tag that stores each card's holder on its item view; onViewAdded rejects any
     * child without it, and attachViewHolder rejects a view that already has it.
     */
    private val _tagId = R.id.tag_0
    /**
     * Off by default; both touch handlers do nothing until setTouchEnabled(true) is called.
     */
    private var _isTouchEnabled = false
    /**
     * Pixels by which each card overlaps its left neighbour; cards of 120 px with a range of 100
     * are placed 20 px apart.
     */
    private var _handCardStackingRange = 100
    /**
     * Milliseconds used for both card moves and scroll transitions; the progress of each is
     * elapsed time divided by this.
     */
    private var _handCardTransitionDuration = 500L
    private var _transitionInterpolator: Interpolator? = null
    /**
     * Full opening angle of the fan; only values 1..179 tilt the cards, while 0 and 180 leave them
     * unrotated.
     */
    private var _arcLayoutDegree = 0
    /**
     * Overflow of the card row beyond the padded width, or 0 when the row fits; it clamps every
     * scroll and must be above 0 for touch handling to run.
     */
    private var _maximumScrollX = 0
    /**
     * Specs cached by onMeasure so cards added later can be measured outside a measure pass;
     * before the first onMeasure both are 0, which MeasureSpec reads as UNSPECIFIED with size 0.
     */
    private var _preWidthMeasureSpec = 0
    private var _preHeightMeasureSpec = 0
    /**
     * Attached cards in left-to-right order; the list order alone decides each card's slot in the
     * row.
     */
    private val _attachedViewHolders: ArrayList<SharkBiteHandCardViewHolder> by lazy {
        ArrayList<SharkBiteHandCardViewHolder>()
    }
    /**
     * Cards currently moving from pendingStartLocation to pendingFinishLocation; the frame
     * callback drops each one once its elapsed time reaches the duration.
     */
    private val _pendingViewHolders: ArrayList<SharkBiteHandCardViewHolder> by lazy {
        ArrayList<SharkBiteHandCardViewHolder>()
    }
    /**
     * Scratch rectangle reused on every frame for the interpolated card position.
     */
    private val _pendingLocation: Rect by lazy { Rect() }

    /**
     * Minimum finger travel before a move counts as a drag or as vertical motion.
     */
    private val _touchSlop: Float
    private val _minFlingVelocity: Float
    /**
     * Cap passed to computeCurrentVelocity when the finger lifts.
     */
    private val _maxFlingVelocity: Float
    private var _velocityTracker: VelocityTracker? = null
    /**
     * _initialTouchX is re-anchored each time the horizontal direction flips before a drag starts;
     * _lastTouchX holds the previous x, used for per-event deltas.
     */
    private var _initialTouchX = 0f
    private var _initialTouchY = 0f
    private var _lastTouchX = 0f
    @ScrollState
    private var _scrollState = 0
    /**
     * Direction codes 0, 1 and 2: RTL means the finger moves left, which raises scrollX; LTR means
     * it moves right, which lowers it.
     */
    private var VECTOR_NONE = 0
    private val VECTOR_RTL = VECTOR_NONE + 1
    private val VECTOR_LTR = VECTOR_RTL + 1
    /**
     * Kept across gestures; only the move branches of the two touch handlers change it.
     */
    private var _touchVector = VECTOR_NONE
    /**
     * Non-null while a scroll transition runs; its presence alone makes hasAnyPendingTransition
     * true.
     */
    private var _pendingScrollXCalibrator: ScrollXCalibrator? = null

    /**
     * Without a context the slop falls back to 20 px and both fling velocities to 0.
     */
    init {
        if (context != null) {
            val configuration = ViewConfiguration.get(context)
            _touchSlop = configuration.scaledTouchSlop.toFloat()
            _minFlingVelocity = configuration.scaledMinimumFlingVelocity.toFloat()
            _maxFlingVelocity = configuration.scaledMaximumFlingVelocity.toFloat()
        } else {
            _touchSlop = 20f
            _minFlingVelocity = 0f
            _maxFlingVelocity = 0f
        }
    }

    /**
     * Width is the sum of the card widths less the overlaps, plus padding; height is the tallest
     * card plus padding. AT_MOST clamps each size to the parent's limit, EXACTLY keeps the spec,
     * and UNSPECIFIED takes the content size. Overflow beyond the final width is handled by
     * scrolling. Cards without layout params are not measured.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val horizontalPadding = paddingLeft + paddingRight
        val verticalPadding = paddingTop + paddingBottom
        var contentWidth = 0
        var contentHeight = 0
        // Children are measured against this container's own spec. Each card adds its width minus
        // the overlap, so 3 cards of 120 px with a 100 px overlap give 3 * 20 = 60 here; the
        // last card's overlap is added back after the loop.
        _attachedViewHolders.forEach { viewHolder ->
            viewHolder.itemView.layoutParams?.let { layoutParams ->
                viewHolder.itemView.measure(
                    getChildMeasureSpec(
                        widthMeasureSpec,
                        horizontalPadding,
                        layoutParams.width
                    ),
                    getChildMeasureSpec(
                        heightMeasureSpec,
                        verticalPadding,
                        layoutParams.height
                    )
                )
                // Lets layoutAllViewHolders reuse this measurement instead of measuring again.
                viewHolder.measured = true
                viewHolder.itemView.measuredWidth.let { childWidth ->
                    viewHolder.itemView.measuredHeight.let { childHeight ->
                        contentWidth += childWidth - _handCardStackingRange
                        if (childHeight > contentHeight) {
                            contentHeight = childHeight
                        }
                    }
                }
            }
        }
        // Finishes the example above: 60 + 100 = 160 = 20 + 20 + 120. An empty hand skips this, so
        // it measures as padding only.
        if (_attachedViewHolders.isNotEmpty()) {
            contentWidth += _handCardStackingRange
        }
        var measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measuredWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        var measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        val measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        when (measuredWidthMode) {
            MeasureSpec.AT_MOST -> {
                measuredWidth = measuredWidth.coerceAtMost(contentWidth + horizontalPadding)
            }
            MeasureSpec.EXACTLY -> {
            }
            else -> {
                measuredWidth = contentWidth + horizontalPadding
            }
        }
        when (measuredHeightMode) {
            MeasureSpec.AT_MOST -> {
                measuredHeight = measuredHeight.coerceAtMost(contentHeight + verticalPadding)
            }
            MeasureSpec.EXACTLY -> {
            }
            else -> {
                measuredHeight = contentHeight + verticalPadding
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
        // Saved for later measurements in layoutViewHolderInCenter and layoutAllViewHolders.
        _preWidthMeasureSpec = widthMeasureSpec
        _preHeightMeasureSpec = heightMeasureSpec
    }

    /**
     * The given bounds are ignored; every layout pass goes through layoutAllViewHolders with
     * transitions on, so cards whose slot changed slide instead of jumping.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutAllViewHolders(true)
    }

    /**
     * Takes part only while touch is enabled and the row overflows. DOWN records the point and
     * stops the parent from intercepting. MOVE, before a drag starts, tracks direction: dominant
     * vertical motion hands the gesture back to the parent, and horizontal motion past the slop
     * starts a drag only if scrolling can still go that way. It returns true once dragging, so the
     * drag moves to onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        var isIntercepted = false
        if (_isTouchEnabled && _maximumScrollX > 0) {
            //如果动画没有结束，禁止响应滑动
            if (hasAnyPendingTransition()) {
                return false
            }
            // Obtained lazily and recycled in resetScroll on UP or CANCEL, so each gesture starts
            // with a fresh tracker.
            if (_velocityTracker == null) {
                _velocityTracker = VelocityTracker.obtain()
            }
            _velocityTracker?.addMovement(ev)
            when (ev?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    _initialTouchX = ev.x
                    _initialTouchY = ev.y
                    _lastTouchX = _initialTouchX
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    if (_scrollState == SCROLL_STATE_NONE) {
                        val currentX = ev.x
                        // Positive when the finger moved left since the previous event.
                        val xDiff = _lastTouchX - ev.x
                        if (xDiff < 0) {
                            if (_touchVector != VECTOR_LTR) {
                                _touchVector = VECTOR_LTR
                                // Re-anchoring on a direction flip measures the slop from the
                                // turning point: if the finger drifts right and then goes left,
                                // only the leftward travel counts.
                                _initialTouchX = currentX
                            }
                        } else if (xDiff > 0) {
                            if (_touchVector != VECTOR_RTL) {
                                _touchVector = VECTOR_RTL
                                _initialTouchX = currentX
                            }
                        }
                        _lastTouchX = currentX
                        val dx = _initialTouchX - currentX
                        val dy = _initialTouchY - ev.y
                        val absDx = abs(dx)
                        val absDy = abs(dy)
                        // Vertical wins when it passes the slop and exceeds half the horizontal
                        // travel; with slop 8, dy 12 and dx 10, 12 > 5 holds and the parent may
                        // take the gesture.
                        if (absDy >= _touchSlop && absDy > absDx / 2) {
                            parent?.requestDisallowInterceptTouchEvent(false)
                        } else if (absDx >= _touchSlop) {
                            when (_touchVector) {
                                VECTOR_RTL -> {
                                    // At the right end, a further leftward drag lets the parent
                                    // scroll instead.
                                    if (scrollX < _maximumScrollX) {
                                        setScrollState(SCROLL_STATE_DRAGGING)
                                        parent?.requestDisallowInterceptTouchEvent(true)
                                    } else {
                                        parent?.requestDisallowInterceptTouchEvent(false)
                                    }
                                }
                                VECTOR_LTR -> {
                                    if (scrollX > 0) {
                                        setScrollState(SCROLL_STATE_DRAGGING)
                                        parent?.requestDisallowInterceptTouchEvent(true)
                                    } else {
                                        parent?.requestDisallowInterceptTouchEvent(false)
                                    }
                                }
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    //滑动状态，拦截UP事件。反之，不拦截
                }
                MotionEvent.ACTION_CANCEL -> {
                    // CANCEL drops the tracker and returns to the idle state.
                    cancelScroll()
                }
            }
            // Once dragging, this view takes the events from its card children.
            isIntercepted =
                (_scrollState == SCROLL_STATE_DRAGGING) || super.onInterceptTouchEvent(ev)
        }
        return isIntercepted
    }

    /**
     * While touch is enabled and the row overflows, it consumes events. Before a drag it detects
     * direction against the anchor as the intercept path does. Once dragging, it scrolls by the
     * delta since the previous event and reports false for any event where the edge blocks the
     * scroll. UP measures velocity, falls back to the idle state unless fling accepts it, and then
     * releases the tracker.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Set when UP has already fed and recycled the tracker, so the trailing addMovement is
        // skipped.
        var isRecyclable = false
        var isIntercepted = false
        if (_isTouchEnabled && _maximumScrollX > 0) {
            //如果动画没有结束，禁止响应滑动
            if (hasAnyPendingTransition()) {
                return false
            }
            isIntercepted = true
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    _initialTouchX = event.x
                    _initialTouchY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    val currentX = event.x
                    val xDiff: Float
                    if (_scrollState == SCROLL_STATE_NONE) {
                        // Before a drag, the distance is taken from the anchor point, not from the
                        // previous event.
                        xDiff = _initialTouchX - currentX
                        if (xDiff < 0) {
                            if (_touchVector != VECTOR_LTR) {
                                _touchVector = VECTOR_LTR
                                _initialTouchX = currentX
                            }
                        } else if (xDiff > 0) {
                            if (_touchVector != VECTOR_RTL) {
                                _touchVector = VECTOR_RTL
                                _initialTouchX = currentX
                            }
                        }
                        _lastTouchX = currentX
                        val absDx = abs(xDiff)
                        if (absDx >= _touchSlop) {
                            when (_touchVector) {
                                VECTOR_RTL -> {
                                    if (scrollX < _maximumScrollX) {
                                        setScrollState(SCROLL_STATE_DRAGGING)
                                        parent?.requestDisallowInterceptTouchEvent(true)
                                        isIntercepted = true
                                    } else {
                                        parent?.requestDisallowInterceptTouchEvent(false)
                                        isIntercepted = false
                                    }
                                }
                                VECTOR_LTR -> {
                                    if (scrollX > 0) {
                                        setScrollState(SCROLL_STATE_DRAGGING)
                                        parent?.requestDisallowInterceptTouchEvent(true)
                                        isIntercepted = true
                                    } else {
                                        parent?.requestDisallowInterceptTouchEvent(false)
                                        isIntercepted = false
                                    }
                                }
                                else -> {
                                    isIntercepted = true
                                }
                            }
                        } else {
                            isIntercepted = true
                        }
                    } else {
                        // During a drag, the delta is taken from the previous event: last x 200
                        // and current 188 give 12, which scrolls the row 12 px to the right.
                        xDiff = _lastTouchX - currentX
                        isIntercepted = true
                    }
                    // A drag that starts in this same event applies its anchor distance at once.
                    if (_scrollState == SCROLL_STATE_DRAGGING) {
                        if (scrollByInternal(xDiff)) {
                            parent?.requestDisallowInterceptTouchEvent(true)
                        } else {
                            // Zero scroll after clamping means the row is at an edge in that
                            // direction, so the event is not claimed.
                            isIntercepted = false
                        }
                        _lastTouchX = currentX
                    }
                }
                MotionEvent.ACTION_UP -> {
                    var vX = 0
                    _velocityTracker?.run {
                        addMovement(event)
                        // Units of 1000 give pixels per second, capped at the maximum fling
                        // velocity.
                        computeCurrentVelocity(1000, _maxFlingVelocity)
                        vX = xVelocity.roundToInt()
                        isRecyclable = true
                    }
                    // Scroll state returns to idle when there is no horizontal velocity or fling
                    // does not take over.
                    if (vX == 0 || !fling(vX)) {
                        setScrollState(SCROLL_STATE_NONE)
                    }
                    resetScroll()
                }
                MotionEvent.ACTION_CANCEL -> {
                    cancelScroll()
                }
            }
            // All other events are recorded after they are handled.
            if (!isRecyclable) {
                _velocityTracker?.addMovement(event)
            }
        }
        return isIntercepted
    }

    /**
     * append sets the tag before calling addView, so a child added any other way makes this throw.
     */
    override fun onViewAdded(child: View?) {
        if (child?.getTag(_tagId) !is SharkBiteHandCardViewHolder) {
            throw IllegalStateException()
        }
    }

    /**
     * Routes removals made from outside into remove(). Removals done by remove() or clear() arrive
     * after detachViewHolder has cleared the tag, so the cast yields null and nothing runs twice.
     */
    override fun onViewRemoved(child: View?) {
        (child?.getTag(_tagId) as? SharkBiteHandCardViewHolder)?.let { viewHolder ->
            remove(viewHolder)
        }
    }

    /**
     * Arc angles depend on each card's position relative to scrollX, so they are recomputed on
     * every scroll change.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        updateArcLayoutTransform()
        super.onScrollChanged(l, t, oldl, oldt)
    }

    fun setTouchEnabled(enabled: Boolean) {
        _isTouchEnabled = enabled
    }

    /**
     * Negative values clamp to 0, which ends each transition on its first frame because any
     * elapsed time is at least 0.
     */
    fun setHandCardTransitionDuration(
        @IntRange(from = 0)
        duration: Long
    ) {
        _handCardTransitionDuration = duration.coerceAtLeast(0)
    }

    /**
     * The cards slide to the new spacing; with no cards attached, only the value is stored.
     */
    fun setHandCardStackingRange(@IntRange(from = 0) stackingRange: Int) {
        if (_handCardStackingRange != stackingRange) {
            _handCardStackingRange = stackingRange
            if (!_attachedViewHolders.isEmpty()) {
                layoutAllViewHolders(true)
            }
        }
    }

    /**
     * Null gives linear progress in both the card and the scroll transitions.
     */
    fun setHandCardTransitionInterpolator(interpolator: Interpolator?) {
        _transitionInterpolator = interpolator
    }

    /**
     * Calls transformViewHolders directly rather than updateArcLayoutTransform, so moving the
     * degree out of 1..179 also clears the existing tilt.
     */
    fun setArcLayoutDegree(@IntRange(from = 0, to = 180) degree: Int) {
        if (_arcLayoutDegree != degree) {
            _arcLayoutDegree = degree
            transformViewHolders()
        }
    }

    /**
     * Identity check ignores a holder that is already attached. The card is tagged before addView
     * so onViewAdded accepts it. It is then placed at the right end; being not yet laid out, it is
     * placed directly while existing cards slide.
     */
    fun append(holder: SharkBiteHandCardViewHolder) {
        val index = _attachedViewHolders.indexOfFirst { item -> item === holder }
        if (index == -1) {
            _attachedViewHolders.add(holder)
            holder.itemView.layoutParams ?: run { holder.itemView.layoutParams = generateDefaultLayoutParams() }
            attachViewHolder(holder)
            super.addView(holder.itemView)
            layoutAllViewHolders(true)
        }
    }

    /**
     * Appends in iteration order; a holder that is already tagged makes attachViewHolder throw.
     * With layoutFromCenter, each new card is first placed in the middle, so with
     * transitionAnimator it slides out to its slot.
     */
    fun append(holders: Collection<SharkBiteHandCardViewHolder>, layoutFromCenter: Boolean, transitionAnimator: Boolean) {
        if (!holders.isNullOrEmpty()) {
            holders.forEach { item ->
                _attachedViewHolders.add(item)
                item.itemView.layoutParams ?: run { item.itemView.layoutParams = generateDefaultLayoutParams() }
                attachViewHolder(item)
                super.addView(item.itemView)
                if (layoutFromCenter) {
                    // Only marks the card as laid out when the container already has a size;
                    // otherwise the card is placed directly by the layout below.
                    layoutViewHolderInCenter(item)
                }
            }
            layoutAllViewHolders(transitionAnimator)
        }
    }

    /**
     * Same steps as the collection overload, for an array.
     */
    fun append(holders: Array<out SharkBiteHandCardViewHolder>, layoutFromCenter: Boolean, transitionAnimator: Boolean) {
        if (!holders.isNullOrEmpty()) {
            holders.forEach { item ->
                _attachedViewHolders.add(item)
                item.itemView.layoutParams ?: run { item.itemView.layoutParams = generateDefaultLayoutParams() }
                attachViewHolder(item)
                super.addView(item.itemView)
                if (layoutFromCenter) {
                    layoutViewHolderInCenter(item)
                }
            }
            layoutAllViewHolders(transitionAnimator)
        }
    }

    /**
     * Unknown holders are ignored. The card also leaves the moving set so the frame callback stops
     * offsetting its view, and the remaining cards slide to close the gap.
     */
    fun remove(holder: SharkBiteHandCardViewHolder) {
        val index = _attachedViewHolders.indexOfFirst { item -> item === holder }
        if (index != -1) {
            _attachedViewHolders.removeAt(index)
            val pendingIndex =
                _pendingViewHolders.indexOfFirst { item -> item === holder }
            if (pendingIndex != -1) {
                _pendingViewHolders.removeAt(pendingIndex)
            }
            detachViewHolder(holder)
            super.removeView(holder.itemView)
            layoutAllViewHolders(true)
        }
    }

    /**
     * Pending moves are cleared first so the frame callback cannot touch views being detached; the
     * final layout runs without transitions and recomputes the scroll limit.
     */
    fun clear() {
        _pendingViewHolders.clear()
        _attachedViewHolders.forEach { viewHolder ->
            detachViewHolder(viewHolder)
            super.removeView(viewHolder.itemView)
        }
        _attachedViewHolders.clear()
        layoutAllViewHolders(false)
    }

    /**
     * Acts only for a card whose view is a direct child of this container.
     */
    fun scrollTo(holder: SharkBiteHandCardViewHolder) {
        if (holder.itemView.parent === this) {
            scrollToHolder(holder)
        }
    }

    /**
     * True while any card is moving or a scroll transition runs; both touch handlers return false
     * early in that case.
     */
    internal fun hasAnyPendingTransition(): Boolean {
        return !_pendingViewHolders.isNullOrEmpty() || _pendingScrollXCalibrator != null
    }

    /**
     * Stops transitions where they are: cards keep their current positions, which the next layout
     * uses as new start points.
     */
    private fun clearPendingTransition() {
        _pendingViewHolders.clear()
        cancelTransitionScrollX()
        Choreographer.getInstance().removeFrameCallback(_frameCallback)
    }

    /**
     * Clearing measured and laidOut makes the next layout measure the card and place it directly;
     * its arc transform is reset to neutral.
     */
    private fun attachViewHolder(viewHolder: SharkBiteHandCardViewHolder) {
        if (viewHolder.itemView.getTag(_tagId) !== null) {
            throw IllegalStateException()
        }
        viewHolder.itemView.setTag(_tagId, viewHolder)
        viewHolder.measured = false
        viewHolder.laidOut = false
        viewHolder.updateArcLayoutRotation(false, 0.0f, 0f)
    }

    /**
     * Removing the tag is what lets onViewRemoved skip this card, and the neutral transform leaves
     * the detached view untilted.
     */
    private fun detachViewHolder(viewHolder: SharkBiteHandCardViewHolder) {
        if (viewHolder.itemView.getTag(_tagId) !is SharkBiteHandCardViewHolder) {
            throw IllegalStateException()
        }
        viewHolder.itemView.setTag(_tagId, null)
        viewHolder.measured = false
        viewHolder.laidOut = false
        viewHolder.updateArcLayoutRotation(false, 0.0f, 0f)
    }

    /**
     * Centres the card in the padded area, measuring it first with the cached specs if needed. It
     * returns before placing when the container has no size yet. In a 1000 px wide area without
     * padding, a 120 px card gets left = 440.
     */
    private fun layoutViewHolderInCenter(viewHolder: SharkBiteHandCardViewHolder) {
        val index =
            _pendingViewHolders.indexOfFirst { item -> item === viewHolder }
        if (index != -1) {
            _pendingViewHolders.removeAt(index)
        }
        val containerWidth = width
        val containerHeight = height
        if (containerWidth <= 0 || containerHeight <= 0) {
            return
        }
        val contentContainerWidth = containerWidth - paddingLeft - paddingRight
        val contentContainerHeight = containerHeight - paddingTop - paddingBottom
        if (!viewHolder.measured) {
            viewHolder.itemView.layoutParams?.let { layoutParams ->
                val horizontalPadding = paddingLeft + paddingRight
                val verticalPadding = paddingTop + paddingBottom
                viewHolder.itemView.measure(
                    getChildMeasureSpec(
                        _preWidthMeasureSpec,
                        horizontalPadding,
                        layoutParams.width
                    ),
                    getChildMeasureSpec(
                        _preHeightMeasureSpec,
                        verticalPadding,
                        layoutParams.height
                    )
                )
                viewHolder.measured = true
            }
        }
        // Vertical centre of the padded area; every card is centred on it.
        val centerY = paddingTop + contentContainerHeight / 2f
        val childWidth = viewHolder.itemView.measuredWidth
        val childHeight = viewHolder.itemView.measuredHeight
        val childTop = (centerY - childHeight / 2f).roundToInt()
        val childLeft = paddingLeft + ((contentContainerWidth - childWidth) / 2f).roundToInt()
        viewHolder.itemView.layout(
            childLeft,
            childTop,
            childLeft + childWidth,
            childTop + childHeight
        )
        viewHolder.laidOut = true
    }

    /**
     * Cancels running transitions and measures any unmeasured cards. It then starts the row at
     * paddingLeft with a positive scroll limit when it overflows, or centres it with a limit of 0.
     * A card already laid out, with transitions on and its size unchanged, is queued to slide from
     * where it is now; every other card is laid out at once. The scroll is then clamped into
     * range, animated if it changed, and the frame callback posted.
     */
    private fun layoutAllViewHolders(transition: Boolean) {
        // Read before clearPendingTransition discards the calibrator, so an unfinished scroll
        // keeps its destination instead of stopping at the current scrollX.
        val maximumScrollToX = _pendingScrollXCalibrator?.pendingFinishScrollX ?: scrollX
        clearPendingTransition()
        val containerWidth = width
        val containerHeight = height
        // Nothing can be placed without a size; onLayout repeats this once the container has one.
        if (containerWidth <= 0 || containerHeight <= 0) {
            updateArcLayoutTransform()
            return
        }
        val contentContainerWidth = containerWidth - paddingLeft - paddingRight
        val contentContainerHeight = containerHeight - paddingTop - paddingBottom
        var contentWidth = 0
        _attachedViewHolders.forEach { viewHolder ->
            if (!viewHolder.measured) {
                viewHolder.itemView.layoutParams?.let { layoutParams ->
                    val horizontalPadding = paddingLeft + paddingRight
                    val verticalPadding = paddingTop + paddingBottom
                    viewHolder.itemView.measure(
                        getChildMeasureSpec(
                            _preWidthMeasureSpec,
                            horizontalPadding,
                            layoutParams.width
                        ),
                        getChildMeasureSpec(
                            _preHeightMeasureSpec,
                            verticalPadding,
                            layoutParams.height
                        )
                    )
                    viewHolder.measured = true
                }
            }
            viewHolder.itemView.measuredWidth.let { childWidth ->
                contentWidth += childWidth - _handCardStackingRange
            }
        }
        // Like onMeasure, this turns the sum of steps back into a full width; here it is added
        // even for an empty hand.
        contentWidth += _handCardStackingRange
        val startTimeMillis = System.currentTimeMillis()
        val centerY = paddingTop + contentContainerHeight / 2f
        // Content 160 in a 1000 px area without padding starts at 420 with a limit of 0; content
        // 1200 starts at paddingLeft with a limit of 200.
        var childLeft = if (contentWidth >= contentContainerWidth) {
            _maximumScrollX = contentWidth - contentContainerWidth
            paddingLeft
        } else {
            _maximumScrollX = 0
            (paddingLeft + (contentContainerWidth - contentWidth) / 2f).roundToInt()
        }
        _attachedViewHolders.forEach { viewHolder ->
            val childWidth = viewHolder.itemView.measuredWidth
            val childHeight = viewHolder.itemView.measuredHeight
            val childTop = (centerY - childHeight / 2f).roundToInt()
            if (viewHolder.laidOut) {
                // The animation only offsets position, so a card whose size changed is laid out
                // directly at its new size.
                if (transition && viewHolder.itemView.width == childWidth && viewHolder.itemView.height == childHeight) {
                    if (viewHolder.itemView.left != childLeft || viewHolder.itemView.top != childTop) {
                        viewHolder.pendingStartTimeMillis = startTimeMillis
                        viewHolder.pendingStartLocation.set(
                            viewHolder.itemView.left,
                            viewHolder.itemView.top,
                            viewHolder.itemView.right,
                            viewHolder.itemView.bottom
                        )
                        viewHolder.pendingFinishLocation.set(
                            childLeft,
                            childTop,
                            childLeft + childWidth,
                            childTop + childHeight
                        )
                        _pendingViewHolders.add(viewHolder)
                    }
                } else {
                    viewHolder.itemView.layout(
                        childLeft,
                        childTop,
                        childLeft + childWidth,
                        childTop + childHeight
                    )
                }
            } else {
                viewHolder.itemView.layout(
                    childLeft,
                    childTop,
                    childLeft + childWidth,
                    childTop + childHeight
                )
                viewHolder.laidOut = true
            }
            // Next slot: this card's width minus the overlap.
            childLeft += (childWidth - _handCardStackingRange)
        }
        // If removing a card shrinks the limit from 200 to 50 while scrollX is 120, the target
        // becomes 50 and is animated.
        val scrollToX =
            _maximumScrollX.coerceAtMost(maximumScrollToX).coerceAtLeast(0)
        if (scrollToX != scrollX) {
            buildTransitionScrollX(scrollX, scrollToX, startTimeMillis)
        }
        updateArcLayoutTransform()
        // Posted only when something is pending; the callback then reposts itself until nothing is
        // left.
        if (hasAnyPendingTransition()) {
            Choreographer.getInstance().postFrameCallback(_frameCallback)
        }
    }

    /**
     * Targets the scroll that puts the card's centre on the padded area's centre. A card at left
     * 700 with width 120 has centre 760; in a 1000 px view without padding, the target is 260,
     * clamped to the limit. The card's current left is used, even mid-slide.
     */
    private fun scrollToHolder(viewHolder: SharkBiteHandCardViewHolder) {
        if (_maximumScrollX > 0) {
            val maximumScrollToX =
                (viewHolder.itemView.left + viewHolder.itemView.width / 2f
                        - (paddingLeft + (width - paddingLeft - paddingRight) / 2f)).roundToInt()
            val scrollToX =
                _maximumScrollX.coerceAtMost(maximumScrollToX).coerceAtLeast(0)
            if (scrollToX != scrollX) {
                buildTransitionScrollX(scrollX, scrollToX, System.currentTimeMillis())
                Choreographer.getInstance().postFrameCallback(_frameCallback)
            }
        }
    }

    /**
     * Skips the pass while the arc is off, so scrolling does not keep resetting every holder.
     */
    private fun updateArcLayoutTransform() {
        if (_arcLayoutDegree in 1..179) {
            transformViewHolders()
        }
    }

    /**
     * Treats the view width as the chord of an arc whose ends are half the degree away from
     * vertical.
     */
    private fun transformViewHolders() {
        if (_arcLayoutDegree in 1..179) {
            val viewWidth = width.toFloat()
            val halfDegree = _arcLayoutDegree / 2f
            val cx = viewWidth / 2f
            // Arc radius from the half-chord; with width 1000 and degree 60: 500 / sin 30° = 1000.
            val downY = cx / sin(Math.toRadians(halfDegree.toDouble()).toFloat())
            // How far the arc's ends drop below its top: 1000 - cos 30° * 1000 ≈ 134 for the
            // example.
            val offsetUpY = downY - cos(Math.toRadians(halfDegree.toDouble()).toFloat()) * downY
            _attachedViewHolders.forEach { viewHolder ->
                val vertexOffsetX =
                    ((viewHolder.itemView.left - scrollX + viewHolder.itemView.width / 2f) / viewWidth)
                // Linear from -half to +half: a fraction of 0.25 gives -30 + 60 * 0.25 = -15°.
                val angle =
                    evaluateFloat(vertexOffsetX, -halfDegree, halfDegree)
                // Grows linearly with the angle's size: -15° gives 0.5 * 134 = 67 px downward;
                // off-screen cards go beyond both limits.
                val offsetY =
                    evaluateFloat(abs(angle) / halfDegree, 0f, offsetUpY)
                viewHolder.updateArcLayoutRotation(true, offsetY, angle)
            }
        } else {
            _attachedViewHolders.forEach { viewHolder ->
                viewHolder.updateArcLayoutRotation(false, 0.0f, 0f)
            }
        }
    }

    private fun setScrollState(@ScrollState scrollState: Int) {
        _scrollState = scrollState
    }

    /**
     * Clamps the delta so scrollX stays within 0..limit: with scrollX 190, a limit of 200 and dx
     * 25.4, it rounds to 25 and clamps to 10. It returns false when the edge leaves no room or
     * |dx| rounds to 0.
     */
    private fun scrollByInternal(dx: Float): Boolean {
        var deltaX = dx.roundToInt()
        if (deltaX > 0) {
            deltaX = deltaX.coerceAtMost(_maximumScrollX - scrollX)
        } else if (deltaX < 0) {
            deltaX = deltaX.coerceAtLeast(-scrollX)
        }
        var isSuccess = false
        if (deltaX != 0) {
            super.scrollBy(deltaX, 0)
            isSuccess = true
        }
        return isSuccess
    }

    /**
     * Replaces any scroll transition in progress; callers must post the frame callback for it to
     * advance.
     */
    private fun buildTransitionScrollX(
        startScrollX: Int,
        finishScrollX: Int,
        startTimeMillis: Long
    ) {
        _pendingScrollXCalibrator = ScrollXCalibrator(
            startScrollX,
            finishScrollX,
            startTimeMillis
        )
        setScrollState(SCROLL_STATE_SETTLING)
    }

    /**
     * Progress is elapsed time over the duration, passed through the interpolator if one is set.
     * Once the duration is reached, the calibrator is dropped and scrollX snaps to the finish.
     * With 0→200 over 500 ms, 125 ms linear gives 0.25 and scrollX 50. Each setScrollX goes
     * through onScrollChanged, which refreshes the arc.
     */
    internal fun calculateTransitionScrollX(frameTimeMillis: Long) {
        _pendingScrollXCalibrator?.let { calibrator ->
            val duration = _handCardTransitionDuration
            val time = frameTimeMillis - calibrator.pendingStartTimeMillis
            val fraction = when {
                time >= duration -> {
                    cancelTransitionScrollX()
                    1f
                }
                else -> {
                    _transitionInterpolator?.getInterpolation(time / duration.toFloat())
                        ?: (time / duration.toFloat())
                }
            }
            setScrollX(
                when (fraction) {
                    0f -> {
                        calibrator.pendingStartScrollX
                    }
                    1f -> {
                        calibrator.pendingFinishScrollX
                    }
                    else -> {
                        evaluateInt(
                            fraction,
                            calibrator.pendingStartScrollX,
                            calibrator.pendingFinishScrollX
                        )
                    }
                }
            )
        }
    }

    private fun cancelTransitionScrollX() {
        _pendingScrollXCalibrator = null
        setScrollState(SCROLL_STATE_NONE)
    }

    /**
     * The recycled tracker must not be reused, so the field is cleared; the next intercepted event
     * obtains a new one.
     */
    private fun resetScroll() {
        _velocityTracker?.run {
            clear()
            recycle()
        }
        _velocityTracker = null
    }

    /**
     * Used on CANCEL to end the gesture and return to the idle state.
     */
    private fun cancelScroll() {
        resetScroll()
        setScrollState(SCROLL_STATE_NONE)
    }

    private fun fling(velocityX: Int): Boolean {
        return false
    }

    /**
     * Rounded linear interpolation; fraction 0.5 from 10 to 15 gives 10 + round(2.5) = 13.
     * Fractions outside 0..1 extrapolate.
     */
    private fun evaluateInt(fraction: Float, startValue: Int, endValue: Int): Int {
        return startValue + ((endValue - startValue) * fraction).roundToInt()
    }

    /**
     * Unrounded linear interpolation, also extrapolating outside 0..1.
     */
    private fun evaluateFloat(fraction: Float, startValue: Float, endValue: Float): Float {
        return startValue + (endValue - startValue) * fraction
    }

    /**
     * Each frame advances every moving card and then the scroll. It uses wall-clock milliseconds,
     * the same clock as the start times, rather than frameTimeNanos. When both start in one layout
     * pass, they finish on the same frame.
     */
    private val _frameCallback: Choreographer.FrameCallback by lazy {
        object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                val currentTimeMillis = System.currentTimeMillis()
                val duration = _handCardTransitionDuration
                val iterator = _pendingViewHolders.iterator()
                while (iterator.hasNext()) {
                    iterator.next().let { viewHolder ->
                        val time = currentTimeMillis - viewHolder.pendingStartTimeMillis
                        val fraction = when {
                            time >= duration -> {
                                // Removing through the iterator keeps the loop valid while it
                                // shrinks the list.
                                iterator.remove()
                                1f
                            }
                            else -> {
                                _transitionInterpolator?.getInterpolation(time / duration.toFloat())
                                    ?: (time / duration.toFloat())
                            }
                        }
                        // Exact start and end fractions copy the rectangles instead of
                        // interpolating.
                        when (fraction) {
                            0f -> {
                                _pendingLocation.set(viewHolder.pendingStartLocation)
                            }
                            1f -> {
                                _pendingLocation.set(viewHolder.pendingFinishLocation)
                            }
                            else -> {
                                _pendingLocation.set(
                                    evaluateInt(
                                        fraction,
                                        viewHolder.pendingStartLocation.left,
                                        viewHolder.pendingFinishLocation.left
                                    ),
                                    evaluateInt(
                                        fraction,
                                        viewHolder.pendingStartLocation.top,
                                        viewHolder.pendingFinishLocation.top
                                    ),
                                    evaluateInt(
                                        fraction,
                                        viewHolder.pendingStartLocation.right,
                                        viewHolder.pendingFinishLocation.right
                                    ),
                                    evaluateInt(
                                        fraction,
                                        viewHolder.pendingStartLocation.bottom,
                                        viewHolder.pendingFinishLocation.bottom
                                    )
                                )
                            }
                        }
                        // Only position changes: the view is offset by the gap to the target,
                        // which is why cards that changed size are excluded from animation.
                        viewHolder.itemView.offsetLeftAndRight(_pendingLocation.left - viewHolder.itemView.left)
                        viewHolder.itemView.offsetTopAndBottom(_pendingLocation.top - viewHolder.itemView.top)
                    }
                }
                // Advances the scroll with the same timestamp as the cards.
                calculateTransitionScrollX(currentTimeMillis)
                if (hasAnyPendingTransition()) {
                    Choreographer.getInstance().postFrameCallback(_frameCallback)
                }
            }
        }
    }

    /**
     * NONE is idle, DRAGGING follows the finger, and SETTLING means a scroll transition is
     * running.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(SCROLL_STATE_NONE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING)
    annotation class ScrollState {
        companion object {
            const val SCROLL_STATE_NONE = 0
            const val SCROLL_STATE_DRAGGING = 1
            const val SCROLL_STATE_SETTLING = 2
        }
    }

    /**
     * Immutable record of one scroll transition; a new one replaces it rather than changing it.
     */
    private class ScrollXCalibrator(
        val pendingStartScrollX: Int,
        val pendingFinishScrollX: Int,
        val pendingStartTimeMillis: Long
    )

    /**
     * Wraps one card view. The container manages measured, laidOut and the pending fields, while
     * the holder combines caller translation with the arc tilt on its view.
     */
    abstract class SharkBiteHandCardViewHolder(internal val itemView: View) {

        /**
         * Cleared on attach and detach so the card is measured again before its next placement.
         */
        internal var measured = false

        internal var laidOut = false

        /**
         * Start time and rectangles of the card's current slide, written by layoutAllViewHolders
         * and read by the frame callback.
         */
        internal var pendingStartTimeMillis = 0L

        internal val pendingStartLocation: Rect by lazy { Rect() }

        internal val pendingFinishLocation: Rect by lazy { Rect() }

        /**
         * Translation requested through the setters, kept apart so it can be reapplied whenever
         * the arc tilt changes.
         */
        private var _delegatingTranslationX = 0f

        private var _delegatingTranslationY = 0f

        private var _arcLayoutRotation = 0f

        private var _isInArcLayout = false

        private var _arcLayoutOffsetTop = 0f

        /**
         * Use this instead of setting the view's translationX, because transform() overwrites it;
         * while in the arc, the X value is ignored.
         */
        fun setItemViewTranslationX(tx: Float) {
            _delegatingTranslationX = tx
            transform()
        }

        fun setItemViewTranslationY(ty: Float) {
            _delegatingTranslationY = ty
            transform()
        }

        /**
         * Skips transform() when none of the three values changed, as happens on most scroll
         * frames.
         */
        internal fun updateArcLayoutRotation(
            isInArcLayout: Boolean,
            @FloatRange(from = .0) arcLayoutOffsetTop: Float,
            arcLayoutRotation: Float
        ) {
            if (_arcLayoutRotation != arcLayoutRotation
                || _arcLayoutOffsetTop != arcLayoutOffsetTop
                || _isInArcLayout != isInArcLayout
            ) {
                _isInArcLayout = isInArcLayout
                _arcLayoutRotation = arcLayoutRotation
                _arcLayoutOffsetTop = arcLayoutOffsetTop
                transform()
            }
        }

        /**
         * In the arc, the view is rotated, and the Y translation is turned to run along the card's
         * tilted axis before the arc offset is added. With ty -20 at -15°, X = -20 * sin 15° ≈
         * -5.2 and Y ≈ -19.3, so a raised card moves up and outward. Outside the arc, rotation is
         * cleared and both stored translations apply as given.
         */
        private fun transform() {
            if (_isInArcLayout) {
                itemView.rotation = _arcLayoutRotation
                val translationX: Float
                val translationY: Float
                when {
                    _arcLayoutRotation < 0 -> {
                        val radian = Math.toRadians(abs(_arcLayoutRotation).toDouble()).toFloat()
                        translationX = _delegatingTranslationY * sin(radian)
                        translationY = _delegatingTranslationY * cos(radian)
                    }
                    _arcLayoutRotation > 0 -> {
                        val radian = Math.toRadians(abs(_arcLayoutRotation).toDouble()).toFloat()
                        translationX = -_delegatingTranslationY * sin(radian)
                        translationY = _delegatingTranslationY * cos(radian)
                    }
                    else -> {
                        translationX = 0f
                        translationY = _delegatingTranslationY
                    }
                }
                itemView.translationX = translationX
                itemView.translationY = _arcLayoutOffsetTop + translationY
            } else {
                itemView.rotation = 0f
                itemView.translationX = _delegatingTranslationX
                itemView.translationY = _delegatingTranslationY
            }
        }

    }
}
