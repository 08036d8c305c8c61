/*
 * Sends clicks on the play-card button, the tooth button and the shark view to the holder's
 * presenter, matching on the view id.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.view.View
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R

class PlayingClickListener(private val holder: SharkBitePlayingHolder) : OnBaseClickListener() {

    override fun onBaseClick(v: View?) {
        // A null view has no id to match, so the click is ignored.
        v ?: return

        when (v.id) {
            R.id.sharkBitePlayingHolder_tv_buttonPlayCard -> {
                // The guide is dismissed before the presenter handles the play-card press.
                holder.dismissGuide()

                holder.mPresenter.onPressPlayCardClick()
            }
            R.id.sharkBitePlayingHolder_tv_buttonTooth -> {
                // Any target-seat mask in the top area is detached before the tooth press reaches
                // the presenter.
                holder._topAreaHolder?.detachChooseTargetSeatMaskHolder()

                holder.mPresenter.onPressToothClick(true, false)
            }
            R.id.sharkBitePlayingHolder_v_playingShark -> {
                // Tapping the shark only bites while the tooth button is shown
                if (holder.sharkBitePlayingHolder_tv_buttonTooth?.visibility ?: View.GONE == View.VISIBLE) {
                    holder.mPresenter.onPressToothClick(true, true)
                }
            }
        }
    }

}
