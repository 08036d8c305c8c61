/*
 * Declares one callback receiving a mood id and the gift entities sent.
 */
package com.pelnoren.chunk.controller.activity.mood

import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import java.util.ArrayList

interface IMoodEffectGift {
    fun onSendEffectGift(moodId: String,giftSendEntities: ArrayList<GiftSendEntity>)
}
