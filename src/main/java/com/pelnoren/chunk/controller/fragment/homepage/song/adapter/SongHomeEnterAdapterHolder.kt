/*
 * Binds one entry tile by loading the entity's image into an auto-height image view. The aspect
 * ratio and the placeholder both depend on the entity's shape code. The adapter's click listener
 * is attached together with the entity as the view's tag, which lets the adapter's listener find
 * the tapped entity.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.AutoAdaptHeightImageView
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.entity.VoiceRoomItemEntity
import com.pelnoren.party.R

class SongHomeEnterAdapterHolder(itemView: View, val click: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {
    /**
     * Three option sets are built once per holder, one for each shape, and they differ only in the
     * placeholder drawable.
     */
    private val optionsMiddle = LoadImageUtils.getBuilder(R.drawable.game_icn_empty).build()
    private val optionsBig = LoadImageUtils.getBuilder(R.drawable.game_icn_empty_big).build()
    private val optionsMini = LoadImageUtils.getBuilder(R.drawable.game_icn_empty_mini).build()

    private val voiceRoomHomeFragmentAdapterHolder_imageView = itemView.findViewById<AutoAdaptHeightImageView>(R.id.voiceRoomHomeFragmentAdapterHolder_imageView)

    fun onBind(entity: VoiceRoomItemEntity) {
        val s = LangManager.instance().findValidText(entity.image)
        // The tag is rewritten on every bind because recycled holders would otherwise keep a
        // previous entity and open its link.
        voiceRoomHomeFragmentAdapterHolder_imageView.tag = entity
        voiceRoomHomeFragmentAdapterHolder_imageView.setOnClickListener(click)
        // A big tile uses ratio 4.035 and a middle tile 1.958, while any other shape value,
        // including unknown ones, falls to 1.264 with the mini placeholder, matching the adapter's
        // span fallback of 2.
        when (entity.shape) {
            BIG_IMAGE -> {
                voiceRoomHomeFragmentAdapterHolder_imageView.setAspectHeightRatio(4.035f)
                ImageLoader.ins().displayImage(s, voiceRoomHomeFragmentAdapterHolder_imageView, optionsBig)
            }
            MIDDLE_IMAGE -> {
                voiceRoomHomeFragmentAdapterHolder_imageView.setAspectHeightRatio(1.958f)
                ImageLoader.ins().displayImage(s, voiceRoomHomeFragmentAdapterHolder_imageView, optionsMiddle)
            }
            else -> {
                voiceRoomHomeFragmentAdapterHolder_imageView.setAspectHeightRatio(1.264f)
                ImageLoader.ins().displayImage(s, voiceRoomHomeFragmentAdapterHolder_imageView, optionsMini)

            }
        }
    }
}
