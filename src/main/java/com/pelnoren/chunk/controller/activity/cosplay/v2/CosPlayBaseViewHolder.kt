package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * Base of the dress-up page's panels: inflates the layout a subclass names in layoutId() when it
 * is built, so subclass fields can look their views up in rootView.
 */
abstract class CosPlayBaseViewHolder(context: Context) {

    @get:JvmName("provideRootView")
    protected val rootView: View = LayoutInflater.from(context).inflate(layoutId(), null)

    abstract fun layoutId(): Int

    fun getRootView(): View = rootView

    /**
     * Scrolls the panel's list back to its first item; panels without a list do nothing.
     */
    open fun toTop() {}
}
