package com.pelnoren.chunk.controller.activity.roomsub

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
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
 * 添加房间管理员：从关注的人里挑人设为管理员，顶部可进入搜索。
 * Extras: "roomId", "roomType" (optional), "room_admins_list" (the current administrators, who show
 * as already added). The updated administrators go back under "room_admins_list".
 */
class RoomManagerAddActivity : BaseActivity(), RoomAdminAdapter.RoomAdministratorAdapterListener {

    private var roomId: String? = null
    private var roomType: String? = null
    private val adminList = ArrayList<BaseUserEntity>()
    private val followList = ArrayList<FollowUserEntity>()

    private var stateFrameLayout: StateFrameLayout? = null
    private var adapter: RoomAdminAdapter? = null
    private var administratorsData: RoomAdministratorsData? = null
    private var searchLauncher: ActivityResultLauncher<Intent>? = null

    override fun receiveParam() {
        intent?.let {
            roomId = it.getStringExtra("roomId")
            roomType = it.getStringExtra("roomType")
            it.getParcelableArrayListExtraCompat("room_admins_list", BaseUserEntity::class.java)?.let { admins -> adminList.addAll(admins) }
        }
        // admins added from the search page come back here and mark the same users as added
        searchLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getParcelableArrayListExtraCompat("room_admins_list", BaseUserEntity::class.java)?.let {
                    updateAdmins(it)
                }
            }
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_room_manager_add)
        findViewById<TopView>(R.id.topView)?.initCommonTop(R.string.room_manage)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        stateFrameLayout?.resetOnRetryListener {
            stateFrameLayout?.setState(1)
            administratorsData?.requestFollowData(0, false)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = RoomAdminAdapter(this, RoomAdminAdapter.AdminEnum.VALUE_TYPE_ADD, true).apply {
            setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
                override fun onLoadMore() {
                    administratorsData?.requestFollowData(followList.size, false)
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
                        followList.addAll(dataEntity)
                    }
                    adapter?.setData(followList)
                    adapter?.setLoadMoreCompleted(!dataEntity.isNullOrEmpty() && followList.size < totalCount)
                    stateFrameLayout?.setState(if (followList.isEmpty()) 4 else 3)
                }

                override fun onRequestFollowListFailed(errorCode: Int, errorMsg: String?) {
                    adapter?.setLoadMoreCompleted(true)
                    if (followList.isEmpty()) {
                        stateFrameLayout?.setState(2)
                    }
                }
            })
        }
        stateFrameLayout?.setState(1)
        administratorsData?.requestFollowData(0, false)
    }

    private fun isAdmin(userId: String?): Boolean {
        return adminList.any { it.userIdString == userId }
    }

    private fun updateAdmins(admins: List<BaseUserEntity>) {
        adminList.clear()
        adminList.addAll(admins)
        for (user in followList) {
            user.isSelected = isAdmin(user.userIdString)
        }
        adapter?.setData(followList)
        val result = Intent()
        result.putParcelableArrayListExtra("room_admins_list", adminList)
        setResult(Activity.RESULT_OK, result)
    }

    override fun onShowUserPanelClicked(info: BaseUserEntity) {
        UserPanelDialog.show(this, "room", info.userId, info, false, FollowConfig.FollowSource.ROOM_FOLLOW, null)
    }

    override fun onAppendAdministratorClicked(info: BaseUserEntity) {
        val roomId = roomId ?: return
        administratorsData?.appendAdministrator(roomId, info.userIdString, object : RoomAdministratorsData.ChangeAdministratorsCallback {
            override fun onChangeAdministratorSucceed(roomId: String?, userId: String?, entity: AdministratorsResponseEntity?) {
                val admins = entity?.administrators
                if (admins != null) {
                    updateAdmins(admins)
                } else {
                    updateAdmins(adminList + info)
                }
            }
        })
    }

    override fun onRemoveAdministratorClicked(info: BaseUserEntity) {
        // the add list offers no removal
    }

    override fun onSearchClick() {
        val intent = Intent(this, RoomManagerSearchActivity::class.java)
        intent.putExtra("roomId", roomId)
        intent.putExtra("roomType", roomType)
        intent.putParcelableArrayListExtra("room_admins_list", adminList)
        searchLauncher?.launch(intent)
    }
}
