/*
 * Drives the voice-room home chat screen. On view creation it registers the activity result
 * launcher and attaches itself as the model's callback. On resume it loads the hot list once and
 * schedules a home-page target update. requestRoom chooses the hot or family request by tag type,
 * guarded by the app status config and one in-flight flag. Each callback hides loading, pushes
 * data to the view and clears that flag. Tabs reach the view only when their tag ids change.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.chat

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.AppStatusConfig
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.guess.CreateGuessRoomActivity
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.chat.VoiceRoomHomeChatContract.IModel
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.chat.VoiceRoomHomeChatContract.IPresenter
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity

class VoiceRoomHomeChatPresenter: IPresenter(), IModel.RoomGuessCallback {
    /**
     * True while a request is in flight; all four callbacks clear it, so calls made meanwhile are
     * ignored rather than queued.
     */
    private var isRequestDataList: Boolean = false
    /**
     * Set only once a request is actually sent and never reset, so resume auto-loads just until
     * the first request goes out.
     */
    private var hasRequestData: Boolean = false
    /**
     * The last tab list handed to the view, used for change detection and trimmed in place on
     * failure.
     */
    private var preTabData: ArrayList<VoiceRoomTagsEntity>? = null

    override fun onIViewCreated() {
        super.onIViewCreated()
        mView?.registerActivityResultLauncher()
        // Must run before onIViewResumed triggers the first request, otherwise the model drops its
        // results.
        mModel?.setCallback(this)
    }

    override fun onIViewResumed() {
        mView?.onReceivedViewResumed()
        if (!hasRequestData) {
            requestRoom(VoiceRoomTagsEntity.TAG_TYPE_HOT)
        }
        // Runs on every resume, not only the first, handing the current fragment over after the
        // delay given to postToUI.
        Task(0, { _, _, _ ->
            HelperUtils.getHelperAppInstance()
                    .setNextLaunchHomePageTarget(mView?.onProvideViewInstance())
        }).postToUI(300)
    }

    override fun requestRoom(tagType: Int) {
        val appConfig: AppStatusConfig? = BaseApplication.getAppStatusConfig()
        // Returns early only when a config exists and reports a room request in progress; a null
        // config lets the request proceed.
        if (appConfig != null && !appConfig.isNotRequestingAnyRoom()) {
            return
        }
        val fm: Fragment? = mView?.onProvideViewInstance()
        if (fm != null) {
            val activity: FragmentActivity? = fm.getActivity()
            if (activity != null && !activity.isFinishing) {
                if (!isRequestDataList) {
                    isRequestDataList = true
                    hasRequestData = true
                    mView?.onReceivedShowLoading()
                    // Only TAG_TYPE_HOT loads the room list with tabs; every other tag type
                    // requests the family list.
                    if (VoiceRoomTagsEntity.TAG_TYPE_HOT == tagType) {
                        mModel?.requestRoom(activity)
                    } else {
                        mModel?.requestFamily(activity)
                    }
                }
            }
        }
    }

    override fun createRoom() {
        val fm: Fragment? = mView?.onProvideViewInstance()
        if (fm != null) {
            val act: FragmentActivity? = fm.getActivity()
            if (act != null) {
                // The activity opens only if the view runs this runnable after its permission
                // check; act is captured now and used then.
                mView?.onReceivedPermissionCheck(Runnable {
                    CreateGuessRoomActivity.open(act, null)
                })
            }
        }
    }

    /**
     * Compares tag ids position by position; a null or empty previous list counts as different.
     * Example: old [1,2] vs new [1,2] is equal, [2,1] differs at index 0, and [1] differs by size.
     */
    private fun isEqualOldTab(newTabData: ArrayList<VoiceRoomTagsEntity>): Boolean {
        if (preTabData == null || preTabData!!.isEmpty()) {
            return false
        }
        if (preTabData!!.size != newTabData.size) {
            return false
        }
        var index: Int = 0
        for (entity: VoiceRoomTagsEntity? in newTabData) {
            val oldEntity: VoiceRoomTagsEntity = preTabData!!.get(index)
            if (entity!!.getTagId() != oldEntity.getTagId()) {
                return false
            }
            index += 1
        }
        return true
    }

    override fun onRequestSuccess(entity: VoiceRoomResultEntity) {
        mView?.onReceivedHideLoading()
        val tabData: ArrayList<VoiceRoomTagsEntity> = entity.tables
        if (!isEqualOldTab(tabData)) {
            mView?.onReceiveTaleAndFragments(tabData)
            // Stores the same list object given to the view, so the trimming in onRequestFailed
            // acts on that object.
            preTabData = tabData
        }
        mView?.onRequestSuccess(entity.roomList)
        isRequestDataList = false
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        mView?.onReceivedHideLoading()
        var resetList: Boolean = false
        // With tabs [A,B,C], the list is cut to [A] and the view is told; with tabs [A], no tab
        // update is sent. resetList becomes true in both cases, but stays false when no tabs were
        // ever received.
        if (preTabData != null && preTabData!!.size > 0) {
            resetList = true
            // Keep only the first tab when the request fails
            if (preTabData!!.size > 1) {
                val entity: VoiceRoomTagsEntity = preTabData!!.get(0)
                preTabData!!.clear()
                preTabData!!.add(entity)
                mView?.onReceiveTaleAndFragments(preTabData)
            }
        }
        mView?.onRequestFail(errno, errMsg, resetList)
        isRequestDataList = false
    }

    /**
     * Family results leave the tabs and preTabData untouched.
     */
    override fun onRequestFamilySuccess(entity: VoiceRoomResultEntity) {
        mView?.onReceivedHideLoading()
        mView?.onRequestFamilySuccess(entity.roomList)
        isRequestDataList = false
    }

    override fun onRequestFamilyFailed(errno: Int, errMsg: String?) {
        // Reports the error before hiding the loading indicator, in the reverse order of the other
        // callbacks.
        mView?.onRequestFamilyFail(errno, errMsg)
        mView?.onReceivedHideLoading()
        isRequestDataList = false
    }
}
