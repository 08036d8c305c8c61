/*
 * Shows a family room's left and right SVGA effects in a list row, loading both animations
 * asynchronously through FamilyRoomCardManager's load manager. bind stores the requested effect id
 * as the tag of leftEffect. Every load callback checks that tag through isCurrentEffect before
 * touching the views, so a recycled holder ignores results meant for an earlier row.
 */
package com.pelnoren.chunk.controller.adapter.voicechat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.model.family.room.RoomFamilyEntity
import com.pelnoren.chunk.model.room.card.FamilyRoomCardLoadInfo
import com.pelnoren.chunk.model.room.card.FamilyRoomCardManager
import com.pelnoren.chunk.model.room.card.ILoadRoomCardEntityListener
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGAImageView

/**
 * 家族房间特效
 */
class RoomCardFamilyEffectHolder(itemView: View, private val radius: Int = 0) : RecyclerView.ViewHolder(itemView) {
    private val leftEffect = itemView.findViewById<SVGAImageView>(R.id.leftEffect)
    private val rightEffect = itemView.findViewById<SVGAImageView>(R.id.rightEffect)

    init {
        ViewHelper.setViewOutline(leftEffect, radius, 1)
        ViewHelper.setViewOutline(rightEffect, radius, 3)
    }

    fun bind(info: RoomFamilyEntity?) {
        // Both views are shown while the load runs; the callbacks later hide a side that fails or
        // has no animation.
        leftEffect.visibility = if (info != null) View.VISIBLE else View.GONE
        rightEffect.visibility = if (info != null) View.VISIBLE else View.GONE
        if (info == null) {
            // Clearing the tag makes isCurrentEffect return false, so a load still pending for the
            // previous entity is dropped.
            leftEffect.tag = null
            return
        }

        val id = info.effectId
        leftEffect.tag = id

        FamilyRoomCardManager.getLoadManager().getRoomCardPriorityCacheRes(itemView.context, id, object : ILoadRoomCardEntityListener {
            override fun onLoadFailed(effect: Int) {
                if (isCurrentEffect(effect)) {
                    rightEffect.visibility = View.GONE
                    leftEffect.visibility = View.GONE
                }
            }

            override fun onLoadComplete(info: FamilyRoomCardLoadInfo) {
                if (isCurrentEffect(info.effect)) {
                    if (info.leftVideoItem != null) {
                        leftEffect.visibility = View.VISIBLE
                        leftEffect.setVideoItem(info.leftVideoItem)
                        // In SVGAImageView, a loops value of 0 repeats the animation without end.
                        leftEffect.loops = 0
                        leftEffect.startAnimation()
                    } else {
                        leftEffect.visibility = View.GONE
                    }

                    if (info.rightVideoItem != null) {
                        rightEffect.visibility = View.VISIBLE
                        rightEffect.setVideoItem(info.rightVideoItem)
                        rightEffect.loops = 0
                        rightEffect.startAnimation()
                    } else {
                        rightEffect.visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun isCurrentEffect(effect: Int): Boolean {
        // Only an Int tag can match, and the null tag left by bind(null) yields false. Example: a
        // tag of 12 with a callback for effect 9 means the holder was rebound, so that result is
        // ignored.
        val tagId = leftEffect.tag
        return if (tagId is Int) {
            tagId == effect
        } else false
    }
}
