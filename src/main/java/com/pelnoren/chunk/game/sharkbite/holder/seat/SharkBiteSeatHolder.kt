/*
 * Renders one seat of a room game: avatar with pendant, nickname, seat-number label with a
 * microphone icon, a lock or sofa placeholder, a reconnecting tag and a blacklist badge. A
 * subclass supplies the layout and calls loadView, which fills the view fields. bindSeat
 * subscribes a SeatBinder to the seat entity under keys 1 and 2. When that binder reports a user,
 * processUserChanged subscribes one VoiceChatRoomUserInformationBinder to eight keys of the user
 * entity, and each callback routes to an update method. Every subscription is queued so that a
 * later rebind or detach can unbind it, and both binders reach the holder only through weak
 * references.
 */
package com.pelnoren.chunk.game.sharkbite.holder.seat

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * Nothing in this class calls loadView, so until a subclass does, every view field stays null and
 * every update below silently does nothing through the safe calls.
 */
abstract class SharkBiteSeatHolder(container: ViewGroup) {
    /**
     * Held weakly, so the holder does not keep the container alive; if the container is already
     * collected, loadView inflates nothing.
     */
    protected val _containerRef: WeakReference<ViewGroup> = WeakReference(container)
    /**
     * Created on the first seat bind and then reused, so every seat subscription shares one binder
     * instance.
     */
    protected var _seatBinder: SeatBinder<SharkBiteSeatHolder>? = null
    /**
     * Created on the first non-null user and reused for every later user and key.
     */
    protected var _userBinder: VoiceChatRoomUserInformationBinder? = null
    protected var _root: View? = null

    /**
     * The seat and user currently shown; bindSeat and processUserChanged compare against these
     * with == to skip redundant rebinding.
     */
    protected var _bindingSeat: SharkBiteSeatEntity? = null
    protected var _bindingUser: VoiceChatRoomMemberEntity? = null
    /**
     * Built once, on first use, with the default head drawable as its placeholder for every avatar
     * load.
     */
    private val _avatarDisplayOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .build()
    }
    /**
     * Holds the handles returned by bind so they can be unbound when the seat or user changes or
     * the holder detaches; the user queue is filled only by processUserChanged.
     */
    protected val _seatBindingSubscriptions: LinkedBlockingQueue<DataBindingSubscription> by lazy { LinkedBlockingQueue<DataBindingSubscription>() }
    protected val _userBindingSubscriptions: LinkedBlockingQueue<DataBindingSubscription> by lazy { LinkedBlockingQueue<DataBindingSubscription>() }

    protected var sharkBiteSeatHolder_pav_avatar: PendantAvatarView? = null
    private var sharkBiteSeatHolder_gwssv_speaking: GuessWordSeatSpeakingView? = null
    private var sharkBiteSeatHolder_tv_reconnecting: View? = null
    private var sharkBiteSeatHolder_iv_waiting: ImageView? = null
    private var sharkBiteSeatHolder_iv_inBlacklist: ImageView? = null
    private var sharkBiteSeatHolder_nv_nickname: NicknameView? = null
    private var sharkBiteSeatHolder_tv_seatNo: TextView? = null

    /**
     * Dimming filter, built on the first gray request and reused after that.
     */
    private var _brightnessMatrix: ColorMatrixColorFilter? = null

    /**
     * attachToRoot is passed straight to the inflater with the container as root; every view
     * lookup then runs under _root, and a missing id leaves that field null.
     */
    protected open fun loadView(attachToRoot: Boolean) {
        _containerRef.get()?.apply {
            _root = LayoutInflater.from(this.context).inflate(provideLayoutResId(), this, attachToRoot)
            _root?.apply {
                sharkBiteSeatHolder_pav_avatar = findViewById(R.id.sharkBiteSeatHolder_pav_avatar)
                sharkBiteSeatHolder_gwssv_speaking = findViewById(R.id.sharkBiteSeatHolder_gwssv_speaking)
                sharkBiteSeatHolder_tv_reconnecting = findViewById(R.id.sharkBiteSeatHolder_tv_reconnecting)
                sharkBiteSeatHolder_iv_waiting = findViewById(R.id.sharkBiteSeatHolder_iv_waiting)
                sharkBiteSeatHolder_iv_inBlacklist = findViewById(R.id.sharkBiteSeatHolder_iv_inBlacklist)
                sharkBiteSeatHolder_nv_nickname = findViewById(R.id.sharkBiteSeatHolder_nv_nickname)
                sharkBiteSeatHolder_tv_seatNo = findViewById(R.id.sharkBiteSeatHolder_tv_seatNo)
            }
        }
    }

    abstract fun provideLayoutResId():Int

    /**
     * The cast is unchecked because T is erased, so the caller's choice of T is not verified here.
     */
    @Suppress("UNCHECKED_CAST")
    protected open fun <T : SharkBiteSeatHolder> provideSeatBinder(): SeatBinder<T> {
        return SeatBinder(this as T)
    }

    internal open fun provideUserBinder(): VoiceChatRoomUserInformationBinder {
        return VoiceChatRoomUserInformationBinder(this)
    }

    /**
     * Old seat subscriptions are unbound before the new seat is stored, so callbacks from the
     * previous seat stop. A null seat also resets the user display. Switching between two non-null
     * seats leaves user subscriptions in place until the new seat's binder reports a user.
     */
    open fun bindSeat(seat: SharkBiteSeatEntity?) {
        if (seat == _bindingSeat) return
        _seatBindingSubscriptions.forEach { it.unbind() }
        _seatBindingSubscriptions.clear()
        _bindingSeat = seat
        if (null != seat) {
            bindSeatImpl(seat)
        } else {
            processUserChanged(_bindingUser, null)
        }
    }

    /**
     * The same binder is subscribed under two keys of the seat; both handles go into the queue so
     * bindSeat or detach can release them together.
     */
    protected open fun bindSeatImpl(seat: SharkBiteSeatEntity) {
        if (_seatBinder == null) {
            _seatBinder = provideSeatBinder()
        }
        _seatBindingSubscriptions.offer(seat.bind(1, _seatBinder, true))
        _seatBindingSubscriptions.offer(seat.bind(2, _seatBinder, true))
    }

    /**
     * Cleanup runs only when the root has a ViewGroup parent; a holder that was never attached
     * keeps its subscriptions. The user is released before the seat, and the view contents are
     * left as they were.
     */
    open fun detach() {
        val parent = _root?.parent
        if (parent is ViewGroup) {
            parent.removeView(_root)
            _bindingUser = null
            _userBindingSubscriptions.forEach { it.unbind() }
            _userBindingSubscriptions.clear()
            _bindingSeat = null
            _seatBindingSubscriptions.forEach { it.unbind() }
            _seatBindingSubscriptions.clear()
        }
    }

    /**
     * The chosen image shows only while the waiting view is opaque, which updateBaseInformation
     * arranges only for an empty seat.
     */
    internal fun processLockStatusChanged(isLocked: Boolean) {
        if (isLocked) {
            sharkBiteSeatHolder_iv_waiting?.setImageResource(R.drawable.chatroom_icn_lock_110)
        } else {
            sharkBiteSeatHolder_iv_waiting?.setImageResource(R.drawable.chatroom_icn_sofa)
        }
    }

    /**
     * Rebinding happens when the user differs from the bound one or is null. A null user always
     * resets, even if the seat was already empty, while the same non-null user reported twice is
     * ignored.
     */
    open fun processUserChanged(preUser: VoiceChatRoomMemberEntity?, curUser: VoiceChatRoomMemberEntity?) {
        if (curUser != _bindingUser || null == curUser) {
            _userBindingSubscriptions.forEach { it.unbind() }
            _userBindingSubscriptions.clear()
            _bindingUser = curUser
            if (null == curUser) {
                // The reset order ends with updateOwnerStatus, which rewrites the seat label as
                // the plain number and its default background after updateBaseInformation cleared
                // the mic icon.
                updateBaseInformation(null)
                updatePendant(null)
                updateOfflineStatus(1)
                updatePreparedStatus(false)
                updateInBlacklistStatus(false)
                updateOwnerStatus(false, false)
                updateSpeakingStatus(false)
            } else {
                if (null == _userBinder) {
                    _userBinder = provideUserBinder()
                }
                // One binder object receives all eight keys, and each of its callbacks lands in a
                // single update method of this holder.
                _userBindingSubscriptions.apply {
                    this.offer(
                        curUser.bind(
                            1,
                            _userBinder as VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
                            true
                        )
                    )
                    this.offer(
                        curUser.bind(
                            2,
                            _userBinder as VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
                            true
                        )
                    )
                    this.offer(
                        curUser.bind(
                            4,
                            _userBinder as VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
                            true
                        )
                    )
                    this.offer(
                        curUser.bind(
                            5,
                            _userBinder as VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
                            true
                        )
                    )
                    this.offer(
                        curUser.bind(
                            7,
                            _userBinder as VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
                            true
                        )
                    )
                    this.offer(
                        curUser.bind(
                            8,
                            _userBinder as VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
                            true
                        )
                    )
                    this.offer(
                        curUser.bind(
                            9,
                            _userBinder as VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
                            true
                        )
                    )
                    this.offer(
                        curUser.bind(
                            11,
                            _userBinder as VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
                            true
                        )
                    )
                }
            }
        }
    }

    /**
     * An empty seat hides the avatar through alpha 0 rather than visibility, so its view stays
     * laid out. The speaking view becomes INVISIBLE, which keeps its space. A present user does
     * not touch the seat label or mic icon; those come from the owner and microphone callbacks.
     */
    private fun updateBaseInformation(user: VoiceChatRoomMemberEntity?) {
        if (null == user) {
            sharkBiteSeatHolder_pav_avatar?.displayAvatarByCustomOptions(null, null)
            sharkBiteSeatHolder_nv_nickname?.visibility = View.GONE
            sharkBiteSeatHolder_tv_seatNo?.text = provideSeatNoDisplayText(false, false)
            clearMicrophoneStatus()
            sharkBiteSeatHolder_tv_seatNo?.setBackgroundResource(provideSeatNoDisplayBgRes(false, false))
            // Besides hiding the tag, this recomputes the gray filter from the current seat flags.
            showOrHideReconnectingView(false)
            sharkBiteSeatHolder_iv_waiting?.alpha = 1.0f
            sharkBiteSeatHolder_pav_avatar?.alpha = 0.0f
            sharkBiteSeatHolder_gwssv_speaking?.visibility = View.INVISIBLE
        } else {
            sharkBiteSeatHolder_pav_avatar?.displayAvatarByCustomOptions(user.portrait, _avatarDisplayOptions)
            sharkBiteSeatHolder_nv_nickname?.apply {
                this.visibility = View.VISIBLE
                setNickname(user as BaseUserEntity)
            }
            sharkBiteSeatHolder_iv_waiting?.alpha = 0.0f
            sharkBiteSeatHolder_pav_avatar?.alpha = 1.0f
            sharkBiteSeatHolder_gwssv_speaking?.visibility = View.VISIBLE
        }
    }

    private fun updatePendant(pendantUrl: String?) {
        sharkBiteSeatHolder_pav_avatar?.displayPendant(pendantUrl)
    }

    /**
     * State 2 clears the seat as if no user were bound, state 1 only hides the tag, and any other
     * value shows it. For example, state 3 shows the tag, and the avatar then turns gray only if
     * the seat's own user also reports state 3.
     */
    protected open fun updateOfflineStatus(@GuessWordMemberState state: Int) {
        when (state) {
            2 -> {
                updateBaseInformation(null)
                showOrHideReconnectingView(false)
            }
            1 -> {
                showOrHideReconnectingView(false)
            }
            else -> {
                showOrHideReconnectingView(true)
            }
        }
    }

    /**
     * The owner label takes priority over the admin label when both flags are true, and the
     * background is chosen by the same rule so the two always match.
     */
    internal fun updateOwnerStatus(isOwner: Boolean, isAdmin: Boolean) {
        sharkBiteSeatHolder_tv_seatNo?.text = provideSeatNoDisplayText(isOwner, isAdmin)
        sharkBiteSeatHolder_tv_seatNo?.setBackgroundResource(provideSeatNoDisplayBgRes(isOwner, isAdmin))
    }

    /**
     * Empty hook for subclasses; it is reached from onOwnerStateUpdated and from the empty-seat
     * reset with false.
     */
    internal open fun updatePreparedStatus(isPrepared: Boolean) {

    }

    private fun updateInBlacklistStatus(isInBlacklist: Boolean) {
        sharkBiteSeatHolder_iv_inBlacklist?.visibility = if (isInBlacklist) View.VISIBLE else View.GONE
    }

    private fun updateSpeakingStatus(isSpeaking: Boolean) {
        sharkBiteSeatHolder_gwssv_speaking?.setIsSpeaking(isSpeaking)
    }

    /**
     * setCompoundDrawables draws at the drawable's own bounds, so the 12dp bounds must be set
     * first or the icon would not size correctly. mutate keeps the alpha change off other
     * drawables loaded from the same resource. A forbidden or closed mic gets alpha 127, about
     * half opacity.
     */
    private fun updateMicrophoneStatus(isForbidden: Boolean, isClosed: Boolean) {
        sharkBiteSeatHolder_tv_seatNo?.apply {
            val drawable = ContextCompat.getDrawable(
                context,
                if (isForbidden || isClosed) R.drawable.public_icn_micoff_white_36 else R.drawable.public_icn_micon_white_36
            )
            drawable?.apply {
                setBounds(0, 0, DipPxConversion.dip2px(12f), DipPxConversion.dip2px(12f))
                mutate()
                alpha = if (isForbidden || isClosed) 127 else 255
            }
            setCompoundDrawables(null, null, drawable, null)
        }
    }

    protected fun clearMicrophoneStatus() {
        sharkBiteSeatHolder_tv_seatNo?.setCompoundDrawables(null, null, null, null)
    }

    private fun showOrHideReconnectingView(isShow: Boolean) {
        if (isShow) {
            sharkBiteSeatHolder_tv_reconnecting?.visibility = View.VISIBLE
        } else {
            sharkBiteSeatHolder_tv_reconnecting?.visibility = View.GONE
        }
        refreshAvatarAndPendantAlpha()
    }

    /**
     * Owner text beats admin text; otherwise the label is the one-based seat index, so seatIndex 0
     * shows "1", and with no bound seat the label is empty.
     */
    private fun provideSeatNoDisplayText(isOwner: Boolean, isAdmin: Boolean): CharSequence? {
        if (isOwner) {
            return _root?.context?.getString(R.string.guess_word_room_owner)
        } else if (isAdmin) {
            return _root?.context?.getString(R.string.room_chat_admin)
        }
        return "${_bindingSeat?.seatIndex?.plus(1) ?: ""}"
    }

    /**
     * Returns the background that pairs with the text from provideSeatNoDisplayText for the same
     * flags.
     */
    private fun provideSeatNoDisplayBgRes(isOwner: Boolean, isAdmin: Boolean): Int {
        if (isOwner) {
            return R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp;
        } else if (isAdmin) {
            return R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp;
        }
        return R.drawable.shape_solid_white_10_stroke_none_radius_9dp;
    }

    /**
     * Any one of the four seat conditions is enough to gray the avatar; with no bound seat, every
     * check is false and the filter is removed.
     */
    protected fun refreshAvatarAndPendantAlpha() {
        refreshAvatarAndPendantAlphaImp(
            _bindingSeat?.isObsoleted == true
                || _bindingSeat?.isEscaped == true
                || _bindingSeat?.user?.state == 3
                || _bindingSeat?.isDownloading == true
        )
    }

    /**
     * The matrix halves the red, green and blue channels and keeps alpha, so a pixel (200, 100,
     * 50) becomes (100, 50, 25). Concatenating onto an identity matrix leaves it unchanged.
     * Passing null removes any filter from both the avatar and the pendant.
     */
    private fun refreshAvatarAndPendantAlphaImp(showGray: Boolean) {
        if (showGray) {
            if (_brightnessMatrix == null) {
                val cm = ColorMatrix()
                val increaseContrast =
                    ColorMatrix(
                        floatArrayOf(
                            0.5f, 0f, 0f, 0f, 0f,
                            0f, 0.5f, 0f, 0f, 0f,
                            0f, 0f, 0.5f, 0f, 0f,
                            0f, 0f, 0f, 1f, 0f
                        )
                    )
                cm.postConcat(increaseContrast)
                _brightnessMatrix = ColorMatrixColorFilter(cm)
            }
            sharkBiteSeatHolder_pav_avatar?.setAvatarAndPendantColorFilter(_brightnessMatrix)
        } else {
            sharkBiteSeatHolder_pav_avatar?.setAvatarAndPendantColorFilter(null)
        }
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    internal open fun processShouldDisplayPreparedStateUpdated(shouldDisplay: Boolean) {

    }

    /**
     * Seat callbacks reach the holder only while it is still reachable; once it is collected, they
     * are silently dropped.
     */
    open class SeatBinder<T : SharkBiteSeatHolder>(holder: T) : SharkBiteSeatEntity.Binder.UserBinder, SharkBiteSeatEntity.Binder.LockStatusBinder {
        protected val _holderRef = WeakReference(holder)

        override fun onLockStatusChanged(isLocked: Boolean) {
            _holderRef.get()?.processLockStatusChanged(isLocked)
        }

        override fun onUserChanged(preUser: VoiceChatRoomMemberEntity?, curUser: VoiceChatRoomMemberEntity?) {
            _holderRef.get()?.processUserChanged(preUser, curUser)
        }
    }

    /**
     * Forwards each member callback to one holder method through a weak reference, so a collected
     * holder ignores late updates.
     */
    open class VoiceChatRoomUserInformationBinder(holder: SharkBiteSeatHolder) : VoiceChatRoomMemberEntity.VoiceChatRoomMemberBaseInformationBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberPendantBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberStateBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberOwnerStateBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberSpeakingStateBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberBlacklistStateBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberMicrophoneStatusBinder, VoiceChatRoomMemberEntity.VoiceChatRoomMemberAdminStateBinder {
        protected val _holderRef = WeakReference(holder)

        override fun onAdminStateUpdated(isOwner: Boolean, isAdmin: Boolean) {
            _holderRef.get()?.updateOwnerStatus(isOwner, isAdmin)
        }

        override fun onMicrophoneStatusUpdated(userId: Int, isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
            _holderRef.get()?.updateMicrophoneStatus(isForbidden, isClosed)
        }

        override fun onBlacklistStateUpdated(userId: Int, isInBlacklist: Boolean) {
            _holderRef.get()?.updateInBlacklistStatus(isInBlacklist)
        }

        override fun onSpeakingStateUpdated(isSpeaking: Boolean) {
            _holderRef.get()?.updateSpeakingStatus(isSpeaking)
        }

        /**
         * A single owner update drives both the seat label and the prepared hook, in that order.
         */
        override fun onOwnerStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
            _holderRef.get()?.apply {
                this.updateOwnerStatus(isOwner, isAdmin)
                this.updatePreparedStatus(isPrepared)
            }
        }

        override fun onMemberStateUpdated(state: Int, isActor: Boolean) {
            _holderRef.get()?.updateOfflineStatus(state)
        }

        override fun onPendantUpdated(pendantUrl: String?) {
            _holderRef.get()?.updatePendant(pendantUrl)
        }

        override fun onBaseInformationUpdated(user: VoiceChatRoomMemberEntity?) {
            _holderRef.get()?.updateBaseInformation(user)
        }

    }

    /**
     * Returns a provider only when this holder's bound seat has the requested index; otherwise, or
     * when no seat is bound, it returns null, so a caller can query every holder and use the one
     * non-null answer.
     */
    fun provideSeatAvatarLocationProvider(seatIndex: Int): ViewLocationProvider? {
        return if (null != _bindingSeat && seatIndex == _bindingSeat?.seatIndex) {
            ViewLocationProvider(sharkBiteSeatHolder_pav_avatar?.avatarView)
        } else {
            null
        }
    }

    /**
     * true forces the filter on regardless of seat flags. false does not force it off: it
     * recomputes from the seat, so an obsoleted, escaped or downloading seat stays gray.
     */
    fun setSeatAvatarGray(showGray: Boolean) {
        if (showGray) {
            refreshAvatarAndPendantAlphaImp(true)
        } else {
            refreshAvatarAndPendantAlpha()
        }
    }

}
