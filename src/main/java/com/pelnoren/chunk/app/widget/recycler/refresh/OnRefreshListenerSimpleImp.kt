/*
 * A no-op OnRefreshListener, to be subclassed with only the callbacks that are needed.
 */
package com.pelnoren.chunk.app.widget.recycler.refresh

open class OnRefreshListenerSimpleImp : SwipeRefreshSmartMoreLayout.OnRefreshListener {

    override fun onRefresh() { }

    override fun onLoadMore() { }
}
