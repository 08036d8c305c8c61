package com.pelnoren.chunk.game.sharkbite.holder.seat

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.holder.waiting.SharkBiteWaitingConstruct
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.party.R

/**
 * Seat holder for the waiting screen: on top of the base seat view it adds a rotating downloading
 * indicator and a prepared marker, and sends seat clicks to the optional listener.
 */
class SharkBiteWaitingSeatHolder(
    container: ViewGroup,
    private val listener: SharkBiteWaitingConstruct.IView.HolderListener?
) :
    SharkBiteSeatHolder(container) {

    /**
     * Background image of the downloading indicator; this is the view that the animator rotates.
     */
    private var sharkBiteSeatHolder_iv_downloadingBg: ImageView? = null

    private var sharkBiteSeatHolder_iv_downloadingSrc: ImageView? = null

    private var sharkBiteSeatHolder_iv_prepared: ImageView? = null

    /**
     * Stores the last state from a non-forced updateResourceStatus call; forced calls never change
     * it.
     */
    private var _isDownloading: Boolean = false
    /**
     * Created the first time downloading is shown, then reused. clearResourceDownloadingAnim only
     * cancels it, so the same instance is started again later.
     */
    private var _downloadingAnim: ObjectAnimator? = null

    /**
     * Looks up the extra image views after the base class inflates its root. If _root stays null,
     * these fields stay null and every later use is skipped by the safe calls.
     */
    override fun loadView(attachToRoot: Boolean) {
        super.loadView(attachToRoot)
        _root?.run {
            sharkBiteSeatHolder_iv_downloadingBg = findViewById(R.id.sharkBiteSeatHolder_iv_downloadingBg)
            sharkBiteSeatHolder_iv_downloadingSrc = findViewById(R.id.sharkBiteSeatHolder_iv_downloadingSrc)
            sharkBiteSeatHolder_iv_prepared = findViewById(R.id.sharkBiteSeatHolder_iv_prepared)
        }
    }

    /**
     * Loads the root if needed, gives it a new view id, places it below topToBottomAnchorId and
     * left-aligned with leftAnchorId, and returns that id so the caller can anchor the next view
     * under it. Returns 0 when no root could be loaded.
     */
    fun attach(topToBottomAnchorId: Int, leftAnchorId: Int): Int {
        var viewId = 0
        if (_root == null) {
            loadView(false)
        }
        if (_root != null) {
            // A fresh id is generated on every call, so calling attach again replaces the id that
            // other views may have anchored to.
            viewId = View.generateViewId()
            _root?.also { v ->
                v.id = viewId
            }
        }
        val container = _containerRef.get() as? ViewGroup
        _root?.also { v ->
            val vParent = v.parent
            var lp: ConstraintLayout.LayoutParams? = null
            // A View can have only one parent, so it is removed from any other parent first.
            // Existing ConstraintLayout params are reused so their other constraints are kept.
            if (vParent != container) {
                if (vParent is ViewGroup) {
                    vParent.removeView(v)
                }
                lp = v.layoutParams as? ConstraintLayout.LayoutParams
                if (lp == null) {
                    // Used when the view has no params or params of another type: full width,
                    // height wrapping the content.
                    lp = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                lp.topToBottom = topToBottomAnchorId
                lp.leftToLeft = leftAnchorId
                v.layoutParams = lp
                container?.addView(v)
            } else {
                // Already inside the container, so only the two anchors are updated and the view
                // is not added again.
                lp = v.layoutParams as? ConstraintLayout.LayoutParams
                if (lp == null) {
                    lp = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                lp.topToBottom = topToBottomAnchorId
                lp.leftToLeft = leftAnchorId
                v.layoutParams = lp
            }
            // Reports the bound seat's index, the seat and its lock flag. With no seat bound it
            // sends -1, null and false.
            v.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    listener?.onSeatClick(
                        _bindingSeat?.seatIndex ?: -1,
                        _bindingSeat,
                        _bindingSeat?.isLocked ?: false
                    )
                }
            })
        }
        return viewId
    }

    override fun provideUserBinder(): VoiceChatRoomUserInformationBinder {
        return WaitingUserBinder(this)
    }

    override fun <T : SharkBiteSeatHolder> provideSeatBinder(): SeatBinder<T> {
        // This cast is unchecked and holds only when T is SharkBiteWaitingSeatHolder.
        return WaitingSeatBinder(this) as SeatBinder<T>
    }

    /**
     * Each rebind resets the extras. It loads both indicator images, stops any spin, turns
     * downloading off, shows the prepared marker and sets it from the user's flag, then subscribes
     * _seatBinder to the seat.
     */
    override fun bindSeatImpl(seat: SharkBiteSeatEntity) {
        super.bindSeatImpl(seat)
        sharkBiteSeatHolder_iv_downloadingBg?.also { v ->
            SharkBiteConfig.Resources.displayImageResource("shark_bite_user_loading_01.webp", v, false)
        }
        sharkBiteSeatHolder_iv_downloadingSrc?.also { v ->
            SharkBiteConfig.Resources.displayImageResource("shark_bite_user_loading_02.webp", v, false)
        }
        clearResourceDownloadingAnim()
        updateResourceStatus(false, false)
        processShouldDisplayPreparedStateUpdated(true)
        updatePreparedStatus(seat.user?.isPrepared ?: false)
        // The subscription returned by seat.bind is queued in _seatBindingSubscriptions.
        _seatBindingSubscriptions.offer(
            seat.bind(
                9,
                _seatBinder,
                true
            )
        )
    }

    override fun processUserChanged(
        preUser: VoiceChatRoomMemberEntity?,
        curUser: VoiceChatRoomMemberEntity?
    ) {
        super.processUserChanged(preUser, curUser)
        // Runs after the base handling. When curUser is null, no user subscription is added.
        curUser?.run {
            _userBindingSubscriptions.offer(
                bind(
                    6,
                    _userBinder as VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
                    true
                )
            )
        }
    }

    /**
     * Alpha hides the marker but keeps its space in the layout;
     * processShouldDisplayPreparedStateUpdated controls its visibility.
     */
    override fun updatePreparedStatus(isPrepared: Boolean) {
        sharkBiteSeatHolder_iv_prepared?.also { v ->
            v.alpha = if (isPrepared) 1.0f else 0.0f
        }
    }

    override fun processShouldDisplayPreparedStateUpdated(shouldDisplay: Boolean) {
        sharkBiteSeatHolder_iv_prepared?.also { v ->
            v.visibility = if (shouldDisplay) View.VISIBLE else View.GONE
        }
    }

    override fun updateOfflineStatus(state: Int) {
        super.updateOfflineStatus(state)

        // Only states 1 and 3 act, and only while _isDownloading is true. State 1 forces the
        // indicator on and state 3 forces it off. _isDownloading is kept, so a later state 1 can
        // show the indicator again.
        when (state) {
            1 -> {
                if (_isDownloading) {
                    updateResourceStatus(true, true)
                }
            }
            3 -> {
                if (_isDownloading) {
                    updateResourceStatus(false, true)
                }
            }
        }
    }

    /**
     * A non-forced call stores the new state and acts only when it differs from the stored one. A
     * forced call redraws from isDownloading without storing it. Example: with _isDownloading
     * false and the bound user in state 3, calling (true, false) stores true and then recurses as
     * (false, true), so the indicator stays hidden.
     */
    private fun updateResourceStatus(isDownloading: Boolean, forceNotify: Boolean) {
        if (_isDownloading != isDownloading || forceNotify) {
            if (!forceNotify) {
                _isDownloading = isDownloading
                if (_bindingUser?.state == 3) {
                    updateResourceStatus(false, true)
                    return
                }
            }
            if (!isDownloading) {
                sharkBiteSeatHolder_iv_downloadingBg?.visibility = View.GONE
                sharkBiteSeatHolder_iv_downloadingSrc?.visibility = View.GONE
                clearResourceDownloadingAnim()
            } else {
                (sharkBiteSeatHolder_iv_downloadingBg)?.also { iv_bg ->
                    iv_bg.visibility = View.VISIBLE
                    if (null == _downloadingAnim) {
                        // One full turn every 1000 ms, restarting from 0 until it is cancelled.
                        _downloadingAnim = ObjectAnimator.ofFloat(iv_bg, "rotation", 0.0f, 360.0f).apply {
                            duration = 1000
                            repeatCount = ValueAnimator.INFINITE
                            repeatMode = ValueAnimator.RESTART
                        }
                    }
                    _downloadingAnim?.start()
                }
                sharkBiteSeatHolder_iv_downloadingSrc?.visibility = View.VISIBLE
            }
            // Runs after every applied change, whether the indicator was shown or hidden.
            refreshAvatarAndPendantAlpha()
        }
    }

    private fun clearResourceDownloadingAnim() {
        // Cancel leaves the background at whatever angle it had reached.
        _downloadingAnim?.cancel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.holder_shark_bite_seat
    }

    class WaitingUserBinder(holder: SharkBiteWaitingSeatHolder) :
        VoiceChatRoomUserInformationBinder(holder),
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberPreparedStateBinder {

        /**
         * Sends the owner/admin and prepared flags to the holder. Nothing happens if _holderRef
         * returns null.
         */
        override fun onPreparedStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
            (_holderRef.get() as? SharkBiteSeatHolder)?.also { holder ->
                holder.updateOwnerStatus(isOwner, isAdmin)
                holder.updatePreparedStatus(isPrepared)
            }
        }
    }

    class WaitingSeatBinder(holder: SharkBiteWaitingSeatHolder) :
        SeatBinder<SharkBiteWaitingSeatHolder>(holder),
        SharkBiteSeatEntity.Binder.ResourceStatusBinder {

        /**
         * Sends the seat's resource status as a non-forced update, so a repeat of the stored value
         * is ignored.
         */
        override fun onResourceStatusChanged(downloading: Boolean) {
            _holderRef.get()?.also { holder ->
                holder.updateResourceStatus(downloading, false)
            }
        }
    }
}
