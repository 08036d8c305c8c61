/*
 * Item holder for the edit list that shows an add icon, visible only in edit mode and only for
 * entries not already in favorites.
 */
package com.pelnoren.chunk.controller.adapter.room.compere.edit

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.party.R

class NormalItemHolder(
        view: View,
        itemAnimator: RecyclerView.ItemAnimator?,
        bgCorner: Float,
        bgsClickListener: View.OnClickListener,
        othersClickListener: View.OnClickListener) : AbsItemHolder(view, itemAnimator, bgCorner, bgsClickListener, othersClickListener) {

    override fun onEditStatusChanged(bgs: CompereBGSEntity, isEditing: Boolean) {
        if (isEditing) {
            // An entry already in favorites gets no add icon, so it is never offered for adding a
            // second time.
            itemCompereBGSEdit_iv_deleteOrAddIcon.visibility = if (bgs.isAddedToFavorites) View.GONE else View.VISIBLE
        } else {
            itemCompereBGSEdit_iv_deleteOrAddIcon.visibility = View.GONE
        }
    }

    override fun onFavoritesStatusChanged(bgs: CompereBGSEntity, isAddedToFavorites: Boolean) {
        // Outside edit mode the icon stays hidden, as onEditStatusChanged left it, whatever the
        // favorites status.
        if (bgs.isEditing) {
            itemCompereBGSEdit_iv_deleteOrAddIcon.visibility = if (isAddedToFavorites) View.GONE else View.VISIBLE
        }
    }

    init {
        itemCompereBGSEdit_iv_deleteOrAddIcon.setImageResource(R.drawable.host_acoustics_add)
    }
}
