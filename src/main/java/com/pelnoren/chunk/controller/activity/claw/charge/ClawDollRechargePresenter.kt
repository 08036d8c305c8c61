/*
 * Shows the claw doll recharge screen for one recharge type held by the model, either COIN or
 * TICKET. The type comes from the "type" intent extra, both on first delivery and on a new intent.
 * refreshRechargeView reads the matching balance from BaseUserConfig, sends the balance and a
 * title with its icon to the view, and reloads the list. The list arrives through the shared
 * listener. While the view exists, the presenter stays registered with EventProxy and updates the
 * balance through the view's onPostToUi.
 */
package com.pelnoren.chunk.controller.activity.claw.charge

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.model.claw.CraneMachinePhysicalBondEntry
import com.pelnoren.chunk.model.claw.CraneMachineStorageEntry
import com.pelnoren.party.R

/**
 *
 * desc: 娃娃机充值列表
 */

class ClawDollRechargePresenter : ClawDollRechargeContract.IPresenter(), EventObserver {


    /**
     * A single instance is passed on every requestListData call; each model result is handed
     * straight to the matching view method, with no filtering or caching.
     */
    private val listener = object : ClawDollRechargeContract.IModel.IRequestListListener {
        override fun onRequestCoinSuccess(list: MutableList<CraneMachineStorageEntry>) {
            mView.onReceivedRequestCoinSuccess(list)
        }

        override fun onRequestFail(errno: Int, errMsg: String?) {
            mView.onReceivedRequestFail(errno, errMsg)
        }

        override fun onRequestTicketSuccess(list: MutableList<CraneMachinePhysicalBondEntry>) {
            mView.onReceivedRequestTicketSuccess(list)
        }
    }

    /**
     * This only records the type; the screen is first filled from onIViewCreated. An extra that is
     * missing or not a RechargeType leaves the model's current type unchanged.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        onParseIntent(intent)
    }

    /**
     * A reused instance can receive a new "type"; it replaces the model's recharge type, and the
     * header, balance and list are refreshed for it.
     */
    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        onParseIntent(intent)
        refreshRechargeView()
    }

    /**
     * The listener is registered before the first refresh, so notifications sent during the
     * initial load reach onNotify.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        // 68: user asset change, 45: user gold change
        EventProxy.addEventListener(this, 68, 45)
        refreshRechargeView()
    }

    /**
     * For example, with type TICKET the view gets the user diamond value from BaseUserConfig, the
     * physical title string and the coupon icon. For a null type the defaults (amount 0, resId 0
     * and the unchanged title) are still sent, and the list is still requested.
     */
    private fun refreshRechargeView() {
        val type = mModel.provideRechargeType()
        var amount = 0L
        var title = ""
        var resId = 0
        when (type) {
            ClawDollRechargeModel.RechargeType.COIN -> {
                amount = BaseUserConfig.ins().getClawDollUserCoin()
                title = mView.onProvideViewInstance().getString(R.string.claw_doll_recharge_title_gold)
                resId = R.drawable.c_logo_gamecurrency_m
            }
            ClawDollRechargeModel.RechargeType.TICKET -> {
                amount = BaseUserConfig.ins().getClawDollUserDiamond()
                title = mView.onProvideViewInstance().getString(R.string.claw_doll_recharge_title_physic)
                resId = R.drawable.c_logo_coupon_m
            }
            else -> {
            }
        }
        mView.onReceivedUserAccountChange(amount)
        mView.onReceivedTitle(title, resId)
        requestListData()
    }

    /**
     * This pairs with the registration in onIViewCreated, so a destroyed view is no longer driven
     * by onNotify.
     */
    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        EventProxy.removeEventListener(this)
    }

    private fun onParseIntent(intent: Intent?) {
        val type = intent?.getSerializableExtra("type")
        if (type is ClawDollRechargeModel.RechargeType) {
            mModel.onChangeRechargeType(type)
        }
    }

    override fun provideRechargeType(): ClawDollRechargeModel.RechargeType? {
        return mModel.provideRechargeType()
    }

    /**
     * The loading state is shown before the model call; the shared listener ends it with either a
     * success or a failure callback.
     */
    override fun requestListData() {
        mView.onReceivedDisplayLoadingInstructions()
        mModel.requestDataList(mView.onProvideViewInstance(), listener)
    }

    /**
     * Both handled ids reach the view only through onPostToUi; any other id is ignored.
     */
    override fun onNotify(sender: Any?, eventId: Int, vararg args: Any?) {
        when (eventId) {
            45 -> {
                mView.onPostToUi {
                    mView.onReceivedUserGoldChange()
                }
            }
            68 -> {
                // This uses the same type-to-balance mapping as refreshRechargeView, but it
                // reloads neither the title nor the list. The amount is read before posting, so
                // the posted lambda uses the value from the time of the notification.
                val type = mModel.provideRechargeType()
                var amount = 0L
                when (type) {
                    ClawDollRechargeModel.RechargeType.COIN -> amount = BaseUserConfig.ins().getClawDollUserCoin()
                    ClawDollRechargeModel.RechargeType.TICKET -> amount = BaseUserConfig.ins().getClawDollUserDiamond()
                    else -> {
                    }
                }
                mView.onPostToUi {
                    mView.onReceivedUserAccountChange(amount)
                }

            }
            else -> {}
        }
    }

}
