/*
 * Hosts a banner carousel as one card in the room list. The banner adapter is built once in init
 * from the item view's context cast to FragmentActivity, so the holder must be inflated with an
 * activity context or the cast throws. Each bind replaces the banner items and then starts
 * auto-scroll after a short delay.
 */
package com.pelnoren.chunk.controller.adapter.home.holder

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.banner.BannerViewV2
import com.pelnoren.chunk.controller.adapter.home.VoiceRoomCardAdapter
import com.pelnoren.chunk.controller.fragment.homepage.song.banner.VoiceHomeBannerAdapter
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceHomeBannerEntity
import com.pelnoren.party.R

class VoiceRoomBannerCardViewHolder(
    itemView: View,
    roundOptions: DisplayImageOptions?,
    clickListener: OnBaseClickListener
) : VoiceRoomCardAdapter.AbsVoiceRoomViewHolder(itemView) {
    private var mContext: Context? = itemView.context
    private var mRoundOptions: DisplayImageOptions? = roundOptions
    private val songHomeBannerView: BannerViewV2
    private val adapter: VoiceHomeBannerAdapter

    init {
        songHomeBannerView = itemView.findViewById(R.id.song_home_bannerView)
        //设置选卡及Banner自定义效果自定义adapter
        adapter =
            VoiceHomeBannerAdapter(mContext as FragmentActivity, clickListener, mRoundOptions)
        songHomeBannerView.setAdapter(adapter)
    }

    override fun bindData(
        position: Int,
        guessEntity: Any?,
        roomGuessListener: VoiceRoomCardAdapter.IVoiceRoomCallbackListener?
    ) {
        // Any other type returns before touching the banner, so it keeps its old items and scroll
        // state.
        if(guessEntity !is VoiceHomeBannerEntity) {
            return
        }
        adapter.setData(guessEntity.bannerChildEntityList)
        // Each bind posts a new delayed start 250 ms later, so quick rebinds queue more than one
        // startAutoScroll call.
        songHomeBannerView.postDelayed({ songHomeBannerView.startAutoScroll(3000L, 0) }, 250)
    }
}
