/*
 * Defines the MVP contract for the family home screen: callbacks the view receives, abstract
 * actions the presenter must implement, and model requests whose results come back through nested
 * callback interfaces. Every model callback has a success method and a fail method taking an Int
 * errno and a nullable errMsg. Subscription links a FamilyHomeFragment to an
 * IRequestFamilyBaseCallback. It keeps no flag of its own; its whole state is the fragment's
 * mRequestFamilyBaseCallback field.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family.home

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.CallRewardConfigEntity
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.family.information.FamilyInformationEntity
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import java.util.ArrayList

/**
 *  家族首页
 **/
interface FamilyHomeContract : MVPFrameContract {

    /**
     * 规范View中对外操作的接口方法，View对外：body加载成功、房间加载成功、 成员加载成功、加载更多成功、点击事件（点击节点 是否可以有日志埋点）
     */
    interface IView: MVPFrameContract.IView<Fragment>{

        /**
         * Receives a loaded FamilyInformationEntity together with a mainTab flag, as do the other
         * base-level callbacks below (fail, recycle, update, role, loading).
         */
        fun onReceivedHomeBaseSuccess(mainTab: Boolean, informationEntity: FamilyInformationEntity)

        /**获取全部房间数据成功*/
        fun onReceivedRoomSuccess(entity: FamilyInformationEntity, list: List<FamilyRoomEntity>)

        /**获取家族信息失败*/
        fun onReceivedHomeBaseFail(isMainTab: Boolean)

        fun onReceivedHomeMemberFail()

        /**
         * Takes a non-null list, so the nullable list from IFamilyHomeMemberCallback must become a
         * list before it reaches the view.
         */
        fun onReceivedHomeMemberSuccess(members: ArrayList<GroupUserEntity>)

        fun onReceivedHomeMemberLoading()

        fun onReceivedQuitFamilySuccess()

        fun provideShouldShowBaseLoadingInSilenceMode(): Boolean

        /**回收家族首页数据*/
        fun onReceivedHomeRecycled(isMainTab: Boolean)

        /**更新家族信息*/
        fun onReceivedUpdateFamilyEntity(isMainTab: Boolean, entity: FamilyInformationEntity)

        /**更新用户身份*/
        fun onReceivedUpdateFamilyRole(mainTab: Boolean, informationEntity: FamilyInformationEntity)

        fun onReceivedDisplayHomeBaseLoading(mainTab: Boolean)

        fun onReceivedFamilyChange(family: FamilyEntity)

        fun onReceivedFamilyRoleChange(familyRole: GroupRoleEntity)

        /**
         * The status may be null, so implementations must handle that case.
         */
        fun onReceivedButtonStatusChanged(plazaStatus: FamilyConfig.PlazaStatus?)

        fun onReceivedSwitchToFamilyPlaza()
    }

    /**
     * The fragment holds an instance of this in mRequestFamilyBaseCallback, which is what
     * Subscription checks and clears.
     */
    interface IRequestFamilyBaseCallback {

        fun onReceivedSwitchFamilyPlaza()

        fun onRequestSuccess()

        fun onRequestFail()
    }

    /**
     * Ties the fragment as observer to the callback as subscriber.
     */
    class Subscription(observer: FamilyHomeFragment, subscriber: IRequestFamilyBaseCallback): SubscriptionImpl<FamilyHomeFragment, IRequestFamilyBaseCallback>(observer, subscriber) {

        /**
         * Counts as unsubscribed when the field is null or holds a different callback, for example
         * after a later subscription stored its own callback there.
         */
        override fun isUnsubscribed(observer: FamilyHomeFragment, subscriber: IRequestFamilyBaseCallback): Boolean{
            return observer.mRequestFamilyBaseCallback != subscriber
        }

        /**
         * Nulls the field without comparing it to subscriber.
         */
        override fun unsubscribe(observer: FamilyHomeFragment, subscriber: IRequestFamilyBaseCallback) {
            observer.mRequestFamilyBaseCallback = null
        }
    }

    /**
     * 执行view中对外提供的操作接口，View对内：onclick，Log
     */
    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>(){

        /**
         * 变更familyId
         */
        abstract fun changeFamilyId(family: Int)

        /**
         * 获取家族信息
         */
        abstract fun requestHomeBase(isRetry: Boolean, isRefresh: Boolean)

        /**
         * 获取或者刷新家族成员
         */
        abstract fun onRequestMember(isBgRefresh: Boolean = false)


        /**
         * 获取家族身份
         */
        abstract fun provideFamilyRole(): FamilyConfig.MemberRole

        abstract fun updateSelfFamilyRole(familyRole: GroupRoleEntity)

        abstract fun userKickedOff()

        abstract fun updateSelfFamilyEntity(family: FamilyEntity)

        abstract fun onEnterRoomClick(roomEntity: FamilyRoomEntity)

        abstract fun onUnbindRoomClick(roomEntity: FamilyRoomEntity)

        abstract fun onFamilyBindRoomClick()

        abstract fun onAvatarClick(userEntity: BaseUserEntity)

        abstract fun onMemberListClick()

        abstract fun onApplyListClick()

        abstract fun onFamilyCoverClick()

        abstract fun onCopyFamilyCodeClick()

        abstract fun onFamilyLevelClick()

        abstract fun onFamilyActivityClick()

        abstract fun onJoinFamilyClick()

        abstract fun onMoreOptionClick()

        abstract fun onAnchorListClick()

        /**
         * The config list may be null.
         */
        abstract fun onFamilySponsorClick(tag: List<CallRewardConfigEntity>?)

        abstract fun onFamilySponsorBonusClick(position: Int)

        /**
         * 拉取家族详情之后是否展示加入成功弹窗
         */
        abstract fun setShowJoinSuccessDialogAfterShowDetail(showJoinSuccessDialog: Boolean)

        abstract fun onFamilyPlazaClick()
    }

    interface IModel: MVPFrameContract.IModel {

        /**
         * 请求加入家族
         * */
        fun requestJoinFamily(context: Context?, callback: IJoinFamilyCallback)

        fun requestQuitFamily(context: Context?, callback: IQuiteFamilyCallback)

        /**
         * Takes both a room id and a room type as strings, as requestUnbindRoomCheck does.
         */
        fun requestUnbindRoom(context: Context?, roomId: String, roomType: String, callback: IUnbindRoomCallback)

        fun requestUnbindRoomCheck(context: Context?, roomId: String, roomType: String, callback: IUnbindRoomCheckCallback)

        fun requestQuitFamilyCheck(context: Context?, callback: IQuitFamilyCheckCallback)

        /**
         * Stores the id that provideFamilyId returns, but both home requests below still take
         * familyId as an explicit argument.
         */
        fun changeFamilyId(familyId: Int)

        fun provideFamilyId(): Int

        fun changeFamilyMember(isFamilyMember: Boolean)

        fun requestFamilyHomeBase(context: Context?, familyId: Int, callback: IFamilyHomeBaseCallback)

        fun requestFamilyHomeMembers(context: Context?, familyId: Int, callback: IFamilyHomeMemberCallback)

        interface IQuiteFamilyCallback {

            fun onQuiteFamilySuccess(serverTimeMillis: Long)

            fun onQuiteFamilyFail(errno: Int, errMsg: String?)
        }

        interface IQuitFamilyCheckCallback {

            /**
             * Shares the success method name with IQuiteFamilyCallback but carries the family's
             * rooms, an activity flag and a rejoin time instead of a server time.
             */
            fun onQuiteFamilySuccess(rooms: ArrayList<FamilyRoomEntity>, hasActivity: Boolean, reJoinTime: Long)

            fun onQuiteFamilyFail(errno: Int, errMsg: String?)
        }

        interface IJoinFamilyCallback {
            fun onJoinFamilySuccess(result: Int, availableNum: Int)

            fun onJoinFamilyFail(errno: Int, errMsg: String?)
        }

        interface IUnbindRoomCheckCallback{

            fun onRequestSuccess(hasActivity: Boolean)

            fun onRequestFail(errno: Int, errMsg: String?)
        }

        interface IUnbindRoomCallback{

            /**
             * The room list may be null, so callers must treat null apart from an empty list.
             */
            fun onRequestSuccess(rooms: List<FamilyRoomEntity>?)

            fun onRequestFail(errno: Int, errMsg: String?)
        }

        interface IFamilyHomeBaseCallback {

            fun onRequestHomeBaseSuccess(informationEntity: FamilyInformationEntity)

            fun onRequestHomeBaseFail(errno: Int, errMsg: String?)
        }

        interface IFamilyHomeMemberCallback {

            /**
             * The member list may be null, unlike the list IView.onReceivedHomeMemberSuccess
             * takes.
             */
            fun onRequestHomeMemberSuccess(groupUserEntity: ArrayList<GroupUserEntity>?)

            fun onRequestHomeMemberFail(errno: Int, errMsg: String?)
        }
    }


}
