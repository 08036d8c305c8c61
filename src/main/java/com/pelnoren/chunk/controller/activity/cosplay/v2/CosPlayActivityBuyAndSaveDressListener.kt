/*
 * Wraps another IBuyListener so that each of the three dialog callbacks first dismisses the shop
 * dialog and then forwards the same call to the wrapped listener, which therefore runs after the
 * dialog is closed.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.controller.dialog.user.fashions.DressShopDialog

class CosPlayActivityBuyAndSaveDressListener(private val dressShopDialog: DressShopDialog,
                                             private val dressShopDialogListener: DressShopDialog.IBuyListener):DressShopDialog.IBuyListener {
    override fun onBuy() {
        dressShopDialog.dismiss()
        dressShopDialogListener.onBuy()
    }

    override fun onCancel() {
        dressShopDialog.dismiss()
        dressShopDialogListener.onCancel()
    }

    override fun buyVip() {
        dressShopDialog.dismiss()
        dressShopDialogListener.buyVip()
    }
}
