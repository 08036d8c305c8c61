/*
 * Declares the three roles for showing another user's medal wall. The model fetches the wall for a
 * user id and reports back through its Callback. The presenter turns those results into view
 * calls. The view gets a success entity, a general failure, or a limits failure, and neither
 * failure call carries error data.
 */
package com.pelnoren.chunk.controller.activity.users.medal.ohter

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.medal.ohter.entity.MedalWallOtherEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

interface MedalWallOtherContract {

    interface IModel : MVPFrameContract.IModel {

        fun onRequestOtherWall(act: Context?, userId: Int)

        fun setCallback(callback: Callback?)

        interface Callback {

            fun onReceivedOtherWallSucceed(entity: MedalWallOtherEntity)

            // errno is kept so the presenter can tell the limits error apart from every other
            // failure.
            fun onReceivedOtherWallFailed(errno: Int, errMsg: String?)
        }
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun onReceivedOtherWallSucceed(entity: MedalWallOtherEntity)

        fun onReceivedOtherWallFailed()

        /**
         * Called only for error code 471003; all other failures go to onReceivedOtherWallFailed.
         */
        fun onReceivedOtherWallLimitsFailed()
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<MedalWallOtherContract.IView, MedalWallOtherContract.IModel>() {

        /**
         * Returns the user read from the opening intent, or null when none was passed.
         */
        abstract fun getUserEntity(): BaseUserEntity?

        abstract fun onRequestOtherWall()

        abstract fun onClickedOpenMedalWallActivity()
    }
}
