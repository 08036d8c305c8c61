/*
 * Binds one shark-bite game record to a list card: a win or fail badge, the formatted creation
 * time, and up to six player avatars, each run by a nested PlayerHolder that also shows a run-away
 * icon. The constructor looks up every view once and tags the item view and each avatar with its
 * holder, so the shared click listeners can read _bindingRecord or bindingDetail from the clicked
 * view. bind must be called on every reuse, because it resets each view it touches and moves the
 * crown onto the winner's avatar by rewriting its ConstraintLayout params.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.model.voicechat.sharkbite.record.SharkBiteRecordDetailEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.record.SharkBiteRecordEntity
import com.pelnoren.party.R

class SharkBiteHomeRecordCardHolder(
    itemView: View,
    avatarOptions: DisplayImageOptions,
    avatarClickListener: View.OnClickListener,
    itemClickListener: View.OnClickListener
) : SharkBiteHomeRecordHolder(itemView) {

    private val sharkBiteHomeRecordCard_v_bg: View = itemView.findViewById(R.id.sharkBiteHomeRecordCard_v_bg)
    private val sharkBiteHomeRecordCard_iv_hadWon: ImageView = itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_hadWon)
    private val sharkBiteHomeRecordCard_tv_time: TextView = itemView.findViewById(R.id.sharkBiteHomeRecordCard_tv_time)
    private val sharkBiteHomeRecordCard_iv_winnerTag: ImageView = itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_winnerTag)
    /**
     * Six fixed slots in layout order; any detail past index 5 is never shown.
     */
    private val _playerHolders = arrayOf(
        PlayerHolder(
            avatarOptions,
            avatarClickListener,
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_avatar0),
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_escape0)
        ),
        PlayerHolder(
            avatarOptions,
            avatarClickListener,
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_avatar1),
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_escape1)
        ),
        PlayerHolder(
            avatarOptions,
            avatarClickListener,
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_avatar2),
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_escape2)
        ),
        PlayerHolder(
            avatarOptions,
            avatarClickListener,
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_avatar3),
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_escape3)
        ),
        PlayerHolder(
            avatarOptions,
            avatarClickListener,
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_avatar4),
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_escape4)
        ),
        PlayerHolder(
            avatarOptions,
            avatarClickListener,
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_avatar5),
            itemView.findViewById(R.id.sharkBiteHomeRecordCard_iv_escape5)
        )
    )

    init {
        // Tagging the item view with this holder lets itemClickListener get back to the holder and
        // read _bindingRecord.
        itemView.tag = this
        itemView.setOnClickListener(itemClickListener)
        SharkBiteConfig.Resources.displayImageResource("shark_bite_finish_crown.webp", sharkBiteHomeRecordCard_iv_winnerTag, false)
        SharkBiteConfig.Resources.displayNineResource("shark_bite_score_img_information.9.png", sharkBiteHomeRecordCard_v_bg, false)
    }

    /**
     * The record last passed to bind, possibly null, kept for the click listener that finds this
     * holder through the view tag.
     */
    internal var _bindingRecord: SharkBiteRecordEntity? = null

    internal fun bind(record: SharkBiteRecordEntity?) {
        _bindingRecord = record
        if (record != null) {
            SharkBiteConfig.Resources.displayImageResource(if (record.isWinner) "shark_bite_score_img_victory.webp" else "shark_bite_score_img_fail.webp", sharkBiteHomeRecordCard_iv_hadWon, true)
            sharkBiteHomeRecordCard_iv_hadWon.visibility = View.VISIBLE

            sharkBiteHomeRecordCard_tv_time.text = TimeFormat.getTime(
                record.createTime,
                TimeFormat.Pattern.yyyy_MM_dd_HH_mm
            )
            sharkBiteHomeRecordCard_tv_time.visibility = View.VISIBLE

            // The crown is hidden first and only shown again when a winning detail is found below,
            // so a recycled card never keeps the previous record's crown.
            sharkBiteHomeRecordCard_iv_winnerTag.visibility = View.INVISIBLE

            val details = record.details
            if (details == null || details.isEmpty()) {
                for (holder in _playerHolders) {
                    holder.hide()
                }
            } else {
                // The loop runs over all six slots, not over details.size, so unused slots get
                // bind(null) and hide; for example, three details fill slots 0 to 2 and hide 3 to
                // 5.
                for (i in 0 until _playerHolders.size) {
                    val detail = details.getOrNull(i)
                    _playerHolders[i].bind(detail)
                    // Each winning detail rewrites the crown constraints, so if several are marked
                    // as winners the crown ends up on the last one.
                    if (detail?.isWinner == true) {
                        // 当前是获胜者，需要动态调整位置了
                        val layoutParams = sharkBiteHomeRecordCard_iv_winnerTag.layoutParams
                        // If the crown's params are not ConstraintLayout params, no constraints
                        // are set and the crown stays invisible.
                        if (layoutParams is ConstraintLayout.LayoutParams) {
                            layoutParams.endToEnd = _playerHolders[i].avatar.id
                            layoutParams.bottomToBottom = _playerHolders[i].avatar.id
                            // Assigning the params back makes the view lay out again with the new
                            // end and bottom anchors.
                            sharkBiteHomeRecordCard_iv_winnerTag.layoutParams = layoutParams

                            sharkBiteHomeRecordCard_iv_winnerTag.visibility = View.VISIBLE
                        }
                    }
                }
            }
        } else {
            // A null record blanks the whole card with INVISIBLE, so the card keeps its size in
            // the list.
            sharkBiteHomeRecordCard_iv_hadWon.visibility = View.INVISIBLE
            sharkBiteHomeRecordCard_tv_time.visibility = View.INVISIBLE
            sharkBiteHomeRecordCard_iv_winnerTag.visibility = View.INVISIBLE
            for (holder in _playerHolders) {
                holder.hide()
            }
        }
    }

    /**
     * Holds one avatar slot and its run-away icon, and remembers the detail shown so the avatar
     * click listener can read it through the view tag.
     */
    class PlayerHolder(
        private val avatarOptions: DisplayImageOptions,
        avatarClickListener: View.OnClickListener,
        val avatar: ImageView,
        private val escapeIcon: ImageView
    ) {
        init {
            avatar.setOnClickListener(avatarClickListener)
            // The avatar's tag is this PlayerHolder, which is how avatarClickListener finds
            // bindingDetail.
            avatar.tag = this
        }

        /**
         * The detail last passed to bind; hide on its own does not clear it.
         */
        internal var bindingDetail: SharkBiteRecordDetailEntity? = null

        fun bind(detail: SharkBiteRecordDetailEntity?) {
            bindingDetail = detail
            if (detail == null) {
                hide()
            } else {
                ImageLoader.ins().displayImage(detail.user?.portrait, avatar, avatarOptions)
                avatar.visibility = View.VISIBLE

                // The run-away icon is loaded and shown only for runaways, and the avatar is shown
                // either way.
                if (detail.isRunaway) {
                    // 当前是落跑者
                    SharkBiteConfig.Resources.displayImageResource(
                        "shark_bite_icon_run_away.webp",
                        escapeIcon,
                        false
                    )
                    escapeIcon.visibility = View.VISIBLE
                } else {
                    // GONE removes the icon from layout instead of leaving an empty gap.
                    escapeIcon.visibility = View.GONE
                }
            }
        }

        /**
         * The avatar becomes INVISIBLE, so its slot keeps its layout space, while the escape icon
         * becomes GONE.
         */
        internal fun hide() {
            avatar.visibility = View.INVISIBLE
            escapeIcon.visibility = View.GONE
        }
    }
}
