/*
 * A main-looper Handler that runs LoadMoreAdapter.processLoadMoreCheck for each msgLoadMoreCheck
 * message. It holds the adapter weakly, so a message handled after the adapter is collected does
 * nothing.
 */
package com.pelnoren.chunk.app.widget.recycler.refresh

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class LoadMoreAdapterHandler<VH : RecyclerView.ViewHolder>(adapter: LoadMoreAdapter<VH>) : Handler(Looper.getMainLooper()) {
    private val adapterReference = WeakReference(adapter)

    internal val msgLoadMoreCheck: Int = 1

    override fun handleMessage(msg: Message) {
        val adapter = adapterReference.get()
        adapter?.let {
            when (msg.what) {
                msgLoadMoreCheck -> it.processLoadMoreCheck()
            }
        }
    }
}
