/*
 * Presenter for the voice chat room settings screen. It turns the view's clicks into model
 * requests and the model's room callbacks into view refreshes. Most actions first check that the
 * host activity exists and is not finishing. Most refreshes also pass whether the current user has
 * manage permission, read from the room console's member() part by the user id in BaseUserConfig.
 * onIViewCreated registers this presenter as the model's room listener, and onIViewDestroyed
 * releases the model. Play mode switches pass through a confirm dialog or a seat mode chooser,
 * then a permission check, then an optional game resource check, before the model is asked to
 * change mode.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig.Type.Cancelable
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig.TwoItemNew
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig.Type
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.roomsub.manage.voice.VoiceChatRoomManagerActivity
import com.pelnoren.chunk.controller.activity.voicechat.blacklist.VoiceChatRoomBlacklistActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomMicPermissionEnum
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.NO_LIMIT
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.SAFETY_VERIFY
import com.pelnoren.chunk.controller.activity.voicechat.room.set.background.VoiceChatRoomBackgroundActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.set.collect.VoiceChatRoomCollectionActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.dialog.ChangeRoomNameDialog
import com.pelnoren.chunk.controller.dialog.room.RoomGuessMicSeatSelectDialog
import com.pelnoren.chunk.controller.dialog.room.RoomGuessMicSeatSelectDialog.RoomGuessMicListener
import com.pelnoren.chunk.controller.dialog.voicechat.room.setting.SingerDuelSeatModeChooseDialog
import com.pelnoren.chunk.controller.dialog.voicechat.room.setting.SingerDuelSeatModeChooseDialog.ISingerDuelSettingSeatModeChooseDialog
import com.pelnoren.chunk.controller.dialog.voicechat.room.setting.VoiceChatRoomSettingSeatModeChooseDialog
import com.pelnoren.chunk.controller.dialog.voicechat.room.setting.VoiceChatRoomSettingSeatModeChooseDialog.IVoiceChatRoomSettingSeatModeChooseDialog
import com.pelnoren.chunk.controller.fragment.voicechat.room.VoiceChatRoomSettingsFragment
import com.pelnoren.chunk.controller.fragment.voicechat.room.settings.VoiceChatRoomSettingsContract.IModel.IRequestChangeRoomSeatMode
import com.pelnoren.chunk.controller.fragment.voicechat.room.settings.VoiceChatRoomSettingsContract.IModel.IVoiceRoomSettingSubscriber
import com.pelnoren.chunk.controller.fragment.voicechat.room.settings.VoiceChatRoomSettingsContract.IView
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallback
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.guess.VoiceChatRoomSettingEntity
import com.pelnoren.party.R

class VoiceChatRoomSettingsPresenter : VoiceChatRoomSettingsContract.IPresenter(), IVoiceRoomSettingSubscriber {

    /**
     * Request code used to launch the room manager activity. handleActivityResult acts only on
     * results carrying this same code.
     */
    private var requestManagerCode = 100

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The view subscribes its setting listener here, and onIViewDestroyed unsubscribes it.
        mView.subscribeSetListener()
        mView.provideFragmentAct()?.let { activity ->
            (mView.onProvideViewInstance() as Fragment).run {
                // The fragment is stored on the host activity only when both concrete types match,
                // so the room activity can reach its settings fragment; any other pairing is left
                // alone.
                if (activity is VoiceChatRoomActivity && this is VoiceChatRoomSettingsFragment) {
                    activity.voiceChatRoomSettingsFragment = this
                }
            }
        }
        // From here on the model calls back this presenter's IVoiceRoomSettingSubscriber methods,
        // such as onReceivedRoomSettingSuccess and onReceivedRoomPlayModeChanged.
        mModel.setRoomInformationListener(this)
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // The model is released before the view unsubscribes, so model callbacks stop before the
        // view's listener goes away.
        mModel.release()
        mView.unsubscribeSetListener()
    }

    override fun onReceivedRoomSettingSuccess(roomSettingEntity: VoiceChatRoomSettingEntity) {
        // The manage permission and identity come from the console's live member state, not from
        // the entity. Only the administrator list and the private flag come from the server
        // entity. If there is no console, nothing is refreshed.
        mModel.provideRoomRoomConsole()?.run {
            member().run {
                mView.onReceivedRefreshRoomSettingInfo(
                    queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt()),
                    queryUserIdentity(BaseUserConfig.ins().getUserIdInt()),
                    roomSettingEntity.administrators,
                    roomSettingEntity.isRoomPrivate
                )
            }
        }
    }

    override fun onReceivedRoomSettingFailed(errno: Int, errMsg: String?) {

    }

    /**
     * The view is first filled at once from the locally held room state. Then the server setting
     * info is requested, and its answer arrives later in onReceivedRoomSettingSuccess.
     */
    override fun onReceivedRefreshRoomInfo() {
        mView.provideFragmentAct()?.let { activity ->
            mModel.provideRoomRoomConsole()?.let { roomConsole ->
                roomConsole.run {
                    room().run {
                        member().run {
                            config().run {
                                mView.onReceivedRefreshRoomInfo(
                                    queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt()),
                                    provideRoomName(),
                                    provideRoomCode(),
                                    provideRoomOwner(),
                                    provideRoomPassword(),
                                    isPasswordOn(),
                                    provideRoomPlayMode(),
                                    provideExclusiveSeatSwitch(),
                                    provideRoomSupportUrl(),
                                    provideRoomRoomMicPermission(),
                                    provideRoomTreasureBoxReceiveMode(),
                                    provideRoomSeatMode(),
                                    provideVoiceChatRoomConfig()?.showSeatMode ?: false
                                )
                            }
                        }
                    }
                }
            }
            // Runs whenever an activity is present, even when no room console exists and the local
            // refresh above was skipped.
            mModel.requestRoomSettingInfo(activity)
        }
    }


    protected override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK result from the manager screen started by onRoomManagerClick is
        // handled. A cancel or other code leaves the view unchanged.
        if (requestCode == requestManagerCode && resultCode == Activity.RESULT_OK) {
            mModel.provideRoomRoomConsole()?.run {
                room().run {
                    // The administrator list is re-read from the room and copied with toList
                    // before being handed to the view, together with the user's current identity.
                    mView.onReceivedManagerListChanged(provideRoomAdministrators()?.toList(), member().queryUserIdentity(BaseUserConfig.ins().getUserIdInt()))
                }
            }
        }
    }

    /**
     * Opens the rename dialog prefilled with the current room name.
     */
    override fun editRoomName() {
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            ChangeRoomNameDialog(this, mModel.provideRoomName(), false, 14) { roomName ->
                if (mModel.provideRoomRoomConsole()?.member()?.queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt()) == true) {
                    mModel.modifyRoomName(this@run, roomName)
                } else {
                    mView.onReceivedToastNotify(R.string.operation_blacklist_no_permission)
                }
            }.show()
        }
    }


    override fun openUserPanel() {
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            mModel.provideRoomRoomConsole()?.run {
                room().run {
                    // The user panel opens only if the room has an owner. A null owner does
                    // nothing.
                    provideRoomOwner()?.run {
                        mView.onReceiveOpenUserPanel(this)
                    }
                }
            }
        }
    }

    override fun onRoomManagerClick() {
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            val intent = Intent(this, VoiceChatRoomManagerActivity::class.java)
            // Launched for result with requestManagerCode, so that closing the manager screen with
            // RESULT_OK refreshes the administrator list through handleActivityResult.
            mView.onReceivedOpenActivityForResultInstructions(intent, requestManagerCode, false)

        }
    }

    override fun onRoomExclusiveSwitchClick(open: Boolean) {
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            // The new switch state goes straight to the model. The view is updated later by
            // onReceivedRoomExclusiveSeatSwitchChanged.
            mModel.modifyRoomExclusiveSwitch(this, open)
        }
    }

    override fun onRoomSupportClick() {
        // Unlike most handlers, this one does not check the activity. The support URL is passed
        // under the "url" key even when it is null.
        val url = mModel.provideRoomSupportUrl()
        val bundle = Bundle().apply {
            putString("url", url)
        }
        mView.onReceivedOpenActivityInstructions(MainWebActivity::class.java, bundle, false)

    }

    override fun onRoomTreasureBoxReceiveClick() {
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            // Shows a two-item option sheet. Its items are built from the mode the model currently
            // holds.
            OperatorTable.make(Type.LightTwoNew, this)
                    .addItems(*buildTreasureBoxReceiveModeOperateItems(this, mModel.provideVoiceRoomTreasureBoxReceiveMode()))
                    .setStyle(2)
                    .show()
        }
    }

    /**
     * Builds the NO_LIMIT and SAFETY_VERIFY items. The one equal to the given mode is marked
     * selected, and if mode is null neither is selected. Both items share one action.
     */
    private fun buildTreasureBoxReceiveModeOperateItems(context: Context, mode: VoiceRoomTreasureBoxReceiveMode?): Array<TwoItemNew<*>> {
        val action = HintAction2<VoiceRoomTreasureBoxReceiveMode> { treasureBoxReceiveMode ->
            if (mModel.provideVoiceRoomTreasureBoxReceiveMode() != treasureBoxReceiveMode) {
                mModel.reviseTreasureBoxReceiveMode(context, treasureBoxReceiveMode)
            }
        }
        // Labels and descriptions are looked up through the resource ids that each enum constant
        // carries.
        val resource = mView.onProvideViewInstance().resources
        val playModeNoLimitItem = TwoItemNew<VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode>(resource.getString(NO_LIMIT.nameResId), resource.getString(NO_LIMIT.descResId))
                .setData(NO_LIMIT).setSelected(mode == NO_LIMIT).setAction(action)
        val playModeSafetyVerifyItem = TwoItemNew<VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode>(resource.getString(SAFETY_VERIFY.nameResId), resource.getString(SAFETY_VERIFY.descResId))
                .setData(SAFETY_VERIFY).setSelected(mode == SAFETY_VERIFY).setAction(action)

        return arrayOf<TwoItemNew<*>>(playModeNoLimitItem, playModeSafetyVerifyItem)

    }

    override fun setRoomBackground() {
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            // Passes the current room id and background id to the background screen.
            VoiceChatRoomBackgroundActivity.open(this, mModel.provideRoomId(), mModel.provideRoomBackgroundId(), null)
        }
    }

    override fun onRoomPasswordClicked(open: Boolean) {
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            // Turning the password on lets the view collect a password. The model then checks the
            // room's activity status before applying it, and the result comes back in
            // onReceivedRoomModeActivityStatusSuccess or onReceivedRoomModeActivityStatusFail.
            if (open) {
                (mView as IView).onReceivedEditRoomPasswordInstructions(this, mModel.provideRoomPassword()) {
                    mModel.requestRoomModeActivityStatus(this, it)
                }
            } else {
                // Turning it off sends the current password with the off flag, so the stored
                // password value travels with the request.
                mModel.modifyRoomPassword(this, mModel.provideRoomPassword(), false)
            }
        }
    }

    override fun onReceivedRoomModeActivityStatusSuccess(status: Int, password: String?) {
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            // Both branches below run this same runnable, so the password is applied in the same
            // way whether or not the user was warned first.
            val runnable = Runnable {
                mModel.modifyRoomPassword(this, password, true)
            }
            // Status 1 shows a cancelable warning, and the password is applied only when the user
            // confirms. Any other status applies it at once.
            if (status == 1) {
                DialogHint.make(Cancelable, 4, this, R.string.voice_chat_room_setting_password_activity_hint, R.string.permissions_not_yet, null, R.string.confirm) {
                    runnable.run()
                }.show()
            } else {
                runnable.run()
            }
        }

    }

    override fun onReceivedRoomModeActivityStatusFail(errno: Int, errMsg: String?, password: String?) {
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            // Even when the status check fails, the password is still turned on, with no warning
            // shown.
            mModel.modifyRoomPassword(this, password, true)
        }
    }


    override fun onRoomMicModeClick() {
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            mModel.provideRoomRoomConsole()?.run console@{
                // The dialog preselects the room's current mic permission type, which may be null.
                // The chosen mode int goes straight to the model.
                RoomGuessMicSeatSelectDialog.show(this@run, room().provideRoomRoomMicPermission()?.type, object : RoomGuessMicListener {
                    override fun onPlayModeClicked(mode: Int) {
                        mModel.modifyRoomMicSeatPermission(this@run, mode)
                    }
                })
            }
        }
    }

    override fun setRoomPrivateState(isPrivate: Boolean) {
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            // The model gets the new private flag. The view is updated through
            // onRoomPrivateStateChanged.
            mModel.modifyRoomPublicState(this, isPrivate)
        }
    }

    override fun onPlayModeChangeClick(playMode: VoiceRoomPlayModeEnum, seatMode: VoiceChatRoomSeatMode?) {
        // Starts as the caller's seat mode. For SingerDuel it is replaced below by the stored
        // singer seat type. The confirm lambda captures the variable, so it sends whichever value
        // was set last.
        var changeServerSeatMode = seatMode
        mView.provideFragmentAct()?.run {
            if (isFinishing) return
            mModel.provideRoomRoomConsole()?.run console@{
                val prePlayMode = room().provideRoomPlayMode()
                // Choosing the mode the room already uses does nothing.
                if (playMode == prePlayMode) {
                    return
                }

                // 首次切换为聊天玩法时显示座位模式选择弹窗
                if (playMode == Chat) {
                    val showMoreSeatMode = config().provideVoiceChatRoomConfig()?.showSeatMode ?: false
                    // When seat modes are enabled, the first switch to Chat goes to the seat
                    // chooser instead of the confirm dialog. The shown flag is saved before the
                    // dialog opens, so later switches take the normal hint path even if the user
                    // cancels.
                    if (showMoreSeatMode && !HelperUtils.getHelperAppInstance().hasShowVoiceChatRoomChatPlayModeInServerSwitchOn()) {
                        HelperUtils.getHelperAppInstance().setShowVoiceChatRoomChatPlayModeInServerSwitchOn()
                        onChatModeClick(playMode)
                        return
                    }
                }

                // 玩法为歌手对决并且当前用户尚未设置人数
                val hintContent: CharSequence? = if (playMode == SingerDuel && HelperUtils.getHelperAppInstance().getSingerPlayMode() == null) {
                    // With no stored singer seat count, the singer seat chooser opens instead. It
                    // saves the choice and asks for the mode change by itself.
                    onSingerDuelModeClick(null)
                    return
                } else if (playMode == Chat) {
                    // For Chat the hint names the room's chat seat mode when one is known, and
                    // otherwise names the play mode.
                    val chatSeatMode = room().provideChatSeatMode()
                    if (chatSeatMode != null) {
                        CommonUtils.fromHtml(this@run, R.string.voice_chat_room_setting_play_mode_changed_to_more_seat_content, getString(chatSeatMode.localNameRes))
                    } else {
                        CommonUtils.fromHtml(this@run, R.string.voice_chat_setting_change_play_mode_hint, getString(playMode.name))
                    }
                } else {
                    // For other modes the hint text starts with the play mode's name. For
                    // SingerDuel it is followed by a separator and the seat type name.
                    val content = StringBuilder()
                    content.append(getString(playMode.name))
                    if (playMode == SingerDuel) {
                        // The stored server name is mapped to a seat mode, falling back to
                        // SINGER_DUEL_1V1 both in the lookup and when it returns null. For
                        // example, with no match the text reads as the mode name, then the
                        // separator, then the 1v1 name.
                        val singerSeatType = VoiceChatRoomSeatMode.lookForServerName(HelperUtils.getHelperAppInstance().getSingerPlayMode(), SINGER_DUEL_1V1)
                                ?: SINGER_DUEL_1V1
                        // Only the two singer duel seat types add a suffix, but any resolved type
                        // still replaces the seat mode sent to the server.
                        if (singerSeatType == SINGER_DUEL_1V1 || singerSeatType == SINGER_DUEL_2V2) {
                            content.append(getString(R.string.string_line)).append(getString(singerSeatType.localNameRes))
                        }
                        changeServerSeatMode = singerSeatType
                    }
                    val serverSeatMode = room().provideRoomSeatMode()
                    // Leaving Chat while on a seat mode other than SIX, or switching to
                    // SingerDuel, uses the "fewer seats" wording. Every other case uses the
                    // generic change hint.
                    if (prePlayMode == Chat && serverSeatMode != null && serverSeatMode != VoiceChatRoomSeatMode.SIX) {
                        // 当前为高人数玩法且玩法变更为其他一般玩法
                        CommonUtils.fromHtml(this@run, R.string.voice_chat_room_setting_play_mode_changed_to_less_seat_content, content.toString())
                    } else if (playMode == SingerDuel) {
                        CommonUtils.fromHtml(this@run, R.string.voice_chat_room_setting_play_mode_changed_to_less_seat_content, content.toString())
                    } else {
                        CommonUtils.fromHtml(this@run, R.string.voice_chat_setting_change_play_mode_hint, content.toString())
                    }
                }

                // If the HTML conversion yields null, no confirm dialog is shown and nothing is
                // sent.
                if (hintContent == null) {
                    return
                }

                // Permission is checked again when the user confirms, because admin rights can
                // change while the dialog is open.
                DialogHint.make(Cancelable, 4, this@run, hintContent, R.string.confirm, {
                    member().run member@{
                        if (queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt())) {
                            // Modes that need downloaded game resources go through the resource
                            // manager first. Other modes request the change directly below.
                            if (playMode.shouldDownloadResource) {
                                VoiceChatRoomGameResourceManager.checkGameResource(this@run, playMode, object : VoiceChatRoomGameResourceCheckCallback {
                                    override fun onResourcePrepared(manager: VoiceChatRoomGameResourceManager, isDownloadSucceed: Boolean, resourceConfig: VoiceChatRoomGameResourceConfigEntity?) {
                                        if (!isDownloadSucceed) {
                                            mModel.requestChangeRoomMode(this@run, playMode, changeServerSeatMode)
                                        }
                                    }

                                    // When the local resources do not match, a pre-change message
                                    // is sent to the room with the mode, seat mode, resource
                                    // config and current time, instead of a direct mode change
                                    // request.
                                    override fun onResourceMismatched(manager: VoiceChatRoomGameResourceManager, resourceConfig: VoiceChatRoomGameResourceConfigEntity, resourceMismatchedState: Int) {
                                        mModel.provideRoomRoomConsole()?.message()?.run {
                                            sendPlayModePreChangedMessage(mModel.provideRoomId(), playMode, changeServerSeatMode, resourceConfig, SingerDuelConfig.Time.provideCurrentTimeMillis())
                                        }
                                    }

                                    // Tells the user that this app version cannot switch to the
                                    // chosen mode, naming the mode in the dialog.
                                    override fun onResourceNeedHigherAppVersion(manager: VoiceChatRoomGameResourceManager) {
                                        (mView as IView).onReceivedSingleDialogNotify(4, DialogConfig.Type.Cancelable, 200, resources.getString(R.string.voice_chat_room_switch_play_mode_need_higher_app_ver, resources.getString(playMode.name)), R.string.confirm, null)
                                    }

                                    override fun onResourceCheckFailed(manager: VoiceChatRoomGameResourceManager, isDownloadFailed: Boolean, errno: Int, errMsg: String?) {

                                    }
                                })
                            } else {
                                mModel.requestChangeRoomMode(this@run, playMode, changeServerSeatMode)
                            }
                        } else {
                            mView.onReceivedToastNotify(R.string.operation_blacklist_no_permission)
                        }
                    }
                }, R.string.cancel, null).show()
            }
        }
    }

    override fun onRoomBlacklistClick() {
        // The blacklist opens only when a room id is known.
        mModel.provideRoomId()?.let { roomId ->
            mView.provideFragmentAct()?.run {
                VoiceChatRoomBlacklistActivity.open(this, roomId)
            }
        }

    }

    override fun onRoomCollectClick() {
        mModel.provideRoomId()?.let { roomId ->
            mView.provideFragmentAct()?.run {
                val intent = Intent(this, VoiceChatRoomCollectionActivity::class.java)
                intent.putExtra("roomId", roomId)
                // The collection screen starts only if the room id, name and code are all
                // non-null. It is started plainly, not for a result.
                mModel.provideRoomName()?.let { roomName ->
                    mModel.provideRoomCode()?.let { roomCode ->
                        intent.putExtra("roomName", roomName)
                        intent.putExtra("roomCode", roomCode)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    override fun onSeatModeClick() {
        // Reopens the seat chooser that fits the current play mode. Modes other than Chat and
        // SingerDuel are ignored.
        mModel.provideRoomRoomConsole()?.let {
            val playMode = it.room().provideRoomPlayMode()
            if (playMode == Chat) {
                onChatModeClick(playMode)
            } else if (playMode == SingerDuel) {
                // The room's current seat mode is passed so the singer chooser can start from it.
                val singerPlayMode: VoiceChatRoomSeatMode? = mModel.provideRoomRoomConsole()?.room()?.provideRoomSeatMode()
                onSingerDuelModeClick(singerPlayMode)
            }
        }
    }

    /**
     * 聊天模式座位切换点击
     */
    private fun onChatModeClick(changePlayMode: VoiceRoomPlayModeEnum) {
        // The chooser shows the current chat seat mode and the target play mode. Unlike the singer
        // chooser, it stays open until the seat mode request finishes.
        mView.provideFragmentAct()?.run {
            val seatModeChooseDialog = VoiceChatRoomSettingSeatModeChooseDialog()
            seatModeChooseDialog.setDependentActivity(this)
            val seatMode = mModel.provideRoomRoomConsole()?.room()?.provideChatSeatMode()
            seatModeChooseDialog.setSeatMode(seatMode, changePlayMode)
            seatModeChooseDialog.setCallback(object : IVoiceChatRoomSettingSeatModeChooseDialog {
                override fun onSeatModeChanged(seatMode: VoiceChatRoomSeatMode) {
                    // A chosen seat mode becomes a combined play mode and seat mode request. The
                    // dialog is closed on success and on failure.
                    mModel.requestChangeRoomSeatMode(this@run, changePlayMode, seatMode, object : IRequestChangeRoomSeatMode {
                        override fun onRequestSuccess() {
                            seatModeChooseDialog.dismiss()
                        }

                        override fun onRequestFail(errno: Int, errMsg: String?) {
                            // Only this one error code shows the server's message as a toast.
                            // Other failures just close the dialog without a message.
                            if (errno == 443105) {
                                mView.onReceivedToastNotify(errMsg)
                            }
                            seatModeChooseDialog.dismiss()
                        }
                    })
                }
            })
            // The chooser is shown wrapped in DialogHint, not on its own.
            DialogHint.make(seatModeChooseDialog).show()
        }
    }

    /**
     * 歌手座位切换点击
     */
    private fun onSingerDuelModeClick(seatMode: VoiceChatRoomSeatMode?) {
        // seatMode is null when this is reached from onPlayModeChangeClick with no stored seat
        // count. Otherwise it is the room's current seat mode.
        mView.provideFragmentAct()?.run {
            val seatModeChooseDialog = SingerDuelSeatModeChooseDialog()
            seatModeChooseDialog.setDependentActivity(this)
            seatModeChooseDialog.setRoomRoomConsole(mModel.provideRoomRoomConsole())
            seatModeChooseDialog.setSeatMode(seatMode)
            seatModeChooseDialog.setShowHintTips(true)
            seatModeChooseDialog.setCallback(object : ISingerDuelSettingSeatModeChooseDialog {
                override fun onSeatModeChanged(seatMode: VoiceChatRoomSeatMode) {
                    // The choice is saved before the permission check, so even a user without
                    // rights leaves a stored seat count. onPlayModeChangeClick then reads it and
                    // skips this chooser.
                    HelperUtils.getHelperAppInstance().saveSingerPlayMode(seatMode.serverName)
                    // The dialog closes right away, before any request is made.
                    seatModeChooseDialog.dismiss()
                    mModel.provideRoomRoomConsole()?.run console@{
                        member().run member@{
                            if (queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt())) {
                                // SingerDuel always goes through the resource check here, without
                                // looking at shouldDownloadResource.
                                VoiceChatRoomGameResourceManager.checkGameResource(this@run, VoiceRoomPlayModeEnum.SingerDuel, object : VoiceChatRoomGameResourceCheckCallback {
                                    override fun onResourcePrepared(manager: VoiceChatRoomGameResourceManager, isDownloadSucceed: Boolean, resourceConfig: VoiceChatRoomGameResourceConfigEntity?) {
                                        if (!isDownloadSucceed) {
                                            mModel.requestChangeRoomMode(this@run, VoiceRoomPlayModeEnum.SingerDuel, seatMode)
                                        }
                                    }

                                    override fun onResourceMismatched(manager: VoiceChatRoomGameResourceManager, resourceConfig: VoiceChatRoomGameResourceConfigEntity, resourceMismatchedState: Int) {
                                        // Same mismatch handling as in onPlayModeChangeClick, but
                                        // with the seat mode just picked.
                                        mModel.provideRoomRoomConsole()?.message()?.run {
                                            sendPlayModePreChangedMessage(mModel.provideRoomId(), VoiceRoomPlayModeEnum.SingerDuel, seatMode, resourceConfig, SingerDuelConfig.Time.provideCurrentTimeMillis())
                                        }
                                    }

                                    // Names SingerDuel in the dialog that asks for a newer app
                                    // version.
                                    override fun onResourceNeedHigherAppVersion(manager: VoiceChatRoomGameResourceManager) {
                                        (mView as IView).onReceivedSingleDialogNotify(4, DialogConfig.Type.Cancelable, 200, resources.getString(R.string.voice_chat_room_switch_play_mode_need_higher_app_ver, resources.getString(VoiceRoomPlayModeEnum.SingerDuel.name)), R.string.confirm, null)
                                    }

                                    override fun onResourceCheckFailed(manager: VoiceChatRoomGameResourceManager, isDownloadFailed: Boolean, errno: Int, errMsg: String?) {

                                    }
                                })
                            } else {
                                (mView as IView).onReceivedToastNotify(R.string.operation_blacklist_no_permission)
                            }
                        }


                    }
                }
            })
            DialogHint.make(seatModeChooseDialog).show()
        }
    }

    /**
     * 房间私密状态改变
     */
    override fun onRoomPrivateStateChanged(isRoomPrivate: Boolean) {
        // The new private state is shown along with the current manage permission.
        mModel.provideRoomRoomConsole()?.run {
            mView.onRoomPrivateStateChanged(isRoomPrivate, member().queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt()))
        }
    }


    override fun onReceivedRoomPlayModeChanged(prePlayMode: VoiceRoomPlayModeEnum, playMode: VoiceRoomPlayModeEnum, seatMode: VoiceChatRoomSeatMode) {
        // A play mode change also carries a seat mode, so the view refreshes both. Each refresh
        // uses the same permission and showSeatMode values.
        mModel.provideRoomRoomConsole()?.run {
            val hasPermission = member().queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt())
            val showSeatMode = config().provideVoiceChatRoomConfig()?.showSeatMode ?: false
            mView.onReceivedRoomPlayModeChanged(playMode, hasPermission, showSeatMode)
            mView.onReceivedRoomSeatModeChanged(playMode, seatMode, hasPermission, showSeatMode)
        }
    }

    override fun onReceivedRoomSeatModeChanged(playMode: VoiceRoomPlayModeEnum, seatMode: VoiceChatRoomSeatMode) {
        mModel.provideRoomRoomConsole()?.run {
            // showSeatMode falls back to false when the room has no voice chat room config.
            mView.onReceivedRoomSeatModeChanged(playMode, seatMode, member().queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt()), config().provideVoiceChatRoomConfig()?.showSeatMode ?: false)
        }
    }

    override fun onReceivedRoomMicPermissionChanged(micMode: VoiceRoomMicPermissionEnum) {
        mModel.provideRoomRoomConsole()?.run {
            // Passes the new mic permission together with the current manage permission, so the
            // view can decide whether the setting is editable.
            mView.onReceivedRoomMicPermissionChanged(micMode, member().queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt()))
        }
    }

    override fun onReceivedRoomPasswordChanged(passwordOn: Boolean, password: String?) {
        mModel.provideRoomRoomConsole()?.run {
            // The view receives the password first and the on flag second, which is the reverse of
            // this callback's parameter order.
            mView.onReceivedRoomPasswordChanged(password, passwordOn, member().queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt()))
        }
    }

    override fun onReceivedRoomNameChanged(roomName: String?) {
        // The name is forwarded as is, with no permission check and no null check.
        mView.onReceivedRoomNameChanged(roomName)
    }

    override fun onRoomTreasureBoxReceiveModeChanged(mode: VoiceRoomTreasureBoxReceiveMode?, treasureModeChanged: Boolean) {
        mModel.provideRoomRoomConsole()?.run {
            // The captcha switch is read from the helper app's stored setting, not from the room,
            // and is passed to the view with the new mode.
            val treasureCaptchaSuccess = HelperUtils.getHelperAppInstance().isVoiceChatRoomTreasureCaptchaSwitch()
            member().run {
                mView.onReceivedRoomTreasureBoxReceiveModeChanged(treasureCaptchaSuccess, mode, queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt()))
            }
        }
    }

    override fun onReceivedRoomExclusiveSeatSwitchChanged(exclusiveSeatSwitch: Boolean) {
        mModel.provideRoomRoomConsole()?.run {
            member().run {
                // The new exclusive seat state goes to the view together with the current manage
                // permission.
                mView.onReceivedRoomExclusiveSeatSwitchChanged(exclusiveSeatSwitch, queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt()))
            }
        }
    }

    override fun onSelfAdminStatusChanged(preIsAdmin: Boolean, postIsAdmin: Boolean) {
        // Only a real change in admin status refreshes the view. A repeated callback with the same
        // value does nothing.
        if (postIsAdmin != preIsAdmin) {
            mModel.provideRoomRoomConsole()?.run {
                room().run {
                    config().run {
                        // 刷新当前界面
                        mView.onReceivedRefreshRoomInfo(
                                postIsAdmin,
                                provideRoomName(),
                                provideRoomCode(),
                                provideRoomOwner(),
                                provideRoomPassword(),
                                isPasswordOn(),
                                provideRoomPlayMode(),
                                provideExclusiveSeatSwitch(),
                                provideRoomSupportUrl(),
                                provideRoomRoomMicPermission(),
                                provideRoomTreasureBoxReceiveMode(),
                                provideRoomSeatMode(),
                                provideVoiceChatRoomConfig()?.showSeatMode ?: false)
                        // 刷新管理列表
                        member().run {
                            // postIsAdmin is used directly instead of querying the member state,
                            // so both refreshes show the new status even if the member data has
                            // not been updated yet.
                            mView.onReceivedRefreshRoomSettingInfo(postIsAdmin, queryUserIdentity(BaseUserConfig.ins().getUserIdInt()), provideRoomAdministrators(), provideRoomPrivate())
                        }
                    }
                }
            }
        }
    }
}
