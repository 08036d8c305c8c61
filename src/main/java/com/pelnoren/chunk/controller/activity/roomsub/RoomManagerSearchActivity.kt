package com.pelnoren.chunk.controller.activity.roomsub

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.adapter.room.RoomAdminAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.getParcelableArrayListExtraCompat
import com.pelnoren.chunk.model.room.AdministratorsResponseEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowUserEntity
import com.pelnoren.chunk.model.room.RoomAdministratorsData
import com.pelnoren.party.R

/**
 * 搜索要设为管理员的人：按昵称搜索自己关注的人，点添加设为管理员。
 * Same extras and result as [RoomManagerAddActivity].
 */
class RoomManagerSearchActivity : BaseActivity(), RoomAdminAdapter.RoomAdministratorAdapterListener {

    private var roomId: String? = null
    private val adminList = ArrayList<BaseUserEntity>()
    private val resultList = ArrayList<FollowUserEntity>()
    private var keyword: String = ""

    private var searchEditText: EditText? = null
    private var stateFrameLayout: StateFrameLayout? = null
    private var adapter: RoomAdminAdapter? = null
    private var administratorsData: RoomAdministratorsData? = null

    override fun receiveParam() {
        intent?.let {
            roomId = it.getStringExtra("roomId")
            it.getParcelableArrayListExtraCompat("room_admins_list", BaseUserEntity::class.java)?.let { admins -> adminList.addAll(admins) }
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_room_manager_search)
        searchEditText = findViewById(R.id.roomManagerSearchActivity_et_search)
        searchEditText?.setHint(R.string.user_search_tip)
        searchEditText?.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                search()
                true
            } else {
                false
            }
        }
        findViewById<View>(R.id.tv_cancel)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                finish()
            }
        })
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        stateFrameLayout?.resetOnRetryListener { search() }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = RoomAdminAdapter(this, RoomAdminAdapter.AdminEnum.VALUE_TYPE_SEARCH, false).apply {
            setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
                override fun onLoadMore() {
                    administratorsData?.requestFollowData(resultList.size, false, keyword)
                }
            })
        }
        recyclerView?.adapter = adapter
    }

    override fun initData() {
        administratorsData = RoomAdministratorsData(this).apply {
            setFollowListCallback(object : RoomAdministratorsData.AdministratorsListener() {
                override fun onParsingFollowList(offset: Int, userId: FollowUserEntity): Boolean {
                    userId.isSelected = isAdmin(userId.userIdString)
                    return true
                }

                override fun onRequestFollowListSucceed(totalCount: Int, dataEntity: List<FollowUserEntity>?) {
                    if (dataEntity != null) {
                        resultList.addAll(dataEntity)
                    }
                    adapter?.setData(resultList)
                    adapter?.setLoadMoreCompleted(!dataEntity.isNullOrEmpty() && resultList.size < totalCount)
                    stateFrameLayout?.setState(if (resultList.isEmpty()) 4 else 3)
                }

                override fun onRequestFollowListFailed(errorCode: Int, errorMsg: String?) {
                    adapter?.setLoadMoreCompleted(true)
                    if (resultList.isEmpty()) {
                        stateFrameLayout?.setState(2)
                    }
                }
            })
        }
    }

    /**
     * A new keyword starts again from the first page.
     */
    private fun search() {
        val text = searchEditText?.text?.toString()?.trim() ?: ""
        if (text.isEmpty()) {
            return
        }
        SoftKeyboardUtils.closeSoftKeyBoard(this)
        keyword = text
        resultList.clear()
        adapter?.setData(resultList)
        stateFrameLayout?.setState(1)
        administratorsData?.requestFollowData(0, true, keyword)
    }

    private fun isAdmin(userId: String?): Boolean {
        return adminList.any { it.userIdString == userId }
    }

    override fun onShowUserPanelClicked(info: BaseUserEntity) {
        UserPanelDialog.show(this, "room", info.userId, info, false, FollowConfig.FollowSource.ROOM_FOLLOW, null)
    }

    override fun onAppendAdministratorClicked(info: BaseUserEntity) {
        val roomId = roomId ?: return
        administratorsData?.appendAdministrator(roomId, info.userIdString, object : RoomAdministratorsData.ChangeAdministratorsCallback {
            override fun onChangeAdministratorSucceed(roomId: String?, userId: String?, entity: AdministratorsResponseEntity?) {
                val admins = entity?.administrators ?: (adminList + info)
                adminList.clear()
                adminList.addAll(admins)
                for (user in resultList) {
                    user.isSelected = isAdmin(user.userIdString)
                }
                adapter?.setData(resultList)
                val result = Intent()
                result.putParcelableArrayListExtra("room_admins_list", adminList)
                setResult(Activity.RESULT_OK, result)
            }
        })
    }

    override fun onRemoveAdministratorClicked(info: BaseUserEntity) {
        // the search list offers no removal
    }

    override fun onSearchClick() {
        search()
    }
}
