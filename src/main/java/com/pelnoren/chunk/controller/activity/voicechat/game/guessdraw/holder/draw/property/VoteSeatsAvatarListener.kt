/*
 * Fills every avatar image view handed over by AvatarOverlappingLayout with the portrait of a
 * single member, the one currently held in a shared Ref.ObjectRef.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.view.View
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.AvatarOverlappingLayout
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import kotlin.jvm.internal.Ref

class VoteSeatsAvatarListener(displayUser: Ref.ObjectRef<VoiceChatRoomMemberEntity?>, holder: GuessDrawGamingSingleHolder):AvatarOverlappingLayout.ShowAvatarListener {

    private val displayUser: Ref.ObjectRef<VoiceChatRoomMemberEntity?>
    private val holder: GuessDrawGamingSingleHolder

    init {
        this.displayUser = displayUser
        this.holder = holder
    }

    override fun showImageView(imageViewList: List<CircleImageView>) {
        val imageLoader = ImageLoader.ins()
        // Walks the list from last to first. Each view is made visible and gets the same portrait,
        // read from displayUser.element on every pass, so a member stored in the reference before
        // this call is the one shown. A null member passes a null portrait to displayImage along
        // with the holder's mOptions.
        var i = imageViewList.size - 1
        while (i >= 0) {
            val imageView = imageViewList[i]
            imageView.visibility = View.VISIBLE
            val memberEntity = displayUser.element
            imageLoader.displayImage(memberEntity?.portrait, imageView, holder.mOptions)
            i--
        }
    }
}
