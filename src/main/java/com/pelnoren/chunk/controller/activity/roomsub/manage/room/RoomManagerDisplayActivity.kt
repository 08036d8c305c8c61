/*
 * Shows a room's administrator list and hands every user action to the presenter, which reports
 * results back through the IView callbacks. initData puts the screen into its loading look, and
 * the succeed and failed callbacks end the refresh spinner and switch the state layout. The
 * adapter is built on the first successful result and reused after that, with the owner flag it
 * captured at that moment. The sort entry is wired only for the owner, the log link only for an
 * administrator, and the add button is only ever made visible for the owner.
 */
package com.pelnoren.chunk.controller.activity.roomsub.manage.room

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.adapter.room.RoomManagerDisplayAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * 房间管理界面
 */
class RoomManagerDisplayActivity : BaseMVPFrameActivity<RoomManagerDisplayContract.IPresenter<*, *>, RoomManagerDisplayContract.IModel>(), RoomManagerDisplayContract.IView, RoomManagerDisplayAdapter.RoomManagerDisplayAdapterListener {

    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var roomManagerDisplayActivitySflState: NestedStateFrameLayout? = null
    private var roomManagerDisplayActivityRvContent: RecyclerView? = null
    private var roomManagerDisplayActivityTvEmpty: BaseTextView? = null
    /**
     * Holds the admin-count line; hidden by showLoading and whenever the count is zero or less.
     */
    private var roomManagerDisplayActivityClContentSort: View? = null
    private var roomManagerDisplayActivityTvAdminCount: TextView? = null
    /**
     * Hidden by showLoading and shown again only by the success or removal callbacks.
     */
    private var roomManagerDisplayActivityTvAdd: TextView? = null

    /**
     * Stays null until the first successful load; its itemCount feeds the failed-page check and
     * the count after a removal.
     */
    private var mAdapter: RoomManagerDisplayAdapter? = null

    override fun providePresenter(): RoomManagerDisplayContract.IPresenter<*, *> {
        return RoomManagerDisplayPresenter()
    }

    override fun provideModel(): RoomManagerDisplayContract.IModel {
        return RoomManagerDisplayModel()
    }

    override fun onInitFuture() {
        super.onInitFuture()
        mPresenter.onInitFuture()
        setKeepScreenOn()
    }

    /**
     * Reloads the list when the screen is shown again; if the state layout is in state 2 or 4, the
     * loading look is put up first.
     */
    override fun onViewRestart() {
        mPresenter.requestAdministrators(showSilenceLoading())
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this@RoomManagerDisplayActivity, R.color.white)
        setContentView(R.layout.activity_room_manager)
        val topView: TopView = findViewById(R.id.topView)
        topView.initCommonTop(R.string.room_management)
        // The log entry in the title bar gets its text and click handler only for administrators.
        if (mPresenter.provideIsAdministrator()) {
            topView.setRightTextViewText(R.string.room_management_log)
            topView.rightTextView.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    mPresenter.onLogClick()
                }
            })
        }
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        roomManagerDisplayActivitySflState = findViewById(R.id.roomManagerDisplayActivity_sfl_state)
        roomManagerDisplayActivityRvContent = findViewById(R.id.roomManagerDisplayActivity_rv_content)
        roomManagerDisplayActivityRvContent?.layoutManager = LinearLayoutManager(this@RoomManagerDisplayActivity, RecyclerView.VERTICAL, false)
        roomManagerDisplayActivityTvEmpty = findViewById(R.id.roomManagerDisplayActivity_tv_empty)
        // The empty text differs by role: administrators and other users see different strings.
        roomManagerDisplayActivityTvEmpty?.setText(if (mPresenter.provideIsAdministrator()) R.string.room_manage_data_none else R.string.room_none_manager)
        // Retry from the failed page shows the loading look and then requests again.
        roomManagerDisplayActivitySflState?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                showLoading()
                mPresenter.requestAdministrators(false)
            }
        })
        roomManagerDisplayActivityClContentSort = findViewById(R.id.roomManagerDisplayActivity_cl_contentSort)
        roomManagerDisplayActivityTvAdminCount = findViewById(R.id.roomManagerDisplayActivity_tv_adminCount)
        // The sort entry shares the activity's click listener and is removed from the layout for
        // non-owners.
        findViewById<View>(R.id.roomManagerDisplayActivity_ll_sort).apply {
            if (mPresenter.provideIsOwner()) {
                visibility = View.VISIBLE
                setOnClickListener(onClickListener)
            } else {
                visibility = View.GONE
            }
        }
        roomManagerDisplayActivityTvAdd = findViewById(R.id.roomManagerDisplayActivity_tv_add)
        roomManagerDisplayActivityTvAdd?.setOnClickListener(onClickListener)
    }

    override fun initData() {
        showLoading()
    }

    /**
     * Ends the refresh and sets state 3, then updates the count bar, the empty text and the
     * adapter data in that order.
     */
    override fun onRequestAdministratorsSucceed(administrators: List<BaseUserEntity>?, isSilenceLoading: Boolean, canAdd: Boolean?) {
        swipeRefreshSmartMoreLayout?.loadFinish()
        roomManagerDisplayActivitySflState?.state = 3
        if (mAdapter == null) {
            // The owner flag is read only here, so later role changes do not reach the adapter.
            mAdapter = RoomManagerDisplayAdapter(mPresenter.provideIsOwner(), this@RoomManagerDisplayActivity)
            roomManagerDisplayActivityRvContent?.adapter = mAdapter
        }
        refreshSortInfo(administrators?.size ?: 0)
        // Only a non-null empty list shows the empty text. For a null list the count is 0, which
        // hides the sort bar, but the empty text stays hidden.
        refreshEmptyView(null != administrators && administrators.isEmpty())
        mAdapter?.refreshData(administrators)
        // A null canAdd leaves the add button as it was. For example, an owner with canAdd false
        // hides it, and a non-owner always hides it.
        if (null != canAdd) {
            if (mPresenter.provideIsOwner() && canAdd) {
                roomManagerDisplayActivityTvAdd?.visibility = View.VISIBLE
            } else {
                roomManagerDisplayActivityTvAdd?.visibility = View.GONE
            }
        }
    }

    override fun onRequestAdministratorsFailed(errno: Int, errMsg: String?, isChangeSortTag: Boolean, isSilenceLoading: Boolean) {
        swipeRefreshSmartMoreLayout?.loadFinish()
        // The failed page appears only when the failure is not from a sort change and nothing is
        // listed yet. A failed sort change keeps the current list on screen.
        if (!isChangeSortTag && (mAdapter?.itemCount ?: 0) == 0) {
            roomManagerDisplayActivitySflState?.state = 2
        }
    }

    override fun onRemoveManagerClicked(user: BaseUserEntity) {
        mPresenter.removeAdministrator(userEntity = user)
    }

    override fun onManagerAvatarClicked(user: BaseUserEntity) {
        mPresenter.openUserPanelDialog(user = user)
    }

    /**
     * The count is taken from the adapter after removal. For example, removing the only admin
     * gives 0, which hides the sort bar and shows the empty text. The add button is then shown for
     * the owner without checking canAdd.
     */
    override fun onReceivedRemoveAdministrator(userEntity: BaseUserEntity) {
        mAdapter?.removeItem(userEntity)
        val count = mAdapter?.itemCount ?: 0
        refreshSortInfo(count)
        refreshEmptyView(count <= 0)
        if (mPresenter.provideIsOwner()) {
            roomManagerDisplayActivityTvAdd?.visibility = View.VISIBLE
        } else {
            roomManagerDisplayActivityTvAdd?.visibility = View.GONE
        }
    }

    /**
     * Dispatches by view id; clicks from any other view are ignored.
     */
    val onClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v.id) {
                R.id.roomManagerDisplayActivity_ll_sort -> {
                    mPresenter.onSortListClick()
                }

                R.id.roomManagerDisplayActivity_tv_add -> {
                    mPresenter.onAddAminClick()
                }
            }
        }
    }

    /**
     * Turns the spinner on and sets state 1. The sort bar and add button are hidden until a later
     * callback shows them again.
     */
    private fun showLoading() {
        swipeRefreshSmartMoreLayout?.isRefreshing = true
        roomManagerDisplayActivitySflState?.state = 1
        roomManagerDisplayActivityClContentSort?.visibility = View.GONE
        roomManagerDisplayActivityTvAdd?.visibility = View.GONE
    }

    /**
     * Calls showLoading only when the state layout reports state 2 or 4; the result is passed to
     * the presenter's request.
     */
    private fun showSilenceLoading(): Boolean {
        var isSilenceLoading = false
        if (roomManagerDisplayActivitySflState?.state == 2 || roomManagerDisplayActivitySflState?.state == 4) {
            showLoading()
            isSilenceLoading = false
        }
        return isSilenceLoading
    }

    /**
     * A positive count shows the bar with the count formatted into the string; for example, 3
     * admins fills the format with 3.
     */
    private fun refreshSortInfo(count: Int) {
        if (count <= 0) {
            roomManagerDisplayActivityClContentSort?.visibility = View.GONE
        } else {
            roomManagerDisplayActivityClContentSort?.visibility = View.VISIBLE
            roomManagerDisplayActivityTvAdminCount?.text = roomManagerDisplayActivityTvAdminCount?.resources?.getString(R.string.room_manage_admin_count, count)
        }
    }

    private fun refreshEmptyView(isEmpty: Boolean) {
        if (isEmpty) {
            roomManagerDisplayActivityTvEmpty?.visibility = View.VISIBLE
        } else {
            roomManagerDisplayActivityTvEmpty?.visibility = View.GONE
        }
    }
}
