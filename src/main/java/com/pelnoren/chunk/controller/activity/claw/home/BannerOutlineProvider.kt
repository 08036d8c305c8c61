package com.pelnoren.chunk.controller.activity.claw.home

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.pelnoren.party.R

/**
 * Outline of the home banner: all four corners rounded with a padding_normal radius.
 */
internal class BannerOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        val radius = view?.resources?.getDimensionPixelSize(R.dimen.padding_normal) ?: 0
        outline?.setRoundRect(0, 0, view?.width ?: 0, view?.height ?: 0, radius.toFloat())
    }
}
