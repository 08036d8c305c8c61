/*
 * Callbacks the recharge grid adapter invokes when a product or my-card tile is tapped.
 */
package com.pelnoren.chunk.controller.adapter.users.myaccount.kbean

import com.pelnoren.chunk.model.user.shop.KDShopEntity

interface RechargeKBeanProductAdapterListener {
    fun onKBeanProductClicked(product: KDShopEntity)
    fun onMyCardClicked()
    fun onGamesBerryClicked()
}
