/*
 * Binds one voice room item to a single image view. The holder tags the view with the entity and
 * attaches the adapter's shared click listener. The span size picks the aspect ratio and the
 * placeholder options.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.AutoAdaptHeightImageView
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.entity.VoiceRoomItemEntity
import com.pelnoren.party.R

class VoiceRoomHomeFragmentAdapterHolder(itemView: View, val click: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

    /**
     * Placeholder options: options1 is used for span 1 and options2 for any other span.
     */
    private val options1 = LoadImageUtils.getBuilder(R.drawable.game_icn_empty).build();
    private val options2 = LoadImageUtils.getBuilder(R.drawable.game_icn_empty_big).build();
    private val voiceRoomHomeFragmentAdapterHolder_imageView : AutoAdaptHeightImageView = itemView.findViewById(R.id.voiceRoomHomeFragmentAdapterHolder_imageView)

    public fun onBind(entity: VoiceRoomItemEntity, spanSize : Int){
        // The image source passed to the loader is the text that LangManager selects from
        // entity.image.
        val text = LangManager.instance().findValidText(entity.image);
        // The adapter's click listener reads this tag to find the clicked item.
        voiceRoomHomeFragmentAdapterHolder_imageView.setTag(entity)
        voiceRoomHomeFragmentAdapterHolder_imageView.setOnClickListener(click)
        // Span 1 uses ratio 1.958 with options1. Any other value, such as 2, uses 4.035 with
        // options2.
        if(spanSize == 1){
            voiceRoomHomeFragmentAdapterHolder_imageView.setAspectHeightRatio(1.958f);
            ImageLoader.ins().displayImage(text,voiceRoomHomeFragmentAdapterHolder_imageView, options1);
        }else{
            voiceRoomHomeFragmentAdapterHolder_imageView.setAspectHeightRatio(4.035f);
            ImageLoader.ins().displayImage(text, voiceRoomHomeFragmentAdapterHolder_imageView, options2);
        }
    }
}
