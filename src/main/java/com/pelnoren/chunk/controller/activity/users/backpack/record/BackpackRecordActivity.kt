package com.pelnoren.chunk.controller.activity.users.backpack.record

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.users.backpack.adapter.BackpackRecordAdapter
import com.pelnoren.chunk.controller.activity.users.backpack.info.BackpackRecordInfo
import com.pelnoren.party.R

/**
 * 背包记录：宝箱、限时道具和房间留念的获得记录，按时间倒序，滑到底加载更早的。
 * A page is asked for by the createTime of the last loaded record; 0 asks for the newest.
 */
class BackpackRecordActivity : BaseMVPFrameActivity<BackpackRecordContract.BackpackRecordIPresenter, BackpackRecordContract.BackpackRecordIModel>(),
        BackpackRecordContract.BackpackRecordIView {

    private var stateFrameLayout: StateFrameLayout? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private val adapter = BackpackRecordAdapter()

    override fun providePresenter(): BackpackRecordContract.BackpackRecordIPresenter {
        return BackpackRecordPresenter()
    }

    override fun provideModel(): BackpackRecordContract.BackpackRecordIModel {
        return BackpackRecordModel()
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_backpack_record)
        findViewById<TopView>(R.id.topView)?.initCommonTop(R.string.backpack_record_title)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        stateFrameLayout?.resetOnRetryListener { requestFirstPage() }
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onRefresh() {
                mPresenter.requestData(this@BackpackRecordActivity, 0L)
            }

            override fun onLoadMore() {
                mPresenter.requestData(this@BackpackRecordActivity, adapter.getOffsetTime() ?: 0L)
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = adapter
    }

    /**
     * The presenter hears the model once the view is created, so the first page is asked for
     * after that.
     */
    override fun initData() {
        window.decorView.post { requestFirstPage() }
    }

    private fun requestFirstPage() {
        stateFrameLayout?.setState(1)
        mPresenter.requestData(this, 0L)
    }

    override fun onSuccess(dataList: ArrayList<BackpackRecordInfo>, offsetTime: Long) {
        swipeRefreshLayout?.loadFinish()
        if (offsetTime == 0L) {
            adapter.setNewData(ArrayList<BackpackRecordInfo>(dataList))
        } else {
            adapter.addData(dataList)
        }
        swipeRefreshLayout?.setCanLoadMore(dataList.isNotEmpty())
        stateFrameLayout?.setState(if (adapter.getDataSize() == 0) 4 else 3)
    }

    override fun onFailed(error: Int, message: String?) {
        swipeRefreshLayout?.loadFinish()
        if (adapter.getDataSize() == 0) {
            stateFrameLayout?.setState(2)
        }
    }
}
