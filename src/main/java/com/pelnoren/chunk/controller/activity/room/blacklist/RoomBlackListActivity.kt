/*
 * Shows a room's blacklist, lets the user switch into an edit mode to check entries for removal,
 * and opens a search screen to add users. The presenter drives the screen through the IView
 * callbacks: the loading, error, list and delete results set the StateFrameLayout state and show
 * or hide the remove and add buttons. Which entries are selected is kept in each entity's
 * isChecked flag inside the adapter's list. The item-click handler recounts those flags, and the
 * remove button hands the whole list to the presenter. The adapter's edit status is kept paired
 * with the top-right text, which reads edit when the mode is off and cancel when it is on.
 */
package com.pelnoren.chunk.controller.activity.room.blacklist

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.adapter.room.blacklist.RoomBlacklistAdapter
import com.pelnoren.chunk.model.room.RoomBlackListUserEntity
import com.pelnoren.chunk.model.room.RoomBlacklistEntity
import com.pelnoren.party.R

/**
 * 名称：黑名单列表页面
 */
class RoomBlackListActivity : BaseMVPFrameActivity<RoomBlacklistPresenter, RoomBlacklistModel>(), RoomBlacklistConsole.IView {

    /**
     * Created lazily on first use and shared by every click handler, so its data list is the one
     * place that holds the current entries and their checked flags.
     */
    private val mAdapter by lazy { RoomBlacklistAdapter() }

    /**
     * All views are nullable, filled in by findView and reached with safe calls, so an id missing
     * from the layout makes that step do nothing instead of throwing.
     */
    private var topView: TopView? = null
    private var tvNum: BaseTextView? = null
    private var recyclerBlackList: RecyclerView? = null
    private var tvRemove: BaseTextView? = null
    private var tvAddBlacklist: BaseTextView? = null
    private var blackListStateLayout: StateFrameLayout? = null

    override fun providePresenter(): RoomBlacklistPresenter {
        return RoomBlacklistPresenter()
    }

    override fun provideModel(): RoomBlacklistModel {
        return RoomBlacklistModel()
    }

    override fun onRequestBlacklistSuccess(data: RoomBlacklistEntity?) {
        // A null entity, a null user list and an empty list all lead to the empty state, and in
        // that case the add button is shown whatever isAdd says.
        if (data == null || data.users == null || data.users.isNullOrEmpty()) {
            // state 4: empty list
            blackListStateLayout?.setState(4)
            topView?.setRightTextViewText("")
            // Clearing the adapter makes the top-right click handler ignore taps, because it only
            // acts on a non-empty list.
            mAdapter.setData(null)
            tvAddBlacklist?.visibility = View.VISIBLE
            return
        }
        // The count label is formatted with the list size, so three users format the string with
        // 3.
        tvNum?.text = resources.getString(R.string.room_blacklist_num, data.users!!.size)
        // state 3: content shown
        blackListStateLayout?.setState(3)
        topView?.setRightTextViewText(R.string.room_blacklist_edit)
        mAdapter.setData(data.users)
        // The add button is shown only when isAdd is exactly 1; every other value hides it.
        tvAddBlacklist?.visibility = if (data.isAdd == 1) View.VISIBLE else View.GONE
    }

    override fun onRequestBlacklistFailed(errno: Int, errMsg: String?) {
        // state 2: error
        blackListStateLayout?.setState(2)
        tvAddBlacklist?.visibility = View.GONE
    }

    /**
     * Leaves edit mode after a delete, putting the adapter, the title text and both buttons back
     * into their non-edit state.
     */
    override fun onRequestDeleteUserSuccess() {
        topView?.setRightTextViewText(R.string.room_blacklist_edit)
        mAdapter.setEditStatus(false)
        tvRemove?.visibility = View.GONE
        tvAddBlacklist?.visibility = View.VISIBLE
    }

    override fun onRequestDeleteUserFailed(errno: Int, errMsg: String?) {}

    /**
     * findView must run before initRecycler, because initRecycler uses the RecyclerView that
     * findView looks up.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.activity_room_black_list)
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
        // Toggles edit mode. The branch reads the old status and flips it only at the end. Leaving
        // edit mode clears every check and restores the total count. Entering it shows zero
        // checked and disables remove until an item is checked.
        topView?.rightTextView?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                if (mAdapter.getData().isNotEmpty()) {
                    if (mAdapter.getEditStatus()) {
                        topView?.setRightTextViewText(R.string.room_blacklist_edit)
                        for (entity in mAdapter.getData()) {
                            entity.isChecked = false
                        }
                        tvNum?.text = resources.getString(R.string.room_blacklist_num, mAdapter.itemCount)
                        tvRemove?.visibility = View.GONE
                        tvAddBlacklist?.visibility = View.VISIBLE
                    } else {
                        topView?.setRightTextViewText(R.string.room_blacklist_edit_cancel)
                        tvNum?.text = resources.getString(R.string.room_blacklist_edit_check_num, 0)
                        tvRemove?.visibility = View.VISIBLE
                        tvAddBlacklist?.visibility = View.GONE
                        tvRemove?.isEnabled = false
                    }
                    mAdapter.setEditStatus(!mAdapter.getEditStatus())
                }
            }
        })

        blackListStateLayout?.resetOnRetryListener {
            mPresenter.retry()
        }

        tvRemove?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                // Passes the full list, unchecked entries included, so the selection is carried
                // only by each entity's isChecked flag.
                mPresenter.removeUser(mAdapter.getData())
            }
        })

        tvAddBlacklist?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                // The cast needs the adapter's list to be an ArrayList and throws if it is another
                // List type.
                mPresenter.openSearch(mAdapter.getData() as ArrayList<RoomBlackListUserEntity>)
            }
        })
    }

    private fun initRecycler() {
        recyclerBlackList?.run {
            layoutManager = LinearLayoutManager(this@RoomBlackListActivity)
            adapter = mAdapter
            // Each tap flips the tapped user's flag and then recounts all flags. For example, with
            // two users checked, tapping an unchecked third gives a count of 3 and enables remove,
            // while tapping a checked one gives 1.
            mAdapter.setOnItemClickListener(object : RoomBlacklistAdapter.OnItemClickListener {
                override fun onItemClick(data: RoomBlackListUserEntity?) {
                    data?.run {
                        var checkCount = 0
                        for (entity in mAdapter.getData()) {
                            if (entity.userId == data.userId) {
                                // Every entry that shares the tapped userId gets the inverse of
                                // the tapped item's flag, which is read before it is assigned.
                                entity.isChecked= !data.isChecked;
                            }
                            if (entity.isChecked)
                                checkCount++
                        }
                        mAdapter.notify(mAdapter.itemCount)
                        tvNum?.text = resources.getString(R.string.room_blacklist_edit_check_num, checkCount)
                        tvRemove?.isEnabled = checkCount > 0
                    }
                }

            })
        }
    }

    override fun initData() {

    }

    override fun showLoadingUI() {
        // state 1: loading
        blackListStateLayout?.setState(1)
        // The add button stays hidden while loading and on error, and it reappears only from the
        // list or delete success paths.
        tvAddBlacklist?.visibility = View.GONE
    }

    override fun showNetErrorUI() {
        // state 2: error
        blackListStateLayout?.setState(2)
        tvAddBlacklist?.visibility = View.GONE
    }

    companion object {
        /**
         * Passes the room id under the room_id key. No new-task flag is set, so callers pass an
         * Activity context.
         */
        fun startRoomBlacklist(context: Context, roomId: String) {
            var intent = Intent(context, RoomBlackListActivity::class.java)
            intent.putExtra("room_id", roomId)
            context.startActivity(intent)
        }
    }
}
