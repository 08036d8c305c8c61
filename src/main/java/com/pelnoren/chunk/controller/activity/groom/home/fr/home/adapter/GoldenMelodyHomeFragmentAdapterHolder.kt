/*
 * Holds one carousel cell. The image and root views are looked up once, and binding loads the
 * entity image with the adapter's shared options. The root view's tag carries the unfolded adapter
 * position, and the root gets the shared click listener.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.home.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity
import com.pelnoren.party.R

class GoldenMelodyHomeFragmentAdapterHolder(
        itemView: View,
        val options: DisplayImageOptions,
        val mClickListener: OnBaseClickListener
    ) : RecyclerView.ViewHolder(itemView) {
    private val goldenMelodyHomeFragmentAdapter_img: ImageView = itemView.findViewById(R.id.goldenMelodyHomeFragmentAdapter_img)
    private val goldenMelodyHomeFragmentAdapter_root: View = itemView.findViewById(R.id.goldenMelodyHomeFragmentAdapter_root)

    fun onBind(entity: GoldenMelodyHomeStyleEntity, position: Int) {
        ImageLoader.ins().displayImage(entity.images, goldenMelodyHomeFragmentAdapter_img, options)
        // The tag is the virtual position, for example 1073741821, not the list index. To reach an
        // entity, it must be reduced modulo the list size.
        goldenMelodyHomeFragmentAdapter_root.tag = position
        goldenMelodyHomeFragmentAdapter_root.setOnClickListener(mClickListener)
    }

}
