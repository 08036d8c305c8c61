/*
 * Drives one user's seat in the duet room, all through optional views: nickname, avatar,
 * microphone and speaking indicators, the reconnecting label, emote playback, the follow button
 * and the explosion light effect. bind subscribes one shared binder to five fields of the user
 * entity and queues the returned subscriptions. Rebinding to a different user therefore first
 * unbinds every old subscription. Avatar and follow-button clicks are forwarded to the Listener
 * with the currently bound user. The pulsing light animator is started or stopped by
 * updateExplodeLightAnimator whenever the light's visibility or on/off state changes, and it is
 * also ended when the exploded light view detaches from its window.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.user

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewStub
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.interpolator.ExplodeLightView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.model.emotes.EmoteLoader
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGAImageView

import java.util.concurrent.LinkedBlockingQueue

/**
 * _isRed chooses the variant passed to ExplodeLightView.on. Every view is nullable and each use is
 * null-guarded, so a seat layout may omit any of them.
 */
internal class FlashDuetRoomUserHolder(private val _isRed: Boolean,
                                       private val _nicknameView: NicknameView?,
                                       private val _avatarView: ImageView?,
                                       private val _audioStreamReconnectingView: TextView?,
                                       private val _emoteVS: ViewStub?,
                                       private val _microphoneDisabledView: ImageView?,
                                       private val _speakingStatusView: GuessWordSeatSpeakingView?,
                                       private val _explosionLightView: ImageView?,
                                       private val _explodedLightView: ExplodeLightView?,
                                       private val _followButtonView: View?,
                                       private val _userHolderListener: Listener?) {

    interface Listener {

        fun onUserAvatarClicked(user: BaseUserEntity)

        fun onFollowUserClicked(user: BaseUserEntity)
    }


    private val _avatarDisplayOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    private val _emoteLoader: EmoteLoader by lazy { EmoteLoader() }
    /**
     * One binder instance, built with this holder, is shared by all five subscriptions created in
     * bind.
     */
    private val _binder: UserDataChangeBinder by lazy { UserDataChangeBinder(this) }
    /**
     * Holds the live subscriptions for the bound user; unsubscribeAll drains it.
     */
    private val _dataBindingSubscriptions: LinkedBlockingQueue<DataBindingSubscription> by lazy { LinkedBlockingQueue<DataBindingSubscription>() }

    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {

                // Clicks are ignored before any user is bound, and after bind(null).
                val entity = _bindingUser
                        ?: return

                when (v) {

                    _avatarView -> _userHolderListener?.onUserAvatarClicked(entity)
                    _followButtonView -> _userHolderListener?.onFollowUserClicked(entity)
                }

            }
        }
    }

    init {

        // The follow button gets a gradient background built from 15dp converted to pixels.
        _followButtonView?.background = FlashDuetRoomConfig.LayoutConfig.generateButtonGradientBg(DipPxConversion.dip2px(15f).toFloat())
        _followButtonView?.setOnClickListener(_clickListener)


        _avatarView?.setOnClickListener(_clickListener)

        _explodedLightView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {

            }

            // Stops the infinite pulse when the light view leaves the window. Update listeners are
            // removed first so that end() does not push one last alpha value into the detached
            // view.
            override fun onViewDetachedFromWindow(v: View) {
                _explodeLightAnimator?.let {
                    it.removeAllUpdateListeners()
                    it.end()
                }
                _explodeLightAnimator = null
            }
        })
    }

    private var _bindingUser: FlashDuetRoomUserEntity? = null

    private var _emoteView: SVGAImageView? = null

    fun bind(user: FlashDuetRoomUserEntity?) {
        // Compares with equals, so binding an equal user again keeps the existing subscriptions
        // and does nothing.
        if (_bindingUser != user) {
            unsubscribeAll()

            _bindingUser = user

            if (user != null) {

                // Each returned subscription is queued so that the next rebind can undo it.
                _dataBindingSubscriptions.offer(user.bind(1, _binder, true))
                _dataBindingSubscriptions.offer(user.bind(2, _binder, true))
                _dataBindingSubscriptions.offer(user.bind(3, _binder, true))
                _dataBindingSubscriptions.offer(user.bind(4, _binder, true))
                _dataBindingSubscriptions.offer(user.bind(5, _binder, true))

                val imManager = IMManagerParty.instance().extChat

                // The follow button is hidden for the local user, for existing friends and for
                // blacklisted users, and shown for everyone else.
                if (BaseUserConfig.ins().getUserIdInt() == user.getUserId() || imManager.hasFriend(user.getUserId()) || imManager.isInBlacklist(user.getUserId()))
                    _followButtonView?.visibility = View.GONE
                else
                    _followButtonView?.visibility = View.VISIBLE

            } else {
                // Resets the seat with no user. The base update first sets the microphone-disabled
                // icon INVISIBLE, then the microphone call treats the mic as enabled and sets it
                // GONE. The speaking indicator ends up off, because false && true is false.
                processBaseInformationUpdated(null)
                processMicrophoneStatusUpdated(true, false)
                processSpeakingStatusUpdated(false, true)

                _followButtonView?.visibility = View.GONE
            }


        }
    }

    /**
     * Acts only when userId matches the bound user. Disabling uses INVISIBLE, which keeps the
     * layout space, unlike the GONE used in bind.
     */
    fun setFollowButtonEnabled(userId: Int, enabled: Boolean) {
        val entity = _bindingUser
        if (entity?.getUserId() == userId) {
            _followButtonView?.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
        }
    }

    fun playEmote(message: VoiceRoomChatEmoteMessage, callBack: EmoteLoader.IEmoteLoadListener) {

        // The emote needs the nickname view's context; without a nickname view no emote is played.
        val context = _nicknameView?.context ?: return

        // The ViewStub is inflated only on the first emote and the view is reused afterwards. If
        // the stub is missing or the inflated view is not an SVGAImageView, _emoteView stays null.
        if (_emoteView == null)
            _emoteView = (_emoteVS?.inflate() as? SVGAImageView)

        _emoteLoader.display(context, _emoteView, message, callBack)
    }

    private var _explodeLightAnimator: ValueAnimator? = null

    internal fun processBaseInformationUpdated(user: BaseUserEntity?) {
        _nicknameView?.setNickname(user)

        _avatarView?.let { ImageLoader.ins().displayImage(user?.portrait, it, _avatarDisplayOptions) }
        // Any user makes the microphone-disabled icon VISIBLE here and no user makes it INVISIBLE;
        // processMicrophoneStatusUpdated can later override this.
        _microphoneDisabledView?.visibility = if (user == null) View.INVISIBLE else View.VISIBLE
    }

    internal fun processSpeakingStatusUpdated(isSpeaking: Boolean, isMicrophoneEnabled: Boolean) {
        // The indicator shows speaking only when both flags are true. For example, speaking with
        // the microphone off shows not speaking.
        _speakingStatusView?.setIsSpeaking(isSpeaking && isMicrophoneEnabled)
    }

    internal fun processMicrophoneStatusUpdated(isEnabled: Boolean, isSpeaking: Boolean) {
        if (isEnabled) {

            _microphoneDisabledView?.visibility = View.GONE
            _speakingStatusView?.setIsSpeaking(isSpeaking)

        } else {
            _microphoneDisabledView?.visibility = View.VISIBLE
            _speakingStatusView?.setIsSpeaking(false)
        }
    }

    /**
     * Only state 2 shows the reconnecting label; every other state hides it.
     */
    fun processUserStateUpdated(@FlashDuetRoomUserEntity.UserState state: Int) {
        when (state) {
            // 2: audio stream reconnecting
            2 -> _audioStreamReconnectingView?.visibility = View.VISIBLE
            else -> {
                _audioStreamReconnectingView?.visibility = View.GONE
            }
        }
    }

    private fun unsubscribeAll() {
        // Unbinds each subscription and removes it through the iterator, leaving the queue empty.
        val iterator = _dataBindingSubscriptions.iterator()

        while (iterator.hasNext()) {
            val subscription = iterator.next()
            subscription.unbind()

            iterator.remove()
        }
    }

    /**
     * Switches the light on with the _isRed variant or off, then restarts or stops the pulse to
     * match.
     */
    fun processExplosionStatusUpdated(isExplosion: Boolean) {
        _explodedLightView?.let {
            if (isExplosion) {
                it.on(_isRed)

            } else {
                it.off()

            }

            updateExplodeLightAnimator()
        }
    }

    fun showExplodeLightView() {

        _explosionLightView?.let {
            it.visibility = View.VISIBLE
        }
        _explodedLightView?.let {
            it.visibility = View.VISIBLE
        }

        updateExplodeLightAnimator()
    }

    fun hideExplodeLightView() {
        _explosionLightView?.let {
            it.visibility = View.GONE
        }
        _explodedLightView?.let {
            it.visibility = View.GONE
        }

        updateExplodeLightAnimator()
    }

    private fun updateExplodeLightAnimator() {
        // The pulse runs only while the exploded light view is VISIBLE and on. Any previous
        // animator is ended first, so at most one runs at a time.
        _explodedLightView?.let { successLightView ->

            if (successLightView.visibility == View.VISIBLE && successLightView.isOn()) {

                _explodeLightAnimator?.let {
                    it.removeAllUpdateListeners()
                    it.end()
                }

                // Runs a value from 0 to 1 over 1600ms and repeats it forever. Alpha is derived
                // from animatedFraction, not from the animated value.
                _explodeLightAnimator = ValueAnimator.ofFloat(0f, 1f).apply {

                    duration = 1600L
                    repeatMode = ValueAnimator.RESTART
                    repeatCount = ValueAnimator.INFINITE
                    addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

                        private val _interpolator: Interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()

                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            // fade in over the first 600ms, hold until 1000ms, fade out over the last 600ms
                            val playTime = animatedFraction * 1600f
                            if (playTime < 600f) {

                                // At 300ms the interpolator input is 300/600 = 0.5, and alpha =
                                // 0.5 + f*0.5, where f is the interpolator's output.
                                successLightView.alpha = evaluate(_interpolator.getInterpolation(playTime / 600f), 0.5f, 1f)

                            } else if (playTime > 1000f) {

                                // At 1300ms the input is 300/600 = 0.5, and alpha = 1 - f*0.5,
                                // falling toward 0.5 at 1600ms.
                                successLightView.alpha = evaluate(_interpolator.getInterpolation((playTime - 1000f) / 600f), 1f, 0.5f)
                            } else {
                                successLightView.alpha = 1f
                            }
                        }

                        private fun evaluate(fraction: Float, startValue: Float, endValue: Float): Float {
                            // Linear blend: fraction 0 gives startValue and fraction 1 gives
                            // endValue.
                            return startValue + fraction * (endValue - startValue)
                        }
                    })

                    // A linear interpolator keeps animatedFraction proportional to elapsed time,
                    // which the millisecond segment math above relies on.
                    this.interpolator = LinearInterpolator()
                    start()
                }


            } else {
                _explodeLightAnimator?.let {
                    it.removeAllUpdateListeners()
                    it.end()
                }
                // Resets alpha so the light is not left partly faded when the pulse stops.
                _explodedLightView?.alpha = 1f
                _explodeLightAnimator = null
            }

        }
    }
}
