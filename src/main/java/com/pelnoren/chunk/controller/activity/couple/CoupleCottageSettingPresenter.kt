/*
 * Drives the cottage settings screen. It reads the couple id, the switch states, the disconnect
 * terms and both users from the launching intent, sends view actions to the model and passes model
 * results back to the view. Switch changes go straight to the model. A disconnect first shows a
 * confirmation dialog, and only its confirm action sends the DELETE. A successful disconnect
 * messages the partner over IM, finishes the screen with a result and clears the stored couple
 * user; error 450003 opens a recharge prompt instead of a toast.
 */
package com.pelnoren.chunk.controller.activity.couple

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.dialog.CoupleDisconnectDialog
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.cp.CpInviteReceiptInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * 小屋卧室
 *
 * @property mDressSwitch Boolean
 * @property exChangeDollSwitch Boolean
 * @property mCoupleId Int
 * @property mDuration Int
 * @property mHelpWebUrl String?
 * @property mDisconnectPrice Int
 * @property mTipDuration Int
 * @property invitedUser BaseUserEntity?
 * @property inviteUser BaseUserEntity?
 */
class CoupleCottageSettingPresenter : CoupleCottageSettingContract.IPresenter(), CoupleCottageSettingContract.IModel.ICallBack {

    private var mDressSwitch: Boolean = true
    private var exChangeDollSwitch: Boolean = false
    private var mCoupleId: Int = 0
    private var mDuration: Int = 0
    private var mHelpWebUrl: String? = null
    private var mDisconnectPrice: Int = 0
    private var mTipDuration: Int = 0
    private var invitedUser: BaseUserEntity? = null
    private var inviteUser: BaseUserEntity? = null

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Registering here is what lets the model's responses reach this presenter. The switches
        // are shown with the fields' current values, which are true and false unless the intent
        // was already read.
        mModel.setCallback(this)
        mView.setSwitch(mDressSwitch, exChangeDollSwitch)
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // A null intent keeps every default, and any missing extra falls back to 0, true, false or
        // null as written.
        intent?.let {
            mCoupleId = it.getIntExtra("cp_id", 0)
            mDressSwitch = it.getBooleanExtra("dress_switch", true)
            exChangeDollSwitch = it.getBooleanExtra("excahnge_doll_switch", false)
            mDuration = it.getIntExtra("duration", 0)
            mTipDuration = it.getIntExtra("tip_duration", 0)
            mHelpWebUrl = it.getStringExtra("url")
            mDisconnectPrice = it.getIntExtra("price", 0)
            invitedUser = it.getParcelableExtraCompat("invitedUser", BaseUserEntity::class.java)
            inviteUser = it.getParcelableExtraCompat("inviteUser", BaseUserEntity::class.java)
        }
    }

    override fun updateSwitchStatus(displayDress: Boolean?, exChange: Boolean?) {
        // Either flag may be null, and the model then sends only the other one.
        mModel.onRequestUpdateSwitchStatus(mView.onProvideViewInstance(), mCoupleId, displayDress, exChange)
    }

    override fun openHelpWeb() {
        MainWebActivity.openPage(mView.onProvideViewInstance(), mHelpWebUrl)
    }

    override fun disconnect() {
        // The dialog gets the duration, tip duration and price from the intent, and the view
        // instance is fetched again when the user confirms.
        CoupleDisconnectDialog.show(mView.onProvideViewInstance(), mDuration, mTipDuration, mDisconnectPrice, object : CoupleDisconnectDialog.IDisconnectListener {
            override fun onDisconnect() {
                mModel.onRequestDisconnect(mView.onProvideViewInstance(), mCoupleId)
            }
        })
    }

    override fun onRequestUpdateSwitchStatusSucceed(displayDress: Boolean?, exChange: Boolean?) {
        mView.onSwitchSucceed(displayDress, exChange)
    }

    override fun onRequestUpdateSwitchStatusFailed(displayDress: Boolean?, exChange: Boolean?) {
        mView.onSwitchFailed(displayDress, exChange)
    }

    override fun onRequestDisconnectSucceed(receiptInfo: CpInviteReceiptInfo) {
        val inviteUser: BaseUserEntity? = inviteUser
        val invitedUser: BaseUserEntity? = invitedUser
        // The first argument is the current user's partner: inviteUser when the signed-in id
        // equals invitedUser.userId, otherwise invitedUser. If either user is missing, no IM
        // message is sent, but the toast, finish and clearing still run.
        if (inviteUser != null && invitedUser != null) {
            if (BaseUserConfig.ins().getUserIdInt() == invitedUser.userId) {
                IMManagerParty.instance().extChat.messageSender.sendCpRescindMsg(inviteUser, mCoupleId, invitedUser, inviteUser, receiptInfo)
            } else {
                IMManagerParty.instance().extChat.messageSender.sendCpRescindMsg(invitedUser, mCoupleId, invitedUser, inviteUser, receiptInfo)
            }
        }
        mView.onReceivedToastNotify(R.string.disconnect_couple_succeed)
        // The caller receives RESULT_OK with the extra disconnect_couple set to true.
        mView.onReceivedFinishInstructions(
                Activity.RESULT_OK, Intent().putExtra("disconnect_couple", true))
        BaseUserConfig.ins().setCoupleUserInfo(null)
    }

    override fun onRequestDisconnectFailed(errno: Int, errMsg: String?) {
        // For this code a cancelable dialog is shown in place of the server message.
        if (errno == 450003) {
            val activity: FragmentActivity = mView.onProvideViewInstance()
            // A finishing activity gets no dialog. When the recharge button is tapped, it reads
            // the top of ActivityStack rather than this activity, and it opens UserAccountActivity
            // with 1 only if that top exists and is not finishing.
            if (!activity.isFinishing) {
                DialogHint.make(DialogConfig.Type.Cancelable, activity, activity.getString(R.string.gift_box_need_recharge_tips), R.string.go_common_recharge, {
                    val top: Activity? = ActivityStack.getTop()
                    if (top != null && !top.isFinishing) {
                        UserAccountActivity.open(top, 1)
                    }
                }, R.string.cancel, null).show()
            }
        } else {
            // Every other error shows errMsg as a toast, and errMsg may be null.
            mView.onReceivedToastNotify(errMsg)
        }
    }
}
