/*
 * Binds one sticker chat message into a recycled RecyclerView row in a voice chat room, filling
 * the role badge, medal wall, nickname with optional beginner icon, avatar with pendant, and
 * family nameplate, then loading the animated sticker last. The sticker is loaded through
 * ImageLoader into a GifImageViewAware that receives this holder as its AnimationListener, so the
 * loader and the holder share the same sticker view. When a GIF loop completes, the holder stops
 * the drawable and rewinds it to frame 0. Because rows are reused, most views have their
 * visibility or icon set on every bind so that a previous message's state does not remain.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat.holders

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
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R

import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable

/**
 * The options may be null; they are handed unchanged to ImageLoader for each sticker load.
 */
class ChatRoomChatStickerMessageHolder(itemView: View, private val options: DisplayImageOptions?) : RecyclerView.ViewHolder(itemView), AnimationListener {

    private val guessChatHolder_newUserPortrait: PendantAvatarView = itemView.findViewById(R.id.guessChatHolder_newUserPortrait)
    private val voiceChatRoomMessageHolder_iv_identity: ImageView = itemView.findViewById(R.id.voiceChatRoomMessageHolder_iv_identity)
    private val voiceChatRoomMessageHolder_fnv_familyNameplate: FamilyNameplateView = itemView.findViewById(R.id.voiceChatRoomMessageHolder_fnv_familyNameplate)
    private val voiceChatRoomMessageHolder_nv_nickname: NicknameView = itemView.findViewById(R.id.voiceChatRoomMessageHolder_nv_nickname)
    private val voiceChatRoomChatStickerMessageHolder_iv_sticker: ImageView = itemView.findViewById(R.id.voiceChatRoomChatStickerMessageHolder_iv_sticker)

    /**
     * Created once per holder and reused on every bind, so every load targets this row's sticker
     * ImageView and reports back to this holder.
     */
    private val imageAware: GifImageViewAware
    /**
     * Nullable because a layout may not contain a medal wall; bindMessage skips all medal handling
     * when it is absent.
     */
    private val voiceChatRoomMessageHolder_mwv_medal: MedalWallView?

    init {
        imageAware = GifImageViewAware(voiceChatRoomChatStickerMessageHolder_iv_sticker, this)
        voiceChatRoomMessageHolder_mwv_medal = itemView.findViewById(R.id.voiceChatRoomMessageHolder_mwv_medal)
    }

    fun bindMessage(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, message: RoomChatStickerMessage, beginnerDrawable: Drawable?, clickListener: View.OnClickListener?, longClickListener: View.OnLongClickListener?) {
        // Maps senderRole to a badge: 1 is host, 2 is manager, and 10000, 10001 and 10002 are the
        // room host variants. Any other value, for example 0, hides the badge, so a recycled row
        // never keeps an earlier sender's badge.
        when (message.senderRole) {
            1 -> {
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_host)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            2 -> {
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_manage)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            10000 -> {
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_roomhost)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            10001 -> {
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_roomhost1)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            10002 -> {
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_roomhost2)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            else -> voiceChatRoomMessageHolder_iv_identity.visibility = View.GONE
        }
        val userExtra = message.userExtra
        if (voiceChatRoomMessageHolder_mwv_medal != null) {
            // Hidden first, then shown only when userExtra and its simpleMedalWallEntity are both
            // non-null.
            voiceChatRoomMessageHolder_mwv_medal.visibility = View.GONE
            if (null != userExtra) {
                userExtra.simpleMedalWallEntity?.let {
                    voiceChatRoomMessageHolder_mwv_medal.setLevel(it)
                    voiceChatRoomMessageHolder_mwv_medal.setTagUser(message.sender)
                    voiceChatRoomMessageHolder_mwv_medal.visibility = View.VISIBLE
                }
            }
        }
        val sender = message.sender
        voiceChatRoomMessageHolder_nv_nickname.setNickname(sender)
        // The beginner icon appears only for GuessSong with isSongquizBeginner true, or for
        // SingerDuel with isSingerDuelBeginner true; every other case passes null to clear it. For
        // example, SingerDuel with isSingerDuelBeginner false clears the icon.
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong && message.userExtra?.isSongquizBeginner == true) {
            voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(beginnerDrawable)
        } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            if (message.userExtra?.isSingerDuelBeginner == true) {
                voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(beginnerDrawable)
            } else {
                voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(null)
            }
        } else {
            voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(null)
        }
        voiceChatRoomMessageHolder_nv_nickname.setOnClickListener(clickListener)
        voiceChatRoomMessageHolder_nv_nickname.setOnLongClickListener(longClickListener)
        // The sender is stored as the tag so that click listeners shared across rows can tell
        // which user was tapped.
        voiceChatRoomMessageHolder_nv_nickname.tag = sender
        // The avatar and its listeners are bound only when a sender is present.
        if (null != sender) {
            guessChatHolder_newUserPortrait.displayAvatarAndPendant(sender.portrait, message.pendantUrl)
            guessChatHolder_newUserPortrait.setOnClickListener(clickListener)
            guessChatHolder_newUserPortrait.setOnLongClickListener(longClickListener)
            guessChatHolder_newUserPortrait.tag = sender
        }

        // 加载家族昵称牌
        val familyNameplate = message.familyNameplate
        val userFamilyRole = message.userFamilyRole
        if (null != familyNameplate) {
            // The title stays null unless a family role exists, its title is non-empty, and the
            // role does not resolve to visitor. A visitor with a title therefore shows the
            // nameplate without a title.
            var title: String? = null
            if (userFamilyRole != null) {
                val memberRole: FamilyConfig.MemberRole = FamilyConfig.MemberRole.look(userFamilyRole.role)
                if (!TextUtils.isEmpty(userFamilyRole.title) && memberRole != FamilyConfig.MemberRole.visitor) {
                    title = userFamilyRole.title
                }
            }
            voiceChatRoomMessageHolder_fnv_familyNameplate.visibility = View.VISIBLE
            voiceChatRoomMessageHolder_fnv_familyNameplate.loadResById(familyNameplate.level, familyNameplate.nameplateName, title, familyNameplate.nameplateId)
            // The nameplate is stored as the tag for the shared click listener, like the sender on
            // the nickname and avatar.
            voiceChatRoomMessageHolder_fnv_familyNameplate.tag = familyNameplate
            voiceChatRoomMessageHolder_fnv_familyNameplate.setOnClickListener(clickListener)
        } else {
            voiceChatRoomMessageHolder_fnv_familyNameplate.visibility = View.GONE
        }

        ImageLoader.ins().displayGifImage2(message.effectImage, imageAware, options, null, null)
    }

    /**
     * On each completed loop, the GIF is stopped and seeked to 0, so the sticker rests on its
     * first frame. Other drawable types are left alone.
     */
    override fun onAnimationCompleted(loopNumber: Int) {
        val drawable: Drawable = voiceChatRoomChatStickerMessageHolder_iv_sticker.drawable
        if (drawable is GifDrawable) {
            drawable.stop()
            drawable.seekTo(0)
        }
    }
}
