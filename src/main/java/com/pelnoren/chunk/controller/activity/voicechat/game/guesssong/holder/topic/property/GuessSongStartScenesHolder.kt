/*
 * Shows a start-of-round video effect for the guess-song game inside a reusable inflated layout
 * that can be moved between containers. The effect view gets a listener and a text delegate once,
 * at construction. When the effect asks for text, the delegate reads the red and blue strings
 * stored by onReceivedSetRedAndBlueStyle, so set them before calling onReceivedShowStartScenes.
 * reset hides and cancels the effect, and addToContainer and removeFromContainer move the layout
 * between parents.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property

import android.content.res.AssetManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicHolder
import com.pelnoren.party.R
import com.mc.videokit.kit.animation.effect.config.TextAlign
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate
import com.mc.videokit.kit.widget.MCVideoEffectView

class GuessSongStartScenesHolder constructor(inflater: LayoutInflater, parent: ConstraintLayout?) : GuessSongTopicHolder {

    /**
     * Inflated without attaching to parent, so the layout has no parent until addToContainer adds
     * it; parent only supplies layout params.
     */
    private val mLayout = inflater.inflate(R.layout.holder_guess_song_property_start_scenes_layout, parent, false)

    private val mVeGuessSongPropertyStartScenesEffect: MCVideoEffectView = mLayout.findViewById(R.id.mVeGuessSongPropertyStartScenesEffect)
    private val mVideoAnimatorListener = object : MCVideoEffectView.VideoEffectListener {
        override fun onEffectStarted() {
        }

        override fun onEffectRepeated() {
        }

        override fun onEffectFinished() {
        }

        override fun onEffectCanceled() {
        }
    }

    /**
     * Starts as empty strings; if a later setter passes null, delegateText falls back to the tag
     * itself as the text.
     */
    private var mRedStyle: String? = ""
    private var mBlueStyle: String? = ""
    private var mTextColor: Int = 0

    private val mMCVideoEffectDelegate = object : MCVideoEffectDelegate {
        // Only the tag "blue" maps to the blue text, and every other tag, null included, gets the
        // red text. For example, tag "blue" with mBlueStyle null renders the literal "blue".
        override fun delegateText(tag: String?, delegator: MCVideoEffectDelegate.TextDelegator) {
            val text = if ("blue" == tag) {
                mBlueStyle
            } else {
                mRedStyle
            }
            delegator.delegateText(text ?: tag, TextAlign.CENTER, mTextColor)
        }

        override fun delegateImage(tag: String?, delegator: MCVideoEffectDelegate.ImageDelegator) {

        }
    }

    init {
        mVeGuessSongPropertyStartScenesEffect.setListener(mVideoAnimatorListener)
        mVeGuessSongPropertyStartScenesEffect.setEffectDelegate(mMCVideoEffectDelegate)
    }

    /**
     * 重置
     */
    override fun reset() {
        // Hidden first and then cancelled, so the view stays out of sight whatever the cancel
        // triggers.
        mVeGuessSongPropertyStartScenesEffect.visibility = View.GONE
        mVeGuessSongPropertyStartScenesEffect.cancel()
    }

    /**
     * 添加到容器中
     */
    override fun addToContainer(container: ConstraintLayout?) {
        // A view that already has a parent cannot be added to another, so it is detached first. If
        // it is already in this container nothing happens, and a null container just detaches it.
        val oldParent = mLayout.parent
        if (oldParent != container) {
            if (oldParent is ViewGroup) {
                oldParent.removeView(mLayout)
            }
            container?.addView(mLayout)
        }
    }

    /**
     * 移除
     */
    override fun removeFromContainer() {
        val oldParent = mLayout.parent
        if (oldParent is ViewGroup) {
            oldParent.removeView(mLayout)
        }
    }

    /**
     * 更改位置
     */
    fun onReceivedSetLayoutParams(layoutParams: ConstraintLayout.LayoutParams) {
        // requestLayout makes the new params take effect on the next layout pass.
        mLayout.layoutParams = layoutParams
        mLayout.requestLayout()
    }

    /**
     * 设置红方 蓝方文字
     */
    fun onReceivedSetRedAndBlueStyle(redStyle: String?, blueStyle: String?, textColor: Int) {
        // Only stores the values; they are read the next time the effect asks the delegate for
        // text.
        this.mRedStyle = redStyle
        this.mBlueStyle = blueStyle
        this.mTextColor = textColor
    }

    /**
     * 显示初始动画
     */
    fun onReceivedShowStartScenes(assetManager: AssetManager, fileName: String) {
        // Made visible before starting, because reset leaves the view GONE.
        mVeGuessSongPropertyStartScenesEffect.visibility = View.VISIBLE
        mVeGuessSongPropertyStartScenesEffect.start(assetManager, fileName)
    }
}
