/*
 * Waits for the first layout pass that gives the recycler view a positive height, then unregisters
 * itself. It sets the fragment's mOperateUserRecyclerView minimum height to that height minus
 * 15dp. The list is hidden when mOwnerUserId equals mUserId, unless mType is 4, 5 or 6.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.view.View
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.utils.DipPxConversion

internal class RecyclerGlobalLayoutListener(
        private val recyclerView: RecyclerView,
        private val fragment: OperateUserDialogFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        recyclerView.apply {
            // At height 0 the list has not been laid out yet, so the listener stays registered and
            // checks again on the next pass.
            if (height > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this@RecyclerGlobalLayoutListener)
                fragment.mOperateUserRecyclerView?.minimumHeight = height - DipPxConversion.dip2px(15f)
                //用户自己不能进行的操作
                visibility = if (fragment.mOwnerUserId == fragment.mUserId) {
                    if (fragment.mType != 4
                            && fragment.mType != 5
                            && fragment.mType != 6) View.GONE else View.VISIBLE
                } else View.VISIBLE
            }
        }
    }
}
