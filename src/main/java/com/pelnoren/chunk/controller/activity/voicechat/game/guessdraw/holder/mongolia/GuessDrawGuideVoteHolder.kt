/*
 * Shows an overlay that walks the player through the guess-and-draw voting guide in up to three
 * steps, each drawn by its own sub-holder inside one shared root frame. Callers first feed data
 * through the chained setters, which also pick the mode. Attaching then shows either the
 * word-publishing step or the vote step. When the vote step's animation finishes, it hands off to
 * a third step that reuses the stored drawing-area size and ink bitmaps. Sub-holder callbacks are
 * forwarded to the outer listener, and on hide they also dismiss this holder, while a single
 * animator dims or clears the background.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.guide.GuessDrawGuideVoteStepOneHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.guide.GuessDrawGuideVoteStepThreeHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.guide.GuessDrawGuideVoteStepTwoHolder
import com.pelnoren.party.R

class GuessDrawGuideVoteHolder(
    container: ViewGroup, private val listener: Listener? = null
) : GuessDrawMongoliaHolder(container) {

    companion object {
        /**
         * Target alpha of the dim background; it is both the end of the fade-in and the start of
         * the fade-out.
         */
        private const val BG_ALPHA = 0.6f
        private const val PUBLISH_WORD_TYPE = 0
        private const val VOTE_TYPE = 1
    }

    /**
     * Defaults to PUBLISH_WORD_TYPE, so if no setter runs before attach, step one is shown. The
     * last setter called decides the mode.
     */
    private var mType = 0

    /**
     * Each step holder is created lazily once and then reused on every attach; removeAllHolder
     * only takes them out of the root frame.
     */
    private var mGuessDrawGuideVoteStepOneHolder: GuessDrawGuideVoteStepOneHolder? = null
    private var mGuessDrawGuideVoteStepTwoHolder: GuessDrawGuideVoteStepTwoHolder? = null
    private var mGuessDrawGuideVoteStepThreeHolder: GuessDrawGuideVoteStepThreeHolder? = null

    private var mFlGuessDrawGuideViteRoot: FrameLayout? = null
    private var mViGuessDrawGuideViteRootBg: View? = null

    /**
     * Only one background animator is kept, so a new fade can end the old one rather than run
     * against it.
     */
    private var mAlphaBg: ObjectAnimator? = null

    /**
     * Receives every step's hide, hand-off and exit events; onDetached fires after this holder
     * leaves its container.
     */
    interface Listener {
        fun onDetached()
        fun onPlayVoteStepThree()
        fun onPlayVoteStepHide()
        fun onPlayVotePainterHide(painterSeatNo: Int)
        fun onVoteStepExitRoom()
    }

    ///////////////////////第一步使用参数///////////////////////
    //发布词语的位置
    private var mWordLocation: IntArray? = null

    ///////////////////////第二步使用参数///////////////////////
    //作画家座位编号
    private var mPainterSeatNo = 0

    //作画家位置
    private var mPainterLocation: IntArray? = null

    ///////////////////////第三步使用参数///////////////////////
    private var mDisplayWorks: List<Int>? = null

    //当前作画区域顶部外边距
    private var mTopMargin = 0
    //当前作画区域宽度
    private var mWidth = 0
    //当前作画区域的高度
    private var mHeight = 0
    //当前作画区域的高宽比
    private var mWidthHeight = 0

    //临时笔迹Bit
    private var mTempBitmapLiveDataArrays: Array<StickyMutableLiveData<Bitmap>>? = null

    /**
     * Caches the step root and its background view; both stay null if the layout lacks those ids,
     * and the later steps then attach to a null root.
     */
    override fun onCreateView(container: ViewGroup): View? {
        val inflateView =
            LayoutInflater.from(container.context).inflate(R.layout.part_guess_draw_guide_vote, container, false)
        inflateView?.apply {
            mFlGuessDrawGuideViteRoot = findViewById(R.id.mFlGuessDrawGuideViteRoot)
            mViGuessDrawGuideViteRootBg = findViewById(R.id.mViGuessDrawGuideViteRootBg)
        }
        return inflateView
    }

    /**
     * Clears any step views that may still sit in the root frame from an earlier showing.
     */
    override fun onViewCreated(viewRoot: View) {
        removeAllHolder()
    }

    /**
     * The setters must run before this point, because this method only reads the fields they
     * stored.
     */
    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        container.addView(viewRoot)
        removeAllHolder()
        val layoutInflater = LayoutInflater.from(container.context)
        if (mType == PUBLISH_WORD_TYPE) {
            getGuessDrawGuideVoteStepOneHolder(layoutInflater)?.apply {
                reset()
                addToContainer(mFlGuessDrawGuideViteRoot)
                // With no stored word location, step one points at (0, 0).
                onReceivedPublishWordLocation(mWordLocation ?: intArrayOf(0, 0))
            }
        } else {
            getGuessDrawGuideVoteStepTwoHolder(layoutInflater)?.apply {
                reset()
                addToContainer(mFlGuessDrawGuideViteRoot)
                // Seat numbers count from 1 into the bitmap array: seat 3 reads index 2. With seat
                // 0, step two is shown with no painter data and the background stays undimmed.
                if (mPainterSeatNo > 0) {
                    onReceivedPainterMargin(
                        mPainterLocation ?: intArrayOf(0, 0), mWidthHeight,
                        mTempBitmapLiveDataArrays?.get(mPainterSeatNo - 1)
                    )
                    startBgAlpha()
                }
            }
        }
    }

    /**
     * Sub-holders are removed before the listener is told, so the listener sees an empty overlay.
     */
    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        super.performDetachFromContainer(container, viewRoot)
        removeAllHolder()
        listener?.onDetached()
    }

    private fun removeAllHolder() {
        mGuessDrawGuideVoteStepOneHolder?.removeFromContainer()
        mGuessDrawGuideVoteStepTwoHolder?.removeFromContainer()
        mGuessDrawGuideVoteStepThreeHolder?.removeFromContainer()
    }

    private fun getGuessDrawGuideVoteStepOneHolder(layoutInflater: LayoutInflater): GuessDrawGuideVoteStepOneHolder? {
        if (mGuessDrawGuideVoteStepOneHolder == null) {
            mGuessDrawGuideVoteStepOneHolder =
                GuessDrawGuideVoteStepOneHolder(
                    layoutInflater,
                    mFlGuessDrawGuideViteRoot,
                    mGuessDrawGuideVoteStepOneHolderListener
                )
        }
        return mGuessDrawGuideVoteStepOneHolder
    }

    private fun getGuessDrawGuideVoteStepTwoHolder(layoutInflater: LayoutInflater): GuessDrawGuideVoteStepTwoHolder? {
        if (mGuessDrawGuideVoteStepTwoHolder == null) {
            mGuessDrawGuideVoteStepTwoHolder =
                GuessDrawGuideVoteStepTwoHolder(
                    layoutInflater,
                    mFlGuessDrawGuideViteRoot,
                    mGuessDrawGuideVoteStepTwoHolderListener
                )
        }
        return mGuessDrawGuideVoteStepTwoHolder
    }

    private fun getGuessDrawGuideVoteStepThreeHolder(layoutInflater: LayoutInflater): GuessDrawGuideVoteStepThreeHolder? {
        if (mGuessDrawGuideVoteStepThreeHolder == null) {
            mGuessDrawGuideVoteStepThreeHolder =
                GuessDrawGuideVoteStepThreeHolder(
                    layoutInflater,
                    mFlGuessDrawGuideViteRoot,
                    mGuessDrawGuideVoteStepThreeHolderListener
                )
        }
        return mGuessDrawGuideVoteStepThreeHolder
    }

    /**
     * With isShow true, alpha goes from 0 to 0.6 over 240 ms; with false, it goes from 0.6 back to
     * 0. Without a background view, nothing happens.
     */
    private fun startBgAlpha(isShow: Boolean = true) {
        val view = mViGuessDrawGuideViteRootBg ?: return
        // end() jumps any running fade to its final value before the new animator takes over, so
        // two animators never drive alpha at once.
        mAlphaBg?.end()
        mAlphaBg = ObjectAnimator.ofFloat(
            view, "alpha", if (isShow) 0f else BG_ALPHA, if (isShow) BG_ALPHA else 0f
        ).apply {
            duration = 240L
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * Switches to step-one mode; it returns this so the calls can be chained before attach.
     */
    fun onReceivedPublishWordLocation(location: IntArray): GuessDrawGuideVoteHolder {
        mType = PUBLISH_WORD_TYPE
        mWordLocation = location
        return this
    }

    /**
     * Stores the drawing-area geometry for later steps. widthHeight is passed only to step two,
     * while top margin, width and height are passed only to step three.
     */
    fun onReceivedDrawHolderSize(
        topMargin: Int, width: Int, height: Int, widthHeight: Int, painterLocation: IntArray?
    ): GuessDrawGuideVoteHolder {
        mType = VOTE_TYPE
        mTopMargin = topMargin
        mWidth = width
        mHeight = height
        mWidthHeight = widthHeight
        mPainterLocation = painterLocation
        return this
    }

    /**
     * Also selects vote mode, so it may be called before or after onReceivedDrawHolderSize. The
     * bitmap array is kept by reference, not copied.
     */
    fun onReceivedVoteAnim(
        tempBitmapLiveDataArrays: Array<StickyMutableLiveData<Bitmap>>, painterSeatNo: Int, displayWorks: List<Int>?
    ): GuessDrawGuideVoteHolder {
        mType = VOTE_TYPE
        mTempBitmapLiveDataArrays = tempBitmapLiveDataArrays
        mPainterSeatNo = painterSeatNo
        mDisplayWorks = displayWorks
        return this
    }

    /**
     * A click in step one ends the whole guide: the outer listener hears a hide and this holder
     * dismisses itself.
     */
    private val mGuessDrawGuideVoteStepOneHolderListener = object : GuessDrawGuideVoteStepOneHolder.Listener {
        override fun onVoteStepOneClick() {
            listener?.onPlayVoteStepHide()
            dismiss()
        }

        override fun onVoteStepExitRoom() {
            listener?.onVoteStepExitRoom()
        }
    }

    /**
     * 点点点动画状态回调到分析投票
     */
    private val mGuessDrawGuideVoteStepTwoHolderListener = object : GuessDrawGuideVoteStepTwoHolder.Listener {
        // The fade-in may still be running; ending it, dropping it and setting alpha by hand fixes
        // the dim at 0.6 before step three appears.
        override fun onPlayVoteStepThree() {
            mAlphaBg?.end()
            mAlphaBg = null
            mViGuessDrawGuideViteRootBg?.alpha = BG_ALPHA
            listener?.onPlayVoteStepThree()
            val layoutInflater = LayoutInflater.from(container.context)
            getGuessDrawGuideVoteStepThreeHolder(layoutInflater)?.apply {
                reset()
                addToContainer(mFlGuessDrawGuideViteRoot)
                // Step three gets no widthHeight value, only margin, width and height.
                onReceivedDrawHolderSize(mTopMargin, mWidth, mHeight)
                // Step three appends to the list it gets, so it receives a copy.
                onReceivedVoteAnim(mTempBitmapLiveDataArrays, mPainterSeatNo, mDisplayWorks?.toMutableList())
            }
        }

        // Adds the stored seat number, which the step-two callback does not carry.
        override fun onPlayVotePainterHide() {
            listener?.onPlayVotePainterHide(mPainterSeatNo)
        }

        override fun onVoteStepExitRoom() {
            listener?.onVoteStepExitRoom()
        }
    }

    /**
     * 开始缩放的回调
     */
    private val mGuessDrawGuideVoteStepThreeHolderListener = object : GuessDrawGuideVoteStepThreeHolder.Listener {
        // As with step one, this notifies the listener and then dismisses the whole overlay.
        override fun onPlayVoteStepHide() {
            listener?.onPlayVoteStepHide()
            dismiss()
        }

        // When step three starts shrinking, the background fades from 0.6 back to 0.
        override fun onPlayVoteStepAnimDeflationStart() {
            startBgAlpha(false)
        }

        override fun onVoteStepExitRoom() {
            listener?.onVoteStepExitRoom()
        }
    }

}
