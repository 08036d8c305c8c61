/*
 * Presenter for the voice-room home game tab. It asks the model for room lists, passes the results
 * to the view, rebuilds the tabs only when the tag ids change, and runs a want-play dialog.
 * onIViewCreated registers the model callback and the listener for event 78, and onIViewDestroyed
 * removes that listener. isRequestDataList blocks overlapping list requests and is cleared in all
 * four model callbacks. The single mWantPlayDialog instance is shared by the event observer and by
 * the listeners built in openWantPlayDialog, so updates from either path reach the same dialog.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.game

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.guess.CreateGuessRoomActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager
import com.pelnoren.chunk.controller.dialog.voicechat.home.VoiceChatHomeWantPlayDialogFragment
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo

class VoiceRoomHomeGamePresenter : VoiceRoomHomeGameContract.IPresenter(), VoiceRoomHomeGameContract.IModel.RoomGuessCallback {

    /**
     * Acts only when event 78 carries exactly one argument and that argument is a
     * WantPlayEnrollForSuccessInfo. It then updates the dialog with the flag set to false; any
     * other argument shape is ignored.
     */
    private val eventObserver: EventObserver = EventObserver { observable, eventId, args ->
        if (eventId == 78 && args != null && args.size == 1) {
            val o = args[0]
            if (o is WantPlayEnrollForSuccessInfo) {
                mWantPlayDialog.updateWantPlaya(o, false)
            }
        }
    }
    /* 当前是否正在请求房间列表  */
    private var isRequestDataList = false
    /* 获取到的标签tab */
    private var preTabData: ArrayList<VoiceRoomTagsEntity>? = null
    /* 是否已发起过房间列表请求  */
    private var hasRequestData = false
    //等玩
    private val mWantPlayDialog = VoiceChatHomeWantPlayDialogFragment()

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The model callback is set here, before onIViewResumed can call requestRoom, so model
        // results always reach this presenter.
        mView?.registerActivityResultLauncher()
        mModel?.setCallback(this)
        EventProxy.addEventListener(eventObserver, 78)
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        EventProxy.removeEventListener(78, eventObserver)
    }

    override fun onIViewResumed() {
        mView?.let {
            it.onReceivedViewResumed()
            // hasRequestData is set inside requestRoom only after all its guards pass. If the app
            // is busy with a room request or the activity is finishing, a later resume tries the
            // hot tag again.
            if (!hasRequestData) {
                //主动触发第一次标签房间列表
                requestRoom(VoiceRoomTagsEntity.TAG_TYPE_HOT)
            }

        }

        // Runs on every resume, 300 ms later on the UI thread, whether or not a request was made.
        Task(0, { _, _, _ ->
            HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(mView?.onProvideViewInstance())
        }).postToUI(300)
    }

    /**
     * Stops when the app status config reports a room request in progress; if that config is null,
     * the request goes ahead. The tagType only picks between requestFamily and requestRoom and is
     * not itself passed to the model.
     */
    override fun requestRoom(tagType: Int) {
        var isRequestPreRoom = true
        val appStatusConfig = BaseApplication.getAppStatusConfig()
        if (appStatusConfig != null) {
            isRequestPreRoom = appStatusConfig.isNotRequestingAnyRoom()
        }
        if (!isRequestPreRoom) {
            return
        }
        mView?.let {
            val activity: FragmentActivity? = it.onProvideViewInstance()?.activity
            if (activity != null && !activity.isFinishing) {
                // The flag is set before the model call and is cleared only in the success and
                // failure callbacks. Until one of them runs, every further call returns here.
                if (isRequestDataList) {
                    return
                } else {
                    isRequestDataList = true
                }
                hasRequestData = true

                mView?.onReceivedShowLoading()
                if (VoiceRoomTagsEntity.TAG_TYPE_FAMILY == tagType) {
                    mModel?.requestFamily(activity)
                } else {
                    mModel?.requestRoom(activity)
                }
            }
        }
    }

    override fun enterMyRoom() {
        mView?.let {
            val activity = it.onProvideViewInstance()?.activity ?: return
            if (!activity.isFinishing) {
                // Built with source "myHome" and the VoiceChat room type, with no result callback.
                // Nothing happens if the activity is finishing.
                val enterRoomConfig = EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.VoiceChat)
                        .source("myHome")
                        .build()
                EnterRoomUtils(activity).enterRoom(enterRoomConfig, null)
            }
        }
    }

    override fun createRoom() {
        mView?.let {
            // The activity is captured now, but CreateGuessRoomActivity opens only if the view's
            // permission check runs the lambda.
            val activity = it.onProvideViewInstance()?.activity ?: return
            mView?.onReceivedPermissionCheck {
                CreateGuessRoomActivity.open(activity, null)
            }
        }
    }

    /**
     * True only when a previous non-empty tab list exists and the new list has the same size and
     * the same tagIds in the same order. For example, previous [1,2] against new [1,2] gives true,
     * and against [2,1] gives false. With no previous list the result is false, so the first
     * result always builds the tabs.
     */
    private fun isEqualOldTab(newTabData: ArrayList<VoiceRoomTagsEntity>): Boolean {
        var equal = false
        val preData: ArrayList<VoiceRoomTagsEntity>? = this.preTabData
        if (null != preData && preData.isNotEmpty()) {
            //判断上次和本次标签信息是否一致
            val size = newTabData.size
            if (preData.size != size) {
                return false
            }
            var i = 0
            for (newTagData in newTabData) {
                val preDataTag = preData[i]
                if (newTagData.tagId != preDataTag.tagId) {
                    return false
                } else {
                    i++
                }
            }
            equal = true
        }
        return equal
    }

    override fun onRequestSuccess(entity: VoiceRoomResultEntity) {
        mView?.onReceivedHideLoading()
        isRequestDataList = false
        //房间标签信息和上次不一致，刷新tab
        val tables = entity.tables
        val equalOldTab: Boolean = isEqualOldTab(tables)
        if (!equalOldTab) {
            mView?.onReceiveTaleAndFragments(tables)
            // Stores the same list reference that was handed to the view just above.
            preTabData = tables
        }
        mView?.onRequestSuccess(entity.roomList, entity.wantPlayList)
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        mView?.onReceivedHideLoading()
        isRequestDataList = false
        var isRequestError: Boolean = false
        // If tabs already exist, the list is shrunk in place to its first tab and resent. For
        // example, three tabs become [first], and the next successful result then differs in size
        // and rebuilds all tabs. isRequestError is true whenever earlier tabs existed, even a
        // single one; with no tabs it is false.
        if (null != preTabData && preTabData!!.size > 0) {
            var firstTabData: VoiceRoomTagsEntity
            if (preTabData!!.size > 1) {
                //刷新tab
                firstTabData = preTabData!![0]
                preTabData!!.clear()
                preTabData!!.add(firstTabData)
                mView?.onReceiveTaleAndFragments(preTabData)
            }
            isRequestError = true
        }
        mView?.onRequestFail(errno, errMsg, isRequestError)
    }

    /**
     * Family results only clear the loading state and the in-flight flag; they never touch
     * preTabData or the tabs.
     */
    override fun onRequestFamilySuccess(entity: VoiceRoomResultEntity) {
        mView?.onReceivedHideLoading()
        isRequestDataList = false
        mView?.onRequestFamilySuccess(entity.roomList)
    }

    override fun onRequestFamilyFailed(errno: Int, errMsg: String?) {
        mView?.onReceivedHideLoading()
        isRequestDataList = false
        mView?.onRequestFamilyFail(errno, errMsg)
    }

    override fun openWantPlayDialog(wantPlayList: List<RoomListWantPlayInfo>) {
        mView?.provideFragmentAct()?.apply {
            // Does nothing unless the host activity passes checkRun. A dialog that is already
            // showing is dismissed before its activity, data and listener are rebound.
            if (checkRun()) {
                if (mWantPlayDialog.isShowing()) {
                    mWantPlayDialog.dismiss()
                }
                mWantPlayDialog.setDependentActivity(this)
                mWantPlayDialog.setData(wantPlayList)
                mWantPlayDialog.setListener(object : VoiceChatHomeWantPlayDialogFragment.IWantPlayDialogListener {
                    override fun wantPlayEnrollFor(info: RoomListWantPlayInfo) {
                        val vrpme = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(info.playMode)
                        // Enrollment is sent only for the Guess, GuessSong, GuessDraw, SingerDuel
                        // and SharkBite play modes; taps for any other mode are ignored.
                        if (this@apply.checkRun()
                                && (vrpme == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess || vrpme == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong
                                        || vrpme == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw || vrpme == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel || vrpme == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite)) {
                            WantPlayManager().requestWantPlay(this@apply, info, vrpme, "chatroomList", object : WantPlayManager.IWantPlayCallBack {
                                override fun onEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
                                    // The playMode is stamped from the resolved enum before the
                                    // dialog is updated. The flag is true for enrollment and false
                                    // for cancellation, the same value the event observer uses.
                                    successInfo.playMode = vrpme.type
                                    mWantPlayDialog.updateWantPlaya(successInfo, true)
                                }

                                // Enrollment failures leave the dialog unchanged.
                                override fun onEnrollForFailed(errno: Int, errMsg: String?) {

                                }

                                override fun onCancelEnrollForSuccess(wantPlayInfo: WantPlayEnrollForSuccessInfo) {
                                    wantPlayInfo.playMode = vrpme.type
                                    mWantPlayDialog.updateWantPlaya(wantPlayInfo, false)
                                }
                            })
                        }
                    }

                    override fun wantPlayExit() {
                    }

                    override fun wantPlayExplainClick() {
                        if (this@apply.checkRun()) {
                            WantPlayManager().showExplainDialog(this@apply)
                        }
                    }
                })
                mWantPlayDialog.show()
                // The sync starts only after the dialog is shown. Its result always goes to the
                // view, but it reaches the dialog only if the dialog is still showing. Failures
                // are ignored.
                mModel?.syncWantPlayInfo(this, object : VoiceRoomHomeGameContract.IModel.IWantPlaySyncCallback {

                    override fun onRequestSuccess(wantPlayList: List<RoomListWantPlayInfo>) {
                        mView?.onReceivedSyncWantPlayInfo(wantPlayList)
                        if (mWantPlayDialog.isShowing()) {
                            mWantPlayDialog.syncData(wantPlayList)
                        }
                    }

                    override fun onRequestFail(errno: Int, errMsg: String?) {

                    }

                })
            }
        }
    }

}
