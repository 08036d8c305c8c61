/*
 * Shows one seat during the shuffling phase of a singer-duel game: an avatar, a 1-based seat
 * number tinted by team, and either a looping waiting animation or an allowed or disallowed
 * shuffle text. The view is inflated once in the constructor, and attach and detach move it into
 * or out of a container that is held only weakly. bindSeat paints the seat's fixed fields and
 * subscribes the shared Binder, which passes shuffle status callbacks on to
 * processShuffleStateChanged. Each rebind unbinds the earlier subscription, so the holder follows
 * one seat at a time.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.shuffling

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class SingerDuelShufflingSeatHolder(inflater: LayoutInflater, container: ViewGroup) {

    /**
     * Built lazily from the default head drawable on the first bindSeat, then reused for every
     * avatar load.
     */
    private val _avatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }

    private var _listener: VoiceChatRoomGameHolderListener? = null
    private var _subscription: DataBindingSubscription? = null
    /**
     * Last seat passed to bindSeat, kept so bindSeat can skip a repeat call; null means no seat is
     * bound.
     */
    private var _bindingSeat: SingerDuelSeatEntity? = null

    /**
     * Weak, so the holder does not keep the container reachable; once it is cleared, attach only
     * removes the root from its old parent.
     */
    private val _containerRef = WeakReference<ViewGroup>(container)

    /**
     * Inflated with attachToRoot false, so the root has no parent until attach adds it.
     */
    private val _root: View = inflater.inflate(R.layout.holder_singer_duel_shuffling_seat, container, false)
    /**
     * One Binder serves every subscription this holder makes; it points back at the holder only
     * weakly.
     */
    private val _binder by lazy { Binder(this) }
    private val singerDuelShufflingSeatHolder_iv_avatar: CircleImageView = _root.findViewById(R.id.singerDuelShufflingSeatHolder_iv_avatar)
    private val singerDuelShufflingSeatHolder_lav_state: LottieAnimationView = _root.findViewById(R.id.singerDuelShufflingSeatHolder_lav_state)
    private val singerDuelShufflingSeatHolder_tv_seatNo: TextView = _root.findViewById(R.id.singerDuelShufflingSeatHolder_tv_seatNo)
    private val singerDuelShufflingSeatHolder_tv_shufflingState: TextView = _root.findViewById(R.id.singerDuelShufflingSeatHolder_tv_shufflingState)

    /**
     * Does nothing when the root already sits in the container, so repeated calls never add it
     * twice; any other parent is removed first, because addView rejects a child that already has a
     * parent.
     */
    fun attach() {
        val currentParent = _containerRef.get()
        val parent = _root.parent
        if (parent != currentParent) {
            if (parent is ViewGroup) {
                parent.removeView(_root)
            }
            currentParent?.addView(_root)
        }
    }

    /**
     * Does nothing when the root has no parent; the seat subscription stays bound.
     */
    fun detach() {
        val parent = _root.parent
        if (parent is ViewGroup) {
            parent.removeView(_root)
        }
    }

    fun setListener(listener: VoiceChatRoomGameHolderListener?) {
        _listener = listener
    }

    fun bindSeat(seat: SingerDuelSeatEntity?) {
        // Compares with the entity's equals, so binding the same seat again keeps its subscription
        // and views as they are; null followed by null also returns here.
        if (_bindingSeat == seat) return

        _bindingSeat = seat
        // The earlier seat's binding is dropped, so only the bound seat updates this view.
        _subscription?.unbind()
        _subscription = null
        // Only the texts and the avatar are reset here; the border color, the seat number
        // background and the animation state stay as the previous seat left them.
        if (seat == null) {
            ImageLoader.ins().displayImage("", singerDuelShufflingSeatHolder_iv_avatar, _avatarOptions)
            singerDuelShufflingSeatHolder_tv_seatNo.text = ""
            singerDuelShufflingSeatHolder_tv_shufflingState.text = ""
        } else {
            ImageLoader.ins().displayImage(seat.user?.portrait ?: "", singerDuelShufflingSeatHolder_iv_avatar, _avatarOptions)
            // seatIndex is zero-based, so index 0 shows "1".
            singerDuelShufflingSeatHolder_tv_seatNo.text = (seat.seatIndex + 1).toString()
            // Teams 1 and 2 each get their own border color and oval background; any other value
            // clears both, so a seat that leaves a team loses its old tint.
            when (seat.seatTeam) {
                1 -> {
                    singerDuelShufflingSeatHolder_iv_avatar.borderColor = ContextCompat.getColor(singerDuelShufflingSeatHolder_iv_avatar.context, R.color.color_fc95ff)
                    singerDuelShufflingSeatHolder_tv_seatNo.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
                }
                2 -> {
                    singerDuelShufflingSeatHolder_iv_avatar.borderColor = ContextCompat.getColor(singerDuelShufflingSeatHolder_iv_avatar.context, R.color.color_87d2f3)
                    singerDuelShufflingSeatHolder_tv_seatNo.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
                }
                else -> {
                    singerDuelShufflingSeatHolder_iv_avatar.borderColor = 0
                    singerDuelShufflingSeatHolder_tv_seatNo.background = null
                }
            }

            // 5: bind level for shuffle status updates
            _subscription = seat.bind(5, _binder, true)
        }
    }

    /**
     * Status 0 starts the looping dots and empties the text; 1 hides the animation and shows the
     * allowed text; 2 and 3 show the disallowed text; any other value changes nothing.
     */
    private fun processShuffleStateChanged(@SingerDuelConfig.ShuffleStatus shuffleStatus: Int) {
        when (shuffleStatus) {
            0 -> {
                // 显示Loading
                val lottieKey = "singerduel_waiting_dots"
                SingerDuelConfig.Resources.displayLottieResource(lottieKey, singerDuelShufflingSeatHolder_lav_state)
                // INFINITE keeps the dots looping until a later status of 1, 2 or 3 cancels them.
                singerDuelShufflingSeatHolder_lav_state.repeatCount = ValueAnimator.INFINITE
                singerDuelShufflingSeatHolder_lav_state.playAnimation()
                singerDuelShufflingSeatHolder_lav_state.visibility = View.VISIBLE

                singerDuelShufflingSeatHolder_tv_shufflingState.text = ""
            }
            1 -> {
                // Cancelling and clearing the composition stops the loop and drops the loaded
                // animation; as? skips the clear if the drawable is not a LottieDrawable.
                singerDuelShufflingSeatHolder_lav_state.cancelAnimation()
                (singerDuelShufflingSeatHolder_lav_state.drawable as? LottieDrawable)?.clearComposition()
                singerDuelShufflingSeatHolder_lav_state.visibility = View.GONE

                singerDuelShufflingSeatHolder_tv_shufflingState.setText(R.string.singer_duel_shuffle_state_allowed)
            }
            2, 3 -> {
                singerDuelShufflingSeatHolder_lav_state.cancelAnimation()
                (singerDuelShufflingSeatHolder_lav_state.drawable as? LottieDrawable)?.clearComposition()
                singerDuelShufflingSeatHolder_lav_state.visibility = View.GONE

                singerDuelShufflingSeatHolder_tv_shufflingState.setText(R.string.singer_duel_shuffle_state_disallowed)
            }
        }
    }

    /**
     * Holds the holder weakly, so a subscription left on a seat does not keep the holder and its
     * views reachable; after collection, callbacks are dropped. The seat argument is ignored,
     * because bindSeat unbinds every earlier subscription before it makes a new one.
     */
    private class Binder(holder: SingerDuelShufflingSeatHolder)
        : SingerDuelSeatEntity.SingerDuelSeatBinder.ShuffleStatusBinder {
        private val _holderRef = WeakReference<SingerDuelShufflingSeatHolder>(holder)
        override fun onShuffleStateChanged(seat: SingerDuelSeatEntity, @SingerDuelConfig.ShuffleStatus shuffleStatus: Int) {
            _holderRef.get()?.processShuffleStateChanged(shuffleStatus)
        }
    }

}
