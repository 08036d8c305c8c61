/*
 * Base fragment for a paged record list whose rows come from a subclass-supplied adapter.
 * Subclasses override requestData to issue the fetch and report back through onRequestSuccess or
 * onRequestFail with the same offset. Those handlers fill or extend the adapter and switch the
 * state layout between loading (1), failed (2), content (3) and empty (4). A first load is armed
 * by setRequestData or by state restore and runs on the next onResume. Pulling for more passes the
 * adapter's last offset time as the next offset.
 */
package com.pelnoren.chunk.controller.fragment.gift

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.adapter.users.gift.ConsumeRecordBaseAdapter
import com.pelnoren.party.R

open class ConsumeRecordBaseFragment<T> : BaseConsumeFragment(), IRefreshBindParent.IParentCallback {
    protected var mAdapter: ConsumeRecordBaseAdapter<T>? = null
    private var ptrListView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    /**
     * One-shot flag that is consumed in onResume, so the first page loads once rather than on
     * every resume.
     */
    private var requestData = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A page the pager restores after the activity is recreated was not built through
        // setRequestData and holds no rows, so it loads its first page as well.
        if (savedInstanceState != null) requestData = true
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (requestData) {
            requestData(0)
            // Cleared only after the call, so later resumes, such as returning from another
            // screen, do not reload the list.
            requestData = false
        }
        // state 1: loading
        showLoading(stateFrameLayout != null && stateFrameLayout!!.state == 1)
    }

    private fun initView() {
        ptrListView = findViewById(R.id.ptrListView) as RecyclerView?
        stateFrameLayout = findViewById(R.id.stateFrameLayout) as NestedStateFrameLayout?
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout) as SwipeRefreshSmartMoreLayout?
        swipeRefreshLayout?.setOnRefreshListener(object :
            SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onRefresh() {}
            override fun onLoadMore() {
                // Paging continues from the adapter's last offset time. With no adapter, 0 is
                // passed, which reloads from the start.
                requestData(if (mAdapter != null) mAdapter!!.getLastOffsetTime() else 0)
            }
        })
        ptrListView?.let {
            it.layoutManager = LinearLayoutManager(context)?.apply {
                orientation = RecyclerView.VERTICAL
            }
        }

        ptrListView?.let {
            // The default provideAdapter returns null, so mAdapter stays null and every adapter
            // call below is skipped.
            mAdapter = provideAdapter()
            it.adapter = mAdapter
        }

        stateFrameLayout?.setFailedPageClickedListener(object :
            NestedStateFrameLayout.StateClickedListener {
            // Retrying from the failed page always restarts at offset 0.
            override fun onClicked() = requestData(0)
        })

    }

    protected open fun initData() {}

    override fun onRefreshData() {}

    /**
     * The base version only prepares the UI. It re-enables load more before every request and
     * shows the loading indicator for a first page only.
     */
    protected open fun requestData(offset: Long) {
        swipeRefreshLayout?.canLoadMore = true
        if (offset == 0L) {
            // loading
            stateFrameLayout?.state = 1
        }
        showLoading(offset == 0L)
    }

    protected open fun onRequestSuccess(offset: Long, list: List<T>) {
        showLoading(false)
        // An offset of 0 or less replaces the rows, and a positive offset appends to them.
        if (offset <= 0) {
            mAdapter?.setData(list)
        } else {
            mAdapter?.addData(list)
        }

        if (mAdapter == null || mAdapter!!.isEmpty()) {
            // no data
            stateFrameLayout?.state = 4
            ptrListView?.let {
                it.visibility = View.GONE
            }
        } else {
            ptrListView?.let {
                it.visibility = View.VISIBLE
            }
            // content shown
            stateFrameLayout?.state = 3
        }
        swipeRefreshLayout?.loadFinish()
        // A page shorter than 20 rows is treated as the last one. For example, 12 rows turns load
        // more off until the next requestData turns it back on.
        if (list.size < 20) {
            swipeRefreshLayout?.canLoadMore = false
        }
    }

    protected open fun onRequestFail(errNo: Int, errMsg: String) {
        showLoading(false)
        // On either kind of error the failed page appears only when no rows exist. With rows
        // present, a base network error leaves the state layout as it was, while any other error
        // returns it to content.
        if (ErrorCodeConfig.hasBaseNetError(errNo)) {
            if (mAdapter == null || mAdapter!!.isEmpty()) {
                ptrListView?.let {
                    it.visibility = View.GONE
                }
                // failed
                stateFrameLayout?.state = 2
            }
        } else if (mAdapter == null || mAdapter!!.isEmpty()) {
            ptrListView?.let {
                it.visibility = View.GONE
            }
            stateFrameLayout?.state = 2
        } else {
            ptrListView?.let {
                it.visibility = View.VISIBLE
            }
            stateFrameLayout?.state = 3
        }
        swipeRefreshLayout?.loadFinish()
    }

    /**
     * Removes the row and falls back to the empty state when it was the last one.
     */
    protected fun onRequestDeleteSuccess(position: Int, strId: String) {
        mAdapter?.deleteData(position, strId)
        if (mAdapter == null || mAdapter!!.isEmpty()) {
            stateFrameLayout?.state = 4
            ptrListView?.let {
                it.visibility = View.GONE
            }
        } else {
            ptrListView?.let {
                it.visibility = View.VISIBLE
            }
            stateFrameLayout?.state = 3
        }
    }

    protected open fun provideAdapter(): ConsumeRecordBaseAdapter<T>? = null

    /**
     * Returns this so the call can be chained where the fragment is built.
     */
    fun setRequestData(): ConsumeRecordBaseFragment<T> {
        requestData = true
        return this
    }
}
