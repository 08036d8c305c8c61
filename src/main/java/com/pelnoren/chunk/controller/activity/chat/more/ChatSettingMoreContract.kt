/*
 * Declares the MVP contract for the chat settings screen. The view receives header data, switch
 * states and pin-progress signals. The model fetches the user's pendant and changes a chat
 * setting, and reports the outcomes to a listener registered with setCallBack. The presenter
 * exposes the user actions that the activity's click listener invokes.
 */
package com.pelnoren.chunk.controller.activity.chat.more

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.BaseUserEntity

interface ChatSettingMoreContract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedViewStarted(it: BaseUserEntity, relationShip: Int, blocked: Boolean, topConversationState: Int, pendantUrl: String?)
        fun onTopConversationChanged(top: Boolean)
        fun changeUserChatTypeSuccess(settingType: String)
        fun onReceivedPendantUrl(pendant: String?)

        /**
         * 获取聊天设置
         *
         * @param inShield 消息屏蔽
         * @param inDisturb 免打扰
         */
        fun onReceivedChatSetting(inShield: Boolean, inDisturb: Boolean)

        /**
         * 开始配置置顶
         */
        fun onDealConversationTopStart()

        /**
         * 置顶操作done
         */
        fun onDealConversationTopDone()
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * Registers the listener whose methods carry the pendant result and the setting-change
         * result.
         */
        fun setCallBack(callBack: IRequestListListener)
        fun requestUserPedant(context: Context, userId: Int)
        /**
         * The isShowToast flag taken here also appears on onChangeMsgStatusSuccess, next to the
         * setting type.
         */
        fun changeUserChatSetting(context: Context, userId: Int, setting: String, isShowToast: Boolean)

        interface IRequestListListener {
            fun onRequestUserPedantSucceed(pendant: String?)
            fun onChangeMsgStatusSuccess(settingType: String, isShowToast: Boolean)
        }
    }

    /**
     * An abstract class, since it extends the base presenter class. setShieldMsg and setNoDisturb
     * receive the switch state that the activity reads at click time.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun dealConversationTop()
        abstract fun reportUser()
        abstract fun setShieldMsg(currentOpen: Boolean)
        abstract fun setNoDisturb(currentOpen: Boolean)
        abstract fun openUserHomePage()
        abstract fun openVip()
        abstract fun blockUser()

    }
}
