/*
 * Shows a room's red envelope records in a paged RecyclerView, as the view half of the list's
 * presenter and model. initViews shows the refresh spinner and sets the state layout to 1. The
 * first page is then requested by the presenter. Each result callback below either replaces or
 * appends the adapter's rows. Callbacks for the first page also set the state layout. Every
 * callback ends in onRefreshComplete, which hides the spinner. Load-more from the adapter and
 * retry from the state layout both go back through the presenter. The pull-to-refresh gesture
 * stays disabled the whole time.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.list

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.RedEnvelopeListAdapter
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeListEntity
import com.pelnoren.party.R

/**
 * 记录列表
 */
class RedEnvelopeListActivity : BaseMVPFrameActivity<RedEnvelopeListContract.IPresenter, RedEnvelopeListContract.IModel>(), RedEnvelopeListContract.IView {

    /**
     * The presenter returned here also serves as the model's Subscriber, so request results reach
     * this view through it.
     */
    override fun providePresenter(): RedEnvelopeListContract.IPresenter {
        return RedEnvelopeListPresenter()
    }

    override fun provideModel(): RedEnvelopeListContract.IModel {
        return RedEnvelopeListModel()
    }

    /**
     * Every findViewById here depends on setContentView having run first. The callbacks created
     * below read the fields only when they fire, not when they are created.
     */
    override fun initViews() {

        StatusBarUtil.setStatusBarMode(this@RedEnvelopeListActivity, R.color.white)

        setContentView(R.layout.red_envelope_list_layout)

        val titleView = findViewById<TopView>(R.id.titleView)
        titleView.showBottomLine(false)
        titleView.initCommonTop(R.string.room_compere_red_envelope_record)

        //-----
        ptr_recycler_view = findViewById(R.id.ptr_recycler_view)

        val context = this@RedEnvelopeListActivity

        m_red_envelope_list_adapter = RedEnvelopeListAdapter(context)
        // Load-more asks the presenter for the next page, keyed by the adapter's offset time. The
        // answer comes back through onRevertRefreshListAddSuccess, which appends, or
        // onRevertRefreshListPullEmp, which keeps the rows.
        m_red_envelope_list_adapter?.setLoadMoreCallback(object: LoadMoreAdapter.LoadMoreAdapterCallback {
            override fun onLoadMore() {
                m_red_envelope_list_adapter?.let {
                    val offsetTime = it.getOffsetTime()
                    swipeRefreshSmartMoreLayout?.apply {
                        isRefreshing = true
                        isRefreshing = false
                    }
                    mPresenter.onRequestRefreshList(offsetTime)
                }
            }
        })

        ptr_recycler_view?.let {
            val manager = LinearLayoutManager(context)
            manager.orientation = LinearLayoutManager.VERTICAL
            it.layoutManager = manager
            it.adapter = m_red_envelope_list_adapter
        }
        state_frame_layout = findViewById(R.id.state_frame_layout)
        state_frame_layout?.let {
            it.state = 1
            it.resetOnRetryListener {
                it.state = 1
                // Retry sends a new first-page request only when the adapter holds no rows.
                // Otherwise it just sets state 1 and no request is made.
                if (m_red_envelope_list_adapter?.itemCount == 0) {
                    swipeRefreshSmartMoreLayout?.apply {
                        isRefreshing = true
                        setCanRefresh(false)
                    }
                    mPresenter.retryListener()
                }
            }
        }

        // This lookup comes after the two callbacks that use the field. They see the assigned
        // value because they only run later.
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        swipeRefreshSmartMoreLayout?.apply {
            // This shows the spinner for the first load that the presenter starts, with the pull
            // gesture disabled. onRefreshComplete hides it again.
            isRefreshing = true
            setCanRefresh(false)
        }
    }

    override fun initData() {
    }

    private var ptr_recycler_view: RecyclerView? = null
    private var m_red_envelope_list_adapter: RedEnvelopeListAdapter? = null

    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var state_frame_layout: StateFrameLayout? = null

    /**
     * The first-page outcomes set the state layout: empty gives 4, success gives 3 and failure
     * gives 2. The load-more outcomes below leave the state unchanged.
     */
    override fun onRevertRefreshListEmp() {
        state_frame_layout?.state = 4
        onRefreshComplete()
    }

    override fun onRevertRefreshListSuccess(info: ArrayList<RedEnvelopeListEntity>) {
        // setData replaces the list with the first page, unlike addData, which appends a load-more
        // page.
        m_red_envelope_list_adapter?.setData(info)
        state_frame_layout?.state = 3
        onRefreshComplete()
    }

    override fun onRevertRefreshListFail() {
        state_frame_layout?.state = 2
        onRefreshComplete()
    }

    /**
     * A load-more that returned no rows keeps the current list and only stops the spinner.
     */
    override fun onRevertRefreshListPullEmp() {
        onRefreshComplete()
    }

    override fun onRevertRefreshListAddSuccess(info: ArrayList<RedEnvelopeListEntity>) {
        m_red_envelope_list_adapter?.addData(info)
        onRefreshComplete()
    }

    /**
     * This is called by every result callback and also by the presenter after any failure. It must
     * therefore stay harmless when called more than once.
     */
    override fun onRefreshComplete() {
        swipeRefreshSmartMoreLayout?.apply {
            isRefreshing = false
            setCanRefresh(false)
        }
    }
}
