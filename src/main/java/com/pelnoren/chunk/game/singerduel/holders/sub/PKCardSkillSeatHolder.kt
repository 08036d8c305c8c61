/*
 * Builds a small seat badge that shows an avatar in a circle with a seat number beside it,
 * coloured by team. The layout is inflated without being attached, so the caller adds root
 * wherever it is needed. bind() loads the avatar, writes the number counted from 1 and applies the
 * team styling. detach() takes root out of its parent and clears the bound seat.
 */
package com.pelnoren.chunk.game.singerduel.holders.sub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.party.R
import java.util.Locale

class PKCardSkillSeatHolder(
    container: ViewGroup,
    private val _avatarOptions: DisplayImageOptions?,

    private val _listener: VoiceChatRoomGameHolderListener?
) {
    /**
     * The last seat passed to bind(); it becomes null after detach().
     */
    private var _bindingSeat: SingerDuelSeatEntity? = null
    val root: View

    private val singerDuelPlayingHolder_civ_targetSeat: CircleImageView
    private val singerDuelPlayingHolder_tv_targetSeatNo: TextView

    init {
        // attachToRoot is false, so the container only supplies layout params and root has no
        // parent until the caller adds it.
        val view = LayoutInflater.from(container.context)
            .inflate(
                R.layout.part_singer_duel_playing_holder_card_skill_pk_card_seat,
                container,
                false
            )
        root = view

        singerDuelPlayingHolder_civ_targetSeat =
            root.findViewById(R.id.singerDuelPlayingHolder_civ_targetSeat)
        singerDuelPlayingHolder_tv_targetSeatNo =
            root.findViewById(R.id.singerDuelPlayingHolder_tv_targetSeatNo)
    }

    fun bind(seat: SingerDuelSeatEntity?) {
        _bindingSeat = seat

        // A null seat only clears the record; the views keep whatever the previous bind drew.
        if (seat == null) {
            return
        }

        // When the seat has no user or no portrait, an empty string is passed to the loader.
        ImageLoader.ins()
            .displayImage(
                seat.user?.portrait ?: "", singerDuelPlayingHolder_civ_targetSeat, _avatarOptions
            )

        // seatIndex is zero-based: index 0 shows "1". Locale.ENGLISH keeps the digits ASCII
        // whatever the device locale is.
        singerDuelPlayingHolder_tv_targetSeatNo.text =
            String.format(Locale.ENGLISH, "%d", seat.seatIndex + 1)
        // Team 1 gets the fc95ff border with a matching oval, and team 2 gets the 87d2f3 border
        // with its oval. Every branch sets both views, so rebinding a seat from another team
        // leaves no stale styling.
        when (seat.seatTeam) {
            1 -> {
                singerDuelPlayingHolder_civ_targetSeat.borderColor =
                    ContextCompat.getColor(
                        singerDuelPlayingHolder_civ_targetSeat.context,
                        R.color.color_fc95ff
                    )
                singerDuelPlayingHolder_civ_targetSeat.visibility = View.VISIBLE

                singerDuelPlayingHolder_tv_targetSeatNo.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
                singerDuelPlayingHolder_tv_targetSeatNo.visibility = View.VISIBLE
            }
            2 -> {
                singerDuelPlayingHolder_civ_targetSeat.borderColor =
                    ContextCompat.getColor(
                        singerDuelPlayingHolder_civ_targetSeat.context,
                        R.color.color_87d2f3
                    )
                singerDuelPlayingHolder_civ_targetSeat.visibility = View.VISIBLE

                singerDuelPlayingHolder_tv_targetSeatNo.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
                singerDuelPlayingHolder_tv_targetSeatNo.visibility = View.VISIBLE
            }
            else -> {
                // Border colour 0 is fully transparent. The number becomes INVISIBLE rather than
                // GONE, so it still takes up its space in the layout.
                singerDuelPlayingHolder_civ_targetSeat.borderColor = 0
                singerDuelPlayingHolder_civ_targetSeat.visibility = View.VISIBLE

                singerDuelPlayingHolder_tv_targetSeatNo.background = null
                singerDuelPlayingHolder_tv_targetSeatNo.visibility = View.INVISIBLE
            }
        }
    }

    fun detach() {
        (root.parent as? ViewGroup)?.removeView(root)

        // Called after removal so the holder no longer refers to the seat.
        bind(null)
    }
}
