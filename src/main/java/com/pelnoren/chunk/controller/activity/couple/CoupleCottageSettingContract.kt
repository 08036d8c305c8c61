/*
 * The MVP contract for the cottage settings screen. A switch update carries two nullable flags,
 * where null means that switch is not involved. The same pair goes from the presenter into the
 * model request and back through the callback to the view, so each step knows which switch
 * changed. Disconnect ends with either a CpInviteReceiptInfo or an errno and a message.
 */
package com.pelnoren.chunk.controller.activity.couple

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.cp.CpInviteReceiptInfo

interface CoupleCottageSettingContract {
    /**
     * view 的规范
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onSwitchSucceed(displayDress: Boolean? = null, exChange: Boolean? = null)
        fun onSwitchFailed(displayDress: Boolean? = null, exChange: Boolean? = null)
        fun setSwitch(dressSwitch: Boolean, exChangeDollSwitch: Boolean)
    }

    /**
     * presenter 的规范
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun updateSwitchStatus(displayDress: Boolean? = null, exChange: Boolean? = null)

        abstract fun disconnect()//断开连接
        abstract fun openHelpWeb()//打开帮助连接
    }

    /**
     * model 的规范
     */
    interface IModel : MVPFrameContract.IModel {
        fun setCallback(callback: ICallBack)
        /**
         * Unlike the CP house model, coupleId is a non-null Int here. The null defaults let
         * callers name only the switch they change.
         */
        fun onRequestUpdateSwitchStatus(context: Context?, coupleId: Int, displayDress: Boolean? = null, exChange: Boolean? = null)
        fun onRequestDisconnect(context: Context?, coupleId: Int)

        interface ICallBack {
            // The flags are the same pair that was passed to the request, so the view can tell
            // which switch to confirm or roll back.
            fun onRequestUpdateSwitchStatusSucceed(displayDress: Boolean?, exChange: Boolean?)
            fun onRequestUpdateSwitchStatusFailed(displayDress: Boolean?, exChange: Boolean?)
            fun onRequestDisconnectSucceed(receiptInfo: CpInviteReceiptInfo)
            fun onRequestDisconnectFailed(errno: Int, errMsg: String?)
        }
    }
}
