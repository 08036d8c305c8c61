/*
 * Inflates one player cell for the guess history screen, not attached to parent, and fills it from
 * a VoiceChatRoomUserEntity. It sets the avatar image and click target, picks which MVP and heart
 * icons to show from mvpUser and tacitUser, writes the score in the given typeface, and sizes a
 * spacer view from spaceWidth.
 */
package com.pelnoren.chunk.controller.adapter.guess.history

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.model.guess.VoiceChatRoomUserEntity
import com.pelnoren.party.R

class GuessHistoryPlayerViewHolderBuilder {
    fun generatePlayer(
        context: Context,
        parent: ViewGroup,
        entity: VoiceChatRoomUserEntity,
        mvpUser: Int?,
        tacitUser: Int?,
        option: DisplayImageOptions?,
        typeface: Typeface?,
        onClickListener: OnBaseClickListener?,
        spaceWidth: Int,
    ): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_guess_history_player_info, parent, false)
        val ivAvatar = view.findViewById<ImageView>(R.id.playerIvAvatar)
        //头像
        ivAvatar.tag = entity
        ivAvatar.setOnClickListener(onClickListener)
        ImageLoader.ins().displayImage(entity.portrait, ivAvatar, option)
        val groupSmallIcon = view.findViewById<Group>(R.id.playerGSmall)
        //两个小icon的处理
        val isMvpPlayer = mvpUser != null && entity.userId == mvpUser
        val isDefendPlayer = tacitUser != null && entity.userId == tacitUser
        //两个大icons
        val ivBigMvpView = view.findViewById<AppCompatImageView>(R.id.playerIvBigIconMVP)
        val ivBigDefendView = view.findViewById<AppCompatImageView>(R.id.playerIvBigIconHeart)
        // Both roles show the small pair and hide both big icons; with neither role the big icons
        // are hidden and the small group is set INVISIBLE, which still reserves its space.
        if (isMvpPlayer && isDefendPlayer) {
            //既是mvp又是被保护者，同时展现
            groupSmallIcon.visibility = View.VISIBLE
            ivBigMvpView.visibility = View.GONE
            ivBigDefendView.visibility = View.GONE
        } else if (!isMvpPlayer && !isDefendPlayer) {
            //两个都不用显示
            groupSmallIcon.visibility = View.INVISIBLE
            ivBigMvpView.visibility = View.GONE
            ivBigDefendView.visibility = View.GONE
        } else {
            //只是mvp或者被保护者其中一个，就单独显示展现
            groupSmallIcon.visibility = View.INVISIBLE
            if (isMvpPlayer) {
                ivBigMvpView?.visibility = View.VISIBLE
            } else {
                ivBigMvpView?.visibility = View.GONE
            }
            if (isDefendPlayer) {
                ivBigDefendView?.visibility = View.VISIBLE
            } else {
                ivBigDefendView?.visibility = View.GONE
            }
        }
        val tvScore = view.findViewById<TextView>(R.id.playerTvText)
        tvScore.typeface = typeface
        tvScore.text = "${entity.score}"
        val viewSpace = view.findViewById<View>(R.id.playerIvSpace)
        val params = viewSpace.layoutParams
        // Widths of zero or less become 1, so spaceWidth 0 gives a 1-pixel spacer while 24 stays
        // 24.
        val width = if (spaceWidth > 0) spaceWidth else 1
        params.width = width
        return view
    }
}
