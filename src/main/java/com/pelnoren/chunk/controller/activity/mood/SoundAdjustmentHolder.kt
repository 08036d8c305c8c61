/*
 * Shows a volume-adjustment panel inside the given parent: it slides the panel up from below while
 * an optional move view slides up by its own height, and reverses both when the panel closes.
 * show() checks the values, inflates the panel only once, and wires the reset button, close button
 * and seek bar to the listener. A one-shot global-layout listener measures the panel, places it
 * just below its final spot and starts the show animation. Closing animates both views back, and
 * the hide animation's end calls dismiss(), which removes the panel and clears root so the next
 * show() inflates again.
 */
package com.pelnoren.chunk.controller.activity.mood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.widget.MoodSeekBar
import com.pelnoren.party.R

/**
 * 音量调节
 */
class SoundAdjustmentHolder(private val parent: ViewGroup, mMoveView: ViewGroup? = null) {
    /**
     * 移动布局
     */
    var mMoveView: ViewGroup? = null
    /**
     * Non-null only while the panel is attached; show() checks it to decide whether to inflate.
     */
    private var root: View? = null
    private var mFlPartSoundAdjustmentRoot: FrameLayout? = null
    private var mTvPartSoundAdjustmentReset: BaseTextView? = null
    private var mTvPartSoundAdjustmentTitle: BaseTextView? = null
    private var mIvPartSoundAdjustmentClose: ImageView? = null
    private var mTvPartSoundAdjustmentBarName: BaseTextView? = null
    private var mHsbPartSoundAdjustmentBar: MoodSeekBar? = null
    private var mTvPartSoundAdjustmentBarNum: BaseTextView? = null
    /**
     * Measured panel height, used as the off-screen offset for both the slide-in and the
     * slide-out.
     */
    private var mRootViewHeight = 0
    /**
     * Last value reported to the listener: the substituted default, a dragged value or a reset
     * value.
     */
    private var finalValue = 0

    /**
     * Applied as the panel's top padding only when the panel is inflated, so it must be set before
     * that show() call.
     */
    var topPadding = 0

    /**
     * 监听器，音量监听器
     */
    var listener: Listener? = null

    init {
        this.mMoveView = mMoveView
    }

    /**
     * @param defaultValue 默认值
     * @param currentValue 当前值
     * @param maxValue     最大值
     */
    fun show(title: Int, barName: Int, defaultValue: Int, currentValue: Int, maxValue: Int = 100) {
        // For example, currentValue 120 with maxValue 100 logs a message and returns without
        // showing anything.
        if (currentValue > maxValue || defaultValue > maxValue) {
            LogUtil.d("------------数值不合法----------")
            return
        }
        // A negative currentValue means "use the default". For example, defaultValue 30 with
        // currentValue -1 sets finalValue to 30 and reports (30, true).
        if (currentValue < 0) {
            finalValue = defaultValue
            if (listener != null) {
                listener!!.onProgressChanged(defaultValue, true)
            }
        } else {
            finalValue = currentValue
        }
        // While the panel exists, a later call only updates finalValue and may notify the
        // listener; the title, labels and bar keep what the first call set.
        if (root == null) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.part_sound_adjustment_layout, parent, false)
            mFlPartSoundAdjustmentRoot = view.findViewById(R.id.mFlPartSoundAdjustmentRoot)
            mFlPartSoundAdjustmentRoot!!.setPadding(0, topPadding, 0, 0)
            val vto = mFlPartSoundAdjustmentRoot!!.viewTreeObserver
            // Waits for the first layout that gives a non-zero height, then removes itself so it
            // runs once. With a height of 600, the panel jumps to translationY 600 and then
            // animates to 0.
            vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (mFlPartSoundAdjustmentRoot?.height!! > 0) {
                        mFlPartSoundAdjustmentRoot!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        mRootViewHeight = mFlPartSoundAdjustmentRoot!!.height
                        mFlPartSoundAdjustmentRoot!!.translationY = mRootViewHeight.toFloat()
                        showOrHideSoundAdjustment(true)
                    }
                }
            })
            mTvPartSoundAdjustmentReset = view.findViewById(R.id.mTvPartSoundAdjustmentReset)
            mTvPartSoundAdjustmentTitle = view.findViewById(R.id.mTvPartSoundAdjustmentTitle)
            mIvPartSoundAdjustmentClose = view.findViewById(R.id.mIvPartSoundAdjustmentClose)
            mTvPartSoundAdjustmentBarName = view.findViewById(R.id.mTvPartSoundAdjustmentBarName)
            mHsbPartSoundAdjustmentBar = view.findViewById(R.id.mHsbPartSoundAdjustmentBar)
            mTvPartSoundAdjustmentBarNum = view.findViewById(R.id.mTvPartSoundAdjustmentBarNum)
            root = view
            mTvPartSoundAdjustmentTitle?.setText(title)
            mTvPartSoundAdjustmentBarName?.setText(barName)
            mTvPartSoundAdjustmentBarNum?.setText(finalValue.toString())
            // Closing slides the panel out; it is removed only when that animation ends.
            mIvPartSoundAdjustmentClose?.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    showOrHideSoundAdjustment(false)
                }
            })
            // Reset uses the defaultValue passed to the show() call that inflated the panel, and
            // reports it with isSeekEnd true.
            mTvPartSoundAdjustmentReset?.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    mHsbPartSoundAdjustmentBar?.setProgress(defaultValue)
                    mTvPartSoundAdjustmentBarNum?.setText(defaultValue.toString())
                    finalValue = defaultValue
                    if (listener != null) {
                        listener!!.onProgressChanged(finalValue, true)
                    }
                }
            })
            mHsbPartSoundAdjustmentBar?.setMax(maxValue)
            mHsbPartSoundAdjustmentBar?.setProgress(finalValue)
            // During a drag the number text follows each step and the listener gets false; at
            // release the listener gets the final progress with true.
            mHsbPartSoundAdjustmentBar?.setSeekListener(object : MoodSeekBar.OnSimpleSeekListener() {
                override fun onSeeking(progress: Int) {
                    mTvPartSoundAdjustmentBarNum?.text = progress.toString()
                    finalValue = progress

                    if (listener != null) {
                        listener!!.onProgressChanged(finalValue, false)
                    }
                }

                override fun onSeekEnd(progress: Int) {
                    finalValue = progress
                    if (listener != null) {
                        listener!!.onProgressChanged(finalValue, true)
                    }
                }
            })
            // Adding the view triggers the layout pass that fires the global-layout listener
            // above.
            parent.addView(root)
        }
    }

    /**
     * Called directly, this removes the panel at once without the slide-out. If the panel is
     * already gone, only the move view is reset.
     */
    fun dismiss() {
        val v = root
        if (mMoveView != null) {
            // Any running slide of the move view is cancelled, and it is reset at once, without
            // animation.
            ViewCompat.animate(mMoveView!!).cancel()
            mMoveView!!.translationY = 0f
        }
        if (v != null) {
            val parent = v.parent
            if (parent is ViewGroup) {
                parent.removeView(v)
            }
            root = null
        }
    }

    /**
     * 显示隐藏调音布局
     */
    private fun showOrHideSoundAdjustment(isShow: Boolean) {
        // Moves the move view the opposite way: it hides while the panel shows, and returns while
        // the panel hides.
        showOrHideScrollView(!isShow)
        val root = mFlPartSoundAdjustmentRoot ?: return
        // Skips the animation when the panel is already at its target position.
        if (isShow && root.translationY == 0f) return
        if (!isShow && root.translationY == mRootViewHeight.toFloat()) return
        val from = if (isShow) mRootViewHeight.toFloat() else 0f
        val to = if (isShow) 0f else mRootViewHeight.toFloat()
        // Both slides last 300 ms. The tag is 1 while the animation runs and 0 after it ends.
        ViewCompat.animate(root).translationYBy(from).translationY(to).setDuration(300).setListener(object : ViewPropertyAnimatorListenerAdapter() {
            override fun onAnimationStart(view: View) {
                if (mFlPartSoundAdjustmentRoot != null) {
                    mFlPartSoundAdjustmentRoot!!.tag = 1
                }
            }

            override fun onAnimationEnd(view: View) {
                if (mFlPartSoundAdjustmentRoot != null) {
                    mFlPartSoundAdjustmentRoot!!.tag = 0
                }
                // Only the hide animation ends by detaching the panel.
                if (!isShow) {
                    dismiss()
                }
            }
        }).start()
    }

    /**
     * Slides the move view between 0 and minus its own height. For a height of 200, hiding goes
     * from 0 to -200 and showing goes from -200 to 0.
     */
    private fun showOrHideScrollView(isShow: Boolean) {
        if (mMoveView == null) {
            return
        }
        if (isShow && mMoveView!!.translationY == 0f) {
            return
        }
        // Already fully moved up, so nothing is animated.
        if (!isShow && mMoveView!!.translationY == -mMoveView!!.height.toFloat()) {
            return
        }
        val from = if (isShow) -mMoveView!!.height.toFloat() else 0f
        val to = if (isShow) 0f else -mMoveView!!.height.toFloat()
        ViewCompat.animate(mMoveView!!).translationYBy(from).translationY(to).setDuration(300).setListener(object : ViewPropertyAnimatorListenerAdapter() {
            override fun onAnimationStart(view: View) {
                if (mMoveView != null) {
                    mMoveView!!.tag = 1
                }
            }

            override fun onAnimationEnd(view: View) {
                if (mMoveView != null) {
                    mMoveView!!.tag = 0
                }
            }
        }).start()
    }

    /**
     * 回调
     */
    interface Listener {
        /**
         * isSeekEnd is false only for updates while the bar is being dragged; it is true at
         * release, on reset and when the default replaces a negative current value.
         */
        fun onProgressChanged(finalValue: Int, isSeekEnd: Boolean)
    }
}
