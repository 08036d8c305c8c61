/*
 * Keeps the administrator screen's state and forwards requests to a lazily created
 * RoomAdministratorsData. initRoomInfo reads the room id and role from the current room manager,
 * or falls back to VISITOR when there is none. requestAdministrators creates the request object on
 * first use. removeAdministrator and the interface's changeAdministratorsSortTag only call an
 * existing one, so they do nothing before a list request has run. The sort tag and the full admin
 * list are plain holders without checks.
 */
package com.pelnoren.chunk.controller.activity.roomsub.manage.room

import android.content.Context
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.roomsub.manage.SortTag
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.RoomAdministratorsData

class RoomManagerDisplayModel : RoomManagerDisplayContract.IModel {

    /**
     * Built with the first Context passed in and reused for every later call.
     */
    private var mRequest: RoomAdministratorsData? = null
    /**
     * Stays null if no room manager existed at initRoomInfo, and is passed as-is to every request.
     */
    private var mRoomId: String? = null
    /**
     * Null until changeCurrentSortTag is first called.
     */
    private var mSortTag: SortTag? = null

    /**
     * 当前身份
     */
    private var mCurrentIdentity: RoomConfig.RoleEnum = RoomConfig.RoleEnum.UNKNOWN

    /**
     * 全量管理员数据
     */
    private var mCurrentAdmins: ArrayList<BaseUserEntity>? = null

    override fun initRoomInfo() {
        val roomManager = RoomManager.currentNullableInstance()
        if (roomManager != null) {
            val configurationManager: ConfigurationManager = roomManager.configurationManager
            mRoomId = configurationManager.roomId
            mCurrentIdentity = configurationManager.identity
        } else {
            // Without a room manager, only the role changes; mRoomId keeps its earlier value.
            mCurrentIdentity = RoomConfig.RoleEnum.VISITOR
        }
    }

    override fun provideRoomId(): String? {
        return mRoomId
    }

    override fun provideRoomRole(): RoomConfig.RoleEnum {
        return mCurrentIdentity
    }

    override fun provideCurrentSortTag(): SortTag? {
        return mSortTag
    }

    override fun changeCurrentSortTag(sortTag: SortTag) {
        mSortTag = sortTag
    }

    override fun requestAdministrators(context: Context, isShowLoading: Boolean, callback: RoomAdministratorsData.AdministratorsCallback) {
        if (mRequest == null) {
            mRequest = RoomAdministratorsData(context)
        }
        mRequest?.requestAdministrators(mRoomId, isShowLoading, callback)
    }

    override fun removeAdministrator(userId: String, callback: RoomAdministratorsData.ChangeAdministratorsCallback) {
        mRequest?.removeAdministrator(mRoomId, userId, callback)
    }

    /**
     * This overload also creates the request object if needed and sends the given roomId instead
     * of mRoomId; the tag goes out as its string, so LEVEL is sent as "level".
     */
    fun changeAdministratorsSortTag(context: Context, sortTag: SortTag, usersId: String?, roomId: String?, administratorsListener: RoomAdministratorsData.AdministratorsListener) {
        if (mRequest == null) {
            mRequest = RoomAdministratorsData(context)
        }
        mRequest?.changeAdministrators(roomId, sortTag.values, usersId, administratorsListener)
    }

    override fun changeAdministratorsSortTag(sortTag: SortTag, usersId: String?, administratorsListener: RoomAdministratorsData.AdministratorsListener) {
        // Skipped without any callback when mRequest is still null.
        mRequest?.changeAdministrators(mRoomId, sortTag.values, usersId, administratorsListener)
    }

    override fun provideAllAdminList(): ArrayList<BaseUserEntity>? {
        return mCurrentAdmins
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up here.
     */
    override fun changeAllAdminList(arrayList: ArrayList<BaseUserEntity>) {
        mCurrentAdmins = arrayList
    }
}
