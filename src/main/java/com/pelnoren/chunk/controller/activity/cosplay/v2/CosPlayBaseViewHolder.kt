package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.utils.DipPxConversion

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

    /**
     * Added to the panel's list when it is set up; the plain lists keep their items unspaced and
     * grid panels supply their own gaps.
     */
    open fun getDefaultItemDecoration(): RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {}

    private var flags = 0

    protected fun hasFlag(flag: Int): Boolean = flags and flag == flag

    protected fun addFlag(flag: Int) {
        flags = flags or flag
    }

    protected fun removeFlag(flag: Int) {
        flags = flags and flag.inv()
    }

    companion object {
        /**
         * Total horizontal gap in px shared out between the items of one grid row.
         */
        @JvmField
        val FRAME_PADDING: Int = DipPxConversion.dip2px(10f)
    }
}
