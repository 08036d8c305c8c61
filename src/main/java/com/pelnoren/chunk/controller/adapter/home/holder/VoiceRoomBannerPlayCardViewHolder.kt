/*
 * Shows a horizontal list of recommended play items inside one room card. Taps go to the callback
 * given to the constructor, and a custom item decoration spaces the items. bindData only replaces
 * the list when given a BannerPlayInfo; any other type keeps the current items.
 */
package com.pelnoren.chunk.controller.adapter.home.holder

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.banner.RecyclerBannerWithCustomScrollBarView
import com.pelnoren.chunk.controller.adapter.home.VoiceChatRecommendAdapter
import com.pelnoren.chunk.controller.adapter.home.VoiceRoomCardAdapter
import com.pelnoren.chunk.model.guess.BannerPlayInfo
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.party.R

class VoiceRoomBannerPlayCardViewHolder(
    itemView: View,
    private val roomGuessListener: VoiceRoomCardAdapter.IVoiceRoomCallbackListener?
) : VoiceRoomCardAdapter.AbsVoiceRoomViewHolder(itemView) {
    /**
     * 16 dp is converted to pixels once and used both by the adapter and as the gap in the
     * decoration.
     */
    private val itemMargin = DipPxConversion.dip2px(16f)
    private val recyclerBanner: RecyclerBannerWithCustomScrollBarView
    private val adapter: VoiceChatRecommendAdapter

    override fun bindData(
        position: Int,
        guessEntity: Any?,
        roomGuessListener: VoiceRoomCardAdapter.IVoiceRoomCallbackListener?
    ) {
        // Other types are ignored, so a recycled holder keeps showing its last list.
        if (guessEntity is BannerPlayInfo) {
            adapter.setData(guessEntity.list)
        }
    }

    init {
        recyclerBanner = itemView.findViewById(R.id.recyclerBannerView)
        adapter = VoiceChatRecommendAdapter(
            itemView.context,
            itemMargin,
            object : VoiceChatRecommendAdapter.IVoiceChatRecommendAdapterListener {
                override fun onRecommendClick(info: BannerPlayItem) {
                    // Uses the listener captured by the constructor, not the one passed to
                    // bindData.
                    roomGuessListener?.onRecommendClick(info)
                }
            })
        recyclerBanner.recyclerview.addItemDecoration(object: RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Only items after the first get a left offset: with three items, positions 1 and
                // 2 are pushed right by itemMargin and position 0 stays flush, giving gaps between
                // items only.
                if(parent.getChildLayoutPosition(view) != 0){
                    outRect.left = itemMargin
                }
            }
        })
        recyclerBanner.setAdapter(adapter)
    }
}
