/*
 * Drives the shark-bite home screen: it subscribes to the model when the view is created, loads
 * home data, and turns model results into view updates, dialogs and activity launches. The
 * _hasRequestedData flag is set by the first successful load and gates three things. The automatic
 * game introduction is considered only on that first success, load failures reach the view only
 * before it, and a restarted view reloads only after it. _source is read from the launching
 * intent's "source" extra and is sent both with the home request and in the room entry config. The
 * subscription taken in onIViewCreated is released in onIViewDestroyed.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.guess.CreateGuessRoomActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.home.SharkBiteHomeHomeContract.IModel.RequestSubscriber
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.game.sharkbite.activity.match.SharkBiteMatchActivity
import com.pelnoren.chunk.game.sharkbite.dialog.SharkBiteGameIntroductionDialog
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.voicechat.CheckMyRoomStateEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.SharkBiteCounterEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.home.SharkBiteHomeResponseEntity
import com.pelnoren.party.R

class SharkBiteHomeHomePresenter : SharkBiteHomeHomeContract.IPresenter() {
    /**
     * Kept so that onIViewDestroyed can detach the subscriber from the model.
     */
    private var _requestSubscription: Subscription? = null
    /**
     * Created on first access in onIViewCreated; the same instance then serves every request for
     * the presenter's lifetime.
     */
    private val _requestSubscriber: RequestSubscriber by lazy {
        object : RequestSubscriber {
            override fun onRequestHomeDataSucceed(
                userInformation: UserInformationEntity,
                response: SharkBiteHomeResponseEntity
            ) {
                mView.onReceivedRequestHomeDataSucceed(
                    userInformation,
                    response.counter,
                    response.medals
                )
                // The flag is checked before it is set, so the introduction is considered only for
                // the first successful load and not for later refreshes.
                if (!_hasRequestedData) {
                    processAutoGameIntroduction(response.counter)
                }
                _hasRequestedData = true
            }

            /**
             * Once a load has succeeded, failures of later refreshes are not reported to the view.
             */
            override fun onRequestHomeDataFailed(errno: Int, errString: String?) {
                if (!_hasRequestedData) {
                    mView.onReceivedRequestHomeDataFailed(errno, errString)
                }
            }

            override fun onRequestCheckMatchStateSuccess() {
                val activity: FragmentActivity? = mView.provideFragmentAct()
                if (activity == null) return
                SharkBiteMatchActivity.open(activity as Context)
            }

            override fun onRequestCheckMatchStateFail(errno: Int, errString: String?) {
                // Only error 443150 with a non-null message shows a dialog, and that dialog
                // carries the returned error text; other match-check failures give no feedback
                // here.
                if (errno == 443150 && errString != null) {
                    mView.onReceivedSingleDialogNotify(
                        4,
                        DialogConfig.Type.Cancelable,
                        0x00c8,
                        errString as CharSequence?,
                        R.string.confirm,
                        null
                    )
                }
            }

            override fun onRequestOwnVoiceChatRoomStateSucceed(state: CheckMyRoomStateEntity) {
                val activity: FragmentActivity? = mView.provideFragmentAct()
                if (activity == null) return
                // If the user already sits on a seat, ask before entering; otherwise enter
                // straight away. Both paths build the same config: SharkBite play mode,
                // autoCreateRoom(false) and the current _source.
                if (state.isUserOnSeat) {
                    mView.onReceivedMultiDialogNotify(
                        4,
                        DialogConfig.Type.Cancelable,
                        0x00c8,
                        R.string.voice_chat_room_using,
                        R.string.voice_chat_room_using_enter_room,
                        R.string.cancel,
                        HintAction {
                            EnterRoomUtils(activity as Context)
                                .enterRoom(EnterRoomConfig.Builder("",
                                    RoomConfig.RoomTypeEnum.VoiceChat)
                                    .chatPlayMode(
                                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
                                    )
                                    .autoCreateRoom(false)
                                    .source(_source)
                                    .build(),
                                    null)
                        },
                        null
                    )
                } else {
                    EnterRoomUtils(activity as Context)
                        .enterRoom(EnterRoomConfig.Builder("",
                            RoomConfig.RoomTypeEnum.VoiceChat)
                            .chatPlayMode(
                                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
                            )
                            .autoCreateRoom(false)
                            .source(_source)
                            .build(), null)
                }
            }

            /**
             * Reached when the room request fails with 443010; opens room creation in SharkBite
             * mode instead of entering a room.
             */
            override fun onRequestOwnVoiceChatRoomStateNotCreated() {
                val activity: FragmentActivity? = mView.provideFragmentAct()
                if (activity == null) return
                CreateGuessRoomActivity.open(activity as android.content.Context, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite, null)
            }

            override fun onRequestOwnVoiceChatRoomStateFailed(errno: Int, errString: String?) {}
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        // The value is null when there is no intent or no extra, and requestHomeData then omits
        // the parameter.
        this._source = intent?.getStringExtra("source")
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        // A new intent replaces the source used by later refreshes and room entry.
        this._source = intent?.getStringExtra("source")
    }

    override fun onIViewCreated() {
        // Subscribing must come before the first refresh, because the model drops results while it
        // has no subscriber.
        _requestSubscription = mModel.subscribeRequest(_requestSubscriber)
        processRefreshData()
    }

    override fun onIViewRestarted() {
        // Reload on restart only once a load has succeeded; before that, restarting sends no
        // request.
        if (_hasRequestedData) {
            processRefreshData()
        }
    }

    override fun onIViewStarted() {
        super.onIViewStarted()
        // The logo animation runs only between start and stop, paired with the destroy instruction
        // in onIViewStopped.
        mView.onReceivedCreateLogoAnimationInstructions()
    }

    override fun onIViewStopped() {
        super.onIViewStopped()
        mView.onReceivedDestroyLogoAnimationInstructions()
    }

    override fun onIViewDestroyed() {
        // Unsubscribing clears the model's subscriber, so requests still in flight deliver nothing
        // to this destroyed view.
        if (_requestSubscription != null) {
            _requestSubscription!!.unsubscribe()
        }
        _requestSubscription = null
    }

    override fun processGameIntroductionClicked() {
        val activity: FragmentActivity? = mView.provideFragmentAct()
        if (activity == null) return
        SharkBiteGameIntroductionDialog.open(activity, 0, true)
    }

    /**
     * Without an attached activity, nothing is requested and no failure is reported.
     */
    override fun processRefreshData() {
        val activity: FragmentActivity? = mView.provideFragmentAct()
        if (activity == null) return
        mModel.requestHomeData(activity as Context, _source)
    }

    override fun processAvatarClicked(userInformation: UserInformationEntity) {
        val activity: FragmentActivity? = mView.provideFragmentAct()
        if (activity == null) return
        UserPanelDialog.showWithPart2Source(
            activity,
            "shark_bite_home",
            userInformation.userId,
            userInformation,
            false,
            FollowConfig.FollowSource.SHARK_BITE_HOME,
            null,
            "sharkbite"
        )
    }

    override fun processMatchClicked() {
        val activity: FragmentActivity? = mView.provideFragmentAct()
        if (activity == null || !activity.checkRun()) return
        // The model request runs only if the view invokes the processor it is given here.
        mView.onReceivedPermissionCheck(activity as Context) {
            mModel.requestCheckMatchSharkBite(activity as Context)
        }
    }

    override fun processGroupClicked() {
        val activity: FragmentActivity? = mView.provideFragmentAct()
        if (activity == null) return
        mModel.requestCheckOwnVoiceChatRoomState(activity as Context)
    }

    private var _source: String? = null
    /**
     * Becomes true on the first successful home load and is never reset to false.
     */
    private var _hasRequestedData = false
    /**
     * Shows the introduction only when all of these hold: counter data exists, the play count is
     * at most 5, the SharkBite introduction has not been viewed, and the helper allows auto show.
     * For example, a play count of 5 can show it, while 6 cannot.
     */
    private fun processAutoGameIntroduction(counter: SharkBiteCounterEntity?) {
        if (counter == null
            || counter.play > 5
            || HelperUtils.getHelperAppInstance().getHasViewedChatRoomGameIntroduction(
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite.type
            )
            || !HelperUtils.getHelperAppInstance().shouldAutoShowChatRoomGameIntroduction(
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite.type
            )
        ) {
            return
        }
        val activity: FragmentActivity? = mView.provideFragmentAct()
        if (activity == null) return
        // Opens with false here, where processGameIntroductionClicked passes true; that argument
        // is the only difference between the automatic opening and the tapped one.
        SharkBiteGameIntroductionDialog.open(activity, 0, false)
    }
}
