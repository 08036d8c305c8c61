/*
 * Shows recommended users in a list inside a StateFrameLayout and passes every user action on to
 * the presenter. initViews sets up the views and the title bar. initData, through initView, wires
 * the adapter and the retry handler and starts the first load. Results come back through the IView
 * methods, which switch the StateFrameLayout state and stop the refresh spinner. A follow result
 * updates one adapter entry rather than reloading the list.
 */
package com.pelnoren.chunk.controller.activity.users.social.recommendfriend

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.users.privacy.PrivacyActivity
import com.pelnoren.chunk.controller.adapter.home.FriendRecommendAdapter
import com.pelnoren.chunk.model.home.FriendRecommendInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.party.R

/**
 * 推荐好友
 */
open class RecommendFriendActivity : BaseMVPFrameActivity<RecommendFriendConsole.IPresenter
        ,RecommendFriendModel>() , RecommendFriendConsole.IView{
    private var topView : TopView? = null
    private var stateFrameLayout : StateFrameLayout? = null
    private var recommendFriendsList : RecyclerView? = null
    private var swipeRefreshSmartMoreLayout : SwipeRefreshSmartMoreLayout? = null
    // Created on first use with this activity passed in; initView attaches it to the list and sets
    // its listener.
    private val mAdapter : FriendRecommendAdapter by lazy {
        FriendRecommendAdapter(this)
    }

    override fun initData() {
        initView()
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this , R.color.white)
        setContentView(R.layout.activity_recommend_friend)
        topView = findViewById(R.id.topView)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        recommendFriendsList = findViewById(R.id.recommendFriendsList)
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        // Pull-to-refresh is turned off and the spinner started here, because the first load
        // begins as soon as initView runs.
        swipeRefreshSmartMoreLayout?.let {
            it.setCanRefresh(false)
            it.setRefreshing(true)
        }

        topView?.let {
            it.initCommonTop(getString(R.string.recommend_friend_title))
            it.setRightTextViewText(getString(R.string.privacy_setting_title))
            // The right-hand text of the title bar opens the privacy settings screen.
            it.getRightTextView()?.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    startEnterActivity(PrivacyActivity::class.java)
                }
            })
        }
    }

    // Relies on the views found in initViews; every view access goes through a safe call, so a
    // view missing from the layout is skipped rather than throwing.
    fun initView() {
        stateFrameLayout?.setState(1)
        // A retry repeats the first-load setup: refresh turned off, spinner on, state 1, then a
        // new request.
        stateFrameLayout?.resetOnRetryListener({
            swipeRefreshSmartMoreLayout?.let {
                it.setCanRefresh(false)
                it.setRefreshing(true)
            }
            stateFrameLayout?.setState(1)
            mPresenter?.getRecommendData()
        })
        recommendFriendsList?.adapter = mAdapter
        // Each adapter click is forwarded unchanged to the presenter; the activity does no
        // handling of its own here.
        mAdapter.setListener(object : FriendRecommendAdapter.IListener{
            override fun onItemClickedUserPortrait(entity: BaseUserEntity, reason: Int) {
                mPresenter?.userPortrait(entity , reason)
            }

            override fun onItemClickedAttention(entity: BaseUserEntity?, followed: Int?, reason: Int?) {
                mPresenter?.addAttention(entity , followed , reason)
            }

            override fun onItemClickedInterest() {
                mPresenter?.interest()
            }

            override fun onItemClickedLocation(isService: Boolean) {
                mPresenter?.location(isService)
            }

        })
        mPresenter?.getRecommendData()
    }

    override fun providePresenter(): RecommendFriendConsole.IPresenter {
        return RecommendFriendPresenter()
    }

    override fun provideModel(): RecommendFriendModel {
        return RecommendFriendModel()
    }

    override fun onRecommendDataSuccess(array: ArrayList<FriendRecommendInfo>) {
        // An empty list sets state 4 and leaves the adapter's data as it was. A non-empty list
        // sets state 3 and is handed to the adapter. In both cases the spinner stops.
        if (CollectionUtils.isEmpty(array)){
            stateFrameLayout?.setState(4)
        }else{
            stateFrameLayout?.setState(3)
            mAdapter.setData(array)
        }
        swipeRefreshSmartMoreLayout?.setRefreshing(false)
    }

    // Every error switches to state 2, so the retry view is shown, and stops the spinner.
    override fun onRecommendDataFailed(errno: Int, errMsg: String?) {
        stateFrameLayout?.setState(2)
        swipeRefreshSmartMoreLayout?.setRefreshing(false)
    }

    override fun onAddAttentionSuccess(followResponseOfPostEntity: FollowResponseOfPostEntity?, clickEntity: BaseUserEntity?) {
        // The relationship from the follow response is passed with the clicked user, so the
        // adapter can update just that entry.
        val relationShip = followResponseOfPostEntity!!.relationShip
        mAdapter.onUpdateData(clickEntity!! , relationShip)
        swipeRefreshSmartMoreLayout?.setRefreshing(false)
    }

    override fun onAddAttentionFailed(errno: Int, errMsg: String?) {}

    override fun onReceivedResumed() {
        mAdapter.updateLocationGuide()
    }

    // Works like a retry, except that the can-refresh flag is left as it is.
    override fun onRefreshData() {
        swipeRefreshSmartMoreLayout?.setRefreshing(true)
        stateFrameLayout?.setState(1)
        mPresenter?.getRecommendData()
    }
}
