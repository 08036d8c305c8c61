/*
 * Shows one seat during the card-examining phase: the avatar, the one-based seat number coloured
 * by team, and a status area that holds either a looping Lottie dots animation or a text label.
 * bind first drops any earlier subscription, then paints the seat and subscribes a Binder to it,
 * so examine-card status changes reach processExamineCardStatusUpdated. The Binder holds the
 * holder only weakly, so updates that arrive after the holder has been collected are ignored.
 * detach removes root and calls bind(null), which ends the subscription but does not repaint the
 * views.
 */
package com.pelnoren.chunk.game.singerduel.holders.sub

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.Locale

class ExamineCardSeatHolder(
	container: ViewGroup,
	private val avatarOptions: DisplayImageOptions?,
	private val listener: VoiceChatRoomGameHolderListener?,
) {
	/**
	 * Not attached on inflation, so the caller must add root to its parent.
	 */
	val root: View = LayoutInflater.from(container.context).inflate(R.layout.part_singer_duel_playing_holder_waiting_play_sing_card_seat, container, false)
	private val civTargetSeat: CircleImageView = root.findViewById(R.id.singerDuelPlayingHolder_civ_targetSeat)
	private val tvTargetSeatNo: TextView = root.findViewById(R.id.singerDuelPlayingHolder_tv_targetSeatNo)
	private val lavState: LottieAnimationView = root.findViewById(R.id.singerDuelPlayingHolder_lav_state)
	private val tvPlayedState: TextView = root.findViewById(R.id.singerDuelPlayingHolder_tv_playedState)

	private var bindingSeat: SingerDuelSeatEntity? = null
	/**
	 * Kept so that the next bind or detach can unsubscribe from the previous seat.
	 */
	private var bindingSubscription: DataBindingSubscription? = null

	/**
	 * Created once and reused on every bind, so each seat this holder shows is subscribed with the
	 * same Binder instance.
	 */
	private val binder by lazy { Binder(this) }

	fun bind(seat: SingerDuelSeatEntity?) {
		// 解除绑定
		bindingSubscription?.unbind()
		bindingSubscription = null

		bindingSeat = seat

		seat?.run {
			// 头像
			ImageLoader.ins().displayImage(seat.user?.portrait ?: "", civTargetSeat, avatarOptions)
			// 座位号
			tvTargetSeatNo.text = String.format(Locale.ENGLISH, "%d", seat.seatIndex + 1)

			when (seat.seatTeam) {
				2 -> {// 蓝色
					civTargetSeat.borderColor = ContextCompat.getColor(civTargetSeat.context, R.color.color_87d2f3)
					tvTargetSeatNo.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
					tvTargetSeatNo.visibility = View.VISIBLE
				}
				1 -> {// 粉色
					civTargetSeat.borderColor = ContextCompat.getColor(civTargetSeat.context, R.color.color_fc95ff)
					tvTargetSeatNo.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
					tvTargetSeatNo.visibility = View.VISIBLE
				}
				else -> {
					civTargetSeat.borderColor = Color.TRANSPARENT
					tvTargetSeatNo.background = null
					tvTargetSeatNo.visibility = View.INVISIBLE
				}
			}

			// 绑定数据
			bindingSubscription = seat.bind(10, binder, true)
		}
	}

	fun detach() {
		(root.parent as? ViewGroup)?.removeView(root)
		bind(null)
	}

	////////////////////////////////////////// 检 牌 ////////////////////////////////////////////
	private fun processExamineCardStatusUpdated(@SingerDuelConfig.ExamineCardSeatStatus examineCardState: Int) {
		// Status 3 shows the looping waiting dots with empty text. Statuses 1 and 2 stop and clear
		// the animation, hide it with GONE, and show the responded or no-response text. Any other
		// value clears the animation but leaves its view VISIBLE with empty text.
		when (examineCardState) {
			3 -> {
				SingerDuelConfig.Resources.displayLottieResource("singerduel_waiting_dots", lavState)
				lavState.repeatCount = LottieDrawable.INFINITE
				lavState.playAnimation()
				lavState.visibility = View.VISIBLE
				tvPlayedState.text = ""
			}
			1 -> {
				// Clearing the composition after cancelling drops the loaded animation, so status
				// 3 loads it again the next time it is shown.
				lavState.cancelAnimation()
				(lavState.drawable as? LottieDrawable)?.clearComposition()
				lavState.visibility = View.GONE
				tvPlayedState.setText(R.string.singer_duel_examine_card_responsed)
			}
			2 -> {
				lavState.cancelAnimation()
				(lavState.drawable as? LottieDrawable)?.clearComposition()
				lavState.visibility = View.GONE
				tvPlayedState.setText(R.string.singer_duel_examine_card_no_response)
			}
			else -> {
				lavState.cancelAnimation()
				(lavState.drawable as? LottieDrawable)?.clearComposition()
				lavState.visibility = View.VISIBLE
				tvPlayedState.text = ""
			}
		}
	}

	private class Binder(holder: ExamineCardSeatHolder) : SingerDuelSeatEntity.SingerDuelSeatBinder.ExamineCardStatusBinder {
		private val holderRef = WeakReference<ExamineCardSeatHolder>(holder)
		override fun onExamineCardStatusUpdated(
			seat: SingerDuelSeatEntity,
			@SingerDuelConfig.ExamineCardSeatStatus examineCardState: Int
		) {
			// Acts only while the holder is still reachable; the seat argument is not used.
			holderRef.get()?.run { processExamineCardStatusUpdated(examineCardState) }
		}
	}
}
