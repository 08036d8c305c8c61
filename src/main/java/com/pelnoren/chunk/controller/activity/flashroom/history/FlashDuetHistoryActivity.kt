/*
 * Shows a paged list of flash duet history records with pull-to-refresh, load-more and a state
 * layout. The activity builds its views in initViews and hands every request to the presenter.
 * Results come back through the IView callbacks, which switch the state layout, end the refresh or
 * load-more spinner and update the adapter. Paging uses the adapter's last record id as the
 * cursor, while a plain request() uses the default id. Adapter clicks go to the presenter or open
 * a user panel, and follow changes from that panel feed back into the adapter.
 */
package com.pelnoren.chunk.controller.activity.flashroom.history

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.CustomLinearLayoutManager
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.adapter.flashroom.FlashDuetHistoryAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.flashroom.FlashDuetHistoryEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.party.R

class FlashDuetHistoryActivity: BaseMVPFrameActivity<FlashDuetHistoryContract.IPresenter, FlashDuetHistoryContract.IModel>(), FlashDuetHistoryContract.IView {

    companion object{

        /**
         * A null context is ignored. A context that is not an Activity gets
         * FLAG_ACTIVITY_NEW_TASK, because Android needs a new task to start an activity from
         * outside an activity.
         */
        fun open(context: Context?) {
            context ?: return
            var intent = Intent(context, FlashDuetHistoryActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

    }

    private var rvFlashHistoryList: androidx.recyclerview.widget.RecyclerView? = null
    private var nsflFlashHistoryState: NestedStateFrameLayout? = null
    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    /**
     * Built lazily, so the first use in initViews creates it. Follow and more clicks go to the
     * presenter, and avatar clicks open a user panel.
     */
    private val mAdapter by lazy {
        FlashDuetHistoryAdapter().apply {
            listener = object : FlashDuetHistoryAdapter.OnFlashDuetHistoryListener {
                override fun onAvatarClick(user: BaseUserEntity) {
                    // userPanelListener is declared further down. Using it here works because this
                    // lazy block first runs in initViews, after every property is initialized.
                    UserPanelDialog.show(this@FlashDuetHistoryActivity, "from_flash_history", user.userId, user, false,
                            FollowConfig.FollowSource.FLASH_DUET, userPanelListener)
                }

                override fun onFollowClick(user: BaseUserEntity) {
                    mPresenter.addAttention(user)
                }

                override fun onMoreClick(recordId: Int) {
                    mPresenter.onMoreClick(recordId)
                }

            }
        }
    }

    private val mOnBaseClickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View?) {
            when(v?.id){
                R.id.flFlashHistoryBack -> onBackPressed()
            }
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        setContentView(R.layout.activity_flash_duet_history)

        var flHistoryBack = findViewById<View>(R.id.flFlashHistoryBack)
        flHistoryBack.setOnClickListener(mOnBaseClickListener)

        // Moves the back button below the status bar, which the translucent mode set above lets
        // content draw under. The left margin is 16dp converted to pixels.
        var statusHeight = StatusBarUtil.getStatusBarHeight(this)
        var backLayoutParams = flHistoryBack.layoutParams as ConstraintLayout.LayoutParams
        backLayoutParams.setMargins(DipPxConversion.dip2px(16f), statusHeight, 0, 0)
        flHistoryBack.requestLayout()


        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        nsflFlashHistoryState = findViewById(R.id.nsflFlashHistoryState)
        rvFlashHistoryList = findViewById<androidx.recyclerview.widget.RecyclerView?>(R.id.rvFlashHistoryList)?.apply {
            layoutManager = CustomLinearLayoutManager(this@FlashDuetHistoryActivity)
            adapter = mAdapter
        }

        // A refresh calls request() with the default record id, so the list starts over. Load-more
        // passes the adapter's last record id so the next page follows it.
        swipeRefreshSmartMoreLayout?.setOnRefreshListener(object:SwipeRefreshSmartMoreLayout.OnRefreshListener{
            override fun onRefresh() {
                nsflFlashHistoryState?.setState(1)
                swipeRefreshSmartMoreLayout?.setRefreshing(true)
                mPresenter.request()
            }

            override fun onLoadMore() {
                mPresenter.request(mAdapter.getLastRecordId())
            }

        })

        // The layout starts in state 1 before any data arrives. Tapping the failed page repeats
        // the same reset-and-request path as a pull refresh.
        nsflFlashHistoryState?.apply {
            setState(1)
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    setState(1)
                    swipeRefreshSmartMoreLayout?.setRefreshing(true)
                    mPresenter.request()
                }

            })
        }
    }

    override fun initData() {
    }

    override fun providePresenter(): FlashDuetHistoryPresenter {
        return FlashDuetHistoryPresenter()
    }

    override fun provideModel(): FlashDuetHistoryModel {
        return FlashDuetHistoryModel()
    }

    override fun onReceivedLoading() {
        nsflFlashHistoryState?.setState(1)
        swipeRefreshSmartMoreLayout?.setRefreshing(true)
    }

    /**
     * Only an adapter with no items switches to state 4 and clears the list views. If earlier
     * pages are shown, an empty result just ends the spinner and leaves them visible.
     */
    override fun onReceivedEmpty() {
        if(mAdapter.getNorItemCount() == 0){
            nsflFlashHistoryState?.setState(4)
            rvFlashHistoryList?.removeAllViews()
        }
        swipeRefreshSmartMoreLayout?.loadFinish()
    }

    /**
     * Follows the same rule as onReceivedEmpty but uses state 2. A failure while items are shown
     * keeps them and only ends loading.
     */
    override fun onReceivedFail() {
        if(mAdapter.getNorItemCount() == 0){
            nsflFlashHistoryState?.setState(2)
            rvFlashHistoryList?.removeAllViews()
        }
        swipeRefreshSmartMoreLayout?.loadFinish()
    }

    /**
     * Replaces the whole list and turns load-more back on, because a new first page may have more
     * pages after it.
     */
    override fun onReceivedSetData(data: List<FlashDuetHistoryEntity>?, footerTip: String?) {
        nsflFlashHistoryState?.setState(3)
        swipeRefreshSmartMoreLayout?.loadFinish()
        swipeRefreshSmartMoreLayout?.setCanLoadMore(true)
        mAdapter.setFooterTip(footerTip)
        mAdapter.setData(data)
    }

    /**
     * An empty page turns load-more off, which ends paging. A non-empty page is appended and keeps
     * load-more on. The layout goes to state 3 in both cases.
     */
    override fun onReceivedAddData(data: List<FlashDuetHistoryEntity>?) {
        nsflFlashHistoryState?.setState(3)
        if(CollectionUtils.isEmpty(data)){
            swipeRefreshSmartMoreLayout?.setCanLoadMore(false)
        }else{
            swipeRefreshSmartMoreLayout?.setCanLoadMore(true)
            mAdapter.addData(data)
        }
        swipeRefreshSmartMoreLayout?.loadFinish()
    }

    /**
     * If the adapter cannot find and remove the record, the list is reloaded from the first page.
     */
    override fun onReceivedRemove(recordId: Int) {
        if(!mAdapter.removeData(recordId)){
            mPresenter.request()
        }
    }

    /**
     * Marks the user as followed in the adapter. userPanelListener also calls this.
     */
    override fun onReceivedAttention(userId: Int) {
        mAdapter.followUserSuccess(userId)
    }

    /**
     * A null user is ignored. relationShip is never read, so every follow-status change from the
     * panel is applied as a follow.
     */
    private val userPanelListener = object : UserPanelDialog.UserPanelListenerAdapter(){
        override fun onFollowStatusChanged(user: PanelUserEntity?, relationShip: Int) {
            user ?: return
            onReceivedAttention(user.userId)
        }

    }
}
