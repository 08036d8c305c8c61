/*
 * Shows guess-and-draw works in a paged dialog where the viewer can like, egg, vote, rate the
 * subject, publish the subject and follow the author, and in step 5 it pulses a countdown. A host
 * calls setIGuessDrawDrawnPhotoDetailDialogFragment and then one of setRecordData, setReviewData
 * or setVotingData before the view is created, because onViewCreated reads the fields those calls
 * fill. Review and voting data go through buildCycleData, which pads the array so the pager can
 * loop. The page callback then jumps from the padded ends back to the real items. Every click goes
 * through one listener to the host interface, and the host reports results back through the
 * onCallback methods, which update the adapter and any laid-out view holders.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Bitmap
import android.util.SparseBooleanArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw.GuessDrawWorkDetailAdapter
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatHistoryGuessDrawWorkEntity
import com.pelnoren.party.R

/**
 * 你画我猜作品详情弹窗
 */
class GuessDrawWorkDetailDialogFragment(
    private val followSource: FollowConfig.FollowSource = FollowConfig.FollowSource.DEFAULT_FOLLOW
) : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    /**
     * Countdown number text, shown only in step 5 and scaled from 2 to 1 by the countdown pulse on
     * each tick at ten seconds or fewer.
     */
    private var mGuessDrawDrawnPhotosPanelHolderTvCountdown: StrokeTextView? = null

    private var guessDrawRoundResultHolderVp2PhotoViewPager2: ViewPager2? = null

    /**
     * Copied from the set*Data call: step 5 turns on the countdown and the painter thumbnail, and
     * step 7 or more enables like and egg clicks.
     */
    @GuessDrawGameStep.GuessDrawGameStepDef
    private var mGameStep: Int = 1
    /**
     * Page the pager opens on; buildCycleData adds one to it when it pads the array, so it indexes
     * the cycled array and not the caller's.
     */
    private var mCurrentPosition: Int? = 0

    /**
     * Side lights animated by the countdown pulse; they are GONE outside step 5 and stay INVISIBLE
     * until ten seconds or fewer remain.
     */
    private var mGuessDrawDrawnPhotosPanelHolderIvLeftLight: View? = null
    private var mGuessDrawDrawnPhotosPanelHolderIvRightLight: View? = null

    /**
     * Last count shown; it starts at -1 so the first real count always redraws.
     */
    private var mTimeCountdown: Int = -1
    /**
     * Built on the first tick at ten seconds or fewer, then cancelled and restarted on each later
     * tick.
     */
    private var mCountdownAnimator: AnimatorSet? = null

    /**
     * Host callback for every user action and for the dismiss notice; while it is null those
     * actions are dropped.
     */
    private var mIGuessDrawDrawnPhotoDetailPanelHolder: IGuessDrawDrawnPhotoDetailDialogFragment? =
        null

    /**
     * Viewer's seat number, passed to the adapter together with the voting flag.
     */
    private var mSelfSeatNo: Int? = null
    /**
     * Set only by setVotingData; only an explicit false marks the viewer as still able to vote.
     */
    private var mSelfHasVoted: Boolean? = null

    /**
     * Up to two indices in the cycled array that hold the painter's work, with -1 meaning unused;
     * a padded end can repeat the painter's work, so it can appear twice.
     */
    private var mPainterWorkPosition = kotlin.IntArray(2) { -1 }
    /**
     * Live bitmap of the painter's work, observed with observeForever while the view exists.
     */
    private var mPainterWork: StickyMutableLiveData<Bitmap>? = null
    /**
     * Last painter entity found by buildCycleData, drawn as a thumbnail beside the pager.
     */
    private var mPainterWorkEntity: VoiceChatGuessDrawWorkEntity? = null

    /**
     * Works that back the pager; for review or voting data with more than one work they are
     * already padded for looping.
     */
    private var mPlayerWorkData: Array<VoiceChatGuessDrawWorkEntity?>? = null
    /**
     * When true, the painter thumbnail, its label and its frame stay GONE on every page.
     */
    private var mNotShowPainterWork: Boolean = false

    // 已上报气泡样式的座位号
    private val reportArray = SparseBooleanArray()

    // 是否评价当前作品 主题
    private val evaluateArray = SparseBooleanArray()

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.layout_guess_draw_round_vote_photo_detail_panel, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        supportStatusBar(false)
        super.onDialogCreated(dialog)
        // Touching outside the dialog does not cancel it, but taps on the root view reach the
        // click listener's fallback branch, which dismisses.
        dialog.setCanceledOnTouchOutside(false)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, -1, Gravity.CENTER)
    }

    override fun onViewCreated() {
        super.onViewCreated()

        // Unless the root view's id matches one of the click branches, a tap on it falls through
        // to the else branch and dismisses the dialog.
        rootView?.setOnClickListener(mOnBaseClickListener)

        // The countdown views are VISIBLE only in step 5. The lights start INVISIBLE there, so
        // they keep their space and appear once updateCountDownSeconds reaches ten.
        val invisibility = if (mGameStep == 5) View.VISIBLE else View.GONE
        val lightVisibility = if (mGameStep == 5) View.INVISIBLE else View.GONE
        mGuessDrawDrawnPhotosPanelHolderIvLeftLight =
            findViewById<View>(R.id.guessDrawDrawnPhotoDetailPanelHolder_iv_leftLight)?.apply {
                visibility = lightVisibility
            }
        mGuessDrawDrawnPhotosPanelHolderIvRightLight =
            findViewById<View>(R.id.guessDrawDrawnPhotoDetailPanelHolder_iv_rightLight)?.apply {
                visibility = lightVisibility
            }

        mGuessDrawDrawnPhotosPanelHolderTvCountdown = findViewById<StrokeTextView>(
            R.id.guessDrawDrawnPhotoDetailPanelHolder_tv_countdown
        )?.apply { visibility = invisibility }
        findViewById<View>(R.id.guessDrawDrawnPhotoDetailPanelHolder_v_countdown)?.apply {
            visibility = invisibility
        }
        findViewById<View>(R.id.guessDrawDrawnPhotoDetailPanelHolder_tv_countdownUnit)
            ?.apply { visibility = invisibility }

        guessDrawDrawnPhotoDetailPanelHolderTvPainterWork =
            findViewById(R.id.guessDrawDrawnPhotoDetailPanelHolder_tv_painterWork)
        guessDrawDrawnPhotoDetailPanelHolderIvPainterWork =
            findViewById(R.id.guessDrawDrawnPhotoDetailPanelHolder_iv_painterWork)
        guessDrawDrawnPhotoDetailPanelHolderIvPainterFrame =
            findViewById(R.id.guessDrawDrawnPhotoDetailPanelHolder_iv_painterFrame)

        guessDrawDrawnPhotoDetailPanelHolderTvPainterWork?.setOnClickListener(
            mOnBaseClickListener
        )
        guessDrawDrawnPhotoDetailPanelHolderTvPainterWork?.tag = false
        guessDrawDrawnPhotoDetailPanelHolderIvPainterWork?.setOnClickListener(
            mOnBaseClickListener
        )
        guessDrawDrawnPhotoDetailPanelHolderIvPainterWork?.tag = false
        // mNotShowPainterWork is fixed by the set*Data call before this runs, so the thumbnail's
        // first state matches the data given.
        if (mNotShowPainterWork) {
            guessDrawDrawnPhotoDetailPanelHolderTvPainterWork?.visibility = View.GONE
            guessDrawDrawnPhotoDetailPanelHolderIvPainterWork?.visibility = View.GONE
            guessDrawDrawnPhotoDetailPanelHolderIvPainterFrame?.visibility = View.GONE
        } else {
            guessDrawDrawnPhotoDetailPanelHolderTvPainterWork?.visibility = View.VISIBLE
            guessDrawDrawnPhotoDetailPanelHolderIvPainterWork?.visibility = View.VISIBLE
            guessDrawDrawnPhotoDetailPanelHolderIvPainterFrame?.visibility = View.VISIBLE
            mPainterWorkEntity?.let {
                // A history work is loaded from its URL. A live work shows its current bitmap at
                // once, and later bitmaps arrive through mPainterWorkBitmapObserver, which
                // onViewDestroyed must remove again.
                if (it is VoiceChatHistoryGuessDrawWorkEntity) {
                    ImageLoader.ins().displayImage(it.getImageUrl(), guessDrawDrawnPhotoDetailPanelHolderIvPainterWork)
                } else {
                    mPainterWork = it.bitmap
                    guessDrawDrawnPhotoDetailPanelHolderIvPainterWork?.setImageBitmap(mPainterWork?.value)
                    mPainterWork?.observeForever(mPainterWorkBitmapObserver)
                }
            }
        }

        guessDrawRoundResultHolderVp2PhotoViewPager2 = findViewById<ViewPager2>(
            R.id.guessDrawRoundResultHolder_vp2_photoViewPager2
        )?.apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            offscreenPageLimit = 2
            registerOnPageChangeCallback(mOnPageChangeListener)
            val data: Array<VoiceChatGuessDrawWorkEntity?>? = mPlayerWorkData
            // With no works the dialog dismisses, yet the adapter, page and click setup below
            // still run.
            if (data == null) {
                dismiss()
            } else {
                // The third argument is true only when mSelfHasVoted is exactly false, so null
                // (record or review data) counts as not voting.
                mAdapter.setIsVoting(
                    mGameStep,
                    mSelfSeatNo,
                    mSelfHasVoted == false
                )
                mAdapter.setData(data)
                mAdapter.setClickListener(mOnBaseClickListener)
            }
            adapter = mAdapter
            // mCurrentPosition already points into the padded array, so three works opened at
            // index 1 start on page 2; passing false jumps there without a smooth scroll.
            setCurrentItem(mCurrentPosition ?: 0, false)
            setOnClickListener(mOnBaseClickListener)
        }
        // The adapter reports when a work shows its review style, and reportBubble forwards that
        // to the host once per seat.
        mAdapter.setOnShowReviewStyleListener(object : GuessDrawWorkDetailAdapter.OnShowReviewStyleListener { override fun onShowReviewStyle(workId: Int?, seatNo: Int?) {
            reportBubble(workId, seatNo)
        } })
    }

    /**
     * Forwards workId to the host only the first time a seat is seen. A null workId or seat is
     * ignored, and reportArray is never cleared, so each seat reports at most once per dialog
     * instance.
     */
    private fun reportBubble(workId: Int?, seatNo: Int?) {
        if (workId == null || seatNo == null || reportArray.get(seatNo)) return

        mIGuessDrawDrawnPhotoDetailPanelHolder?.onShowReviewStyle(workId)
        reportArray.append(seatNo, true)
    }

    /**
     * Removes the forever observer and the page callback; without this the LiveData would keep
     * setting bitmaps on a destroyed view.
     */
    override fun onViewDestroyed() {
        mPainterWork?.removeObserver(mPainterWorkBitmapObserver)

        guessDrawRoundResultHolderVp2PhotoViewPager2?.unregisterOnPageChangeCallback(
            mOnPageChangeListener
        )
        super.onViewDestroyed()
    }

    override fun provideTag(): String = GuessDrawWorkDetailDialogFragment::class.java.name
    /**
     * Clears the observers held by every work entity, then passes this instance's hashCode to the
     * host so it can tell which dialog closed.
     */
    override fun dismiss() {
        mPlayerWorkData?.forEach {
            it?.clearObservers()
        }
        mIGuessDrawDrawnPhotoDetailPanelHolder?.onDismiss(hashCode())
        super.dismiss()
    }

    /**
     * Returns this dialog so the call can be chained with a set*Data call.
     */
    fun setIGuessDrawDrawnPhotoDetailDialogFragment(listener: IGuessDrawDrawnPhotoDetailDialogFragment): GuessDrawWorkDetailDialogFragment =
        apply {
            mIGuessDrawDrawnPhotoDetailPanelHolder = listener
        }

    /**
     * Loads a single history work with no padding, so the pager has one page and never loops; the
     * painter fields are reset and the thumbnail is hidden.
     */
    fun setRecordData(
        data: VoiceChatHistoryGuessDrawWorkEntity,
        currentPosition: Int,
        @GuessDrawGameStep.GuessDrawGameStepDef
        gameStep: Int
    ) {
        mPlayerWorkData = arrayOf(data)
        mCurrentPosition = currentPosition
        mGameStep = gameStep
        mPainterWorkPosition.fill(-1)
        mPainterWorkEntity = null
        mNotShowPainterWork = true
    }

    /**
     * Pads the works through buildCycleData, which also sets mCurrentPosition and the painter
     * fields; the thumbnail shows only when a painter work was found and the step is 5.
     * mSelfHasVoted is left as it was.
     */
    fun setReviewData(
        data: Array<VoiceChatGuessDrawWorkEntity?>?,
        currentPosition: Int,
        selfSeatNo: Int?,
        @GuessDrawGameStep.GuessDrawGameStepDef
        gameStep: Int
    ) {
        mPlayerWorkData = data
        mGameStep = gameStep
        mSelfSeatNo = selfSeatNo

        mPlayerWorkData = buildCycleData(data, currentPosition)
        mNotShowPainterWork = mPainterWorkEntity == null
                || mPainterWorkPosition[0] == -1
                || mGameStep != 5
    }

    /**
     * Same path as setReviewData, but it also stores whether the viewer has voted, and that value
     * feeds the adapter's voting flag in onViewCreated.
     */
    fun setVotingData(
        data: Array<VoiceChatGuessDrawWorkEntity?>?,
        currentPosition: Int,
        selfSeatNo: Int?,
        selfHasVoted: Boolean?,
        @GuessDrawGameStep.GuessDrawGameStepDef
        gameStep: Int
    ) {
        mPlayerWorkData = data
        mGameStep = gameStep
        mSelfSeatNo = selfSeatNo
        mSelfHasVoted = selfHasVoted

        mPlayerWorkData = buildCycleData(data, currentPosition)
        mNotShowPainterWork = mPainterWorkEntity == null
                || mPainterWorkPosition[0] == -1
                || mGameStep != 5
    }

    /**
     * The adapter updates at once, while mSelfHasVoted is read again only on the next
     * onViewCreated.
     */
    fun onCallbackVoteSuccess(seatNo: Int) {
        this.mSelfHasVoted = true
        mAdapter.setWorkVoteSuccess(seatNo)
    }

    /**
     * The adapter returns the positions to refresh, and null entries are skipped. Each position
     * that is laid out in the pager's RecyclerView has onLikeSuccess called on its holder;
     * positions that are not laid out find no view and are skipped.
     */
    fun onCallbackWorkLikeSuccess(seatNo: Int) {
        val visibleIds = mAdapter.setWorkLikeSuccess(seatNo)
        guessDrawRoundResultHolderVp2PhotoViewPager2?.apply {
            // _RecyclerView 若改变根布局需更改此处
            getChildAt(0)?.run {
                if (this !is RecyclerView) return
                val length = visibleIds.size
                layoutManager?.run {
                    if (this !is LinearLayoutManager) return
                    for (i in 0 until length) {
                        visibleIds[i]?.let { id ->
                            findViewByPosition(id)?.let { view ->
                                getChildViewHolder(view)?.let { viewHolder ->
                                    if (viewHolder is GuessDrawWorkDetailAdapter.ViewHolder) {
                                        viewHolder.onLikeSuccess()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same refresh path as likes, but each laid-out holder gets onEggSuccess.
     */
    fun onCallbackWorkEggSuccess(seatNo: Int) {
        val visibleIds = mAdapter.setWorkEggSuccess(seatNo)
        guessDrawRoundResultHolderVp2PhotoViewPager2?.apply {
            // _RecyclerView 若改变根布局需更改此处
            getChildAt(0)?.run {
                if (this !is RecyclerView) return
                val length = visibleIds.size
                layoutManager?.run {
                    if (this !is LinearLayoutManager) return
                    for (i in 0 until length) {
                        visibleIds[i]?.let { id ->
                            findViewByPosition(id)?.let { view ->
                                getChildViewHolder(view)?.let { viewHolder ->
                                    if (viewHolder is GuessDrawWorkDetailAdapter.ViewHolder) {
                                        viewHolder.onEggSuccess()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the seat, which may be null, straight to the adapter.
     */
    fun onCallbackWordPublishSuccess(seatNo: Int?) {
        mAdapter.setWordPublishSuccess(seatNo)
    }

    /**
     * On success the adapter and the laid-out holders show the rating. On failure the seat's flag
     * in evaluateArray is reset to false, so the viewer can rate again. A work without a seat
     * number is ignored.
     */
    fun onCallbackSubjectEvaluateSuccess(
        evaluateSuccess: Boolean,
        data: VoiceChatGuessDrawWorkEntity,
        isLike: Boolean
    ) {
        data.getSeatNo()?.let {
            if (evaluateSuccess) {
                val visibleIds = mAdapter.setSubjectEvaluateSuccess(it, isLike)
                guessDrawRoundResultHolderVp2PhotoViewPager2?.apply {
                    // _RecyclerView 若改变根布局需更改此处
                    getChildAt(0)?.run {
                        if (this !is RecyclerView) return
                        val length = visibleIds.size
                        layoutManager?.run {
                            if (this !is LinearLayoutManager) return
                            for (i in 0 until length) {
                                visibleIds[i]?.let { id ->
                                    findViewByPosition(id)?.let { view ->
                                        getChildViewHolder(view)?.let { viewHolder ->
                                            if (viewHolder is GuessDrawWorkDetailAdapter.ViewHolder) {
                                                viewHolder.onEvaluateSuccess(isLike)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                evaluateArray.append(it, false)
            }
        }
    }

    /**
     * mFollowListener calls this with the followed user's id, which goes straight to the adapter.
     */
    fun onCallbackFollowSuccess(searNo: Int?) {
        mAdapter.setFollowSuccess(searNo)
    }

    /**
     * Pads a list of two or more works with the last work in front and the first behind, so
     * swiping past either end lands on a copy. Example: [A,B,C] opened at 1 becomes [C,A,B,C,A]
     * with mCurrentPosition 2, which is B.
     */
    private fun buildCycleData(
        data: Array<VoiceChatGuessDrawWorkEntity?>?,
        currentPosition: Int
    ): Array<VoiceChatGuessDrawWorkEntity?>? {
        var newArray = data?.run {
            if (size > 0) {
                if (size > 1) {
                    // One is added because every real work moved one slot right.
                    mCurrentPosition = currentPosition + 1
                    kotlin.arrayOfNulls<VoiceChatGuessDrawWorkEntity>(size + 2)
                        .also { newArray ->
                            data.copyInto(newArray, 1, 0, size)
                            newArray[0] = data[size - 1]
                            newArray.set(size + 1, data[0])
                        }
                } else {
                    mCurrentPosition = currentPosition
                    // A single work gets no padding and keeps its position, so the pager cannot
                    // loop.
                    copyOf(1)
                }
            } else {
                // An empty array becomes null, and onViewCreated then dismisses.
                null
            }
        }
        var index = -1
        mPainterWorkPosition.fill(-1)
        mPainterWorkEntity = null
        // Scans the cycled array for the painter's role. Example: with painter C in [A,B,C], the
        // result [C,A,B,C,A] holds it at 0 and 3, which fills both slots; the last match becomes
        // mPainterWorkEntity.
        newArray?.forEachIndexed { i, item ->
            if ("painter" == item?.getRole()) {
                index += 1
                mPainterWorkPosition[index] = i
                mPainterWorkEntity = item
            }
        }
        return newArray
    }

    /**
     * Returns null unless both lights and the countdown text exist. Otherwise it builds a
     * one-second pulse: the lights fade in and out and stretch sideways, while the number shrinks
     * from double size.
     */
    private fun buildCountdownAnimation(): AnimatorSet? {
        if (mGuessDrawDrawnPhotosPanelHolderIvLeftLight == null
            || mGuessDrawDrawnPhotosPanelHolderIvRightLight == null
            || mGuessDrawDrawnPhotosPanelHolderTvCountdown == null
        ) return null
        // Lights fade from 0 to 0.6 over 240 ms. The listeners pin the start and end values, so a
        // cancel leaves 0.6.
        val alphaIn = ValueAnimator.ofFloat(0f, 0.6f).also {
            it.duration = 240
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0f
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0.6f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0.6f
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0.6f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0.6f
                }
            })
            it.addUpdateListener { animator ->
                val alpha = animator.animatedValue as Float
                mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = alpha
                mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = alpha
            }
        }
        val alphaOut = ValueAnimator.ofFloat(0.6f, 0f).also {
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0.6f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0.6f
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0f
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0f
                }
            })
            it.addUpdateListener { animator ->
                val alpha = animator.animatedValue as Float
                mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = alpha
                mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = alpha
            }
            // The fade-out waits out the fade-in's 240 ms and lasts 760 ms, which ends the alpha
            // cycle at 1000 ms; a cancel leaves the lights at 0.
            it.startDelay = alphaIn.duration
            it.duration = 760
        }
        // The lights widen to 1.2 over 400 ms; a cancel leaves 1.2.
        val scaleUp = ValueAnimator.ofFloat(1f, 1.2f).also {
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1f
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1.2f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1.2f
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1.2f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1.2f
                }
            })
            it.addUpdateListener { animator ->
                val scaleX = animator.animatedValue as Float
                mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = scaleX
                mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = scaleX
            }
            it.duration = 400
        }
        val scaleDown = ValueAnimator.ofFloat(1.2f, 1f).also {
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1.2f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1.2f
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1f
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1f
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1f
                }
            })
            it.addUpdateListener { animator ->
                val scaleX = animator.animatedValue as Float
                mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = scaleX
                mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = scaleX
            }
            // The narrowing starts when the widening ends, at 400 ms, and runs 600 ms, so the
            // scale cycle also ends at 1000 ms with a scale of 1.
            it.startDelay = scaleUp.duration
            it.duration = 600
        }
        // The number shrinks from 2 to 1 between 200 and 520 ms; a cancel or end restores 1.
        val countdownScale = ValueAnimator.ofFloat(2f, 1f).also {
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    mGuessDrawDrawnPhotosPanelHolderTvCountdown?.apply {
                        scaleX = 2f
                        scaleY = 2f
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mGuessDrawDrawnPhotosPanelHolderTvCountdown?.apply {
                        scaleX = 1f
                        scaleY = 1f
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    mGuessDrawDrawnPhotosPanelHolderTvCountdown?.apply {
                        scaleX = 1f
                        scaleY = 1f
                    }
                }
            })
            it.addUpdateListener { animator ->
                mGuessDrawDrawnPhotosPanelHolderTvCountdown?.let { countdownTv ->
                    val scale = animator.animatedValue as Float
                    countdownTv.scaleX = scale
                    countdownTv.scaleY = scale
                }
            }
            it.startDelay = 200
            it.duration = 320
        }
        // The children start together, and their start delays turn them into two back-to-back
        // phases.
        return AnimatorSet().apply {
            playTogether(alphaIn, alphaOut, scaleUp, scaleDown, countdownScale)
        }
    }

    /**
     * Acts only when the count changes. Example: 11 shows "11", cancels the pulse and hides the
     * lights; 10 shows "10", shows the lights and restarts the pulse; a repeated 10 does nothing.
     */
    fun updateCountDownSeconds(remainSeconds: Int) {
        if (mTimeCountdown != remainSeconds) {
            mTimeCountdown = remainSeconds
            mGuessDrawDrawnPhotosPanelHolderTvCountdown?.text = remainSeconds.toString()
            if (remainSeconds > 10) {
                mCountdownAnimator?.cancel()
                mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.visibility = View.INVISIBLE
                mGuessDrawDrawnPhotosPanelHolderIvRightLight?.visibility = View.INVISIBLE
            } else {
                mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.visibility = View.VISIBLE
                mGuessDrawDrawnPhotosPanelHolderIvRightLight?.visibility = View.VISIBLE
                mCountdownAnimator?.cancel()
                // An existing animator is restarted. Otherwise one is built and stored, but if the
                // views are missing the build returns null and the next tick tries again.
                mCountdownAnimator?.apply { start() } ?: buildCountdownAnimation()?.also {
                    mCountdownAnimator = it
                    it.start()
                }
            }
        }
    }

    /**
     * Does nothing without an attached activity or when checkRun fails; success comes back through
     * mFollowListener.
     */
    private fun onFollowClick(data: VoiceChatGuessDrawWorkEntity){
        val activity = activity ?: return
        if(!activity.checkRun()) return
        val user = data.getUserInfo()
        FriendsData(activity).addAttention(user, followSource.source, mFollowListener)
    }

    /**
     * Single router for all clicks. The work entity or play id that a click acts on travels in the
     * view's tag, and clicks whose tag has the wrong type are ignored.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            when (v.id) {
                R.id.guessDrawRoundResultHolder_iv_close -> {
                    dismiss()
                }
                R.id.guessDrawRoundResultHolder_iv_workLike, R.id.guessDrawRoundResultHolder_iv_workEgg -> {
                    // Likes and eggs are accepted only from step 7. A work whose liked or egged
                    // state is already true is not sent again; null counts as not yet.
                    if (mGameStep >= 7) {
                        v.tag?.takeIf { it is VoiceChatGuessDrawWorkEntity }
                            ?.let {
                                val data = it as VoiceChatGuessDrawWorkEntity
                                when (v.id) {
                                    R.id.guessDrawRoundResultHolder_iv_workLike -> if (data.isLiked() != true) {
                                        mIGuessDrawDrawnPhotoDetailPanelHolder?.onLikeClick(data)
                                    }
                                    R.id.guessDrawRoundResultHolder_iv_workEgg -> if (data.isEgged() != true) {
                                        mIGuessDrawDrawnPhotoDetailPanelHolder?.onEggClick(data)
                                    }
                                }
                            }
                    }
                }
                R.id.guessDrawRoundResultHolder_iv_subjectEvaluate_like, R.id.guessDrawRoundResultHolder_iv_subjectEvaluate_tread -> {
                    v.tag?.takeIf { it is VoiceChatGuessDrawWorkEntity }
                        ?.let {

                            val data = it as VoiceChatGuessDrawWorkEntity
                            // Each seat can be rated once: the flag is set as soon as the request
                            // goes out, and onCallbackSubjectEvaluateSuccess clears it again if
                            // the rating fails.
                            data.getSeatNo()?.takeIf { seatNo -> !evaluateArray[seatNo] }?.apply {
                                when (v.id) {
                                    R.id.guessDrawRoundResultHolder_iv_subjectEvaluate_like -> mIGuessDrawDrawnPhotoDetailPanelHolder?.onLikeSubjectClick(
                                        data
                                    )
                                    R.id.guessDrawRoundResultHolder_iv_subjectEvaluate_tread -> mIGuessDrawDrawnPhotoDetailPanelHolder?.onTreadSubjectClick(
                                        data
                                    )
                                }
                                evaluateArray.append(this, true)
                            }
                        }
                }
                R.id.guessDrawRoundResultHolder_tv_photoVote -> {
                    v.tag?.takeIf { it is VoiceChatGuessDrawWorkEntity }
                        ?.let { mIGuessDrawDrawnPhotoDetailPanelHolder?.onVoteClick(it as VoiceChatGuessDrawWorkEntity) }
                }
                R.id.guessDrawRoundResultHolder_tv_subjectName -> {
                    v.tag?.takeIf { it is VoiceChatGuessDrawWorkEntity }?.let {
                        mIGuessDrawDrawnPhotoDetailPanelHolder?.onPublishClick(
                            it as VoiceChatGuessDrawWorkEntity
                        )
                    }
                }
                // Only a tag that holds a work entity triggers a follow.
                R.id.guessDrawRoundResultHolder_tv_follow->{
                    var data = v.tag
                    (data as? VoiceChatGuessDrawWorkEntity)?.let {
                        onFollowClick(it)
                    }
                }
                // A String tag is a play id; the host is told to show the game detail, and then
                // this dialog closes.
                R.id.guessDrawRoundResultHolder_cl_gameDetail -> {
                    v.tag?.takeIf { it is String }?.let {
                        mIGuessDrawDrawnPhotoDetailPanelHolder?.onShowGameDetail(it as String)
                        dismiss()
                    }
                }
                else -> {
                    dismiss()
                }
            }
        }

    }

    private val mAdapter = GuessDrawWorkDetailAdapter()
    /**
     * Tracks page changes so the thumbnail and review report follow the current page, and jumps
     * off padded end copies once scrolling settles.
     */
    private val mOnPageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        // Starts at -1 so that the first selection, including the initial setCurrentItem, counts
        // as a change.
        private var lastPosition = -1
        private var isPageChanged = false
        override fun onPageSelected(position: Int) {
            LogUtil.d("OnPageChangeCallback", "onPageSelected $position")
            super.onPageSelected(position)
            if (lastPosition != position) {
                lastPosition = position
                isPageChanged = true
            }
            // The painter thumbnail turns INVISIBLE while the painter's own work fills the pager,
            // and VISIBLE on other pages.
            if (mNotShowPainterWork) {
                guessDrawDrawnPhotoDetailPanelHolderTvPainterWork?.visibility = View.GONE
                guessDrawDrawnPhotoDetailPanelHolderIvPainterWork?.visibility = View.GONE
                guessDrawDrawnPhotoDetailPanelHolderIvPainterFrame?.visibility = View.GONE
            } else {
                if (mPainterWorkPosition.contains(position)) {
                    guessDrawDrawnPhotoDetailPanelHolderTvPainterWork?.visibility = View.INVISIBLE
                    guessDrawDrawnPhotoDetailPanelHolderIvPainterWork?.visibility = View.INVISIBLE
                    guessDrawDrawnPhotoDetailPanelHolderIvPainterFrame?.visibility = View.INVISIBLE
                } else {
                    guessDrawDrawnPhotoDetailPanelHolderTvPainterWork?.visibility = View.VISIBLE
                    guessDrawDrawnPhotoDetailPanelHolderIvPainterWork?.visibility = View.VISIBLE
                    guessDrawDrawnPhotoDetailPanelHolderIvPainterFrame?.visibility = View.VISIBLE
                }
            }

            // If the adapter has a published but unrated entry at this page, its word id and seat
            // go to reportBubble, which drops repeats per seat.
            mAdapter.getPublishWithNotRatedByIndex(position)?.let {
                it.getSeatNo().run { reportBubble(it.getWordId(), this) }
            }
        }

        // Runs once per settled change. Example: with five adapter items (three works padded),
        // settling on 0 jumps to 3, the real last work, and settling on 4 jumps to 1, the real
        // first. Fewer than four items never loop.
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            if (state == ViewPager2.SCROLL_STATE_IDLE && isPageChanged) {
                isPageChanged = false
                LogUtil.d("OnPageChangeCallback", "onPageScrollStateChanged lastPosition:$lastPosition")
                val itemCount = mAdapter.itemCount
                if (itemCount >= 4) {
                    if (lastPosition == 0) {
                        guessDrawRoundResultHolderVp2PhotoViewPager2?.setCurrentItem(
                            itemCount - 2,
                            false
                        )
                    } else if (lastPosition == itemCount - 1) {
                        guessDrawRoundResultHolderVp2PhotoViewPager2?.setCurrentItem(1, false)
                    }
                }
            }
        }
    }
    private var guessDrawDrawnPhotoDetailPanelHolderIvPainterFrame: ImageView? = null
    private var guessDrawDrawnPhotoDetailPanelHolderIvPainterWork: ImageView? = null
    private var guessDrawDrawnPhotoDetailPanelHolderTvPainterWork: View? = null
    /**
     * Shows each new painter bitmap; it is registered in onViewCreated and removed in
     * onViewDestroyed.
     */
    private val mPainterWorkBitmapObserver = Observer<Bitmap?> {
        guessDrawDrawnPhotoDetailPanelHolderIvPainterWork?.setImageBitmap(it)
    }
    /**
     * Forwards the followed user's id to onCallbackFollowSuccess.
     */
    private val mFollowListener = object : FriendsData.AttentionListener() {
        override fun onSuccess(followEntity: FollowResponseOfPostEntity, userId: Int) {
            onCallbackFollowSuccess(userId)
        }
    }

    /**
     * Priority reported to DialogHint through AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 150
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoAdjustPanWindowSoftInputMode
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    /**
     * Host side of the dialog: it receives each click with its work entity, the review-style
     * report and the dismiss notice carrying the dialog's hashCode.
     */
    interface IGuessDrawDrawnPhotoDetailDialogFragment {
        fun onLikeClick(data: VoiceChatGuessDrawWorkEntity)
        fun onLikeSubjectClick(data: VoiceChatGuessDrawWorkEntity)
        fun onTreadSubjectClick(data: VoiceChatGuessDrawWorkEntity)
        fun onEggClick(data: VoiceChatGuessDrawWorkEntity)
        fun onPublishClick(data: VoiceChatGuessDrawWorkEntity)
        fun onVoteClick(data: VoiceChatGuessDrawWorkEntity)
        fun onShowGameDetail(playId: String)
        fun onDismiss(hashCode: Int)
        // 展示气泡样式
        fun onShowReviewStyle(workId: Int?)
    }

    /**
     * Empty implementations of every callback, so a host overrides only the ones it needs.
     */
    open class GuessDrawDrawnPhotoDetailDialogListenerAdapter :
        IGuessDrawDrawnPhotoDetailDialogFragment {
        override fun onLikeClick(data: VoiceChatGuessDrawWorkEntity) {}
        override fun onLikeSubjectClick(data: VoiceChatGuessDrawWorkEntity) {}
        override fun onTreadSubjectClick(data: VoiceChatGuessDrawWorkEntity) {}
        override fun onEggClick(data: VoiceChatGuessDrawWorkEntity) {}
        override fun onPublishClick(data: VoiceChatGuessDrawWorkEntity) {}
        override fun onVoteClick(data: VoiceChatGuessDrawWorkEntity) {}
        override fun onShowGameDetail(playId: String) {}
        override fun onDismiss(hashCode: Int) {}
        override fun onShowReviewStyle(workId: Int?) {}
    }

}
