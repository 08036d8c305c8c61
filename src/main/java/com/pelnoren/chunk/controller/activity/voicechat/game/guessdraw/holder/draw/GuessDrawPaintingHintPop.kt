/*
 * Shows a hint bubble that bobs up and down and places itself just above an anchor view. When
 * built, it finds the text and arrow icon in the holder's layout and starts an endless bobbing
 * animation on that layout. addToContainer hides the bubble, and show() sets the text and arrow
 * side, then computes FrameLayout margins from window coordinates and reveals it. The first show()
 * waits for a layout pass to learn the bubble's size; later calls place it at once. reset stops
 * the animation and dismiss removes the view.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

class GuessDrawPaintingHintPop(inflater: LayoutInflater, parent: ViewGroup?) : GuessDrawHolderImp(inflater, parent, R.layout.popup_guess_draw_painting_hint) {
    private lateinit var mTvGuessDrawPaintingDesc: BaseTextView
    private lateinit var mIvGuessDrawPaintingDescIcon: View
    /**
     * Stays 0 until a placement has run; after that it is only tested against 0, to skip waiting
     * for layout.
     */
    private var mWidth = 0
    /**
     * Bob height: the view rises by this many pixels and falls back.
     */
    private val dip4 = DipPxConversion.dip2px(4f).toFloat()
    private var mAnimatorSet: AnimatorSet? = null

    init {
        initView(mLayout)
    }

    override fun initView(view: View) {
        mTvGuessDrawPaintingDesc = view.findViewById(R.id.mTvGuessDrawPaintingDesc)
        mIvGuessDrawPaintingDescIcon = view.findViewById(R.id.mIvGuessDrawPaintingDescIcon)

        // Ends any animation already running before a new one replaces it.
        mAnimatorSet?.end()
        mAnimatorSet = AnimatorSet().apply {
            // Keyframes 0, -dip4, 0 lift the view and drop it back, forever; the 280 ms start
            // delay applies once.
            play(ObjectAnimator.ofFloat(view, "translationY", 0f, -dip4, 0f).apply {
                duration = 560L
                startDelay = 280L
                repeatMode = ObjectAnimator.REVERSE
                repeatCount = ObjectAnimator.INFINITE
            })
            start()
        }
    }

    override fun addToContainer(container: ViewGroup?) {
        super.addToContainer(container)
        // Kept invisible until show() has placed it, so it never appears at the container's
        // default spot.
        mLayout.visibility = View.INVISIBLE
    }

    /**
     * Drops the animator; nothing here restarts the bobbing afterwards.
     */
    override fun reset() {
        mAnimatorSet?.end()
        mAnimatorSet = null
    }

    /**
     * textStr is passed to setText as a resource id; a null anchor leaves the bubble hidden and
     * unchanged.
     */
    fun show(anchor: View?, textStr: Int, isSubmit: Boolean = true) {
        if (anchor == null) return
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        mTvGuessDrawPaintingDesc.setText(textStr)
        (mIvGuessDrawPaintingDescIcon.layoutParams as LinearLayout.LayoutParams).let {
            // Points the arrow toward the end or start side, matching the popup alignment chosen
            // below.
            it.gravity = if (isSubmit) Gravity.END else Gravity.START
            mIvGuessDrawPaintingDescIcon.layoutParams = it
            mIvGuessDrawPaintingDescIcon.requestLayout()
        }

        (mLayout.layoutParams as FrameLayout.LayoutParams).let {
            // Places the popup above the anchor once the popup's size is known
            val action = Runnable {
                val l = IntArray(2)
                mLayout.getLocationInWindow(l)
                // Removes the popup's current offset inside its parent, so earlier margins do not
                // carry into the new ones.
                val p = mLayout.parent as View
                // Turns the popup's window position into the window position of the parent's
                // content origin; e.g. window y 300, top 200, paddingTop 0 gives 100.
                l[0] += p.paddingLeft - mLayout.left
                l[1] += p.paddingTop - mLayout.top
                mWidth = mLayout.width
                if (isSubmit) {
                    it.gravity = Gravity.END
                    // Bottom edge meets the anchor's top: anchor y 500, origin 100, height 80
                    // gives top margin 320; right edge sits 25dp from the parent's end.
                    it.setMargins(0, location[1] - l[1] - mLayout.height, DipPxConversion.dip2px(25f), 0)
                } else {
                    it.gravity = Gravity.START
                    // Left edge starts 10dp left of the anchor's left edge.
                    it.setMargins(location[0] - l[0] - DipPxConversion.dip2px(10f), location[1] - l[1] - mLayout.height, 0, 0)
                }
                mLayout.requestLayout()
                // Reveals after 50 ms, once the requested layout has had time to apply.
                mLayout.postDelayed({ mLayout.visibility = View.VISIBLE }, 50L)
            }
            if (mWidth == 0) {
                val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Waits for a nonzero width and removes itself, so placement runs only
                        // once per wait.
                        if (mLayout.width > 0) {
                            mLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            action.run()
                        }
                    }
                }
                mLayout.viewTreeObserver.addOnGlobalLayoutListener(listener)
            } else action.run()
        }
    }

    /**
     * Only removes the view; the animator keeps running until reset().
     */
    fun dismiss() {

        removeFromContainer()
    }

    fun show() {

    }

}
