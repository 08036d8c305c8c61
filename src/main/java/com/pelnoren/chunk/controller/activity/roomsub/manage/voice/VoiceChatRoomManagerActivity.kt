/*
 * Shows a voice room's administrator list and hands each user action to the presenter, which
 * answers through the view methods below. initViews builds the toolbar, list, empty text and
 * buttons. The log entry appears only when provideIsAdmin is true, and the sort control only when
 * provideIsOwner is true. initData then puts the screen into its loading state. Results arrive
 * through onRequestAdminSucceed, onRequestAdminFailed and onReceivedRemoveAdministrator. These
 * switch the state layout (1 loading, 2 failed, 3 content), refill or shrink the adapter, and
 * recompute the count header, empty text and add button.
 */
package com.pelnoren.chunk.controller.activity.roomsub.manage.voice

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
import com.pelnoren.chunk.controller.adapter.room.VoiceRoomManagerAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * 语音房-房间管理
 */
class VoiceChatRoomManagerActivity : BaseMVPFrameActivity<VoiceChatRoomManagerContract.IPresenter, VoiceChatRoomManagerContract.IModel>(), VoiceChatRoomManagerContract.IView {

    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var roomManagerDisplayActivitySflState: NestedStateFrameLayout? = null
    private var roomManagerDisplayActivityRvContent: RecyclerView? = null
    private var roomManagerDisplayActivityClContentSort: View? = null
    private var roomManagerDisplayActivityTvAdminCount: TextView? = null
    private var roomManagerDisplayActivityTvAdd: TextView? = null
    private var roomManagerDisplayActivityTvEmpty: BaseTextView? = null

    /**
     * The remove callback passes the row position along with the user id, and
     * onReceivedRemoveAdministrator later takes a position to drop that row from the adapter.
     */
    private val mAdapter: VoiceRoomManagerAdapter by lazy {
        VoiceRoomManagerAdapter().apply {
            setOnViewClickListener(object : VoiceRoomManagerAdapter.IViewClickListener {
                override fun onRemoveManagerClicked(position: Int, userId: String) {
                    mPresenter.removeAdmin(userId, position)
                }

                override fun onManagerAvatarClicked(user: BaseUserEntity) {
                    mPresenter.openUserPanelDialog(user)
                }
            })
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_room_manager)

        val topView = findViewById<TopView>(R.id.topView)
        topView.initCommonTop(R.string.room_management)
        // Only admins get the log entry on the right of the toolbar. The same check below also
        // picks which empty-list text is shown.
        if (mPresenter.provideIsAdmin()) {
            topView.setRightTextViewText(R.string.room_management_log)
            topView.rightTextView.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    v ?: return
                    mPresenter.onLogClick()
                }
            })
        }
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        roomManagerDisplayActivitySflState = findViewById(R.id.roomManagerDisplayActivity_sfl_state)
        roomManagerDisplayActivityRvContent = findViewById(R.id.roomManagerDisplayActivity_rv_content)
        roomManagerDisplayActivityRvContent?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        roomManagerDisplayActivityRvContent?.adapter = mAdapter
        roomManagerDisplayActivityTvEmpty = findViewById(R.id.roomManagerDisplayActivity_tv_empty)
        roomManagerDisplayActivityTvEmpty?.setText(if (mPresenter.provideIsAdmin()) R.string.room_manage_data_none else R.string.room_none_manager)
        // Tapping the failed page puts the screen back into loading and asks the presenter for the
        // admin list again.
        roomManagerDisplayActivitySflState?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                showLoading()
                mPresenter.requestAdmin()
            }
        })

        roomManagerDisplayActivityClContentSort = findViewById(R.id.roomManagerDisplayActivity_cl_contentSort)
        roomManagerDisplayActivityTvAdminCount = findViewById(R.id.roomManagerDisplayActivity_tv_adminCount)
        val tvUpdateSort = findViewById<View>(R.id.roomManagerDisplayActivity_ll_sort)
        // Only the owner sees the sort control. It and the add button share onClickListener, which
        // dispatches on the view id.
        if (mPresenter.provideIsOwner()) {
            tvUpdateSort.visibility = View.VISIBLE
            tvUpdateSort.setOnClickListener(onClickListener)
        } else {
            tvUpdateSort.visibility = View.GONE
        }

        roomManagerDisplayActivityTvAdd = findViewById(R.id.roomManagerDisplayActivity_tv_add)
        roomManagerDisplayActivityTvAdd?.setOnClickListener(onClickListener)
    }

    /**
     * Handles both the sort view and the add view. A null view or any other id does nothing.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                R.id.roomManagerDisplayActivity_ll_sort ->{
                    // 点击了"序"
                    mPresenter.onSortListClick()
                }
                R.id.roomManagerDisplayActivity_tv_add ->{
                    // 点击了"+"
                    mPresenter.onAddAminClick()
                }
            }
        }
    }

    /**
     * Hides the count header and the add button while loading. Only the success and removal
     * callbacks make them visible again.
     */
    private fun showLoading(){
        swipeRefreshSmartMoreLayout?.isRefreshing = true
        // loading state
        roomManagerDisplayActivitySflState?.setState(1)
        roomManagerDisplayActivityClContentSort?.visibility = View.GONE
        roomManagerDisplayActivityTvAdd?.visibility = View.GONE
    }

    override fun initData() {
        showLoading()
    }

    override fun providePresenter(): VoiceChatRoomManagerContract.IPresenter {
        return VoiceChatRoomManagerPresenter()
    }

    override fun provideModel(): VoiceChatRoomManagerContract.IModel {
        return VoiceChatRoomManagerModel()
    }

    /**
     * After removing the row, the header and empty text are recomputed from the adapter's
     * remaining count. For example, 3 admins minus one shows a count of 2, and removing the last
     * one hides the header and shows the empty text. Unlike the success path, the add button here
     * depends only on owner status, not on canAdd.
     */
    override fun onReceivedRemoveAdministrator(position: Int) {
        mAdapter.removeAt(position)
        val count = mAdapter.itemCount
        refreshSortInfo(count)
        refreshEmptyView(count <= 0)
        if (mPresenter.provideIsOwner()) {
            roomManagerDisplayActivityTvAdd?.visibility = View.VISIBLE
        } else {
            roomManagerDisplayActivityTvAdd?.visibility = View.GONE
        }
    }

    /**
     * Stops the refresh spinner and switches the state layout to content before filling the
     * adapter. The owner flag is passed so the adapter knows the viewer's role.
     */
    override fun onRequestAdminSucceed(canAdd: Boolean, admin: List<BaseUserEntity>?) {
        swipeRefreshSmartMoreLayout?.isRefreshing = false
        // content state
        roomManagerDisplayActivitySflState?.setState(3)
        mAdapter.setData(admin, mPresenter.provideIsOwner())
        // A null list counts as 0, which hides the count header.
        refreshSortInfo(admin?.size ?: 0)
        // A null list counts as empty as well, so the empty text shows whenever the adapter and
        // count were cleared.
        val isEmpty = admin.isNullOrEmpty()
        refreshEmptyView(isEmpty)
        // The add button needs both conditions: the viewer is the owner and the request reported
        // canAdd.
        roomManagerDisplayActivityTvAdd?.visibility = if (mPresenter.provideIsOwner() && canAdd) View.VISIBLE else View.GONE
    }

    /**
     * State 2 shows the failed page, whose click listener set in initViews retries the request.
     */
    override fun onRequestAdminFailed(errno: Int, errMsg: String?) {
        swipeRefreshSmartMoreLayout?.isRefreshing = false
        // failed state
        roomManagerDisplayActivitySflState?.setState(2)
    }

    /**
     * Read straight from the adapter's lastTopFiveAdminList, so it reflects whatever data the
     * adapter currently holds.
     */
    override fun provideLastTopFiveAdminList(): List<BaseUserEntity> {
        return mAdapter.lastTopFiveAdminList
    }

    /**
     * A count of zero or less hides the header. Otherwise the count is formatted into the header
     * text, for example 4 becomes the admin-count string with 4.
     */
    private fun refreshSortInfo(count: Int){
        if (count <= 0) {
            roomManagerDisplayActivityClContentSort?.visibility = View.GONE
        } else {
            roomManagerDisplayActivityClContentSort?.visibility = View.VISIBLE
            roomManagerDisplayActivityTvAdminCount?.text = getString(R.string.room_manage_admin_count, count)
        }
    }

    private fun refreshEmptyView(show: Boolean){
        if (show) {
            roomManagerDisplayActivityTvEmpty?.visibility = View.VISIBLE
        } else {
            roomManagerDisplayActivityTvEmpty?.visibility = View.GONE
        }
    }

    /**
     * The presenter handles the back press before super.onBackPressed runs the default back
     * handling.
     */
    override fun onBackPressed() {
        mPresenter.handleBackPressed()
        super.onBackPressed()
    }
}
