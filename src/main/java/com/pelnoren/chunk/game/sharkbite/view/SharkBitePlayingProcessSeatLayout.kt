/*
 * Renders one player seat in the shark-bite game as a custom ViewGroup: an avatar with a nickname
 * and seat-number label stacked below it, plus overlays for speaking, turn countdown, hand-card
 * count, curse, runaway, elimination, danger hint, blacklist and reconnecting state. Every child
 * size is a fraction of a width capped at 60dp; onMeasure computes those sizes and onLayout places
 * the children only when that width changes. bindSeat subscribes a SeatBinder to the seat entity,
 * and its user-change callback drives processUserChanged, which subscribes a UserBinder to the
 * seated member. Both binders forward each entity callback to a private method that changes
 * visibility, text or animations on the children.
 */
package com.pelnoren.chunk.game.sharkbite.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost

/**
 * Measures and positions its inflated children itself rather than through a standard layout, so
 * every child's size and position come from the arithmetic in onMeasure and onLayout.
 */
open class SharkBitePlayingProcessSeatLayout : ViewGroup {
    /**
     * Callback for taps on the avatar; this class invokes it only while a seat is bound, so the
     * argument is the bound seat even though the type allows null.
     */
    interface SeatClickedListener {
        fun onSeatClicked(seat: SharkBiteSeatEntity?)
    }

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * All constructors end here. Inflating with this as root and attachToRoot true returns this
     * layout, so each findViewById finds a child that was just added. The non-null view fields are
     * assigned here, before any binding or measuring uses them.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val v = LayoutInflater.from(context).inflate(R.layout.layout_shark_bite_playing_seat, this, true)
        _speakingView = v.findViewById(R.id.sharkBiteSeatHolder_gwssv_speaking)
        _avatarView = v.findViewById(R.id.sharkBiteSeatHolder_pav_avatar)
        _progressView = v.findViewById(R.id.sharkBiteSeatHolder_scpm_progress)
        _handCardAuthor = v.findViewById(R.id.sharkBiteSeatHolder_v_addCardAuthor)
        _roundStartAnimationView = v.findViewById(R.id.sharkBiteSeatHolder_iv_animation)
        _reconnectingView = v.findViewById(R.id.sharkBiteSeatHolder_tv_reconnecting)
        _inBlacklistView = v.findViewById(R.id.sharkBiteSeatHolder_iv_inBlacklist)
        _cardCountView = v.findViewById(R.id.sharkBiteSeatHolder_tv_cardCount)
        _curseIconView = v.findViewById(R.id.sharkBiteSeatHolder_iv_curse)
        _runawayIconView = v.findViewById(R.id.sharkBiteSeatHolder_iv_runaway)
        _eliminateIconView = v.findViewById(R.id.sharkBiteSeatHolder_iv_eliminate)
        _dangerHintTriangle = v.findViewById(R.id.sharkBiteSeatHolder_iv_dangerHintTriangle)
        _dangerHintMark = v.findViewById(R.id.sharkBiteSeatHolder_iv_dangerHintMark)
        _nicknameView = v.findViewById(R.id.sharkBiteSeatHolder_nv_nickname)
        _seatNoView = v.findViewById(R.id.sharkBiteSeatHolder_tv_seatNo)

        // Loads the typeface from assets on each construction; the card-count badge is the only
        // text given this font.
        _cardCountView.typeface = Typeface.createFromAsset(getContext().assets, "fonts/Kelson Sans Bold.ttf")
        // Only the avatar is clickable; taps elsewhere on the seat reach no listener from this
        // class.
        _avatarView.setOnClickListener(_clickListener)
        // Static images for the overlays are requested once, at construction; whether each one is
        // visible is decided later by the state callbacks.
        SharkBiteConfig.Resources.displayImageResource("shark_bite_curse_small_icon.webp", _curseIconView, false)
        SharkBiteConfig.Resources.displayImageResource("shark_bite_icon_run_away.webp", _runawayIconView, false)
        SharkBiteConfig.Resources.displayImageResource("shark_bite_icn_out.webp", _eliminateIconView, false)

        SharkBiteConfig.Resources.displayViewBackground("shark_bite_card_back.webp", _cardCountView, false)

        SharkBiteConfig.Resources.displayImageResource("shark_bite_red_triangle_min.webp", _dangerHintTriangle, false)
        SharkBiteConfig.Resources.displayImageResource("shark_bite_red_exclamation_mark_min.webp", _dangerHintMark, false)

        SharkBiteConfig.Resources.displayImageResource("shark_bite_round_start_aperture.webp", _roundStartAnimationView, false)

    }

    /**
     * Replaces any previous listener; passing null stops click delivery.
     */
    fun setSeatClickedListener(l: SeatClickedListener?) {
        _listener = l
    }


    /**
     * Multiplies red, green and blue by 0.5 and keeps alpha, so the avatar and pendant are
     * darkened without becoming transparent; created on the first gray request and reused after
     * that.
     */
    private val _brightnessMatrix by lazy {
        ColorMatrixColorFilter(ColorMatrix().apply { setScale(0.5f, 0.5f, 0.5f, 1f) })
    }
    // frame layout 相关
    private var _needLayout = true
    /**
     * Width and height from the last full measure; starting at 0 means the first measure with a
     * non-zero width always measures the children.
     */
    private var _preMeasuredWidth: Int = 0
    private var _preMeasureHeight: Int = 0

    // view
    private val _speakingView: GuessWordSeatSpeakingView
    private val _avatarView: PendantAvatarView
    private val _progressView: SimpleCircleProgressBar
    /**
     * Anchor view returned by provideSeatAuthor; measured at 28/60 by 37/60 of the seat width and
     * centered on the avatar.
     */
    private val _handCardAuthor: View
    private val _roundStartAnimationView: ImageView
    private val _reconnectingView: View
    private val _inBlacklistView: ImageView
    private val _cardCountView: TextView
    private val _curseIconView: ImageView
    private val _runawayIconView: ImageView
    private val _eliminateIconView: ImageView
    private val _dangerHintTriangle: ImageView
    private val _dangerHintMark: ImageView
    private val _nicknameView: NicknameView
    private val _seatNoView: TextView

    // binding
    private var _bindingSeat: SharkBiteSeatEntity? = null
    /**
     * Created on the first bindSeat; one binder instance serves every seat subscription of this
     * layout.
     */
    private val _seatBinder by lazy { SeatBinder(this) }
    /**
     * Holds the subscriptions returned by the current seat's bind calls, so the next bindSeat can
     * unbind each one before switching seats.
     */
    private val _seatBindingSubscriptions by lazy { LinkedBlockingQueue<DataBindingSubscription>() }
    /**
     * Member currently shown; processUserChanged compares against it to skip redundant rebinding.
     */
    private var _bindingUser: VoiceChatRoomMemberEntity? = null
    private val _userBinder by lazy { UserBinder(this) }
    private val _userBindingSubscriptions by lazy { LinkedBlockingQueue<DataBindingSubscription>() }


    // 监听
    private var _listener: SeatClickedListener? = null
    /**
     * Ignores taps while no seat is bound; otherwise passes the bound seat to the listener, if one
     * is set.
     */
    private val _clickListener by lazy {
        View.OnClickListener {
            _bindingSeat?.let { seat -> _listener?.onSeatClicked(seat) }
        }
    }


    /**
     * Non-null only from the start of a curse fade-in until it ends or an uncurse update cancels
     * it; while it is set, a second fade-in cannot start.
     */
    private var _curseFadeInAnimator: ObjectAnimator? = null


    // 开始动画
    private var roundStartAnimatorSet: AnimatorSet? = null

    /**
     * Danger-hint animator built lazily by displayDangerHint and discarded by dismissDangerHint,
     * so each dismiss-then-display cycle builds a fresh one.
     */
    private var _playingDangerAnimator: Animator? = null

    fun provideBindSeat(): SharkBiteSeatEntity? {
        return _bindingSeat
    }

    /**
     * Switches the seat whose state this view mirrors. Subscriptions to the old seat are released
     * first, so its later updates no longer reach this view.
     */
    fun bindSeat(seat: SharkBiteSeatEntity?) {
        // Rebinding the same seat, or passing null when already unbound, does nothing and leaves
        // the existing subscriptions intact.
        if (seat == _bindingSeat) return
        for (s in _seatBindingSubscriptions) {
            s.unbind()
        }
        _seatBindingSubscriptions.clear()
        _bindingSeat = seat
        if (seat != null) {
            // Registers the same binder under each numeric key used here and queues the returned
            // subscriptions so they can all be released together.
            _seatBindingSubscriptions.offer(seat.bind(1, _seatBinder, true))
            _seatBindingSubscriptions.offer(seat.bind(5, _seatBinder, true))
            _seatBindingSubscriptions.offer(seat.bind(3, _seatBinder, true))
            _seatBindingSubscriptions.offer(seat.bind(7, _seatBinder, true))
            _seatBindingSubscriptions.offer(seat.bind(6, _seatBinder, true))
            _seatBindingSubscriptions.offer(seat.bind(8, _seatBinder, true))
            _seatBindingSubscriptions.offer(seat.bind(4, _seatBinder, true))
            _seatBindingSubscriptions.offer(seat.bind(10, _seatBinder, true))
        }
    }

    /**
     * Chooses the seat width, then sizes every child as a fraction of it, with 60 as the reference
     * width. The height is the sum of the avatar, nickname and seat-number heights.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var w = MeasureSpec.getSize(widthMeasureSpec)
        val wm = MeasureSpec.getMode(widthMeasureSpec)
        // An unspecified width gets 75dp, while AT_MOST and EXACTLY are both capped at 60dp, so an
        // exact request above 60dp is given less. For example, if 60dp converts to 180px, an
        // AT_MOST spec of 200px yields w = 180 and one of 150px yields 150.
        w = when (wm) {
            MeasureSpec.UNSPECIFIED -> {
                DipPxConversion.dip2px(context, 75f)
            }
            MeasureSpec.AT_MOST -> {
                w.coerceAtMost(DipPxConversion.dip2px(context, 60f))
            }
            MeasureSpec.EXACTLY -> {
                w.coerceAtMost(DipPxConversion.dip2px(context, 60f))
            }
            else -> {
                DipPxConversion.dip2px(context, 75f)
            }
        }
        // Children are measured only when the width differs from the last full measure. With the
        // same width the cached size is reported and no child is measured, so content changes
        // alone do not change the seat height.
        if (w != _preMeasuredWidth) {
            _needLayout = true
            // Used for dimensions a child decides for itself, such as the avatar and nickname
            // heights.
            val defaultSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            // avatar相关计算
            var cs = MeasureSpec.makeMeasureSpec((w * 80f / 60).roundToInt(), MeasureSpec.EXACTLY)
            // The speaking ring is square at 80/60 of the width, larger than the avatar: at w =
            // 180 it is 240px.
            _speakingView.measure(cs, cs)
            cs = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
            // The avatar's width is exactly the seat width; the avatar sets its own height, which
            // starts the total height.
            _avatarView.measure(cs, defaultSpec) // 高度wrapcontent
            var h = 0 + _avatarView.measuredHeight // 被头像高度决定了，wrap

            // The progress ring is square at 70/60 of the width (210px at w = 180), so it
            // surrounds the avatar and sits inside the speaking ring.
            cs = MeasureSpec.makeMeasureSpec((w * 70f / 60).roundToInt(), MeasureSpec.EXACTLY)
            _progressView.measure(cs, cs)
            cs = MeasureSpec.makeMeasureSpec((w * 28f / 60).roundToInt(), MeasureSpec.EXACTLY)
            var cs1 = MeasureSpec.makeMeasureSpec((w * 37f / 60).roundToInt(), MeasureSpec.EXACTLY)
            _handCardAuthor.measure(cs, cs1)
            // The round-start aperture is square at 90/60 of the width (270px at w = 180), making
            // it the largest overlay.
            cs = MeasureSpec.makeMeasureSpec((w * 90f / 60).roundToInt(), MeasureSpec.EXACTLY)
            _roundStartAnimationView.measure(cs, cs)

            // The reconnecting overlay takes its natural size in both directions.
            _reconnectingView.measure(defaultSpec, defaultSpec)

            cs = MeasureSpec.makeMeasureSpec((w * 18f / 60).roundToInt(), MeasureSpec.EXACTLY)
            _inBlacklistView.measure(cs, cs)

            // The card-count badge is 16/60 wide by 21/60 tall, which is 48 by 63px at w = 180.
            cs = MeasureSpec.makeMeasureSpec((w * 16f / 60).roundToInt(), MeasureSpec.EXACTLY)
            cs1 = MeasureSpec.makeMeasureSpec((w * 21f / 60).roundToInt(), MeasureSpec.EXACTLY)
            _cardCountView.measure(cs, cs1)

            cs = MeasureSpec.makeMeasureSpec((w * 32f / 60).roundToInt(), MeasureSpec.EXACTLY)
            _curseIconView.measure(cs, cs)

            cs = MeasureSpec.makeMeasureSpec((w * 27f / 60).roundToInt(), MeasureSpec.EXACTLY)
            _runawayIconView.measure(cs, cs)

            // The elimination icon is not square: it is 47/60 wide by 30/60 tall.
            cs = MeasureSpec.makeMeasureSpec((w * 47f / 60).roundToInt(), MeasureSpec.EXACTLY)
            cs1 = MeasureSpec.makeMeasureSpec((w * 30f / 60).roundToInt(), MeasureSpec.EXACTLY)
            _eliminateIconView.measure(cs, cs1)

            cs = MeasureSpec.makeMeasureSpec((w * 35f / 60).roundToInt(), MeasureSpec.EXACTLY)
            _dangerHintTriangle.measure(cs, cs)

            // The danger exclamation mark is a narrow 6/60 by 18/60 strip drawn over the 35/60
            // triangle measured just above.
            cs = MeasureSpec.makeMeasureSpec((w * 6f / 60).roundToInt(), MeasureSpec.EXACTLY)
            cs1 = MeasureSpec.makeMeasureSpec((w * 18f / 60).roundToInt(), MeasureSpec.EXACTLY)
            _dangerHintMark.measure(cs, cs1)

            // 名字相关计算
            cs = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
            // The nickname spans the full width and chooses its own height, which is added to the
            // total.
            _nicknameView.measure(cs, defaultSpec) // 高度自己决定
            h += _nicknameView.measuredHeight
            // 座位号相关计算
            cs = MeasureSpec.makeMeasureSpec((w * 15f / 60).roundToInt(), MeasureSpec.EXACTLY)
            // The seat number picks its own width to fit its text but has a fixed height of 15/60
            // of the width; that height is the last part of the total.
            _seatNoView.measure(defaultSpec, cs) // 自己挑个自适应数字宽度
            h += _seatNoView.measuredHeight
            setMeasuredDimension(w, h)
            // Cached so later measures with the same width can reuse the result.
            _preMeasuredWidth = w
            _preMeasureHeight = h
        } else {
            setMeasuredDimension(_preMeasuredWidth, _preMeasureHeight)
        }
    }

    /**
     * Ignores the bounds passed in and places children relative to the avatar at this view's top
     * left. Positions are recomputed only after onMeasure has flagged a new width.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // seatView自己决定布局
        // 头像的位置是顶左
        if (_needLayout) {
            // Cleared first, so the block runs once per width change.
            _needLayout = false

            var cl = 0f
            var ct = 0f
            var cr = 0f
            var cb = 0f

            // The avatar sits at the top left with the nickname directly below it; both are as
            // wide as the seat.
            _avatarView.layout(0, 0, _avatarView.measuredWidth, _avatarView.measuredHeight)
            _nicknameView.layout(0, _avatarView.bottom, _nicknameView.measuredWidth, _avatarView.bottom + _nicknameView.measuredHeight)
            // Avatar center; the seat number is horizontally centered on it.
            cl = _avatarView.left + _avatarView.width / 2f
            ct = _avatarView.top + _avatarView.height / 2f

            // The seat number spans the center plus or minus half its width; for example, center
            // 90 with width 40 gives 70 to 110.
            cr = cl + _seatNoView.measuredWidth.toFloat() / 2
            cl -= _seatNoView.measuredWidth.toFloat() / 2
            // The vertical center just computed is overwritten, because the seat number sits below
            // the nickname rather than at the avatar center.
            ct = _nicknameView.bottom.toFloat()
            cb = ct + _seatNoView.measuredHeight.toFloat()
            _seatNoView.layout(cl.roundToInt(), ct.roundToInt(), cr.roundToInt(), cb.roundToInt())

            // Recomputed because the seat-number step changed cl and ct; every centered overlay
            // below uses this avatar center.
            cl = _avatarView.left + _avatarView.width / 2f
            ct = _avatarView.top + _avatarView.height / 2f
            cr = _speakingView.measuredWidth.toFloat() / 2
            val ch = _speakingView.measuredHeight.toFloat() / 2
            // Overlays larger than the avatar get coordinates outside this view's bounds: at w =
            // 180 with center 90, the 240px speaking ring spans -30 to 210 horizontally.
            _speakingView.layout((cl - cr).roundToInt(), (ct - ch).roundToInt(), (cl + cr).roundToInt(), (ct + ch).roundToInt())

            cr = _progressView.measuredWidth.toFloat() / 2
            val ch1 = _progressView.measuredHeight.toFloat() / 2
            _progressView.layout((cl - cr).roundToInt(), (ct - ch1).roundToInt(), (cl + cr).roundToInt(), (ct + ch1).roundToInt())

            cr = _handCardAuthor.measuredWidth.toFloat() / 2
            val ch2 = _handCardAuthor.measuredHeight.toFloat() / 2
            _handCardAuthor.layout((cl - cr).roundToInt(), (ct - ch2).roundToInt(), (cl + cr).roundToInt(), (ct + ch2).roundToInt())

            cr = _roundStartAnimationView.measuredWidth.toFloat() / 2
            val ch3 = _roundStartAnimationView.measuredHeight.toFloat() / 2
            _roundStartAnimationView.layout((cl - cr).roundToInt(), (ct - ch3).roundToInt(), (cl + cr).roundToInt(), (ct + ch3).roundToInt())


            cr = _reconnectingView.measuredWidth.toFloat() / 2
            val ch4 = _reconnectingView.measuredHeight.toFloat() / 2
            _reconnectingView.layout((cl - cr).roundToInt(), (ct - ch4).roundToInt(), (cl + cr).roundToInt(), (ct + ch4).roundToInt())

            // The blacklist icon sits in the avatar's bottom-right corner, inset by 4/60 of the
            // avatar width. At width 180 the inset is 12px, so the 54px icon spans right - 66 to
            // right - 12.
            cl = (_avatarView.right - (_avatarView.measuredWidth * 4.toFloat() / 60).roundToInt() - _inBlacklistView.measuredWidth).toFloat()
            cr = (_avatarView.right - (_avatarView.measuredWidth * 4.toFloat() / 60).roundToInt()).toFloat()
            ct = (_avatarView.bottom - (_avatarView.measuredWidth * 4.toFloat() / 60).roundToInt() - _inBlacklistView.measuredHeight).toFloat()
            cb = (_avatarView.bottom - (_avatarView.measuredWidth * 4.toFloat() / 60).roundToInt()).toFloat()
            _inBlacklistView.layout(cl.roundToInt(), ct.roundToInt(), cr.roundToInt(), cb.roundToInt())

            // 1航 1列
            cl = (_avatarView.left + (_avatarView.measuredWidth * 4.toFloat() / 60).roundToInt()).toFloat()
            // The card-count badge sits at the avatar's top-left corner at its measured size,
            // inset by 4/60 of the avatar width on both axes.
            cr = cl + _cardCountView.measuredWidth
            ct = (_avatarView.top + (_avatarView.measuredWidth * 4.toFloat() / 60).roundToInt()).toFloat()
            cb = ct + _cardCountView.measuredHeight
            _cardCountView.layout(cl.roundToInt(), ct.roundToInt(), cr.roundToInt(), cb.roundToInt())

            // The curse icon overhangs the avatar's top right: its right edge is 6/60 of the
            // avatar width past the avatar and its top is 10/60 above it. At width 180 that is
            // 18px to the right and 30px up.
            cr = (_avatarView.right + (_avatarView.measuredWidth * 6.toFloat() / 60).roundToInt()).toFloat()
            cl = cr - _curseIconView.measuredWidth
            ct = (_avatarView.top - (_avatarView.measuredWidth * 10.toFloat() / 60).roundToInt()).toFloat()
            cb = ct + _curseIconView.measuredHeight
            _curseIconView.layout(cl.roundToInt(), ct.roundToInt(), cr.roundToInt(), cb.roundToInt())

            // Recomputes the avatar center because the corner placements above overwrote cl and
            // ct.
            cl = _avatarView.left + _avatarView.width / 2f
            ct = _avatarView.top + _avatarView.height / 2f

            cr = _runawayIconView.measuredWidth.toFloat() / 2
            val ch5 = _runawayIconView.measuredHeight.toFloat() / 2
            // The runaway, elimination and both danger-hint views are all centered on the avatar,
            // so the mark is drawn at the triangle's center.
            _runawayIconView.layout((cl - cr).roundToInt(), (ct - ch5).roundToInt(), (cl + cr).roundToInt(), (ct + ch5).roundToInt())

            cr = _eliminateIconView.measuredWidth.toFloat() / 2
            val ch6 = _eliminateIconView.measuredHeight.toFloat() / 2
            _eliminateIconView.layout((cl - cr).roundToInt(), (ct - ch6).roundToInt(), (cl + cr).roundToInt(), (ct + ch6).roundToInt())

            cr = _dangerHintTriangle.measuredWidth.toFloat() / 2
            val ch7 = _dangerHintTriangle.measuredHeight.toFloat() / 2
            _dangerHintTriangle.layout((cl - cr).roundToInt(), (ct - ch7).roundToInt(), (cl + cr).roundToInt(), (ct + ch7).roundToInt())

            cr = _dangerHintMark.measuredWidth.toFloat() / 2
            val ch8 = _dangerHintMark.measuredHeight.toFloat() / 2
            _dangerHintMark.layout((cl - cr).roundToInt(), (ct - ch8).roundToInt(), (cl + cr).roundToInt(), (ct + ch8).roundToInt())
        }
    }

    /**
     * Shows how many cards the seat currently holds, as reported by the hand sync callback.
     */
    private fun processHandCardsCountChanged(count: Int) {
        _cardCountView.text = count.toString()
    }

    /**
     * A cursed update plays a one-time 200ms pop-in of the curse icon, scaling it from 2 to 1
     * while it fades in. An uncursed update cuts any running pop-in short and hides the icon.
     */
    private fun processCurseStateUpdated(isCursed: Boolean) {
        if (isCursed) {
            // A pop-in that is already running is left alone, so repeated cursed updates do not
            // restart it; once it ends, the next cursed update plays it again.
            if (_curseFadeInAnimator == null) {
                _curseFadeInAnimator = ObjectAnimator.ofPropertyValuesHolder(_curseIconView,
                        PropertyValuesHolder.ofFloat("scaleX", 2f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 2f, 1f),
                        PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
                        .apply {
                            duration = 200L
                            interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
                            addListener(object : AnimatorListenerAdapter() {
                                // Visibility is set when the animation starts, so the icon appears
                                // at alpha 0 instead of at full opacity before the fade.
                                override fun onAnimationStart(animation: Animator) {
                                    _curseIconView.visibility = View.VISIBLE
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    // Clears the field only if it still refers to this animation,
                                    // so a newer animator stored in the meantime is not discarded.
                                    if (_curseFadeInAnimator == animation) {
                                        _curseFadeInAnimator = null
                                        animation.removeAllListeners()
                                    }
                                }
                            })
                        }
                _curseFadeInAnimator?.start()
            }

        } else {
            // Listeners are removed before end() so the end callback does not run. end() jumps to
            // the final values, and the icon is then hidden explicitly.
            val fadeInAnimation = _curseFadeInAnimator
            _curseFadeInAnimator = null
            if (fadeInAnimation != null) {
                fadeInAnimation.removeAllListeners()
                fadeInAnimation.end()
            }
            _curseIconView.visibility = View.INVISIBLE
        }
    }

    /**
     * The binder's (process, max) order is swapped into the progress view's (max, progress) order.
     */
    private fun processPlayingCountdownUpdated(process: Long, max: Long) {
        _progressView.setMaxAndProgress(max, process)
    }

    private fun processPlayingStateUpdated(isPlaying: Boolean) {
        if (isPlaying) {
            // Resets the ring to 0 of 0 before showing it, so the previous turn's countdown is not
            // displayed.
            _progressView.setMaxAndProgress(0, 0)
            _progressView.visibility = View.VISIBLE
        } else {
            _progressView.visibility = View.INVISIBLE
        }

    }

    /**
     * A true update replays the round-start animation; false only sets the aperture's alpha to 0
     * so it is no longer visible.
     */
    private fun processRoundStartUpdated(roundStart: Boolean) {
        if (roundStart) playRoundStartAnim()
        else {
            _roundStartAnimationView.alpha = 0f
        }
    }

    /**
     * Updates the runaway and elimination icons and the avatar dimming from the seat's user state;
     * only the values 1 and 2 get a dedicated icon.
     */
    private fun processSeatUserStateChanged(@SharkBiteSeatEntity.SeatUserState seatUserState: Int, isUserLeaved: Boolean) {
        // States 1 and 2 pass 1 to updateOfflineStatus, which hides the reconnecting overlay and
        // restores full avatar alpha.
        if (seatUserState == 1
                || seatUserState == 2) {
            updateOfflineStatus(1)
        }
        // Dimming is based on the seat's obsoleted, escaped and downloading flags, not on
        // seatUserState itself.
        refreshAvatarAndPendantAlpha()
        when (seatUserState) {
            1 -> {
                _runawayIconView.visibility = View.VISIBLE
                _eliminateIconView.visibility = View.INVISIBLE
                // State 1 also removes the microphone icon from the seat-number label.
                clearMicrophoneStatus()
            }
            2 -> {
                _runawayIconView.visibility = View.INVISIBLE
                _eliminateIconView.visibility = View.VISIBLE
                // In state 2 the microphone icon is removed only when the user has left.
                if (isUserLeaved) clearMicrophoneStatus()
            }
            else -> {
                _runawayIconView.visibility = View.INVISIBLE
                _eliminateIconView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Maps the seat's shark-tooth flag onto showing or hiding the danger hint.
     */
    private fun processPlaySharkToothAnimationChanged(showSharkToothAnimation: Boolean) {
        if (showSharkToothAnimation) {
            displayDangerHint()
        } else {
            dismissDangerHint()
        }
    }

    private fun displayDangerHint() {
        // Reuses the stored animator or builds one from the config for the mark and triangle, then
        // stores it for later calls.
        val dangerHintAnimator = _playingDangerAnimator
                ?: SharkBiteConfig.Animation.Others.buildOtherDangerAnimation(_dangerHintMark, _dangerHintTriangle).also { _playingDangerAnimator = it }
        // A running animator is not restarted, so repeated show updates keep one uninterrupted
        // animation.
        if (!dangerHintAnimator.isRunning) {
            _dangerHintMark.visibility = View.VISIBLE
            _dangerHintTriangle.visibility = View.VISIBLE
            dangerHintAnimator.start()
        }
    }

    /**
     * Ends the animator and drops it, then hides both views wherever the animation left them.
     */
    private fun dismissDangerHint() {
        _playingDangerAnimator?.end()
        _playingDangerAnimator = null
        _dangerHintMark.visibility = View.INVISIBLE
        _dangerHintTriangle.visibility = View.INVISIBLE
    }


    /**
     * Builds the round-start set once and restarts it on every call. The aperture grows from half
     * size while its alpha rises and falls, and the avatar and progress ring pulse to 1.2 and
     * back, all started together.
     */
    private fun playRoundStartAnim() {
        if (roundStartAnimatorSet == null) {
            roundStartAnimatorSet = AnimatorSet()
            // 图片背景缩放动画
            val apertureScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(_roundStartAnimationView,
                    PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f))
                    .apply {
                        duration = 250L
                        interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
                    }

            // Alpha goes from 0 to 1 and back to 0 over 500ms, so the aperture is invisible again
            // once the animation finishes.
            val apertureAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(_roundStartAnimationView,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0f))
                    .apply {
                        duration = 500L
                        interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
                    }

            // 头像动画
            val avatarScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(_avatarView,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f))
                    .apply {
                        duration = 500L
                        interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
                    }
            // 进度动画
            val progressScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(_progressView,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f))
                    .apply {
                        duration = 500L
                        interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
                    }
            roundStartAnimatorSet?.playTogether(apertureScaleAnimator, apertureAlphaAnimator, avatarScaleAnimator, progressScaleAnimator)
        }
        roundStartAnimatorSet?.start()
    }

    // 获取作者view
    fun provideSeatAuthor(): View {
        return _handCardAuthor
    }

    /**
     * Returns the measured avatar size, which is 0 by 0 until this view has been measured.
     */
    fun provideAvatarSize(): IntArray {
        return intArrayOf(_avatarView.measuredWidth, _avatarView.measuredHeight)
    }

    /**
     * Returns the avatar's top-left corner in window coordinates.
     */
    fun provideAvatarLocation(): IntArray {
        val result = IntArray(2)
        _avatarView.getLocationInWindow(result)
        return result
    }

    /**
     * 座位上的用户数据变化了时刷新
     */
    fun processUserChanged(preUser: VoiceChatRoomMemberEntity?, curUser: VoiceChatRoomMemberEntity?) {
        // The same non-null member is not rebound; a null member always runs the reset below, even
        // if the seat was already empty.
        if (curUser == _bindingUser && curUser != null) return
        for (s in _userBindingSubscriptions) {
            s.unbind()
        }
        _userBindingSubscriptions.clear()
        _bindingUser = curUser
        // With nobody seated, this clears the avatar, nickname, pendant, blacklist mark, owner
        // label and speaking state directly, because no binder will report them.
        if (curUser == null) {
            updateBaseInformation(null)
            updatePendant(null)
            updateOfflineStatus(1)
            updateInBlacklistStatus(false)
            updateOwnerStatus(false, false)
            updateSpeakingStatus(false)
        } else {
            // Registers the user binder under each numeric key used here and keeps the
            // subscriptions so they can be released on the next user change.
            _userBindingSubscriptions.offer(curUser.bind(1, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(2, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(4, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(5, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(7, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(8, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(9, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(11, _userBinder, true))

        }
    }

    /**
     * Null resets the seat to its empty look: no avatar or nickname, a plain seat-number label
     * without a microphone icon, no reconnecting overlay and a hidden speaking ring.
     */
    private fun updateBaseInformation(user: VoiceChatRoomMemberEntity?) {
        if (user == null) {
            _avatarView.clearAvatarAndPendant()
            _nicknameView.visibility = View.GONE
            _seatNoView.text = provideSeatNoDisplayText(isOwner = false, isAdmin = false)
            clearMicrophoneStatus()
            _seatNoView.setBackgroundResource(provideSeatNoDisplayBgRes(isOwner = false, isAdmin = false))
            showOrHideReconnectingView(show = false)
            _speakingView.visibility = View.INVISIBLE
        } else {
            // Shows the portrait and nickname and makes the speaking ring visible; the member is
            // passed to the nickname view as its base user type.
            _avatarView.displayAvatar(user.portrait)
            _nicknameView.visibility = View.VISIBLE
            _nicknameView.setNickname(user as BaseUserEntity)
            _speakingView.visibility = View.VISIBLE
        }
    }

    private fun updatePendant(pendantUrl: String?) {
        _avatarView.displayPendant(pendantUrl)
    }


    /**
     * @see [GuessWordMemberState]
     */
    private fun updateOfflineStatus(@GuessWordMemberState state: Int) {
        // Value 1 hides the reconnecting overlay. Value 2 also clears the seat to its empty look.
        // Any other value shows the overlay and makes the avatar half transparent.
        when (state) {
            1 -> showOrHideReconnectingView(show = false)
            2 -> {
                updateBaseInformation(null)
                showOrHideReconnectingView(show = false)
            }
            else -> showOrHideReconnectingView(show = true)
        }
    }

    /**
     * Owner takes precedence over admin for both the label text and its background.
     */
    private fun updateOwnerStatus(isOwner: Boolean, isAdmin: Boolean) {
        _seatNoView.text = provideSeatNoDisplayText(isOwner, isAdmin = isAdmin)
        _seatNoView.setBackgroundResource(provideSeatNoDisplayBgRes(isOwner, isAdmin = isAdmin))
    }

    private fun updateInBlacklistStatus(isInBlacklist: Boolean) {
        _inBlacklistView.visibility = if (isInBlacklist) View.VISIBLE else View.GONE
    }

    private fun updateSpeakingStatus(isSpeaking: Boolean) {
        _speakingView.setIsSpeaking(isSpeaking)
    }

    /**
     * A forbidden or closed microphone shows the off icon at half alpha (255 / 2 = 127); otherwise
     * the on icon is shown at full alpha. The icon is 12dp square.
     */
    private fun updateMicrophoneStatus(isForbidden: Boolean, isClosed: Boolean) {
        var drawable: Drawable? = ContextCompat.getDrawable(_seatNoView.context,
                if (isForbidden || isClosed) R.drawable.public_icn_micoff_white_36 else R.drawable.public_icn_micon_white_36)
        if (drawable != null) {
            drawable.setBounds(0, 0, DipPxConversion.dip2px(12f), DipPxConversion.dip2px(12f))
            // Mutating before setting alpha keeps the alpha change from reaching other users of
            // the same drawable resource.
            drawable.mutate()
            drawable.alpha = if (isForbidden || isClosed) (255 / 2) else 255
        }
        // The icon goes to the right of the seat-number text; a null drawable clears it.
        _seatNoView.setCompoundDrawables(null, null, drawable, null)
    }

    private fun clearMicrophoneStatus() {
        _seatNoView.setCompoundDrawables(null, null, null, null)
    }

    /**
     * The overlay dims the avatar through view alpha, separately from the color-filter darkening
     * used for seat states.
     */
    private fun showOrHideReconnectingView(show: Boolean) {
        if (show) {
            _reconnectingView.visibility = View.VISIBLE
            _avatarView.alpha = 0.5f
        } else {
            _reconnectingView.visibility = View.GONE
            _avatarView.alpha = 1f
        }
    }

    /**
     * Shows the owner label, then the admin label, otherwise the one-based seat index (seatIndex 0
     * shows 1). The text is empty when no seat is bound.
     */
    private fun provideSeatNoDisplayText(isOwner: Boolean, isAdmin: Boolean): CharSequence? {
        return if (isOwner) {
            context?.getString(R.string.guess_word_room_owner)
        } else if (isAdmin) {
            context?.getString(R.string.room_chat_admin)
        } else {
            _bindingSeat?.let {
                (it.seatIndex + 1).toString()
            } ?: ""
        }
    }

    /**
     * 根据状态刷新头像明暗度
     */
    private fun refreshAvatarAndPendantAlpha() {
        // Gray when the bound seat is obsoleted, escaped or downloading; normal when none of those
        // flags is set or no seat is bound.
        refreshAvatarAndPendantAlphaImp(_bindingSeat?.let { it.isObsoleted || it.isEscaped || it.isDownloading } ?: false)
    }

    private fun refreshAvatarAndPendantAlphaImp(showGray: Boolean) {
        if (showGray) _avatarView.setAvatarAndPendantColorFilter(_brightnessMatrix)
        else _avatarView.setAvatarAndPendantColorFilter(null)
    }

    /**
     * Returns a provider for the inner avatar only when a seat is bound and its index matches;
     * otherwise returns null.
     */
    fun provideSeatAvatarLocationProvider(seatIndex: Int): ViewLocationProvider? {
        return _bindingSeat?.let {
            if (seatIndex == it.seatIndex) ViewLocationProvider(_avatarView.getAvatarView()) else null
        }
    }

    /**
     * True forces gray. False does not simply clear it but falls back to the seat's own flags, so
     * a seat that should stay dark remains dark.
     */
    fun setSeatAvatarGray(showGray: Boolean) {
        if (showGray) refreshAvatarAndPendantAlphaImp(true)
        else refreshAvatarAndPendantAlpha()
    }

    private fun provideSeatNoDisplayBgRes(isOwner: Boolean, isAdmin: Boolean): Int {
        return when {
            isOwner -> R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp
            isAdmin -> R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp
            else -> R.drawable.shape_solid_white_10_stroke_none_radius_9dp
        }
    }


    /**
     * Receives the seat entity's callbacks and forwards each one to this layout's matching process
     * method.
     */
    class SeatBinder(layout: SharkBitePlayingProcessSeatLayout)
        : SharkBiteSeatEntity.Binder.UserBinder,
            SharkBiteSeatEntity.Binder.HandCardsStatusBinder, SharkBiteSeatEntity.Binder.CurseStateBinder,
            SharkBiteSeatEntity.Binder.RoundStartBinder, SharkBiteSeatEntity.Binder.PlayingStateBinder,
            SharkBiteSeatEntity.Binder.PlayingCountDownBinder, SharkBiteSeatEntity.Binder.SeatUserStateBinder,
            SharkBiteSeatEntity.Binder.SharkToothAnimationBinder {
        /**
         * A weak reference, so the binder handed to the seat does not by itself keep the layout
         * reachable; once the layout is collected, every callback does nothing.
         */
        private val _layoutRef = WeakReference<SharkBitePlayingProcessSeatLayout>(layout)

        /**
         * A change of the seat's occupant rebinds the member subscriptions through
         * processUserChanged, which does not use preUser.
         */
        override fun onUserChanged(preUser: VoiceChatRoomMemberEntity?, curUser: VoiceChatRoomMemberEntity?) {
            _layoutRef.get()?.processUserChanged(preUser, curUser)
        }

        /**
         * Only the number of cards is shown, not which cards they are.
         */
        override fun onHandCardsSynced(seat: SharkBiteSeatEntity, curCards: Array<SharkBiteCard>) {
            _layoutRef.get()?.processHandCardsCountChanged(curCards.size)
        }

        override fun onCurseStateUpdated(isCursed: Boolean) {
            _layoutRef.get()?.processCurseStateUpdated(isCursed)
        }

        override fun onRoundStart(isRoundStart: Boolean) {
            _layoutRef.get()?.processRoundStartUpdated(isRoundStart)
        }

        override fun onPlayingStateChanged(seat: SharkBiteSeatEntity, isPlaying: Boolean) {
            _layoutRef.get()?.processPlayingStateUpdated(isPlaying)
        }

        override fun onPlayingCountdownUpdated(process: Long, max: Long) {
            _layoutRef.get()?.processPlayingCountdownUpdated(process, max)
        }

        override fun onSeatUserStateUpdated(seatUserState: Int, isUserLeaved: Boolean) {
            _layoutRef.get()?.processSeatUserStateChanged(seatUserState, isUserLeaved)
        }

        override fun onPlaySharkToothAnimationUpdated(showSharkToothAnimation: Boolean) {
            _layoutRef.get()?.processPlaySharkToothAnimationChanged(showSharkToothAnimation)
        }
    }

    /**
     * Receives the seated member's callbacks and forwards each one to this layout's update
     * methods. Parameters those methods do not need, such as user IDs, isActor, isPrepared and
     * isTeamVoice, are dropped.
     */
    class UserBinder(holder: SharkBitePlayingProcessSeatLayout)
        : VoiceChatRoomMemberEntity.VoiceChatRoomMemberBaseInformationBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberPendantBinder,
            VoiceChatRoomMemberEntity.VoiceChatRoomMemberStateBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberOwnerStateBinder
            , VoiceChatRoomMemberEntity.VoiceChatRoomMemberSpeakingStateBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberBlacklistStateBinder,
            VoiceChatRoomMemberEntity.VoiceChatRoomMemberMicrophoneStatusBinder
            , VoiceChatRoomMemberEntity.VoiceChatRoomMemberAdminStateBinder {

        // A weak reference with the same effect as in SeatBinder.
        private val _layoutRef = WeakReference<SharkBitePlayingProcessSeatLayout>(holder)

        override fun onBaseInformationUpdated(user: VoiceChatRoomMemberEntity?) {
            _layoutRef.get()?.updateBaseInformation(user)
        }

        override fun onPendantUpdated(pendantUrl: String?) {
            _layoutRef.get()?.updatePendant(pendantUrl)
        }

        override fun onMemberStateUpdated(state: Int, isActor: Boolean) {
            _layoutRef.get()?.updateOfflineStatus(state)
        }

        // The owner and admin callbacks both end in updateOwnerStatus, so whichever arrives last
        // sets the label.
        override fun onOwnerStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
            _layoutRef.get()?.updateOwnerStatus(isOwner, isAdmin)
        }

        override fun onSpeakingStateUpdated(isSpeaking: Boolean) {
            _layoutRef.get()?.updateSpeakingStatus(isSpeaking)
        }

        override fun onBlacklistStateUpdated(userId: Int, isInBlacklist: Boolean) {
            _layoutRef.get()?.updateInBlacklistStatus(isInBlacklist)
        }

        override fun onMicrophoneStatusUpdated(userId: Int, isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
            _layoutRef.get()?.updateMicrophoneStatus(isForbidden, isClosed)
        }

        override fun onAdminStateUpdated(isOwner: Boolean, isAdmin: Boolean) {
            _layoutRef.get()?.updateOwnerStatus(isOwner, isAdmin)
        }
    }

}
