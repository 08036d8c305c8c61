/*
 * Handles the result of buying dress items for the presenter. On success it tells the view about
 * each bought classify group and marks matching items in the cached user package as owned. It
 * fires event 75 if any item changed, can start a save, and then reloads the user's own data under
 * presenter flags. On failure it clears a flag and maps known error codes to view reactions.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.party.R

class CosPlayPresenterBuyListener(private val map: HashMap<String, ArrayList<Int>>,
                                  private val requestSave: Boolean,
                                  private val presenter: CosPlayPresenter) : CosPlayContract.IModel.IDressBuyListener {
    override fun onDressBuySuccess() {
        var needNotify = false
        val packageInfo = BaseUserConfig.ins().packageInfo
        val userDressInfo = packageInfo?.dressInfo
        for (keyString in map.keys) {
            val values = map[keyString]
            // Keys are classifyId strings. A key that is not a number is logged and skipped, and
            // the other keys are still handled.
            try {
                if (null != values) {
                    (presenter.mView as CosPlayContract.IView).onStoreAssistInfoBuySuccess(keyString.toInt(), values)
                    if (null != userDressInfo) {
                        val list = userDressInfo.dressCommodityInfo
                        for (info in list) {
                            (0 until values.size).forEach {
                                if (info.itemId == values[it]) {
                                    info.hasExist = true
                                    needNotify = true
                                }
                            }
                        }
                    }
                }
            } catch (e: NumberFormatException) {
                com.pelnoren.chunk.app.utils.LogUtil.e("CosPlayPresenter requestBuyAssists success :" + e.message)
            }

        }
        if (needNotify) {
            EventProxy.notifyEvent(75)
        }
        // Each flag is set before its request starts. The flag added before requestMine is the one
        // onDressBuyFail clears first.
        if (requestSave) {
            presenter.addFlag(2097152)
            presenter.saveDressInfo() //执行保存操作
        }
        presenter.addFlag(1073741824)
        presenter.requestMine()
    }

    override fun onDressBuyFail(errno: Int, errMsg: String?) {
        presenter.removeFlag(1073741824)
        when (errno) {
            450003 ->
                (presenter.mView as CosPlayContract.IView).onGoldNotEnough()

            450005 -> {
                (presenter.mView as CosPlayContract.IView).onReceivedToastNotify(R.string.shop_pay_error_tips, 1)
                presenter.requestMineDress() //重新加载我的换装信息
                // Int.MIN_VALUE is the flag that CosPlayPresenterShareBuyListener sets before
                // buying. It is cleared here before toShare runs, so a later failure does not
                // share again unless the flag is set anew.
                if (presenter.hasFlag(Int.MIN_VALUE)) {
                    presenter.removeFlag(Int.MIN_VALUE)
                    presenter.toShare()
                }
            }

            450018 ->
                (presenter.mView as CosPlayContract.IView).onStoreAreBanned()

        }
    }
}
