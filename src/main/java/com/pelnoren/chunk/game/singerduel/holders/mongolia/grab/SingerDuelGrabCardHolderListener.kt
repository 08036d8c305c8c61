/*
 * Callbacks from the grab-card holders to their host: hiding some snatched hand cards, giving
 * hand-card and seat locations, and reporting that the snatch animation finished.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider

interface SingerDuelGrabCardHolderListener {

    /** 被抢的手牌中哪些牌不应该显示 */
    fun onInvisibleHandCards(handCardIds: IntArray?)

    /** 获取指定手牌位置的坐标 */
    fun onProvideHandCardLocation(handCardId: Int): ViewLocationProvider?

    /** 获取指定席位位置的坐标 */
    fun onProvideSeatLocation(seatIndex: Int): ViewLocationProvider?

    /** 抢牌动画播放完成的回调 */
    fun onCardSnatched()

}
