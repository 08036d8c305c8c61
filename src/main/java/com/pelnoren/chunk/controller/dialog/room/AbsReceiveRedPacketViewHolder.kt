/*
 * Base for red packet receive views: subclasses draw an entity and its follow state into root,
 * then show grab success or failure; grabbing is allowed by default.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.view.View
import com.pelnoren.chunk.model.room.RedPacketEntity

abstract class AbsReceiveRedPacketViewHolder constructor(protected val root: View) {

    /**
     * 刷新UI
     */
    internal abstract fun refresh(redPacketEntity: RedPacketEntity, hasFollowed: Boolean)
    internal abstract fun refreshReceiveSucceed(kdNum: Long)
    internal abstract fun refreshReceiveFailedWithHint(id: Int)

    /**
     * 是否满足点击条件
     */
    internal open fun checkCanGrab() = true

    /**
     * 不满足点击条件时提示语
     */
    internal open fun provideCannotGrabReasonResId(): Int = 0

    internal fun hideAll() {
        // GONE hides root and also frees its layout space.
        root.visibility = View.GONE
    }
}
