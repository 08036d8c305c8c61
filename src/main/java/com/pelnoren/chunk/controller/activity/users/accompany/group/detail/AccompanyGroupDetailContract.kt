/*
 * Declares the roles of the accompaniment group detail screen: a view that renders results, a
 * presenter that exposes user actions, and a model. The model's calls return nothing and report
 * back only through the single IRequestListener given to setGroupCallback. The presenter therefore
 * has to register its listener before it issues any request.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.detail

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseContract
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.user.UserAccompanyGroupDetailEntity

interface AccompanyGroupDetailContract : AbsAccompanyBaseContract {
    interface IView : AbsAccompanyBaseContract.IViewActivity {
        fun onReceivedInitAdapter(operateEnum: AccompanyOperateEnum)
        fun onReceivedGroupDetailSuccess(detailEntity: UserAccompanyGroupDetailEntity, isCollect: Boolean)
        fun onReceivedGroupDetailFail(errno: Int, errMsg: String?)
        fun onReceivedRefreshAccompanyCollectStatus(isFirst: Boolean, isCollect: Boolean)
        fun onReceivedAccompanyGroupIsDeleted()
        fun showLoading(isShow: Boolean)
        /**
         * The presenter obtains its result launcher from the view rather than creating one.
         */
        fun provideActivityLauncher(): ActivityResultLauncher<Intent>
    }

    abstract class IPresenter : AbsAccompanyBaseContract.IPresenterActivity<IView, IModel>() {
        /**
         * Defaults declared on abstract members apply to every override, and overrides may not
         * redeclare them; callers that omit the argument get false here and true for needToast
         * below.
         */
        abstract fun requestAccompanyGroupDetail(isBackRefresh: Boolean = false)
        abstract fun accompanyGroupCollect()
        abstract fun accompanyGroupShare()
        abstract fun showMore()
        /**点击用户**/
        abstract fun onClickUser()
        /**编辑歌单**/
        abstract fun editGroup()
        /**检查是否正在k歌中或竞猜中**/
        abstract fun checkIsInSingOrGuess(needToast: Boolean = true): Boolean
        abstract fun onNotifyAccompanyGroupDetail(detailEntity: UserAccompanyGroupDetailEntity)
        //处理返回事件
        abstract fun onHandleBackPressed()
    }

    interface IModel : AbsAccompanyBaseContract.IModel {
        fun setGroupCallback(listener: IRequestListener?)
        fun requestAccompanyGroupDetail(context: Context, playlistId: String?)
        fun requestCollectAccompanyGroup(context: Context, isCollect: Boolean, playlistId: String?)
        fun deleteAccompanyGroup(context: Context, playlistId: String?)

        interface IRequestListener {
            fun onRequestAccompanyGroupDetailSuccess(detailEntity: UserAccompanyGroupDetailEntity)
            fun onRequestAccompanyGroupDetailFail(errno: Int, errMsg: String?)
            // collectNum carries the group's collect count after the change, alongside the new
            // collected state.
            fun onRequestCollectAccompanyGroupSuccess(isCollect: Boolean, collectNum: Int)
            fun onRequestCollectAccompanyGroupFail(errno: Int, errMsg: String?)
            fun onDeleteAccompanyGroupSuccess()
            fun onDeleteAccompanyGroupFail(errno: Int, errMsg: String?)
        }
    }
}
