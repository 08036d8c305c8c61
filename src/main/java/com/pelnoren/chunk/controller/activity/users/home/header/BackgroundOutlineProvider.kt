package com.pelnoren.chunk.controller.activity.users.home.header

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.pelnoren.party.R

/**
 * Outline of the header background image: the top corners are rounded with a padding_normal
 * radius and the bottom edge stays square.
 */
internal class BackgroundOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        val radius = view?.resources?.getDimensionPixelSize(R.dimen.padding_normal) ?: 0
        // The rect runs one radius past the bottom, so only the top two corners show rounded.
        outline?.setRoundRect(0, 0, view?.width ?: 0, (view?.height ?: 0) + radius, radius.toFloat())
    }
}
