/*
 * Shows a line of lyrics as text in an inflated view that can be moved between ConstraintLayout
 * containers. onReceivedShowLyrics sets the text. reset only clears the text and neither hides nor
 * detaches the view.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicHolder
import com.pelnoren.party.R

/**
 * @desc    展示歌词道具
 */

class GuessSongLyricsHolder(
    inflater: LayoutInflater,
    parent: ConstraintLayout?,
) : GuessSongTopicHolder {

    private val mLayout: View =
        inflater.inflate(R.layout.holder_guess_song_property_lyrics_layout, parent, false)
    private val mTvGuessSongPropertyLyrics: BaseTextView =
        mLayout.findViewById(R.id.mTvGuessSongPropertyLyrics)

    override fun reset() {
        mTvGuessSongPropertyLyrics.text = null
    }

    override fun addToContainer(container: ConstraintLayout?) {
        // Re-adding it to its current parent is skipped. Otherwise it leaves its old parent and
        // goes in at index 0, under existing children.
        if (mLayout.parent != container) {
            (mLayout.parent as? ViewGroup)?.removeView(mLayout)
            container?.addView(mLayout, 0)
        }
    }

    override fun removeFromContainer() {
        (mLayout.parent as? ViewGroup)?.removeView(mLayout)
    }

    /**
     * 显示歌词
     */
    fun onReceivedShowLyrics(lyrics: String?) {
        mTvGuessSongPropertyLyrics.text = lyrics
    }
}
