/*
 * Declares the three MVP roles for the screen that lists family members and hands family ownership
 * to one of them. The presenter is used by the view and drives the model, and the model answers
 * through its ITransferFamilyCallback. The presenter's calls imply that it turns those answers
 * into the view's onReceived events. Member paging uses an offset, and orderBy goes out with each
 * member request and comes back unchanged in its result.
 */
package com.pelnoren.chunk.controller.activity.family.transfer

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.FamilyMemberEntity
import com.pelnoren.chunk.model.family.FamilyMembersEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.SketchyRoomEntity

/**
 * FamilyTransferContract
 *
 */
interface FamilyTransferContract {
    /**
     * FamilyTransferContract IView
     *
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedFamilyMemberLoading() //请求族员loading机制
        /**
         * isFirst is true when the page was requested with offset 0, so the view can replace its
         * list instead of appending to it.
         */
        fun onReceivedFamilyMemberSuccess(isFirst: Boolean, membersEntity: FamilyMembersEntity)
        fun onReceivedFamilyMemberFailed(errno: Int, errMsg: String?)
        fun onReceivedFamilyMemberEmpty()
        fun onReceivedFamilyMemberChanged(memberNum: Int, memberMaxNum: Int)
        fun onReceivedFamilyMemberRemove(user: FamilyMemberEntity)
        fun onReceivedFamilyMemberUpdate(memberEntity: FamilyMemberEntity)
        fun onReceivedKickOutMember(user: BaseUserEntity?)
        fun onReceivedForbidMemberByUserId(mutedTime: Long,userId: Int)
        fun onReceivedForbidMember(mutedTime: Long,memberEntity: FamilyMemberEntity)
    }

    /**
     * FamilyTransferContract IModel
     *
     */
    interface IModel : MVPFrameContract.IModel {
        /**
         * 数据来源
         */
        fun provideSource(): FamilyConfig.Source

        /**
         * The callback must be set before either request is made, because the model only reports
         * results through it.
         */
        fun setCallback(mCallback: ITransferFamilyCallback)
        /**
         * Only familyId and context are required; a null keyword, orderBy or orderType is simply
         * left out of the query.
         */
        fun requestFamilyMember(context: Context?, familyId: String?, keyword: String?, orderBy: String?, orderType: String?, offset: Int)
        fun requestTransferFamily(context: Context?, familyId: String?, targetUserId: String?)

        /**
         * ITransferFamilyCallback
         *
         */
        interface ITransferFamilyCallback {
            fun onRequestTransferFamilyFailed(errno: Int, errMsg: String?)
            fun onRequestTransferFamilySuccess()
            // orderBy is the same value that was passed to requestFamilyMember, so a result can be
            // matched to the sort order that asked for it.
            fun onRequestFamilyMemberSuccess(isFirst: Boolean, membersEntity: FamilyMembersEntity, orderBy: String?)
            fun onRequestFamilyMemberFailed(errno: Int, errMsg: String?, orderBy: String?)
        }
    }

    /**
     * FamilyTransferContract IPresenter
     *
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun provideMemberSource(): FamilyConfig.Source
        /**
         * With the defaults, this asks for the first page with no keyword and no loading state.
         */
        abstract fun requestFamilyMember(keyword: String?= null, offset: Int = 0, needLoading: Boolean = false)
        abstract fun showUserPanel(user: BaseUserEntity)
        abstract fun onTransferFamilyClickShowDialog(targetUserId: String?, name: String?)
        abstract fun onItemMoreClick(memberEntity: FamilyMemberEntity, mRole: FamilyConfig.MemberRole)
        abstract fun onEnterRoomClick(roomEntity: SketchyRoomEntity)
        abstract fun onUserPanelOrigin(): String?
        abstract fun onActiveScoreOfTotal(): Boolean
        abstract fun onActiveScoreOfWeek(): Boolean
        abstract fun onSearchClick(mActivityLauncher: ActivityResultLauncher<Intent>)
        abstract fun getFamilyId(): String?
        abstract fun getGoldNumOfTransfer(): Int
        abstract fun resetParams()
    }
}
