/*
 * Declares the MVP contract for sending red envelopes: the view (the activity), an abstract
 * presenter and a model. The presenter methods take only what the user entered. The matching model
 * methods also take a Context and a room id, and the expand submit also takes count limits and a
 * unit price. The model reports results asynchronously through a Subscriber registered with
 * setCallback, with separate success and failure calls for loading the configuration and for
 * submitting.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.red

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeConfigEntity
import com.pelnoren.chunk.model.user.social.FriendsInfo

interface RedEnvelopeContract {
    interface IModel : MVPFrameContract.IModel {
        /**
         * The result arrives later through onRevertGetConfigurationSuccess or
         * onRevertGetConfigurationFailed, not as a return value.
         */
        fun onRequestRedPacketConfig(context: Context, mRoomId: String)
        /**
         * 粉丝红包发送
         * @param context
         * @param roomId 房间id
         * @param currentTotalAmountNumber 额度
         * @param currentRedEnvelopNumber 红包个数
         * @param currentRedEnvelopCode 红包种类
         */
        fun onRequestFensSubmit(context: Context, roomId: String, currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, userId: Int, time: Int,checked:Boolean)

        /**
         * 口令红包发送
         * @param context
         * @param roomId 房间id
         * @param currentTotalAmountNumber 额度
         * @param currentRedEnvelopNumber 红包个数
         * @param currentRedEnvelopCode 红包种类
         */
        fun onRequestPwdSubmit(context: Context, roomId: String, currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, message: String,time:Int,checked:Boolean)
        /**
         * Besides the chosen userCount, this takes maxCount, minCount and unitPrice, which the
         * view-side onRequestExpandSubmit does not provide.
         */
        fun onRequestExpandSubmit(context: Context, roomId: String, userCount: Int, maxCount: Int, minCount: Int, unitPrice: Int)
        /**
         * Registers the receiver for every asynchronous result listed in Subscriber.
         */
        fun setCallback(subscriber: Subscriber)
        /**
         * Failure callbacks carry an error number and a nullable message; submit success reports a
         * type and a kd value.
         */
        interface Subscriber {
            fun onRevertGetConfigurationFailed(errno: Int, errMsg: String?)
            fun onRevertGetConfigurationSuccess(configEntity: RedEnvelopeConfigEntity)
            fun onRevertSubmitFail(errno: Int, errMsg: String?)
            fun onRevertSubmitSuccess(type: Int, kd: Long)
        }
    }

    interface IView : com.pelnoren.chunk.app.base.mvp.MVPFrameContract.IView<FragmentActivity> {
        /**
         * Takes the 1-based tab number, where 1 is pwd, 2 is fens and 3 is the promo page.
         */
        fun tab(tab: Int)
        fun setParameter(roomCount: Int, mRedEnvelopeConfigEntity: RedEnvelopeConfigEntity?)
        fun onRevertSettingsChanged()
        fun onViewDestroyed()
        fun onRevertOpenSelectPage(parcelableExtra: FriendsInfo?)
    }

    /**
     * Presenter entry points called by the view; none of them takes a Context or room id.
     */
    abstract class IPresenter : com.pelnoren.chunk.app.base.mvp.MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 粉丝红包发送
         * @param currentTotalAmountNumber 额度
         * @param currentRedEnvelopNumber 红包个数
         * @param currentRedEnvelopCode 红包种类
         */
        abstract fun onRequestFensSubmit(currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, userId: Int, time: Int,checked:Boolean)

        /**
         * 口令红包发送
         * @param currentTotalAmountNumber 额度
         * @param currentRedEnvelopNumber 红包个数
         * @param currentRedEnvelopCode 红包种类
         */
        abstract fun onRequestPwdSubmit(currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, message: String,time:Int,checked:Boolean)
        abstract fun onRequestExpandSubmit(userCount: Int)
        abstract fun onRequestOpenSelectPage()
        abstract fun onRequestBackPressed()
    }
}
