/*
 * Shows a voice chat room's blacklist as a paged list and lets the user remove selected entries or
 * start adding new ones. Click handlers pass actions to the presenter: loading a page, removing
 * users, or opening search. The presenter answers through the IView methods here, which update the
 * adapter, the count text, the bottom buttons and the state layout. Each list result carries
 * isAddData, which says whether it appends a page or replaces the list. Edit mode is held by the
 * adapter, and setEditStateViews keeps the title text, count text and buttons in step with it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.blacklist

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.activity.voicechat.blacklist.VoiceChatRoomBlackListContract.IModel
import com.pelnoren.chunk.controller.activity.voicechat.blacklist.VoiceChatRoomBlackListContract.IPresenter
import com.pelnoren.chunk.controller.activity.voicechat.blacklist.VoiceChatRoomBlackListContract.IView
import com.pelnoren.chunk.controller.adapter.voicechat.blacklist.VoiceChatRoomBlacklistAdapter
import com.pelnoren.chunk.model.room.voicechat.blacklist.VoiceChatRoomBlacklistEntity
import com.pelnoren.chunk.model.room.voicechat.blacklist.VoiceChatRoomBlacklistUserEntity
import com.pelnoren.party.R

class VoiceChatRoomBlacklistActivity :
    BaseMVPFrameActivity<IPresenter, IModel>(), IView {
    /*顶部标题view*/
    private var topView: TopView? = null
    /*黑名单 number*/
    private var tvNum: BaseTextView? = null
    /*移除*/
    private var tvRemove: BaseTextView? = null
    /*添加黑名单*/
    private var tvAddBlacklist: BaseTextView? = null
    /*黑名单列表*/
    private var recyclerBlackList: RecyclerView? = null
    /**
     * setState switches this layout between pages, and its failed page asks for the first page
     * again.
     */
    private var blackListStateLayout: NestedStateFrameLayout? = null

    private val mAdapter by lazy {
        VoiceChatRoomBlacklistAdapter()
    }

    /**
     * Server total from the last list result, lowered by each removal and shown in the count text
     * only outside edit mode.
     */
    private var mTotalNumber: Int = 0

    companion object {
        /*
        roomId 房间Id
         */
        fun open(context: Context, roomId: String) {
            val intent = Intent(context, VoiceChatRoomBlacklistActivity::class.java)
            // The room id is stored under the "room_id" extra.
            intent.putExtra("room_id", roomId)
            context.startActivity(intent)
        }
    }

    override fun providePresenter(): IPresenter {
        return VoiceChatRoomBlacklistPresenter()
    }

    override fun provideModel(): IModel {
        return VoiceChatRoomBlacklistModel()
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.activity_voice_chat_room_black_list)
        findView()
        initRecycler()
    }

    private fun findView() {
        topView = findViewById(R.id.topView)
        tvNum = findViewById(R.id.tvNum)
        recyclerBlackList = findViewById(R.id.recyclerBlackList)
        tvRemove = findViewById(R.id.tvRemove)
        tvAddBlacklist = findViewById(R.id.tvAddBlacklist)
        blackListStateLayout = findViewById(R.id.blackListStateLayout)
        topView?.initCommonTop(R.string.room_blacklist_title)
        topView?.showBottomLine(false)
        topView?.setRightTextViewText(R.string.room_blacklist_edit)
        topView?.getRightTextView()?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                // Edit mode can't be turned on with an empty list, so the toggle does nothing
                // then.
                if (mAdapter.itemCount > 0) {
                    val isEdit = !mAdapter.isEditMode
                    setEditStateViews(isEdit)
                    mAdapter.changEditMode(isEdit)
                }
            }

        })

        blackListStateLayout?.setFailedPageClickedListener(object :
            NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                // Retry passes an empty cursor, while load-more passes the last item's create
                // time, so this request rebuilds the list rather than appending.
                mPresenter.requestBlacklist("")
            }
        })

        tvRemove?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                val selectItemData = mAdapter.getSelectItemData()
                // Removal is skipped with no selection, which also covers a click that reaches
                // here while the button should be disabled.
                if (selectItemData.isEmpty()) return
                mPresenter.removeBlacklist(selectItemData)
            }

        })

        tvAddBlacklist?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                mPresenter.openSearch()
            }

        })
    }


    private fun setEditStateViews(state: Boolean) {
        if (state) {
            topView?.setRightTextViewText(R.string.room_blacklist_edit_cancel)
            // Edit mode starts with nothing selected, so the count reads zero until onItemClick
            // updates it.
            tvNum?.text = resources.getString(R.string.room_blacklist_edit_check_num, 0)
            tvRemove?.visibility = View.VISIBLE
            tvAddBlacklist?.visibility = View.GONE
            // Remove stays disabled until onItemClick sees at least one selected item.
            tvRemove?.isEnabled = false
        } else {
            topView?.setRightTextViewText(R.string.room_blacklist_edit)
            // Leaving edit mode clears all selections and switches the count text back to the
            // saved server total.
            mAdapter.resetItemSelectState()
            tvNum?.text = resources.getString(R.string.room_blacklist_num, mTotalNumber)
            tvRemove?.visibility = View.GONE
            tvAddBlacklist?.visibility = View.VISIBLE
        }
    }


    override fun initData() {
    }

    private fun initRecycler() {
        recyclerBlackList?.run {
            layoutManager = LinearLayoutManager(this@VoiceChatRoomBlacklistActivity)
            adapter = mAdapter
            mAdapter.onItemClickListener = object: VoiceChatRoomBlacklistAdapter.OnItemClickListener{
                override fun onItemClick(data: VoiceChatRoomBlacklistUserEntity) {
                    mAdapter.changItemSelectState(data)
                    val selectItemCount = mAdapter.getSelectItemCount()
                    // In edit mode the count text shows the number selected, not the total, and is
                    // redrawn on every tap.
                    tvNum?.text = this@VoiceChatRoomBlacklistActivity.resources.getString(R.string.room_blacklist_edit_check_num, selectItemCount)
                    tvRemove?.isEnabled = selectItemCount > 0
                }

            }
            mAdapter.setLoadMoreCallback{
                // The last item's create time is the paging cursor; if it is empty there is
                // nothing to page from, so load-more ends without a request.
                val s = mAdapter.getLastItemCreateTime()
                if (s.isNotEmpty()){
                    mPresenter.requestBlacklist(s)
                } else {
                    mAdapter.setLoadMoreCompleted(false)
                }
            }
        }
    }

    override fun onRequestBlacklistSuccess(data: VoiceChatRoomBlacklistEntity, isAddData: Boolean) {
        if (isAddData) {
            mAdapter.addData(data.users)
            // While editing, the add button stays hidden even if the server allows adding, because
            // setEditStateViews replaced it with remove.
            tvAddBlacklist?.visibility = if (data.isCanAdd && !mAdapter.isEditMode) View.VISIBLE else View.GONE
        } else {
            mAdapter.setData(data.users)
            // An empty first page shows the empty UI instead of the list.
            if (data.users.isNullOrEmpty()) {
                //显示黑名单为空的ui
                showEmptyUI()
            } else {
                // Brings back the edit text that showEmptyUI may have cleared on an earlier empty
                // result.
                topView?.setRightTextViewText(R.string.room_blacklist_edit)
                blackListStateLayout?.setState(3)
                tvAddBlacklist?.visibility = if (data.isCanAdd) View.VISIBLE else View.GONE
            }
        }
        mTotalNumber = data.total
        // When a page is appended during edit mode, the count text keeps showing the selection
        // count, so it is not overwritten.
        if (!(isAddData && mAdapter.isEditMode)) {
            tvNum?.text = resources.getString(R.string.room_blacklist_num, data.total)
        }
        // The flag is true only when this page returned users, so an empty page ends load-more.
        mAdapter.setLoadMoreCompleted(!data.users.isNullOrEmpty())
    }

    override fun onRequestBlacklistFailed(errno: Int, errMsg: String?, isAddData: Boolean) {
        // A failed first page clears the list and the total, while a failed append keeps the rows
        // already shown and passes true to setLoadMoreCompleted.
        if (!isAddData) {
            showNetErrorUi()
            mAdapter.setData(null)
            mAdapter.setLoadMoreCompleted(false)
            mTotalNumber = 0
        } else {
            mAdapter.setLoadMoreCompleted(true)
        }
    }

    override fun showLoadingUi() {
        tvAddBlacklist?.visibility = View.GONE
        tvRemove?.visibility = View.GONE
        blackListStateLayout?.setState(1)
    }

    override fun showNetErrorUi() {
        blackListStateLayout?.setState(2)
        tvAddBlacklist?.visibility = View.GONE
        tvRemove?.visibility = View.GONE
    }

    private fun showEmptyUI() {
        // With no rows there is nothing to edit or remove, so only the add button is offered.
        blackListStateLayout?.setState(4)
        //隐藏导航栏编辑按钮
        topView?.setRightTextViewText("")
        //显示 空列表时的添加黑名单按钮
        tvAddBlacklist?.visibility = View.VISIBLE
        tvRemove?.visibility = View.GONE
    }

    /*移除黑名单成功*/
    override fun removeBlacklistSuccess(users: List<VoiceChatRoomBlacklistUserEntity>) {
        // The total is reduced by the number of users removed and never goes below zero. For
        // example, a total of 2 with 3 users removed becomes 0.
        mTotalNumber -= users.size
        if (mTotalNumber < 0){
            mTotalNumber = 0
        }
        mAdapter.removeUsersAndResetEditMode(users)
        // Redraws the views for whichever edit mode the adapter reports after removal. Outside
        // edit mode this shows the reduced total.
        setEditStateViews(mAdapter.isEditMode)
        // Removing the last row switches to the empty page.
        if (mAdapter.itemCount == 0) {
            showEmptyUI()
        }
    }

    override fun removeBlacklistFailed(errno: Int, errMsg: String?) {
        if (errMsg.isNullOrEmpty()){
            // Falls back to the local failure text when the server sends no message.
            ToastUtils.showText(R.string.room_blacklist_remove_failed)
        } else {
            ToastUtils.showText(errMsg)
        }

    }
}
