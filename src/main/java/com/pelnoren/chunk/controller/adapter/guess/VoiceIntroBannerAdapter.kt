/*
 * Feeds a banner widget with one page per string. `getItemFragment` wraps each string in an
 * `IntroViewHolder` fragment, which inflates `item_voice_intro` and loads the string into it
 * through `ImageLoader`.
 */
package com.pelnoren.chunk.controller.adapter.guess

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.banner.BannerFragment
import com.pelnoren.chunk.app.widget.banner.BannerViewV2
import com.pelnoren.party.R

class VoiceIntroBannerAdapter(activity: FragmentActivity) :
    BannerViewV2.BannerAdapter<String>(activity) {

    override fun getItemFragment(t: String?): BannerFragment {
        return IntroViewHolder(t)
    }

    class IntroViewHolder(private val url: String?) : BannerFragment() {

        /**
         * A fragment recreated by the system goes through the no-argument constructor, and in that
         * case `url` is null.
         */
        constructor() : this(null)

        override fun onCreateViewCustom(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val view = inflater.inflate(R.layout.item_voice_intro, container, false)
            // The image is loaded only when the layout's root is an `ImageView`; any other root is
            // returned without an image.
            if (view is ImageView) {
                ImageLoader.ins().displayImage(url, view)
            }
            return view
        }

    }
}
