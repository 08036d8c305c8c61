/*
 * Shows one red envelope's details as a paged list. initViews builds the screen, the presenter
 * requests the first page, and the adapter's load-more callback asks for further pages using the
 * adapter's own offset. Results come back through the IView methods. The pull flag set by the
 * presenter decides whether a page replaces the list (onRevertDetailsHead) or is appended to it
 * (onRevertDetailsAdd). Every success or failure stops the swipe spinner or calls
 * setLoadMoreCompleted, so neither stays active after a reply.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.details

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.RedEnvelopeDetailsAdapter
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeDetailsEntity
import com.pelnoren.party.R

class RedEnvelopeDetailsActivity : BaseMVPFrameActivity<RedEnvelopeDetailsContract.IPresenter, RedEnvelopeDetailsContract.IModel>(), RedEnvelopeDetailsContract.IView {

    private var state_frame_layout: StateFrameLayout? = null
    private var recycler_view: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    /**
     * Created in initViews; later calls use safe access, but the load-more wiring just below
     * relies on it having been set.
     */
    private var mAapter: RedEnvelopeDetailsAdapter? = null

    override fun providePresenter(): RedEnvelopeDetailsContract.IPresenter {
        return RedEnvelopeDetailsPresenter()
    }

    override fun provideModel(): RedEnvelopeDetailsContract.IModel {
        return RedEnvelopeDetailsModel()
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.red_envelope_details_layout)
        val titleView: TopView = findViewById(R.id.titleView)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        titleView.showBottomLine(false)
        titleView.initCommonTop(R.string.room_compere_red_record_details)
        state_frame_layout = findViewById(R.id.state_frame_layout)
        // On retry the layout goes back to state 1, the state used at start, and the first-page
        // load runs again, answered by onRevertDetailsHead or a non-pull failure.
        state_frame_layout?.apply {
            setState(1)
            resetOnRetryListener {
                setState(1)
                mPresenter.loadData()
            }
        }
        recycler_view = findViewById(R.id.recycler_view)
        mAapter = RedEnvelopeDetailsAdapter(this)
        // The adapter's getOffsetTime() becomes the request offset. The presenter sends this
        // request with pull = true, so the reply lands in onRevertDetailsAdd or in the pull branch
        // of onRevertDetailsFail.
        mAapter!!.setLoadMoreCallback {
            mAapter?.let { mPresenter.onRequestRefreshList(offsetTime = it.getOffsetTime()) }
        }
        recycler_view?.apply {
            layoutManager = LinearLayoutManager(this@RedEnvelopeDetailsActivity)
            adapter = mAapter
        }
    }

    override fun initData() {
    }

    /**
     * A failed load-more only calls setLoadMoreCompleted(true) and keeps the current rows. A
     * failed first load also switches the layout to state 2 and stops the spinner.
     */
    override fun onRevertDetailsFail(pull: Boolean) {
        if(pull){
            mAapter?.setLoadMoreCompleted(true)
        }else{
            state_frame_layout?.setState(2)
            swipeRefreshLayout?.isRefreshing = false
            mAapter?.setLoadMoreCompleted(true)
        }
    }

    override fun onRevertDetailsHead(info: RedEnvelopeDetailsEntity) {
        state_frame_layout?.setState(3)
        swipeRefreshLayout?.isRefreshing = false
        mAapter?.setLoadMoreCompleted(true)
        mAapter?.setData(info)
    }

    override fun onRevertDetailsAdd(info: RedEnvelopeDetailsEntity) {
        swipeRefreshLayout?.isRefreshing = false
        // Passes false only when the page's user list is null or empty; for example, a page with 0
        // entries gives setLoadMoreCompleted(false).
        mAapter?.setLoadMoreCompleted(!(info.envelopeDetailsUserEntities.isNullOrEmpty()))
        mAapter?.addData(info)
    }

    /**
     * Only the presenter's loadData calls this, so the spinner shows for first and retry loads but
     * not for load-more pages.
     */
    override fun showLoading() {
        swipeRefreshLayout?.isRefreshing = true
    }
}
