/*
 * Dress shop buy callbacks whose onBuy first sets the Int.MIN_VALUE flag and then requests the
 * offer's items with false as the second argument. CosPlayPresenterBuyListener checks that flag on
 * error 450005 before calling toShare. Cancel does nothing.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.app.cosplay.info.EnablePurchaseInfo
import com.pelnoren.chunk.controller.dialog.user.fashions.DressShopDialog

class CosPlayPresenterShareBuyListener(private val presenter: CosPlayPresenter,
                                       private val enablePurchaseInfo: EnablePurchaseInfo) : DressShopDialog.IBuyListener {
    override fun onBuy() {
        presenter.addFlag(Int.MIN_VALUE)
        val itemIdMap = enablePurchaseInfo.itemIdMap
        presenter.requestBuyAssists(itemIdMap, false, null)
    }

    override fun buyVip() {
        presenter.buyVip()
    }

    override fun onCancel() {
    }
}
