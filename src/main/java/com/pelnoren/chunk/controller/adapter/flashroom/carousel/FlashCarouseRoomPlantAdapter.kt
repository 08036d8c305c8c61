/*
 * Feeds a ViewPager2 carousel of eight pages that cycle through four gradient images, and sets up
 * the pager so that it looks endless. bindVP installs this adapter, an InfinityPageChangeCallback
 * and FlashCarouselPlantPageTransformer. The transformer finds each page's PlantHolder through the
 * view tag, then scales, fades and shifts the page by its offset from the centre. When scrolling
 * stops near either end, the callback jumps four pages without animation to a page that shows the
 * same gradient, so resourcesBg must repeat with a period of four.
 */
package com.pelnoren.chunk.controller.adapter.flashroom.carousel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.widget.InfiniteScrollImageView
import com.pelnoren.party.R

class FlashCarouseRoomPlantAdapter :
    RecyclerView.Adapter<FlashCarouseRoomPlantAdapter.PlantHolder>() {
    /**
     * The four distinct gradients; resourcesBg reuses these same instances, and bindData relies on
     * that to recognise a repeat.
     */
    private val items = arrayOf(
        ItemDelegate(0, R.drawable.flashduet_view_img_gradient01),
        ItemDelegate(1, R.drawable.flashduet_view_img_gradient02),
        ItemDelegate(2, R.drawable.flashduet_view_img_gradient03),
        ItemDelegate(3, R.drawable.flashduet_view_img_gradient04)
    )
    /**
     * Page i shows items[(i + 2) % 4], and pages i and i + 4 hold the same instance, so the
     * callback's four-page jump cannot be seen; for example, pages 1 and 5 are both items[3].
     */
    private val resourcesBg = arrayOf(
        items[2], items[3],items[0],items[1],items[2],items[3],items[0],items[1]
    )

    fun bindVP(vp: ViewPager2?) {
        vp?.apply {
            // Keeps one page attached on each side, so the transformer has neighbouring pages to
            // shrink and shift.
            offscreenPageLimit = 1
            adapter = this@FlashCarouseRoomPlantAdapter
            val callback = InfinityPageChangeCallback(vp, this@FlashCarouseRoomPlantAdapter)
            registerOnPageChangeCallback(callback)
            setPageTransformer(FlashCarouselPlantPageTransformer())
            // No scroll event has fired yet, so this call applies the first wrap by hand: if the
            // pager is idle on page 0, it moves to page 4.
            callback.onPageScrollStateChanged(scrollState)
        }
    }

    override fun getItemId(position: Int): Long {
        // Pages that show the same gradient return the same id.
        return getItem(position).drawableRes.toLong()
    }

    override fun getItemCount(): Int {
        return resourcesBg.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlantHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_flash_carousel_star,
            parent,
            false
        )
        return PlantHolder(view)
    }

    override fun onBindViewHolder(holder: PlantHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    internal fun getItem(position: Int): ItemDelegate {
        return resourcesBg[position]
    }

    class PlantHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val flashCarouselPlantItem_iv_plant: InfiniteScrollImageView =
            itemView.findViewById(R.id.flashCarouselPlantItem_iv_plant)
        private val flashCarouselPlantItem_v_mask: View =
            itemView.findViewById(R.id.flashCarouselPlantItem_v_mask)
        /**
         * End value for both scale and alpha of a page that is one page or more from the centre.
         */
        private var _maxScale = 0.5f
        private var _maxTranslationX:Float = 0F
        private var _preItem: ItemDelegate? = null
        init {
            // The tag lets FlashCarouselPlantPageTransformer reach this holder from the page view
            // it receives.
            itemView.tag = this@PlantHolder
            flashCarouselPlantItem_iv_plant.clipToOutline = true
            // Recomputes the side offset whenever the mask is laid out; until then
            // _maxTranslationX stays 0, so side pages only shrink. Example: a 1000px item with a
            // 600px mask gives a separation of 200 + 162 = 362 and a maximum shift of 181 + 250 =
            // 431px.
            flashCarouselPlantItem_v_mask.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                val itemWidth = itemView.width.toFloat()
                val maskWidth = flashCarouselPlantItem_v_mask.width.toFloat()
                val separation = (itemWidth - maskWidth)/2f + maskWidth * 0.27f
                _maxTranslationX = separation * _maxScale + itemWidth/2 * _maxScale
            }
        }

        internal fun bindData(item: ItemDelegate) {
            // ItemDelegate has no equals, so this compares instances; rebinding to the same
            // gradient, for example after a jump from page 1 to page 5, does not reset or restart
            // the image.
            if (_preItem != item) {
                _preItem = item
                flashCarouselPlantItem_iv_plant.setImageResource(item.drawableRes)
                flashCarouselPlantItem_iv_plant.start()
            }
        }

        /**
         * position is the page's offset from the centre in page widths, as ViewPager2 passes it: 0
         * is centred, -1 is one page to the left and 1 is one page to the right.
         */
        internal fun updateTransform(position: Float) {
            when{
                // Beyond one page the end values are held, so far pages stop shrinking.
                position < -1-> {
                    itemView.scaleY = _maxScale
                    itemView.scaleX = _maxScale
                    itemView.alpha =   _maxScale
                    itemView.translationX = _maxTranslationX
                }
                position < 0 -> {//(-1,0)
                    // Progress equals -position: at -0.5 it is 0.5, which gives a scale and alpha
                    // of 0.75 and half of the rightward shift toward the centre.
                    var interpolatedValue = calculateProgress(position, 0f, -1f)
                    val scale = evaluateFloat(interpolatedValue, 1f, _maxScale)
                    val alpha = evaluateFloat(interpolatedValue, 1f, _maxScale)
                    val translationX = evaluateFloat(interpolatedValue, 0f, _maxTranslationX)

                    itemView.scaleY = scale
                    itemView.scaleX = scale
                    itemView.alpha = alpha
                    itemView.translationX = translationX
                }
                position > 1f-> {
                    itemView.scaleY = _maxScale
                    itemView.scaleX = _maxScale
                    itemView.alpha =   _maxScale
                    itemView.translationX = -_maxTranslationX
                }
                position > 0f -> {// (0,1)
                    // Mirror of the left side: at 0.5 the page has a scale of 0.75 and is shifted
                    // halfway to the left.
                    var interpolatedValue = calculateProgress(position, 0f, 1f)
                    val scale = evaluateFloat(interpolatedValue, 1f, _maxScale)
                    val alpha =  evaluateFloat(interpolatedValue, 1f, _maxScale)
                    val translationX = evaluateFloat(interpolatedValue, 0f, -_maxTranslationX)

                    itemView.scaleY = scale
                    itemView.scaleX = scale
                    itemView.alpha = alpha
                    itemView.translationX = translationX
                } else -> {
                    itemView.scaleY = 1F
                    itemView.scaleX = 1F
                    itemView.alpha =  1F
                    itemView.translationX = 0F
                }
            }
        }

        private fun calculateProgress(
            progress: Float,
            start: Float,
            end: Float
        ): Float {
            // Guards the division when the range is empty; both callers pass distinct bounds.
            return if (end == start) {
                1f
            } else (progress - start) / (end - start)
        }

        private fun evaluateFloat(
            fraction: Float,
            startValue: Number,
            endValue: Number
        ): Float {
            val startFloat = startValue.toFloat()
            // Linear interpolation: a fraction of 0 gives startValue and a fraction of 1 gives
            // endValue.
            return startFloat + fraction * (endValue.toFloat() - startFloat)
        }
    }

}
