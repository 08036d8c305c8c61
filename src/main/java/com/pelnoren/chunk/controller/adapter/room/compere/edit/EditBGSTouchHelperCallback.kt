/*
 * Drag-to-reorder callback for the edit grid. Dragging in all four directions is allowed only in
 * edit mode; swiping is disabled and a drag starts on long press. Items may be dropped only
 * between FavoritesItemHolder views, and moves are handed to the adapter's onItemMoved. A
 * picked-up holder scales to 1.1 over 50 ms. On release, clearView scales it back over 100 ms,
 * chaining after the scale-up if that is still running, and then asks the adapter to rebind it.
 */
package com.pelnoren.chunk.controller.adapter.room.compere.edit

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

/**
 * 主播间主播房间背景选择我偏爱的拖动排序 ItemTouchHelperCallback
 */
class EditBGSTouchHelperCallback
constructor(adapter: RoomCompereEditBGSAdapter)
    : ItemTouchHelper.Callback() {
    // Drag flags for all four directions and no swipe flags, built once and reused.
    private val mMovementFlag: Int = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    private val mAdapterReference = WeakReference(adapter)

    private var scaleInAnimator: ObjectAnimator? = null
    private var scaleOutAnimator: ObjectAnimator? = null

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Returns 0 when not in edit mode or when the adapter is gone, which stops the drag from
        // starting.
        return mAdapterReference.get()?.isEditMode?.takeIf { it }?.run { mMovementFlag } ?: 0
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // do nothing
    }

    override fun canDropOver(recyclerView: RecyclerView,
                             current: RecyclerView.ViewHolder,
                             target: RecyclerView.ViewHolder): Boolean {
        // Outside edit mode, or with the adapter gone, no drop target is accepted.
        return mAdapterReference.get()?.isEditMode?.takeIf { it }
            ?.run { current is FavoritesItemHolder && target is FavoritesItemHolder }
            ?: false
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The adapter decides whether the move took place; false leaves the list unchanged.
        return mAdapterReference.get()?.run { onItemMoved(recyclerView, viewHolder, target) } ?: false
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (viewHolder != null && viewHolder is FavoritesItemHolder && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            ObjectAnimator.ofPropertyValuesHolder(
                viewHolder.itemView,
                PropertyValuesHolder.ofFloat("scaleX", 1F, 1.1F),
                PropertyValuesHolder.ofFloat("scaleY", 1F, 1.1F)
            ).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeAllListeners()
                        // If clearView queued a scale-down while this ran, start it now.
                        if (animation == scaleInAnimator) {
                            scaleInAnimator = null
                            scaleOutAnimator?.run { start() }
                        }
                    }
                })
                duration = 50
                interpolator = LinearInterpolator()
                scaleInAnimator = this
                start()
            }

        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is FavoritesItemHolder) ObjectAnimator.ofPropertyValuesHolder(
            viewHolder.itemView,
            PropertyValuesHolder.ofFloat("scaleX", 1.1F, 1F),
            PropertyValuesHolder.ofFloat("scaleY", 1.1F, 1F)
        ).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeAllListeners()
                    if (animation == scaleOutAnimator) {
                        scaleOutAnimator = null
                    }
                }
            })
            duration = 100
            interpolator = DecelerateInterpolator()
            // Stored so a scale-up that is still running can start it when it ends.
            scaleOutAnimator = this
            // otherwise started when the scale-in animation ends
            if (scaleInAnimator == null) {
                start()
            }
        }

        if (viewHolder is FavoritesItemHolder) {
            mAdapterReference.get()?.apply {
                // Rebinding restores the tile after the drag. The position must be within the item
                // count, and the call is skipped while the RecyclerView computes layout, since
                // notifying then throws.
                if (viewHolder.mHolderPosition >= 0 && viewHolder.mHolderPosition < itemCount && !recyclerView.isComputingLayout()) {
                    notifyItemChanged(viewHolder.mHolderPosition)
                }
            }
        }
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }
}
