/*
 * Row holder that shows only an avatar image, filled by bind from the given user's portrait
 * through ImageLoader with the caller's display options.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.View
import android.widget.ImageView
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class AI2ChatAILoadingHolder(itemView: View, aiCharacter: Int) : AbsAI2ChatDetailHolder(itemView, aiCharacter) {

    private val aiChatDetailHolder_iv_avatar: ImageView
            = itemView.findViewById(R.id.aiChatDetailHolder_iv_avatar)

    internal fun bind(user: BaseUserEntity?, options: DisplayImageOptions) {
        // A null user passes a null portrait to displayImage, so what appears then depends on
        // ImageLoader and the options.
        ImageLoader.ins().displayImage(user?.portrait, aiChatDetailHolder_iv_avatar, options)
    }
}
