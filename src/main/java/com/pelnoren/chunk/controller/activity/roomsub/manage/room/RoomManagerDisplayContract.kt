/*
 * Declares the three roles of the room administrator screen. The view receives list results and
 * removal events, and the presenter takes user actions and answers role queries. The model holds
 * the room id, role, sort tag and full admin list, and issues the requests. The activity and the
 * model are joined only through the presenter.
 */
package com.pelnoren.chunk.controller.activity.roomsub.manage.room

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.roomsub.manage.SortTag
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.RoomAdministratorsData

interface RoomManagerDisplayContract {

    /**
     * The base type is bound to IView and IModel whatever M and V are given.
     */
    abstract class IPresenter<M : IModel, V : IView> : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun onInitFuture()
        abstract fun provideIsOwner(): Boolean
        abstract fun provideIsAdministrator(): Boolean
        /**
         * The activity passes false from its failed-page retry.
         */
        abstract fun requestAdministrators(isShowLoading: Boolean)
        abstract fun onLogClick()
        abstract fun onSortListClick()
        abstract fun onAddAminClick()
        abstract fun removeAdministrator(userEntity: BaseUserEntity)
        abstract fun openUserPanelDialog(user: BaseUserEntity)
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        /**
         * The activity answers by requesting the list again.
         */
        fun onViewRestart()
        /**
         * 获取管理员列表请求成功
         * @param isSilenceLoading 是否为静默请求
         * @param canAdd           当前用户是否可以继续添加管理员
         */
        fun onRequestAdministratorsSucceed(administrators: List<BaseUserEntity>?, isSilenceLoading: Boolean, canAdd: Boolean?)

        /**
         * 获取管理员列表请求失败
         *
         * @param isChangeSortTag 是否为切换排序类型
         * @param isSilenceLoading 是否为静默请求
         */
        fun onRequestAdministratorsFailed(errno: Int, errMsg: String?, isChangeSortTag: Boolean, isSilenceLoading: Boolean)


        /**
         * The activity drops the user from its list and recounts.
         */
        fun onReceivedRemoveAdministrator(userEntity: BaseUserEntity)
    }

    interface IModel : MVPFrameContract.IModel {

        abstract fun provideRoomId(): String?

        abstract fun provideRoomRole(): RoomConfig.RoleEnum

        /**
         * In the shown model, this sets the room id that provideRoomId and every request read, so
         * it must run before them.
         */
        fun initRoomInfo()

        fun requestAdministrators(context: Context, isShowLoading: Boolean, callback: RoomAdministratorsData.AdministratorsCallback)

        fun removeAdministrator(userId: String, callback: RoomAdministratorsData.ChangeAdministratorsCallback)

        fun provideCurrentSortTag(): SortTag?

        fun changeCurrentSortTag(sortTag: SortTag)

        fun provideAllAdminList(): ArrayList<BaseUserEntity>?

        fun changeAllAdminList(arrayList: ArrayList<BaseUserEntity>)

        /**
         * In the shown model, this does nothing until requestAdministrators has created the
         * request object.
         */
        fun changeAdministratorsSortTag(sortTag: SortTag, usersId: String?, administratorsListener: RoomAdministratorsData.AdministratorsListener)
    }
}
