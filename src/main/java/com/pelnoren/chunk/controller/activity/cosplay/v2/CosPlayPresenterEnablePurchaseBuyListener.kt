/*
 * Dress shop buy callbacks for an EnablePurchaseInfo offer. Buying requests the offer's
 * classifyId-to-itemIds map with true as the second argument, unlike the share variant, which
 * passes false. Cancel does nothing.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.app.cosplay.info.EnablePurchaseInfo
import com.pelnoren.chunk.controller.dialog.user.fashions.DressShopDialog

class CosPlayPresenterEnablePurchaseBuyListener(private val presenter: CosPlayPresenter,
                                                private val enablePurchaseInfo: EnablePurchaseInfo) : DressShopDialog.IBuyListener {
    override fun onBuy() {
        val itemIdMap = enablePurchaseInfo.itemIdMap
        presenter.requestBuyAssists(itemIdMap, true, null)
    }

    override fun buyVip() {
        presenter.buyVip()
    }

    override fun onCancel() {

    }
}
