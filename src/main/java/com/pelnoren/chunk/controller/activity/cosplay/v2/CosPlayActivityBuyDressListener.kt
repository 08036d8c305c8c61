/*
 * Handles the dress shop dialog's choices for one classification. A buy collects the item ids and
 * asks the presenter to purchase them. Cancel just closes the dialog. buyVip closes it and hands
 * over to the presenter's VIP purchase.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.controller.dialog.user.fashions.DressShopDialog
import com.pelnoren.chunk.model.cosplay.DressShopItemInfo

import org.json.JSONArray

class CosPlayActivityBuyDressListener(private val dressShopDialog: DressShopDialog,
                                      private val dressShopItemInfo: ArrayList<DressShopItemInfo>,
                                      private val classifyId: Int,
                                      private val activity:CosPlayActivity):DressShopDialog.IBuyListener{
    override fun onBuy() {
        dressShopDialog.dismiss()
        // Every item id goes into the purchase list, but only items marked isNewAcquired also go
        // into waitSaveDresses; for item 5 (new) and item 7 (not new) the lists are [5, 7] and
        // [5].
        var buyTemp = arrayListOf<Int>()
        var waitSaveDresses = JSONArray()
        for (copy in dressShopItemInfo){
            buyTemp.add(copy.itemId)
            if (copy.isNewAcquired){
                waitSaveDresses.put(copy.itemId)
            }
        }

        // The request map has a single key, the classifyId as a string, so classifyId 3 yields
        // {"3": [5, 7]}.
        val tempMap = hashMapOf<String,ArrayList<Int>>()
        tempMap.put(classifyId.toString(), buyTemp)
        (activity.mPresenter as CosPlayPresenter).requestBuyAssists(tempMap, false, waitSaveDresses)
    }

    override fun onCancel() {
        dressShopDialog.dismiss()
    }

    override fun buyVip() {
        dressShopDialog.dismiss()
        (activity.mPresenter as CosPlayPresenter).buyVip()
    }
}
