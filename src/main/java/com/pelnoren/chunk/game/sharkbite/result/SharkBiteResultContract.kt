/*
 * Declares the contract for a shark-bite result screen split into presenter, view and model roles.
 * The presenter is an abstract class tied to this contract's own view and model types, and the
 * view is hosted by a FragmentActivity. The model reports back through two nested callback
 * interfaces, which take effect only once an object is passed to its matching subscribe method.
 */
package com.pelnoren.chunk.game.sharkbite.result

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameOverUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

/**
 * 鲨鱼来了结果页面的MVP contract
 */
interface SharkBiteResultContract {

    /**
     * Subclasses must implement every abstract member below, and the generic arguments bind them
     * to this contract's IView and IModel.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestData()

        abstract fun openUserPanel(userEntity: BaseUserEntity)

        abstract fun followUser(user: BaseUserEntity)

        abstract fun buildShareBitmap()

        abstract fun shareResultBitmap(sharePath: String)

        abstract fun followAllUsers()

        abstract fun finishActivity()
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedCountDown(timeLeft: Int)

        fun onReceivedDataSuccess()

        fun onReceivedDataFail(errno: Int)

        fun onFollowUserSuccess(user: BaseUserEntity)

        fun onReceivedHideShareBg()

        fun release()

        /**
         * The players array is nullable, so implementations must handle a null result list.
         */
        fun buildShareBitmap(selfUserId: Int, players: Array<SharkBiteGameOverUserEntity>?)

        /**
         * 接受是否显示follow 、share按钮
         */
        fun onReceiveShowData(showFollow: Boolean, showShare: Boolean, selfUserId: Int, players: Array<SharkBiteGameOverUserEntity>?)

        fun onReceivedEnterAnimation(isRunAnim: Boolean, isFormChat: Boolean)

        fun onReceiveFollowAllSuccess()
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * All three arguments are nullable, so implementations decide what to do when the context
         * or either id is missing.
         */
        fun requestResultData(context: Context?, roomId: String?, playId: String?)

        fun initData(players: Array<SharkBiteGameOverUserEntity>?)

        fun provideAllUsers(): List<BaseUserEntity?>

        /**
         * The init and request-result outcomes arrive through this single listener, registered
         * with subscribeRequestListener.
         */
        interface IRequestListener {
            fun onInitSuccess(isSelfWinner: Boolean, showFollow: Boolean, showShare: Boolean)

            fun onRequestResultSuccess(result: ArrayList<SharkBiteGameOverUserEntity>)

            fun onRequestResultFail(errno: Int, errMsg: String?)
        }

        fun subscribeRequestListener(listener: IRequestListener)

        /**
         * Countdown ticks and the end signal are delivered only to a callback registered with
         * subscribeCountDownCallback.
         */
        interface FinishCountDownCallback {
            fun onTimeClick(timeLeft: Int)

            fun onTimeEnd()
        }

        fun subscribeCountDownCallback(countDownCallback: FinishCountDownCallback)

        fun release()

        /**
         * The time is a nullable Long, so a null value must be handled by the implementation.
         */
        fun startCountDown(finishCountDownTime: Long?)
    }

}
