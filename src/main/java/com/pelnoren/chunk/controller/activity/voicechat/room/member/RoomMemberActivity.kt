/*
 * Shows a room's members as a paged list for seat invitations. The presenter loads and invites,
 * and the results land in the adapter. The first load and retries ask with lastJoinTime 0. When
 * the adapter's load-more callback fires, it asks with the last item's lastJoinTime.
 * onReceivedMemberList replaces the list when that echoed value is 0 and appends otherwise. Each
 * result callback also sets the state layout and stops the refresh indicator. Avatar taps open the
 * user panel, and invite taps go to the presenter, whose success comes back through
 * onReceivedInviteSuccess.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.member

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.adapter.voicechat.ChatRoomSeatInviteUserAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.ChatRoomMemberForInviteEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class RoomMemberActivity : BaseMVPFrameActivity<RoomMemberContract.IPresenter, RoomMemberContract.IModel>(),
    RoomMemberContract.IView {

    /**
     * Adapter row callbacks. An avatar tap opens the panel only when the member carries a non-null
     * user. An invite tap hands the whole member entity to the presenter.
     */
    private val actionListener = object : ChatRoomSeatInviteUserAdapter.IActionListener {

        override fun onUserHeadClick(member: ChatRoomMemberForInviteEntity) {
            member.user?.let {
                UserPanelDialog.showForVoiceChat(
                    this@RoomMemberActivity,
                    "guess_watch_members",
                    it.userId,
                    it,
                    true,
                    FollowConfig.FollowSource.GUESS_FOLLOW,
                    RoomMemberUserPanelListener(), true
                )
            }
        }

        override fun onInvite(member: ChatRoomMemberForInviteEntity) {
            mPresenter.inviteUser(member)
        }
    }

    /**
     * Built on first access, which is when initViews assigns it to the RecyclerView.
     * actionListener is declared above it, so that listener already exists when the adapter is
     * built.
     */
    private val mAdapter: ChatRoomSeatInviteUserAdapter by lazy {
        ChatRoomSeatInviteUserAdapter(this, actionListener).apply {
            setLoadMoreCallback {
                loadMoreData()
            }
        }
    }

    //下拉刷新、上拉加载更多控件
    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null

    //顶部导航栏
    private var topView: TopView? = null

    //多布局状态管理框架
    private var stateFrameLayout: StateFrameLayout? = null

    //观察者列表
    private var refreshRecyclerView: RecyclerView? = null

    //搜索布局
    private var searchTv: LinearLayoutCompat? = null

    /**
     * Cursor paging: the last shown item's lastJoinTime marks where the next page starts. For
     * example, if the last item has 1700, the request carries 1700 and the result is appended.
     * With an empty adapter nothing is requested.
     */
    private fun loadMoreData() {
        mAdapter.getLastOne()?.let {
            val lastJoinTime = it.lastJoinTime
            mPresenter.requestRoomNumber(false, it.lastJoinTime, "")
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_chat_room_seat_invite)
        swipeRefreshSmartMoreLayout =
            findViewById<SwipeRefreshSmartMoreLayout>(R.id.swipeRefreshSmartMoreLayout)
        topView = findViewById(R.id.topView)
        topView?.let {
            it.initCommonTop(R.string.chat_room_invite_seat)
            it.showBottomLine(false)
        }
        stateFrameLayout = findViewById<StateFrameLayout?>(R.id.stateFrameLayout)
        searchTv = findViewById(R.id.searchLayout)
        searchTv?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                mPresenter.enterUserSearch()
            }
        })
        refreshRecyclerView =
            findViewById<RecyclerView?>(R.id.refreshRecyclerView)?.apply {
                val layoutManager = LinearLayoutManager(this@RoomMemberActivity)
                layoutManager.orientation = RecyclerView.VERTICAL
                setLayoutManager(layoutManager)
                adapter = mAdapter
            }

        // lastJoinTime 0 asks for the first page, so its result replaces any adapter contents.
        mPresenter.requestRoomNumber(false, 0, "")

        // Retry sets state 1 first, then asks for the first page again.
        stateFrameLayout?.resetOnRetryListener {
            stateFrameLayout?.setState(1)
            mPresenter.requestRoomNumber(false, 0, "")
        }
    }

    override fun initData() {

    }


    override fun providePresenter(): RoomMemberContract.IPresenter = RoomSeatInviteUserPresenter()

    override fun provideModel(): RoomMemberContract.IModel = RoomMemberModel()

    override fun onReceivedMemberList(
        pageCount: Int,
        userList: List<ChatRoomMemberForInviteEntity>,
        lastJoinTime: Long,
        key: String
    ) {
        // The echoed lastJoinTime tells the pages apart: 0 means a first-page response, and any
        // other value means a load-more page to append.
        if (lastJoinTime == 0L) {
            mAdapter.setData(userList)
        } else {
            mAdapter.addData(userList)
        }
        // Uses the adapter's total after the merge, not this page's size. An empty load-more page
        // on a full list still picks state 3.
        if (mAdapter.itemCount == 0) {
            stateFrameLayout?.setState(4)
        } else {
            stateFrameLayout?.setState(3)
        }
        // With pageCount 20, a 12-item page passes false and a 20-item page passes true.
        if (userList.size < pageCount) {
            mAdapter.setLoadMoreCompleted(false)
        } else {
            mAdapter.setLoadMoreCompleted(true)
        }
        swipeRefreshSmartMoreLayout?.isRefreshing = false
    }

    override fun onReceivedRequestRoomNumberFailed(
        errCode: Int,
        errMsg: String?,
        lastJoinTime: Long,
        key: String
    ) {
        // On failure, state 2 is shown only when nothing is listed yet. Items already loaded stay
        // visible under state 3.
        if (mAdapter.itemCount == 0) {
            stateFrameLayout?.setState(2)
        } else {
            stateFrameLayout?.setState(3)
        }
        swipeRefreshSmartMoreLayout?.isRefreshing = false
        mAdapter.setLoadMoreCompleted()
    }

    override fun onReceivedInviteSuccess(userId: Int) {
        mAdapter.userInviteSuccess(userId)
    }

    /**
     * Turned on here and turned off by both the list success and failure callbacks.
     */
    override fun onReceivedLoading() {
        swipeRefreshSmartMoreLayout?.isRefreshing = true
    }

    /**
     * The adapter receives the user ids the presenter reports and uses them to refresh its invite
     * state.
     */
    override fun onReceivedRefreshInvite(inviteUserList: ArrayList<Int>) {
        mAdapter.refreshInvite(inviteUserList)
    }

}
