/*
 * Row shown while an AI reply is pending: bind only loads the user's portrait into the avatar
 * through ImageLoader with the given options, and a null user passes a null portrait.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.View
import android.widget.ImageView

import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

internal class AIChatAILoadingHolder(itemView: View) : AbsAIChatDetailHolder(itemView) {

    private val aiChatDetailHolder_iv_avatar: ImageView = itemView.findViewById(R.id.aiChatDetailHolder_iv_avatar)

    internal fun bind(user: BaseUserEntity?, options: DisplayImageOptions) {
        ImageLoader.ins()
            .displayImage(user?.portrait, aiChatDetailHolder_iv_avatar, options)
    }

}
