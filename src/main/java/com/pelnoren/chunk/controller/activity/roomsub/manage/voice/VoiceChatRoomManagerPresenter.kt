/*
 * Drives the voice chat room's administrator management screen. View events go to mModel, which
 * loads, adds, removes and sorts administrators, and the model's results come back through the
 * IRequestListener callbacks that are registered on creation and passed on to mView. For the add,
 * log and custom order screens it builds intents with the room id, the voice chat room type and,
 * where needed, the current admin list, then asks the view to open them. On back press it writes
 * the view's top administrators into the live VoiceChatRoomManager room console and marks the
 * activity result OK. A flag shared by handleActivityResult and onIViewRestarted stops a return
 * from the custom order page from loading the list twice.
 */
package com.pelnoren.chunk.controller.activity.roomsub.manage.voice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.RoomConfig.RoleEnum
import com.pelnoren.chunk.controller.activity.roomsub.RoomManagementLogActivity
import com.pelnoren.chunk.controller.activity.roomsub.RoomManagerAddActivity
import com.pelnoren.chunk.controller.activity.roomsub.manage.SortTag
import com.pelnoren.chunk.controller.activity.roomsub.manage.room.custom.RoomManagerCustomDisplayActivity
import com.pelnoren.chunk.controller.activity.roomsub.manage.voice.VoiceChatRoomManagerContract.IModel.IRequestListener
import com.pelnoren.chunk.controller.activity.roomsub.manage.voice.VoiceChatRoomManagerContract.IPresenter
import com.pelnoren.chunk.controller.activity.roomsub.manage.voice.VoiceChatRoomManagerContract.IView
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.UserPanelDialog.UserPanelListenerAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig.FollowSource
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

class VoiceChatRoomManagerPresenter internal constructor() : IPresenter(), IRequestListener {
    /**
     * Set only after the custom order page returns RESULT_OK. The next onIViewRestarted reads and
     * clears it, so that one restart skips its default reload.
     */
    private var isBackFromCustomPage = false

    override fun requestAdmin() {
        mModel.requestAdmin(mView.onProvideViewInstance() as Context)
    }

    override fun removeAdmin(userId: String, position: Int) {
        mModel.removeAdmin(mView.onProvideViewInstance() as Context, userId, position)
    }

    override fun onAddAminClick() {
        val activity: FragmentActivity = mView.onProvideViewInstance() as FragmentActivity
        if (activity.isFinishing && activity.isDestroyed) {
            return
        }
        // The full current admin list goes to the add screen under the room_admins_list key.
        val list: ArrayList<BaseUserEntity> = mModel.provideAllAdminList()
        val intent: Intent = Intent(activity, RoomManagerAddActivity::class.java)
        intent.putExtra("roomId", mModel.provideRoomId())
        intent.putExtra("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
        intent.putParcelableArrayListExtra("room_admins_list", list)
        mView.onReceivedOpenActivityInstructions(intent, false)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback must be registered before the first request, or the model's result would
        // have no listener on this presenter.
        mModel.setCallback(this)
        requestAdmin()
    }

    override fun onIViewRestarted() {
        super.onIViewRestarted()
        if (isBackFromCustomPage) {
            isBackFromCustomPage = false
        } else {
            // On any other restart the list is reloaded with the model's default requestAdmin
            // order, so it is refreshed each time the screen comes back.
            requestAdmin()
        }
    }

    override fun onIViewFinishing() {}

    /**
     * 处理返回键，或者点击顶部返回
     */
    override fun handleBackPressed() {
        // Nothing is written back when no VoiceChatRoomManager instance exists.
        val manager: VoiceChatRoomManager? = VoiceChatRoomManager.currentNullableInstance()
        if (null != manager) {
            // 先记录下原始的 Administrators 列表
            val oAdmins: Array<BaseUserEntity>? = manager.provideConsole().room().provideRoomAdministrators()
            // 再获取现在的 Administrators 列表
            val admins: List<BaseUserEntity>? = (mView as IView).provideLastTopFiveAdminList()
            // Example: if the original array has size 0 and the view list is null, the method
            // returns early without setting a result. If the original has size 3 and the view list
            // is empty, it falls through, so the room is updated with an empty array and RESULT_OK
            // is set.
            if ((null == admins || admins.isEmpty()) && (null == oAdmins || oAdmins.size == 0)) {
                // 之前和现在都为空，那就不必进行修改
                return
            }
            // 更新 Administrators
            manager.provideConsole().room()
                    .updateRoomAdministrators(admins?.toTypedArray())
            // 再返回数据处理
            (mView.onProvideViewInstance() as Activity).setResult(Activity.RESULT_OK)
        }
    }

    override fun onLogClick() {
        val activity: FragmentActivity = mView.onProvideViewInstance() as FragmentActivity
        if (activity.isFinishing && activity.isDestroyed) {
            return
        }
        val intent: Intent = Intent(activity, RoomManagementLogActivity::class.java)
        intent.putExtra("roomId", mModel.provideRoomId())
        intent.putExtra("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
        mView.onReceivedOpenActivityInstructions(intent, false)
    }

    private fun onCustomSortClick() {
        val activity: FragmentActivity = mView.onProvideViewInstance() as FragmentActivity
        if (activity.isFinishing && activity.isDestroyed) {
            return
        }
        // 自定义排序
        val list: ArrayList<BaseUserEntity> = mModel.provideAllAdminList()
        val intent: Intent = Intent(activity, RoomManagerCustomDisplayActivity::class.java)
        intent.putParcelableArrayListExtra("room_admins_list", list)
        intent.putExtra("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
        intent.putExtra("roomId", mModel.provideRoomId())
        // Request code 100 must match the check in handleActivityResult, which reloads the list in
        // custom order when this page returns RESULT_OK.
        mView.onReceivedOpenActivityForResultInstructions(intent, 100, false)
    }

    override fun onSortListClick() {
        val activity: Activity = mView.onProvideViewInstance() as Activity
        // The current tag is captured once, when the menu is built. Each item's action compares
        // the picked tag with it, so choosing the order already in use sends no request. Example:
        // with tag LEVEL, picking JOIN requests JOIN order, while picking LEVEL does nothing. The
        // custom item opens the custom order page instead of requesting, and it also hands
        // onCustomSortClick to setSelectAction.
        val tag: SortTag? = mModel.provideCurrentSortTag()
        OperatorTable.make(OperatorConfig.Type.One, activity)
                .addItem(OperatorConfig.OneItem<SortTag>(activity.getString(R.string.room_manage_admin_sort_type_level)).setData(SortTag.LEVEL).setAction({ t: SortTag? ->
                    if (t !== tag) {
                        mModel.requestAdmin(mView.onProvideViewInstance() as Context, SortTag.LEVEL)
                    }
                }).setSelected(tag === SortTag.LEVEL))
                .addItem(OperatorConfig.OneItem<SortTag>(activity.getString(R.string.room_manage_admin_sort_type_timestamp)).setData(SortTag.JOIN).setAction({ t: SortTag? ->
                    if (t !== tag) {
                        mModel.requestAdmin(mView.onProvideViewInstance() as Context, SortTag.JOIN)
                    }
                }).setSelected(tag === SortTag.JOIN))
                .addItem(OperatorConfig.OneItem<SortTag>(activity.getString(R.string.room_manage_admin_sort_type_custom)).setData(SortTag.CUSTOM).setAction({ t: SortTag? ->
                    if (t !== tag) {
                        onCustomSortClick()
                    }
                }).setSelected(tag === SortTag.CUSTOM).setSelectAction({ onCustomSortClick() }))
                .show()
    }

    override fun provideIsAdmin(): Boolean {
        val role: RoleEnum? = mModel.provideRoomRole()
        // A null role, or any role other than MANAGER or OWNER, gives false.
        return role === RoleEnum.MANAGER || role === RoleEnum.OWNER
    }

    override fun provideIsOwner(): Boolean {
        return mModel.provideRoomRole() === RoleEnum.OWNER
    }

    override fun openUserPanelDialog(user: BaseUserEntity) {
        val activity: FragmentActivity = mView.onProvideViewInstance() as FragmentActivity
        // The dialog is shown only while the activity is neither destroyed nor finishing.
        if (!checkRunning(activity)) {
            return
        }
        UserPanelDialog.show(activity, "room_manager", user.getUserId(),
                user, mModel.provideRoomId(), mModel.provideRoomRole(), false, FollowSource.ROOM_FOLLOW, object : UserPanelListenerAdapter() {
            override fun onIntoRoomClicked(roomId: String, typeEnum: RoomConfig.RoomTypeEnum): Boolean {
                // The activity is fetched and checked again inside the callback, because the
                // dialog's click comes later than the outer check.
                val activity: FragmentActivity = mView.onProvideViewInstance() as FragmentActivity
                // Entering is skipped for an empty room id or for the room already being managed.
                // In every case the method returns true.
                if (checkRunning(activity) && !TextUtils.isEmpty(roomId)
                        && !TextUtils.equals(roomId, mModel.provideRoomId())) {
                    EnterRoomUtils(activity).enterRoom(roomId, typeEnum, "userPanel")
                }
                return true
            }
        })
    }

    private fun checkRunning(activity: Activity): Boolean {
        return !activity.isDestroyed && !activity.isFinishing
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The flag is set before this reload so that the next restart skips its default
            // request, since this call already reloads in custom order.
            isBackFromCustomPage = true
            mModel.requestAdmin(mView.onProvideViewInstance() as Context, SortTag.CUSTOM)
        }
    }

    /**
     * [IRequestListener]
     */
    override fun onRequestAdminSucceed(canAdd: Boolean, admins: List<BaseUserEntity>?) {
        (mView as IView).onRequestAdminSucceed(canAdd, admins)
    }

    override fun onRequestAdminFailed(errno: Int, errMsg: String?) {
        mView.onRequestAdminFailed(errno, errMsg)
    }

    override fun onAddAdminSucceed(userId: String) {
        // After an add succeeds, the whole list is reloaded in the currently selected order
        // instead of inserting the new user locally.
        mModel.requestAdmin(mView.onProvideViewInstance() as Context, mModel.provideCurrentSortTag())
    }

    override fun onOperationAdminFailed(errno: Int, errMsg: String?) {}
    override fun onRemoveAdminSucceed(position: Int) {
        // Removal is reported by position, so the view can drop that row without a reload.
        mView.onReceivedRemoveAdministrator(position)
    }

    override fun onSortSucceed() {}
}
