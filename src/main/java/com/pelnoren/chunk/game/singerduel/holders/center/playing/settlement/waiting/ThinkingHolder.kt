/*
 * Shows a looping "thinking" Lottie animation while a settlement card waits. onViewCreated must
 * run before onAttached. If it has not run, the view field is still null and onAttached shows
 * nothing.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.waiting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.AbsSingerDuelPlayingProcessCardSettlementHolder
import com.pelnoren.party.R

class ThinkingHolder(container: ViewGroup?) : AbsSingerDuelPlayingProcessCardSettlementHolder(container) {

    private var singerDuelPlayingHolder_fsav_thinking: FixedSizeAnimationView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // attachToRoot is false, so the inflated view is returned without being added to
        // container.
        return inflater.inflate(R.layout.part_singer_duel_playing_holder_thinking, container, false)
    }

    override fun onViewCreated(rootView: View) {
        singerDuelPlayingHolder_fsav_thinking = rootView.findViewById(R.id.singerDuelPlayingHolder_fsav_thinking)
    }

    override fun onAttached() {
        singerDuelPlayingHolder_fsav_thinking?.let {
            // Every attach reloads the configured resource, so a holder detached earlier shows the
            // animation again.
            SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_thinking_default", it)
            it.setLoop(true)
        }
    }

    override fun onDetached() {
        // Undoes the playback started in onAttached; a later onAttached displays it again from
        // scratch.
        singerDuelPlayingHolder_fsav_thinking?.clear()
    }

}
