/*
 * Backs the voice chat room admin-management screen. At construction it reads the room id and the
 * current user's role from the current room manager, then sends network requests to list, add,
 * remove and reorder admins. Each outcome goes to the single listener stored by setCallback, so
 * results are only seen if a listener is set before a request finishes. The admin list is cached
 * in mAdmins, replaced by each successful list request and pruned after a removal. Every request
 * first checks the room id, so with no room manager all of them fail at once.
 */
package com.pelnoren.chunk.controller.activity.roomsub.manage.voice

import android.content.Context

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.room.RoomConfig.RoleEnum
import com.pelnoren.chunk.controller.activity.roomsub.manage.SortTag
import com.pelnoren.chunk.controller.activity.roomsub.manage.voice.VoiceChatRoomManagerContract.IModel
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.VoiceRoomAdminEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class VoiceChatRoomManagerModel : VoiceChatRoomManagerContract.IModel{
    private val roomManager: VoiceChatRoomManager?
    private var mCallback: IModel.IRequestListener? = null
    /**
     * Admin cache; provideAllAdminList hands out this same instance, so callers see its later
     * changes rather than a snapshot.
     */
    private var mAdmins: ArrayList<BaseUserEntity> = ArrayList()
    private var mSortTag: SortTag = SortTag.JOIN
    private var mRoomId: String?
    private val mCurrentIdentity: RoleEnum

    init {
        // The manager can be null, for example when no room is active; the else branch then stores
        // "0", which every request below treats as no room.
        this.roomManager = VoiceChatRoomManager.currentNullableInstance()
        if (roomManager != null){
            val console: VoiceChatRoomConsole = roomManager.provideConsole()
            mRoomId =  console.room().provideRoomId()
            // A null role lookup falls back to VISITOR, so when a room exists the role is never
            // UNKNOWN.
            this.mCurrentIdentity = console.member().queryUserIdentity(BaseUserConfig.ins().userIdInt) ?: RoleEnum.VISITOR
        }else{
            this.mCurrentIdentity = RoleEnum.UNKNOWN
            mRoomId = "0"
        }
    }

    override fun setCallback(callback: IModel.IRequestListener?) {
        this.mCallback = callback
    }

    override fun provideAllAdminList(): ArrayList<BaseUserEntity> {
        return this.mAdmins
    }

    override fun provideRoomId(): String? {
        return this.mRoomId
    }

    override fun provideRoomRole(): RoleEnum {
        return this.mCurrentIdentity
    }

    override fun provideCurrentSortTag(): SortTag {
        return mSortTag
    }

    override fun requestAdmin(context: Context, shortTag: SortTag?) {
        val roomId = mRoomId
        // Null, empty and "0" room ids all fail with code 2 and an empty message, and no request
        // is sent.
        if (roomId.isNullOrEmpty() || "0" == roomId){
            this.mCallback?.onRequestAdminFailed(2, "")
            return
        }

        OwnRequest.OwnRequestBuilder<VoiceRoomAdminEntity>(context, object : OwnRequest.OwnRequestCallback<VoiceRoomAdminEntity>(){
            override fun onRequestSuccess(entity: VoiceRoomAdminEntity) {
                // A response without a sort tag resets the stored tag to JOIN instead of keeping
                // the earlier one.
                mSortTag = entity.sortTag ?: SortTag.JOIN
                // Clearing first makes the cache mirror only the latest response; a null admins
                // field leaves it empty.
                mAdmins.clear()
                val admins = entity.admins
                if (admins != null) {
                    mAdmins.addAll(admins)
                }
                // The listener gets the response's own list, which may be null, not the mAdmins
                // cache.
                mCallback?.onRequestAdminSucceed(entity.canAdd, admins)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                this@VoiceChatRoomManagerModel.mCallback?.onRequestAdminFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): VoiceRoomAdminEntity {
                return VoiceRoomAdminEntity(jsonObject)
            }

        }).interfaceName("/v3/api/room/admins")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .also {
                    // sortTag is only sent when a tag is passed; with null, the request carries
                    // just roomId.
                    if (shortTag != null){
                        it.param("sortTag", shortTag.values)
                    }
                }
                .buildOwn().enqueue()

    }

    override fun addAdmin(context: Context, userId: String) {
        operate(HttpMethodEnum.POST, context, userId)
    }

    override fun removeAdmin(context: Context, userId: String, position: Int) {
        operate(HttpMethodEnum.DELETE, context, userId, position)
    }

    // A position of -1 means an admin is being added, otherwise the admin at that position is removed
    private fun operate(httpMethod: HttpMethodEnum, context: Context, userId: String, position: Int = -1) {
        val roomId = mRoomId
        if (roomId.isNullOrEmpty() || "0" == roomId){
            this.mCallback?.onRequestAdminFailed(2, "")
            return
        }
        OwnRequest.OwnRequestBuilder<VoiceChatRoomMemberChangeEntity>(context, object : OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>(){
            override fun onRequestSuccess(entity: VoiceChatRoomMemberChangeEntity) {
                // Only removal passes a position of 0 or more. The listener is told before the
                // cache is pruned, so reading provideAllAdminList inside onRemoveAdminSucceed
                // still shows the user.
                if (position > -1){
                    mCallback?.onRemoveAdminSucceed(position)
                    val iterator = mAdmins.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        // Every entry whose id string matches is removed, so duplicates are
                        // dropped too.
                        if (next.userIdString == userId) {
                            iterator.remove()
                        }
                    }
                }else{
                    // Adding does not touch mAdmins; the cache only gains the user on the next
                    // requestAdmin.
                    mCallback?.onAddAdminSucceed(userId)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                this@VoiceChatRoomManagerModel.mCallback?.onOperationAdminFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): VoiceChatRoomMemberChangeEntity {
                val entity = VoiceChatRoomMemberChangeEntity(jsonObject)
                // This runs while parsing, before onRequestSuccess. The member-change message goes
                // out for POST (add) only, and only when the parsed entity passes
                // assertSelfNonNull.
                if (entity.assertSelfNonNull() && httpMethod != HttpMethodEnum.DELETE) {
                    // The message is stamped with the client's server-time estimate from
                    // VoiceChatRoomConfig, not with a time taken from the response.
                    roomManager?.provideConsole()?.message()?.sendMemberChangedMessage(roomId, 11, entity.members, entity.exclusiveSeats, entity.seatApplyNum, entity.lastUpdateTime, entity.memberNum, entity.watchUserUpdateTime, VoiceChatRoomConfig.provideServerTimeMillis(), entity.lockSeats, entity.lockSeatUpdateTime, entity.exclusiveSeatUpdateTime, entity.seatMode?.serverName, entity.autoStartTime)
                }
                return entity
            }

        }).interfaceName("/v3/api/room/admin")
                .httpMethodEnum(httpMethod)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("userId", userId)
                .buildOwn().enqueue()

    }

    /**
     * Not part of the contract interface. userIds is sent unchanged as the single weightUsers
     * parameter. A bad room id reports through onRequestAdminFailed, while a failed request
     * reports through onOperationAdminFailed.
     */
    fun adminsSort(context: Context, userIds: String){
        val roomId = mRoomId
        if (roomId.isNullOrEmpty() || "0" == roomId){
            this.mCallback?.onRequestAdminFailed(2, "")
            return
        }
        OwnRequest.OwnRequestBuilder<String>(context, object : OwnRequest.SimpleCallback(){
            override fun onRequestSuccess(o: Any) {
                // The response body is ignored and mAdmins keeps its old order until it is fetched
                // again.
                mCallback?.onSortSucceed()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                this@VoiceChatRoomManagerModel.mCallback?.onOperationAdminFailed(errno, errMsg)
            }

        }).interfaceName("/v3/api/room/admin/weight")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("weightUsers", userIds)
                .buildOwn().enqueue()

    }
}
