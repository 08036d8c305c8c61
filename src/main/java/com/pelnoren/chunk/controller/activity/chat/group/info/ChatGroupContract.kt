/*
 * Declares the MVP contract for a group info screen: an abstract presenter typed on this file's
 * IView and IModel, a model interface for group requests, and a view interface of update hooks.
 * Each IModel request reports its outcome through one of the nested callback interfaces, which
 * GhatGroupInfoModel invokes after its network request finishes.
 */
package com.pelnoren.chunk.controller.activity.chat.group.info

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPreviewMemberResponseEntity
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo
import com.pelnoren.chunk.model.family.GroupMemberSimpleEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DisabledGroupUserEntity

import java.util.ArrayList

class ChatGroupContract {

    abstract class IPresenter: MVPFrameContract.IPresenter<IView,IModel>(){

        abstract fun isVipGroup():Boolean

        abstract fun groupNoticeDetail()

        abstract fun isAdmin():Boolean

        abstract fun offerRole():FamilyConfig.MemberRole?

        abstract fun groupManger()

        abstract fun requestModifyGroupCover()

        abstract fun requestModifyGroupName()

        abstract fun groupCoverClick(v: View?)

        abstract fun moreOption()

        abstract fun modifyMessageNotifyModel()

        /**
         * 处理消息置顶
         */
        abstract fun topMessageChange()

        /**
         * 请求刷新
         */
        abstract fun reLoad(viewShowLoading: Boolean)

        /**
         * 用户详情板
         */
        abstract fun showUserPanel(user: BaseUserEntity)




        /**
         * 邀请好友
         */
        abstract fun inviteFriends()

        abstract fun allMember()



        /**
         * Protected, so these can be called only from presenter subclasses, not from the view
         * through this contract.
         */
        protected abstract fun isNotDisturbOpen():Boolean

        protected abstract fun isMessageTop():Boolean


        protected abstract fun canInvite():Boolean



    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * In GhatGroupInfoModel only groupId is sent to the server; groupType is used just for the
         * local IM chat group lookup that follows a successful fetch.
         */
        fun requestGroupInfo(context: Context, groupId:String, groupType:Int, callback:IGroupInfoCallback
        )

        fun requestDissolveGroup(context: Context, groupId:String, callback:IDissolveGroupCallback)


        /**
         * The shown model sends mute as "1" or "0" and passes a null groupId to the request
         * unchanged.
         */
        fun requestDisturbStateChange(c: Context, groupId:String?, mute:Boolean, callback:IDisturbStateCallback)

        fun onGroupCoverModify(context: Context, groupId: String, cover:String, callback:IGroupModifyCallback)

        fun onRequestGroupNameModify(context: Context, groupId: String, name:String, callback:IGroupModifyCallback)

        fun requestExitGroup(context: Context, groupId: String?, iExitGroupCallback:IExitGroupCallback)




        interface IGroupInfoCallback {
            // GhatGroupInfoModel calls this and then onGroupInfoSuccessMember, in that order, in
            // one UI task; maxMemberCount comes from the member preview response, not from
            // chatGroup.
            fun onGroupInfoSuccess(chatGroup: AbsChatGroupEntity, chatGroupPersonalAttrs:
            ChatGroupPersonalAttrsEntity?, maxMemberCount:Int)

            fun onGroupInfoSuccessMember(members: ChatGroupPreviewMemberResponseEntity)

            // Also receives errno 0 with a null message when the fetch succeeded but the local
            // chat group lookup failed.
            fun onGroupInfoFailed(errno: Int, errStr: String?)

        }

        interface IDissolveGroupCallback {
            fun onDissolveSuccess(disabledUserEntity: DisabledGroupUserEntity)
            fun onDissolveFailed(errno: Int, errStr: String?)
        }

        interface IExitGroupCallback {
            /**
             * Success may carry null, so handlers must check before using the entity.
             */
            fun onExitGroupSuccess(disabledUserEntity: DisabledGroupUserEntity?)
            fun onExitGroupFailed(errno: Int, errStr: String?)
        }

        interface IDisturbStateCallback {
            /**
             * mute reflects the disturb flag returned by the server, not the value requested;
             * updateTime is 0 when the response omits it.
             */
            fun onDisturbStateSuccess(mute: Boolean, updateTime:Long)
            fun onDisturbStateFailed(errno: Int, errStr: String?)
        }


        /**
         * GhatGroupInfoModel reports the outcome of its cover PATCH request through these two
         * methods.
         */
        interface IGroupModifyCallback {
            fun onGroupModifyCoverSuccess()

            fun onGroupModifyCoverFailed()
        }

    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedGroupInviteOvertime()

        fun onReceivedGroupInfoSuccess(currentMemberCount: Int)

        fun onReceivedGroupFailed()

        fun onReceivedGroupMember(members: ArrayList<GroupMemberSimpleEntity>, maxMemberCount: Int)

        fun onReceivedGroupNotice(notice: ChatGroupNoticeInfo)

        fun onReceivedLoading()

        fun onReceivedGroupNotExit()

        fun onReceivedJoinGroupSuccess()

        fun onReceivedMessageNotifyModelSuccess(mute:Boolean)

        fun onReceivedTopMessageStatusChange(top: Boolean)

        fun onReceivedInviteStatusChanged(canInvite: Boolean)

        fun upDateName(name:String)

        fun upDateCover(cover:String)

        fun onReceivedRoleUpdated()






    }
}
