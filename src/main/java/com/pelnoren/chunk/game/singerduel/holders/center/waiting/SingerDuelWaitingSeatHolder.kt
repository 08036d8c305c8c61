/*
 * Turns one singer-duel seat into a view: it inflates the seat layout, pins it inside a
 * ConstraintLayout container with `attach`, and reflects the bound seat and that seat's current
 * member in the avatar, nickname, microphone, reconnecting, prepared, blacklist, speaking and
 * beginner views. `bindSeat` subscribes a `SeatBinder` to the seat entity. When the seat reports a
 * new user, `processUserChanged` subscribes a `UserBinder` to that member, and its callbacks drive
 * the private update methods. `_bindingSeat`, `_bindingUser` and `_selfTeam` are shared state read
 * by the click handler and by `refreshJoinBtnState`, which several update paths call after they
 * change. Clicks on the avatar, waiting icon or join button go to the `SingerDuelSeatListener`
 * given at construction.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.waiting

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * `is1v1Mode` only decides whether the microphone label text is written. The container is used for
 * inflation in `init`, and is held weakly for later `attach` calls.
 */
class SingerDuelWaitingSeatHolder(
    /** 当前房间是否为1v1模式 */
    val is1v1Mode: Boolean,
    container: ViewGroup?,
    listener: SingerDuelSeatListener,
) {

    /**
     * Weak, so this holder does not keep the container alive. If it has been collected, `attach`
     * still removes the root from any current parent but adds it nowhere.
     */
    private val _containerRef = WeakReference(container)

    private val _root: View

    private val singerDuelWaitingSeatHolder_gwssv_speaking: GuessWordSeatSpeakingView
    private val singerDuelWaitingSeatHolder_pav_avatar: PendantAvatarView
    private val singerDuelWaitingSeatHolder_tv_reconnecting: TextView
    private val singerDuelWaitingSeatHolder_iv_waiting: ImageView
    private val singerDuelWaitingSeatHolder_iv_prepared: ImageView
    private val singerDuelWaitingSeatHolder_iv_inBlacklist: ImageView
    private val singerDuelWaitingSeatHolder_nv_nickname: NicknameView
    private val singerDuelWaitingSeatHolder_tv_microphoneStatus: TextView
    private val singerDuelWaitingSeatHolder_tv_join: TextView

    /**
     * Display options with the default head placeholder
     */
    private val _avatarDisplayOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }

    /**
     * Lazy, and holds only a weak reference back to this holder, so the seat entity's subscription
     * does not pin the holder.
     */
    private val _seatBinder: SeatBinder by lazy {
        SeatBinder(this)
    }
    /**
     * Holds only the subscriptions of the currently bound seat; `bindSeat` unbinds and clears it
     * before adding new ones.
     */
    private val _seatBindingSubscriptions: LinkedBlockingQueue<DataBindingSubscription> by lazy {
        LinkedBlockingQueue()
    }
    private val _userBinder: UserBinder by lazy {
        UserBinder(this)
    }
    private val _userBindingSubscriptions: LinkedBlockingQueue<DataBindingSubscription> by lazy {
        LinkedBlockingQueue()
    }

    /**
     * 13dp in pixels, used as both width and height of the beginner icon bounds.
     */
    private val _dip13: Int by lazy {
        DipPxConversion.dip2px(13f)
    }

    /**
     * Team of the local user. The join button can only be visible while this is 0, which is also
     * the starting value.
     */
    @SingerDuelConfig.Team
    private var _selfTeam: Int = 0

    /**
     * Read by the click handler, `provideSeatAvatarLocationProvider`, `updateMicrophoneStatus`,
     * `refreshJoinBtnState` and `refreshAvatarAndPendantAlpha`.
     */
    private var _bindingSeat: SingerDuelSeatEntity? = null

    private val _listener: SingerDuelSeatListener = listener

    /**
     * Set only in `processUserChanged`, and passed to the listener on click; it may be null for an
     * empty seat.
     */
    private var _bindingUser: VoiceChatRoomMemberEntity? = null

    private val _clickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            // All three clickable views lead to the same callback. Nothing happens while no seat
            // is bound, and any other view is ignored.
            when (v) {
                singerDuelWaitingSeatHolder_pav_avatar,
                singerDuelWaitingSeatHolder_iv_waiting,
                singerDuelWaitingSeatHolder_tv_join
                -> {
                    _bindingSeat?.let {
                        _listener.onSeatClicked(it.seatIndex, _bindingUser, it.isLocked)
                    }
                }
                else -> {
                }
            }
        }
    }

    init {
        val inflater = LayoutInflater.from(container?.context)
        // `attachToRoot` is false, so the view is not added here; `attach` adds it with
        // ConstraintLayout params.
        _root = inflater.inflate(R.layout.holder_singer_duel_waiting_seat, container, false)
        // The nickname view is looked up before the layout listener is registered, because that
        // listener resizes its text.
        singerDuelWaitingSeatHolder_nv_nickname = _root.findViewById(R.id.singerDuelWaitingSeatHolder_nv_nickname)
        _root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (v === _root) {
                    // Scale the nickname font with the seat width (designed for a 50dp wide seat)
                    val effectivePx = v.context.resources.getDimensionPixelSize(R.dimen.design_font_tiny).toFloat() *
                            v.width / DipPxConversion.dip2px(50f)
                    // The size is already in pixels, so the pixel unit is given rather than sp.
                    singerDuelWaitingSeatHolder_nv_nickname?.setTextSize(TypedValue.COMPLEX_UNIT_PX, effectivePx)
                }
            }
        })
        singerDuelWaitingSeatHolder_gwssv_speaking = _root.findViewById(R.id.singerDuelWaitingSeatHolder_gwssv_speaking)
        singerDuelWaitingSeatHolder_pav_avatar = _root.findViewById(R.id.singerDuelWaitingSeatHolder_pav_avatar)
        singerDuelWaitingSeatHolder_tv_reconnecting = _root.findViewById(R.id.singerDuelWaitingSeatHolder_tv_reconnecting)
        singerDuelWaitingSeatHolder_iv_waiting = _root.findViewById(R.id.singerDuelWaitingSeatHolder_iv_waiting)
        singerDuelWaitingSeatHolder_iv_prepared = _root.findViewById(R.id.singerDuelWaitingSeatHolder_iv_prepared)
        singerDuelWaitingSeatHolder_iv_inBlacklist = _root.findViewById(R.id.singerDuelWaitingSeatHolder_iv_inBlacklist)
        singerDuelWaitingSeatHolder_tv_microphoneStatus = _root.findViewById(R.id.singerDuelWaitingSeatHolder_tv_microphoneStatus)
        singerDuelWaitingSeatHolder_tv_join = _root.findViewById(R.id.singerDuelWaitingSeatHolder_tv_join)
        // Only these three views get the click listener; other views in the layout never reach
        // `_clickListener`.
        singerDuelWaitingSeatHolder_pav_avatar.setOnClickListener(_clickListener)
        singerDuelWaitingSeatHolder_iv_waiting.setOnClickListener(_clickListener)
        singerDuelWaitingSeatHolder_tv_join.setOnClickListener(_clickListener)
    }

    /**
     * Pins the seat to the view with the given id. Its start, end and top are constrained to that
     * view. Width 0 means the seat takes the anchor's width, and that width drives the nickname
     * font scaling.
     */
    fun attach(id: Int) {
        val container = _containerRef.get()
        val parent = _root.parent
        val data = _root.layoutParams
        // Existing ConstraintLayout params are reused. Other types are replaced with fresh params,
        // because the constraint fields exist only on ConstraintLayout.LayoutParams.
        if (data is ConstraintLayout.LayoutParams) {
            data
        } else {
            ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        }.apply {
            // Clears constraints from any earlier `attach` before the new anchor is applied.
            reset()
            startToStart = id
            endToEnd = id
            topToTop = id
        }.let {
            _root.layoutParams = it
        }
        // Re-adding happens only when the parent changes, so a repeated `attach` to the same
        // container only moves the constraints.
        if (parent != container) {
            if (parent is ViewGroup) {
                parent.removeView(_root)
            }
            container?.addView(_root)
        }
    }

    /**
     * Only removes the view from its parent; seat and user subscriptions stay in place.
     */
    fun detach() {
        if (_root.parent is ViewGroup) {
            (_root.parent as ViewGroup).removeView(_root)
        }
    }

    /**
     * Returns a provider for the avatar's inner image only when the index matches the bound seat.
     * It returns null for any other index or when no seat is bound.
     */
    fun provideSeatAvatarLocationProvider(seatIndex: Int): ViewLocationProvider? {
        _bindingSeat?.let {
            if (seatIndex == it.seatIndex) {
                return ViewLocationProvider(singerDuelWaitingSeatHolder_pav_avatar.avatarView)
            }
        }
        return null
    }

    /**
     * The join button is refreshed only when the team actually changes.
     */
    fun updateSelfTeam(@SingerDuelConfig.Team team: Int) {
        if (_selfTeam != team) {
            _selfTeam = team

            refreshJoinBtnState()
        }
    }

    fun bindSeat(seat: SingerDuelSeatEntity?) {
        // Compared with `==`, so an equal seat entity, or null while nothing is bound, keeps the
        // current subscriptions.
        if (seat == _bindingSeat) {
            // No need to rebind when they are the same
            return
        }

        // Subscriptions are unbound and then removed from the queue, so it only holds the
        // subscriptions of the currently bound seat.
        for (subscription in _seatBindingSubscriptions) {
            subscription.unbind()
        }
        _seatBindingSubscriptions.clear()

        _bindingSeat = seat
        if (seat != null) {
            // Each `bind` returns a subscription kept for `unbind` later. `SeatBinder` implements
            // both the user and the lock callbacks it may receive.
            _seatBindingSubscriptions.offer(seat.bind(1, _seatBinder, true))
            _seatBindingSubscriptions.offer(seat.bind(4, _seatBinder, true))
        }
    }

    /**
     * Swaps the waiting icon between lock and sofa images, then rechecks the join button, since a
     * locked seat hides it.
     */
    private fun processLockStatusChanged(isLocked: Boolean) {
        if (isLocked) {
            singerDuelWaitingSeatHolder_iv_waiting.setImageResource(R.drawable.chatroom_icn_lock_110)
        } else {
            singerDuelWaitingSeatHolder_iv_waiting.setImageResource(R.drawable.chatroom_icn_sofa)
        }

        refreshJoinBtnState()
    }

    private fun processUserChanged(preUser: VoiceChatRoomMemberEntity?, curUser: VoiceChatRoomMemberEntity?) {
        // Skips only a repeat of the same non-null member. A null user always runs the reset
        // below, even if nothing was bound.
        if (curUser == _bindingUser && null != curUser) {
            // No need to rebind
            return
        }

        // Same pattern as the seat queue: old user subscriptions are unbound here and removed from
        // the queue, so it only holds the current member's subscriptions.
        for (subscription in _userBindingSubscriptions) {
            subscription.unbind()
        }
        _userBindingSubscriptions.clear()

        _bindingUser = curUser

        if (curUser == null) {
            // Resets every member-driven view to the empty-seat look. State 1 makes
            // `updateOfflineStatus` only hide the reconnecting label.
            updateBaseInformation(null)
            updatePendant(null)
            updateOfflineStatus(1)
            updatePreparedStatus(false)
            updateInBlacklistStatus(false)
            updateSpeakingStatus(false)
            updateBeginnerState(false)
        } else {
            // One `UserBinder` is subscribed under eight binding keys. It implements every member
            // binder interface these callbacks go through.
            _userBindingSubscriptions.offer(curUser.bind(1, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(2, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(4, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(6, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(7, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(8, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(9, _userBinder, true))
            _userBindingSubscriptions.offer(curUser.bind(13, _userBinder, true))
        }
    }

    private fun updateBaseInformation(user: VoiceChatRoomMemberEntity?) {
        // The empty case hides the nickname and clears the microphone label.
        // `showOrHideReconnectingView(false)` also resets avatar alpha, but the alpha set just
        // below overrides it.
        if (user == null) {
            singerDuelWaitingSeatHolder_pav_avatar.displayAvatarByCustomOptions(null, null)
            singerDuelWaitingSeatHolder_nv_nickname.visibility = View.GONE
            clearMicrophoneStatus()
            showOrHideReconnectingView(false)

            // Avatar and waiting icon are swapped by alpha, not visibility. Both stay laid out and
            // clickable, and both route to the same seat click.
            singerDuelWaitingSeatHolder_iv_waiting.alpha = 1.0f
            singerDuelWaitingSeatHolder_pav_avatar.alpha = 0.0f
            singerDuelWaitingSeatHolder_gwssv_speaking.visibility = View.INVISIBLE
        } else {
            singerDuelWaitingSeatHolder_pav_avatar.displayAvatarByCustomOptions(user.portrait, _avatarDisplayOptions)
            singerDuelWaitingSeatHolder_nv_nickname.visibility = View.VISIBLE
            singerDuelWaitingSeatHolder_nv_nickname.setNickname(user)

            singerDuelWaitingSeatHolder_iv_waiting.alpha = 0.0f
            singerDuelWaitingSeatHolder_pav_avatar.alpha = 1.0f
            singerDuelWaitingSeatHolder_gwssv_speaking.visibility = View.VISIBLE
        }

        // A user appearing or leaving changes whether the join button may show.
        refreshJoinBtnState()
    }

    private fun updatePendant(pendantUrl: String?) {
        singerDuelWaitingSeatHolder_pav_avatar.displayPendant(pendantUrl)
    }

    private fun updateOfflineStatus(@GuessWordMemberState offlineStatus: Int) {
        // State 1 hides the reconnecting label. State 2 also blanks the base information as if the
        // seat were empty. Every other state shows the label.
        when (offlineStatus) {
            1 -> {
                showOrHideReconnectingView(false)
            }

            2 -> {
                updateBaseInformation(null)
                showOrHideReconnectingView(false)
            }

            else -> {
                showOrHideReconnectingView(true)
            }
        }
    }

    private fun updatePreparedStatus(isPrepared: Boolean) {
        singerDuelWaitingSeatHolder_iv_prepared.visibility = if (isPrepared) View.VISIBLE else View.GONE

    }

    private fun updateInBlacklistStatus(isInBlacklist: Boolean) {
        singerDuelWaitingSeatHolder_iv_inBlacklist.visibility = if (isInBlacklist) View.VISIBLE else View.GONE
    }

    private fun updateSpeakingStatus(isSpeaking: Boolean) {
        singerDuelWaitingSeatHolder_gwssv_speaking.setIsSpeaking(isSpeaking)
    }

    private fun updateMicrophoneStatus(isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
        // Skipped when the seat reports no user in it; with no bound seat the status is still
        // drawn.
        if (_bindingSeat?.isUserNotInSeat == true) {
            // No user in the seat, no need to show status
            return
        }

        singerDuelWaitingSeatHolder_tv_microphoneStatus.run {
            // The "on" icon is used only when the microphone is neither forbidden nor closed;
            // either flag selects the "off" icon.
            val drawable = ContextCompat.getDrawable(context, if (!isForbidden && !isClosed) R.drawable.public_icn_micon_white_36 else R.drawable.public_icn_micoff_white_36)
            drawable?.let {
                // `setCompoundDrawables` uses the bounds as they are, so a 12dp square is set
                // explicitly.
                it.setBounds(0, 0, DipPxConversion.dip2px(12f), DipPxConversion.dip2px(12f))
                // Mutated before the alpha change, so the change does not reach other users of the
                // same drawable resource.
                it.mutate()
                // Fully opaque when open, and 0x7F (about half) when forbidden or closed.
                it.alpha = if (!isForbidden && !isClosed) 0xFF else 0x7F
            }
            setCompoundDrawables(drawable, null, null, null)
            visibility = View.VISIBLE

            // 1v1 模式不显示 麦克风文字
            if (!is1v1Mode) {
                // An open microphone shows the team or all label, picked by `isTeamVoice`, and a
                // closed or forbidden one shows the close label. In 1v1 mode the text is left as
                // it was, which is empty after `clearMicrophoneStatus`.
                setText(if (!isForbidden && !isClosed)
                    if (isTeamVoice) R.string.singer_duel_mic_mode_team else R.string.singer_duel_mic_mode_all
                else
                    R.string.singer_duel_mic_mode_close)
            }

        }
    }

    /**
     * Used for an empty seat. It clears icon and text, and GONE frees the row's space.
     */
    private fun clearMicrophoneStatus() {
        singerDuelWaitingSeatHolder_tv_microphoneStatus.run {
            setCompoundDrawables(null, null, null, null)
            text = ""
            visibility = View.GONE
        }
    }

    private fun updateBeginnerState(isBeginner: Boolean) {
        // A beginner gets the 13dp seedling icon instead of the classification icon; otherwise the
        // classification icon is restored.
        if (isBeginner) {
            var drawable: Drawable? = ContextCompat.getDrawable(singerDuelWaitingSeatHolder_nv_nickname.context, R.drawable.public_icn_tiro_seedling)?.apply {
                setBounds(0, 0, _dip13, _dip13)
            }
            singerDuelWaitingSeatHolder_nv_nickname.setExtraIcon(drawable)
            singerDuelWaitingSeatHolder_nv_nickname.setClassificationIconEnabled(false)
        } else {
            singerDuelWaitingSeatHolder_nv_nickname.setExtraIcon(null)
            singerDuelWaitingSeatHolder_nv_nickname.setClassificationIconEnabled(true)
        }
    }

    private fun showOrHideReconnectingView(isShow: Boolean) {
        if (isShow) {
            singerDuelWaitingSeatHolder_tv_reconnecting.visibility = View.VISIBLE
        } else {
            singerDuelWaitingSeatHolder_tv_reconnecting.visibility = View.GONE
        }
        // Every show or hide also re-evaluates the avatar alpha.
        refreshAvatarAndPendantAlpha()
    }

    /** 刷新加入按钮显示与否 */
    private fun refreshJoinBtnState() {
        // Visible only when the local team is 0, the seat is not locked and the seat has no user.
        // With no bound seat, only the team check applies.
        singerDuelWaitingSeatHolder_tv_join.visibility = if (_selfTeam != 0
            || _bindingSeat?.isLocked == true
            || _bindingSeat?.user != null
        ) View.GONE else View.VISIBLE
    }

    /**
     * 刷新麦序头像及挂件透明度状态
     */
    private fun refreshAvatarAndPendantAlpha() {
        val targetAlpha =
            if (_bindingSeat?.user?.run { state == 3 } == true) {
                0.3f
            } else {
                1.0f
            }
        singerDuelWaitingSeatHolder_pav_avatar.alpha = targetAlpha
    }

    /**
     * Forwards seat-entity callbacks to the holder through a weak reference. Once the holder is
     * collected, the callbacks are silently dropped.
     */
    private class SeatBinder(holder: SingerDuelWaitingSeatHolder) : SingerDuelSeatEntity.SingerDuelSeatBinder.UserBinder, SingerDuelSeatEntity.SingerDuelSeatBinder.LockStatusBinder {

        private val _holderRef: WeakReference<SingerDuelWaitingSeatHolder> = WeakReference(holder)

        /**
         * `preUser` is passed along, but `processUserChanged` compares against `_bindingUser`
         * instead.
         */
        override fun onUserChanged(preUser: VoiceChatRoomMemberEntity?, curUser: VoiceChatRoomMemberEntity?) {
            _holderRef.get()?.processUserChanged(preUser, curUser)
        }

        override fun onLockStatusChanged(isLocked: Boolean) {
            _holderRef.get()?.processLockStatusChanged(isLocked)
        }
    }

    /**
     * One object serves every member callback. Each one forwards only the argument the holder
     * uses, and does nothing once the holder is gone.
     */
    private class UserBinder(holder: SingerDuelWaitingSeatHolder) : VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberBaseInformationBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberPendantBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberStateBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberPreparedStateBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberSpeakingStateBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberBlacklistStateBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberMicrophoneStatusBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberBeginnerStatusBinder {

        private val _holderRef: WeakReference<SingerDuelWaitingSeatHolder> = WeakReference(holder)

        override fun onBaseInformationUpdated(user: VoiceChatRoomMemberEntity?) {
            _holderRef.get()?.updateBaseInformation(user)
        }

        override fun onPendantUpdated(pendantUrl: String?) {
            _holderRef.get()?.updatePendant(pendantUrl)
        }

        /**
         * `isActor` is ignored; only the state value decides the reconnecting label.
         */
        override fun onMemberStateUpdated(@GuessWordMemberState state: Int, isActor: Boolean) {
            _holderRef.get()?.updateOfflineStatus(state)
        }

        /**
         * Only the prepared flag is shown; `isOwner` and `isAdmin` are not used.
         */
        override fun onPreparedStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
            _holderRef.get()?.updatePreparedStatus(isPrepared)
        }

        override fun onSpeakingStateUpdated(isSpeaking: Boolean) {
            _holderRef.get()?.updateSpeakingStatus(isSpeaking)
        }

        /**
         * `userId` is ignored; the subscription already ties the callback to the bound member.
         */
        override fun onBlacklistStateUpdated(userId: Int, isInBlacklist: Boolean) {
            _holderRef.get()?.updateInBlacklistStatus(isInBlacklist)
        }

        override fun onMicrophoneStatusUpdated(userId: Int, isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
            _holderRef.get()?.updateMicrophoneStatus(isForbidden, isClosed, isTeamVoice)
        }

        /**
         * Only the singer-duel flag matters here; the guess-song beginner flag is dropped.
         */
        override fun onBeginnerStatusUpdated(isGuessSongBeginner: Boolean, isSingerDuelBeginner: Boolean) {
            _holderRef.get()?.updateBeginnerState(isSingerDuelBeginner)
        }
    }

    /**
     * Gets the clicked seat's index, the member bound at click time or null, and the seat's lock
     * flag.
     */
    interface SingerDuelSeatListener {
        fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, isLocked: Boolean)
    }

}
