/*
 * Declares the MVP contract for the shark-bite home screen. The presenter takes user actions
 * (avatar, introduction, match, group) and refresh requests, turns them into model requests, and
 * reports results back through IView callbacks. The model reports every request outcome through
 * one RequestSubscriber registered via subscribeRequest. That subscriber must be registered before
 * requests are issued, or their results are dropped.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.home

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.chunk.model.voicechat.CheckMyRoomStateEntity
import com.pelnoren.chunk.model.voicechat.GameHomePageMedalEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.SharkBiteCounterEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.home.SharkBiteHomeResponseEntity

interface SharkBiteHomeHomeContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun processRefreshData()
        abstract fun processAvatarClicked(userInformation: UserInformationEntity)
        abstract fun processGameIntroductionClicked()
        abstract fun processMatchClicked()
        abstract fun processGroupClicked()
    }

    interface IView : MVPFrameContract.IView<Fragment> {

        /**
         * Counter and medals come straight from the home response and may be null.
         */
        fun onReceivedRequestHomeDataSucceed(
            userInformation: UserInformationEntity,
            counter: SharkBiteCounterEntity?,
            medals: Array<out GameHomePageMedalEntity>?
        )

        fun onReceivedRequestHomeDataFailed(
            errno: Int,
            errString: String?
        )

        /**
         * The presenter passes the match-check request as processor, so the match check is sent
         * only if the view runs that Runnable.
         */
        fun onReceivedPermissionCheck(
            context: Context,
            processor: Runnable
        )

        /**
         * The presenter sends this instruction when the view starts and the destroy instruction
         * when it stops.
         */
        fun onReceivedCreateLogoAnimationInstructions()

        fun onReceivedDestroyLogoAnimationInstructions()
    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * The model keeps a single subscriber at a time, and the returned Subscription clears it.
         */
        fun subscribeRequest(s: RequestSubscriber): Subscription?
        fun requestHomeData(c: Context?, source: String?)
        fun requestCheckMatchSharkBite(context: Context)
        fun requestCheckOwnVoiceChatRoomState(context: Context)


        interface RequestSubscriber {
            // Receives the whole parsed response; the presenter pulls counter and medals out of it
            // for the view.
            fun onRequestHomeDataSucceed(
                userInformation: UserInformationEntity,
                response: SharkBiteHomeResponseEntity
            )

            fun onRequestHomeDataFailed(
                errno: Int,
                errString: String?
            )

            fun onRequestCheckMatchStateSuccess()
            fun onRequestCheckMatchStateFail(
                errno: Int,
                errString: String?
            )

            fun onRequestOwnVoiceChatRoomStateSucceed(state: CheckMyRoomStateEntity)
            // The model calls this instead of a failure callback when the room request fails with
            // error 443010.
            fun onRequestOwnVoiceChatRoomStateNotCreated()
            fun onRequestOwnVoiceChatRoomStateFailed(
                errno: Int,
                errString: String?
            )
        }
    }
}
