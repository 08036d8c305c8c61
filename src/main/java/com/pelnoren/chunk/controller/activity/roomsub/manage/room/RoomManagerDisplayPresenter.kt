/*
 * Drives the room administrator screen: it loads the admin list through the model, stores the
 * returned sort tag and list in the model, and then pushes results to the view. Two listeners
 * share that path: administratorsListener records and forwards the add-permission flag, while
 * sortAdministratorsListener sends null for it. Taps on add, log, custom sort and user rows become
 * Intents or dialogs, but only while the activity is still running. Returning from the custom sort
 * page replays that page's list through the sort listener and sets isBackFromCustomPage, which
 * makes the next restart skip mView.onViewRestart.
 */
package com.pelnoren.chunk.controller.activity.roomsub.manage.room

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.getParcelableArrayListExtraCompat
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.roomsub.RoomManagementLogActivity
import com.pelnoren.chunk.controller.activity.roomsub.RoomManagerAddActivity
import com.pelnoren.chunk.controller.activity.roomsub.manage.SortTag
import com.pelnoren.chunk.controller.activity.roomsub.manage.room.custom.RoomManagerCustomDisplayActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.RoomAdministratorsData
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

class RoomManagerDisplayPresenter :
    RoomManagerDisplayContract.IPresenter<RoomManagerDisplayContract.IModel, RoomManagerDisplayContract.IView>() {

    override fun onInitFuture() {
        mModel.initRoomInfo()
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The first load passes false, so this request does not ask for a loading indicator.
        requestAdministrators(false)
    }


    /**
     * 是否是从自定义排序页面返回进行的刷新
     */
    private var isBackFromCustomPage = false

    override fun onIViewRestarted() {
        super.onIViewRestarted()
        // The flag is set only by a valid custom-sort result; it swallows exactly one
        // onViewRestart call and then clears itself, so later restarts reach the view again.
        if (isBackFromCustomPage) {
            isBackFromCustomPage = false
        } else {
            mView.onViewRestart()
        }
    }

    /**
     * Returns true for MANAGER or OWNER and false for every other role the model reports.
     */
    override fun provideIsAdministrator(): Boolean = mModel.provideRoomRole().let { re ->
         re == RoomConfig.RoleEnum.MANAGER || re == RoomConfig.RoleEnum.OWNER
    }

    override fun provideIsOwner(): Boolean = mModel.provideRoomRole() == RoomConfig.RoleEnum.OWNER

    /**
     * 请求管理员列表的最后一次请求结果中是否可添加管理员
     */
    private var mLastRequestResultCanAdd = false

    /**
     * Handles full admin-list requests; unlike sortAdministratorsListener it is the only path that
     * updates mLastRequestResultCanAdd from the server.
     */
    private val administratorsListener = object : RoomAdministratorsData.AdministratorsListener() {
        override fun onRequestAdministratorsSucceed(
            sortTag: SortTag,
            administrators: ArrayList<BaseUserEntity>,
            isSilenceLoading: Boolean,
            canAdd: Boolean
        ) {
            // Saved first so a later custom-sort result, which carries no add-permission of its
            // own, can reuse it in handleActivityResult.
            mLastRequestResultCanAdd = canAdd
            super.onRequestAdministratorsSucceed(sortTag, administrators, isSilenceLoading, canAdd)
            // The model gets the new tag and list before the view is told, so view code that reads
            // them back from the model sees the fresh values.
            mModel.changeCurrentSortTag(sortTag)
            mModel.changeAllAdminList(administrators)
            mView.onRequestAdministratorsSucceed(administrators, isSilenceLoading, canAdd)
        }

        override fun onRequestAdministratorsFailed(
            errno: Int,
            errMsg: String?,
            isChangeSortTag: Boolean,
            isSilenceLoading: Boolean
        ) {
            super.onRequestAdministratorsFailed(errno, errMsg, isChangeSortTag, isSilenceLoading)
            mView.onRequestAdministratorsFailed(errno, errMsg, isChangeSortTag, isSilenceLoading)
        }
    }

    override fun requestAdministrators(isShowLoading: Boolean) {
        // The view instance is cast to Context, so the view must be backed by one or this call
        // throws.
        mModel.requestAdministrators(mView.onProvideViewInstance() as Context, isShowLoading, administratorsListener)
    }

    override fun removeAdministrator(userEntity: BaseUserEntity) {
        // The removal runs only from the confirm button; cancel passes null and does nothing.
        DialogHint.make(
            DialogConfig.Type.Cancelable, 1, mView.onProvideViewInstance(),
            R.string.room_delete_admin,
            R.string.confirm, {
                mModel.removeAdministrator(userEntity.userIdString, { _, _, response ->
                    mLastRequestResultCanAdd = true
                    val activity = mView.onProvideViewInstance() as FragmentActivity
                    // The response can arrive after the screen is gone, so the view update is
                    // skipped then, while RoomManager below is still notified.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        mView.onReceivedRemoveAdministrator(userEntity)
                    }
                    // The admin-change message is sent only when a current RoomManager instance
                    // exists; otherwise the response is not forwarded.
                    RoomManager.currentNullableInstance()?.let {
                        it.modifyAdminChangedMessage(response, false, false)
                    }
                })
            },
            R.string.cancel, null).show()
    }

    /**
     * Used for sort-tag changes and custom-sort results; it passes null for canAdd to the view and
     * never writes mLastRequestResultCanAdd.
     */
    private val sortAdministratorsListener = object : RoomAdministratorsData.AdministratorsListener() {
        override fun onRequestAdministratorsSucceed(
            sortTag: SortTag,
            administrators: ArrayList<BaseUserEntity>,
            isSilenceLoading: Boolean,
            canAdd: Boolean
        ) {
            super.onRequestAdministratorsSucceed(sortTag, administrators, isSilenceLoading, canAdd)
            mModel.changeCurrentSortTag(sortTag)
            mModel.changeAllAdminList(administrators)
            mView.onRequestAdministratorsSucceed(administrators, isSilenceLoading, null)
        }

        override fun onRequestAdministratorsFailed(
            errno: Int,
            errMsg: String?,
            isChangeSortTag: Boolean,
            isSilenceLoading: Boolean
        ) {
            super.onRequestAdministratorsFailed(errno, errMsg, isChangeSortTag, isSilenceLoading)
            mView.onRequestAdministratorsFailed(errno, errMsg, isChangeSortTag, isSilenceLoading)
        }
    }

    override fun onAddAminClick() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if (!activity.isFinishing && !activity.isDestroyed) {
            val allAdminList = mModel.provideAllAdminList()
            val intent = Intent(activity, RoomManagerAddActivity::class.java)
            intent.putExtra("roomId", mModel.provideRoomId())
            // The add page receives the room id plus the current admin list as held in the model.
            intent.putParcelableArrayListExtra("room_admins_list", allAdminList)
            mView.onReceivedOpenActivityInstructions(intent, false)
        }
    }

    private fun onCustomSortClick() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if (!activity.isFinishing && !activity.isDestroyed) {
            val allAdminList = mModel.provideAllAdminList()
            val intent = Intent(activity, RoomManagerCustomDisplayActivity::class.java)
            intent.putParcelableArrayListExtra("room_admins_list", allAdminList)
            intent.putExtra("roomId", mModel.provideRoomId())
            // Request code 100 is what handleActivityResult matches to recognise this page's
            // result.
            mView.onReceivedOpenActivityForResultInstructions(intent, 100, false)
        }
    }

    override fun onLogClick() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if (!activity.isFinishing && !activity.isDestroyed) {
            val intent = Intent(activity, RoomManagementLogActivity::class.java)
            intent.putExtra("roomId", mModel.provideRoomId())
            mView.onReceivedOpenActivityInstructions(intent, false)
        }
    }

    override fun onSortListClick() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        // The tag is captured when the menu is built; each item compares against this snapshot,
        // not the model's value at click time.
        val tag = mModel.provideCurrentSortTag()
        OperatorTable.make(OperatorConfig.Type.One, activity)
            .addItem(
                OperatorConfig.OneItem<SortTag>(activity.getString(R.string.room_manage_admin_sort_type_level))
                    .setData(SortTag.LEVEL).setAction {
                        // Choosing the sort that is already active sends no request.
                        if (it != tag)
                            mModel.changeAdministratorsSortTag(SortTag.LEVEL, null, sortAdministratorsListener)
                    }.setSelected(tag == SortTag.LEVEL)
                    .setSelectAction { }
            )
            .addItem(
                OperatorConfig.OneItem<SortTag>(activity.getString(R.string.room_manage_admin_sort_type_timestamp))
                    .setData(SortTag.JOIN).setAction {
                        if (it != tag)
                            mModel.changeAdministratorsSortTag(SortTag.JOIN, null, sortAdministratorsListener)
                    }.setSelected(tag == SortTag.JOIN)
                    .setSelectAction { }
            )
            .addItem(
                OperatorConfig.OneItem<SortTag>(activity.getString(R.string.room_manage_admin_sort_type_custom))
                    .setData(SortTag.CUSTOM).setAction {
                        // Choosing custom from another sort opens the custom page; no request is
                        // sent until that page returns a list.
                        if (it != tag) {
                            onCustomSortClick()
                        }
                    }.setSelected(tag == SortTag.CUSTOM)
                    .setSelectAction {
                        // Only the custom item has a non-empty select action, so it also opens the
                        // custom page; the level and join items ignore it.
                        onCustomSortClick()
                    }
            ).show()

    }

    override fun openUserPanelDialog(user: BaseUserEntity) {
        val activity = mView.onProvideViewInstance() as FragmentActivity

        // The dialog is shown only while the activity is neither destroyed nor finishing.
        if (checkRunning(activity)) {
            UserPanelDialog.show(
                activity,
                "room_manager",
                user.userId,
                user,
                mModel.provideRoomId(),
                mModel.provideRoomRole(),
                false,
                FollowConfig.FollowSource.ROOM_FOLLOW,
                object : UserPanelDialog.UserPanelListenerAdapter() {
                    override fun onIntoRoomClicked(roomId: String, typeEnum: RoomConfig.RoomTypeEnum): Boolean {
                        // The activity is fetched again at click time, because the dialog may
                        // outlive the one captured when it opened.
                        val activity = mView.onProvideViewInstance() as FragmentActivity
                        if (checkRunning(activity)) {
                            // An empty room id, or the id of the room already being managed, does
                            // not start an entry.
                            if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(
                                    roomId,
                                    mModel.provideRoomId()
                                )
                            ) {
                                EnterRoomUtils(activity).enterRoom(roomId, typeEnum, "userPanel")
                            }
                        }
                        // Returns true whether or not a room was entered.
                        return true
                    }
                })
        }
    }

    private fun checkRunning(activity: Activity): Boolean = !activity.isDestroyed && !activity.isFinishing

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // From the custom sort page (request 100): only RESULT_OK with a non-empty list is
            // used. A cancelled result, null data or an empty list leaves isBackFromCustomPage
            // unset, so the next restart still calls onViewRestart.
            100 -> { //来自自定义排序界面返回
                if (resultCode == Activity.RESULT_OK) {
                    val parcelableArrayListExtraCompat: ArrayList<BaseUserEntity>? =
                        data?.getParcelableArrayListExtraCompat("room_admins_list", BaseUserEntity::class.java)
                    if (parcelableArrayListExtraCompat?.isNotEmpty() == true) {
                        isBackFromCustomPage = true
                        // The returned order is replayed as if it were a successful CUSTOM-sort
                        // response, with silent loading off. The sort listener drops the passed
                        // canAdd and sends null to the view, so mLastRequestResultCanAdd stays
                        // unchanged here.
                        sortAdministratorsListener.onRequestAdministratorsSucceed(
                            SortTag.CUSTOM,
                            parcelableArrayListExtraCompat,
                            false,
                            mLastRequestResultCanAdd
                        )
                    }
                }
            }
        }
    }
}
