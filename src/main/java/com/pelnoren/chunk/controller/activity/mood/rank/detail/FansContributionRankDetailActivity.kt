/*
 * Shows a four-column grid of gift contributions fetched for one feed and user, with
 * pull-to-refresh, a retry page and a top bar. The presenter starts the first load on resume by
 * calling showAutoRefreshLoading. That method turns on the refresh indicator and asks the
 * presenter to request data. Results come back through onReceivedRankDetailDataSuccess or
 * onReceivedRankDetailDataFail. The companion launcher passes the feed and user ids as intent
 * extras, which the presenter reads.
 */
package com.pelnoren.chunk.controller.activity.mood.rank.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.OnRefreshListenerSimpleImp
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.adapter.mood.rank.FansContributionRankDetailAdapter
import com.pelnoren.chunk.model.mood.contribution.MoodContributionDetailEntity
import com.pelnoren.party.R

class FansContributionRankDetailActivity :BaseMVPFrameActivity<FansContributionRankDetailContract.IRankDetailPresenter,FansContributionRankDetailContract.IRankDetailModel>(),FansContributionRankDetailContract.IRankDetailView {

    private var topView : TopView? = null
    private var stateFrameLayout:NestedStateFrameLayout? = null
    private var swipeRefreshSmartMoreLayout:SwipeRefreshSmartMoreLayout? = null
    private var rankRecyclerView:RecyclerView? = null

    /**
     * Created lazily on first use, which is in initViews when the recycler view gets its adapter;
     * the success and failure callbacks then read that same instance.
     */
    private val mRankAdapter by lazy {
        FansContributionRankDetailAdapter()
    }

    override fun providePresenter(): FansContributionRankDetailContract.IRankDetailPresenter {
        return FansContributionRankDetailPresenter()
    }

    override fun provideModel(): FansContributionRankDetailContract.IRankDetailModel {
       return FansContributionRankDetailModel()
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        // The layout must be set before the findViewById calls below, or they would find no views.
        this.setContentView(R.layout.activity_fun_contribution_rank_detail)

        this.swipeRefreshSmartMoreLayout = findViewById<SwipeRefreshSmartMoreLayout>(R.id.swipeRefreshSmartMoreLayout).apply {
            // A pull gesture asks the presenter directly, without going through
            // showAutoRefreshLoading, since the gesture itself already shows the refresh layout.
            this.setOnRefreshListener(object :OnRefreshListenerSimpleImp(){
                override fun onRefresh() {
                    mPresenter?.requestRankDetailData();
                }
            })
        }

        this.stateFrameLayout = findViewById<NestedStateFrameLayout>(R.id.stateFrameLayout).apply {
            this.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
                override fun onClicked() {
                    // Retrying from the failed page sets state 1 on the state layout, then reloads
                    // through the same path as the first load.
                    this@apply.setState(1)
                    showAutoRefreshLoading()
                }
            })
        }

        this.topView = findViewById<TopView>(R.id.topView).apply {
            this.initCommonTop(R.string.fans_contribution_rank_send_gift_detail)
            this.showBottomLine(false)
        }

        this.rankRecyclerView = findViewById<RecyclerView>(R.id.rankRecyclerView).apply {
            this.layoutManager = GridLayoutManager(this.context,4)
            this.adapter = mRankAdapter
        }
    }

    override fun initData() {
    }

    override fun showAutoRefreshLoading() {
        swipeRefreshSmartMoreLayout?.let {
            it.setRefreshing(true)
        }
        mPresenter?.requestRankDetailData()
    }

    override fun onReceivedRankDetailDataSuccess(list: List<MoodContributionDetailEntity>?, offset: Int) {
        // Offset 0 replaces the adapter contents; any other offset appends and needs a non-null
        // list. The presenter here always passes 0, so each response replaces the whole grid.
        if (offset == 0) {
            mRankAdapter.setData(list)
        } else {
            mRankAdapter.addData(list!!)
        }
        stateFrameLayout?.setState(3)
        swipeRefreshSmartMoreLayout?.loadFinish()
    }

    override fun onReceivedRankDetailDataFail(errno: Int, errMsg: String?) {
        // State 2 is set only when ErrorCodeConfig counts the error as a base network error and
        // the adapter is empty. With items on screen, or for other errors, the grid stays and a
        // non-empty message is toasted instead. Example: a network error on the first load with an
        // empty adapter sets state 2 and shows no toast.
        if (ErrorCodeConfig.hasBaseNetError(errno) && mRankAdapter.itemCount == 0) {
            stateFrameLayout!!.setState(2)
        } else {
            if (!TextUtils.isEmpty(errMsg)) {
                ToastUtils.showText(errMsg)
            }
        }
        // Both outcomes end with loadFinish, so the refresh layout is finished whichever way the
        // request ends.
        swipeRefreshSmartMoreLayout?.loadFinish()
    }

    companion object {
        @JvmStatic
        fun openFansContributionRankDetailActivity(activity:Activity, feedId:String?, userId:String?){
            val intent = Intent(activity,FansContributionRankDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("mood_id",feedId)
            bundle.putString("userId",userId)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }
}
