/*
 * Defines the presenter, view and model contract for the shark bite resource download screen on
 * top of the shared game resource download contract. It also keeps a static one-shot slot for an
 * EnterRoomConfig: a caller saves the config, and the presenter reads it once, which empties the
 * slot.
 */
package com.pelnoren.chunk.game.sharkbite.activity.resource

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.game.currency.resource.activity.AbsVoiceChatRoomGameResourceDownloadContract
import com.pelnoren.chunk.model.user.EnterRoomConfig

interface SharkBiteResourceDownloadContract {

    abstract class IPresenter : AbsVoiceChatRoomGameResourceDownloadContract.IPresenter<IView<*>, IModel>()

    /**
     * The presenter calls these three card animation instructions from the view's start, stop and
     * destroy callbacks.
     */
    interface IView<View> : AbsVoiceChatRoomGameResourceDownloadContract.IView<View> {

        /** 播放发牌指令 */
        fun onStartCardAnimatorInstruction()

        /** 停止发牌指令 */
        fun onStopCardAnimatorInstruction()

        /** 销毁发牌指令 */
        fun onDestroyCardAnimatorInstruction()

    }

    interface IModel : MVPFrameContract.IModel

    companion object {

        private var enterRoomConfigCache: EnterRoomConfig? = null

        internal fun saveEnterRoomConfig(enterRoomConfig: EnterRoomConfig?) {
            enterRoomConfigCache = enterRoomConfig
        }

        /**
         * Returns the stored value and resets the slot. A second call without a new save returns
         * null.
         */
        internal fun getAndClearEnterRoomConfig(): EnterRoomConfig? {
            val result = enterRoomConfigCache
            enterRoomConfigCache = null
            return result
        }

    }
}
