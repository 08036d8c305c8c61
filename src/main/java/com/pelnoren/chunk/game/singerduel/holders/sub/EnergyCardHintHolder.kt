/*
 * Shows a heal title banner above an anchor view inside a ConstraintLayout. The container is held
 * through a WeakReference, so once it has been collected, attach only updates the text. attach
 * sets the text for healing oneself or a teammate. It then either moves the title into the
 * container at the given child index or, if the title is already there, only points its
 * constraints at the new anchor. detach takes the title out of whatever parent holds it.
 */
package com.pelnoren.chunk.game.singerduel.holders.sub

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class EnergyCardHintHolder(container: ConstraintLayout) {
	private val containerRef = WeakReference(container)
	private val titleView = LayoutInflater.from(container.context).inflate(R.layout.holder_singer_duel_energy_card_hint_title, container, false)
	private val tvTitle: TextView = titleView.findViewById(R.id.singerDuelEnergyCardHint_tv_title)

	init {
		// 背景
		SingerDuelConfig.Resources.displayViewBackground("music_killers_room_dying_banner_yellow.webp", tvTitle, false)
	}

	fun attach(anchorId: Int, index: Int, healSelf: Boolean) {
		// 文字
		tvTitle.setText(if (healSelf) R.string.singer_duel_heal_self else R.string.singer_duel_heal_teammate)
		// 挂载
		val layout = containerRef.get()
		// The parent check covers both the first attach and a title left in some other parent. A
		// title in another parent is removed first, because addView rejects a child that already
		// has a parent.
		if (titleView.parent != layout) {
			(titleView.parent as? ViewGroup)?.removeView(titleView)

			layout?.run {
				val titleLayoutParams = (titleView.layoutParams as? ConstraintLayout.LayoutParams) ?: ConstraintLayout.LayoutParams(
					ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
					ConstraintLayout.LayoutParams.MATCH_CONSTRAINT).also { titleView.layoutParams = it }
				// Clearing topToTop and setting bottomToTop to the anchor places the title
				// directly above the anchor, with its start and end aligned to the anchor.
				titleLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
				titleLayoutParams.bottomToTop = anchorId
				titleLayoutParams.startToStart = anchorId
				titleLayoutParams.endToEnd = anchorId

				addView(titleView, index)
			}
		} else if (layout != null) {
			val titleLayoutParams = (titleView.layoutParams as? ConstraintLayout.LayoutParams)
			titleLayoutParams?.topToTop = ConstraintLayout.LayoutParams.UNSET
			titleLayoutParams?.bottomToTop = anchorId
			titleLayoutParams?.startToStart = anchorId
			titleLayoutParams?.endToEnd = anchorId
			titleLayoutParams?.run { titleView.layoutParams = this }
		}
	}

	fun detach() {
		(titleView.parent as? ViewGroup)?.removeView(titleView)
	}
}
