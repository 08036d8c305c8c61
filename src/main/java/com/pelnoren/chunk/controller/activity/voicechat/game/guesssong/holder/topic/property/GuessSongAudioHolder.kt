/*
 * Wraps one inflated MCVideoEffectView that plays an effect file from the app's assets, under the
 * GuessSongTopicHolder attach, detach and reset contract. A caller attaches it with addToContainer
 * and then calls onReceivedShowAudioVideoEffect to make it visible and start playback. reset hides
 * the view and cancels playback.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property

import android.content.res.AssetManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicHolder
import com.pelnoren.party.R
import com.mc.videokit.kit.widget.MCVideoEffectView

/**
 * @desc    显示音频支持格式的特效文件
 */

class GuessSongAudioHolder(
    inflater: LayoutInflater,
    parent: ConstraintLayout?,
) : GuessSongTopicHolder {

    private val mLayout: MCVideoEffectView =
        inflater.inflate(R.layout.holder_guess_song_property_audio_layout, parent, false) as MCVideoEffectView

    override fun reset() {
        mLayout.visibility = View.GONE
        mLayout.cancel()
    }

    override fun addToContainer(container: ConstraintLayout?) {
        // Adding it to the parent it already has does nothing. Otherwise it leaves any old parent
        // first, because a view can have only one parent, and is inserted at index 0, beneath
        // existing siblings.
        if (mLayout.parent != container) {
            (mLayout.parent as? ViewGroup)?.removeView(mLayout)
            container?.addView(mLayout, 0)
        }
    }

    override fun removeFromContainer() {
        (mLayout.parent as? ViewGroup)?.removeView(mLayout)
    }

    /**
     * 显示特效动画
     */
    fun onReceivedShowAudioVideoEffect(assetManager: AssetManager, fileName: String) {
        mLayout.visibility = View.VISIBLE
        mLayout.setLoopCount(-1)
        mLayout.start(assetManager, fileName)
    }
}
