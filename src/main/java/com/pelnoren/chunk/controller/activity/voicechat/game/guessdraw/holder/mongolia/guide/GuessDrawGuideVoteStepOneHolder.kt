/*
 * Drives the first step of the vote guide. It shows an overlay with a "got it" button, an exit
 * button and a frame that is moved over a word's on-screen position. Both buttons share one click
 * listener, which switches on the view id and forwards the click to Listener. The parent class
 * supplies mLayout, and initView runs from init. Later, onReceivedPublishWordLocation turns a
 * window coordinate into margins inside this layout, waiting for the frame's first layout if it
 * has not been measured yet.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.guide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.party.R

/**
 *	描述:拔河引导之“无题”栏提示阶段
 */
class GuessDrawGuideVoteStepOneHolder(inflater: LayoutInflater, parent: ViewGroup?, private val listener: Listener) : GuessDrawHolderImp(inflater, parent, R.layout.part_guess_draw_guide_vote_step_one)
{

    /**
     * Implemented by the owner to react to the "got it" and exit buttons.
     */
    interface Listener{
        fun onVoteStepOneClick()
        fun onVoteStepExitRoom()
    }

    private lateinit var mFlGuessDrawGuideVoteStepOneWord: FrameLayout
    private lateinit var mTvGuessDrawGuideVoteStepOneGotIt: BaseTextView
    override fun reset() {

    }

    /**
     * If the layout is already in this container, nothing happens. Otherwise it is detached from
     * its old parent first, because Android refuses to add a view that still has a parent. A null
     * container only detaches it.
     */
    override fun addToContainer(container: ViewGroup?) {
        val parent = mLayout.parent
        if (parent != container) {
            if (parent is ViewGroup) {
                parent.removeView(mLayout)
            }
            container?.addView(mLayout)
        }
    }

    /**
     * Declared above the init block because Kotlin runs initializers in order, so this listener
     * exists when initView attaches it.
     */
    private val mOnBaseClickListener : OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when(v?.id){
                R.id.mTvGuessDrawGuideVoteStepOneGotIt -> listener.onVoteStepOneClick()
                R.id.mIvGuessDrawGuideVoteExitRoom -> listener.onVoteStepExitRoom()
            }
        }
    }

    init {
        initView(mLayout)
    }

    override fun initView(view: View){
        mFlGuessDrawGuideVoteStepOneWord = view.findViewById(R.id.mFlGuessDrawGuideVoteStepOneWord)
        mTvGuessDrawGuideVoteStepOneGotIt = view.findViewById(R.id.mTvGuessDrawGuideVoteStepOneGotIt)
        mTvGuessDrawGuideVoteStepOneGotIt.setOnClickListener(mOnBaseClickListener)
        // The exit button's top margin is set to the status bar height so it clears the system
        // bar.
        val mIvGuessDrawGuideVoteExitRoom = view.findViewById<ImageView>(R.id.mIvGuessDrawGuideVoteExitRoom)
        val lp = mIvGuessDrawGuideVoteExitRoom.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.topMargin = StatusBarUtil.getStatusBarHeight(mIvGuessDrawGuideVoteExitRoom.context)
            mIvGuessDrawGuideVoteExitRoom.layoutParams = lp
        }
        mIvGuessDrawGuideVoteExitRoom.setOnClickListener(mOnBaseClickListener)
    }

    /**
     * mWidth stays 0 until the placement action first runs, which marks the frame as measured.
     */
    private var mWidth = 0
    private var mHeight = 0
    /**
     * location is an [x, y] pair in window coordinates. Example: a location of (300, 800) with the
     * layout at (0, 75) gives a left margin of 300 and a top margin of 725.
     */
    fun onReceivedPublishWordLocation(location: IntArray) {
        // Any array other than a pair is ignored.
        if(location.isEmpty() || location.size != 2) return
        val lp = mFlGuessDrawGuideVoteStepOneWord.layoutParams as ConstraintLayout.LayoutParams
        val action = Runnable {
            val layoutLocation = IntArray(2)
            mLayout.getLocationInWindow(layoutLocation)
            mWidth = mFlGuessDrawGuideVoteStepOneWord.width
            mHeight = mFlGuessDrawGuideVoteStepOneWord.height
            lp.setMargins(location[0] - layoutLocation[0] , location[1] - layoutLocation[1], 0, 0)
            mFlGuessDrawGuideVoteStepOneWord.requestLayout()
        }
        // On the first call the frame may have no size yet, so placement waits for a layout pass
        // with a positive width. Later calls place the frame immediately.
        if (mWidth == 0) {
            mFlGuessDrawGuideVoteStepOneWord.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (mFlGuessDrawGuideVoteStepOneWord.width > 0) {
                        // The listener is removed before the action runs, so the requestLayout it
                        // triggers does not run it again.
                        mFlGuessDrawGuideVoteStepOneWord.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        action.run()
                    }
                }
            })
        } else {
            action.run()
        }
    }

}
