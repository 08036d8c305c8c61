/*
 * Inflates a seat view with a down arrow, an avatar and a seat number, and fills it from a
 * SingerDuelSeatEntity. The arrow image is loaded once at construction, and getArrowDown hands
 * that arrow view to callers. bind paints the avatar, the one-based seat number and the team
 * colours. detach removes root from its parent and then calls bind(null), which clears only the
 * stored seat and leaves the views as they were last painted.
 */
package com.pelnoren.chunk.game.singerduel.holders.sub

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.party.R
import java.util.Locale

class CardSkillSeatWithArrowHolder(
	container: ViewGroup,
	private val avatarOptions: DisplayImageOptions?,
	private val listener: VoiceChatRoomGameHolderListener?,
) {
	/**
	 * Inflated with attachToRoot set to false, so the caller must add root to a layout itself.
	 */
	val root: View = LayoutInflater.from(container.context).inflate(R.layout.part_singer_duel_playing_holder_card_skill_seat_with_arrow, container, false)
	private val ivArrow: ImageView = root.findViewById(R.id.singerDuelPlayingHolder_iv_arrow)
	private val civTargetSeat: CircleImageView = root.findViewById(R.id.singerDuelPlayingHolder_civ_targetSeat)
	private val tvTargetSeatNo: TextView = root.findViewById(R.id.singerDuelPlayingHolder_tv_targetSeatNo)

	private var bindingSeat: SingerDuelSeatEntity? = null

	init {
		SingerDuelConfig.Resources.displayImageResource("music_killers_room_icn_yellow_arrow_down.webp", ivArrow, false)
	}

	fun getArrowDown(): View {
		return ivArrow
	}

	/**
	 * A null seat clears bindingSeat only; no view is reset.
	 */
	fun bind(seat: SingerDuelSeatEntity?) {
		bindingSeat = seat
		// Seat numbers are shown one-based, so a seatIndex of 0 is displayed as 1.
		seat?.run {
			// 头像
			ImageLoader.ins().displayImage(seat.user?.portrait ?: "", civTargetSeat, avatarOptions)
			// 座位号
			tvTargetSeatNo.text = String.format(Locale.ENGLISH, "%d", seat.seatIndex + 1)

			// Team 2 gets the blue border and badge, and team 1 the pink. Any other value makes
			// the border transparent and hides the number badge with INVISIBLE, so it keeps its
			// space. The avatar stays visible in every branch.
			when (seat.seatTeam) {
				2 -> {// 蓝色
					civTargetSeat.borderColor = ContextCompat.getColor(civTargetSeat.context, R.color.color_87d2f3)
					civTargetSeat.visibility = View.VISIBLE
					tvTargetSeatNo.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
					tvTargetSeatNo.visibility = View.VISIBLE
				}
				1 -> {// 粉色
					civTargetSeat.borderColor = ContextCompat.getColor(civTargetSeat.context, R.color.color_fc95ff)
					civTargetSeat.visibility = View.VISIBLE
					tvTargetSeatNo.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
					tvTargetSeatNo.visibility = View.VISIBLE
				}
				else -> {
					civTargetSeat.borderColor = Color.TRANSPARENT
					civTargetSeat.visibility = View.VISIBLE
					tvTargetSeatNo.background = null
					tvTargetSeatNo.visibility = View.INVISIBLE
				}
			}
		}
	}

	fun detach() {
		(root.parent as? ViewGroup)?.removeView(root)
		bind(null)
	}
}
