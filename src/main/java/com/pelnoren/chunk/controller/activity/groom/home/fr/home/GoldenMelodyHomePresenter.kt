/*
 * Drives the golden melody home screen: it passes model results to the view and turns clicks on
 * match styles into room entry that needs microphone permission. onIViewCreated registers this
 * presenter as the model callback. After that, onRequestGrabInformation and onIViewRestarted ask
 * the model for the notice and the grab information. A successful load stores the home entity,
 * which type-1 match clicks read later, and sets a flag so that later load failures do not replace
 * content that is already shown. Match clicks that pass the view checks also save the chosen style
 * id in BaseUserConfig.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.home

import android.content.Intent

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.permission.PermissionModel
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.GoldenMelodyHomeEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.dialog.GrabSingGuideDialog
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

class GoldenMelodyHomePresenter : GoldenMelodyHomeConsole.IPresenter(), GoldenMelodyHomeConsole.IModel.Callback {

    /**
     * Home data from the most recent successful load. It stays null until the first success, and
     * type-1 match clicks read its grab styles.
     */
    private var goldenMelodyHomeEntity: GoldenMelodyHomeEntity? = null

    /**
     * Set on the first success and never cleared here, so a failed refresh after a restart does
     * not show the failure state over loaded content.
     */
    private var successfully: Boolean = false

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Registering before any request is made ensures that model results reach this presenter's
        // callback methods.
        mModel?.setCallback(this)
    }

    override fun onRequestGrabInformation() {
        mModel?.onReceivedGrabInformationNotice(mView?.provideFragmentAct())
        mModel?.onRequestGrabInformation(mView?.provideFragmentAct())
    }

    override fun onIViewRestarted() {
        super.onIViewRestarted()
        mModel?.onReceivedGrabInformationNotice(mView?.provideFragmentAct())
        mModel?.onRequestGrabInformation(mView?.provideFragmentAct())
    }

    /**
     * Type 1 ignores the clicked style and enters with the loaded grab style instead. If nothing
     * has loaded or the list is empty, no room is entered, but the style id is still saved.
     */
    override fun onClickedOpenRoomMatch(style: GoldenMelodyHomeStyleEntity) {
        val view = mView ?: return
        view.provideFragmentAct() ?: return
        if (style.type == 1) {
            // Type 1 enters with the first grab style of the loaded home data
            goldenMelodyHomeEntity?.grabStyles?.takeIf { it.isNotEmpty() }?.get(0)?.run {
                enterRoom(EnterRoomConfig.Builder(this).grabMatch(RoomConfig.GrabMatch.matchPk.name).build())
            }
        } else {
            enterRoom(EnterRoomConfig.Builder(style).grabMatch(RoomConfig.GrabMatch.matchPk.name).build())
        }
        BaseUserConfig.ins().saveGoldenMelodyStyle(style.styleId)
    }

    /**
     * Only matchable styles enter a quick match; any other style gets a toast instead.
     */
    override fun onClickedOpenRoomMatchQuick(style: GoldenMelodyHomeStyleEntity) {
        if (style.isMatchable) {
            val view = mView ?: return
            view.provideFragmentAct() ?: return
            enterRoom(EnterRoomConfig.Builder(style).grabMatch(RoomConfig.GrabMatch.matchQuick.name).build())
            BaseUserConfig.ins().saveGoldenMelodyStyle(style.styleId)
        } else {
            mView?.onReceivedToastNotify(R.string.golden_melody_room_not_matchable_hint)
        }
    }

    override fun onClickedOpenRoomMatchRandom(style: GoldenMelodyHomeStyleEntity) {
        if (style.isMatchable) {
            val view = mView ?: return
            view.provideFragmentAct() ?: return
            enterRoom(EnterRoomConfig.Builder(style).grabMatch(RoomConfig.GrabMatch.matchRandom.name).build())
            BaseUserConfig.ins().saveGoldenMelodyStyle(style.styleId)
        } else {
            mView?.onReceivedToastNotify(R.string.golden_melody_room_not_matchable_hint)
        }
    }

    /**
     * With the microphone permission already granted, the room is entered at once. Otherwise the
     * view asks for the permission, and entry runs only when the result reports that it was
     * granted. The activity is captured before the request so the callback can use it later.
     */
    private fun enterRoom(roomConfig: EnterRoomConfig?) {
        val activity = mView?.provideFragmentAct() ?: return
        if (PermissionsDispatcher.hasSelfPermissions(activity, PermissionModel.PermissionGroupModel.MICROPHONE)) {
            EnterRoomUtils(activity).enterRoom(roomConfig,null)
        } else {
            mView?.onReceivedRequestPermission(PermissionsTypeV2.MICROPHONE_SEATS_GRAB, object : SimpleIonDialogClickListener() {
                override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                    super.onPermissionResult(hasPermissions, typeV2, intervalTime)
                    if (hasPermissions) EnterRoomUtils(activity).enterRoom(roomConfig,null)
                }
            })
        }
    }

    /**
     * The view is updated before the flag is set. The guide dialog needs both matchQuickStyle and
     * an attached activity.
     */
    override fun onReceivedGrabInformationSucceed(entity: GoldenMelodyHomeEntity) {
        goldenMelodyHomeEntity = entity
        mView?.onReceivedGrabInformationSucceed(entity)
        successfully = true
        entity.matchQuickStyle?.run {
            val activity = mView?.provideFragmentAct() ?: return
            // Shown only on a first login, when the guide has not appeared before and the
            // regression case is off. The flag is set before show, so the guide appears at most
            // once. Confirming it runs a quick match with matchQuickStyle.
            if (BaseUserConfig.ins().firstLogin && !BaseUserConfig.ins().getFirstShowGuide() && !BaseUserConfig.ins().isShowRegression) {
                BaseUserConfig.ins().setFirstShowGuide(true)
                GrabSingGuideDialog(activity) {
                    onClickedOpenRoomMatchQuick(this)
                }.show()
            }
        }

    }

    override fun onReceivedGrabInformationFailed(errno: Int, errMsg: String?) {
        // A failure reaches the view only while no load has succeeded yet.
        if (!successfully) mView?.onReceivedGrabInformationFailed()
    }

    override fun onReceivedGoldenMelodyNoticeSucceed(entity: ResponseGoldenMelodyEntity) {
        mView?.onReceivedGoldenMelodyNoticeSucceed(entity)
    }

    override fun onReceivedGoldenMelodyNoticeFailed() {
        mView?.onReceivedGoldenMelodyNoticeFailed()
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        mView?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onIViewStopped() {
        super.onIViewStopped()
        mView?.onReceivedViewStop()
    }

    override fun onIViewStarted() {
        super.onIViewStarted()
        mView?.onReceivedViewStart()
    }
}
