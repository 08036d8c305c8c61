/*
 * Declares the MVP contract for viewing and joining a group from an invite: the presenter is typed
 * on this file's IView and IModel, and each model request takes the invite code alongside the
 * group id.
 */
package com.pelnoren.chunk.controller.activity.chat.group.info

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPreviewMemberResponseEntity
import com.pelnoren.chunk.model.family.GroupMemberSimpleEntity

class ChatGroupInviteContract {

    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>(){

        abstract fun isVipGroup():Boolean

        /**
         * 请求刷新
         */
        abstract fun reLoad(viewShowLoading: Boolean)

        abstract fun requestJoinGroup()

        abstract fun groupCoverClick(v: View?)

        abstract fun allMember()
    }

    interface IModel : MVPFrameContract.IModel {

        fun requestGroupInfoForInvite(context: Context, groupId:String, inviteCode:String, callback:IGroupInfoCallback
        )

        fun requestJoinGroup(context:Context, groupId:String, inviteCode:String, callback:IJoinGroupCallback)




        interface IGroupInfoCallback {
            // Unlike the group info screen's callback, the group, non-null personal attributes and
            // member preview arrive together in one call.
            fun onGroupInfoSuccess(chatGroup: AbsChatGroupEntity, personalAttrs: ChatGroupPersonalAttrsEntity
                                   , members:ChatGroupPreviewMemberResponseEntity)

            fun onGroupInfoFailed(errno: Int, errStr: String?)

        }

        /**
         * Success carries no payload; failure gives the request's errno and a possibly null
         * message.
         */
        interface IJoinGroupCallback {
            fun onJoinGroupSuccess()

            fun onJoinGroupFailed(errno: Int, errStr: String?)
        }

    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedGroupInviteOvertime()

        /**
         * Receives plain display values and the member list rather than the group entities that
         * the model callback delivers.
         */
        fun onReceivedGroupInfoSuccess(cover:String, groupName:String, memberList:List<GroupMemberSimpleEntity>,currentCount: Int, maxCount:Int,isVisitor:Boolean)

        fun onReceivedGroupFailed()


        fun onReceivedLoading()

        fun onReceivedGroupNotExit()




    }
}
