/*
 * Drives the red envelope sending screen. It reads the tab, room id, configuration and member
 * count from the launching intent and shows a confirmation dialog with the cost before any submit
 * reaches the model. It then turns the model's results into finish codes, a recharge prompt or a
 * configuration refresh. The configuration field gates every submit: while it is null,
 * confirmations and success handling do nothing. onIViewCreated pushes whatever the fields hold at
 * that moment, so the view only gets the intent's values if the intent was read before then.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.red

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeConfigEntity
import com.pelnoren.chunk.controller.activity.share.invite.ShareInviteActivity
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

class RedEnvelopePresenter : RedEnvelopeContract.IPresenter(), RedEnvelopeContract.IModel.Subscriber {

    /**
     * 打开选择页code
     */
    private val OPEN_CODE = 273
    /**
     * 当前选择的Tab类型
     */
    private var tab: Int = 0
    /**
     * Falls back to "" when the extra is missing or empty, and is sent to the server unchanged.
     */
    private var mRoomId: String = ""
    /**
     * Comes from the intent and is replaced when a refetch succeeds. While it is null, every
     * submit and the success callback do nothing.
     */
    private var mRedEnvelopeConfigEntity: RedEnvelopeConfigEntity? = null
    /**
     * Becomes true only after a successful refetch. It decides whether the back action returns the
     * new configuration to the caller.
     */
    private var hasUpdateConfig = false
    private var roomCount: Int = 0

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Registers this presenter as the model's only subscriber, so all submit and config
        // results come back here.
        mModel.setCallback(this)
        mView.tab(tab)
        mView.setParameter(roomCount, mRedEnvelopeConfigEntity)
    }


    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)

        if (intent != null) {
            // Uses 1 when the extra is missing. If there is no intent at all, the field stays 0.
            tab = intent.getIntExtra("id", 1)
            val stringExtra = intent.getStringExtra("roomId")
            mRoomId = if (stringExtra == null || stringExtra.isEmpty()) "" else stringExtra
            mRedEnvelopeConfigEntity = intent.getParcelableExtra("info")
            roomCount = intent.getIntExtra("member_count", 0)
        }
    }

    override fun onRequestFensSubmit(currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, userId: Int, time: Int, checked: Boolean) {

        mRedEnvelopeConfigEntity?.let {
            // Rounds the cost up by ceiling division. With ratio 100, a total of 250 gives 2 + 1 =
            // 3, and 300 gives exactly 3.
            val consumed = if (currentTotalAmountNumber % it.ratio == 0L) {//计算消耗钻石
                (currentTotalAmountNumber / it.ratio)
            } else {
                (currentTotalAmountNumber / it.ratio) + 1
            }

            val activity: FragmentActivity = mView.onProvideViewInstance()
            // No dialog and no request when the activity is already finishing.
            if (!activity.isFinishing) {
                DialogHint.make(DialogConfig.Type.Cancelable, activity,
                        activity.getString(R.string.room_compere_red_record_consumed_tips, consumed),
                        R.string.str_confirm, {
                    // The request is sent only on confirm; cancel passes null, so nothing is sent.
                    mModel.onRequestFensSubmit(mView.onProvideViewInstance() as Context, mRoomId, currentTotalAmountNumber, currentRedEnvelopNumber, currentRedEnvelopCode, userId, time, checked)
                }, R.string.cancel, null).show()
            }
        }
    }

    /**
     * Uses the same round-up cost as the fan envelope.
     */
    override fun onRequestPwdSubmit(currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, message: String, time: Int, checked: Boolean) {
        mRedEnvelopeConfigEntity?.let {
            val consumed = if (currentTotalAmountNumber % it.ratio == 0L) {
                (currentTotalAmountNumber / it.ratio)
            } else {
                (currentTotalAmountNumber / it.ratio) + 1
            }

            val activity: FragmentActivity = mView.onProvideViewInstance()
            if (!activity.isFinishing) {
                DialogHint.make(DialogConfig.Type.Cancelable, activity,
                        activity.getString(R.string.room_compere_red_record_consumed_tips, consumed),
                        R.string.str_confirm, {
                    mModel.onRequestPwdSubmit(mView.onProvideViewInstance() as Context, mRoomId, currentTotalAmountNumber, currentRedEnvelopNumber, currentRedEnvelopCode, message, time, checked)
                }, R.string.cancel, null).show()
            }
        }
    }

    override fun onRequestExpandSubmit(userCount: Int) {
        val promoRedEnvelopeInfo = mRedEnvelopeConfigEntity?.promoRedEnvelopeInfo
        promoRedEnvelopeInfo?.let { info ->
            val totalAmount = userCount * info.unitPrice
            val activity: FragmentActivity = mView.onProvideViewInstance()
            if (!activity.isFinishing) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity,
                        activity.getString(R.string.room_compere_red_envelope_expand_put_red_bag_hint, totalAmount),
                        R.string.str_confirm, {
                    // Sends the limits and price from the locally held configuration. If the
                    // server has changed them, error 110061 triggers a refetch.
                    mModel.onRequestExpandSubmit(mView.onProvideViewInstance() as Context, mRoomId, userCount, info.maxUser, info.minUser, info.unitPrice)
                }, R.string.cancel, {}).show()
            }
        }
    }

    override fun onRequestOpenSelectPage() {
        val activity: FragmentActivity = mView.onProvideViewInstance()
        val intent = Intent(activity, ShareInviteActivity::class.java)
        intent.putExtra("from", 1002)
        // The choice comes back through handleActivityResult, matched by OPEN_CODE.
        activity.startActivityForResult(intent, OPEN_CODE)
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        if (requestCode == OPEN_CODE) {
            // resultCode is not checked. When no data comes back, a null FriendsInfo reaches the
            // view.
            val info = data?.getParcelableExtra<FriendsInfo>("info")
            mView.onRevertOpenSelectPage(info)
        }
    }

    override fun onRevertSubmitSuccess(type: Int, kd: Long) {
        mRedEnvelopeConfigEntity?.let {
            // Type 3 finishes with code 2. Other types finish with 1 when kd reaches flauntKd and
            // with -1 otherwise: with flauntKd 1000, kd 1500 gives 1 and kd 800 gives -1.
            if (type == 3) {
                mView.onReceivedFinishInstructions(2, null)
            } else {
                if (it.flauntKd <= kd) {
                    mView.onReceivedFinishInstructions(1, null)
                } else {
                    mView.onReceivedFinishInstructions(-1, null)
                }
            }
        }
    }

    override fun onRevertSubmitFail(errno: Int, errMsg: String?) {
        val activity: FragmentActivity = mView.onProvideViewInstance()
        if (!activity.isFinishing) {
            // Error 110047 with a non-empty message shows that message and returns. With an empty
            // message it matches no later branch, so nothing is shown.
            if (errno == 110047) {
                if (!TextUtils.isEmpty(errMsg)) {
                    DialogHint.make(DialogConfig.Type.Cancelable, activity, errMsg!!, R.string.str_confirm, null).show()
                    return
                }
            }
            // 450003 opens the recharge prompt. 110061 shows a toast and refetches the
            // configuration. Any other code gets no handling here.
            if (errno == 450003) {
                openGoldCoinShopActivity(activity)
            } else if (errno == 110061) {
                mView.onReceivedToastNotify(R.string.room_promo_red_packet_config_changed_hint)
                mModel.onRequestRedPacketConfig(mView.onProvideViewInstance() as Context, mRoomId)
            }
        }
    }

    override fun onRevertGetConfigurationSuccess(configEntity: RedEnvelopeConfigEntity) {
        // Marks the configuration as refreshed so the back action passes it on, then pushes it to
        // the view.
        hasUpdateConfig = true
        this.mRedEnvelopeConfigEntity = configEntity
        mView.setParameter(roomCount, mRedEnvelopeConfigEntity)
    }

    /**
     * Failures are ignored, so the previous configuration stays in use.
     */
    override fun onRevertGetConfigurationFailed(errno: Int, errMsg: String?) {

    }

    private fun openGoldCoinShopActivity(activity: Activity) {
        DialogHint.make(DialogConfig.Type.Cancelable, activity,
                activity.getString(R.string.gift_box_need_recharge_tips), R.string.go_common_recharge, {
            // Opens the account screen on whatever activity is on top when the button is tapped,
            // not the one passed in. It is skipped if that activity is null or finishing.
            val top = ActivityStack.getTop()
            if (top != null) {
                if (!top.isFinishing) {
                    UserAccountActivity.open(top, 1)
                }
            }
        }, R.string.cancel, null).show()
    }

    override fun onIViewFinishing() {
        super.onIViewFinishing()
        BaseUserConfig.ins().setRedEnvelopeFensTips()
        BaseUserConfig.ins().setRedEnvelopePwdTips()
    }

    override fun onRequestBackPressed() {
        // Returns code 0 with the refreshed configuration under "info", the same key
        // onIViewReceivedIntent reads. Otherwise it finishes with no arguments.
        if (hasUpdateConfig) {
            val intent = Intent()
            intent.putExtra("info", mRedEnvelopeConfigEntity)
            mView.onReceivedFinishInstructions(0, intent)
        } else {
            mView.onReceivedFinishInstructions()
        }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        mView.onViewDestroyed()
    }
}
