/*
 * Feeds the account screen: it reads launch parameters from the intent, sends them and the current
 * balances from the user config to the view on creation, and refreshes the balances while its
 * event listener is registered. The listener is added in onIViewCreated for event ids 44, 45 and
 * 72 and removed id by id in onIViewDestroyed, so both lists must stay in step. Each resume runs
 * the Google and Huawei pending-purchase checks against the view's activity.
 */
package com.pelnoren.chunk.controller.activity.users.myaccount

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.users.gift.GiftStatisticsActivity
import com.pelnoren.chunk.pay.google5.GPReporter
import com.pelnoren.chunk.pay.huawei.HuaweiPayManager

class UserAccountPresenter: UserAccountContract.IPresenter() {
    private var mSourceRoomId: String? = null
    private var mSourceRoomType: String? = null
    private var mInitialPagePosition = 0
    private var backpackType: String? =""

    private val mKBeanOrGoldCoinChangedEventListener = object : EventObserver {

        override fun onNotify(sender: Any?, eventId: Int, vararg args: Any?) {
            // balance change events
            when(eventId){
                44,
                45,
                72 -> {
                    // The config is reread inside the posted block, so the view gets the balance
                    // current when the block runs, not when the event fired.
                    mView.onPostToUi {
                        val userConfig = BaseUserConfig.ins()
                        mView.onReceivedUserKBeanNumAndGoldCoinNum(userConfig.kdNum, userConfig.goldCoinNum)
                    }
                }
            }
        }
    }

    /**
     * A null intent keeps the defaults; an intent without back_pack_type sets backpackType to
     * null, replacing the empty-string default.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        intent?.let {
            // The type extra selects the starting page; without it the current value, 0 by
            // default, stays.
            mInitialPagePosition = it.getIntExtra("type", mInitialPagePosition)
            backpackType = it.getStringExtra("back_pack_type")
            mSourceRoomId = it.getStringExtra("room_id")
            mSourceRoomType = it.getStringExtra("room_type")

        }
    }

    override fun onIViewCreated() {
        mView.onReceivedInitialParams(mSourceRoomId, mSourceRoomType, mInitialPagePosition,backpackType)
        val userConfig = BaseUserConfig.ins()
        mView.onReceivedUserKBeanNumAndGoldCoinNum(userConfig.kdNum, userConfig.goldCoinNum)
        // The show-account signal is sent only when the helper's myProfileAccountShow flag is
        // false.
        if (!HelperUtils.getHelperAppInstance().myProfileAccountShow) mView.onReceivedShowAccount()
        EventProxy.addEventListener(mKBeanOrGoldCoinChangedEventListener,
                45,
                44,
                72)
    }

    override fun onIViewResumed() {
        run {
            // The view instance is cast to Activity, so this presenter needs an Activity-backed
            // view.
            val mContext: Activity = mView.onProvideViewInstance() as Activity

            /**
             * 谷歌补单
             */
            GPReporter.autoCheckReport(mContext)
            /**
             * 华为补单
             */
            HuaweiPayManager.Inspector.checkWithoutLimit(mContext)

        }
    }

    override fun onIViewDestroyed() {
        EventProxy.removeEventListener(45, mKBeanOrGoldCoinChangedEventListener)
        EventProxy.removeEventListener(44, mKBeanOrGoldCoinChangedEventListener)
        EventProxy.removeEventListener(72, mKBeanOrGoldCoinChangedEventListener)
    }

    override fun openConsumedRecordPage() {
        mView.onReceivedOpenActivityInstructions(GiftStatisticsActivity::class.java, null, false)
    }
}
