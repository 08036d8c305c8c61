/*
 * Callbacks for taps in the recharge grid; the adapter's shared click listener calls
 * onGoldCoinProductClicked and onMyCardClicked.
 */
package com.pelnoren.chunk.controller.adapter.users.myaccount.goldcoin

import com.pelnoren.chunk.model.user.shop.GoldCoinEntity

interface RechargeGoldCoinProductAdapterListener {
    fun onGoldCoinProductClicked(product: GoldCoinEntity)
    fun onGamesBerryClicked()
    fun onFashionRewardClicked()
    fun onMyCardClicked()
}
