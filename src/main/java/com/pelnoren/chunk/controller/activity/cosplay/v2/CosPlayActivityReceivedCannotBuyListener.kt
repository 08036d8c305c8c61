/*
 * Dress shop dialog listener for cases where buying isn't offered: buy and cancel only dismiss the
 * dialog, and the VIP choice also passes on to the presenter's buyVip after dismissing.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.controller.dialog.user.fashions.DressShopDialog

class CosPlayActivityReceivedCannotBuyListener(private val dressShopDialog: DressShopDialog,
                                               private val activity: CosPlayActivity):DressShopDialog.IBuyListener{

    override fun onBuy() {
        dressShopDialog.dismiss()
    }

    override fun onCancel() {
        dressShopDialog.dismiss()
    }

    override fun buyVip() {
        dressShopDialog.dismiss()
        (activity.mPresenter as CosPlayPresenter).buyVip()
    }
}
