/*
 * Callback a gift list uses to report which gift entity was picked, which may be null.
 */
package com.pelnoren.chunk.controller.fragment.gift

import com.pelnoren.chunk.model.room.ImagePresentEntity

interface IGiftListActionListener {
    /**
     * 礼物列表item点击事件
     */
    fun onGiftSelected(giftEntity: ImagePresentEntity?)
}
