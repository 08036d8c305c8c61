package com.pelnoren.chunk.controller.activity.mood.rank

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.recycler.refresh.OnRefreshListenerSimpleImp
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.adapter.mood.rank.FansContributionRankAdapter
import com.pelnoren.chunk.model.mood.contribution.MoodContributionEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * The fans who sent gifts to one mood, ranked by what they gave, with the viewer's own place
 * below the list. Paging follows the cursor the server returns.
 */
class FansContributionRankActivity : BaseMVPFrameActivity<FansContributionRankContract.IRankMoodPresenter, FansContributionRankContract.IRankModel>(),
    FansContributionRankContract.IRankView {

    private var topView: TopView? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var rankRecyclerView: RecyclerView? = null
    private var fansContributionRank_tv_myRanking: TextView? = null
    private var fansContributionRank_tv_myPrice: TextView? = null

    private val mRankAdapter by lazy {
        FansContributionRankAdapter().apply {
            setListener(object : FansContributionRankAdapter.IFansContributionListener {
                override fun toFansContributionDetail(userId: String) {
                    mPresenter.toFansContributionDetail(userId)
                }

                override fun onOpenUserPanel(userEntity: BaseUserEntity) {
                    mPresenter.onOpenUserPanel(userEntity)
                }
            })
            setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
                override fun onLoadMore() {
                    mPresenter.requestRankData(mPresenter.onProvideOffset())
                }
            })
        }
    }

    override fun providePresenter(): FansContributionRankContract.IRankMoodPresenter = FansContributionRankPresenter()

    override fun provideModel(): FansContributionRankContract.IRankModel = FansContributionRankModel()

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_fans_contribution_rank)

        topView = findViewById<TopView>(R.id.topView)?.apply {
            initCommonTop(R.string.fans_contribution_rank_title)
            showBottomLine(false)
            setRightTextViewText(R.string.fans_contribution_rank_desc_title)
            rightTextView?.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    mPresenter.onOpenRankDesc()
                }
            })
        }

        swipeRefreshSmartMoreLayout = findViewById<SwipeRefreshSmartMoreLayout>(R.id.swipeRefreshSmartMoreLayout)?.apply {
            setOnRefreshListener(object : OnRefreshListenerSimpleImp() {
                override fun onRefresh() {
                    mPresenter.requestRankData(null)
                }
            })
        }

        stateFrameLayout = findViewById<NestedStateFrameLayout>(R.id.stateFrameLayout)?.apply {
            failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    this@apply.setState(1)
                    showAutoRefreshLoading()
                }
            }
        }

        rankRecyclerView = findViewById<RecyclerView>(R.id.rankRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mRankAdapter
        }

        fansContributionRank_tv_myRanking = findViewById(R.id.fansContributionRank_tv_myRanking)
        fansContributionRank_tv_myPrice = findViewById(R.id.fansContributionRank_tv_myPrice)
    }

    override fun initData() {
    }

    override fun showAutoRefreshLoading() {
        swipeRefreshSmartMoreLayout?.setRefreshing(true)
        mPresenter.requestRankData(null)
    }

    /**
     * A null offset is a first page: it replaces the list and refreshes the viewer's own place.
     */
    override fun onReceivedRankDataSuccess(entity: MoodContributionEntity, offset: String?) {
        if (offset == null) {
            mRankAdapter.setData(entity.users)
            entity.me?.let { me ->
                fansContributionRank_tv_myRanking?.text = me.ranking.orEmpty()
                fansContributionRank_tv_myPrice?.text = getString(
                    R.string.fans_contribution_rank_gift_value,
                    NumberUtil.formatNumber(this, (me.price ?: 0).toLong())
                )
            }
        } else {
            entity.users?.let { mRankAdapter.addData(it) }
        }
        // Paging goes on while the server hands out a cursor and the page was not empty.
        mRankAdapter.setLoadMoreCompleted(!TextUtils.isEmpty(entity.offset) && !entity.users.isNullOrEmpty())
        stateFrameLayout?.setState(3)
        swipeRefreshSmartMoreLayout?.loadFinish()
    }

    override fun onReceivedRankDataFail(errno: Int, errMsg: String?, offset: String?) {
        if (ErrorCodeConfig.hasBaseNetError(errno) && mRankAdapter.itemCount == 0) {
            stateFrameLayout?.setState(2)
        } else if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg)
        }
        mRankAdapter.setLoadMoreCompleted()
        swipeRefreshSmartMoreLayout?.loadFinish()
    }

    override fun adapterHasCurrentData(userId: String?): Boolean {
        return userId != null && mRankAdapter.hasData(userId)
    }

    companion object {
        @JvmStatic
        fun openFansContributionRankActivity(
            activity: Activity,
            moodId: String,
            user: BaseUserEntity?,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            val intent = Intent(activity, FansContributionRankActivity::class.java)
            val bundle = Bundle()
            bundle.putString("mood_id", moodId)
            bundle.putParcelable("user_info", user)
            intent.putExtras(bundle)
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                activity.startActivity(intent)
            }
        }
    }
}
