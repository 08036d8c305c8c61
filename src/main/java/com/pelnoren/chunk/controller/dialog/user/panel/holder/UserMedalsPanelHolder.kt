/*
 * Fills one list row with a user's golden-medal summary: a count text and up to five medal slots.
 * The constructor looks up the views once, and onBind is then called on every (re)bind. onBind
 * first hides all five slots and then shows one slot for each of the first five entries of
 * profilePage, in order. The one clickListener is attached to the row root and to every slot that
 * is shown.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity
import com.pelnoren.party.R

/**
 * The same clickListener instance serves the root and all visible slots, so a click on any of them
 * reaches one handler.
 */
class UserMedalsPanelHolder(itemView: View, val clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

    /**
     * The five slots are fixed: slot n displays profilePage[n-1], and entries past the fifth have
     * no slot.
     */
    private val userMedalsPanelHolder_wall1: MedalWallView
    private val userMedalsPanelHolder_wall2: MedalWallView
    private val userMedalsPanelHolder_wall3: MedalWallView
    private val userMedalsPanelHolder_wall4: MedalWallView
    private val userMedalsPanelHolder_wall5: MedalWallView
    private val userMedalsPanelHolder_count: BaseTextView
    private val userMedalsPanelHolder_root: View

    init {
        userMedalsPanelHolder_wall1 = itemView.findViewById(R.id.userMedalsPanelHolder_wall1)
        userMedalsPanelHolder_wall2 = itemView.findViewById(R.id.userMedalsPanelHolder_wall2)
        userMedalsPanelHolder_wall3 = itemView.findViewById(R.id.userMedalsPanelHolder_wall3)
        userMedalsPanelHolder_wall4 = itemView.findViewById(R.id.userMedalsPanelHolder_wall4)
        userMedalsPanelHolder_wall5 = itemView.findViewById(R.id.userMedalsPanelHolder_wall5)
        userMedalsPanelHolder_count = itemView.findViewById(R.id.userMedalsPanelHolder_count)
        userMedalsPanelHolder_root = itemView.findViewById(R.id.userMedalsPanelHolder_root)

    }

    /**
     * A null entity clears the count and hides every slot, then returns, so nothing from a
     * previous bind stays on screen.
     */
    fun onBind(goldenMedalPanelEntity: GoldenMedalPanelEntity?,showMedalWall:Boolean) {
        if (goldenMedalPanelEntity == null) {
            userMedalsPanelHolder_count.setText("")
            userMedalsPanelHolder_wall1.setVisibility(View.INVISIBLE)
            userMedalsPanelHolder_wall2.setVisibility(View.INVISIBLE)
            userMedalsPanelHolder_wall3.setVisibility(View.INVISIBLE)
            userMedalsPanelHolder_wall4.setVisibility(View.INVISIBLE)
            userMedalsPanelHolder_wall5.setVisibility(View.INVISIBLE)
            return
        }
        // With showMedalWall false the total is masked, so acquiredTotal 12 shows "**" instead of
        // "12". The slots below are still filled either way.
        userMedalsPanelHolder_count.setText(if (showMedalWall)  goldenMedalPanelEntity.acquiredTotal.toString() else "**")
        // All slots are hidden before any are shown because the holder is recycled. If the
        // previous bind showed five medals and this one has two, slots 3 to 5 stay hidden.
        userMedalsPanelHolder_wall1.setVisibility(View.INVISIBLE)
        userMedalsPanelHolder_wall2.setVisibility(View.INVISIBLE)
        userMedalsPanelHolder_wall3.setVisibility(View.INVISIBLE)
        userMedalsPanelHolder_wall4.setVisibility(View.INVISIBLE)
        userMedalsPanelHolder_wall5.setVisibility(View.INVISIBLE)
        userMedalsPanelHolder_root.setOnClickListener(clickListener)
        // A null profilePage leaves every slot hidden, but the count and the root click listener
        // are still set.
        goldenMedalPanelEntity.profilePage?.let {
            // The size checks add up: a list of size 3 passes the first three checks, filling
            // slots 1 to 3 with entries 0 to 2.
            if (it.size >= 1) {
                userMedalsPanelHolder_wall1.setLevel(it[0])
                userMedalsPanelHolder_wall1.setVisibility(View.VISIBLE)
                userMedalsPanelHolder_wall1.setOnClickListener(clickListener)
            }
            if (it.size >= 2) {
                userMedalsPanelHolder_wall2.setLevel(it[1])
                userMedalsPanelHolder_wall2.setVisibility(View.VISIBLE)
                userMedalsPanelHolder_wall2.setOnClickListener(clickListener)
            }
            if (it.size >= 3) {
                userMedalsPanelHolder_wall3.setLevel(it[2])
                userMedalsPanelHolder_wall3.setVisibility(View.VISIBLE)
                userMedalsPanelHolder_wall3.setOnClickListener(clickListener)

            }
            if (it.size >= 4) {
                userMedalsPanelHolder_wall4.setLevel(it[3])
                userMedalsPanelHolder_wall4.setVisibility(View.VISIBLE)
                userMedalsPanelHolder_wall4.setOnClickListener(clickListener)

            }
            if (it.size >= 5) {
                userMedalsPanelHolder_wall5.setLevel(it[4])
                userMedalsPanelHolder_wall5.setVisibility(View.VISIBLE)
                userMedalsPanelHolder_wall5.setOnClickListener(clickListener)

            }
        }
    }
}
