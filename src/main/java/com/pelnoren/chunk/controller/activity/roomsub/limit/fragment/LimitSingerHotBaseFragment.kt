/*
 * Shows the list of hot singers and forwards taps to a host callback. The host calls setCallback,
 * then delivers results through onReceivedHotSingerSucceed or onReceivedHotSingerFailed. Both
 * switch the StateFrameLayout and pass false to showLoadIng. A retry sets state 1 again and asks
 * the host to reload through onSingerHotRetry. Tapping a row hands its LimitSingerEntity to
 * onAddSingerToLocal, and the search box opens LimitSearchActivity.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.roomsub.limit.call.LimitSingerViewPageAdapterCallback
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity
import com.pelnoren.chunk.controller.activity.roomsub.limit.search.LimitSearchActivity
import com.pelnoren.chunk.controller.adapter.roomsub.limit.singer.LimitSingerHotBaseFragmentAdapter
import com.pelnoren.party.R

import java.util.ArrayList

class LimitSingerHotBaseFragment : BaseFragment() {
    private var stateFrameLayout: StateFrameLayout? = null
    /**
     * Stays null until setCallback runs; every use is a safe call, so taps and results that come
     * earlier reach no host.
     */
    private var callback: LimitSingerViewPageAdapterCallback? = null
    private var mLimitSingerHotBaseFragmentAdapter: LimitSingerHotBaseFragmentAdapter? = null
    private var pullToRefreshListView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.limit_singer_selected_hot_layout, container, false)
        if (view != null) {
            initView(view)
        }
        return view
    }

    fun setCallback(call: LimitSingerViewPageAdapterCallback) {
        callback = call
    }

    private fun initView(view: View) {
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        pullToRefreshListView = view.findViewById<RecyclerView>(R.id.pullToRefreshListView)
        pullToRefreshListView?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // mOnBaseClickListener is a property initialised in the constructor, so it is already
            // set here even though it is declared further down.
            mLimitSingerHotBaseFragmentAdapter = LimitSingerHotBaseFragmentAdapter(mOnBaseClickListener)
            adapter = mLimitSingerHotBaseFragmentAdapter
        }
        view.findViewById<View>(R.id.search_layout).setOnClickListener(mOnBaseClickListener)
        // State 1 is shown until the host delivers a success or failure.
        stateFrameLayout?.setState(1)
        stateFrameLayout?.apply {
            resetOnRetryListener {
                setState(1)
                callback?.onSingerHotRetry()
            }
        }
    }



    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.search_layout -> startEnterActivity(Intent(v.context, LimitSearchActivity::class.java).apply {
                    putExtra("searchType", "singer")
                })
                R.id.item_content_view -> {
                    // Rows carry their entity in the view tag; a tap on a view with any other tag
                    // is ignored.
                    val info = v.tag
                    if (info is LimitSingerEntity) {
                        callback?.onAddSingerToLocal(info)
                    }
                }
            }
        }
    }

    fun onReceivedHotSingerSucceed(info: ArrayList<LimitSingerEntity>) {
        // An empty list sets state 4 and does not touch the adapter's earlier data; a non-empty
        // list sets state 3 and is handed to the adapter.
        if (info.size == 0) {
            stateFrameLayout?.setState(4)
        } else {
            stateFrameLayout?.setState(3)
            mLimitSingerHotBaseFragmentAdapter?.setData(info)
        }
        callback?.showLoadIng(false)
    }

    fun onReceivedHotSingerFailed() {
        callback?.showLoadIng(false)
        stateFrameLayout?.setState(2)
    }

    fun onRevertAddSingerToLocal() {
        // Passes the adapter's current row count to its notify method; nothing happens before the
        // view has been created.
        mLimitSingerHotBaseFragmentAdapter?.apply {
            this.notify(itemCount)
        }
    }

    fun getCount(): Int {
        // Returns 0 before onCreateView has built the adapter.
        if (mLimitSingerHotBaseFragmentAdapter != null) {
            return mLimitSingerHotBaseFragmentAdapter!!.itemCount
        }
        return 0
    }
}
