/*
 * Runs a three-phase game view (waiting, starting, playing) inside a voice chat room, and swaps in
 * one child holder per phase as the presenter reports each change of game process. Each phase
 * callback detaches and nulls the other two child holders. It creates its own holder only if none
 * is stored yet, then attaches it. The holder's own content view fades in after it is added, if
 * the intent flag allows, and fades out before the base detach runs. Effects on the room go
 * through an optional VoiceChatRoomGameHolderListener, so those calls are skipped until
 * setListener is called.
 */
package com.pelnoren.chunk.game.sharkbite.holder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.holder.playing.SharkBitePlayingHolder
import com.pelnoren.chunk.game.sharkbite.holder.starting.SharkBiteStartingHolder
import com.pelnoren.chunk.game.sharkbite.holder.waiting.SharkBiteWaitingConstruct
import com.pelnoren.chunk.game.sharkbite.holder.waiting.SharkBiteWaitingHolder
import com.pelnoren.party.R

/**
 * gameCenterContainer is the parent passed to the base holder for this view, while container is
 * only forwarded to the playing holder; the createInstance parameter names differ from these field
 * names.
 */
class SharkBiteGameHolder(
    dependencyActivity: FragmentActivity,
    private val container: ViewGroup?,
    private val gameCenterContainer: ViewGroup?,
    private val centerTopFullscreenContainer: ViewGroup?,
    private val centerContainer: ViewGroup?,
    private val topContainer: ViewGroup?,
    private val mongoliaContainer: ViewGroup?,
    intent: Intent?,
    private val console: VoiceChatRoomConsole
) : BaseMVPFrameHolder<SharkBiteGameContract.IView, SharkBiteGameContract.IPresenter, SharkBiteGameContract.IModel>(dependencyActivity, gameCenterContainer, intent), SharkBiteGameContract.IView {

    override fun providePresenter(): SharkBiteGameContract.IPresenter {
        return SharkBiteGamePresenter()
    }

    /**
     * The model gets the same console that is later handed to the waiting and playing holders.
     */
    override fun provideModel(): SharkBiteGameContract.IModel {
        return SharkBiteGameModel(console)
    }

    /**
     * _isAttached is set here, and detach reads it to decide whether a fade-out must run first;
     * when the intent flag is false, no fade-in runs and alpha is left as inflated.
     */
    override fun onAddToContainer(contentView: View, container: ViewGroup) {
        super.onAddToContainer(contentView, container)
        _isAttached = true
        if (_playFadeInAnimation) {
            playFadeInAnimationForGamingProcess()
        }
    }

    /**
     * When attached, the base detach is deferred into the fade-out's end callback, so the view is
     * removed about 350 ms later rather than at once.
     */
    override fun detach() {
        if (_isAttached) {
            // The presenter is notified before the fade starts, not when the view is actually
            // removed.
            mPresenter.processIViewDestroyedBeforeAnimation()
            playFadeOutAnimationForGamingProcess {
                super.detach()
            }
        } else {
            super.detach()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val contentView: View = inflater.inflate(R.layout.holder_shark_bite_game, container, false)
        initView(contentView)
        return contentView
    }

    /**
     * Seat lists are only applied while a waiting holder exists and is attached; in the starting
     * and playing phases they are dropped here.
     */
    override fun onReceivedMemberChanged(seats: Array<SharkBiteSeatEntity>?) {
        val waitingHolder = _waitingHolder
        if (waitingHolder != null && waitingHolder.isAttached) {
            waitingHolder.bindData(seats)
        }
    }

    /**
     * Both children get the status, and whichever is null simply ignores it.
     */
    override fun onReceivedSelfPrepareStatusChanged(isManager: Boolean, isPlayer: Boolean, isPrepared: Boolean, isAbleStartGame: Boolean) {
        _waitingHolder?.onReceivedSelfPrepareStatusChanged(isManager, isPlayer, isPrepared, isAbleStartGame)
        _playingHolder?.onReceivedSelfPlayerStatusChanged(isPlayer)
    }

    override fun onReceivedGameStateMismatched() {
        _listener?.requestSyncGameStatus()
    }

    /**
     * Restores the room views, resets the background's vertical offset and shows the right window
     * before switching children.
     */
    override fun onReceivedGameProcessChangedToWaiting() {
        onHindAllViews(false, 0)
        _listener?.onProvideRoomBackgroundView()?.translationY = 0F
        _listener?.hideRightWindow(false)

        _startingHolder?.detach()
        _startingHolder = null

        _playingHolder?.detach()
        _playingHolder = null

        // The waiting holder is built once and reused on repeated waiting events, but it is
        // attached again each time at the end of this method.
        if (_waitingHolder == null) {
            // The waiting holder's parent is sharkBiteGameHolder_fl_root, which stays null until
            // onCreateView has run; with no activity, nothing is built and the later attach does
            // nothing.
            activity?.let { activity ->
                SharkBiteWaitingHolder(activity, sharkBiteGameHolder_fl_root, null, console)
                    .also {
                        it.setListener(object : SharkBiteWaitingConstruct.IView.HolderListener {
                            override fun onSeatClick(seatIndex: Int, seat: SharkBiteSeatEntity?, isLocked: Boolean) {
                                // The final true is passed for every seat click from this phase,
                                // and the same holds in the playing phase.
                                _listener?.onSeatClicked(seatIndex, seat?.user, isLocked, true)
                            }

                            override fun onPrepareStartClick() {
                                mPresenter.onPrepareStartClick()
                            }

                            override fun onInviteClicked() {
                                _listener?.onWantPlayInviteClicked()
                            }
                        })
                    }
                    .also {
                        _waitingHolder = it
                    }
            }
        }
        _waitingHolder?.attach()
    }

    /**
     * Hides the room views until the given local end time and marks cached avatar locations as
     * stale before the starting animation mounts.
     */
    override fun onReceivedGameProcessChangedToStarting(durationEndWithLocalTime: Long) {
        onHindAllViews(true, durationEndWithLocalTime)
        _listener?.onProvideRoomBackgroundView()?.translationY = 0F
        _listener?.onAvatarLocationDeprecated()
        _listener?.hideRightWindow(true)

        _waitingHolder?.detach()
        _waitingHolder = null

        _playingHolder?.detach()
        _playingHolder = null

        if (_startingHolder == null) {
            activity?.let {
                // Unlike the other phases, the starting holder gets no listener and uses the
                // fullscreen container.
                _startingHolder = SharkBiteStartingHolder(it, centerTopFullscreenContainer, null)
            }
        }
        _startingHolder?.attach()
    }

    /**
     * Here the child is attached only when newly created, so a repeated playing event leaves an
     * existing playing holder as it is.
     */
    override fun onReceivedGameProcessChangedToPlaying() {
        onHindAllViews(false, 0)
        _waitingHolder?.detach()
        _waitingHolder = null

        _startingHolder?.detach()
        _startingHolder = null

        if (_playingHolder == null) {
            activity?.let { activity ->
                SharkBitePlayingHolder(activity, container, gameCenterContainer, centerContainer, topContainer, mongoliaContainer, null, console)
                    .also {
                        it.setListener(object : SharkBitePlayingHolder.Listener {
                            override fun onSeatClick(seatIndex: Int, seat: SharkBiteSeatEntity?, locked: Boolean) {
                                _listener?.onSeatClicked(seatIndex, seat?.user, locked, true)
                            }

                            override fun onProvideMainFragmentRootViewForAnimation(): View? {
                                return _listener?.onProvideMainFragmentRootViewForAnimation()
                            }

                            override fun onProvideRoomBackgroundView(): View? {
                                return _listener?.onProvideRoomBackgroundView()
                            }

                            override fun setViewPager2ScrollEnable(isScrollEnable: Boolean) {
                                _listener?.setViewPager2ScrollEnable(isScrollEnable)
                            }

                            override fun onBackToRoom() {
                                _listener?.onExitRoomClick()
                            }
                        })
                        // The listener is captured at creation; a later setListener does not reach
                        // an existing playing holder.
                        it.setChatRoomListener(_listener)
                    }.also {
                        _playingHolder = it
                        it.attach()
                    }
            } ?: return
        }
        _listener?.hideRightWindow(true)
    }

    override fun onMemberEscapeMidway() {
        _listener?.turnOffSeatInIllegalState()
    }

    /**
     * Tears down every child after the base view is destroyed, so no phase holder survives this
     * holder's view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _waitingHolder?.detach()
        _waitingHolder = null

        _startingHolder?.detach()
        _startingHolder = null

        _playingHolder?.detach()
        _playingHolder = null
    }

    private var _listener: VoiceChatRoomGameHolderListener? = null
    fun setListener(listener: VoiceChatRoomGameHolderListener) {
        _listener = listener
    }

    /**
     * After any phase callback, at most one of these three fields is non-null.
     */
    private var _waitingHolder: SharkBiteWaitingHolder? = null//等待阶段
    private var _startingHolder: SharkBiteStartingHolder? = null//开始游戏，播放动画
    private var _playingHolder: SharkBitePlayingHolder? = null//游戏中，发牌， 出牌， 结算阶段(包含再来一局 返回房间)

    /**
     * The waiting holder is asked first and the playing holder is used only if that gives null;
     * the starting phase has no seat locations.
     */
    fun provideSeatAvatarLocationProvider(seatIndex: Int): ViewLocationProvider? {
        _waitingHolder?.provideWaitingSeatAvatarLocationProvider(seatIndex)?.let {
            return it
        }
        return _playingHolder?.provideSeatAvatarLocationProvider(seatIndex)
    }

    private var sharkBiteGameHolder_fl_root: ViewGroup? = null

    private fun initView(contentView: View) {
        sharkBiteGameHolder_fl_root = contentView.findViewById(R.id.sharkBiteGameHolder_fl_root)

    }

    private var _isAttached = false

    /**
     * Read once at construction, this is true when there is no intent or no extra; createInstance
     * always writes it.
     */
    private val _playFadeInAnimation: Boolean = intent?.getBooleanExtra("is", true) ?: true

    private fun onHindAllViews(hideAll: Boolean, durationEndWithLocalTime: Long) {
        _listener?.onHideAllViews(hideAll, durationEndWithLocalTime)
    }

    private var _fadeInAnimatorForGamingProcess: ValueAnimator? = null
    private var _fadeOutAnimatorForGamingProcess: ValueAnimator? = null
    /**
     * Removing the fade-out's listeners before end() keeps its end callback from firing, so a
     * pending fade-out action does not run and stays stored until the next fade-out replaces it.
     */
    private fun playFadeInAnimationForGamingProcess() {
        _fadeOutAnimatorForGamingProcess?.run {
            removeAllUpdateListeners()
            removeAllListeners()
            end()
        }
        _fadeOutAnimatorForGamingProcess = null
        // A fade-in that is already running is left alone rather than restarted.
        if (_fadeInAnimatorForGamingProcess == null) {
            ValueAnimator.ofFloat(0F, 1F).apply {
                duration = 350L
                interpolator = com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Animation.generateAccelerateDecelerateInterpolator()
                addUpdateListener { animation ->
                    changeFadeInOutFractionForGamingProcess(animation.animatedFraction)
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The identity check stops an animator that was already replaced from
                        // clearing or finishing the current one.
                        if (animation == _fadeInAnimatorForGamingProcess) {
                            changeFadeInOutFractionForGamingProcess(1F)
                            _fadeInAnimatorForGamingProcess = null
                        }
                    }
                })
            }.also {
                _fadeInAnimatorForGamingProcess = it
                it.start()
            }
        }
    }

    private var _fadeOutFinishedAction: Runnable? = null
    /**
     * The action is stored even when a fade-out is already running, so the running animation runs
     * whichever action was set last.
     */
    private fun playFadeOutAnimationForGamingProcess(r: Runnable?) {
        _fadeInAnimatorForGamingProcess?.run {
            removeAllUpdateListeners()
            removeAllListeners()
            end()
        }
        _fadeInAnimatorForGamingProcess = null
        _fadeOutFinishedAction = r
        if (_fadeOutAnimatorForGamingProcess == null) {
            ValueAnimator.ofFloat(0F, 1F).apply {
                duration = 350L
                interpolator = com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Animation.generateAccelerateDecelerateInterpolator()
                addUpdateListener { animation ->
                    changeFadeInOutFractionForGamingProcess(1 - animation.animatedFraction)
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (animation == _fadeOutAnimatorForGamingProcess) {
                            changeFadeInOutFractionForGamingProcess(0F)
                            // The field is cleared before the action runs, so the action can start
                            // a fresh fade-out.
                            _fadeOutAnimatorForGamingProcess = null
                            /*run finished action*/
                            _fadeOutFinishedAction?.run()
                            _fadeOutFinishedAction = null
                        }
                    }
                })
            }.also {
                _fadeOutAnimatorForGamingProcess = it
                it.start()
            }
        }
    }

    /**
     * -1 lies outside the 0..1 alpha range, so the first call always applies its value.
     */
    private var _fadeInOrOutFraction = -1F
    /**
     * Skips equal values, so the final 1F or 0F set in the end callbacks does nothing when the
     * last update already reached it.
     */
    private fun changeFadeInOutFractionForGamingProcess(fraction: Float) {
        if (_fadeInOrOutFraction == fraction) {
            return
        }
        _fadeInOrOutFraction = fraction
        contentView?.alpha = fraction
    }

    companion object {
        @JvmStatic
        fun createInstance(
            dependencyActivity: FragmentActivity,
            lowFullscreenContainer: ViewGroup?,
            centerAreaContainer: ViewGroup?,
            fullscreenContainer: ViewGroup?,
            centerContainer: ViewGroup?,
            topContainer: ViewGroup?,
            mongoliaContainer: ViewGroup?,
            console: VoiceChatRoomConsole,
            playFadeInAnimation: Boolean
        ): SharkBiteGameHolder {
            // The Intent only carries the fade-in flag that the constructor reads back.
            val intent = Intent()
            intent.putExtra("is", playFadeInAnimation)
            return SharkBiteGameHolder(
                dependencyActivity,
                lowFullscreenContainer,
                centerAreaContainer,
                fullscreenContainer,
                centerContainer,
                topContainer,
                mongoliaContainer,
                intent,
                console
            )
        }
    }
}
