/*
 * Makes the carousel seem endless: whenever the pager settles within two pages of either end, it
 * is moved without animation to the page four steps inward, which shows the same gradient. The
 * pager and adapter are held weakly, and if either reference has been cleared the work is skipped.
 */
package com.pelnoren.chunk.controller.adapter.flashroom.carousel

import androidx.viewpager2.widget.ViewPager2
import java.lang.ref.WeakReference

class InfinityPageChangeCallback(vp: ViewPager2, adapter: FlashCarouseRoomPlantAdapter) : ViewPager2.OnPageChangeCallback() {
    private val _vpRef = WeakReference<ViewPager2>(vp)
    private val _adapterRef = WeakReference<FlashCarouseRoomPlantAdapter>(adapter)
    override fun onPageScrollStateChanged(state: Int) {
        when(state){
            ViewPager2.SCROLL_STATE_IDLE ->{
                val vp = _vpRef.get() ?: return
                val adapter = _adapterRef.get() ?: return

                val currentItem = vp.currentItem
                val itemCount = adapter.itemCount

                if (itemCount > 1) {
                    when {
                        // With eight pages, page 0 goes to 4 and page 1 goes to 5; at the other
                        // end, page 6 goes to 2 and page 7 goes to 3.
                        currentItem <= 1 -> {
                            vp.setCurrentItem(
                                currentItem + itemCount - 4,
                                false
                            )
                        }
                        currentItem >= itemCount - 2 -> {
                            vp.setCurrentItem(
                                currentItem - (itemCount - 4),
                                false
                            )
                        }
                    }
                }
                // Reapplies the page transformer so that scales and offsets match the page just
                // jumped to.
                vp.requestTransform()
            }
        }
    }



}
