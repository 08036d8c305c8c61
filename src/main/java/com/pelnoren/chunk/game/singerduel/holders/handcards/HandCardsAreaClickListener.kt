/*
 * Handles clicks in the hand cards area. Only the view-teammate-hand-cards button does anything:
 * it toggles the teammate hand layer.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import android.view.View
import com.pelnoren.chunk.app.base.OnBaseClickListener

class HandCardsAreaClickListener(
        private val area: SingerDuelHandCardsAreaHolder
): OnBaseClickListener() {

    override fun onBaseClick(v: View) {
        when(v){
            area.singerDuelHandCardsHolder_tv_viewTeammateHandCards -> {
                // 检查是否存在查看队友手牌层
                val teammateHandCardsHolder = area.viewTeammateHandCardsHolder
                // 释放查看队友手牌层
                area.viewTeammateHandCardsHolder = null
                // 如果查看队友手牌层存在,直接收起
                if (null != teammateHandCardsHolder){
                    // The field was cleared above, so after this close the next click asks the
                    // presenter to open a layer again.
                    teammateHandCardsHolder.detach()
                    // Returning here makes this click a close. The presenter is asked to open the
                    // layer only when none exists.
                    return
                }
                // 如果查看队友手牌层不存在,传递点击观看队友手牌事件
                area.mPresenter.processWatchTeammateHandCardClicked()
            }
            else -> {
                // Do nothing
            }
        }
    }

}
