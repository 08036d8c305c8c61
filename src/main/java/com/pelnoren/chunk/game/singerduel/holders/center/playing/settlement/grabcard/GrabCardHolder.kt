/*
 * Shows a looping grab-card Lottie animation together with the avatar and one-based seat number of
 * the seat being grabbed from. onViewCreated binds the views, loads the animation and draws any
 * target seat set earlier, while onAttached and onDetached start and cancel the loop.
 * updateTargetSeat stores a new target and redraws it. refreshTargetSeat picks border and badge
 * colours from the seat's team, uses no border and no badge background for any other team value,
 * and hides both views when the target is null.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.grabcard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.AbsSingerDuelPlayingProcessCardSettlementHolder
import com.pelnoren.party.R

import java.util.Locale

/**
 * 抢夺卡牌动画
 */
class GrabCardHolder(
  container: ViewGroup?,
  listener: VoiceChatRoomGameHolderListener?
) : AbsSingerDuelPlayingProcessCardSettlementHolder(container) {

  private val _gameListener: VoiceChatRoomGameHolderListener? = listener
  /**
   * Lazy, so the avatar options with the default head drawable are built once, on the first avatar
   * load, and reused by every redraw.
   */
  private val _avatarOptions by lazy {
    LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
  }

  private var singerDuelShufflingHolder_lav_grabbing: LottieAnimationView? = null
  private var singerDuelPlayingHolder_civ_targetSeat: CircleImageView? = null
  private var singerDuelPlayingHolder_tv_targetSeatNo: TextView? = null
  /**
   * May be set before the views exist; the redraw then skips the null views and onViewCreated
   * draws it later.
   */
  private var _targetSeat: SingerDuelSeatEntity? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
      inflater.inflate(R.layout.part_singer_duel_playing_holder_grab_card, container, false)

  override fun onViewCreated(rootView: View) {
    singerDuelShufflingHolder_lav_grabbing = rootView.findViewById(R.id.singerDuelShufflingHolder_lav_grabbing)
    singerDuelPlayingHolder_civ_targetSeat = rootView.findViewById(R.id.singerDuelPlayingHolder_civ_targetSeat)
    singerDuelPlayingHolder_tv_targetSeatNo = rootView.findViewById(R.id.singerDuelPlayingHolder_tv_targetSeatNo)

    singerDuelShufflingHolder_lav_grabbing?.let {
      SingerDuelConfig.Resources.displayLottieResource("singerduel_cardloot", it)
      // An infinite repeat count loops the grab animation until onDetached cancels it.
      it.repeatCount = LottieDrawable.INFINITE
    }

    // Redraws here so a target passed to updateTargetSeat before inflation appears once the views
    // are bound.
    refreshTargetSeat()
  }

  override fun onAttached() {
    singerDuelShufflingHolder_lav_grabbing?.playAnimation()
  }

  override fun onDetached() {
    singerDuelShufflingHolder_lav_grabbing?.cancelAnimation()
  }

  fun updateTargetSeat(seat: SingerDuelSeatEntity?) {
    // Only seatIndex is compared, so a seat with the same index but another user or team is not
    // redrawn; null to null also returns, while null to index 0 proceeds.
    if(_targetSeat?.seatIndex == seat?.seatIndex) return

    _targetSeat = seat

    refreshTargetSeat()
  }

  private fun refreshTargetSeat() {
    _targetSeat?.let {
      // Team 1 and team 2 differ only in border colour and badge drawable; the else branch covers
      // every other value.
      when(it.seatTeam) {
        1 -> {
          singerDuelPlayingHolder_civ_targetSeat?.let {
            ImageLoader.ins().displayImage(_targetSeat?.user?.portrait ?: "", it as ImageView, _avatarOptions)
            it.borderColor = ContextCompat.getColor(it.context, R.color.color_fc95ff)
            it.visibility = View.VISIBLE
          }

          singerDuelPlayingHolder_tv_targetSeatNo?.let {
            it.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
            // seatIndex is zero-based, so index 0 shows "1"; Locale.ENGLISH keeps the digits
            // Western whatever the device locale.
            it.text = String.format(Locale.ENGLISH, "%d", _targetSeat!!.seatIndex + 1)
            it.visibility = View.VISIBLE
          }
        }

        2 -> {
          singerDuelPlayingHolder_civ_targetSeat?.let {
            ImageLoader.ins().displayImage(_targetSeat?.user?.portrait ?: "", it as ImageView, _avatarOptions)
            it.borderColor = ContextCompat.getColor(it.context, R.color.color_87d2f3)
            it.visibility = View.VISIBLE
          }

          singerDuelPlayingHolder_tv_targetSeatNo?.let {
            it.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
            it.text = String.format(Locale.ENGLISH, "%d", _targetSeat!!.seatIndex + 1)
            it.visibility = View.VISIBLE
          }
        }

        else -> {
          singerDuelPlayingHolder_civ_targetSeat?.let {
            ImageLoader.ins().displayImage(_targetSeat?.user?.portrait ?: "", it as ImageView, _avatarOptions)
            // A colour int of 0 is fully transparent, so no border shows for a seat outside both
            // teams.
            it.borderColor = 0
            it.visibility = View.VISIBLE
          }

          singerDuelPlayingHolder_tv_targetSeatNo?.let {
            it.background = null
            it.text = String.format(Locale.ENGLISH, "%d", _targetSeat!!.seatIndex + 1)
            it.visibility = View.VISIBLE
          }
        }
      }
    } ?: run {
      // With no target, the badge is GONE and takes no space, while the avatar is INVISIBLE and
      // keeps its space; its click listener is also cleared.
      singerDuelPlayingHolder_tv_targetSeatNo?.let {
        it.visibility = View.GONE
      }

      singerDuelPlayingHolder_civ_targetSeat?.let {
        it.visibility = View.INVISIBLE
        it.setOnClickListener(null)
      }
    }
  }
}
