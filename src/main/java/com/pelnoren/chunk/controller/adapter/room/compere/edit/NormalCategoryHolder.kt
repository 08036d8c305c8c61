/*
 * Category header holder for the edit list. It shows the category name and subscribes to the
 * category's edit state, so the hint text is visible only while editing.
 */
package com.pelnoren.chunk.controller.adapter.room.compere.edit

import android.view.View
import android.widget.TextView
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity
import com.pelnoren.party.R

class NormalCategoryHolder : AbsCategoryHolder, CompereBGSCategoryEntity.CompereBGSCategoryBinder {
    private val itemCompereBGSEdit_tv_categoryName: TextView
    private val itemCompereBGSEdit_tv_categoryHint: TextView
    private var subscription: DataBindingSubscription? = null

    constructor(view: View) : super(view) {
        itemCompereBGSEdit_tv_categoryName = view.findViewById(R.id.itemCompereBGSEdit_tv_categoryName)
        itemCompereBGSEdit_tv_categoryHint = view.findViewById(R.id.itemCompereBGSEdit_tv_categoryHint)
    }

    override fun bind(position: Int, category: CompereBGSCategoryEntity) {
        // Unbinds the previous category's subscription before subscribing again, so a recycled
        // holder reacts only to its current category.
        if (subscription != null) {
            subscription!!.unbind()
        }
        subscription = category.bind(CompereBGSCategoryEntity.TYPE_EDIT_STATE, this, true)
        itemCompereBGSEdit_tv_categoryName.text = LangManager.instance().findValidText(category.name)
    }

    /**
     * Called through the edit-state subscription; GONE rather than INVISIBLE, so the hint takes no
     * space outside edit mode.
     */
    override fun onEditStatusChanged(category: CompereBGSCategoryEntity, isEditing: Boolean) {
        itemCompereBGSEdit_tv_categoryHint.visibility = if (isEditing) View.VISIBLE else View.GONE
    }
}
