/*
 * Declares the view, presenter and model contracts for the recommended-friends screen. The view
 * calls IPresenter methods. The model reports through RecommendFriendCallback, and the view
 * receives results through the matching IView methods, which have the same success and failure
 * pairs.
 */
package com.pelnoren.chunk.controller.activity.users.social.recommendfriend

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.home.FriendRecommendInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity

interface RecommendFriendConsole {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onRecommendDataSuccess(array: ArrayList<FriendRecommendInfo>)
        fun onRecommendDataFailed(errno: Int, errMsg: String?)
        fun onAddAttentionSuccess(followResponseOfPostEntity: FollowResponseOfPostEntity? , clickEntity: BaseUserEntity?)
        fun onAddAttentionFailed(errno: Int, errMsg: String?)
        fun onReceivedResumed()
        fun onRefreshData()
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun getRecommendData()
        abstract fun userPortrait(baseUserEntity : BaseUserEntity , reason : Int)
        abstract fun addAttention(entity: BaseUserEntity? , followed: Int? , reason: Int?)
        abstract fun interest()
        abstract fun location(isService : Boolean)
    }

    /**
     * Results go only to the callback passed to setCallback, so it must be set before a request is
     * made or the result is lost.
     */
    interface IModel : MVPFrameContract.IModel {
        interface RecommendFriendCallback{
            fun requestRecommendDataSuccess(array: java.util.ArrayList<FriendRecommendInfo>)
            fun requestRecommendDataFailed(errno: Int, errMsg: String?)
            /**
             * Unlike IView.onAddAttentionSuccess, the user here is non-null, because the model
             * always has the user it sent the follow for.
             */
            fun requestAddAttentionSuccess(followResponseOfPostEntity: FollowResponseOfPostEntity?, user: BaseUserEntity)
            fun requestAddAttentionFailed(errno: Int, errMsg: String?)
        }

        fun setCallback(callback: RecommendFriendCallback)
        fun requestRecommendData(activity : Activity)
        /**
         * followSource and recommendFollowReasonType are sent only when they are non-empty, so
         * passing an empty string leaves that parameter out of the request.
         */
        fun requestAddAttentionData(user: BaseUserEntity , followSource : String , recommendFollowReasonType: String , activity: Activity)
    }
}
