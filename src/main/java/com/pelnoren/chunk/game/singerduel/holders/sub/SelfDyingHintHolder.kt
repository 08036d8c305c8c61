/*
 * Shows a pair of red-light images as a hint, with the right image mirrored so one asset covers
 * both sides. The container is held weakly. attach adds the root view to the container, taking it
 * from any other parent first, and does nothing if the view is already there or the container has
 * been collected. detach removes the root view from whatever parent it has.
 */
package com.pelnoren.chunk.game.singerduel.holders.sub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class SelfDyingHintHolder constructor(container: ViewGroup) {

    /**
     * Weak reference, so this holder does not keep the container alive.
     */
    private val _containerRef: WeakReference<ViewGroup> = WeakReference(container)


    private val _root: View = LayoutInflater.from(container.context).inflate(
        R.layout.part_singer_duel_dying_holder_self_dying_hint,
        container, false
    )

    private val singerDuelGameHolder_iv_selfDyingHintLeft: ImageView = _root.findViewById(R.id.singerDuelGameHolder_iv_selfDyingHintLeft)
    private val singerDuelGameHolder_iv_selfDyingHintRight: ImageView = _root.findViewById(R.id.singerDuelGameHolder_iv_selfDyingHintRight)



    init {
        // A 180-degree rotation around the Y axis mirrors the right image horizontally.
        singerDuelGameHolder_iv_selfDyingHintRight.rotationY = 180f

        SingerDuelConfig.Resources.displayImageResource("music_killers_room_top_red_light.webp", singerDuelGameHolder_iv_selfDyingHintLeft, hasLanguage = false)
        SingerDuelConfig.Resources.displayImageResource("music_killers_room_top_red_light.webp", singerDuelGameHolder_iv_selfDyingHintRight, hasLanguage = false)
    }

    fun attach() {
        _containerRef.get()?.let { container ->

            val rootParent = _root.parent

            // addView throws if the view already has a parent, so any other parent is removed
            // first. Re-attaching to the same container is skipped.
            if (rootParent != container) {
                (rootParent as? ViewGroup)?.removeView(_root)

                container.addView(_root)
            }
        }
    }

    /**
     * Does nothing when the root view has no parent, so it can be called repeatedly.
     */
    fun detach() {
        val rootParent = _root.parent

        (rootParent as? ViewGroup)?.removeView(_root)
    }


}
