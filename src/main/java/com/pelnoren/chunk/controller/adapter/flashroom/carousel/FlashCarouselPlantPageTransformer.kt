/*
 * Forwards each page's offset to the PlantHolder stored in the page's tag; pages without one are
 * left untransformed.
 */
package com.pelnoren.chunk.controller.adapter.flashroom.carousel

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class FlashCarouselPlantPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        when( val tag = page.tag){
            is FlashCarouseRoomPlantAdapter.PlantHolder ->{
                tag.updateTransform(position)
            }
        }
    }

}
