/*
 * Shows the user's guess-song history as a paged list behind an MVP view built on
 * MyGuessHistoryPresenter and MyGuessHistoryModel. The first page is requested with a null cursor
 * from initData and from the retry button. The adapter's load-more callback asks for the next page
 * with its lastItemId. Results arrive through the onReceived callbacks. These end the refresh
 * spinner, fill or extend the adapter, and switch the StateFrameLayout between states 1, 2 and 3.
 * Tapping an avatar opens a user panel.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.history

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.adapter.guess.history.MyGuessHistoryAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.VoiceChatRoomUserEntity
import com.pelnoren.chunk.model.guess.history.GuessHistoryEntity
import com.pelnoren.chunk.model.guess.history.GuessUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.party.R

class MyGuessHistoryActivity : BaseMVPFrameActivity<MyGuessHistoryContract.IPresenter,MyGuessHistoryContract.IModel>(),MyGuessHistoryContract.IView
{
    // All views are nullable and set in initViews, and every callback reaches them through safe
    // calls, so a result that arrives before initViews changes nothing.
    private var myGuessHistoryLayoutRoot : StateFrameLayout? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var adapter:MyGuessHistoryAdapter? = null
    private var refreshRecyclerView:RecyclerView? = null

/*用以处理与 Context 相关的逻辑*/
    companion object{
        @JvmStatic
        fun open(context: Context){
            context.startActivity(Intent(context,MyGuessHistoryActivity::class.java))
        }
    }

/*用以处理与 Model 相关的逻辑*/
    override fun provideModel(): MyGuessHistoryContract.IModel {
        return MyGuessHistoryModel()
    }

/*用以处理 Presenter 相关的规定*/
    override fun initData() {
        // A null cursor asks for the first page, so the model sends no playStartTime and reports
        // through onRequestSuccess rather than onRequestMoreSuccess.
        mPresenter.requestRecord(null)
    }

    override fun providePresenter(): MyGuessHistoryContract.IPresenter {
        return MyGuessHistoryPresenter()
    }

/*用以处理 View 相关的规定，如 onInitializationViews onCreate 等中间件流程*/
    override fun initViews() {
        setContentView(R.layout.layout_my_guess_history)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        myGuessHistoryLayoutRoot = findViewById(R.id.myGuessHistoryLayoutRoot)
        myGuessHistoryLayoutRoot?.resetOnRetryListener(onRetryListener)
        findViewById<TopView>(R.id.myGuessHistoryTvTitle).initCommonTop(R.string.guess_song_guessing_words)
        StatusBarUtil.setStatusBarMode(this,R.color.white,true)
        refreshRecyclerView = findViewById<RecyclerView>(R.id.myGuessHistoryRvRecycler)
        refreshRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = MyGuessHistoryAdapter().apply {
            // Inside apply, lastItemId is the adapter's own property, read each time the callback
            // fires, so every load-more asks for the page after the last item shown then.
            setLoadMoreCallback {
                mPresenter.requestRecord(lastItemId)
            }
        }
        // Avatar taps go to iMyGuessHistoryAdapter, declared below.
        adapter?.setMyGuessHistoryAdapter(iMyGuessHistoryAdapter)
        refreshRecyclerView?.adapter = adapter
    }

/*用以处理 View 相关的规定，如 onInitializationViews onCreate 等中间件流程*/
    /*猜歌记录界面回调*/
    override fun onReceivedGetData(guessUserEntity: GuessUserEntity, playerList: ArrayList<GuessHistoryEntity>?) {
        swipeRefreshLayout?.loadFinish()
        // The first page replaces whatever the adapter held.
        adapter?.setData(guessUserEntity,playerList)
        // Passes true only when the page had items; a null or empty first page passes false.
        adapter?.setLoadMoreCompleted(!playerList.isNullOrEmpty())
    }

    override fun onReceivedAddMoreData(playerList: ArrayList<GuessHistoryEntity>?) {
        swipeRefreshLayout?.loadFinish()
        // A null or empty page appends nothing and passes false, while a page with items is
        // appended at the tail and passes true.
        if (playerList.isNullOrEmpty()){
            adapter?.setLoadMoreCompleted(false)
            return
        }
        adapter?.addDataInTail(playerList)
        adapter?.setLoadMoreCompleted(true)
    }

    override fun onReceivedAddMoreFail() {
        swipeRefreshLayout?.loadFinish()
        // A failed next page keeps the items already shown and passes true, like a page with
        // items, not false as an empty page does.
        adapter?.setLoadMoreCompleted(true)
    }

    override fun onReceivedGetFail() {
        swipeRefreshLayout?.loadFinish()
        adapter?.setLoadMoreCompleted(false)
        // A failed first page passes false and sets state 2; the retry listener then starts again
        // from the first page.
        myGuessHistoryLayoutRoot?.setState(2)
    }

    override fun onReceivedDisplayLoadingInstructions() {
        super.onReceivedDisplayLoadingInstructions()
        // Loading sets state 1 and shows the refresh spinner, and the dismiss callback below stops
        // it and sets state 3.
        myGuessHistoryLayoutRoot?.setState(1)
        swipeRefreshLayout?.isRefreshing = true
    }

    override fun onReceivedDismissLoadingInstructions() {
        super.onReceivedDismissLoadingInstructions()
        swipeRefreshLayout?.loadFinish()
        myGuessHistoryLayoutRoot?.setState(3)
    }

    /*猜歌记录界面 点击重试加载*/
    private val onRetryListener = StateFrameLayout.OnRetryListener {
        // Retry always asks for the first page with a null cursor, whatever page was reached
        // before.
        mPresenter.requestRecord(null)
    }
    /*猜歌记录界面 点击头像*/
    private val iMyGuessHistoryAdapter = object :MyGuessHistoryAdapter.IMyGuessHistoryAdapter{

        override fun onAvatarClick(entity: VoiceChatRoomUserEntity) {
            UserPanelDialog.show(this@MyGuessHistoryActivity, "guess_record", entity.userId, entity, false, FollowConfig.FollowSource.GUESS_FOLLOW, null)
        }

        override fun onAvatarClick(entity: PanelUserEntity) {
            UserPanelDialog.show(this@MyGuessHistoryActivity, "guess_record", entity.userId, entity, false, FollowConfig.FollowSource.GUESS_FOLLOW, null)
        }

    }
}
