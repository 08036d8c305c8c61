/*
 * Holds the recommendation banner row, whose item view is itself a
 * RecyclerBannerWithCustomScrollBarView. The holder creates its SongHomeRecommendBannerAdapter and
 * a spacing decoration once in init, and bindData then only forwards each new list. A tap on a
 * banner card comes back through the listener, opens the item's link through WebIntent and reports
 * the banner id.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter.rec

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.banner.RecyclerBannerWithCustomScrollBarView
import com.pelnoren.chunk.controller.fragment.homepage.song.banner.SongHomeRecommendBannerAdapter
import com.pelnoren.chunk.model.guess.BannerPlayInfo
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.chunk.model.home.BannerClickedReport

class SongHomeRecommendBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The same 16dp gap goes both to the adapter, for its item width calculation, and to the
     * decoration below, so the two must stay equal or the cards will not fit the screen.
     */
    private val itemMargin = DipPxConversion.dip2px(16f)

    /**
     * The cast fails at construction if the inflated root view is not a
     * RecyclerBannerWithCustomScrollBarView.
     */
    private val recyclerBanner: RecyclerBannerWithCustomScrollBarView = itemView as RecyclerBannerWithCustomScrollBarView

    private val adapter: SongHomeRecommendBannerAdapter

    init {
        val context = itemView.context
        val listener = object : SongHomeRecommendBannerAdapter.ISongHomeRecommendAdapterListener {
            override fun onRecommendClick(info: BannerPlayItem) {
                val context = recyclerBanner.context
                if (context != null && context is Context) {
                    val build = WebIntent.Builder(context)
                            .setData(info.link)
                            .build()
                    build.show()
                    // The click is reported only after the page has been shown, using the item's
                    // bannerId.
                    BannerClickedReport().reportBannerClicked(context, info.bannerId)
                }
            }

        }

        adapter = SongHomeRecommendBannerAdapter(context, itemMargin, listener)
        // Space between banner items, none before the first one
        recyclerBanner.recyclerview.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Only the child at layout position 0 gets no left offset, so n cards have n-1
                // gaps.
                if (parent.getChildLayoutPosition(view) != 0) {
                    outRect.left = itemMargin
                }
            }

        })
        recyclerBanner.setAdapter(adapter)
    }


    /**
     * A null bannerInfo or a null list clears the adapter.
     */
    fun bindData(bannerInfo: BannerPlayInfo?) {
        adapter.setData(bannerInfo?.list)
    }
}
