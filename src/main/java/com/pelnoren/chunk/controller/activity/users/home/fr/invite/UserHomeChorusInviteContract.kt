/*
 * Defines the three roles of the chorus-invite list screen. The presenter asks the model for a
 * page of chorus moods, and the model reports back through its listener. The presenter then
 * forwards the result to the view together with the offset that was requested. The presenter also
 * turns a mood click or an invite tap into navigation or an invite flow, and it sends the invite
 * message once the view hands back the chosen users.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.invite

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.BaseUserEntity

interface UserHomeChorusInviteContract {

    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 获取翻唱列表
         */
        abstract fun requestChorusList(offsetTime: Long)

        /**
         * 邀请合唱
         */
        abstract fun sendInvite(moodInfo: BaseMoodInfo)

        /**
         * 发送邀请消息
         */
        abstract fun sendInviteMsg(result: ArrayList<BaseUserEntity>)

        /**
         * 点击了心情item
         */
        abstract fun onMoodClick(moodInfo: BaseMoodInfo)
    }

    interface IView: MVPFrameContract.IView<Fragment> {
        /**
         * 获取翻唱列表成功回调
         */
        fun onChorusListDataSuccess(moodList: MutableList<BaseMoodInfo>, offset: Long, isSelf: Boolean)

        /**
         * 获取翻唱列表失败回调
         */
        fun onChorusListDataFailed(errCode: Int, errMsg: String?, offset: Long)

        /**
         * 点击邀请
         */
        fun onInviteClick(moodInfo: BaseMoodInfo)

        /**
         * May return null; the presenter passes whatever it returns straight to the mood detail
         * screen's start call.
         */
        fun getStartActivityLauncher(): ActivityResultLauncher<Intent>?
    }

    interface IModel: MVPFrameContract.IModel {
        /**
         * 设置数据回调
         */
        fun setCallback(callback: IRequestMoodListListener)

        /**
         * 获取翻唱列表
         */
        fun requestChorusList(context: Context, offsetTime: Long, userId: String)

        /**
         * The offset passed back is the one the request was made with, so a listener can tell a
         * first page (0) from a later one.
         */
        interface IRequestMoodListListener {
            /**
             * 翻唱列表请求成功
             */
            fun onChorusListSuccess(moodList: MutableList<BaseMoodInfo>, offset: Long)

            /**
             * 翻唱列表请求失败
             */
            fun onChorusListFailed(errCode: Int, errMsg: String?, offset: Long)
        }
    }
}
