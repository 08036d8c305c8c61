/*
 * Puts the voting users' avatars into the image views of an AvatarOverlappingLayout in list order,
 * one user per view, and swaps in a leave icon for users who ran away.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.view.View
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.AvatarOverlappingLayout
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.party.R

class VoteUsersAvatarListener(avatars: ArrayList<GuessDrawUserEntity>, holder: GuessDrawGamingSingleHolder):AvatarOverlappingLayout.ShowAvatarListener {

    private val avatars: ArrayList<GuessDrawUserEntity>
    private val holder: GuessDrawGamingSingleHolder

    init {
        this.avatars = avatars
        this.holder = holder
    }

    override fun showImageView(imageViewList: List<CircleImageView>) {
        val imageLoader = ImageLoader.ins()
        var userIdx = 0
        val N = avatars.size
        // The loop runs once per avatar and indexes imageViewList with the same counter, so the
        // view list must be at least as long as avatars. Views past that count keep their current
        // visibility.
        for (i in 0 until N) {
            val imageView = imageViewList[i]
            if (userIdx >= N) {
                return
            }
            imageView.visibility = View.VISIBLE
            val voteAvatar = avatars[userIdx++]
            val voteHolder: GuessDrawGamingSingleHolder = holder
            val voteAvatarUrl = voteAvatar.portrait
            // A runAway user gets the leave icon instead of a portrait, and it is loaded without
            // the holder's mOptions.
            if (voteAvatar.runAway) {
                imageLoader.displayImage(R.drawable.drawguess_chatroom_icn_leave_80, imageView)
            } else {
                imageLoader.displayImage(voteAvatarUrl, imageView, voteHolder.mOptions)
            }

        }
    }
}
