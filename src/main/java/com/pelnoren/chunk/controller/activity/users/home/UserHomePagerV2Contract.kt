/*
 * Defines the MVP contract for a user home page. The view takes UI state, header, effect and
 * pager-position updates. The model sends user-info, follow and photo requests, and the presenter
 * turns user actions into model calls. Results go from model to presenter through the
 * IModelCallback registered with setCallback, then from presenter to view. Several callback
 * signatures match each other, so failures can be passed on with errno and errMsg unchanged.
 */
package com.pelnoren.chunk.controller.activity.users.home

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.model.RelationShipEnum
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.UserInformationEntity

import java.io.File

interface UserHomePagerV2Contract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onUIFailure()
        fun onUILoading()
        fun onUISuccess(needExpand: Boolean = true)
        fun onUILogOut()
        fun displayUserFashions(user: UserInformationEntity?)
        fun onHideSwipe()
        fun noAccess()
        fun receivedChangeFollowStatus(look: RelationShipEnum?)
        /**
         * Matches IModelCallback.onRequestUserInfoFailed parameter for parameter, so a failure can
         * be passed on as it is; errMsg may be null.
         */
        fun onRequestUserInfoFailed(firstTimeRequest: Boolean, errno: Int, errMsg: String?)
        fun onUserPageHeaderInfo(userInfo: UserInformationEntity?, mRoomId: String?, first: Boolean)
        /**
         * 计算坐骑，头像框的显示
         */
        fun onReceivedBindFloatEffect(showFloat: Boolean, showAnim: Boolean, floatEffect: File?)

        fun onReceivedBindBgEffect(showBg: Boolean, showAnim: Boolean, bg: File?)

        fun onViewPager2Position(position: Int, smoothScroll: Boolean = false)

        fun onHideCosplayView()

        fun onInitViewPage(hasBeatsFrag: Boolean)


    }

    interface IModel : MVPFrameContract.IModel {

        interface IModelCallback {
            /**
             * firstTimeRequest repeats the flag given to requestUserInfo, and the entity here is
             * non-null, unlike the one the view receives in onUserPageHeaderInfo.
             */
            fun onRequestUserInfoSucceed(firstTimeRequest: Boolean, userInformationEntity: UserInformationEntity)
            fun onRequestUserInfoFailed(firstTimeRequest: Boolean, errno: Int, errMsg: String?)
            /**
             * relationShip is the raw Int from the server, while the view's
             * receivedChangeFollowStatus takes RelationShipEnum?, so it has to be mapped somewhere
             * in between.
             */
            fun onRequestOperateAttentionSuccess(relationShip: Int)
            fun onRequestOperateAttentionFailed(errno: Int, errMsg: String?)

            //查看用户在线照片
            fun onRequestUserOnlinePhotoSuccess(lobs: ArrayList<LocalAlbumEntity>, count: Int, position: Int)

            fun onRequestUserOnlinePhotoFailed(errno: Int, errMsg: String?)
        }

        /**
         * Must be called before any request, because the model reports results only through this
         * callback.
         */
        fun setCallback(callback: IModelCallback)

        fun requestUserInfo(context: Context?, userId: String?, firstTimeRequest: Boolean)


        /*** 关注**/
        fun requestAddAttention(context: Context?, user: BaseUserEntity)

        /*** 取消关注**/
        fun requestRemoveAttention(context: Context?, user: BaseUserEntity)


        /**
         * position is not sent to the server; it comes back unchanged in
         * onRequestUserOnlinePhotoSuccess.
         */
        fun onRequestUserOnlinePhoto(context: Context, userId: String?, position: Int)


    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {


        abstract fun hasSelf(): Boolean

        abstract fun onUserHomeInfoToAdditionalFrag()

        abstract fun clearAlbumEntity()

        abstract fun getFragments(): MutableList<Fragment>
        /**
         * 进入房间
         */
        abstract fun onReceivedClickEnterRoom()

        /**
         *  请求用户信息 是否第一次请求
         */
        abstract fun request(isFirst: Boolean = false)

        /***
         * 举报用户
         */
        abstract fun onReceivedReport()

        /**
         * 关注或取消关注的点击事件
         */
        abstract fun onReceivedClickFollowBtn()

        abstract fun onReceivedClickCosPlayView()

        //查看照片
        abstract fun lookPhoto(position: Int)



    }


}
