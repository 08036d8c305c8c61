/*
 * Shows up to four gallery works in a row, each an artwork image paired with a frame image in its
 * own view. Two sets of display options are built once per holder: one for artworks and one for
 * frames. onBind fills slot 1 whenever the list is non-empty. It fills slots 2 to 4 only when the
 * list is long enough and hides the rest. Each artwork view and its frame view always share the
 * same visibility.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.model.user.GalleryWorkEntity
import com.pelnoren.party.R

class UserArtworkHolder(view: View, clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(view) {

    private val ivWork1 = view.findViewById<ImageView>(R.id.ivWork1)
    private val ivWork2 = view.findViewById<ImageView>(R.id.ivWork2)
    private val ivWork3 = view.findViewById<ImageView>(R.id.ivWork3)
    private val ivWork4 = view.findViewById<ImageView>(R.id.ivWork4)

    private val ivWorkFrame1 = view.findViewById<ImageView>(R.id.ivWorkFrame1)
    private val ivWorkFrame2 = view.findViewById<ImageView>(R.id.ivWorkFrame2)
    private val ivWorkFrame3 = view.findViewById<ImageView>(R.id.ivWorkFrame3)
    private val ivWorkFrame4 = view.findViewById<ImageView>(R.id.ivWorkFrame4)
    /**
     * The artwork options are built from the default_load drawable and reused for every artwork
     * load.
     */
    private val option: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load).build()
    /**
     * The frame options take no drawable and are built with setDuplicateLoadUriToDisplay(false).
     */
    private val frameOption: DisplayImageOptions = LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build()

    init {
        // clickListener must also implement View.OnClickListener, or this cast throws
        // ClassCastException when the holder is built.
        view.setOnClickListener(clickListener as View.OnClickListener)
    }

    fun onBind(galleryWorks: List<GalleryWorkEntity>?) {
        // isNullOrEmpty smart-casts galleryWorks to non-null inside this branch, so size can be
        // read directly.
        if (!galleryWorks.isNullOrEmpty()) {
            ivWork1.visibility = View.VISIBLE
            ivWorkFrame1.visibility = View.VISIBLE
            // Each index here is inside the size already checked, so getOrNull returns an element.
            // The ?. only handles the nullable result type, and a null url or frame is passed on
            // to displayImage as is.
            ImageLoader.ins().displayImage(galleryWorks.getOrNull(0)?.url, ivWork1, option)
            ImageLoader.ins().displayImage(galleryWorks.getOrNull(0)?.frame, ivWorkFrame1, frameOption)
            // Slot k+1 is shown when size > k. For example, a list of 3 shows slots 1 to 3, and
            // slot 4 and its frame become INVISIBLE.
            if (galleryWorks.size > 1) {
                ImageLoader.ins().displayImage(galleryWorks.getOrNull(1)?.url, ivWork2, option)
                ImageLoader.ins().displayImage(galleryWorks.getOrNull(1)?.frame, ivWorkFrame2, frameOption)
                ivWork2.visibility = View.VISIBLE
                ivWorkFrame2.visibility = View.VISIBLE
            } else {
                ivWork2.visibility = View.INVISIBLE
                ivWorkFrame2.visibility = View.INVISIBLE
            }
            if (galleryWorks.size > 2) {
                ImageLoader.ins().displayImage(galleryWorks.getOrNull(2)?.url, ivWork3, option)
                ImageLoader.ins().displayImage(galleryWorks.getOrNull(2)?.frame, ivWorkFrame3, frameOption)
                ivWork3.visibility = View.VISIBLE
                ivWorkFrame3.visibility = View.VISIBLE
            } else {
                ivWork3.visibility = View.INVISIBLE
                ivWorkFrame3.visibility = View.INVISIBLE
            }
            if (galleryWorks.size > 3) {
                ImageLoader.ins().displayImage(galleryWorks.getOrNull(3)?.url, ivWork4, option)
                ImageLoader.ins().displayImage(galleryWorks.getOrNull(3)?.frame, ivWorkFrame4, frameOption)
                ivWork4.visibility = View.VISIBLE
                ivWorkFrame4.visibility = View.VISIBLE
            } else {
                ivWork4.visibility = View.INVISIBLE
                ivWorkFrame4.visibility = View.INVISIBLE
            }
        } else {
            // A null or empty list hides all eight views as INVISIBLE, so the row keeps its
            // height.
            ivWork1.visibility = View.INVISIBLE
            ivWork2.visibility = View.INVISIBLE
            ivWork3.visibility = View.INVISIBLE
            ivWork4.visibility = View.INVISIBLE
            ivWorkFrame1.visibility = View.INVISIBLE
            ivWorkFrame2.visibility = View.INVISIBLE
            ivWorkFrame3.visibility = View.INVISIBLE
            ivWorkFrame4.visibility = View.INVISIBLE
        }
    }
}
