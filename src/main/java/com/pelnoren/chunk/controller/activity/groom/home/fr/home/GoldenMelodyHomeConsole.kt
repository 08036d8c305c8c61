/*
 * Defines the contract for the golden melody home tab. A Fragment-backed IView displays results,
 * the abstract IPresenter receives the tab's requests and room-match clicks, and IModel makes the
 * requests using a Context. The model reports back through its nested Callback, and the presenter
 * relays those results to the view. setCallback has to be called before any request, or the
 * results have nowhere to go.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.home

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.GoldenMelodyHomeEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity

class GoldenMelodyHomeConsole {
    interface IView : MVPFrameContract.IView<Fragment> {
        fun onReceivedViewStart()
        fun onReceivedViewStop()
        fun onReceivedGrabInformationSucceed(entity: GoldenMelodyHomeEntity)
        fun onReceivedGrabInformationFailed()
        /**
         * Lets the presenter pass an activity result through to the view.
         */
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
        fun onReceivedGoldenMelodyNoticeSucceed(entity: ResponseGoldenMelodyEntity)
        fun onReceivedGoldenMelodyNoticeFailed()
        /**
         * The view shows the permission request for the given type, and the listener receives the
         * user's choice.
         */
        fun onReceivedRequestPermission(type: PermissionsTypeV2, listener: SimpleIonDialogClickListener)

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onRequestGrabInformation()
        abstract fun onClickedOpenRoomMatch(style: GoldenMelodyHomeStyleEntity)
        abstract fun onClickedOpenRoomMatchRandom(style: GoldenMelodyHomeStyleEntity)
        abstract fun onClickedOpenRoomMatchQuick(style: GoldenMelodyHomeStyleEntity)
    }

    interface IModel : MVPFrameContract.IModel {
        fun setCallback(callback: Callback)
        fun onRequestGrabInformation(act: Context?)
        fun onReceivedGrabInformationNotice(act: Context?)
        /**
         * A failed information request carries an errno and a message, while a failed notice
         * request carries no details.
         */
        interface Callback {
            fun onReceivedGrabInformationSucceed(entity: GoldenMelodyHomeEntity)
            fun onReceivedGrabInformationFailed(errno: Int, errMsg: String?)
            fun onReceivedGoldenMelodyNoticeSucceed(entity: ResponseGoldenMelodyEntity)
            fun onReceivedGoldenMelodyNoticeFailed()
        }
    }
}
