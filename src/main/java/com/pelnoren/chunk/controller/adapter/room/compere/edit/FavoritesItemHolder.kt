/*
 * Item holder for the edit list that shows a delete icon only in edit mode and turns a held touch
 * into an ItemTouchHelper drag. A touch down records its position and posts a delayed message to a
 * main-looper handler. When that message fires, startDrag begins a drag, but only while edit mode
 * is on. Up and cancel both drop the pending message, clear the drag flag and return whether a
 * drag had been active.
 */
package com.pelnoren.chunk.controller.adapter.room.compere.edit

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class FavoritesItemHolder(
        view: View,
        itemAnimator: RecyclerView.ItemAnimator?,
        bgCorner: Float,
        touchHelper: ItemTouchHelper,
        bgsClickListener: View.OnClickListener,
        othersClickListener: View.OnClickListener) : AbsItemHolder(view, itemAnimator, bgCorner, bgsClickListener, othersClickListener) {

    private val touchHelper: ItemTouchHelper
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * Set only by startDrag and cleared on every up or cancel; the touch-up methods return its
     * value from before clearing.
     */
    private var isDragging = false
    /**
     * Mirrors the last edit status so a delayed long press can check it when it fires.
     */
    private var isEditing = false

    init {
        this.touchHelper = touchHelper
        // The icon always shows the delete image here; onEditStatusChanged only switches its
        // visibility.
        itemCompereBGSEdit_iv_deleteOrAddIcon.setImageResource(R.drawable.host_acoustics_delete)
    }

    override fun onEditStatusChanged(bgs: CompereBGSEntity, isEditing: Boolean) {
        this.isEditing = isEditing
        if (isEditing) {
            itemCompereBGSEdit_iv_deleteOrAddIcon.visibility = View.VISIBLE
        } else {
            itemCompereBGSEdit_iv_deleteOrAddIcon.visibility = View.GONE
        }
    }

    /**
     * Favorites status does not change this holder's icon.
     */
    override fun onFavoritesStatusChanged(bgs: CompereBGSEntity, isAddedToFavorites: Boolean) {}
    protected override fun processTouchDown(e: MotionEvent) {
        isDragging = false
        touchDownX = e.x
        touchDownY = e.y
        // LongPressHandler ignores the message code and calls startDrag for any message, once the
        // system long-press timeout has passed.
        mLongPressHandler.sendEmptyMessageDelayed(-1, _longPressTimeout)
    }

    protected override fun processTouchMove(e: MotionEvent) {
        if (!isDragging && Math.abs(e.x - touchDownX) > _longPressRange
                || Math.abs(e.y - touchDownY) > _longPressRange) {
            mLongPressHandler.removeCallbacksAndMessages(null)
        }
    }

    protected override fun processTouchUp(e: MotionEvent): Boolean {
        // Reads the flag before clearing it so the result reflects this gesture; removing the
        // pending message stops a long press from starting a drag after the finger lifts.
        val isDraggingTmp = isDragging
        isDragging = false
        mLongPressHandler.removeCallbacksAndMessages(null)
        return isDraggingTmp
    }

    protected override fun processTouchCancelOrOutside(e: MotionEvent): Boolean {
        val isDraggingTmp = isDragging
        isDragging = false
        mLongPressHandler.removeCallbacksAndMessages(null)
        return isDraggingTmp
    }

    /**
     * Runs on the main thread from LongPressHandler; outside edit mode a long press does nothing.
     */
    fun startDrag() {
        if (isEditing) {
            isDragging = true
            touchHelper.startDrag(this)
        }
    }

    /**
     * Starts dragging once a touch has been held for the long-press timeout.
     */
    private val mLongPressHandler = LongPressHandler(this)

    /**
     * Holds the holder through a WeakReference so a pending delayed message does not keep it
     * reachable; if the holder has been collected, the message is dropped.
     */
    class LongPressHandler(holder: FavoritesItemHolder) : Handler(Looper.getMainLooper()) {
        private val mHolderReference: WeakReference<FavoritesItemHolder>

        override fun handleMessage(msg: Message) {
            val holder = mHolderReference.get()
            holder?.startDrag()
        }

        init {
            mHolderReference = WeakReference<FavoritesItemHolder>(holder)
        }
    }

    /**
     * System long-press delay in milliseconds, used as the delay before the drag message fires.
     */
    private val _longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()

    /**
     * Movement threshold in pixels, measured from the touch-down point.
     */
    private val _longPressRange: Int = 20

}
