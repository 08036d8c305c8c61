package com.pelnoren.chunk.controller.activity.voicechat.blacklist

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.voicechat.blacklist.VoiceChatRoomBlacklistEntity
import com.pelnoren.chunk.model.room.voicechat.blacklist.VoiceChatRoomBlacklistUserEntity

/**
 * MVP contract for the voice chat room blacklist screen.
 */
interface VoiceChatRoomBlackListContract {
    interface IModel : MVPFrameContract.IModel {
        /**
         * 回调
         */
        interface IModelCallback {

            /**
             * 请求黑名单列表失败
             * @param errno Int
             * @param errMsg String
             */
            fun onRequestBlacklistFailed(errno: Int, errMsg: String?, isAddData: Boolean)

            /**
             * 请求黑名单列表成功
             * @param data VoiceChatRoomBlacklistEntity
             * @param isAddData Boolean
             */
            fun onRequestBlacklistSuccess(data: VoiceChatRoomBlacklistEntity, isAddData: Boolean)

            /**
             * 移除黑名单列表失败
             * @param errno Int
             * @param errMsg String?
             */
            fun removeBlacklistFailed(errno: Int, errMsg: String?)

            /**
             * 移除黑名单成功
             * @param users List<VoiceChatRoomBlacklistUserEntity>
             */
            fun removeBlacklistSuccess(users: List<VoiceChatRoomBlacklistUserEntity>)
        }

        /**
         * 请求黑名单
         */
        fun requestBlacklist(context: Context, roomId: String, createTime: String)

        /**
         * 移除黑名单
         * @param users List<VoiceChatRoomBlacklistUserEntity>
         */
        fun removeBlacklist(context: Context, roomId: String, users: List<VoiceChatRoomBlacklistUserEntity>)

        /**
         * 设置回调
         * @param callback IModelCallback
         */
        fun setModeCallBack(callback: IModelCallback)
    }

    /**
     * The view is bound to a FragmentActivity and mirrors the model callbacks, so the presenter
     * can forward results.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * 加载Ui
         */
        fun showLoadingUi()

        /**
         * 移除成功
         * @param users List<VoiceChatRoomBlacklistUserEntity>
         */
        fun removeBlacklistSuccess(users: List<VoiceChatRoomBlacklistUserEntity>)

        /**
         * 移除失败
         * @param errno Int
         * @param errMsg String?
         */
        fun removeBlacklistFailed(errno: Int, errMsg: String?)

        /**
         * 请求黑名单
         */
        fun onRequestBlacklistSuccess(data: VoiceChatRoomBlacklistEntity, isAddData: Boolean)

        /**
         * 请求黑名单
         * @param errno Int
         * @param errMsg String
         */
        fun onRequestBlacklistFailed(errno: Int, errMsg: String?, isAddData: Boolean)

        /**
         * 网络不良Ui
         */
        fun showNetErrorUi()

    }

    /**
     * The presenter already holds the room and context, so it takes only the paging cursor and the
     * users to remove.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestBlacklist(createTime: String)
        abstract fun removeBlacklist(users: List<VoiceChatRoomBlacklistUserEntity>)
        abstract fun openSearch()
    }
}
