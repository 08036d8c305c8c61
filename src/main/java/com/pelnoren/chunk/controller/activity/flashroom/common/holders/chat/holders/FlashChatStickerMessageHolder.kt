/*
 * Renders one sticker chat message in a RecyclerView row: nickname, avatar with pendant, optional
 * family nameplate and medal wall, and the sticker played as an animated GIF. The holder is its
 * own AnimationListener. GifImageViewAware ties the sticker view to it, so when a loaded GIF
 * finishes a loop, onAnimationCompleted stops it and rewinds to the first frame. The
 * DisplayImageOptions come from the constructor and are reused for every bind.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.holders

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.party.R

import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable

class FlashChatStickerMessageHolder(itemView: View, private val options: DisplayImageOptions?): RecyclerView.ViewHolder(itemView), AnimationListener {

    private val chatHolder_newUserPortrait: PendantAvatarView = itemView.findViewById(R.id.chatHolder_newUserPortrait)
    private val chatHolder_familyNameplate: FamilyNameplateView = itemView.findViewById(R.id.chatHolder_familyNameplate)
    private val chatHolder_newUserName: NicknameView = itemView.findViewById(R.id.chatHolder_newUserName)
    private val chatHolder_iv_sticker: ImageView = itemView.findViewById(R.id.chatHolder_iv_sticker)
    /**
     * Created once per holder and reused on every bind, so each loaded sticker reports its
     * animation events to this holder.
     */
    private val imageAware: GifImageViewAware = com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware(chatHolder_iv_sticker, this)
    private val chatFamily_wall: MedalWallView = itemView.findViewById(R.id.chatFamily_wall)

    fun bindMessage(message: RoomChatStickerMessage, clickListener: View.OnClickListener?, longClickListener: View.OnLongClickListener?) {
        val sender = message.sender
        chatHolder_newUserName.setNickname(sender)
        chatHolder_newUserName.setExtraIcon(null)
        chatHolder_newUserName.setOnClickListener(clickListener)
        chatHolder_newUserName.tag = sender

        sender?.let {
            chatHolder_newUserPortrait.displayAvatarAndPendant(sender.portrait, message.pendantUrl)
            chatHolder_newUserPortrait.setOnClickListener(clickListener)
            chatHolder_newUserPortrait.tag = sender
        }

        val nameplate = message.familyNameplate
        val role = message.userFamilyRole
        var nameplateRole: String? = null
        // The role title reaches the nameplate only for a non-visitor role with a non-empty title;
        // otherwise nameplateRole stays null.
        nameplate?.let { it ->
            role?.let {
                val memberRole = FamilyConfig.MemberRole.look(role.role)
                if (!TextUtils.isEmpty(role.title) && memberRole != FamilyConfig.MemberRole.visitor) {
                    nameplateRole = role.title
                }
            }

            chatHolder_familyNameplate.visibility = View.VISIBLE
            chatHolder_familyNameplate.loadResById(it.level, it.nameplateName, nameplateRole, it.nameplateId)
            chatHolder_familyNameplate.tag = it
            chatHolder_familyNameplate.setOnClickListener(clickListener)
        } ?: run {
            // Hidden when absent so a recycled row does not show the previous nameplate.
            chatHolder_familyNameplate.visibility = View.GONE
        }

        // Shown only when present and hidden otherwise, so a recycled row does not keep the previous sender's medal wall.
        message.userExtra?.simpleMedalWallEntity?.let {
            chatFamily_wall.visibility = View.VISIBLE
            chatFamily_wall.setLevel(it)
            chatFamily_wall.setTagUser(message.sender)
        } ?: run {
            chatFamily_wall.visibility = View.GONE
        }

        // Loading through imageAware rather than the ImageView is what routes the GIF's completion
        // to onAnimationCompleted.
        ImageLoader.ins().displayGifImage2(message.effectImage, imageAware, options, null, null);
    }

    /**
     * Stops the GIF and seeks to frame 0 whatever loopNumber is, so the sticker comes to rest on
     * its first frame; a non-GIF drawable is left untouched.
     */
    override fun onAnimationCompleted(loopNumber: Int) {
        val drawable: Drawable = chatHolder_iv_sticker.drawable
        if (drawable is GifDrawable) {
            drawable.stop()
            drawable.seekTo(0)
        }
    }
}
