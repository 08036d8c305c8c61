/*
 * View holder for the title row of the record list. Whenever layout changes its bounds, it reports
 * the row's height (bottom minus top) to its adapter.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.view.View

import java.lang.ref.WeakReference

/**
 *
 *  鲨鱼咬人主页--历史记录栏--标题的holder
 *
 */
class SharkBiteHomeRecordTitleHolder(adapter: SharkBiteHomeRecordAdapter, itemView: View) : SharkBiteHomeRecordHolder(itemView) {

    /**
     * The reference is weak, so the holder never keeps the adapter alive. Once the adapter has
     * been collected, height reports simply stop.
     */
    private val _adapterRef: WeakReference<SharkBiteHomeRecordAdapter> = WeakReference(adapter)

    init {
        itemView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val height = bottom - top
            _adapterRef.get()?.processTitleHeightChanged(height)
        }
    }

}
