/*
 * Base for cosplay list holders whose state layout, content view and pull-to-refresh list are
 * looked up in rootView by ids that subclasses supply. The load callbacks set status, which maps
 * loading, success and failure onto the state layout and the content visibility. Construction
 * gives the list a vertical layout manager and the default decoration, routes the retry action to
 * onReload and turns a pull-up into onLoadMore.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView

abstract class CosPlayBaseListViewHolder<T>(context: Context) : CosPlayBaseViewHolder(context), BaseListViewHolder<T> {

    /**
     * Lookups are lazy and nullable, so an id missing from the layout leaves the property null and
     * every use below skips it.
     */
    protected val stateFrameLayout: StateFrameLayout? by lazy {
        rootView.findViewById<StateFrameLayout>(getStateFrameLayoutId())
    }

    protected val contentLayout: View? by lazy {
        rootView.findViewById<View>(getContentLayoutId())
    }

    /**
     * setLayout应该对应布局文件中的布局id
     */
    abstract fun getStateFrameLayoutId(): Int
    /**
     * setLayout应该对应布局文件中的布局id
     */
    abstract fun getContentLayoutId(): Int

    protected val layoutManager: LinearLayoutManager by lazy {
        initLayoutManager()
    }

    protected open fun initLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(rootView.context)
    }

    protected val refreshRecyclerView: PullToRefreshRecyclerView? by lazy {
        rootView.findViewById<PullToRefreshRecyclerView>(getPullToRefreshRecyclerViewId())
    }

    abstract fun getPullToRefreshRecyclerViewId(): Int

    fun setStatus(status: Int) { this.status = status }

    // 0: loading, 1: success, -1: failed
    @set:JvmName("setStatusProperty")
    var status: Int = 0
        set(value) {
            // Only 0, 1 and -1 change the views; any other value is stored without touching them.
            field = value
            if (value == 0) {
                stateFrameLayout?.setState(1)
                contentLayout?.visibility = View.GONE
            } else if (value == 1) {
                stateFrameLayout?.setState(3)
                contentLayout?.visibility = View.VISIBLE
            } else if (value == -1) {
                stateFrameLayout?.setState(2)
                contentLayout?.visibility = View.GONE
            }
        }

    init {
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        refreshRecyclerView.let{
            val mRecyclerView = it?.refreshableView
            mRecyclerView?.layoutManager = layoutManager
            mRecyclerView?.addItemDecoration(getDefaultItemDecoration())
        }
        stateFrameLayout?.resetOnRetryListener {
            onReload()
        }
        var mRecyclerView = refreshRecyclerView?.refreshableView
        refreshRecyclerView?.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
            // Pull-down is ignored.
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
                // The next page's offset is the adapter's current item count, for example 20 rows
                // gives onLoadMore(20), or 0 when no adapter is set.
                onLoadMore(mRecyclerView?.adapter?.itemCount?:0)
            }

        })
    }

    /**
     * A failed page only stops the refresh indicator; status and the pull mode stay as they were.
     */
    override fun onLoadMoreDataFailed(offset: Int, errMsg: String) {
        refreshRecyclerView?.onRefreshComplete()
    }

    override fun onLoadDataSuccess(data: T) {
        status = 1
    }

    override fun onLoadDataFailed(error: Int, errMsg: String?) {
        status = -1
    }

    override fun onLoadMoreDataSuccess(offset: Int, data: T, hasMore: Boolean) {
        refreshRecyclerView?.onRefreshComplete()
        // Pull-up stays on only while hasMore and canPullUp are both true; otherwise it is
        // disabled.
        refreshRecyclerView?.setMode(if (hasMore && canPullUp()) PullToRefreshBase.Mode.PULL_FROM_END else PullToRefreshBase.Mode.DISABLED)

    }


    /**
     * Reloading here only switches back to the loading view.
     */
    override fun onReload() {
        status = 0
    }

    override fun toTop() {
        layoutManager.scrollToPositionWithOffset(0,0)
    }
}
