/*
 * Binds a chat row showing a locally held drawing. The image is loaded from the message URI and
 * tagged with it for the click listener, and the surrounding container gets the hint bubble
 * nine-patch.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat.holders

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.im.message.MemberChatWithLocalBitmapMessage
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.party.R

/**
 *<p>房间内公屏聊天画图消息</p>
 * */
class ChatHolderDrawImageViewHolder(
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {

    private val guessChatHolder_image: ImageView = itemView.findViewById(R.id.guessChatHolder_image)
    private val guessChatHolder_ll_drawRoot: View =
        itemView.findViewById(R.id.guessChatHolder_ll_drawRoot)

    fun onBind(
        message: MemberChatWithLocalBitmapMessage,
        click: View.OnClickListener,
        longClick: View.OnLongClickListener
    ) {

        // The URI is stored as the tag so the click listener can open the same image that is
        // displayed.
        guessChatHolder_image.setOnClickListener(click)
        guessChatHolder_image.tag = message.uri
        ImageLoader.ins().displayImage(message.uri, guessChatHolder_image)

        // The bubble goes on the container rather than the image, so it frames the whole drawing.
        LoadNinePatchImageUtil.loadResNinePatch(
            guessChatHolder_ll_drawRoot.context,
            guessChatHolder_ll_drawRoot, R.drawable.songquiz_bubble_hint, false
        )

    }

}
